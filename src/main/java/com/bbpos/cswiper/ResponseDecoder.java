/*
 * Decodes reply frames from a card reader. parseResponse matches a frame's first byte against the
 * CommandCode values, checks its length and trailing 8-bit checksum, and returns either a trimmed
 * copy or a one-byte status (240, 253, 254 or 255), which getDecodeResult maps to a DecodeResult.
 * For format 60 it also decrypts the block starting at byte 7 with keyBytes and splices the plain
 * bytes back in, and parseFields expects that spliced frame. parseFields then splits a card-data
 * frame into named strings in a map supplied by the caller, with the layout chosen by the first
 * byte; hasRequiredFields and removeInvalidEntries check and prune that map, where null or "-1"
 * marks an absent value. The other static helpers read version, voltage, KSN, APDU and command-set
 * payloads from other kinds of reply.
 */
package com.bbpos.cswiper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Stateless except for keyBytes; every method is static and works on the byte array it is given,
 * reading each byte as unsigned through & 255.
 */
final class ResponseDecoder {
    /**
     * Key handed to HexUtils.process to turn the format-60 encrypted block into plain bytes; it is
     * static, so every call and thread shares it.
     */
    private static byte[] keyBytes = new byte[] {};
    /**
     * Shared zero-length result for null input, so parseResponse never returns null.
     */
    private static final byte[] EMPTY_BYTES = new byte[0];

    /**
     * Returns a copy of exactly expectedLength(data) bytes when the first byte names a command
     * code and the checksum holds, so any bytes after the frame are dropped. Otherwise it returns
     * one status byte. For example, a known non-exchange code with data[1] = 5 gives an expected
     * length of 3 + 5 = 8: bytes 0 to 6 are checksummed, the result is compared with byte 7, and 8
     * bytes are copied.
     */
    static byte[] parseResponse(byte[] data) {
        if (data == null) {
            return EMPTY_BYTES;
        }

        // Set when a code matched and enough bytes were present but the checksum failed, so the
        // final return picks 254 (CRC error) instead of 253.
        boolean crcError = false;
        if (data.length > 0) {
            CommandCode[] codes = CommandCode.values();
            int count = codes.length;

            // Walks every CommandCode and returns on the first one whose code equals data[0] and
            // whose frame checks out; a checksum failure lets the loop go on to later codes.
            for(int i = 0; i < count; ++i) {
                CommandCode code = codes[i];
                byte[] newData = null;
                // expectedLength returns -1 when the frame is too short to hold its own length
                // field, which makes this test fail and skips the code.
                if ((data[0] & 255) == code.getCode() && expectedLength(data) > 0 && data.length >= expectedLength(data)) {
                    if (expectedLength(data) > 0 && data.length >= expectedLength(data)) {
                        // The checksum covers every byte before the last byte of the expected
                        // frame, and that last byte holds the value it must equal.
                        byte checksum = computeChecksum8(data, expectedLength(data) - 1);
                        if (checksum == data[expectedLength(data) - 1]) {
                            if ((data[0] & 255) == CommandCode.FORMAT_ID_60.getCode()) {
                                // A non-zero byte 1 in a format-60 frame is reported as 253, the
                                // same status as a communication error.
                                if ((data[1] & 255) != 0) {
                                    newData = singleByte(253);
                                } else {
                                    // Block length comes from big-endian bytes 3 and 4, and the
                                    // block starts at byte 7. For example, bytes 0x00 0x50 copy 80
                                    // bytes from indices 7 to 86; expectedLength was 8 + 80 = 88,
                                    // so index 87 held the outer checksum.
                                    byte[] encData = new byte[((data[3] & 255) << 8 | data[4] & 255)];
                                    System.arraycopy(data, 7, encData, 0, encData.length);
                                    byte[] decData = HexUtils.process(keyBytes, encData);
                                    // The decrypted bytes are rejected when they are null or
                                    // empty, more than one byte longer than the ciphertext, or
                                    // when their own last byte does not match the checksum of the
                                    // bytes before it.
                                    if (decData == null || decData.length == 0 || decData.length > encData.length + 1 || computeChecksum8(decData, decData.length - 1) != decData[decData.length - 1]) {
                                        newData = singleByte(253);
                                    } else {
                                        // The result keeps the 7-byte header and then the
                                        // decrypted bytes. Its size is fixed at 7 + ciphertext
                                        // length + 1, so when the decrypted data is shorter, the
                                        // tail stays zero.
                                        newData = new byte[7 + encData.length + 1];
                                        System.arraycopy(data, 0, newData, 0, 7);
                                        System.arraycopy(decData, 0, newData, 7, decData.length);
                                    }
                                }
                            } else {
                                // For every other code the frame is copied unchanged, up to its
                                // expected length.
                                newData = new byte[expectedLength(data)];
                                System.arraycopy(data, 0, newData, 0, expectedLength(data));
                            }

                            // Dropping two hex characters from each end removes the first byte
                            // (the code) and the last byte, so only the bytes between them are
                            // tested for zeros.
                            String hex = HexUtils.toHex(newData);
                            if (hex.length() > 2) {
                                hex = hex.substring(2, hex.length() - 2);
                            }

                            // A payload made only of zeros counts as a failed swipe
                            if (Pattern.matches("0{" + hex.length() + "}", hex)) {
                                // 255 is the value getDecodeResult maps to DECODE_SWIPE_FAIL.
                                return singleByte(255);
                            }

                            return newData;
                        }

                        // The checksum failed for this code; the loop goes on and the failure is
                        // remembered for the final status.
                        crcError = true;
                    }
                }
            }

            // Reached only when no code produced a valid frame, so a leading 240 or 255 byte is
            // passed on as its own one-byte status.
            if (isStatus240(data)) {
                return singleByte(240);
            }

            if (isSwipeFailure(data)) {
                return singleByte(255);
            }
        }

        // An empty array also ends here, and since no code was tried it gets 253
        // (DECODE_COMM_ERROR); 254 maps to DECODE_CRC_ERROR.
        return crcError ? singleByte(254) : singleByte(253);
    }

