package com.bradelix.arwidget.creator;

import HSAR.TrackableResult;

import com.bradelix.arwidget.ARWidget;
import com.bradelix.utils.SystemOut;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands widget creation to a pluggable TrackableResultListener instead of building the default
 * plain widget. Each createWidgets call returns a new list. The list is empty when there is no
 * listener or the listener returns null; otherwise it holds the listener's widgets.
 */
public class ListenerWidgetCreator extends WidgetCreator {

	private TrackableResultListener listener;

	public ListenerWidgetCreator(TrackableResultListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public List<ARWidget> createWidgets(TrackableResult result) {
		List<ARWidget> createdWidgets = new ArrayList<ARWidget>();
		if (listener != null) {
			SystemOut.println("tracking  BaseWidgetCreator "
					+ createdWidgets.size());
			List<ARWidget> listenerWidgets = listener.onARTrackableResult(result);
			if (listenerWidgets != null) {
				createdWidgets.addAll(listenerWidgets);
			}
		}
		return createdWidgets;
	}

	/**
	 * Can be replaced or set to null at any time; the next createWidgets call uses whatever is
	 * stored then.
	 */
	public void setListener(TrackableResultListener listener) {
		this.listener = listener;
	}

}
