/*
 * Drives a card reader on the audio jack and reports back to a CSwiperStateChangedListener. Each
 * request method runs only while state is STATE_IDLE: it moves state to STATE_WAITING_FOR_DEVICE,
 * checks that a headset with a microphone is plugged in, and hands a new AudioCommandWorker to
 * runTask. runTask then either runs the worker inline and returns its result (device info, battery
 * voltage, a requested KSN) or starts it on a worker thread. The worker reports back through the
 * handle* and notify* methods, which set state back to STATE_IDLE and call the listener, mostly
 * through a reflective lookup by method name. A headset receiver is registered when the object is
 * built, and release() unregisters it and stops any running task.
 */
package com.bbpos.cswiper;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;

/**
 * This class is for talking to the card Swiper through the audio jack.
 */
final class SwiperController {

	private Context context;

	/**
	 * Receives every result and error. The reflective helpers look methods up on the listener
	 * interface, so they invoke whatever object is stored here.
	 */
	CSwiperController.CSwiperStateChangedListener listener;
	/**
	 * Shared gate for all requests: the start methods act only in STATE_IDLE, runTask acts only in
	 * STATE_WAITING_FOR_DEVICE, and sendPinKeyLocation acts only in STATE_RECORDING.
	 */
	CSwiperController.CSwiperControllerState state;
	MessageHandler handler = new MessageHandler(this);

	private HeadsetReceiver headsetReceiver;

	boolean ready = false;
	boolean headsetPlugged = false;
    /**
     * When true, isHeadsetConnected reports false, so every request ends in the no-device path.
     */
    boolean disabled = false;
    /**
     * Set by getKsn. When true, a GET_KSN_BY_COMMAND runs inline and returns its result, and
     * notifyKsnReceived skips the onGetKsnCompleted callback.
     */
    boolean ksnRequested = false;

	/**
	 * Device modes. Only one mode is current at a time; see isMode().
	 */
	private static int MODE_NONE = 0; 
	static int MODE_SWIPE = 1;
	static int MODE_PIN = 2; 
	static int MODE_PRODUCT = 3;
	static int MODE_KSN = 4;
	private static int MODE_BATTERY = 5;
	private static int currentMode = MODE_NONE;   // defines which mode we are in.
	/**
	 * Static fields are initialised in textual order, so currentMode is already MODE_NONE (0)
	 * here; neither MODE_KSN (4) nor MODE_PRODUCT (3) matches, and this evaluates to 17.0 seconds.
	 */
	private static final double timeout = (isMode(MODE_KSN)? 30.0 : (isMode(MODE_PRODUCT)? 15.0 : 17.0));
	
	// Variables used by this class
	
	private boolean pinEntryActive = false;
	private boolean swipeActive = false;
	private int lastResult = -1;
	private boolean keyLoaded = false;
	/**
	 * The worker that last started recording; sendPinKeyLocation and stopTask reach the running
	 * command through it.
	 */
	AudioCommandWorker currentTask;
	/**
	 * Thread running currentTask for asynchronous commands; stopTask joins it.
	 */
	private Thread worker;
	
	/**
	 * Constructor. Created when we initialize CSwiperController.
	 */
	public SwiperController(Context context, CSwiperController.CSwiperStateChangedListener listener) {
		super();
		
		// Every request method checks for STATE_IDLE first, so the controller must start idle or
		// no command could ever begin.
		state = CSwiperController.CSwiperControllerState.STATE_IDLE;
		this.context = context;
		this.listener = listener;
		this.ready = false;
		this.headsetPlugged = false;
        this.disabled = false;
        this.ksnRequested = false;
		registerHeadsetReceiver(); // needed for ACTION_HEADSET_PLUG to work
	}
	
	/**
	 * With true, it blocks until the worker finishes and returns the KSN string, or null if the
	 * controller is busy or no headset is found. With false, it returns null at once and the KSN
	 * arrives later through notifyKsnReceived.
	 */
	final String getKsn(boolean ksnByCommand) {
        // Must be set before runTask, because runTask reads it to choose between inline and
        // threaded execution.
        ksnRequested = ksnByCommand;
        if (ksnRequested) {
            return (String) runTask(SwiperCommand.GET_KSN_BY_COMMAND);
        } else {
            // In battery mode this sends GET_KSN (0x90), otherwise GET_KSN_BY_COMMAND (0x02).
            // Since ksnRequested is false here, runTask starts either one on a worker thread.
            startCommand(isMode(MODE_BATTERY)? SwiperCommand.GET_KSN : SwiperCommand.GET_KSN_BY_COMMAND);
        }
        return null;
    }