    /**
     * Fills fields from a frame already checked by parseResponse, with the branch chosen by
     * data[0]; a first byte that matches no branch leaves the map untouched. Any exception is
     * caught and printed, and entries written before it stay in the map. Slice helpers return
     * null, and single-byte reads return -1, when they run past the end, and removeInvalidEntries
     * later drops those values.
     */
    static void parseFields(byte[] data, HashMap<String, String> fields) {
        try {
            // In each branch, arr[i] is the width of the i-th field: offset is advanced by arr[i]
            // after field i is read, so each field starts where the previous one ended.
            int[] arr;
            // Format 34: after the formatID entry come the masked PAN, the expiry date, a hex
            // slice, two single unsigned bytes and the encrypted tracks, in that order.
            if ((data[0] & 255) == CommandCode.FORMAT_ID_34.getCode()) {
                arr = new int[]{};
                // getFormatId gives two hex digits of the first byte, except that 06 and 08 are
                // reported as 36 and 38.
                fields.put("formatID", getFormatId(data));
                int offset = 0;
                offset += arr[0];
                fields.put("maskedPAN", parseMaskedPan(data, offset, arr[1]));
                offset += arr[1];
                fields.put("expiryDate", parseExpiryDate(data, offset, arr[2]));
                offset += arr[2];
                fields.put("", toHexSlice(data, offset, arr[3]));
                offset += arr[3];
                // A single byte read past the end gives -1, stored as the string "-1", which
                // removeInvalidEntries and hasRequiredFields treat as absent.
                fields.put("", Integer.toString(getUnsignedByte(data, offset)));
                offset += arr[4];
                fields.put("", Integer.toString(getUnsignedByte(data, offset)));
                offset += arr[5];
                // For most formats parseEncryptedTracks uses the given width; formats 39, 41 and
                // 43 work out their own length from the two bytes just before offset.
                fields.put("encTracks", parseEncryptedTracks(data, offset, arr[6]));
            } else if ((data[0] & 255) == CommandCode.FORMAT_ID_36.getCode()) {
                arr = new int[]{};
                fields.put("formatID", getFormatId(data));
                int offset = 0;
                offset += arr[0];
                fields.put("maskedPAN", parseMaskedPan(data, offset, arr[1]));
                offset += arr[1];
                fields.put("expiryDate", parseExpiryDate(data, offset, arr[2]));
                offset += arr[2];
                fields.put("cardholderName", parseCardholderName(data, offset, arr[3]));
                offset += arr[3];
                fields.put("", toHexSlice(data, offset, arr[4]));
                offset += arr[4];
                fields.put("", Integer.toString(getUnsignedByte(data, offset)));
                offset += arr[5];
                fields.put("", Integer.toString(getUnsignedByte(data, offset)));
                offset += arr[6];
                fields.put("encTracks", parseEncryptedTracks(data, offset, arr[7]));
            } else if ((data[0] & 255) == CommandCode.FORMAT_ID_38.getCode()) {
                arr = new int[]{};
                fields.put("formatID", getFormatId(data));
                int offset = 0;
                offset += arr[0];
                fields.put("maskedPAN", parseMaskedPan(data, offset, arr[1]));
                offset += arr[1];
                fields.put("expiryDate", parseExpiryDate(data, offset, arr[2]));
                offset += arr[2];
                fields.put("cardholderName", parseCardholderName(data, offset, arr[3]));
                offset += arr[3];
                fields.put("", toHexSlice(data, offset, arr[4]));
                offset += arr[4];
                fields.put("", Integer.toString(getUnsignedByte(data, offset)));
                offset += arr[5];
                fields.put("", Integer.toString(getUnsignedByte(data, offset)));
                offset += arr[6];
                fields.put("encTracks", parseEncryptedTracks(data, offset, arr[7]));
            } else if ((data[0] & 255) == CommandCode.FORMAT_ID_39.getCode()) {
                arr = new int[]{};
                fields.put("formatID", getFormatId(data));
                int offset = 0;
                offset += arr[0];
                fields.put("maskedPAN", parseMaskedPan(data, offset, arr[1]));
                offset += arr[1];
                fields.put("expiryDate", parseExpiryDate(data, offset, arr[2]));
                offset += arr[2];
                fields.put("randomNumber", toHexSlice(data, offset, arr[3]));
                offset += arr[3];
                fields.put("", toHexSlice(data, offset, arr[4]));
                offset += arr[4];
                fields.put("", Integer.toString(getUnsignedByte(data, offset)));
                offset += arr[5];
                fields.put("", Integer.toString(getUnsignedByte(data, offset)));
                offset += arr[6];
                fields.put("encTracks", parseEncryptedTracks(data, offset, arr[7]));
            } else if ((data[0] & 255) == CommandCode.FORMAT_ID_40.getCode()) {
                arr = new int[]{};
                fields.put("formatID", getFormatId(data));
                int offset = 0;
                offset += arr[0];
                fields.put("maskedPAN", parseDigits(data, offset, arr[1]));
                offset += arr[1];
                fields.put("expiryDate", parseExpiryDate(data, offset, arr[2]));
                offset += arr[2];
                fields.put("", toHexSlice(data, offset, arr[3]));
                offset += arr[3];
                fields.put("", Integer.toString(getUnsignedByte(data, offset)));
                offset += arr[4];
                fields.put("", Integer.toString(getUnsignedByte(data, offset)));
                offset += arr[5];
                fields.put("encTracks", parseEncryptedTracks(data, offset, arr[6]));
            } else if ((data[0] & 255) == CommandCode.FORMAT_ID_41.getCode()) {
                arr = new int[]{};
                fields.put("formatID", getFormatId(data));
                int offset = 0;
                offset += arr[0];
                fields.put("maskedPAN", parseDigits(data, offset, arr[1]));
                offset += arr[1];
                fields.put("expiryDate", parseExpiryDate(data, offset, arr[2]));
                offset += arr[2];
                fields.put("randomNumber", toHexSlice(data, offset, arr[3]));
                offset += arr[3];
                // Only half of the arr[4] width is read as hex here, but offset still advances by
                // the full arr[4].
                fields.put("", toHexSlice(data, offset, arr[4] / 2));
                offset += arr[4];
                fields.put("", Integer.toString(getUnsignedByte(data, offset)));
                offset += arr[5];
                fields.put("", Integer.toString(getUnsignedByte(data, offset)));
                offset += arr[6];
                fields.put("encTracks", parseEncryptedTracks(data, offset, arr[7]));
            } else if ((data[0] & 255) == CommandCode.FORMAT_ID_42.getCode()) {
                arr = new int[]{};
                fields.put("formatID", getFormatId(data));
                int offset = 0;
                offset += arr[0];
                fields.put("maskedPAN", parseDigits(data, offset, arr[1]));
                offset += arr[1];
                fields.put("expiryDate", parseExpiryDate(data, offset, arr[2]));
                offset += arr[2];
                fields.put("cardholderName", parseCardholderName(data, offset, arr[3]));
                offset += arr[3];
                fields.put("", toHexSlice(data, offset, arr[4]));
                offset += arr[4];
                fields.put("", Integer.toString(getUnsignedByte(data, offset)));
                offset += arr[5];
                fields.put("", Integer.toString(getUnsignedByte(data, offset)));
                offset += arr[6];
                fields.put("encTracks", parseEncryptedTracks(data, offset, arr[7]));
            } else if ((data[0] & 255) == CommandCode.FORMAT_ID_43.getCode()) {
                arr = new int[]{};
                fields.put("formatID", getFormatId(data));
                int offset = 0;
                offset += arr[0];
                fields.put("maskedPAN", parseDigits(data, offset, arr[1]));
                offset += arr[1];
                fields.put("expiryDate", parseExpiryDate(data, offset, arr[2]));
                offset += arr[2];
                fields.put("", toHexSlice(data, offset, arr[3]));
                offset += arr[3];
                fields.put("", Integer.toString(getUnsignedByte(data, offset)));
                offset += arr[4];
                fields.put("", Integer.toString(getUnsignedByte(data, offset)));
                offset += arr[5];
                fields.put("encTracks", parseEncryptedTracks(data, offset, arr[6]));
                offset += arr[6];
                fields.put("mac", toHexSlice(data, offset, arr[7]));
            } else if ((data[0] & 255) == CommandCode.FORMAT_ID_44.getCode()) {
                arr = new int[]{};
                fields.put("formatID", getFormatId(data));
                int offset = 0;
                offset += arr[0];
                fields.put("maskedPAN", parseDigits(data, offset, arr[1]));
                offset += arr[1];
                fields.put("expiryDate", parseExpiryDate(data, offset, arr[2]));
                offset += arr[2];
                fields.put("", toHexSlice(data, offset, arr[3]));
                offset += arr[3];
                int rLen = getUnsignedByte(data, offset);
                offset += arr[4];
                int q_len = getUnsignedByte(data, offset);
                offset += arr[5];
                fields.put("", Integer.toString(rLen));
                fields.put("", Integer.toString(q_len));
                fields.put("encTracks", parseEncryptedTracks(data, offset, arr[6]));
            } else if ((data[0] & 255) == CommandCode.FORMAT_ID_46.getCode()) {
                arr = new int[]{};
                fields.put("formatID", getFormatId(data));
                int offset = 0;
                offset += arr[0];
                fields.put("maskedPAN", parseDigits(data, offset, arr[1]));
                offset += arr[1];
                fields.put("expiryDate", parseExpiryDate(data, offset, arr[2]));
                offset += arr[2];
                fields.put("", toHexSlice(data, offset, arr[3]));
                offset += arr[3];
                int rLen = getUnsignedByte(data, offset);
                offset += arr[4];
                int q_len = getUnsignedByte(data, offset);
                offset += arr[5];
                fields.put("", Integer.toString(rLen));
                fields.put("", Integer.toString(q_len));
                if (rLen != 255 && rLen > 0) {
                    // Track 2 spans 2 + rLen bytes; for example, rLen 24 reads 26 bytes. It is
                    // skipped when rLen is 0 or 255, and for format 46 parseEncTrack2 converts the
                    // hex to ASCII.
                    fields.put("encTrack2", parseEncTrack2(data, offset, 2 + rLen));
                }

                // offset moves by the fixed arr[6] width whether or not track 2 was read, so track
                // 3's position does not depend on rLen.
                offset += arr[6];
                if (q_len != 255 && q_len > 0) {
                    // Track 3 spans 4 + q_len bytes and is skipped when q_len is 0 or 255.
                    fields.put("encTrack3", parseEncTrack3(data, offset, 4 + q_len));
                }

                offset += arr[7];
                fields.put("randomNumber", toHexSlice(data, offset, arr[8]));
            } else if ((data[0] & 255) == CommandCode.FORMAT_ID_47.getCode()) {
                arr = new int[]{};
                fields.put("formatID", getFormatId(data));
                int offset = 0;
                offset += arr[0];
                fields.put("maskedPAN", parseDigits(data, offset, arr[1]));
                offset += arr[1];
                fields.put("expiryDate", parseExpiryDate(data, offset, arr[2]));
                offset += arr[2];
                int rLen = getUnsignedByte(data, offset);
                offset += arr[3];
                int q_len = getUnsignedByte(data, offset);
                offset += arr[4];
                fields.put("", Integer.toString(rLen));
                fields.put("", Integer.toString(q_len));
                if (rLen != 255 && rLen > 0) {
                    // Division runs before the shift, so (rLen + 7) / 8 << 3 rounds up to a
                    // multiple of 8: rLen 37 gives 44 / 8 = 5, then 5 << 3 = 40 bytes.
                    fields.put("encTrack2", parseEncTrack2(data, offset, (rLen + 7) / 8 << 3));
                }

                offset += arr[5];
                if (q_len != 255 && q_len > 0) {
                    fields.put("encTrack3", parseEncTrack3(data, offset, (q_len + 7) / 8 << 3));
                }
            } else if ((data[0] & 255) == CommandCode.FORMAT_ID_48.getCode()) {
                arr = new int[]{};
                fields.put("formatID", getFormatId(data));
                int offset = 0;
                offset += arr[0];
                fields.put("maskedPAN", parseMaskedPan(data, offset, arr[1]));
                offset += arr[1];
                fields.put("expiryDate", parseExpiryDate(data, offset, arr[2]));
                offset += arr[2];
                fields.put("", toHexSlice(data, offset, arr[3]));
                offset += arr[3];
                fields.put("", Integer.toString(getUnsignedByte(data, offset)));
                offset += arr[4];
                fields.put("", Integer.toString(getUnsignedByte(data, offset)));
                offset += arr[5];
                fields.put("encTracks", parseEncryptedTracks(data, offset, arr[6]));
            } else if ((data[0] & 255) == CommandCode.FORMAT_ID_50.getCode()) {
                arr = new int[]{};
                fields.put("formatID", getFormatId(data));
                int offset = 0;
                offset += arr[0];
                fields.put("maskedPAN", parseDigits(data, offset, arr[1]));
                offset += arr[1];
                fields.put("expiryDate", parseExpiryDate(data, offset, arr[2]));
                offset += arr[2];
                fields.put("randomNumber", toHexSlice(data, offset, arr[3]));
                offset += arr[3];
                fields.put("", toHexSlice(data, offset, arr[4]));
                offset += arr[4];
                fields.put("", Integer.toString(getUnsignedByte(data, offset)));
                offset += arr[5];
                fields.put("", Integer.toString(getUnsignedByte(data, offset)));
                offset += arr[6];
                fields.put("encTracks", parseEncryptedTracks(data, offset, arr[7]));
            } else if ((data[0] & 255) == CommandCode.FORMAT_ID_51.getCode()) {
                arr = new int[]{};
                fields.put("formatID", getFormatId(data));
                int offset = 0;
                offset += arr[0];
                fields.put("maskedPAN", parseMaskedPan(data, offset, arr[1]));
                offset += arr[1];
                fields.put("expiryDate", parseExpiryDate(data, offset, arr[2]));
                offset += arr[2];
                fields.put("partialTrack", parsePartialTrack(data, offset, arr[3]));
                fields.put("cardholderName", parseCardholderName(data, offset, arr[3]));
                offset += arr[3];
                fields.put("", toHexSlice(data, offset, arr[4]));
                offset += arr[4];
                fields.put("", Integer.toString(getUnsignedByte(data, offset)));
                offset += arr[5];
                fields.put("", Integer.toString(getUnsignedByte(data, offset)));
                offset += arr[6];
                fields.put("encTracks", parseEncryptedTracks(data, offset, arr[7]));
            } else if ((data[0] & 255) == CommandCode.FORMAT_ID_52.getCode()) {
                arr = new int[]{};
                fields.put("formatID", getFormatId(data));
                int offset = 0;
                offset += arr[0];
                fields.put("maskedPAN", parseMaskedPan(data, offset, arr[1]));
                offset += arr[1];
                fields.put("expiryDate", parseExpiryDate(data, offset, arr[2]));
                offset += arr[2];
                fields.put("cardholderName", parseCardholderName(data, offset, arr[3]));
                offset += arr[3];
                fields.put("", toHexSlice(data, offset, arr[4]));
                offset += arr[4];
                fields.put("", Integer.toString(getUnsignedByte(data, offset)));
                offset += arr[5];
                fields.put("", Integer.toString(getUnsignedByte(data, offset)));
                offset += arr[6];
                fields.put("encTracks", parseEncryptedTracks(data, offset, arr[7]));
                offset += arr[7];
                fields.put("serviceCode", parseServiceCode(data, offset, arr[8]));
            } else if ((data[0] & 255) == CommandCode.FORMAT_ID_53.getCode()) {
                // Format 53 skips two single bytes and takes 72 bytes of encrypted tracks starting
                // at index 2; the frame must be at least 74 bytes long, or encTracks is null.
                arr = new int[]{1, 1, 72};
                fields.put("formatID", getFormatId(data));
                int offset = 0;
                offset += arr[0];
                offset += arr[1];
                fields.put("encTracks", parseEncryptedTracks(data, offset, arr[2]));
            } else if ((data[0] & 255) == CommandCode.FORMAT_ID_55.getCode()) {
                arr = new int[]{};
                fields.put("formatID", getFormatId(data));
                int offset = 0;
                offset += arr[0];
                fields.put("maskedPAN", parseDigits(data, offset, arr[1]));
                offset += arr[1];
                fields.put("expiryDate", parseExpiryDate(data, offset, arr[2]));
                offset += arr[2];
                fields.put("encWorkingKey", toHexSlice(data, offset, arr[3]));
                offset += arr[3];
                fields.put("", toHexSlice(data, offset, arr[4]));
                offset += arr[4];
                int rLen = getUnsignedByte(data, offset);
                offset += arr[5];
                int q_len = getUnsignedByte(data, offset);
                offset += arr[6];
                fields.put("", Integer.toString(rLen));
                fields.put("", Integer.toString(q_len));
                if (rLen != 255 && rLen > 0) {
                    fields.put("encTrack2", parseEncTrack2(data, offset, (rLen + 7) / 8 << 3));
                }

                offset += arr[7];
                if (q_len != 255 && q_len > 0) {
                    fields.put("encTrack3", parseEncTrack3(data, offset, (q_len + 7) / 8 << 3));
                }
            } else if ((data[0] & 255) == CommandCode.FORMAT_ID_56.getCode()) {
                arr = new int[]{};
                fields.put("formatID", getFormatId(data));
                int offset = 0;
                offset += arr[0];
                fields.put("maskedPAN", parseMaskedPan(data, offset, arr[1]));
                offset += arr[1];
                fields.put("expiryDate", parseExpiryDate(data, offset, arr[2]));
                offset += arr[2];
                fields.put("", toHexSlice(data, offset, arr[3]));
                offset += arr[3];
                fields.put("", Integer.toString(getUnsignedByte(data, offset)));
                offset += arr[4];
                fields.put("", Integer.toString(getUnsignedByte(data, offset)));
                offset += arr[5];
                fields.put("encTracks", parseEncryptedTracks(data, offset, arr[6]));
                offset += arr[6];
                fields.put("serviceCode", parseServiceCode(data, offset, arr[7]));
            } else if ((data[0] & 255) == CommandCode.FORMAT_ID_57.getCode()) {
                arr = new int[]{};
                fields.put("formatID", getFormatId(data));
                int offset = 0;
                offset += arr[0];
                fields.put("maskedPAN", parseMaskedPan(data, offset, arr[1]));
                offset += arr[1];
                fields.put("expiryDate", parseExpiryDate(data, offset, arr[2]));
                offset += arr[2];
                fields.put("cardholderName", parseCardholderName(data, offset, arr[3]));
                offset += arr[3];
                fields.put("", toHexSlice(data, offset, arr[4]));
                offset += arr[4];
                fields.put("", Integer.toString(getUnsignedByte(data, offset)));
                offset += arr[5];
                fields.put("", Integer.toString(getUnsignedByte(data, offset)));
                offset += arr[6];
                fields.put("encTracks", parseEncryptedTracks(data, offset, arr[7]));
                offset += arr[7];
                fields.put("serviceCode", parseServiceCode(data, offset, arr[8]));
            } else if ((data[0] & 255) == CommandCode.FORMAT_ID_58.getCode()) {
                arr = new int[]{};
                fields.put("formatID", getFormatId(data));
                int offset = 0;
                offset += arr[0];
                fields.put("maskedPAN", parseMaskedPan(data, offset, arr[1]));
                offset += arr[1];
                fields.put("expiryDate", parseExpiryDate(data, offset, arr[2]));
                offset += arr[2];
                fields.put("", toHexSlice(data, offset, arr[3]));
                offset += arr[3];
                fields.put("", Integer.toString(getUnsignedByte(data, offset)));
                offset += arr[4];
                fields.put("", Integer.toString(getUnsignedByte(data, offset)));
                offset += arr[5];
                fields.put("encTracks", parseEncryptedTracks(data, offset, arr[6]));
                offset += arr[6];
                fields.put("serviceCode", parseServiceCode(data, offset, arr[7]));
            } else if ((data[0] & 255) == CommandCode.FORMAT_ID_59.getCode()) {
                arr = new int[]{};
                fields.put("formatID", getFormatId(data));
                int offset = 0;
                offset += arr[0];
                fields.put("maskedPAN", parseMaskedPan(data, offset, arr[1]));
                offset += arr[1];
                fields.put("expiryDate", parseExpiryDate(data, offset, arr[2]));
                offset += arr[2];
                fields.put("", toHexSlice(data, offset, arr[3]));
                offset += arr[3];
                fields.put("", Integer.toString(getUnsignedByte(data, offset)));
                offset += arr[4];
                fields.put("", Integer.toString(getUnsignedByte(data, offset)));
                offset += arr[5];
                fields.put("encTracks", parseEncryptedTracks(data, offset, arr[6]));
                offset += arr[6];
                fields.put("serviceCode", parseServiceCode(data, offset, arr[7]));
            } else if ((data[0] & 255) == CommandCode.FORMAT_ID_60.getCode()) {
                // Format 60 relies on the frame as rebuilt by parseResponse, where the bytes from
                // index 7 onward are the decrypted block and bytes 3 and 4 still give its length.
                fields.put("formatID", getFormatId(data));
                int byte5 = data[5] & 255;
                int byte6 = data[6] & 255;
                byte[] encData = new byte[((data[3] & 255) << 8 | data[4] & 255)];
                System.arraycopy(data, 7, encData, 0, encData.length);
                byte dataFormatID = 0;
                int offset = 0;
                // The bits of byte5 and byte6 tell which fields are present
                if (isBitSet(byte5, 7)) {
                    // The first byte of the block is kept as dataFormatID, and two bytes are
                    // skipped; its 0x40 bit later picks the size of the track-2 record.
                    dataFormatID = encData[0];
                    offset += 2;
                }

                if (isBitSet(byte5, 6)) {
                    // A 6-byte PAN field makes parseMaskedPan show 3 leading bytes in clear, fill
                    // the middle with X, and end with 2 bytes (the last four digits).
                    fields.put("maskedPAN", parseMaskedPan(encData, offset, 6));
                    offset += 6;
                }

                String str;
                if (isBitSet(byte5, 5)) {
                    str = parseExpiryDate(encData, offset, 2);
                    // parseExpiryDate puts the second byte's digits first, and swapping the halves
                    // undoes that: bytes 0x12 0x34 become "3412" and then "1234".
                    fields.put("expiryDate", str.substring(2) + str.substring(0, 2));
                    offset += 2;
                }

                if (isBitSet(byte5, 4)) {
                    // The name field is a fixed 26 bytes; only the text before the first '^' is
                    // kept.
                    fields.put("cardholderName", parseCardholderName(encData, offset, 26));
                    offset += 26;
                }

                if (isBitSet(byte5, 3)) {
                    // The 2-byte field becomes four hex digits, of which the first three are kept.
                    fields.put("serviceCode", parseServiceCode(encData, offset, 2));
                    offset += 2;
                }

                int len;
                if (isBitSet(byte5, 2)) {
                    // The length byte is halved to get a byte count: a length byte of 20 reads 10
                    // bytes, and offset then skips the length byte plus those 10.
                    len = (encData[offset] & 255) / 2;
                    ++offset;
                    fields.put("", toHexSlice(encData, offset, len));
                    offset += len;
                }

                if (isBitSet(byte5, 1)) {
                    // Track 1 is a length byte, stored as text, followed by a fixed 80-byte field,
                    // so 81 bytes are skipped whatever the length says.
                    len = encData[offset] & 255;
                    str = toHexSlice(encData, offset + 1, 80);
                    fields.put("", Integer.toString(len));
                    fields.put("encTrack1", str);
                    offset += 81;
                }

                if (isBitSet(byte5, 0)) {
                    len = encData[offset] & 255;
                    boolean f128 = (dataFormatID & 64) == 64;
                    // L counts the length byte too, so the track-2 field is 48 bytes when
                    // dataFormatID has bit 0x40 set and 40 bytes otherwise.
                    int L = f128 ? 49 : 41;
                    str = parseEncTrack2(encData, offset + 1, L - 1);
                    fields.put("", Integer.toString(len));
                    fields.put("encTrack2", str);
                    offset += L;
                }

                if (isBitSet(byte6, 7)) {
                    len = encData[offset] & 255;
                    // Track 3 is a length byte followed by a fixed 112-byte field.
                    str = parseEncTrack3(encData, offset + 1, 112);
                    fields.put("", Integer.toString(len));
                    fields.put("encTrack3", str);
                    offset += 112 + 1;
                }

                if (isBitSet(byte6, 6)) {
                    // When bit 6 of byte6 is set, an 11-byte PAN field replaces any maskedPAN
                    // stored earlier; it is the last field, so offset is not advanced.
                    fields.put("maskedPAN", parseMaskedPan(encData, offset, 11));
                }
            } else if ((data[0] & 255) == CommandCode.FORMAT_ID_61.getCode()) {
                // Format 61 uses fixed header positions: the two track lengths at bytes 6 and 7
                // and the PAN length at byte 10, with variable data from byte 11.
                int rLen = getUnsignedByte(data, 6);
                int q_len = getUnsignedByte(data, 7);
                int convertedQLen = 0;
                // The q_len byte counts as zero only when DeviceConfig mode 7 is on and the byte
                // is 255; in every other case its value is used.
                if (!DeviceConfig.isMode(7) || q_len != 255) {
                    convertedQLen = q_len;
                }

                int maskedPanLength = getUnsignedByte(data, 10);
                int offset = 11;
                // Fields follow one another from byte 11. For example, rLen 40, q_len 0 and PAN
                // length 16 give tracks at 11 to 50, random number at 51 to 54, an 18-byte block
                // at 55 to 72, PAN at 73 to 88, expiry at 89 to 92 and MAC at 93 to 100.
                String encTracks = parseEncryptedTracks(data, offset, rLen + convertedQLen);
                offset += rLen + convertedQLen;
                String randomNumber = toHexSlice(data, offset, 4);
                offset += 4;
                String block14 = toHexSlice(data, offset, 18);
                offset += 18;
                // The PAN and expiry date are stored as ASCII text here, not as packed digits as
                // in the other formats.
                String maskedPAN = toStringSlice(data, offset, maskedPanLength);
                offset += maskedPanLength;
                String expiryDate = toStringSlice(data, offset, 4);
                offset += 4;
                String mac = toHexSlice(data, offset, 8);
                // Every value is read first and then stored together, so an exception thrown while
                // reading leaves none of the format-61 entries in the map.
                fields.put("formatID", getFormatId(data));
                // finalMessage is the hex of data[1] bytes starting at index 2; hasRequiredFields
                // needs only this entry for format 61.
                fields.put("finalMessage", toHexSlice(data, 2, getUnsignedByte(data, 1)));
                fields.put("", Integer.toString(rLen));
                fields.put("", Integer.toString(convertedQLen));
                fields.put("encTracks", encTracks);
                fields.put("randomNumber", randomNumber);
                fields.put("", block14);
                fields.put("maskedPAN", maskedPAN);
                fields.put("expiryDate", expiryDate);
                fields.put("mac", mac);
            }

        } catch (Exception e) {
            // The exception is only printed; callers see a partly filled map and depend on
            // hasRequiredFields to notice.
            e.printStackTrace();
        }
    }

