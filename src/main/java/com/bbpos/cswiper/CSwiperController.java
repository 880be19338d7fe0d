package com.bbpos.cswiper;

import android.content.Context;

import java.util.HashMap;

/**
 * Single shared controller that checks the state and arguments of each call and then hands the
 * work to core. Rejections are thrown as IllegalStateException or IllegalArgumentException before
 * core is called. Only createInstance and getInstance are synchronized.
 */
public final class CSwiperController {
	private static CSwiperController instance;
	private SwiperController core;
	
	public static enum PINKeyLocation{
		LOCATION_1,
		LOCATION_2,
		LOCATION_3,
		LOCATION_4,
		LOCATION_5,
		LOCATION_6,
		LOCATION_7,
		LOCATION_8,
		LOCATION_9,
		LOCATION_C,
		LOCATION_0,
		LOCATION_E
	}
	
	public static enum PINKey{
		KEY_PIN,
		KEY_BACK,
		KEY_CANCEL,
		KEY_CLEAR,
		KEY_ENTER,
		KEY_ENTER_WITHOUT_PIN,
		KEY_UNKNOWN
	}
	
	/******************************************************
	 * Constants of CSwiperController states
	 ******************************************************/
	public static enum CSwiperControllerState {
		STATE_IDLE,
		STATE_WAITING_FOR_DEVICE,
		STATE_RECORDING,
		STATE_DECODING
	}
	
	public static enum PINMode{
		PIN_CODE,
		ZIP_CODE,
		OTP_CODE
	}
	
	/**
	 * Result of decoding a card swipe.
	 */
	public static enum DecodeResult {
		DECODE_SUCCESS,
		DECODE_SWIPE_FAIL,
		DECODE_CRC_ERROR,
		DECODE_COMM_ERROR,
		DECODE_TRACK1_ERROR,
		DECODE_TRACK2_ERROR,
		DECODE_TRACK3_ERROR,
		DECODE_UNKNOWN_ERROR
	}
	
	
	/******************************************************
	 * Constants of output data and error information.
	 ******************************************************/
	public static final int ERROR = -1;
	
	public static final int ERROR_FAIL_TO_START = -2;							// fail to start CSwiper
	public static final int ERROR_FAIL_TO_GET_KSN = -3;							// fail to get KSN
	public static final int ERROR_FAIL_TO_GET_FIRMWARE_VERSION = -4;			// fail to get firmware version
	public static final int ERROR_FAIL_TO_GET_BATTERY_VOLTAGE = -5;				// fail to get battery voltage level
	public static final int ERROR_INVALID_INPUT_DATA = -6;
	public static final int ERROR_INVALID_WORKING_KEYS = -6;					// invalid working keys
	public static final int ERROR_WORKING_KEYS_RECEIVE_FAILED = -7;				// fail to receive working keys
	public static final int ERROR_FAIL_TO_START_CARD_SWIPE = -7;				// fail to start card swipe
	public static final int ERROR_FAIL_TO_START_PIN_ENTRY = -8;					// fail to start PIN entry
	public static final int ERROR_FAIL_TO_SET_MASTER_KEY = -9;					// fail to set master key
	public static final int ERROR_FAIL_TO_RECEIVE_APDU_RESPONSE = -10;			// fail to exchange APDU
	public static final int ERROR_FAIL_TO_ENCRYPT_DATA = -11;					// fail to encrypt external data

	
	
	
	/**
	 * Create an instance of CSwiperController to communicate with CSwiper.
	 * <p> This method should be called before other methods in this class.
	 * 
	 * @param context 			application context
	 * @param cSwiperStateChangedListener 	the listener to listen for events
	 * 
	 */
	public static synchronized CSwiperController createInstance(Context context, CSwiperStateChangedListener cSwiperStateChangedListener) {
		// Both arguments are checked before any existing instance is touched, so a rejected call
		// leaves the current instance working. The listener must implement every callback
		// interface that CSwiperEventListener combines.
		if (null == context){
			throw new IllegalArgumentException("Context is null");
		}else if (null == cSwiperStateChangedListener){
			throw new IllegalArgumentException("CSwiperStateChangedListener is null");
		}else{
			/** delete the existing instance before creating a new instance */
			if(instance != null) {
				instance.deleteCSwiper();
				instance = null;
			}
		}
		instance = new CSwiperController(context, cSwiperStateChangedListener);
		return instance;
	}

	
	/**
	 * Get an instance of CSwiperController. 
	 * <p> The method createInstance() must be called before calling getInstance()
	 * 
	 * @return instance of CSwiperController
	 * 
	 */
	public synchronized static CSwiperController getInstance(){
		// This throws rather than returning null, so callers never need a null check.
		if (null == instance){
			throw new IllegalStateException("CSwiperController.createInstance() needs to be called before CSwiperController.getInstance()");
		}

		return instance;
	}

