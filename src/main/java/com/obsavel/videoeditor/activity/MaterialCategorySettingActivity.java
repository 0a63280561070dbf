package com.obsavel.videoeditor.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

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
        ((Toolbar) findViewById(R.id.toolbar)).setTitle(R.string.material_music_setting);
        MaterialMusicSettingFragment fragment = MaterialMusicSettingFragment.newInstance(this, 7);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commitNow();
        fragment.setUserVisibleHint(true);
    }
}
