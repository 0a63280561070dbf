/*
 * Shows a pickable music list in one of three modes and opens a bottom player dialog for the
 * chosen track. Mode 0 combines finished downloaded materials with preloaded songs, mode 1 reads
 * the device MediaStore, and mode 2 reads recent history from MusicDatabase. loadMusicList fills
 * musicList on a worker thread and then posts message 1 (done) or 2 (failed) to handler, which
 * closes the progress wheel and fills the adapter or shows the empty state. A file picked in
 * another app comes back through onActivityResult and parseMusicUri into
 * MusicActivityNew.pendingMusic, and playSelectedMusic later checks it and adds it once. Loading
 * starts from onResume for mode 0 and from setUserVisibleHint for the other modes.
 */
package app.music;

import app.log.AppLog;
import app.log.Prefs;
import app.log.ToastHelper;
import app.log.WheelProgressDialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.adapter.MusicListAdapter;
import app.config.FileManager;
import app.dialog.ActivityNavigator;
import app.music.MusicInfo;
import app.ralrivan.MusicDatabase;
import app.util.AudioFileUtils;
import app.util.BottomMusicDialog;
import app.util.DeviceUtil;
import app.util.DialogFactory;
import app.util.FileUtils;
import app.util.Md5Util;
import app.util.TimeUtil;

import com.obsavel.vcamera.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.MusicActivityNew;
import com.obsavel.videoeditor.gsonentity.Material;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.melvetor.danmaku.helper.SystemUtility;

@SuppressLint("ValidFragment")
public class LocalMusicFragment extends Fragment {
    /**
     * Folder for preloaded music under the hidden app directory, built once when the class loads;
     * loadPreloadMusic builds its paths from FileManager.getPreloadMusicDir() instead.
     */
    public static final String PRELOAD_MUSIC_DIR = FileManager.getHiddenAppDir() + "/music/preload/";

    //页面模式（区分本地、常用、背景）
    private int mode;

    //当前显示的音乐列表
    private ArrayList<MusicInfo> musicList = new ArrayList<>();

    //activity
    private Activity activity;

    private boolean userVisible;
    /**
     * Becomes true only when handler gets message 1, and is reset in onAttach and onDestroyView;
     * setUserVisibleHint reads it to skip a reload and to decide whether hiding should stop
     * playback.
     */
    private boolean loaded;

    private ListView musicListView;
    private MusicListAdapter musicAdapter;

    private TextView addMoreText;
    /**
     * Keyed entries whose inner maps carry the string attributes isShow, lang, fileName, artist,
     * songId, duration and musicName, read by loadPreloadMusic.
     */
    private Map<String, Map<String, String>> musicCache;
    private WheelProgressDialog progressDialog;

    private MediaPlayer mediaPlayer;
    /**
     * Public and created lazily by onCreateView or the first pick; onDestroy and onDestroyView
     * null it so a new dialog is built with the current activity.
     */
    public BottomMusicDialog player;
    private MusicDatabase musicLoader;

    private LinearLayout noHistoryLayout;
    /**
     * The host activity, cast to ResultListener; every pick reports onResult(0, 1, intent) with
     * the chosen MusicInfo under the extra "item".
     */
    private BottomMusicDialog.ResultListener playerCallback;

    private LinearLayout topBannerLayout;
    private LinearLayout openOtherAppLayout;

    /**
     * Used as a set keyed by the MD5 of a file path, with the value always 1. queryLocalMusic
     * records each valid local path, and playSelectedMusic appends a track only when its key is
     * absent, so a file picked elsewhere is not listed twice.
     */
    private HashMap<String, Integer> addedPaths = new HashMap<String, Integer>();
    /**
     * Passed as the ORDER BY argument of both ContentResolver queries, so rows come back sorted by
     * the title column.
     */
    private String sortOrder = "title";

