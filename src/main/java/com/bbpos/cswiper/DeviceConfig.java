/*
 * Forwards mode queries to SwiperController, so both classes always see one mode value.
 */
package com.bbpos.cswiper;

/** The device mode as ResponseDecoder asks for it; the mode itself is SwiperController's. */
final class DeviceConfig {
	static final int MODE_KSN = SwiperController.MODE_KSN;

	static boolean isMode(int mode) {
		return SwiperController.isMode(mode);
	}
}
