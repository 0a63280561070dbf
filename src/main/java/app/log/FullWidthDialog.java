/*
 * Sizes a dialog window to the screen width minus the dialog margin on each side, halved on
 * tablets when asked. Every setContentView variant reapplies this after the content is set.
 */
package app.log;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.util.DeviceUtil;

import com.obsavel.vcamera.R;

public class FullWidthDialog extends Dialog {

    public FullWidthDialog(Context context, int theme) {
        super(context, theme);
    }


    public void fitWidth(Dialog dialog) {
        setDialogWidth(dialog, true);
    }

    public void setDialogWidth(Dialog dialog, boolean onPadHalfScreen) {
        final Context context = dialog.getContext();
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int margin = context.getResources().getDimensionPixelSize(R.dimen.dialog_margin_size);

        // A 1080 px screen with a 40 px margin gives 1000 px, or 500 px on a tablet with halving.
        // fitWidth always asks for halving.
        int width = screenWidth - 2 * margin;
        if (DeviceUtil.isTablet(context) && onPadHalfScreen) {
            width /= 2;
        }
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = width;
        dialog.getWindow().setAttributes(params);
    }

    @Override
    public void setContentView(int layoutID) {
        super.setContentView(layoutID);
        fitWidth(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        fitWidth(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        fitWidth(this);
    }

}
