/*
 * Tests the main tank screen: first start and onboarding, the buttons' target screens, sticky
 * EventBus events handled after a stop, progress text and goal dialogs after a drink result, and
 * the hint box offering presents and the rate prompt. Every launch goes through launch(), which
 * records the controller so tearDown can destroy it and drop sticky events, because EventBus is
 * static. After each action the main looper is idled for two simulated seconds while the
 * choreographer stays paused, so the endless fish animation never keeps the looper busy.
 */
package drink.water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.dialogs.GoalReachedDialog;
import app.dialogs.PresentDialog;
import app.dialogs.RateAppDialog;
import app.dialogs.RewardAdFailedDialog;
import drink.water.data_greendao.DrinkEvent;
import drink.water.reminder.aquarium.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller created by launch() is kept here until tearDown.
     */
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();

    @Before
    public void setUp() {
        // The fish swim forever: frames run only as the clock is moved on, not while idling.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        // EventBus is static: unregister the screens and drop sticky events before the next test.
        for (ActivityController<MainActivity> c : started)
            c.pause().stop().destroy();
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * The idle after setup lets posted UI work and dialogs run before the test reads the screen.
     */
    private MainActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        started.add(c);
        idle();
        return c.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * A 2000 ml goal, labelled in ml, makes the progress trace simple: 1000 ml is 50 %.
     */
    private void onboarded() {
        PrefHelper.setBooleanPref(app, PrefHelper.onboardedKey, true);
        PrefHelper.setGoal(app, 2000);
        PrefHelper.setGoalUnit(app, 1);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Compares drawables by the resource id they were created from, so the tests can check which
     * fish or background image is shown.
     */
    private static int drawable(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Dialogs are looked up by their class name, the tag the screen uses when it shows them.
     */
    private static boolean showing(MainActivity a, Class<?> dialog) {
        return a.getSupportFragmentManager().findFragmentByTag(dialog.getName()) != null;
    }

    @Test
    public void firstRunOpensOnboardingThenShowsTodaysProgress() {
        // Without the onboarded flag, the first launch goes to Onboarding and stores the default
        // drink types.
        MainActivity first = launch();
        assertEquals(OnboardingActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        // the default drink types are stored once
        assertEquals(16, ((MainApplication) app).getDrinkTypeDao().count());

        // The second launch must neither open Onboarding again nor add more default types, so the
        // count stays 16.
        onboarded();
        MainActivity main = launch();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(16, ((MainApplication) app).getDrinkTypeDao().count());
        assertEquals("0 %", text(main, R.id.percTV));
        assertEquals("Daily goal: 2000 ml", text(main, R.id.goalTV));
        assertEquals("Nothing drunk yet today", text(main, R.id.doneTV));
    }

    @Test
    public void buttonsOpenTheirScreens() {
        onboarded();
        MainActivity main = launch();
        main.findViewById(R.id.addWater).performClick();
        ShadowActivity.IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AddWaterActivity.class.getName(), add.intent.getComponent().getClassName());
        // Request code 1 is the code whose result the drink helper below sends back.
        assertEquals(1, add.requestCode);

        main.findViewById(R.id.stats).performClick();
        assertEquals(HistoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Tapping the goal text opens Onboarding with "edit_mode" set.
        main.findViewById(R.id.goalTV).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("edit_mode", false));
    }

    @Test
    public void eventsPostedWhileStoppedReachTheScreenOnReturn() {
        onboarded();
        MainActivity main = launch();
        ActivityController<MainActivity> c = started.get(0);
        // The screen is stopped before the events are posted. Only sticky delivery can reach it
        // when it returns.
        c.pause().stop();
        PrefHelper.setGoal(app, 3000);
        // the choosers' picks, as ChooseFishActivity and ChooseBgActivity save them
        PrefHelper.setSelectedFish(app, "fish2");
        // The goal, fish and background are changed while stopped, so each sticky event has
        // something new to show.
        PrefHelper.setSelectedBg(app, "ocean2");
        EventBus bus = EventBus.getDefault();
        bus.postSticky(new MainActivity.ProgressUpdateEvent());
        bus.postSticky(new MainActivity.TankResetEvent());
        bus.postSticky(new MainActivity.FishRefreshEvent());
        bus.postSticky(new MainActivity.HintRefreshEvent());
        // On restart, the sticky events are delivered and the screen reloads the goal, fish and
        // background. The null assertions below show it also removes each sticky event it handled.
        c.restart().resume();
        idle();
        assertEquals("Daily goal: 3000 ml", text(main, R.id.goalTV));
        ViewGroup tank = main.findViewById(R.id.container);
        // The newest fish is the tank's last child.
        assertEquals(R.drawable.fish2, drawable((ImageView) tank.getChildAt(tank.getChildCount() - 1)));
        assertEquals(R.drawable.ocean2, drawable(main.findViewById(R.id.oceanIV)));
        assertNull(bus.getStickyEvent(MainActivity.ProgressUpdateEvent.class));
        assertNull(bus.getStickyEvent(MainActivity.TankResetEvent.class));
        assertNull(bus.getStickyEvent(MainActivity.FishRefreshEvent.class));
        assertNull(bus.getStickyEvent(MainActivity.HintRefreshEvent.class));
    }

    @Test
    public void aDrinkRaisesTheProgressAndShowsTheHalfGoalDialog() {
        onboarded();
        MainActivity main = launch();
        main.findViewById(R.id.addWater).performClick();
        ShadowActivity.IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
        // 1000 of 2000 ml takes the progress from 0 to 50 %, which brings up the half-goal dialog.
        // GoalReachedDialog serves for that dialog too.
        drink(main, add.intent, 1000f);

        assertEquals("50 %", text(main, R.id.percTV));
        assertEquals("Already drunk: 1000 ml", text(main, R.id.doneTV));
        assertEquals(1, PrefHelper.getNumWaterAdded(app));
        assertTrue(showing(main, GoalReachedDialog.class));

        // Done closes it; 75 % shows no dialog again, 100 % shows the goal-reached one once.
        GoalReachedDialog dialog = (GoalReachedDialog) main.getSupportFragmentManager()
                .findFragmentByTag(GoalReachedDialog.class.getName());
        // The Done button is in the dialog's own view. An idle lets the dismissal complete before
        // showing is checked.
        dialog.getDialog().findViewById(R.id.doneBtn).performClick();
        idle();
        assertFalse(showing(main, GoalReachedDialog.class));
        // 1500 ml is 75 %, which crosses no threshold, so no dialog appears.
        drink(main, add.intent, 500f);
        assertFalse(showing(main, GoalReachedDialog.class));
        // 2000 ml reaches 100 %. Each count below is 1, so each dialog appeared once.
        drink(main, add.intent, 500f);
        assertEquals("100 %", text(main, R.id.percTV));
        assertTrue(showing(main, GoalReachedDialog.class));
        assertEquals(1, PrefHelper.getHalfGoalReachedCount(app));
        assertEquals(1, PrefHelper.getGoalReachedCount(app));
    }

    /** As AddWaterActivity returns a drink: stored, with the amount drunk before it. */
    private void drink(MainActivity main, Intent add, float ml) {
        // before is read ahead of the insert, so it excludes this drink. It is sent back as
        // "drank_already_in_goal_unit" the way AddWaterActivity reports the amount drunk before.
        float before = ((MainApplication) app).getTodayAmount(app);
        ((MainApplication) app).getDrinkEventDao().insert(
                new DrinkEvent(null, new Date(), 10000L, ml, "cup1", ml, 1f, 2000f, 70f));
        Intent result = new Intent().putExtra("quantity_ml", ml).putExtra("image", "cup1")
                .putExtra("drank_already_in_goal_unit", before);
        // The result is sent to the original request from the add button, matching request code 1.
        shadowOf(main).receiveResult(add, Activity.RESULT_OK, result);
        idle();
    }

    @Test
    public void hintBoxOffersAPresentAndWithoutAnAdTheFailedDialog() {
        onboarded();
        // the first start grants fish1 and ocean1; the third present comes after the first drink
        PrefHelper.incrementNumWaterAdded(app);
        MainActivity main = launch();
        View hint = main.findViewById(R.id.hintBox);
        assertEquals(View.VISIBLE, hint.getVisibility());

        int fish = PrefHelper.getAllowedFishCount(app);
        // Tapping the hint grants one more allowed fish and shows the present dialog.
        hint.performClick();
        idle();
        assertEquals(fish + 1, PrefHelper.getAllowedFishCount(app));
        assertTrue(showing(main, PresentDialog.class));

        // Choosing a fish gift needs an ad. With none loaded, the failed dialog shows and the
        // reward-video flag is set.
        main.chooseGift(MainActivity.GIFT_TYPE_FISH);
        idle();
        assertTrue(showing(main, RewardAdFailedDialog.class));
        assertTrue(PrefHelper.shouldShowRewardVideo(app));
    }

    @Test
    public void ratePromptShowsUntilRated() {
        onboarded();
        // The getter is called only for its side effect of granting ocean1.
        PrefHelper.getSelectedBgResourceId(app); // grants ocean1 as the first start does
        // Four received presents bring up the rate prompt in the hint box.
        while (PrefHelper.getReceivedPresentsCount(app) < 4)
            PrefHelper.incrementReceivedPresents(app);
        MainActivity main = launch();
        View hint = main.findViewById(R.id.hintBox);
        assertEquals(View.VISIBLE, hint.getVisibility());
        hint.performClick();
        idle();
        assertTrue(showing(main, RateAppDialog.class));

        // Once rated, refreshing the hint box hides it entirely (GONE).
        PrefHelper.setBooleanPref(app, PrefHelper.rateKey, true);
        main.refreshHintBox();
        assertEquals(View.GONE, hint.getVisibility());
    }
}
