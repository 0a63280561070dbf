package album.folder;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obsavel.album.vo.ImageDetailInfo;
import com.obsavel.album.vo.ImageInfo;
import com.obsavel.album.vo.MomentsInfo;
import com.obsavel.vcamera.R;

import java.util.ArrayList;
import java.util.List;

import app.album.AlbumDbManager;
import app.album.AlbumManager;
import app.album.ResultCallback;
import app.album.adapter.MediaGridAdapter;

/**
 * The media of a folder (index 7), the favourites (3) or a moment (10). A tap opens the viewer
 * (9); a long press starts picking media to copy or move to another folder (8).
 */
public class MediaGridFragment extends BaseFragment {
    private MediaGridAdapter adapter;
    private GridView grid;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.album_fragment_media, container, false);
        grid = rootView.findViewById(R.id.gridView);
        adapter = new MediaGridAdapter(hostActivity, this);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (selectionMode) {
                    ImageDetailInfo info = adapter.items.get(position);
                    info.selectState = info.selectState == 1 ? 0 : 1;
                    adapter.notifyDataSetChanged();
                    return;
                }
                selectedImageView = view.findViewById(R.id.picView);
                // the viewer's own list: a delete takes the item out of it on the main thread,
                // while AlbumManager takes it out of the folder's list on its worker
                ImageDetailFragment.pendingImages = new ArrayList<>(adapter.items);
                Bundle arguments = new Bundle();
                arguments.putString("type", fragmentId == 3 ? "favourite" : fragmentId == 10 ? "moment" : "folder");
                arguments.putParcelable("folder", getArguments() != null ? getArguments().getParcelable("folder") : null);
                arguments.putInt("position", position);
                arguments.putBoolean("isFromCameraActivity", hostActivity.isFromCameraActivity);
                arguments.putString("transitionName", "transitionName" + position);
                hostActivity.changeFragment(9, arguments, true, 2);
            }
        });
        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                selectionMode = true;
                adapter.items.get(position).selectState = 1;
                adapter.notifyDataSetChanged();
                hostActivity.invalidateOptionsMenu();
                return true;
            }
        });
        return rootView;
    }

    @Override
    public void exitSelectionMode() {
        super.exitSelectionMode();
        for (ImageDetailInfo info : adapter.items) {
            info.selectState = 0;
        }
        adapter.notifyDataSetChanged();
        hostActivity.invalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (selectionMode) {
            inflater.inflate(R.menu.album_menu_select, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.action_copy && item.getItemId() != R.id.action_move) {
            return super.onOptionsItemSelected(item);
        }
        ArrayList<ImageDetailInfo> picked = new ArrayList<>();
        for (ImageDetailInfo info : adapter.items) {
            if (info.selectState == 1) {
                picked.add(info);
            }
        }
        exitSelectionMode();
        Bundle arguments = new Bundle();
        arguments.putParcelableArrayList("images", picked);
        arguments.putString("type", item.getItemId() == R.id.action_copy ? "copy" : "move");
        hostActivity.changeFragment(8, arguments, true, 2);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        hostActivity.setTopSpaceVisible(true);
        hostActivity.setNavigationIconRes(R.drawable.ic_back_black);
        hostActivity.setToolbarTitleColor(R.color.black);
        hostActivity.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        hostActivity.getToolbar().setVisibility(View.VISIBLE);
        if (fragmentId == 3) {
            hostActivity.getToolbar().setTitle(R.string.album_favourites);
            AlbumDbManager.getInstance().queryFavouriteDetails(new ResultCallback() {
                @Override
                public void onSuccess(Object data, Object data2) {
                    adapter.setItems((List<ImageDetailInfo>) data);
                }

                @Override
                public void onFailure() {
                }
            });
        } else if (fragmentId == 10) {
            MomentsInfo moment = getArguments().getParcelable("moment");
            hostActivity.getToolbar().setTitle(moment.dateStr);
            adapter.setItems(AlbumDbManager.getInstance().queryDetailsByDate(moment.dateStr, false));
        } else {
            ImageInfo folder = getArguments().getParcelable("folder");
            hostActivity.getToolbar().setTitle(folder.name);
            AlbumManager.getInstance().loadAlbumDetails(folder.path, new ResultCallback() {
                @Override
                public void onSuccess(Object data, Object data2) {
                    adapter.setItems((List<ImageDetailInfo>) data);
                }

                @Override
                public void onFailure() {
                }
            });
        }
    }
}
