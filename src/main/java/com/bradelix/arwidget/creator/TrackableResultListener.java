package com.bradelix.arwidget.creator;

import HSAR.TrackableResult;

import com.bradelix.arwidget.ARWidget;

import java.util.List;

/**
 * Maps one tracking result to widgets; ListenerWidgetCreator treats a null return as none.
 */
public interface TrackableResultListener {
	public List<ARWidget> onARTrackableResult(TrackableResult result);
}
