/*
 * Reports ERROR_FAIL_TO_START with an empty message to the controller's listener, doing nothing
 * when none is set.
 */
package com.bbpos.cswiper;

final class NullTaskRunnable implements Runnable {
	private SwiperController controller;

	NullTaskRunnable(SwiperController controller) {
		this.controller = controller;
	}

	public final void run() {
		if (this.controller.listener != null)
			this.controller.listener.onError(CSwiperController.ERROR_FAIL_TO_START, "");
	}
}
