/*
 * Returns a view's named textures to TextureCache and clears the list; the view's destroy posts
 * this to the GL thread, or runs it directly when there is no GL view.
 */
package com.bradelix.arview;

import com.bradelix.texture.TextureCache;

class ARViewTextureRelease implements Runnable {

	@Override
	public void run() {
		// Clears the names even when none were set, so a second run does nothing.
		if(widget.mTextureNames!=null)
			TextureCache.releaseTextures(widget.mTextureNames);
		widget.mTextureNames= null;

	}
	ARViewTextureRelease(ARViewWidget widget){
			this.widget = widget;
	}
	final ARViewWidget widget;

}
