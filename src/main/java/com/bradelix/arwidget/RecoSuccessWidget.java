/*
 * Builds its sub-views by reflection from the configured animation tracks and loads each track's
 * textures from the success folder. After the base render reports the sub-views loaded, it counts
 * frames and calls the registered callback once, when the count reaches delayFrameNumber.
 */
package com.bradelix.arwidget;

import com.bradelix.arpose.AnimationTrack;
import com.bradelix.arview.ARViewWidget;
import com.bradelix.utils.AppPaths;

import java.io.File;

import javax.microedition.khronos.opengles.GL10;

public class RecoSuccessWidget extends ARWidget {
    /**
     * This hides ARWidget.root, so texture paths here use AppPaths.themeDirPath.
     */
    private String root = AppPaths.themeDirPath;

    @Override
    public void onWidgetDetected() {


    }

    @Override
    public void onWidgetCreate() {
        if (arViewItems == null)
            return;

        for (int i = 0; i < arViewItems.size(); i++) {
            AnimationTrack item = arViewItems.get(i);
            try {
                // Each track name is resolved under a fixed package prefix and built with its
                // no-argument constructor. A track that fails is printed and skipped, and the
                // others still load.
                Class<?> cl = Class.forName("com.hiscene.arview." + item.getName());
                ARViewWidget subView = (ARViewWidget) cl.newInstance();

                // The track's looping and reversed flags are reused as the sub-view's touch and
                // animation switches.
                subView.bIsTouchEnable = item.isLooping();
                subView.bIsAnimationOn = item.isReversed();
                subView.state = item.getPose();
                subView.animation = item.getSequencer();
                // Each track overwrites the delay, so the step count of the last track that loads
                // wins.
                delayFrameNumber = item.getPose().getSteps();

                for (int j = 0; j < item.getTags().size(); j++) {
                    subView.addTextureName(root + "success" + File.separator + item.getTags().get(j));
                }

                addSubARView(subView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int delayFrameNumber = 30;//延时帧数
    public Callback mRecoSuccessEventListener = null;

    @Override
    public void onWidgetDestroy() {
    }

    @Override
    public void onWidgetDisappear() {
    }

    int cnt = 0;

    @Override
    public void render(GL10 gl) {
        super.render(gl);
        // Frames are counted only while subViewLoadState is nonzero. Example: with
        // delayFrameNumber 30, the callback runs when cnt is 30, the 31st counted frame. cnt then
        // becomes 31, and every later frame returns early.
        if (subViewLoadState == 0)
            return;
        if (cnt > delayFrameNumber)
            return;
        if (cnt == delayFrameNumber) {
            mRecoSuccessEventListener.call();
        }
        cnt++;
    }

    public void setOnRecoSuccessEventListener(Callback l) {
        mRecoSuccessEventListener = l;
    }
}
