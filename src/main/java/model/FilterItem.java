package model;

/**
 * One entry of a filter or theme picker: a built-in filter or a downloadable material.
 */
public class FilterItem {
	public int id;
	public String name;
	// Built-in preview drawable.
	public Integer drawableId;
	public int iconResId;
	// Icon directory prefix or http URL, used when iconResId is 0.
	public String iconPath;
	public int lockState;
	public int isLocked;
	public int isPro;
	public int needDownload;

	public int getMaterialId() {
		return id;
	}
}
