/*
 * Runs one command against a card reader that is reached over audio. The command packet is played
 * on the music stream while the microphone is read in fixed-size buffers, and every sample is fed
 * to a ToneDecoder. runCommand, reached through run, sets the volume, builds the packet with
 * CommandPacketBuilder, plays it, and then loops. The loop counts time in read buffers, replays or
 * advances packets, and turns frames decoded by ResponseDecoder into ReaderStatus values. Each
 * progress step and the final outcome go to the Handler as message 2, with the status ordinal as
 * arg1. The final post goes through notifyResult or notifyResultWithData, which stop the loop,
 * release audio and restore the saved volume. interrupt and sendPinCommand act on the same
 * instance from outside the loop.
 */
package com.bbpos.cswiper;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;

final class AudioCommandWorker implements Runnable {
	// number of record buffers read per second
	private static final int READS_PER_SECOND = (Build.VERSION.SDK_INT != Build.VERSION_CODES.ECLAIR_MR1 && !Build.MODEL.equalsIgnoreCase("XT702") && !Build.MANUFACTURER.equalsIgnoreCase("Sony Ericsson")) ? 100 : 25;
	/**
	 * Samples per read at 44100 Hz. At 100 reads per second this is 441 samples, or 10 ms per
	 * buffer. At 25 reads per second it is 1764 samples, or 40 ms.
	 */
	private static final int BUFFER_SIZE = (44100/READS_PER_SECOND);
	private static final int MIN_RESPONSE_WAIT = (int)(1.0*READS_PER_SECOND);//base wait for a response, in read buffers
	private static final int PIN_ENTRY_TIMEOUT = 120*READS_PER_SECOND;//the maximum allowed time from get pin command to pin entry is detected, in read buffers
	private static final int EPB_TIMEOUT = (int)(5.0*READS_PER_SECOND);//the time to wait for the EPB once PIN entry reports it, in read buffers
	private static final int RESEND_DELAY = (int)(1.0*READS_PER_SECOND);
	/**
	 * Limits how long a command that waits for an acknowledgement may stay unacknowledged. It is 3
	 * seconds (300 buffers at 100/s), or 15 seconds (1500 buffers) in product mode.
	 */
	private static final int SWIPE_ENABLE_TIMEOUT = (int)((SwiperController.isMode(SwiperController.MODE_PRODUCT)?15.0:3.0)*READS_PER_SECOND);

	/**
	 * Passed to every CommandPacketBuilder call, so all packets sent by this worker use the same
	 * mode.
	 */
	private boolean fastMode = AudioUtils.isFastMode();
	/**
	 * Used as the response timeout only for swipe and data commands; other commands derive their
	 * own from the packet length.
	 */
	private int recordTimeout = 0; // in read buffers
	private Context context = null;
	private Handler handler = null;

	private SwiperCommand commandType = null;
	private byte[] commandData = null;
	private byte[] pinCommandData = null;

	/**
	 * Written by interrupt and by the notify methods and polled by the record loop. Being
	 * volatile, a stop from another thread is seen on the next buffer.
	 */
	private volatile boolean running = false;

	private AudioManager audioManager;
	/**
	 * savedVolume is taken when the worker is constructed, not when it runs, and releaseAudio puts
	 * the stream back to it.
	 */
	private int savedVolume, targetVolume;

	private AudioTrack audioTrack;
	private AudioRecord audioRecord;
	private final int leadBits = AudioUtils.getLeadBits();
	private final ToneDecoderParams decoderParams = AudioUtils.createDecoderParams(false);
	private final ToneDecoderConfig decoderConfig = AudioUtils.createDecoderConfig();
	/**
	 * One decoder serves the whole run, including batch steps and replays, so its state carries
	 * from one packet's response to the next.
	 */
	private final ToneDecoder toneDecoder = new ToneDecoder(decoderParams,2000,44100,decoderConfig,null, leadBits);

	/**
	 * These flags are fixed by the command type in the constructor and select the initial state,
	 * the timeout rule and which decode paths apply.
	 */
	private boolean isInfoCommand = false;
	private boolean isKsnCommand = false;
	private boolean isSwipeCommand = false;
	private boolean isDataCommand = false;
	private boolean waitsForEnable = false; // reader has to acknowledge before the swipe/PIN window opens
	private boolean isPinCommand = false;
	private ReaderStatus state = ReaderStatus.IDLE;

	private String amountText = null;
	private int numOfKeys = 0;
	private int keyLength = 0;
	private String[] workingKeys = null;
	private String[] kcvs = null;

	private CSwiperController.DecodeResult decodeResult = null;
	private HashMap<String, String> decodedInfo = null;
	private String batteryVoltage = "";
	private String ksn = "";
	/**
	 * Shared by card decoding and EPB decoding, so fields from the card response and from a later
	 * EPB response end up in one map, which is then reported.
	 */
	private HashMap<String, String> epbData = new HashMap<String, String>();
	private int pinResult = 0;
	/**
	 * Set only from the byte-3 value of an acknowledgement received while the state is
	 * RECORDING_PIN. sendPinCommand does nothing until it is true.
	 */
	private boolean pinAllowed = false;
	private CSwiperController.PINMode pinMode = null;

	private String apduResponse = "";
	/**
	 * Keyed by the caller's integers. The order of execution is the map's key-set order, and
	 * responses are stored under the same keys.
	 */
	private HashMap<Integer, String[]> apduList;
	private HashMap<Integer, String> apduResponseList;
	private String exchangeData = null;
	private int exchangeDataLength = 0;
	private String encWorkingKey = "";
	private String encData = "";
	private int exchangeType = 0;
	private HashMap<String, Object> exchangeResponse = null;

	private ArrayList<byte[]> batchCommandData;
	private int batchCommandIndex = 0;

	/**
	 * False until the reader acknowledges a command that waits for enable. While false, the loop
	 * replays the packet and the early card and EPB notifications are withheld.
	 */
	private boolean swipeWindowOpen = false;
	/**
	 * Set once a command code has been read from an incoming frame. It stops the no-response
	 * timeout, and it must be cleared before the next response is expected.
	 */
	private boolean responseSeen = false;
	
