/*
 * Drives AquariumManager inside a bare RelativeLayout under Robolectric. It checks the views the
 * manager adds, how far the fish move once frames come from a paused choreographer, and how
 * refreshAll reacts to changed preferences. Each test first stores the allowed fish through
 * PrefHelper, then calls setBounds before createMainFish and createItems. The tests rely on the
 * container's child order: the other fish come first and the main fish is the last child.
 */
package app.aquarium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import androidx.preference.PreferenceManager;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import drink.water.ChooseOtherFishActivityTest;
import drink.water.PrefHelper;
import drink.water.reminder.aquarium.R;

@RunWith(RobolectricTestRunner.class)
public class AquariumManagerTest {

    @Test
    public void fishSwimAcrossTheWholeTankAndTheMainFishFollowsTheChoice() {
        Context context = RuntimeEnvironment.getApplication();
        // Four allowed fish give the manager images for the main fish and for the others.
        for (String fish : new String[]{"fish1", "fish2", "fish3", "fish4"}) {
            PrefHelper.addAllowedFish(context, fish);
        }
        RelativeLayout container = new RelativeLayout(context);
        AquariumManager tank = new AquariumManager(context, container, 70);
        // Only setBounds runs before the fish start, as on the main screen before updateFishRange.
        tank.setBounds(0, 1000, 0, 1000);
        tank.createMainFish();
        tank.createItems();
        // Three other fish (free users), the main fish on top.
        assertEquals(4, container.getChildCount());
        // Index 3 is the last of the four children, so this is the main fish added on top of the
        // three others.
        ImageView mainFish = (ImageView) container.getChildAt(3);
        // The resource id the drawable was created from shows which fish is displayed; no
        // selection has been stored yet, and fish1 is expected.
        assertEquals(R.drawable.fish1, shadowOf(mainFish.getDrawable()).getCreatedFromResId());

        // Frames come only as the clock moves on, ten a second.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(100));
        // Swims restart only after the choreographer is paused, so every move from here on is
        // driven by the clock steps below.
        tank.recycleAllItems();
        float farthest = 0;
        // Thirty one-second steps at 100 ms per frame give about 300 frames. Only children 0 to 2
        // are measured, which skips the main fish at index 3, and the largest translationX seen is
        // kept.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            for (int c = 0; c < 3; c++) {
                View fish = container.getChildAt(c);
                farthest = Math.max(farthest, fish.getTranslationX());
            }
        }
        // Every swim goes at least 50 percent of the width to the right of its start, just left of
        // the tank, and most go past the right edge; without bounds a fish would not move at all.
        assertTrue("fish reached " + farthest, farthest > 400);

        // The same ImageView reference is checked after refreshAll, so the new selection must swap
        // the main fish's image in place rather than replace the view.
        PrefHelper.setSelectedFish(context, "fish3");
        tank.refreshAll();
        assertEquals(R.drawable.fish3, shadowOf(mainFish.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aLowerFishCountRemovesTheFishPastIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (String fish : new String[]{"fish1", "fish2", "fish3", "fish4", "fish5", "fish6"}) {
            PrefHelper.addAllowedFish(context, fish);
        }
        // becomePro needs an activity, so a plain Activity is built and set up only to pass in.
        ChooseOtherFishActivityTest.becomePro(Robolectric.buildActivity(Activity.class).setup().get());
        String countKey = context.getString(R.string.settings_number_fish_shown_same_time_key);
        // commit writes synchronously, so the count of 5 is stored before the manager is created
        // and reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(countKey, 5).commit();
        RelativeLayout container = new RelativeLayout(context);
        AquariumManager tank = new AquariumManager(context, container, 70);
        tank.setBounds(0, 1000, 0, 1000);
        tank.createMainFish();
        tank.createItems();
        // Five other fish plus the main fish make six children.
        assertEquals(6, container.getChildCount());

        // Back from the settings with a count of 2, the three fish past it leave; the others stay.
        ShadowChoreographer.setPaused(true);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(countKey, 2).commit();
        tank.refreshAll();
        // Moving the clock on 200 ms lets the removals run before counting: the 2 remaining other
        // fish plus the main fish make 3.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(3, container.getChildCount());
    }
}