	final void enableSwipe() {
		// In PIN, KSN or battery mode it sends the plain ENABLE_SWIPE. Otherwise it sends
		// ENABLE_SWIPE_WITH_WK with no amount, zero keys and zero key length.
		if (isMode(MODE_PIN) || isMode(MODE_KSN) || isMode(MODE_BATTERY)) {
			startCommand(SwiperCommand.ENABLE_SWIPE);
		} else {
			startCommandWithArgs(SwiperCommand.ENABLE_SWIPE_WITH_WK, null, 0, 0, null, null);
		}
	}
	
	final void enableSwipeWithWk(int numOfKeys, String[] workingKeys, String[] kcvs) {
		// The key length is fixed at 16 here. enableSwipeWithWkAndAmount lets the caller choose
		// it.
		startCommandWithArgs(SwiperCommand.ENABLE_SWIPE_WITH_WK, null, numOfKeys, 16, workingKeys, kcvs);
	}
	
	final void enableSwipeWithRandomNumber(String randomNumber) {
		// The byte count is half the hex length; for example, "A1B2C3D4" gives 4.
		startCommandWithData(SwiperCommand.ENABLE_SWIPE_WITH_RANDOM_NUMBER, randomNumber, randomNumber.length() / 2);
	}
	
	final void exchangeData(byte[] data) {
		// Converting to hex and back to a count (hex length / 2) gives the original array length;
		// for example, 3 bytes become 6 hex characters and a count of 3.
		exchangeDataHex(HexUtils.bytesToHex(data));
	}
	
	final void exchangeDataHex(String data) {
		startExchange(SwiperCommand.EXCHANGE_DATA, 0, data, data.length() / 2);
	}
	
	final void setKey(int index) {
		// Prefixes "0" so a single-digit index becomes one hex byte; for example, index 5 gives
		// "05" and a length of 1.
		startCommandWithData(SwiperCommand.SET_KEY, new StringBuilder("0").append(index).toString(), 1);
	}
	
	final void encryptExternalData(String hexData) {
		startCommandWithData(SwiperCommand.ENCRYPT_EXTERNAL_DATA, hexData, hexData.length() / 2);
	}
	
	final void exchangeApdu(String hexData) {
		startCommandWithData(SwiperCommand.EXCHANGE_APDU, hexData, hexData.length() / 2);
	}
	
	/**
	 * Works like the other start methods, but passes the whole map to the worker with a fixed 2.0
	 * second timeout. Results come back through handleBatchApduResponse.
	 */
	final void batchExchangeApdu(HashMap<Integer, String[]> apduList) {
		if (state == CSwiperController.CSwiperControllerState.STATE_IDLE) {
			beginWaiting();
			if (!isHeadsetConnected()) {
				resetToIdle();
			} else {
				runTask(SwiperCommand.BATCH_EXCHANGE_APDU, new AudioCommandWorker(handler, context, SwiperCommand.BATCH_EXCHANGE_APDU, 2.0, apduList));
			}
		}
	}
	
	final void sendStatusQuery() {
		// Sends the single byte 0x01 ("01", length 1) as exchange type 0x01.
		String hexData = HexUtils.bytesToHex(new byte[]{0x01});
		startExchange(SwiperCommand.EXCHANGE_DATA, 0x01, hexData, hexData.length() / 2);
	}
	
	final void sendEncryptedMessage(String message, String username) {
		// 1 type byte + 8 bytes of username + 1 length byte + message
		byte[] data = new byte[10 + message.length() / 2];
		int index = 0;
		data[index++] = 0x02;
		byte[] usernameBytes = HexUtils.hexToBytes(username);
		System.arraycopy(usernameBytes, 0, data, index, usernameBytes.length);
		index += usernameBytes.length;
		// Holds the message byte count, not the hex character count.
		data[index++] = (byte)(message.length() / 2);
		byte[] messageBytes = HexUtils.hexToBytes(message);
		System.arraycopy(messageBytes, 0, data, index, messageBytes.length);
		// Uses the same exchange type 0x01 as sendStatusQuery, but with type byte 0x02 at the head
		// of the payload.
		startExchange(SwiperCommand.EXCHANGE_DATA, 0x01, HexUtils.bytesToHex(data), data.length);
	}
	
