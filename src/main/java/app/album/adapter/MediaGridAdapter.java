package app.album.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsavel.album.vo.ImageDetailInfo;
import com.obsavel.vcamera.R;

import app.ui2.ImageOptions;
import app.ui2.ImageOptions.ImageOptionsBuilder;

import app.ui2.ViewInjector;
import app.log.DensityUtil;
import common.AppState;
import app.util.FileUtils;
import album.folder.BaseFragment;

import java.util.List;

/**
 * Three-column grid of media items that shows the duration on videos and a check state while
 * selecting.
 */
public class MediaGridAdapter
  extends BaseAdapter
{
  private Context context;
  private LayoutInflater inflater;
  public List<ImageDetailInfo> items;
  public int checkedCount = 0;
  private ImageOptions imageOptions;
  private BaseFragment selection;
  private int itemSize;
  
  public MediaGridAdapter(Context paramContext, BaseFragment paramBaseFragment)
  {
    this.context = paramContext;
    this.selection = paramBaseFragment;
    this.inflater = LayoutInflater.from(paramContext);
    this.imageOptions = new ImageOptionsBuilder().setSize(DensityUtil.dpToPx(80.0F), DensityUtil.dpToPx(80.0F)).setScaleType(ImageView.ScaleType.CENTER_CROP).setCrop(true).setLoadingDrawableId(R.drawable.default_back).setFailureDrawableId(R.drawable.default_back).build();
  }
  
  public void setItems(List<ImageDetailInfo> paramList)
  {
    this.items = paramList;
    notifyDataSetChanged();
  }
  
  /**
   * setTransitionName exists only from API 21, so callers check the SDK level before calling.
   */
  @TargetApi(21)
  public void applyTransitionName(ImageView paramImageView, String paramString)
  {
    paramImageView.setTransitionName(paramString);
  }
  
  @Override
  public int getCount()
  {
    return this.items != null ? this.items.size() : 0;
  }
  
  @Override
  public Object getItem(int paramInt)
  {
    return null;
  }
  
  @Override
  public long getItemId(int paramInt)
  {
    return 0L;
  }
  
  @Override
  public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    // three square columns across the screen width
    this.itemSize = ((AppState.screenWidth - DensityUtil.dpToPx(2.0F)) / 3);
    GridHolder localGridHolder;
    if (paramView == null)
    {
      paramView = this.inflater.inflate(R.layout.album_adapter_folder_list_item, null);
      paramView.setLayoutParams(new AbsListView.LayoutParams(this.itemSize, this.itemSize));
      localGridHolder = new GridHolder();
      localGridHolder.coverView = ((ImageView)paramView.findViewById(R.id.picView));
      localGridHolder.timeView = ((TextView)paramView.findViewById(R.id.timeView));
      localGridHolder.videoView = ((ImageView)paramView.findViewById(R.id.videoView));
      localGridHolder.selectedView = ((ImageView)paramView.findViewById(R.id.selectedView));
      localGridHolder.selectBackView = ((LinearLayout)paramView.findViewById(R.id.selectBackView));
      paramView.setTag(localGridHolder);
    }
    else
    {
      paramView.setLayoutParams(new AbsListView.LayoutParams(this.itemSize, this.itemSize));
      localGridHolder = (GridHolder)paramView.getTag();
    }
    ImageDetailInfo localImageDetailInfo = (ImageDetailInfo)this.items.get(paramInt);
    localGridHolder.timeView.setTag(localImageDetailInfo);
    // Every overlay is hidden first, so recycled cells never keep another item's video or
    // selection marks.
    localGridHolder.selectedView.setVisibility(4);
    localGridHolder.selectBackView.setVisibility(8);
    localGridHolder.timeView.setVisibility(4);
    localGridHolder.videoView.setVisibility(4);
    // A null or empty path shows the empty-photo image and skips the overlays, the transition name
    // and loading.
    if ((localImageDetailInfo.path != null) && (!localImageDetailInfo.path.equals("")))
    {
      // media type 0 is a video: show its icon and duration
      if (localImageDetailInfo.type == 0)
      {
        localGridHolder.timeView.setVisibility(0);
        localGridHolder.videoView.setVisibility(0);
        // A duration of 0 is shown as blank text, not as a formatted zero.
        if (localImageDetailInfo.duration != 0L) {
          localGridHolder.timeView.setText(FileUtils.formatDuration(localImageDetailInfo.duration));
        } else {
          localGridHolder.timeView.setText("");
        }
      }
      else
      {
        localGridHolder.timeView.setVisibility(4);
        localGridHolder.videoView.setVisibility(4);
      }
      if (this.selection.selectionMode)
      {
        localGridHolder.selectedView.setVisibility(0);
        // Only a selectState of 1 shows the check and the highlight.
        if (localImageDetailInfo.selectState == 1)
        {
          localGridHolder.selectedView.setImageResource(R.drawable.ic_check);
          localGridHolder.selectBackView.setVisibility(0);
        }
        else
        {
          localGridHolder.selectedView.setImageResource(R.drawable.ic_unselected);
          localGridHolder.selectBackView.setVisibility(8);
        }
      }
      if (Build.VERSION.SDK_INT >= 21) {
        // Names are unique per position, for example "transitionName5", so a shared transition can
        // find the cell.
        applyTransitionName(localGridHolder.coverView, "transitionName" + paramInt);
      }
      localGridHolder.coverView.setVisibility(0);
      ViewInjector.getImageManager().bind(localGridHolder.coverView, localImageDetailInfo.path, this.imageOptions);
    }
    else
    {
      // The cover's visibility is not reset here; a recycled view keeps whatever visibility it
      // had.
      localGridHolder.coverView.setImageResource(R.drawable.empty_photo);
    }
    return paramView;
  }
  
  static class GridHolder
  {
    ImageView coverView;
    TextView timeView;
    LinearLayout selectBackView;
    ImageView videoView;
    ImageView selectedView;
    
    GridHolder() {}
  }
}
