package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.camera.media.TimelineController;
import app.camera.media.VideoCreator;
import app.camera.store.PreviewView;

import com.obsavel.vcamera.R;

import org.dradelor.videoeditor.database.MediaDatabase;

import java.io.File;

/**
 * The exported slideshow: shown, and sent to other apps with a share intent. Export type "2"
 * brings the finished file ("path"); type "4" brings the project ("serializableImgData"), which is
 * exported here at the chosen quality and size first.
 */
public class ShareActivity extends BaseActivity {
    private TextView fileText;
    private ProgressBar progressBar;
    private View shareButton;
    private String path;
    private PreviewView player;

    /** the engine's export progress: 22 running, 23 failed, 24 done */
    private final Handler exportHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 22) {
                progressBar.setProgress(msg.getData().getInt("progress"));
            } else if (msg.what == 23) {
                showFile(null);
            } else if (msg.what == 24) {
                showFile(VideoCreator.outputPath);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        fileText = findViewById(R.id.tv_share_file);
        progressBar = findViewById(R.id.pb_share_export);
        shareButton = findViewById(R.id.bt_share);
        shareButton.setOnClickListener(v -> share());
        Intent intent = getIntent();
        if ("4".equals(intent.getStringExtra("exporttype"))) {
            export((MediaDatabase) intent.getSerializableExtra("serializableImgData"), intent.getIntExtra("exportvideoquality", 1),
                    intent.getIntExtra("glViewWidth", 0), intent.getIntExtra("glViewHeight", 0));
        } else {
            showFile(intent.getStringExtra("path"));
        }
    }

    /** Renders the project in output mode; the engine reports through exportHandler. */
    private void export(MediaDatabase project, final int quality, final int width, final int height) {
        shareButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        fileText.setText(R.string.export_running);
        player = new PreviewView(this, exportHandler);
        ((FrameLayout) findViewById(R.id.fl_share_render)).addView(player.getRenderView());
        TimelineController timeline = new TimelineController(this, player, exportHandler);
        timeline.setMediaDatabase(project);
        timeline.resetData(true, 0);
        new Thread(() -> player.beginOutput(quality, width, height)).start();
    }

    private void showFile(String file) {
        path = file;
        progressBar.setVisibility(View.GONE);
        boolean exists = file != null && new File(file).exists();
        fileText.setText(exists ? file : getString(R.string.export_failed));
        shareButton.setEnabled(exists);
    }

    private void share() {
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(path));
        Intent send = new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(send, getString(R.string.share)));
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            player.destroy();
        }
        super.onDestroy();
    }
}
