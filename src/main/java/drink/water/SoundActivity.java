/*
 * Shows the activity_sound layout, then hands SoundPlayer.setup this activity and the value from
 * NotificationHelper.getCurrentSetting.
 */
package drink.water;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import drink.water.util.SoundPlayer;
import drink.water.reminder.aquarium.R;

public class SoundActivity extends AppCompatActivity {

    /**
     * Opens this screen from whatever context the caller passes in.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, SoundActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound);

        // Runs after setContentView, so the layout is already in place when setup receives this
        // activity.
        SoundPlayer.setup(this, NotificationHelper.getCurrentSetting(this));
    }
}
