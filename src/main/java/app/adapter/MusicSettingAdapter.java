/*
 * Lists the user's downloaded music materials with preview playback and removal. Tapping a row
 * sends a play intent to PlayService and switches the row between its tag view and its time and
 * seek bar view, starting or stopping the play animation. Releasing the seek bar sends a seek
 * intent. The remove button opens a confirm dialog. On confirm, playback stops, the row leaves the
 * list at once, and a background thread clears the task records, publishes an EventBus event,
 * deletes the file and removes its MusicDatabase entry. Each row's views are tagged with strings
 * built from the material id.
 */
package app.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.log.BaseCallback;
import app.util.DialogFactory;
import app.ralrivan.MusicDatabase;
import app.imageloader.ImageLoader;
import event.EventBus;

import com.obsavel.vcamera.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.MusicInfoBean;
import com.obsavel.videoeditor.music.PlayService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicSettingAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	public ImageLoader fileManager;
	private List<Material> materials;
	/**
	 * Set by showRemoveDialog and read later by the removal thread to choose which event code to
	 * publish.
	 */
	private Material selectedMaterial = null;

	private MusicDatabase materialStore = null;
	/**
	 * Holds the last dialog shown. A remove click is ignored while that dialog is still showing,
	 * so confirm dialogs cannot stack.
	 */
	private Dialog dialog = null;
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the row position stored on the remove button in getView.
			int position = ((Integer) v.getTag()).intValue();
				if (dialog == null || dialog.isShowing() == false) {
					showRemoveDialog(position);
				}
		}
	};

	/**
	 * Does nothing when the list is null or the position is past its end. The hint text is set
	 * only for material type 7 and is empty for every other type.
	 */
	private void showRemoveDialog(final int position) {
		if (materials != null && position < materials.size()) {
			selectedMaterial = materials.get(position);
			String hintContent ="";
			if(selectedMaterial.getMaterial_type()==7){
				hintContent = context
						.getString(R.string.material_store_music_remove_confirm);
			}


			// The click listener passed here carries out the removal.
			dialog = DialogFactory.showContentTipsDialogWithListener(context,hintContent,false,
					new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							// Reads the material again by position when the click happens, not
							// when the dialog opens.
							final Material material = getItem(position);
							final int id = material.getId();
							Intent intent = new Intent();
							intent.setClass(context, PlayService.class);
							intent.putExtra("musicInfoBean", new MusicInfoBean(
									id, false, material.getMusicPath(), 0, 0, 0));
							// Stops any playback of this material before its file is deleted.
							intent.setAction("com.obsavel.videoeditor.ACTION_MEDIA_MUSIC_STOP");
							context.startService(intent);
							// The store, map, file and database cleanup runs off the UI thread.
							// The list removal and refresh below do not wait for it.
							new Thread(new Runnable() {
								public void run() {
									try {
										VideoEditorApplication.getInstance().getTaskController().taskStore.deleteByMaterialId(id);
										VideoEditorApplication.getInstance().getTaskList().remove("" + id);
										VideoEditorApplication.getInstance().getMaterialStateMap().remove("" + id);
										// Type 3 publishes event code 7; every other type
										// publishes code 2. Both carry the removed position.
										if(selectedMaterial.getMaterial_type()==3){
											EventBus.getInstance().publish(7,position);
										}else {
											EventBus.getInstance().publish(2,position);
										}

										String path = material.getMusicPath();
										File file = new File(path);
										// The file is deleted only if it exists, and the database
										// entry is then removed by the same path string.
										if(file.exists()){
											file.delete();
										}
										//删除音乐内置数据库
										materialStore.deleteByPath(path);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).start();


							// Removes from the same list object the caller passed in, then
							// refreshes the view.
							if (position > -1 && position < materials.size())
								materials.remove(position);
							notifyDataSetChanged();
						}
					});



		}
	}

	/**
	 * The list is kept by reference, so removals made here also change the caller's list.
	 */
	public MusicSettingAdapter(Context context, List<Material> materials) {
		inflater = LayoutInflater.from(context);
		fileManager = new ImageLoader(context);
		this.materials = materials;
		this.context = context;
		materialStore = new MusicDatabase(context);

	}

	public int getCount() {
		if (materials != null) {
			return materials.size();
		} else {
			return 0;
		}
	}

	/**
	 * Has no null check; getCount returns 0 for a null list, so it is not reached in that case.
	 */
	public Material getItem(int position) {
		return materials.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		SettingHolder holder;
		// Read before the holder so the click and seek listeners below can capture it.
		final Material material = getItem(position);
		if (convertView == null) {
			holder = new SettingHolder();
			convertView = inflater
					.inflate(R.layout.adapter_music_setting_item, null);
			holder.rootLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_play_setting_item);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.tv_material_name_setting_item);
			holder.soundIcon = (ImageView) convertView
					.findViewById(R.id.iv_sound_icon_setting_item);
			holder.playIcon = (ImageView) convertView
					.findViewById(R.id.iv_sound_play_icon_setting_item);
			holder.tagGroupView = (TextView) convertView
					.findViewById(R.id.tv_tag_group_setting_item);
			holder.removeButton = (Button) convertView
					.findViewById(R.id.btn_remove_emoji_setting_item);
			holder.tagGroupView = (TextView) convertView
					.findViewById(R.id.tv_tag_group_setting_item);
			holder.timeLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_time_setting_item);
			holder.startView = (TextView) convertView
					.findViewById(R.id.tv_start_setting_item);
			holder.endView = (TextView) convertView
					.findViewById(R.id.tv_end_setting_item);
			holder.seekBar = (SeekBar) convertView
					.findViewById(R.id.seekbar_setting_item);
			// Zero padding lets the seek bar track fill the row's full width.
			holder.seekBar.setPadding(0,0,0,0);
			convertView.setTag(holder);
		} else {
			holder = (SettingHolder) convertView.getTag();
		}
		// A null element skips binding, so a recycled row keeps whatever it showed before.
		if (material != null) {
			// Each bind returns the row to its collapsed state, with the tag text shown and the
			// time row hidden.
			holder.tagGroupView.setVisibility(View.VISIBLE);
			holder.timeLayout.setVisibility(View.GONE);
			// 配乐name
			holder.nameView.setText(material.getMaterial_name());
			holder.tagGroupView.setText(material.getTag_name_merge());
			holder.iconUrl = material.getMaterial_icon();
			holder.material = material;
			holder.position = position;
			// The click listener reads this holder back from the root layout's tag.
			holder.rootLayout.setTag(holder);
			// String tags join a prefix with the material id; id 42 gives "sound_icon42",
			// "seekbar42" and so on.
			holder.soundIcon.setTag("sound_icon" + material.getId());
			holder.playIcon.setTag("sound_play_icon" + material.getId());
			holder.seekBar.setTag("seekbar" + material.getId());
			holder.startView.setTag("tv_start" + material.getId());
			holder.endView.setTag("tv_end" + material.getId());
			holder.tagGroupView.setTag("tv_tag_group" + material.getId());
			holder.timeLayout.setTag("rl_time" + material.getId());
			holder.nameView.setText(material.getMaterial_name());
			holder.removeButton.setTag(position);
			holder.removeButton.setOnClickListener(itemClickListener);
			convertView.setTag(holder);
		}
		// Every tap sends a play intent, whether the row is expanding or collapsing. The play
		// icon's drawable must be an AnimationDrawable or the cast below fails.
		holder.rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingHolder holder1 = (SettingHolder) v.getTag();
				Intent intent = new Intent();
				intent.setClass(context, PlayService.class);
				intent.putExtra("musicInfoBean", new MusicInfoBean(material.getId(), false, material.getMusicPath(), 0, 0,0));
				intent.setAction("com.obsavel.videoeditor.ACTION_MEDIA_MUSIC_PLAY");
				context.startService(intent);
				final AnimationDrawable animIcon =   (AnimationDrawable)holder1.playIcon.getDrawable();
				// The tag text's visibility decides the current state: visible means collapsed, so
				// the row expands and the animation starts. Otherwise the row collapses, the seek
				// bar resets to 0 and the animation stops.
				if(holder1.tagGroupView.getVisibility() == View.VISIBLE){
					holder1.tagGroupView.setVisibility(View.GONE);
					holder1.timeLayout.setVisibility(View.VISIBLE);
					holder1.soundIcon.setVisibility(View.GONE);
					holder1.playIcon.setVisibility(View.VISIBLE);
					animIcon.start();
				}else {
					holder1.timeLayout.setVisibility(View.GONE);
					holder1.seekBar.setProgress(0);
					holder1.tagGroupView.setVisibility(View.VISIBLE);
					holder1.soundIcon.setVisibility(View.VISIBLE);
					holder1.playIcon.setVisibility(View.GONE);
					animIcon.stop();
				}

			}
		});
		// Only the end of a drag sends anything: a seek intent carrying the bar's progress at
		// release. Progress changes during the drag are ignored.
		holder.seekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						int progress = seekBar.getProgress();
						Intent intent = new Intent();
						intent.putExtra(
								"musicInfoBean",
								new MusicInfoBean(material.getId(), true,
										material.getMaterial_pic(), progress,
										0,0));
						intent.setClass(context, PlayService.class);
						intent.setAction("com.obsavel.videoeditor.ACTION_MEDIA_MUSIC_SEEK");
						context.startService(intent);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
												  int progress, boolean fromUser) {
					}
				});

		return convertView;
	}

	/**
	 * Caches one row's views together with the material, icon URL and position bound to it.
	 */
	public class SettingHolder {
		/*
		 * item根layout包含itme所有内容
		 */
		public RelativeLayout rootLayout;
		/*
		 * item名称
		 */
		public TextView nameView;
		/*
		 * item图标
		 */
		public ImageView soundIcon;
		/*
		 * item播放图标
		 */
		public ImageView playIcon;
		/*
		 * item标签最终显示
		 */
		public TextView tagGroupView;


		public RelativeLayout timeLayout;
		/*
		 * 显示播放初始时间
		 */
		public TextView startView;
		/*
		 * 显示播放结束时间
		 */
		public TextView endView;
		/*
		 * item进度条
		 */
		public SeekBar seekBar;
		/*
		 * 图标URL
		 */
		public String iconUrl;
		/*
		 * item对应素材
		 */
		public Material material;
		/*
		 * item在当前adapter中对应位置
		 */
		public int position;
		Button removeButton;
	}

	/**
	 * Replaces the list reference and refreshes the view. Later removals change this new list.
	 */
	public void setMaterials(List<Material> materials) {
		this.materials = materials;
		this.notifyDataSetChanged();
	}

	private List<Material> pendingList = new ArrayList<Material>();
	private boolean autoPlay = true;
	private int currentPosition = -1;
	private int lastPosition = -1;
	private int startPosition = -1;
	private boolean flagEnabled = true;
	private boolean flagDisabled = false;
	public BaseCallback playerCallback = new BaseCallback() {
	};
}
