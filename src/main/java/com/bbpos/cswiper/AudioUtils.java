/*
 * Fixed settings for the audio link, read by the frame encoder and decoder. Every method returns a
 * constant or a fresh empty object and ignores its argument, so nothing here changes at run time.
 */
package com.bbpos.cswiper;

/**
 * Settings of the audio link to the reader. The switches are read only; all are off, which
 * gives the plain protocol: a tone header before each frame, the first frame of a batch
 * included.
 */
final class AudioUtils {
	static boolean batchAlwaysFirst;		// tone header before every frame of a batch
	static boolean skipInitialRecording;	// drop one second of microphone input before playing
	static boolean rawMode;					// frames without the tone header
	static boolean shortTiming;				// longer tone headers, see CommandPacketBuilder
	static boolean mediumTiming;
	static boolean longTiming;

	/** The alt flag sent in the third byte of every frame. */
	static boolean isFastMode() {
		return false;
	}

	/** Zero bits the decoder wants before a start bit, and after a frame's last byte. */
	static int getLeadBits() {
		return 8;
	}

	/**
	 * fastMode has no effect, since ToneDecoder takes its timing from bit and sample rates
	 * instead.
	 */
	static ToneDecoderParams createDecoderParams(boolean fastMode) {
		return new ToneDecoderParams();
	}

	static ToneDecoderConfig createDecoderConfig() {
		return new ToneDecoderConfig();
	}

	/** Music volume while a command runs: the reader needs a full-scale signal. */
	static int getTargetVolume(int maxVolume) {
		// Passing maxVolume straight through keeps the level at full scale, whatever the stream's
		// range is.
		return maxVolume;
	}

	/** Peak amplitude of the 8-bit signal PacketEncoder makes (of 127). */
	static int getAmplitude() {
		return 100;
	}

	/** Zero bits PacketEncoder sends after a frame, so the reader sees where it ends. */
	static int getTailBits() {
		return 16;
	}
}
