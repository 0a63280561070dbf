/*
 * Shows a list of finished music materials and mirrors a preview player's state onto each row.
 * When the fragment becomes visible, a worker thread reads the materials from the application's
 * task store. The result is posted back to the main thread, where it fills the adapter and toggles
 * an empty-state layout. Playback callbacks from PlayService become Handler messages. uiHandler
 * uses them to update the row of the material being played, which it finds by view tags of the
 * form prefix plus material ID. The fragment must be resumed before it receives callbacks, because
 * onResume is where it registers itself with PlayService.
 */
package app.music;

import app.log.AppLog;
import app.log.ToastHelper;
import app.log.WheelProgressDialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obsavel.vcamera.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.MusicInfoBean;
import com.obsavel.videoeditor.music.PlayService;

import app.adapter.MusicSettingAdapter;
import app.download.DownloadCallback;
import event.MusicEvent;
import event.MusicPlayerListener;
import app.music.load.MusicLoadListener;

import java.util.ArrayList;
import java.util.List;

import org.melvetor.danmaku.helper.SystemUtility;

/**
 * Lists the music materials (type 7) and shows their preview playback state.
 */
public class MaterialMusicSettingFragment extends Fragment implements AdapterView.OnItemClickListener, MusicPlayerListener, MusicLoadListener {

    private static final String TAG = "MaterialMusicSettingFragment";
    /**
     * Backing list handed to the adapter in initViews. A successful load replaces the reference
     * here and also pushes the new list into the adapter with setMaterials.
     */
    List<Material> materialList = new ArrayList<>();
    private ListView listView;
    private RelativeLayout noDataLayout;
    private Context context;
    private Activity activity;
    private MusicSettingAdapter adapter;
    /**
     * Created in initViews. The load callbacks dismiss it only while it is showing and the hosting
     * activity is not finishing.
     */
    private WheelProgressDialog loadingDialog = null;
    /**
     * Material category passed to newInstance. It is stored in the arguments Bundle and re-read in
     * onCreateView, so it survives fragment recreation; elsewhere it only appears in log text.
     */
    private int type;

