package com.obsavel.album.activity;

import com.obsavel.album.vo.ImageDetailInfo;

import java.io.File;
import java.util.List;

import app.album.AlbumDbManager;
import app.album.ResultCallback;
import common.AppState;

/**
 * Runs after deletion succeeds: drops the item from the database and disk, then rebuilds the
 * pager.
 */
class ImageDetailActivity$DeleteClickListener$DeleteConfirmListener$DeleteCallback
        implements
        ResultCallback
{
    public void onSuccess(Object object1, Object object2) {
        AlbumDbManager.getInstance().deleteDetailPaths(this.images);
        AlbumDbManager.getInstance().deleteImages(this.images, true, this.confirmListener.clickListener.activity);
        File f = new File(this.confirmListener.info.path);
        // The file is removed here too in case deleteImages left it on disk.
        if (f.exists()) {
            f.delete();
        }
        AppState.deleteFlag = 1;
        this.confirmListener.clickListener.activity.viewPager.removeAllViews();
        int position = 0;
        // Deleting the only item leaves through onBackPressed, which from the camera also closes
        // the album.
        if (this.confirmListener.clickListener.activity.adapter.imageList.size() == 1) {
            this.confirmListener.clickListener.activity.onBackPressed();
        } else if (this.confirmListener.position != 0) {
            // Same neighbour choice as unfavouriting: the last item moves back one, a middle item
            // forward one, index 0 stays at 0.
            if (this.confirmListener.position == this.confirmListener.clickListener.activity.adapter.imageList
                    .size() - 1) {
                position = this.confirmListener.position - 1;
            } else if (this.confirmListener.position < this.confirmListener.clickListener.activity.adapter.imageList
                    .size() - 1) {
                position = this.confirmListener.position + 1;
            }
        }
        this.confirmListener.clickListener.activity.adapter.imageList.remove(this.confirmListener.info);
        this.confirmListener.clickListener.activity.viewPager.setAdapter(this.confirmListener.clickListener.activity.adapter);
        this.confirmListener.clickListener.activity.viewPager.setCurrentItem(position);
    }

    public void onFailure() {
    }

    ImageDetailActivity$DeleteClickListener$DeleteConfirmListener$DeleteCallback(
            ImageDetailActivity$DeleteClickListener$DeleteConfirmListener paramDeleteConfirmListener,
            List<ImageDetailInfo> paramList) {
        this.confirmListener = paramDeleteConfirmListener;
        this.images = paramList;
    }

    final ImageDetailActivity$DeleteClickListener$DeleteConfirmListener confirmListener;
    final List<ImageDetailInfo> images;
}
