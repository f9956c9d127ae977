/*
 * Lists other apps from a JSON asset and opens the store entry of the one tapped. onCreateView
 * inflates the layout and keeps its ListView. onActivityCreated runs later: it parses the asset,
 * sorts the apps with AppBeanComparator, stores them in appList and binds them through
 * MyAppListAdapter. The row at a position is therefore appList's element at that position.
 * onItemClick opens that item's URL and falls back to a web address built from its package id. The
 * constant arrays are used only by a private method that builds the same bean structure and
 * serializes it with Jackson.
 */
package com.lanlato.mortgagecalculator.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import com.lanlato.mortgagecalculator.activity.HomeActivity;
import com.lanlato.mortgagecalculator.activity.R;
import com.lanlato.mortgagecalculator.adapter.MyAppListAdapter;
import com.lanlato.mortgagecalculator.bean.MyAppBean;
import com.lanlato.mortgagecalculator.bean.MyAppListBean;
import com.lanlato.mortgagecalculator.helper.AppBeanComparator;
import com.lanlato.mortgagecalculator.helper.AssetsJsonFileReaderHelper;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

public class MyAppsListFragment extends ListFragment implements AdapterView.OnItemClickListener {

    private HomeActivity homeActivity;

    private ListView myAppsListView;

    /**
     * Holds the sorted list given to the adapter. onItemClick indexes into it, so it must not be
     * reordered without rebinding the adapter.
     */
    private List<MyAppBean> appList;

    private final String KIDS_GK_URI = "market://details?id=com.kidsgk.crownplus.activity";
    private final String KIDS_STARTS_WITH_URI = "market://details?id=com.kids.startswith.quiz.activity";
    private final String KIDS_GK_QUIZ_URI = "market://details?id=com.kidsgk.quiz.activity";
    private final String KIDS_MATH_URI = "market://details?id=com.kidsmath.crownplus.activity";
    private final String KIDS_HINDI_URI = "market://details?id=com.kidshindi.quiz.activity";
    private final String KIDS_SPELLING_URI = "market://details?id=com.kids.spelling.quiz.activity";
    private final String KIDS_FLASHCARDS_URI = "market://details?id=com.lanlato.kids.flashcard";
    private final String FLAGS_QUIZ_URI = "market://details?id=com.lanlato.flags.quiz";
    private final String LIFE_IN_UK_URI = "market://details?id=com.lanlato.lifeintheuktest";
    private final String LOAN_EMI_URI = "market://details?id=com.lanlato.loancalculator.activity";
    private final String MORTGAGE_CALC_URI = "market://details?id=com.lanlato.mortgagecalculator.activity";
    private final String PRO_MORTGAGE_CALC_URI = "market://details?id=com.lanlato.mortgagecalculator.pro.activity";

    private final String KIDS_GK_PACKAGE_ID = "com.kidsgk.crownplus.activity";
    private final String KIDS_STARTS_WITH_PACKAGE_ID = "com.kids.startswith.quiz.activity";
    private final String KIDS_GK_QUIZ_PACKAGE_ID = "com.kidsgk.quiz.activity";
    private final String KIDS_MATH_PACKAGE_ID = "com.kidsmath.crownplus.activity";
    private final String KIDS_HINDI_PACKAGE_ID = "com.kidshindi.quiz.activity";
    private final String KIDS_SPELLING_PACKAGE_ID = "com.kids.spelling.quiz.activity";
    private final String KIDS_FLASHCARDS_PACKAGE_ID = "com.lanlato.kids.flashcard";
    private final String FLAGS_QUIZ_PACKAGE_ID = "com.lanlato.flags.quiz";
    private final String LIFE_IN_UK_PACKAGE_ID = "com.lanlato.lifeintheuktest";
    private final String LOAN_EMI_PACKAGE_ID = "com.lanlato.loancalculator.activity";
    private final String MORTGAGE_CALC_PACKAGE_ID = "com.lanlato.mortgagecalculator.activity";
    private final String PRO_MORTGAGE_CALC_PACKAGE_ID = "com.lanlato.mortgagecalculator.pro.activity";

    /**
     * These are parallel arrays: index i of each one describes the same app, and all five hold 12
     * entries. The URI and package-id constants above appear in appURLS and appPackageIds in the
     * same order as these names.
     */
    private final String[] APP_NAMES = {"Start With", "Kids GK", "Kids Flashcards", "World Flags Quiz", "Kids GK Quiz", "Kids Math", "Kids Hindi", "Kids Spelling Quiz", "Life in the UK Test", "Loan EMI Calculator", "Mortgage Calculator", "Mortgage \n Calculator Pro"};
    private final String[] SUB_ITEM_NAMES = {"Sample Studio", "Sample Studio", "Sample Studio", "Sample Studio", "Sample Studio", "Sample Studio", "Sample Studio", "Sample Studio", "Sample Studio", "Sample Studio", "Sample Studio", "Sample Studio"};

