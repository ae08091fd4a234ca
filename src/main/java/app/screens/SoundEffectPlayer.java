/*
 * Loops a single sound resource through a SoundPool. The constructor sets the volume from the
 * music stream's current level, starts loading, and begins playback once loading succeeds. pause,
 * resume and stop act on the stream id from the last play() call, and return early while it is 0.
 * unload frees the sample and releases the pool.
 */
package app.screens;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundEffectPlayer {
    private SoundPool soundPool;
    private int streamId;
    private int soundID;
    private float volume;

    public void unload() {
        soundPool.unload(soundID);
        soundPool.release();
    }

    public SoundEffectPlayer(Context context, int soundResId) {
        AudioAttributes audioAttributes =  new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_MEDIA).build();
        soundPool = new SoundPool.Builder().setMaxStreams(4).setAudioAttributes(audioAttributes).build();

        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        float actualVolume = (float) am.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = (float) am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The ratio is used for both channels. For example, level 6 of 15 gives 0.4.
        volume = actualVolume / maxVolume;

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // SoundPool reports status 0 for a successful load. Any other status leaves the
                // sound silent.
                if (status == 0) {
                    play();
                }
            }
        });
        // load returns the sample id at once while decoding continues, and the listener above then
        // starts playback.
        soundID = soundPool.load(context.getApplicationContext(), soundResId, 1);
    }


    public void pause() {
        if (streamId==0) return;
        soundPool.pause(streamId);
    }

    public void play() {
        // A loop value of -1 repeats the sound until stopped. Priority is 0 and the rate is 1
        // (normal speed). A failed play returns 0, so the guards in pause, resume and stop skip
        // it.
        streamId = soundPool.play(soundID, volume, volume, 0, -1, 1f);
    }

    public void resume() {
        if (streamId==0) return;
        soundPool.resume(streamId);
    }

    /**
     * @param progress
     * tracking volume(0-100 in percents)
     */
    public void setVolumePercent(int progress) {
        // Maps 0–100 to 0.0–1.0, so 45 becomes 0.45. The value is also kept for the next play().
        this.volume = progress/100f;
        soundPool.setVolume(streamId, this.volume,this.volume);

    }


    public void stop() {
        if (streamId==0) return;
        soundPool.stop(streamId);
    }

}
