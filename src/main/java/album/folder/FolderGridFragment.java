package album.folder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obsavel.album.vo.ImageInfo;
import com.obsavel.album.vo.MomentsInfo;
import com.obsavel.vcamera.R;

import java.util.ArrayList;
import java.util.List;

import app.album.AlbumDbManager;
import app.album.AlbumManager;
import app.album.CollageBuilder;
import app.album.ResultCallback;
import app.album.adapter.FolderAdapter;

/**
 * The album's folders (index 1), or its moments (index 2, one day's media each, shown by its
 * collage). A folder opens its media (7), a moment its day's media (10).
 */
public class FolderGridFragment extends BaseFragment {
    private FolderAdapter adapter;
    private List<MomentsInfo> moments;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.album_fragment_folder, container, false);
        GridView grid = rootView.findViewById(R.id.gridView);
        adapter = new FolderAdapter(hostActivity, this);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle arguments = new Bundle();
                if (fragmentId == 2) {
                    arguments.putParcelable("moment", moments.get(position));
                    hostActivity.changeFragment(10, arguments, true, 2);
                } else {
                    arguments.putParcelable("folder", adapter.folders.get(position));
                    arguments.putBoolean("isFromCameraActivity", hostActivity.isFromCameraActivity);
                    hostActivity.changeFragment(7, arguments, true, 2);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        hostActivity.setTopSpaceVisible(true);
        hostActivity.getToolbar().setTitle(fragmentId == 2 ? R.string.album_moments : R.string.album_folders);
        if (fragmentId == 2) {
            moments = AlbumDbManager.getInstance().queryMoments();
            List<ImageInfo> covers = new ArrayList<>();
            for (MomentsInfo moment : moments) {
                ImageInfo cover = new ImageInfo();
                cover.name = moment.dateStr;
                cover.count = moment.imageCount;
                cover.coverPath = CollageBuilder.getMomentCoverPath(moment.dateStr);
                covers.add(cover);
            }
            adapter.setFolders(covers);
            return;
        }
        AlbumManager.getInstance().loadAlbums(hostActivity, true, new ResultCallback() {
            @Override
            public void onSuccess(Object data, Object data2) {
                adapter.setFolders((List<ImageInfo>) data);
            }

            @Override
            public void onFailure() {
            }
        });
    }
}
