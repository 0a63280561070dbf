/*
 * Public-field record read directly by picker code; the two getters expose only id and material.
 */
package model;

import com.obsavel.videoeditor.gsonentity.Material;

/**
 * One entry of a filter or theme picker: a built-in filter or a downloadable material.
 */
public class FilterItem {
	public int id;
	public String name;
	// Built-in preview drawable, 0 for a material.
	public int iconResId;
	// Icon directory prefix or http URL, used when iconResId is 0.
	public String iconPath;
	public int isLocked;
	public int isPro;
	public int needDownload;
	// The downloadable material, null for a built-in filter.
	public Material material;

	/**
	 * Returns the item's own id field, not a value read from material.
	 */
	public int getMaterialId() {
		return id;
	}

	public Material getMaterial() {
		return material;
	}
}
