package com.obsavel.album.activity;

import android.view.View;
import android.view.View.OnClickListener;

import app.album.AlbumManager;

import com.obsavel.album.vo.ImageDetailInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Confirm button of the delete dialog; it keeps the item and index that were current when the
 * dialog opened.
 */
class ImageDetailActivity$DeleteClickListener$DeleteConfirmListener
        implements
        OnClickListener
{
    ImageDetailActivity$DeleteClickListener$DeleteConfirmListener(ImageDetailActivity$DeleteClickListener paramDeleteClickListener,
                                                                  ImageDetailInfo paramImageDetailInfo, int paramInt) {
        this.clickListener = paramDeleteClickListener;
        this.info = paramImageDetailInfo;
        this.position = paramInt;
    }

    /**
     * Deletes one item, passing the same list on so the callback can remove the same entries from
     * the database.
     */
    public void onClick(View v) {
        List<ImageDetailInfo> list = new ArrayList<>();
        list.add(this.info);
        AlbumManager.getInstance().deleteImages(this.clickListener.activity, list, new ImageDetailActivity$DeleteClickListener$DeleteConfirmListener$DeleteCallback(this, list));
    }

    final ImageDetailActivity$DeleteClickListener clickListener;
    final ImageDetailInfo info;
    final int position;

}
