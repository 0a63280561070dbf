/*
 * Handles a tap on the delete button. It takes the item on the pager's current page, refuses it
 * with a toast on API 19 and above when the file lies outside the external storage root, and
 * otherwise opens a confirm dialog that shows the item's size in megabytes. The confirm button
 * gets a ConfirmDeleteListener that carries this listener, the item and its index, and the later
 * delete steps read these back.
 */
package album.folder;

import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import app.log.AppLog;
import app.util.DialogFactory;
import com.obsavel.album.vo.ImageDetailInfo;
import com.obsavel.vcamera.R;

import java.io.File;
import java.text.DecimalFormat;
import common.AppState;

class DeleteClickListener implements View.OnClickListener {
    final ImageDetailFragment fragment;

    DeleteClickListener(ImageDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AppState.lastClickTime = System.currentTimeMillis();
        int position = fragment.viewPager.getCurrentItem();
        AppLog.info(null, "onClick_" + position);
        // A missing or empty list ends the click before get(position) is reached.
        if (fragment.pagerAdapter == null || fragment.pagerAdapter.imageList == null || fragment.pagerAdapter.imageList.size() == 0)
            return;
        final ImageDetailInfo info = fragment.pagerAdapter.imageList.get(position);
        if (Build.VERSION.SDK_INT >= 19) {
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            if (!info.path.startsWith(file.getAbsolutePath())) {
                Toast.makeText(AppState.context, R.string.info_alert1, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        float size = 0;
        // Converts bytes to megabytes, formatted with one decimal: 1,572,864 bytes gives 1.5 and
        // 524,288 gives 0.5.
        size = info.size / 1024f / 1024f + size;
        String text = new DecimalFormat("##0.0").format(size);
        String title = "";
        String content = String.format(fragment.getResources().getString(R.string.info_delete4), "1", text);
        String left = fragment.getString(R.string.btn_delete);
        DialogFactory.showTipsDialog(fragment.hostActivity,
                title, content, left, null, false, false, new ConfirmDeleteListener(this, info, position), null, null, false);
    }
}
