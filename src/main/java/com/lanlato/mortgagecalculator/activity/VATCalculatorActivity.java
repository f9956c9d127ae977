/*
 * Runs a VAT calculator screen. calculateVat reads a price and a VAT rate, and the checked radio
 * button decides whether VAT is added to a net price or taken out of a gross one.
 * VATCalculationHelper returns the gross or net price, and the VAT amount is the difference
 * between that price and the entered one. The results fill one of two table rows, and the mode and
 * results stay in fields so sendEmail can describe the last calculation the same way. A completed
 * calculation also increments a counter in the local database, and the banner ad follows the
 * activity lifecycle.
 */
package com.lanlato.mortgagecalculator.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lanlato.mortgagecalculator.dbhelper.DatabaseOperation;
import com.lanlato.mortgagecalculator.helper.AdRequestHelper;
import com.lanlato.mortgagecalculator.helper.VATCalculationHelper;
import com.lanlato.mortgagecalculator.utils.FormatUtils;
import com.lanlato.mortgagecalculator.utils.NumberTextWatcher;
import com.lanlato.mortgagecalculator.utils.ValidationHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

public class VATCalculatorActivity extends AppCompatActivity {

    private static final String EMPTY = "";

    private EditText productPriceEdit;
    private EditText vatRateEdit;

    private TextView productPriceLabelText;
    private TextView resultHeadingText;
    private TextView resultHeadingValueText;
    private TextView resultProductPriceText;
    private TextView resultProductPriceValueText;

    private TextView vatRateText;

    private TextView vatAmountText;

    private TextView grossPriceText;

    private TextView netPriceText;

    /**
     * A calculation sets only the one matching isVatAdded; the other may be null or left over from
     * an earlier run.
     */
    private BigDecimal grossPrice;
    private BigDecimal netPrice;

    private double productPrice;
    private double vatRate;

    /**
     * Derived by subtraction in calculateVat from the entered price and the helper's result.
     */
    private double vatAmount;

    /**
     * Records the mode of the last calculation, so sendEmail labels the entered price and picks
     * grossPrice or netPrice consistently.
     */
    private boolean isVatAdded;

    private View calculationView;
    private View resultButtonView;
    private View netPriceTableRowView;
    private View grossPriceTableRowView;
    private Button calculateButton;
    private Button resetButton;
    private RadioGroup vatTypeRadioGroup;

