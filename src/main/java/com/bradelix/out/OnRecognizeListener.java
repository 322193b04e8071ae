/*
 * Host callback given either the data of a recognised target or an error code.
 */
package com.bradelix.out;

import com.bradelix.data.RecoData;

public interface OnRecognizeListener {
	void onRecoSuccess(RecoData recoData);

	void onRecoFail(int errorCode);
}