    /**
     * For a COMMAND_GET_EPB reply, takes 10 bytes from index 2 when byte 1 is 18 and 8 bytes
     * otherwise, then 8 bytes at index 12, the random number at index 20 and the PIN length at
     * index 28. For any other reply every value is null and pinLength is "-1", so
     * removeInvalidEntries would drop them all.
     */
    static void parseEpbFields(byte[] data, HashMap<String, String> fields) {
        fields.put("", (data[0] & 255) == CommandCode.COMMAND_GET_EPB.getCode() ? ((data[1] & 255) == 18 ? HexUtils.toHex(data, 2, 10) : HexUtils.toHex(data, 2, 8)) : null);
        fields.put("", (data[0] & 255) == CommandCode.COMMAND_GET_EPB.getCode() ? HexUtils.toHex(data, 12, 8) : null);
        fields.put("randomNumber", (data[0] & 255) == CommandCode.COMMAND_GET_EPB.getCode() ? HexUtils.toHex(data, 20, 8) : null);
        // The PIN length needs at least 29 bytes; a shorter EPB reply gives "-1".
        fields.put("pinLength", Integer.toString((data[0] & 255) == CommandCode.COMMAND_GET_EPB.getCode() && data.length > 28 ? data[28] & 255 : -1));
    }

    /**
     * Decides, by format byte, whether parseFields produced every entry that format needs; for the
     * PIN-related entries a value of "-1" counts as absent. Formats 44 and 60 always pass, 61
     * needs only finalMessage, and an unlisted format fails.
     */
    static boolean hasRequiredFields(byte[] data, HashMap<String, String> fields) {
        String formatID = fields.get("");
        String encTracks = fields.get("encTracks");
        String ksn = fields.get("");
        String encPIN = fields.get("");
        String pinLength = fields.get("");
        String randomNumber = fields.get("randomNumber");
        String mac = fields.get("mac");
        String maskedPAN = fields.get("maskedPAN");
        String expiryDate = fields.get("expiryDate");
        String cardholderName = fields.get("cardholderName");
        String partialTrack = fields.get("partialTrack");
        String encWorkingKey = fields.get("encWorkingKey");
        // Formats 36, 38, 42, 52 and 57 need a cardholder name besides the tracks, PAN, expiry
        // date and key values.
        if ((data[0] & 255) == CommandCode.FORMAT_ID_36.getCode() || (data[0] & 255) == CommandCode.FORMAT_ID_38.getCode() || (data[0] & 255) == CommandCode.FORMAT_ID_42.getCode() || (data[0] & 255) == CommandCode.FORMAT_ID_52.getCode() || (data[0] & 255) == CommandCode.FORMAT_ID_57.getCode()) {
            return formatID != null && encTracks != null && maskedPAN != null && expiryDate != null && cardholderName != null && ksn != null && !ksn.equalsIgnoreCase("-1") && encPIN != null && !encPIN.equalsIgnoreCase("-1");
        } else if ((data[0] & 255) != CommandCode.FORMAT_ID_34.getCode() && (data[0] & 255) != CommandCode.FORMAT_ID_40.getCode() && (data[0] & 255) != CommandCode.FORMAT_ID_48.getCode() && (data[0] & 255) != CommandCode.FORMAT_ID_58.getCode() && (data[0] & 255) != CommandCode.FORMAT_ID_59.getCode()) {
            if ((data[0] & 255) == CommandCode.FORMAT_ID_46.getCode()) {
                return formatID != null && maskedPAN != null && expiryDate != null && randomNumber != null && encPIN != null && !encPIN.equalsIgnoreCase("-1") && pinLength != null && !pinLength.equalsIgnoreCase("-1");
            } else if ((data[0] & 255) == CommandCode.FORMAT_ID_51.getCode()) {
                return formatID != null && encTracks != null && maskedPAN != null && expiryDate != null && cardholderName != null && partialTrack != null;
            } else if ((data[0] & 255) != CommandCode.FORMAT_ID_39.getCode() && (data[0] & 255) != CommandCode.FORMAT_ID_41.getCode() && (data[0] & 255) != CommandCode.FORMAT_ID_50.getCode()) {
                if ((data[0] & 255) == CommandCode.FORMAT_ID_43.getCode()) {
                    return formatID != null && encTracks != null && maskedPAN != null && expiryDate != null && mac != null && encPIN != null && !encPIN.equalsIgnoreCase("-1") && pinLength != null && !pinLength.equalsIgnoreCase("-1");
                } else if ((data[0] & 255) == CommandCode.FORMAT_ID_47.getCode()) {
                    // Format 47 does not need formatID or encTracks, because its tracks are stored
                    // as separate encTrack2 and encTrack3 entries.
                    return maskedPAN != null && expiryDate != null && encPIN != null && !encPIN.equalsIgnoreCase("-1") && pinLength != null && !pinLength.equalsIgnoreCase("-1");
                } else if ((data[0] & 255) == CommandCode.FORMAT_ID_53.getCode()) {
                    return encTracks != null;
                } else if ((data[0] & 255) == CommandCode.FORMAT_ID_55.getCode()) {
                    return formatID != null && maskedPAN != null && expiryDate != null && encWorkingKey != null && encPIN != null && !encPIN.equalsIgnoreCase("-1") && pinLength != null && !pinLength.equalsIgnoreCase("-1");
                } else if ((data[0] & 255) == CommandCode.FORMAT_ID_56.getCode()) {
                    return formatID != null && encTracks != null && maskedPAN != null && expiryDate != null && encPIN != null && !encPIN.equalsIgnoreCase("-1") && pinLength != null && !pinLength.equalsIgnoreCase("-1");
                } else if ((data[0] & 255) != CommandCode.FORMAT_ID_44.getCode() && (data[0] & 255) != CommandCode.FORMAT_ID_60.getCode()) {
                    if ((data[0] & 255) == CommandCode.FORMAT_ID_61.getCode()) {
                        return fields.get("finalMessage") != null;
                    } else {
                        return false;
                    }
                } else {
                    return true;
                }
            } else {
                return formatID != null && encTracks != null && maskedPAN != null && expiryDate != null && randomNumber != null && encPIN != null && !encPIN.equalsIgnoreCase("-1") && pinLength != null && !pinLength.equalsIgnoreCase("-1");
            }
        } else {
            return formatID != null && encTracks != null && maskedPAN != null && expiryDate != null && encPIN != null && !encPIN.equalsIgnoreCase("-1") && pinLength != null && !pinLength.equalsIgnoreCase("-1");
        }
    }

