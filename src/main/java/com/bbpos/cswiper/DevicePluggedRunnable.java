/*
 * Reads the controller's listener only when run, so a listener set or cleared after posting still
 * decides whether onDevicePlugged is called.
 */
package com.bbpos.cswiper;

/**
 * Posted to tell the listener a device was plugged in; does nothing without a listener.
 */
final class DevicePluggedRunnable implements Runnable {
	private SwiperController controller;

	DevicePluggedRunnable(SwiperController controller) {
		this.controller = controller;
	}

	public final void run() {
		if (this.controller.listener != null)
			this.controller.listener.onDevicePlugged();
	}
}
