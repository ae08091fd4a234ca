/*
 * Lets the user pick an aquarium background from a grid in which only unlocked backgrounds can be
 * chosen. loadBackgrounds rebuilds the unlocked set from PrefHelper and hands it to the adapter
 * together with the full background list. A single action-bar item either locks or unlocks all
 * backgrounds, or opens SalesActivity when ads are enabled and there is no pro subscription.
 * Choosing a background saves it, posts a sticky hint refresh and returns to MainActivity.
 * onResume reloads the grid and the menu, so both match PrefHelper after coming back from the
 * sales screen.
 */
package drink.water;

import android.content.Context;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.screens.BackgroundAdapter;
import drink.water.reminder.aquarium.R;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashSet;

public class ChooseBgActivity extends AppCompatActivity {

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
     * Rebuilt on every load; selectBackground uses it to refuse locked backgrounds.
     */
    private HashSet<String> unlockedBackgrounds = new HashSet<>();

    public static void start(Context context) {
        Intent starter = new Intent(context, ChooseBgActivity.class);
        context.startActivity(starter);
    }

    /**
     * The casts rely on onCreate having set a GridLayoutManager and a BackgroundAdapter. The span
     * count is recomputed on every load so the grid follows orientation. Loading runs
     * synchronously, so the loading state shows only until the content state replaces it in the
     * same call.
     */
    private void loadBackgrounds() {
        if (isFinishing()) return;
        showState(STATE_LOADING);
        int columns = computeColumnCount();
        ((GridLayoutManager) layoutManager).setSpanCount(columns);
        unlockedBackgrounds = new HashSet<>();
        for (String bg : PrefHelper.getAvailableBgList(this)) {
            unlockedBackgrounds.add(bg);
        }

        ((BackgroundAdapter) adapter).setItems(PrefHelper.getOceanBgList(), unlockedBackgrounds);
        showState(STATE_CONTENT);
    }


    /**
     * After the background lock state changes, a sticky hint refresh is posted and the menu is
     * rebuilt so its item switches to unlock.
     */
    private void lockAllBackgrounds() {
        PrefHelper.lockAllBackgrounds(this);
        loadBackgrounds();
        EventBus.getDefault().postSticky(new MainActivity.HintRefreshEvent());
        invalidateOptionsMenu();
    }

    private void openSales() {
        Intent i = new Intent(this, SalesActivity.class);
        startActivity(i);
    }


    /**
     * A value other than the three states changes nothing.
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
     * The item uses a custom action view, so its title, pro icon and click handler are set here
     * rather than through onOptionsItemSelected. The red pro icon marks the case where ads are on
     * and there is no pro subscription. The click handler reads the preferences again at click
     * time, so it acts on the current state rather than the state when the menu was built.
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
                    boolean allUnlocked = PrefHelper.isUnlockAllBg(ChooseBgActivity.this);
                    if (PrefHelper.isAdsEnabled(ChooseBgActivity.this) && !PrefHelper.isProSubscribed(ChooseBgActivity.this)) {
                        openSales();
                    } else if (allUnlocked) {
                        lockAllBackgrounds();
                    } else {
                        unlockAllBackgrounds();
                    }
                }
            });
        }
    }

    /**
     * Unlike locking, unlocking posts no hint refresh; it only reloads the grid and rebuilds the
     * menu.
     */
    private void unlockAllBackgrounds() {
        PrefHelper.unlockAllBg(this);
        loadBackgrounds();
        invalidateOptionsMenu();
    }

    /**
     * Returns 3 columns only in landscape when the screen is wider than 500 dp, and 2 otherwise.
     * For example, landscape at 640 dp gives 3, while portrait at 900 dp gives 2.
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
     * Locked backgrounds are ignored. NEW_TASK with CLEAR_TOP brings the existing MainActivity
     * forward and removes this screen from above it.
     */
    public void selectBackground(String bg) {
        if (!unlockedBackgrounds.contains(bg)) {
            return;
        }
        PrefHelper.setSelectedBg(this, bg);
        EventBus.getDefault().postSticky(new MainActivity.HintRefreshEvent());
        Toast.makeText(this, getString(android.R.string.ok), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_bg);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.settings_aquarium_background));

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
                loadBackgrounds();

            }
        });

        // Placeholder header, footer, logo and text views for the adapter; the header has zero
        // height.
        View emptyHeader = new View(this);
        emptyHeader.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        View emptyFooter = new View(this);
        View logo = new View(this);
        View grayText = new View(this);
        adapter = new BackgroundAdapter(emptyHeader, emptyFooter, logo, grayText, new ArrayList<String>());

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
        // Only one of the two menu items is shown, chosen by whether all backgrounds are unlocked.
        if (PrefHelper.isUnlockAllBg(this)) {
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
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadBackgrounds();
        invalidateOptionsMenu();
    }

}
