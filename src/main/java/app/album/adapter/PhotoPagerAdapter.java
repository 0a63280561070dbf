package app.album.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.viewpager.widget.PagerAdapter;

import com.obsavel.album.vo.ImageDetailInfo;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;
import com.obsavel.vcamera.R;
import com.obsavel.videoeditor.VideoEditorApplication;

import app.ui2.ImageOptions;

import app.ui2.ViewInjector;
import app.ui2.ImageLoadCallback;
import app.ui2.LoadError;
import app.log.DensityUtil;
import common.AppState;
import app.config.FileManager;
import album.folder.ImageDetailFragment;
import app.album.AlbumDbManager;

import java.util.ArrayList;
import java.util.List;

import org.dradelor.videoeditor.database.MediaDatabase;

/**
 * Pager over full-size photos and videos; video pages show a cover that opens the clip in the
 * editor when tapped.
 */
public class PhotoPagerAdapter
  extends PagerAdapter
{
  private Context context;
  private ImageDetailFragment listener;
  public List<ImageDetailInfo> imageList;
  public List<View> views;
  private LayoutInflater inflater;
  public int currentPosition = 0;
  public boolean enabled = false;
  private Bitmap placeholder;
  private int thumbSize;
  private Handler handler;
  private PagerViewHolder currentHolder;
  private MediaDatabase mediaDatabase = null;
  private ImageOptions thumbOptions;
  private ImageOptions fullOptions;
  
  /**
   * The two option sets load an 80dp RGB_565 thumbnail first and then a screen-sized image without
   * fade-in, so the swap is not animated.
   */
  public PhotoPagerAdapter(Context paramContext, ImageDetailFragment paramImageDetailFragment, List<ImageDetailInfo> paramList, Bitmap paramBitmap, int paramInt)
  {
    this.context = paramContext;
    this.inflater = LayoutInflater.from(paramContext);
    this.imageList = paramList;
    this.listener = paramImageDetailFragment;
    this.placeholder = paramBitmap;
    this.thumbSize = paramInt;
    this.handler = new Handler();
    this.views = new ArrayList();
    this.thumbOptions = new ImageOptions.ImageOptionsBuilder().setSize(DensityUtil.dpToPx(80.0F), DensityUtil.dpToPx(80.0F)).setScaleType(ImageView.ScaleType.FIT_CENTER).setCrop(true).setBitmapConfig(Bitmap.Config.RGB_565).build();
    this.fullOptions = new ImageOptions.ImageOptionsBuilder().setSize(AppState.screenWidth, AppState.screenHeight).setScaleType(ImageView.ScaleType.FIT_CENTER).setCrop(true).setFadeIn(false).setBitmapConfig(Bitmap.Config.RGB_565).build();
  }
  
  /**
   * Builds a new MediaDatabase on every call, so each cover tap starts the editor with only the
   * clip just added.
   */
  private synchronized void initDatabase()
  {
    String str1 = FileManager.getWorkspaceDir();
    String str2 = FileManager.getTmpDir();
    this.mediaDatabase = new MediaDatabase(str1, str2);
  }
  
  public void setImageList(List<ImageDetailInfo> paramList)
  {
    this.imageList = paramList;
    notifyDataSetChanged();
  }
  
  /**
   * Only acts while the current holder's video is visible; it restores the photo and cover and
   * clears the holder, so a second call does nothing.
   */
  public void stopVideo()
  {
    try
    {
      // Visibility 0 is VISIBLE and 8 is GONE throughout this adapter.
      if ((this.currentHolder != null) && (this.currentHolder.videoView.getVisibility() == 0))
      {
        this.currentHolder.videoView.stopPlayback();
        this.currentHolder.photoView.setVisibility(0);
        this.currentHolder.videoView.setVisibility(8);
        this.currentHolder.coverView.setVisibility(0);
        this.currentHolder = null;
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
  
  @Override
  public void destroyItem(ViewGroup paramViewGroup, int paramInt, Object paramObject)
  {
    // The view is removed from the container and from the views list.
    paramViewGroup.removeView((View)paramObject);
    this.views.remove(paramObject);
  }
  
  @Override
  public int getCount()
  {
    // A null list counts as an empty pager.
    return this.imageList != null ? this.imageList.size() : 0;
  }
  
  @Override
  public int getItemPosition(Object paramObject)
  {
    return POSITION_NONE;
  }
  
  @Override
  public Object instantiateItem(ViewGroup paramViewGroup, int paramInt)
  {
    // Inflated without a parent; match-parent layout params are set by hand so the page fills the
    // pager.
    View localView = this.inflater.inflate(R.layout.album_adapter_detail_item, null);
    localView.setLayoutParams(new AbsListView.LayoutParams(-1, -1));
    final PagerViewHolder localPagerViewHolder = new PagerViewHolder();
    localPagerViewHolder.photoView = ((PhotoView)localView.findViewById(R.id.picView));
    localPagerViewHolder.coverView = ((ImageView)localView.findViewById(R.id.videoView));
    localPagerViewHolder.videoView = ((VideoView)localView.findViewById(R.id.videoPlayView));
    localView.setTag(localPagerViewHolder);
    // Every created page is kept in this list until destroyItem removes it.
    this.views.add(localView);
    // Assumes the position is within the current list; changing the list without
    // notifyDataSetChanged can make this get fail.
    final ImageDetailInfo localImageDetailInfo = (ImageDetailInfo)this.imageList.get(paramInt);
    // media type 0 is a video: show the play cover and disable zooming
    if (localImageDetailInfo.type == 0)
    {
      localPagerViewHolder.coverView.setVisibility(0);
      localPagerViewHolder.photoView.setZoomable(false);
      localPagerViewHolder.photoView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View paramAnonymousView)
        {
          if (PhotoPagerAdapter.this.listener != null) {
            PhotoPagerAdapter.this.listener.toggleBottomBar(null);
          }
        }
      });
      // Playback end restores the cover only through currentHolder, which may be another page's
      // holder or null.
      localPagerViewHolder.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
      {
        @Override
        public void onCompletion(MediaPlayer paramAnonymousMediaPlayer)
        {
          if ((PhotoPagerAdapter.this.currentHolder != null) && (PhotoPagerAdapter.this.currentHolder.videoView.getVisibility() == 0))
          {
            PhotoPagerAdapter.this.currentHolder.photoView.setVisibility(0);
            PhotoPagerAdapter.this.currentHolder.videoView.setVisibility(8);
            PhotoPagerAdapter.this.currentHolder.coverView.setVisibility(0);
          }
          if (PhotoPagerAdapter.this.listener != null) {
            PhotoPagerAdapter.this.listener.toggleBottomBar(null);
          }
        }
      });
    }
    else
    {
      // Visibility 4 is INVISIBLE: the photo cover keeps its layout space but is hidden.
      localPagerViewHolder.coverView.setVisibility(4);
      localPagerViewHolder.photoView.setZoomable(true);
      localPagerViewHolder.photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener()
      {
        @Override
        public void onPhotoTap(View paramAnonymousView, float paramAnonymousFloat1, float paramAnonymousFloat2)
        {
          if (PhotoPagerAdapter.this.listener != null) {
            PhotoPagerAdapter.this.listener.toggleBottomBar(null);
          }
        }
      });
    }
    // Every page starts showing the still image, with the video view gone, whatever its media
    // type.
    localPagerViewHolder.photoView.setVisibility(0);
    localPagerViewHolder.videoView.setVisibility(8);
    localPagerViewHolder.photoView.setTag(localImageDetailInfo);
    localPagerViewHolder.coverView.setTag(localImageDetailInfo);
    localPagerViewHolder.coverView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramAnonymousView)
      {
        // Reads the item from the view tag instead of capturing it, so the tag set above must stay
        // in place.
        ImageDetailInfo localTagInfo = (ImageDetailInfo)paramAnonymousView.getTag();
        PhotoPagerAdapter.this.initDatabase();
        // The clip is added with the media type string "image/video" and four fixed flags.
        PhotoPagerAdapter.this.mediaDatabase.addClip(localTagInfo.path, "image/video", true, false, false, true);
        AlbumDbManager.getInstance().startHighlight(PhotoPagerAdapter.this.context, PhotoPagerAdapter.this.mediaDatabase, AppState.editorMode, false);
      }
    });
    // load a small thumbnail first, then the full-size image once it succeeds
    ViewInjector.getImageManager().bindWithCallback(localPagerViewHolder.photoView, localImageDetailInfo.path, this.thumbOptions, new ImageLoadCallback<Drawable>()
    {
      @Override
      public void onSuccess(Drawable paramAnonymousDrawable)
      {
        // Runs only after the thumbnail succeeds; if the thumbnail fails or is cancelled, the full
        // image is never requested.
        ViewInjector.getImageManager().bind(localPagerViewHolder.photoView, localImageDetailInfo.path, PhotoPagerAdapter.this.fullOptions);
      }
      
      @Override
      public void onFinished() {}
      
      @Override
      public void onCancelled(LoadError paramAnonymousLoadError) {}
      
      @Override
      public void onError(Throwable paramAnonymousThrowable, boolean paramAnonymousBoolean) {}
    });
    paramViewGroup.addView(localView);
    return localView;
  }
  
  @Override
  public boolean isViewFromObject(View paramView, Object paramObject)
  {
    // Pages are keyed by their own root view, matching the object that instantiateItem returns.
    return paramView == paramObject;
  }
  
  static class PagerViewHolder
  {
    PhotoView photoView;
    ImageView coverView;
    VideoView videoView;
    
    PagerViewHolder() {}
  }
}
