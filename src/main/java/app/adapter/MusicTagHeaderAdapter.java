/*
 * Binds a RecyclerView strip of music tags. The first position gets its own selector, its plain
 * name and black text. Every later tag is shown as "#name" in white on a different selector.
 * Clicks reach an OnTagClickListener with the item view and its current position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obsavel.vcamera.R;
import com.obsavel.videoeditor.gsonentity.MusicTag;

import java.util.List;

/**
 * 音乐标签头适配器
 */
public class MusicTagHeaderAdapter extends RecyclerView.Adapter<MusicTagHeaderAdapter.TagHeaderHolder> {

	private final Context context;
    private List<MusicTag> tags;

    private LayoutInflater inflater;

	public MusicTagHeaderAdapter(Context context) {
		this.context=context;
		this.inflater=LayoutInflater.from(context);
	}

	@Override
    public TagHeaderHolder onCreateViewHolder(
			ViewGroup parent, int viewType) {
			View view = inflater.inflate(R.layout.adapter_music_tag_header, parent,
						false);
		TagHeaderHolder holder = new TagHeaderHolder(view);
		// The holder is stored as the view's tag here, and again on itemView at bind time.
		view.setTag(holder);
		return holder;
	}

	@Override
    public void onBindViewHolder(TagHeaderHolder holder,
                                 int position) {
		holder.itemView.setTag(holder);
        // Rows are bound only after setTags, because getItemCount returns 0 while the list is
        // null.
        MusicTag tag = tags.get(position);
		if (position == 0) {
			holder.tagLayout
					.setBackgroundResource(R.drawable.selector_material_music_all_tag);
			holder.tagView.setText(tag.getName());
			holder.tagView.setTextColor(context.getResources().getColor(R.color.black));
		} else{
			holder.tagLayout.setBackgroundResource(R.drawable.selector_material_music_tag);
			holder.tagView.setText("#" + tag.getName());
			holder.tagView.setTextColor(context.getResources().getColor(R.color.white));
		}
		// Stores the bound MusicTag on the tag layout so it can be read back from that view.
		holder.tagLayout.setTag(tag);
        attachClickListener(holder);

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemCount() {
		return tags == null ? 0 : tags.size();
	}

    public class TagHeaderHolder extends RecyclerView.ViewHolder {
		/*
		 * 显示当前标签
		 */
		public TextView tagView;
		/*
		 * item根layout内的标签layout，包含标签文字
		 */
		public RelativeLayout tagLayout;

        public TagHeaderHolder(View itemView) {
            super(itemView);
            tagLayout = itemView.findViewById(R.id.rl_tag);
            tagView = itemView.findViewById(R.id.tv_tag);
        }
	}

	public void setTags(List<MusicTag> tags) {

		this.tags = tags;
		this.notifyDataSetChanged();
	}

    // 点击事件处理
    private OnTagClickListener listener;

    /**
     * Only rows bound after this call get a click handler; rows already bound need to be bound
     * again.
     */
    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    public interface OnTagClickListener {
        void onTagClick(View view, int position);
    }

    /**
     * Does nothing without a listener, so rows bound before one is set do not respond to clicks.
     */
    protected void attachClickListener(final TagHeaderHolder holder) {
        if (listener == null)
            return;

        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the layout position at click time rather than the position captured at bind
                // time.
                int pos = holder.getLayoutPosition();
                listener.onTagClick(holder.itemView, pos);
            }
        });
    }

}
