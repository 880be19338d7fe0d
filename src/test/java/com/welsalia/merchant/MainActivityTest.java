/*
 * Checks the merchant demo: the form's field values become order XML, with markup characters
 * escaped. The submit button hands that XML to the plugin's WelsaliaChannelActivity by class name,
 * with MerchantPayResultActivity named as the screen to return to. The result screen only displays
 * the xml extra it receives. Views are looked up through ResourceIds.
 */
package com.welsalia.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welsalia.plugin.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void formBuildsOrderXmlAndHandsItToThePlugin() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("商家代码", ((EditText) activity.findViewById(ResourceIds.edt_merchantcode)).getHint());
        ((EditText) activity.findViewById(ResourceIds.edt_merchantcode)).setText("1001");
        ((EditText) activity.findViewById(ResourceIds.edt_productname)).setText("a<b");
        ((RadioButton) activity.findViewById(ResourceIds.radioRSA_S)).setChecked(true);
        activity.findViewById(ResourceIds.btn_submit).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.welsalia.plugin.activity.WelsaliaChannelActivity", next.getComponent().getClassName());
        // The ActivityName extra tells the plugin which merchant screen should receive the result.
        assertEquals(MerchantPayResultActivity.class.getName(), next.getStringExtra("ActivityName"));
        String xml = next.getStringExtra("xml");
        assertTrue(xml, xml.contains("<merchant_code>1001</merchant_code><sign_type>RSA-S</sign_type>"));
        // The '<' in the product name must be escaped as &lt; so the XML stays well formed.
        assertTrue(xml, xml.contains("<product_name>a&lt;b</product_name>"));
    }

    @Test
    public void resultScreenShowsTheXmlItGets() {
        Intent intent = new Intent().putExtra("xml", "<welsalia/>");
        MerchantPayResultActivity activity = Robolectric.buildActivity(MerchantPayResultActivity.class, intent).setup().get();
        assertEquals("<welsalia/>", ((TextView) activity.findViewById(ResourceIds.merchant_payResult)).getText().toString());
    }
}
