/*
 * Turns swiper commands and their parameters into audio byte streams. Most builders lay out a char
 * frame of a code byte, a length byte, the alt flag and a zero byte, append the command's body,
 * and pass it to PacketEncoder.encode with the same fixed arguments; buildSimpleCommand instead
 * emits a single tone. wrapWithHeader then prefixes a tone whose length follows the static
 * AudioUtils timing flags, or in raw mode returns the payload alone. An unsupported command or
 * missing input yields the shared empty array.
 */
package com.bbpos.cswiper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

final class CommandPacketBuilder {
    /**
     * Both values are read from AudioUtils once, when this class initializes, and every
     * PacketEncoder.encode call here reuses them.
     */
    private static final int AMPLITUDE = AudioUtils.getAmplitude();
    private static final int TAIL_BITS = AudioUtils.getTailBits();
    /**
     * Returned for unsupported commands and rejected input, so callers get a zero-length result
     * rather than an exception.
     */
    private static final byte[] EMPTY_BYTES = {};

    /**
     * Each of the three commands is a single 0.2 in-phase tone whose last argument depends on the
     * command and on useAltAscii. For example, GET_KSN gives 2, or 3 with useAltAscii. Any other
     * command returns the empty array without a header.
     */
    static byte[] buildSimpleCommand(SwiperCommand command, boolean useAltAscii) {
        byte[] payload;
        if (command == SwiperCommand.GET_KSN) {
            payload = PacketEncoder.encodeTone(0.2d, SignalPhase.IN_PHASE, useAltAscii ? 3 : 2);
        } else if (command == SwiperCommand.ENABLE_SWIPE) {
            payload = PacketEncoder.encodeTone(0.2d, SignalPhase.IN_PHASE, useAltAscii ? 9 : 5);
        } else if (command == SwiperCommand.PIN_ENTRY) {
            payload = PacketEncoder.encodeTone(0.2d, SignalPhase.IN_PHASE, useAltAscii ? 8 : 7);
        } else {
            return EMPTY_BYTES;
        }
        return wrapWithHeader(command, payload);
    }

    static byte[] buildDeviceCommand(SwiperCommand command, boolean useAltAscii) {
        int altFlag = useAltAscii ? 1 : 0;
        byte[] payload = EMPTY_BYTES;
        if (command == SwiperCommand.GET_DEVICE_INFO ||
            command == SwiperCommand.GET_BATTERY_VOLTAGE ||
            command == SwiperCommand.GET_KSN_BY_COMMAND) {
            // The three commands share a 4-byte frame whose second byte, 0x02, is the frame size
            // minus 2. The computed frames in the helpers below follow the same rule.
            char[] chars = new char[4];
            chars[0] = (char) command.getCode();
            chars[1] = 0x02;
            chars[2] = (char) altFlag;
            chars[3] = 0x00;
            payload = PacketEncoder.encode(chars, 4000.0d, false, 16, AMPLITUDE, TAIL_BITS);
        } else if (command == SwiperCommand.ENABLE_SWIPE_BY_COMMAND) {
            // Passing numOfKeys 0 yields a 5-byte frame with no key sets, so the null arrays are
            // never read. The frame's code byte is ENABLE_SWIPE_WITH_WK's code, while the header
            // timing follows this command.
            payload = buildSwipeWithWkPayload(altFlag, 0, null, null);
        } else {
            return EMPTY_BYTES;
        }
        return wrapWithHeader(command, payload);
    }

