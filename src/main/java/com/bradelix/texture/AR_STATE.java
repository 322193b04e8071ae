/*
 * Declares the recognition states that fragment code compares and sets, for example the RESUME
 * check in WidgetDisappearTask.
 */
package com.bradelix.texture;

/**
 * States of RecoARFragment's recognition: EXPLORE looks for targets, DETECT and PLAYING show a
 * recognised one, SEARCHING and CLOUDRECOFINISH go through cloud recognition.
 */
public enum AR_STATE {
	RESUME, PAUSE, EXPLORE, SEARCHING, CLOUDRECOFINISH, DETECT, PLAYING, CHANGE
}
