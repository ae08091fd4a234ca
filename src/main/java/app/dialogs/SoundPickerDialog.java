/*
 * Lists free and pro notification sounds in an alert. On a pick, a user without a pro subscription
 * is sent to the sales screen; otherwise the sound is saved, the notification channel is rebuilt
 * and a short preview plays. The dialog is hosted by NotificationSoundActivity, and a pick, cancel
 * or back press all finish that activity. The fragment is retained and non-cancelable, so onResume
 * installs its own back-key handling.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.screens.SoundListAdapter;
import drink.water.MainApplication;
import drink.water.NotificationSoundActivity;
import drink.water.PrefHelper;
import drink.water.SalesActivity;
import drink.water.notifications.NotificationService;
import drink.water.reminder.aquarium.R;

import java.util.ArrayList;
import java.util.List;

public class SoundPickerDialog extends DialogFragment {
    private String soundKey;

    public static void showSoundDialog(AppCompatActivity activity, String soundKey) {
        try {
            SoundPickerDialog dialog = new SoundPickerDialog();
            // The key is kept only in a field, not in the arguments bundle, so retaining the
            // instance is what keeps it across rotation.
            dialog.setSoundKey(soundKey);
            dialog.setArguments(new Bundle());
            PrefHelper.showDialogFragment(activity, dialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSoundKey(String soundKey) {
        this.soundKey = soundKey;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retain this fragment across configuration changes.
        setCancelable(false);
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Free sounds come first, then pro ones. The click index is read from this list, so its
        // order must match the rows of the adapter built from the same two lists.
        List<String> allSounds = new ArrayList<>();
        final List<String> freeSounds = PrefHelper.getNotificationSounds(getActivity());
        final List<String> proSounds = PrefHelper.getNotificationSoundsPro(getActivity());

        allSounds.addAll(freeSounds);
        allSounds.addAll(proSounds);
        final SoundListAdapter adapter = new SoundListAdapter(getActivity(), freeSounds, proSounds);
        builder.setTitle(R.string.settings_notifications_sound_customize_title)
                .setCancelable(true)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Picking a pro sound without a subscription saves nothing and opens
                            // the sales screen instead.
                            if (proSounds.contains(allSounds.get(which)) && !PrefHelper.isProSubscribed(MainApplication.getAppContext())) {
                                Intent intent = new Intent(getActivity(), SalesActivity.class);
                                startActivity(intent);
                            } else {
                                PrefHelper.setNotificationSoundPref(getActivity(), allSounds.get(which));
                                // The channel is recreated only after the preference is written,
                                // so it runs against the newly saved sound.
                                NotificationService.recreateChannel(getContext());
                                int notificationSoundId = PrefHelper.getNotificationSoundId(MainApplication.getAppContext());

                                // A nonzero id means a bundled sound resource. Zero falls back to
                                // the system default notification sound, and then to the default
                                // alarm sound.
                                if (notificationSoundId != 0) {
                                    MediaPlayer player = MediaPlayer.create(getActivity().getApplicationContext(), notificationSoundId);
                                    // Each preview player releases itself on completion, so no
                                    // MediaPlayer is left holding resources after playback.
                                    player.setOnCompletionListener(MediaPlayer::release);
                                    player.start();
                                } else {
                                    Uri notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                                    if (notificationUri == null) {
                                        notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                                    }

                                    if (notificationUri == null) {
                                        // The missing URI is only logged, and there is no
                                        // preview.
                                        FirebaseCrashlytics.getInstance().log("notification Uri == null");
                                    } else {
                                        final MediaPlayer player = MediaPlayer.create(MainApplication.getAppContext(), notificationUri);

                                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mp) {
                                                player.release();
                                            }
                                        });

                                        player.start();
                                    }
                                }
                            }

                            ((NotificationSoundActivity) getActivity()).finish();
                        } catch (Exception e) {
                            // Failures, including a null player from MediaPlayer.create, are
                            // logged with the current sound id instead of crashing the picker. In
                            // that case the host activity is not finished.
                            FirebaseCrashlytics.getInstance().log("Sound res id: " + PrefHelper.getNotificationSoundId(MainApplication.getAppContext()));
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }

                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((NotificationSoundActivity) getActivity()).finish();
                    }
                });

        return builder.create();
    }

    /**
     * Keeps a retained dialog from being closed when its view is recreated.
     */
    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The listener is set in onResume because the dialog exists by then. A non-cancelable
        // dialog otherwise ignores the back key.
        getDialog().setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    // To dismiss the fragment when the back-button is pressed.
                    dismiss();
                    ((NotificationSoundActivity) getActivity()).finish();
                    // Returning true consumes the key, so no other handling runs.
                    return true;
                }

                // Otherwise, do nothing else
                else return false;
            }
        });
    }

}
