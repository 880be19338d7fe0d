package com.bbpos.cswiper;

/**
 * Posted to tell the listener no device was detected; does nothing without a listener.
 */
final class IdleRunnable implements Runnable {
	private SwiperController controller;

	IdleRunnable(SwiperController controller) {
		this.controller = controller;
	}

	public final void run() {
		if (this.controller.listener != null)
			this.controller.listener.onNoDeviceDetected();
	}
}