	private CSwiperController(Context context, CSwiperStateChangedListener cSwiperStateChangedListener){
		core = new SwiperController(context, cSwiperStateChangedListener);	
	}
	
	/**
	 * Start CSwiper for card swiping.
	 * 
	 */
	public final void startCSwiper() {
		// Almost every operation needs IDLE, so only one device operation can be running at a
		// time.
		if(core.getState()!=CSwiperControllerState.STATE_IDLE){
			throw new IllegalStateException("CSwiperController is not in IDLE state");
		}
		
		core.enableSwipe();
	}

	/**
	 * Start CSwiper with working keys for card swiping.
	 * 
	 * @param numOfKeys				number of working keys
	 * @param curKeys				encrypted working keys
	 * @param kcvs					checking of the encrypted working keys
	 * 
	 */
	public final void startCSwiper(int numOfKeys, String[] curKeys, String[] kcvs) {
		if(core.getState()!=CSwiperControllerState.STATE_IDLE){
			throw new IllegalStateException("CSwiperController is not in IDLE state");
		}
		
		// Zero is allowed. In that case curKeys and kcvs are not checked and may be null.
		if (numOfKeys<0) {				
			throw new IllegalArgumentException("Number of working keys must be large then zero");
			
		}else if (numOfKeys>0) {			
			if ((curKeys == null) || (kcvs == null)) {							
				throw new IllegalArgumentException("Missing working keys");				
			}	
			
			if (curKeys.length != numOfKeys || kcvs.length != numOfKeys|| curKeys.length != kcvs.length) {	
				throw new IllegalArgumentException("The length of working keys not match ("
						+ "numOfKeys=" +numOfKeys
						+ ", encWorkingKeys.length=" + curKeys.length
						+ ", kcvOfWorkingKeys.length=" + kcvs.length
						+ ")");
			}
		}
		
		core.enableSwipeWithWk(numOfKeys, curKeys, kcvs);
	}
	
	/**
	 * Start CSwiper with a random number for card swiping.
	 * 
	 * @param randomNumber			random number in hex, a multiple of 8 bytes and at most 64 bytes
	 * 
	 */
	public final void startCSwiperWithRandomNumber(String randomNumber) {
		if(core.getState()!=CSwiperControllerState.STATE_IDLE){
			throw new IllegalStateException("CSwiperController is not in IDLE state");
		}
		
		// An empty string is rejected the same way as null.
		if (null == randomNumber || randomNumber.length() == 0){
			throw new IllegalArgumentException("Random number is null");
		}
		
		if (randomNumber.length()/2 > 64){
			throw new IllegalArgumentException("The length must be less then 64 bytes");
		}
		
		// The byte count is the hex length halved with integer division. Accepted sizes are 8, 16,
		// 24 and so on up to 64 bytes. For example, 16 characters give 8 bytes and pass, 24 give
		// 12 and fail, and 130 give 65 and fail at the check above.
		if (randomNumber.length()/2 % 8 != 0){
			throw new IllegalArgumentException("Random number is not a multiple of 8");
		}
		
		core.enableSwipeWithRandomNumber(randomNumber);
	}
	
	/**
	 * Start CSwiper with a random number followed by customized data.
	 * 
	 * @param randomNumber			random number in hex
	 * @param apduCommand			customized data in hex
	 * 
	 */
	public final void startCSwiper(String randomNumber, String apduCommand) {
		if(core.getState()!=CSwiperControllerState.STATE_IDLE){
			throw new IllegalStateException("CSwiperController is not in IDLE state");
		}
				
		if (randomNumber==null || randomNumber.length()==0){
			throw new IllegalArgumentException("Random number is null");
			
		} else if (apduCommand==null|| apduCommand.length()==0) {
			throw new IllegalArgumentException("Data is null");
			
		}else{
			// The random number bytes come first and the custom data follows in one buffer, which
			// goes to the same core call as startCSwiperWithRandomNumber. For example, "0102" and
			// "AABB" become the four bytes 01 02 AA BB. No size or multiple-of-8 limit is applied
			// here.
			byte[] randomBytes = HexUtils.hexToBytes(randomNumber);						
			byte[] dataBytes = HexUtils.hexToBytes(apduCommand);
			
			byte[] command = new byte[randomBytes.length+dataBytes.length];							
			System.arraycopy(randomBytes, 0, command, 0, randomBytes.length);							
			System.arraycopy(dataBytes, 0, command, randomBytes.length, dataBytes.length);	
									
			core.enableSwipeWithRandomNumber(HexUtils.bytesToHex(command));						
		}
	}
	
