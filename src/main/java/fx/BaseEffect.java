/*
 * Base for effects sharing opacity, progress and a table of eight frame slots; subclasses supply
 * setParam and applyFrame, which updateProgress forwards to.
 */
package fx;

public abstract class BaseEffect
{

	protected static int MAX_SLOTS = 8;
	protected float opacity = 0.0f;
	protected float progress = 0.0f;
	/** The same value as progress, under the name some filters read it by. */
	protected float durationInSec = 0.0f;
	protected int currentIndex = -1;
	protected boolean enabled = false;
	protected FxFrame slots[] =  new FxFrame[MAX_SLOTS];


	public abstract void setParam(String name, String value);

	public void updateProgress(float percent)
	{
		this.applyFrame(percent);
	}

	public void setProgressValue(float percent)
	{
		this.progress = percent;
		this.durationInSec = percent;
	}
	public void setSlot(int slot, FxFrame frame)
	{

		// An out-of-range slot is redirected to 0, so setSlot(9, f) overwrites slot 0.
		if(slot < 0 || slot >= MAX_SLOTS) {
			slot = 0;
		}
		slots[slot] = frame;
	}


	protected abstract void applyFrame(float percent);


	public void setOpacity(float op)
	{
		this.opacity = op;
	}


}
