/*
 * Timer tick that, on the Timer's own thread, only asks the in-call view to schedule its update.
 */
package com.g3t.vephonelite;

import java.util.TimerTask;

class CallTimerTask extends TimerTask {
	
	final IncallView incallView;
	
	CallTimerTask(IncallView incall) {
		incallView = incall;
	}
	
	public void run() {
		incallView.scheduleUiUpdate();
	}
}
