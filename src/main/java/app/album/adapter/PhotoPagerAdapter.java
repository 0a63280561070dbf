/*
 * Supplies pager pages for a list of ImageDetailInfo items, each page holding a photo view, a
 * cover view that is shown for videos, and a video view that starts hidden. instantiateItem
 * inflates a new page for each position, records it in views, routes taps to the fragment's
 * toggleBottomBar, and loads the image in two steps: a small thumbnail first, then a screen-sized
 * bitmap once the thumbnail succeeds. Tapping the cover adds the item's path as a clip to a media
 * database and passes that database to AlbumDbManager.startHighlight. stopVideo and the completion
 * listener act on currentHolder when it is set and its video view is visible.
 */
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

public class PhotoPagerAdapter
  extends PagerAdapter
{
  private Context context;
  /**
   * May be null; every call to toggleBottomBar checks for that first.
   */
  private ImageDetailFragment listener;
  public List<ImageDetailInfo> imageList;
  /**
   * Holds every page currently attached; instantiateItem adds to it and destroyItem removes from
   * it.
   */
  public List<View> views;
  private LayoutInflater inflater;
  public int currentPosition = 0;
  public boolean enabled = false;
  private Bitmap placeholder;
  private int thumbSize;
  private Handler handler;
  private PagerViewHolder currentHolder;
  /**
   * Stays null until the first cover tap calls initDatabase.
   */
  private MediaDatabase mediaDatabase = null;
  private ImageOptions thumbOptions;
  private ImageOptions fullOptions;
  
  public PhotoPagerAdapter(Context context, ImageDetailFragment fragment, List<ImageDetailInfo> imageList, Bitmap placeholder, int thumbSize)
  {
    this.context = context;
    this.inflater = LayoutInflater.from(context);
    this.imageList = imageList;
    this.listener = fragment;
    this.placeholder = placeholder;
    this.thumbSize = thumbSize;
    this.handler = new Handler();
    this.views = new ArrayList();
    // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving the memory of each
    // thumbnail.
    this.thumbOptions = new ImageOptions.ImageOptionsBuilder().setSize(DensityUtil.dpToPx(80.0F), DensityUtil.dpToPx(80.0F)).setScaleType(ImageView.ScaleType.FIT_CENTER).setCrop(true).setBitmapConfig(Bitmap.Config.RGB_565).build();
    // Sized to the full screen with fade-in off, so the full image replaces the thumbnail without
    // an animation.
    this.fullOptions = new ImageOptions.ImageOptionsBuilder().setSize(AppState.screenWidth, AppState.screenHeight).setScaleType(ImageView.ScaleType.FIT_CENTER).setCrop(true).setFadeIn(false).setBitmapConfig(Bitmap.Config.RGB_565).build();
  }
  
  /**
   * Builds a new MediaDatabase from the workspace and temp directories on every call, replacing
   * whichever one was held before.
   */
  private synchronized void initDatabase()
  {
    String str1 = FileManager.getWorkspaceDir();
    String str2 = FileManager.getTmpDir();
    this.mediaDatabase = new MediaDatabase(str1, str2);
  }
  
  public void setImageList(List<ImageDetailInfo> imageList)
  {
    this.imageList = imageList;
    notifyDataSetChanged();
  }
  
  /**
   * Stops playback and puts the photo and cover views back; clearing currentHolder makes a second
   * call do nothing, and any exception is printed and swallowed.
   */
  public void stopVideo()
  {
    try
    {
      if ((this.currentHolder != null) && (this.currentHolder.videoView.getVisibility() == View.VISIBLE))
      {
        this.currentHolder.videoView.stopPlayback();
        this.currentHolder.photoView.setVisibility(View.VISIBLE);
        this.currentHolder.videoView.setVisibility(View.GONE);
        this.currentHolder.coverView.setVisibility(View.VISIBLE);
        this.currentHolder = null;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  @Override
  public void destroyItem(ViewGroup container, int position, Object object)
  {
    // The view is removed from the container and from the views list.
    container.removeView((View)object);
    // Removal uses equals on the page view that instantiateItem returned for this position.
    this.views.remove(object);
  }
  
  @Override
  public int getCount()
  {
    return this.imageList != null ? this.imageList.size() : 0;
  }
  
  @Override
  public int getItemPosition(Object object)
  {
    // Reporting every page as gone makes the pager destroy and rebuild all attached pages after
    // each notifyDataSetChanged, so setImageList refreshes even pages whose item did not change.
    return POSITION_NONE;
  }
  
  @Override
  public Object instantiateItem(ViewGroup container, int position)
  {
    // A new page is inflated on every call; pages are not recycled.
    View pageView = this.inflater.inflate(R.layout.album_adapter_detail_item, null);
    pageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
    final PagerViewHolder holder = new PagerViewHolder();
    holder.photoView = pageView.findViewById(R.id.picView);
    holder.coverView = pageView.findViewById(R.id.videoView);
    holder.videoView = pageView.findViewById(R.id.videoPlayView);
    pageView.setTag(holder);
    // Every created page is kept in this list until destroyItem removes it.
    this.views.add(pageView);
    final ImageDetailInfo info = this.imageList.get(position);
    // media type 0 is a video: show the play cover and disable zooming
    if (info.type == 0)
    {
      holder.coverView.setVisibility(View.VISIBLE);
      holder.photoView.setZoomable(false);
      holder.photoView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          if (PhotoPagerAdapter.this.listener != null) {
            PhotoPagerAdapter.this.listener.toggleBottomBar(null);
          }
        }
      });
      holder.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
      {
        @Override
        public void onCompletion(MediaPlayer mp)
        {
          // The check lets the handler restore the page only when a tracked video is still
          // showing.
          if ((PhotoPagerAdapter.this.currentHolder != null) && (PhotoPagerAdapter.this.currentHolder.videoView.getVisibility() == View.VISIBLE))
          {
            PhotoPagerAdapter.this.currentHolder.photoView.setVisibility(View.VISIBLE);
            PhotoPagerAdapter.this.currentHolder.videoView.setVisibility(View.GONE);
            PhotoPagerAdapter.this.currentHolder.coverView.setVisibility(View.VISIBLE);
          }
          if (PhotoPagerAdapter.this.listener != null) {
            PhotoPagerAdapter.this.listener.toggleBottomBar(null);
          }
        }
      });
    }
    else
    {
      // The photo cover keeps its layout space but is hidden.
      holder.coverView.setVisibility(View.INVISIBLE);
      holder.photoView.setZoomable(true);
      holder.photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener()
      {
        @Override
        public void onPhotoTap(View v, float x, float y)
        {
          if (PhotoPagerAdapter.this.listener != null) {
            PhotoPagerAdapter.this.listener.toggleBottomBar(null);
          }
        }
      });
    }
    holder.photoView.setVisibility(View.VISIBLE);
    holder.videoView.setVisibility(View.GONE);
    holder.photoView.setTag(info);
    holder.coverView.setTag(info);
    // The tapped item is read from the view's tag, which is set just above.
    holder.coverView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        ImageDetailInfo tagInfo = (ImageDetailInfo)v.getTag();
        // Must run before addClip, because mediaDatabase starts null.
        PhotoPagerAdapter.this.initDatabase();
        PhotoPagerAdapter.this.mediaDatabase.addClip(tagInfo.path, "image/video", true, false, false, true);
        AlbumDbManager.getInstance().startHighlight(PhotoPagerAdapter.this.context, PhotoPagerAdapter.this.mediaDatabase, AppState.editorMode, false);
      }
    });
    // load a small thumbnail first, then the full-size image once it succeeds
    ViewInjector.getImageManager().bindWithCallback(holder.photoView, info.path, this.thumbOptions, new ImageLoadCallback<Drawable>()
    {
      @Override
      public void onSuccess(Drawable drawable)
      {
        // Replaces the thumbnail with the full-size image for the same path once the small load
        // succeeds.
        ViewInjector.getImageManager().bind(holder.photoView, info.path, PhotoPagerAdapter.this.fullOptions);
      }
      
      // The remaining callbacks do nothing, so after an error or cancellation the full-size load
      // is never requested.
      @Override
      public void onFinished() {}
      
      @Override
      public void onCancelled(LoadError error) {}
      
      @Override
      public void onError(Throwable ex, boolean isCallback) {}
    });
    // The page must be attached to the container before it is returned, since isViewFromObject
    // matches it by identity.
    container.addView(pageView);
    return pageView;
  }
  
  @Override
  public boolean isViewFromObject(View view, Object object)
  {
    // Works because instantiateItem returns the page view itself as the key object.
    return view == object;
  }
  
  static class PagerViewHolder
  {
    PhotoView photoView;
    ImageView coverView;
    VideoView videoView;
    
    PagerViewHolder() {}
  }
}
