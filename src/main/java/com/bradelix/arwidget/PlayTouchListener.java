/*
 * Play button handler for ARMusicWidget. It ignores presses within 200 ms of the last accepted
 * play or pause press, because both share the widget's preTime.
 */
package com.bradelix.arwidget;

import com.bradelix.arview.ARViewTouchEventListener;
import com.bradelix.utils.SystemOut;

class PlayTouchListener implements ARViewTouchEventListener {
    final ARMusicWidget musicWidget;

    PlayTouchListener(ARMusicWidget musicWidget) {
        this.musicWidget = musicWidget;
    }

    //两次点击间隔不足200毫秒时忽略
    @Override
    public void onTouchDown() {

        musicWidget.curTime = System.currentTimeMillis();

        SystemOut.println("playBtn",musicWidget.curTime - musicWidget.preTime);

        if (musicWidget.curTime - musicWidget.preTime >= 200) {
            musicWidget.preTime = musicWidget.curTime;
            SystemOut.println("playBtn");
            // From STOP it calls replay. In every other state, including PLAYING and LOADING, it
            // calls continuePlay.
            if (musicWidget.state == PlayState.STOP)
                musicWidget.replay();
            else
                musicWidget.continuePlay();
        }

    }

    @Override
    public void onTouchUp() {

    }
}
