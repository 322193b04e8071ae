/*
 * Four status values whose ordinals run 0 to 3 in declaration order.
 */
package HSAR;

public enum STATUS
{
	UNKNOWN, DETECTED,TRACKED,DISAPPEAR
}
