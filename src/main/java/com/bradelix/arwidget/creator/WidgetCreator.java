package com.bradelix.arwidget.creator;

import HSAR.TrackableResult;

import com.bradelix.arpose.PoseState;
import com.bradelix.arwidget.ARPlainWidget;
import com.bradelix.arwidget.ARWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * Default widget factory. For each tracking result it returns a new list holding exactly one
 * ARPlainWidget bound to that result. The widget gets a fixed offset pose with scale 0.6 and no
 * rotation.
 */
public class WidgetCreator {

	public List<ARWidget> createWidgets(TrackableResult result) {

		List<ARWidget> createdWidgets = new ArrayList<ARWidget>();
		ARPlainWidget plainWidget = new ARPlainWidget();
		plainWidget.updateTrackableResult(result);
		// A new PoseState is built per call, so widgets from separate calls never share a pose
		// object.
		PoseState pose = new PoseState();
		pose.posX = 0.191f;
		pose.posY = 0.123f;
		pose.posZ = 0f;
		pose.rotation = 0f;
		pose.scale = 0.6f;
		plainWidget.pose = pose;
		createdWidgets.add(plainWidget);

		return createdWidgets;
	}
}