	/**
	 * Start CSwiper for PIN entry.
	 * 
	 */
	public final void startPinEntry() {
		if(core.getState()!=CSwiperControllerState.STATE_IDLE){
			throw new IllegalStateException("CSwiperController is not in IDLE state");
		}
		
		// Passing null selects the default PIN entry with no extra mode.
		core.startPinEntry(null);
	}
	
	/**
	 * Start CSwiper for PIN entry with extra modes provided for OTP and ZIP code.
	 * 
	 * 
	 */
	public final void startPinEntry(PINMode pinMode) {
		if(core.getState()!=CSwiperControllerState.STATE_IDLE){
			throw new IllegalStateException("CSwiperController is not in IDLE state");
		}
		
		core.startPinEntry(pinMode);
	}
	
	/**
	 * Start CSwiper for amount and card data input.
	 * 
	 * 
	 */
	public final void startCSwiper(String amount, int numOfKeys, int keyLength, String[] curKeys, String[] kcvs) {
		if(core.getState()!=CSwiperControllerState.STATE_IDLE){
			throw new IllegalStateException("CSwiperController is not in IDLE state");
		}
		
		if (null == amount || amount.length() == 0){
			throw new IllegalArgumentException("Invalid amount"); 
		}else{
			try{
				double amt = Double.parseDouble(amount);
				
				// The accepted range is above 0 and up to 999999.99 inclusive. "0" and "1000000"
				// are rejected.
				if (amt <= 0 || amt > 999999.99){
					throw new IllegalArgumentException("Invalid amount");
				}
			}catch (NumberFormatException e){
				throw new IllegalArgumentException("Invalid amount");
			}
		}
		
		// Here numOfKeys is the required number of working keys. If it is zero or
		// less, the amount is still checked, but the key arrays are not looked at and are passed
		// on as given.
		if (numOfKeys>0) {			
			if ((curKeys == null) || (kcvs == null)) {							
				throw new IllegalArgumentException("Missing working keys");				
			}	
			
			if (curKeys.length != numOfKeys || kcvs.length != numOfKeys|| curKeys.length != kcvs.length) {	
				throw new IllegalArgumentException("The length of working keys not match ("
						+ "numOfKeys=" +numOfKeys
						+ ", encWorkingKeys.length=" + curKeys.length
						+ ", kcvOfWorkingKeys.length=" + kcvs.length
						+ ")");
			}
			
			for (String key : curKeys){
				// The key is hex, so its character count must be twice keyLength. A keyLength of
				// 16 needs 32 characters. Combined with the next check, keyLength can only pass as
				// 8, 16 or 24 whenever keys are checked.
				if (key.length() != (keyLength << 1)){
					throw new IllegalArgumentException("The key length is not equal to " + keyLength + "bytes");
				}else if (key.length() != 16 && key.length() != 32 && key.length() != 48){
					throw new IllegalArgumentException("The key length should be 8 bytes, 16 bytes or 24 bytes");
				}
			}
		}
		
		core.enableSwipeWithWkAndAmount(amount, numOfKeys, keyLength, curKeys, kcvs);
	}	
	
	/**
	 * Send PIN key location to the device. 
	 * <p> CSwiper must not be in idle state, e.g. PIN entry has been started.
	 * 
	 * @param pinKeyLocation           the PIN key location
	 * 
	 */
	public final void sendPINKeyLocation(PINKeyLocation pinKeyLocation) {
		// Unlike most calls, this one requires a running session, such as one started with
		// startPinEntry.
		if(core.getState() == CSwiperControllerState.STATE_IDLE){
			throw new IllegalStateException("CSwiperController is not running, still in IDLE state. Call startPINEntry() before sendPINKeyLocation()");
		}
		core.sendPinKeyLocation(pinKeyLocation);
	}
	
