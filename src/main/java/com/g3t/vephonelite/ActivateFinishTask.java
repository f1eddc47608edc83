/*
 * Runnable wrapper that finishes the Activate screen whenever it is run.
 */
package com.g3t.vephonelite;

class ActivateFinishTask implements Runnable {
    final Activate activate;

    ActivateFinishTask(Activate activate) {
        this.activate = activate;
    }

    @Override
    public void run() {
        activate.finish();
    }
}
