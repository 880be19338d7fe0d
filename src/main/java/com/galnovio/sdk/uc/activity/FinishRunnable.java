/*
 * Finishes the splash activity it was built with, each time it is run.
 */
package com.galnovio.sdk.uc.activity;

final class FinishRunnable implements Runnable {
    private GfanSplashActivity activity;

    FinishRunnable(GfanSplashActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        this.activity.finish();
    }
}
