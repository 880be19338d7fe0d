/*
 * Stand-in for the bank secure-element service (another app: the TSM's binder service
 * "IServiceForBank" that app.bank.service.aidl calls). It is a BankServiceStub holding applets
 * by AID, each with its data and key:
 *   isReady()                    the element holds applets;
 *   checkAccess(package)         the package is on the access list;
 *   transceive(apdu)             SELECT by AID (00 A4 04 00 Lc AID): 9000, or 6A82 for an unknown
 *                                AID; READ BINARY (00 B0): 6982, the data needs the applet's key;
 *                                with no applet selected 6986; any other command 6D00;
 *   transceiveWithKey(apdu, key) the same, but READ BINARY with the selected applet's key gives
 *                                its data + 9000.
 * A caller gets it with BankServiceStub.asInterface(binder) from bindService.
 */
package stubs.unionpay;

import app.bank.service.aidl.BankServiceStub;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class BankSecureElement extends BankServiceStub {
    /** Applets by AID (hex): data, key. */
    private final Map<String, String[]> applets = new HashMap<String, String[]>();
    private final String[] accessList = {"com.welsalia.merchant"};
    private String[] selected;

    public BankSecureElement() {
        applets.put("A000000333010101", new String[] {"6222020200112233445=2512", "UPKEY-0101"});
    }

    @Override
    public boolean isReady() {
        return !applets.isEmpty();
    }

    @Override
    public boolean checkAccess(String packageName) {
        return Arrays.asList(accessList).contains(packageName);
    }

    @Override
    public byte[] transceive(byte[] apdu) {
        return transceiveWithKey(apdu, null);
    }

    @Override
    public byte[] transceiveWithKey(byte[] apdu, String key) {
        if (apdu.length >= 5 && apdu[1] == (byte) 0xA4) {
            StringBuilder aid = new StringBuilder();
            for (int i = 5; i < 5 + apdu[4] && i < apdu.length; i++) {
                aid.append(String.format("%02X", apdu[i]));
            }
            selected = applets.get(aid.toString());
            return selected == null ? new byte[] {0x6A, (byte) 0x82} : new byte[] {(byte) 0x90, 0};
        }
        if (apdu.length < 4 || apdu[1] != (byte) 0xB0) {
            return new byte[] {0x6D, 0};
        }
        if (selected == null) {
            return new byte[] {0x69, (byte) 0x86};
        }
        if (!selected[1].equals(key)) {
            return new byte[] {0x69, (byte) 0x82};
        }
        byte[] data = selected[0].getBytes();
        byte[] response = Arrays.copyOf(data, data.length + 2);
        response[data.length] = (byte) 0x90;
        return response;
    }
}
