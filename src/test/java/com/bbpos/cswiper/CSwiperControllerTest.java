/*
 * Drives CSwiperController end to end against the CardReader from stubs.bbpos and records every
 * listener callback by name. setUp builds a fresh reader and controller and gives the controller a
 * dynamic proxy as its listener. The proxy appends each callback name to events and stores its
 * arguments in args. Each test plugs the reader, starts a job, then calls await, which runs the
 * main looper until the expected callback arrives, so the test can compare the whole callback
 * sequence. Later tests cover timeouts, refused working keys, a missing reader, and checks that
 * throw before any callback.
 */
package com.bbpos.cswiper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.bbpos.CardReader.hex;
import static stubs.bbpos.CardReader.tdes;

import android.content.Context;
import android.os.Looper;

import com.bbpos.cswiper.CSwiperController.CSwiperControllerState;
import com.bbpos.cswiper.CSwiperController.CSwiperStateChangedListener;
import com.bbpos.cswiper.CSwiperController.PINKey;
import com.bbpos.cswiper.CSwiperController.PINKeyLocation;
import com.bbpos.cswiper.CSwiperController.PINMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.bbpos.CardReader;

/**
 * Each job from its entry on CSwiperController, with the stand-in reader on the audio path; then
 * the timeouts and refusals the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class CSwiperControllerTest {
	/**
	 * Its PAN 4761739001010119 is what masks to 476173XXXXXX0119, and the "2512" after '=' is the
	 * expected expiryDate.
	 */
	private static final String TRACK = "4761739001010119=25122011758928889";
	private final List<String> events = new ArrayList<>();
	/**
	 * Only the latest arguments per callback name are kept, so a test must read them before that
	 * callback fires again.
	 */
	private final Map<String, Object[]> args = new HashMap<>();
	private CardReader reader;
	private CSwiperController controller;

	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		reader = new CardReader(context);
		// The handler returns null for every method, which suits listener methods returning void;
		// a primitive return type would make the proxy throw.
		controller = CSwiperController.createInstance(context, (CSwiperStateChangedListener) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[]{CSwiperStateChangedListener.class}, (proxy, method, a) -> {
					events.add(method.getName());
					args.put(method.getName(), a);
					return null;
				}));
	}

	/** Runs the main looper until the callback comes (20 s at most); the events so far, cleared. */
	private List<String> await(String callback) throws InterruptedException {
		// Polls instead of blocking: each pass runs queued main-looper messages, then sleeps 5 ms
		// so worker threads can post more, and stops once the name appears or 20 s pass.
		for (long end = System.currentTimeMillis() + 20000; !events.contains(callback) && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertTrue(callback + " in " + events, events.contains(callback));
		// The copy is taken before clearing, so the next await starts from an empty list; other
		// callbacks that arrived in the same pass are included in this one.
		List<String> seen = new ArrayList<>(events);
		events.clear();
		return seen;
	}

	@Test
	public void driverLifePlugNoticesPresenceStateAndStop() throws Exception {
		assertEquals(controller, CSwiperController.getInstance());
		assertEquals("3.2.4", CSwiperController.getAPIVersion());
		controller.setDetectDeviceChange(true);
		assertTrue(controller.detectDeviceChange());
		assertFalse(controller.isDevicePresent());
		reader.speed = 1; // real time: the swipe waits 17 s for a card, long enough to stop it
		reader.plug();
		assertEquals(Arrays.asList("onDevicePlugged"), await("onDevicePlugged"));
		assertTrue(controller.isDevicePresent());

		controller.startCSwiper();
		assertEquals(CSwiperControllerState.STATE_RECORDING, controller.getCSwiperState());
		await("onWaitingForCardSwipe");
		// Stopping during the card wait gives exactly onInterrupted and returns the state to
		// STATE_IDLE.
		controller.stopCSwiper();
		assertEquals(Arrays.asList("onInterrupted"), await("onInterrupted"));
		assertEquals(CSwiperControllerState.STATE_IDLE, controller.getCSwiperState());

		reader.unplug();
		assertEquals(Arrays.asList("onDeviceUnplugged"), await("onDeviceUnplugged"));
		assertFalse(controller.isDevicePresent());
		controller.deleteCSwiper();
		assertThrows(IllegalStateException.class, CSwiperController::getInstance);
	}

	@Test
	public void statusQueuedForADeletedAndCollectedDriverIsDropped() throws Exception {
		reader.speed = 1;
		reader.plug();
		controller.startCSwiper();
		await("onWaitingForCardSwipe");
		controller.deleteCSwiper(); // the worker's last status is still queued
		controller = null;
		// A collection is requested so that the queued status finds its controller gone; the empty
		// list shows it was dropped, not delivered.
		System.gc();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(), events);
	}

	@Test
	public void swipeInEachStartForm() throws Exception {
		// With a card set, each swipe below decodes instead of timing out as in
		// swipeTimesOutWithoutCardOrAcknowledgement.
		reader.card = TRACK;
		reader.plug();
		// Expected values come from the reader's own triple-DES helper: the working key encrypted
		// under master key 0, its check value as the working key's encryption of eight zero bytes,
		// and the 34-character track zero-padded to 72 bytes and encrypted under the master key.
		byte[] masterKey = hex(reader.masterKeys[0]);
		byte[] workingKey = hex("11223344556677888877665544332211");
		String[] keys = {hex(tdes(masterKey, workingKey, true))};
		String[] kcvs = {hex(tdes(workingKey, new byte[8], true))};
		String encTracks = hex(tdes(masterKey, Arrays.copyOf(TRACK.getBytes(), 72), true));
		// All three plain start forms must give the same four callbacks and the same encTracks, so
		// passing working keys leaves the track encrypted under the master key.
		List<String> swiped = Arrays.asList("onWaitingForDevice", "onWaitingForCardSwipe", "onCardSwipeDetected", "onDecodeCompleted");

		controller.startCSwiper();
		assertEquals(swiped, await("onDecodeCompleted"));
		assertEquals(encTracks, decoded().get("encTracks"));
		assertEquals("53", decoded().get("formatID"));
		controller.startCSwiper(1, keys, kcvs);
		assertEquals(swiped, await("onDecodeCompleted"));
		assertEquals(encTracks, decoded().get("encTracks"));
		controller.startCSwiper("12.50", 1, 16, keys, kcvs);
		assertEquals(swiped, await("onDecodeCompleted"));
		assertEquals(encTracks, decoded().get("encTracks"));

		// with a random number the card comes as format 61, which the driver decodes without a swipe notice
		List<String> withRandomNumber = Arrays.asList("onWaitingForDevice", "onWaitingForCardSwipe", "onDecodeCompleted");
		controller.startCSwiperWithRandomNumber("0102030405060708");
		assertEquals(withRandomNumber, await("onDecodeCompleted"));
		assertEquals("61", decoded().get("formatID"));
		// Masking keeps the first six and last four PAN digits and puts X in the six between.
		assertEquals("476173XXXXXX0119", decoded().get("maskedPAN"));
		assertEquals("2512", decoded().get("expiryDate"));
		// Only the first four of the eight random bytes come back as randomNumber, while mac is
		// all eight bytes encrypted under the master key.
		assertEquals("01020304", decoded().get("randomNumber"));
		assertEquals(encTracks, decoded().get("encTracks"));
		assertEquals(hex(tdes(masterKey, hex("0102030405060708"), true)), decoded().get("mac"));
		// The two-string form joins its halves, so "0A0B" and "0C0D" come back as "0A0B0C0D".
		controller.startCSwiper("0A0B", "0C0D");
		assertEquals(withRandomNumber, await("onDecodeCompleted"));
		assertEquals("0A0B0C0D", decoded().get("randomNumber"));
	}

	@Test
	public void pinEntryKeysEpbAndCancel() throws Exception {
		reader.plug();
		controller.startPinEntry();
		assertEquals(Arrays.asList("onWaitingForDevice", "onWaitingForPinEntry"), await("onWaitingForPinEntry"));
		// Each digit location reports KEY_PIN; the four presses must add up to the PIN that the
		// assertions below expect as "1234", with pinLength "4".
		for (PINKeyLocation location : new PINKeyLocation[]{PINKeyLocation.LOCATION_1, PINKeyLocation.LOCATION_2, PINKeyLocation.LOCATION_3, PINKeyLocation.LOCATION_4}) {
			controller.sendPINKeyLocation(location);
			await("onPinEntryDetected");
			assertEquals(PINKey.KEY_PIN, args.get("onPinEntryDetected")[0]);
		}
		// LOCATION_E reports KEY_ENTER and then completes entry with onEPBDetected and
		// onDecodeCompleted, all within one await.
		controller.sendPINKeyLocation(PINKeyLocation.LOCATION_E);
		assertEquals(Arrays.asList("onPinEntryDetected", "onEPBDetected", "onDecodeCompleted"), await("onDecodeCompleted"));
		assertEquals(PINKey.KEY_ENTER, args.get("onPinEntryDetected")[0]);
		assertEquals("4", decoded().get("pinLength"));
		// containsValue is used because no map key is named for the encrypted PIN block; some
		// value must equal the master-key encryption of the block for "1234".
		assertTrue(decoded().containsValue(hex(tdes(hex(reader.masterKeys[0]), CardReader.pinBlock("1234"), true))));

		controller.startPinEntry(PINMode.PIN_CODE);
		await("onWaitingForPinEntry");
		controller.sendPINKeyLocation(PINKeyLocation.LOCATION_C);
		await("onPinEntryDetected");
		assertEquals(PINKey.KEY_CANCEL, args.get("onPinEntryDetected")[0]);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CSwiperControllerState.STATE_IDLE, controller.getCSwiperState());
	}

	@Test
	public void setMasterKeyAndSelectKey() throws Exception {
		reader.plug();
		// The length counts bytes: 32 hex digits give 16 here, and "0011223344556677" with 8 is
		// accepted elsewhere while "0011" with 8 is refused.
		controller.setMasterKey("00112233445566778899AABBCCDDEEFF", 16);
		assertEquals(Arrays.asList("onWaitingForDevice", "onSetMasterKeyCompleted"), await("onSetMasterKeyCompleted"));
		assertEquals(true, args.get("onSetMasterKeyCompleted")[0]);
		assertEquals("00112233445566778899AABBCCDDEEFF", reader.masterKeys[0]);
		// Slot 1 fails with false while the reader holds no key there, and succeeds once
		// masterKeys[1] is filled, which also moves keySlot to 1.
		controller.setKey(1);
		await("onSetMasterKeyCompleted");
		assertEquals(false, args.get("onSetMasterKeyCompleted")[0]);
		reader.masterKeys[1] = "0123456789ABCDEF";
		controller.setKey(1);
		await("onSetMasterKeyCompleted");
		assertEquals(true, args.get("onSetMasterKeyCompleted")[0]);
		assertEquals(1, reader.keySlot);
	}

	@Test
	public void apduSingleAndBatch() throws Exception {
		reader.answers.put("00A4040007A0000003330101", "6F108407A00000033301019000");
		reader.answers.put("00B2010C00", "70129000");
		reader.plug();
		controller.exchangeAPDU("00A4040007A0000003330101");
		assertEquals(Arrays.asList("onWaitingForDevice", "onApduResponseReceived"), await("onApduResponseReceived"));
		assertEquals("6F108407A00000033301019000", args.get("onApduResponseReceived")[0]);

		// Entries are keyed by index and hold three strings with the APDU last; the answers come
		// back in one map under the same indices.
		HashMap<Integer, String[]> batch = new HashMap<>();
		batch.put(1, new String[]{"00", "00000000000000", "00A4040007A0000003330101"});
		batch.put(2, new String[]{"00", "00000000000100", "00B2010C00"});
		controller.batchExchangeAPDU(batch);
		assertEquals(Arrays.asList("onWaitingForDevice", "onBatchApduResponseReceived"), await("onBatchApduResponseReceived"));
		Map<Integer, String> responses = new HashMap<>();
		responses.put(1, "6F108407A00000033301019000");
		responses.put(2, "70129000");
		assertEquals(responses, args.get("onBatchApduResponseReceived")[0]);
	}

	@Test
	public void viposPinPadAndEpbEncryptDataAndRawData() throws Exception {
		reader.answers.put("C0FFEE", "0102");
		reader.plug();
		controller.getPinPadMappingFromViPOS();
		assertEquals(Arrays.asList("onWaitingForDevice", "onReturnPinPadMappingFromViPOS"), await("onReturnPinPadMappingFromViPOS"));
		assertEquals(reader.layout, args.get("onReturnPinPadMappingFromViPOS")[0]);

		byte[] masterKey = hex(reader.masterKeys[0]);
		controller.getEPBFromViPOS("1234", "0000000000000000");
		await("onReturnEPBFromViPOS");
		assertEquals(hex(tdes(masterKey, CardReader.pinBlock("1234"), true)), args.get("onReturnEPBFromViPOS")[0]);

		controller.encryptData("00112233445566778899AABBCCDDEEFF");
		assertEquals(Arrays.asList("onWaitingForDevice", "onEncryptDataCompleted"), await("onEncryptDataCompleted"));
		Object[] encrypted = args.get("onEncryptDataCompleted");
		// The three values are the KSN followed by twelve zeros, the working key encrypted under
		// the master key, and the data encrypted under that working key; decrypting both layers
		// must give the plain input back.
		assertEquals(reader.ksn + "000000000000", encrypted[0]);
		byte[] workingKey = tdes(masterKey, hex((String) encrypted[1]), false);
		assertEquals("00112233445566778899AABBCCDDEEFF", hex(tdes(workingKey, hex((String) encrypted[2]), false)));

		// The bytes C0 FF EE match the hex key "C0FFEE" in answers and come back as the bytes 01
		// 02.
		controller.exchangeData(new byte[]{(byte) 0xC0, (byte) 0xFF, (byte) 0xEE});
		assertEquals(Arrays.asList("onWaitingForDevice", "onExchangeDataReceived"), await("onExchangeDataReceived"));
		assertArrayEquals(new byte[]{1, 2}, (byte[]) args.get("onExchangeDataReceived")[0]);
	}

	@Test
	public void blockingQueriesAndKsn() throws Exception {
		reader.plug();
		// These blocking calls return values directly and post no callbacks, as the empty events
		// after a looper pass show; getCSwiperKsn is the asynchronous form and reports through
		// onGetKsnCompleted.
		assertTrue(controller.isDeviceHere());
		assertEquals("3.2.1", controller.getFirmwareVersion());
		assertEquals("3.95", controller.getBatteryVoltage());
		assertEquals(reader.ksn, controller.getCSwiperKsnInBlockMode());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(), events);
		controller.getCSwiperKsn();
		assertEquals(Arrays.asList("onWaitingForDevice", "onGetKsnCompleted"), await("onGetKsnCompleted"));
		assertEquals(reader.ksn, args.get("onGetKsnCompleted")[0]);
	}

	@Test
	public void withoutReaderEachJobWaitsThenFindsNoDevice() throws Exception {
		// one job of each kind, each through its own way of starting a command
		List<Runnable> jobs = Arrays.asList(controller::startCSwiper, controller::startPinEntry,
				() -> controller.setMasterKey("0011223344556677", 8), () -> controller.batchExchangeAPDU(batchOf("00")),
				controller::getPinPadMappingFromViPOS, controller::getCSwiperKsn);
		// Each job must end with onNoDeviceDetected before the next one starts, so no two jobs
		// overlap.
		for (Runnable job : jobs) {
			job.run();
			assertEquals(Arrays.asList("onWaitingForDevice", "onNoDeviceDetected"), await("onNoDeviceDetected"));
		}
		// With no reader the blocking queries give fixed values: false, the text "null", an empty
		// voltage and a null KSN.
		assertFalse(controller.isDeviceHere());
		assertEquals("null", controller.getFirmwareVersion());
		assertEquals("", controller.getBatteryVoltage());
		assertNull(controller.getCSwiperKsnInBlockMode());
	}

	@Test
	public void swipeTimesOutWithoutCardOrAcknowledgement() throws Exception {
		reader.plug();
		controller.startCSwiper();
		assertEquals(Arrays.asList("onWaitingForDevice", "onWaitingForCardSwipe", "onTimeout"), await("onTimeout"));
		// With this reply delay the start acknowledgement comes too late, which gives onError -7
		// with an empty message and no card wait.
		reader.replyDelay = 5;
		controller.startCSwiper();
		assertEquals(Arrays.asList("onWaitingForDevice", "onError"), await("onError"));
		assertArrayEquals(new Object[]{-7, ""}, args.get("onError"));
	}

	@Test
	public void workingKeysFailingTheirCheckAreRefused() throws Exception {
		reader.card = TRACK;
		reader.plug();
		// This check value does not match the key, so both forms refuse the pair with -6, and only
		// the three-argument form adds a message text.
		String[] keys = {"00112233445566778899AABBCCDDEEFF"};
		String[] kcvs = {"0000000000000000"};
		controller.startCSwiper(1, keys, kcvs);
		assertEquals(Arrays.asList("onWaitingForDevice", "onError"), await("onError"));
		assertArrayEquals(new Object[]{-6, "Invalid working key pair(s)."}, args.get("onError"));
		controller.startCSwiper("5.00", 1, 16, keys, kcvs);
		await("onError");
		assertArrayEquals(new Object[]{-6, ""}, args.get("onError"));
	}

	@Test
	public void apduAnswersCountOnlyWithinTheirTimeout() throws Exception {
		reader.answers.put("00B2010C00", "70129000");
		// A delay of 1.5 still counts as an answer, while 3 is beyond the timeout and gives
		// onError -10 with an empty message.
		reader.replyDelay = 1.5;
		reader.plug();
		controller.batchExchangeAPDU(batchOf("00B2010C00"));
		await("onBatchApduResponseReceived");
		assertEquals(Collections.singletonMap(1, "70129000"), args.get("onBatchApduResponseReceived")[0]);
		reader.replyDelay = 3;
		controller.exchangeAPDU("00B2010C00");
		assertEquals(Arrays.asList("onWaitingForDevice", "onError"), await("onError"));
		assertArrayEquals(new Object[]{-10, ""}, args.get("onError"));
	}

	@Test
	public void badInputAndBusyStateAreRefusedBeforeAnythingIsSent() {
		reader.plug();
		// Each call throws synchronously, before anything is sent: a nine-byte random number,
		// non-hex text, the amount "1000000" with null keys, a key too short for its stated
		// length, and a PIN key with no entry running.
		assertThrows(IllegalArgumentException.class, () -> controller.startCSwiperWithRandomNumber("010203040506070809"));
		assertThrows(IllegalArgumentException.class, () -> controller.startCSwiper("ZZ", "01"));
		assertThrows(IllegalArgumentException.class, () -> controller.startCSwiper("1000000", 0, 0, null, null));
		assertThrows(IllegalArgumentException.class, () -> controller.setMasterKey("0011", 8));
		assertThrows(IllegalStateException.class, () -> controller.sendPINKeyLocation(PINKeyLocation.LOCATION_1));
		// getFirmwareVersion throws IllegalStateException during a swipe; the final check runs no
		// looper pass, so it sees only callbacks already delivered, which must be none.
		controller.startCSwiper();
		assertThrows(IllegalStateException.class, controller::getFirmwareVersion);
		controller.stopCSwiper();
		assertEquals(Arrays.asList(), events);
	}

	/**
	 * Reads the map from the latest onDecodeCompleted; it throws NullPointerException if that
	 * callback never fired.
	 */
	private Map<?, ?> decoded() {
		return (Map<?, ?>) args.get("onDecodeCompleted")[0];
	}

	private static HashMap<Integer, String[]> batchOf(String apdu) {
		HashMap<Integer, String[]> batch = new HashMap<>();
		batch.put(1, new String[]{"00", "00000000000000", apdu});
		return batch;
	}
}
