/*
 * Runs a GST calculator screen that either adds GST to a net price or removes it from a gross
 * price, chosen by a radio group. calculateGst reads the two inputs, calls GSTCalculationHelper
 * for the result price and derives the GST amount from it. It then fills and reveals the result
 * views. The inputs, the GST amount and the result prices are kept in fields, so sendEmail can
 * later write them into a mail body. Each calculateGst call that gets past input validation also
 * bumps a stored counter through DatabaseOperation. A banner ad is loaded in onCreate and paused,
 * resumed and destroyed along with the activity.
 */
package com.lanlato.mortgagecalculator.activity;

import android.content.ActivityNotFoundException;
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
import com.lanlato.mortgagecalculator.helper.GSTCalculationHelper;
import com.lanlato.mortgagecalculator.utils.FormatUtils;
import com.lanlato.mortgagecalculator.utils.NumberTextWatcher;
import com.lanlato.mortgagecalculator.utils.ValidationHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

public class GSTCalculatorActivity extends AppCompatActivity {

    private static final String TAG = "GSTCalculatorActivity";
    private static final String EMPTY = "";

    private EditText productPriceEdit, gstRateEdit;

    private TextView gstRateText, gstAmountText, grossPriceText, netPriceText, productPriceLabelText,
            resultHeadingText, resultHeadingValueText, resultProductPriceText, resultProductPriceValueText;
    private View calculationView, resultButtonView, netPriceTableRowView, grossPriceTableRowView;

    private Button calculateButton, resetButton;

    private RadioGroup gstTypeRadioGroup;

    private AdView mAdView;

    /**
     * Inputs and GST amount from the last calculateGst call, zeroed at the start of each call and
     * read again by sendEmail.
     */
    private double productPrice;
    private double gstRate;
    private double gstAmount;

    /**
     * Only the one matching the mode of the last calculation is set; the other can still be null
     * if that mode never ran.
     */
    private BigDecimal netPrice, grossPrice;