    private static final String TAG = VATCalculatorActivity.class.getSimpleName();
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vat_activity);
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle("VAT Calculator");
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = AdRequestHelper.buildAdRequest();
        mAdView.loadAd(adRequest);

        productPriceEdit = findViewById(R.id.productPriceEdit);
        vatRateEdit = findViewById(R.id.vatRateEdit);

        resultProductPriceValueText = findViewById(R.id.resultProductPriceValueText);
        vatRateText = findViewById(R.id.vatRateText);
        vatAmountText = findViewById(R.id.vatAmountText);
        grossPriceText = findViewById(R.id.grossPriceText);
        netPriceText = findViewById(R.id.netPriceText);

        productPriceLabelText = findViewById(R.id.productPriceLabelText);
        resultHeadingText = findViewById(R.id.resultHeadingText);
        resultHeadingValueText = findViewById(R.id.resultHeadingValueText);
        resultProductPriceText = findViewById(R.id.resultProductPriceText);
        resultProductPriceValueText = findViewById(R.id.resultProductPriceValueText);

        calculationView = findViewById(R.id.calculationView);
        resultButtonView = findViewById(R.id.resultButtonView);
        netPriceTableRowView = findViewById(R.id.netPriceTableRowView);
        grossPriceTableRowView = findViewById(R.id.grossPriceTableRowView);

        resultButtonView = findViewById(R.id.resultButtonView);

        calculateButton = findViewById(R.id.calculateEmiButton);
        resetButton = findViewById(R.id.resetButton);

        vatTypeRadioGroup = findViewById(R.id.vatTypeRadioGroup);
        // Relabels the price input when the mode changes: net price when VAT is to be added, gross
        // price otherwise.
        vatTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup rGroup, int checkedId){
                if (checkedId == R.id.addVatRadio) {
                    productPriceLabelText.setText(getString(R.string.productNetPrice));
                } else {
                    productPriceLabelText.setText(getString(R.string.productGrossPrice));
                }
            }
        });

        productPriceEdit.addTextChangedListener(new NumberTextWatcher(productPriceEdit));
        productPriceEdit.requestFocus();

        // Results stay hidden until calculateVat completes.
        calculationView.setVisibility(View.GONE);
        resultButtonView.setVisibility(View.GONE);
    }

    /**
     * Clears both inputs, hides the results and checks the group's first child. RadioGroup.check
     * fires the listener above when the selection changes, so the input label follows.
     */
    public void reset(View view) {
        productPriceEdit.setText(EMPTY);
        vatRateEdit.setText(EMPTY);

        calculationView.setVisibility(View.GONE);
        resultButtonView.setVisibility(View.GONE);

        vatTypeRadioGroup.check(vatTypeRadioGroup.getChildAt(0).getId());

        productPriceEdit.requestFocus();
    }

    /**
     * Builds the email summary from the stored fields of the last calculation; whichever of
     * grossPrice or netPrice isVatAdded selects must be non-null here.
     */
    public void sendEmail(View view) {
        String[] emailAddresses = {EMPTY};
        String[] carbonCopy = {EMPTY};

        // Implicit intent
        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        StringBuilder sb = new StringBuilder();

        // In add mode the entered price is the net one, so it is labelled net here and the
        // computed gross price is reported below; remove mode does the reverse.
        if (isVatAdded) {
            sb.append("Product Price (Net): " + productPrice);
        } else {
            sb.append("Product Price (Gross): " + productPrice);
        }
        sb.append("\n VAT Rate: " + vatRate)
            .append("\n\n Results")
            .append("\n VAT Amount: " + FormatUtils.formatDouble(vatAmount));

        if (isVatAdded) {
            sb.append("\n\n Product Price (Gross): " + FormatUtils.formatDouble(grossPrice.doubleValue()));
        } else {
            sb.append("\n\n Product Price (Net): " + FormatUtils.formatDouble(netPrice.doubleValue()));
        }

        sb.append("\n\nCalculations provided by Brightfield")
                .append("\n\nhttps://apps.example/details?id=com.example.loancalculator");

        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/email");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, emailAddresses);
        emailIntent.putExtra(Intent.EXTRA_CC, carbonCopy);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "VAT Calculations");
        emailIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());

        // A missing handler shows a toast instead of raising an uncaught exception.
        try {
            startActivityForResult(Intent.createChooser(emailIntent, "Choose an Email client :"), 0);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Zeroes the inputs and the VAT amount and hides the old results first, so a blank field
     * counts as 0 and a failed run shows nothing stale.
     */
    public void calculateVat(View view) {
        productPrice = 0.0;
        vatRate = 0.0;
        vatAmount = 0.0;

        calculationView.setVisibility(View.GONE);
        resultButtonView.setVisibility(View.GONE);

        try {
            if (StringUtils.isNotBlank(productPriceEdit.getText())) {
                productPrice = FormatUtils.parseDouble(productPriceEdit.getText().toString());
            }

            if (StringUtils.isNotBlank(vatRateEdit.getText())) {
                // Double.parseDouble rejects text such as "5,5" with a NumberFormatException,
                // which ends in the toast below.
                vatRate = Double.parseDouble(vatRateEdit.getText().toString());
            }

            // A zero price or a negative rate stops here, while a rate of 0 passes. The return
            // happens before the buttons are disabled, so they stay usable on this path.
            if (productPrice == 0 || vatRate < 0) {
                ValidationHelper.createAndShowErrorDialog("Please input all values.", VATCalculatorActivity.this);
                productPriceEdit.requestFocus();
                return;
            }

            calculateButton.setEnabled(false);
            resetButton.setEnabled(false);

            closeKeyboard();

            // Any checked id other than addVatRadio, including -1 for no selection, takes the
            // remove-VAT branch.
            if (vatTypeRadioGroup.getCheckedRadioButtonId() == R.id.addVatRadio) {
                isVatAdded = true;
                grossPrice = VATCalculationHelper.calculateGrossPriceWithVAT(productPrice, vatRate);
                // VAT is the gross price minus the entered net price; for example, if the helper
                // returns 1050 for a net price of 1000, vatAmount is 50.0. new BigDecimal(double)
                // keeps the exact binary value of the price.
                vatAmount = grossPrice.subtract(new BigDecimal(productPrice)).doubleValue();
                resultHeadingText.setText(R.string.totalPriceWithVat);
                resultHeadingValueText.setText(FormatUtils.formatDouble(grossPrice.doubleValue()));
                // The entered price is the net one in this mode, so the price row is labelled net.
                resultProductPriceText.setText(R.string.netPrice);
                grossPriceText.setText(FormatUtils.formatDouble(grossPrice.doubleValue()));
                // Only one of the gross and net rows is visible: the one for the price the helper
                // computed.
                grossPriceTableRowView.setVisibility(View.VISIBLE);
                netPriceTableRowView.setVisibility(View.GONE);
            } else {
                isVatAdded = false;
                netPrice = VATCalculationHelper.calculateNetPriceWithoutVAT(productPrice, vatRate);
                // Here the entered price is gross, so VAT is the entered price minus the computed
                // net price.
                vatAmount = (new BigDecimal(productPrice)).subtract(netPrice).doubleValue();
                resultHeadingText.setText(R.string.totalPriceWithoutVat);
                resultHeadingValueText.setText(FormatUtils.formatDouble(netPrice.doubleValue()));
                resultProductPriceText.setText(R.string.grossPrice);
                netPriceText.setText(FormatUtils.formatDouble(netPrice.doubleValue()));
                grossPriceTableRowView.setVisibility(View.GONE);
                netPriceTableRowView.setVisibility(View.VISIBLE);
            }

            vatAmountText.setText(FormatUtils.formatDouble(vatAmount));
            vatRateText.setText(FormatUtils.formatDouble(vatRate));
            // The entered price is shown in either mode, under the label set in the branch above.
            resultProductPriceValueText.setText(FormatUtils.formatDouble(productPrice));

            calculationView.setVisibility(View.VISIBLE);
            resultButtonView.setVisibility(View.VISIBLE);

            // Sits inside the try block after the results are shown, so the counter moves only for
            // a completed calculation; validation failures and exceptions skip it.
            updateCalculateDoneCounterIntoDB();
        } catch (Exception ex) {
            Toast.makeText(this, "Error in calculating, please try again", Toast.LENGTH_SHORT).show();
        }

        // Re-enables the buttons after either a completed calculation or a caught exception.
        calculateButton.setEnabled(true);
        resetButton.setEnabled(true);

    }

    private void updateCalculateDoneCounterIntoDB() {
        final DatabaseOperation dbo = new DatabaseOperation(this);
        dbo.open();
        dbo.incrementCalculationCompletedCounter();
        dbo.close();
    }

    private void populateTestData() {
        productPriceEdit.setText("5000");
        vatRateEdit.setText("5.0");
    }

    /**
     * getCurrentFocus may return null; the resulting exception is swallowed and the keyboard stays
     * as it was.
     */
    private void closeKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            // do nothing
        }
    }

    @Override
    public void onPause() {
        // The ad is paused before the superclass pauses, resumed after it resumes, and destroyed
        // before the activity is torn down.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
