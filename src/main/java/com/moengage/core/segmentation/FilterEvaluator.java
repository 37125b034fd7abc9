/*
 * Decides whether one event matches a single segmentation filter. The constructor reads the
 * filter's negate, case_sensitive, data_type, operator, name and optional value, and evaluate() is
 * the public entry point. It handles the exists operator, requires the attribute to be present,
 * then dispatches on data_type to the bool, double, string or datetime evaluator. Lookups go
 * through hasAttribute and getAttributeValue, which search the EVENT_ATTRS JSON string first and
 * then the objects in the timestamp array of EVENT_ATTRS_CUST. Negation flips only the outcome of
 * a recognized operator; missing data, type mismatches and exceptions all produce false.
 */
package com.moengage.core.segmentation;

import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.moengage.core.Logger;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterEvaluator {

    /**
     * Read from case_sensitive and false by default, so string comparisons lowercase both sides
     * unless the filter opts in.
     */
    private boolean caseSensitive;
    /**
     * dataType, operator and attributeName come from required keys; if a getString in the
     * constructor throws, that field and the later ones stay null and evaluate returns false.
     */
    private String dataType;
    private String operator;
    private String attributeName;
    private JSONObject filter;
    /**
     * Expected to hold EVENT_ATTRS and/or EVENT_ATTRS_CUST as JSON text, which is parsed again on
     * every lookup.
     */
    private JSONObject eventAttributes;
    /**
     * Left as whatever type org.json produced for the value key, for example a String, number or
     * JSONArray, or null when the key is absent; the between upper bound value1 is read from
     * filter only when needed.
     */
    private Object expectedValue;
    private boolean negated;


    /**
     * Fields are read in a fixed order inside one try, so a missing key stops the reading at that
     * point. negate and case_sensitive are optional and read first, while a missing data_type
     * leaves operator and name unset too. Errors are logged, never thrown, and such an object
     * evaluates to false.
     */
    public FilterEvaluator(JSONObject filter, JSONObject eventAttributes) {
        this.eventAttributes = eventAttributes;
        this.filter = filter;

        try {
            negated = this.filter.optBoolean("negate", false);
            caseSensitive = this.filter.optBoolean("case_sensitive", false);
            dataType = this.filter.getString("data_type");
            operator = this.filter.getString("operator");
            attributeName = this.filter.getString("name");
            if (this.filter.has("value")) expectedValue = this.filter.get("value");
        } catch (Exception e) {
            Logger.e("FilterEvaluatorFilterEvaluator() : ", e);
        }

    }

    /**
     * True when the attribute is a key of the EVENT_ATTRS object or of any object in the custom
     * timestamp array. A malformed EVENT_ATTRS string throws JSONException to the caller, whereas
     * problems in the custom block are logged and give false.
     */
    private boolean hasAttribute() throws JSONException {

        if (eventAttributes.has("EVENT_ATTRS")) {
            String stringAttributes = this.eventAttributes.getString("EVENT_ATTRS");
            JSONObject attributes = new JSONObject(stringAttributes);
            if (attributes.has(attributeName)) {
                return true;
            }
        }

        if (eventAttributes.has("EVENT_ATTRS_CUST")) {

            try {

                String stringAttributes = this.eventAttributes.getString("EVENT_ATTRS_CUST");
                JSONObject customAttributes = new JSONObject(stringAttributes);

                if (!customAttributes.has("timestamp")) return false;

                JSONArray attributes = customAttributes.getJSONArray("timestamp");

                if (attributes == null) return false;

                for (int i = 0; i < attributes.length(); i++) {
                    if (attributes.getJSONObject(i).has(attributeName)) return true;
                }

            } catch (Exception e) {
                Logger.e("FilterEvaluatorcheckIfAttributesHasAttribute() : ", e);
            }

        }

        return false;
    }

    /**
     * Uses the same search order as hasAttribute, so an EVENT_ATTRS value wins over a custom one
     * with the same name, and among the timestamp objects the first one holding the name wins.
     */
    @Nullable
    private Object getAttributeValue() throws JSONException {

        if (eventAttributes.has("EVENT_ATTRS")) {

            String stringAttributes = this.eventAttributes.getString("EVENT_ATTRS");
            JSONObject attributes = new JSONObject(stringAttributes);

            if (attributes.has(attributeName)) return attributes.get(attributeName);
        }

        if (eventAttributes.has("EVENT_ATTRS_CUST")) {

            String stringAttributes = this.eventAttributes.getString("EVENT_ATTRS_CUST");
            JSONArray attributes = new JSONObject(stringAttributes).getJSONArray("timestamp");

            for (int i = 0; i < attributes.length(); i++) {
                JSONObject object = attributes.getJSONObject(i);
                if (object.has(attributeName)) return object.get(attributeName);
            }
        }
        return null;
    }

    /**
     * Supports only the is operator. The casts require both the attribute and the value to be
     * Booleans; a string such as "true" throws ClassCastException, which evaluate catches and
     * turns into false.
     */
    private boolean evaluateBoolean() throws JSONException {

        boolean result = false;

        Object object = getAttributeValue();
        if (object == null || expectedValue == null) return false;

        boolean attributeValue = (boolean) object;
        boolean filterValue = (boolean) expectedValue;

        switch (operator) {
            case "is":
                result = attributeValue == filterValue;
                break;
            default:
                return false;
        }
        if (negated) result = !result;
        return result;
    }

    /**
     * Compares the attribute, which the cast requires to be a Long millisecond count, against the
     * filter value. That value is parsed from yyyy-MM-dd'T'HH:mm:ss text in the default time zone.
     */
    private boolean evaluateDateTime() throws ParseException, JSONException {

        boolean result = false;

        Object object = getAttributeValue();
        if (object == null) return false;

        // today needs no value; every other operator returns false when the value is absent.
        if (expectedValue == null && !operator.equals("today")) return false;

        long attributeValue = (long) object;
        long filterValue = 0;

        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);

        // With no value, filterValue stays 0, and only today reaches the switch in that case.
        if (expectedValue != null) {
            filterValue = formatter.parse((String) expectedValue).getTime();
        }

        switch (operator) {
            // on compares the calendar year, month and day of both instants in the default time
            // zone and ignores the time of day, so 00:10 and 23:50 on the same local day match.
            case "on":
                Time eventTime = new Time();
                eventTime.set(filterValue);
                int year = eventTime.year;
                int month = eventTime.month;
                int monthDay = eventTime.monthDay;

                eventTime.set(attributeValue);
                result = year == eventTime.year && month == eventTime.month && monthDay == eventTime.monthDay;
                break;
            case "today":
                result = DateUtils.isToday(attributeValue);
                break;
            case "after":
                result = attributeValue > filterValue;
                break;
            case "before":
                result = filterValue > attributeValue;
                break;
            // between is half-open: value is inclusive and value1 exclusive, so an attribute
            // exactly at value1 fails. A missing value1 returns false before negation, and
            // unparseable text throws ParseException, which evaluate turns into false.
            case "between":
                if (!filter.has("value1")) return false;
                long filterValueMax = formatter.parse(filter.getString("value1")).getTime();
                result = attributeValue >= filterValue && attributeValue < filterValueMax;
                break;
            // An unknown operator returns the untouched false, without negation.
            default:
                return result;
        }
        if (negated) result = !result;
        return result;
    }

    /**
     * Numbers are compared as doubles. Scalar attributes go through Double.parseDouble of their
     * string form, so 3, 3.0 and "3" all become 3.0; a non-numeric string throws
     * NumberFormatException, which evaluate turns into false.
     */
    private boolean evaluateNumber() throws JSONException {

        boolean result = false;

        Object object = getAttributeValue();
        if (object == null) return false;

        // in needs a JSONArray value and matches when any listed number equals the attribute, or
        // any element of an array attribute. Example: an attribute [1, 2] with value [2, 5]
        // matches on 2.
        if (operator.equals("in")) {
            if (!(expectedValue instanceof JSONArray)) return false;
            JSONArray filterValuesArray = (JSONArray) expectedValue;
            if (object instanceof JSONArray) {
                JSONArray attributeValueArray = (JSONArray) object;

                boolean isExists = false;

                // The label lets the first match leave both loops at once.
                check:
                for (int i = 0; i < filterValuesArray.length(); i++) {
                    for (int j = 0; j < attributeValueArray.length(); j++) {
                        if (attributeValueArray.getDouble(j) == filterValuesArray.getDouble(i)) {
                            isExists = true;
                            break check;
                        }
                    }
                }

                if (negated) isExists = !isExists;
                return isExists;
            }
            double attributeValue = Double.parseDouble(object.toString());

            boolean isExists = false;

            for (int i = 0; i < filterValuesArray.length(); i++) {
                if (attributeValue == filterValuesArray.getDouble(i)) {
                    isExists = true;
                    break;
                }
            }
            if (negated) isExists = !isExists;
            return isExists;
        }

        // For the remaining operators a null value makes toString throw, which ends in false from
        // evaluate.
        double attributeValue = Double.parseDouble(object.toString());
        double filterValue = Double.parseDouble(expectedValue.toString());

        switch (operator) {
            case "is":
                result = attributeValue == filterValue;
                break;

            case "lessThan":
                result = attributeValue < filterValue;
                break;

            case "greaterThan":
                result = attributeValue > filterValue;
                break;

            // Half-open, as in the datetime case: with value 10 and value1 20, the attributes 10
            // and 19.5 pass but 20 does not.
            case "between":
                if (!filter.has("value1")) return false;
                double filterValueMax = filter.getDouble("value1");
                result = attributeValue >= filterValue && attributeValue < filterValueMax;
                break;
            default:
                return false;
        }
        if (negated) result = !result;
        return result;
    }

    /**
     * Unlike the other evaluators, this one catches its own exceptions, so a wrong value type,
     * such as a non-array value for in, is logged here and gives false.
     */
    private boolean evaluateString() {
        boolean result = false;

        try {

            Object object = getAttributeValue();
            if (object == null || expectedValue == null) return false;

            String filterString;
            String attributeString;

            // contains is a substring test against the attribute string, or against each element
            // of an array attribute. For example, the value "SHOE" matches "Red Shoes" when the
            // filter is case-insensitive.
            if (operator.equals("contains")) {

                filterString = (String) expectedValue;

                if (!caseSensitive) {
                    filterString = filterString.toLowerCase();
                }

                if (object instanceof JSONArray) {

                    JSONArray attributeArray = (JSONArray) object;

                    boolean isExists = false;
                    for (int i = 0; i < attributeArray.length(); i++) {
                        attributeString = attributeArray.getString(i);
                        if (!caseSensitive) attributeString = attributeString.toLowerCase();
                        if (attributeString.contains(filterString)) {
                            isExists = true;
                            break;
                        }
                    }
                    if (negated) isExists = !isExists;
                    return isExists;
                }

                if (object instanceof String) {

                    attributeString = (String) object;
                    if (!caseSensitive) attributeString = attributeString.toLowerCase();
                    result = attributeString.contains(filterString);
                    if (negated) result = !result;
                    return result;
                } else {
                    return false;
                }
            }

            // in tests exact equality, after optional lowercasing, between the attribute or any of
            // its array elements and any listed string.
            if (operator.equals("in")) {

                JSONArray filterArray = (JSONArray) expectedValue;
                if (filterArray == null) return false;

                if (object instanceof JSONArray) {

                    JSONArray attributeArray = (JSONArray) object;

                    boolean isExists = false;

                    check:
                    for (int i = 0; i < filterArray.length(); i++) {
                        for (int j = 0; j < attributeArray.length(); j++) {
                            attributeString = attributeArray.getString(j);
                            filterString = filterArray.getString(i);
                            if (!caseSensitive) {
                                attributeString = attributeString.toLowerCase();
                                filterString = filterString.toLowerCase();
                            }
                            if (attributeString.equals(filterString)) {
                                isExists = true;
                                break check;
                            }
                        }
                    }
                    if (negated) isExists = !isExists;
                    return isExists;

                }

                if (object instanceof String) {

                    attributeString = (String) object;
                    if (!caseSensitive) {
                        attributeString = attributeString.toLowerCase();
                    }

                    boolean isExists = false;

                    for (int i = 0; i < filterArray.length(); i++) {
                        filterString = filterArray.getString(i);
                        if (!caseSensitive) {
                            filterString = filterString.toLowerCase();
                        }

                        if (filterString.equals(attributeString)) {
                            isExists = true;
                            break;
                        }
                    }

                    if (negated) isExists = !isExists;
                    return isExists;

                } else {
                    return false;
                }
            }

            // is, startsWith and endsWith need both sides to be plain strings; an array attribute
            // or a numeric value gives false before negation.
            if (!(object instanceof String) || !(expectedValue instanceof String)) return false;

            filterString = (String) expectedValue;
            attributeString = (String) object;

            if (!caseSensitive) {
                attributeString = attributeString.toLowerCase();
                filterString = filterString.toLowerCase();
            }

            if (attributeString == null || filterString == null) return false;

            switch (operator) {
                case "is":
                    result = attributeString.equals(filterString);
                    break;
                case "startsWith":
                    result = attributeString.startsWith(filterString);
                    break;
                case "endsWith":
                    result = attributeString.endsWith(filterString);
                    break;
                default:
                    return false;
            }
            if (negated) result = !result;
            return result;
        } catch (Exception e) {
            Logger.e("FilterEvaluatorisConditionSatisfiedString() : ", e);
        }
        return false;
    }

    /**
     * Returns false when a required field is missing. exists is answered before the presence
     * check, so a negated exists means the attribute is absent. Every other operator first
     * requires presence, so a negated filter on a missing attribute is still false, and an
     * unrecognized data_type leaves the result false.
     */
    public boolean evaluate() {

        boolean result = false;

        try {
            if (attributeName == null || operator == null || dataType == null) return result;

            if (operator.equals("exists")) {
                boolean hasAttribute = hasAttribute();
                if (negated) hasAttribute = !hasAttribute;
                return hasAttribute;
            }

            if (!hasAttribute()) return false;

            switch (dataType) {
                case "bool":
                    result = evaluateBoolean();
                    break;
                case "double":
                    result = evaluateNumber();
                    break;
                case "string":
                    result = evaluateString();
                    break;
                case "datetime":
                    result = evaluateDateTime();
                    break;
            }
        } catch (Exception e) {
            Logger.e("FilterEvaluatorevaluate() : ", e);
        }
        return result;
    }

}
