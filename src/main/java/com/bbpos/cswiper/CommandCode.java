/*
 * Maps each numeric command or format code to an expected data length and answers lookups by code.
 * The static helpers scan values() in declaration order and return the first entry whose code
 * matches. When no code matches they fall back to 0 or 0.0. No two entries share a code, so the
 * scan order never changes a result.
 */
package com.bbpos.cswiper;

enum CommandCode {
    COMMAND_GET_DEVICE_INFO(0, 8),
    COMMAND_GET_BATTERY_VOLTAGE(9, 5),
    COMMAND_GET_KSN(2, 13),
    COMMAND_GET_PIN(152, 4),
    COMMAND_GET_EPB(153, 21),
    COMMAND_ENCRYPT_EXTERNAL_DATA(26, 99),
    COMMAND_EXCHANGE_APDU(27, 259),
    COMMAND_BATCH_EXCHANGE_APDU(33, 259),
    COMMAND_EXCHANGE_DATA(34, 263),
    COMMAND_ACK(241, 5),
    FORMAT_ID_34(52, 174),
    FORMAT_ID_36(54, 168),
    FORMAT_ID_38(56, 168),
    FORMAT_ID_39(57, 188),
    FORMAT_ID_40(64, 179),
    FORMAT_ID_41(65, 193),
    FORMAT_ID_42(66, 173),
    FORMAT_ID_43(67, 109),
    FORMAT_ID_44(68, 99),
    FORMAT_ID_46(70, 183),
    FORMAT_ID_47(71, 169),
    FORMAT_ID_48(72, 174),
    FORMAT_ID_50(80, 201),
    FORMAT_ID_51(81, 112),
    FORMAT_ID_52(82, 170),
    FORMAT_ID_53(83, 75),
    FORMAT_ID_55(85, 193),
    FORMAT_ID_56(86, 176),
    FORMAT_ID_57(87, 170),
    FORMAT_ID_58(88, 176),
    FORMAT_ID_59(89, 184),
    FORMAT_ID_60(96, 310),
    FORMAT_ID_61(97, 146);

    private final int dataLength;
    final int code;

    final int getCode() {
        return this.code;
    }

    /**
     * Adds 18 to the entry's length, multiplies by 8 through the shift and divides by 2000. For
     * code 0, whose length is 8, that is 26 × 8 = 208, giving 0.104.
     */
    static double getTimeout(int commandCode) {
        for (CommandCode code : values()) {
            if (code.code == commandCode) {
                return (((code.dataLength + 17) + 1) << 3) / 2000.0d;
            }
        }
        return 0.0d;
    }

    /**
     * Every entry has a non-zero length, so a result of 0 always means the code matched no entry.
     */
    static int getLength(int commandCode) {
        for (CommandCode code : values()) {
            if (code.code == commandCode) {
                return code.dataLength;
            }
        }
        return 0;
    }

    /**
     * Only the ten COMMAND_ entries count as known. Each FORMAT_ID code, such as 52, is reported
     * unknown here even though getLength finds it.
     */
    static boolean isUnknownCode(int commandCode) {
        return commandCode != COMMAND_GET_DEVICE_INFO.code &&
               commandCode != COMMAND_GET_BATTERY_VOLTAGE.code &&
               commandCode != COMMAND_GET_KSN.code &&
               commandCode != COMMAND_GET_PIN.code &&
               commandCode != COMMAND_GET_EPB.code &&
               commandCode != COMMAND_ENCRYPT_EXTERNAL_DATA.code &&
               commandCode != COMMAND_EXCHANGE_APDU.code &&
               commandCode != COMMAND_BATCH_EXCHANGE_APDU.code &&
               commandCode != COMMAND_EXCHANGE_DATA.code &&
               commandCode != COMMAND_ACK.code;
    }

    private CommandCode(int code, int dataLength) {
        this.code = code;
        this.dataLength = dataLength;
    }
}