    /**
     * Values for MusicInfo.fileState, where 0 means usable. playSelectedMusic switches on the
     * literals 1 to 4, and parseMusicUri assigns the literal 3, which matches STATE_UNREADABLE.
     */
    private final int STATE_NOT_AUDIO = 1;
    private final int STATE_TOO_SHORT = 1 << 1;
    private final int STATE_UNREADABLE = 3;
    private final int STATE_UNKNOWN = 4;

    /**
     * Built without an explicit Looper, so it runs on the looper of the thread that creates the
     * fragment; the worker thread in loadMusicList only sends it messages. Message 1 means loading
     * finished and 2 means it threw.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    dismiss();
                    loaded = true;
                    //待添加歌曲列表为空
                    if (musicList == null || musicList.size() == 0) {
                        // An empty result is handled per mode: mode 0 stays silent, mode 1 shows a
                        // toast, and mode 2 also reveals the no-history layout.
                        switch (mode) {
                            case 0:
                                break;
                            case 1:
                                ToastHelper.showText(activity.getString(R.string.nomusic_info), -1, 1);
                                break;
                            case 2:
                                noHistoryLayout.setVisibility(View.VISIBLE);
                                ToastHelper.showText(activity.getString(R.string.no_music_history), -1, 1);
                                break;
                        }
                    } else {
                        // The adapter gets the same list object that item clicks index into, so
                        // positions line up.
                        musicAdapter.setItems(musicList);
                    }
                    break;
                case 2:
                    dismiss();
                    break;

                default:
                    break;
            }
        }
    };

    public LocalMusicFragment() {
    }

    /**
     * Only this constructor sets musicLoader, mediaPlayer and mode; the no-argument constructor
     * leaves them null and 0, so player creation and the history query need this path.
     */
    public LocalMusicFragment(Activity activity, MediaPlayer mediaPlayer, int type) {
        super();
        AppLog.info("MusicConfigFragment", type + "===> xxw initFragment");
        musicLoader = new MusicDatabase(activity);
        this.activity = activity;
        this.mediaPlayer = mediaPlayer;
        this.mode = type;
    }

