/*
 * Hosts the statistics pager. A SupportPagerAdapter, given the water and weight titles, supplies
 * the pages, and the TabLayout is bound to the ViewPager so tab taps and swipes stay in step. The
 * activity is the callback target of both stats fragments, and the up button just finishes it.
 */
package drink.water;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.screens.SupportPagerAdapter;
import drink.water.reminder.aquarium.R;

/**
 * The statistics screen: water and weight in two tabs. Screens that change the drink history post
 * a HistoryChangedEvent, on which both tabs reload.
 */
public class HistoryActivity extends AppCompatActivity implements StatsFragment.FragmentInteractionListener, StatsWeightFragment.StatsListener {

    /**
     * Has no fields, so a receiver learns only that something changed and must read the history
     * again itself.
     */
    public static class HistoryChangedEvent {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        // A theme without an action bar gives null here, so the up arrow is only set when a bar
        // exists.
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        ViewPager viewPager = findViewById(R.id.viewPager);
        // The titles are passed in tab order: water first, then weight.
        viewPager.setAdapter(new SupportPagerAdapter(getSupportFragmentManager(), getString(R.string.water), getString(R.string.weight)));
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes this activity instead of starting a parent, so whichever screen opened it
        // shows again.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
