/*
 * Rectangle data: two-element center and size arrays allocated at construction, plus a scale and a
 * rotation.
 */
package HSAR;

public class Rectangle 
{
	public float[] centerPoint;
	public float[] rectangleSize;
	public float relativeScale;
	public float rotate;
	
	public Rectangle()
	{
		centerPoint = new float[2];
		rectangleSize = new float[2];
	}
}
