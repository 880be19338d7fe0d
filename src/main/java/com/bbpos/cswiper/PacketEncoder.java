/*
 * Produces PCM for playback: encodeTone builds the header bursts and encode the F2F-coded frame.
 * Both write into a buffer that silence fills with the unsigned midpoint 128, and put writes each
 * sample to the left and right bytes alike.
 */
package com.bbpos.cswiper;

import java.util.Arrays;

/**
 * Modulates frames for the reader into 8-bit unsigned stereo PCM at 44100 Hz, both channels
 * alike. Bits are F2F coded: the signal crosses zero at the start of every bit, and a 1 crosses
 * once more in its middle. A byte goes out as a start bit 1, its eight bits lowest first and a
 * stop bit 0, with zero bits before and after the frame. A run of zero bits at 4000 bit/s is a
 * 2000 Hz tone, the tone of the headers.
 */
final class PacketEncoder {
	private static final int SAMPLE_RATE = 44100;
	private static final double TONE_HZ = 2000.0;

	/**
	 * A tone of the given length in pattern bursts, each burst followed by an equally long gap
	 * but the last.
	 */
	static byte[] encodeTone(double seconds, SignalPhase phase, int pattern) {
		// E.g. 0.1 s gives 4410 samples.
		int samples = (int) Math.round(seconds * SAMPLE_RATE);
		// The length is cut into 2*pattern-1 equal slots, with bursts in even slots and gaps in
		// odd ones; e.g. 4410 samples and pattern 3 give slots of 882 samples, with sound in slots
		// 0, 2 and 4. Samples left over by the division stay silent.
		int slot = Math.max(1, samples / (2 * pattern - 1));
		// Any phase other than IN_PHASE negates the amplitude, turning the whole tone upside down.
		int amplitude = phase == SignalPhase.IN_PHASE ? AudioUtils.getAmplitude() : -AudioUtils.getAmplitude();
		byte[] pcm = silence(samples);
		for (int i = 0; i < samples; i++) {
			if ((i / slot) % 2 == 0 && i / slot < 2 * pattern - 1) {
				put(pcm, i, amplitude * Math.sin(2 * Math.PI * TONE_HZ * (i + 0.5) / SAMPLE_RATE));
			}
		}
		return pcm;
	}

	/**
	 * The frame's bytes (the low byte of each char) at bitRate bit/s, after leadBits zero bits
	 * and before tailBits more; antiPhase turns the signal upside down.
	 */
	static byte[] encode(char[] frame, double bitRate, boolean antiPhase, int leadBits, int amplitude, int tailBits) {
		StringBuilder bits = new StringBuilder();
		for (int i = 0; i < leadBits; i++) {
			bits.append('0');
		}
		for (char c : frame) {
			bits.append('1');
			for (int i = 0; i < 8; i++) {
				bits.append((c >> i) & 1);
			}
			bits.append('0');
		}
		for (int i = 0; i < tailBits; i++) {
			bits.append('0');
		}
		// E.g. at 4000 bit/s a bit spans 11.025 samples, so bit edges fall between samples and are
		// tracked as a double.
		double bitSamples = SAMPLE_RATE / bitRate;
		// ceil makes room for a last partial sample; the buffer holds two bytes per sample.
		byte[] pcm = silence((int) Math.ceil(bits.length() * bitSamples));
		double start = 0;
		int sign = antiPhase ? -amplitude : amplitude;
		for (int b = 0; b < bits.length(); b++) {
			// a half-wave for a 0, two half as long for a 1
			int halves = bits.charAt(b) == '1' ? 2 : 1;
			for (int h = 0; h < halves; h++) {
				double length = bitSamples / halves;
				// Every sample whose centre lies in [start, start+length) gets the half-sine of
				// the current sign; the 2*i bound keeps rounding from writing past the buffer.
				for (int i = (int) Math.ceil(start - 0.5); i + 0.5 < start + length && 2 * i < pcm.length; i++) {
					put(pcm, i, sign * Math.sin(Math.PI * (i + 0.5 - start) / length));
				}
				start += length;
				// Flipping the sign after every half-wave gives the zero crossing at each bit
				// start, and the extra one in the middle of a 1.
				sign = -sign;
			}
		}
		return pcm;
	}

	private static byte[] silence(int samples) {
		byte[] pcm = new byte[2 * samples];
		Arrays.fill(pcm, (byte) 128);
		return pcm;
	}

	private static void put(byte[] pcm, int sample, double value) {
		// Adding 128 maps signed values to unsigned 8-bit; with amplitude 100 the bytes stay
		// within 28..228.
		pcm[2 * sample] = pcm[2 * sample + 1] = (byte) (128 + Math.round(value));
	}
}