    private void loadMusicList() {
        // The progress wheel is shown only while the activity is alive; the load still starts
        // either way, and dismiss() applies the same check before closing it.
        if (activity != null && !activity.isFinishing()
                && !VideoEditorApplication.isActivityDestroyed(activity)) {
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each branch replaces musicList with a new list instead of adding to the old
                    // one, so repeated loads do not pile up entries.
                    switch (mode) {
                        case 0: //服务器素材
                            musicList = new ArrayList<>();
                            List<Material> materials = VideoEditorApplication.getInstance().getTaskController().taskStore.getFinishedMaterials(7);
                            for (int i = 0; i < materials.size(); i++) {
                                Material m = materials.get(i);
                                String name = m.getMaterial_name();
                                String materialPath = m.getMusicPath();
                                int duration = 0;
                                // A material with an empty path is never added, and one whose
                                // format is unsupported or which cannot be opened is skipped too.
                                if (!TextUtils.isEmpty(materialPath)) {
                                    if (!AudioFileUtils.isSupportedAudio(materialPath)) {
                                        continue;
                                    }

                                    try {
                                        // MediaPlayer.create returns null when the source cannot
                                        // be prepared; the player is released right after the
                                        // duration is read so no decoder stays open.
                                        MediaPlayer mp = MediaPlayer.create(activity, Uri.parse(materialPath));
                                        if (mp == null) {
                                            continue;
                                        }
                                        duration = mp.getDuration();
                                        mp.release();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        //音频文件不支持，直接跳过
                                        continue;
                                    }

                                    MusicInfo item = new MusicInfo();
                                    item.name = name;
                                    item.artist = "artist";
                                    item.time = SystemUtility.getTimeMinSecFormt(duration);
                                    item.albumArtist = "artist";
                                    item.express = "";
                                    item.musicName = name;
                                    item.musicUser = "artist";
                                    item.songId = Long.parseLong("0");
                                    item.albumId = 0l;
                                    item.path = materialPath;
                                    item.type = false;
                                    item.isplay = false;

                                    musicList.add(item);
                                }
                            }

                            // The cache is refreshed here on every mode 0 load, so
                            // loadPreloadMusic finds it set and does not fetch it again.
                            musicCache = VideoEditorApplication.getPreloadMusicMap();

                            //添加预装歌曲
                            ArrayList<MusicInfo> preloadMusic = loadPreloadMusic();
                            musicList.addAll(preloadMusic);
                            break;
                        case 1: //本地
                            musicList = queryLocalMusic();
                            break;
                        case 2: //历史
                            musicList = musicLoader.queryRecentMusic(0, 50);
                            for (int i = 0; i < musicList.size(); i++) {
                                AppLog.info("MusicConfigFragment", "--->" + musicList.get(i).last_time);
                            }
                            break;
                    }
                    // Sent even for an empty list, because the handler is what picks the per-mode
                    // empty behaviour.
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Only the progress wheel is closed on failure; loaded stays false, so the
                    // next time the tab becomes visible it tries again.
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    /**
     * Builds MusicInfo items from the preload cache. It keeps entries whose isShow is "1" and,
     * outside a Chinese locale, drops those whose lang is "zh". For example, with language "en" an
     * entry with lang "zh" is skipped, and with "zh-CN" every shown entry is kept.
     */
    private ArrayList<MusicInfo> loadPreloadMusic() {
        ArrayList<MusicInfo> list = new ArrayList<>();
        if (musicCache == null) {
            musicCache = VideoEditorApplication.getPreloadMusicMap();
        }
        list.clear();
        boolean restore = false;

        for (String key : musicCache.keySet()) {
            Map<String, String> musicMap = musicCache.get(key);
            //isShow为1时添加；非中文环境下跳过lang为zh的歌曲
            boolean isShow = musicMap != null && musicMap.size() != 0 && musicMap.get("isShow").equals("1");
            if (isShow) {
                boolean isWithinVersion;
                if (!VideoEditorApplication.language.startsWith("zh")) {
                    isWithinVersion = !musicMap.get("lang").equals("zh");
                } else {
                    isWithinVersion = true;
                }

                if (isWithinVersion) {
                    String fileName = musicMap.get("fileName");
                    String artist = musicMap.get("artist");
                    String songId = musicMap.get("songId");
                    // Duration and songId are parsed from strings, so a non-numeric value throws
                    // out of this method; in mode 0 that reaches loadMusicList's catch and sends
                    // message 2.
                    int duration = Integer.valueOf(musicMap.get("duration"));
                    String musicName = musicMap.get("musicName");

                    String musicPath = FileManager.getPreloadMusicDir() + fileName;
                    // The restore flag limits the preset restore to one run per call even if
                    // several files are missing. The item is still added with its expected path.
                    if (!restore && !(new File(musicPath)).exists()) {
                        restore = true;
                        // Clears the saved-music preference for the current version code, then has
                        // the application set up its preset materials again.
                        Prefs.setSaveMusicThemeRaw(activity, false, DeviceUtil.getVersionCode(activity));
                        
                        VideoEditorApplication app = (VideoEditorApplication) getActivity()
                                .getApplicationContext();
                        app.initPresetMaterials(true, false, false, false, false);
                    }

                    MusicInfo item = new MusicInfo();
                    item.name = musicName;
                    item.artist = artist;
                    item.time = SystemUtility.getTimeMinSecFormt(duration);
                    item.albumArtist = "";
                    item.express = musicName;
                    item.musicName = fileName;
                    item.musicUser = artist;
                    item.songId = Long.parseLong(songId);
                    item.albumId = 0l;
                    item.path = musicPath;
                    item.type = false;
                    item.isplay = false;
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * Builds usable local tracks from every MediaStore audio row and keeps only those with
     * fileState 0. An exception stops the scan and returns the rows gathered so far, and the
     * cursor is closed in finally in every case.
     */
    private ArrayList<MusicInfo> queryLocalMusic() {
        ArrayList<MusicInfo> list = new ArrayList<MusicInfo>();
        Cursor cursor = null;
        try {
            //媒体库查询语句
            cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, sortOrder);
            // A new cursor sits before the first row, so moveToNext at the top of each pass lands
            // on row i.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();
                MusicInfo item = buildMusicFromCursor(cursor, true);
                if (item.fileState == 0) {
                    String path = Md5Util.md5(item.path);
                    if (!addedPaths.containsKey(path)) {
                        addedPaths.put(path, 1);
                    }
                    list.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;

    }

    /**
     * Binds views to the given layout and sets up the mode-specific banner plus the click
     * handlers; musicList and musicAdapter must exist before any item click arrives.
     */
    public void initViews(View vh) {
        topBannerLayout = vh.findViewById(R.id.ll_music_top_banner);
        openOtherAppLayout = vh.findViewById(R.id.ll_OpenOtherApp_music);
        addMoreText = vh.findViewById(R.id.tv_add_more_music);
        noHistoryLayout = vh.findViewById(R.id.ll_no_music_history);
        switch (mode) {
            case 1: //本地
                topBannerLayout.setVisibility(View.VISIBLE);
                addMoreText.setText(getResources().getString(R.string.use_localapp_select_musicfile));
                openOtherAppLayout.setBackgroundResource(R.drawable.bg_bt_select_music_selector);
                break;
            case 0: //云
                topBannerLayout.setVisibility(View.VISIBLE);
                break;
            default:
                topBannerLayout.setVisibility(View.GONE);
                break;
        }
        openOtherAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mode == 1) {
                        // pendingMusic is cleared before the picker opens, so a cancelled pick
                        // leaves it null rather than holding an older selection.
                        MusicActivityNew.pendingMusic = null;
                        Intent intentGet = new Intent(Intent.ACTION_GET_CONTENT);
                        intentGet.setType("audio/*");
                        startActivityForResult(intentGet, 1002);
                    } else if (mode == 0) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("categoryIndex", 0);
                        bundle.putString("categoryTitle", getString(R.string.toolbox_music));
                        bundle.putInt("category_type", 1);
                        bundle.putString("category_tag", "MusicConfigFragment");
                        // Request code 1003 is not handled by this fragment's onActivityResult,
                        // which only reacts to 1002.
                        ActivityNavigator.openMaterialCategoryForResult(getActivity(), bundle, 1003);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        musicListView = vh.findViewById(R.id.choosevideo_listview);
        // The adapter starts with no items and is created only when the activity is known; the
        // handler fills it later through setItems.
        if (activity != null) {
            musicAdapter = new MusicListAdapter(activity, null, mode);
            musicListView.setAdapter(musicAdapter);
        }

        musicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppLog.info("cxs", "listView - press position " + position);

                MusicInfo item = musicList.get(position);
                Intent albumPanelIntent = new Intent();
                albumPanelIntent.putExtra("item", item);

                if (playerCallback == null && activity != null) {
                    playerCallback = (BottomMusicDialog.ResultListener) activity;
                }

                if (playerCallback != null) {
                    playerCallback.onResult(0, 1, albumPanelIntent);
                }
                //show player
                if (player == null && activity != null && mediaPlayer != null) {
                    player = new BottomMusicDialog(activity, mediaPlayer, (BottomMusicDialog.ResultListener) activity, musicLoader);
                }

                if (player != null) {
                    player.setMusicInfo(item);
                    player.setMediaPlayer(mediaPlayer);
                    player.open();
                }
            }
        });
    }

    /**
     * Stores the flag in userVisible.
     */
    public void setReady(boolean ready) {
        userVisible = ready;
    }

    //其他app文件解析添加
    public void playSelectedMusic(MusicInfo musicInfo) {
        if (musicInfo == null) {
            return;
        }
        // States 1 to 4 each show a message and stop before anything is added or played; case 3
        // uses the two-argument toast form.
        switch (musicInfo.fileState) {
            case 1:
                ToastHelper.showText(R.string.unsupport_audio_format, -1, 1);
                return;
            case 2:
                ToastHelper.showText(R.string.music_time_short, -1, 1);
                return;
            case 3:
                ToastHelper.showText(R.string.unsupport_audio_format, 0);
                return;
            case 4:
                ToastHelper.showText(R.string.unsupport_audio_format, -1, 1);
                return;
        }
        // A null path skips the format check and goes on to the dedupe step.
        if (musicInfo.path != null) {
            AppLog.info("MusicConfigFragment", "setOtherAppMusicPlay() duration:" + musicInfo.duration + " musicPath:" + musicInfo.path);
            TimeUtil.markStart();
            if (!AudioFileUtils.isSupportedAudio(musicInfo.path)) {
                DialogFactory.showContentTipsDialog(activity, activity.getString(R.string.select_music_cannot_support_tip), true);
                return;
            }
        }

        // The track is appended and the adapter refreshed only the first time its path is seen,
        // while the callback and player below run on every call.
        String path = Md5Util.md5(musicInfo.path);
        if (!addedPaths.containsKey(path)) {
            addedPaths.put(path, 1);
            musicList.add(musicInfo);
            musicAdapter.setItems(musicList);
        }

        if (playerCallback == null && activity != null) {
            playerCallback = (BottomMusicDialog.ResultListener) activity;
        }

        if (playerCallback != null) {
            Intent albumPanelIntent = new Intent();
            albumPanelIntent.putExtra("item", musicInfo);
            playerCallback.onResult(0, 1, albumPanelIntent);
        }

        //show player
        if (player == null && activity != null && mediaPlayer != null) {
            player = new BottomMusicDialog(activity, mediaPlayer, (BottomMusicDialog.ResultListener) activity, musicLoader);
        }
        //show and play
        if (player != null) {
            // Closes a progress wheel that is still showing before the player dialog opens, using
            // the same liveness check as dismiss().
            if (activity != null && !activity.isFinishing()
                    && !VideoEditorApplication.isActivityDestroyed(activity)) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            player.setMusicInfo(musicInfo);
            player.open();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        AppLog.info("MusicConfigFragment", mode + "===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.info("MusicConfigFragment", "xxw onActivityResult: requestCode:" + requestCode + "  resultCode:" + resultCode + " type:" + mode);
        if (requestCode == 1002) {
            MusicActivityNew.isSelectFileAudio = true;
            if (data != null) {
                MusicActivityNew.pendingMusic = parseMusicUri(data.getData());
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        AppLog.info("MusicConfigFragment", mode + "===> xxw onAttach");
        this.activity = activity;
        loaded = false;
        playerCallback = (BottomMusicDialog.ResultListener) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        AppLog.info("MusicConfigFragment", mode + " ===> xxw onCreateView");
        if (null == activity) {
            activity = getActivity();
        }

        // A new progress wheel is made for each view, bound to the current activity.
        progressDialog = WheelProgressDialog.create(activity);

        View vg = inflater.inflate(R.layout.fragment_music_local, container, false);
        initViews(vg);

        // Unlike the click path, this creates the dialog even when mediaPlayer is null.
        if (player == null) {
            player = new BottomMusicDialog(activity, mediaPlayer, (BottomMusicDialog.ResultListener) activity, musicLoader);
        }

        return vg;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        player = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        player = null;
        // Resetting loaded makes the next visible hint reload the list into the new view's
        // adapter.
        loaded = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.info("MusicConfigFragment", mode + "===>onResume");
        // Mode 0 reloads on every resume, so materials finished while the fragment was away show
        // up; the other modes load from setUserVisibleHint.
        if (mode == 0) {
            loadMusicList();
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        AppLog.info("MusicConfigFragment", mode + "===>setUserVisibleHint=" + isVisibleToUser);
        if (isVisibleToUser) {
            if (!loaded) {
                if (activity == null) {
                    if (getActivity() == null) {
                        return;
                    }
                    activity = getActivity();
                }

                if (mode != 0) {
                    loadMusicList();
                }
            }
        } else {
            if (loaded) {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                }
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Skips closing when the activity is finishing or destroyed, so the wheel is never dismissed
     * against a dead window.
     */
    private void dismiss() {
        if (activity != null && !activity.isFinishing()
                && !VideoEditorApplication.isActivityDestroyed(activity)) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Converts the current cursor row into a MusicInfo. Checks run in this order: data column,
     * path length, excluded file, supported format, duration probe, minimum length. The first
     * failing check sets fileState and returns early, and any unexpected exception sets
     * STATE_UNKNOWN. The isQueryLocalMusic argument is not read here.
     */
    private MusicInfo buildMusicFromCursor(Cursor cursor, boolean isQueryLocalMusic) {
        MusicInfo musicInfo = new MusicInfo();
        try {
            String path, name;

            String artist;
            int duration = 0;
            Long songId = 0l, albumId = 0l;

            //data
            if (cursor.getColumnCount() <= 0 || cursor.getColumnIndex(MediaStore.Audio.Media.DATA) == -1) {
                musicInfo.fileState = STATE_NOT_AUDIO;
                return musicInfo;
            }

            path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            // A path shorter than 5 characters is rejected; for example "a.mp3" has length 5 and
            // passes.
            if (path == null || path.length() < 5) {
                musicInfo.fileState = STATE_NOT_AUDIO;
                return musicInfo;
            }

            // The file name is the fallback title, for example "/sdcard/Music/song.mp3" gives
            // "song.mp3"; the TITLE column replaces it when that column is present.
            name = path.substring(path.lastIndexOf("/") + 1, path.length());
            artist = activity.getString(R.string.no_artist);

            //title
            if (cursor.getColumnIndex(MediaStore.Audio.Media.TITLE) != -1) {
                name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
            }
            //artist
            if (cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST) != -1) {
                artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
            }
            //duration
            if (cursor.getColumnIndex(MediaStore.Audio.Media.DURATION) != -1) {
                duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
            }
            //songId
            if (cursor.getColumnIndex(MediaStore.Audio.Media._ID) != -1) {
                songId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
            }
            //albumId
            if (cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID) != -1) {
                albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
            }


            AppLog.info(null, "song_id=" + songId + "   album_id=" + albumId);

            if (artist == null || MediaStore.UNKNOWN_STRING.equals(artist)) {
                artist = activity.getString(R.string.no_artist);
            }

            // Rejects the app's own background-music file with any extension, for example
            // "/x/videoShowBgMusic.aac", and rejects zero-byte files.
            if (path.endsWith("videoShowBgMusic." + FileUtils.getFileExtension(path))
                    || FileUtils.getFileSize(path) == 0) {
                musicInfo.fileState = STATE_NOT_AUDIO;
                return musicInfo;
            }

            // The name is set before the format check, so an unsupported row still carries a name;
            // parseMusicUri's fallback only runs when the name is empty.
            musicInfo.name = name;
            if (!AudioFileUtils.isSupportedAudio(path)) {
                musicInfo.fileState = STATE_UNKNOWN;
                return musicInfo;
            }

            // A zero duration is measured by opening the file. If MediaPlayer.create returns null,
            // getDuration throws, and the second attempt with setDataSource and prepare runs.
            // Failing both gives STATE_UNKNOWN.
            if (duration == 0) {
                try {
                    MediaPlayer mp = MediaPlayer.create(activity, Uri.parse(path));
                    duration = mp.getDuration();
                    mp.release();
                } catch (Exception e) {
                    e.printStackTrace();

                    try {
                        MediaPlayer mp = new MediaPlayer();
                        mp.setDataSource(path);
                        mp.prepare();
                        duration = mp.getDuration();
                        mp.release();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        musicInfo.fileState = STATE_UNKNOWN;
                        return musicInfo;
                    }
                }
            }
            // Anything under 1000 ms is too short; for example a 800 ms clip gets STATE_TOO_SHORT,
            // while a 1000 ms clip is kept.
            if (duration < 1000) {
                musicInfo.fileState = STATE_TOO_SHORT;
                return musicInfo;
            }
            musicInfo.artist = artist;
            musicInfo.time = SystemUtility.getTimeMinSecFormt(duration);
            musicInfo.duration = duration;
            musicInfo.albumArtist = artist;
            musicInfo.express = "";
            musicInfo.musicName = name;
            musicInfo.musicUser = artist;
            musicInfo.songId = songId;
            musicInfo.albumId = albumId;
            musicInfo.path = path;
            musicInfo.type = false;
            musicInfo.isplay = false;

        } catch (Exception e) {
            e.printStackTrace();
            musicInfo.fileState = STATE_UNKNOWN;
        }
        return musicInfo;
    }

    public MusicInfo parseMusicUri(Uri selectAudio) {
        MusicInfo musicInfo = new MusicInfo();
        if (null != selectAudio) {
            if (selectAudio.toString().contains("file://")) {
                String path = URLDecoder.decode(selectAudio.toString().split("file://")[1]);
                int line = path.lastIndexOf("/");
                musicInfo.name = path.substring(line + 1, path.length());
                musicInfo.artist = activity.getString(R.string.no_artist);
                musicInfo.time = SystemUtility.getTimeMinSecFormt(0);
                musicInfo.duration = 0;
                musicInfo.albumArtist = "";
                musicInfo.express = "";
                musicInfo.musicName = path.substring(line + 1, path.length());
                musicInfo.musicUser = activity.getString(R.string.no_artist);
                musicInfo.songId = 0l;
                musicInfo.albumId = 0l;
                musicInfo.path = path;
                musicInfo.type = false;
                musicInfo.isplay = false;
                if (AudioFileUtils.isSupportedAudio(path)) {
                	musicInfo.fileState = 0;
				} else {
					musicInfo.fileState = 1;
				}
            } else {
                Cursor cursor = null;
                try {
                    cursor = activity.getContentResolver().query(selectAudio, null, null, null, sortOrder);
                    // An empty cursor leaves the new MusicInfo untouched; only the first row is
                    // read.
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        musicInfo = buildMusicFromCursor(cursor, false);
                    }
                } catch (Exception e) {
                    // A failed query marks the pick as state 3, which playSelectedMusic reports
                    // with the two-argument toast.
                    musicInfo.fileState = 3;
                    e.printStackTrace();
                } finally {
                    if (null != cursor && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
            // Reached only when the result is unusable and unnamed, which after a query means a
            // failure before the name was set. It resolves the Uri to a file path and rebuilds the
            // item from an existing supported file with duration 0 and state 0.
            if(0 != musicInfo.fileState && TextUtils.isEmpty(musicInfo.name)) {
            	String path = FileUtils.getPathFromUri(activity, selectAudio);
            	if(FileUtils.isFileExist(path)) {
            		if(AudioFileUtils.isSupportedAudio(path)) {
            			musicInfo.name = path.substring(path.lastIndexOf("/") + 1, path.length());
            			musicInfo.artist = activity.getString(R.string.no_artist);
            			musicInfo.time = SystemUtility.getTimeMinSecFormt(0);
            			musicInfo.duration = 0;
            			musicInfo.albumArtist = "";
            			musicInfo.express = "";
            			musicInfo.musicName = musicInfo.name;
            			musicInfo.musicUser = activity.getString(R.string.no_artist);
            			musicInfo.songId = 0l;
            			musicInfo.albumId = 0l;
            			musicInfo.path = path;
            			musicInfo.type = false;
            			musicInfo.isplay = false;
            			musicInfo.fileState = 0;
            		}
            	}
            }
        } else {
            // A null Uri gives state 3, and every other field keeps its default.
            musicInfo.fileState = 3;
        }
        return musicInfo;
    }
}
