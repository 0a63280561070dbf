/*
 * Renders a theme's particles and then its current picture over them, each frame. setTheme must be
 * called before applyFrame. applyFrame re-runs the theme's init and the particle group's render
 * preparation, enables blending and face culling, and draws each particle as its own quad pass
 * with the group's shader. It then draws the picture chosen by cycle time with shader2 and
 * disables both states again.
 */
package app.filter;

import android.opengl.GLES20;

import java.util.Vector;

import org.dradelor.videoeditor.database.FxParticleEntity;
import org.dradelor.videoeditor.database.FxParticleGroup;
import org.dradelor.videoeditor.database.FxPictureEntity;
import org.dradelor.videoeditor.database.FxThemeEntity;

import app.log.AppLog;
import app.util.MathUtil;
import fx.FxFrame;
import fx.FxRenderer;
import fx.GLEnvState;
import fx.ShaderProgram;

public class ParticleThemeEffect extends StickerFx {

	FxThemeEntity theme;
	ShaderProgram shader2 = null;
	FxFrame frame = null;

	public ParticleThemeEffect(int track_width, int track_height) {
		super(track_width, track_height);
		this.currentIndex = 0;

		// shader2 flips v and samples image 0. With gaussFuzzy set to 1, it replaces alpha with
		// the mean alpha of the 8 neighbors 0.001 away, stretched about 0.9 and clamped. A mean of
		// 0.8 gives (0.8 - 0.9) * 2 + 0.9 = 0.7, while 0.96 gives 1.02, which is clamped to 1.0.
		shader2 = new ShaderProgram("", 
				"// WaterMarkEffect;\n" + 
				"varying float fadeAlpha;\n" + 
				"uniform int gaussFuzzy;\n" + 

				" \t\tfloat gauss_fuzzy(int Rank, sampler2D s1, vec2 tex, float dis_offset_x, float dis_offset_y){\n" + 
				"\t\t  float resultAlpha = 0.0;\n" + 
				"\n" + 
				"\t\t  for(int i = -1; i <= 1; i++){\n" + 
				"\t\t  \tfor(int j = -1; j <= 1; j++){\n" + 
				"\t\t  \t\tif(i==0&&j==0)continue;\n" + 
				"\t\t  \t\n" + 
				"\t\t  \t\tvec2 texOffset;\n" + 
				"\t\t  \t\ttexOffset.x = tex.x + float(i)*dis_offset_x;\n" + 
				"\t\t  \t\ttexOffset.y = tex.y + float(j)*dis_offset_y;\n" + 
				"\t\t  \t\t\n" + 
				"\t\t  \t\tresultAlpha += texture2D(s1, texOffset).w;\n" + 
				"\t\t  \t}\n" + 
				"\t\t  }\n" + 
				"\t\t  \n" + 
				"\t\t  float R2= float((2*1+1)*(2*1+1));\n" + 
				"\t\t  resultAlpha/=(R2 - 1.0);\n" + 
				"\t\t  float s=0.9;\n" + 
				"\t\t  resultAlpha=(resultAlpha-s)*2.0+s;\n" + 
				"\t\t  if(resultAlpha>1.0)resultAlpha=1.0;\n" + 
				"\t\t  if(resultAlpha<0.0)resultAlpha=0.0;\n" + 
				"\n" + 
				"\t\t  return resultAlpha;\n" + 
				"\t\t}\n" + 
				"\t\tvoid main(){\n" + 
				"\t\t\tvec2 uv = hlf_texcoord;\n" + 
				"\t\t\tuv.y = 1.0 - uv.y;\n" + 
				"\t\t\tvec4 c2 = texture2D(hl_images[0], uv);\n" + 
				"\t\t\t\n" + 
				"\t\t\tif(gaussFuzzy == 1){\n" + 
				"\t\t\t\tfloat alp = gauss_fuzzy(1, hl_images[0], uv, 0.001, 0.001);\n" + 
				"\t\t\t\tc2.w = alp;\n" + 
				"\t\t\t}\n" + 
				"\t\t\t\n" + 
				"\t\t\tgl_FragColor = c2;\n" + 
				"\t\t}\n");
		this.frame = new FxFrame();
	}

	
	private void prepareParticles() {
		FxParticleGroup group = theme.getParticleGroup();
		if (group != null) {
			group.renderPrepare();
		}
	}

