/*
 * Keeps a RelativeLayout filled with swimming fish images. One main fish shows the selected
 * character, sits at a fixed spot and swims in a loop. A pool of secondary items enters from the
 * left edge, swims, and when finished is either sent out again with a fresh image or dropped if it
 * is over the current limit. The items list, maxItems, resourceNames and the four bounds are
 * shared by all of these paths, and FishAnimator does all movement. Bounds should be set before
 * anything is placed, and createMainFish must run before createItems, which brings mainFish to
 * front without a null check.
 */
package app.aquarium;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import drink.water.MainApplication;
import drink.water.PrefHelper;
import drink.water.SalesActivity;
import drink.water.reminder.aquarium.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AquariumManager {

    private final Context context;
    private final RelativeLayout container;
    private FishView mainFish;
    private final FishAnimator motion;
    /**
     * Upper limit on secondary items, recomputed by updateMaxItems; an item whose list index
     * reaches it is removed on its next recycle instead of swimming again.
     */
    private int maxItems = 3;
    /**
     * Item edge length in dp, given to each FishView through setSize and used for the off-screen
     * start offset.
     */
    private int itemSize = 70;
    /**
     * Drawable entry names that items may show; loadResourceNames replaces it whole and
     * chooseResourceName shuffles it in place, so its order carries no meaning.
     */
    private List<String> resourceNames = new ArrayList<>();
    /**
     * One square LayoutParams of itemSize dp, passed to addView for the main fish and for every
     * item.
     */
    private final RelativeLayout.LayoutParams itemParams;
    /**
     * Edges of the swim area, handed to FishAnimator and also used here to place the main fish and
     * to pick random start heights.
     */
    private int leftBound;
    private int rightBound;
    private int topBound;
    private int bottomBound;
    /**
     * List position matters: recycleItem compares an item's index against maxItems to decide
     * whether it stays.
     */
    private final List<FishView> items = new ArrayList<>();

    public AquariumManager(Context context, RelativeLayout container, int itemSize) {
        this.context = context;
        this.container = container;
        itemParams = new RelativeLayout.LayoutParams(
                PrefHelper.dpToPx(context, itemSize),
                PrefHelper.dpToPx(context, itemSize)
        );
        this.motion = new FishAnimator(context);
        this.itemSize = itemSize;
    }

    public void clearItems() {
        // The list is emptied once after the loop, because removing entries inside a for-each loop
        // would throw ConcurrentModificationException.
        for (FishView item : items) {
            motion.cancelAnimation(item);
            container.removeView(item.getImageView());
            item.clear();
        }
        items.clear();
    }

    /**
     * Cancels the current motion and returns the main fish to its fixed spot; it stays still until
     * a swim is started again.
     */
    public void resetMainFish() {
        if (mainFish == null) return;

        motion.cancelAnimation(mainFish);
        placeMainFish();
    }

    public void refreshAll() {
        updateMainFishImage();
        loadResourceNames();
        updateItemCount();
    }

    /**
     * Items are parked at the left edge with no animation and stay there until something recycles
     * them.
     */
    public void repositionItems() {
        for (FishView item : items) {
            motion.cancelAnimation(item);
            placeOffscreen(item);
        }
    }

    public void restartMainFishSwim() {
        if (mainFish == null) return;

        motion.cancelAnimation(mainFish);
        swimMainFish();
    }

    /**
     * Items over the limit can be recycled inside this loop because recycleItem defers their
     * removal through a Handler instead of shrinking the list mid-loop.
     */
    public void recycleAllItems() {
        for (FishView item : items) {
            recycleItem(item);
        }
    }

    /**
     * Builds a horizontal banner of text, a lines icon and an image, starts it 400 dp left of the
     * container at a random height between topBound+100 and bottomBound-100, and slides it across;
     * tapping it opens SalesActivity.
     */
    public void showPromo() {
        String text = context.getString(R.string.upgrade_to_adfree_pro_version);
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setVerticalGravity(Gravity.CENTER);
        layout.addView(createPromoText(text));
        layout.addView(createLinesIcon());
        layout.addView(createImageView(R.drawable.submarine_go_pro));

        layout.setOnClickListener(view -> {
            Intent intent = new Intent(context, SalesActivity.class);
            context.startActivity(intent);
        });

        container.addView(layout);
        layout.setX(-PrefHelper.dpToPx(context, 400));
        layout.setY(randomBetween(topBound + 100, bottomBound - 100));
        // The banner is added last and brought to front so it draws above every fish.
        layout.bringToFront();
        slideOutBanner(layout, 400);
    }

    /**
     * The start callback stores the current time through PrefHelper, and the end callback detaches
     * and empties the banner, so each showPromo call shows one banner once.
     */
    private void slideOutBanner(LinearLayout banner, int distance) {
        Animator.AnimatorListener listener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                PrefHelper.setLastProSubmarineSwimNow(MainApplication.getAppContext());
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                removeBanner(banner);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };
        motion.scrollLayout(banner, distance, listener);
    }

    /**
     * Both ends are inclusive: Math.random() lies in [0, 1), so for min 1 and max 3 the offset
     * lies in [0, 3), adding 1 gives [1, 4), and the cast truncates that to 1, 2 or 3.
     */
    private int randomBetween(int min, int max) {
        int range = (max - min);
        double offset = Math.random() * (range + 1);
        return (int) (offset + min);
    }

    /**
     * Reached only from the Handler posted by recycleItem, so the list is changed outside any loop
     * over items.
     */
    private void removeItem(FishView view) {
        motion.cancelAnimation(view);
        container.removeView(view.getImageView());
        view.clear();
        items.remove(view);
    }

    /**
     * Drops the click listener and the child views as well as detaching the banner, so the
     * finished banner keeps no reference to the listener.
     */
    private void removeBanner(LinearLayout banner) {
        container.removeView(banner);
        banner.setOnClickListener(null);
        banner.removeAllViews();
        banner.setVisibility(View.GONE);
    }

    /**
     * An x of minus the item size in pixels puts the item's right edge at 0, just out of view; y
     * is random between topBound and bottomBound - 100.
     */
    private void placeOffscreen(FishView view) {
        view.setPosition(-PrefHelper.dpToPx(context, view.getSize()), randomBetween(topBound, bottomBound - 100));
    }

    /**
     * randomBetween(1, 3) gives 1, 2 or 3 with equal chance, so two taps in three trigger a short
     * swim and one in three a turn, after which the item is recycled as at the end of a normal
     * swim.
     */
    private void onItemTapped(FishView view) {
        if (randomBetween(1, 3) <= 2)
            motion.animateSwim(view, 1, 200);
        else
            motion.animateTurn(view, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    recycleItem(view);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
    }

    /**
     * The preferred count is capped at the number of names so each item can show a different
     * image; for example, a preference of 5 with 3 names gives 3. The cap is skipped when all fish
     * look like the main one, since they then share a single image.
     */
    private void updateMaxItems() {
        loadResourceNames();
        maxItems = PrefHelper.getNumberOfFishShown(context);
        if (resourceNames.size() < maxItems && !PrefHelper.isAllFishLookLikeMain(context))
            maxItems = resourceNames.size();
    }

    /**
     * Picks a new image for the item, parks it off-screen and starts a timed crossing whose end
     * recycles it, so an item kept under the limit loops indefinitely.
     */
    private void startSwimming(FishView view) {
        String currentFish = null;

        if (view.getImageResource() != 0) {
            // getResourceName returns "package:type/entry", and the text after the slash is the
            // entry name that chooseResourceName and getDrawableId work with; an id of 0 means no
            // image yet, so no previous name is passed.
            currentFish = context.getResources().getResourceName(view.getImageResource());
            currentFish = currentFish.substring(currentFish.indexOf("/") + 1);
        }

        String nextFish = chooseResourceName(currentFish);
        view.setImageResource(PrefHelper.getDrawableId(context, nextFish));
        placeOffscreen(view);
        // Only items with an index below maxItems reach here, so maxItems is at least 1 and the
        // upper end at least 1500; with 3 items the duration is 1000 to 4500 ms.
        int duration = randomBetween(1000, maxItems * 1500);
        EntryMode entryMode = EntryMode.START_AND_FINISH_BEHIND_OF_BORDERS_OF_SCREEN;
        motion.startAnimation(entryMode, view, duration, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                recycleItem(view);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    // Items past the current limit are removed, the others start a new swim.
    private void recycleItem(FishView item) {
        int index = items.indexOf(item);

        // Over-limit items are cleared at once but removed 100 ms later through a Handler on the
        // current thread's Looper, so the loops over items in recycleAllItems and updateItemCount
        // never see the list shrink.
        if (index >= maxItems) {
            item.clear();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeItem(item);
                }
            }, 100);
        } else {
            startSwimming(item);
        }
    }

    /**
     * Sets all four edges and passes them on every time, unlike the two setters below, which
     * return early when the values are unchanged.
     */
    public void setBounds(int left, int right, int top, int bottom) {
        leftBound = left;
        rightBound = right;
        topBound = top;
        bottomBound = bottom;

        motion.setXBounds(leftBound, rightBound);
        motion.setYBounds(topBound, bottomBound);
    }


    public void setHorizontalBounds(int left, int right) {
        if (leftBound == left && rightBound == right) return;

        leftBound = left;
        rightBound = right;

        if (motion != null)
            motion.setXBounds(leftBound, rightBound);
    }

    public void setVerticalBounds(int top, int bottom) {
        // The top is clamped to the container's top before the equality check; for example, with
        // the container at 50, a top of 20 is stored as 50 and matches a stored 50.
        if (top < container.getTop()) {
            top = container.getTop();
        }

        if (topBound == top && bottomBound == bottom) return;

        topBound = top;
        bottomBound = bottom;

        if (motion != null)
            motion.setYBounds(topBound, bottomBound);
    }

    private ImageView createLinesIcon() {
        ImageView linesIcon = new ImageView(context);
        linesIcon.setImageResource(R.drawable.ic_lines);
        linesIcon.setPadding(0, 15, 0, 0);
        linesIcon.setAdjustViewBounds(true);

        return linesIcon;
    }

    /**
     * Copies the preference list into a new ArrayList, so later shuffles and removals leave
     * PrefHelper's list untouched. The selected character is left out so items don't duplicate the
     * main fish, unless all fish are meant to look like it.
     */
    public void loadResourceNames() {
        String currentFish = PrefHelper.getSelectedCharacter(context);
        resourceNames = new ArrayList<>(PrefHelper.getVisibleFishList(context));

        if (resourceNames.contains(currentFish) && !PrefHelper.isAllFishLookLikeMain(context))
            resourceNames.remove(currentFish);
    }

    private String pickRandomResourceName() {
        return chooseResourceName(null);
    }

    /**
     * Returns the selected character when all fish look like the main one, and null when there are
     * no names. Otherwise it returns a random name that is neither the selected character nor
     * already shown by any item, comparing by drawable id. The calling item is itself in items, so
     * its current image counts as taken and it usually gets a different one.
     */
    private String chooseResourceName(String previousItemResourceName) {
        String currentFishDrawableName = PrefHelper.getSelectedCharacter(context);

        if (PrefHelper.isAllFishLookLikeMain(context))
            return currentFishDrawableName;

        if (resourceNames == null || resourceNames.isEmpty())
            return null;

        Collections.shuffle(resourceNames);

        for (String fishDrawableName : resourceNames) {
            if (currentFishDrawableName != null && currentFishDrawableName.equals(fishDrawableName))
                continue;

            boolean alreadySwimming = false;

            for (FishView swimmingFish : items) {
                if (
                        PrefHelper.getDrawableId(context, fishDrawableName) == swimmingFish.getImageResource()
                ) {
                    alreadySwimming = true;
                    break;
                }
            }

            if (!alreadySwimming)
                return fishDrawableName;
        }

        // Every candidate is already swimming: keep the previous image if it still exists.
        int previousResId = 0;

        if (previousItemResourceName != null)
            previousResId = context.getResources()
                    .getIdentifier(previousItemResourceName, "drawable", PrefHelper.getAppPackageName(context));

        if (previousResId != 0)
            return previousItemResourceName;

        return resourceNames.get(0);
    }

    /**
     * The name is picked before the item joins items, so it avoids every image already shown; the
     * item is parked off-screen and only moves once it is recycled.
     */
    private FishView createItem() {
        String resName = pickRandomResourceName();
        FishView item = new FishView(context, PrefHelper.getDrawableId(context, resName));
        item.setSize(itemSize);

        item.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemTapped(item);
            }
        });
        placeOffscreen(item);

        return item;
    }

    private ImageView createImageView(int resourceId) {
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(layoutParams);
        imageView.setImageResource(resourceId);
        imageView.setAdjustViewBounds(true);

        return imageView;
    }

    private TextView createPromoText(String message) {
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView textView = new TextView(context);
        layoutParams.setMargins(0, 10, 0, 0);
        textView.setLayoutParams(layoutParams);
        textView.setText(message);
        textView.setTextSize(18);
        textView.setBackground(ContextCompat.getDrawable(context, R.drawable.go_pro_style));
        textView.setTextColor(ContextCompat.getColor(context, android.R.color.white));
        textView.setPadding(30, 8, 30, 8);

        return textView;
    }

    public void updateMainFishImage() {
        if (mainFish == null) return;

        String resName = PrefHelper.getSelectedCharacter(context);
        int resId = PrefHelper.getDrawableId(context, resName);

        if (mainFish.getImageResource() != resId) {
            mainFish.setImageResource(resId);
        }
    }

    public void updateItemCount() {
        updateMaxItems();

        if (resourceNames == null || resourceNames.isEmpty()) {
            clearItems();
            return;
        }

        int currentCount = items.size();

        // Each new view is inserted at child index 0 and then brought to front so it draws over
        // earlier children. Each then goes through recycleItem with an index below maxItems, so it
        // starts swimming right away.
        if (currentCount < maxItems) {
            for (int i = currentCount; i < maxItems; i++) {
                FishView item = createItem();
                items.add(item);
                container.addView(item.getImageView(), 0, itemParams);
                item.getImageView().bringToFront();
                recycleItem(item);
            }
            // Keeps the main fish drawn above the items just added.
            if (mainFish != null)
                mainFish.getImageView().bringToFront();
            return;
        }

        // Excess items are recycled rather than removed here; recycleItem defers their removal, so
        // items.get(i) stays valid for the whole loop.
        if (currentCount > maxItems) {
            for (int i = maxItems; i < currentCount; i++) {
                FishView excessItem = items.get(i);
                recycleItem(excessItem);
            }
        }
    }

    /**
     * Plays the entrance animation and starts the main fish's swim loop when it ends.
     */
    public void playMainFishEntrance() {
        if (mainFish == null) return;
        Animator.AnimatorListener listener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                swimMainFish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        };

        motion.animateIn(mainFish, 200, listener);
    }

    /**
     * Unlike updateItemCount, this parks the new items off-screen without starting a swim; a later
     * recycle, such as recycleAllItems, sets them moving.
     */
    public void createItems() {
        if (!items.isEmpty())
            clearItems();

        updateMaxItems();

        for (int i = 0; i < maxItems; i++) {
            FishView item = createItem();
            items.add(item);
            container.addView(item.getImageView(), 0, itemParams);
            item.getImageView().bringToFront();
        }

        // mainFish must already exist here, so createMainFish has to run first.
        mainFish.getImageView().bringToFront();
    }

    /**
     * Swim end calls restartMainFishSwim, which cancels and calls swimMainFish again. The main fish
     * loops until its animation is cancelled elsewhere.
     */
    public void swimMainFish() {
        if (mainFish == null) return;

        Animator.AnimatorListener listener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                restartMainFishSwim();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        };

        EntryMode entryMode = EntryMode.START_AND_FINISH_ON_SCREEN;
        motion.startAnimation(entryMode, mainFish, 0, listener);
    }

    /**
     * Uses the current bounds, so setBounds should be called first. For example, left 0, right
     * 800, top 0 and bottom 600 give x = 800 / 8 = 100 and y = 600 / 2 = 300.
     */
    public void placeMainFish() {
        if (mainFish == null) return;

        int x = (rightBound + leftBound) / 8;
        int y = (bottomBound + topBound) / 2;

        Log.d("FishPosition", x + " " + y);

        mainFish.setPosition(x, y);
    }

    /**
     * Any previous main fish is detached and cleared first, so repeated calls don't leave an old
     * main-fish view in the container.
     */
    public void createMainFish() {
        if (mainFish != null) {
            container.removeView(mainFish.getImageView());
            mainFish.clear();
            mainFish = null;
        }

        String characterTag = PrefHelper.getSelectedCharacter(context);
        mainFish = new FishView(context, PrefHelper.getDrawableId(context, characterTag));
        placeMainFish();
        mainFish.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                motion.animateSwim(mainFish, 3, 200);
            }
        });
        placeMainFish();
        // Inserted at child index 0, then brought to front so it draws above all items.
        container.addView(mainFish.getImageView(), 0, itemParams);
        mainFish.getImageView().bringToFront();
    }


}
