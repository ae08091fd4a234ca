/*
 * Acts both as the settings menu and as the host of one settings screen. SCREENS and TITLES are
 * parallel arrays: index i gives a screen and its title, both for the menu rows and for the title
 * lookup when a screen is shown. start passes the screen as its class name, and onCreate builds
 * the fragment from that name through the fragment factory. The activity is also the click
 * listener that sends the FAQ preference to its own screen.
 */
package drink.water;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import app.screens.FaqFragment;
import app.screens.GeneralSettingsFragment;
import app.screens.NotificationSettingsFragment;
import app.screens.SettingsFragment;
import app.screens.SoundSettingsFragment;
import app.screens.SupportSettingsFragment;
import drink.water.reminder.aquarium.R;

/**
 * With the extra "fragmentName" (a fragment's class name) it shows that settings screen. Without
 * it, it lists the settings screens; choosing one opens it here.
 */
public class SettingsActivity extends AppCompatActivity implements Preference.OnPreferenceClickListener {

    /**
     * The order here is the menu order. It must match TITLES index by index, because the list
     * position and the title loop both index the two arrays together.
     */
    private static final Class<?>[] SCREENS = {SettingsFragment.class, NotificationSettingsFragment.class,
            SoundSettingsFragment.class, GeneralSettingsFragment.class, SupportSettingsFragment.class};
    /**
     * Same length and order as SCREENS; if the lengths differ, titles shift, or a click on the
     * last row reads past the end of SCREENS.
     */
    private static final int[] TITLES = {R.string.settings_aquarium_title, R.string.settings_notifications_title,
            R.string.settings_sound_title, R.string.settings_general_title, R.string.settings_support_title};

    /**
     * Any Fragment class may be given. One that is not in SCREENS, such as FaqFragment, still
     * opens, but it keeps the default title unless a check below sets one.
     */
    public static void start(android.content.Context context, Class<?> screen) {
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.putExtra("fragmentName", screen.getName());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String fragmentName = getIntent().getStringExtra("fragmentName");

        if (fragmentName == null) {
            setTitle(R.string.settings);
            // Resolves the string ids once, so the adapter gets plain text.
            String[] titles = new String[TITLES.length];
            for (int i = 0; i < TITLES.length; i++) {
                titles[i] = getString(TITLES[i]);
            }
            // The menu list is built in code, so it needs no layout resource.
            ListView list = new ListView(this);
            list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Starts a new SettingsActivity on top instead of swapping fragments here, so
                    // back returns to the menu.
                    start(SettingsActivity.this, SCREENS[position]);
                }
            });
            setContentView(list);
            return;
        }

        // A linear search by class name; with no match, the activity's default title stays.
        for (int i = 0; i < SCREENS.length; i++) {
            if (SCREENS[i].getName().equals(fragmentName)) {
                setTitle(TITLES[i]);
            }
        }
        if (FaqFragment.class.getName().equals(fragmentName)) {
            setTitle(R.string.settings_faq_title);
        }
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            // The factory builds the fragment by reflection from its class name, through its
            // no-argument constructor.
            Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), fragmentName);
            // android.R.id.content is the activity's root view, so the fragment fills the screen
            // without a layout of its own.
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    /**
     * Clicks the support screen does not handle itself: the FAQ entry opens the FAQ.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Compares by key text. A preference with no key gives null, which equals no string, so it
        // falls through to false.
        if (getString(R.string.settings_faq_key).equals(preference.getKey())) {
            start(this, FaqFragment.class);
            return true;
        }
        // false leaves every other preference to its default handling.
        return false;
    }
}
