/*
 * Pause button handler for ARMusicWidget: a press pauses playback only while the widget is
 * PLAYING. Presses within 200 ms of the last accepted one are ignored.
 */
package com.bradelix.arwidget;

import com.bradelix.arview.ARViewTouchEventListener;
import com.bradelix.utils.SystemOut;

class PauseTouchListener implements ARViewTouchEventListener {
    final ARMusicWidget musicWidget;

    PauseTouchListener(ARMusicWidget musicWidget) {
        this.musicWidget = musicWidget;
    }

    //两次点击间隔不足200毫秒时忽略
    @Override
    public void onTouchDown() {

        musicWidget.curTime = System.currentTimeMillis();

        SystemOut.println("pauseBtn",musicWidget.curTime - musicWidget.preTime);

        // preTime moves only on an accepted press, and the play button uses the same fields.
        // Example: presses at 0, 150 and 250 ms accept the first and the third.
        if (musicWidget.curTime - musicWidget.preTime >= 200 ) {
            musicWidget.preTime = musicWidget.curTime;
            if (musicWidget.state == PlayState.PLAYING) {
                SystemOut.println("pauseBtn");
                musicWidget.pause();
            }
        }

    }

    @Override
    public void onTouchUp() {
    }
}