	final void setAllinpayMasterKey(String hexData, int keyLength) {
		// The caller supplies the byte count directly instead of having it derived from the hex
		// length.
		startCommandWithData(SwiperCommand.SET_ALLINPAY_MASTER_KEY, hexData, keyLength);
	}
	
	/**
	 * Uses the 17.0 second command timeout. Each key press comes back through
	 * notifyPinEntryDetected.
	 */
	final void startPinEntry(CSwiperController.PINMode pinMode) {
		if (state == CSwiperController.CSwiperControllerState.STATE_IDLE) {
			beginWaiting();
			if (!isHeadsetConnected()) {
				resetToIdle();
			} else {
				runTask(SwiperCommand.PIN_ENTRY_BY_COMMAND, new AudioCommandWorker(handler, context, SwiperCommand.PIN_ENTRY_BY_COMMAND, timeout, pinMode));
			}
		}
	}
	
	final void enableSwipeWithWkAndAmount(String amount, int numOfKeys, int keyLength, String[] workingKeys, String[] kcvs) {
		startCommandWithArgs(SwiperCommand.ENABLE_SWIPE_WITH_WK_AND_AMOUNT, amount, numOfKeys, keyLength, workingKeys, kcvs);
	}
	
	final void sendPinKeyLocation(CSwiperController.PINKeyLocation location) {
		// The location is sent to the command that is already running, so outside STATE_RECORDING
		// there is no task to receive it and the call is ignored.
		if (state != CSwiperController.CSwiperControllerState.STATE_RECORDING) {
			return;
		}
		currentTask.sendPinCommand(SwiperCommand.SEND_PIN_KEY_LOCATION, location);
	}
	
	final void stop() {
		stopTask();
	}
	
	final CSwiperController.CSwiperControllerState getState() {
		return state;
	}
	
	final boolean isHeadsetConnected() {
		if (disabled) {
			return false;
		}
		// The sticky headset intent holds the current plug state
		Intent intent;
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		// Passing a null receiver returns the current sticky ACTION_HEADSET_PLUG intent without
		// registering anything; the result is null if none has been broadcast.
		intent = context.registerReceiver(null, iFilter);
		if (intent == null) {
			return false;
		}
		int state = intent.getExtras().getInt("state"); // 0 for unplugged. 1 for plugged.
		int mic = intent.getExtras().getInt("microphone"); // 1 for likely a mic
		// Both values are needed; for example, plain headphones report state 1 but microphone 0,
		// which gives false.
		return (state == 1 && mic == 1? true : false);
	}
	
	final boolean isReady() {
		return ready;
	}
	
	/**
	 * Allow client's code to enable or disable the reader.
	 */
	final void setReady(boolean ready) {
		// reader was disabled and now is enabled. Obtain the latest headsetPlugged state
		if (this.ready != ready && ready == true) {
			// Only a change from not ready to ready refreshes headsetPlugged, so it reflects plug
			// changes that happened while the reader was disabled.
			this.headsetPlugged = this.isHeadsetConnected();
		}
		this.ready = ready;
	}
	
	final void release() {
		if (headsetReceiver != null) {
			try {
				// unregisterReceiver throws IllegalArgumentException for a receiver that is not
				// registered; that is ignored. Clearing the field afterwards makes a second
				// release skip this block.
				context.unregisterReceiver(headsetReceiver);
			} catch (IllegalArgumentException ex) { }
			headsetReceiver = null;
		}
		// Also blocks until any worker thread ends, and leaves the state idle.
		stopTask();
		System.gc();		
	}
	
	/** 
	 * This method registers the receiver for headset state changes.
	 */
	private void registerHeadsetReceiver() {
		// The null check keeps the receiver from being registered twice. runTask calls this again,
		// so a release followed by a new command re-registers it.
		if (headsetReceiver == null) {
			headsetReceiver = new HeadsetReceiver(this);
			IntentFilter iFilter = new IntentFilter();
			iFilter.addAction(Intent.ACTION_HEADSET_PLUG);
			iFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
			context.registerReceiver(headsetReceiver, iFilter);
		}
	}
	