    /**
     * True only when both looked-up values are non-null; unlike hasRequiredFields, "-1" is not
     * treated as absent here.
     */
    static boolean hasBothFields(HashMap<String, String> fields) {
        String encPIN = fields.get("");
        String pinLength = fields.get("");
        return encPIN != null && pinLength != null;
    }

    /**
     * Removes every entry whose value is null or equals "-1", ignoring case.
     */
    static void removeInvalidEntries(HashMap<String, String> fields) {
        // Keys are collected during iteration and removed only afterwards, because removing
        // through the map while iterating its entry set would make the iterator throw
        // ConcurrentModificationException.
        Set<String> set = new HashSet<String>();
        Iterator<Map.Entry<String, String>> iterator = fields.entrySet().iterator();

        while(true) {
            Map.Entry<String, String> entry;
            // The inner loop skips entries with usable values and stops at the next null or "-1"
            // value, or returns once the entries run out.
            do {
                if (!iterator.hasNext()) {
                    Object[] keys = set.toArray();
                    int count = keys.length;

                    for(int i = 0; i < count; ++i) {
                        Object key = keys[i];
                        // Removal happens only after the iterator has finished, so it cannot be
                        // disturbed.
                        fields.remove(key);
                    }

                    return;
                }

                entry = iterator.next();
            } while(entry.getValue() != null && !entry.getValue().equalsIgnoreCase("-1"));

            set.add(entry.getKey());
        }
    }

