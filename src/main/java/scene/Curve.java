package scene;

// Defines a curve with a sequence of values sampled at a fixed frame rate.
public class Curve 
{
	public AnimatedProperty property = AnimatedProperty.Unkown;		// the type of property
	public float[] values = null;									// the sampled keyframes
	
	/**
	 * Linear interpolation between samples at time t; times outside the range clamp to the first
	 * or last value.
	 */
	public float sample( float t, float fps )
	{
		// Example: t=0.5 s at 24 fps gives T=12.0, so sample index 12 is used with frac 0.
		float T = t * fps;
		int i = (int)Math.floor(T);
		
		if( i > values.length-1 )
			return values[values.length-1];
		else if( i < 0 )
			return values[0];
		else
		{
			float frac = T-i;
			// Clamped so that the last sample interpolates with itself instead of reading past the
			// end.
			int k = Math.min(i+1, values.length-1);
			return (1.0f-frac) * values[i] + frac * values[k];
		}
	}
}
