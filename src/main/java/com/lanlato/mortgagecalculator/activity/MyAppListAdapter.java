/*
 * An ArrayAdapter that builds each list row from parallel arrays read by position: an icon, a main
 * title, a subtitle and the same badge image on every row. itemName goes to the superclass and so
 * sets the row count, which means imgid and subItemName must be at least as long.
 */
package com.lanlato.mortgagecalculator.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class MyAppListAdapter extends ArrayAdapter<String> {

	private final Activity context;

	private final String[] itemName;

	private final String[] subItemName;

	private final Integer[] imgid;
	
	private Integer starImg = null;

	/**
	 * The arrays are held as passed, not copied, so later changes by the caller show on rows drawn
	 * afterwards.
	 */
	public MyAppListAdapter(Activity context, Integer[] imgid, String[] itemName, String[] subItemName, Integer starImg) {
		super(context, R.layout.myapp_list_item_elements, itemName);
		this.context = context;
		this.itemName = itemName;
		this.imgid = imgid;
		this.starImg = starImg;
		this.subItemName = subItemName;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		View rowView = inflater.inflate(R.layout.myapp_list_item_elements, null, true);
		ImageView imgView = rowView.findViewById(R.id.icon);

		TextView txtMainTitle = rowView.findViewById(R.id.mainItem);
		TextView txtSubTitle = rowView.findViewById(R.id.subItem);
		ImageView imgViewStar = rowView.findViewById(R.id.starImage);

		imgView.setImageResource(imgid[position]);
		txtMainTitle.setText(itemName[position]);
		txtSubTitle.setText(subItemName[position]);
		// starImg is unboxed here, so a null badge id throws when a row is drawn.
		imgViewStar.setImageResource(starImg);

		return rowView;
	}
}
