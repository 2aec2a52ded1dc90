/*
 * Plays one sound resource at full music-stream volume. playSound saves the current volume, raises
 * it to the maximum and starts playback. The completion listener then restores the saved volume
 * and releases the player.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

public class SoundPlayerService {

    private AudioManager audioManager;
    private Context context;
    private MediaPlayer mediaPlayer;
    /**
     * Music-stream volume saved just before it is raised, and written back on completion.
     */
    private int volume;
    private int resourceId;

    public SoundPlayerService(Context context, int resourceId) {
        this.context = context;
        this.resourceId = resourceId;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.mediaPlayer = MediaPlayer.create(context, resourceId);
        this.mediaPlayer.setOnCompletionListener(this.getOnCompletionListener());
    }

    private void start() {
        this.mediaPlayer.start();
        Log.i("uMov","Audio " + resourceId + " start.");
    }

    private void release() {
        this.mediaPlayer.release();
        Log.i("uMov","Audio " + resourceId + " release.");
    }

    public void playSound() {
        try {
            this.configureMaxVolume();
            this.start();
        } catch (Exception exception) {
            Log.i("uMov" , "Erro ao executar sinal sonoro.");
        }
    }

    private void configureMaxVolume() {
        this.volume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Flags value 0 changes the volume without showing any volume UI or playing a feedback
        // sound.
        this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
    }

    private MediaPlayer.OnCompletionListener getOnCompletionListener() {
        return new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The volume is restored before the player is released; both happen once, when
                // playback completes.
                this.restoreVolume();
                release();
            }

            private void restoreVolume() {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            }
        };
    }
}
