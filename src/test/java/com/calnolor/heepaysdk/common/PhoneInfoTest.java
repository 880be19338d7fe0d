/*
 * Checks that PhoneInfo.CalcPhoneInfo reads the phone number, device ID and SIM details from the
 * shadowed TelephonyManager and exposes them through its getters. This includes a client-info
 * string that is 3DES-encrypted and hex-encoded. PhoneInfo is one shared instance, so each test
 * sets the telephony values it depends on before calling CalcPhoneInfo.
 */
package com.calnolor.heepaysdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class PhoneInfoTest {

    @Test
    public void calcPhoneInfoFillsThePhoneFieldsAndTheEncryptedClientInfo() throws Exception {
        ShadowTelephonyManager tm = telephony();
        tm.setLine1Number("13800000000");
        tm.setDeviceId("860000001234567");
        tm.setSimSerialNumber("8986000000");
        tm.setSimOperator("46000");
        tm.setSimCountryIso("cn");
        PhoneInfo info = PhoneInfo.getInstance();
        assertTrue(info.CalcPhoneInfo(RuntimeEnvironment.getApplication()));
        assertEquals("13800000000", info.GetPhoneNumber());
        assertEquals("8986000000", info.GetSimCode());
        assertEquals("860000001234567", info.GetIMeiCode());
        // The phone ID is the last ten of the device ID's fifteen digits: 860000001234567 gives
        // 0001234567.
        assertEquals("0001234567", info.GetPhoneID());

        // Decrypting the hex with DESede in ECB mode with PKCS5 padding recovers the plain list,
        // in which phoneID holds the full device ID rather than the ten-digit value from
        // GetPhoneID.
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("REPLACE_WITH_3DES_KEY_24".getBytes(), "DESede"));
        String plain = new String(cipher.doFinal(HexFormat.of().parseHex(info.GetClientInfo())), "UTF-8");
        assertEquals("line1=13800000000, phoneID=860000001234567, imei=860000001234567,"
                + " sim=8986000000, simOp=46000, simIso=cn", plain);
    }

    @Test
    public void missingOrZeroDeviceIdGetsARandomPhoneId() {
        // An all-zero device ID is treated as missing, and the phone ID becomes a random number of
        // one to six digits.
        telephony().setDeviceId("000000000000000");
        PhoneInfo.getInstance().CalcPhoneInfo(RuntimeEnvironment.getApplication());
        assertTrue(PhoneInfo.getInstance().GetPhoneID().matches("\\d{1,6}"));
    }

    private static ShadowTelephonyManager telephony() {
        Context context = RuntimeEnvironment.getApplication();
        return shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
    }
}
