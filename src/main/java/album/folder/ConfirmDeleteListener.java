/*
 * On the dialog's confirm tap, wraps the one chosen item in a list and asks AlbumManager to delete
 * it through the fragment's host activity. The same list object goes to DeleteCallback, so the
 * record deletions that follow cover exactly that item.
 */
package album.folder;

import android.view.View;

import app.album.AlbumManager;
import com.obsavel.album.vo.ImageDetailInfo;

import java.util.ArrayList;
import java.util.List;

class ConfirmDeleteListener implements View.OnClickListener {
    final DeleteClickListener deleteClickListener;
    final ImageDetailInfo info;
    final int position;

    ConfirmDeleteListener(DeleteClickListener deleteClickListener, ImageDetailInfo info, int position) {
        this.deleteClickListener = deleteClickListener;
        this.info = info;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        List list = new ArrayList();
        list.add(info);
        AlbumManager.getInstance().deleteImages(
                deleteClickListener.fragment.hostActivity,
                list, new DeleteCallback(this, list));
    }
}
