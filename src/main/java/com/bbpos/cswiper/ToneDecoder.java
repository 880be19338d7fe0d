/*
 * processSample turns the spacing of zero crossings into bits for bit(), which steps the IDLE/DATA
 * states and collects bytes; complete() copies them into data before reset() clears the working
 * state. After a true return, callers read getData; hasCommandCode and getCommandCode show the
 * first byte early.
 */
package com.bbpos.cswiper;

import java.io.ByteArrayOutputStream;

/**
 * Demodulates the reader's answers out of 16-bit microphone samples: F2F bits (see
 * PacketEncoder) at the given bit rate, told apart by the spacing of zero crossings. IDLE waits
 * for a lead-in of zero bits and a start bit; DATA collects bytes (start bit 1, eight bits lowest
 * first, stop bit 0). A frame is complete when more zero bits than the lead-in follow a stop bit;
 * a half-wave that fits no bit, a bad stop bit or the signal stopping drops the frame and goes
 * back to IDLE.
 */
final class ToneDecoder {
	private final double bitSamples;
	private final int gapSamples;
	private final int leadBits;
	private SignalState state = SignalState.IDLE;
	private boolean positive = true;
	private int run = 0;			// samples since the last zero crossing
	private boolean halfOne = false;	// the first half of a 1 has been seen
	private int zeros = 0;			// zero bits in a row
	private int bitCount = -1;		// bits of the current byte, -1 between bytes
	private int current = 0;
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private byte[] data = new byte[0];

	/** owner is not used by this decoder. */
	ToneDecoder(ToneDecoderParams params, int bitRate, int sampleRate, ToneDecoderConfig config, Object owner, int leadBits) {
		this.bitSamples = (double) sampleRate / bitRate;
		// A half-wave this long means no bit; e.g. 44100 Hz at 4000 bit/s gives 11.025 samples a
		// bit and a gap of 17 samples.
		this.gapSamples = (int) Math.ceil(1.5 * bitSamples);
		this.leadBits = leadBits;
	}

	/** True when this sample completes a frame; getData() then holds it. */
	boolean processSample(short sample) {
		run++;
		if ((sample >= 0) == positive) {
			// no zero crossing for a bit and a half: the signal has stopped
			if (run == gapSamples) {
				reset();
			}
			return false;
		}
		positive = !positive;
		int length = run;
		run = 0;
		// Shorter than three quarters of a bit (8.27 samples in the example) counts as half of a
		// 1; every second such half-wave completes the 1.
		if (length < 0.75 * bitSamples) {
			halfOne = !halfOne;
			return !halfOne && bit(1);
		} else if (length < gapSamples && !halfOne) {
			return bit(0);
		} else if (length < gapSamples) {
			reset();
		}
		return false;
	}

	private boolean bit(int bit) {
		if (state == SignalState.IDLE) {
			if (bit == 1 && zeros >= leadBits) {
				state = SignalState.DATA;
				bitCount = 0;
				current = 0;
			}
			zeros = bit == 0 ? zeros + 1 : 0;
		} else if (bitCount < 0) {
			// between bytes: zero bits until the next start bit
			if (bit == 1) {
				bitCount = 0;
				current = 0;
			} else if (++zeros > leadBits) {
				return complete();
			}
		} else if (bitCount < 8) {
			current |= bit << bitCount++;
		} else if (bit == 0) {
			bytes.write(current);
			bitCount = -1;
			zeros = 0;
		} else {
			reset();
		}
		return false;
	}

	private boolean complete() {
		data = bytes.toByteArray();
		reset();
		return true;
	}

	private void reset() {
		state = SignalState.IDLE;
		bytes.reset();
		bitCount = -1;
		zeros = 0;
		halfOne = false;
	}

	byte[] getData() {
		return data;
	}

	SignalState getState() {
		return state;
	}

	/** The first byte of the frame, its command code, has come in. */
	boolean hasCommandCode() {
		return state == SignalState.DATA && bytes.size() > 0;
	}

	byte getCommandCode() {
		// Throws ArrayIndexOutOfBoundsException before any byte has come in, so check
		// hasCommandCode first.
		return bytes.toByteArray()[0];
	}
}
