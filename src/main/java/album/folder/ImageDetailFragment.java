/*
 * Shows album images and videos in a swipeable pager, with buttons for favourite, share, open-with
 * and delete, and toolbar menu items for details, rename and set-as. onResume takes the list
 * handed over in the static pendingImages and builds a PhotoPagerAdapter at the requested
 * position. On API 21 and above it shows the thumbnail first and reveals the pager 500 ms later.
 * Page changes, favourite toggles, renames and deletes all read viewPager.getCurrentItem() and
 * index pagerAdapter.imageList, so the list and the pager's current item must stay in step.
 * Deletion passes through DeleteClickListener, ConfirmDeleteListener, DeleteCallback and
 * RefreshAfterDeleteRunnable, which read this fragment's package-private fields.
 */
package album.folder;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import app.album.AlbumDbManager;
import app.album.AlbumManager;
import app.album.ResultCallback;
import app.album.adapter.PhotoPagerAdapter;
import binding.BindView2;
import app.ui2.ViewInjector;
import app.log.AppLog;
import app.log.FullWidthDialog;
import app.util.DialogFactory;
import com.obsavel.album.vo.ImageDetailInfo;
import com.obsavel.album.vo.ImageInfo;
import com.obsavel.vcamera.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import common.AppState;
import app.util.FileUtils;

public class ImageDetailFragment extends BaseFragment {

	/**
	 * Package-private, like pagerAdapter, fromCamera and handler, because the delete classes in
	 * this package read them directly.
	 */
	@BindView2(R.id.viewPager)
	ViewPager viewPager;
	
	@BindView2(R.id.favouriteView)
	private LinearLayout favouriteView;
	@BindView2(R.id.favouriteIconView)
	private ImageView favouriteIconView;
	@BindView2(R.id.shareView)
	private LinearLayout shareView;
	@BindView2(R.id.editcenter)
	private LinearLayout editCenterView;
	@BindView2(R.id.deleteView)
	private LinearLayout deleteView;
	@BindView2(R.id.bottomBtn)
	private LinearLayout bottomBtnView;
	
	/**
	 * Filled from pendingImages in onResume. The adapter receives it both in its constructor and
	 * through setImageList.
	 */
	private List<ImageDetailInfo> detailList;
	/**
	 * Start index taken from the arguments in onResume. The click handlers use
	 * viewPager.getCurrentItem() instead of this field.
	 */
	private int position;
	private ImageInfo imageInfo;
	public Bitmap thumbnail;
	@BindView2(R.id.showDetailView)
	private ImageView showDetailView;
	private String transitionName;
	/**
	 * Stays null until a resume finds a position argument. Handlers that index imageList without a
	 * null check assume it has been built.
	 */
	PhotoPagerAdapter pagerAdapter;
	/**
	 * Copied from the isFromCameraActivity argument. DeleteCallback uses it to leave the screen
	 * when the last item is deleted.
	 */
	boolean fromCamera = false;
	/**
	 * The "type" argument. "folder" also loads imageInfo, and "favourite" makes un-favouriting
	 * remove the item from the pager.
	 */
	String mediaType;
	
	private AlbumDbManager dataManager;
	
	/**
	 * Built when the fragment object is created, so posted runnables run on that thread's looper.
	 */
	Handler handler = new Handler();
	/**
	 * Must be set before onResume, which copies it into detailList and sets it to null. A later
	 * resume therefore reads null, but by then the position argument has been removed, so no new
	 * adapter is built from it.
	 */
	public static List<ImageDetailInfo> pendingImages;

