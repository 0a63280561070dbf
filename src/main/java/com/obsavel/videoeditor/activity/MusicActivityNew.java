package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obsavel.vcamera.R;

import app.log.AppLog;
import app.music.LocalMusicFragment;
import app.music.MusicInfo;
import app.util.BottomMusicDialog;

/**
 * The music picker: three pages of songs (downloaded materials with the preloaded songs, the
 * device's library, the recently used ones), one shared player. The song chosen in the bottom
 * player, or brought back from the material store, is this screen's result, a SoundEntity in
 * "item".
 */
public class MusicActivityNew extends BaseActivity implements BottomMusicDialog.ResultListener {
    /** the song picked in another app, parsed by the device page */
    public static MusicInfo pendingMusic;
    public static boolean isSelectFileAudio;

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private LocalMusicFragment[] pages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_new);
        pages = new LocalMusicFragment[]{new LocalMusicFragment(this, mediaPlayer, 0),
                new LocalMusicFragment(this, mediaPlayer, 1), new LocalMusicFragment(this, mediaPlayer, 2)};
        final String[] titles = getResources().getStringArray(R.array.music_pages);
        ViewPager pager = findViewById(R.id.vp_music);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isSelectFileAudio) {
            isSelectFileAudio = false;
            pages[1].playSelectedMusic(pendingMusic);
        }
    }

    /**
     * resultCode 1: a song tapped, a MusicInfo in "item", which the shared player plays before the
     * bottom player shows it; resultCode 2: the bottom player's choice, a SoundEntity in "item"
     */
    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1) {
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(((MusicInfo) data.getSerializableExtra("item")).path);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (Exception e) {
                AppLog.error("MusicActivityNew", "play: " + e);
            }
        } else if (resultCode == 2) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /** 1003: a song chosen in the material store */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1003 && resultCode == RESULT_OK && data != null) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        mediaPlayer.release();
        super.onDestroy();
    }
}
