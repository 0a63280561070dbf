/*
 * Finishes a confirmed delete. On success it removes the item from the favourite and image
 * records, sets AppState.deleteFlag, and posts RefreshAfterDeleteRunnable to the fragment's
 * handler to drop the page. On failure it does nothing, so the list and the pager stay unchanged.
 */
package album.folder;

import app.album.AlbumDbManager;
import app.album.ResultCallback;
import java.util.List;
import common.AppState;

class DeleteCallback implements ResultCallback {
    final ConfirmDeleteListener confirmDeleteListener;
    final List list;

    DeleteCallback(ConfirmDeleteListener confirmDeleteListener, List list) {
        this.confirmDeleteListener = confirmDeleteListener;
        this.list = list;
    }

    @Override
    public void onSuccess(Object obj1, Object obj2) {
        AlbumDbManager.getInstance().deleteFavourites(list);
        AlbumDbManager.getInstance().deleteImages(list, true, confirmDeleteListener.deleteClickListener.fragment.hostActivity);
        AppState.deleteFlag = 1;
        // Posting defers the page removal until after this method returns, and the size check
        // below depends on that order.
        confirmDeleteListener.deleteClickListener.fragment.handler.post(new RefreshAfterDeleteRunnable(this));
        // This check runs before the posted refresh removes the item, so one item left means the
        // deleted one was the last.
        if(confirmDeleteListener.deleteClickListener.fragment.fromCamera && confirmDeleteListener.deleteClickListener.fragment.pagerAdapter.imageList.size() == 1) {
            confirmDeleteListener.deleteClickListener.fragment.hostActivity.onBackPressed();
        }
    }

    @Override
    public void onFailure() {
    }
}