	/**
	 * Set the encrypted master key to be stored in the device.
	 * 
	 * @param encryptedBizMK 		        encrypted master key
	 * @param length				        key length in bytes
	 * 
	 */
	public final void setMasterKey(String encryptedBizMK, int length) {
		if(core.getState() != CSwiperControllerState.STATE_IDLE){
			throw new IllegalStateException("CSwiperController is not in IDLE state");
		}
		
		if (encryptedBizMK == null || encryptedBizMK.length() == 0){
			throw new IllegalArgumentException("Master key cannot be null");
		}
		
		// Hex text uses two characters per byte, so a length of 16 needs exactly 32 characters.
		if (encryptedBizMK.length() != (length << 1)){
			throw new IllegalArgumentException("The key length is not equal to " + length + "bytes");
		}
		
		core.setAllinpayMasterKey(encryptedBizMK, length);
	}
	
	/**
	 * Exchange APDU with ViPOS.
	 * 
	 * @param apduCommand 			customized apdu input
	 * 
	 */
	public final void exchangeAPDU(String apduCommand) {
		if(core.getState() != CSwiperControllerState.STATE_IDLE){
			throw new IllegalStateException("CSwiperController is not in IDLE state");
		}
		
		if (null == apduCommand || apduCommand.length() == 0){			
			throw new IllegalArgumentException("Invalid input");
		} else if (0 != apduCommand.length() % 2){
			throw new IllegalArgumentException("Invalid input length");
		}
			
		
		core.exchangeApdu(apduCommand);
	}

	/**
	 * Exchange batch APDU commands in single shot
	 * 
	 * @param commands customized apdu commands
	 * 
	 */
	public final void batchExchangeAPDU(HashMap<Integer, String[]> commands) {
		if(core.getState() != CSwiperControllerState.STATE_IDLE){
			throw new IllegalStateException("CSwiperController is not in IDLE state");
		}
		
		if (null == commands || commands.size()==0){
			throw new IllegalArgumentException("Invalid input: commands is empty");
		} else {
			/** input validation */
			Object[] keys = commands.keySet().toArray();
			for (Object id :  keys){
				String[] cmd = commands.get(id);
				// Every entry must hold exactly three non-empty strings. All entries are validated
				// before core is called, so one bad entry anywhere means nothing is sent.
				if (null == cmd || cmd.length != 3){
					throw new IllegalArgumentException("Invalid input: missing APDU commands");
				}else{
					for (String apdu : cmd){
						if (null == apdu || apdu.length() == 0){
							throw new IllegalArgumentException("Invalid input: missing APDU commands");
						}
					}
					
					// The second string must be exactly 14 characters. The third must have an even
					// length so it splits into whole hex bytes.
					if (cmd[1].length() != 14){
						throw new IllegalArgumentException("Invalid input: " + cmd[1]);
					}
					
					if (0 != cmd[2].length() % 2){
						throw new IllegalArgumentException("Invalid input: " + cmd[2]);
					}
				}
			}
		}
			
		core.batchExchangeApdu(commands);
	}
	
	
	public final void getPinPadMappingFromViPOS() {
		if(core.getState() != CSwiperControllerState.STATE_IDLE){
			throw new IllegalStateException("CSwiperController is not in IDLE state");
		}
		
		core.sendStatusQuery();
	}
	
	public final void getEPBFromViPOS(String pin, String seed) {
		if(core.getState() != CSwiperControllerState.STATE_IDLE){
			throw new IllegalStateException("CSwiperController is not in IDLE state");
		}
		
		if (null == pin || pin.length() == 0){			
			throw new IllegalArgumentException("PIN cannot be null");
		} else if (0 != pin.length() % 2){
			throw new IllegalArgumentException("Invalid PIN length");
		}
		
		if (null == seed || seed.length() == 0){			
			throw new IllegalArgumentException("Random number cannot be null");
		} else if (0 != seed.length() % 2){
			throw new IllegalArgumentException("Invalid random number length");
		}
				
		core.sendEncryptedMessage(pin, seed);
	}
	
	
	/**
	 * Encrypt customized input.
	 * 
	 * @param plainText 		customized input
	 * 
	 */
	public final void encryptData(String plainText) {
		if(core.getState()!=CSwiperControllerState.STATE_IDLE){
			throw new IllegalStateException("CSwiperController is not in IDLE state");
		}
		
		if (null == plainText || plainText.length() == 0){
			throw new IllegalArgumentException("Data cannot be null");
		}else if (plainText.length()/2 > 64){
			throw new IllegalArgumentException("The data length should be less than 64 bytes");
		}else if (plainText.length()/2 % 8 != 0){
			throw new IllegalArgumentException("The data length should be multiple of 8");
		}
		
		core.encryptExternalData(plainText);
	}
	
