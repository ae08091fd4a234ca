/*
 * Shows a non-cancelable dialog when daily drinking progress crosses a milestone, picking a badge
 * image and caption from the progress percentage and the stored goal-reached count.
 * showGoalReachedDialog creates the fragment and sets progress before it is shown. onCreate plays
 * the celebration sound, onCreateView builds the badge and starts a flip animation, and the done
 * button reports the close back to MainActivity. The fragment is retained, so progress survives
 * rotation without being saved in a bundle.
 */
package app.dialogs;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import app.analytics.AnalyticsLogger;
import app.analytics.EventNames;
import app.screens.SoundHelper;
import drink.water.MainActivity;
import drink.water.PrefHelper;
import drink.water.reminder.aquarium.R;

import java.util.HashMap;

public class GoalReachedDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Maps a goal-reached count to a drawable name; it is read once for each fragment instance.
     */
    private HashMap<Integer, String> achievements = PrefHelper.getAchievementsMap();
    private int progress;

    /**
     * Resolves a drawable by name in the app package. A null name returns 0, and getIdentifier
     * also returns 0 when no such drawable exists, so callers treat 0 as no image.
     */
    public static int getDrawableResId(Context context, String drawableName) {
        if (drawableName != null) {
            return context.getResources().getIdentifier(drawableName, "drawable", PrefHelper.getAppPackageName(context));
        }

        return 0;
    }

    public static void showGoalReachedDialog(AppCompatActivity activity, int progress) {
        try {
            GoalReachedDialog dialog = new GoalReachedDialog();
            // Progress must be set before showing, because onCreateView reads it to choose the
            // badge.
            dialog.setProgress(progress);
            PrefHelper.showDialogFragment(activity, dialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.doneBtn) {
            // Analytics fires only for a full goal of 100 or more, but the host is notified for
            // any progress, so the host must be MainActivity or the cast fails.
            if (progress >= 100) {
                AnalyticsLogger.logEvent(EventNames.goalReachedButtonPressed, null, (MainActivity) getActivity());
            }

            ((MainActivity) getActivity()).onGoalDialogClosed(progress);
            dismiss();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retain this fragment across configuration changes.
        setRetainInstance(true);

        // Because the instance is retained, onCreate is not rerun on rotation, so the sound plays
        // once per showing.
        if (SoundHelper.isGoalReachedSoundEnabled(getActivity())) {
            SoundHelper.playGoalReachedSound(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        View rootView = inflater.inflate(R.layout.dialog_success, container);
        rootView.findViewById(R.id.doneBtn).setOnClickListener(this);
        // For example, 50 to 99 gives the half badge with "1/2". Anything else, including values
        // below 50, takes the full-goal branch.
        boolean halfAchieved = progress >= 50 && progress < 100;
        TextView percTV = rootView.findViewById(R.id.percTV);
        TextView achievementTV = rootView.findViewById(R.id.achievementTV);
        ImageView imageView = rootView.findViewById(R.id.image);
        achievementTV.setVisibility(View.INVISIBLE);

        String achievementsCountText;

        if (halfAchieved) {
            imageView.setImageResource(R.drawable.achievement_standard_50);
            achievementsCountText = "1/2";
        } else {
            
            int goalReachedCount = PrefHelper.getGoalReachedCount(getActivity());

            // A count with no entry in the map falls back to the standard full badge and leaves
            // the caption hidden.
            if (achievements.containsKey(goalReachedCount)) {
                String achievementImageName = achievements.get(goalReachedCount);
                int resId = getDrawableResId(getActivity(), achievementImageName);

                // A name with no matching drawable keeps whatever image the layout declares.
                if (resId != 0) {
                    
                    imageView.setImageResource(resId);
                }


                achievementTV.setText(getActivity().getString(R.string.x_goal_reached_achievement, goalReachedCount, getString(R.string.goal_reached)));
                achievementTV.setVisibility(View.VISIBLE);

            } else {
                imageView.setImageResource(R.drawable.achievement_standard_100);
            }

            achievementsCountText = "";
        }

        PrefHelper.fixCameraDistance(getActivity(), imageView);

        ObjectAnimator animator = (ObjectAnimator) AnimatorInflater.loadAnimator(getActivity(), R.animator.flipping);
        animator.setTarget(imageView);
        animator.setDuration(3000);
        animator.start();

        percTV.setText(achievementsCountText);

        return rootView;
    }

    /**
     * Keeps a retained dialog from being closed when its view is recreated.
     */
    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
