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

/**
 * Plain list of folders where the last row acts as a navigation entry.
 */
public class FolderSelectAdapter
  extends BaseAdapter
{
  private Context context;
  private LayoutInflater inflater;
  public List<ImageInfo> folders;
  /**
   * Not read or changed by any code in this class.
   */
  public int selectedCount = 0;
  
  public FolderSelectAdapter(Context paramContext)
  {
    this.context = paramContext;
    this.inflater = LayoutInflater.from(paramContext);
  }
  
  public void setFolders(List<ImageInfo> paramList)
  {
    this.folders = paramList;
    notifyDataSetChanged();
  }
  
  @Override
  public int getCount()
  {
    return this.folders != null ? this.folders.size() : 0;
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
    FolderItemHolder localFolderItemHolder;
    if (paramView == null)
    {
      paramView = this.inflater.inflate(R.layout.album_adapter_select_folder_item, null);
      // Full width, wrap-content height; recycled views keep the params they got when created.
      paramView.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
      localFolderItemHolder = new FolderItemHolder();
      localFolderItemHolder.coverView = ((ImageView)paramView.findViewById(R.id.picView));
      localFolderItemHolder.titleView = ((TextView)paramView.findViewById(R.id.titleView));
      paramView.setTag(localFolderItemHolder);
    }
    else
    {
      localFolderItemHolder = (FolderItemHolder)paramView.getTag();
    }
    ImageInfo localImageInfo = (ImageInfo)this.folders.get(paramInt);
    localFolderItemHolder.titleView.setTag(localImageInfo);
    localFolderItemHolder.titleView.setText(localImageInfo.name);
    // the last row shows an arrow instead of a folder icon
    if (paramInt == getCount() - 1) {
      localFolderItemHolder.coverView.setImageResource(R.drawable.ic_arrow);
    } else {
      localFolderItemHolder.coverView.setImageResource(R.drawable.ic_folder);
    }
    return paramView;
  }
  
  static class FolderItemHolder
  {
    ImageView coverView;
    TextView titleView;
    
    FolderItemHolder() {}
  }
}
