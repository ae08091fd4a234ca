/*
 * Lets the user pick the main aquarium fish from a grid in which only unlocked fish can be chosen.
 * loadFish rebuilds the unlocked set from PrefHelper and passes it to the adapter together with
 * the full fish list. A single action-bar item either locks all fish, asks for confirmation before
 * unlocking all, or opens SalesActivity when ads are enabled and there is no pro subscription.
 * Picking a fish saves it, posts a sticky tank reset and returns to MainActivity. onResume reloads
 * the grid and rebuilds the menu, so both match PrefHelper after coming back from another screen.
 */
package drink.water;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.screens.FishAdapter;
import drink.water.reminder.aquarium.R;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashSet;

public class ChooseFishActivity extends AppCompatActivity {

    /**
     * View states for showState. Each state makes exactly one of the loading layout, the retry
     * layout and the grid visible.
     */
    private static int STATE_LOADING = 0;
    private static int STATE_RETRY = 1;
    private static int STATE_CONTENT = 2;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter adapter;

    private LinearLayout loadingLayout;
    private LinearLayout retryLayout;
    /**
     * Replaced on every load; selectFish uses it to refuse fish that are still locked.
     */
    private HashSet<String> unlockedFish = new HashSet<>();

    public static void start(Context context) {
        Intent starter = new Intent(context, ChooseFishActivity.class);
        context.startActivity(starter);
    }

    /**
     * The casts rely on onCreate having installed a GridLayoutManager and a FishAdapter, which
     * holds because onCreate runs before onResume. The column count is recomputed on every load so
     * the grid follows orientation. Loading is synchronous, so the loading state shows only
     * briefly before the content state replaces it.
     */
    private void loadFish() {
        if (isFinishing()) return;
        showState(STATE_LOADING);
        int columns = computeColumnCount();
        ((GridLayoutManager) layoutManager).setSpanCount(columns);
        unlockedFish = new HashSet<>();
        for (String fish : PrefHelper.getAvailableFishList(this)) {
            unlockedFish.add(fish);
        }

        ((FishAdapter) adapter).setItems(PrefHelper.getFishList(), unlockedFish);
        showState(STATE_CONTENT);
    }

    /**
     * Locking changes which fish may be shown, so sticky tank-reset and fish-refresh events are
     * posted for the main screen. The menu is rebuilt so its item switches to unlock.
     */
    private void lockAllFish() {
        PrefHelper.lockAllFish(this);
        loadFish();
        EventBus.getDefault().postSticky(new MainActivity.TankResetEvent());
        EventBus.getDefault().postSticky(new MainActivity.FishRefreshEvent());
        invalidateOptionsMenu();
    }

    private void openSales() {
        Intent i = new Intent(this, SalesActivity.class);
        startActivity(i);
    }