    /**
     * Wraps a status code in a one-byte array; values above 127 are stored as negative bytes (253
     * becomes -3), so readers mask with 255.
     */
    private static byte[] singleByte(int b) {
        byte[] data = new byte[1];
        data[0] = (byte)b;
        return data;
    }

    /**
     * Total frame length the first byte implies, or -1 when the frame is too short to hold its
     * length field. For codes isUnknownCode rejects, exchange-data frames are 5 plus big-endian
     * bytes 2 and 3 (0x01 0x02 gives 263), and all others are 3 plus byte 1. For codes it accepts,
     * format 60 is 8 plus bytes 3 and 4, and all others take a fixed length from
     * CommandCode.getLength.
     */
    private static int expectedLength(byte[] data) {
        if (!CommandCode.isUnknownCode(data[0] & 255)) {
            return CommandCode.COMMAND_EXCHANGE_DATA.code == (data[0] & 255) && data.length > 4 ? 5 + ((data[2] & 255) << 8 | data[3] & 255) : (data.length > 2 ? 3 + (data[1] & 255) : -1);
        } else {
            return (data[0] & 255) == CommandCode.FORMAT_ID_60.getCode() ? (data.length > 4 ? 8 + ((data[3] & 255) << 8 | data[4] & 255) : -1) : CommandCode.getLength(data[0] & 255);
        }
    }

    static boolean isGetKsnCommand(byte[] cmd) {
        return (cmd[0] & 255) == CommandCode.COMMAND_GET_KSN.getCode();
    }

    static boolean isAckCommand(byte[] cmd) {
        return (cmd[0] & 255) == CommandCode.COMMAND_ACK.getCode();
    }

    static boolean isExchangeDataCommand(byte[] cmd) {
        return (cmd[0] & 255) == CommandCode.COMMAND_EXCHANGE_DATA.getCode();
    }

    /**
     * Both the single and the batch APDU exchange codes count, matching the two codes
     * getApduCommand accepts.
     */
    static boolean isExchangeApduCommand(byte[] cmd) {
        return (cmd[0] & 255) == CommandCode.COMMAND_EXCHANGE_APDU.getCode() || (cmd[0] & 255) == CommandCode.COMMAND_BATCH_EXCHANGE_APDU.getCode();
    }

    static boolean isGetPinCommand(byte[] cmd) {
        return (cmd[0] & 255) == CommandCode.COMMAND_GET_PIN.getCode();
    }

    static boolean isGetEpbCommand(byte[] cmd) {
        return (cmd[0] & 255) == CommandCode.COMMAND_GET_EPB.getCode();
    }

    static boolean isFormat51(byte[] cmd) {
        return (cmd[0] & 255) == CommandCode.FORMAT_ID_51.getCode();
    }

    /**
     * Reads the fixed byte at index 110, so cmd must hold at least 111 bytes or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    static boolean hasStatusFlag(byte[] cmd) {
        return cmd[110] == 1;
    }

    /**
     * 240 is the status parseResponse passes on unchanged when no command frame validated.
     */
    static boolean isStatus240(byte[] data) {
        return (data[0] & 255) == 240;
    }

    private static boolean isSwipeFailure(byte[] data) {
        return (data[0] & 255) == 255;
    }

    /**
     * Turns parseResponse's one-byte status into a DecodeResult: 255 is swipe failure, 254 is CRC
     * error and 253 is communication error. Any other first byte, including 240, and a null or
     * empty array give DECODE_UNKNOWN_ERROR.
     */
    static CSwiperController.DecodeResult getDecodeResult(byte[] data) {
        if (data == null || data.length == 0) {
            return CSwiperController.DecodeResult.DECODE_UNKNOWN_ERROR;
        }

        if (isSwipeFailure(data)) {
            return CSwiperController.DecodeResult.DECODE_SWIPE_FAIL;
        }

        boolean crcError = (data[0] & 255) == 254;
        if (crcError) {
            return CSwiperController.DecodeResult.DECODE_CRC_ERROR;
        }

        boolean commError = (data[0] & 255) == 253;
        if (commError) {
            return CSwiperController.DecodeResult.DECODE_COMM_ERROR;
        }

        return CSwiperController.DecodeResult.DECODE_UNKNOWN_ERROR;
    }

    /**
     * Reads the unsigned byte at index 2, the same byte getResultCode reads.
     */
    static int getStatusCode(byte[] data) {
        return data[2] & 255;
    }

    /**
     * Needs at least 7 bytes, or returns null. The three version numbers come from bytes 2 to 4,
     * read as signed. The format is byte 5 as exactly two hex digits, and the product ID is byte 6
     * only when byte 1 is 5, otherwise "0".
     */
    static HashMap<String, String> parseVersionInfo(byte[] data) {
        if (data.length < 7) {
            return null;
        }

        byte prodInfo = data[1];
        String ver1 = Integer.toString(data[2]);
        String ver2 = Integer.toString(data[3]);
        String ver3 = Integer.toString(data[4]);
        String firmwareVersion = ver1 + "." + ver2 + "." + ver3;
        // Adding 256 before printing in base 16 forces three digits, so dropping the first one
        // always leaves two: 0x05 gives "105", which becomes "05".
        String format = Integer.toString(256 + (data[5] & 255), 16).substring(1);
        String productID = prodInfo == 5 ? Integer.toString(data[6]) : "0";
        HashMap<String, String> versionMap = new HashMap<String, String>();
        versionMap.put("firmwareVersion", firmwareVersion);
        versionMap.put("formatID", format);
        versionMap.put("productID", productID);
        return versionMap;
    }

    /**
     * Reads big-endian bytes 2 and 3 as millivolts and returns volts: 0x0C 0xE4 is 3300, giving
     * 3.3. Returns -1.0 when fewer than 4 bytes are present.
     */
    static double parseVoltage(byte[] data) {
        if (4 > data.length) {
            return -1.0D;
        }

        int millivolts = (data[2] & 255) << 8 | data[3] & 255;
        return millivolts / 1000.0D;
    }

    static int getResultCode(byte[] data) {
        return data[2] & 255;
    }

    static int getByte3Value(byte[] data) {
        return data[3] & 255;
    }

    /**
     * Handles only COMMAND_EXCHANGE_DATA frames and returns null for any other code, for a bad
     * length or for a failed check. A valid frame gives a map with the big-endian command-set ID
     * from bytes 4 and 5, and the payload as hex.
     */
    static HashMap<String, Object> parseCmdSetData(byte[] data) {
        if ((data[0] & 255) == CommandCode.COMMAND_EXCHANGE_DATA.getCode()) {
            if (data.length < 6) {
                return null;
            }

            int length = (data[2] & 255) << 8 | data[3] & 255;
            // The declared length must be at least 3, and 5 + length must fit in the array, before
            // the check byte at index 5 + length - 2 can be read.
            if (length < 3 || 5 + length > data.length) {
                return null;
            }

            // For example, length 10 puts the check byte at index 13; the payload is then 10 - 3 =
            // 7 bytes, at indices 6 to 12.
            int check = data[5 + length - 2] & 255;
            length -= 3;
            // The payload is run through computeCrc16 with two different seeds and the results are
            // added; only bits 8 to 15 and bits 0 to 7 of the sum are used, XORed together, to
            // match the check byte.
            int dataCheck = computeCrc16(data, 4660, 6, length) + computeCrc16(data, 22136, 6, length);
            int dataCheck1 = dataCheck >> 8 & 255;
            int dataCheck2 = dataCheck & 255;
            if (check == (dataCheck1 ^ dataCheck2)) {
                int cmdSetID = (data[4] & 255) << 8 | data[5] & 255;
                String dataPayload = HexUtils.toHex(data, 6, length);
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("cmdSetID", cmdSetID);
                map.put("data", dataPayload);
                return map;
            }
        }

        return null;
    }

    /**
     * The APDU is byte 1's count of bytes, starting at index 2, shown as hex; other codes give
     * null.
     */
    static String getApduCommand(byte[] data) {
        return (data[0] & 255) != CommandCode.COMMAND_EXCHANGE_APDU.getCode() && (data[0] & 255) != CommandCode.COMMAND_BATCH_EXCHANGE_APDU.getCode() ? null : HexUtils.toHex(data, 2, data[1] & 255);
    }

    static String getKsnString(byte[] data) {
        if ((data[0] & 255) == CommandCode.COMMAND_GET_KSN.getCode()) {
            // In DeviceConfig.MODE_KSN the KSN is always 8 bytes; otherwise its length comes from
            // byte 1.
            int length = DeviceConfig.isMode(DeviceConfig.MODE_KSN) ? 8 : data[1] & 255;
            return HexUtils.toHex(data, 2, length);
        } else if ((data[0] & 255) == CommandCode.COMMAND_ENCRYPT_EXTERNAL_DATA.getCode()) {
            // An encrypt-external-data reply holds a 16-byte value at indices 2 to 17, followed by
            // the blocks read by getEncryptedBlock1 and getEncryptedBlock2.
            return HexUtils.toHex(data, 2, 16);
        } else {
            return null;
        }
    }

    /**
     * The first encrypted block is the 16 bytes at indices 18 to 33.
     */
    static String getEncryptedBlock1(byte[] data) {
        return (data[0] & 255) == CommandCode.COMMAND_ENCRYPT_EXTERNAL_DATA.getCode() ? HexUtils.toHex(data, 18, 16) : null;
    }

    static String getEncryptedBlock2(byte[] data) {
        // The second block starts at index 34 and is byte 1 minus 32 bytes long: byte 1 = 48 gives
        // 16 bytes.
        return (data[0] & 255) == CommandCode.COMMAND_ENCRYPT_EXTERNAL_DATA.getCode() ? HexUtils.toHex(data, 34, (data[1] & 255) - 32) : null;
    }

    /**
     * Returns null, rather than throwing, for a null or empty array or a slice running past the
     * end; parseFields depends on that so that removeInvalidEntries can drop the entry.
     */
    private static String toHexSlice(byte[] data, int offset, int length) {
        String hex = null;
        if (data == null || data.length == 0) {
            return hex;
        }

        if (offset + length > data.length) {
            return null;
        }

        hex = HexUtils.toHex(data, offset, length);
        return hex;
    }

