package com.obsavel.videoeditor.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.obsavel.vcamera.R;

import app.music.MaterialMusicSettingFragment;

/**
 * The downloaded music: listen to it, remove it.
 */
public class MaterialCategorySettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_fragment);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.material_music_setting);
        MaterialMusicSettingFragment fragment = MaterialMusicSettingFragment.newInstance(this, 7);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commitNow();
        fragment.setUserVisibleHint(true);
    }
}