    /**
     * The amount string is parsed only for ENABLE_SWIPE_WITH_WK_AND_AMOUNT, so the empty amount
     * passed for ENABLE_SWIPE_WITH_PIN_BY_COMMAND is never read. keyLength is used only by the
     * PIN-style payload, while the WK payload reserves a fixed 24 bytes per key set.
     */
    static byte[] buildSwipeWithWkCommand(SwiperCommand command, boolean useAltAscii,
                                          String transactionAmount, int numOfKeys, int keyLength,
                                          String[] workingKeys, String[] kcvs) {
        int altFlag = useAltAscii ? 1 : 0;
        byte[] payload = EMPTY_BYTES;

        if (command == SwiperCommand.ENABLE_SWIPE_WITH_WK) {
            payload = buildSwipeWithWkPayload(altFlag, numOfKeys, workingKeys, kcvs);
        } else if (command == SwiperCommand.ENABLE_SWIPE_WITH_PIN_BY_COMMAND) {
            payload = buildSwipeWithPinPayload(command, altFlag, "", numOfKeys, keyLength, workingKeys, kcvs);
        } else if (command == SwiperCommand.ENABLE_SWIPE_WITH_WK_AND_AMOUNT) {
            payload = buildSwipeWithPinPayload(command, altFlag, transactionAmount, numOfKeys, keyLength, workingKeys, kcvs);
        } else {
            return EMPTY_BYTES;
        }
        return wrapWithHeader(command, payload);
    }

    /**
     * The key location becomes a single byte taken from the switch below. Unlike the other
     * builders, the encoded frame is returned without wrapWithHeader, so no header tone precedes
     * it.
     */
    static byte[] buildSendPinKeyLocation(SwiperCommand command, boolean useAltAscii, CSwiperController.PINKeyLocation keyLocation) {
        if (command != SwiperCommand.SEND_PIN_KEY_LOCATION) {
            return EMPTY_BYTES;
        }

        int altFlag = useAltAscii ? 1 : 0;
        char[] payload = new char[5];
        payload[0] = (char) command.getCode();
        payload[1] = 0x03;
        payload[2] = (char) altFlag;
        payload[3] = 0x00;
        // The byte values do not follow the enum's order, so a new location needs its own case. A
        // constant with no case leaves byte 4 at zero.
        switch (keyLocation) {
            case LOCATION_1:
                payload[4] = 0x01;
                break;
            case LOCATION_2:
                payload[4] = 0x04;
                break;
            case LOCATION_3:
                payload[4] = 0x08;
                break;
            case LOCATION_4:
                payload[4] = 0x02;
                break;
            case LOCATION_5:
                payload[4] = 0x05;
                break;
            case LOCATION_6:
                payload[4] = 0x09;
                break;
            case LOCATION_7:
                payload[4] = 0x03;
                break;
            case LOCATION_8:
                payload[4] = 0x06;
                break;
            case LOCATION_9:
                payload[4] = 0x0a;
                break;
            case LOCATION_0:
                payload[4] = 0x07;
                break;
            case LOCATION_C:
                payload[4] = 0x0b;
                break;
            case LOCATION_E:
                payload[4] = 0x0c;
        }
        return PacketEncoder.encode(payload, 4000.0d, false, 16, AMPLITUDE, TAIL_BITS);
    }

    /**
     * A null or empty apduHex is rejected before the command is checked. All five accepted
     * commands share buildApduPayload with empty NAD and delay strings, and only the batch command
     * reads those two strings.
     */
    static byte[] buildExchangeCommand(SwiperCommand command, boolean useAltAscii, String apduHex, int dataLength) {
        if (apduHex == null || apduHex.length() == 0) {
            return EMPTY_BYTES;
        }
        if (command == SwiperCommand.EXCHANGE_APDU || command == SwiperCommand.SET_KEY ||
            command == SwiperCommand.SET_ALLINPAY_MASTER_KEY || command == SwiperCommand.ENABLE_SWIPE_WITH_RANDOM_NUMBER ||
            command == SwiperCommand.ENCRYPT_EXTERNAL_DATA) {
            byte[] payload = buildApduPayload(command, useAltAscii ? 1 : 0, apduHex, dataLength, "", "");
            return wrapWithHeader(command, payload);
        }
        return EMPTY_BYTES;
    }

