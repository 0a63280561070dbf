package album.folder;

import android.util.SparseArray;

/**
 * Makes, and keeps, the album screen for each index AlbumActivity opens: 1 folders, 2 moments,
 * 3 favourites, 7 a folder's media, 8 the folder picker of copy and move, 9 the viewer, 10 a
 * moment's media. The other drawer items are no screens here.
 */
public class FragmentFactory {
    private static final FragmentFactory INSTANCE = new FragmentFactory();
    private final SparseArray<BaseFragment> fragments = new SparseArray<>();

    public static FragmentFactory getInstance() {
        return INSTANCE;
    }

    public BaseFragment createFragment(int index) {
        BaseFragment fragment = fragments.get(index);
        if (fragment != null) {
            return fragment;
        }
        switch (index) {
            case 1:
            case 2:
                fragment = new FolderGridFragment();
                break;
            case 3:
            case 7:
            case 10:
                fragment = new MediaGridFragment();
                break;
            case 8:
                fragment = new FolderPickerFragment();
                break;
            case 9:
                fragment = new ImageDetailFragment();
                break;
            default:
                return null;
        }
        fragment.fragmentId = index;
        fragments.put(index, fragment);
        return fragment;
    }

    public void clear() {
        fragments.clear();
    }
}
