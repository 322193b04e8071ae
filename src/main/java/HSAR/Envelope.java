/*
 * Envelope data: point count, parallel X/Y arrays and a scale; the arrays are not allocated here.
 */
package HSAR;

public class Envelope
{
	public int pointNumber;
	public float[] pointX;
	public float[] pointY;
	public float relativeScale;
}