	/**
	 * Communicate with CSwiper directly.
	 * 
	 * @param message 			raw data to send
	 * 
	 */
	public final void exchangeData(byte[] message){
		if(core.getState() != CSwiperControllerState.STATE_IDLE){
			throw new IllegalStateException("CSwiperController is not in IDLE state");
		}
		
		if (null == message || message.length == 0){
			throw new IllegalArgumentException("Data cannot be null");
		}
		
		core.exchangeData(message);
	}
	
	/**
	 * Communicate with CSwiper directly.
	 * 
	 * @param message 			data to send in hex
	 * 
	 */
	public final void exchangeData(String message){
		if(core.getState() != CSwiperControllerState.STATE_IDLE){
			throw new IllegalStateException("CSwiperController is not in IDLE state");
		}
		
		if (null == message || message.length() == 0){
			throw new IllegalArgumentException("Data cannot be null");
		} else if (message.length() % 2 != 0){
			// The length must be even so that each pair of characters is one byte.
			throw new IllegalArgumentException("The data length should be multiple of 2");
		}
		
		core.exchangeDataHex(message);
	}
	
	/**
	 * Select the key to use.
	 * 
	 * @param idx 			key index, 0 or 1
	 * 
	 */
	public final void setKey(int idx){
		if(core.getState() != CSwiperControllerState.STATE_IDLE){
			throw new IllegalStateException("CSwiperController is not in IDLE state");
		}
		
		// Only the indexes 0 and 1 are accepted.
		if (idx < 0 || idx > 1) {
			throw new IllegalArgumentException("Invalid key");
		}
		
		core.setKey(idx);
	}
	
	/**
	 * Stop CSwiper.
	 * 
	 */
	public final void stopCSwiper() {
		// Calling this while idle throws, so check getCSwiperState first if the session may
		// already have ended.
		if(core.getState() == CSwiperControllerState.STATE_IDLE){
			throw new IllegalStateException("CSwiperController is not running, still in IDLE state");
		}
		
		core.stop();
	}
	
	/**
	 * Release the controller and clear the instance of CSwiperController.
	 * 
	 */
	public final void deleteCSwiper() {
		if(core != null) {
			core.release();
			core = null;
		}
		
		// This also clears the shared instance when it is this one, so getInstance throws until
		// createInstance is called again. Methods that read core on this object can no longer be
		// used after this point.
		if (instance == this) {
			instance = null;
		}
	}
	
	/**
	 * Get the current state of CSwiperController.
	 * 
	 * @return the state of the instance.<br>
	 * Returns <b>STATE_IDLE</b> if the instance is present and being unused.<br>
	 * Returns <b>STATE_WAITING_FOR_DEVICE</b> if the instance is waiting for device to plug.<br>
	 * Returns <b>STATE_RECORDING</b> if the instance is recording data.<br>
	 * Returns <b>STATE_DECODING</b> if the instance is decoding data.<br>
	 * 
	 */
	public final CSwiperControllerState getCSwiperState() {
		return core.getState();
	}
	
	/**
	 * Check if device is present.
	 * 
	 * @return true if device is present.
	 */
	public final boolean isDevicePresent() {		
		// Unlike isDeviceHere, this check works in any state.
		return core.isHeadsetConnected();
	}
 
	 /**
	  * Detect device state change.
	  * 
	  * @return the device change detection setting.
	  */
	 public final boolean detectDeviceChange(){
		 return core.isReady();
	}
		 
	/**
	 * Monitor device state change.
	 * 
	 * @param enable true to detect device changes.
	 */
	 public final void setDetectDeviceChange(boolean enable){
		core.setReady(enable);			  
	 }
	
	 /**
	 * Gets the SDK version.
	 *
	 * @return the SDK version.
	 */
	public static String getAPIVersion() {	
		return "3.2.4";
	}
	
	 /**
	 * Check if device is present.
	 * <p> This method should be called when CSwiper is in idle state.
	 * 
	 * @return true if device is present.
	 */
	public final boolean isDeviceHere() {
		// This is only allowed while IDLE.
		if(core.getState()!=CSwiperControllerState.STATE_IDLE){
			throw new IllegalStateException("CSwiperController is not in IDLE state");
		}
		
		return core.isProductIdValid();
	}
	