	/**
	 * The command type is classified into the flags used throughout the run. The music stream's
	 * current and target volumes are read here, so the context must provide the audio service.
	 */
	public AudioCommandWorker(Handler handler, Context context, SwiperCommand type, double timeout_s) {
		this.handler = handler;
		this.context = context;
		this.commandType = type;
		// Half a second is added before converting to buffers: 10 s at 100 reads per second gives
		// (10 + 0.5) * 100 = 1050 buffers.
		this.recordTimeout = (int) ((timeout_s+0.5) * READS_PER_SECOND);
		this.running = false;
		this.state = ReaderStatus.IDLE;
        
		isInfoCommand = (this.commandType == SwiperCommand.GET_DEVICE_INFO || this.commandType == SwiperCommand.GET_BATTERY_VOLTAGE);
		isDataCommand = (this.commandType == SwiperCommand.EXCHANGE_DATA || this.commandType == SwiperCommand.EXCHANGE_APDU || this.commandType == SwiperCommand.SET_KEY || this.commandType == SwiperCommand.SET_ALLINPAY_MASTER_KEY || this.commandType == SwiperCommand.ENCRYPT_EXTERNAL_DATA);
		isKsnCommand = (this.commandType == SwiperCommand.GET_KSN || this.commandType == SwiperCommand.GET_KSN_BY_COMMAND);
		isSwipeCommand = (this.commandType == SwiperCommand.ENABLE_SWIPE || this.commandType == SwiperCommand.ENABLE_SWIPE_WITH_WK || this.commandType == SwiperCommand.ENABLE_SWIPE_WITH_PIN || this.commandType == SwiperCommand.ENABLE_SWIPE_WITH_PIN_BY_COMMAND || this.commandType == SwiperCommand.ENABLE_SWIPE_WITH_WK_AND_AMOUNT || this.commandType == SwiperCommand.ENABLE_SWIPE_WITH_RANDOM_NUMBER);
		waitsForEnable = (this.commandType == SwiperCommand.ENABLE_SWIPE_WITH_WK || this.commandType == SwiperCommand.ENABLE_SWIPE_WITH_PIN_BY_COMMAND || this.commandType == SwiperCommand.ENABLE_SWIPE_WITH_WK_AND_AMOUNT || this.commandType == SwiperCommand.ENABLE_SWIPE_WITH_RANDOM_NUMBER || this.commandType == SwiperCommand.PIN_ENTRY_BY_COMMAND);
		isPinCommand = (this.commandType == SwiperCommand.ENABLE_SWIPE_WITH_PIN || this.commandType == SwiperCommand.ENABLE_SWIPE_WITH_PIN_BY_COMMAND || this.commandType == SwiperCommand.PIN_ENTRY_BY_COMMAND);

		audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
		savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// AudioUtils maps the stream's maximum volume to the level runCommand sets before playing.
		targetVolume = AudioUtils.getTargetVolume(maxVolume);
	}
	
	/**
	 * Carries the amount and working keys that buildSwipeWithWkCommand packs into the swipe
	 * packet.
	 */
	public AudioCommandWorker(Handler handler, Context context, SwiperCommand type, double timeout_s,
			String amount, int numOfKeys, int keyLength, String[] workingKeys, String[] kcvs) {//swipewithwk command
		this(handler, context, type, timeout_s);
		this.amountText = amount;
		this.numOfKeys = numOfKeys;
		this.keyLength = keyLength;
		this.workingKeys = workingKeys;
		this.kcvs = kcvs;
	}
	
	/**
	 * Carries the payload used by the exchange-data and exchange builders.
	 */
	public AudioCommandWorker(Handler handler, Context context, SwiperCommand type, 
			double timeout_s, int exchangeType, String data, int dataLength) {//exchange data
		this(handler, context, type, timeout_s);
		this.exchangeData = data;
		this.exchangeDataLength = dataLength;
		this.exchangeType = exchangeType;
	}
	
	/**
	 * The record timeout here is always 2.0 seconds, whatever timeout_s is. The response list
	 * starts empty and is filled one key per APDU.
	 */
	public AudioCommandWorker(Handler handler, Context context, SwiperCommand type, 
			double timeout_s, HashMap<Integer, String[]> apduList) {//batch exchange apduList
		this(handler, context, type, 2.0);
		this.apduList = apduList;
		this.apduResponseList = new HashMap<Integer, String>();
		this.batchCommandIndex=0;
	}
	
	/**
	 * The PIN mode is used only by buildPinEntryCommand when the command is PIN_ENTRY_BY_COMMAND.
	 */
	public AudioCommandWorker(Handler handler, Context context, SwiperCommand type, double timeout_s, //pinentry
			CSwiperController.PINMode mode) {
		this(handler, context, type, timeout_s);
		this.pinMode = mode;
	}
	
	/**
	 * Builds every batch packet up front and loads the first one into commandData. Each value must
	 * hold at least three strings. The length argument is half the third string's length: 10
	 * characters give 5. Only the first packet is marked first, unless AudioUtils.batchAlwaysFirst
	 * keeps the flag true for all of them. An empty apduList makes the get at the end throw.
	 */
	private void buildBatchCommands() {
		batchCommandData = new ArrayList<byte[]>();
		Object[] keys = apduList.keySet().toArray();
		boolean isFirst = true;
		for (Object key : keys) {
			String[] cmd = apduList.get(key);
			if (!AudioUtils.batchAlwaysFirst) {
				isFirst = (batchCommandData.size()==0);
			}
			byte[] data = CommandPacketBuilder.buildBatchExchangeCommand(commandType, fastMode, isFirst, cmd[0], cmd[1], cmd[2], cmd[2].length()/2);
			batchCommandData.add(data);
		}
		commandData=batchCommandData.get(batchCommandIndex);
	}
	/**
	 * Moves to the next batch packet. It returns false once every key has been used, leaving
	 * commandData on the last packet. The key array is rebuilt from the same unchanged map, so its
	 * order matches buildBatchCommands.
	 */
	private boolean advanceBatch() {
		batchCommandIndex++;
		if (batchCommandIndex==apduList.keySet().toArray().length) return false;
		commandData=batchCommandData.get(batchCommandIndex);
		return true;
	}
	/**
	 * Plays an extra packet carrying the PIN key location while the record loop keeps listening.
	 * It returns silently unless an acknowledgement has set pinAllowed. An empty packet or a
	 * failed playback ends the whole command with FAIL_TO_START.
	 */
	final void sendPinCommand(SwiperCommand command, CSwiperController.PINKeyLocation pinKeyLocation) {
		if (!pinAllowed) return;
		pinCommandData = CommandPacketBuilder.buildSendPinKeyLocation(command, fastMode, pinKeyLocation);
		if (pinCommandData.length == 0) {
			notifyResult(ReaderStatus.FAIL_TO_START, "Failed to start command");
	    	return;
		}
		boolean ok = playAudio(pinCommandData);
	    if (ok==false) {
	    	notifyResult(ReaderStatus.FAIL_TO_START, "Failed to start command");
	    	return;
	    }
	}
	
