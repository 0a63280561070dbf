package com.obsavel.album.activity;

import app.log.AppLog;

import android.app.Activity;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import app.util.DialogFactory;

import com.obsavel.album.vo.ImageDetailInfo;
import com.obsavel.vcamera.R;

import java.text.DecimalFormat;

import common.AppState;

/**
 * Delete button: checks that the file can be deleted, then asks for confirmation and shows the
 * file size.
 */
class ImageDetailActivity$DeleteClickListener
        implements
        OnClickListener {
    public void onClick(View v) {
        AppState.lastClickTime = System.currentTimeMillis();
        int currentItem = this.activity.viewPager.getCurrentItem();
        AppLog.info(null, "onClick_" + currentItem);
        ImageDetailInfo info = this.activity.adapter.imageList.get(currentItem);
        // From API 19 only files under primary external storage may be deleted.
        if (Build.VERSION.SDK_INT >= 19) {
            String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            if (!info.path.startsWith(sdPath)) {
                Toast.makeText(this.activity, R.string.info_alert1, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        float size = 0.0F;
        // Bytes to megabytes with one decimal, e.g. 3145728 bytes shows as "3.0".
        size += info.size / 1024.0F / 1024.0F;
        DecimalFormat fnum = new DecimalFormat("##0.0");
        String dd = fnum.format(size);
        // The count is always "1" because only the current item is deleted.
        String message = String.format(this.activity.getResources().getString(R.string.info_delete4), "1", dd);
        Activity dialogActivity = this.activity;
        DialogFactory.showTipsDialog(dialogActivity, "", message, dialogActivity.getString(R.string.btn_delete), null, false, false, new ImageDetailActivity$DeleteClickListener$DeleteConfirmListener(this, info, currentItem), null, null, false);
    }

    ImageDetailActivity$DeleteClickListener(ImageDetailActivity paramImageDetailActivity) {
        this.activity = paramImageDetailActivity;
    }

    final ImageDetailActivity activity;

}
