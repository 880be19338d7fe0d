package com.bbpos.cswiper;

/**
 * Commands understood by the swiper, each with its command code.
 */
enum SwiperCommand {
	
	/**
	 * 0x00h
	 */
	GET_DEVICE_INFO(0x00),
	
	/**
	 * 0x01h
	 */
	GET_MCU_ID(0x01),
	
	/**
	 * 0x02h
	 */
	GET_KSN_BY_COMMAND(0x02),
	
	/**
	 * 0x07h
	 */
	ENABLE_SWIPE_WITH_WK(0x07),
	
	/**
	 * 0x09h
	 */
	GET_BATTERY_VOLTAGE(0x09),
	
	/**
	 * Shares code 0x07 with ENABLE_SWIPE_WITH_WK.
	 */
	ENABLE_SWIPE_BY_COMMAND(0x07),
	
	ENCRYPT_EXTERNAL_DATA(0x1A),
	
	EXCHANGE_APDU(0x1B),
	
	BATCH_EXCHANGE_APDU(0x21),
	
	/**
	 * 0x1Ch
	 */
	ENABLE_SWIPE_WITH_RANDOM_NUMBER(0x1C),
	
	ENABLE_SWIPE_WITH_PIN_BY_COMMAND(0x1D),

	ENABLE_SWIPE_WITH_WK_AND_AMOUNT(0x1E),
	
	/**
	 * 0x10h
	 */
	PIN_ENTRY_BY_COMMAND(0x10),
	
	/**
	 * 0x1Fh
	 */
	SET_ALLINPAY_MASTER_KEY(0x1F),
	
	/**
	 * 0x20h
	 */
	SEND_PIN_KEY_LOCATION(0x20),
	
	/**
	 * 0x22h
	 */
	EXCHANGE_DATA(0x22),
	
	/**
	 * 0x23h
	 */
	SET_KEY(0x23),
	
	/**
	 * 0x90h
	 */
	GET_KSN(0x90),
	
	/**
	 * 0x90h
	 */
	ENABLE_SWIPE(0x90),
	
	/**
	 * 0x90h
	 */
	PIN_ENTRY(0x90),
	
	/**
	 * 0x80h
	 */
	ENABLE_SWIPE_WITH_PIN(0x80),

	;
	
	/**
	 * Codes are not unique: 0x07 appears twice and 0x90 three times. A code alone cannot identify
	 * a constant.
	 */
	private final int code;
	
	final int getCode() {
		return code;
	}
	
	SwiperCommand(int code) {
		this.code = code;
	}
}
