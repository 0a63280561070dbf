/*
 * Playback callbacks for a music preview: buffering, progress, pause and resume carry the song's
 * bean, while stop and completion report only its material id.
 */
package app.music.load;

import android.media.MediaPlayer;

import com.obsavel.videoeditor.gsonentity.MusicInfoBean;

/**
 * Told by PlayService how the music preview it plays goes.
 */
public interface MusicLoadListener {
    void onBufferingUpdate(MediaPlayer mp, MusicInfoBean musicInfoBean);

    void onProgress(MusicInfoBean musicInfoBean);

    void onPause(MusicInfoBean musicInfoBean);

    void onResume(MusicInfoBean musicInfoBean);

    void onStop(int materialId);

    void onComplete(int materialId);
}
