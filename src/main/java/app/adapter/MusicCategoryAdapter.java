/*
 * Shows music categories as a grid of square cells, each with the category name, a cover image and
 * a marker for new content. Data arrives through setCategories, which replaces the list, or
 * appendCategories, which adds to it; both refresh the grid. getView sizes every newly inflated
 * cell from the screen width and reuses cells through CategoryHolder. It shows the marker when a
 * category's version code is above its stored old code. When the old code is 0 it calls the
 * helper's saveCategoryVersion instead.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.log.DensityUtil;
import app.ralrivan.MaterialCategoryHelper;
import app.util.DeviceUtil;
import app.util.ImageLoaderHelper;
import app.image.DisplayOptions;

import com.obsavel.vcamera.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.MaterialCategory;

import java.util.List;

/**
 * 提供音乐分类列表，如：流行音乐等
 */
public class MusicCategoryAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<MaterialCategory> categories;
	private int columnCount;
	private Boolean enabled = false;

	/**
	 * Receives saveCategoryVersion calls from getView for categories whose old code is 0.
	 */
	private MaterialCategoryHelper categoryListener;
	private DisplayOptions iconOptions;

	public MusicCategoryAdapter(Context context, Boolean enabled,
								int columnCount, MaterialCategoryHelper categoryListener) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.columnCount = columnCount;
		this.enabled = enabled;
		this.categoryListener = categoryListener;

		iconOptions = ImageLoaderHelper.buildDisplayOptions(R.drawable.ic_load_bg, true, true, true);
	}

	/**
	 * A null argument is ignored. The first non-null list becomes the backing list itself, not a
	 * copy, so later appends add into the caller's list object.
	 */
	public void appendCategories(List<MaterialCategory> items) {
		if (items == null) {
			return;
		}
		if (categories == null) {
			categories = items;
			this.notifyDataSetChanged();
			return;
		}
		categories.addAll(items);
		this.notifyDataSetChanged();
	}

	/**
	 * Returns null only while no list has been set; an index outside the list throws from
	 * List.get.
	 */
	public MaterialCategory getItem(int i)
	{
		if (categories != null)
		{
			return categories.get(i);
		}

		return null;
	}



	public void setCategories(List<MaterialCategory> categories){
		this.categories = categories;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (categories != null)
			return categories.size();
		return 0;
	}

	/**
	 * Every row reports id 0, so ids cannot tell rows apart.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CategoryHolder holder;
		if (convertView == null) {
			holder = new CategoryHolder();
			// Inflated with no parent, so the layout's own root size is not applied; the sizes set
			// below replace it.
			convertView = inflater.inflate(R.layout.adapter_music_category, null);

			holder.container = convertView.findViewById(R.id.ll_material_music_category_item);
			holder.cardView = convertView.findViewById(R.id.fl_material_material_item);
			holder.itemLayout = convertView.findViewById(R.id.rl_material_material_item);
			holder.previewLayout = convertView.findViewById(R.id.fl_preview_material_item);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.tv_music_category_title);
			holder.coverView = (ImageView) convertView
					.findViewById(R.id.iv_music_category_cover);
			holder.markerView = (ImageView) convertView
					.findViewById(R.id.iv_music_category_marker);

			convertView.setTag(holder);

			// Two columns share the screen width less 30dp. For example, with a 1080px screen and
			// 30dp equal to 90px, each cell is (1080 - 90) / 2 = 495px wide and tall.
			int colWidth = (DeviceUtil.getScreenWidth(context) - DensityUtil.dpToPx(context, 30.0F)) / 2;
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(colWidth, colWidth);
			holder.container.setLayoutParams(param);

			// The preview square is the cell size less the resource margin on both sides; a 15px
			// margin on a 495px cell gives 465px.
			int itemMargin = DensityUtil.dpToPx(context, context.getResources().getInteger(R.integer.material_grid_margin2));
			int rectLen = colWidth - itemMargin * 2;
			RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(rectLen, rectLen);
			holder.previewLayout.setLayoutParams(param2);

			convertView.setTag(holder);
		} else {
			holder = (CategoryHolder) convertView.getTag();
		}

		// Never null here, because getCount returns 0 while the list is unset and getView is then
		// not called.
		MaterialCategory category = getItem(position);
		holder.titleView.setText(category.getName());

		// 封面
		VideoEditorApplication.getInstance().displayImage(category.getIcon_url(), (ImageView)holder.coverView, iconOptions);

		// Old code 0 means no version has been stored, so the marker stays hidden and the helper
		// is asked to save this version. Otherwise the marker shows only for a newer version:
		// version 3 over old 2 shows it, 2 over 2 hides it.
		if (category.getOld_code() == 0) {
			holder.markerView.setVisibility(View.GONE);
			categoryListener.saveCategoryVersion(category);
		}else{
			if (category.getVer_code() > category.getOld_code()) {
				holder.markerView.setVisibility(View.VISIBLE);
			}else{
				holder.markerView.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	class CategoryHolder{
		public LinearLayout container;
		public CardView cardView;
		public RelativeLayout itemLayout;
		public FrameLayout previewLayout;

		TextView titleView;
		ImageView coverView;
		ImageView markerView;
	}
}
