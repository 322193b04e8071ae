/*
 * Shows a spinning loading image and picks one of two bitmaps by
 * RecoARFragment.showVideoBackground.
 */
package com.bradelix.arview;

import android.content.Context;

import com.bradelix.arpose.PoseState;
import com.bradelix.texture.RecoARFragment;
import com.bradelix.utils.ImageUtil;

import javax.microedition.khronos.opengles.GL10;

public class ARLoadingView extends ARViewWidget 
{
	private float rotate;
	public ARLoadingView(Context context) {
		setBitmapTexture(RecoARFragment.showVideoBackground?
				ImageUtil.getBitmapByIdName(context, "load_dark"):
				ImageUtil.getBitmapByIdName(context, "hiscene_load"));
	}
	
	@Override
	public void render(GL10 gl) {
		// Each frame the rotation goes 0, 340, 320 and so on, turning 20 degrees back. Copying
		// drops the cached transform, so the new angle takes effect.
		PoseState newState = new PoseState(state);
		rotate = (rotate+340f)%360;
		newState.rotation = rotate;
		newState.scale = 0.1f;
		state = newState;
		
		super.render(gl);
		
	}

}
