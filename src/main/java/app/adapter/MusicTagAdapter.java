/*
 * Lists music tag groups. Each row shows the group's icon and name and a tag cloud of its tags,
 * each shown with a leading "#". The cloud's background drawable cycles through three styles by
 * row position. Tapping a tag packs its id, name and the adapter's flags into a Bundle and opens
 * the music material screen through ActivityNavigator, for a result when showAddIcon is 1. Rows
 * accumulate through addTags, and clearTags empties them.
 */
package app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.log.AppLog;
import app.util.ImageLoaderHelper;
import app.dialog.ActivityNavigator;
import app.image.DisplayOptions;

import com.obsavel.vcamera.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.MusicAllTag;
import com.obsavel.videoeditor.gsonentity.MusicTag;
import com.obsavel.videoeditor.view.TagCloudView;

import java.util.ArrayList;
import java.util.List;

import org.dradelor.videoeditor.database.ConfigServer;

/**
 * 显示音乐所有分类的所有标签,提供音乐分类适配器
 */
public class MusicTagAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<MusicAllTag> tags;

	private DisplayOptions iconOptions;

    private String zoneUrl;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				default:
					break;
			}
		}
	};

    private Boolean pushOpen = false;
    /**
     * Forwarded in the bundle. The value 1 also makes a tag tap open the material screen for a
     * result.
     */
    private int showAddIcon;

    public MusicTagAdapter(Context context,Boolean pushOpen,int showAddIcon) {
        this.context = context;
        this.showAddIcon = showAddIcon;
        inflater = LayoutInflater.from(context);
        tags = new ArrayList<>();
        zoneUrl = ConfigServer.getZoneUrl(false) + "/musicClient/downloadMaterial.htm?";

		iconOptions = ImageLoaderHelper.buildDisplayOptions(R.drawable.ic_music_taglibrary, true, true, true);

        this.pushOpen = pushOpen;
    }

    /**
     * Does not refresh the view; the caller must notify, or call addTags with a non-empty list and
     * notification on.
     */
    public void clearTags(){
        tags.clear();
    }

    public MusicAllTag getItem(int i)
    {
        return tags.get(i);
    }

    /**
     * Null or empty lists are ignored completely, with no notification even when isNofify is true.
     * Otherwise the tags are appended, the new total is logged, and the view is refreshed only if
     * asked.
     */
    public void addTags(List<MusicAllTag> tempLst, boolean isNofify)
    {
        if (tempLst!=null){
            if (tempLst.size()>0){
                tags.addAll(tempLst);
                AppLog.error("MaterialMusicAllTagAdapter", "setList() materialLst.size()" + tags.size());

                if(isNofify){
                    notifyDataSetChanged();
                }
            }
        }
    }



    public class TagHolder
    {
        public TagCloudView tagCloud;
        public ImageView icon;
        public TextView title;
    }

    @Override
    public int getCount() {
        if (tags != null)
            return tags.size();
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        MusicAllTag item = getItem(position);

        final TagHolder holder;
        if (convertView == null) {
            holder = new TagHolder();
            convertView = inflater.inflate(R.layout.adapter_music_all_tags, parent, false);
            holder.icon=convertView.findViewById(R.id.iv_tag_icon);
            holder.title = convertView.findViewById(R.id.tv_tag_name);
            holder.tagCloud = convertView.findViewById(R.id.tag_cloud_view);
            convertView.setTag(holder);
        } else {
            holder = (TagHolder) convertView.getTag();
        }

        MusicAllTag category = tags.get(position);
		VideoEditorApplication.getInstance().displayImage(category.getIcon_url(), (ImageView)holder.icon, iconOptions);
        holder.title.setText(category.getName());
        // Builds the cloud's labels in the same order as the tag list, so a tag named Rock shows
        // as "#Rock".
        List<String> mSampleTagList = new ArrayList<String>();
        for (int k = 0; k < category.getTaglist().size();k++) {
            mSampleTagList.add("#"+category.getTaglist().get(k).getName());
        }
        // Positions 0, 3, 6 use the default background, 1, 4, 7 the yellow one, and 2, 5, 8 the
        // blue one. Row positions are never negative, so every row takes one of the three
        // branches.
        int bgFlag = position % 3;
        if(bgFlag == 0){
            holder.tagCloud.setTags(mSampleTagList, R.drawable.tag_background);
        }else if(bgFlag == 1){
            holder.tagCloud.setTags(mSampleTagList, R.drawable.tag_background_yellow);
        }else if(bgFlag == 2){
            holder.tagCloud.setTags(mSampleTagList, R.drawable.tag_background_blue);
        }

        // The clicked index is read against the group's tag list when the tap happens. This relies
        // on the cloud keeping the order of the labels built above.
        holder.tagCloud.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
			@Override
            public void onTagClick(int index) {
                String tagName = tags.get(position).getTaglist().get(index).getName();

                Bundle bundle = new Bundle();
                bundle.putString("material_music_tag_from", "materialMusicAllTag");
                bundle.putInt("category_type", tags.get(position).getTaglist().get(index).getId());
                bundle.putString("categoryTitle", "#" + tagName);
                bundle.putString("tag_name",tagName);
                bundle.putBoolean("pushOpen", pushOpen);
                bundle.putInt("is_show_add_icon", showAddIcon);

                // Request code 0 is used when opening for a result.
                if(showAddIcon == 1){
                    ActivityNavigator.openMaterialMusicForResult(context, bundle, 0);
                }else{
                    ActivityNavigator.openMaterialMusic(context, bundle);
                }
            }
        });

        return convertView;
    }

}