    /**
     * Same bounds rules as toHexSlice, but decodes the bytes as ASCII through HexUtils.toAscii.
     */
    private static String toStringSlice(byte[] data, int offset, int length) {
        String text = null;
        if (data == null || data.length == 0) {
            return text;
        }

        if (offset + length > data.length) {
            return null;
        }

        text = HexUtils.toAscii(data, offset, length);
        return text;
    }

    /**
     * Prints the first byte as exactly two lowercase hex digits, using the same 256 + b trick as
     * parseVersionInfo.
     */
    private static String getFormatId(byte[] data) {
        String str = Integer.toString(256 + (data[0] & 255), 16).substring(1);
        // Codes 06 and 08 are reported as 36 and 38, which the hasRequiredFields groups handle
        // like the 3x formats.
        if (str.equalsIgnoreCase("06")) {
            str = "36";
        } else if (str.equalsIgnoreCase("08")) {
            str = "38";
        }

        return str;
    }

    /**
     * The first byte is a digit count, and the digits follow packed two per byte, high nibble
     * first. Bytes 05 12 34 5F give "12345": the count is odd, so the low nibble of the last byte
     * is never read.
     */
    private static String parseDigits(byte[] data, int offset, int length) {
        if (data != null && data.length != 0) {
            if (offset + length > data.length) {
                return null;
            }

            int dataLength = data[offset] & 255;
            // The second check uses offset before it skips the count byte, and rounds an odd digit
            // count up to a whole byte.
            if (offset + (int) Math.ceil(dataLength / 2.0D) > data.length) {
                return null;
            }

            String str = "";
            ++offset;

            for(int i = 0; i < dataLength; ++i) {
                if (i % 2 == 0) {
                    str = str + (char)(48 + ((data[offset + i / 2] & 240) >> 4));
                } else {
                    str = str + (char)(48 + (data[offset + i / 2] & 15));
                }
            }

            return str;
        } else {
            return null;
        }
    }

    /**
     * The first byte is the total digit count. panLen leading bytes are shown as two digits each,
     * then X marks stand for the hidden digits, then two bytes give four trailing digits. With
     * length 6 and count 16, panLen is 3, giving 6 digits, 16 - 6 - 4 = 6 X marks and 4 digits, 16
     * characters in all.
     */
    private static String parseMaskedPan(byte[] data, int offset, int length) {
        if (data != null && data.length != 0) {
            if (offset + length > data.length) {
                return null;
            }

            int dataLength = data[offset] & 255;
            // Field widths of 6 and 5 show 3 and 2 leading bytes; any other width shows every byte
            // after the count byte.
            int panLen = length == 6 ? 3 : (length == 5 ? 2 : length - 1);
            int starNum = dataLength - (panLen << 1) - 4;
            String str = "";
            ++offset;

            int i;
            for(i = 0; i < panLen; ++i) {
                // 0xFF bytes are padding
                if (data[offset + i] != -1) {
                    str = str + (char)(48 + ((data[offset + i] & 240) >> 4));
                    str = str + (char)(48 + (data[offset + i] & 15));
                }
            }

            // When the count is smaller than the digits shown plus 4, starNum is zero or negative
            // and no X marks are added.
            for(i = 0; i < starNum; ++i) {
                str = str + "X";
            }

            offset += panLen;

            for(i = 0; i < 2; ++i) {
                str = str + (char)(48 + ((data[offset + i] & 240) >> 4));
                str = str + (char)(48 + (data[offset + i] & 15));
            }

            return str;
        } else {
            return null;
        }
    }

    /**
     * Uses only the first two bytes at offset, whatever the length, and puts the second byte's two
     * digits first: bytes 0x25 0x12 give "1225".
     */
    private static String parseExpiryDate(byte[] data, int offset, int length) {
        if (data != null && data.length != 0) {
            if (offset + length > data.length) {
                return null;
            }

            String str = "";
            str = str + (char)(48 + ((data[offset + 1] & 240) >> 4));
            str = str + (char)(48 + (data[offset + 1] & 15));
            str = str + (char)(48 + ((data[offset] & 240) >> 4));
            str = str + (char)(48 + (data[offset] & 15));
            return str;
        } else {
            return null;
        }
    }

    /**
     * Returns -1 for a null or empty array or an offset past the end; callers store it as "-1",
     * which later marks the entry as absent.
     */
    private static int getUnsignedByte(byte[] data, int offset) {
        if (data != null && data.length != 0) {
            return offset + 1 > data.length ? -1 : data[offset] & 255;
        } else {
            return -1;
        }
    }

    /**
     * Returns the encrypted-track bytes as hex. For formats 39, 41 and 43 the length passed in is
     * replaced by one computed from the two track-length bytes just before offset, where 255 means
     * that track is absent; the bounds check above uses the length passed in, not the computed
     * one.
     */
    private static String parseEncryptedTracks(byte[] data, int offset, int length) {
        if (data == null || data.length == 0) {
            return null;
        }

        if (offset + length > data.length) {
            return null;
        }

        int len1;
        int len2;
        if ((data[0] & 255) == CommandCode.FORMAT_ID_39.getCode()) {
            len1 = data[offset - 2] & 255;
            len2 = data[offset - 1] & 255;
            // When both length bytes are 255, neither track is present and the method returns
            // null.
            if (len1 == 255 && len2 == 255) {
                return null;
            }

            len1 = len1 == 255 ? 0 : len1;
            len2 = len2 == 255 ? 0 : len2;
            // Each track's digit count is halved and rounded up, 4 is added, and the total is
            // rounded up to a multiple of 8: lengths 37 and 0 give 19 + 0 + 4 = 23, which rounds
            // to 24 bytes.
            length = ((len1 + 1) / 2 + (len2 + 1) / 2 + 4 + 7) / 8 << 3;
        } else if ((data[0] & 255) == CommandCode.FORMAT_ID_41.getCode()) {
            len1 = data[offset - 2] & 255;
            len2 = data[offset - 1] & 255;
            if (len1 == 255 && len2 == 255) {
                return null;
            }

            len1 = len1 == 255 ? 0 : len1;
            len2 = len2 == 255 ? 0 : len2;
            length = ((len1 + 1) / 2 + (len2 + 1) / 2 + 4 + 7) / 8 << 3;
        } else if ((data[0] & 255) == CommandCode.FORMAT_ID_43.getCode()) {
            len1 = data[offset - 2] & 255;
            len2 = data[offset - 1] & 255;
            if (len1 == 255 && len2 == 255) {
                return null;
            }

            len1 = len1 == 255 ? 0 : len1;
            len2 = len2 == 255 ? 0 : len2;
            // Shifts bind looser than addition, so the sum of both lengths plus one is halved,
            // then rounded up to a multiple of 8: 37 and 0 give 38 >> 1 = 19, and (19 + 7) >> 3 <<
            // 3 = 24.
            length = (len1 + len2 + 1 >> 1) + 7 >> 3 << 3;
        }

        return HexUtils.toHex(data, offset, length);
    }

    /**
     * Returns null when the slice runs past the end. For format 46 frames the hex text of the
     * slice is passed through HexUtils.toAscii; for all others the hex itself is returned.
     */
    private static String parseEncTrack2(byte[] data, int offset, int length) {
        if (data != null && data.length != 0) {
            if (offset + length > data.length) {
                return null;
            } else {
                return (data[0] & 255) == CommandCode.FORMAT_ID_46.getCode() ? HexUtils.toAscii(HexUtils.toHex(data, offset, length)) : HexUtils.toHex(data, offset, length);
            }
        } else {
            return null;
        }
    }

    /**
     * Same rules as parseEncTrack2, applied to track 3.
     */
    private static String parseEncTrack3(byte[] data, int offset, int length) {
        if (data != null && data.length != 0) {
            if (offset + length > data.length) {
                return null;
            } else {
                return (data[0] & 255) == CommandCode.FORMAT_ID_46.getCode() ? HexUtils.toAscii(HexUtils.toHex(data, offset, length)) : HexUtils.toHex(data, offset, length);
            }
        } else {
            return null;
        }
    }

    /**
     * Turns the slice into hex and keeps the first three digits, or gives null when fewer than
     * four hex digits (two bytes) are present: 0x20 0x1F gives "201F" and then "201".
     */
    private static String parseServiceCode(byte[] data, int offset, int length) {
        if (data != null && data.length != 0) {
            if (offset + length > data.length) {
                return null;
            } else {
                String str = null;
                if (data != null && data.length != 0) {
                    if (offset + length > data.length) {
                        str = null;
                    } else {
                        byte[] temp = new byte[length];
                        System.arraycopy(data, offset, temp, 0, temp.length);
                        str = HexUtils.toHex(temp);
                    }
                }

                return str != null && str.length() >= 4 ? str.substring(0, 3) : null;
            }
        } else {
            return null;
        }
    }

    /**
     * Decodes the slice as ASCII text, with null for a null or empty array or a slice past the
     * end; parseCardholderName builds on it.
     */
    private static String parsePartialTrack(byte[] data, int offset, int length) {
        if (data != null && data.length != 0) {
            if (offset + length > data.length) {
                return null;
            } else {
                return HexUtils.toAscii(data, offset, length);
            }
        } else {
            return null;
        }
    }

    /**
     * Keeps the ASCII text before the first '^', or the whole slice when there is no '^'.
     */
    private static String parseCardholderName(byte[] data, int offset, int length) {
        if (data != null && data.length != 0) {
            if (offset + length > data.length) {
                return null;
            } else {
                String str = parsePartialTrack(data, offset, length);
                if (str == null) {
                    return null;
                } else {
                    int index = str.indexOf("^");
                    if (index != -1) {
                        str = str.substring(0, index);
                    }

                    return str;
                }
            }
        } else {
            return null;
        }
    }

    /**
     * Bit 0 is the least significant bit: the value 0x80 has only bit 7 set.
     */
    private static boolean isBitSet(int byteValue, int bitNumber) {
        return (byteValue & 1 << bitNumber) != 0;
    }

