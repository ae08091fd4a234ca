/*
 * Reads sound settings from PreferenceStore under keys taken from string resources. Each setting
 * has its own default: the drink, goal-reached and present sounds are off, the ocean sound is on,
 * and notification volume is 30. The play methods create a MediaPlayer for one raw resource, set
 * its volume from the stored notification volume, and release the player when playback ends.
 * initNotificationVolume seeds that volume from the system music level, but only when no value is
 * stored yet.
 */
package app.screens;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import drink.water.reminder.aquarium.R;

import prefs.PreferenceStore;

public class SoundHelper {

    public static boolean isDrinkSoundEnabled(Context context) {
        return PreferenceStore.getBoolean(context.getString(R.string.settings_sound_drink_key), false);
    }

    public static int getNotificationVolume(Context context) {
        return PreferenceStore.getInt(context.getString(R.string.settings_notifications_sound_volume_key),30);
    }

    public static int getSystemVolumePercent(Context context) {

        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        float actualVolume = (float) am.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = (float) am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Gives a percentage of the music stream's maximum. For example, 7 of 15 gives 46.67,
        // which the cast below truncates to 46.
        float volume = actualVolume * 100 / maxVolume;

        return (int) volume;
    }

    public static boolean isGoalReachedSoundEnabled(Context context) {
        return PreferenceStore.getBoolean(context.getString(R.string.settings_sound_goalreached_key), false);
    }

    public static boolean isOceanSoundEnabled(Context context) {
        return PreferenceStore.getBoolean(context.getString(R.string.settings_sound_ocean_key), true);
    }

    private static void playSound(Context context, int soundResId) {

        // Each call gets its own player, so sounds started close together can overlap.
        MediaPlayer mediaPlayer = MediaPlayer.create(context.getApplicationContext(), soundResId);

        // This gives a logarithmic curve: a setting of 0 gives 0, 30 gives about 0.077, 90 gives
        // 0.5 and 99 or 100 give 1. Low settings stay quiet.
        double volumeFraction = Math.min(1, 1 - (Math.log(100 - getNotificationVolume(context)) / Math.log(100)));
        float playerVolume = (float) volumeFraction;
        mediaPlayer.setVolume(playerVolume, playerVolume);

        mediaPlayer.start(); // no need to call prepare(); create() does that for you

        // Stopping and releasing on completion frees each player after its single playback, since
        // no reference to it is kept elsewhere.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        });
    }
    public static void playDefaultSound(Context context) {
        playSound(context, R.raw.sound6);
    }

    public static void playGoalReachedSound(Context context) {
        playSound(context, R.raw.goalreached);
    }

    public static void playOceanSound(Context context) {
        playSound(context, R.raw.ocean);
    }

    public static void playPresentSound(Context context) {
        playSound(context, R.raw.present);
    }

    public static boolean isPresentSoundEnabled(Context context) {
        return PreferenceStore.getBoolean(context.getString(R.string.settings_sound_present_key), false);
    }

    public static void setNotificationVolume(Context context, int percentVolume) {
        PreferenceStore.putInt(context.getString(R.string.settings_notifications_sound_volume_key), percentVolume);
    }

    public static void initNotificationVolume(Context context) {
        int volumeFromSystem = getSystemVolumePercent(context);
        // -100 marks that no volume is stored yet.
        int volumeFromPrefs = PreferenceStore.getInt(context.getString(R.string.settings_notifications_sound_volume_key), -100);
        // A stored value, including 0, is never replaced. For example, with nothing stored and the
        // system at 46%, the setting becomes 46.
        if (volumeFromPrefs==-100) setNotificationVolume(context,volumeFromSystem);
    }
}
