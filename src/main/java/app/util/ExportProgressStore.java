/*
 * Records which project is being exported and its media type in the private "export_sp"
 * SharedPreferences. Callers reach it through a lazily created shared instance. Each call writes
 * the project path, but the type is written only for the two recognized media types.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.obsavel.videoeditor.VideoEditorApplication;

import app.log.AppLog;

public class ExportProgressStore {
    private static ExportProgressStore instance = null;
    private String tag = "ExportCrashUtil";
    Gson gson = new Gson();

    /**
     * The instance is created on the first call and reused after that.
     */
    public static ExportProgressStore getInstance() {
        if (instance == null) {
            instance = new ExportProgressStore();
        }
        return instance;
    }

    public void saveExportingProgress(String projectInfoPath, String exportMediaType) {
        AppLog.info(tag, "saveExportingProgress mediaType:" + exportMediaType + " clipPath:" + projectInfoPath);
        Context context = VideoEditorApplication.g();
        SharedPreferences pref = context.getSharedPreferences("export_sp", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // 保存当前正在导出的剪辑
        editor.putString("current_exporting_clip_path", projectInfoPath);
        // The type is matched case-insensitively, so "CLIP_VIDEO" is stored as "clip_video". A
        // null or unrecognized type leaves the previously stored type untouched, so that type may
        // belong to an earlier export.
        if (exportMediaType != null && exportMediaType.equalsIgnoreCase("clip_image")) {
            editor.putString("current_exporting_clip_type", "clip_image");
        } else if (exportMediaType != null && exportMediaType.equalsIgnoreCase("clip_video")) {
            editor.putString("current_exporting_clip_type", "clip_video");
        }
        // apply() updates the in-memory preferences at once and writes them to disk
        // asynchronously.
        editor.apply();
    }
}
