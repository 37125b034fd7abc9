/*
 * Copies a JSON array of strings into a List that keeps order and duplicates, or into a HashSet
 * that drops duplicates. The set method builds on the list method and passes a null array through
 * as null.
 */
package com.moengage.core;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Turns JSON arrays of strings from API responses into collections.
 */
public class ApiResponseUtility {

    /**
     * Unlike jsonArrayToSet, a null array here fails with a NullPointerException at
     * array.length().
     */
    public static List<String> jsonArrayToList(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    /**
     * Gives null for a null array.
     */
    @Nullable
    public static Set<String> jsonArrayToSet(@Nullable JSONArray array) throws JSONException {
        if (array == null) return null;
        return new HashSet<>(jsonArrayToList(array));
    }
}
