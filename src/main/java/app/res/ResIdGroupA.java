/*
 * Holds one integer resource id, set once by the static initializer.
 */
package app.res;

public final class ResIdGroupA
{
	public final static int resId;

	static
	{
		resId = 2130968909;
	}
}
