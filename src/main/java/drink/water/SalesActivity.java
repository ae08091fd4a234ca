/*
 * Shows the subscription offer screen with yearly and monthly plans, their prices and a terms
 * disclaimer. onCreate fills the fixed texts, registers a purchase listener with the
 * BillingManager singleton, which onDestroy removes again, and asks BillingManager for offer
 * prices. When the prices arrive the buttons show them, the loading bars are hidden and the
 * purchased-plan markers are updated, after a subscription refresh if the user is subscribed. Each
 * buy button refuses one plan while the other is the stored subscription product.
 */
package drink.water;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.analytics.AnalyticsLogger;
import app.analytics.EventNames;
import drink.water.reminder.aquarium.R;

import java.util.Map;

public class SalesActivity extends AppCompatActivity {
    private TextView disclaimerTextView, title1TextView, title2TextView, purchaseCompletedYearTextView, purchaseCompletedMonthTextView;
    private ProgressBar yearProgressBar, monthProgressBar;
    private Button buyYearButton, buyMonthButton;
    /**
     * Kept in a field so the same instance can be removed from the singleton in onDestroy.
     */
    private BillingManager.PurchaseListener purchaseUpdateListener;

    /**
     * Joins the pro terms text and the agreement sentence, then makes the first occurrence of the
     * trimmed terms-of-service title clickable. The title is trimmed before being formatted in, so
     * the string searched for matches what appears in the text.
     */
    private void setupDisclaimer(){
        disclaimerTextView = findViewById(R.id.disclaimer_tv);

        String termsOfUse = getString(R.string.terms_of_service).trim();
        String text = (getString(R.string.pro_feature_terms) + " " +
                getString(R.string.onboarding_agree_to_our_terms, termsOfUse)
                ).trim();

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                PrefHelper.openTermsOfUse(SalesActivity.this);
            }
        };
        int startIndex = text.indexOf(termsOfUse);
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(clickableSpan, startIndex, startIndex + termsOfUse.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        disclaimerTextView.setText(spannable);
        disclaimerTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Splits the headline at its first space: the first word goes to title1 and the rest to
     * title2, so "A B C" shows "A" and "B C"; a headline with no space goes entirely into title2.
     */
    private void setupTitles(){
        title1TextView = findViewById(R.id.title1_tv);
        title2TextView = findViewById(R.id.title2_tv);

        String text = getString(R.string.upgrade_to_adfree_pro_version).trim();

        if(text.contains(" ")) {
            int spaceIndex = text.indexOf(" ");

            String title1 = text.substring(0, spaceIndex).trim();
            title1TextView.setText(title1);

            String title2 = text.substring(spaceIndex).trim();
            title2TextView.setText(title2);
        } else {
            title1TextView.setText("");
            title2TextView.setText(text);
        }
    }

    private void showAlreadyPurchasedDialog(){
        AlertDialog dialog = new AlertDialog.Builder(SalesActivity.this)
                .setMessage(R.string.subscription_already_purchased)
                .setPositiveButton(android.R.string.ok, null).create();
        dialog.show();
    }

    /**
     * null leaves the markers as they are; "sub_pro_yearly" or "sub_pro_monthly" shows its own
     * marker and hides the other, and any other product id hides both.
     */
    private void updatePurchaseStatus(String product){
        if(product == null)
            return;

        purchaseCompletedYearTextView = findViewById(R.id.purchase_completed_tv1);
        purchaseCompletedMonthTextView = findViewById(R.id.purchase_completed_tv2);

        if("sub_pro_yearly".equals(product)) {
            purchaseCompletedYearTextView.setVisibility(View.VISIBLE);
        } else
            purchaseCompletedYearTextView.setVisibility(View.GONE);

        if("sub_pro_monthly".equals(product)) {
            purchaseCompletedMonthTextView.setVisibility(View.VISIBLE);
        } else
            purchaseCompletedMonthTextView.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales);
        AnalyticsLogger.logEvent(EventNames.subScreenOpened, null, this);

        // The close control acts like back.
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        setupTitles();

        String benefitsText = ("9 " + getString(R.string.pro_benefits)).trim();
        ((TextView)findViewById(R.id.benefits_tv)).setText(benefitsText);

        String freeTrialText = getString(R.string.pro_feature_free_trial, 7).trim();
        ((TextView)findViewById(R.id.free_trial_tv)).setText(freeTrialText);

        setupDisclaimer();


        yearProgressBar = findViewById(R.id.progress_bar_year);
        monthProgressBar = findViewById(R.id.progress_bar_month);

        // BillingManager calls this with the product id of a purchase, which refreshes the
        // markers.
        purchaseUpdateListener = new BillingManager.PurchaseListener() {
            @Override
            public void onPurchaseSku(String sku) {
                updatePurchaseStatus(sku);
            }
        };
        BillingManager.getInstance().addPurchaseListener(purchaseUpdateListener);

        buyYearButton = findViewById(R.id.buy_year_button);
        buyYearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logPurchaseButton("sub_pro_yearly", MainApplication.getAppContext());

                // Yearly is refused while monthly is the stored subscription product, and the
                // monthly button below does the reverse; with the same plan or no product stored,
                // the billing flow starts.
                if("sub_pro_monthly".equals(PrefHelper.getSubProduct(SalesActivity.this))){
                    showAlreadyPurchasedDialog();
                } else {
                    BillingManager.getInstance().purchase(SalesActivity.this, "sub_pro_yearly");
                }
            }
        });
        buyMonthButton = findViewById(R.id.buy_month_button);
        buyMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logPurchaseButton("sub_pro_monthly", MainApplication.getAppContext());

                if("sub_pro_yearly".equals(PrefHelper.getSubProduct(SalesActivity.this))){
                    showAlreadyPurchasedDialog();
                } else {
                    BillingManager.getInstance().purchase(SalesActivity.this, "sub_pro_monthly");
                }
            }
        });

        BillingManager.getInstance().fetchOffers(this, new BillingManager.OffersCallback(){
            @Override
            public void onOffers(Map<String, String> offers) {
                // Without offers the buttons keep their layout text and both progress bars stay
                // visible.
                if(null == offers)
                    return;

                if(offers.containsKey("sub_pro_yearly")) {
                    // Each button shows the price on one line and "/year" or "/month" on the next;
                    // a plan missing from the map keeps its progress bar.
                    String text = (offers.get("sub_pro_yearly") + "\n/" + getString(R.string.year)).trim();
                    buyYearButton.setText(text);
                    if(yearProgressBar != null){
                        yearProgressBar.setVisibility(View.GONE);
                    }
                }

                if(offers.containsKey("sub_pro_monthly")) {
                    String text = (offers.get("sub_pro_monthly") + "\n/" + getString(R.string.month)).trim();
                    buyMonthButton.setText(text);
                    if(monthProgressBar != null){
                        monthProgressBar.setVisibility(View.GONE);
                    }
                }

                // For subscribers the stored product is read only after the subscription refresh
                // completes; otherwise it is read at once.
                if(PrefHelper.isProSubscribed(SalesActivity.this)) {
                    // Refresh subscriptions, then update purchase status.
                    BillingManager.getInstance().refreshSubscriptionsThen(
                            SalesActivity.this, new BillingManager.DoneCallback() {
                                @Override
                                public void onComplete() {
                                    updatePurchaseStatus(PrefHelper.getSubProduct(SalesActivity.this));
                                }
                            });
                } else {
                    updatePurchaseStatus(PrefHelper.getSubProduct(SalesActivity.this));
                }
            }
        });

        ((TextView)findViewById(R.id.discount_tv)).setText("-30%");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the singleton from calling into this destroyed activity and from
        // holding a reference to it.
        BillingManager.getInstance().removePurchaseListener(purchaseUpdateListener);
    }

    @Override
    public void onDetachedFromWindow() {
        // Clearing the text drops the spannable whose anonymous ClickableSpan holds a reference to
        // this activity.
        super.onDetachedFromWindow();
        if(disclaimerTextView != null)
            disclaimerTextView.setText("");
    }
}
