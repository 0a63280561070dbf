package album.folder;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.obsavel.album.activity.AlbumActivity;

/**
 * A screen of the album, shown by AlbumActivity in its content view and made by
 * {@link FragmentFactory} for its index.
 */
public abstract class BaseFragment extends Fragment {

    /** the album screen that shows this fragment */
    protected AlbumActivity hostActivity;
    protected View rootView;
    /** the index FragmentFactory made this fragment for */
    public int fragmentId;
    /** true while items are being picked (a long press on the grid) */
    public boolean selectionMode;
    /** the picture the detail screen grows from */
    public ImageView selectedImageView;

    protected abstract View createView(LayoutInflater inflater, ViewGroup container);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = (AlbumActivity) context;
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container);
    }

    public void exitSelectionMode() {
        selectionMode = false;
    }
}
