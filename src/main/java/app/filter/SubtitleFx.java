/*
 * Draws a subtitle through a Theme looked up by its u3dPath. setParam stores path, position,
 * rotation, scale and timing values, marking the effect dirty only when a value changes.
 * applyFrame copies screen size, progress, rotation, position and scale onto the theme, gives it
 * this effect's frame as slot 0, clears the dirty flag and renders. Until a u3dPath is set there
 * is no theme, and applyFrame only logs.
 */
package app.filter;

import android.graphics.Bitmap;

import app.config.FxManager;
import app.log.AppLog;
import fx.BaseEffect;
import fx.FxFrame;
import scene.Theme;

public class SubtitleFx extends BaseEffect {
	
	/**
	 * These are static, so every instance shares them, and each constructor call overwrites them
	 * for all instances.
	 */
	static int screenWidth = 0;
	static int screenHeight = 0;
	
	public static void setScreenSize(int width,int height){
		screenWidth = width;
		screenHeight = height;
	}

	Bitmap bitmap = null;
	FxFrame filter=null;
	/**
	 * Set by setParam when a stored value changes, and cleared in applyFrame before rendering.
	 */
	boolean dirty = false;
	

	public String u3dPath;
	public float editorTime;
	
	float textPosX = 0, textPosY = 0;
	float rotation = 0;
	float scale = 0;
	int fadeShow = 0;
	float startTime = 0;
	
	
	private Theme theme=null;
	
	public SubtitleFx(int screenWidth2, int screenHeight2) {
		setScreenSize(screenWidth2,screenHeight2);
		
		filter=new FxFrame();
	}
	
	@Override
	protected void applyFrame(float time) {		
		// theme is assigned only by setParam with the u3dPath key, so frames before that call
		// render nothing.
		if(theme == null) {
	  	  AppLog.info("SubtitleByStyle", "getSubtitleFxFromU3dPath() theme==null");
	  	  return;
	  	}
		//设置渲染参数，时间
	  	theme.setMode(3);
	  	theme.setSize(screenWidth, screenHeight);
	  	theme.setProgressValue(this.progress);
	  	
	  	theme.setRotation(this.rotation);
	  	theme.setPosition(this.textPosX, this.textPosY);
	  	theme.setScale(this.scale);
	  	
		//设置纹理
		theme.setSlot(0, filter);
		
		// The flag is cleared after the theme is configured and before it renders.
		if(dirty)markClean();
		//渲染
		theme.setSubtitleIsEtime(false);
		theme.render(time);
	}


	@Override
	public void setParam(String key, String value) {
		// The path is compared with !=, so a match depends on string identity,
		// not content.
		if("u3dPath".equals(key)){
	  		if (u3dPath!=value) {
	  			u3dPath = value;
	  			dirty = true;
	  			
	  			// The theme is fetched again only when the path changes. It is requested with 3,
	  			// the same mode set in applyFrame.
	  			theme = FxManager.getSubtitleFx(u3dPath, 3);
	  		}
	  		
	  	}else if("editorTime".equals(key)){
	  		// Float.parseFloat throws NumberFormatException on text that is not a number, and that
	  		// exception leaves this method. Equal values leave dirty untouched. The value "NaN"
	  		// never compares equal to itself, so it marks dirty on every call.
	  		if (editorTime!=Float.parseFloat(value)) {
	  			editorTime = Float.parseFloat(value);
	  			dirty = true;
	  		}
	  	}else if("rotation".equals(key)){
	  		if (this.rotation!=Float.parseFloat(value)) {
	  			this.rotation = Float.parseFloat(value);
	  			dirty = true;
	  		}
	  	}else if("textPosX".equals(key)){
	  		if (this.textPosX!=Float.parseFloat(value)) {
	  			this.textPosX = Float.parseFloat(value);
	  			dirty = true;
	  		}
	  	}else if("textPosY".equals(key)){
	  		if (this.textPosY!=Float.parseFloat(value)) {
	  			this.textPosY = Float.parseFloat(value);
	  			dirty = true;
	  		}
	  	}else if("scale".equals(key)){
	  		if (this.scale!=Float.parseFloat(value)) {
	  			this.scale = Float.parseFloat(value);
	  			dirty = true;
	  		}
	  	}else if("isFadeShow".equals(key)){
	  		// This key is parsed as an int, so a value such as "1.0" throws NumberFormatException.
	  		if (this.fadeShow!=Integer.parseInt(value)) {
	  			this.fadeShow = Integer.parseInt(value);
	  			dirty = true;
	  		}
	  	}else if("startTime".equals(key)){
	  		if (this.startTime!=Float.parseFloat(value)) {
	  			this.startTime = Float.parseFloat(value);
	  			dirty = true;
	  		}
	  	}
		
	}
	/**
	 * Clears the flag that setParam raises; applyFrame calls it once per rendered frame while
	 * dirty.
	 */
	void markClean(){
		dirty = false;
	}
}
