/*
 * Gives the weekdays dialog an activity to open in: start launches this screen without extras, and
 * onCreate shows the dialog at once.
 */
package drink.water;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.dialogs.WeekdaysDialog;

/**
 * Hosts only the weekdays dialog. The dialog's done button finishes this activity.
 */
public class WeekdaysActivity extends AppCompatActivity {

    /**
     * onCreate reads no extras, so the intent carries none.
     */
    public static void start(Context c) {
        Intent i = new Intent(c, WeekdaysActivity.class);
        c.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeekdaysDialog.showWeekdaysDialog(this);
    }
}