	final boolean isProductIdValid() {
		// Runs GET_DEVICE_INFO inline, so this blocks. It gets null when the controller is busy or
		// no headset is found.
		HashMap<String, String> fullData = (HashMap<String, String>) runTask(SwiperCommand.GET_DEVICE_INFO);
		if (fullData == null) {
			return false;
		}
		String deviceId = fullData.get("productID");
		try {
			// productID is parsed as decimal and must equal 1 in product mode and 0 otherwise; for
			// example, "1" in product mode gives true. A missing or non-numeric value makes
			// parseInt throw, which gives false.
			if ((isMode(MODE_PRODUCT) ? 1 : 0) == Integer.parseInt(deviceId)) {
				return true;
			} else {
				return false;
			}
		} catch (Exception ex) {
			return false;
		}
	}
	
	final String getFirmwareVersion() {
		HashMap<String, String> fullData = (HashMap<String, String>) runTask(SwiperCommand.GET_DEVICE_INFO);
		if (fullData == null) {
			// The literal string "null" means the query did not run, while an empty string means
			// the device answered without a firmwareVersion entry.
			return "null";
		}
		String firmwareVersion = fullData.get("firmwareVersion");
		return (firmwareVersion != null? firmwareVersion : "");
	}
	
	final String getBatteryVoltage() {
		// Returns an empty string both when the query did not run and when the worker produced no
		// voltage.
		String batteryVoltage = (String) runTask(SwiperCommand.GET_BATTERY_VOLTAGE);
		return (batteryVoltage != null? batteryVoltage : "");
	}
	
	// ------------------------ INTERNAL METHODS ------------------------ // 
	
	/**
     * Returns whether the given mode is the current one.
     */
    static boolean isMode(int mode) {	
    	if (currentMode == mode) {
    		return true;
    	} else {
    		return false;
    	}
    }
	
	/**
	 * Overloaded function that runs a command with no data.
	 */
	private void startCommand(SwiperCommand command) {
		// A call made while not idle is dropped silently. Otherwise the listener first gets the
		// waiting notification, then either the no-device notification or the command's own
		// results.
		if (state == CSwiperController.CSwiperControllerState.STATE_IDLE) {
			beginWaiting();
			if (!isHeadsetConnected()) {
				resetToIdle();
			} else {
				runTask(command, new AudioCommandWorker(handler, context, command, timeout));
			}
		}
	}
	
	/**
	 * Overloaded function that runs a command with no data and returns its result.
	 */
	private Object runTask(SwiperCommand command) {
		// Unlike the start methods, this posts no waiting or no-device notification; a busy
		// controller or missing headset just yields null.
		if (state == CSwiperController.CSwiperControllerState.STATE_IDLE) {
			if (!isHeadsetConnected()) {
				return null;
			}
			// runTask(command, task) acts only in STATE_WAITING_FOR_DEVICE, so this step must come
			// first.
			state = CSwiperController.CSwiperControllerState.STATE_WAITING_FOR_DEVICE;
			Object object = runTask(command, new AudioCommandWorker(handler, context, command, timeout));
			// This is reached after the inline run in runTask has finished, so the controller is
			// idle again when the result is returned.
			state = CSwiperController.CSwiperControllerState.STATE_IDLE;
			return object;
		}
		return null;
	}
	
	/**
	 * Overloaded function that runs a command with args.
	 */
	private void startCommandWithArgs(SwiperCommand command, String amount, int numOfKeys, int keyLength, String[] workingKeys, String[] kcvs) {
		if (state == CSwiperController.CSwiperControllerState.STATE_IDLE) {
			beginWaiting();
			if (!isHeadsetConnected()) {
				resetToIdle();
			} else {
				runTask(command, new AudioCommandWorker(handler, context, command, timeout, amount, numOfKeys, keyLength, workingKeys, kcvs));
			}
		}
	}
	
	/**
	 * Overloaded function that runs a command with data.
	 * 
	 * Timeout is two seconds by default.
	 * 
	 * NOTE: string must be a hexadecimal string such as "1234AB", not a binary string
	 * such as "abcd1234".
	 */
	private void startCommandWithData(SwiperCommand command, String inputData, int inputDataLength) {
		if (state == CSwiperController.CSwiperControllerState.STATE_IDLE) {
			beginWaiting();
			if (!isHeadsetConnected()) {
				resetToIdle();
			} else {
				// This local variable hides the static field, which is why the next lines name
				// SwiperController.timeout explicitly.
				double timeout = 2.0;
				// Only the random-number swipe waits the full command timeout (17.0 s); every
				// other data command gets 2.0 s.
				if (command == SwiperCommand.ENABLE_SWIPE_WITH_RANDOM_NUMBER) {
					timeout = SwiperController.timeout;
				}
				runTask(command, new AudioCommandWorker(handler, context, command, timeout, -1, inputData, inputDataLength));
			}
		}
	}
	
