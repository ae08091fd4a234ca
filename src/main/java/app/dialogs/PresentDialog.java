/*
 * Shows a gift the user has just received, either a fish or a background, with an animated image
 * and a check box to use it at once. show marks the present and reward-video prompts as shown and
 * sets the name and mode through configure before display. Done records the present preference,
 * selects the gift if the box is ticked, posts a refresh event and logs the gift. The character
 * name survives recreation through onSaveInstanceState and onCreate, while mode is held only by
 * the retained instance.
 */
package app.dialogs;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import app.analytics.AnalyticsLogger;
import drink.water.MainActivity;
import drink.water.MainApplication;
import drink.water.PrefHelper;
import drink.water.reminder.aquarium.R;
import app.screens.SoundHelper;

import org.greenrobot.eventbus.EventBus;

public class PresentDialog extends DialogFragment implements View.OnClickListener {

    private String characterName;
    private Button doneButton;
    private CheckBox applyNowCheckBox;
    private int mode;

    public static void show(AppCompatActivity activity, int mode, String characterName) {
        try {
            PrefHelper.markPresentShown(activity);
            PrefHelper.markRewardVideoShown(activity);
            PresentDialog frag = new PresentDialog();
            // configure has to run before the fragment is shown, because onCreateView reads both
            // values.
            frag.configure(characterName, mode);
            PrefHelper.showDialogFragment(activity, frag);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void configure(String characterName, int mode) {
        this.characterName = characterName;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.doneBtn:
                // Set whether or not the box is ticked, so the present counts as handled either
                // way.
                PrefHelper.setBooleanPref(getActivity(), "present", true);
                boolean applyNow = applyNowCheckBox.isChecked();

                // Only GIFT_TYPE_FISH applies a fish; any other mode applies a background and is
                // logged as GIFT_TYPE_BG.
                if (mode == MainActivity.GIFT_TYPE_FISH) {
                    if (applyNow)
                        PrefHelper.setSelectedFish(MainApplication.getAppContext(), characterName);
                    // The refresh events in both branches are posted whether or not applyNow is
                    // set.
                    EventBus.getDefault().post(new MainActivity.TankResetEvent());
                    AnalyticsLogger.logPresentDialog(MainActivity.GIFT_TYPE_FISH, characterName, getActivity());
                } else {
                    if (applyNow)
                        PrefHelper.setSelectedBg(MainApplication.getAppContext(), characterName);
                    EventBus.getDefault().post(new MainActivity.HintRefreshEvent());
                    AnalyticsLogger.logPresentDialog(MainActivity.GIFT_TYPE_BG, characterName, getActivity());
                }

                dismiss();
                break;
            default:
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        // A retained instance keeps its field across configuration changes, so the bundle is only
        // read when the field is empty, as after the process was recreated.
        if (savedInstanceState != null && characterName == null) {
            this.characterName = savedInstanceState.getString("character", null);
        }

        // Runs in onCreate, which a retained fragment does not repeat on rotation, so turning the
        // device does not replay the sound.
        if (SoundHelper.isPresentSoundEnabled(getActivity()))
            SoundHelper.playPresentSound(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Only the Done button closes the dialog.
        setCancelable(false);
        View v = inflater.inflate(R.layout.dialog_present, container);

        this.doneButton = v.findViewById(R.id.doneBtn);
        this.doneButton.setOnClickListener(this);

        applyNowCheckBox = v.findViewById(R.id.applyNowCheckBox);
        if (mode == MainActivity.GIFT_TYPE_FISH)
            applyNowCheckBox.setText(getString(R.string.present_dialog_let_the_fish_swim));
        else
            applyNowCheckBox.setText(getString(R.string.present_background_replace_current));


        // The image is the drawable whose resource name equals characterName in the app's package.
        int resId = getResources().getIdentifier(this.characterName, "drawable",
                PrefHelper.getAppPackageName(getActivity()));

        ImageView characterImg = v.findViewById(R.id.presentIV);
        characterImg.setImageResource(resId);
        PrefHelper.fixCameraDistance(getActivity(), characterImg);

        AnimatorSet set = (AnimatorSet) AnimatorInflater
                .loadAnimator(getActivity(), R.animator.present_zoom_anim);

        set.setTarget(characterImg);
        // Overrides the durations in the animator resource, so every child animation runs for 3000
        // ms.
        set.setDuration(3000);
        set.start();


        return v;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment that is destroyed before onCreateView has run.
        if (this.doneButton != null)

            this.doneButton.setOnClickListener(null);
    }

    @Override
    public void onDestroyView() {
        // Clears the dismiss message, so a configuration change does not dismiss the retained
        // fragment.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);



    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved under the same key that onCreate reads back.
        if (characterName != null)
            outState.putString("character", characterName);

    }

}
