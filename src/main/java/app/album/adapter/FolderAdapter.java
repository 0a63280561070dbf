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

/**
 * Two-column grid of folders, each with a cover, a name, a count and a selection mark.
 */
public class FolderAdapter
  extends BaseAdapter
{
  private Context context;
  private LayoutInflater inflater;
  public List<ImageInfo> folders;
  public int checkedCount = 0;
  private ImageOptions imageOptions;
  private BaseFragment selection;
  private int itemSize;
  
  public FolderAdapter(Context paramContext, BaseFragment paramBaseFragment)
  {
    this.context = paramContext;
    this.selection = paramBaseFragment;
    this.inflater = LayoutInflater.from(paramContext);
    // Loading and failure both show the same default drawable.
    this.imageOptions = new ImageOptions.ImageOptionsBuilder().setSize(DensityUtil.dpToPx(120.0F), DensityUtil.dpToPx(120.0F)).setScaleType(ImageView.ScaleType.CENTER_CROP).setCrop(true).setLoadingDrawableId(R.drawable.default_back).setFailureDrawableId(R.drawable.default_back).build();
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
  
  /**
   * getItem and getItemId return fixed placeholders; callers must read the folders list directly.
   */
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
    // two square columns across the screen width
    this.itemSize = ((AppState.screenWidth - DensityUtil.dpToPx(2.0F)) / 2);
    FolderHolder localFolderHolder;
    if (paramView == null)
    {
      paramView = this.inflater.inflate(R.layout.album_adapter_folder_item, null);
      paramView.setLayoutParams(new AbsListView.LayoutParams(this.itemSize, this.itemSize));
      localFolderHolder = new FolderHolder();
      localFolderHolder.coverView = ((ImageView)paramView.findViewById(R.id.picView));
      localFolderHolder.titleView = ((TextView)paramView.findViewById(R.id.titleView));
      localFolderHolder.countView = ((TextView)paramView.findViewById(R.id.countView));
      localFolderHolder.selectedView = ((ImageView)paramView.findViewById(R.id.selectedView));
      localFolderHolder.selectBackView = ((LinearLayout)paramView.findViewById(R.id.selectBackView));
      paramView.setTag(localFolderHolder);
    }
    else
    {
      // Layout params are applied again on recycled views too, so a change in screen width takes
      // effect.
      paramView.setLayoutParams(new AbsListView.LayoutParams(this.itemSize, this.itemSize));
      localFolderHolder = (FolderHolder)paramView.getTag();
    }
    ImageInfo localImageInfo = (ImageInfo)this.folders.get(paramInt);
    localFolderHolder.titleView.setTag(localImageInfo);
    localFolderHolder.titleView.setText(localImageInfo.name);
    // The empty string forces a String, because setText(int) would treat the count as a resource
    // ID.
    localFolderHolder.countView.setText("" + localImageInfo.count);
    // The selection mark and overlay are reset first because recycled views keep their old state.
    localFolderHolder.selectedView.setVisibility(4);
    localFolderHolder.selectBackView.setVisibility(8);
    if (this.selection.selectionMode)
    {
      localFolderHolder.selectedView.setVisibility(0);
      // Only a selectState of 1 counts as selected; any other value shows the unselected icon.
      if (localImageInfo.selectState == 1)
      {
        localFolderHolder.selectedView.setImageResource(R.drawable.ic_check);
        localFolderHolder.selectBackView.setVisibility(0);
      }
      else
      {
        localFolderHolder.selectedView.setImageResource(R.drawable.ic_unselected);
        localFolderHolder.selectBackView.setVisibility(8);
      }
    }
    ViewInjector.getImageManager().bind(localFolderHolder.coverView, localImageInfo.coverPath, this.imageOptions);
    return paramView;
  }
  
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
