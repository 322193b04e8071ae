/*
 * Runs on the Timer's own thread, not the UI thread, and reads and writes the fragment's shared
 * state field.
 */
package com.bradelix.texture;

import java.util.TimerTask;

/**
 * Runs a second after RESUME, once the released widget is gone: recognition looks for all targets
 * again (lifting the narrowing to the last detected one), unless the state has moved on meanwhile.
 */
class WidgetDisappearTask extends TimerTask {
	private final RecoARFragment fragment;

	WidgetDisappearTask(RecoARFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		// Skipped when the state has changed before the timer fired, so a newer state is not
		// overwritten by EXPLORE.
		if (fragment.state == AR_STATE.RESUME) {
			fragment.hsarToolkit.mImageTracker.specifyTargetIDs(null);
			fragment.setState(AR_STATE.EXPLORE);
		}
	}
}
