package com.bradelix.arview;

import HSAR.HSARToolkit;

class ARView$1 implements Runnable {

		@Override
		public void run() {
				// Passes the setup to the GL thread, since it issues GLES20 calls.
				HSARToolkit.instance().glSurfaceView.queueEvent(new ARView$1$1(this));
				
		}
		ARView$1(ARViewWidget argWidget) {
				widget = argWidget;
		}
		final ARViewWidget widget;
}
