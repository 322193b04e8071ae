/*
 * Plays a list of PoseState keyframes and returns one blended pose per next() call. index picks
 * the keyframe pair and step the position between them. At the last keyframe it either restarts
 * when looping or sets finished and keeps returning the final frame.
 */
package com.bradelix.arpose;

import java.util.ArrayList;
import java.util.List;

public class PoseSequencer
{
	private int index, step;
	public List<PoseState> frames = new ArrayList<PoseState>();
	private boolean looping = false;
	public boolean finished = false;

	public PoseSequencer()
	{}

	public void reset()
	{
		index = 0;
		step = 0;
	}

	public PoseState next()
	{
		PoseState out = null;
		try{
			if(index+1 >= frames.size())
				if(looping)
					reset();
				else
				{
					finished = true;
					// An empty frame list yields null here, as does any exception caught below.
					return frames.size() > 0 ? frames.get(frames.size()-1) : null;
				}
			finished = false;
			int steps = frames.get(index).steps;

			PoseState A = frames.get(index);
			PoseState B = frames.get(index+1);

			if (steps>0)
			{
				// With steps 4, step runs 0 to 4 and gives factors 0, .25, .5, .75 and 1, so B is
				// returned once before index advances and again as the start of the next pair.
				out = PoseState.interpolate(A,B,step*1.f/steps);
				out.order = frames.get(index).order;
			}
			else
			{
				out = PoseState.interpolate(A, B, 0);
				out.order = frames.get(index).order;
			}
			if(step == steps)
			{
				step = 0;
				index++;
			}
			else
				step++;
		}
		
		catch(Exception e){e.printStackTrace(); out = null;}
		
		return out;
	}


}
