/*
 * Serializable record; a drag path is a list of these, each holding one position for its time
 * span.
 */
package org.dradelor.videoeditor.database;

import java.io.Serializable;

/**
 * One step of a sticker's or text's drag path: its position from startTime to endTime (seconds).
 */
public class FxMoveDragEntity implements Serializable {

	public float startTime;
	public float endTime;
	public float posX;
	public float posY;

}
