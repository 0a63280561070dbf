/*
 * Fills a full-width list with folder names, one row per ImageInfo, giving each row a folder icon
 * except the last row, which gets an arrow. setFolders swaps in a new list and triggers a redraw.
 * getView inflates a row only when no recycled view is offered, caches its two child views in a
 * holder stored as the view's tag, and rebinds the title and icon on every call.
 */
package app.album.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsavel.album.vo.ImageInfo;
import com.obsavel.vcamera.R;

import java.util.List;

public class FolderSelectAdapter
  extends BaseAdapter
{
  private Context context;
  private LayoutInflater inflater;
  /**
   * May be null; getCount then reports 0 rows.
   */
  public List<ImageInfo> folders;
  public int selectedCount = 0;
  
  public FolderSelectAdapter(Context context)
  {
    this.context = context;
    this.inflater = LayoutInflater.from(context);
  }
  
  public void setFolders(List<ImageInfo> folders)
  {
    this.folders = folders;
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
    FolderItemHolder holder;
    if (convertView == null)
    {
      convertView = this.inflater.inflate(R.layout.album_adapter_select_folder_item, null);
      // Rows fill the list width and take the height of their content, unlike the square cells of
      // the grid adapters.
      convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
      holder = new FolderItemHolder();
      holder.coverView = convertView.findViewById(R.id.picView);
      holder.titleView = convertView.findViewById(R.id.titleView);
      convertView.setTag(holder);
    }
    else
    {
      holder = (FolderItemHolder)convertView.getTag();
    }
    ImageInfo info = this.folders.get(position);
    // The bound item is stored on the title view, so code holding that view can reach its
    // ImageInfo.
    holder.titleView.setTag(info);
    holder.titleView.setText(info.name);
    // the last row shows an arrow instead of a folder icon
    if (position == getCount() - 1) {
      holder.coverView.setImageResource(R.drawable.ic_arrow);
    } else {
      // Set in both branches because a recycled row that was last would otherwise keep its arrow;
      // with three folders, positions 0 and 1 get this icon and position 2 the arrow.
      holder.coverView.setImageResource(R.drawable.ic_folder);
    }
    return convertView;
  }
  
  /**
   * Caches the cover and title views for reuse when a row is recycled.
   */
  static class FolderItemHolder
  {
    ImageView coverView;
    TextView titleView;
    
    FolderItemHolder() {}
  }
}
