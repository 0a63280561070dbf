/*
 * Shows downloadable theme filters as a grid of square thumbnails and drives their download from
 * taps. getView reads each material's state from the application's material state map and task
 * list and shows a download icon, a cover, a percentage or a lock, and it stores that state in the
 * row's holder. A tap on the thumbnail or download icon makes that holder currentHolder; for
 * states 0 and 4 onClick posts a message to a main-looper handler, which calls
 * startMaterialDownload to build a SiteInfoBean and hand it to DownloadUtils.
 * startMaterialDownload reads baseUrl, which onClick sets before it posts, so a download starts
 * only after a click.
 */
package app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.camera.media.UserPrefs;
import app.camera.ad.DownloadUtils;
import app.camera.store.PreviewView;
import app.config.FileManager;
import app.log.AppLog;
import app.log.ToastHelper;
import app.util.DialogFactory;
import app.util.FileUtils;
import app.util.DeviceUtil;
import app.util.ImageLoaderHelper;
import app.util.NetworkUtils;
import app.util.ScreenOrientation;

import com.google.gson.Gson;
import com.obsavel.vcamera.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.view.RotateViewGroup;

import java.io.File;
import java.util.List;

import app.image.DisplayOptions;
import app.imageloader.ImageLoader;
import model.FilterItem;

import org.dradelor.videoeditor.database.ConfigServer;

public class ThemeFilterAdapter extends BaseAdapter implements View.OnClickListener{
	public static class ViewHolder
	{
		public ImageView itemImage;
		public ImageView itemImageCircle;
		public ImageView itemImageCircleEdit;

		public ImageView markerImage;
		public TextView itemText;
		public ImageView downloadIcon;
		public ImageView proIcon;
		public ImageView lockIcon;
		public View downloadCover;
		public TextView processText;
		/**
		 * Per-row download state copied from the material state map: 0 nothing started, 1
		 * downloading, 3 hides all download UI, 4 leads onClick to an upgrade download, 5 leads it
		 * to resume an existing task.
		 */
		public int state = 0;
		public Material material;
	}
	
	public ImageLoader imageLoader;
	private List<FilterItem> items;
	
