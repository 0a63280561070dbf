/*
 * Lets the user type a report and sends it to the server along with device and app details. The
 * commit button trims the text and rejects empty or over-200-character input with a toast.
 * submitReport then wraps the text with buildReportJson and passes it to ApiClient, and the result
 * listener posts back through a shared Handler to show a success or failure dialog. onDestroy
 * drops posts still queued at that point.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obsavel.vcamera.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.network.ApiClient;
import com.obsavel.videoeditor.network.HttpRequest;
import app.log.ToastHelper;
import app.util.DeviceUtil;
import app.util.DialogFactory;
import com.obsavel.enjoystatisticssdk.EnjoyStaInternal;

import org.json.JSONObject;

public class UserReportActivity extends BaseActivity {

    private Context context;
    private Toolbar toolbar;

    private EditText contentEdit;
    private Button commitButton;
    final String tag = "UserReportActivity";

    /**
     * Created while the activity is constructed on the main thread, so runnables posted from the
     * network callbacks run on the UI thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_report_activity);
        context = this;
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("举报");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        contentEdit = findViewById(R.id.et_report_content);
        commitButton = findViewById(R.id.btn_commit_report);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because the text is trimmed first, whitespace-only input counts as empty and the
                // 200 limit applies to the trimmed length.
                String content = contentEdit.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastHelper.showText("输入内容不能为空");
                    return;
                }
                if (content.length() > 200) {
                    ToastHelper.showText("内容数量不能超过200个");
                    return;
                }
                submitReport(content);
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * jsonStr holds the plain report text, which becomes the reportContent field.
     */
    public void submitReport(String jsonStr) {
        ApiClient.submitReport(buildReportJson(context,jsonStr), new HttpRequest.ResultListener() {
            @Override
            public void onSuccess(Object data) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showMessageDialog(context.getString(R.string.user_report_success));
                        // The field is cleared only on success, so after a failure the same text
                        // can be sent again.
                        contentEdit.setText("");
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showMessageDialog(context.getString(R.string.user_report_fail));
                    }
                });
            }
        });
    }

    /**
     * 显示提示对话框
     *
     * @param message
     */
    private void showMessageDialog(String message) {
        DialogFactory.showOkTipsDialog(context, "温馨提示", message, true, false, "");
    }

    /**
     * Fixed userId 0 and osType 1 go in with the report text, device and app details, the
     * statistics uuid and the channel; the version code appears under both appVerCode and
     * versionCode. Any exception makes it return null rather than a partial string.
     */
    public static String buildReportJson(Context context,String jsonStr){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", 0);
            jsonObject.put("reportContent",jsonStr);
            jsonObject.put("osVersion", DeviceUtil.getAndroidVersionName());
            jsonObject.put("phoneModel", DeviceUtil.getDeviceModel());
            jsonObject.put("appVersion", DeviceUtil.getVersionName(context));
            jsonObject.put("appVerCode", DeviceUtil.getVersionCode(context));
            jsonObject.put("uuId", EnjoyStaInternal.getInstance().getUuid(true));
            jsonObject.put("osType", 1);
            jsonObject.put("pkgName", context.getPackageName());
            jsonObject.put("channelName", VideoEditorApplication.channelName);
            jsonObject.put("versionCode", DeviceUtil.getVersionCode(context));
            jsonObject.put("lang", DeviceUtil.getLanguage());
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Passing null removes every pending callback on this handler, so queued dialog
            // runnables do not run after destruction.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
