/*
 * Stores header names and their values in a case-insensitive TreeMap, so "content-type" and
 * "Content-Type" are the same entry. The response code is kept as the extra header ResponseCode.
 * Because of that, toJson and parseJson carry the code along with the real headers, for example
 * when a response is stored as text and read back.
 */
package com.milero.sdk.download;

import com.milero.sdk.util.ValueMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * HTTP headers with case-insensitive names, plus the response code.
 */
public class HeaderMap extends ValueMap<String, String> {
    /** Pseudo header holding the response code, so it survives toJson/parseJson. */
    public static final String RESPONSE_CODE = "ResponseCode";

    public HeaderMap() {
        // CASE_INSENSITIVE_ORDER makes lookups ignore case. Names are also listed in
        // case-insensitive alphabetical order.
        super(new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER));
    }

    public int getResponseCode() {
        try {
            // A missing ResponseCode reaches parseInt as null, and Integer.parseInt(null) throws
            // NumberFormatException. A missing or non-numeric code therefore gives 0.
            return Integer.parseInt(getValue(RESPONSE_CODE));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Replaces any earlier code through set rather than adding a second value.
     */
    public void setResponseCode(int code) {
        set(RESPONSE_CODE, Integer.toString(code));
    }

    /** Adds a connection's header fields, skipping the status line (null key). */
    public void addAll(Map<String, List<String>> fields) {
        for (Map.Entry<String, List<String>> e : fields.entrySet()) {
            // HttpURLConnection reports the status line under a null key. Skipping it also
            // protects the TreeMap, whose comparator cannot take a null key.
            if (e.getKey() == null || e.getValue() == null) {
                continue;
            }
            for (String value : e.getValue()) {
                add(e.getKey(), value);
            }
        }
    }

    public String getContentType() {
        return getValue("Content-Type");
    }

    /** A copy whose keys are case-insensitive too. */
    public Map<String, List<String>> toMap() {
        Map<String, List<String>> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        // The new map uses the same case-insensitive order, so lookups on the copy ignore case
        // too.
        map.putAll(source);
        return map;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, List<String>> e : source.entrySet()) {
                // Writes each name as a key whose value is a JSON array of all its values, for
                // example {"ResponseCode":["200"]}.
                json.put(e.getKey(), new JSONArray(e.getValue()));
            }
        } catch (JSONException e) {
            DebugConfig.logException(e);
        }
        return json.toString();
    }

    public void parseJson(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Requires every value to be an array, as toJson writes them, or a JSONException is
            // thrown. Values are added to whatever the map already holds, so parsing into a filled
            // map merges rather than replaces.
            JSONArray values = json.getJSONArray(key);
            for (int i = 0; i < values.length(); i++) {
                add(key, values.getString(i));
            }
        }
    }
}