	/**
	 * Overloaded function that runs a command with data.
	 * 
	 * Timeout is two seconds by default.
	 * 
	 * NOTE: string must be a hexadecimal string such as "1234AB", not a binary string
	 * such as "abcd1234".
	 */
	private void startExchange(SwiperCommand command, int exchangeType, String inputData, int inputDataLength) {
		if (state == CSwiperController.CSwiperControllerState.STATE_IDLE) {
			beginWaiting();
			if (!isHeadsetConnected()) {
				resetToIdle();
			} else {
				double secondsToWait = 2.0;
				/**
				 * Some EXCHANGE commands require more time.
				 * 
				 * - E102 uses the longer command timeout
				 */
				if (isMode(MODE_PRODUCT)) {
					// The upper-case conversion makes the check case-insensitive; for example,
					// "e10233" matches and gets the command timeout instead of 2.0 s.
					secondsToWait = (inputData.toUpperCase(Locale.US).startsWith("E102")? SwiperController.timeout : secondsToWait);
				}
				runTask(command, new AudioCommandWorker(handler, context, command, secondsToWait, exchangeType, inputData, inputDataLength));
			}
		}
	}
	
	/**
	 * Runs the given task. Info commands run synchronously and return their result,
	 * all others run on a worker thread.
	 */
	private Object runTask(SwiperCommand command, AudioCommandWorker task) {
		// Every caller sets STATE_WAITING_FOR_DEVICE first; in any other state nothing runs and
		// null is returned.
		if (state == CSwiperController.CSwiperControllerState.STATE_WAITING_FOR_DEVICE) {
			if (task == null) {
				// The state is reset before NullTaskRunnable is posted, so the listener sees an
				// idle controller when it is notified.
				state = CSwiperController.CSwiperControllerState.STATE_IDLE;
				handler.post(new NullTaskRunnable(this));
				return null;
			}
			// Re-registers the receiver if release cleared it, so plug events are seen while the
			// command runs.
			registerHeadsetReceiver(); 							// ensures headsetReceiver is not null
			currentTask = task;
			// STATE_RECORDING is what lets sendPinKeyLocation reach currentTask while the command
			// runs.
			state = CSwiperController.CSwiperControllerState.STATE_RECORDING;
			
			// A KSN runs inline only when getKsn asked for it; otherwise it falls through to the
			// threaded path.
			if ((command == SwiperCommand.GET_KSN_BY_COMMAND) && (ksnRequested)) {
				currentTask.runCommand();						// returns when ksn is found
				return currentTask.getKsn();					// get the result of that
			} else if (command == SwiperCommand.GET_DEVICE_INFO) {
				currentTask.runCommand();
				return currentTask.getDecodedInfo();
			} else if (command == SwiperCommand.GET_BATTERY_VOLTAGE) {
				currentTask.runCommand();
				return currentTask.getBatteryVoltage();
			}
			
			// Asynchronous commands return null here, and their outcome reaches the listener only
			// through the notify and handle methods.
			worker = new Thread(currentTask); 					// run() will be called automatically
			worker.start();
		}
		return null;
	}
	
	/**
	 * stopTask: Stop the currently running task and wait for its thread to finish.
	 */
	final void stopTask() {
		// The interrupt is sent first so the worker can leave its loop; the join below then waits
		// for it to end.
		if (currentTask != null) {
			currentTask.interrupt();
		}
		
		try {
			if (worker != null && worker.isAlive()) {
				// Blocks the caller until the worker's run returns. If the join is interrupted,
				// the wait ends early and the state is still reset.
				worker.join();
			}
		} catch (InterruptedException e) {}

		state = CSwiperController.CSwiperControllerState.STATE_IDLE;
	}
	
	/**
	 * For "posting" a method from a thread to the main thread.
	 */
	private void beginWaiting() {
		// The state changes before the notification is posted, so a second request made in between
		// is rejected.
		state = CSwiperController.CSwiperControllerState.STATE_WAITING_FOR_DEVICE;
		handler.post(new WaitingRunnable(this));
	}
	
