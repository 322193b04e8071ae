/*
 * Names the states VideoPlayerHelper moves through, from loading to the end of playback or an
 * error.
 */
package com.bradelix.VideoPlayback;

/**
 * States of the shared video player.
 */
public enum MEDIA_STATE {
	NOT_READY, READY, PLAYING, PAUSED, STOPPED, REACHED_END, ERROR
}
