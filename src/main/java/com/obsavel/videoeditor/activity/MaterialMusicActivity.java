package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obsavel.vcamera.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.MusicInfoBean;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.music.PlayService;

import org.json.JSONObject;
import org.melvetor.danmaku.helper.SystemUtility;

import java.util.ArrayList;

import app.adapter.MaterialMusicAdapter;
import app.camera.ad.DownloadEnvironment;
import app.camera.ad.DownloadListener;
import app.download.DownloadReporter;
import app.log.AppLog;
import app.log.ToastHelper;
import app.music.load.MusicLoadListener;
import app.ralrivan.MusicHistoryDao;
import app.util.MusicSettingDialog;
import com.obsavel.videoeditor.view.ProgressPieView;

/**
 * The music materials of one category or tag (category_type, and material_music_tag_from to tell
 * which), a page at a time from the material server: listen, download, and in picking mode
 * (is_show_add_icon 1) choose a downloaded one, which is this screen's result, a SoundEntity in
 * "item".
 */
public class MaterialMusicActivity extends BaseActivity implements MaterialMusicAdapter.ItemActionListener,
        DownloadListener, MusicLoadListener {
    private ListView listView;
    private MaterialMusicAdapter adapter;
    private Bundle extras;
    /** where the next page starts; 0 after the last page */
    private int nextStartId;
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_list);
        extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        ((TextView) findViewById(R.id.tv_title)).setText(extras.getString("categoryTitle", ""));
        adapter = new MaterialMusicAdapter(this, extras.getBoolean("pushOpen", false), extras.getInt("is_show_add_icon", 0),
                this, new MusicHistoryDao(this), extras.getString("material_music_tag_from", ""), String.valueOf(extras.getInt("category_type")));
        listView = findViewById(R.id.lv_material);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && nextStartId > 0) {
                    loadPage();
                }
            }
        });
        VideoEditorApplication.getInstance().materialListener = this;
        loadPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlayService.setCallback(this);
    }

    /** Asks the material server for the next page of this category's or tag's music. */
    private void loadPage() {
        if (loading) {
            return;
        }
        loading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Material> page = null;
                try {
                    boolean isCategory = "materialMusicCategory".equals(extras.getString("material_music_tag_from"));
                    JSONObject params = new JSONObject();
                    params.put("startId", nextStartId);
                    params.put(isCategory ? "categoryId" : "tagId", extras.getInt("category_type"));
                    params.put("lang", VideoEditorApplication.language);
                    params.put("versionCode", VideoEditorApplication.versionCode);
                    params.put("osType", 1);
                    params.put("pkgName", VideoEditorApplication.appPackageName);
                    JSONObject result = new JSONObject(DownloadReporter.fetchZoneResponse("/musicClient/getMaterialMusicList.htm", params.toString()));
                    if (result.getInt("retCode") == 1) {
                        page = new Gson().fromJson(result.getJSONArray("materiallist").toString(), new TypeToken<ArrayList<Material>>() {}.getType());
                        nextStartId = result.optInt("nextStartId", 0);
                        DownloadEnvironment.refreshTaskStates(MaterialMusicActivity.this, page);
                    }
                } catch (Exception e) {
                    AppLog.error("MaterialMusicActivity", "music list: " + e);
                }
                final ArrayList<Material> materials = page;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        if (materials == null) {
                            ToastHelper.showText(R.string.network_bad, -1, 0);
                        } else {
                            adapter.setList2(materials);
                        }
                    }
                });
            }
        }).start();
    }

    /** The add icon of a downloaded song: its settings, then it is the result. */
    @Override
    public void onMaterialAction(MaterialMusicAdapter adapter, Material material) {
        for (Material downloaded : VideoEditorApplication.getInstance().getTaskController().taskStore.getFinishedMaterials(7)) {
            if (downloaded.getId() == material.getId()) {
                new MusicSettingDialog(this, downloaded, new MusicSettingDialog.MusicSelectedListener() {
                    @Override
                    public void onMusicSelected(Intent intent) {
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }).open();
                return;
            }
        }
    }

    @Override
    public void onProgress(final Object object) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SiteInfoBean bean = (SiteInfoBean) object;
                ProgressPieView progress = (ProgressPieView) listView.findViewWithTag("process" + bean.materialID);
                if (progress != null) {
                    progress.setProgress(bean.getProgressText());
                }
            }
        });
    }

    @Override
    public void updateFinish(Object object) {
        refreshRows();
    }

    @Override
    public void onError2(Exception exception, String msg, Object object) {
        refreshRows();
    }

    private void refreshRows() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onProgress(MusicInfoBean bean) {
        SeekBar seekBar = (SeekBar) listView.findViewWithTag("seekbar" + bean.getMaterialID());
        TextView start = (TextView) listView.findViewWithTag("tv_start" + bean.getMaterialID());
        TextView end = (TextView) listView.findViewWithTag("tv_end" + bean.getMaterialID());
        if (seekBar != null && start != null && end != null) {
            seekBar.setProgress(bean.getMusic_progress());
            start.setText(SystemUtility.formatMsecToMinuteAndMsec(bean.getMusic_duration() * bean.getMusic_progress() / 100));
            end.setText(SystemUtility.formatMsecToMinuteAndMsec(bean.getMusic_duration()));
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, MusicInfoBean bean) {
        SeekBar seekBar = (SeekBar) listView.findViewWithTag("seekbar" + bean.getMaterialID());
        if (seekBar != null) {
            seekBar.setSecondaryProgress(bean.getMusic_buffering_progress());
        }
    }

    @Override
    public void onPause(MusicInfoBean bean) {
    }

    @Override
    public void onResume(MusicInfoBean bean) {
    }

    /** The preview of this material ended: its row goes back to rest. */
    @Override
    public void onStop(int materialId) {
        View time = listView.findViewWithTag("rl_time" + materialId);
        if (time != null) {
            time.setVisibility(View.GONE);
            listView.findViewWithTag("tv_tag_group" + materialId).setVisibility(View.VISIBLE);
            listView.findViewWithTag("sound_icon" + materialId).setVisibility(View.VISIBLE);
            listView.findViewWithTag("sound_play_icon" + materialId).setVisibility(View.GONE);
            ((SeekBar) listView.findViewWithTag("seekbar" + materialId)).setProgress(0);
        }
    }

    @Override
    public void onComplete(int materialId) {
        onStop(materialId);
    }

    @Override
    protected void onDestroy() {
        if (VideoEditorApplication.getInstance().materialListener == this) {
            VideoEditorApplication.getInstance().materialListener = null;
        }
        PlayService.setCallback(null);
        PlayService.sendAction(this, "com.obsavel.videoeditor.ACTION_MEDIA_STOP_SERVICE");
        super.onDestroy();
    }
}
