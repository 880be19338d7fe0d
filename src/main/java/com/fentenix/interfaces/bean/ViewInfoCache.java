/*
 * A singleton filled by readFrom from a cashier JSON object and read back through its three
 * getters. destroy drops the instance, so the next getInstance starts empty.
 */
package com.fentenix.interfaces.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The cashier's texts per pay type: the recommended types, their recommend texts (keyed by the
 * Integer PayType) and the types' messages (keyed by the PayType as a String).
 */
public class ViewInfoCache {

    private static ViewInfoCache instance;

    /**
     * These collections are final and only added to, so a second readFrom on the same instance
     * appends and overwrites rather than starting over.
     */
    private final ArrayList<Integer> offRecs = new ArrayList<Integer>();
    private final Map<Integer, String> offDesc = new HashMap<Integer, String>();
    private final Map<String, String> ptypeDesc = new HashMap<String, String>();

    public static synchronized ViewInfoCache getInstance() {
        if (instance == null) {
            instance = new ViewInfoCache();
        }
        return instance;
    }

    public static synchronized void destroy() {
        instance = null;
    }

    /**
     * Reads "OffRecs" [PayType], "OffDesc" {PayType: text} and "PtypeDesc" {PayType: text}.
     */
    public void readFrom(JSONObject json) {
        JSONArray recs = json.optJSONArray("OffRecs");
        // A missing OffRecs array skips the loop; optInt turns a non-numeric entry into 0.
        for (int i = 0; recs != null && i < recs.length(); i++) {
            offRecs.add(recs.optInt(i));
        }
        // A missing or non-object OffDesc becomes an empty object, so the loop runs zero times.
        JSONObject descs = json.optJSONObject("OffDesc") == null ? new JSONObject() : json.optJSONObject("OffDesc");
        for (Iterator<String> keys = descs.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Keys must be decimal integers: Integer.valueOf throws NumberFormatException on any
            // other key and leaves the entries read so far in place.
            offDesc.put(Integer.valueOf(key), descs.optString(key));
        }
        descs = json.optJSONObject("PtypeDesc") == null ? new JSONObject() : json.optJSONObject("PtypeDesc");
        for (Iterator<String> keys = descs.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // These keys stay strings, so "3" here and 3 in offDesc name the same pay type under
            // different key types.
            ptypeDesc.put(key, descs.optString(key));
        }
    }

    /**
     * Returns the live list, not a copy, so callers see what later readFrom calls add.
     */
    public ArrayList getOffRecs() {
        return offRecs;
    }

    public Map getOffDesc() {
        return offDesc;
    }

    public Map getPtypeDesc() {
        return ptypeDesc;
    }
}
