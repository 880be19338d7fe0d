/*
 * Reacts to system audio broadcasts by updating the shared SwiperController. A becoming-noisy
 * broadcast disables the controller and stops its task. A headset-plug broadcast re-enables it and
 * reports plug or unplug only when the result differs from the recorded headsetPlugged flag.
 */
package com.bbpos.cswiper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

final class HeadsetReceiver extends BroadcastReceiver {
	private SwiperController controller;

	HeadsetReceiver(SwiperController controller) {
		this.controller = controller;
	}

	public final void onReceive(Context context, Intent intent) {
		if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
			this.controller.disabled = true;
			this.controller.stopTask();
		}
		if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
			this.controller.disabled = false;
			boolean plugged = false;
			int state = intent.getExtras().getInt("state");
			int microphone = intent.getExtras().getInt("microphone");
			// Only a headset with a microphone counts as a plugged-in device
			if ((state == 1) && (microphone == 1))
				plugged = true;
			// Repeats return here, so each transition is reported once; for example, a headset
			// without a microphone, after an unplug, leaves the flag false and sends nothing.
			if (plugged == this.controller.headsetPlugged)
				return;
			this.controller.headsetPlugged = plugged;
			if (plugged) {
				this.controller.notifyDevicePlugged();
				return;
			}
			this.controller.notifyDeviceUnplugged();
			this.controller.stopTask();
		}
	}
}
