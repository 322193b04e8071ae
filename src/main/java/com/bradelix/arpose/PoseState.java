/*
 * Describes one pose of a widget: position, rotation in degrees about the axis (offsetX, offsetY,
 * offsetZ), scale, alpha, and optional quad corners and texture coordinates. interpolate blends
 * two poses linearly and blends rotation with Quaternion.interpolate. getTransform and getMatrix
 * build the quaternion and a 4x4 array on first call and cache them.
 */
package com.bradelix.arpose;

import com.bradelix.math.Matrix3;
import com.bradelix.math.Quaternion;
import com.bradelix.math.Vector3;

import java.util.ArrayList;
import java.util.List;

public class PoseState
{
	public float posX, posY, posZ, rotation, scale, alpha, offsetX, offsetY, offsetZ; 
	public int steps, order;

	public Quaternion transform = null;
	public float[] matrix = null;
	
	public List<Float> corners = new ArrayList<Float>();
	public List<Float> texCoords = new ArrayList<Float>();
	
	public PoseState()
	{
		posX = 0;
		posY = 0;
		posZ = 0;
		rotation = 0;
		scale = 1;
		alpha = 1;
		offsetX = 0;
		offsetY = 0;
		// The rotation axis used by getTransform defaults to (0, 0, 1).
		offsetZ = 1;
		steps = 1;
		order = 0;
	}
	
	/**
	 * Copies the scalar fields but assigns the same corners and texCoords lists as p. It leaves
	 * transform and matrix null, so they are rebuilt from the copied rotation and axis.
	 */
	public PoseState(PoseState p)
	{
		posX = p.posX;
		posY = p.posY;
		posZ = p.posZ;
		rotation = p.rotation;
		scale = p.scale;
		alpha = p.alpha;
		offsetX = p.offsetX;
		offsetY = p.offsetY;
		offsetZ = p.offsetZ;
		steps = p.steps;
		order = p.order;
		corners = p.corners;
		texCoords = p.texCoords;
	}
	
	public static PoseState interpolate(PoseState A, PoseState B, float fac)
	{
		// out starts from defaults, so offsets, steps and order are not blended; its transform is
		// set directly, so its default offsets do not affect rotation.
		PoseState out = new PoseState();
		// fac 0 gives A and fac 1 gives B; with posX 0 and 8, fac 0.25 gives 2.
		out.posX = (1-fac)*A.posX+fac*B.posX;
		out.posY = (1-fac)*A.posY+fac*B.posY;
		out.posZ = (1-fac)*A.posZ+fac*B.posZ;
		out.rotation = (1-fac)*A.rotation+fac*B.rotation;
		out.scale = (1-fac)*A.scale+fac*B.scale;
		out.alpha = (1-fac)*A.alpha+fac*B.alpha;
		out.transform = Quaternion.interpolate(A.getTransform(), B.getTransform(), fac);
		
		// Blends only when both poses have corners, and then reads exactly 12 values from each; a
		// shorter list throws IndexOutOfBoundsException.
		if(A.corners.size() > 0 && B.corners.size() > 0)
		{
			for(int i = 0; i < 12; i++)
			{
				out.corners.add((1-fac)*A.corners.get(i)+fac*B.corners.get(i));
			}
		}
		if(A.texCoords.size() > 0 && B.texCoords.size() > 0)
		{
			for(int i = 0; i < 8; i++)
			{
				out.texCoords.add((1-fac)*A.texCoords.get(i)+fac*B.texCoords.get(i));
			}
		}
		return out;
	}
	
	public Quaternion getTransform()
	{		
		if(transform == null)
			transform = Quaternion.fromAngleAxis((rotation/180)*(float)Math.PI , new Vector3(offsetX,offsetY,offsetZ));
		return transform;
	}
	
	public float[] getMatrix()
	{		
		if(matrix == null)
		{
			// The 3x3 rotation fills the upper-left of the 4x4 array, with zero translation and 1
			// in the last slot.
			matrix = new float[16];
			Matrix3 mat = getTransform().toMatrix();
			matrix[0] = mat.get(0,0);
			matrix[1] = mat.get(0,1);
			matrix[2] = mat.get(0,2);
			matrix[3] = 0.f;

			matrix[4] = mat.get(1,0);
			matrix[5] = mat.get(1,1);
			matrix[6] = mat.get(1,2);
			matrix[7] = 0.f;

			matrix[8] = mat.get(2,0);
			matrix[9] = mat.get(2,1);
			matrix[10] = mat.get(2,2);
			matrix[11] = 0.f;

			matrix[12] = 0.f;
			matrix[13] = 0.f;
			matrix[14] = 0.f;
			matrix[15] = 1.f;
		}
		return matrix;
	}

	public int getSteps() 
	{
		return steps;
	}
}
