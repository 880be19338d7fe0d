/*
 * Holds device facts fixed at construction and writes them out as the Device object of a stats
 * report.
 */
package com.fentenix.stats.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device, as the stats reports send it.
 */
public class DeviceStats {

    private final String brand;
    private final String model;
    private final String osVersion;
    private final String screen;
    private final String network;
    private final String carrier;

    public DeviceStats(String brand, String model, String osVersion, String screen, String network, String carrier) {
        this.brand = brand;
        this.model = model;
        this.osVersion = osVersion;
        this.screen = screen;
        this.network = network;
        this.carrier = carrier;
    }

    /**
     * JSONObject.put with a null value removes the key, so a null field is left out of the object
     * rather than sent as null.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("Brand", brand).put("Model", model).put("OsVersion", osVersion)
                .put("Screen", screen).put("Network", network).put("Carrier", carrier);
    }
}
