/*
 * onCreate wires two controls. The radio group writes "RSA-S" or "RSA" into the sign-type field.
 * The submit button builds the order XML and starts the plugin activity with it and the result
 * screen's class name. buildOrderXml walks the parallel ELEMENTS and FIELDS arrays, trims each
 * field, skips empty ones and escapes the rest.
 */
package com.welsalia.merchant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.welsalia.plugin.LayoutIds;
import com.welsalia.plugin.ResourceIds;
import com.welsalia.plugin.activity.WelsaliaChannelActivity;

/**
 * The merchant's order form: it builds the order XML that the plugin's
 * WelsaliaChannelActivity parses and hands it over with the merchant's result screen.
 */
public class MainActivity extends Activity {

    /** Order XML element and the form field that fills it. */
    private static final String[] ELEMENTS = {"merchant_code", "notify_url", "interface_version",
            "sign_type", "order_no", "order_time", "order_amount", "product_name", "redo_flag",
            "product_code", "product_num", "product_desc", "extra_return_param"};
    /**
     * Must keep the same order and length as ELEMENTS, since index i pairs a field with its
     * element name.
     */
    private static final int[] FIELDS = {ResourceIds.edt_merchantcode, ResourceIds.edt_notifyurl,
            ResourceIds.edt_version, ResourceIds.edt_signtype, ResourceIds.edt_orderno,
            ResourceIds.edt_ordertime, ResourceIds.edt_orderamount, ResourceIds.edt_productname,
            ResourceIds.edt_redoflag, ResourceIds.edt_productcode, ResourceIds.edt_productnum,
            ResourceIds.edt_produnctdesc, ResourceIds.edt_extra_return_param};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_main);
        final EditText signType = (EditText) findViewById(ResourceIds.edt_signtype);
        ((RadioGroup) findViewById(ResourceIds.radiogroup)).setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Any checked id other than radioRSA_S, including -1 when the group is
                        // cleared, sets "RSA".
                        signType.setText(checkedId == ResourceIds.radioRSA_S ? "RSA-S" : "RSA");
                    }
                });
        findViewById(ResourceIds.btn_submit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, WelsaliaChannelActivity.class);
                // Built at click time, so it holds the fields as they are when submit is pressed.
                intent.putExtra("xml", buildOrderXml());
                intent.putExtra("ActivityName", MerchantPayResultActivity.class.getName());
                startActivity(intent);
            }
        });
    }

    /** The order XML: one element for each filled field. */
    String buildOrderXml() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><welsalia><request>");
        for (int i = 0; i < FIELDS.length; i++) {
            String value = ((EditText) findViewById(FIELDS[i])).getText().toString().trim();
            // A field that is empty after trimming adds no element, so a blank redo flag leaves
            // <redo_flag> out entirely.
            if (value.length() > 0) {
                sb.append('<').append(ELEMENTS[i]).append('>').append(escape(value))
                        .append("</").append(ELEMENTS[i]).append('>');
            }
        }
        return sb.append("</request></welsalia>").toString();
    }

    private static String escape(String value) {
        // & is replaced first, or the & in "&lt;" would be escaped again; "a<b&c" becomes
        // "a&lt;b&amp;c".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