	/**
	 * Get the firmware version from device.
	 * 
	 * @return the firmware version
	 * 
	 */
	public final String getFirmwareVersion() {
		if(core.getState() != CSwiperControllerState.STATE_IDLE){
			throw new IllegalStateException("CSwiperController is not in IDLE state");
		}
		
		// The result is returned directly, and only while IDLE.
		return core.getFirmwareVersion();
		
	}
	
	/**
	 * Get the battery voltage from device.
	 * 
	 * @return the battery voltage
	 * 
	 */
	public final String getBatteryVoltage() {
		if(core.getState() != CSwiperControllerState.STATE_IDLE){
			throw new IllegalStateException("CSwiperController is not in IDLE state");
		}
		
		return core.getBatteryVoltage();
	}


	/**
	 * Send a command to get CSwiper's KSN.
	 * 
	 */
	public final void getCSwiperKsn() {
		if(core.getState() != CSwiperControllerState.STATE_IDLE){
			throw new IllegalStateException("CSwiperController is not in IDLE state");
		}
		
		// false is passed, so nothing is returned here.
		core.getKsn(false);
	}
	
	/**
	 * Get CSwiper's KSN in block mode and return it.
	 * 
	 */
	public final String getCSwiperKsnInBlockMode() {
		if(core.getState() != CSwiperControllerState.STATE_IDLE){
			throw new IllegalStateException("CSwiperController is not in IDLE state");
		}
		
		// true is passed, and the KSN comes back as this method's return value.
		return core.getKsn(true);
	}
	
	
	/******************************************************
	 * CSwiperController Listeners
	 ******************************************************/
	public interface CommonStateChangedListener{
		/**
		 * When waiting for the device
		 * 
		 */
		public void onWaitingForDevice();
		
		/**
		 * The device is plugged in
		 * 
		 */
		public void onDevicePlugged();
		
		/**
		 * The device is unplugged
		 * 
		 */
		public void onDeviceUnplugged();

		/**
		 * When no device is detected
		 * 
		 */
		public void onNoDeviceDetected();
		
		/**
		 * When timeout occurs
		 * 
		 */
		public void onTimeout();
		
		/**
		 * When the operation is interrupted
		 * 
		 */
		public void onInterrupted();
		
		/**
		 * When error occurs inside the SDK layer
		 * Error code can be referred to class CSwiperController
		 * 
		 */
		public void onError(int errorCode, String message);
	}
	
	public interface CardSwipeStateChangedListener{
		/**
		 * When waiting for a card swipe
		 * 
		 */
		public void onWaitingForCardSwipe();
		
		/**
		 * When a card swipe is detected
		 * 
		 */
		public void onCardSwipeDetected();

		/**
		 * When the decode result is received
		 * 
		 */
		public void onDecodeCompleted(HashMap<String, String> decodeData);
		
		/**
		 * When an error occurs while decoding
		 */
		public void onDecodeError(DecodeResult error);
	}
	
	 /**
	 * ExchangeApdu state change event listener.
	 */
	public interface ExchangeApduStateChangedListener{
		public void	onBatchApduResponseReceived(HashMap<Integer, String> batchApdus);
		public void	onApduResponseReceived(String apdu);
	}
	
	public interface RequestDataStateChangedListener{
		public void onReturnPinPadMappingFromViPOS(String response);
		public void onReturnEPBFromViPOS(String response);
	}
		
	/**
	 * The listener to listen for CSwiper events.
	 */
	public interface CSwiperStateChangedListener extends
		CSwiperEventListener{
	}
	
	public interface GetKsnStateChangedListener{
		public void onGetKsnCompleted(String response);
	}
	
	public interface SetMasterKeyStateChangedListener{
		public void onSetMasterKeyCompleted(boolean success);
	}
	
	public interface EncryptDataStateChangeListener{
		public void onEncryptDataCompleted(String encryptedPlainText, String hashPlainText,
											String encryptedPinBlock);
	}
	
	public interface ExchangeDataStateChangedListener{
		public void onExchangeDataReceived(byte[] data);
	}
	
	public interface CPINStateChangedListener{
		public void onWaitingForPinEntry();

		public void onPinEntryDetected(PINKey pinKey);

		public void onEPBDetected();
	}
}
