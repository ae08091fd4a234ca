/*
 * Checks that FishView.clear hides its ImageView with GONE instead of dropping it, and that the
 * image resource given to the constructor can still be read afterwards.
 */
package app.aquarium;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import drink.water.reminder.aquarium.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FishViewTest {
    @Test
    public void clearHidesTheFishAndKeepsItsImage() {
        FishView fish = new FishView(RuntimeEnvironment.getApplication(), R.drawable.fish1);
        // setPosition moves the image view itself, as the x of 12 read back from it shows.
        fish.setPosition(12f, 34f);
        assertEquals(View.VISIBLE, fish.getImageView().getVisibility());
        assertEquals(12f, fish.getImageView().getX(), 0f);

        fish.clear();
        assertEquals(View.GONE, fish.getImageView().getVisibility());
        assertEquals(R.drawable.fish1, fish.getImageResource());
    }
}
