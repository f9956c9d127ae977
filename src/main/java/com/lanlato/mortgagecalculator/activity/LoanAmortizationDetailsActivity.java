/*
 * Screen that shows the summary and the month-by-month schedule of a LoanCalculationBean received
 * through the intent. onCreate picks which totals to show from the bean's flags: combined partial
 * and extra payments first, then partial only, extra only, fixed/variable, and finally a plain
 * loan, with the first three also showing interest saved and term reduced. It then turns the
 * bean's schedule map into a list of string maps, a header row followed by one row per month, for
 * LoanAmortizationListViewAdapter. Back and up navigation both go through finish, which adds a
 * slide animation.
 */
package com.lanlato.mortgagecalculator.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanlato.mortgagecalculator.adapter.LoanAmortizationListViewAdapter;
import com.lanlato.mortgagecalculator.bean.LoanAmortizationDetailsBean;
import com.lanlato.mortgagecalculator.bean.LoanCalculationBean;
import com.lanlato.mortgagecalculator.utils.FormatUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LoanAmortizationDetailsActivity extends AppCompatActivity {

    private TextView mortgageAmountText, monthlyPaymentText, totalPaymentText, totalInterestText, totalInterestSavedText, reducedLoanTermText;
    private TableRow interestSavedTableRow, loanTermReducedTableRow;
    /**
     * Rows for the adapter; each one maps the keys First to Fifth onto the five columns.
     */
    private ArrayList<HashMap<String, String>> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.loan_amort_detail_activity);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Amortization Schedule");
        }

        ListView listView1 = findViewById(R.id.listView1);

        mortgageAmountText = findViewById(R.id.loanAmountText);
        monthlyPaymentText = findViewById(R.id.monthlyPmt);
        totalPaymentText = findViewById(R.id.totalPmt);
        totalInterestText = findViewById(R.id.totalInt);
        totalInterestSavedText = findViewById(R.id.totalInterestSaved);
        reducedLoanTermText = findViewById(R.id.newLoanTermReduced);

        interestSavedTableRow = findViewById(R.id.interestSavedTableRow);
        loanTermReducedTableRow = findViewById(R.id.loanTermReducedTableRow);

        list = new ArrayList<HashMap<String, String>>();

        // Read under the key the calling screens use; it is dereferenced right away, so the intent
        // must carry the bean.
        LoanCalculationBean calculationBean = (LoanCalculationBean)getIntent().getSerializableExtra("LoanCalculationBeanKey");

        mortgageAmountText.setText(FormatUtils.formatDouble(calculationBean.getPrincipalAmount().doubleValue()));
        monthlyPaymentText.setText(FormatUtils.formatDouble(calculationBean.getEmi().doubleValue()));

        // This block is only executed if isPartiPayments is TRUE
        // i.e. Loan is created using Partial Payments option
        if (calculationBean.isPartialPayments() && calculationBean.isExtraPaymentCalculation()) {
            // interest saved/loan term reduced row
            interestSavedTableRow.setVisibility(View.VISIBLE);
            loanTermReducedTableRow.setVisibility(View.VISIBLE);

            totalPaymentText.setText(FormatUtils.formatDouble(calculationBean.getTotalPaymentWithExtraAndPartialPayment().doubleValue()));
            totalInterestText.setText(FormatUtils.formatDouble(calculationBean.getTotalInterestWithExtraAndPartialPayment().doubleValue()));

            reducedLoanTermText.setText(calculationBean.getLoanTermReducedMonths() + " Months");
            totalInterestSavedText.setText(FormatUtils.formatDouble(calculationBean.getInterestSaved().doubleValue()));
        }
        // This block is only executed if isPartiPayments is TRUE
        // i.e. Loan is created using Partial Payments option ONLY
        else if (calculationBean.isPartialPayments()) {
            // interest saved/loan term reduced row
            interestSavedTableRow.setVisibility(View.VISIBLE);
            loanTermReducedTableRow.setVisibility(View.VISIBLE);

            totalPaymentText.setText(FormatUtils.formatDouble(calculationBean.getTotalPaymentWithPartialPayment().doubleValue()));
            totalInterestText.setText(FormatUtils.formatDouble(calculationBean.getTotalInterestWithPartialPayment().doubleValue()));

            reducedLoanTermText.setText(calculationBean.getLoanTermReducedMonths() + " Months");
            totalInterestSavedText.setText(FormatUtils.formatDouble(calculationBean.getInterestSaved().doubleValue()));
        } else if (calculationBean.isExtraPaymentCalculation()) { // isExtraPaymentCalculation is TRUE, if partialPayments is FALSE
            // interest saved/loan term reduced row
            interestSavedTableRow.setVisibility(View.VISIBLE);
            loanTermReducedTableRow.setVisibility(View.VISIBLE);

            totalPaymentText.setText(FormatUtils.formatDouble(calculationBean.getTotalPaymentWithExtraPayment().doubleValue()));
            totalInterestText.setText(FormatUtils.formatDouble(calculationBean.getTotalInterestWithExtraPayment().doubleValue()));

            reducedLoanTermText.setText(calculationBean.getLoanTermReducedMonths() + " Months");
            totalInterestSavedText.setText(FormatUtils.formatDouble(calculationBean.getInterestSaved().doubleValue()));
        } else if (calculationBean.isFixedVariableCalculation()) { // fixed/variable calculation
            //hide interest saved row
            interestSavedTableRow.setVisibility(View.GONE);
            loanTermReducedTableRow.setVisibility(View.GONE);

            //display variable and fixed calculation total
            totalPaymentText.setText(FormatUtils.formatDouble(calculationBean.getCombinedTotalPayment().doubleValue()));
            totalInterestText.setText(FormatUtils.formatDouble(calculationBean.getCombinedTotalInterest().doubleValue()));
        } else {
            //just normal loan
            interestSavedTableRow.setVisibility(View.GONE);
            loanTermReducedTableRow.setVisibility(View.GONE);

            totalPaymentText.setText(FormatUtils.formatDouble(calculationBean.getTotalPayment().doubleValue()));
            totalInterestText.setText(FormatUtils.formatDouble(calculationBean.getTotalInterest().doubleValue()));
        }

        if (calculationBean != null) {
            Map<Integer,LoanAmortizationDetailsBean> scheduleMap = calculationBean.getScheduleMap();
            if (scheduleMap != null && !scheduleMap.isEmpty()) {
                // The first row holds the column titles, so whenever a schedule exists the list
                // starts with a header.
                HashMap<String,String> temp = new HashMap<String,String>();
                temp.put("First", "Month");
                temp.put("Second", "Payment");
                temp.put("Third", "Interest");
                temp.put("Fourth", "Principal");
                temp.put("Fifth", "Balance");
                list.add(temp);

                // Rows follow the key order of the map the bean returns, and each key is written
                // out as the month number.
                Set<Integer> keys = scheduleMap.keySet();

                if (keys != null && !keys.isEmpty()) {
                    for (Integer key : keys) {
                        LoanAmortizationDetailsBean amort = scheduleMap.get(key);
                        // Null entries are skipped, so a month can be missing from the list while
                        // later months still show.
                        if (amort != null) {
                            temp = new HashMap<String,String>();
                            temp.put("First", String.valueOf(key));
                            temp.put("Second", FormatUtils.formatDouble(amort.getMonthlyPayment().doubleValue()));
                            temp.put("Third", FormatUtils.formatDouble(amort.getMonthlyInterest().doubleValue()));
                            // The principal column is filled from getPremiumRepaymentAmount.
                            temp.put("Fourth", FormatUtils.formatDouble(amort.getPremiumRepaymentAmount().doubleValue()));
                            temp.put("Fifth", FormatUtils.formatDouble(amort.getLoanBalance().doubleValue()));

                            list.add(temp);
                        }

                    }
                }

            }

        }

        // Without a schedule the adapter gets an empty list and the list view shows nothing.
        LoanAmortizationListViewAdapter adapter = new LoanAmortizationListViewAdapter(this, R.layout.loan_amort_column_row, list);
        listView1.setAdapter(adapter);
    }

    @Override
    public void onBackPressed(){
        // Routing back through finish makes the back key use the same slide animation.
        finish();
    }

    @Override
    public void finish(){
        super.finish();
        // Called after super.finish so the slide animation replaces the default exit transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onSupportNavigateUp(){
        // Up in the action bar behaves like back, returning to the previous screen, and true marks
        // the event as handled.
        goUp();
        return true;
    }

    public void goUp() {
        onBackPressed();
    }

}
