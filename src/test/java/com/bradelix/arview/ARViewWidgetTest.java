/*
 * Runs the GL set-up runnable twice on one view and checks that the repeat keeps the values taken
 * from the first texture and builds the rest again.
 */
package com.bradelix.arview;

import static org.junit.Assert.*;

import android.app.Application;

import com.bradelix.texture.TextureHandle;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ARViewWidgetTest {

	/** A second set-up on the GL thread (a new context) keeps the aspect and builds the shaders again. */
	@Test
	public void setUpAgainKeepsTheAspectAndInitialises() {
		ARViewWidget view = new ARViewWidget();
		TextureHandle texture = new TextureHandle();
		texture.width = 200;
		texture.height = 100;
		view.mTextures = new Vector<TextureHandle>();
		view.mTextures.add(texture);
		Runnable setUp = new ARViewGLInit(new ARViewInitQueuer(view));
		setUp.run();
		// 0.5 is the texture's height-to-width ratio, 100/200.
		assertEquals(0.5f, view.scaleY, 1e-6);
		assertTrue(view.bIsInitialed);

		// Clearing the flag and the lines mimics a lost GL context before the second run.
		view.bIsInitialed = false;
		view.lines = null;
		setUp.run();
		assertEquals(0.5f, view.scaleY, 1e-6);
		assertTrue(view.bIsInitialed);
		assertNotNull(view.lines);
	}
}
