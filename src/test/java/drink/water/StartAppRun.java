/*
 * Runs the app inside Robolectric and reports one screen. It grants permissions and exact alarms,
 * optionally goes through onboarding, and works out which activity to open. It then lets that
 * activity's delayed work and image loads finish, prints its texts and renders a PNG. Every wait
 * goes through the main looper with frames paused, so the clock only moves when it is moved
 * explicitly. The texts and the picture both come from the activity's decor view, and a dialog
 * that is still showing is printed and drawn on top.
 */
package drink.water;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.request.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import drink.water.reminder.aquarium.R;

/**
 * The README's start command, not a test: starts the app as the launcher does (the application
 * from the manifest, then the activity of the manifest's launcher intent), prints the screen's
 * visible texts and writes a PNG of it.
 * <p>
 * -Dstart.activity=Name opens another activity instead (simple name in drink.water, or a full
 * class name). -Dstart.weight=70 first goes through onboarding with that weight, as a user does
 * on a first run, and passes the main screen it leads to before another activity. -Dstart.png=file
 * names the PNG (default target/start-Name.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppRun {

    @Test
    public void start() throws Exception {
        // The fish swim forever: frames run only as the clock is moved on, not while idling.
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // as a user who allowed notifications and exact alarms (reminders)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);

        String name = System.getProperty("start.activity");
        String weight = System.getProperty("start.weight");
        // Onboarding runs only when start.weight is set and not empty. Its start button records
        // the next activity instead of opening it, so that intent is printed and is opened by hand
        // only when another activity was asked for.
        if (weight != null && !weight.isEmpty()) {
            Activity onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
            ((EditText) onboarding.findViewById(R.id.weightET)).setText(weight);
            onboarding.findViewById(R.id.startBtn).performClick();
            idle();
            Intent main = shadowOf(onboarding).getNextStartedActivity();
            System.out.println("Onboarding done with weight " + weight + ", then: " + describe(main));
            if (name != null && !name.isEmpty()) {
                // the user passes the main screen (which stores the default drinks) on the way
                Robolectric.buildActivity(MainActivity.class, main).setup();
                idle();
            }
        }

        Intent intent;
        // Without start.activity, the manifest's launcher intent decides the activity, just as the
        // launcher would.
        if (name == null || name.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (intent == null)
                throw new IllegalStateException("The manifest has no launcher activity");
        } else {
            // A name without a dot is taken as a simple class name in drink.water. For example,
            // MainActivity becomes drink.water.MainActivity, while a.b.C is used as it is.
            String className = name.contains(".") ? name : "drink.water." + name;
            intent = new Intent(app, Class.forName(className));
        }
        // The class is read back from the intent's component so that both paths end in the same
        // kind of class object. The cast is unchecked because Class.forName returns Class<?>.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        // the screen's delayed work (the aquarium starts a second after start) runs meanwhile
        idle();
        // A second idle runs work that was posted by the work the first idle ran.
        idle();
        View root = activity.getWindow().getDecorView();
        // Glide decodes on its own threads and its results wait behind the next frame: idle in
        // real time, a frame at a time, until its loads have ended
        HistoryActivityTest.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // The wait ends once no view in the tree still has a running Glide request.
            return !loading(root);
        });

        System.out.println("== " + activityClass.getName());
        printTexts(root);
        // Only the most recent dialog is considered, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog on top");
            printTexts(dialog.getWindow().getDecorView());
        }
        // An activity that the screen started on its own is printed by its class name.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null)
            System.out.println("== it started: " + describe(next));

        // start.png overrides the default path target/start-<simple name>.png, and any missing
        // parent folders are created.
        File png = new File(System.getProperty("start.png", "target/start-" + activityClass.getSimpleName() + ".png"));
        if (png.getAbsoluteFile().getParentFile() != null)
            png.getAbsoluteFile().getParentFile().mkdirs();
        // Both sizes are at least 1, because Bitmap.createBitmap rejects a zero width or height,
        // which a view without a layout reports.
        int width = Math.max(root.getWidth(), 1), height = Math.max(root.getHeight(), 1);
        // views added by the last delayed work get their layout before the picture is taken
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            // the dialog's window, dimmed behind and centred, as the screen shows it
            View dialogView = dialog.getWindow().getDecorView();
            // The translucent fill dims the whole screen before the dialog is drawn. Translating
            // by half the leftover space centres the dialog; for example, a 300 px wide dialog on
            // the 720 px wide xhdpi screen starts at x 210.
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((width - dialogView.getWidth()) / 2f, (height - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
            canvas.restore();
        }
        try (OutputStream out = new FileOutputStream(png)) {
            // The quality argument is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: " + png.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    private static void idle() {
        // Each call moves the clock on by three seconds, which covers the aquarium's start a
        // second after launch with room for the work it posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /**
     * Searches the tree depth first for a running Glide request stored in a view's tag under
     * Glide's custom view target id. Finding any running request means the screen is still
     * loading.
     */
    private static boolean loading(View view) {
        Object request = view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        if (request instanceof Request && ((Request) request).isRunning())
            return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                if (loading(group.getChildAt(i)))
                    return true;
        }
        return false;
    }

    private static String describe(Intent intent) {
        // Gives the class name of an explicit intent, or the intent itself, or null, when there is
        // no component.
        return intent == null || intent.getComponent() == null ? String.valueOf(intent) : intent.getComponent().getClassName();
    }

    private static void printTexts(View view) {
        // Hidden views are skipped together with their children, since isShown is false under a
        // hidden parent. Empty texts are not printed.
        if (!view.isShown())
            return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0)
                System.out.println("  " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                printTexts(group.getChildAt(i));
        }
    }
}