	/**
	 * Passed to the details dialog. Only clicks from the view with id bt_dialog_rename open the
	 * rename dialog, and each one stamps AppState.lastClickTime, as DeleteClickListener does.
	 */
	private View.OnClickListener renameClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.bt_dialog_rename) {
				AppState.lastClickTime = System.currentTimeMillis();
				showRenameDialog();
			}
		}
	};

	/**
	 * Builds the rename dialog for the current page. The OK button is enabled only while the field
	 * is non-empty and its trimmed text differs from the original base name.
	 */
	private void showRenameDialog() {
		int position = viewPager.getCurrentItem();
		final ImageDetailInfo detailInfo = pagerAdapter.imageList.get(position);
		// On API 19 and above, a file outside the external storage root is refused with a toast
		// and no dialog opens.
		if(Build.VERSION.SDK_INT >= 19){
			File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
			if(!detailInfo.path.startsWith(file.getAbsolutePath())){
				Toast.makeText(AppState.context, R.string.info_alert5, Toast.LENGTH_SHORT).show();
				return;
			}
		}

		final File file = new File(detailInfo.path);
		// Base name without the extension: holiday.jpg gives holiday. The name must contain a dot,
		// because lastIndexOf returns -1 otherwise and substring(0, -1) throws.
		final String originalName = file.getName().substring(0, file.getName().lastIndexOf("."));
		View contentView = LayoutInflater.from(hostActivity).inflate(R.layout.album_pop_rename_file,null);
		final Dialog dialog=new FullWidthDialog(hostActivity, R.style.fade_dialog_style);
		dialog.setContentView(contentView);
		TextView titleView = contentView.findViewById(R.id.dialog_title);
		titleView.setText(R.string.rename);
		final EditText fileNameView = contentView.findViewById(R.id.fileNameView);

		Button bt_dialog_ok = dialog.findViewById(R.id.bt_dialog_ok);
		// Starts disabled because the field is prefilled with the unchanged name.
		bt_dialog_ok.setEnabled(false);
		bt_dialog_ok.setTextColor(hostActivity.getResources().getColor(R.color.main_false_color));
		final Button bt_dialog_ok_obj = bt_dialog_ok;
		bt_dialog_ok.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed and its showing flag cleared first. Only the
				// unchanged-name path and the rename path set the flag back to true; the three
				// validation failures below return with it still false.
				dialog.dismiss();
				setDialogShowing(dialog,false);
				String fileName = fileNameView.getText().toString();
				if(originalName.equals(fileName)){
					setDialogShowing(dialog,true);
					return;
				}
				// Rejects names made only of whitespace. Such names still enable the OK button,
				// because the watcher only tests for zero length before it trims.
				if(fileName==null||fileName.trim().length()==0){
					Toast.makeText(AppState.context, R.string.info_enter_name, Toast.LENGTH_SHORT).show();
					return;
				}

				// Rejects any backslash, slash, colon, asterisk, question mark, double quote,
				// angle bracket or vertical bar. The doubled escaping is Java string escaping on
				// top of regex escaping, and it leaves one literal backslash in the character
				// class.
				Pattern pattern = Pattern.compile("[\\\\/:*?\"<>|]");
				Matcher matcher = pattern.matcher(fileName);
				if (matcher.find()) {
					Toast.makeText(AppState.context,R.string.info_enter_alert1, Toast.LENGTH_SHORT)
							.show();
					return;
				}
				File file = new File(detailInfo.path);
				String path = file.getParent();
				String type = FileUtils.getFileExtension(file.getName());
				// Keeps the folder and the extension. For example, /sdcard/DCIM/a.jpg renamed to b
				// becomes /sdcard/DCIM/b.jpg when getFileExtension returns jpg.
				String destinationPath = path+ File.separator+fileName+"."+type;
				File destFile = new File(destinationPath);
				// A file that already exists at the target path stops the rename instead of being
				// overwritten.
				if(destFile.exists()){
					Toast.makeText(AppState.context, R.string.info_enter_alert2, Toast.LENGTH_SHORT)
					.show();
					return;
				}

				AlbumManager.getInstance().renameImage(hostActivity, detailInfo,destinationPath,
						new ResultCallback() {

							@Override
							public void onSuccess(Object data, Object data2) {


								// The favourite and detail records are updated from detailInfo
								// itself, so these updates use whatever path it holds when the
								// callback runs.
								ArrayList<ImageDetailInfo> list = new ArrayList<ImageDetailInfo>();
								list.add(detailInfo);
								AlbumDbManager.getInstance().updateFavouritePaths(list);
								AlbumDbManager.getInstance().updateDetailPaths(list);

								// The same value that the delete refresh sets.
								AppState.updateFlag = 3;

								// Uses the same 12-character cut as a page change:
								// holiday_pictures is shown as holiday_pict...
								String title = fileName;
								if(title.length()>12){
									title = title.substring(0, 12)+"...";
								}
								hostActivity.getSupportActionBar().setTitle(title);

								// data is compared as a string, so both "1" and an Integer 1
								// select the first message.
								if("1".equals(""+data)){
									Toast.makeText(AppState.context, R.string.info_enter_alert4, Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(AppState.context, R.string.info_enter_alert5, Toast.LENGTH_SHORT).show();

								}
							}

							@Override
							public void onFailure() {
							}
						});
				// Runs as soon as renameImage returns, whether or not its callback has run yet.
				setDialogShowing(dialog,true);
			}
		});

		Button bt_dialog_cancel = dialog.findViewById(R.id.bt_dialog_cancel);
		bt_dialog_cancel.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});


		// The field is prefilled before the watcher is added, so this setText does not trigger the
		// watcher.
		fileNameView.setText(originalName);
		fileNameView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				if(s.length()==0){
					bt_dialog_ok_obj.setEnabled(false);
					bt_dialog_ok_obj.setTextColor(hostActivity.getResources().getColor(R.color.main_false_color));
				}else{
					String name = fileNameView.getText().toString().trim();
					if(name.equals(originalName)){
						bt_dialog_ok_obj.setEnabled(false);
						bt_dialog_ok_obj.setTextColor(hostActivity.getResources().getColor(R.color.main_false_color));
					}else{
						bt_dialog_ok_obj.setEnabled(true);
						bt_dialog_ok_obj.setTextColor(hostActivity.getResources().getColor(R.color.colorAccent));
					}
				}

			}
		});
		// Puts the cursor after the prefilled name.
		fileNameView.setSelection(fileNameView.getText().length());
		dialog.show();
	}

	// Sets the dialog's private "mShowing" flag through reflection
	private void setDialogShowing(DialogInterface dlg,boolean shown){
		try {
			// Looks the field up on the direct superclass of the dialog's runtime class. If the
			// field is not declared there, or access fails, the exception is only printed and the
			// flag is left unchanged.
			Field field = dlg.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);

			field.set(dlg, shown);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.album_fragment_image_detail,container, false);
        // The BindView2 fields, which include viewPager and the button layouts used below, are
        // read only after inject has run on rootView.
        ViewInjector.getInstance().inject(this, rootView);
        dataManager = AlbumDbManager.getInstance();
        // Any scroll or page change stops video playback through the adapter.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int state) {
				AppLog.info(null, "onPageScrollStateChanged_"+state);
			}

			@Override
			public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {
				// Called repeatedly during a drag, so playback stops as soon as a swipe begins.
				pagerAdapter.stopVideo();
			}

			@Override
			public void onPageSelected(int pagePosition) {
				pagerAdapter.stopVideo();
				AppLog.info(null, "onPageSelected_"+pagePosition);
				ImageDetailInfo info = pagerAdapter.imageList.get(pagePosition);
				int type = info.type;
				// On this screen, a stored record for the path is what marks an item as favourite.
				// The same lookup sets the icon in onResume and in the favourite button.
				ImageDetailInfo detailInfo = dataManager.findDetailByPath(info.path);
				
				if(detailInfo == null){
					favouriteIconView.setImageResource(R.drawable.ic_favourite_photo);
				}else{
					favouriteIconView.setImageResource(R.drawable.ic_favourite_photo_e);
				}
				
				File file = new File(info.path);
				// Uses the same base-name extraction as the rename dialog, so a file name without
				// a dot throws here as well.
				String name = file.getName().substring(0, file.getName().lastIndexOf("."));
				if(name.length()>12){
					name = name.substring(0, 12)+"...";
				}
				hostActivity.getSupportActionBar().setTitle(name);
				// Makes onCreateOptionsMenu run again, so the video or image menu matches the new
				// page.
				hostActivity.invalidateOptionsMenu();
			} });
        
        
        
        // Toggles the favourite state of the current item. With no stored record, the item is
        // saved with imageType 2 and the current time as favouriteTime. With a record,
        // updateDetail is called on that record and the icon is cleared.
        favouriteView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int position = viewPager.getCurrentItem();
				AppLog.info(null, "onClick_"+position);
				ImageDetailInfo info = pagerAdapter.imageList.get(position);
				int type = info.type;
				ImageDetailInfo detailInfo = dataManager.findDetailByPath(info.path);
				if(detailInfo == null){
					info.imageType = 2;
					info.favouriteTime = System.currentTimeMillis();
					dataManager.saveDetail(info);
					favouriteIconView.setImageResource(R.drawable.ic_favourite_photo_e);
				}else{
					dataManager.updateDetail(detailInfo);
					
					favouriteIconView.setImageResource(R.drawable.ic_favourite_photo);
					if("favourite".equals(mediaType)){
						viewPager.removeAllViews();
						
						// In the favourites list the item leaves the pager. With one item left the
						// screen pops back; otherwise the index is kept, which then holds the next
						// item, or the previous one is chosen if it was the last item.
						int pos = 0;
						if(pagerAdapter.imageList.size()==1){
							hostActivity.popBackStack(1);
						}else{
							if(position==0)
								pos=0;
							else if(position==pagerAdapter.imageList.size()-1)
								pos = position-1;
							else if(position<pagerAdapter.imageList.size()-1)
								pos = position;
						}
							
						// The index is chosen before this removal because the choice reads the old
						// size. For example, with 4 items, position 3 gives 2, and position 1
						// stays 1, which then shows the former item 2. List.remove(Object) drops
						// the first entry that equals info.
						pagerAdapter.imageList.remove(info);
						
						
						// Setting the adapter again rebuilds the pages from the shortened list,
						// after removeAllViews has cleared the old page views.
						viewPager.setAdapter(pagerAdapter);
						viewPager.setCurrentItem(pos);
						
						// The page now shown is another favourite, so the icon goes back to the
						// favourite drawable.
						favouriteIconView.setImageResource(R.drawable.ic_favourite_photo_e);
					}
				}
				
			}
		});
        
        shareView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int position = viewPager.getCurrentItem();
				AppLog.info(null, "onClick_"+position);
				ImageDetailInfo info = pagerAdapter.imageList.get(position);
				
				Intent shareIntent = new Intent();
				File file = new File(info.path);
				Uri mUri = Uri.fromFile(file);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					mUri = FileProvider.getUriForFile(hostActivity
							, hostActivity.getPackageName()
							+ ".fileprovider", file);
				}

				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_STREAM, mUri);
				
				if(info.type == 0){
					shareIntent.setType("video/*");
				}else{
					shareIntent.setType("image/*");
				}
				startActivity(Intent.createChooser(shareIntent, getText(R.string.share_to)));
			}
		});
        
        editCenterView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int position = viewPager.getCurrentItem();
				AppLog.info(null, "onClick_"+position);
				if(pagerAdapter==null||pagerAdapter.imageList==null)
					return;
				ImageDetailInfo info = pagerAdapter.imageList.get(position);
				
				if(info.type == 0){
					final File file = new File(info.path);
					if(file.exists()){
						Intent intent = new Intent(Intent.ACTION_VIEW);
						Uri mUri = Uri.fromFile(file);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							mUri = FileProvider.getUriForFile(hostActivity
									, hostActivity.getPackageName()
									+ ".fileprovider", file);
						}
						intent.setDataAndType(mUri, "video/*");
						startActivity(intent);
					}
				}else{
					final File file = new File(info.path);
					if(file.exists()){
						Intent intent = new Intent(Intent.ACTION_VIEW);
						Uri mUri = Uri.fromFile(file);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							mUri = FileProvider.getUriForFile(hostActivity
									, hostActivity.getPackageName()
									+ ".fileprovider", file);
						}
						intent.setDataAndType(mUri, "image/*");
						startActivity(intent);
					}
				}
				
			}
		});
        
        // Deletion is handled by DeleteClickListener, which reads this fragment's fields directly.
        deleteView.setOnClickListener(new DeleteClickListener(this));
        
        return rootView;
    }
	
	/**
	 * Inflates the video menu for type 0 and the image menu otherwise. Until the adapter exists,
	 * no menu is inflated.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		int position = viewPager.getCurrentItem();
		if(pagerAdapter==null||pagerAdapter.imageList==null)
			return;
		ImageDetailInfo info = pagerAdapter.imageList.get(position);
		int type = info.type;
		if(type == 0){
			inflater.inflate(R.menu.album_menu_detail_video, menu);
		}else{
			inflater.inflate(R.menu.album_menu_detail_image, menu);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

	/**
	 * action_details opens the details dialog, whose rename button comes back through
	 * renameClickListener. action_set_wallpaper sends the image with ACTION_ATTACH_DATA through a
	 * chooser.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_details:
			int position = viewPager.getCurrentItem();
			ImageDetailInfo info = pagerAdapter.imageList.get(position);
			DialogFactory.showPhotoDetailDialog(getActivity(), info, renameClickListener);
			return true;
		case R.id.action_set_wallpaper:
			int pos = viewPager.getCurrentItem();
			final ImageDetailInfo info2 = pagerAdapter.imageList.get(pos);
			Intent shareIntent = new Intent();
			List<Uri> uris = new ArrayList<Uri>();
			File file = new File(info2.path);
			Uri mUri = Uri.fromFile(file);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				mUri = FileProvider.getUriForFile(hostActivity
						, hostActivity.getPackageName()
						+ ".fileprovider", file);
			}
			uris.add(mUri);
			shareIntent.setAction(Intent.ACTION_ATTACH_DATA);
			shareIntent.putExtra(Intent.ACTION_SET_WALLPAPER, mUri);
			shareIntent.setDataAndType(mUri, "image/*");
			startActivity(Intent.createChooser(shareIntent, getText(R.string.fm_set_as)));
			
			// The wallpaper case falls through to the superclass result, while the details case
			// returns true itself.
			break;
		default:
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Stops any playing video when the screen is paused. The null check covers a resume that built
	 * no adapter.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if(pagerAdapter != null)
			pagerAdapter.stopVideo();
	}

	/**
	 * Reads the arguments on every resume, so getArguments must not be null. The pager is built
	 * only while a position argument is present, and that argument is removed at the end, so later
	 * resumes keep the existing adapter and page.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Bundle bundle = getArguments();
		
		mediaType = bundle.getString("type");
		fromCamera = bundle.getBoolean("isFromCameraActivity");
		if(hostActivity.isFromCameraActivity) {
			hostActivity.getFolderListView().setVisibility(View.VISIBLE);
		}
		hostActivity.setTopSpaceVisible(false);
		hostActivity.setNavigationIconRes(R.drawable.ic_back_white);
		hostActivity.setToolbarTitleColor(R.color.white);
		hostActivity.getSupportActionBar().setBackgroundDrawable(hostActivity.getResources().getDrawable(R.drawable.bg_shooting_top));
		if("folder".equals(mediaType)){
			imageInfo = (ImageInfo) bundle.getParcelable("folder");
		}else if("favourite".equals(mediaType)){
		}else if("moment".equals(mediaType)){
		}
		
		detailList = pendingImages;
		pendingImages = null;
		
		int position = bundle.getInt("position",-1);
		if(position>-1){
			this.position = position;
			// Clears the old page views before the new adapter is attached.
			viewPager.removeAllViews();
			thumbnail = (Bitmap) bundle.getParcelable("image");
			pagerAdapter = new PhotoPagerAdapter(hostActivity, this,detailList, thumbnail, position);
			pagerAdapter.setImageList(detailList);
			viewPager.setAdapter(pagerAdapter);
			
			viewPager.setCurrentItem(position);
			List<ImageDetailInfo> list = pagerAdapter.imageList;
			// With no list, the method stops before the icon, title and transition setup.
			if(list==null)
				return;
			ImageDetailInfo info = list.get(position);
			int type = info.type;

			ImageDetailInfo detailInfo = dataManager.findDetailByPath(info.path);

			if(detailInfo == null){
				favouriteIconView.setImageResource(R.drawable.ic_favourite_photo);
			}else{
				favouriteIconView.setImageResource(R.drawable.ic_favourite_photo_e);
			}
			File file = new File(info.path);
			String name = file.getName().substring(0, file.getName().lastIndexOf("."));
			if(name.length()>12){
				name = name.substring(0, 12)+"...";
			}
			hostActivity.getSupportActionBar().setTitle(name);
			// Once the position is removed, later resumes skip this block, so returning from
			// another screen does not reset the pager to the start item.
			bundle.remove("position");
			final Handler handler = new Handler();
			// On API 21 and above, the thumbnail is shown in showDetailView under the shared
			// transition name while the pager stays invisible. After 500 ms the pager is shown,
			// the adapter is enabled and the bars are toggled. Below API 21 the pager is visible
			// at once.
			if(Build.VERSION.SDK_INT>=21){
				showDetailView.setImageBitmap(thumbnail);
				viewPager.setVisibility(View.INVISIBLE);
				hostActivity.getToolbar().setVisibility(View.GONE);
				bottomBtnView.setVisibility(View.GONE);
				transitionName = bundle.getString("transitionName");
				applyTransitionName(showDetailView, transitionName);
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						viewPager.setVisibility(View.VISIBLE);
						pagerAdapter.enabled = true;
						// The toolbar was set to GONE above, so toggling with null shows both bars
						// with their slide-in animations.
						toggleBottomBar(null);
					}
				}, 500);
			}else{
				showDetailView.setVisibility(View.GONE);
				viewPager.setVisibility(View.VISIBLE);
				hostActivity.getToolbar().setVisibility(View.GONE);
				bottomBtnView.setVisibility(View.GONE);
				
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						toggleBottomBar(null);
					}
				}, 500);
			}
		}
	}

	/**
	 * setTransitionName exists only from API 21 on, and the only call here sits inside the SDK_INT
	 * >= 21 branch.
	 */
	@TargetApi(21)
	public void applyTransitionName(View view, String name){
		view.setTransitionName(name);
	}

	public void hideViewPager(){
		viewPager.setVisibility(View.GONE);
	}
	
	/**
	 * Keeps the toolbar and the bottom buttons in the same visibility, keyed on the toolbar's
	 * current state. "1" shows them only if they are hidden, "0" hides them only if they are
	 * shown, null flips them, and any other string does nothing. Each change plays a slide
	 * animation in the matching direction.
	 */
	public void toggleBottomBar(String show){
		ViewGroup topBar = hostActivity.getToolbar();
		if(show!=null){
			if("1".equals(show)&&topBar.getVisibility()==View.GONE){
				topBar.setVisibility(View.VISIBLE);
				bottomBtnView.setVisibility(View.VISIBLE);
				topBar.startAnimation(AnimationUtils.loadAnimation(hostActivity,R.anim.slide_top_down));
				bottomBtnView.startAnimation(AnimationUtils.loadAnimation(hostActivity,R.anim.slide_bottom_up));
			}else if("0".equals(show)&&topBar.getVisibility()==View.VISIBLE){
				topBar.setVisibility(View.GONE);
				bottomBtnView.setVisibility(View.GONE);
				topBar.startAnimation(AnimationUtils.loadAnimation(hostActivity,R.anim.slide_top_up));
				bottomBtnView.startAnimation(AnimationUtils.loadAnimation(hostActivity,R.anim.slide_bottom_down));
			}
		}else{
			if(topBar.getVisibility()==View.VISIBLE){
				topBar.setVisibility(View.GONE);
				bottomBtnView.setVisibility(View.GONE);
				topBar.startAnimation(AnimationUtils.loadAnimation(hostActivity,R.anim.slide_top_up));
				bottomBtnView.startAnimation(AnimationUtils.loadAnimation(hostActivity,R.anim.slide_bottom_down));
			}else{
				topBar.setVisibility(View.VISIBLE);
				bottomBtnView.setVisibility(View.VISIBLE);
				topBar.startAnimation(AnimationUtils.loadAnimation(hostActivity,R.anim.slide_top_down));
				bottomBtnView.startAnimation(AnimationUtils.loadAnimation(hostActivity,R.anim.slide_bottom_up));
			}
		}
	}
}
