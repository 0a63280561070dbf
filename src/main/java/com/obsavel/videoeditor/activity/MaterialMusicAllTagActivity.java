package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obsavel.vcamera.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.MusicAllTag;

import org.json.JSONObject;

import java.util.List;

import app.adapter.MusicTagAdapter;
import app.download.DownloadReporter;
import app.log.AppLog;
import app.log.ToastHelper;

/**
 * All the music tags of the material server, in their groups. A tag opens its music; in picking
 * mode (is_show_add_icon 1) the song chosen there comes back on requestCode 0 and is this screen's
 * result.
 */
public class MaterialMusicAllTagActivity extends BaseActivity {
    private MusicTagAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_list);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.all_tags);
        adapter = new MusicTagAdapter(this, getIntent().getBooleanExtra("pushOpen", false), getIntent().getIntExtra("is_show_add_icon", 0));
        ((ListView) findViewById(R.id.lv_material)).setAdapter(adapter);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<MusicAllTag> tags = null;
                try {
                    JSONObject params = new JSONObject();
                    params.put("lang", VideoEditorApplication.language);
                    params.put("osType", 1);
                    params.put("pkgName", VideoEditorApplication.appPackageName);
                    JSONObject result = new JSONObject(DownloadReporter.fetchZoneResponse("/musicClient/getMusicTagList.htm", params.toString()));
                    if (result.getInt("retCode") == 1) {
                        tags = new Gson().fromJson(result.getJSONArray("musicAllTaglist").toString(), new TypeToken<List<MusicAllTag>>() {}.getType());
                    }
                } catch (Exception e) {
                    AppLog.error("MaterialMusicAllTagActivity", "tag list: " + e);
                }
                final List<MusicAllTag> loaded = tags;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded == null) {
                            ToastHelper.showText(R.string.network_bad, -1, 0);
                        } else {
                            adapter.addTags(loaded, true);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
