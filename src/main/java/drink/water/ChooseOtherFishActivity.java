/*
 * Lets the user choose which fish, other than the currently selected character, may appear in the
 * aquarium, using a grid whose checked set lives in FishAdapter. loadFish reads the available,
 * full and allowed lists from PrefHelper and passes them to the adapter. Selection changes come
 * back through the adapter's ChangeListener to refresh the select-all button and a count toast,
 * and onPause writes the adapter's selection back to PrefHelper. An action-bar item switches
 * between unlock-all and lock-all based on PrefHelper.isUnlockAllFish, and sends users with ads
 * and no pro subscription to SalesActivity instead.
 */
package drink.water;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import drink.water.reminder.aquarium.R;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ChooseOtherFishActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private FishAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private LinearLayout loadingLayout;
    private LinearLayout retryLayout;
    /**
     * Values passed to showState; each one picks which of the three views is shown.
     */
    private static int LOADING_STATE = 0;
    private static int RETRY_STATE = 1;
    private static int CONTENT_STATE = 2;
    private Button selectAllButton;
    /**
     * Replaced on every loadFish with the current available list and passed to the adapter with
     * the full fish list.
     */
    private HashSet<String> allowedFish = new HashSet<>();
    private TextView titleView;
    /**
     * Kept so the next showToast can cancel it, which stops long toasts from queuing up when the
     * selection changes quickly.
     */
    private Toast toast;

    public static void start(Context ctx) {
        Intent intent = new Intent(ctx, ChooseOtherFishActivity.class);
        ctx.startActivity(intent);
    }

    /**
     * Rebuilds the grid from PrefHelper: every fish except the selected character is listed, and
     * the available and allowed sets are passed along beside them. Does nothing once the activity
     * is finishing.
     */
    private void loadFish() {
        if (isFinishing()) {
            return;
        }
        showState(LOADING_STATE);
        int spanCount = getSpanCount();
        // The cast relies on onCreate having installed a GridLayoutManager; the span count is set
        // again on each load, so a new orientation takes effect on resume.
        GridLayoutManager glm = (GridLayoutManager)layoutManager;
        glm.setSpanCount(spanCount);

        allowedFish = new HashSet<>(PrefHelper.getAvailableFishList(this));
        List<String> otherFish = PrefHelper.getFishList();
        // The currently selected character is dropped so it does not appear among the other fish.
        otherFish.remove(PrefHelper.getSelectedCharacter(this));
        HashSet<String> selectedFish = new HashSet<>(PrefHelper.getCharactersAllowedForAquarium(this));

        adapter.updateData(otherFish, allowedFish, selectedFish);
        // Loading runs synchronously, so the loading state is replaced by content within the same
        // call and the retry state is never entered here.
        showState(CONTENT_STATE);
        showAllowedCountToast();
    }

    /**
     * Runs when unlock-all is already on: it locks every fish, reloads the grid and notifies
     * MainActivity. The events are sticky, so a subscriber that registers later still receives
     * them.
     */
    private void refreshAfterUnlock() {
        PrefHelper.lockAllFish(this);
        loadFish();
        EventBus.getDefault().postSticky(new MainActivity.TankResetEvent());
        EventBus.getDefault().postSticky(new MainActivity.FishRefreshEvent());
        // Recreating the menu runs updateLockMenuItems again, which swaps the lock-all item back
        // to unlock-all now that the flag has changed.
        invalidateOptionsMenu();
    }

    private void openSales() {
        Intent i = new Intent(this, SalesActivity.class);
        startActivity(i);
    }

    /**
     * Persists whatever the adapter has checked; onPause calls this so changes survive leaving the
     * screen.
     */
    private void saveSelectedFish() {
        PrefHelper.setCharactersAllowedForAquarium(this, adapter.getSelected());
    }
    /**
     * Exactly one of loading, retry or content is visible; any other value leaves visibility
     * unchanged.
     */
    private void showState(int state) {
        if (state == LOADING_STATE) {
            loadingLayout.setVisibility(View.VISIBLE);
            retryLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        } else if (state == RETRY_STATE) {
            loadingLayout.setVisibility(View.GONE);
            retryLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else if (state == CONTENT_STATE) {
            loadingLayout.setVisibility(View.GONE);
            retryLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the item's custom action view with a title and pro icon and attaches the click
     * handler. Without an action view nothing is wired, and the icon is only set when both child
     * views exist.
     */
    private void setupLockMenuItem(MenuItem item, final String title) {
        View myActionView = item.getActionView();
        if (myActionView != null) {
            TextView titleTv = myActionView.findViewById(R.id.title_tv);
            ImageView proImg = myActionView.findViewById(R.id.icon_pro_iv);
            if (titleTv != null && proImg != null) {
                titleTv.setText(title);
                // The red icon marks the action as gated behind the sales screen; otherwise the
                // white icon is shown.
                if (PrefHelper.isAdsEnabled(this) && !PrefHelper.isProSubscribed(this)) {
                    proImg.setImageResource(R.drawable.ic_red_pro_icon);
                } else {
                    proImg.setImageResource(R.drawable.ic_white_pro_icon);
                }
            }
            myActionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The gate is checked first, so a user with ads and no pro subscription always
                    // lands on SalesActivity, whatever the unlock flag says.
                    boolean otherFishRev = PrefHelper.isUnlockAllFish(ChooseOtherFishActivity.this);
                    if (PrefHelper.isAdsEnabled(ChooseOtherFishActivity.this) && !PrefHelper.isProSubscribed(ChooseOtherFishActivity.this)) {
                      openSales();
                    } else if (otherFishRev){
                        refreshAfterUnlock();
                    } else {
                        showUnlockAllDialog();
                    }
                }
            });
        }
    }

    /**
     * Cancels any toast still showing before showing the new text for the long duration, using the
     * application context.
     */
    private void showToast(String text) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Only pro subscribers see it. Both counts subtract one from the list sizes. With five
     * available fish and three selected, total is 4 and selected is 2, so the plural message with
     * 2 is shown. An empty selection gives -1 and matches no branch, so nothing is shown.
     */
    private void showAllowedCountToast() {
        if (!PrefHelper.isProSubscribed(this)) {
            return;
        }
        int totalFishCount = PrefHelper.getAvailableFishList(this).size() - 1;
        int selectedFishCount = adapter.getSelected().size() - 1;
        if (totalFishCount > 0) {
            if (selectedFishCount == 0) {
                showToast(getString(R.string.settings_aquarium_other_fish_none_allowed));
            } else if (selectedFishCount == totalFishCount) {
                showToast(getString(R.string.settings_aquarium_other_fish_all_allowed));
            }
            else if (selectedFishCount > 1 && selectedFishCount < totalFishCount) {
                showToast(getString(R.string.settings_aquarium_other_fish_x_allowed_plural, selectedFishCount));
            } else if (selectedFishCount == 1) {
                showToast(getString(R.string.settings_aquarium_other_fish_x_allowed_singular));
            }
        }
    }

    /**
     * Exactly one of the two items is visible and enabled: lock-all when the unlock flag is set,
     * unlock-all otherwise. Only the visible one gets its action view set up.
     */
    private void updateLockMenuItems(Menu menu) {
        MenuItem lockAll = menu.findItem(R.id.menu_lock_all);
        MenuItem unlockAll = menu.findItem(R.id.menu_unlock_all);

        // Returns without changes if the inflated menu lacks either item.
        if (lockAll == null || unlockAll == null) {
            return;
        }
        boolean otherFishRev = PrefHelper.isUnlockAllFish(this);
        lockAll.setEnabled(otherFishRev);
        lockAll.setVisible(otherFishRev);
        unlockAll.setEnabled(!otherFishRev);
        unlockAll.setVisible(!otherFishRev);
        if (otherFishRev) {
            setupLockMenuItem(lockAll, getString(R.string.lock_all));
        } else {
            setupLockMenuItem(unlockAll, getString(R.string.unlock_all));
        }
    }

    /**
     * Uses the same minus-one counts as the toast. With 4 available fish, total is 3: three
     * selected shows unselect-all and two shows select-all. A single available fish gives total 0,
     * which hides the button.
     */
    private void updateSelectAllButton() {
        int selectedFishCount = adapter.getSelected().size() - 1;
        int totalFishCount = PrefHelper.getAvailableFishList(this).size() - 1;
        boolean showBtn= totalFishCount > 0;
        boolean showSelectAll = selectedFishCount!=totalFishCount;
        if (showBtn) {
            if(showSelectAll){
                selectAllButton.setText(getString(R.string.select_all));
            }else{
                selectAllButton.setText(getString(R.string.unselect_all));
            }
            selectAllButton.setVisibility(View.VISIBLE);
        } else {
            selectAllButton.setVisibility(View.GONE);
        }
    }
    /**
     * Shows a red pro icon at the end of the title for non-subscribers and a blue one for
     * subscribers; it is called again on resume so a new subscription updates it.
     */
    private void updateTitleIcon()
    {
        if (null == titleView){
            return;
        }
        if (!PrefHelper.isProSubscribed(this)) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_red_pro_icon, 0);
        } else {
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_blue_pro_icon, 0);
        }
    }

    /**
     * Asks for confirmation before setting the unlock-all flag; cancel only dismisses the dialog.
     */
    private void showUnlockAllDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog
                .setTitle(getString(R.string.unlock_all_fish))
                .setMessage(R.string.unlocking_all_fish_warning)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After the flag is stored, the grid is reloaded and the menu is recreated
                        // so that lock-all replaces unlock-all.
                        PrefHelper.unlockAllFish(getApplicationContext());
                        loadFish();
                        invalidateOptionsMenu();
                    }
                })
                .setNegativeButton(android.R.string.cancel, (DialogInterface.OnClickListener) null)
                .show();
    }


    /**
     * Two columns by default, three in landscape once the stored screen size exceeds 500 dp. For
     * example, 800 dp in portrait gives 2 and 600 dp in landscape gives 3.
     */
    public int getSpanCount() {
        float dps = PrefHelper.getScreenSizeDp(this);
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int span = 2;
        if (isLandscape && dps > 720.0f) {
            span = 3;
        } else if (isLandscape && dps > 500.0f) {
            span = 3;
        }
        return span;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_fish);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(getString(R.string.settings_aquarium_other_fish));

        titleView  = findViewById(R.id.tv_title);
        titleView.setText(getString(R.string.settings_aquarium_other_fish_sum));

        // Set before any data loads, so the pro state is visible right away.
        updateTitleIcon();

        int spanCount  = getSpanCount();
        recyclerView = findViewById(R.id.recyclerView);
        // Stored in the field so loadFish can change the span count later.
        layoutManager = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(layoutManager);
        loadingLayout = findViewById(R.id.loadingLyt);

        retryLayout = findViewById(R.id.retryLyt);
        // Retries the load unless the activity is closing.
        retryLayout.findViewById(R.id.retryBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFinishing()) {
                    return;
                }
                loadFish();
            }
        });


        selectAllButton = findViewById(R.id.btn_sellect_all);
        // Non-subscribers are sent to SalesActivity. Otherwise the button's current text decides
        // whether to check or clear every fish, in both the adapter and PrefHelper.
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!PrefHelper.isProSubscribed(ChooseOtherFishActivity.this)){
                    Intent in = new Intent(ChooseOtherFishActivity.this,SalesActivity.class);
                    startActivity(in);
                }else 
                if (selectAllButton.getText().equals(getString(R.string.select_all))) {
                    adapter.selectAll();
                    // The button is refreshed before the toast so the label flips to the opposite
                    // action straight away.
                    updateSelectAllButton();
                    PrefHelper.selectAllCharacters(ChooseOtherFishActivity.this);
                    showAllowedCountToast();
                }else if (selectAllButton.getText().equals(getString(R.string.unselect_all))) {
                    adapter.resetSelection();
                    updateSelectAllButton();
                    PrefHelper.deselectAllCharacters(ChooseOtherFishActivity.this);
                    showAllowedCountToast();
                }
            }
        });

        // Starts empty; loadFish fills it at the end of onCreate and again on each resume.
        adapter = new FishAdapter(new ArrayList<String>(), new FishAdapter.ChangeListener() {
            @Override
            public void onSelectionChanged() {
                updateSelectAllButton();
                showAllowedCountToast();
            }
        });
        recyclerView.setAdapter(adapter);
        loadFish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.lock_all_and_unlock_all_menu, menu);
        // Also refreshes the select-all button, so invalidating the menu updates both the toolbar
        // and the button.
        updateSelectAllButton();
        updateLockMenuItems(menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like back; any other item is left unhandled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on pause makes the selection persist even if the activity is never resumed.
        saveSelectedFish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here, then recreating the menu and title icon, picks up purchases or unlocks
        // made in SalesActivity.
        loadFish();
        invalidateOptionsMenu();
        updateTitleIcon();
    }
}