    /**
     * Any null or empty one of the three hex inputs gives an empty result. With includeHeader
     * false, the encoded frame comes back without the header tone.
     */
    static byte[] buildBatchExchangeCommand(SwiperCommand command, boolean useAltAscii, boolean includeHeader,
                                            String nadHex, String delayHex, String apduHex, int dataLength) {
        if (nadHex == null || nadHex.length() == 0 || delayHex == null || delayHex.length() == 0 ||
            apduHex == null || apduHex.length() == 0) {
            return EMPTY_BYTES;
        }
        if (command != SwiperCommand.BATCH_EXCHANGE_APDU) {
            return EMPTY_BYTES;
        }
        byte[] payload = buildApduPayload(command, useAltAscii ? 1 : 0, apduHex, dataLength, nadHex, delayHex);
        return includeHeader ? wrapWithHeader(command, payload) : payload;
    }

    static byte[] buildExchangeDataCommand(SwiperCommand command, boolean useAltAscii, int messageType, String dataHex, int dataLength) {
        if (dataHex == null || dataHex.length() == 0) {
            return EMPTY_BYTES;
        }
        int altFlag = useAltAscii ? 1 : 0;
        if (command != SwiperCommand.EXCHANGE_DATA) {
            return EMPTY_BYTES;
        }
        // 8 fixed bytes plus dataLength data bytes.
        // Decoded data longer than that makes System.arraycopy throw; shorter data leaves trailing
        // zeros.
        char[] payload = new char[dataLength + 8];
        payload[0] = (char) command.getCode();
        // The length byte is fixed at 0xff; the real length goes in bytes 4-5. For example,
        // dataLength 10 gives 12, sent as 0x00 0x0C.
        payload[1] = 0xff;
        payload[2] = (char) altFlag;
        payload[3] = 0x00;
        int lenWithType = dataLength + 2;
        payload[4] = (char)((lenWithType >> 8) & 0xff);
        payload[5] = (char)(lenWithType & 0xff);
        // The message type is sent big-endian in two bytes, so 0x0102 gives 0x01 then 0x02.
        payload[6] = (char)((messageType >> 8) & 0xff);
        payload[7] = (char)(messageType & 0xff);
        if (dataHex != null && dataHex.length() > 0) {
            char[] dataBytes = hexToBytes(dataHex);
            System.arraycopy(dataBytes, 0, payload, 8, dataBytes.length);
        }
        byte[] packet = PacketEncoder.encode(payload, 4000.0d, false, 16, AMPLITUDE, TAIL_BITS);
        return wrapWithHeader(command, packet);
    }

    /**
     * A null pinMode sends a 4-byte frame with length byte 2. Otherwise a fifth byte carries
     * pinMode.ordinal() and the length byte becomes 3, so reordering the PINMode constants changes
     * what is sent.
     */
    static byte[] buildPinEntryCommand(SwiperCommand command, boolean useAltAscii, CSwiperController.PINMode pinMode) {
        int altFlag = useAltAscii ? 1 : 0;
        byte[] payload = EMPTY_BYTES;
        if (command == SwiperCommand.PIN_ENTRY_BY_COMMAND) {
            char[] chars;
            if (pinMode == null) {
                chars = new char[4];
                chars[0] = (char) command.getCode();
                chars[1] = 0x02;
                chars[2] = (char) altFlag;
                chars[3] = 0x00;
            } else {
                chars = new char[5];
                chars[0] = (char) command.getCode();
                chars[1] = 0x03;
                chars[2] = (char) altFlag;
                chars[3] = 0x00;
                chars[4] = (char) pinMode.ordinal();
            }
            payload = PacketEncoder.encode(chars, 4000.0d, false, 16, AMPLITUDE, TAIL_BITS);
            return wrapWithHeader(command, payload);
        } else {
            return EMPTY_BYTES;
        }
    }

