/*
 * Checks the card-reader driver's framing from end to end. Commands built by CommandPacketBuilder
 * are played back through a ToneDecoder as 8-bit PCM and must decode to the expected hex frame.
 * ResponseDecoder is given hand-made frames to test its field parsing and its length, CRC and
 * empty-payload checks. Each modem test gets a fresh decoder from decoder and reads frames through
 * hear, so no decoder state carries over from one signal to the next.
 */
package com.bbpos.cswiper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bbpos.cswiper.CSwiperController.DecodeResult;
import com.bbpos.cswiper.CSwiperController.PINKeyLocation;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import stubs.bbpos.CardReader;

/** The frames the driver builds and plays, and the checks on the frames it hears. */
public class FrameRulesTest {
	/**
	 * Builds a decoder at 44100 samples per second for the given bit rate, with default params and
	 * config and the lead bits from AudioUtils; the tests use 4000 for built commands and 2000 for
	 * the signal encoded at 2000.0 below.
	 */
	private static ToneDecoder decoder(int bitRate) {
		return new ToneDecoder(new ToneDecoderParams(), bitRate, 44100, new ToneDecoderConfig(), null, AudioUtils.getLeadBits());
	}

	/** The frames the decoder finds in 8-bit stereo PCM, in hex. */
	private static List<String> hear(ToneDecoder decoder, byte[] pcm) {
		// Each time processSample reports a finished frame, its bytes are collected as hex, so one
		// signal can yield several frames and a failed one yields none.
		List<String> frames = new ArrayList<>();
		// Steps two bytes at a time and reads only the first channel of each stereo pair.
		for (int i = 0; i < pcm.length; i += 2) {
			// Turns an unsigned 8-bit sample into a signed 16-bit one: byte 128 becomes 0, byte
			// 255 becomes 127 << 8 = 32512, and byte 0 becomes -32768.
			if (decoder.processSample((short) (((pcm[i] & 255) - 128) << 8))) {
				frames.add(HexUtils.toHex(decoder.getData()));
			}
		}
		return frames;
	}

	/**
	 * Each command's byte array is treated as audio and played into the decoder; the assertion
	 * demands exactly one frame, so a missing or doubled frame fails just as a wrong byte does.
	 */
	@Test
	public void builtFramesComeThroughTheModem() {
		assertEquals(Collections.singletonList("00020000"),
				hear(decoder(4000), CommandPacketBuilder.buildDeviceCommand(SwiperCommand.GET_DEVICE_INFO, false)));
		// amount 12.50 in BCD with leading zeros as F, key length, key count, then index, key and KCV
		assertEquals(Collections.singletonList("1E190000FFFF125008010000112233445566778899AABBCCDDEEFF"),
				hear(decoder(4000), CommandPacketBuilder.buildSwipeWithWkCommand(SwiperCommand.ENABLE_SWIPE_WITH_WK_AND_AMOUNT, false,
						"12.5", 1, 8, new String[]{"0011223344556677"}, new String[]{"8899AABBCCDDEEFF"})));
		// no tone header before a key location
		assertEquals(Collections.singletonList("200300000A"),
				hear(decoder(4000), CommandPacketBuilder.buildSendPinKeyLocation(SwiperCommand.SEND_PIN_KEY_LOCATION, false, PINKeyLocation.LOCATION_9)));
		// APDU length + 8, NAD and delay in BCD, APDU
		assertEquals(Collections.singletonList("21FF0000000A120000000000010000B2"),
				hear(decoder(4000), CommandPacketBuilder.buildBatchExchangeCommand(SwiperCommand.BATCH_EXCHANGE_APDU, false, true,
						"12", "00000000000100", "00B2", 2)));
	}

	@Test
	public void batchNadAndDelayAreHexDigits() {
		// The NAD A5 and the delay ending in 0F reach the frame as the same hex digits, just as
		// the previous test's 12 and ...0100 did.
		assertEquals(Collections.singletonList("21FF0000000AA50000000000000F00B2"),
				hear(decoder(4000), CommandPacketBuilder.buildBatchExchangeCommand(SwiperCommand.BATCH_EXCHANGE_APDU, false, true,
						"A5", "0000000000000F", "00B2", 2)));
	}