    /**
     * Table-driven checksum over the first len bytes, starting from 0; the table is rebuilt on
     * every call. A len of zero or less returns 0. parseResponse compares the result with the byte
     * at index len.
     */
    private static byte computeChecksum8(byte[] data, int len) {
        // CRC-8 (polynomial 0x07) lookup table
        byte[] crc8Tbl = new byte[256];
        crc8Tbl[1] = 7;
        crc8Tbl[2] = 14;
        crc8Tbl[3] = 9;
        crc8Tbl[4] = 28;
        crc8Tbl[5] = 27;
        crc8Tbl[6] = 18;
        crc8Tbl[7] = 21;
        crc8Tbl[8] = 56;
        crc8Tbl[9] = 63;
        crc8Tbl[10] = 54;
        crc8Tbl[11] = 49;
        crc8Tbl[12] = 36;
        crc8Tbl[13] = 35;
        crc8Tbl[14] = 42;
        crc8Tbl[15] = 45;
        crc8Tbl[16] = 112;
        crc8Tbl[17] = 119;
        crc8Tbl[18] = 126;
        crc8Tbl[19] = 121;
        crc8Tbl[20] = 108;
        crc8Tbl[21] = 107;
        crc8Tbl[22] = 98;
        crc8Tbl[23] = 101;
        crc8Tbl[24] = 72;
        crc8Tbl[25] = 79;
        crc8Tbl[26] = 70;
        crc8Tbl[27] = 65;
        crc8Tbl[28] = 84;
        crc8Tbl[29] = 83;
        crc8Tbl[30] = 90;
        crc8Tbl[31] = 93;
        crc8Tbl[32] = -32;
        crc8Tbl[33] = -25;
        crc8Tbl[34] = -18;
        crc8Tbl[35] = -23;
        crc8Tbl[36] = -4;
        crc8Tbl[37] = -5;
        crc8Tbl[38] = -14;
        crc8Tbl[39] = -11;
        crc8Tbl[40] = -40;
        crc8Tbl[41] = -33;
        crc8Tbl[42] = -42;
        crc8Tbl[43] = -47;
        crc8Tbl[44] = -60;
        crc8Tbl[45] = -61;
        crc8Tbl[46] = -54;
        crc8Tbl[47] = -51;
        crc8Tbl[48] = -112;
        crc8Tbl[49] = -105;
        crc8Tbl[50] = -98;
        crc8Tbl[51] = -103;
        crc8Tbl[52] = -116;
        crc8Tbl[53] = -117;
        crc8Tbl[54] = -126;
        crc8Tbl[55] = -123;
        crc8Tbl[56] = -88;
        crc8Tbl[57] = -81;
        crc8Tbl[58] = -90;
        crc8Tbl[59] = -95;
        crc8Tbl[60] = -76;
        crc8Tbl[61] = -77;
        crc8Tbl[62] = -70;
        crc8Tbl[63] = -67;
        crc8Tbl[64] = -57;
        crc8Tbl[65] = -64;
        crc8Tbl[66] = -55;
        crc8Tbl[67] = -50;
        crc8Tbl[68] = -37;
        crc8Tbl[69] = -36;
        crc8Tbl[70] = -43;
        crc8Tbl[71] = -46;
        crc8Tbl[72] = -1;
        crc8Tbl[73] = -8;
        crc8Tbl[74] = -15;
        crc8Tbl[75] = -10;
        crc8Tbl[76] = -29;
        crc8Tbl[77] = -28;
        crc8Tbl[78] = -19;
        crc8Tbl[79] = -22;
        crc8Tbl[80] = -73;
        crc8Tbl[81] = -80;
        crc8Tbl[82] = -71;
        crc8Tbl[83] = -66;
        crc8Tbl[84] = -85;
        crc8Tbl[85] = -84;
        crc8Tbl[86] = -91;
        crc8Tbl[87] = -94;
        crc8Tbl[88] = -113;
        crc8Tbl[89] = -120;
        crc8Tbl[90] = -127;
        crc8Tbl[91] = -122;
        crc8Tbl[92] = -109;
        crc8Tbl[93] = -108;
        crc8Tbl[94] = -99;
        crc8Tbl[95] = -102;
        crc8Tbl[96] = 39;
        crc8Tbl[97] = 32;
        crc8Tbl[98] = 41;
        crc8Tbl[99] = 46;
        crc8Tbl[100] = 59;
        crc8Tbl[101] = 60;
        crc8Tbl[102] = 53;
        crc8Tbl[103] = 50;
        crc8Tbl[104] = 31;
        crc8Tbl[105] = 24;
        crc8Tbl[106] = 17;
        crc8Tbl[107] = 22;
        crc8Tbl[108] = 3;
        crc8Tbl[109] = 4;
        crc8Tbl[110] = 13;
        crc8Tbl[111] = 10;
        crc8Tbl[112] = 87;
        crc8Tbl[113] = 80;
        crc8Tbl[114] = 89;
        crc8Tbl[115] = 94;
        crc8Tbl[116] = 75;
        crc8Tbl[117] = 76;
        crc8Tbl[118] = 69;
        crc8Tbl[119] = 66;
        crc8Tbl[120] = 111;
        crc8Tbl[121] = 104;
        crc8Tbl[122] = 97;
        crc8Tbl[123] = 102;
        crc8Tbl[124] = 115;
        crc8Tbl[125] = 116;
        crc8Tbl[126] = 125;
        crc8Tbl[127] = 122;
        crc8Tbl[128] = -119;
        crc8Tbl[129] = -114;
        crc8Tbl[130] = -121;
        crc8Tbl[131] = -128;
        crc8Tbl[132] = -107;
        crc8Tbl[133] = -110;
        crc8Tbl[134] = -101;
        crc8Tbl[135] = -100;
        crc8Tbl[136] = -79;
        crc8Tbl[137] = -74;
        crc8Tbl[138] = -65;
        crc8Tbl[139] = -72;
        crc8Tbl[140] = -83;
        crc8Tbl[141] = -86;
        crc8Tbl[142] = -93;
        crc8Tbl[143] = -92;
        crc8Tbl[144] = -7;
        crc8Tbl[145] = -2;
        crc8Tbl[146] = -9;
        crc8Tbl[147] = -16;
        crc8Tbl[148] = -27;
        crc8Tbl[149] = -30;
        crc8Tbl[150] = -21;
        crc8Tbl[151] = -20;
        crc8Tbl[152] = -63;
        crc8Tbl[153] = -58;
        crc8Tbl[154] = -49;
        crc8Tbl[155] = -56;
        crc8Tbl[156] = -35;
        crc8Tbl[157] = -38;
        crc8Tbl[158] = -45;
        crc8Tbl[159] = -44;
        crc8Tbl[160] = 105;
        crc8Tbl[161] = 110;
        crc8Tbl[162] = 103;
        crc8Tbl[163] = 96;
        crc8Tbl[164] = 117;
        crc8Tbl[165] = 114;
        crc8Tbl[166] = 123;
        crc8Tbl[167] = 124;
        crc8Tbl[168] = 81;
        crc8Tbl[169] = 86;
        crc8Tbl[170] = 95;
        crc8Tbl[171] = 88;
        crc8Tbl[172] = 77;
        crc8Tbl[173] = 74;
        crc8Tbl[174] = 67;
        crc8Tbl[175] = 68;
        crc8Tbl[176] = 25;
        crc8Tbl[177] = 30;
        crc8Tbl[178] = 23;
        crc8Tbl[179] = 16;
        crc8Tbl[180] = 5;
        crc8Tbl[181] = 2;
        crc8Tbl[182] = 11;
        crc8Tbl[183] = 12;
        crc8Tbl[184] = 33;
        crc8Tbl[185] = 38;
        crc8Tbl[186] = 47;
        crc8Tbl[187] = 40;
        crc8Tbl[188] = 61;
        crc8Tbl[189] = 58;
        crc8Tbl[190] = 51;
        crc8Tbl[191] = 52;
        crc8Tbl[192] = 78;
        crc8Tbl[193] = 73;
        crc8Tbl[194] = 64;
        crc8Tbl[195] = 71;
        crc8Tbl[196] = 82;
        crc8Tbl[197] = 85;
        crc8Tbl[198] = 92;
        crc8Tbl[199] = 91;
        crc8Tbl[200] = 118;
        crc8Tbl[201] = 113;
        crc8Tbl[202] = 120;
        crc8Tbl[203] = 127;
        crc8Tbl[204] = 106;
        crc8Tbl[205] = 109;
        crc8Tbl[206] = 100;
        crc8Tbl[207] = 99;
        crc8Tbl[208] = 62;
        crc8Tbl[209] = 57;
        crc8Tbl[210] = 48;
        crc8Tbl[211] = 55;
        crc8Tbl[212] = 34;
        crc8Tbl[213] = 37;
        crc8Tbl[214] = 44;
        crc8Tbl[215] = 43;
        crc8Tbl[216] = 6;
        crc8Tbl[217] = 1;
        crc8Tbl[218] = 8;
        crc8Tbl[219] = 15;
        crc8Tbl[220] = 26;
        crc8Tbl[221] = 29;
        crc8Tbl[222] = 20;
        crc8Tbl[223] = 19;
        crc8Tbl[224] = -82;
        crc8Tbl[225] = -87;
        crc8Tbl[226] = -96;
        crc8Tbl[227] = -89;
        crc8Tbl[228] = -78;
        crc8Tbl[229] = -75;
        crc8Tbl[230] = -68;
        crc8Tbl[231] = -69;
        crc8Tbl[232] = -106;
        crc8Tbl[233] = -111;
        crc8Tbl[234] = -104;
        crc8Tbl[235] = -97;
        crc8Tbl[236] = -118;
        crc8Tbl[237] = -115;
        crc8Tbl[238] = -124;
        crc8Tbl[239] = -125;
        crc8Tbl[240] = -34;
        crc8Tbl[241] = -39;
        crc8Tbl[242] = -48;
        crc8Tbl[243] = -41;
        crc8Tbl[244] = -62;
        crc8Tbl[245] = -59;
        crc8Tbl[246] = -52;
        crc8Tbl[247] = -53;
        crc8Tbl[248] = -26;
        crc8Tbl[249] = -31;
        crc8Tbl[250] = -24;
        crc8Tbl[251] = -17;
        crc8Tbl[252] = -6;
        crc8Tbl[253] = -3;
        crc8Tbl[254] = -12;
        crc8Tbl[255] = -13;
        byte bSum = 0;

        for(int i = 0; i < len; ++i) {
            // Masking with 255 is needed because Java bytes are signed; without it a negative
            // value would index below zero.
            bSum = crc8Tbl[(bSum ^ data[i]) & 255];
        }

        return bSum;
    }