    /**
     * Outside raw mode the header duration starts at 0.2. For the three exchange commands it drops
     * to 0.05 unless short or medium timing is set. Medium timing then multiplies by 1.5 and long
     * timing by 2.5, and both can apply: 0.2 × 1.5 × 2.5 = 0.75.
     */
    private static byte[] wrapWithHeader(SwiperCommand command, byte[] payload) {
        if (AudioUtils.rawMode) {
            return payload;
        }

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            double headerDuration = 0.2d;
            if (command == SwiperCommand.EXCHANGE_DATA ||
                command == SwiperCommand.EXCHANGE_APDU ||
                command == SwiperCommand.BATCH_EXCHANGE_APDU) {
                headerDuration = AudioUtils.shortTiming || AudioUtils.mediumTiming
                        ? 0.2d
                        : 0.05d;
            }
            if (AudioUtils.mediumTiming) {
                headerDuration *= 1.5d;
            }
            if (AudioUtils.longTiming) {
                headerDuration *= 2.5d;
            }
            byte[] header = PacketEncoder.encodeTone(headerDuration, SignalPhase.IN_PHASE, 1);
            buffer.write(header);
            buffer.write(payload);
        } catch (IOException e) {
            return EMPTY_BYTES;
        }
        return buffer.toByteArray();
    }

    /**
     * When numOfKeys > 0, both arrays must hold exactly numOfKeys entries, and a null or empty
     * entry rejects the whole call. Each key set takes 25 bytes: an index byte plus 24 bytes of
     * decoded key and KCV. For example, numOfKeys 2 gives 55 bytes with a length byte of 53.
     */
    private static byte[] buildSwipeWithWkPayload(int altFlag, int numOfKeys, String[] workingKeys, String[] kcvs) {
        if (numOfKeys > 0) {
            if (workingKeys == null || kcvs == null || workingKeys.length != numOfKeys || kcvs.length != numOfKeys || workingKeys.length != kcvs.length) {
                return EMPTY_BYTES;
            }
        }

        int frameLength = 5 + (25 * numOfKeys);
        char[] chars = new char[frameLength];
        int idx = 0;
        // The code byte is ENABLE_SWIPE_WITH_WK's for every caller, including
        // ENABLE_SWIPE_BY_COMMAND.
        chars[idx++] = (char) SwiperCommand.ENABLE_SWIPE_WITH_WK.getCode();
        chars[idx++] = (char) (frameLength - 2);
        chars[idx++] = (char) altFlag;
        chars[idx++] = 0x00;
        chars[idx++] = (char) numOfKeys;

        for (int i = 0; i < numOfKeys; i++) {
            chars[idx++] = (char) i;

            if (workingKeys[i] == null || workingKeys[i].length() == 0) {
                return EMPTY_BYTES;
            }
            // Keys and KCVs pass through AsciiEncoder.encode before hex decoding, whereas the PIN
            // payload decodes its strings directly. frameLength reserves 24 bytes per set for key
            // and KCV together. Longer decoded data makes arraycopy throw, and shorter data shifts
            // later sets forward and leaves zeros at the end.
            char[] keyBytes = hexToBytes(new String(AsciiEncoder.encode(workingKeys[i])));
            System.arraycopy(keyBytes, 0, chars, idx, keyBytes.length);
            idx += keyBytes.length;

            if (kcvs[i] == null || kcvs[i].length() == 0) {
                return EMPTY_BYTES;
            }
            char[] kcvBytes = hexToBytes(new String(AsciiEncoder.encode(kcvs[i])));
            System.arraycopy(kcvBytes, 0, chars, idx, kcvBytes.length);
            idx += kcvBytes.length;
        }
        return PacketEncoder.encode(chars, 4000.0d, false, 16, AMPLITUDE, TAIL_BITS);
    }

    /**
     * The frame is 6 + numOfKeys × (1 + keyLength + 8) bytes, plus 4 for the amount. For
     * example, numOfKeys 1 and keyLength 16 give 31 bytes with a length byte of 29. Unlike the
     * WK payload, null or empty key entries are skipped here, leaving zeros.
     */
    private static byte[] buildSwipeWithPinPayload(SwiperCommand command, int altFlag, String transactionAmount,
                                                   int numOfKeys, int keyLength, String[] workingKeys, String[] kcvs) {
        if (numOfKeys > 0) {
            if (workingKeys == null || kcvs == null || workingKeys.length != numOfKeys || kcvs.length != numOfKeys || workingKeys.length != kcvs.length) {
                return EMPTY_BYTES;
            }
        }

        int frameLength = 6 + numOfKeys * (1 + keyLength + 8);
        if (command == SwiperCommand.ENABLE_SWIPE_WITH_WK_AND_AMOUNT) {
            frameLength += 4;
        }

        char[] chars = new char[frameLength];
        int idx = 0;
        chars[idx++] = (char) command.getCode();
        chars[idx++] = (char) (frameLength - 2);
        chars[idx++] = (char) altFlag;
        chars[idx++] = 0x00;

        if (command == SwiperCommand.ENABLE_SWIPE_WITH_WK_AND_AMOUNT) {
            try {
                // For "12.34" the pattern gives "000012.34", then "00001234", packed as 0xff 0xff
                // 0x12 0x34. A leading zero before a non-zero digit becomes the nibble 0xf, so
                // "05" packs as 0xf5. Amounts of a million or more format to more than 8 digits,
                // and only the first 8 are packed. An unparsable amount returns an empty result.
                double amount = Double.parseDouble(transactionAmount);
                DecimalFormat formatter = new DecimalFormat("000000.00");
                String amountStr = formatter.format(amount).replace(".", "");
                // Packs the first 8 digits as BCD; leading zero digits are sent as 0xff
                boolean isFirstNonZeroByte = true;
                for (int i = 0; i < 8; i += 2) {
                    int left = Integer.parseInt(amountStr.substring(i, i + 1));
                    int right = Integer.parseInt(amountStr.substring(i + 1, i + 2));
                    if (isFirstNonZeroByte) {
                        isFirstNonZeroByte = left == 0;
                        if (left == 0) {
                            left = 0xff;
                        }
                    }
                    if (isFirstNonZeroByte) {
                        isFirstNonZeroByte = right == 0;
                        if (right == 0) {
                            right = 0xff;
                        }
                    }
                    chars[idx++] = (char) (((left << 4) & 0xf0) | (right & 0xf));
                }
            } catch (NumberFormatException e) {
                return EMPTY_BYTES;
            }
        }

        // The key length and key-set count follow the amount, or follow the 4 header bytes when
        // there is no amount.
        chars[idx++] = (char) keyLength;
        chars[idx++] = (char) numOfKeys;

        for (int i = 0; i < numOfKeys; i++) {
            chars[idx++] = (char) i;

            // A null or empty key or KCV is skipped without advancing idx. The next set's index
            // byte then moves up, and the unused space stays zero at the end of the frame.
            if (workingKeys[i] != null && workingKeys[i].length() > 0) {
                char[] keyBytes = hexToBytes(workingKeys[i]);
                System.arraycopy(keyBytes, 0, chars, idx, keyBytes.length);
                idx += keyBytes.length;
            }

            if (kcvs[i] == null || kcvs[i].length() <= 0) {
                continue;
            }
            char[] kcvBytes = hexToBytes(kcvs[i]);
            System.arraycopy(kcvBytes, 0, chars, idx, kcvBytes.length);
            idx += kcvBytes.length;
        }
        return PacketEncoder.encode(chars, 4000.0d, false, 16, AMPLITUDE, TAIL_BITS);
    }

    /**
     * The frame is 4 header bytes plus dataLength data bytes, plus 2 for EXCHANGE_APDU or 10 for
     * BATCH_EXCHANGE_APDU. For example, EXCHANGE_APDU with dataLength 20 gives 26 bytes, a length
     * byte of 255, then 0x00 0x14.
     */
    private static byte[] buildApduPayload(SwiperCommand command, int altFlag, String apduHex, int dataLength, String nadHex, String delayHex) {
        int headerOverhead = 4;
        // For SET_KEY and the other non-exchange commands no length field is added. For example,
        // dataLength 16 gives a 20-byte frame with length byte 18.
        int frameLength = headerOverhead + dataLength;
        if (command == SwiperCommand.EXCHANGE_APDU) {
            frameLength += 2;
        } else if (command == SwiperCommand.BATCH_EXCHANGE_APDU) {
            frameLength += 10;
        }

        int lengthField = frameLength;
        // The length byte is frame size minus 2 only for other commands with dataLength ≤ 255;
        // otherwise it is 255.
        if (dataLength <= 255 &&
            command != SwiperCommand.EXCHANGE_APDU &&
            command != SwiperCommand.BATCH_EXCHANGE_APDU) {
            lengthField -= 2;
        } else {
            lengthField = 255;
        }

        char[] chars = new char[frameLength];
        int idx = 0;
        chars[idx++] = (char) command.getCode();
        chars[idx++] = (char) lengthField;
        chars[idx++] = (char) altFlag;
        chars[idx++] = 0x00;

        if (command == SwiperCommand.EXCHANGE_APDU) {
            chars[idx++] = (char)((dataLength >> 8) & 0xff);
            chars[idx++] = (char)(dataLength & 0xff);
        } else if (command == SwiperCommand.BATCH_EXCHANGE_APDU) {
            // The batch length field adds 8 to dataLength, so dataLength 20 is sent as 28, that is
            // 0x00 0x1C.
            int adjustedLength = dataLength + 8;
            chars[idx++] = (char)((adjustedLength >> 8) & 0xff);
            chars[idx++] = (char)(adjustedLength & 0xff);

            // Each NAD character is parsed as a hex digit; any other character throws
            // NumberFormatException.
            if (nadHex.length() != 2) {
                // A NAD string of any length other than 2 is sent as a zero byte rather than
                // rejected.
                chars[idx++] = 0x00;
            } else {
                int nadValue = ((Integer.parseInt(nadHex.substring(0, 1), 16) << 4) & 0xf0) |
                        (Integer.parseInt(nadHex.substring(1, 2), 16) & 0x0f);
                chars[idx++] = (char) nadValue;
            }

            // delayHex must have even length and hex digits only, or substring or parseInt
            // throws.
            for (int i = 0; i < delayHex.length(); i += 2) {
                int delayByte = ((Integer.parseInt(delayHex.substring(i, i + 1), 16) << 4) & 0xf0) |
                        (Integer.parseInt(delayHex.substring(i + 1, i + 2), 16) & 0x0f);
                chars[idx++] = (char) delayByte;
            }
        }

        // The APDU is copied at wherever idx stands, so for the batch command its position shifts
        // with the length of delayHex. Decoded bytes that run past the frame's end make
        // System.arraycopy throw.
        if (apduHex != null && apduHex.length() > 0) {
            char[] apduBytes = hexToBytes(apduHex);
            System.arraycopy(apduBytes, 0, chars, idx, apduBytes.length);
        }
        return PacketEncoder.encode(chars, 4000.0d, false, 16, AMPLITUDE, TAIL_BITS);
    }

    /**
     * An odd-length input drops its last character, so "0A1" yields the single byte 0x0A. Two hex
     * digits combine into one char holding a value from 0 to 255.
     */
    private static char[] hexToBytes(String hex) {
        int hexLength = hex.trim().length();
        if (hexLength % 2 != 0) {
            hexLength--;
        }
        char[] chars = new char[hexLength / 2];
        for (int i = 0; i < hexLength; i += 2) {
            chars[i / 2] = (char) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
        }
        return chars;
    }
}
