/*
 * Binds a list of ImageInfo folder entries to square grid cells, each showing a cover image, a
 * name, an item count and, while the shared fragment is in selection mode, a check mark.
 * setFolders replaces the list and asks the grid to redraw. getView then sizes each cell from the
 * screen width, reuses the holder stored in a recycled view's tag, and hands the cover path to the
 * shared image manager with fixed 120 dp center-crop options. The fragment's selectionMode is read
 * on every bind, so a change to it shows only after the grid is redrawn.
 */
package app.album.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsavel.album.vo.ImageInfo;
import com.obsavel.vcamera.R;

import app.ui2.ImageOptions;

import app.ui2.ViewInjector;
import app.log.DensityUtil;
import common.AppState;
import album.folder.BaseFragment;

import java.util.List;

public class FolderAdapter
  extends BaseAdapter
{
  private Context context;
  private LayoutInflater inflater;
  /**
   * May be null, in which case getCount returns 0 and getView is never asked for a cell.
   */
  public List<ImageInfo> folders;
  public int checkedCount = 0;
  private ImageOptions imageOptions;
  /**
   * Only its selectionMode flag is read, once per bound cell.
   */
  private BaseFragment selection;
  /**
   * Recomputed on every getView call, so a change in AppState.screenWidth applies to the next
   * cells bound.
   */
  private int itemSize;
  
  public FolderAdapter(Context context, BaseFragment selection)
  {
    this.context = context;
    this.selection = selection;
    this.inflater = LayoutInflater.from(context);
    // Built once and shared by every cell; the same placeholder drawable covers both loading and
    // failure.
    this.imageOptions = new ImageOptions.ImageOptionsBuilder().setSize(DensityUtil.dpToPx(120.0F), DensityUtil.dpToPx(120.0F)).setScaleType(ImageView.ScaleType.CENTER_CROP).setCrop(true).setLoadingDrawableId(R.drawable.default_back).setFailureDrawableId(R.drawable.default_back).build();
  }
  
  public void setFolders(List<ImageInfo> folders)
  {
    this.folders = folders;
    // The list is held by reference, so later changes to the caller's list also need a
    // notifyDataSetChanged call to show.
    notifyDataSetChanged();
  }
  
  @Override
  public int getCount()
  {
    return this.folders != null ? this.folders.size() : 0;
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
    // two square columns across the screen width
    this.itemSize = ((AppState.screenWidth - DensityUtil.dpToPx(2.0F)) / 2);
    // For example, with a 1080 px wide screen and 2 dp equal to 4 px, each cell is (1080 - 4) / 2
    // = 538 px square.
    FolderHolder holder;
    if (convertView == null)
    {
      convertView = this.inflater.inflate(R.layout.album_adapter_folder_item, null);
      convertView.setLayoutParams(new AbsListView.LayoutParams(this.itemSize, this.itemSize));
      holder = new FolderHolder();
      holder.coverView = convertView.findViewById(R.id.picView);
      holder.titleView = convertView.findViewById(R.id.titleView);
      holder.countView = convertView.findViewById(R.id.countView);
      holder.selectedView = convertView.findViewById(R.id.selectedView);
      holder.selectBackView = convertView.findViewById(R.id.selectBackView);
      convertView.setTag(holder);
    }
    else
    {
      // Set again on reused views so that a recycled cell takes the size just computed.
      convertView.setLayoutParams(new AbsListView.LayoutParams(this.itemSize, this.itemSize));
      holder = (FolderHolder)convertView.getTag();
    }
    ImageInfo info = this.folders.get(position);
    // The bound item is stored on the title view, so code holding that view can reach its
    // ImageInfo.
    holder.titleView.setTag(info);
    holder.titleView.setText(info.name);
    holder.countView.setText("" + info.count);
    // Both overlays are reset before the checks below, because a recycled view keeps the state of
    // the item it last showed.
    holder.selectedView.setVisibility(View.INVISIBLE);
    holder.selectBackView.setVisibility(View.GONE);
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
    // Called on every bind, so a recycled cover view is pointed at the new item's path.
    ViewInjector.getImageManager().bind(holder.coverView, info.coverPath, this.imageOptions);
    return convertView;
  }
  
  /**
   * Caches the child view lookups so each recycled cell skips findViewById.
   */
  static class FolderHolder
  {
    ImageView coverView;
    TextView titleView;
    TextView countView;
    LinearLayout selectBackView;
    ImageView selectedView;
    
    FolderHolder() {}
  }
}
