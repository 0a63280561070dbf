/*
 * Builds and holds a set of particle entities plus the texture and shader used to draw them.
 * Particles come from a JSON config: produceParticles reads the file, fillArrayFloat and
 * fillArrayInt expand each attribute into a per-particle array according to its control mode, and
 * particleProduce trims the count to the shortest array before creating the entities.
 * renderPrepare is called before drawing. It compiles the shader once from the file paths set
 * through setParticleVS and setParticleFS. It also re-uploads the particle bitmap to the frame
 * whenever isModified is set, which the constructor and particleChange do.
 */
package org.dradelor.videoeditor.database;

import android.graphics.Bitmap;

import fx.FxFrame;
import fx.ShaderProgram;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config.FileManager;

import app.util.FileUtils;

public class FxParticleGroup {

	/**
	 * Starts true so the first renderPrepare uploads the bitmap; it is cleared only after a
	 * successful upload.
	 */
	boolean isModified = true;
	/**
	 * Set once both shader files have been read; shader paths set after that are not loaded,
	 * because the load is guarded by this flag.
	 */
	boolean isShaderLoadSucceed = false;
	String moveFactorDirectionControl = "";

	/**
	 * Static, so it is shared by every group: the color and scale cycle in the second
	 * SineUPParticleProduce continues across calls and instances.
	 */
	static int index = 0;
	ShaderProgram particleShader;
	private Vector<FxParticleEntity> particles;
	Bitmap particleBitmap = null;
	FxFrame particleFrame = null;
	private String particleVS = "";
	private String particleFS = "";
	private String particlePath = "";

	/**
	 * RGB triples in 0..255, picked in turn by the index counter.
	 */
	int[][] color = { { 255, 255, 0 }, { 254, 127, 127 }, { 166, 223, 28 },
			{ 223, 170, 28 }, { 213, 144, 255 } };
	float[] scale = { 0.06f, 0.06f, 0.06f, 0.04f, 0.04f, 0.04f, 0.03f };

	public static enum Mode {
		SINEUP, NONE
	}

	public static enum Color {
		;
	}

	Mode mode = Mode.NONE;

	public FxParticleGroup(String path) {	
		particles = new Vector<FxParticleEntity>();
		particleFrame = new FxFrame();
		particlePath = path;
	}

	/**
	 * Always returns true; the new image is only loaded on the next renderPrepare call.
	 */
	public boolean particleChange(String path) {

		// This compares contents. A different path is stored and marks the group modified.
		if (particlePath == null || !particlePath.equals(path)) {
			particlePath = path;
			isModified = true;
		}

		return true;

	}

	public void sineupParticleProcess(float delta) {
	}

	/**
	 * Replaces the current particles with particleNum new ones at random positions in 0..1. Each
	 * starts with zero x speed and a y speed below 0.2, and setRandomSpeed is then applied with
	 * the given ranges.
	 */
	private void SineUPParticleProduce(int particleNum, boolean colorSelect,
			float xSizeMin, float xSizeMax, float xSpeedMin, float xSpeedMax,
			float ySpeedMin, float ySpeedMax) {
		particles.clear();
		particles.clear();
		for (int i = 0; i < particleNum; ++i) {
			float xSize = (float) Math.random();
			float ySize = (float) Math.random();
			float initSpeed = (float) Math.random() * 0.2f;
			FxParticleEntity newParticle = new FxParticleEntity(xSize, ySize,
					0f, initSpeed, true);
			if (colorSelect == true) {
				newParticle.setRandomColor();
			}
			newParticle.setRandomScale(xSizeMin, xSizeMax);
			newParticle.setRandomSpeed(xSpeedMin, xSpeedMax, ySpeedMin,
					ySpeedMax);
			particles.add(newParticle);
		}
	}

