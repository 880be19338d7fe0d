/*
 * Tells the controller's listener that no device was detected, doing nothing when no listener is
 * set.
 */
package com.bbpos.cswiper;

final class NoDeviceDetectedRunnable implements Runnable {
	private SwiperController controller;

	NoDeviceDetectedRunnable(SwiperController controller) {
		this.controller = controller;
	}

	public final void run() {
		if (this.controller.listener != null)
			this.controller.listener.onNoDeviceDetected();
	}
}
