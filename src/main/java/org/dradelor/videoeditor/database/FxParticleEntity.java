/*
 * Mutable particle state built from a position and a speed, with an optional random start for
 * moveFactor; colour, scale and speed can then be set directly or drawn at random.
 */
package org.dradelor.videoeditor.database;

/**
 * One particle of a theme: its position (0..1), speed, size, colour (0..1 per channel) and
 * moveFactor, the time offset its shader adds to the particle's motion.
 */
public class FxParticleEntity {

	public float currentPositionX;
	public float currentPositionY;
	public float speedx;
	public float speedy;
	public float scale;
	public float colorr;
	public float colorg;
	public float colorb;
	public float moveFactor;

	/**
	 * @param randomMoveFactor start moveFactor at a random value from 0 to 1 instead of 0.
	 */
	public FxParticleEntity(float x, float y, float speedX, float speedY,
			boolean randomMoveFactor) {
		currentPositionX = x;
		currentPositionY = y;
		speedx = speedX;
		speedy = speedY;
		// Without the flag moveFactor keeps its default 0, as do scale and the colour channels
		// until set.
		if (randomMoveFactor) {
			moveFactor = (float) Math.random();
		}
	}

	/** Sets the colour from 0xRRGGBB. */
	public void setColor(int rgb) {
		// Shifts pick each byte and divide by 255: 0xFF8000 gives 1.0, about 0.502 and 0.0; any
		// top byte is ignored.
		colorr = ((rgb >> 16) & 0xff) / 255f;
		colorg = ((rgb >> 8) & 0xff) / 255f;
		colorb = (rgb & 0xff) / 255f;
	}

	/** Sets the colour from {r, g, b}, each 0 to 255. */
	public void setColor(int[] rgb) {
		// Needs at least three entries; later ones are not read.
		colorr = rgb[0] / 255f;
		colorg = rgb[1] / 255f;
		colorb = rgb[2] / 255f;
	}

	public void setRandomColor() {
		colorr = (float) Math.random();
		colorg = (float) Math.random();
		colorb = (float) Math.random();
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public void setRandomScale(float min, float max) {
		// Math.random lies in [0,1), so the result lies in [min, max); with 1 and 3, a draw of 0.5
		// gives 2.
		scale = min + (float) Math.random() * (max - min);
	}

	public void setRandomSpeed(float xMin, float xMax, float yMin, float yMax) {
		speedx = xMin + (float) Math.random() * (xMax - xMin);
		speedy = yMin + (float) Math.random() * (yMax - yMin);
	}

}
