/*
 * Landing screen with two navigation handlers. One opens LoanAffordActivity and passes the
 * currency cached by CachingHelper under the "User_Currency" extra; the other opens
 * LoanTabbedActivity with no extras.
 */
package com.lanlato.mortgagecalculator.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanlato.mortgagecalculator.helper.CachingHelper;

public class FrontPageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_page);

    }

    public void showLoanAffordability(View view) {
        Intent intent = new Intent(this, LoanAffordActivity.class);
        intent.putExtra("User_Currency", CachingHelper.getUserCurrency());
        startActivity(intent);
    }

    public void showLoanTabs(View view) {
        Intent intent = new Intent(this, LoanTabbedActivity.class);
        startActivity(intent);
    }

}
