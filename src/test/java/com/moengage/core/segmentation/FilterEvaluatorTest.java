/*
 * Tests FilterEvaluator. It takes one filter object, holding data_type, operator, name, value, an
 * optional value1, negate and case_sensitive, together with an event. It reports whether the event
 * attribute named by the filter matches. The helpers build every case: matches puts the attributes
 * under EVENT_ATTRS and evaluates, filter builds a filter on attribute a, and millis turns a local
 * date-time into epoch milliseconds. The tests cover the bool, double, string and datetime types,
 * the exists operator, missing keys and malformed filters.
 */
package com.moengage.core.segmentation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterEvaluatorTest {

    private static boolean matches(String filter, String attributes) throws Exception {
        // The attributes are stored as a JSON string, not as a nested object.
        JSONObject event = new JSONObject().put("EVENT_ATTRS", attributes);
        return new FilterEvaluator(new JSONObject(filter), event).evaluate();
    }

    private static String filter(String type, String operator, String value) {
        // The value fragment is pasted right after the name key, so it must start with a comma or
        // be empty. For example, filter("bool","is",",'value':true") gives
        // {'data_type':'bool','operator':'is','name':'a','value':true}.
        return "{'data_type':'" + type + "','operator':'" + operator + "','name':'a'" + value + "}";
    }

    private static long millis(String local) throws Exception {
        // SimpleDateFormat uses the JVM's default time zone, so the epoch value depends on that
        // zone. The filter values below are written in the same local form.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).parse(local).getTime();
    }

    @Test
    public void bool() throws Exception {
        assertTrue(matches(filter("bool", "is", ",'value':true"), "{'a':true}"));
        assertFalse(matches(filter("bool", "is", ",'value':false"), "{'a':true}"));
        // negate flips the result: true is not false, so the negated filter matches.
        assertTrue(matches(filter("bool", "is", ",'value':false,'negate':true"), "{'a':true}"));
        // The string 'true' does not match a bool filter, because the value is not converted.
        assertFalse(matches(filter("bool", "is", ",'value':true"), "{'a':'true'}"));
    }

    @Test
    public void number() throws Exception {
        // 3 and 3.0 are equal as numbers.
        assertTrue(matches(filter("double", "is", ",'value':3"), "{'a':3.0}"));
        assertFalse(matches(filter("double", "is", ",'value':3,'negate':true"), "{'a':3}"));
        assertTrue(matches(filter("double", "lessThan", ",'value':3"), "{'a':2.5}"));
        assertFalse(matches(filter("double", "greaterThan", ",'value':3"), "{'a':3}"));
        // A negated lessThan means "not less than", so an equal value matches.
        assertTrue(matches(filter("double", "lessThan", ",'value':3,'negate':true"), "{'a':3}"));
        assertFalse(matches(filter("double", "greaterThan", ",'value':3,'negate':true"), "{'a':4}"));
        String between = filter("double", "between", ",'value':10,'value1':20");
        // between includes the lower bound, 10, but excludes the upper bound, 20.
        assertTrue(matches(between, "{'a':10}"));
        assertFalse(matches(between, "{'a':20}"));
        // in accepts the numeric string '2' as 2. For an array attribute, it matches if any
        // element is in the list, and 1 is.
        assertTrue(matches(filter("double", "in", ",'value':[1,2]"), "{'a':'2'}"));
        assertTrue(matches(filter("double", "in", ",'value':[1,2]"), "{'a':[5,1]}"));
        // 5 is in neither position of [1,2], so the negated in matches.
        assertTrue(matches(filter("double", "in", ",'value':[1,2],'negate':true"), "{'a':[5]}"));
        // A non-numeric string gives false rather than an exception.
        assertFalse(matches(filter("double", "in", ",'value':[1]"), "{'a':'x'}"));
    }

    @Test
    public void string() throws Exception {
        // String comparisons ignore case unless case_sensitive is true.
        assertTrue(matches(filter("string", "is", ",'value':'Red'"), "{'a':'red'}"));
        assertFalse(matches(filter("string", "is", ",'value':'Red','case_sensitive':true"), "{'a':'red'}"));
        assertTrue(matches(filter("string", "startsWith", ",'value':'re'"), "{'a':'Red car'}"));
        assertTrue(matches(filter("string", "endsWith", ",'value':'car','negate':true"), "{'a':'Red bus'}"));
        // contains is a substring test that ignores case, so 'D C' is found across the space in
        // 'red car'.
        assertTrue(matches(filter("string", "contains", ",'value':'D C'"), "{'a':'red car'}"));
        // For an array attribute, contains matches if any element contains the value.
        assertTrue(matches(filter("string", "contains", ",'value':'bl'"), "{'a':['red','blue']}"));
        assertTrue(matches(filter("string", "contains", ",'value':'BL'"), "{'a':['red','Blue']}"));
        assertFalse(matches(filter("string", "contains", ",'value':'BL','case_sensitive':true"), "{'a':['Blue']}"));
        // in matches when the attribute, or any of its elements, equals a list entry, ignoring
        // case.
        assertTrue(matches(filter("string", "in", ",'value':['BLUE','green']"), "{'a':'blue'}"));
        assertTrue(matches(filter("string", "in", ",'value':['x','Blue']"), "{'a':['red','blue']}"));
        // A plain string value for in never matches, even when it equals the attribute.
        assertFalse(matches(filter("string", "in", ",'value':'blue'"), "{'a':'blue'}"));
        // A number attribute does not match a string filter, even when its digits equal the value.
        assertFalse(matches(filter("string", "is", ",'value':'1'"), "{'a':1}"));
    }

    @Test
    public void dateTime() throws Exception {
        String at = "{'a':" + millis("2024-03-10T15:30:00") + "}";
        // on compares the calendar day only, so 15:30 on the 10th counts as on the 10th and not on
        // the 11th.
        assertTrue(matches(filter("datetime", "on", ",'value':'2024-03-10T00:00:00'"), at));
        assertFalse(matches(filter("datetime", "on", ",'value':'2024-03-11T00:00:00'"), at));
        // after and before compare the full time: 15:30 is after 15:00.
        assertTrue(matches(filter("datetime", "after", ",'value':'2024-03-10T15:00:00'"), at));
        assertFalse(matches(filter("datetime", "before", ",'value':'2024-03-10T15:00:00'"), at));
        assertTrue(matches(filter("datetime", "on", ",'value':'2024-03-11T00:00:00','negate':true"), at));
        assertFalse(matches(filter("datetime", "after", ",'value':'2024-03-10T15:00:00','negate':true"), at));
        assertTrue(matches(filter("datetime", "before", ",'value':'2024-03-10T15:00:00','negate':true"), at));
        // between includes the start and excludes the end. 15:30 matches the window from 15:30 to
        // 16:00 but not the window from 15:00 to 15:30.
        assertTrue(matches(filter("datetime", "between", ",'value':'2024-03-10T15:30:00','value1':'2024-03-10T16:00:00'"), at));
        assertFalse(matches(filter("datetime", "between", ",'value':'2024-03-10T15:00:00','value1':'2024-03-10T15:30:00'"), at));
        String between = filter("datetime", "between", ",'value':'2024-03-10T15:30:00','value1':'2024-03-11T00:00:00'");
        assertTrue(matches(between, at));
        // An event at exactly the end of the window, midnight on the 11th, is excluded.
        assertFalse(matches(between, "{'a':" + millis("2024-03-11T00:00:00") + "}"));
        // 5 does not match, even though 5 ms after the epoch would be before the bound.
        assertFalse(matches(filter("datetime", "before", ",'value':'2024-03-10T15:00:00'"), "{'a':5}"));

        // today is judged against the clock set here. At 20:00 on the 10th, the 15:30 event is
        // today; at 20:00 on the 12th it is not, and the negated filter matches.
        SystemClock.setCurrentTimeMillis(millis("2024-03-10T20:00:00"));
        assertTrue(matches(filter("datetime", "today", ""), at));
        SystemClock.setCurrentTimeMillis(millis("2024-03-12T20:00:00"));
        assertFalse(matches(filter("datetime", "today", ""), at));
        assertTrue(matches(filter("datetime", "today", ",'negate':true"), at));
    }

    @Test
    public void existsAndMissingKeys() throws Exception {
        // exists checks only that the key is present, so a key holding JSON null counts.
        assertTrue(matches(filter("string", "exists", ""), "{'a':null}"));
        assertFalse(matches(filter("string", "exists", ""), "{'b':1}"));
        assertTrue(matches(filter("string", "exists", ",'negate':true"), "{'b':1}"));
        // A missing key makes a comparison false even when it is negated; only exists responds to
        // negate on a missing key.
        assertFalse(matches(filter("string", "is", ",'value':'x','negate':true"), "{'b':'x'}"));

        // Custom attributes come under EVENT_ATTRS_CUST as an array of objects under timestamp.
        // The key is found in any element, and is still ignores case there, so X matches x.
        JSONObject custom = new JSONObject().put("EVENT_ATTRS_CUST", "{'timestamp':[{'b':1},{'a':'x'}]}");
        assertTrue(new FilterEvaluator(new JSONObject(filter("string", "exists", "")), custom).evaluate());
        assertTrue(new FilterEvaluator(new JSONObject(filter("string", "is", ",'value':'X'")), custom).evaluate());

        // A filter with no operator, or with an unknown data_type such as text, gives false
        // instead of throwing.
        assertFalse(matches("{'data_type':'string','name':'a','value':'x'}", "{'a':'x'}"));
        assertFalse(matches(filter("text", "is", ",'value':'x'"), "{'a':'x'}"));
    }
}
