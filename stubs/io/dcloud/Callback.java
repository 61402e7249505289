// Stand-in for the uni-app runtime's after-init step (io.dcloud.Callback): finishes the start that AppStartRunnable began.
package io.dcloud;

class Callback implements Runnable {
    final AppStartRunnable start;

    Callback(AppStartRunnable start) {
        this.start = start;
    }

    @Override
    public void run() {
        start.activity.started = true;
    }
}
