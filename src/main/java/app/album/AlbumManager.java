/*
 * Builds and caches an album list from the MediaStore image and video tables, and applies copies,
 * deletes and renames both to files on storage and to that cache. loadImages runs the queries and
 * hands each cursor to readImageInfos. readImageInfos groups rows by parent directory into
 * ImageInfo albums kept in imageMap, and also collects camera and app-photo items into
 * imageDetails. loadImages then merges photo and video albums that share a path and sorts each
 * album newest first. The public async methods run on a new thread, or an AsyncTask for rename,
 * and report through onMainThread, so callbacks fire on the main looper. imageMap is filled by a
 * load and read by lookups, incremental loads, copies and deletes; AppState.progress is a running
 * total shared with any progress handler.
 */
package app.album;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import app.config.FileManager;
import app.util.Md5Util;
import event.EventBus;
import app.download.MediaRecord;
import common.AppState;
import app.util.FileUtils;

import com.obsavel.album.vo.ImageDetailInfo;
import com.obsavel.album.vo.ImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Single shared instance from getInstance, so its caches outlive each call and are shared by every
 * thread its methods start.
 */
public class AlbumManager {
	
	/**
	 * Holds the album list from the last type 1 load; copyImages, loadImagesSince and deleteAlbums
	 * add and remove entries in place.
	 */
	private List<ImageInfo> imageInfos;//相册列表
	/**
	 * Albums keyed by parent directory path with no trailing separator, in the order each
	 * directory first appears in the cursors; every lookup must use the same key form.
	 */
	private LinkedHashMap<String, ImageInfo> imageMap;
	/**
	 * Holds only the DCIM root, lowercase dcim and app Photo items seen in the last load; it is
	 * replaced at the start of each loadImages call and returned by loadCameraDetails.
	 */
	private List<ImageDetailInfo> imageDetails;//图片细节列表
	private static AlbumManager instance;
	private AlbumManager() {
		
	}
	//先缓存的数据里面查找
	public void loadAlbums(final Context context, boolean isforce, final ResultCallback callback) {
		// With isforce false, a non-empty cached list is returned synchronously on the caller's
		// thread and no thread starts; a null or empty list still triggers a reload.
		if (!isforce) {
			if (imageInfos != null && imageInfos.size() != 0) {
				callback.onSuccess(imageInfos, null);
				return;
			}
		}
		// The type 1 reload runs off the main thread and replaces imageInfos and imageMap; the
		// list reaches the callback through onMainThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<ImageInfo> info = loadImages(context, 1,null);
				onMainThread(callback, info);
			}
		}).start();
	}
	private ImageInfo pendingImage = null;
	private ImageDetailInfo pendingDetail= null;
	/**
	 * Synchronized so two loads cannot interleave their rebuild of imageMap and imageDetails. Type
	 * 1 queries all jpg, jpeg, png and bmp images and mp4, 3gp and m4v videos. Any other type
	 * limits the queries to DCIM and the app Photo folder up to the end of today, and skips some
	 * DCIM root prefixes. When mHander is set, what=1 messages carry the running AppState.progress
	 * total.
	 */
	private synchronized List<ImageInfo> loadImages(Context context,int type,Handler mHander) {
		// Kept so that a non-type-1 load can put the previous map back at the end; without a
		// previous map, the newly built one stays.
		LinkedHashMap<String, ImageInfo> previousMap=imageMap;
		imageMap=new LinkedHashMap<String, ImageInfo>();
		imageDetails=new ArrayList<>();
		ContentResolver resolver = context.getContentResolver();
		Uri image= MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		Uri video= MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		List<ImageInfo> infos=new ArrayList<ImageInfo>();
		List<ImageInfo> photoInfos=null;
		List<ImageInfo> videoInfos=null;
		Cursor cursor=null;
		// Progress steps: +3 here, +6 after each restricted query, +2 after merging and +6 after
		// sorting, with readImageInfos adding at most 20 per cursor in between.
		if (mHander != null) {
			Message message=new Message();
			message.what=1;
			 	AppState.progress+=3;
			message.obj=AppState.progress;
			mHander.sendMessage(message);
		}
		if (type==1) {//全部图片和视频
			String photoSelection = MediaStore.Images.Media.DATA+ " LIKE  '%.jpg'" + " or " + MediaStore.Images.Media.DATA+ " LIKE  '%.jpeg'" + " or " +
					MediaStore.Images.Media.DATA+ " LIKE  '%.png'"  + " or " + MediaStore.Images.Media.DATA+ " LIKE  '%.bmp'";
			
			// Ordering by DATE_MODIFIED desc makes each album's first row, and so its initial
			// cover and id, the most recently modified file in that directory.
			cursor = resolver.query(image,null,photoSelection, null,MediaStore.Images.Media.DATE_MODIFIED + " desc");
			// Photos pass type 1 and videos type 0; outdate false keeps every DCIM folder,
			// including those that the restricted load skips.
			photoInfos = readImageInfos(cursor, 1,false,mHander);
			photoSelection = MediaStore.Video.Media.DATA+ " LIKE  '%.mp4' or " + MediaStore.Video.Media.DATA+ " LIKE  '%.3gp' or " + MediaStore.Video.Media.DATA+ " LIKE  '%.m4v'";
			cursor = resolver.query(video, null, photoSelection, null,MediaStore.Video.Media.DATE_MODIFIED + " desc");
			videoInfos = readImageInfos(cursor,0,false,mHander);
		}else {//只查相机目录和应用的Photo目录，到今天结束为止
			
			// Both prefixes end with a separator, so the LIKE matches files inside those folders
			// and in their subfolders.
			String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator;
			
			String dir2 = FileManager.getAppDirPath() + File.separator + "Photo" + File.separator;
			// end is 23:59:59.999 today; dividing by 1000 converts it to the seconds unit of
			// DATE_MODIFIED, e.g. 1700000000999 ms becomes 1700000000.
			Calendar end = Calendar.getInstance();
			end.setTimeInMillis(System.currentTimeMillis());
			end.set(Calendar.HOUR_OF_DAY, 23);
			end.set(Calendar.MINUTE, 59);
			end.set(Calendar.SECOND, 59);
			end.set(Calendar.MILLISECOND, 999);
		
			String urlPathSelection = "("+ MediaStore.Images.Media.DATA+ " LIKE  '" +  dir  + "%'" 
					+ " or "  + MediaStore.Images.Media.DATA+ " LIKE  '" + dir2 
					+ "%')" 
					+ " and " + MediaStore.Video.Media.DATE_MODIFIED + " <= "+ end.getTimeInMillis()/1000
					+ " and (" + MediaStore.Images.Media.DATA+ " LIKE  '%.jpg'"
					+ " or " + MediaStore.Images.Media.DATA+ " LIKE  '%.jpeg'"
					+ " or " + MediaStore.Images.Media.DATA+ " LIKE  '%.png'" 
					+ " or " + MediaStore.Images.Media.DATA+ " LIKE  '%.bmp')";
			cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,null,urlPathSelection, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
			if (mHander != null) {
				Message message=new Message();
				message.what=1;
			 	AppState.progress+=6;
				message.obj=AppState.progress;
				mHander.sendMessage(message);
			}
			photoInfos = readImageInfos(cursor, 1,true,mHander);
			// The video selection uses the Images column constants, which name the same inherited
			// DATA and DATE_MODIFIED columns as the Video ones.
			urlPathSelection = "("+ MediaStore.Images.Media.DATA+ " LIKE  '" +  dir  + "%'" 
					+ " or "  + MediaStore.Images.Media.DATA+ " LIKE  '" + dir2 
					+ "%')" 
					+ " and " + MediaStore.Video.Media.DATE_MODIFIED + " <= "+ end.getTimeInMillis()/1000
					+ "  and (" + MediaStore.Images.Media.DATA+ " LIKE  '%.mp4'"
					+ " or " + MediaStore.Images.Media.DATA+ " LIKE  '%.3gp'"
					+ " or " + MediaStore.Images.Media.DATA+ " LIKE  '%.m4v')";
			cursor = resolver.query(video,null,urlPathSelection, null, MediaStore.Video.Media.DATE_MODIFIED + " desc");
			if (mHander != null) {
				Message message=new Message();
				message.what=1;
			 	AppState.progress+=6;
				message.obj=AppState.progress;
				mHander.sendMessage(message);
			}
			videoInfos = readImageInfos(cursor,0,true,mHander);
		}
		// Videos go in first; each photo album then either merges into the video album with the
		// same directory or is appended.
		infos.addAll(videoInfos);
		// Each photo album is compared with every video album. A merged entry keeps the video
		// album's id, name and cover until the sort below replaces the cover.
		for (ImageInfo info1 : photoInfos) {
			boolean isgo=false;
			for (ImageInfo info2 : videoInfos) {
				String photompath=info2.path;
				if (photompath!=null&&photompath.equals(info1.path)) {
					info2.details.addAll(info1.details);//合并为复合文件夹
					info2.type=1;//复合类型
					info2.count+=info1.count;//文件个数累加
					isgo=true;
					break;
				}
			}
			if (!isgo) {
				infos.add(info1);
			}
		}
		if (mHander != null) {
			Message message=new Message();
			message.what=1;
			 	AppState.progress+=2;
			message.obj=AppState.progress;
			mHander.sendMessage(message);
		}
		// Sorts each album by addedTime, newest first, because rhs is compared to lhs: items added
		// at 2000 and 1000 come out as 2000, 1000. The newest item then becomes the cover.
		for (ImageInfo info : infos) {
			List<ImageDetailInfo> details4 = info.details;
			if (details4 !=null&&details4.size()>0) {
				System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
				Collections.sort(details4, new Comparator<ImageDetailInfo>() {
					@Override
					public int compare(ImageDetailInfo lhs, ImageDetailInfo rhs) {
						if (lhs!=null&&rhs!=null) {
							Date date1=new Date(rhs.addedTime);
							Date date2=new Date(lhs.addedTime);
							return date1.compareTo(date2);
						}
						return 0;
					}
				});	
				if (details4.get(0)!=null) {
					info.coverPath=details4.get(0).path;//默认图片
				}
			}
		}
		if (mHander != null) {
			Message message=new Message();
			message.what=1;
			 	AppState.progress+=6;
			message.obj=AppState.progress;
			mHander.sendMessage(message);
		}
		// Only a type 1 load publishes infos as imageInfos; a restricted load leaves the cached
		// album list untouched.
		if (type==1) {
			imageInfos=infos;
		} else if (previousMap!=null) {
			imageMap=previousMap;
		}
		return infos;
	}
	
	//把查询的cursor转换成相册列表
	private List<ImageInfo> readImageInfos(Cursor cursor,int type,boolean outdate,Handler msg) {
		List<ImageInfo> infos=new ArrayList<ImageInfo>();
		if (cursor == null) {
			return infos;
		}
		if(cursor.moveToFirst()){
			 int _id = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
			 int data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
			 int bucket = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			 int date_modified = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED);
			 int date_added = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED);
			 
			 int data_size = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE);
			 boolean isPhoto=type==1;
			 // Spreads 20 progress points over the rows, e.g. 40 rows add 0.5 each. The count is
			 // at least 1 here because moveToFirst succeeded.
			 float limit=20f/cursor.getCount();
			 do {
				String filePath = cursor.getString(data);
				//跳过无效路径和空文件
				if (filePath.indexOf("/")==-1) {
					continue;
				}
				// Files for which FileUtils reports a size of 0 are dropped.
				if (FileUtils.getFileSize(filePath)==0) {
					continue;
				}
				File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
				String dir = file.getAbsolutePath() + File.separator;//相机根目录
				
				// With outdate set, paths under the DCIM root that start with V, 1V or 1F are
				// skipped, whether those are file names or folder names such as DCIM/Video.
				if (outdate&&dir!=null) {
					if (filePath.startsWith(dir+"V")||
							filePath.startsWith(dir+"1V")||
						 filePath.startsWith(dir+"1F")) {
						continue;
					}
				}
				
				int fid = cursor.getInt(_id);
				String album = cursor.getString(bucket);
				long dateTime = cursor.getLong(date_modified);
				long dataAdded = cursor.getLong(date_added);	
				long size=cursor.getLong(data_size);
				
				ImageDetailInfo detailInfo = new ImageDetailInfo();
				long duration=0;
				if (!isPhoto) {
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DURATION);
					duration=cursor.getLong(column_index);
				}
				detailInfo.type=type;
				detailInfo.id = fid;
				detailInfo.path = filePath;
				detailInfo.md5Path=Md5Util.md5(detailInfo.path);
				detailInfo.duration=duration;
				detailInfo.bucketName=album!=null?album:"";
				detailInfo.size=size;
				// MediaStore dates are in seconds, and multiplying by 1000 gives milliseconds,
				// e.g. 1600000000 becomes 1600000000000. A zero DATE_ADDED falls back to the
				// modified time.
				detailInfo.modifiedTime =dateTime*1000;
				if (dataAdded>0) {
					detailInfo.addedTime=dataAdded*1000;
				}else {
					detailInfo.addedTime=detailInfo.modifiedTime;
				}
				detailInfo.date=FileUtils.formatDate(detailInfo.addedTime);
				// Cuts the path at its last slash, e.g. /sd/DCIM/Camera/a.jpg gives
				// /sd/DCIM/Camera, which is the imageMap key.
				String rDir = filePath.substring(0, filePath.lastIndexOf("/"));
				//该相册是否已存在与List中，没有找到之前的相册信息就重新创建该相册信息
				ImageInfo imgInfo = null;
				if (imageMap.containsKey(rDir)) {
					imgInfo = imageMap.get(rDir);
				} else {
					imgInfo = new ImageInfo();
					// A new album takes the id, bucket name and path of the first row seen for its
					// directory.
					imgInfo.id = fid;
					imgInfo.name = album;
					imgInfo.path = rDir;
					imgInfo.coverPath = filePath;
					imgInfo.details = new ArrayList<ImageDetailInfo>();
					File file2 = new File(rDir);
					if (file2.exists()) {
						imgInfo.lastModified=file2.lastModified();
					}
					imageMap.put(rDir, imgInfo);
					infos.add(imgInfo);
				}
				imgInfo.count++;//文件个数
				imgInfo.details.add(detailInfo);
				String dir2 = file.getAbsolutePath();
				// Replaces the DCIM folder with a lowercase dcim sibling under the same parent.
				String dir3 = dir2.substring(0,dir2.lastIndexOf("/")) + File.separator + "dcim"+ File.separator;
				String dir4 = FileManager.getAppDirPath() + File.separator + "Photo" + File.separator;
				// && binds tighter than ||, so an app Photo path always qualifies, while a DCIM or
				// dcim path qualifies only when it is not under DCIM V, 1V or 1F.
				if ((filePath.startsWith(dir)||filePath.startsWith(dir3))&&
						(!filePath.startsWith(dir+"V")&&
						!filePath.startsWith(dir+"1V")&&
						!filePath.startsWith(dir+"1F"))||
						filePath.startsWith(dir4)) {
					imageDetails.add(detailInfo);//相机和内置分享文件
				}
				if (msg != null) {
					Message message=new Message();
					message.what=1;
					// The compound assignment updates AppState.progress and sends the new total as
					// obj.
					message.obj=AppState.progress+=limit;
					msg.sendMessage(message);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return infos;
	}

	//相机目录下第一个不在子文件夹里的文件
	private List<ImageDetailInfo> queryCameraFiles(Cursor cursor,int type) {
		List<ImageDetailInfo> cameraInfo=new ArrayList<>();
		if (cursor.moveToFirst()) {
			int data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
			do {
				String path = cursor.getString(data);
				if (path.substring(path.indexOf("/Camera")+8).indexOf("/")<0) {//没子文件夹
					ImageDetailInfo detailInfo=new ImageDetailInfo();
					detailInfo.path=path;
					cameraInfo.add(detailInfo);
					break;
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return cameraInfo;
	}
	//渐加载相册,加载最后拍照时间之后的
	public void loadImagesSince(final Context context, final long time, final String album_dir, final ResultCallback callback){
		new Thread(new Runnable() {
			@Override
			public void run() {
				ImageInfo imageInfo=null;
				if (imageMap!=null) {
					imageInfo=imageMap.get(album_dir);
				}else {
					onMainThread(callback, null);
					return;
				}
				if (time==0) {
					onMainThread(callback, imageInfo);
					return;
				}
				// DATE_MODIFIED is in seconds; with >=, a file modified in the same second as time
				// is kept.
				long curtime=time/1000;
				ContentResolver resolver = context.getContentResolver();
				List<ImageDetailInfo> photoDetails=null;
				List<ImageDetailInfo> videoDetails=null;
				// The directory is bound as an argument with a trailing %, so it matches as a
				// prefix: /sd/Pics also matches /sd/Pics/sub/x.jpg and /sd/Pics2/x.jpg.
				String[] selectionArgs = new String[]{album_dir + "%"};
				String photoSelection = "("+ MediaStore.Images.Media.DATA+ " LIKE  ? " + ") " + "and " + MediaStore.Video.Media.DATE_MODIFIED + " >= "+ curtime + " and (" + MediaStore.Images.Media.DATA+ " LIKE  '%.jpg'" + " or " + MediaStore.Images.Media.DATA+ " LIKE  '%.jpeg'" + " or " +MediaStore.Images.Media.DATA+ " LIKE  '%.png'"  + " or " + MediaStore.Images.Media.DATA+ " LIKE  '%.bmp')";
				Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,null,photoSelection, selectionArgs, MediaStore.Images.Media.DATE_MODIFIED + " desc");
				photoDetails=readDetails(cursor, 1);		
				photoSelection = "("+ MediaStore.Images.Media.DATA+ " LIKE  ? " + ") " + "and " + MediaStore.Video.Media.DATE_MODIFIED + " >= "+ curtime + " and (" + MediaStore.Video.Media.DATA+ " LIKE  '%.mp4' or " + MediaStore.Video.Media.DATA+ " LIKE  '%.3gp' or " + MediaStore.Video.Media.DATA+ " LIKE  '%.m4v')";
				cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, photoSelection, selectionArgs,MediaStore.Video.Media.DATE_MODIFIED + " desc");
				videoDetails=readDetails(cursor, 0);
				List<ImageDetailInfo> details=new ArrayList<>();
				if (photoDetails.size()>0) {
					details.addAll(photoDetails);
				}
				if (videoDetails.size()>0) {
					details.addAll(videoDetails);
				}
				// The combined list is re-sorted by addedTime, newest first, only when both kinds
				// are present; a single list keeps its DATE_MODIFIED desc order.
				if (videoDetails.size()>0&&photoDetails.size()>0) {
					Collections.sort(details, new Comparator<ImageDetailInfo>() {
						@Override
						public int compare(ImageDetailInfo lhs, ImageDetailInfo rhs) {
							Date date1=new Date(rhs.addedTime);
							Date date2=new Date(lhs.addedTime);
							return date1.compareTo(date2);
						}
					});
				}
				// Walking backwards keeps the remaining indexes valid while duplicates are
				// removed.
				if (imageInfo!=null) {
					for (int i = details.size() - 1; i >= 0; i--) {
						if (containsPath(imageInfo.details, details.get(i).path)) {
							details.remove(i);
						}
					}
				}
				for (int i = 0; i < details.size(); i++) {
					ImageDetailInfo detailInfo=details.get(i);
					if (imageInfo==null) {
						imageInfo=new ImageInfo();
						imageInfo.name=album_dir.substring(album_dir.lastIndexOf("/")+1);
						imageInfo.path=album_dir;
						imageInfo.coverPath=detailInfo.path;
						imageInfo.details=new ArrayList<>();
						imageInfo.details.add(detailInfo);
						imageInfo.count++;
						// A newly created album is registered in imageMap and appended to
						// imageInfos when a full list exists; later items go to the else branch.
						imageMap.put(imageInfo.path, imageInfo);
						if (imageInfos!=null) {
							imageInfos.add(imageInfo);
						}
					}else {
						imageInfo.coverPath=detailInfo.path;//默认图片
						imageInfo.count++;//文件个数加1
						imageInfo.details.add(i,detailInfo);
					}
				}			
				onMainThread(callback, imageInfo);
			}
		}).start();
	}
	/** The camera's and the app's own media up to the end of today: what the moments are made of. */
	public List<ImageDetailInfo> loadCameraDetails(Context context) {
		// Runs a restricted load synchronously on the caller's thread. Only imageDetails changes,
		// and imageMap is restored when a previous map existed.
		loadImages(context, 2, null);
		return imageDetails;
	}

	//是否有相机照片
	public boolean hasCameraImages(Context context) {
		File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		String dir = file.getAbsolutePath() + "/Camera";
		ContentResolver resolver = context.getContentResolver();
		String urlPathSelection = MediaStore.Images.Media.DATA+ " LIKE  '" +  dir  + "%'" + " and ("+ MediaStore.Images.Media.DATA+ " LIKE  '%.jpg'"
				+ " or " + MediaStore.Images.Media.DATA+ " LIKE  '%.jpeg'"
				+ " or " +MediaStore.Images.Media.DATA+ " LIKE  '%.png'" 
				+ " or " + MediaStore.Images.Media.DATA+ " LIKE  '%.bmp'" 
				+ " or " + MediaStore.Video.Media.DATA+ " LIKE  '%.mp4'"
				+ " or " + MediaStore.Video.Media.DATA+ " LIKE  '%.3gp'"
				+ " or " +MediaStore.Video.Media.DATA+ " LIKE  '%.m4v')" ;
		Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, urlPathSelection, null,null);
		List<ImageDetailInfo> camearInfos = queryCameraFiles(cursor, 1);
		if (camearInfos.size()>0) {
			return true;
		}else {
			return false;
		}
		
	}
	
	//相册里所有图片列表
	public List<ImageDetailInfo> getAlbumDetails(String albumPath) {
		List<ImageDetailInfo> curImageInfos=null;
		if (imageMap!=null&&imageMap.containsKey(albumPath)) {
			ImageInfo imageInfo = imageMap.get(albumPath);
			curImageInfos=imageInfo.details;
		}
		return curImageInfos;
	}
	//加载所有图片列表
	public void loadAlbumDetails(final String albumPath, final ResultCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 从缓存中获取图片列表的缓存
				List<ImageDetailInfo> curImageInfos = null;// 当前图片列表
				if (imageMap != null && imageMap.containsKey(albumPath)) {
					ImageInfo imageInfo = imageMap.get(albumPath);
					curImageInfos = imageInfo.details;
					onMainThread(callback, curImageInfos);
				} else {
					onMainThread(callback, null);
				}
			}
		}).start();
	}

	//把查询的cursor转换成图片列表
	private List<ImageDetailInfo> readDetails(Cursor cursor,int type) {
		List<ImageDetailInfo> details=new ArrayList<>();
		if(cursor.moveToFirst()){
			 int _id = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
			 int data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
			 int bucket = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			 int date_modified = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED);
			 int date_added = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED);
			 int data_size = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE);
			 boolean isPhoto=type==1;
			 do {
					String filePath = cursor.getString(data);
					int fid = cursor.getInt(_id);
					String album = cursor.getString(bucket);
					long dateTime = cursor.getLong(date_modified);
					long dataAdded = cursor.getLong(date_added);
					long size=cursor.getLong(data_size);
					ImageDetailInfo detailInfo = new ImageDetailInfo();
					long duration=0;
					if (!isPhoto) {
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DURATION);
						duration=cursor.getLong(column_index);
					}
					detailInfo.type=type;
					detailInfo.id = fid;
					detailInfo.path = filePath;
					detailInfo.md5Path=Md5Util.md5(detailInfo.path);
					detailInfo.duration=duration;
					detailInfo.bucketName=album!=null?album:"";
					detailInfo.size=size;
					detailInfo.modifiedTime =dateTime*1000;
					if (dataAdded>0) {
						detailInfo.addedTime=dataAdded*1000;
					}else {
						detailInfo.addedTime=detailInfo.modifiedTime;
					}
					detailInfo.date=FileUtils.formatDate(detailInfo.addedTime);
					details.add(detailInfo);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return details;
	}
	public List<ImageInfo> getImageInfos() {
		return imageInfos;
	}
	public void setImageInfos(List<ImageInfo> imageInfos) {
		this.imageInfos = imageInfos;
	}
	//返回更新了封面的相册列表
	public List<ImageInfo> refreshCovers() {
		if (imageInfos != null) {
			for (ImageInfo info : imageInfos) {
				List<ImageDetailInfo> details4 = info.details;
				if (details4 != null && details4.size() > 0) {
					info.coverPath = info.details.get(0).path;
				}
			}
		}
		return imageInfos;
	}

	/**
	 * Created on first call; later calls return the same instance.
	 */
	public static AlbumManager getInstance() {
		if (instance == null) {
			instance = new AlbumManager();
		}
		return instance;
	}
	//复制相册中图片
	public void copyImages(Context context, final List<ImageDetailInfo> details, final String albumPath,final ResultCallback callback) {
		final Context context1 = context;
		new Thread(new Runnable() {

			@Override
			public void run() {
				AppState.copyStarted = true;
				ImageDetailInfo curDetailInfo = null;
				ContentResolver resolver = context1.getContentResolver();
				List<ImageDetailInfo> successList = new ArrayList<ImageDetailInfo>();
				if (details != null && details.size() > 0) {

					File folder = new File(albumPath);//目标文件夹
					if (!folder.exists()) {
						folder.mkdir();
					}
					for (ImageDetailInfo imageDetailInfo : details) {
						// Takes the text between the last slash and the last dot, e.g. /sd/a/b.jpg
						// gives b; the extension comes from FileUtils.getExtension.
						String filename = imageDetailInfo.path.substring(imageDetailInfo.path.lastIndexOf("/") + 1, imageDetailInfo.path.lastIndexOf("."));
						String extName = FileUtils.getExtension(imageDetailInfo.path);
						String newName = filename + "." + extName;
						int i = 0;
						boolean has = true;
						// On a name clash, tries name_0.ext, then name_1.ext and so on until no
						// file exists at that path.
						while (has) {
							File file = new File(albumPath + "/" + newName);
							if (file.exists()) {
								newName = filename + "_" + i++ + "." + extName;
							} else {
								has = false;
							}
						}
						String targetPath = albumPath + "/" + newName;
						
						boolean success = FileUtils.copyFile(imageDetailInfo.path, targetPath);// 复制到目标文件
						System.out.println("copyAlbumImage:" + success); 
						if(success){
							//扫描复制的图片便于本软件显示
							try {
								curDetailInfo = new ImageDetailInfo();
								curDetailInfo.tag = imageDetailInfo.tag;
								curDetailInfo.type = imageDetailInfo.type;
								curDetailInfo.id = imageDetailInfo.id;
								curDetailInfo.path = targetPath;
								curDetailInfo.modifiedTime =imageDetailInfo.modifiedTime;
								curDetailInfo.addedTime=imageDetailInfo.addedTime;
								curDetailInfo.duration=imageDetailInfo.duration;
								curDetailInfo.bucketName=imageDetailInfo.bucketName;
								curDetailInfo.date=imageDetailInfo.date;
								
								successList.add(curDetailInfo);
								ImageInfo info=imageMap.get(albumPath);
								if (info!=null) {
									info.count++;
									info.details.add(curDetailInfo);
								}else {
									info=new ImageInfo();
									info.name=folder.getName();
									info.path=folder.getAbsolutePath();
									info.coverPath=targetPath;
									info.details=new ArrayList<>();
									info.details.add(curDetailInfo);
									imageMap.put(info.path, info);
									imageInfos.add(info);
								}
								File file = new File(targetPath);
								Intent intent = new Intent(
										Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
								Uri uri = Uri.fromFile(file);
								intent.setData(uri);
								context1.sendBroadcast(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}

				onMainThread(callback, successList);
			}
		}).start();
	}
	/**
	 * Deletes items from one album, found from the directory of the first item; every item is
	 * matched by path in that album's details. Each match is deleted from storage, passed to
	 * MediaRecord, removed from the cache with count decremented, and broadcast for scanning.
	 * Event 32 and onSuccess(null) follow; a null or empty list, a null map or an unknown album
	 * posts onFailure.
	 */
	public void deleteImages(Context context, final List<ImageDetailInfo> detailInfos ,final ResultCallback callback) {
		final Context context1 = context;
		new Thread(new Runnable() {
			@Override
			public void run() {

				ContentResolver resolver = context1.getContentResolver();
				if (detailInfos != null && detailInfos.size() > 0 && imageMap != null) {
					String path = detailInfos.get(0).path.substring(0, detailInfos.get(0).path.lastIndexOf("/"));
					if (!imageMap.containsKey(path)) {
						onMainThread(callback, FAILURE);
						return;
					}
					ImageInfo imageInfo = imageMap.get(path);
					if (imageInfo != null) {
						List<ImageDetailInfo> details = imageInfo.details;
						if (details != null) {
							for (ImageDetailInfo imageDetailInfo : detailInfos) {
								for (ImageDetailInfo detailInfo : details) {
									if (imageDetailInfo.path
											.equals(detailInfo.path)) {
										File file = new File(detailInfo.path);
										if (file.exists()) {
											file.delete();
										}
										new MediaRecord(context1,file);
										// The break right after remove keeps the for-each iterator
										// from being advanced over the changed list.
										details.remove(detailInfo);
										imageInfo.count--;
										
										Intent intent = new Intent(
												Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
										Uri uri = Uri.fromFile(file);
										intent.setData(uri);
										context1.sendBroadcast(intent);
										break;
									}
								}
							}
						}
					}
					EventBus.getInstance().publish(32, null);
					onMainThread(callback, null);
				} else {
					onMainThread(callback, FAILURE);
				}

			}
		}).start();
	}
	/**
	 * For each album known to imageMap, clears its favourites, deletes every file and then the
	 * folder, drops the album from both caches, calls updateImage and scans the old paths. Unknown
	 * albums are skipped; event 32 follows the loop.
	 */
	public void deleteAlbums(Context context, final List<ImageInfo> detailInfos ,final ResultCallback callback) {
		final Context context1 = context;
		new Thread(new Runnable() {
			@Override
			public void run() {
				//批量删除
				if (detailInfos != null && detailInfos.size() > 0&&imageMap!=null) {
					for (ImageInfo imageInfo : detailInfos) {
						if (!imageMap.containsKey(imageInfo.path)) {
							continue;
						}
						ImageInfo imageInfo2 = imageMap.get(imageInfo.path);
						List<ImageDetailInfo> details4 = imageInfo2.details;
						AlbumDbManager.getInstance().deleteFavourites(details4);
						int size = details4.size();
						String[] paths=new String[details4.size()];
						for (int i = 0; i < size; i++) {
							ImageDetailInfo detailInfo4 = details4.get(i);
							paths[i]=detailInfo4.path;
							File file = new File(detailInfo4.path);
							if (file.exists()) {
								file.delete();
							}
						}
						//删除文件夹本身
						File file = new File(imageInfo.path);
						if (file.exists()) {
							file.delete();
						}
						imageInfos.remove(imageInfo);
						imageMap.remove(imageInfo.path);
						
						//更新缓存数据
						AlbumDbManager.getInstance().updateImage(imageInfo);
						//触发文件插入、删除文件的事件
						MediaScannerConnection.scanFile(context1, paths, null, null);
					}		
					//更新相册列表
					EventBus.getInstance().publish(32, null);
					onMainThread(callback, null);
				} else {
					onMainThread(callback, FAILURE);
				}

			}
		}).start();
	}
	/**
	 * Renames with File.renameTo in an AsyncTask and sends 1 or 0 to onSuccess from onPostExecute
	 * on the main thread. On success both the old and the new paths are scanned and the passed
	 * item's path is updated.
	 */
	public void renameImage(Context context, final ImageDetailInfo detailInfo, final String nPath ,final ResultCallback callback) {
		new AsyncTask<Object, Integer, Integer>() {
			// Filled from params in doInBackground and read in onPostExecute, which AsyncTask runs
			// after it.
			ResultCallback callback;
			@Override
			protected Integer doInBackground(Object... params) {
				Context context=(Context) params[0];
				ImageDetailInfo detailInfo=(ImageDetailInfo) params[1];
				String nPath=(String) params[2];
				callback=(ResultCallback) params[3];
				//更新文件
				File file = new File(detailInfo.path);
				boolean isCompleted=false;
				if (file.exists()) {
					 isCompleted=file.renameTo(new File(nPath));
					 if (isCompleted) {
						//触发文件插入、删除文件的事件
						 MediaScannerConnection.scanFile(context, new String[]{ detailInfo.path ,nPath}, null, null);
						 detailInfo.path=nPath;
					}
				}
				return isCompleted?1:0;
			}
			@Override
			protected void onPostExecute(Integer result) {
				callback.onSuccess(result, null);
			}
		}.execute(context,detailInfo, nPath,callback);
	}

	/**
	 * Linear match by path; null lists, paths and entries give false or are skipped.
	 */
	private static boolean containsPath(List<ImageDetailInfo> list, String path) {
		if (list == null || path == null) {
			return false;
		}
		for (ImageDetailInfo info : list) {
			if (info != null && path.equals(info.path)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sentinel compared by identity in onMainThread to choose onFailure; any other result, null
	 * included, goes to onSuccess.
	 */
	private static final Object FAILURE = new Object();

	/** Loads, copy, move and delete tell their screens on the main thread, which their views need. */
	private static void onMainThread(final ResultCallback callback, final Object result) {
		// Creates a new main-looper Handler per call; the second onSuccess argument is always null
		// here.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (result == FAILURE) {
					callback.onFailure();
				} else {
					callback.onSuccess(result, null);
				}
			}
		});
	}
}
