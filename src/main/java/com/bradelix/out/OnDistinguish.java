/*
 * A lazily created singleton that forwards SDK events to at most one listener of each kind. Each
 * forwarding method checks for null first, so events that come before a listener is set are
 * dropped, not queued. The cloud methods call the local ones, so the host sees both kinds through
 * the same two calls.
 */
package com.bradelix.out;

import com.bradelix.data.RecoData;
import com.bradelix.utils.SystemOut;

/**
 * The SDK's outlet to the host: recognition results (local and cloud alike) go to the
 * OnRecognizeListener, prefetch outcomes to the OnPreFectchListener. Codes: -1 not recognised,
 * -2 not authorised, -5 network, -6 not found (404), -7 no widget.
 */
public class OnDistinguish {
	private static OnDistinguish instance;
	private OnRecognizeListener recognizeListener;
	private OnPreFectchListener preFectchListener;

	public static synchronized OnDistinguish getInstance() {
		if (instance == null) {
			instance = new OnDistinguish();
		}
		return instance;
	}

	public void setOnRecognizeListener(OnRecognizeListener listener) {
		// A new listener replaces the old one; passing null stops delivery.
		recognizeListener = listener;
	}

	public void setOnPreFectchListener(OnPreFectchListener listener) {
		preFectchListener = listener;
	}

	public void onRecoSuccess(RecoData recoData) {
		if (recognizeListener != null) {
			recognizeListener.onRecoSuccess(recoData);
		}
	}

	public void onRecoFail(int errorCode) {
		if (recognizeListener != null) {
			recognizeListener.onRecoFail(errorCode);
		}
	}

	public void onCloudRecoSuccess(RecoData recoData) {
		onRecoSuccess(recoData);
	}

	public void onCloudRecoFail(int errorCode) {
		onRecoFail(errorCode);
	}

	/**
	 * Only logs; the host is not told of found or lost targets.
	 */
	public void findTarget(RecoData recoData) {
		SystemOut.println("findTarget");
	}

	public void lostTarget(RecoData recoData) {
		SystemOut.println("lostTarget");
	}

	public void preFectchSuccess() {
		if (preFectchListener != null) {
			preFectchListener.preFectchSuccess();
		}
	}

	public void preFectchFaild() {
		if (preFectchListener != null) {
			preFectchListener.preFectchFaild();
		}
	}
}
