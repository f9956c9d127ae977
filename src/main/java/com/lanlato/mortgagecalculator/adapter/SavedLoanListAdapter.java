/*
 * Fills rows for saved loan calculations from LoanPersistenceBean items. Each row shows the
 * reference name, the creation date, the principal formatted through FormatUtils.formatDouble, and
 * a label for the kind of calculation. The label is chosen from the bean's calculation type code,
 * and rows alternate gray and white by position.
 */
package com.lanlato.mortgagecalculator.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanlato.mortgagecalculator.activity.R;
import com.lanlato.mortgagecalculator.bean.LoanPersistenceBean;
import com.lanlato.mortgagecalculator.utils.FormatUtils;

import java.util.List;

public class SavedLoanListAdapter extends ArrayAdapter<LoanPersistenceBean> {


    public SavedLoanListAdapter(Activity context, List<LoanPersistenceBean> list ) {
        super(context, R.layout.loan_category_list_elements, list);

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.saved_loan_list_elements, parent, false);

        LoanPersistenceBean loanPersistenceBean = getItem(position);

         TextView referenceNameTextView = rowView.findViewById(R.id.referenceNameText);
         TextView createDateTextView = rowView.findViewById(R.id.createDateText);
        TextView principalAmountTextView = rowView.findViewById(R.id.principalAmountText);
        TextView calculationTypeTextView = rowView.findViewById(R.id.calculationTypeText);

        referenceNameTextView.setText(loanPersistenceBean.getReferenceName());
        createDateTextView.setText(loanPersistenceBean.getCreatedDate());
        // The principal must be non-null, because doubleValue is called on it before the value is
        // handed to the formatter.
        principalAmountTextView.setText(FormatUtils.formatDouble(loanPersistenceBean.getPrincipalAmount().doubleValue()));

        // The codes are compared without regard to case, so "loan_refinance" still shows "Mortgage
        // Refinance". Any code outside the three names falls through to "Mortgage Calculation". A
        // null code throws, because equalsIgnoreCase is called on it.
        if(loanPersistenceBean.getCalculationTypeCode().equalsIgnoreCase("Loan_Comparison")){
            calculationTypeTextView.setText("Mortgage Comparison");
        }else if(loanPersistenceBean.getCalculationTypeCode().equalsIgnoreCase("Loan_Refinance")){
            calculationTypeTextView.setText("Mortgage Refinance");
        }else if(loanPersistenceBean.getCalculationTypeCode().equalsIgnoreCase("Loan_Afford")){
            calculationTypeTextView.setText("Mortgage Afford");
        }else{
            calculationTypeTextView.setText("Mortgage Calculation");
        }

        // Same parity rule as the category list: position 0 is white, position 1 gray, position 2
        // white again.
        if(position % 2== 1){
            rowView.setBackgroundColor(Color.parseColor("#f2f2f2"));
        }else {
            rowView.setBackgroundColor(Color.WHITE);

        }

        return rowView;
    }
}
