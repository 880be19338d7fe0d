/*
 * A singleton order for the cashier screen, filled by readFrom from server JSON and dropped by
 * destroy. getFinalPay combines a pay type's Discount with the Price of SDKMain's current fee.
 */
package com.fentenix.interfaces.bean.cashier;

import com.fentenix.interfaces.network.protocol.schemas.Activity_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.sdk.main.SDKMain;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The order on the cashier screen: its ware name, the merchant's promotions and the prepaid
 * cards that can pay it.
 */
public class Cashier {

    private static Cashier instance;

    private String waresName;
    private final List<Activity_Schema> activityList = new ArrayList<Activity_Schema>();
    private MobileCardConfig mobileCardConfig;

    public static synchronized Cashier instance() {
        if (instance == null) {
            instance = new Cashier();
        }
        return instance;
    }

    public static synchronized void destroy() {
        instance = null;
    }

    /**
     * Reads "WaresName", "Activities" [{Url}] and "Cards" [face value in fen].
     */
    public void readFrom(JSONObject json) {
        // optString gives an empty string when WaresName is missing.
        waresName = json.optString("WaresName");
        JSONArray activities = json.optJSONArray("Activities");
        for (int i = 0; activities != null && i < activities.length(); i++) {
            Activity_Schema schema = new Activity_Schema();
            schema.readFrom(activities.optJSONObject(i));
            // Only appended to, so reading twice into one instance repeats the promotions.
            activityList.add(schema);
        }
        JSONArray cards = json.optJSONArray("Cards");
        // Without a Cards array, the previous MobileCardConfig (or null) stays.
        if (cards != null) {
            mobileCardConfig = new MobileCardConfig(cards);
        }
    }

    public String getWaresName() {
        return waresName;
    }

    /**
     * The price in fen to pay with a pay type: the order's price less the type's saving, as
     * PayTypeListView shows it (Discount is the percent payable).
     */
    public int getFinalPay(Paytype_Schema schema) {
        int price = SDKMain.getInstance().getCurFeeInfo().Price;
        // A Discount outside 1..99 means no saving, so the full price is paid.
        if (schema.Discount > 0 && schema.Discount < 100) {
            // Integer division rounds the saving down; e.g. price 1000 with Discount 85 saves 150
            // and pays 850, while price 999 saves 149 and pays 850.
            price -= (100 - schema.Discount) * price / 100;
        }
        return price;
    }

    public MobileCardConfig getMobileCardConfig() {
        return mobileCardConfig;
    }

    public List getActivityList() {
        return activityList;
    }

    /**
     * The prepaid cards on sale, by face value in fen.
     */
    public static class MobileCardConfig {

        private final List<Integer> cards = new ArrayList<Integer>();

        MobileCardConfig(JSONArray faces) {
            for (int i = 0; i < faces.length(); i++) {
                // Non-numeric faces become 0.
                cards.add(faces.optInt(i));
            }
        }

        public List getAllCardList() {
            return cards;
        }

        /**
         * An empty list gives 0; e.g. faces 3000, 5000 and 10000 give 10000.
         */
        public int getAllCardMaxFee() {
            int max = 0;
            for (int face : cards) {
                max = Math.max(max, face);
            }
            return max;
        }
    }
}
