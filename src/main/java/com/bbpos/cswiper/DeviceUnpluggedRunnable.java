/*
 * Reads the controller's listener only when run, so a listener set or cleared after posting still
 * decides whether onDeviceUnplugged is called.
 */
package com.bbpos.cswiper;

/**
 * Posted to tell the listener the device was unplugged; does nothing without a listener.
 */
final class DeviceUnpluggedRunnable implements Runnable {
	private SwiperController controller;

	DeviceUnpluggedRunnable(SwiperController controller) {
		this.controller = controller;
	}

	public final void run() {
		if (this.controller.listener != null)
			this.controller.listener.onDeviceUnplugged();
	}
}