    private String[] appURLS = {KIDS_STARTS_WITH_URI, KIDS_GK_URI, KIDS_FLASHCARDS_URI, FLAGS_QUIZ_URI, KIDS_GK_QUIZ_URI, KIDS_MATH_URI, KIDS_HINDI_URI, KIDS_SPELLING_URI, LIFE_IN_UK_URI, LOAN_EMI_URI, MORTGAGE_CALC_URI, PRO_MORTGAGE_CALC_URI};
    private String[] appPackageIds = {KIDS_STARTS_WITH_PACKAGE_ID, KIDS_GK_PACKAGE_ID, KIDS_FLASHCARDS_PACKAGE_ID, FLAGS_QUIZ_PACKAGE_ID, KIDS_GK_QUIZ_PACKAGE_ID, KIDS_MATH_PACKAGE_ID, KIDS_HINDI_PACKAGE_ID, KIDS_SPELLING_PACKAGE_ID, LIFE_IN_UK_PACKAGE_ID, LOAN_EMI_PACKAGE_ID, MORTGAGE_CALC_PACKAGE_ID, PRO_MORTGAGE_CALC_PACKAGE_ID};
    private final String[] APP_ICON_NAMES = {"icon_app_start_with", "icon_app_kids_gk", "icon_app_kids_flashcards", "icon_app_flags_quiz", "icon_app_kids_gk_quiz", "icon_app_kids_math", "icon_app_kids_hindi", "icon_app_kids_spelling", "icon_app_life_in_uk_test", "icon_app_loan_emi", "icon_app_mortgage", "icon_app_mortgage_pro"};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        try {
            final View view = inflater.inflate(R.layout.my_apps_fragment, container, false);

            // Kept because onActivityCreated sets its adapter. It is the android.R.id.list view
            // that ListFragment also returns from getListView().
            myAppsListView = view.findViewById(android.R.id.list);

            return view;
        } catch (Exception e) {
            Log.e("ContentValues", "onCreateView_apps_fragment", e);
            throw e;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The asset is parsed and sorted each time the activity is created. The sorted result
        // becomes appList, so the adapter and the click handler share one order.
        appList = AppBeanComparator.sortAppList(AssetsJsonFileReaderHelper.parseMyAppListJsonFile(getContext()).getApps());

        MyAppListAdapter listAdapter = new MyAppListAdapter(getActivity(), appList);

        myAppsListView.setAdapter(listAdapter);

        // The listener goes on getListView(), the same view as myAppsListView, and is set after
        // the adapter so that clicks index the list just bound.
        getListView().setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        // position comes from adapter rows built from appList, so both share indices.
        MyAppBean listItem = appList.get(position);

        try {
            // Uri.parse does not validate the string. When no installed app can open the URL,
            // startActivity throws ActivityNotFoundException and the catch below handles it.
            viewIntent.setData(Uri.parse(listItem.getUrl()));
            startActivity(viewIntent);
        } catch (ActivityNotFoundException anfe) {
            // No store app handles the market URL, retry with the store's web page of the package id
            viewIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + listItem.getPackageId()));
            // This second start is outside any try, so if nothing handles the web address either,
            // the exception leaves onItemClick.
            startActivity(viewIntent);
        }
    }

    private void displayMyAppListAsJson() {

        MyAppListBean myAppListBean = new MyAppListBean();

        // The loop bound is APP_NAMES.length, so every other array must be at least that long.
        // sequenceId records the index, which runs from 0 to 11.
        for (int count = 0; count < this.APP_NAMES.length; count++) {

            MyAppBean myAppBean = new MyAppBean();
            myAppBean.setSequenceId(count);
            myAppBean.setAppIconName(this.APP_ICON_NAMES[count]);
            myAppBean.setAppName(this.APP_NAMES[count]);
            myAppBean.setPublisherName(this.SUB_ITEM_NAMES[count]);
            myAppBean.setUrl(this.appURLS[count]);
            myAppBean.setPackageId(this.appPackageIds[count]);

            myAppListBean.getApps().add(myAppBean);
        }

        // A JsonProcessingException is printed and the method returns normally.
        ObjectMapper mapper = new ObjectMapper();
        try {
            mapper.writeValueAsString(myAppListBean);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }
}
