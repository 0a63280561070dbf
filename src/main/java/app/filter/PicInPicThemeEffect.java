/*
 * Hands the rendering of one input to a scene theme. The constructor loads a theme by name, and
 * each applyFrame passes the output size, slot 0 and the time elapsed since the first frame
 * rendered after loading.
 */
package app.filter;

import app.log.AppLog;
import fx.BaseEffect;
import scene.Theme;

public class PicInPicThemeEffect extends BaseEffect {
    
    int outputWidth;
    int outputHeight;
    
    public PicInPicThemeEffect(String themeName, int outputWidth, int outputHeight) {
        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;
        
        if(themeName != null)
            loadTheme(themeName);
    }
    
    private void loadTheme(String themeName) {
        this.release();
        
        AppLog.info(null, "TimeOptimize PicInPic.LoadTheme begin");
        theme = Theme.create(themeName, 0);
        AppLog.info(null, "TimeOptimize PicInPic.LoadTheme end");
        
        // Makes the next applyFrame record its t as the origin, so the theme's progress starts at
        // 0 whatever the clip time is.
        this.needsStartTime = true;
    }
    
    Theme theme = null;
    float startTime = 0.0f;
    Boolean needsStartTime = Boolean.FALSE;
    @Override
    protected void applyFrame(float t) {
        
        if(this.needsStartTime)
        {
            this.startTime = t;
            this.needsStartTime = false;
        }
        // theme is used here without a null check, so a theme must already be loaded; the
        // constructor skips loading when themeName is null.
        theme.setSize(outputWidth, outputHeight);
        theme.setSlot(0, slots[0]);
        AppLog.info("", "theme.DrawFrame t=" + (t - this.startTime));
        theme.updateProgress(t - this.startTime);
    }

    @Override
    public void setParam(String key, String value) {
        // no parameters for this effect
    }

    //事实上主要是调用theme.release
    public void release() {
        if(theme != null) {
            theme.release();
            theme = null;
        }
    }
}