	// particle process, add new particles from the config file.
	// configName：配置文件的名字
	private void particleProduce(String configName) {
		// 读取配置文件内容
		String configStringContent = FileUtils.readFile(configName);
		// 解析json配置并生成粒子
		if (configStringContent != null) {
			try {
				// A missing key or wrong type throws JSONException before any particle is added,
				// so the exception is printed and the list is left as it was.
				JSONObject my_json = new JSONObject(configStringContent);
				String particleNumS = my_json.getString("num");
				moveFactorDirectionControl = my_json
						.getString("moveFactorDirectionControl");
				// "num" is stored as a string in the config, so it is parsed here.
				int particleNum = Integer.parseInt(particleNumS);
				float xArray[] = new float[] {};
				float yArray[] = new float[] {};
				float speedXArray[] = new float[] {};
				float speedYArray[] = new float[] {};
				float scaleArray[] = new float[] {};
				float moveFactorArray[] = new float[] {};
				// 获取x,y轴的位置
				xArray = fillArrayFloat(my_json, "positionXControl",
						"positionX", particleNum);
				yArray = fillArrayFloat(my_json, "positionYControl",
						"positionY", particleNum);
				// 填充color
				int colorArray[] = fillArrayInt(my_json, "colorControl",
						"color", particleNum);
				// 填充area
				scaleArray = fillArrayFloat(my_json, "areaControl", "area",
						particleNum);
				// 填充文字X轴移动速度
				speedXArray = fillArrayFloat(my_json, "speedXControl",
						"speedX", particleNum);
				// 填充文字Y轴移动速度
				speedYArray = fillArrayFloat(my_json, "speedYControl",
						"speedY", particleNum);
				// 填充文字MoveFactor移动速度
				moveFactorArray = fillArrayFloat(my_json,
						"moveFactorSpeedControl", "moveFactorSpeed",
						particleNum);
				// Shrinks the count to the shortest attribute array so every index in the loop
				// below is in bounds; for example, num 10 with positionX given as an "array" of
				// three values yields three particles.
				if (xArray.length < particleNum) {
					particleNum = xArray.length;
				}
				if (yArray.length < particleNum) {
					particleNum = yArray.length;
				}
				// fillArrayInt returns one color per particle for "randomArea".
				if (colorArray.length < particleNum) {
					particleNum = colorArray.length;
				}
				if (scaleArray.length < particleNum) {
					particleNum = scaleArray.length;
				}
				if (speedXArray.length < particleNum) {
					particleNum = speedXArray.length;
				}
				if (speedYArray.length < particleNum) {
					particleNum = speedYArray.length;
				}
				if (moveFactorArray.length < particleNum) {
					particleNum = moveFactorArray.length;
				}
				// New particles are appended to the existing list, so calling produceParticles
				// twice keeps both batches.
				for (int i = 0; i < particleNum; i++) {
					FxParticleEntity tempParticle = new FxParticleEntity(
							xArray[i], yArray[i], speedXArray[i],
							speedYArray[i], true);
					tempParticle.setScale(scaleArray[i]);
					tempParticle.setColor(colorArray[i]);
					tempParticle.moveFactor = moveFactorArray[i];
					particles.add(tempParticle);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 按控制类型填充浮点数组
	 * 
	 * @param my_json
	 *            配置文件解析json
	 * @param controlTag
	 *            数值标记
	 * @param firstTag
	 *            优先级标记
	 * @param particleNum
	 *            文字个数
	 * @return
	 * @throws JSONException
	 */
	private float[] fillArrayFloat(JSONObject my_json, String controlTag,
			String firstTag, int particleNum) throws JSONException {
		float tempArray[] = new float[] {};
		JSONArray firstArray = my_json.getJSONArray(firstTag);
		float firstValueArray[] = new float[firstArray.length()];
		for (int j = 0; j < firstArray.length(); j++) {
			firstValueArray[j] = (float) firstArray.getDouble(j);
		}
		String positionXControlString = my_json.getString(controlTag);
		// Control "array" or any unknown value returns the listed values as they are. "randomArea"
		// draws each value uniformly between the first two entries, so [0.2, 0.8] with a random
		// 0.5 gives 0.5. "lineArray" spreads values from zero in steps of the span divided by the
		// count, so [0, 1] with 4 particles gives 0, 0.25, 0.5, 0.75. Both of these modes read the
		// first two entries, so the list needs at least two.
		if (positionXControlString.equals("array")) {
			tempArray = firstValueArray;
		} else if (positionXControlString.equals("randomArea")) {
			tempArray = new float[particleNum];
			for (int j = 0; j < particleNum; j++) {
				float temp = firstValueArray[0] + (float) Math.random()
						* (firstValueArray[1] - firstValueArray[0]);
				tempArray[j] = temp;
			}
		} else if (positionXControlString.equals("lineArray")) {
			tempArray = new float[particleNum];
			float n = (firstValueArray[1] - firstValueArray[0]) / particleNum;
			for (int j = 0; j < particleNum; j++) {
				float temp = 0.0f + n * j;

				tempArray[j] = temp;
			}
		} else {
			tempArray = firstValueArray;
		}
		return tempArray;
	}

	/**
	 * 填充文字颜色
	 * 
	 * @param my_json
	 *            配置文件解析json
	 * @param controlTag
	 *            数值标记
	 * @param firstTag
	 *            优先级标记
	 * @param particleNum
	 *            文字个数
	 * @return
	 * @throws JSONException
	 */
	private int[] fillArrayInt(JSONObject my_json, String controlTag,
			String firstTag, int particleNum) throws JSONException {
		int tempArray[] = new int[] {};
		JSONArray firstArray = my_json.getJSONArray(firstTag);
		int firstValueArray[] = new int[firstArray.length()];
		for (int j = 0; j < firstArray.length(); j++) {
			// Colors are hex strings, so "FF0000" becomes 16711680.
			firstValueArray[j] = Integer.parseInt(firstArray.getString(j), 16);
		}
		String positionXControlString = my_json.getString(controlTag);
		if (positionXControlString.equals("array")) {
			tempArray = firstValueArray;
		} else if (positionXControlString.equals("randomArea")
				&& firstValueArray.length > 0) {
			tempArray = new int[particleNum];
			for (int j = 0; j < particleNum; j++) {
				tempArray[j] = firstValueArray[(int) (Math.random() * firstValueArray.length)];
			}
		} else {
			tempArray = firstValueArray;
		}
		return tempArray;
	}

	public boolean renderPrepare() {

		// The shader fields hold file paths until this runs and are then overwritten with the file
		// contents, so getParticleVS and getParticleFS return source text afterwards. Both must be
		// non-empty, or loading waits for a later call.
		if (isShaderLoadSucceed == false) {
			if (this.particleVS != null && !this.particleVS.equals("")) {
				if (this.particleFS != null && !this.particleFS.equals("")) {
					this.particleVS = FileUtils.readFile(this.particleVS);
					this.particleFS = FileUtils.readFile(this.particleFS);
					particleShader = new ShaderProgram(this.particleVS,
							this.particleFS);					
					particleShader.update();
					isShaderLoadSucceed = true;
				}
			}

		}

		// update frame.
		if (isModified == true) {
			if (this.particlePath != null && !this.particlePath.equals("")) {
				if (particleBitmap == null)
					particleBitmap = FileManager.loadBitmap(particlePath);
				if (particleBitmap != null
						&& particleFrame.updateFromBitmap(particleBitmap, false) == true) {
					isModified = false;
					if (!particleBitmap.isRecycled()) {
						particleBitmap.recycle();
						particleBitmap = null;
					}
				}
			}
		}

		// Returns true whatever happened above.
		return true;

	}

	public String getMoveFactorDirectionControl() {
		return moveFactorDirectionControl;
	}

	public void setMoveFactorDirectionControl(
			String moveFactorDirectionControl) {
		this.moveFactorDirectionControl = moveFactorDirectionControl;
	}

	public String getParticleFS() {
		return particleFS;
	}

	public FxFrame getParticleFrame() {
		return particleFrame;
	}

	public Mode getParticleMode() {
		return mode;
	}

	public String getParticlePath() {
		return particlePath;
	}

	public ShaderProgram getParticleShader() {
		return particleShader;
	}

	public String getParticleVS() {
		return particleVS;
	}

	public Vector<FxParticleEntity> getParticles() {
		return particles;
	}
	
	// 动态文字特效
	public Vector<FxParticleEntity> produceParticles(String configName) {
		// Returns the live list held by the group, the same one getParticles returns.
		particleProduce(configName);
		return particles;
	}

	public void setParticleFS(String particleFS) {
		this.particleFS = particleFS;
	}

	public void setParticlePath(String particlePath) {
		this.particlePath = particlePath;
	}

	public void setParticleVS(String particleVS) {
		this.particleVS = particleVS;
	}

	/**
	 * Spaces particleNum particles evenly across x from 0 to 1 via i/(particleNum-1), so 5
	 * particles sit at 0, 0.25, 0.5, 0.75 and 1. Colors and scales come from the fixed tables by
	 * the shared index, so index 7 picks color[2] and scale[0].
	 */
	private void SineUPParticleProduce(int particleNum, boolean colorSelect,
			boolean scaleSelect, float xSpeedMin, float xSpeedMax,
			float ySpeedMin, float ySpeedMax) {
		particles.clear();
		particles.clear();
		for (int i = 0; i < particleNum; ++i) {
			float ySize = (float) Math.random();
			float initSpeed = (float) Math.random() * 0.2f;
			FxParticleEntity newParticle = new FxParticleEntity((float) i
					/ (particleNum - 1), ySize, 0f, initSpeed, true);
			if (colorSelect == true) {
				int newY = color.length;
				newParticle.setColor(color[index % newY]);
			}
			if (scaleSelect == true) {
				int cx = scale.length;
				newParticle.setScale(scale[index % cx]);
			}
			// Advanced once per particle even when neither table is used, so the cycle position
			// depends on every earlier call.
			index++;
			newParticle.setRandomSpeed(xSpeedMin, xSpeedMax, ySpeedMin,
					ySpeedMax);
			particles.add(newParticle);
		}
	}

}
