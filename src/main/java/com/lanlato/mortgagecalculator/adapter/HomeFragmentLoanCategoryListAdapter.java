/*
 * Binds a list of GridDataBean items to list rows. The ArrayAdapter superclass holds the list and
 * answers count and item lookups, while getView builds each row from the bean at that position:
 * its heading text goes in the title and its icon color fills the icon block.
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
import com.lanlato.mortgagecalculator.bean.GridDataBean;

import java.util.List;

public class HomeFragmentLoanCategoryListAdapter extends ArrayAdapter<GridDataBean>  {


    public HomeFragmentLoanCategoryListAdapter(Activity context, List<GridDataBean> list ) {
        super(context, R.layout.loan_category_list_elements, list);

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // A new row is inflated on each call instead of reusing the passed-in view, so nothing
        // carries over between rows; every row ends up white.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.loan_category_list_elements, parent, false);

        GridDataBean gridDataBean = getItem(position);

         TextView txtTitle = rowView.findViewById(R.id.mainItem);
         TextView textIcon = rowView.findViewById(R.id.textIcon);

        txtTitle.setText(gridDataBean.getHeadingText());
        textIcon.setBackgroundColor(gridDataBean.getIconColor());
        rowView.setBackgroundColor(Color.WHITE);
        return rowView;
    }
}
