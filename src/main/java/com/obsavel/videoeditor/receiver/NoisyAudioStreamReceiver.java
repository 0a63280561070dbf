/*
 * Turns an audio-becoming-noisy broadcast, such as headphones being unplugged, into a stop request
 * for PlayService.
 */
package com.obsavel.videoeditor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obsavel.videoeditor.music.PlayService;

public class NoisyAudioStreamReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // No bean extra is attached, so PlayService stops whichever track is current.
        PlayService.sendAction(context, "com.obsavel.videoeditor.ACTION_MEDIA_MUSIC_STOP");

    }


}