	/**
	 * For "posting" a method from a thread to the main thread.
	 */
	final void resetToIdle() {
		// Used both when no headset is found and after a failed command; the listener gets the
		// no-device notification.
		state = CSwiperController.CSwiperControllerState.STATE_IDLE;
		handler.post(new NoDeviceDetectedRunnable(this));
	}

	// ------------- RESULT DECODING METHODS ------------- //

	public final void handleResponse(HashMap<String, Object> resultData) {
		// The state is reset first, so the controller is idle even when an error is reported
		// below.
		state = CSwiperController.CSwiperControllerState.STATE_IDLE;
		if (resultData == null) {
			if (listener != null) {
				listener.onError(CSwiperController.ERROR_FAIL_TO_RECEIVE_APDU_RESPONSE, "");
			}
			return;
		}
		int cmdSetID = (Integer) resultData.get("cmdSetID");
		String result = (String) resultData.get("data");
		if (result == null) {
			if (listener != null) {
				listener.onError(CSwiperController.ERROR_FAIL_TO_RECEIVE_APDU_RESPONSE, "");
			}
			return;
		}
		// Set 0 hands the raw bytes to onExchangeDataReceived; for example, "0A0B" becomes {0x0A,
		// 0x0B}.
		if (cmdSetID == 0x0) {
			Method method = null;
			String methodName = "onExchangeDataReceived";
			Class<?>[] classes = new Class[1];
			classes[0] = byte[].class;
			
			try {
				method = CSwiperController.CSwiperStateChangedListener.class.getMethod(methodName, classes);
			} catch (SecurityException e) {
			} catch (NoSuchMethodException e) {
			}
			
			byte[] data = HexUtils.hexToBytes(result);
			if (method != null) {
				try {
					method.invoke(listener, data);
					return;
				} catch (IllegalArgumentException e) {
				} catch (IllegalAccessException e) {
				} catch (InvocationTargetException e) {
					e.getTargetException().printStackTrace();
				}
			}
			if (listener != null) {
				listener.onError(CSwiperController.ERROR, "Failed to invoke callback");
			}
		} else if (cmdSetID == 0x1) {
			// At least 4 hex characters are needed to hold the type byte and the ID byte read
			// below.
			if (result.length() < 4) { 		
				if (listener != null) {
					listener.onError(CSwiperController.ERROR_FAIL_TO_RECEIVE_APDU_RESPONSE, "");
				}
				return;
			}
			// second byte must be 01
			int mcuId = Integer.parseInt(result.substring(2,4));
					
			// The ID is parsed in base 10, so only the text "01" gives 1 and passes this check.
			if (mcuId != 0x01) {
				if (listener != null) {
					listener.onError(CSwiperController.ERROR_FAIL_TO_RECEIVE_APDU_RESPONSE, "");
				}
				return;
			}
			
			// first byte selects the response type
			int mapType = Integer.parseInt(result.substring(0, 2));
			
			// Type 1 carries a pin pad mapping and type 2 an EPB. Any other type is dropped
			// without a callback.
			if (mapType == 1) {	
				// 10 bytes are 20 hex characters, taken from offset 4, which is characters 4 to
				// 23.
				String pinPadMapping = result.substring(4, 4 + 10*2);
				Method method = null;
				String methodName = "onReturnPinPadMappingFromViPOS";
				Class<?>[] classes = new Class[1];
				classes[0] = String.class;
				
				try {
					method = CSwiperController.CSwiperStateChangedListener.class.getMethod(methodName, classes);
				} catch (SecurityException e) {
				} catch (NoSuchMethodException e) {
				}
				
				if (method != null) {
					try {
						method.invoke(listener, pinPadMapping);
						return;
					} catch (IllegalArgumentException e) {
					} catch (IllegalAccessException e) {
					} catch (InvocationTargetException e) {
						e.getTargetException().printStackTrace();
					}
				}
				if (listener != null) {
					listener.onError(CSwiperController.ERROR, "Failed to invoke callback");
				}
			} else if (mapType == 2) {
				// 8 bytes are 16 hex characters, taken from offset 4, which is characters 4 to 19.
				String epb = result.substring(4, 4 + 8*2);
				Method method = null;
				String methodName = "onReturnEPBFromViPOS";
				Class<?>[] classes = new Class[1];
				classes[0] = String.class;
				
				try {
					method = CSwiperController.CSwiperStateChangedListener.class.getMethod(methodName, classes);
				} catch (SecurityException e) {
				} catch (NoSuchMethodException e) {
				}
				
				if (method != null) {
					try {
						method.invoke(listener, epb);
						return;
					} catch (IllegalArgumentException e) {
					} catch (IllegalAccessException e) {
					} catch (InvocationTargetException e) {
						e.getTargetException().printStackTrace();
					}
				}
				if (listener != null) {
					listener.onError(CSwiperController.ERROR, "Failed to invoke callback");
				}
			}
		}
	}
	
