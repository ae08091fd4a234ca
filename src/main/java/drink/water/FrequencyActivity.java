/*
 * Gives the reminder frequency dialog an activity to open in: start launches this screen, and
 * onCreate shows the dialog at once with the frequency read from the preferences.
 */
package drink.water;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.dialogs.FrequencyDialog;

/**
 * Hosts only the reminder frequency dialog, opened with the saved frequency. The dialog finishes
 * this activity.
 */
public class FrequencyActivity extends AppCompatActivity {

    /**
     * onCreate reads no extras, so the intent carries none.
     */
    public static void start(Context c) {
        Intent i = new Intent(c, FrequencyActivity.class);
        c.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrequencyDialog.show(this, PrefHelper.getFrequencyInMinutes(this));
    }
}
