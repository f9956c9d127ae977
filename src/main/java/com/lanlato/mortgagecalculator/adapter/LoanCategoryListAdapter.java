/*
 * Turns two parallel arrays into list rows: position i shows itemName[i] as the title and
 * imgColors[i] as the icon block's color. The superclass gets the name array, so the row count
 * follows itemName.
 */
package com.lanlato.mortgagecalculator.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanlato.mortgagecalculator.activity.R;

public class LoanCategoryListAdapter extends ArrayAdapter<String> {
    private final Activity context;
    private final String[] itemName;
    /**
     * Must have at least as many entries as itemName, because getView indexes both arrays with the
     * same position.
     */
    private Integer[] imgColors;


    public LoanCategoryListAdapter(Activity context, Integer[] imgColors, String[] itemName) {
        super(context, R.layout.main_page_list_item_elements, itemName);

        this.context = context;
        this.itemName = itemName;
        this.imgColors = imgColors;

    }
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();

        View rowView = inflater.inflate(R.layout.main_page_list_item_elements, null, true);

        TextView txtTitle = rowView.findViewById(R.id.mainItem);
        TextView textIcon = rowView.findViewById(R.id.textIcon);
        txtTitle.setText(itemName[position]);
        textIcon.setBackgroundColor(imgColors[position]);
        // Odd positions are gray and even positions white; for example, position 1 is gray and
        // position 2 is white.
        if(position % 2== 1){
            rowView.setBackgroundColor(Color.parseColor("#f2f2f2"));
        }else {
            rowView.setBackgroundColor(Color.WHITE);

        }

        return rowView;
    }
}
