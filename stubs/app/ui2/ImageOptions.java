package app.ui2;

import android.graphics.Bitmap;
import android.widget.ImageView;

/** Stand-in for xUtils' ImageOptions (not served). How {@link ViewInjector.ImageManager} decodes and shows one image. */
public class ImageOptions {
    int width;
    int height;
    ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
    boolean crop;
    int loadingDrawableId;
    int failureDrawableId;
    Bitmap.Config config = Bitmap.Config.ARGB_8888;
    boolean fadeIn = true;

    public static class ImageOptionsBuilder {
        private final ImageOptions options = new ImageOptions();

        public ImageOptionsBuilder setSize(int width, int height) {
            options.width = width;
            options.height = height;
            return this;
        }

        public ImageOptionsBuilder setScaleType(ImageView.ScaleType scaleType) {
            options.scaleType = scaleType;
            return this;
        }

        public ImageOptionsBuilder setCrop(boolean crop) {
            options.crop = crop;
            return this;
        }

        public ImageOptionsBuilder setLoadingDrawableId(int id) {
            options.loadingDrawableId = id;
            return this;
        }

        public ImageOptionsBuilder setFailureDrawableId(int id) {
            options.failureDrawableId = id;
            return this;
        }

        public ImageOptionsBuilder setBitmapConfig(Bitmap.Config config) {
            options.config = config;
            return this;
        }

        public ImageOptionsBuilder setFadeIn(boolean fadeIn) {
            options.fadeIn = fadeIn;
            return this;
        }

        public ImageOptions build() {
            return options;
        }
    }
}