	/**
	 * Clears running and marks the state INTERRUPTED. The loop then leaves at its next buffer and
	 * reports INTERRUPTED. Because the state is set too, a decode already in progress is also
	 * reported as INTERRUPTED.
	 */
	final synchronized void interrupt() {
		running = false;
		state = ReaderStatus.INTERRUPTED;
	}
	
	@Override
	public final void run() {
		runCommand();
	}
    
	/**
	 * Sets up audio and the packet, plays it, then reads buffers until a final status is posted or
	 * running is cleared. Any failure during setup posts FAIL_TO_START and returns.
	 */
	final void runCommand() {
		// setup; a stop that came before the run stands
		synchronized (this) {
			// If interrupt ran before this point, the state is already INTERRUPTED, so running
			// stays false, the loop is skipped and INTERRUPTED is reported at the end.
			running = state != ReaderStatus.INTERRUPTED;
		}
		// Raises the priority of whichever thread calls this, so that reads keep up with 44100 Hz
		// capture.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		int oldVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (oldVolume != targetVolume) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, AudioManager.FLAG_VIBRATE);
		}

		// Any recorder left from an earlier run on this worker is stopped and released before a
		// new one is opened.
		if (audioRecord != null) {
			audioRecord.stop();
			audioRecord.release();
		}
		// The buffer is 220500 bytes, which at 16-bit mono and 44100 Hz holds 2.5 seconds of
		// audio.
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, 220500);
		boolean initialised = (audioRecord == null) ? false : (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) ? false : true;
		if (initialised == false) {
	    	if (audioRecord != null) {
	    		audioRecord.release();
	    		audioRecord = null;
	    	}
	    	notifyResult(ReaderStatus.FAIL_TO_START, "Failed to start recording");
	    	return;
		}
		if (audioRecord == null || audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
			initialised = false;
		} else {
			audioRecord.startRecording();
			initialised = true;
		}
	    if (initialised == false) {
	    	notifyResult(ReaderStatus.FAIL_TO_START, "Failed to start recording");
	    	return;
	    }
	    // Chooses the packet builder for each command type. The two swipe-with-PIN variants also
	    // prepare pinCommandData, which is played only after a card response asks for PIN entry.
	    if (commandType == SwiperCommand.GET_KSN || commandType == SwiperCommand.ENABLE_SWIPE || commandType == SwiperCommand.PIN_ENTRY) {
	    	commandData = CommandPacketBuilder.buildSimpleCommand(commandType, fastMode);
	    } else if (commandType == SwiperCommand.ENABLE_SWIPE_WITH_WK || commandType == SwiperCommand.ENABLE_SWIPE_WITH_WK_AND_AMOUNT) {
	    	commandData = CommandPacketBuilder.buildSwipeWithWkCommand(commandType, fastMode, amountText, numOfKeys, keyLength, workingKeys, kcvs);
	    } else if (commandType == SwiperCommand.EXCHANGE_DATA) {
	    	commandData = CommandPacketBuilder.buildExchangeDataCommand(commandType, fastMode, exchangeType, exchangeData, exchangeDataLength);
	    } else if (commandType == SwiperCommand.EXCHANGE_APDU || commandType == SwiperCommand.SET_KEY || commandType == SwiperCommand.SET_ALLINPAY_MASTER_KEY || commandType == SwiperCommand.ENABLE_SWIPE_WITH_RANDOM_NUMBER || commandType == SwiperCommand.ENCRYPT_EXTERNAL_DATA) {
	    	commandData = CommandPacketBuilder.buildExchangeCommand(commandType, fastMode, exchangeData, exchangeDataLength);
	    } else if (commandType == SwiperCommand.ENABLE_SWIPE_WITH_PIN) {
	    	commandData = CommandPacketBuilder.buildSimpleCommand(SwiperCommand.ENABLE_SWIPE, fastMode);
	    	pinCommandData = CommandPacketBuilder.buildSimpleCommand(SwiperCommand.PIN_ENTRY, fastMode);
	    } else if (commandType == SwiperCommand.ENABLE_SWIPE_WITH_PIN_BY_COMMAND) {
	    	commandData = CommandPacketBuilder.buildSwipeWithWkCommand(commandType, fastMode, amountText, numOfKeys, keyLength, workingKeys, kcvs);
	    	pinCommandData = CommandPacketBuilder.buildDeviceCommand(SwiperCommand.PIN_ENTRY_BY_COMMAND, fastMode);
	    } else if (commandType == SwiperCommand.PIN_ENTRY_BY_COMMAND) {
	    	commandData = CommandPacketBuilder.buildPinEntryCommand(commandType, fastMode, pinMode);
	    } else if (commandType == SwiperCommand.BATCH_EXCHANGE_APDU) {
	    	buildBatchCommands();
	    } else {
	    	commandData = CommandPacketBuilder.buildDeviceCommand(commandType, fastMode);
	    }
	    if (commandData == null || commandData.length == 0) {
	    	notifyResult(ReaderStatus.FAIL_TO_START, "Failed to start command");
	    	return;
	    }

	    // initial skip
	    if (AudioUtils.skipInitialRecording) {
	    	final short[] shortBuffer = new short[BUFFER_SIZE];
	    	int i = (int) (1.0 * READS_PER_SECOND);
	    	while (running && i > 0) {
	    		i--;
	    		int readBytes = audioRecord.read(shortBuffer, 0, BUFFER_SIZE);
	    		if (readBytes <= 0) {
	    			notifyResult(ReaderStatus.ERROR, "Record failed");
	    			notifyResult(ReaderStatus.FAIL_TO_START, "Failed to start command");
	    			return;
	    		}
	    	}
	    }
	    
	    // play then record
	    boolean ok = playAudio(commandData);
	    if (ok == false) {
	    	notifyResult(ReaderStatus.FAIL_TO_START, "Failed to start command");
	    	return;
	    }
	    final short[] shortBuffer1 = new short[BUFFER_SIZE];
	    int timeout = 0; // in read buffers
	    // PIN entry by command waits up to PIN_ENTRY_TIMEOUT (120 s, 12000 buffers at 100/s), and
	    // PIN sending is blocked until an acknowledgement allows it.
	    if(commandType == SwiperCommand.PIN_ENTRY_BY_COMMAND){
	        pinAllowed = false;
	        timeout = PIN_ENTRY_TIMEOUT;
	    }else{
	    	if (!isSwipeCommand &&!isDataCommand) {
	    		// Covers the playback time (packet bytes / 88200, because the track plays 8-bit
	    		// stereo at 44100 Hz) plus the command's own timeout, plus one second. A
	    		// 17640-byte packet lasts 0.2 s; if getTimeout returns 1, this gives 100 + (0.2 +
	    		// 1) * 100 = 220 buffers.
	    		timeout = MIN_RESPONSE_WAIT + (int) (((double) commandData.length / 88200 + CommandCode.getTimeout(commandType.getCode())) * READS_PER_SECOND);
	    	} else {
	    		timeout = this.recordTimeout;
	    	}
	    }
	    // The global modes override the value computed above. Swipe mode always waits 30 seconds
	    // (3000 buffers at 100/s), and PIN mode doubles the wait.
	    if (SwiperController.isMode(SwiperController.MODE_SWIPE)) {
	    	timeout = 30*READS_PER_SECOND;
	    } else if (SwiperController.isMode(SwiperController.MODE_PIN)) {
	    	timeout*=2;
	    }
	    
	    // Commands that wait for enable start in RECORDING_ACK. The state changes to
	    // RECORDING_CARD or RECORDING_PIN only after the acknowledgement, and that state gates the
	    // early detection posts below.
	    if (isInfoCommand || isDataCommand) {
	    	postState(ReaderStatus.RECORDING_INFO, "");
	    } else if (isKsnCommand) {
	    	postState(ReaderStatus.RECORDING_KSN, "");
	    } else if (isSwipeCommand && !waitsForEnable) {
	    	postState(ReaderStatus.RECORDING_CARD, "");
	    } else if (commandType == SwiperCommand.PIN_ENTRY_BY_COMMAND) {
	    	postState(ReaderStatus.RECORDING_PIN, "");
	    } else {
	    	postState(ReaderStatus.RECORDING_ACK, "");
	    }
	    // j measures time against the current timeout and is reset whenever a new phase starts. k
	    // is used only to pace replays.
	    int j = 0;//timer
	    int k = 0;//buffers since the command was last played
	    swipeWindowOpen = !waitsForEnable;
	    responseSeen = false;
	    while (running) {
    		int readBytes = audioRecord.read(shortBuffer1, 0, BUFFER_SIZE);
    		if (readBytes <= 0) {
    			notifyResult(ReaderStatus.ERROR, "Record failed");
    			return;
    		}
    		j++;
    		k++;
	        byte[] resultData = new byte[0];
	        
	        // Samples are fed one by one until a complete frame is decoded. The rest of that
	        // buffer is not passed to the decoder.
	        for (int n = 0; n < readBytes; n++) {
	            short sample = shortBuffer1[n];
	            boolean decoded = toneDecoder.processSample(sample);
	            if (decoded == true) {
	            	resultData = toneDecoder.getData();
	            	break;
	            } else if (!responseSeen && toneDecoder.getState() == SignalState.DATA && toneDecoder.hasCommandCode()) {
	            	byte b = toneDecoder.getCommandCode();
	            	if (b >= CommandCode.FORMAT_ID_34.getCode() && b <= CommandCode.FORMAT_ID_55.getCode()) {//format response
	            		if (isSwipeCommand && swipeWindowOpen && state == ReaderStatus.RECORDING_CARD) {
	            			postState(ReaderStatus.CARD_SWIPE_DETECTED, "");
	            		}
	            	}else if ((b & 255) == CommandCode.COMMAND_GET_EPB.getCode()) {
	        			if (isPinCommand && swipeWindowOpen && state == ReaderStatus.RECORDING_EPB) {
	        				postState(ReaderStatus.EPB_DETECTED, "");
	        			}
	            	}
	            	responseSeen = true;
	            }
	        }
	        
	        // Ends the wait in two cases. Either a frame began (a command code was seen) but the
	        // decoder went back to idle with no data, or nothing has started by the time j reaches
	        // the timeout. For GET_DEVICE_INFO, the outcome posted is NO_DEVICE_INFO_DETECTED.
	        if ((responseSeen && resultData.length==0 && toneDecoder.getState() == SignalState.IDLE) || (!responseSeen && j >= timeout)) {
	        	ReaderStatus status1 = ReaderStatus.TIMEOUT;
	        	if (commandType == SwiperCommand.GET_DEVICE_INFO) {
	        		status1 = ReaderStatus.NO_DEVICE_INFO_DETECTED;
	        	} else if (commandType == SwiperCommand.GET_BATTERY_VOLTAGE) {
	        		status1 = ReaderStatus.NO_BATTERY_VOLTAGE_DETECTED;
	        	} else if (commandType == SwiperCommand.SET_KEY || commandType == SwiperCommand.SET_ALLINPAY_MASTER_KEY) {
	        		status1 = ReaderStatus.NO_ACK_DETECTED;
	        	} else if (commandType == SwiperCommand.ENCRYPT_EXTERNAL_DATA) {
	        		status1 = ReaderStatus.NO_ENCRYPTED_DATA_DETECTED;
	        	} else if (commandType == SwiperCommand.EXCHANGE_DATA) {
	        		status1 = ReaderStatus.NO_EXCHANGE_DATA_RESPONSE_DETECTED;
	        	} else if (commandType == SwiperCommand.EXCHANGE_APDU) {
	        		status1 = ReaderStatus.NO_APDU_RESPONSE_DETECTED;
	        	} else if (isKsnCommand) {
	        		status1 = ReaderStatus.NO_KSN_DETECTED;
	        	}
	        	// In a batch, a missing response does not stop the run. An empty string is stored
	        	// for the current key, and the next packet is played with a fresh timer. Only
	        	// after the last key is the whole response map posted.
	        	if (commandType == SwiperCommand.BATCH_EXCHANGE_APDU) {
        			Integer key =(Integer) apduList.keySet().toArray()[batchCommandIndex];
        			apduResponseList.put(key, "");
        			boolean succ = advanceBatch();
        			if (!succ) {
        				notifyResultWithData(ReaderStatus.BATCH_EXCHANGE_APDU, -1, apduResponseList);
        				return;
        			} else {
        				if (commandData == null || commandData.length == 0) {
        					notifyResult(ReaderStatus.FAIL_TO_START, "Failed to start command");
        					return;
        				}
        		        boolean ok1 = playAudio(commandData);
        		        j = 0;
        				responseSeen = false;
        				apduResponse="";
        			    if (ok1 == false) {
        			    	notifyResult(ReaderStatus.FAIL_TO_START, "Failed to start command");
        			    	return;
        			    }
        			}
	        	} else {
	        		notifyResult(status1, "");
	        		return;
	        	}
	        }

	        // While a command that needs enabling has not been acknowledged, SWIPE_ENABLE_TIMEOUT
	        // bounds the total wait. Running out gives a PIN, working-key or swipe failure,
	        // depending on the command and the state.
	        if (waitsForEnable || commandType == SwiperCommand.GET_DEVICE_INFO) if (!swipeWindowOpen && !responseSeen) {
	        	if (j >= SWIPE_ENABLE_TIMEOUT) {
	        		if (isPinCommand && state == ReaderStatus.RECORDING_PIN) {
	        			notifyResult(ReaderStatus.FAIL_TO_ENTER_PIN_ENTRY, "");
        		    	return;
	        		} else if (commandType == SwiperCommand.ENABLE_SWIPE_WITH_WK) {
	        			notifyResult(ReaderStatus.WORKING_KEYS_RECEIVE_FAILED, "");
        		    	return;
        		    }
	        		notifyResult(ReaderStatus.FAIL_TO_START_CARD_SWIPE, "");
		    		return;
	        	}
	        	
	        	// replay the command until the reader acknowledges it
	        	if (state != ReaderStatus.RECORDING_PIN) {
	        		double timeDiff = (double) commandData.length / 88200 * READS_PER_SECOND;
	        		int i = ((int) timeDiff) + RESEND_DELAY;
	        		if (k >= i) if (j + i < SWIPE_ENABLE_TIMEOUT) {
        				k = 0;
        				responseSeen = false;
        		        boolean ok1 = playAudio(commandData);
        			    if (ok1 == false) {
        			    	notifyResult(ReaderStatus.FAIL_TO_START, "Failed to start command");
        			    	return;
        			    }
	        		}
	        	}
	        }
	        
	        // decode if received sound data
	        if (resultData.length > 0) {
	        	ReaderStatus status1;
		        // A null result, or one of at most one byte, counts as a failed decode. The
		        // failure status is chosen first by state (PIN or EPB stage) and then by command
		        // type.
		        byte[] result = ResponseDecoder.parseResponse(resultData);
		        if (result == null || result.length <= 1) {
		        	decodeResult = ResponseDecoder.getDecodeResult(result);
		        	if (state == ReaderStatus.RECORDING_PIN) {
		        		status1 = ReaderStatus.DECODE_PIN_FAIL;
		        	} else if (state == ReaderStatus.RECORDING_EPB) {
		        		status1 = ReaderStatus.DECODE_EPB_FAIL;
		        	} else {
		        		if (decodeResult == CSwiperController.DecodeResult.DECODE_SWIPE_FAIL) {
		        			decodeResult = CSwiperController.DecodeResult.DECODE_COMM_ERROR;
		        		}
		        		if (commandType == SwiperCommand.GET_DEVICE_INFO) {
		        			status1 = ReaderStatus.DECODE_DEVICE_INFO_FAIL;
		        		} else if (commandType == SwiperCommand.GET_BATTERY_VOLTAGE) {
		        			status1 = ReaderStatus.DECODE_BATTERY_VOLTAGE_FAIL;
		        		} else if (commandType == SwiperCommand.SET_KEY || commandType == SwiperCommand.SET_ALLINPAY_MASTER_KEY) {
		        			status1 = ReaderStatus.DECODE_ACK_FAIL;
		        		} else if (commandType == SwiperCommand.ENCRYPT_EXTERNAL_DATA) {
		        			ksn = "";
		        			encWorkingKey = "";
		        			encData = "";
		        			status1 = ReaderStatus.DECODE_ENCRYPTED_DATA_FAIL;
		        		} else if (commandType == SwiperCommand.EXCHANGE_DATA) {
		        			exchangeResponse = null;
		        			status1 = ReaderStatus.DECODE_EXCHANGE_DATA_RESPONSE_FAIL;
		        		} else if (commandType == SwiperCommand.EXCHANGE_DATA || commandType == SwiperCommand.EXCHANGE_APDU || commandType == SwiperCommand.BATCH_EXCHANGE_APDU) {
		        			apduResponse = "";
		        			status1 = ReaderStatus.DECODE_APDU_RESPONSE_FAIL;
		        		} else if (isKsnCommand) {
		        			status1 = ReaderStatus.DECODE_KSN_FAIL;
		        		} else {
		        			// For the swipe commands, a one-byte status-240 result is treated as a
		        			// timeout rather than a card failure, and it is reported at the
		        			// TIMEOUT check below.
		        			if (result.length > 0 && ResponseDecoder.isStatus240(result)) {
			        			decodeResult = CSwiperController.DecodeResult.DECODE_SUCCESS;
			        			status1 = ReaderStatus.TIMEOUT;
			        		} else {
			        			decodeResult = ResponseDecoder.getDecodeResult(result);
				        		status1 = ReaderStatus.DECODE_CARD_FAIL;
			        		}
		        		}
		        	}
        			
		        } else {
		        	// decodeResult starts as success and is lowered to DECODE_UNKNOWN_ERROR
		        	// whenever a parser returns null or a sentinel.
		        	decodeResult = CSwiperController.DecodeResult.DECODE_SUCCESS;
		        	if (commandType == SwiperCommand.GET_DEVICE_INFO) {
		        		decodedInfo = ResponseDecoder.parseVersionInfo(result);
		        		if (decodedInfo == null) {
		        			decodeResult = CSwiperController.DecodeResult.DECODE_UNKNOWN_ERROR;
				        	status1 = ReaderStatus.DECODE_DEVICE_INFO_FAIL;
		        		} else {
		        			status1 = ReaderStatus.DECODE_DEVICE_INFO_SUCCESS;
		        		}
		        	} else if (commandType == SwiperCommand.GET_BATTERY_VOLTAGE) {
		        		double batVol = ResponseDecoder.parseVoltage(result);
		        		// parseVoltage signals a failed parse with -1.
		        		if (batVol == -1) {
		        			decodeResult = CSwiperController.DecodeResult.DECODE_UNKNOWN_ERROR;
				        	status1 = ReaderStatus.DECODE_BATTERY_VOLTAGE_FAIL;
		        		} else {
		        			batteryVoltage = Double.toString(batVol);
		        			status1 = ReaderStatus.DECODE_BATTERY_VOLTAGE_SUCCESS;
		        		}
		        	} else if (isKsnCommand) {
		        		ksn = ResponseDecoder.getKsnString(result);
		        		if (ksn == null) {
		        			decodeResult = CSwiperController.DecodeResult.DECODE_UNKNOWN_ERROR;
				        	status1 = ReaderStatus.DECODE_KSN_FAIL;
		        		} else {
		        			status1 = ReaderStatus.DECODE_KSN_SUCCESS;
		        		}
		        	} else if (commandType == SwiperCommand.ENCRYPT_EXTERNAL_DATA) {
		        		ksn = ResponseDecoder.getKsnString(result);
		        		encWorkingKey = ResponseDecoder.getEncryptedBlock1(result);
		        		encData = ResponseDecoder.getEncryptedBlock2(result);
		        		if (ksn == null || encWorkingKey == null || encData == null) {
		        			decodeResult = CSwiperController.DecodeResult.DECODE_UNKNOWN_ERROR;
		                	status1 = ReaderStatus.DECODE_ENCRYPTED_DATA_FAIL;
		        		} else {
		        			status1 = ReaderStatus.DECODE_ENCRYPTED_DATA_SUCCESS;
		        		}
		        	} else {
		        		int errorCode = 0;
		        		boolean isAck = ResponseDecoder.isAckCommand(result);
		        		boolean isKsn = ResponseDecoder.isGetKsnCommand(result);
		        		// errorCode is read only from acknowledgements. A KSN reply keeps
		        		// errorCode at 0 and so maps to the failure branch of each choice, for
		        		// example INVALID_INPUT_DATA during a swipe.
		        		if (isAck || isKsn) {
		        			if (isAck) {
		        				errorCode = ResponseDecoder.getStatusCode(result);
		            		}
		        			if (commandType == SwiperCommand.SET_KEY || commandType == SwiperCommand.SET_ALLINPAY_MASTER_KEY) {
		        				status1 = (errorCode == 1) ? ReaderStatus.SET_MASTER_KEY_SUCC : ReaderStatus.SET_MASTER_KEY_FAIL;
		        			} else {
		        				if (state == ReaderStatus.RECORDING_PIN) {
			        				// The acknowledgement's byte 3 decides whether sendPinCommand
			        				// may play key-location packets later in this run.
			        				pinAllowed = (ResponseDecoder.getByte3Value(result) == 1);
			        				status1 = (errorCode == 1) ? ReaderStatus.PIN_ENTRY_ENABLED : ReaderStatus.FAIL_TO_ENTER_PIN_ENTRY;
			        			} else if (commandType == SwiperCommand.ENCRYPT_EXTERNAL_DATA) {
			        				ksn = "";
			    		        	encWorkingKey = "";
			    		        	encData = "";
			        				status1 = ReaderStatus.DECODE_ENCRYPTED_DATA_FAIL;
			        			} else if (commandType == SwiperCommand.EXCHANGE_DATA) {
			    		        	exchangeResponse = null;
			        				status1 = ReaderStatus.DECODE_EXCHANGE_DATA_RESPONSE_FAIL;
			        			} else if (commandType == SwiperCommand.EXCHANGE_APDU || commandType == SwiperCommand.BATCH_EXCHANGE_APDU) {
			        				apduResponse = "";
			                        status1 = ReaderStatus.DECODE_APDU_RESPONSE_FAIL;
						        } else {
			    					status1 = (errorCode == 1) ? ReaderStatus.CARD_SWIPE_ENABLED : ReaderStatus.INVALID_INPUT_DATA;
			    		        }
		        			}
		        		} else if (ResponseDecoder.isGetPinCommand(result)) {
		        			pinResult = ResponseDecoder.getResultCode(result);
		        			status1 = ReaderStatus.DECODE_PIN_SUCCESS;
		        		} else if (ResponseDecoder.isGetEpbCommand(result)) {
		        			// The EPB fields are merged into the same epbData map that already
		        			// holds any card fields. The result is a success only if both required
		        			// fields are present.
		        			ResponseDecoder.parseEpbFields(result, epbData);
		        			if (!ResponseDecoder.hasBothFields(epbData)) {
		        				decodeResult = CSwiperController.DecodeResult.DECODE_UNKNOWN_ERROR;
		        				status1 = ReaderStatus.DECODE_EPB_FAIL;
		        			} else {
		        				status1 = ReaderStatus.DECODE_EPB_SUCCESS;
		        			}
		        		} else if (ResponseDecoder.isExchangeDataCommand(result)) {
		        			exchangeResponse = ResponseDecoder.parseCmdSetData(result);
		        			if (exchangeResponse == null) {
		        				decodeResult = CSwiperController.DecodeResult.DECODE_UNKNOWN_ERROR;
		        				status1 = ReaderStatus.DECODE_EXCHANGE_DATA_RESPONSE_FAIL;
		        			} else {
		        				status1 = ReaderStatus.DECODE_EXCHANGE_DATA_RESPONSE_SUCC;
		        			}
		        		} else if (ResponseDecoder.isExchangeApduCommand(result)) {
		        			apduResponse = ResponseDecoder.getApduCommand(result);
		        			if (apduResponse == null) {
		        				decodeResult = CSwiperController.DecodeResult.DECODE_UNKNOWN_ERROR;
		        				status1 = ReaderStatus.DECODE_APDU_RESPONSE_FAIL;
		        			} else {
		        				status1 = ReaderStatus.DECODE_APDU_RESPONSE_SUCC;
		        			}
		                } else {
                            // Any other response is parsed as card data into epbData, and
                            // hasRequiredFields decides whether it decoded.
                            ResponseDecoder.parseFields(result, epbData);
                            boolean decOk = ResponseDecoder.hasRequiredFields(result, epbData);

                            if (decOk == false) {
                            	decodeResult = CSwiperController.DecodeResult.DECODE_UNKNOWN_ERROR;
			    		        status1 = ReaderStatus.DECODE_CARD_FAIL;
		                	} else {
			    		        if (commandType == SwiperCommand.ENABLE_SWIPE_WITH_PIN || commandType == SwiperCommand.ENABLE_SWIPE_WITH_PIN_BY_COMMAND) {
	                            	// Only the format-51 response carries a flag that says whether
	                            	// PIN entry is needed. All other formats go on to PIN entry.
	                            	if (ResponseDecoder.isFormat51(result)) {
	                                	boolean isEnterPin = ResponseDecoder.hasStatusFlag(result);
	                                	status1 = isEnterPin?ReaderStatus.DECODE_CARD_WITH_PIN_ENTRY_REQUIRED:ReaderStatus.DECODE_CARD_WITH_PIN_ENTRY_NOT_REQUIRED;
	                            	} else {
	                            		status1 = ReaderStatus.DECODE_CARD_WITH_PIN_ENTRY_REQUIRED;//assume pin entry is needed
	                            	}
	                            } else {
	                            	status1 = ReaderStatus.DECODE_CARD_SUCCESS;
	                            }
		                	}
		        		}
		        	}
		        }

		        // Checked after decoding so that an interrupt arriving during the decode takes
		        // priority over the decoded status.
		        if (state == ReaderStatus.INTERRUPTED) {
		        	notifyResult(ReaderStatus.INTERRUPTED, "");
		        	return;
		        }

		        if (status1 == ReaderStatus.TIMEOUT) {
		        	notifyResult(ReaderStatus.TIMEOUT, "");
		        	return;
		        }

		        // A card failure that keeps DECODE_SWIPE_FAIL is reported with that result as the
		        // message object.
		        if (decodeResult == CSwiperController.DecodeResult.DECODE_SWIPE_FAIL) {
		        	notifyResultWithData(status1, -1, decodeResult);
		        	return;
		        }
		        
				// These statuses come from acknowledgements. Before the window is open, an invalid
				// or failed acknowledgement ends the run, while an enabled one opens the window
				// and restarts j. After the window is open, only the enabled statuses are acted
				// on.
				if (status1 == ReaderStatus.PIN_ENTRY_ENABLED || status1 == ReaderStatus.FAIL_TO_ENTER_PIN_ENTRY ||
					status1 == ReaderStatus.CARD_SWIPE_ENABLED || status1 == ReaderStatus.INVALID_INPUT_DATA || status1 == ReaderStatus.INVALID_WORKING_KEYS) {
					
					if (!swipeWindowOpen) {
						if (status1 == ReaderStatus.INVALID_INPUT_DATA || status1 == ReaderStatus.INVALID_WORKING_KEYS) {
							if (commandType == SwiperCommand.ENABLE_SWIPE_WITH_WK) {
				        		notifyResult(ReaderStatus.INVALID_WORKING_KEYS, "");
				        		return;
							}
				        	notifyResult(ReaderStatus.INVALID_INPUT_DATA, "");
				        	return;
						} else if (status1 == ReaderStatus.CARD_SWIPE_ENABLED || status1 == ReaderStatus.PIN_ENTRY_ENABLED) {
							swipeWindowOpen = true;
							j = 0;
						} else if (status1 == ReaderStatus.FAIL_TO_ENTER_PIN_ENTRY) {
							notifyResult(ReaderStatus.FAIL_TO_ENTER_PIN_ENTRY, "");
		        		    return;
						}
						if (swipeWindowOpen == false) {
							if (commandType == SwiperCommand.ENABLE_SWIPE_WITH_WK) {
				        		notifyResult(ReaderStatus.WORKING_KEYS_RECEIVE_FAILED, "");
				        		return;
							}
				        	notifyResult(ReaderStatus.FAIL_TO_START_CARD_SWIPE, "");
				    		return;
						}
					}

		        	// The new recording state is posted so that the early detection checks match,
		        	// and responseSeen is cleared so that timing starts again for the card or PIN
		        	// response.
		        	if (swipeWindowOpen) {
		        		if (status1 == ReaderStatus.CARD_SWIPE_ENABLED) {
		        			postState(ReaderStatus.RECORDING_CARD, "");
		        			responseSeen = false;
		        		} else if (status1 == ReaderStatus.PIN_ENTRY_ENABLED) {
		        			postStateWithData(ReaderStatus.RECORDING_PIN, 1, null);
		        			responseSeen = false;
		        		}
		        	}
		        } else {
		        	// Any decoded response ends a single exchange. The object is the parsed map,
		        	// the APDU string, or the decode result on failure.
		        	if (commandType == SwiperCommand.EXCHANGE_DATA || commandType == SwiperCommand.EXCHANGE_APDU) {
						if (status1 == ReaderStatus.DECODE_EXCHANGE_DATA_RESPONSE_SUCC) {
		                    notifyResultWithData(status1, -1, exchangeResponse);
						} else if (status1 == ReaderStatus.DECODE_APDU_RESPONSE_SUCC) {
		                    notifyResultWithData(status1, -1, apduResponse);
						} else {
		                	notifyResultWithData(status1, -1, decodeResult);
						}
		                return;
		        	} else if (commandType == SwiperCommand.BATCH_EXCHANGE_APDU) {
		        		// A batch stops early only when an APDU decode failed with a non-success
		        		// result. A success-flagged failure stores the empty apduResponse under
		        		// its key and the batch continues.
		        		if (status1 == ReaderStatus.DECODE_APDU_RESPONSE_FAIL && decodeResult != CSwiperController.DecodeResult.DECODE_SUCCESS) {
		        			notifyResultWithData(status1, -1, decodeResult);
		        			return;
		        		}
		        			
	        			if (apduList == null) {
		        			notifyResultWithData(ReaderStatus.BATCH_EXCHANGE_APDU, -1, apduResponseList);
		        			return;
	        			} else {
		        			Integer key =(Integer) apduList.keySet().toArray()[batchCommandIndex];
		        			this.apduResponseList.put(key, apduResponse);
		        			boolean succ = advanceBatch();
		        			if (!succ) {
		        				notifyResultWithData(ReaderStatus.BATCH_EXCHANGE_APDU, -1, apduResponseList);
		        				return;
		        			} else {
		        				if (commandData == null || commandData.length == 0) {
		        					notifyResult(ReaderStatus.ERROR, "Recorder error -753");
		        					return;
		        				}
		        		        boolean ok1 = playAudio(commandData);
		        				j = 0;
		        				responseSeen = false;
		        			    if (ok1 == false) {
		        			    	notifyResult(ReaderStatus.ERROR, "Recorder error -763");
		        			    	return;
		        			    }
		        			}
	        			}
		        	} else if (status1 == ReaderStatus.DECODE_DEVICE_INFO_SUCCESS || status1 == ReaderStatus.DECODE_BATTERY_VOLTAGE_SUCCESS) {
		        		notifyResult(status1, "");
		        		return;
		        	} else if (status1 == ReaderStatus.DECODE_KSN_SUCCESS) {
		                notifyResultWithData(status1, -1, ksn);
		                return;
		        	} else if (status1 == ReaderStatus.DECODE_ENCRYPTED_DATA_SUCCESS) {
		        		HashMap<String, String> encryptedData = new HashMap<String, String>();
		        		encryptedData.put("ksn", ksn);
		        		encryptedData.put("encWorkingKey", encWorkingKey);
		        		encryptedData.put("encData", encData);
		                notifyResultWithData(status1, -1, encryptedData);
		                return;
		        	} else if (status1 == ReaderStatus.DECODE_PIN_SUCCESS) {
		        		// The PIN result goes out first as progress. Then 16 ends with the
		        		// collected fields as PIN_ENTER_WITHOUT_PIN, and 13 switches to waiting
		        		// for the EPB with EPB_TIMEOUT (500 buffers at 100/s). 14 gives TIMEOUT
		        		// and 12 gives PIN_ENTRY_CANCEL. Any other value keeps waiting for PIN
		        		// input.
		        		postStateWithData(ReaderStatus.DECODE_PIN_SUCCESS, pinResult, null);
			        	if (pinResult == 16) {
			        		ResponseDecoder.removeInvalidEntries(epbData);
				        	notifyResultWithData(ReaderStatus.PIN_ENTER_WITHOUT_PIN, -1, epbData);
			        	    return;
			        	} else if (pinResult == 13) {
			        		postState(ReaderStatus.RECORDING_EPB, "");
	               			timeout = EPB_TIMEOUT;
	               			j = 0;
	    					responseSeen = false;
				        } else if (pinResult == 14) {
				        	notifyResult(ReaderStatus.TIMEOUT, "");
		        		    return;
				        } else if (pinResult == 12) {
				        	notifyResult(ReaderStatus.PIN_ENTRY_CANCEL, "");
		        		    return;
				        } else {
	                		postStateWithData(ReaderStatus.RECORDING_PIN, -1, null);
	    					responseSeen = false;
				        }
		        	} else if (status1 == ReaderStatus.DECODE_CARD_SUCCESS || status1 == ReaderStatus.DECODE_CARD_WITH_PIN_ENTRY_NOT_REQUIRED || status1 == ReaderStatus.DECODE_CARD_WITH_PIN_ENTRY_REQUIRED || status1 == ReaderStatus.DECODE_EPB_SUCCESS) {
		        		// The card fields are delivered at once, except when the card response
		        		// calls for PIN entry.
		        		if (status1 == ReaderStatus.DECODE_CARD_SUCCESS || status1 == ReaderStatus.DECODE_CARD_WITH_PIN_ENTRY_NOT_REQUIRED || status1 == ReaderStatus.DECODE_EPB_SUCCESS) {
		        			ResponseDecoder.removeInvalidEntries(epbData);
		        			notifyResultWithData(status1, -1, epbData);
		        			return;
		        		}
		        		// Starts the PIN phase: a fresh PIN_ENTRY_TIMEOUT and the PIN packet. For
		        		// the by-command variant, waitsForEnable is true, so the window closes
		        		// again. A new acknowledgement must then arrive within
		        		// SWIPE_ENABLE_TIMEOUT, and since the state is RECORDING_PIN, the packet
		        		// is not replayed.
		        		if (commandType == SwiperCommand.ENABLE_SWIPE_WITH_PIN || commandType == SwiperCommand.ENABLE_SWIPE_WITH_PIN_BY_COMMAND) {
	               			timeout = PIN_ENTRY_TIMEOUT;
	    					j = 0;
	    					swipeWindowOpen = !waitsForEnable;
	    					responseSeen = false;
		                	if (commandType == SwiperCommand.ENABLE_SWIPE_WITH_PIN) {
			            		postStateWithData(ReaderStatus.RECORDING_PIN, 1, null);
		                	} else {
			            		postStateWithData(ReaderStatus.RECORDING_PIN, 0, null);
		                	}
			    			ok = playAudio(pinCommandData);
			    		    if (ok == false) {
			    		    	notifyResult(ReaderStatus.FAIL_TO_START, "Failed to start recording.");
			    		    	return;
			    		    }
		        		} else {
		        			ResponseDecoder.removeInvalidEntries(epbData);
				        	notifyResultWithData(status1, -1, epbData);
			        	    return;
		        		}
		        	} else {
		            	notifyResultWithData(status1, -1, decodeResult);
		            	return;
		        	}
		        }
	        }
	    }
	    // Reached only when running was cleared outside the loop's own exits, that is by
	    // interrupt, so the result is INTERRUPTED.
	    notifyResult(ReaderStatus.INTERRUPTED, "Interrupted.");
	}
	
    /**
     * Every final outcome passes through here or through notifyResultWithData. Clearing running
     * before the post means the loop will not read again even if the caller did not return.
     */
    private void notifyResult(ReaderStatus status, String msg) {
    	running = false;
    	releaseAudio();
    	postState(status, msg);
    }
    
    private void notifyResultWithData(ReaderStatus status, int arg2, Object object) {
    	running = false;
    	releaseAudio();
    	postStateWithData(status, arg2, object);
    }
	
	/**
	 * The message carries the status ordinal as arg1, the command ordinal as arg2 and the text as
	 * obj. state is updated first, because the loop's later checks read it.
	 */
	private void postState(ReaderStatus status, String string) {
		state = status;
		Message msg = handler.obtainMessage(2, state.ordinal(), commandType.ordinal(), string);
		handler.sendMessage(msg);
	}
	/**
	 * Same as postState, except that arg2 and obj are supplied by the caller instead of the
	 * command ordinal and text.
	 */
	private void postStateWithData(ReaderStatus status, int arg2, Object data) {
		state = status;
		Message msg = handler.obtainMessage(2, state.ordinal(), arg2, data);
		handler.sendMessage(msg);
	}
    
    /**
     * The recorder is stopped and the track is paused and flushed only if they initialised, but
     * both are always released. The music volume then goes back to the level read in the
     * constructor.
     */
    private void releaseAudio() {
        if (audioRecord != null) {
        	if (audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) {
        		audioRecord.stop();
        	}
        	audioRecord.release();
        	audioRecord = null;
        }
        if (audioTrack != null) {
        	if (audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
        		audioTrack.pause();
        		audioTrack.flush();
        	}
        	audioTrack.release();
        	audioTrack = null;
        }
		int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (volume != savedVolume) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_VIBRATE);
		}
    }
    
    /**
     * The previous track is released first, so only one packet plays at a time. The static track
     * is sized to the packet and written before play, and as 8-bit stereo at 44100 Hz it consumes
     * 88200 bytes per second. It returns false if the track did not initialise or is not playing.
     */
    private boolean playAudio(byte[] data) {
		if (audioTrack != null) {
			audioTrack.pause();
			audioTrack.flush();
			audioTrack.release();
			audioTrack = null;
		}
    	audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_8BIT, data.length, AudioTrack.MODE_STATIC);
        audioTrack.write(data, 0, data.length);
        audioTrack.setStereoVolume(1.0F, 1.0F);

    	boolean initialised = (audioTrack == null) ? false : (audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) ? false : true;
		if (initialised == false) {
			audioTrack.release();
			audioTrack = null;
			return false;
		}
		audioTrack.play();
		if(audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
			return false;
		}
		return true;
    }
    
    /**
     * These getters return what the most recent decode stored. Before any decode they return null,
     * "" and "".
     */
    final HashMap<String, String> getDecodedInfo() {
    	return decodedInfo;
    }
    final String getBatteryVoltage() {
    	return batteryVoltage;
    }
    final String getKsn() {
    	return ksn;
    }

}
