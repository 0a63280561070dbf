/*
 * Turns a title entity's theme settings into pieces ready to draw. The constructor copies the
 * folder, the picture sequence and the particle settings. themeInit then builds the pictures and
 * the particle group from those copies, only once. Until it runs, getPictures and getParticleGroup
 * return null and getCycleTime returns 0.
 */
package org.dradelor.videoeditor.database;

import java.util.Vector;

/**
 * A picture theme ready to draw, built from a title entity. The pictures come from picSequence:
 * each entry is "file:seconds", the file relative to themeFilePath and the seconds it stays on
 * screen. The pictures follow each other, and the sequence repeats every getCycleTime() seconds.
 * The particle group is built when the title names a particle texture.
 */
public class FxThemeEntity extends FxTitleEntity {

	/**
	 * Transient, so a deserialized theme has no pictures and no particle group; its next themeInit
	 * call builds them again.
	 */
	private transient Vector<FxPictureEntity> pictures;
	private transient FxParticleGroup particleGroup;
	private float cycleTime;

	public FxThemeEntity(FxTitleEntity title) {
		themeFilePath = title.themeFilePath;
		picSequence = title.picSequence;
		particle = title.particle;
		particleVS = title.particleVS;
		particleFS = title.particleFS;
		particleConfigPath = title.particleConfigPath;
	}

	/**
	 * Builds the pictures and the particle group on the first call; later calls do nothing.
	 */
	public void themeInit() {
		if (pictures != null) {
			return;
		}
		pictures = new Vector<FxPictureEntity>();
		cycleTime = 0f;
		if (picSequence != null) {
			for (String entry : picSequence) {
				// The split uses the last colon, so a file name may contain colons, but each entry
				// needs at least one. For {"a.png:2", "b.png:3.5"}, a starts at 0, b starts at 2,
				// and cycleTime ends at 5.5.
				int pos = entry.lastIndexOf(":");
				String name = entry.substring(0, pos);
				pictures.add(new FxPictureEntity(themeFilePath + name, cycleTime, name));
				cycleTime += Float.parseFloat(entry.substring(pos + 1));
			}
		}
		if (particle != null && !particle.equals("")) {
			particleGroup = new FxParticleGroup(particle);
			particleGroup.setParticleVS(particleVS);
			particleGroup.setParticleFS(particleFS);
			if (particleConfigPath != null && !particleConfigPath.equals("")) {
				particleGroup.produceParticles(particleConfigPath);
			}
		}
	}

	public float getCycleTime() {
		return cycleTime;
	}

	/** The pictures in ascending start time. */
	public Vector<FxPictureEntity> getPictures() {
		return pictures;
	}

	/** null when the theme has no particles. */
	public FxParticleGroup getParticleGroup() {
		return particleGroup;
	}

}
