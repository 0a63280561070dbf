/*
 * Shows a dialog filled with the app name, the installed version name and the about text, and
 * closes it on the OK button. The constructor sets the layout before reading the version, because
 * loadVersionInfo looks up views that exist only after setContentView.
 */
package app.dialog;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import app.log.FullWidthDialog;

import com.obsavel.vcamera.R;

public class AboutDialog extends FullWidthDialog {

    private Context context;

    public AboutDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.about_activity);
        this.context = context;
        loadVersionInfo();
        findViewById(R.id.bt_dialog_ok).setOnClickListener(createOkClickListener());
    }

    /**
     * Reads this package's own versionName. If the package lookup fails, the stack trace is
     * printed and both text views keep whatever text the layout gave them.
     */
    public void loadVersionInfo() {
        try {
            Context ctx = context.getApplicationContext();
            PackageManager pm = ctx.getPackageManager();
            // The GET_CONFIGURATIONS flag is passed through unchanged; only versionName is read from
            // the result.
            final PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            TextView tx1 = findViewById(R.id.about_tx1);
            TextView tx3 = findViewById(R.id.about_tx3);
            tx1.setText(context.getResources().getString(R.string.app_name) + " " + pi.versionName);
            tx3.setText(context.getResources().getString(R.string.about_content));
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * The listener calls cancel(), so any cancel listener set on the dialog runs as well.
     */
    private View.OnClickListener createOkClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        };
    }

}
