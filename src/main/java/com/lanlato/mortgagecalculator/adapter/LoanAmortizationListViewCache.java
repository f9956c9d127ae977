/*
 * Holds the five column TextViews of one amortization row and finds each one lazily in the row it
 * wraps. LoanAmortizationListViewAdapter creates one per inflated row, stores it as the row tag,
 * and calls every getter on each bind. The first call to a getter runs findViewById and keeps the
 * result; later calls return the kept view.
 */
package com.lanlato.mortgagecalculator.adapter;

import android.view.View;
import android.widget.TextView;

import com.lanlato.mortgagecalculator.activity.R;

public class LoanAmortizationListViewCache {

    private TextView textSerial = null;
    private TextView textMonthlyPayment = null;
    private TextView textInterest = null;
    private TextView textPrincipal = null;
    private TextView textLoanBalance = null;
    private View baseView = null;

    /**
     * The wrapped view must be the inflated loan_amort_column_row layout, since each getter looks
     * up an id inside it.
     */
    public LoanAmortizationListViewCache(View baseView){
        this.baseView = baseView;
    }

    public View getViewBase(){
        return this.baseView;
    }

    public TextView getTextSerial(int x){
        // If the lookup returns null the field stays null, so the search is repeated on the next
        // call; the same holds for every getter below.
        if(this.textSerial == null){
            this.textSerial = this.baseView.findViewById(R.id.serial);
        }
        return this.textSerial;
    }

    public TextView getTextMonthlyPayment(int x){
        if(this.textMonthlyPayment == null){
            this.textMonthlyPayment = this.baseView.findViewById(R.id.monthlyPayment);
        }
        return this.textMonthlyPayment;
    }

    public TextView getTextInterest(int x){
        if(this.textInterest == null){
            this.textInterest = this.baseView.findViewById(R.id.interest);
        }
        return this.textInterest;
    }

    public TextView getTextPrincipal(int x){
        if(this.textPrincipal == null){
            this.textPrincipal = this.baseView.findViewById(R.id.principal);
        }
        return this.textPrincipal;
    }

    public TextView getTextLoanBalance(int x){
        if(this.textLoanBalance == null){
            this.textLoanBalance = this.baseView.findViewById(R.id.loanBalance);
        }
        return this.textLoanBalance;
    }
}