	/**
	 * Only one of selectedPosition and selectedId is in use at a time; each setter resets the
	 * other to -1, the value meaning no match.
	 */
	private int selectedPosition = -1;
	private int selectedId = -1;
	private boolean showSelection = true;
	private boolean editMode = false;
	private final Context context;
	/**
	 * Stays empty until the first click sets the zone download URL, and startMaterialDownload
	 * prefixes its query with it.
	 */
	private String baseUrl = "";
	/**
	 * The holder of the row most recently tapped; the handler reads it when the message is
	 * processed, not when it was sent.
	 */
	private ViewHolder currentHolder;
	private int spanCount;
	private ScreenOrientation orientation = ScreenOrientation.PORTRAIT;
	private boolean loading = false;
	private int scale = 0;
	/**
	 * Message 1 starts the download for currentHolder with the oldVerCode from the message bundle
	 * (0 for a new download). The holder's state becomes 1 only if the download was prepared, and
	 * the grid redraws either way.
	 */
	private final Handler messageHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what) {
			case (1):
				{
					if(currentHolder!=null&&currentHolder.material!=null&&msg.getData()!=null){
						AppLog.info("SlidingThemeFilterTransAdapter","holder1.state"+currentHolder.state);
						if(startMaterialDownload(currentHolder.material,currentHolder.material.getMaterial_name(),currentHolder.state,msg.getData().getInt("oldVerCode",0)))
						{
							currentHolder.state = 1;
						}
						notifyDataSetChanged();
						break;
					}
					break;
				}
			default:
				break;
			}
			
		}
	};
	private RelativeLayout.LayoutParams thumbLayoutParams;
	private RotateViewGroup.LayoutParams rotateLayoutParams;
	private DisplayOptions displayOptions ;
	/**
	 * [构造函数]
	 */
	public ThemeFilterAdapter(Context context, List<FilterItem> items,boolean useImageLoader,int spanCount) {
		this.context = context;
		this.items = items;
		this.spanCount = spanCount;
		if (useImageLoader) {
			imageLoader = new ImageLoader(context);
		}
		// Each thumbnail is a square a quarter of the screen wide, e.g. a 1080 px wide screen
		// gives round(270.0) = 270 px.
		int w =Math.round((DeviceUtil.getScreenWidth(context)/4.0f));
		rotateLayoutParams  = new RotateViewGroup.LayoutParams(new ViewGroup.LayoutParams(w, w));
		// One LayoutParams instance is assigned to every inflated row's layout, so all rows share
		// the same size.
		thumbLayoutParams  = new RelativeLayout.LayoutParams(w, w);
		displayOptions = ImageLoaderHelper.buildDisplayOptions(R.drawable.vcamera_bg, true, true, true);

	}
	public FilterItem getItem(int position) {
		if (items == null) {
			return null;
		}
		
		return items.get(position);
	}
	/**
	 * 开始下载主题
	 */
	private boolean startMaterialDownload(Material item,String itemText, int onLine, int oldVerCode) {
		// isMusic stays "1" unless the task store holds a log for the material's music_id with a
		// music path, which sets "0". A log with an empty path is deleted, so that music counts as
		// not yet present.
		String music = "1";
		if(item.music_id>0){
			SiteInfoBean bean = VideoEditorApplication.getInstance().getTaskController().taskStore.getLogByMaterialId(item.music_id);
			if(bean!=null){
				if(TextUtils.isEmpty(bean.getMusicPath())){
					VideoEditorApplication.getInstance().getTaskController().taskStore.deleteByMaterialId(item.music_id);
				}else{
					music = "0";
				}
			}
		}
		// Query built from baseUrl, e.g. baseUrl +
		// "lang=<language>&osType=1&materialId=12&verCode=0&newVerCode=3&isMusic=1" for material
		// 12 at version 3 downloaded fresh.
		String url = baseUrl + "lang=" +VideoEditorApplication.language
				+ "&osType=1" + "&materialId=" + item.getId() + "&verCode="
				+ oldVerCode + "&newVerCode=" + item.getVer_code()+ "&isMusic=" + music
				;
		
			String id = item.getId() + "";
			String sFilePath = FileManager.getMaterialDir();
			String sFileName = "";
			String materialName = item.getMaterial_name();
			String materialIcon = item.getMaterial_icon();
			String materialSrc = item.getId() + "";
			
			int materialType = item.getMaterial_type();
			
			int verCode = item.getVer_code();
			int fileSize = item.getFile_size();
			double price = item.getPrice();
			String materialPaper = item.getMaterial_paper();
			String materialDetail = item.getMaterial_detail();
			
			String pubTime = item.getPub_time();
			int isNew = item.getIs_new();
			String materialPic = item.getMaterial_pic();
			int materialSort = item.getMaterial_sort();
			//将集合转换为字符串
			Gson gson = new Gson();
			// The material's item list is serialised to JSON and stored in the bean. A blank
			// result skips the download, shows a retry toast and returns false.
			String itemList = gson.toJson(item.getItemlist());
			AppLog.info("SlidingThemeFilterTransAdapter","itemList为"+itemList);
			if(itemList!=null&&itemList.trim().length()>0){
				SiteInfoBean siteInfoBean = new SiteInfoBean(0,
						"",url,sFilePath, id, 0, materialName,
						materialIcon, materialSrc, item.music_id, materialType,
						oldVerCode, verCode, price, materialPaper, "",
						materialDetail, pubTime, isNew, materialPic,
						materialSort, itemList, fileSize, onLine, sFileName, "",1,null,null,null,
						onLine==4?"supdate":"");
				String[] data = DownloadUtils.prepareDownload(siteInfoBean,
						context);
				// Success is reported only when prepareDownload returns "0" in its second slot;
				// any other value returns false and leaves the holder state unchanged.
				if (data[1] != null && data[1].equals("0"))
				{
					return true;
				}
			}else{
				ToastHelper.showText(R.string.download_fail_try_again, -1, Toast.LENGTH_SHORT);
			}
			return false;
	}
	private void clearLoading() {
		loading = false;
	}

	@Override
	public int getCount() {
		if(items==null){
			return 0;
		}else{
			return items.size();
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;
		if (convertView == null) {
			holder = new ViewHolder();
				view = LayoutInflater.from(context).inflate(R.layout.conf_filter_slidingview_item, null);
			holder.itemImage = view.findViewById(R.id.itemImage);
			holder.itemImageCircle = view.findViewById(R.id.itemImage_circle);
			holder.itemImageCircleEdit = view.findViewById(R.id.itemImage_circle_edit);
			holder.markerImage = view.findViewById(R.id.iv_marker);
			holder.itemText = view.findViewById(R.id.itemText);
			holder.downloadIcon = view.findViewById(R.id.itemDown);
			holder.proIcon = (ImageView) view.findViewById(R.id.itemPro);
			holder.lockIcon = (ImageView) view.findViewById(R.id.itemLock);
			holder.downloadCover = view.findViewById(R.id.view_down_cover);
			holder.processText = view.findViewById(R.id.tv_process);
			RelativeLayout relativeLayout = view.findViewById(R.id.rl_editor_effect_item);
			relativeLayout.setLayoutParams(thumbLayoutParams);
			
			view.setTag(holder);
		}
		else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// The holder is stored on both clickable views so onClick can recover it from the tapped
		// view.
		holder.itemImage.setTag(holder);
		holder.downloadIcon.setTag(holder);

		FilterItem item = getItem(position);
		holder.material = item.getMaterial();
		// Tags join a fixed prefix with the material id, e.g. "tv_process42" for material 42, so
		// these views can be told apart by material.
		holder.lockIcon.setTag("iv_lock"+item.getMaterialId());
		holder.downloadCover.setTag("view_down_cover"+item.getMaterialId());
		holder.processText.setTag("tv_process"+item.getMaterialId());
		holder.itemText.setTag(item);
		
		// With no bundled resource, an http or https iconPath is loaded remotely; otherwise
		// iconPath is treated as a local path prefix, trying "icon.png" and then "_icon.png", with
		// the placeholder as the fallback.
		if (item.iconResId == 0) {
			if(item.iconPath!=null&&(item.iconPath.startsWith("http://")||item.iconPath.startsWith("https://"))){
				VideoEditorApplication.getInstance().displayImage(item.iconPath,holder.itemImage,displayOptions);
			}else{
				if (imageLoader != null) {
					File pic = new File(item.iconPath+"icon.png");
					if(!pic.exists()){
						pic = new File(item.iconPath+"_icon.png");
					}
					if(pic.exists()){
						imageLoader.displayImage(pic.getAbsolutePath(), holder.itemImage, "hsview");
					}else{
						holder.itemImage.setImageResource(R.drawable.vcamera_bg);
					}
				}else{
					holder.itemImage.setImageResource(R.drawable.vcamera_bg);
				}
			}
			
		}
		else {
			holder.itemImage.setImageResource(item.iconResId);
		}
		holder.markerImage.setVisibility(View.INVISIBLE);

		holder.itemText.setText(item.name);
		if (item.isPro == 1) {
			holder.proIcon.setVisibility(View.VISIBLE);
		}
		else {
			holder.proIcon.setVisibility(View.GONE);
		}
		holder.proIcon.setTag(item.getMaterialId());

		holder.itemImageCircleEdit.setVisibility(View.GONE);
		// A row is highlighted if it matches either the selected position or the selected id. The
		// edit circle appears only in edit mode and only after the first two positions.
		if (showSelection
				&& (selectedPosition == position || selectedId == item.id)) {
			if(position>1&&editMode){
				holder.itemImageCircleEdit.setVisibility(View.VISIBLE);
			}
			holder.itemImage.setSelected(true);
			holder.itemImageCircle.setSelected(true);
			holder.itemText.setSelected(true);
		}
		else {
			holder.itemImage.setSelected(false);
			holder.itemImageCircle.setSelected(false);
			holder.itemText.setSelected(false);
		}

		// Rows needing a download start at state 0 with the icon and cover shown; the state map
		// below may then change that.
		if (item.needDownload == 1) {
			holder.downloadIcon.setVisibility(View.VISIBLE);
			holder.lockIcon.setVisibility(View.GONE);
			holder.downloadCover.setVisibility(View.VISIBLE);
			holder.state = 0;
			if (item.isPro == 1) {
				// Pro rows ignore taps unless the user is a VIP or has bought pro.
				if (!UserPrefs.isVip(context) && !UserPrefs.isProPurchased(context))
				{
					holder.itemImage.setOnClickListener(null);
					holder.itemImage.setClickable(false);
					holder.downloadIcon.setOnClickListener(null);
					holder.downloadIcon.setClickable(false);
				}
				else{
					holder.itemImage.setOnClickListener(this);
					holder.itemImage.setClickable(true);
					holder.downloadIcon.setOnClickListener(this);
					holder.downloadIcon.setClickable(true);
				}					
			}else{
				holder.itemImage.setOnClickListener(this);
				holder.itemImage.setClickable(true);
				holder.downloadIcon.setOnClickListener(this);
				holder.downloadIcon.setClickable(true);
			}
			int status = 0;
			if(VideoEditorApplication.getInstance().getMaterialStateMap().get(""+item.getMaterialId())!=null){
				status = VideoEditorApplication.getInstance().getMaterialStateMap().get(""+item.getMaterialId());
				// A status of 3 is trusted only if the local material folder has config.json;
				// otherwise its store log is deleted, a finished task-list entry is dropped and
				// the row falls back to 0.
				if(status==3){
					if(item.iconPath!=null&&!item.iconPath.startsWith("http://")&&!item.iconPath.startsWith("https://")){
						if(!FileUtils.fileExists((item.iconPath+"config.json"))){
							VideoEditorApplication.getInstance().getTaskController().taskStore.deleteByMaterialId(item.getMaterialId());
							SiteInfoBean bean = VideoEditorApplication.getInstance().getTaskList().get(""+item.getMaterialId());
							if(bean!=null&&bean.state==3){
								VideoEditorApplication.getInstance().getTaskList().remove(""+item.getMaterialId());
							}
							status = 0;
						}
					}
				}
			}else{
				status = 0;
			}
			if (status != 0) {
				switch (status)
				{
				case 1:
					{
						// A task at state 6 is shown as not downloading with the icon back;
						// otherwise the row shows progress from the file on disk, or the task's
						// recorded length if no file exists yet.
						SiteInfoBean taskList = VideoEditorApplication.getInstance().getTaskList().get(""+item.getMaterialId());
						if(taskList!=null&&taskList.state==6){
							AppLog.info("SlidingThemeFilterTransAdapter","taskList state=6");
							holder.downloadIcon.setVisibility(View.VISIBLE);
							holder.downloadCover.setVisibility(View.VISIBLE);
							holder.processText.setVisibility(View.GONE);
						}else{
							holder.state = 1;
							holder.processText.setVisibility(View.VISIBLE);
							holder.downloadIcon.setVisibility(View.GONE);
							holder.downloadCover.setVisibility(View.VISIBLE);
							taskList = VideoEditorApplication.getInstance().getTaskList().get(""+item.getMaterialId());
							if (taskList!= null) {
								File file = new File(taskList.sFilePath
										+ File.separator
										+ taskList.sFileName);

								long currentSize = 0;
								if (file.exists()) {
									currentSize = file.length();
								} else {
									currentSize = taskList.downloadLength;
								}
								// whole percent, truncated
								int percent = (int) Math.floor((float) currentSize
										/ taskList.fileSize * 1000.0f) / 10;
								holder.processText.setText(percent + "%");
							} else {
								holder.processText.setText("0%");
							}
						}
						
					}
					break;
				case 2:
					AppLog.info("SlidingThemeFilterTransAdapter","case1   View.GONE holder.state = 2  itemposition为"+position);
					holder.state = 2;
					holder.downloadIcon.setVisibility(View.GONE);
					holder.downloadCover.setVisibility(View.VISIBLE);
					holder.processText.setVisibility(View.VISIBLE);
					break;
				case 3:
					holder.state = 3;
					holder.downloadIcon.setVisibility(View.GONE);
					holder.downloadCover.setVisibility(View.GONE);
					holder.processText.setVisibility(View.GONE);
					// Clearing needDownload makes later binds of this item take the final branch,
					// where nothing is clickable.
					item.needDownload = 0;
					items.get(position).needDownload = 0;
					holder.itemImage.setOnClickListener(null);
					holder.itemImage.setClickable(false);
					holder.downloadIcon.setOnClickListener(null);
					holder.downloadIcon.setClickable(false);
					break;
				// State 4 keeps the icon and cover set above; only the holder state changes, so
				// the next tap runs the upgrade path.
				case 4:
					holder.state =  4;
					break;
				case 5:
					holder.state =  5;
					holder.downloadIcon.setVisibility(View.VISIBLE);
					holder.downloadCover.setVisibility(View.VISIBLE);
					holder.processText.setVisibility(View.GONE);
					break;
				// Any other status shows the row as downloadable but stores state 3, so onClick's
				// state switch does nothing for it.
				default:
					AppLog.info("SlidingThemeFilterTransAdapter","default  View.GONE    holder.state = 3    itemposition为"+position);
					holder.state = 3;
					holder.downloadIcon.setVisibility(View.VISIBLE);
					holder.downloadCover.setVisibility(View.VISIBLE);
					holder.processText.setVisibility(View.GONE);
				}
			} else{
					holder.downloadIcon.setVisibility(View.VISIBLE);
					holder.downloadCover.setVisibility(View.VISIBLE);
					holder.processText.setVisibility(View.GONE);
					holder.state = 0;
			}
		}
		else if(item.isLocked == 1){
			holder.itemImage.setOnClickListener(null);
			holder.itemImage.setClickable(false);
			holder.downloadIcon.setOnClickListener(null);
			holder.downloadIcon.setClickable(false);
			holder.downloadIcon.setVisibility(View.GONE);
			if (!UserPrefs.isProPurchased(context) && !UserPrefs.isVip(context))
			{
				holder.lockIcon.setVisibility(View.VISIBLE);
				holder.downloadCover.setVisibility(View.VISIBLE);
			}else{
				holder.lockIcon.setVisibility(View.GONE);
				holder.downloadCover.setVisibility(View.GONE);
			}
			
			holder.processText.setVisibility(View.GONE);
		}
		else {
			holder.itemImage.setOnClickListener(null);
			holder.itemImage.setClickable(false);
			holder.downloadIcon.setOnClickListener(null);
			holder.downloadIcon.setClickable(false);
			holder.downloadIcon.setVisibility(View.GONE);
			holder.lockIcon.setVisibility(View.GONE);
			holder.downloadCover.setVisibility(View.GONE);
			holder.processText.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Stores the orientation and scale, sets loading to the given flag and redraws. loading is
	 * cleared 500 ms later on PreviewView's handler, whatever was passed.
	 */
	public void setOrientation(ScreenOrientation scEnum, int s, boolean i) {
		orientation = scEnum;
		loading = i;
		scale = s;
		notifyDataSetChanged();
		PreviewView.uiHandler.postDelayed(() -> clearLoading(), 500);
	}
	/**
	 * The new mode appears only at the next redraw, since this setter does not notify.
	 */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}
	public void setSelectedId(int id) {
		selectedPosition = -1;
		selectedId = id;
		notifyDataSetChanged();
	}
	public void setSelectedPosition(int position) {
		selectedPosition = position;
		selectedId = -1;
		notifyDataSetChanged();
	}
	@Override
	public void onClick(View v) {
		// Only the thumbnail and download icon ids are handled; their tag is the ViewHolder set in
		// getView.
		switch (v.getId())
		{
		case R.id.itemImage:
		case R.id.itemDown:
			currentHolder = (ViewHolder) v.getTag();
			if(currentHolder!=null&&currentHolder.material!=null){
				// Set on every tap, before any message is posted, so the handler's download URL
				// always has this prefix.
				baseUrl = ConfigServer.getZoneUrl()
						+ "/themeClient/downloadMaterial.htm?";
				SiteInfoBean taskInfo = null;
				taskInfo = VideoEditorApplication.getInstance().getTaskList().get(""+currentHolder.material.getId());
				// A task-list entry at state 6 is requeued as it is, unless the row is already at
				// state 3; the map entry becomes 1 so the next bind shows progress.
				if(taskInfo!=null&&taskInfo.state==6&&currentHolder.state!=3){
					AppLog.info("SlidingThemeFilterTransAdapter","holder1.item.getId()"+currentHolder.material.getId());
					AppLog.info("SlidingThemeFilterTransAdapter","holder1.state"+currentHolder.state);
					AppLog.info("SlidingThemeFilterTransAdapter","state == 6");
					if(NetworkUtils.isNetworkAvailable(context)){
						VideoEditorApplication.getInstance().getMaterialStateMap().put(""+taskInfo.materialID,1);
						DownloadUtils.addDownloadTask(taskInfo, context);
						currentHolder.state = 1;
						currentHolder.processText.setText(taskInfo.getProgress() / 10
								+ "%");
						currentHolder.downloadIcon.setVisibility(View.GONE);
						currentHolder.downloadCover.setVisibility(View.VISIBLE);
						
					}else{
						ToastHelper.showText(R.string.network_bad, -1, Toast.LENGTH_SHORT);
					}
				}else{
					// Otherwise the action follows the state getView stored: 0 starts a new
					// download, 4 an upgrade, 1 only redraws, 5 resumes an existing task.
					switch (currentHolder.state)
					{
					case 0:
						// 判断是否联网
						if(NetworkUtils.isNetworkAvailable(context))
						{
							// On Wi-Fi the download starts at once. On other networks a dialog
							// asks first, and its confirm button does the same steps.
							if (NetworkUtils.isWifiConnected(context)) {
								if(currentHolder.material==null)
								{
									break;
								}
								currentHolder.downloadIcon.setVisibility(View.GONE);
								currentHolder.downloadCover.setVisibility(View.VISIBLE);
								currentHolder.processText.setVisibility(View.VISIBLE);
								currentHolder.processText.setText("0%");
								
								
								Message message = Message.obtain();
								message.what =1 ;
								Bundle data = new Bundle();
								data.putInt("oldVerCode", 0);
								message.setData(data);
								messageHandler.sendMessage(message);
								break;
							}
							else {
								DialogFactory.showTipsDialog(context, "", context.getString(R.string.tips_user_wifi_download_theme), context.getString(R.string.btn_yes), context.getString(R.string.btn_no),
										false, false, new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										if(currentHolder.material==null)
										{
											return;
										}
										
										currentHolder.downloadIcon.setVisibility(View.GONE);
										currentHolder.downloadCover.setVisibility(View.VISIBLE);
										currentHolder.processText.setVisibility(View.VISIBLE);
										currentHolder.processText.setText("0%");
										
										Message message = Message.obtain();
										message.what =1 ;
										Bundle data = new Bundle();
										data.putInt("oldVerCode", 0);
										message.setData(data);
										messageHandler.sendMessage(message);
									}
								}, null, null, false);
							}
							break;
						}
						else {
							ToastHelper.showText(R.string.network_bad, -1, Toast.LENGTH_SHORT);
							break;
						}

					// An upgrade sends the version recorded in the task store log as oldVerCode,
					// or 0 when no log exists, so the server sees both versions.
					case 4: // 需要升级
					{
						// 判断是否联网
						if(NetworkUtils.isNetworkAvailable(context))
						{
							if(currentHolder.material==null)
							{
								break;
							}
							currentHolder.downloadIcon.setVisibility(View.GONE);
							currentHolder.downloadCover.setVisibility(View.VISIBLE);
							currentHolder.processText.setVisibility(View.VISIBLE);
							currentHolder.processText.setText("0%");
							AppLog.info("SlidingThemeFilterTransAdapter","holder1.item.getId()"+currentHolder.material.getId());
							int oldVerCode = 0;
							SiteInfoBean siteInfoBean = VideoEditorApplication.getInstance().getTaskController().taskStore.getLogByMaterialId(currentHolder.material.getId());
							if(siteInfoBean!=null)
							{
								oldVerCode = siteInfoBean.materialVerCode;
							}
							Message message = Message.obtain();
							message.what =1 ;
							Bundle data = new Bundle();
							data.putInt("oldVerCode", oldVerCode);
							message.setData(data);
							messageHandler.sendMessage(message);
						}
						else {
							ToastHelper.showText(R.string.network_bad, -1, Toast.LENGTH_SHORT);
						}
					}
						break;
					// A download is already running, so the tap only refreshes the progress shown.
					case 1:
						notifyDataSetChanged();
						break;
					// Resumes only when the task list already holds an entry for the material: it
					// marks the map 1 and requeues that entry. With no entry, the tap does
					// nothing.
					case 5:
						if (NetworkUtils.isNetworkAvailable(context)) {
							if(VideoEditorApplication.getInstance().getTaskList().get(""+currentHolder.material.getId())!=null){
								currentHolder.state = 1;
								SiteInfoBean taskInfo2 = VideoEditorApplication.getInstance().getTaskList().get(""+currentHolder.material.getId());
								currentHolder.processText.setVisibility(View.VISIBLE);
								currentHolder.processText.setText(taskInfo2.getProgress() / 10
										+ "%");
								currentHolder.downloadIcon.setVisibility(View.GONE);
								currentHolder.downloadCover.setVisibility(View.VISIBLE);
								VideoEditorApplication.getInstance().getMaterialStateMap().put(""+currentHolder.material.getId(),1);
								DownloadUtils.addDownloadTask(VideoEditorApplication.getInstance().getTaskList().get(""+currentHolder.material.getId()), context);
								notifyDataSetChanged();
							}
						}else{
							ToastHelper.showText(R.string.network_bad, -1, Toast.LENGTH_SHORT);
						}
						break;
					default:
						break;
					}
				}
				}
			break;
		default:
			break;
		}
	}
}
