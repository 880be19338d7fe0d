/*
 * Shows the "xml" string extra from the starting intent as plain text in one TextView, with no
 * parsing.
 */
package com.welsalia.merchant;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.welsalia.plugin.LayoutIds;
import com.welsalia.plugin.ResourceIds;

/** The merchant's result screen: shows the result XML that the plugin sends back. */
public class MerchantPayResultActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout must contain merchant_payResult for the next line's lookup to succeed.
        setContentView(LayoutIds.merchant_pay_result);
        ((TextView) findViewById(ResourceIds.merchant_payResult)).setText(getIntent().getStringExtra("xml"));
    }
}