	/**
	 * Looks onApduResponseReceived up by name and a String parameter. If lookup or invocation
	 * fails, the listener gets ERROR with "Failed to invoke callback" instead.
	 */
	public final void handleApduResponse(String response) {
		state = CSwiperController.CSwiperControllerState.STATE_IDLE;
		Method method = null;
		String methodName = "onApduResponseReceived";
		Class<?>[] classes = new Class[1];
		classes[0] = String.class;

		try {
			method = CSwiperController.CSwiperStateChangedListener.class.getMethod(methodName, classes);
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		}

		if (method != null) {
			try {
				method.invoke(listener, response);
				return;
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
				e.getTargetException().printStackTrace();
			}
		}
		if (listener != null) {
			listener.onError(CSwiperController.ERROR, "Failed to invoke callback");
		}
	}
	
	/**
	 * The lookup uses HashMap.class as the parameter type, so it finds only a listener method
	 * whose declared parameter is exactly HashMap.
	 */
	public final void handleBatchApduResponse(HashMap<Integer, String> response) {
		state = CSwiperController.CSwiperControllerState.STATE_IDLE;
		Method method = null;
		String methodName = "onBatchApduResponseReceived";
		Class<?>[] classes = new Class[1];
		classes[0] = HashMap.class;

		try {
			method = CSwiperController.CSwiperStateChangedListener.class.getMethod(methodName, classes);
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		}

		if (method != null) {
			try {
				method.invoke(listener, response);
				return;
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
				e.getTargetException().printStackTrace();
			}
		}
		if (listener != null) {
			listener.onError(CSwiperController.ERROR, "Failed to invoke callback");
		}
	}
	
	/**
	 * Reads ksn, encWorkingKey and encData from the map; a missing key passes null to the
	 * callback.
	 */
	public final void handleEncryptResponse(HashMap<String, String> response) {
		state = CSwiperController.CSwiperControllerState.STATE_IDLE;
		String ksn = response.get("ksn");
		String encWorkingKey = response.get("encWorkingKey");
		String encData = response.get("encData");
		
		Method method = null;
		String methodName = "onEncryptDataCompleted";
		Class<?>[] classes = new Class[3];
		classes[0] = String.class;
		classes[1] = String.class;
		classes[2] = String.class;

		try {
			method = CSwiperController.CSwiperStateChangedListener.class.getMethod(methodName, classes);
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		}

		if (method != null) {
			try {
				method.invoke(listener, ksn, encWorkingKey, encData);
				return;
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
				e.getTargetException().printStackTrace();
			}
		}
		if (listener != null) {
			listener.onError(CSwiperController.ERROR, "Failed to invoke callback");
		}
	}
	
	@SuppressWarnings("rawtypes")
	private void invokeListener(String methodName, Object argument, Class[] classes) {
		Method method = null;

		try {
			method = CSwiperController.CSwiperStateChangedListener.class.getMethod(methodName, classes);
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		}

		if (method != null) {
			try {
				method.invoke(listener, argument);
				return;
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
				e.getTargetException().printStackTrace();
			}
		}
		if (listener != null) {
			listener.onError(CSwiperController.ERROR, "Failed to invoke callback");
		}
	}
	
	/**
	 * invoke a listener with no arguments
	 */
	final void invokeListenerNoArg(String methodName) {
		Method method = null;

		try {
			method = CSwiperController.CSwiperStateChangedListener.class.getMethod(methodName);
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		}

		if (method != null) {
			try {
				method.invoke(listener);
				return;
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
				e.getTargetException().printStackTrace();
			}
		}
		if (listener != null) {
			listener.onError(CSwiperController.ERROR, "Failed to invoke callback");
		}
	}
	
