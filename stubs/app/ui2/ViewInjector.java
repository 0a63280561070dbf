package app.ui2;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.ImageThumbnails;
import com.obsavel.vcamera.R;
import binding.BindView2;
import binding.ScreenLayout;

/**
 * Stand-in for xUtils' view and image facade (not served), written from the album's calls.
 * One entry point for the album screens: binds the fields marked with {@link BindView2} (and the
 * class's {@link ScreenLayout}) to their views, and loads local photos and video frames into
 * image views off the main thread.
 */
public final class ViewInjector {

    private static final ViewInjector INSTANCE = new ViewInjector();
    private static final ImageManager IMAGE_MANAGER = new ImageManager();

    public static class AppComponent {
        static Application app;

        public static void init(Application application) {
            app = application;
        }
    }

    public static ViewInjector getInstance() {
        return INSTANCE;
    }

    public static ImageManager getImageManager() {
        return IMAGE_MANAGER;
    }

    public void inject(Activity activity) {
        ScreenLayout layout = activity.getClass().getAnnotation(ScreenLayout.class);
        if (layout != null) {
            activity.setContentView(layout.value());
        }
        injectFields(activity, activity.getClass(), new ViewFinder(activity));
    }

    public void inject(Object holder, View root) {
        injectFields(holder, holder.getClass(), new ViewFinder(root));
    }

    private static void injectFields(Object holder, Class<?> type, ViewFinder finder) {
        for (; type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                BindView2 bind = field.getAnnotation(BindView2.class);
                if (bind == null) {
                    continue;
                }
                View view = finder.findNestedView(bind.value(), bind.parentId());
                if (view == null) {
                    throw new IllegalStateException("no view for " + field.getName());
                }
                try {
                    field.setAccessible(true);
                    field.set(holder, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** Decodes a photo, or a video's frame, at the options' size and shows it. */
    public static class ImageManager {
        private final ExecutorService executor = Executors.newFixedThreadPool(3);
        private final Handler main = new Handler(Looper.getMainLooper());

        public void bind(ImageView view, String path, ImageOptions options) {
            bindWithCallback(view, path, options, null);
        }

        public void bindWithCallback(final ImageView view, final String path, final ImageOptions options,
                                     final ImageLoadCallback<Drawable> callback) {
            view.setTag(R.id.image_manager_path, path);
            if (options.loadingDrawableId != 0) {
                view.setImageResource(options.loadingDrawableId);
            }
            view.setScaleType(options.scaleType);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = null;
                    Throwable error = null;
                    try {
                        bitmap = decode(path, options);
                    } catch (Throwable t) {
                        error = t;
                    }
                    final Bitmap result = bitmap;
                    final Throwable failure = result == null && error == null
                            ? new IllegalArgumentException("cannot decode " + path) : error;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (path == null || !path.equals(view.getTag(R.id.image_manager_path))) {
                                if (callback != null) {
                                    callback.onCancelled(new LoadError("view rebound"));
                                    callback.onFinished();
                                }
                                return;
                            }
                            if (result != null) {
                                Drawable drawable = new BitmapDrawable(view.getResources(), result);
                                view.setImageDrawable(drawable);
                                if (callback != null) {
                                    callback.onSuccess(drawable);
                                }
                            } else {
                                if (options.failureDrawableId != 0) {
                                    view.setImageResource(options.failureDrawableId);
                                }
                                if (callback != null) {
                                    callback.onError(failure, false);
                                }
                            }
                            if (callback != null) {
                                callback.onFinished();
                            }
                        }
                    });
                }
            });
        }

        /**
         * Only the size is read from the options, with 512 for any side left at zero. Crop, bitmap
         * config and fade-in are never applied, whereas xUtils uses them when it decodes and shows
         * an image.
         */
        private static Bitmap decode(String path, ImageOptions options) {
            if (path == null) {
                return null;
            }
            int width = options.width > 0 ? options.width : 512;
            int height = options.height > 0 ? options.height : 512;
            String lower = path.toLowerCase();
            if (lower.endsWith(".mp4") || lower.endsWith(".3gp") || lower.endsWith(".m4v")) {
                return ImageThumbnails.createVideoThumbnail(path, 1, width, height);
            }
            return ImageThumbnails.createImageThumbnail(path, width, height, true);
        }
    }
}
