/*
 * Plain holder pairing a fragment id with its argument Bundle; fragmentId defaults to 0 and
 * arguments to null until the setters run.
 */
package model;

import android.os.Bundle;

/**
 * A screen left in the album: its fragment id and arguments, so back can rebuild it.
 */
public class BackStackEntry {
	private int fragmentId;
	private Bundle arguments;

	public int getFragmentId() {
		return fragmentId;
	}

	public void setFragmentId(int fragmentId) {
		this.fragmentId = fragmentId;
	}

	public Bundle getArguments() {
		return arguments;
	}

	public void setArguments(Bundle arguments) {
		this.arguments = arguments;
	}
}