	// ------------- LISTENER NOTIFICATIONS ------------- //
	
	final void notifyDevicePlugged() {
		// Plug events are forwarded only while the reader is enabled through setReady(true), and
		// they are posted through the handler rather than called directly.
		if (ready) {
			handler.post(new DevicePluggedRunnable(this));
		}
	}
	
	final void notifyDeviceUnplugged() {
		if (ready) {
			handler.post(new DeviceUnpluggedRunnable(this));
		}
	}
	
	final void notifyCardSwipeDetected() {
		invokeListenerNoArg("onCardSwipeDetected");
	}
	
	final void notifyEpbDetected() {
		invokeListenerNoArg("onEPBDetected");
	}
	
	final void notifyWaitingForCardSwipe() {
		invokeListenerNoArg("onWaitingForCardSwipe");
	}
	
	final void notifyWaitingForPinEntry(int status) {
		// Only status 1 produces onWaitingForPinEntry; any other status is ignored.
		if (status == 1) {
			invokeListenerNoArg("onWaitingForPinEntry");
		}
	}
	
	final void onDeviceIdle() {
		state = CSwiperController.CSwiperControllerState.STATE_IDLE;
	}
	
	final void notifyKsnReceived(String ksn) {
		state = CSwiperController.CSwiperControllerState.STATE_IDLE;
		// A requested KSN has already been returned by getKsn, so the callback fires only for the
		// asynchronous path.
		if (!ksnRequested) {
			invokeListener("onGetKsnCompleted", ksn, new Class[]{String.class});
		}
	}
	
	final void notifyDecodeCompleted(HashMap<?, ?> decodeData) {
		state = CSwiperController.CSwiperControllerState.STATE_IDLE;
		invokeListener("onDecodeCompleted", decodeData, new Class[]{HashMap.class});
	}
	
	final void notifyPinEntryDetected(int keyCode) {
		// Codes outside 10 to 16 stay KEY_UNKNOWN and are still reported.
		CSwiperController.PINKey key = CSwiperController.PINKey.KEY_UNKNOWN;
		switch (keyCode) {
			case 10:
				key = CSwiperController.PINKey.KEY_PIN;
				break;
			case 11:
				key = CSwiperController.PINKey.KEY_BACK;
				break;
			case 12:
				key = CSwiperController.PINKey.KEY_CANCEL;
				break;
			case 13:
				key = CSwiperController.PINKey.KEY_ENTER;
				break;
			// Code 14 returns before the listener call, so no key is reported for it.
			case 14:
				// no notification for this key code
				return;
			case 15:
				key = CSwiperController.PINKey.KEY_CLEAR;
				break;
			case 16:
				key = CSwiperController.PINKey.KEY_ENTER_WITHOUT_PIN;
				break;
			default:
				break;
		}
		invokeListener("onPinEntryDetected", key, new Class[]{CSwiperController.PINKey.class});
	}
	
	final void onCommandFinished() {
		// Resets only the state; the listener is not called.
		state = CSwiperController.CSwiperControllerState.STATE_IDLE;
	}
	
	final void notifyError(int errorCode, String message) {
		// The state is set before the listener is called, so the listener can start a new command
		// from inside onError.
		state = CSwiperController.CSwiperControllerState.STATE_IDLE;
		if (listener != null) {
			listener.onError(errorCode, message);
		}
	}
	
	final void notifyDecodeError(CSwiperController.DecodeResult result) {
		state = CSwiperController.CSwiperControllerState.STATE_IDLE;
		invokeListener("onDecodeError", result, new Class[]{CSwiperController.DecodeResult.class});
	}
	
	final void notifyTimeout() {
		state = CSwiperController.CSwiperControllerState.STATE_IDLE;
		if (listener != null) {
			listener.onTimeout();
		}
	}
	
	final void notifyInterrupted() {
		state = CSwiperController.CSwiperControllerState.STATE_IDLE;
		if (listener != null) {
			listener.onInterrupted();
		}
	}
	
	final void notifySetMasterKeyCompleted(boolean success) {
		state = CSwiperController.CSwiperControllerState.STATE_IDLE;
		// The lookup uses the primitive boolean.class; Method.invoke unboxes the Boolean argument
		// to match it.
		invokeListener("onSetMasterKeyCompleted", Boolean.valueOf(success), new Class[]{boolean.class});
	}
	
}
