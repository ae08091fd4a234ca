/*
 * Hosts the notification sound picker dialog, opened with the currently stored sound preference.
 */
package drink.water;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.dialogs.SoundPickerDialog;
import drink.water.reminder.aquarium.R;

public class NotificationSoundActivity extends AppCompatActivity {

    public static void start(Context c) {
        Intent i = new Intent(c, NotificationSoundActivity.class);
        c.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound);
        // The dialog opens right after the layout is set.
        SoundPickerDialog.showSoundDialog(this, PrefHelper.getNotificationSoundPref(this));
    }
}