    /**
     * Context and activity are set directly on the instance, but a recreated fragment loses them;
     * onAttach and the onCreateView fallbacks supply them again. The type also goes into the
     * arguments so that onCreateView can restore it.
     */
    public static MaterialMusicSettingFragment newInstance(Context context, int type) {
        AppLog.info(TAG, type + "===>initFragment");
        MaterialMusicSettingFragment fragment = new MaterialMusicSettingFragment();
        fragment.context = context;
        fragment.activity = (Activity) context;
        fragment.type = type;
        Bundle args = new Bundle();
        args.putInt("type", fragment.type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the finished materials of category 7 off the main thread, so the callback runs on this
     * worker thread. Callers must hop back to the UI thread before touching views. A null result
     * reports failure with the text "error", while an empty list still counts as success.
     */
    private void loadMaterials(final DownloadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Material> materials = VideoEditorApplication.getInstance().getTaskController().taskStore.getFinishedMaterials(7);
                if (materials != null) {
                    callback.onSuccess(materials);
                } else {
                    callback.onFailure("error");
                }
            }
        }).start();
    }

    /**
     * Player callbacks arrive on the player's thread, so each one only packs its data into a
     * message for uiHandler, which applies it on the main thread.
     */
    @Override
    public void onProgress(MusicInfoBean musicInfoBean) {
        Message msg = uiHandler.obtainMessage();
        msg.getData().putSerializable("musicInfoBean", musicInfoBean);
        msg.what = 7;
        uiHandler.sendMessage(msg);
    }

    /**
     * Carries the whole bean, because the buffering case needs both the duration and the buffering
     * percentage.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, final MusicInfoBean musicInfoBean) {
        Message msg = uiHandler.obtainMessage();
        msg.getData().putSerializable("musicInfoBean", musicInfoBean);
        msg.what = 6;
        uiHandler.sendMessage(msg);
    }

    /**
     * Completion reuses code 9, so the row is reset exactly as it is on pause.
     */
    @Override
    public void onComplete(int materialId) {
        Message message = Message.obtain();
        message.getData().putInt("material_id", materialId);
        message.what = 9;
        uiHandler.sendMessage(message);
    }

    @Override
    public void onResume(MusicInfoBean msg) {

    }

    /**
     * Code 8 runs the same row reset as code 9: the tag group is shown, the time area is hidden,
     * the start time is set to 00:00, the seek bar goes to 0 and the animated play icon is stopped
     * and hidden.
     */
    @Override
    public void onStop(int materialId) {
        Message message = Message.obtain();
        message.what = 8;
        message.getData().putInt("material_id", materialId);
        uiHandler.sendMessage(message);
    }

    /**
     * Dereferences the bean to copy its material ID, so callers must pass a non-null bean. Case 9
     * reads only the ID.
     */
    @Override
    public void onPause(MusicInfoBean musicInfoBean) {
        Message message = Message.obtain();
        message.getData().putSerializable("musicInfoBean", musicInfoBean);
        message.getData().putInt("material_id", musicInfoBean.getMaterialID());
        message.what = 9;
        uiHandler.sendMessage(message);
    }

    // Updates the list row (found by tag) of the material being previewed:
    // 6 = buffering, 7 = progress, 8 = stop, 9 = reset
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A progress of 0 leaves the row untouched, so the first tick does not switch the
                // row into playing mode before any time has elapsed.
                case 7: {
                    MusicInfoBean musicInfoBean = (MusicInfoBean) msg.getData().getSerializable("musicInfoBean");
                    if (musicInfoBean == null || listView == null) {
                        return;
                    }
                    if (musicInfoBean.getMusic_progress() != 0) {
                        // findViewWithTag only finds rows that are currently attached to the
                        // ListView. Rows scrolled off screen return null and are skipped, which is
                        // why every lookup is null-checked.
                        SeekBar seekBar = (SeekBar) listView.findViewWithTag("seekbar" + musicInfoBean.getMaterialID());
                        if (seekBar != null) {
                            seekBar.setProgress(musicInfoBean.getMusic_progress());
                        }
                        // Progress is treated as a percentage of the duration in milliseconds.
                        // Multiplying before dividing keeps full precision; for example, a
                        // duration of 200000 and progress 25 give 200000 * 25 / 100 = 50000 ms
                        // elapsed.
                        int eng = musicInfoBean.getMusic_duration() * musicInfoBean.getMusic_progress() / 100;
                        String start = SystemUtility.formatMsecToMinuteAndMsec(eng);
                        TextView tvStart = (TextView) listView.findViewWithTag("tv_start" + musicInfoBean.getMaterialID());
                        if (tvStart != null) {
                            tvStart.setText(start);
                        }
                        TextView tvEnd = (TextView) listView.findViewWithTag("tv_end" + musicInfoBean.getMaterialID());
                        if (tvEnd != null) {
                            tvEnd.setText(SystemUtility.formatMsecToMinuteAndMsec(musicInfoBean.getMusic_duration()));
                        }
                        // Switches the row into playing mode: the tag group and the static sound
                        // icon are hidden, and the time area and the play icon are shown.
                        TextView tv_tag_group = (TextView) listView.findViewWithTag("tv_tag_group" + musicInfoBean.getMaterialID());
                        if (tv_tag_group != null) {
                            tv_tag_group.setVisibility(View.GONE);
                        }
                        RelativeLayout rl_time = (RelativeLayout) listView.findViewWithTag("rl_time" + musicInfoBean.getMaterialID());
                        if (rl_time != null) {
                            rl_time.setVisibility(View.VISIBLE);
                        }
                        ImageView view = (ImageView) listView.findViewWithTag("sound_icon" + musicInfoBean.getMaterialID());
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                        ImageView view2 = (ImageView) listView.findViewWithTag("sound_play_icon" + musicInfoBean.getMaterialID());
                        if (view2 != null) {
                            view2.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
                case 6: {
                    final MusicInfoBean musicInfoBean = (MusicInfoBean) msg.getData().getSerializable("musicInfoBean");
                    if (musicInfoBean == null || listView == null) {
                        return;
                    }
                    TextView tvEnd = (TextView) listView.findViewWithTag("tv_end" + musicInfoBean.getMaterialID());
                    // The end time is filled in only while it still shows the "--:--" placeholder,
                    // so later buffering updates do not rewrite it.
                    if (tvEnd != null && "--:--".equals(tvEnd.getText().toString())) {
                        tvEnd.setText(SystemUtility.formatMsecToMinuteAndMsec(musicInfoBean.getMusic_duration()));
                    }
                    SeekBar seekBar = (SeekBar) listView.findViewWithTag("seekbar" + musicInfoBean.getMaterialID());
                    if (seekBar != null) {
                        // Buffering values outside 0 to 100 are ignored rather than passed to the
                        // seek bar's secondary progress.
                        if (musicInfoBean.getMusic_buffering_progress() >= 0 && musicInfoBean.getMusic_buffering_progress() <= 100) {
                            seekBar.setSecondaryProgress(musicInfoBean.getMusic_buffering_progress());
                        }
                    }
                    TextView tv_tag_group = (TextView) listView.findViewWithTag("tv_tag_group" + musicInfoBean.getMaterialID());
                    if (tv_tag_group != null) {
                        tv_tag_group.setVisibility(View.GONE);
                    }
                    RelativeLayout rl_time = (RelativeLayout) listView.findViewWithTag("rl_time" + musicInfoBean.getMaterialID());
                    if (rl_time != null) {
                        rl_time.setVisibility(View.VISIBLE);
                    }
                    ImageView view = (ImageView) listView.findViewWithTag("sound_icon" + musicInfoBean.getMaterialID());
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    ImageView view2 = (ImageView) listView.findViewWithTag("sound_play_icon" + musicInfoBean.getMaterialID());
                    if (view2 != null) {
                        view2.setVisibility(View.VISIBLE);
                    }
                }
                break;
                case 8: {
                    if (listView == null) {
                        return;
                    }
                    // The ID was stored with putInt; reading it back through getSerializable
                    // returns the boxed Integer, which is then unboxed.
                    int material_id = (int) msg.getData().getSerializable("material_id");
                    TextView tv_tag_group = (TextView) listView.findViewWithTag("tv_tag_group" + material_id);
                    RelativeLayout rl_time = (RelativeLayout) listView.findViewWithTag("rl_time" + material_id);
                    ImageView view = (ImageView) listView.findViewWithTag("sound_icon" + material_id);
                    ImageView view2 = (ImageView) listView.findViewWithTag("sound_play_icon" + material_id);
                    TextView tvStart = (TextView) listView.findViewWithTag("tv_start" + material_id);
                    if (tv_tag_group != null) {
                        tv_tag_group.setVisibility(View.VISIBLE);
                    }
                    if (tvStart != null) {
                        tvStart.setText("00:00");
                    }
                    if (rl_time != null) {
                        rl_time.setVisibility(View.GONE);
                    }
                    SeekBar seekBar = (SeekBar) listView.findViewWithTag("seekbar" + material_id);
                    if (seekBar != null) {
                        seekBar.setProgress(0);
                    }
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (view2 != null) {
                        // The play icon's drawable is cast to AnimationDrawable, so the row layout
                        // must use an animation list there. The animation is stopped before the
                        // icon is hidden.
                        AnimationDrawable drawable = (AnimationDrawable) view2.getDrawable();
                        drawable.stop();
                        view2
                                .setVisibility(View.GONE);
                    }
                }
                break;
                case 9: {
                    if (listView == null) {
                        return;
                    }
                    // Same reset as case 8, used for both pause and completion.
                    int material_id = (int) msg.getData().getSerializable("material_id");
                    TextView tv_tag_group = (TextView) listView.findViewWithTag("tv_tag_group" + material_id);
                    RelativeLayout rl_time = (RelativeLayout) listView.findViewWithTag("rl_time" + material_id);
                    ImageView view = (ImageView) listView.findViewWithTag("sound_icon" + material_id);
                    ImageView view2 = (ImageView) listView.findViewWithTag("sound_play_icon" + material_id);
                    TextView tvStart = (TextView) listView.findViewWithTag("tv_start" + material_id);
                    if (tv_tag_group != null) {
                        tv_tag_group.setVisibility(View.VISIBLE);
                    }
                    if (tvStart != null) {
                        tvStart.setText("00:00");
                    }
                    if (rl_time != null) {
                        rl_time.setVisibility(View.GONE);
                    }
                    SeekBar seekBar = (SeekBar) listView.findViewWithTag("seekbar" + material_id);
                    if (seekBar != null) {
                        seekBar.setProgress(0);
                    }
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (view2 != null) {
                        AnimationDrawable drawable = (AnimationDrawable) view2.getDrawable();
                        drawable.stop();
                        view2
                                .setVisibility(View.GONE);
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * The adapter starts with the shared, empty materialList and is refilled later by the load
     * callback. The loading dialog can be cancelled with the back key but not by touching outside
     * it.
     */
    public void initViews(View view) {
        listView = view.findViewById(R.id.listview_material_setting);
        adapter = new MusicSettingAdapter(context, materialList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        noDataLayout = view.findViewById(R.id.rl_nodata_material_setting);
        loadingDialog = WheelProgressDialog.create(context);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        AppLog.info(TAG, type + "===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.info(TAG, TAG + type + "===>onActivityResult: requestCode:" + requestCode + "  resultCode:" + resultCode);
    }

    /**
     * loaded is cleared on every attach so that a re-attached fragment loads its list again the
     * next time it becomes visible.
     */
    @Override
    public void onAttach(Activity activity) {
        AppLog.info(TAG, type + "===>onAttach");
        this.activity = activity;
        this.context = activity;
        loaded = false;
        super.onAttach(activity);
    }

    /**
     * The context falls back from the stored value to getActivity and then to the application, so
     * the adapter and dialog always receive a non-null context. The arguments are assumed to have
     * been set by newInstance.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.info(TAG, type + "===>onCreateView");
        if (context == null) {
            context = getActivity();
        }
        if (context == null) {
            context = VideoEditorApplication.getInstance();
        }
        Bundle bundle = getArguments();
        type = bundle.getInt("type");
        View view = inflater.inflate(R.layout.fragment_material_setting, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.info(TAG, type + "===>onDestroy");
    }

    /**
     * The views are gone after this point, so loaded is cleared to force a reload into the new
     * views once the fragment is visible again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLog.info(TAG, type + "===>onDestroyView");
        loaded = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AppLog.info(TAG, type + "===>onDetach");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onEvent(MusicEvent event) {

    }

    /**
     * Guards setUserVisibleHint so that at most one load starts per view or attach lifetime. It is
     * reset in onAttach and onDestroyView.
     */
    private boolean loaded;

    /**
     * PlayService keeps a single callback, so registering on each resume makes this fragment the
     * receiver of playback events while it is in the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        PlayService.setCallback(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        AppLog.info(TAG, type + "===>setUserVisibleHint=" + isVisibleToUser);
        // Loading waits until the fragment is visible and has a context, because the pager may
        // call this before attachment. loaded is set before the activity check.
        if (isVisibleToUser && !loaded && context != null) {
            loaded = true;
            if (activity == null) {
                if (getActivity() == null) {
                    return;
                }
                activity = getActivity();
            }

            // load files
            loadMaterials(new DownloadCallback() {
                @Override
                public void onFailure(final String error) {
                    // The callback runs on the worker thread from loadMaterials, so the UI work is
                    // posted to handler, which runs on the main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (context != null && !((Activity) context).isFinishing()
                                    && loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            // A failed load keeps any rows from an earlier successful load
                            // visible. The no-data layout appears only when the adapter is empty.
                            if (adapter != null && adapter.getCount() != 0) {
                                noDataLayout.setVisibility(View.GONE);
                            } else {
                                noDataLayout.setVisibility(View.VISIBLE);
                            }
                            // The toast shows the raw error text passed to onFailure.
                            ToastHelper.showText(error, -1, 1);
                        }
                    });
                }

                @Override
                public void onSuccess(final Object result) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (context != null && !((Activity) context).isFinishing()
                                    && loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            // The unchecked cast relies on loadMaterials always delivering a List
                            // of Material on success.
                            materialList = (List<Material>) result;
                            if (materialList != null && adapter != null) {
                                adapter.setMaterials(materialList);
                            }
                            // An empty result list leaves the adapter count at zero, so the
                            // no-data layout is shown.
                            if (adapter != null && adapter.getCount() != 0) {
                                noDataLayout.setVisibility(View.GONE);
                            } else {
                                noDataLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            });
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs the fragment. The load callbacks post their Runnables here so that view changes
     * run on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int width = msg.what;
        }
    };


}