	@Test
	public void format60TakesItsLongMaskedPanFromThePayload() {
		// bit 6 of byte 5: masked PAN of 6 bytes; bit 6 of byte 6: the long one of 11 after it
		byte[] frame = CardReader.hex("60000000134040" + "104761730119" + "1C622588FFFFFFFFFFFFFF0123");
		HashMap<String, String> fields = new HashMap<>();
		// parseFields writes what it finds into the map; the expected value keeps the first six
		// and last four digits of the long PAN with XXXX between them, so the six-byte masked PAN
		// earlier in the frame is not the one used.
		ResponseDecoder.parseFields(frame, fields);
		assertEquals("622588XXXX0123", fields.get("maskedPAN"));
	}

	@Test
	public void decoderDropsAFrameThatIsCutOff() {
		// The first check proves that the uncut signal decodes, so the empty result below comes
		// from the cut alone.
		byte[] pcm = PacketEncoder.encode(new char[]{0xF1, 0x02, 0x01, 0x00}, 2000.0, false, 16, 100, 16);
		assertEquals(Collections.singletonList("F1020100"), hear(decoder(2000), pcm));
		ToneDecoder decoder = decoder(2000);
		// Keeps three quarters of the signal and then silences everything from the half-way point,
		// so an 8000-byte signal becomes 6000 bytes whose last 2000 are byte 128, the level that
		// hear maps to 0.
		byte[] cut = Arrays.copyOf(pcm, pcm.length * 3 / 4);
		Arrays.fill(cut, pcm.length / 2, cut.length, (byte) 128);
		assertEquals(Collections.emptyList(), hear(decoder, cut));
		// Besides emitting nothing, the decoder must have gone back to IDLE instead of waiting
		// inside the broken frame.
		assertEquals(SignalState.IDLE, decoder.getState());
	}

	@Test
	public void responsesAreCheckedForLengthCrcAndEmptyPayload() {
		byte[] ack = CardReader.frame(0xF1, new byte[]{1, 0});
		assertArrayEquals(ack, ResponseDecoder.parseResponse(ack));
		byte[] corrupt = ack.clone();
		// Changing one byte inside the frame leaves its length intact, so the failure reported has
		// to be the CRC one.
		corrupt[3] = 1;
		assertEquals(DecodeResult.DECODE_CRC_ERROR, ResponseDecoder.getDecodeResult(ResponseDecoder.parseResponse(corrupt)));
		// A frame cut to four bytes fails the length check and is reported as a communication
		// error instead.
		assertEquals(DecodeResult.DECODE_COMM_ERROR, ResponseDecoder.getDecodeResult(ResponseDecoder.parseResponse(Arrays.copyOf(ack, 4))));
		// A 74-byte frame that starts with 0x53 and holds only zeros after it, with a valid CRC
		// appended, is classed as a failed swipe.
		assertEquals(DecodeResult.DECODE_SWIPE_FAIL, ResponseDecoder.getDecodeResult(ResponseDecoder.parseResponse(CardReader.withCrc(Arrays.copyOf(new byte[]{0x53}, 74)))));
		// a length byte of 128 or more counts unsigned
		byte[] response = new byte[200];
		Arrays.fill(response, (byte) 0x90);
		// Read as a signed Java byte, a body length of 200 would be -56; the frame must still come
		// back whole.
		byte[] apdu = CardReader.frame(0x1B, response);
		assertArrayEquals(apdu, ResponseDecoder.parseResponse(apdu));
	}

	@Test
	public void exchangeDataAnswersCarryAPairOfCrc16s() {
		byte[] answer = CardReader.frame(0x22, CardReader.exchangeBody(0, new byte[]{1, 2}));
		assertEquals("0102", ResponseDecoder.parseCmdSetData(answer).get("data"));
		// Flipping the low bit of the second-to-last byte breaks the trailing check, and
		// parseCmdSetData then answers null instead of a map.
		answer[answer.length - 2] ^= 1;
		assertNull(ResponseDecoder.parseCmdSetData(answer));
	}
}
