/*
 * Runs on the main looper and turns reader status messages into calls on SwiperController. A
 * message with what 2 carries a ReaderStatus ordinal in arg1. getStateCodes maps that ordinal to a
 * case number, and the switch in handleMessage picks the controller callback, casting obj to a
 * String, HashMap or DecodeResult, or passing arg2, as each case needs. The controller is held
 * through a weak reference, so the handler does not keep it reachable. The ordinal-to-case table
 * is built on first use and kept in a static field.
 */
package com.bbpos.cswiper;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.HashMap;

final class MessageHandler extends Handler {
	/**
	 * Cleared once the controller is garbage collected; handleMessage checks for null before any
	 * callback.
	 */
	private WeakReference<SwiperController> controllerRef;
	/**
	 * Indexed by ReaderStatus ordinal and holds the case number handleMessage switches on; null
	 * until getStateCodes first runs, and 0 in any slot it does not assign.
	 */
	private static int[] stateCodes;

	MessageHandler(SwiperController controller) {
		// Binding to the main looper makes every controller callback below run on the UI thread,
		// whichever thread sends the message.
		super(Looper.getMainLooper());
		this.controllerRef = new WeakReference<>(controller);
	}

	/**
	 * Only what == 2 is acted on. arg1 carries a ReaderStatus ordinal, and the type of obj or
	 * arg2 depends on that state. Every message, acted on or not, is passed to
	 * super.handleMessage.
	 */
	public final void handleMessage(Message message) {
		SwiperController controller = this.controllerRef.get();
		// The branch runs only when what is 2; any other value, 1 included, goes straight to
		// super.handleMessage.
		if (message.what != 1 && message.what == 2) {
			// Status updates that arrive while no task is running, or once the controller is
			// collected, are dropped.
			if (controller == null || controller.currentTask == null)
				return;
			// An arg1 outside 0 to values().length - 1 throws ArrayIndexOutOfBoundsException here.
			ReaderStatus state = ReaderStatus.values()[message.arg1];
			// Example: arg1 = ERROR.ordinal() looks up 3, so notifyError receives
			// CSwiperController.ERROR with obj as the message text.
			switch (getStateCodes()[state.ordinal()]) {
			// IDLE (1), RECORDING_ACK (17), codes that have no case of their own, such as 20, 25
			// and 33 to 37, and any slot left at 0 all reach default and produce no callback.
			case 1:
			case 17:
			default:
				break;
			case 2:
				controller.notifyError(CSwiperController.ERROR_FAIL_TO_START, (String) message.obj);
				break;
			case 3:
				controller.notifyError(CSwiperController.ERROR, (String) message.obj);
				break;
			case 4:
				controller.notifyInterrupted();
				break;
			case 5:
				controller.notifyTimeout();
				break;
			// NO_DEVICES_DETECTED (6) returns the controller to idle rather than reporting an
			// error.
			case 6:
				controller.resetToIdle();
				break;
			// NO_KSN_DETECTED (9) and DECODE_KSN_FAIL (46) report the same KSN error with an empty
			// message.
			case 9:
			case 46:
				controller.notifyError(CSwiperController.ERROR_FAIL_TO_GET_KSN, "");
				break;
			// NO_ACK_DETECTED (10) and DECODE_ACK_FAIL (50) are both reported as a master-key
			// failure.
			case 10:
			case 50:
				controller.notifyError(CSwiperController.ERROR_FAIL_TO_SET_MASTER_KEY, "");
				break;
			// NO_EXCHANGE_DATA_RESPONSE_DETECTED (11) here and NO_APDU_RESPONSE_DETECTED (12)
			// below send the same APDU-response error code.
			case 11:
				controller.notifyError(CSwiperController.ERROR_FAIL_TO_RECEIVE_APDU_RESPONSE, "");
				break;
			case 12:
				controller.notifyError(CSwiperController.ERROR_FAIL_TO_RECEIVE_APDU_RESPONSE, "");
				break;
			// NO_ENCRYPTED_DATA_DETECTED (13) maps to the encryption failure, as
			// DECODE_ENCRYPTED_DATA_FAIL (59) does further down.
			case 13:
				controller.notifyError(CSwiperController.ERROR_FAIL_TO_ENCRYPT_DATA, "");
				break;
			// RECORDING_CARD (16) and RECORDING_PIN (18) are the only recording states that lead
			// to a callback.
			case 16:
				controller.notifyWaitingForCardSwipe();
				break;
			// RECORDING_PIN forwards arg2 to notifyWaitingForPinEntry.
			case 18:
				controller.notifyWaitingForPinEntry(message.arg2);
				break;
			case 21:
				controller.notifyError(CSwiperController.ERROR_INVALID_INPUT_DATA, "");
				break;
			case 22:
				controller.notifyError(CSwiperController.ERROR_FAIL_TO_START_CARD_SWIPE, "");
				break;
			// INVALID_WORKING_KEYS (23) is the only error with a fixed, non-empty message; the
			// others pass an empty string or obj.
			case 23:
				controller.notifyError(CSwiperController.ERROR_INVALID_WORKING_KEYS, "Invalid working key pair(s).");
				break;
			case 24:
				controller.notifyError(CSwiperController.ERROR_WORKING_KEYS_RECEIVE_FAILED, "");
				break;
			case 26:
				controller.notifyError(CSwiperController.ERROR_FAIL_TO_START_PIN_ENTRY, "");
				break;
			// SET_MASTER_KEY_SUCC (27) and SET_MASTER_KEY_FAIL (28) share one callback and are
			// told apart by the boolean.
			case 27:
				controller.notifySetMasterKeyCompleted(true);
				break;
			case 28:
				controller.notifySetMasterKeyCompleted(false);
				break;
			case 29:
				controller.notifyCardSwipeDetected();
				break;
			// PIN_ENTER_WITHOUT_PIN (30) and DECODE_EPB_SUCCESS (43) pass obj, which must be a
			// HashMap, to the same decode-completed callback as the card successes below.
			case 30:
			case 43:
				controller.notifyDecodeCompleted((HashMap) message.obj);
				break;
			// PIN_ENTRY_CANCEL (31) finishes the command instead of reporting an error.
			case 31:
				controller.onCommandFinished();
				break;
			case 32:
				controller.notifyEpbDetected();
				break;
			// Device-info success (38) and battery-voltage success (39) both go to onDeviceIdle.
			case 38:
			case 39:
				controller.onDeviceIdle();
				break;
			// DECODE_KSN_SUCCESS (40) passes obj as the KSN string.
			case 40:
				controller.notifyKsnReceived((String) message.obj);
				break;
			// DECODE_CARD_SUCCESS (41) and DECODE_CARD_WITH_PIN_ENTRY_NOT_REQUIRED (52);
			// DECODE_CARD_WITH_PIN_ENTRY_REQUIRED (51) has no case and yields no callback.
			case 41:
			case 52:
				controller.notifyDecodeCompleted((HashMap) message.obj);
				break;
			case 42:
				controller.notifyPinEntryDetected(message.arg2);
				break;
			// Card, PIN and EPB decode failures (47, 48, 49) expect obj to be a DecodeResult.
			case 47:
			case 48:
			case 49:
				controller.notifyDecodeError((CSwiperController.DecodeResult) message.obj);
				break;
			// DECODE_EXCHANGE_DATA_RESPONSE_SUCC (53) hands the response map to the controller.
			case 53:
				controller.handleResponse((HashMap) message.obj);
				break;
			// DECODE_EXCHANGE_DATA_RESPONSE_FAIL (54) and DECODE_APDU_RESPONSE_FAIL (56) join
			// codes 11 and 12 on the APDU-response error.
			case 54:
			case 56:
				controller.notifyError(CSwiperController.ERROR_FAIL_TO_RECEIVE_APDU_RESPONSE, "");
				break;
			// DECODE_APDU_RESPONSE_SUCC (55) carries a single response string, while
			// BATCH_EXCHANGE_APDU (57) below carries a map.
			case 55:
				controller.handleApduResponse((String) message.obj);
				break;
			case 57:
				controller.handleBatchApduResponse((HashMap) message.obj);
				break;
			case 58:
				controller.handleEncryptResponse((HashMap) message.obj);
				break;
			case 59:
				controller.notifyError(CSwiperController.ERROR_FAIL_TO_ENCRYPT_DATA, "");
				break;
			}
		}
		// A what-2 message that arrives with no controller or no task returns before this call.
		super.handleMessage(message);
	}

