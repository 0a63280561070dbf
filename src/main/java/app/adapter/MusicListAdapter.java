/*
 * Binds a list of MusicInfo records to rows of a list view, reusing inflated rows through a view
 * holder kept in each row's tag. getCount and getItem treat a null list as empty, and setItems
 * swaps the list and refreshes the view. Each row fills both a preload pair of texts and a local
 * pair from the same record; the play marker button is hidden and its click listener does nothing.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsavel.vcamera.R;

import java.util.ArrayList;

import app.music.MusicInfo;

public class MusicListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<MusicInfo> items;
	private int itemType;
	public MusicListAdapter(Context context, ArrayList<MusicInfo> items, int itemType){
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.itemType = itemType;
	}
	/**
	 * Replaces the list reference rather than copying it, then asks the view to redraw; passing
	 * null makes the list show no rows.
	 */
	public void setItems(ArrayList<MusicInfo> items){
		this.items = items;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list asks getView for no position and the
		// unguarded items.get in getView is not reached.
		if(this.items != null){
			return items.size();
		}
		else{
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if(this.items != null){
			return items.get(position);
		}
		else{
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across setItems calls.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MusicViewHolder holder;
		View view;
		// A new row is inflated only when there is no recycled view; recycled rows reuse the
		// holder stored in their tag, which skips the findViewById lookups.
		if (convertView == null) {
			holder = new MusicViewHolder();
			view = inflater.inflate(R.layout.adapter_single_music, null);
			holder.playMarkerButton = view.findViewById(R.id.bt_music_item_play_marker);
			holder.preloadLayout = view.findViewById(R.id.preload_lay);
			holder.preloadName = view.findViewById(R.id.tx_music_item_preload_name);
			holder.preloadTime = view.findViewById(R.id.tx_music_item_preload_time);
			holder.localLayout = view.findViewById(R.id.local_lay);
			holder.localName = view.findViewById(R.id.tx_music_item_local_name);
			holder.localArtistTime = view.findViewById(R.id.tx_music_item_local_artist_time);
		

			
			// Only new rows hide the button, and nothing here shows it again, so recycled rows
			// keep it hidden too.
			holder.playMarkerButton.setVisibility(View.GONE);
		
			
			view.setTag(holder);
		}
		else {
			view = convertView;
			holder = (MusicViewHolder)view.getTag();
		}
		MusicInfo item = items.get(position);
		holder.preloadName.setText(item.name);
		holder.preloadTime.setText(item.time);

		holder.localName.setText(item.name);
		// Joins artist and time with two spaces, e.g. artist "Band" and time "3:20" give "Band
		// 3:20".
		holder.localArtistTime.setText(String.format("%s  %s", item.artist, item.time));
		holder.playMarkerButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			}
		});
		return view;
	}
	
	private Context context;
	/**
	 * Caches a row's child views so a rebind only sets text and listeners.
	 */
	private class MusicViewHolder
	{
		Button playMarkerButton;
		
		LinearLayout preloadLayout;
		TextView preloadName;
		TextView preloadTime;
		
		LinearLayout localLayout;
		TextView localName;
		TextView localArtistTime;
	}
}
