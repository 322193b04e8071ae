/*
 * Playback states of ARMusicWidget, which the play and pause button handlers check.
 */
package com.bradelix.arwidget;

enum PlayState{
        LOADING,
        PLAYING,
        PAUSE,
        STOP
    }
