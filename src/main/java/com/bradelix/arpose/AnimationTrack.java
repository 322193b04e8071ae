/*
 * Holds a named animation's looping and reversed flags, its tags, a PoseSequencer and a PoseState,
 * and exposes each through a getter; nothing in this class sets them.
 */
package com.bradelix.arpose;

import java.util.ArrayList;

public class AnimationTrack
{
	private String name;
	private boolean looping, reversed;
	private ArrayList<String> tags;
	private PoseSequencer sequencer;
	private PoseState pose;
	
	public PoseState getPose() 
	{
		return pose;
	}
	public String getName() 
	{
		return name;
	}
	public boolean isLooping()
	{
		return looping;
	}
	public boolean isReversed()
	{
		return reversed;
	}
	public ArrayList<String> getTags() 
	{
		return tags;
	}
	public PoseSequencer getSequencer()
	{
		return sequencer;
	}
}