    /**
     * Table-driven checksum over dataLen bytes from dataOffset, starting from the seed the caller
     * passes as crc. The value is never masked to 16 bits, so bits above 15 can build up, but bits
     * 0 to 15 depend only on earlier bits 0 to 15 and the input.
     */
    private static int computeCrc16(byte[] dataBuf, int crc, int dataOffset, int dataLen) {
        // CRC-16 (polynomial 0x1021) lookup table
        int[] crcTbl = new int[256];
        crcTbl[1] = 4129;
        crcTbl[2] = 8258;
        crcTbl[3] = 12387;
        crcTbl[4] = 16516;
        crcTbl[5] = 20645;
        crcTbl[6] = 24774;
        crcTbl[7] = 28903;
        crcTbl[8] = 33032;
        crcTbl[9] = 37161;
        crcTbl[10] = 41290;
        crcTbl[11] = 45419;
        crcTbl[12] = 49548;
        crcTbl[13] = 53677;
        crcTbl[14] = 57806;
        crcTbl[15] = 61935;
        crcTbl[16] = 4657;
        crcTbl[17] = 528;
        crcTbl[18] = 12915;
        crcTbl[19] = 8786;
        crcTbl[20] = 21173;
        crcTbl[21] = 17044;
        crcTbl[22] = 29431;
        crcTbl[23] = 25302;
        crcTbl[24] = 37689;
        crcTbl[25] = 33560;
        crcTbl[26] = 45947;
        crcTbl[27] = 41818;
        crcTbl[28] = 54205;
        crcTbl[29] = 50076;
        crcTbl[30] = 62463;
        crcTbl[31] = 58334;
        crcTbl[32] = 9314;
        crcTbl[33] = 13379;
        crcTbl[34] = 1056;
        crcTbl[35] = 5121;
        crcTbl[36] = 25830;
        crcTbl[37] = 29895;
        crcTbl[38] = 17572;
        crcTbl[39] = 21637;
        crcTbl[40] = 42346;
        crcTbl[41] = 46411;
        crcTbl[42] = 34088;
        crcTbl[43] = 38153;
        crcTbl[44] = 58862;
        crcTbl[45] = 62927;
        crcTbl[46] = 50604;
        crcTbl[47] = 54669;
        crcTbl[48] = 13907;
        crcTbl[49] = 9842;
        crcTbl[50] = 5649;
        crcTbl[51] = 1584;
        crcTbl[52] = 30423;
        crcTbl[53] = 26358;
        crcTbl[54] = 22165;
        crcTbl[55] = 18100;
        crcTbl[56] = 46939;
        crcTbl[57] = 42874;
        crcTbl[58] = 38681;
        crcTbl[59] = 34616;
        crcTbl[60] = 63455;
        crcTbl[61] = 59390;
        crcTbl[62] = 55197;
        crcTbl[63] = 51132;
        crcTbl[64] = 18628;
        crcTbl[65] = 22757;
        crcTbl[66] = 26758;
        crcTbl[67] = 30887;
        crcTbl[68] = 2112;
        crcTbl[69] = 6241;
        crcTbl[70] = 10242;
        crcTbl[71] = 14371;
        crcTbl[72] = 51660;
        crcTbl[73] = 55789;
        crcTbl[74] = 59790;
        crcTbl[75] = 63919;
        crcTbl[76] = 35144;
        crcTbl[77] = 39273;
        crcTbl[78] = 43274;
        crcTbl[79] = 47403;
        crcTbl[80] = 23285;
        crcTbl[81] = 19156;
        crcTbl[82] = 31415;
        crcTbl[83] = 27286;
        crcTbl[84] = 6769;
        crcTbl[85] = 2640;
        crcTbl[86] = 14899;
        crcTbl[87] = 10770;
        crcTbl[88] = 56317;
        crcTbl[89] = 52188;
        crcTbl[90] = 64447;
        crcTbl[91] = 60318;
        crcTbl[92] = 39801;
        crcTbl[93] = 35672;
        crcTbl[94] = 47931;
        crcTbl[95] = 43802;
        crcTbl[96] = 27814;
        crcTbl[97] = 31879;
        crcTbl[98] = 19684;
        crcTbl[99] = 23749;
        crcTbl[100] = 11298;
        crcTbl[101] = 15363;
        crcTbl[102] = 3168;
        crcTbl[103] = 7233;
        crcTbl[104] = 60846;
        crcTbl[105] = 64911;
        crcTbl[106] = 52716;
        crcTbl[107] = 56781;
        crcTbl[108] = 44330;
        crcTbl[109] = 48395;
        crcTbl[110] = 36200;
        crcTbl[111] = 40265;
        crcTbl[112] = 32407;
        crcTbl[113] = 28342;
        crcTbl[114] = 24277;
        crcTbl[115] = 20212;
        crcTbl[116] = 15891;
        crcTbl[117] = 11826;
        crcTbl[118] = 7761;
        crcTbl[119] = 3696;
        crcTbl[120] = 65439;
        crcTbl[121] = 61374;
        crcTbl[122] = 57309;
        crcTbl[123] = 53244;
        crcTbl[124] = 48923;
        crcTbl[125] = 44858;
        crcTbl[126] = 40793;
        crcTbl[127] = 36728;
        crcTbl[128] = 37256;
        crcTbl[129] = 33193;
        crcTbl[130] = 45514;
        crcTbl[131] = 41451;
        crcTbl[132] = 53516;
        crcTbl[133] = 49453;
        crcTbl[134] = 61774;
        crcTbl[135] = 57711;
        crcTbl[136] = 4224;
        crcTbl[137] = 161;
        crcTbl[138] = 12482;
        crcTbl[139] = 8419;
        crcTbl[140] = 20484;
        crcTbl[141] = 16421;
        crcTbl[142] = 28742;
        crcTbl[143] = 24679;
        crcTbl[144] = 33721;
        crcTbl[145] = 37784;
        crcTbl[146] = 41979;
        crcTbl[147] = 46042;
        crcTbl[148] = 49981;
        crcTbl[149] = 54044;
        crcTbl[150] = 58239;
        crcTbl[151] = 62302;
        crcTbl[152] = 689;
        crcTbl[153] = 4752;
        crcTbl[154] = 8947;
        crcTbl[155] = 13010;
        crcTbl[156] = 16949;
        crcTbl[157] = 21012;
        crcTbl[158] = 25207;
        crcTbl[159] = 29270;
        crcTbl[160] = 46570;
        crcTbl[161] = 42443;
        crcTbl[162] = 38312;
        crcTbl[163] = 34185;
        crcTbl[164] = 62830;
        crcTbl[165] = 58703;
        crcTbl[166] = 54572;
        crcTbl[167] = 50445;
        crcTbl[168] = 13538;
        crcTbl[169] = 9411;
        crcTbl[170] = 5280;
        crcTbl[171] = 1153;
        crcTbl[172] = 29798;
        crcTbl[173] = 25671;
        crcTbl[174] = 21540;
        crcTbl[175] = 17413;
        crcTbl[176] = 42971;
        crcTbl[177] = 47098;
        crcTbl[178] = 34713;
        crcTbl[179] = 38840;
        crcTbl[180] = 59231;
        crcTbl[181] = 63358;
        crcTbl[182] = 50973;
        crcTbl[183] = 55100;
        crcTbl[184] = 9939;
        crcTbl[185] = 14066;
        crcTbl[186] = 1681;
        crcTbl[187] = 5808;
        crcTbl[188] = 26199;
        crcTbl[189] = 30326;
        crcTbl[190] = 17941;
        crcTbl[191] = 22068;
        crcTbl[192] = 55628;
        crcTbl[193] = 51565;
        crcTbl[194] = 63758;
        crcTbl[195] = 59695;
        crcTbl[196] = 39368;
        crcTbl[197] = 35305;
        crcTbl[198] = 47498;
        crcTbl[199] = 43435;
        crcTbl[200] = 22596;
        crcTbl[201] = 18533;
        crcTbl[202] = 30726;
        crcTbl[203] = 26663;
        crcTbl[204] = 6336;
        crcTbl[205] = 2273;
        crcTbl[206] = 14466;
        crcTbl[207] = 10403;
        crcTbl[208] = 52093;
        crcTbl[209] = 56156;
        crcTbl[210] = 60223;
        crcTbl[211] = 64286;
        crcTbl[212] = 35833;
        crcTbl[213] = 39896;
        crcTbl[214] = 43963;
        crcTbl[215] = 48026;
        crcTbl[216] = 19061;
        crcTbl[217] = 23124;
        crcTbl[218] = 27191;
        crcTbl[219] = 31254;
        crcTbl[220] = 2801;
        crcTbl[221] = 6864;
        crcTbl[222] = 10931;
        crcTbl[223] = 14994;
        crcTbl[224] = 64814;
        crcTbl[225] = 60687;
        crcTbl[226] = 56684;
        crcTbl[227] = 52557;
        crcTbl[228] = 48554;
        crcTbl[229] = 44427;
        crcTbl[230] = 40424;
        crcTbl[231] = 36297;
        crcTbl[232] = 31782;
        crcTbl[233] = 27655;
        crcTbl[234] = 23652;
        crcTbl[235] = 19525;
        crcTbl[236] = 15522;
        crcTbl[237] = 11395;
        crcTbl[238] = 7392;
        crcTbl[239] = 3265;
        crcTbl[240] = 61215;
        crcTbl[241] = 65342;
        crcTbl[242] = 53085;
        crcTbl[243] = 57212;
        crcTbl[244] = 44955;
        crcTbl[245] = 49082;
        crcTbl[246] = 36825;
        crcTbl[247] = 40952;
        crcTbl[248] = 28183;
        crcTbl[249] = 32310;
        crcTbl[250] = 20053;
        crcTbl[251] = 24180;
        crcTbl[252] = 11923;
        crcTbl[253] = 16050;
        crcTbl[254] = 3793;
        crcTbl[255] = 7920;

        while(dataLen-- > 0) {
            // Only bits 8 to 15 of crc reach the table index after the & 255 mask, so the upper
            // bits that build up never change a lookup.
            int key = crc >> 8 ^ dataBuf[dataOffset++] & 255;
            crc = crc << 8 ^ crcTbl[key & 255];
        }

        return crc;
    }
}
