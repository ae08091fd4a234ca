/*
 * Tells the user that a rewarded ad could not be loaded and offers ways forward. What it offers
 * depends on PrefHelper.shouldShowAds. When that is false, the dialog shows the personalized-ads
 * button and message, restyles the last button as Cancel and can only be closed by a button.
 * Otherwise it can be cancelled and keeps the layout's own setup. Each button closes the dialog
 * first, then calls the listener, opens SalesActivity or does nothing more.
 */
package app.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import drink.water.MainApplication;
import drink.water.PrefHelper;
import drink.water.SalesActivity;
import drink.water.reminder.aquarium.R;

public class RewardAdFailedDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Set directly by show, because the fragment keeps only the no-argument constructor.
     */
    private RewardAdListener listener;


    public RewardAdFailedDialog() {

    }

    public static void show(AppCompatActivity activity, RewardAdListener listener) {
        try {
            RewardAdFailedDialog frag = new RewardAdFailedDialog();
            frag.listener = listener;
            PrefHelper.showDialogFragment(activity, frag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View view) {

        Activity activity = getActivity();

        switch (view.getId()) {

            case R.id.btnAllowPersonalizedAds:
                dismiss();
                listener.onAllowPersonalizedAds(activity);
                break;

            case R.id.btnBuyAdFree:
                dismiss();
                startActivity(new Intent(activity, SalesActivity.class));
                break;

            case R.id.btnCancelOrOk:
                dismiss();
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

        View v = inflater.inflate(R.layout.dialog_failed_to_load_reward_ad, container);

        Button personalizedBtn = v.findViewById(R.id.btnAllowPersonalizedAds);
        Button buyAdFreeBtn = v.findViewById(R.id.btnBuyAdFree);
        Button cancelOrOkBtn = v.findViewById(R.id.btnCancelOrOk);

        cancelOrOkBtn.setOnClickListener(this);
        personalizedBtn.setOnClickListener(this);
        buyAdFreeBtn.setOnClickListener(this);

        //otherwise offer personalized ads and keep the dialog open until a button is pressed
        if (!PrefHelper.shouldShowAds(MainApplication.getAppContext())) {
            // Restyles the last button as a plain Cancel, with a transparent background and
            // primary-coloured text, beside the personalized-ads button that is now visible.
            cancelOrOkBtn.setText(android.R.string.cancel);
            cancelOrOkBtn.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            cancelOrOkBtn.setTextColor(getResources().getColor(R.color.colorPrimary));
            personalizedBtn.setVisibility(View.VISIBLE);
            v.findViewById(R.id.tvMessage).setVisibility(View.VISIBLE);
            // While the personalized option is shown, the user must press a button, and back or
            // outside taps are ignored.
            setCancelable(false);
        } else {
            setCancelable(true);
        }

        return v;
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


    public interface RewardAdListener {
        void onAllowPersonalizedAds(Activity activity);
    }
}
