/*
 * Drives a list of downloadable music materials. getView binds each Material to a recycled row. It
 * reads a per-material download state code from the application's shared state map and any task
 * from its shared taskList, and chooses visibilities, badges and progress from them. Taps on a row
 * reach PlayService as play, seek or stop intents, while download button taps go to onClick, which
 * applies a pro gate and then starts, pauses, resumes or re-queues a download. New downloads do
 * not start inside the click: a short thread posts a message to downloadHandler, which calls
 * startDownload for the holder saved in clickedHolder. The state codes written back to the shared
 * map and to each ViewHolder are what the next getView pass reads.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.util.NetworkUtils;
import app.log.AppLog;
import app.log.ToastHelper;
import app.config.FileManager;
import app.camera.ad.DownloadUtils;
import app.camera.media.UserPrefs;
import analytics.EventTracker;
import app.ralrivan.MusicHistoryDao;

import com.google.gson.Gson;
import com.obsavel.vcamera.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.GooglePayListActivity;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.MusicInfoBean;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.music.PlayService;
import com.obsavel.videoeditor.view.ProgressPieView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.dradelor.videoeditor.database.ConfigServer;

/**
 * 配乐资源适配器
 */
public class MaterialMusicAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Used to inflate rows, start PlayService and the purchase screen, and for network checks and
     * download calls.
     */
    private Context context;
    /**
     * Called from the state icon's tap only when mode is not 0; a null value makes that tap only
     * stop playback.
     */
    private ItemActionListener listener;
    /**
     * Read in getView and in the state icon's tap: 0 shows the finished icon for downloaded rows
     * and ignores icon taps, while any other value shows the add icon and lets taps reach the
     * listener.
     */
    private int mode;
    private LayoutInflater inflater;
    /**
     * Starts empty, grows through addMaterials and setList2, and is emptied by clear; getCount
     * treats a null reference as zero rows.
     */
    private List<Material> materials;
    /**
     * Given the material through recordAndGetIsNew whenever a play tap or download tap hides its
     * badge.
     */
    private MusicHistoryDao newTagClearer;
    /**
     * Built once in the constructor and ending in "?", so startDownload appends its query
     * parameters directly.
     */
    private String baseDownloadUrl = null;
    /**
     * Holder of the latest download button tap. downloadHandler reads it when the message is
     * handled, so it acts on the row tapped last, not necessarily the row whose tap posted the
     * message.
     */
    private ViewHolder clickedHolder = null;
    private Map<Material, Object> materialCache;
    /**
     * Passed unchanged, together with sourceId, into every SiteInfoBean that startDownload builds.
     */
    private String sourceTag = "";
    private String sourceId = "";
    /**
     * Holds the constructor's isLocal value.
     */
    private Boolean enabled = false;

    /**
     * @param mode 模式：0：预览 1：选择
     */
    public MaterialMusicAdapter(Context ctx, Boolean isLocal, int mode, ItemActionListener listener, MusicHistoryDao newTagClearer, String sourceTag, String sourceId) {
        this.context = ctx;
        this.mode = mode;
        this.listener = listener;
        this.newTagClearer = newTagClearer;
        this.sourceTag = sourceTag;
        this.sourceId = sourceId;
        inflater = LayoutInflater.from(ctx);
        materials = new ArrayList<Material>();
        // Computed once, so a later change in what ConfigServer returns does not reach this
        // adapter.
        baseDownloadUrl = ConfigServer.getZoneUrl(false) + "/musicClient/downloadMaterial.htm?";
        this.enabled = isLocal;
        materialCache = new HashMap<>();
    }

    @Override
    public int getCount() {
        int count = 0;
        if (materials != null) {
            count = materials.size();
        }
        return count;
    }

    /**
     * Delegates to List.get, so a position outside 0 to size minus 1 throws.
     */
    @Override
    public Material getItem(int position) {
        return materials.get(position);
    }

    /**
     * The position doubles as the id, so ids shift when items are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Appends after the existing items, and a null or empty list changes nothing. Only appendToEnd
     * set to true notifies the list view; with false the new rows appear at the next
     * notifyDataSetChanged.
     */
    public void addMaterials(ArrayList<Material> materials, boolean appendToEnd) {
        if (materials == null || materials.size() <= 0) {
            return;
        }
        this.materials.addAll(materials);
        if (appendToEnd) {
            notifyDataSetChanged();
        }
    }

    /**
     * Binds one row in three steps: on first use, inflate it and cache its child views in a
     * ViewHolder; refresh text, badges and download controls from the item and the shared state;
     * then attach tap and seek listeners that close over this item. Listeners are attached on
     * every call, so a recycled row acts on its current item.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View itemView = convertView;
        ViewHolder viewHolder;
        Material item = this.getItem(position);
        // First use of a row: every child is looked up once and kept in the holder stored as the
        // view tag, so recycled rows skip findViewById.
        if (itemView == null) {
            viewHolder = new ViewHolder();
            itemView = inflater.inflate(R.layout.material_listview_music, viewGroup, false);
            viewHolder.itemFrame = itemView.findViewById(R.id.fl_material_material_item);
            viewHolder.playLayout = itemView.findViewById(R.id.rl_play_material_item);
            viewHolder.nameText = itemView.findViewById(R.id.tv_name_material_item);
            viewHolder.downloadButton = itemView.findViewById(R.id.btn_download_material_item);
            // The button and the state icon both start with the adapter's onClick; each bind then
            // replaces the icon's listener with one tied to the item.
            viewHolder.downloadButton.setOnClickListener(this);
            viewHolder.stateIcon = itemView.findViewById(R.id.iv_download_state_material_item);
            viewHolder.stateIcon.setOnClickListener(this);
            viewHolder.newIcon = itemView.findViewById(R.id.iv_new_material_item);
            viewHolder.progressView = itemView.findViewById(R.id.progressPieView_material_item);
            viewHolder.progressView.setShowImage(false);
            viewHolder.soundIcon = itemView.findViewById(R.id.iv_sound_icon);
            viewHolder.soundPlayIcon = itemView.findViewById(R.id.iv_sound_play_icon);
            viewHolder.tagText = itemView.findViewById(R.id.tv_tag_group_material_item);
            viewHolder.timeLayout = itemView.findViewById(R.id.rl_time_material_item);
            viewHolder.startText = itemView.findViewById(R.id.tv_start_material_item);
            viewHolder.endText = itemView.findViewById(R.id.tv_end_material_item);
            viewHolder.seekBar = itemView.findViewById(R.id.seekbar_material_item);
            viewHolder.seekBar.setPadding(0, 0, 0, 0);
            viewHolder.loadingText = itemView.findViewById(R.id.tv_loading_material_item);

            itemView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) itemView.getTag();
        }

        if (item != null) {
            // Rows with ad type 1 keep their view but hide the content frame.
            if (item.getAdType() == 1) {
                viewHolder.itemFrame.setVisibility(View.GONE);
            } else {
                viewHolder.itemFrame.setVisibility(View.VISIBLE);
            }
            // Each bind resets the row to its idle look, tag text shown and time controls hidden,
            // because a recycled row may still show another item's playing layout.
            viewHolder.tagText.setVisibility(View.VISIBLE);
            viewHolder.timeLayout.setVisibility(View.GONE);
            viewHolder.nameText.setText(item.getMaterial_name());
            viewHolder.tagText.setText(item.getTag_name_merge());
            viewHolder.materialIcon = item.getMaterial_icon();

            // At most one badge shows, chosen in the order pro, free, hot, new; for example, an
            // item with is_free and is_new both 1 shows the free badge.
            if (item.getIs_pro() == 1) {
                viewHolder.newIcon.setImageResource(R.drawable.bg_store_pro);
                viewHolder.newIcon.setVisibility(View.VISIBLE);
            } else if (item.getIs_free() == 1) {
                viewHolder.newIcon.setImageResource(R.drawable.bg_store_freetip);
                viewHolder.newIcon.setVisibility(View.VISIBLE);
            } else if (item.getIs_hot() == 1) {
                viewHolder.newIcon.setImageResource(R.drawable.bg_store_hottip);
                viewHolder.newIcon.setVisibility(View.VISIBLE);
            } else if (item.getIs_new() == 1) {
                viewHolder.newIcon.setImageResource(R.drawable.bg_store_newtip);
                viewHolder.newIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.newIcon.setVisibility(View.GONE);
            }

            // Reset before the switch. The branch for a task in state 6 leaves it at 0, so a tap
            // on that row goes to onClick's re-queue branch.
            viewHolder.state = 0;
            int downloadState = 0;
            // The map is keyed by the material id as a string, for example "42"; a missing entry
            // counts as not downloaded.
            if (VideoEditorApplication.getInstance().getMaterialStateMap().get("" + item.getId()) != null) {
                downloadState = VideoEditorApplication.getInstance().getMaterialStateMap().get("" + item.getId());
                AppLog.info("MaterialMusicAdapter", "not null" + "" + "   getMaterial_name" + item.getMaterial_name() + ";" + "" + "   material_id" + item.getId() + ";" + "  i" + downloadState);
            } else {
                AppLog.info("MaterialMusicAdapter", "null" + "" + "   getMaterial_name" + item.getMaterial_name() + ";" + "" + "   material_id" + item.getId() + ";" + "  i" + 0);
                downloadState = 0;
            }

            // Codes handled: 0 not downloaded, 1 downloading, 2 and 3 downloaded, 4 failed, 5
            // paused. Any other value is drawn like 3 and stores 3 in the holder.
            switch (downloadState) {
                case 0://未下载
                    viewHolder.downloadButton.setVisibility(View.VISIBLE);
                    viewHolder.stateIcon.setVisibility(View.VISIBLE);
                    viewHolder.stateIcon.setImageResource(R.drawable.ic_store_download);
                    viewHolder.progressView.setVisibility(View.GONE);
                    viewHolder.state = 0;
                    break;
                case 1://下载中
                    // While the map says downloading, a task whose own state is 6 is drawn with
                    // the pause icon and no progress pie.
                    if (VideoEditorApplication.getInstance().taskList.get("" + item.getId()) != null) {
                        if (VideoEditorApplication.getInstance().taskList.get("" + item.getId()).state == 6) {
                            AppLog.error("MaterialMusicAdapter", "taskList state=" + 6);
                            viewHolder.downloadButton.setVisibility(View.VISIBLE);
                            viewHolder.stateIcon.setVisibility(View.VISIBLE);
                            viewHolder.progressView.setVisibility(View.GONE);
                            viewHolder.stateIcon.setImageResource(R.drawable.ic_store_pause);
                        } else {
                            // Otherwise the pie replaces the state icon and shows the task's
                            // percentage.
                            viewHolder.downloadButton.setVisibility(View.VISIBLE);
                            viewHolder.stateIcon.setVisibility(View.GONE);
                            viewHolder.state = 1;
                            viewHolder.progressView.setVisibility(View.VISIBLE);
                            SiteInfoBean task = VideoEditorApplication.getInstance().taskList.get("" + item.getId());
                            // A zero file size skips the division and shows 0.
                            if (task != null && task.fileSize != 0) {
                                // Progress counts the bytes already on disk at
                                // sFilePath/sFileName, and falls back to the task's downloadLength
                                // while that file does not exist.
                                File f = new File(task.sFilePath + File.separator + task.sFileName);
                                float temp_size = 0;
                                if (f.exists()) {
                                    temp_size = f.length();
                                } else {
                                    temp_size = task.downloadLength;
                                }
                                // Gives a percentage truncated to a whole number. For example, 512
                                // of 2048 bytes gives 0.25 * 1000 = 250, floor 250, and 250 / 10 =
                                // 25; 1234 of 10000 gives 123.4, floor 123, and integer division
                                // gives 12.
                                int progress = (int) Math.floor(temp_size / task.fileSize * 1000) / 10;
                                viewHolder.progressView.setProgress(progress);
                            } else {
                                viewHolder.progressView.setProgress(0);
                            }
                        }
                    } else {
                        // With no entry in taskList, the lookup below returns null, so the pie
                        // shows 0.
                        viewHolder.downloadButton.setVisibility(View.VISIBLE);
                        viewHolder.stateIcon.setVisibility(View.GONE);
                        viewHolder.state = 1;
                        viewHolder.progressView.setVisibility(View.VISIBLE);
                        SiteInfoBean task = VideoEditorApplication.getInstance().taskList.get("" + item.getId());
                        if (task != null && task.fileSize != 0) {
                            File f = new File(task.sFilePath + File.separator + task.sFileName);
                            float temp_size = 0;
                            if (f.exists()) {
                                temp_size = f.length();
                            } else {
                                temp_size = task.downloadLength;
                            }
                            int progress = (int) Math.floor(temp_size / task.fileSize * 1000) / 10;
                            viewHolder.progressView.setProgress(progress);
                        } else {
                            viewHolder.progressView.setProgress(0);
                        }
                    }
                    break;
                // States 2 and 3 are drawn the same way. Only 3 hides loadingText and makes a play
                // tap use the local music path.
                case 2://下载成功
                    viewHolder.state = 2;
                    viewHolder.downloadButton.setVisibility(View.GONE);
                    viewHolder.progressView.setVisibility(View.GONE);
                    viewHolder.stateIcon.setVisibility(View.VISIBLE);
                    if (this.mode == 0) {
                        viewHolder.stateIcon.setImageResource(R.drawable.ic_store_finish);
                    } else {
                        viewHolder.stateIcon.setImageResource(R.drawable.ic_store_add);
                    }
                    break;
                case 3://下载成功
                    viewHolder.state = 3;
                    viewHolder.downloadButton.setVisibility(View.GONE);
                    viewHolder.progressView.setVisibility(View.GONE);
                    viewHolder.stateIcon.setVisibility(View.VISIBLE);
                    if (this.mode == 0) {
                        viewHolder.stateIcon.setImageResource(R.drawable.ic_store_finish);
                    } else {
                        viewHolder.stateIcon.setImageResource(R.drawable.ic_store_add);
                    }
                    break;
                // A failed download shows the download icon again; onClick then restarts it with
                // the previous version code.
                case 4://下载失败
                    viewHolder.state = 4;
                    viewHolder.progressView.setVisibility(View.GONE);
                    viewHolder.stateIcon.setVisibility(View.VISIBLE);
                    viewHolder.stateIcon.setImageResource(R.drawable.ic_store_download);
                    viewHolder.downloadButton.setVisibility(View.VISIBLE);
                    break;
                // A paused download shows the pause icon; onClick for state 5 resumes it.
                case 5://暂停中
                    viewHolder.stateIcon.setVisibility(View.VISIBLE);
                    viewHolder.stateIcon.setImageResource(R.drawable.ic_store_pause);
                    viewHolder.downloadButton.setVisibility(View.VISIBLE);
                    viewHolder.state = 5;
                    viewHolder.progressView.setVisibility(View.GONE);
                    break;
                default:
                    viewHolder.progressView.setVisibility(View.GONE);
                    viewHolder.state = 3;
                    viewHolder.downloadButton.setVisibility(View.GONE);
                    viewHolder.stateIcon.setVisibility(View.VISIBLE);
                    if (this.mode == 0) {
                        viewHolder.stateIcon.setImageResource(R.drawable.ic_store_finish);
                    } else {
                        viewHolder.stateIcon.setImageResource(R.drawable.ic_store_add);
                    }
                    break;
            }

            // Stored so that onClick and downloadHandler can reach the item through the view tag.
            viewHolder.material = item;
            viewHolder.position = position;
            // loadingText shows for every state except 3.
            if (viewHolder.state == 3) {
                viewHolder.loadingText.setVisibility(View.GONE);
            } else {
                viewHolder.loadingText.setVisibility(View.VISIBLE);
            }
            // Resets the play indicator to the still icon, since a recycled row may have been
            // animating.
            viewHolder.soundIcon.setVisibility(View.VISIBLE);
            viewHolder.soundPlayIcon.setVisibility(View.GONE);

            // The frame, play area and download button carry the holder as their tag, and the tap
            // handlers read it back from the view.
            viewHolder.itemFrame.setTag(viewHolder);
            viewHolder.playLayout.setTag(viewHolder);
            viewHolder.downloadButton.setTag(viewHolder);
            // Other child views get string tags made of a fixed prefix plus the material id; for
            // example, material 42 gets "sound_icon42", "process42" and "seekbar42".
            viewHolder.soundIcon.setTag("sound_icon" + item.getId());
            viewHolder.soundPlayIcon.setTag("sound_play_icon" + item.getId());

            viewHolder.stateIcon.setTag("play" + item.getId());
            viewHolder.newIcon.setTag("new_material" + item.getId());
            viewHolder.progressView.setTag("process" + item.getId());
            viewHolder.seekBar.setTag("seekbar" + item.getId());
            viewHolder.loadingText.setTag("tv_loading" + item.getId());
            viewHolder.startText.setTag("tv_start" + item.getId());
            viewHolder.endText.setTag("tv_end" + item.getId());
            viewHolder.tagText.setTag("tv_tag_group" + item.getId());
            viewHolder.timeLayout.setTag("rl_time" + item.getId());

            // Set again after binding, with the same holder object stored at inflation.
            itemView.setTag(viewHolder);
        }

        // In mode 0 a tap does nothing. Otherwise playback is stopped through PlayService before
        // the listener hears about the item, and the icon stays disabled while these calls run.
        viewHolder.stateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode == 0) {
                    return;
                }
                view.setEnabled(false);
                Intent stopIntent = new Intent();
                stopIntent.setClass(context, PlayService.class);
                stopIntent.setAction("com.obsavel.videoeditor.ACTION_MEDIA_STOP_SERVICE");
                context.startService(stopIntent);

                if (listener != null) {
                    listener.onMaterialAction(MaterialMusicAdapter.this, item);
                }
                view.setEnabled(true);
            }
        });

        // Switches a row between idle and playing, and the tag text's visibility decides the
        // direction: visible means idle, so the tap shows the time bar and the animated icon;
        // otherwise the row returns to idle. Every tap, in either direction, sends a play intent
        // to PlayService.
        viewHolder.playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This holder is read from the tapped view's tag, while item comes from the
                // enclosing bind.
                ViewHolder viewHolder = (ViewHolder) view.getTag();
                if (TextUtils.isEmpty(sourceTag)) {
                }
                Intent playIntent = new Intent();
                playIntent.setClass(context, PlayService.class);
                // State 3 rows send the item's music path with the flag false, and all other rows
                // send material_pic with the flag true; the position arguments are 0.
                if (viewHolder.state == 3) {
                    MusicInfoBean musicInfoBean = new MusicInfoBean(item.getId(), false, item.getMusicPath(), 0, 0, 0);
                    //定义传递的对象
                    playIntent.putExtra("musicInfoBean", musicInfoBean);
                } else {
                    MusicInfoBean musicInfoBean = new MusicInfoBean(item.getId(), true, item.getMaterial_pic(), 0, 0, 0);
                    //定义传递的对象
                    playIntent.putExtra("musicInfoBean", musicInfoBean);
                }
                playIntent.setAction("com.obsavel.videoeditor.ACTION_MEDIA_MUSIC_PLAY");
                context.startService(playIntent);

                // Whatever badge is visible is hidden, the material is recorded through
                // newTagClearer, and it is marked not new, so later binds no longer show the new
                // badge.
                if (viewHolder.newIcon.getVisibility() == View.VISIBLE) {
                    viewHolder.newIcon.setVisibility(View.GONE);
                    newTagClearer.recordAndGetIsNew(item);
                    item.setIs_new(0);
                }

                // The play icon's drawable must be an AnimationDrawable, or this cast throws.
                AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder.soundPlayIcon.getDrawable();

                if (viewHolder.tagText.getVisibility() == View.VISIBLE) {
                    viewHolder.tagText.setVisibility(View.GONE);
                    viewHolder.timeLayout.setVisibility(View.VISIBLE);

                    viewHolder.soundIcon.setVisibility(View.GONE);
                    viewHolder.soundPlayIcon.setVisibility(View.VISIBLE);

                    animationDrawable.start();
                } else {
                    // Returning to idle resets the seek bar to 0 and stops the animation.
                    viewHolder.timeLayout.setVisibility(View.GONE);
                    viewHolder.seekBar.setProgress(0);
                    viewHolder.tagText.setVisibility(View.VISIBLE);

                    viewHolder.soundIcon.setVisibility(View.VISIBLE);
                    viewHolder.soundPlayIcon.setVisibility(View.GONE);

                    animationDrawable.stop();

                    // Restores the badge with the same priority as getView. Because is_new was
                    // cleared above, a row whose only badge was new stays without a badge.
                    if (item.getIs_pro() == 1) {
                        viewHolder.newIcon.setVisibility(View.VISIBLE);
                    } else if (item.getIs_free() == 1) {
                        viewHolder.newIcon.setVisibility(View.VISIBLE);
                    } else if (item.getIs_hot() == 1) {
                        viewHolder.newIcon.setVisibility(View.VISIBLE);
                    } else if (item.getIs_new() == 1) {
                        viewHolder.newIcon.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.newIcon.setVisibility(View.GONE);
                    }
                }

            }
        });

        // Only the end of a drag acts: its progress goes to PlayService as a seek, always with
        // material_pic and the flag true, whatever the row's state.
        viewHolder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // The seek bar's progress fills the fourth MusicInfoBean argument, where a play
                // tap passes 0.
                MusicInfoBean musicInfoBean = new MusicInfoBean(item.getId(), true, item.getMaterial_pic(), progress, 0, 0);
                //定义传递的对象
                Intent playIntent = new Intent();
                playIntent.putExtra("musicInfoBean", musicInfoBean);
                playIntent.setClass(context, PlayService.class);
                playIntent.setAction("com.obsavel.videoeditor.ACTION_MEDIA_MUSIC_SEEK");
                context.startService(playIntent);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }
        });
        return itemView;
    }

    /**
     * Per-row cache of child views plus the bound item. state holds the same codes as the shared
     * state map, and onClick branches on it.
     */
    public class ViewHolder {
        public FrameLayout itemFrame;
        public RelativeLayout playLayout;
        public TextView nameText;
        public Button downloadButton;
        public ImageView stateIcon;
        public ImageView newIcon;
        public ProgressPieView progressView;
        public TextView tagText;
        public RelativeLayout timeLayout;
        public TextView startText;
        public TextView endText;
        public SeekBar seekBar;
        public TextView loadingText;
        public ImageView soundIcon;
        public ImageView soundPlayIcon;

        /**
         * position, material and materialIcon are refreshed on every bind of a non-null item.
         */
        public int position;
        public Material material;
        public String materialIcon;
        /**
         * Written by getView, onClick and downloadHandler; onClick reads it to choose start,
         * restart, pause or resume.
         */
        public int state = 0;
        public boolean checked = false;
    }

    /**
     * Callback passed to the constructor and invoked from the state icon tap when mode is not 0.
     */
    public interface ItemActionListener {
        // 点击ADD或者应用按钮后执行的操作
        void onMaterialAction(MaterialMusicAdapter adapter, Material material);
    }


    /**
     * Empties the list without notifying the view, so the old rows stay on screen until a later
     * notify, for example from setList2.
     */
    public void clear() {
        materials.clear();
    }

    /**
     * Appends and always notifies, and ignores a null argument. If the backing list is null, the
     * given list itself is adopted, so later appends change the caller's list.
     */
    public void setList2(ArrayList<Material> listver) {
        if (listver == null) {
            return;
        }
        if (this.materials == null) {
            this.materials = listver;
            notifyDataSetChanged();
            return;
        }
        this.materials.addAll(listver);
        AppLog.error("MaterialMusicAdapter", "setList() materialLst.size()" + materials.size());
        notifyDataSetChanged();
    }

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that built the adapter; the threads started in onClick post here, and the view changes run
     * on that thread.
     */
    private Handler downloadHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Only message code 1 is handled, and its data carries oldVerCode, which defaults to
            // 0.
            if (msg.what == 1) {
                // clickedHolder is read at handling time, not at the moment the message was
                // posted.
                boolean isStart = startDownload(clickedHolder.material, clickedHolder.material.getMaterial_name(), clickedHolder.state, msg.getData().getInt("oldVerCode", 0));
                // When the download starts, the row switches to downloading: state 1, with the pie
                // at 0 in place of the icon. If it does not start, the row is left unchanged.
                if (isStart) {
                    enabled.booleanValue();
                    clickedHolder.state = 1;
                    clickedHolder.stateIcon.setVisibility(View.GONE);
                    clickedHolder.progressView.setVisibility(View.VISIBLE);
                    clickedHolder.progressView.setProgress(0);
                }
            }
        }
    };


    /**
     * 下载方法实现
     */
    private boolean startDownload(Material item, String material_name, int state, int oldVerCode) {

        // Query appended to baseDownloadUrl; for example, material 42 with old version 0 and new
        // version 3 gives "osType=1&materialId=42&verCode=0&newVerCode=3".
        String url_str = baseDownloadUrl + "osType=1&materialId=" + item.getId() + "&verCode=" + oldVerCode + "&newVerCode=" + item.getVer_code();
        // Target directory for the file, which is named after the material.
        String sFilePath = FileManager.getMusicDownloadDir();
        String materialId = item.getId() + "";
        String sFileName = item.getMaterial_name();
        String sMaterialIcon = item.getMaterial_icon();
        int tagId = item.getId();
        int type = item.getMaterial_type();
        int verCode = item.getVer_code();
        int fileSize = item.getFile_size();
        double price = item.getPrice();
        String material_paper = item.getMaterial_paper();
        String material_detail = item.getMaterial_detail();
        String pub_time = item.getPub_time();
        int is_new = item.getIs_new();
        String material_pic = item.getMaterial_pic();
        int material_sort = item.getMaterial_sort();
        // The item list is stored in the task as JSON. Blank JSON stops here with a retry toast
        // and no task is created.
        String itemList = new Gson().toJson(item.getItemlist());
        AppLog.info("MaterialMusicAdapter", "itemList为" + itemList);
        if (itemList == null || itemList.trim().length() <= 0) {
            ToastHelper.showText(R.string.download_fail_try_again, -1, 0);
            return false;
        }
        // The holder state goes into the bean unchanged, and the last argument is "supdate" for a
        // failed row (state 4) and an empty string otherwise.
        SiteInfoBean siteInfoBean = new SiteInfoBean(0, "", url_str, sFilePath, materialId,
                0, sFileName, sMaterialIcon, tagId + "", item.music_id, type, oldVerCode, verCode, price, material_paper, item.getTag_name_merge(), material_detail,
                pub_time, is_new, material_pic, material_sort, itemList, fileSize, state, sourceTag, sourceId, 1, null, null, null,
                state == 4 ? "supdate" : "");
        // prepareDownload returns a string array, and the download counts as started only when
        // element 1 is "0"; any other value, including null, returns false.
        String[] downloadResult = DownloadUtils.prepareDownload(siteInfoBean, context);
        if (downloadResult[1] != null && downloadResult[1].equals("0")) {
            return true;
        }
        return false;
    }


    /**
     * Handles taps on views that still carry the adapter as listener, and acts only on the
     * download button id. Steps in order: the pro gate, badge clearing, making sure taskList
     * exists, then an action chosen by the task and holder state.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_download_material_item:
                // The holder comes from the button tag set in getView and is kept here for
                // downloadHandler.
                clickedHolder = (ViewHolder) v.getTag();

                // The gate applies only when neither unlock flag is set. A pro item that is not
                // downloaded or has failed then opens the subscription list and logs SUB_CLICK,
                // unless a subscription is recorded.
                if(!UserPrefs.isMaterialUnlocked(context)&&!UserPrefs.isMaterialLockAdUnlocked(context)){
                    if (clickedHolder.material.getIs_pro() == 1&&(clickedHolder.state==4||clickedHolder.state==0)) {
                        if(!UserPrefs.getGooglePlaySub(context)){
                            EventTracker.getInstance(context).logEvent("SUB_CLICK","点击订阅");
                            Intent intent = new Intent(context, GooglePayListActivity.class);
                            context.startActivity(intent);
                            return;
                        }
                    }
                }
                if(UserPrefs.isMaterialUnlocked(context)){
                    clickedHolder.material.getIs_pro();
                }
                // Clears the badge the same way a play tap does: hides the view, records the
                // material through newTagClearer and sets is_new to 0.
                if(clickedHolder.newIcon.getVisibility() == View.VISIBLE){
                    clickedHolder.newIcon.setVisibility(View.GONE);
                    newTagClearer.recordAndGetIsNew(clickedHolder.material);
                    clickedHolder.material.setIs_new(0);
                }
                // Created on demand so the lookups below always find a table.
                if (VideoEditorApplication.getInstance().taskList == null) {
                    VideoEditorApplication.getInstance().taskList = new Hashtable<String, SiteInfoBean>();
                }
                if (VideoEditorApplication.getInstance().taskList.get("" + clickedHolder.material.getId()) != null) {
                    AppLog.error("MaterialMusicAdapter", "VideoEditorApplication.getInstance().taskList.get(holder1.item.getId()).state" + VideoEditorApplication.getInstance().taskList.get("" + clickedHolder.material.getId()).state);
                }
                //是否需要重新下载 布局
                if (VideoEditorApplication.getInstance().taskList.get("" + clickedHolder.material.getId()) != null && VideoEditorApplication.getInstance().taskList.get("" + clickedHolder.material.getId()).state == 6 && clickedHolder.state != 3) {
                    // Re-queue branch, taken when the existing task is in state 6 and the row is
                    // not downloaded. With a network, the shared map is set to 1, the same
                    // SiteInfoBean goes back to DownloadUtils, and the pie starts at the task's
                    // own progress value.
                    AppLog.error("MaterialMusicAdapter", "holder1.item.getId()" + clickedHolder.material.getId());
                    AppLog.error("MaterialMusicAdapter", "holder1.state" + clickedHolder.state);
                    AppLog.error("MaterialMusicAdapter", "state == 6");
                    // Without a network, only a toast appears and the task is left unchanged.
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().taskList.get("" + clickedHolder.material.getId());
                        VideoEditorApplication.getInstance().getMaterialStateMap().put("" + siteInfoBean.materialID, 1);

                        DownloadUtils.addDownloadTask(siteInfoBean, context);
                        clickedHolder.state = 1;
                        clickedHolder.stateIcon.setVisibility(View.GONE);
                        clickedHolder.progressView.setVisibility(View.VISIBLE);
                        clickedHolder.progressView.setProgress(siteInfoBean.getProgressText());
                    } else {
                        ToastHelper.showText(R.string.network_connect_error, -1, 0);
                    }
                } else {
                    // Otherwise the row's own state picks the action: 0 starts, 4 restarts, 1
                    // pauses, 5 resumes, and 2 does nothing.
                    ViewHolder holder1 = clickedHolder;
                    // Starting needs a network; without one, the row shows a toast and stays at 0.
                    if (holder1.state == 0) {//未下载
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            // The thread only posts a message, and startDownload plus the view
                            // changes run on the handler's thread. A first download sends
                            // oldVerCode 0.
                            new Thread(new Runnable() {//开启线程
                                @Override
                                public void run() {
                                    try {
                                        android.os.Message msg = android.os.Message.obtain();
                                        msg.what = 1;
                                        Bundle b = new Bundle();
                                        b.putInt("oldVerCode", 0);
                                        msg.setData(b);
                                        downloadHandler.sendMessage(msg);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        } else {
                            ToastHelper.showText(R.string.network_bad, -1, 0);
                        }

                    } else if (holder1.state == 4) {
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            AppLog.error("MaterialMusicAdapter", "holder1.item.getId()" + clickedHolder.material.getId());
                            // For a failed row, the previous version code comes from the task
                            // store's stored log for this material, or 0 when there is none, and
                            // is sent to the server as verCode.
                            SiteInfoBean siteInfoBean = (SiteInfoBean) VideoEditorApplication.getInstance().getTaskController().taskStore.getLogByMaterialId(clickedHolder.material.getId());
                            int verCode = 0;
                            if (siteInfoBean != null) {
                                verCode = siteInfoBean.materialVerCode;
                            }
                            // Copied into a final local so that the runnable can capture it.
                            final int oldVerCode = verCode;
                            new Thread(new Runnable() {//开启线程
                                @Override
                                public void run() {
                                    try {
                                        android.os.Message msg = android.os.Message.obtain();
                                        msg.what = 1;
                                        Bundle b = new Bundle();
                                        b.putInt("oldVerCode", oldVerCode);
                                        msg.setData(b);
                                        downloadHandler.sendMessage(msg);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        } else {
                            ToastHelper.showText(R.string.network_bad, -1, 0);
                        }
                    } else if (holder1.state == 1) {//下载中
                        AppLog.error("MaterialMusicAdapter", "设置holder1.state = 5");
                        AppLog.error("MaterialMusicAdapter", "holder1.item.getId()" + clickedHolder.material.getId());
                        // Pausing updates the row first, then pauses the task and writes 5 to the
                        // shared map, so the next getView draws the row as paused.
                        clickedHolder.state = 5;
                        clickedHolder.progressView.setVisibility(View.GONE);
                        clickedHolder.stateIcon.setVisibility(View.VISIBLE);
                        clickedHolder.stateIcon.setImageResource(R.drawable.ic_store_pause);
                        SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().taskList.get("" + clickedHolder.material.getId());
                        AppLog.error("MaterialMusicAdapter", "siteInfoBean" + siteInfoBean);
                        if (siteInfoBean != null) {
                            AppLog.error("MaterialMusicAdapter", "siteInfoBean.materialID " + siteInfoBean.materialID);
                            AppLog.error("MaterialMusicAdapter", "siteInfoBean.state " + siteInfoBean.state);
                        }
                        VideoEditorApplication.getInstance().getTaskController().pauseTask(siteInfoBean);
                        VideoEditorApplication.getInstance().getMaterialStateMap().put("" + clickedHolder.material.getId(), 5);

                    } else if (holder1.state == 5) {//暂停
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            // Resuming needs an entry in taskList, and without one the tap does
                            // nothing. On resume the map goes back to 1 and the same bean is
                            // re-added through DownloadUtils, with the pie starting at its stored
                            // progress.
                            if (VideoEditorApplication.getInstance().getTaskList().get("" + clickedHolder.material.getId()) != null) {
                                clickedHolder.state = 1;
                                SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().taskList.get("" + clickedHolder.material.getId());
                                clickedHolder.stateIcon.setVisibility(View.GONE);
                                clickedHolder.progressView.setVisibility(View.VISIBLE);
                                clickedHolder.progressView.setProgress(siteInfoBean.getProgressText());
                                VideoEditorApplication.getInstance().getMaterialStateMap().put("" + clickedHolder.material.getId(), 1);
                                DownloadUtils.addDownloadTask(siteInfoBean, context);
                            }
                        } else {
                            ToastHelper.showText(R.string.network_connect_error, -1, 0);
                        }
                    } else if (holder1.state == 2) {//下载成功
                        // A downloaded row is left unchanged.
                        holder1.state = 2;
                    }
                    break;
                }
                break;
        }
    }
}
