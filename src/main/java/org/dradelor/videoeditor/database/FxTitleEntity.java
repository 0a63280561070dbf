/*
 * Holds a project's theme choices as public fields and enum settings, and is Serializable so it is
 * saved with the project. getFxTitleEntityInstance creates an entity on its first call and returns
 * that same object on every later call. FxThemeEntity copies the picture-theme fields out of an
 * entity to build its drawable form.
 */
package org.dradelor.videoeditor.database;

import java.io.Serializable;

/**
 * The title theme of a project: the pan/zoom move of the pictures, the transition, the filter,
 * and for picture themes the theme folder, its picture sequence, music and particle files.
 * getFxTitleEntityInstance() gives the shared entity.
 */
public class FxTitleEntity implements Serializable {

	/** Pan/zoom move of the pictures. */
	public static enum Move {
		NONE, RANDOM, RANDOM_NOT_SQUARE, ALLLEFT
	}

	/** Transition between the pictures. */
	public static enum Trans {
		NONE, FADE, SHANBAI
	}

	/** Colour filter over the pictures. */
	public static enum Filter {
		NONE
	}

	/**
	 * Static, so it is never part of a serialized entity and lasts as long as the class does.
	 */
	private static FxTitleEntity instance;

	public int fxThemeId;
	public int index;
	/** The integer before the colon of the chosen "W:H" size, 0 when none fits. */
	public int foldSize;
	public String musicConfig;
	/** The theme folder; null when the theme has no pictures. */
	public String themeFilePath;
	public String[] picSequence;
	public String particle;
	public String particleVS;
	public String particleFS;
	public String particleConfigPath;

	/**
	 * Each setting starts at NONE, so a new entity applies no move, no transition and no filter.
	 */
	private Move move = Move.NONE;
	private Trans trans = Trans.NONE;
	private Filter filter = Filter.NONE;

	public static FxTitleEntity getFxTitleEntityInstance() {
		if (instance == null) {
			instance = new FxTitleEntity();
		}
		return instance;
	}

	public Move getMove() {
		return move;
	}

	public void setMove(Move move) {
		this.move = move;
	}

	public Trans getTrans() {
		return trans;
	}

	public void setTrans(Trans trans) {
		this.trans = trans;
	}

	public void setFilter(Filter filter) {
		this.filter = filter;
	}

}
