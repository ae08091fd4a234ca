/*
 * Asks whether the user wants to watch a rewarded video for a gift, with the title and image
 * chosen by rewardMode. show marks both the reward-video and present prompts as shown, then sets
 * the new fragment's fields directly before displaying it. A restored instance without a listener
 * closes in onCreate. Cancel reports onCancelReward and Watch reports onWatchRewardedVideo with
 * the same rewardMode, and each of them closes the dialog.
 */
package app.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import drink.water.MainActivity;
import drink.water.PrefHelper;
import drink.water.reminder.aquarium.R;

/**
 * Offers a rewarded video. Only GIFT_TYPE_FISH gets the fish wording and image; any other mode
 * gets the background ones.
 */
public class EarnRewardDialog extends DialogFragment implements View.OnClickListener {

    private EarnRewardListener listener;

    private TextView titleView;
    private ImageView presentView;
    private int rewardMode;


    public EarnRewardDialog() {

    }

    /**
     * Any exception while marking or showing is printed and dropped. The prompts stay marked as
     * shown even if the display step throws.
     */
    public static void show(AppCompatActivity activity, int rewardMode, EarnRewardListener listener) {
        try {
            PrefHelper.markRewardVideoShown(activity);
            PrefHelper.markPresentShown(activity);
            EarnRewardDialog frag = new EarnRewardDialog();
            frag.rewardMode = rewardMode;
            frag.listener = listener;
            PrefHelper.showDialogFragment(activity, frag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {

        Activity activity = getActivity();

        // Cancel notifies the listener before closing, while Watch closes before notifying. Both
        // branches pass the activity read above.
        switch (view.getId()) {

            case R.id.cancelBtn:
                listener.onCancelReward(activity);
                dismiss();
                break;

            case R.id.watchBtn:
                dismiss();
                listener.onWatchRewardedVideo(rewardMode, activity);
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        // Restored by the system after the process ended, the listener is gone, so it closes.
        if (listener == null) {
            dismiss();
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog can only be left through its two buttons, not by the back key or a tap
        // outside.
        setCancelable(false);

        View v = inflater.inflate(R.layout.dialog_earn, container);

        v.findViewById(R.id.cancelBtn).setOnClickListener(this);
        v.findViewById(R.id.watchBtn).setOnClickListener(this);

        titleView = v.findViewById(R.id.titleTV);
        presentView = v.findViewById(R.id.presentIV);

        if (rewardMode == MainActivity.GIFT_TYPE_FISH) {
            titleView.setText(getString(R.string.earn_fish_dialog_title));
            presentView.setImageResource(R.drawable.present);
        } else {
            titleView.setText(getString(R.string.earn_background_dialog_title));
            presentView.setImageResource(R.drawable.present_bg);
        }


        return v;
    }


    @Override
    public void onDestroyView() {
        // Clears the dismiss message, so tearing down the view on a configuration change does not
        // dismiss the retained fragment.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }


    /**
     * Implemented by the caller of show. rewardMode is handed back unchanged, so the caller knows
     * which gift the video is for.
     */
    public interface EarnRewardListener {
        void onWatchRewardedVideo(int rewardMode, Activity activity);

        void onCancelReward(Activity activity);
    }
}
