package app.bank.service.aidl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.unionpay.BankSecureElement;

@RunWith(RobolectricTestRunner.class)
public class BankServiceTest {
    private IBankService service;

    @Test
    public void aBoundCallerTalksToTheSecureElementAcrossTheBinder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName("org.example.tsm", "org.example.tsm.BankService");
        shadowOf(app).setComponentNameAndServiceForBindService(component, new BankSecureElement());
        app.bindService(new Intent().setComponent(component), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = BankServiceStub.asInterface(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(service instanceof BankServiceProxy);
        assertTrue(service.isReady());
        assertTrue(service.checkAccess("com.welsalia.merchant"));
        assertFalse(service.checkAccess("org.example.other"));
        byte[] select = {0x00, (byte) 0xA4, 0x04, 0x00, 0x08, (byte) 0xA0, 0x00, 0x00, 0x03, 0x33, 0x01, 0x01, 0x01};
        assertArrayEquals(new byte[] {(byte) 0x90, 0x00}, service.transceive(select));
        byte[] read = {0x00, (byte) 0xB0, 0x00, 0x00, 0x00};
        assertArrayEquals(new byte[] {0x69, (byte) 0x82}, service.transceive(read));
        byte[] data = service.transceiveWithKey(read, "UPKEY-0101");
        assertEquals("6222020200112233445=2512\u0090\u0000", new String(data, "ISO-8859-1"));
    }
}
