/*
 * Fixed 100-slot X/Y arrays, allocated at construction, hold feature points passed to the native
 * tracker calls.
 */
package HSAR;

public class Features
{
	public static final int MAX_FEATURE_NUMBER = 100;
	public int featureCount;
	public int displayFeatureCount;
	public float[] pointX;
	public float[] pointY;
	public float relativeScale;

	public Features()
	{
		pointX = new float[MAX_FEATURE_NUMBER];
		pointY = new float[MAX_FEATURE_NUMBER];
	}
}
