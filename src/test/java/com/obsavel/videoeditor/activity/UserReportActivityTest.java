/*
 * Sends a user report through UserReportActivity to CommunityServerStandIn. An empty report is
 * refused with a toast. A filled one is posted, thanked in a dialog and cleared from the input.
 * The last report the server received is then checked for its content, package name and a uuId
 * field.
 */
package com.obsavel.videoeditor.activity;

import static com.obsavel.videoeditor.activity.MusicActivityNewTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obsavel.vcamera.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CommunityServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class UserReportActivityTest {

    @Test
    public void aReportReachesTheServerAndIsThanked() throws Exception {
        CommunityServerStandIn.start();
        try (ActivityController<UserReportActivity> c = Robolectric.buildActivity(UserReportActivity.class).setup()) {
            UserReportActivity activity = c.get();
            activity.findViewById(R.id.btn_commit_report).performClick();
            // An empty field is refused before anything is sent; the refusal text is read from the
            // custom toast's tv_toast_content.
            assertEquals("输入内容不能为空", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_content)).getText().toString());

            ((EditText) activity.findViewById(R.id.et_report_content)).setText("The filter list is empty");
            activity.findViewById(R.id.btn_commit_report).performClick();
            // The thanks dialog appears only after background work completes, so waitFor idles the
            // looper until it shows.
            waitFor("thanked", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog thanks = ShadowDialog.getLatestDialog();
            assertEquals("Thank you, your report was sent.", ((TextView) thanks.findViewById(R.id.dialog_content_tip)).getText().toString());
            assertEquals("", ((EditText) activity.findViewById(R.id.et_report_content)).getText().toString());
        }
        List<JsonObject> reports = CommunityServerStandIn.reports();
        // The last report is taken because the server's list may also hold reports from earlier
        // tests.
        JsonObject report = reports.get(reports.size() - 1);
        assertEquals("The filter list is empty", report.get("reportContent").getAsString());
        assertEquals("com.obsavel.vcamera", report.get("pkgName").getAsString());
        assertTrue(report.has("uuId"));
    }
}