	private void initTheme() {
		theme.themeInit();
	}

	
	private void drawPictures(float time) {
		shader2.use();
		// drawTime is time reduced by MathUtil.floatMod against the theme's cycle time, and
		// picture start times are compared with it rather than with the raw time.
		float drawTime = MathUtil.floatMod(time, theme.getCycleTime());
		
		Vector<FxPictureEntity> list = theme.getPictures();

		// latest picture whose start time has been reached
		FxPictureEntity pic = null;

		// Scans from the end: with start times 0, 2 and 5 and drawTime 3, the entry at 5 is
		// skipped and the one at 2 is chosen. This yields the latest start only when the list is
		// in ascending time order.
		for (int i=list.size()-1; i>=0; --i) {
			if (drawTime >= list.get(i).getTime()) {
				AppLog.info("", "FRAME--localTime = " + drawTime +", ---" + i);
				pic = list.get(i);
				break;
			}
		}
		
		// pic stays null when drawTime is earlier than every picture's start, or when the list is
		// empty, and no picture is drawn then.
		if (pic == null) {
			shader2.unuse();
			return;
		}
		shader2.bindImage(0, pic.getFrame());

		int newwidth = GLEnvState.viewportWidth;
		int newheight = GLEnvState.viewportHeight;
		shader2.setUniform1i("gaussFuzzy", 1);
		
		quad.draw();
		shader2.unuse();
	}

	@Override
	protected void applyFrame(float time) {
		initTheme();
		prepareParticles();

		
		// Blending stays on for both the particle and picture passes, so the picture drawn last
		// composites over the particles; both states are turned off before returning so later
		// effects start without them.
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glEnable(GLES20.GL_CULL_FACE);

		if (theme.getParticleGroup() != null) {
			drawParticles(time);
		}

		drawPictures(time);
		
		GLES20.glDisable(GLES20.GL_CULL_FACE);
		GLES20.glDisable(GLES20.GL_BLEND);
	}

	@Override
	public void setParam(String key, String value) {
		super.setParam(key, value);
	}

	protected void drawParticles(float time) {
		for (FxParticleEntity particle : theme.getParticleGroup().getParticles())
			drawParticle(time, particle);
	}

	protected void drawParticle(float time, FxParticleEntity p) {
		// Particle positions are mapped from 0..1 to -1..1, so 0.25 becomes -0.5.
		float posx = (2.0f * p.currentPositionX - 1.0f);
		float posy = (2.0f * p.currentPositionY - 1.0f); 

		float size = p.scale;

		// Every per-particle value is uploaded as a uniform and the quad is drawn once per
		// particle, so the number of draws equals the particle count.
		theme.getParticleGroup().getParticleShader().use();
		theme.getParticleGroup().getParticleShader().setUniform2f("particleSize", size, size);
		theme.getParticleGroup().getParticleShader().setUniform2f("particleOriginPosition", posx, posy);
		theme.getParticleGroup().getParticleShader().setUniform3f("particleColor", p.colorr, p.colorg, p.colorb);
		theme.getParticleGroup().getParticleShader().setUniform2f("speedxy", p.speedx, p.speedy);
		
		theme.getParticleGroup().getParticleShader().setUniform1f("aspect", FxRenderer.previewScale);
		
		theme.getParticleGroup().getParticleShader().setDuration(progress);
		theme.getParticleGroup().getParticleShader().setTime(time);
		theme.getParticleGroup().getParticleShader()
				.bindImage(0, theme.getParticleGroup().getParticleFrame());

		theme.getParticleGroup().getParticleShader()
				.setUniform1f("randomDeltaTime", p.moveFactor);
		theme.getParticleGroup().getParticleShader().setUniform1f("time", time);

		quad.draw();

		theme.getParticleGroup().getParticleShader().unuse();
	}

	/**
	 * Must be set before the first applyFrame, because every pass reads theme without a null
	 * check.
	 */
	public void setTheme(FxThemeEntity theme) {
		this.theme = theme;
	}

}
