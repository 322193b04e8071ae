/*
 * Hands a view's GL setup to the toolkit's GL view, to run later on its render thread; run returns
 * at once.
 */
package com.bradelix.arview;

import HSAR.HSARToolkit;

class ARViewInitQueuer implements Runnable {

		@Override
		public void run() {
				// Passes the setup to the GL thread, since it issues GLES20 calls.
				HSARToolkit.instance().glSurfaceView.queueEvent(new ARViewGLInit(this));
				
		}
		ARViewInitQueuer(ARViewWidget widget) {
				this.widget = widget;
		}
		final ARViewWidget widget;
}
