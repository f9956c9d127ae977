/*
 * Lists nine apps with icon, name, subtitle and a store badge, and opens the tapped app's store
 * page. The parallel arrays go to MyAppListAdapter by row position, and the click listener maps
 * the same positions to market URIs, falling back to the web store page when no app handles the
 * market scheme. Back always opens LoanCategoryListActivity and finishes this screen.
 */
package com.lanlato.mortgagecalculator.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class MyAppListActivity extends Activity {

	private ListView appList;

	/**
	 * Every URI must keep its "?id=" query parameter, because the fallback in the click handler
	 * reads the app id from it.
	 */
	private final String KIDS_GK_URI = "market://details?id=com.kidsgk.crownplus.activity";

	private final String KIDS_STARTS_WITH_URI = "market://details?id=com.kids.startswith.quiz.activity";

	private final String KIDS_GK_QUIZ_URI = "market://details?id=com.kidsgk.quiz.activity";

	private final String KIDS_MATH_URI = "market://details?id=com.kidsmath.crownplus.activity";

	private final String KIDS_HINDI_URI = "market://details?id=com.kidshindi.quiz.activity";

	private final String KIDS_SPELLING_URI = "market://details?id=com.kids.spelling.quiz.activity";

	private final String LOAN_EMI_URI = "market://details?id=com.lanlato.loancalculator.activity";

	private final String MORTGAGE_CALC_URI = "market://details?id=com.lanlato.mortgagecalculator.activity";

	private final String PRO_MORTGAGE_CALC_URI = "market://details?id=com.lanlato.mortgagecalculator.pro.activity";

	/**
	 * The same badge drawable is passed once and drawn on every row.
	 */
	private int playStoreImage = R.drawable.icon_playstore;

	/**
	 * APP_NAMES, subItemName and appIcons are read together by row position, and the click
	 * handler maps the same positions to URIs. All of them must keep the same order and length,
	 * nine rows. subItemName1 is not passed to the adapter.
	 */
	private String[] APP_NAMES = { "Kids GK", "Starts With", "Kids GK Quiz",
			"Kids Math", "Kids Hindi", "Kids Spelling Quiz", "Loan EMI Calculator", "Mortgage Calculator", "Pro Mortgage \n Calculator" };

	private String[] subItemName = { "Northwind Labs", "Northwind Labs", "Northwind Labs",
			"Northwind Labs", "Northwind Labs", "Northwind Labs", "Northwind Labs", "Northwind Labs", "Northwind Labs" };
	
	private String[] subItemName1 = {"Kids GK", "Starts With", "Kids GK Quiz",
		"Kids Math", "Kids Hindi", "Kids Spelling Quiz", "Loan EMI Calculator", "Mortgage Calculator", "Mortgage Calculator Pro"};


	Integer[] appIcons = { R.drawable.icon_app_kids_gk, R.drawable.icon_app_start_with, R.drawable.icon_app_kids_gk_quiz,
			R.drawable.icon_app_kids_math, R.drawable.icon_app_kids_hindi, R.drawable.icon_app_kids_spelling, R.drawable.icon_app_loan_emi, R.mipmap.icon_app_mortgage, R.drawable.icon_app_mortgage_pro };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myapp_list);

		// The adapter takes icons, names and subtitles in that order; the row count follows
		// APP_NAMES.
		MyAppListAdapter adapter = new MyAppListAdapter(this, appIcons, APP_NAMES, subItemName, playStoreImage);

		appList = findViewById(R.id.myAppList);
		appList.setAdapter(adapter);

		appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The chain follows the array order, so position 0 opens KIDS_GK_URI and position
				// 8 opens PRO_MORTGAGE_CALC_URI.
				intent.setData(Uri.parse(position == 0 ? KIDS_GK_URI :

					position == 1 ? KIDS_STARTS_WITH_URI :

						position == 2 ? KIDS_GK_QUIZ_URI :

							position == 3 ? KIDS_MATH_URI :

								position == 4 ? KIDS_HINDI_URI :

									position == 5 ? KIDS_SPELLING_URI :

										position == 6 ? LOAN_EMI_URI :

											position == 7 ? MORTGAGE_CALC_URI :

												position == 8 ? PRO_MORTGAGE_CALC_URI : null));

				// market: URIs open only when an app on the device handles that scheme; else the
				// store's web page of the same id opens.
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException anfe) {
					// The fallback keeps the same id; for example, MORTGAGE_CALC_URI becomes the
					// https store details address for com.lanlato.mortgagecalculator.activity.
					intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + intent.getData().getQueryParameter("id")));
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Starting the category list explicitly and finishing means Back lands there, whatever lies
	 * below in the task.
	 */
	@Override
	public void onBackPressed() {
		Intent i = new Intent(this, LoanCategoryListActivity.class);
		startActivity(i);
		finish();
	}

}
