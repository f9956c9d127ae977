/*
 * Shows an amortization schedule as list rows, each built from a map whose keys "First" through
 * "Fifth" fill five columns. getView inflates a row only when no view is passed in, and keeps a
 * LoanAmortizationListViewCache in that row's tag. Later binds of the same row reuse the cached
 * TextViews instead of searching the layout again. Rows alternate between two background colors by
 * position.
 */
package com.lanlato.mortgagecalculator.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanlato.mortgagecalculator.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

public class LoanAmortizationListViewAdapter extends BaseAdapter  {

    Activity activity;
    private int resource;
    /**
     * Rows are read from this list by index; it is public, so outside code can change what
     * getCount and getView see.
     */
    public ArrayList<HashMap<String, String>> list;

    /**
     * These fields are overwritten on every getView call and only point at the views of the row
     * bound most recently.
     */
    TextView txtFirst;
    TextView txtSecond;
    TextView txtThird;
    TextView txtFourth;
    TextView txtFifth;



    public LoanAmortizationListViewAdapter(Activity act, int resource, ArrayList<HashMap<String, String>> list ) {
        super();
        this.activity = act;
        this.resource = resource;
        this.list = list;

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View row = view;
        LoanAmortizationListViewCache cache = null;
        HashMap<String, String> data = list.get(position);
        LayoutInflater inflater = activity.getLayoutInflater();
        // Only a null view gets a new inflation and cache; a non-null view must carry the cache
        // set in its tag here, or the cast below fails.
        if(row == null){

            row = inflater.inflate(R.layout.loan_amort_column_row, null);
            cache = new LoanAmortizationListViewCache(row);
            row.setTag(cache);
        }else{
            cache = (LoanAmortizationListViewCache) row.getTag();
        }

        txtFirst = cache.getTextSerial(resource);

        txtFirst.setText(data.get("First"));

        txtSecond = cache.getTextMonthlyPayment(resource);
        txtSecond.setText(data.get("Second"));

        txtThird = cache.getTextInterest(resource);
        txtThird.setText(data.get("Third"));

        txtFourth = cache.getTextPrincipal(resource);
        txtFourth.setText(data.get("Fourth"));

        txtFifth = cache.getTextLoanBalance(resource);
        txtFifth.setText(data.get("Fifth"));

        // Both branches set a color, so a reused row never keeps the shade of its previous
        // position; position 3 gives 3 % 2 = 1 and is white, position 0 takes the parsed color.
        if(position % 2== 1){
            row.setBackgroundColor(Color.WHITE);
        }else {
            row.setBackgroundColor(Color.parseColor("#C9EEFF"));

        }

        return row;
    }




}
