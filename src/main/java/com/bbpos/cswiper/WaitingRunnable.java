/*
 * Tells the controller's listener that it is waiting for the device, doing nothing when no
 * listener is set.
 */
package com.bbpos.cswiper;

final class WaitingRunnable implements Runnable {
	private SwiperController controller;

	WaitingRunnable(SwiperController controller) {
		this.controller = controller;
	}

	public final void run() {
		if (this.controller.listener != null)
			this.controller.listener.onWaitingForDevice();
	}
}
