/*
 * Lets the user pick the slideshow's music and sends the result back to the caller. The project
 * arrives in the "serializableImgData" extra and returns under the same key. The label starts with
 * the name of the project's first sound. Both the picker's result and the none choice replace the
 * pending sound, and only Done returns it with RESULT_OK.
 */
package com.obsavel.album.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.obsavel.vcamera.R;
import com.obsavel.videoeditor.activity.BaseActivity;
import com.obsavel.videoeditor.activity.MusicActivityNew;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;

/**
 * The slideshow's settings: its music, chosen in the music picker or none. Done gives the editor
 * the project and the sound ("sound"; named R.string.fm_sound_none for no music); back leaves it
 * as it was.
 */
public class SlideshowSetting extends BaseActivity {
    /**
     * Request code used to recognise the music picker's result.
     */
    private static final int REQUEST_MUSIC = 1;
    private MediaDatabase mediaDatabase;
    /**
     * Stays null until the user picks music or none.
     */
    private SoundEntity sound;
    private TextView musicText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slideshow_setting);
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        musicText = findViewById(R.id.tv_slide_music);
        if (mediaDatabase != null && mediaDatabase.getSoundList() != null && !mediaDatabase.getSoundList().isEmpty()) {
            musicText.setText(mediaDatabase.getSoundList().get(0).name);
        }
        findViewById(R.id.ll_slide_music).setOnClickListener(v ->
                startActivityForResult(new Intent(this, MusicActivityNew.class), REQUEST_MUSIC));
        findViewById(R.id.ll_slide_music_none).setOnClickListener(v -> {
            // A new SoundEntity that carries only this name stands for no music.
            sound = new SoundEntity();
            sound.name = getString(R.string.fm_sound_none);
            musicText.setText(sound.name);
        });
        findViewById(R.id.bt_slide_setting_done).setOnClickListener(v -> {
            Intent result = new Intent();
            result.putExtra("serializableImgData", mediaDatabase);
            // Null when the user chose nothing, so the caller gets no sound.
            result.putExtra("sound", sound);
            // Always false from this screen.
            result.putExtra("isClickUserVideoShow", false);
            setResult(RESULT_OK, result);
            finish();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MUSIC && resultCode == RESULT_OK && data != null) {
            // The picker returns the sound in the "item" extra. It replaces any earlier choice,
            // including none.
            sound = (SoundEntity) data.getSerializableExtra("item");
            musicText.setText(sound.name);
        }
    }
}
