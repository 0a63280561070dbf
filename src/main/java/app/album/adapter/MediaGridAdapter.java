/*
 * Binds ImageDetailInfo media items to square cells in a three-column grid, loading each item's
 * file path into a cover view through the shared image manager with 80 dp center-crop options. For
 * items of type 0 it also shows a video badge and a formatted duration. While the shared fragment
 * is in selection mode, each cell shows a check or an unselected icon plus a highlight background.
 * Cells whose path is null or empty get a fixed placeholder image instead of a load. On API 21 and
 * above each cover also receives a per-position transition name.
 */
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

public class MediaGridAdapter
  extends BaseAdapter
{
  private Context context;
  private LayoutInflater inflater;
  /**
   * May be null; getCount then reports 0 cells.
   */
  public List<ImageDetailInfo> items;
  public int checkedCount = 0;
  private ImageOptions imageOptions;
  /**
   * Only its selectionMode flag is read, once per cell with a path.
   */
  private BaseFragment selection;
  private int itemSize;
  
  public MediaGridAdapter(Context context, BaseFragment selection)
  {
    this.context = context;
    this.selection = selection;
    this.inflater = LayoutInflater.from(context);
    // Built once and shared by every cell, with the same placeholder drawable for loading and
    // failure.
    this.imageOptions = new ImageOptionsBuilder().setSize(DensityUtil.dpToPx(80.0F), DensityUtil.dpToPx(80.0F)).setScaleType(ImageView.ScaleType.CENTER_CROP).setCrop(true).setLoadingDrawableId(R.drawable.default_back).setFailureDrawableId(R.drawable.default_back).build();
  }
  
  public void setItems(List<ImageDetailInfo> items)
  {
    this.items = items;
    notifyDataSetChanged();
  }
  
  /**
   * The annotation does not stop the call on older platforms; getView only calls this after
   * checking SDK_INT is at least 21.
   */
  @TargetApi(21)
  public void applyTransitionName(ImageView imageView, String name)
  {
    imageView.setTransitionName(name);
  }
  
  @Override
  public int getCount()
  {
    return this.items != null ? this.items.size() : 0;
  }
  
  @Override
  public Object getItem(int position)
  {
    return null;
  }
  
  @Override
  public long getItemId(int position)
  {
    return 0L;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    // three square columns across the screen width
    this.itemSize = ((AppState.screenWidth - DensityUtil.dpToPx(2.0F)) / 3);
    // For example, with a 1080 px wide screen and 2 dp equal to 4 px, each cell is (1080 - 4) / 3
    // = 358 px square.
    GridHolder holder;
    if (convertView == null)
    {
      convertView = this.inflater.inflate(R.layout.album_adapter_folder_list_item, null);
      convertView.setLayoutParams(new AbsListView.LayoutParams(this.itemSize, this.itemSize));
      holder = new GridHolder();
      holder.coverView = convertView.findViewById(R.id.picView);
      holder.timeView = convertView.findViewById(R.id.timeView);
      holder.videoView = convertView.findViewById(R.id.videoView);
      holder.selectedView = convertView.findViewById(R.id.selectedView);
      holder.selectBackView = convertView.findViewById(R.id.selectBackView);
      convertView.setTag(holder);
    }
    else
    {
      // Set again on reused views so that a recycled cell takes the size just computed.
      convertView.setLayoutParams(new AbsListView.LayoutParams(this.itemSize, this.itemSize));
      holder = (GridHolder)convertView.getTag();
    }
    ImageDetailInfo info = this.items.get(position);
    // The bound item is stored on the time view, so code holding that view can reach its
    // ImageDetailInfo.
    holder.timeView.setTag(info);
    // All overlays start hidden because a recycled cell keeps the state of the item it last
    // showed; the branches below show only the overlays that apply.
    holder.selectedView.setVisibility(View.INVISIBLE);
    holder.selectBackView.setVisibility(View.GONE);
    holder.timeView.setVisibility(View.INVISIBLE);
    holder.videoView.setVisibility(View.INVISIBLE);
    // A null or empty path skips the badges, the selection marks and the image load, and only the
    // placeholder is set.
    if ((info.path != null) && (!info.path.equals("")))
    {
      // media type 0 is a video: show its icon and duration
      if (info.type == 0)
      {
        holder.timeView.setVisibility(View.VISIBLE);
        holder.videoView.setVisibility(View.VISIBLE);
        // A duration of 0 leaves the label blank rather than showing a formatted zero.
        if (info.duration != 0L) {
          holder.timeView.setText(FileUtils.formatDuration(info.duration));
        } else {
          holder.timeView.setText("");
        }
      }
      else
      {
        holder.timeView.setVisibility(View.INVISIBLE);
        holder.videoView.setVisibility(View.INVISIBLE);
      }
      if (this.selection.selectionMode)
      {
        holder.selectedView.setVisibility(View.VISIBLE);
        // Only selectState 1 counts as selected; any other value shows the unselected icon.
        if (info.selectState == 1)
        {
          holder.selectedView.setImageResource(R.drawable.ic_check);
          holder.selectBackView.setVisibility(View.VISIBLE);
        }
        else
        {
          holder.selectedView.setImageResource(R.drawable.ic_unselected);
          holder.selectBackView.setVisibility(View.GONE);
        }
      }
      if (Build.VERSION.SDK_INT >= 21) {
        // Gives each cell a distinct name, for example transitionName5 at position 5.
        applyTransitionName(holder.coverView, "transitionName" + position);
      }
      holder.coverView.setVisibility(View.VISIBLE);
      // Called on every bind, so a recycled cover view is pointed at the new item's path.
      ViewInjector.getImageManager().bind(holder.coverView, info.path, this.imageOptions);
    }
    else
    {
      holder.coverView.setImageResource(R.drawable.empty_photo);
    }
    return convertView;
  }
  
  /**
   * Caches the child views of a grid cell so recycled cells skip findViewById.
   */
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