    /**
     * Records which mode produced the stored results, so sendEmail reads grossPrice or netPrice to
     * match.
     */
    private boolean isGstAdded;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gst_activity);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("GST Calculator");
        }

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = AdRequestHelper.buildAdRequest();
        mAdView.loadAd(adRequest);

        productPriceEdit = findViewById(R.id.productPriceEdit);
        gstRateEdit = findViewById(R.id.gstRateEdit);
        resultProductPriceValueText = findViewById(R.id.resultProductPriceValueText);
        gstRateText = findViewById(R.id.vatRateText);
        gstAmountText = findViewById(R.id.vatAmountText);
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

        calculateButton = findViewById(R.id.calculateButton);
        resetButton = findViewById(R.id.resetButton);

        gstTypeRadioGroup = findViewById(R.id.gstTypeRadioGroup);
        // Relabels the price input so it asks for a net price in add mode and a gross price in any
        // other mode.
        gstTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.addGstRadio) {
                    productPriceLabelText.setText(GSTCalculatorActivity.this.getString(R.string.productNetPrice));
                } else {
                    productPriceLabelText.setText(GSTCalculatorActivity.this.getString(R.string.productGrossPrice));
                }
            }
        });


        productPriceEdit.addTextChangedListener(new NumberTextWatcher(productPriceEdit));

        productPriceEdit.requestFocus();
        // Results and their buttons stay hidden until a calculation succeeds.
        calculationView.setVisibility(View.GONE);
        resultButtonView.setVisibility(View.GONE);

        calculateButton.setEnabled(true);
        resetButton.setEnabled(true);
    }

    /**
     * Clearing the inputs does not touch the stored result fields. Checking the group's first
     * child also fires the listener above, which sets the label to match.
     */
    public void reset(View view) {
        productPriceEdit.setText(EMPTY);
        gstRateEdit.setText(EMPTY);

        calculationView.setVisibility(View.GONE);
        resultButtonView.setVisibility(View.GONE);
        gstTypeRadioGroup.check(gstTypeRadioGroup.getChildAt(0).getId());

        productPriceEdit.requestFocus();
    }

    public void sendEmail(View view) {
        // Each recipient array holds one empty entry, so the mail client opens with no address
        // filled in.
        final String[] emailTo = {EMPTY};
        final String[] emailCC = {EMPTY};

        final Intent emailIntent = new Intent(Intent.ACTION_SEND);

        final StringBuilder emailBody = new StringBuilder();

        // The input price is labelled net or gross by the mode of the last calculation, because in
        // add mode it was the net price.
        if(isGstAdded) {
            emailBody.append("Product Price (Net): " + this.productPrice);
        } else {
            emailBody.append("Product Price (Gross): " + this.productPrice);
        }

        emailBody.append("\n GST Rate: " + this.gstRate);

        emailBody.append("\n\n Results");

        // Only the derived figures go through FormatUtils. The two input values are appended as
        // raw doubles.
        emailBody.append("\n VAT Amount: " + FormatUtils.formatDouble(gstAmount));
        if(isGstAdded) {
        emailBody.append("\n\n Product Price (Gross): " + FormatUtils.formatDouble(grossPrice.doubleValue()));
        } else {
        emailBody.append("\n\n Product Price (Net): " + FormatUtils.formatDouble(netPrice.doubleValue()));
        }
        emailBody.append("\n\nCalculations provided by Sample Apps")
                .append("\n\nhttps://play.google.com/store/apps/details?id=com.example.mortgagecalculator.activity&hl=en_us");
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/email");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, emailTo);
        emailIntent.putExtra(Intent.EXTRA_CC, emailCC);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "GST Calculations");
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody.toString());
        // With no app able to take the chooser, ActivityNotFoundException is caught and a toast is
        // shown instead.
        try {
            startActivityForResult(Intent.createChooser(emailIntent, "Choose an Email client :"), 0);
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(GSTCalculatorActivity.this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }

    public void calculateGst(View view) {
        // Zeroing first means a blank field counts as zero. A blank price then fails validation,
        // but a blank rate goes through as a 0% rate.
        this.productPrice = 0.0;
        this.gstRate = 0.0;
        this.gstAmount = 0.0;

        // Old results are hidden so a failed run never leaves stale values on screen.
        calculationView.setVisibility(View.GONE);
        resultButtonView.setVisibility(View.GONE);
        try {
            if (StringUtils.isNotBlank(productPriceEdit.getText())) {
                this.productPrice = FormatUtils.parseDouble(productPriceEdit.getText().toString());
            }

            if (StringUtils.isNotBlank(gstRateEdit.getText())) {
                // Text that is not a number makes parseDouble throw. The catch below turns that
                // into a toast.
                this.gstRate = Double.parseDouble(gstRateEdit.getText().toString());
            }

            // Only a price of exactly zero or a negative rate is rejected, so a zero rate or a
            // negative price passes. Returning here skips the counter update; the buttons were
            // never disabled on this path.
            if (productPrice == 0.0 || this.gstRate < 0.0) {
                ValidationHelper.createAndShowErrorDialog("Please input all values.", this);
                productPriceEdit.requestFocus();
                return;
            }

            // Both buttons stay disabled while the results are written, and are enabled again
            // after the try block.
            calculateButton.setEnabled(false);
            resetButton.setEnabled(false);
            closeKeyboard();

            if(gstTypeRadioGroup.getCheckedRadioButtonId() == R.id.addGstRadio) {
                isGstAdded = true;
                grossPrice = GSTCalculationHelper.calculateGrossPriceWithGST(productPrice, gstRate);
                // The GST amount is the gross price minus the net input. new BigDecimal(double)
                // takes the exact binary value of productPrice. For example, if the helper returns
                // 5250 for price 5000 at rate 5, gstAmount is 250.
                gstAmount = grossPrice.subtract(new BigDecimal(productPrice)).doubleValue();
                resultHeadingText.setText(R.string.totalPriceWithGst);
                resultHeadingValueText.setText(FormatUtils.formatDouble(grossPrice.doubleValue()));
                resultProductPriceText.setText(R.string.netPrice);
                grossPriceText.setText(FormatUtils.formatDouble(grossPrice.doubleValue()));
                grossPriceTableRowView.setVisibility(View.VISIBLE);
                netPriceTableRowView.setVisibility(View.GONE);
            } else {
                // Remove mode treats the input as gross. The GST amount is that input minus the
                // net price the helper returns.
                isGstAdded = false;
                netPrice = GSTCalculationHelper.calculateNetPriceWithoutGST(productPrice, gstRate);
                gstAmount = (new BigDecimal(productPrice)).subtract(netPrice).doubleValue();
                resultHeadingText.setText(R.string.totalPriceWithoutGst);
                resultHeadingValueText.setText(FormatUtils.formatDouble(netPrice.doubleValue()));
                resultProductPriceText.setText(R.string.grossPrice);
                netPriceText.setText(FormatUtils.formatDouble(netPrice.doubleValue()));
                // Only the row for the derived price is shown; the other row is hidden so a value
                // from the other mode cannot show.
                grossPriceTableRowView.setVisibility(View.GONE);
                netPriceTableRowView.setVisibility(View.VISIBLE);
            }

            this.gstRateText.setText(FormatUtils.formatDouble(gstRate));
            resultProductPriceValueText.setText(FormatUtils.formatDouble(this.productPrice));
            this.gstAmountText.setText(FormatUtils.formatDouble(this.gstAmount));

            calculationView.setVisibility(View.VISIBLE);
            resultButtonView.setVisibility(View.VISIBLE);
        } catch (final Exception e) {
            Toast.makeText(GSTCalculatorActivity.this,
                    "Error in calculating, please try again",
                    Toast.LENGTH_SHORT).show();
        }

        // This runs after both the success and the exception paths, so the buttons are never left
        // disabled.
        calculateButton.setEnabled(true);
        resetButton.setEnabled(true);

        // The counter is bumped after a success and after a caught exception. Only the validation
        // return skips it.
        updateCalculateDoneCounterIntoDB();
    }

    /**
     * A new DatabaseOperation is opened, incremented and closed on every call. open must come
     * before the increment.
     */
    private void updateCalculateDoneCounterIntoDB() {
        DatabaseOperation databaseOperation = new DatabaseOperation(this);
        databaseOperation.open();
        databaseOperation.incrementCalculationCompletedCounter();
        databaseOperation.close();
    }

    private void populateTestData() {
        productPriceEdit.setText("5000");
        gstRateEdit.setText("5.0");
    }

    private void closeKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // If no view has focus, getCurrentFocus returns null and the call throws. The catch
            // swallows this, so the keyboard simply stays as it was.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            // Ignore
        }
    }

    @Override
    public void onPause() {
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
        // The ad view is destroyed before the activity's own teardown runs.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
