/*
 * Lists app entries from MyAppBean items. Each row shows an icon, the app name, the publisher name
 * and a fixed store badge. The icon is resolved at bind time by looking up the bean's icon name as
 * a resource in this package, first among drawables and then among mipmaps.
 */
package com.lanlato.mortgagecalculator.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlato.mortgagecalculator.activity.R;
import com.lanlato.mortgagecalculator.bean.MyAppBean;

import java.util.List;

public class MyAppListAdapter extends ArrayAdapter<MyAppBean> {

    private final Activity context;
    /**
     * The same badge resource is used for every row.
     */
    private final Integer playStoreImage = R.drawable.icon_playstore;

    public MyAppListAdapter(Activity context, List<MyAppBean> list ) {
        super(context, R.layout.my_apps_list_elements, list);
        this.context = context;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Inflating against the parent with attachToRoot false applies the parent's layout
        // parameters without adding the row to it; the list adds it itself.
        View rowView = context.getLayoutInflater().inflate(R.layout.my_apps_list_elements, parent, false);

        MyAppBean myAppBean = getItem(position);

        // getIdentifier returns 0 when no resource of that name and type exists in the package,
        // and that 0 is what triggers the second lookup.
        int resID = context.getResources().getIdentifier(myAppBean.getAppIconName() , "drawable", context.getPackageName());

        // Fall back to the mipmap folder when the icon is not a drawable
        if(resID == 0){
            resID = context.getResources().getIdentifier(myAppBean.getAppIconName() , "mipmap", context.getPackageName());
        }

        ImageView appIcon = rowView.findViewById(R.id.appIcon);
        TextView appName = rowView.findViewById(R.id.heading);
        TextView appPublisherName = rowView.findViewById(R.id.subHeading);
        ImageView appPlayStoreImage = rowView.findViewById(R.id.playStoreImage);

        appIcon.setImageResource(resID);
        appName.setText(myAppBean.getAppName());
        appPublisherName.setText(myAppBean.getPublisherName());
        appPlayStoreImage.setImageResource(playStoreImage);
        rowView.setBackgroundColor(Color.WHITE);

        return rowView;
    }
}
