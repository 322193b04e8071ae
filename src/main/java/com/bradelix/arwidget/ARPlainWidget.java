/*
 * A widget whose only content is one background quad; every lifecycle hook is empty and drawing is
 * left to ARWidget.
 */
package com.bradelix.arwidget;

import com.bradelix.arview.ARBackgroundQuad;

import javax.microedition.khronos.opengles.GL10;

public class ARPlainWidget extends ARWidget {


    @Override
    public void onWidgetDetected() {


    }

    @Override
    public void onWidgetCreate() {
        // The quad is added at creation, so the base render initialises it on the first frame and
        // draws it after that.
        addSubARView(new ARBackgroundQuad());
    }

    @Override
    public void onWidgetDestroy() {
    }

    @Override
    public void onWidgetDisappear() {
    }


    @Override
    public void render(GL10 gl) {
        super.render(gl);
    }


}
