package com.bradelix.arview;

import com.bradelix.texture.TextureCache;

class ARView$2 implements Runnable {

	@Override
	public void run() {
		// Clears the names even when none were set, so a second run does nothing.
		if(widget.mTextureNames!=null)
			TextureCache.releaseTextures(widget.mTextureNames);
		widget.mTextureNames= null;

	}
	ARView$2(ARViewWidget argWidget){
			widget = argWidget;
	}
	final ARViewWidget widget;

}
