/*
 * Builds a centred progress-wheel dialog with the custom style and layout. FLAG_DIM_BEHIND is set
 * with dimAmount 0, so the window behind is not darkened. create stores each new dialog in a
 * static field, replacing the previous one.
 */
package app.log;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

import com.obsavel.vcamera.R;

public class WheelProgressDialog extends Dialog {

    private Context context = null;
    private static WheelProgressDialog dialog = null;

    public WheelProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static WheelProgressDialog create(Context context) {
        dialog = new WheelProgressDialog(context, R.style.CustomProgressDialog);
        dialog.setContentView(R.layout.view_custom_progress_wheel);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.dimAmount = 0f;// 设置背景灰度为0
        layoutParams.gravity = Gravity.CENTER;//居中
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);//设置背景灰度
        return dialog;
    }
}