	// Lazily builds the table mapping each state's ordinal to its case number in handleMessage.
	private static int[] getStateCodes() {
		// Reads the static field once into a local, so the null check and the return use the same
		// array.
		int[] codes = stateCodes;
		if (codes != null)
			return codes;
		// Starts all zero, so an ordinal never assigned below maps to 0, which reaches default in
		// handleMessage.
		codes = new int[ReaderStatus.values().length];
		// Each store sits in its own try, so a NoSuchFieldError for one constant skips only that
		// slot and the rest of the table is still filled.
		try {
			codes[ReaderStatus.BATCH_EXCHANGE_APDU.ordinal()] = 57;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.CARD_SWIPE_DETECTED.ordinal()] = 29;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.CARD_SWIPE_ENABLED.ordinal()] = 20;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.DECODE_ACK_FAIL.ordinal()] = 50;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.DECODE_APDU_RESPONSE_FAIL.ordinal()] = 56;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.DECODE_APDU_RESPONSE_SUCC.ordinal()] = 55;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.DECODE_BATTERY_VOLTAGE_FAIL.ordinal()] = 45;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.DECODE_BATTERY_VOLTAGE_SUCCESS.ordinal()] = 39;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.DECODE_CARD_FAIL.ordinal()] = 47;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.DECODE_CARD_SUCCESS.ordinal()] = 41;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.DECODE_CARD_WITH_PIN_ENTRY_NOT_REQUIRED.ordinal()] = 52;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.DECODE_CARD_WITH_PIN_ENTRY_REQUIRED.ordinal()] = 51;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.DECODE_DEVICE_INFO_FAIL.ordinal()] = 44;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.DECODE_DEVICE_INFO_SUCCESS.ordinal()] = 38;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.DECODE_ENCRYPTED_DATA_FAIL.ordinal()] = 59;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.DECODE_ENCRYPTED_DATA_SUCCESS.ordinal()] = 58;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.DECODE_EPB_FAIL.ordinal()] = 49;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.DECODE_EPB_SUCCESS.ordinal()] = 43;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.DECODE_EXCHANGE_DATA_RESPONSE_FAIL.ordinal()] = 54;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.DECODE_EXCHANGE_DATA_RESPONSE_SUCC.ordinal()] = 53;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.DECODE_KSN_FAIL.ordinal()] = 46;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.DECODE_KSN_SUCCESS.ordinal()] = 40;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.DECODE_PIN_FAIL.ordinal()] = 48;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.DECODE_PIN_SUCCESS.ordinal()] = 42;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.DECODING_CARD.ordinal()] = 35;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.DECODING_EPB.ordinal()] = 37;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.DECODING_INFO.ordinal()] = 33;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.DECODING_KSN.ordinal()] = 34;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.DECODING_PIN.ordinal()] = 36;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.EPB_DETECTED.ordinal()] = 32;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.ERROR.ordinal()] = 3;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.FAIL_TO_ENTER_PIN_ENTRY.ordinal()] = 26;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.FAIL_TO_START.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.FAIL_TO_START_CARD_SWIPE.ordinal()] = 22;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.IDLE.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.INTERRUPTED.ordinal()] = 4;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.INVALID_INPUT_DATA.ordinal()] = 21;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.INVALID_WORKING_KEYS.ordinal()] = 23;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.NO_ACK_DETECTED.ordinal()] = 10;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.NO_APDU_RESPONSE_DETECTED.ordinal()] = 12;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.NO_BATTERY_VOLTAGE_DETECTED.ordinal()] = 8;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.NO_DEVICES_DETECTED.ordinal()] = 6;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.NO_DEVICE_INFO_DETECTED.ordinal()] = 7;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.NO_ENCRYPTED_DATA_DETECTED.ordinal()] = 13;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.NO_EXCHANGE_DATA_RESPONSE_DETECTED.ordinal()] = 11;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.NO_KSN_DETECTED.ordinal()] = 9;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.PIN_ENTER_WITHOUT_PIN.ordinal()] = 30;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.PIN_ENTRY_CANCEL.ordinal()] = 31;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.PIN_ENTRY_ENABLED.ordinal()] = 25;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.RECORDING_ACK.ordinal()] = 17;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.RECORDING_CARD.ordinal()] = 16;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.RECORDING_EPB.ordinal()] = 19;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.RECORDING_INFO.ordinal()] = 14;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.RECORDING_KSN.ordinal()] = 15;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.RECORDING_PIN.ordinal()] = 18;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.SET_MASTER_KEY_FAIL.ordinal()] = 28;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.SET_MASTER_KEY_SUCC.ordinal()] = 27;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.TIMEOUT.ordinal()] = 5;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			codes[ReaderStatus.WORKING_KEYS_RECEIVE_FAILED.ordinal()] = 24;
		} catch (NoSuchFieldError ignored) {
		}
		// Stored only after every slot is filled, so later calls reuse this array without
		// rebuilding it.
		stateCodes = codes;
		return codes;
	}
}