    /**
     * A value other than the three states leaves visibility unchanged.
     */
    private void showState(int state) {
        if (state == STATE_LOADING) {
            loadingLayout.setVisibility(View.VISIBLE);
            retryLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        } else if (state == STATE_RETRY) {
            loadingLayout.setVisibility(View.GONE);
            retryLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else if (state == STATE_CONTENT) {
            loadingLayout.setVisibility(View.GONE);
            retryLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The item uses a custom action view, so its title, pro icon and click handler are wired here
     * rather than through onOptionsItemSelected. The red pro icon marks the case where ads are
     * enabled without a pro subscription. The click handler reads the preferences again when
     * tapped, so it acts on the state at that moment.
     */
    private void setupMenuItem(MenuItem item, String text) {
        View view = item.getActionView();
        if (view != null) {
            TextView textView = view.findViewById(R.id.title_tv);
            ImageView proIcon = view.findViewById(R.id.icon_pro_iv);
            if (textView != null && proIcon != null) {
                textView.setText(text);

                if (PrefHelper.isAdsEnabled(this) && !PrefHelper.isProSubscribed(this)) {
                    proIcon.setImageResource(R.drawable.ic_red_pro_icon);
                } else {
                    proIcon.setImageResource(R.drawable.ic_white_pro_icon);
                }
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean allUnlocked = PrefHelper.isUnlockAllFish(ChooseFishActivity.this);
                    if (PrefHelper.isAdsEnabled(ChooseFishActivity.this) && !PrefHelper.isProSubscribed(ChooseFishActivity.this)) {
                        openSales();
                    } else if (allUnlocked) {
                        lockAllFish();
                    } else {
                        confirmUnlockAll();
                    }
                }
            });
        }
    }

    /**
     * Unlocking all fish goes through a warning dialog. Only the positive button writes the
     * preference, reloads the grid and rebuilds the menu; cancel does nothing. Unlike locking, no
     * events are posted.
     */
    private void confirmUnlockAll() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.unlock_all_fish))
                .setMessage(R.string.unlocking_all_fish_warning)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PrefHelper.unlockAllFish(getApplicationContext());
                        loadFish();
                        invalidateOptionsMenu();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    /**
     * Returns 3 columns only in landscape when the screen is wider than 500 dp, and 2 otherwise.
     * For example, landscape at 600 dp gives 3, while portrait at 900 dp gives 2.
     */
    public int computeColumnCount() {
        float width = PrefHelper.getScreenSizeDp(this);
        int orientation = getResources().getConfiguration().orientation;

        boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;

        int colNum = 2;
        if ((isLandscape && width > 720) || (isLandscape && width > 500)) {
            colNum = 3;
        }
        return colNum;
    }

    /**
     * Locked fish are ignored. A sticky tank reset tells the main screen to rebuild with the new
     * fish, and NEW_TASK with CLEAR_TOP brings the existing MainActivity forward and removes this
     * screen from above it.
     */
    public void selectFish(String fish) {
        if (!unlockedFish.contains(fish)) {
            return;
        }
        PrefHelper.setSelectedFish(this, fish);
        EventBus.getDefault().postSticky(new MainActivity.TankResetEvent());
        Toast.makeText(this, getString(R.string.settings_choose_fish_msg), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_fish);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.settings_aquarium_main_fish));

        TextView titleTV = findViewById(R.id.tv_title);
        titleTV.setText(getString(R.string.settings_aquarium_main_fish_sum));

        int columns = computeColumnCount();
        recyclerView = findViewById(R.id.recyclerView);
        layoutManager = new GridLayoutManager(this, columns);
        recyclerView.setLayoutManager(layoutManager);

        loadingLayout = findViewById(R.id.loadingLyt);
        retryLayout = findViewById(R.id.retryLyt);

        View retryButton = retryLayout.findViewById(R.id.retryBtn);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFinishing()) return;
                loadFish();

            }
        });

        // Placeholder header, footer, logo and text views for the adapter; the header has zero
        // height.
        View emptyHeader = new View(this);
        emptyHeader.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        View emptyFooter = new View(this);
        View logo = new View(this);
        View grayText = new View(this);

        adapter = new FishAdapter(emptyHeader, emptyFooter, logo, grayText, new ArrayList<String>());
        recyclerView.setAdapter(adapter);

        ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });

        // After 10 ms the page is scrolled back to the top of the nested scroll view.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                NestedScrollView sv = findViewById(R.id.nested_scroll_view);
                sv.scrollTo(0, 0);
            }
        }, 10);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.lock_all_and_unlock_all_menu, menu);
        MenuItem lockAllItem = menu.findItem(R.id.menu_lock_all);
        MenuItem unlockAllItem = menu.findItem(R.id.menu_unlock_all);
        // Only one of the two menu items is shown, chosen by whether all fish are unlocked.
        if (PrefHelper.isUnlockAllFish(this)) {
            unlockAllItem.setVisible(false);
            lockAllItem.setVisible(true);
            setupMenuItem(lockAllItem, getString(R.string.lock_all));
        } else {
            lockAllItem.setVisible(false);
            unlockAllItem.setVisible(true);
            setupMenuItem(unlockAllItem, getString(R.string.unlock_all));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen; the call still falls through to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadFish();
        invalidateOptionsMenu();
    }

}
