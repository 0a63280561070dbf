/*
 * Holds the path of one U3D effect; MediaClip keeps it in u3dEffectEntityPinP.
 */
package org.dradelor.videoeditor.database;

import java.io.Serializable;

/**
 * The picture-in-picture U3D effect a clip was recorded with.
 */
public class U3dEffectEntity implements Serializable {

	public String u3dEffectPath;

}
