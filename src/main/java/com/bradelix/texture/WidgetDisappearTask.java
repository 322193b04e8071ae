package com.bradelix.texture;

import java.util.TimerTask;

/**
 * Runs a second after RESUME, once the released widget is gone: recognition looks for targets
 * again, unless the state has moved on meanwhile.
 */
class WidgetDisappearTask extends TimerTask {
	private final RecoARFragment fragment;

	WidgetDisappearTask(RecoARFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if (fragment.state == AR_STATE.RESUME) {
			fragment.setState(AR_STATE.EXPLORE);
		}
	}
}
