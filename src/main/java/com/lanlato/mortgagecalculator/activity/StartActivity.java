/*
 * Serves as the launch screen. It reads the user's currency from the local settings table and
 * fills CachingHelper with the currency and default ad and saved-calculation limits. It then
 * fetches an app_config document from Firestore under a per-app base path while a non-cancelable
 * spinner is shown. On success the remote limits replace the cached defaults; on failure the error
 * message is shown in a toast. Either way, HomeActivity is then started in a cleared task.
 */
package com.lanlato.mortgagecalculator.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.lanlato.mortgagecalculator.bean.AppConfigBean;
import com.lanlato.mortgagecalculator.dbhelper.DatabaseOperation;
import com.lanlato.mortgagecalculator.helper.CachingHelper;
import com.lanlato.mortgagecalculator.helper.FirestorePathBuilder;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class StartActivity extends Activity {

    private Button testButton;
    private ImageView crownImageView;
    private String userCurrency;

    private Intent activityIntent;

    private ProgressBar progressBar;
    private View progressBarView;

    private ProgressDialog progressDialog;

    private FirebaseFirestore firestoreDb;
    private DocumentReference appConfigDocumentReference;

    private AppConfigBean appConfigBean;

    private FirebaseAnalytics fbAnalytics;
    private int calculationCountAdvertLoad;
    private int maxSavedLoanCalculations;

    private Map<String, String> userSettingsMap;
    private DatabaseOperation databaseOperation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_activity);

        fbAnalytics = FirebaseAnalytics.getInstance(this);

        // The config lives in document app_config of a collection whose path FirestorePathBuilder
        // derives from this context.
        String basePath = FirestorePathBuilder.buildBasePath(this);
        firestoreDb = FirebaseFirestore.getInstance();
        appConfigDocumentReference = firestoreDb.collection(basePath).document("/app_config");

        crownImageView = findViewById(R.id.crown);

        // Clears the cache before anything is added, so values left from an earlier launch are
        // gone before addValuesToCache runs.
        CachingHelper.clearCache();

        databaseOperation = new DatabaseOperation(StartActivity.this);

        // The database stays open only long enough to copy all user settings into a map, then it
        // is closed.
        databaseOperation.open();

        userSettingsMap = databaseOperation.retrieveAllUserSettingsAsMap();

        databaseOperation.close();

        // Must follow the settings load, since getUserCurrency reads userSettingsMap.
        userCurrency = getUserCurrency();

        // default values are asjusted.
        calculationCountAdvertLoad = 3;
        maxSavedLoanCalculations = 20;

        // The defaults go into the cache now, so they are in place even when the Firestore fetch
        // fails; only the success listener overwrites the two limits.
        addValuesToCache();

        // Instantiate an Intent
        activityIntent = new Intent(StartActivity.this, HomeActivity.class);
        // NEW_TASK together with CLEAR_TASK starts HomeActivity as the root of a fresh task, so
        // pressing back from there does not return to this screen.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activityIntent.putExtra("User_Currency", userCurrency);

        progressDialog = new ProgressDialog(StartActivity.this);
        progressDialog.setMessage("Loading Data, Please Wait ... ");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        // Not cancelable, so the dialog closes only through one of the two listeners below, or
        // with this screen in onDestroy. Either listener starts HomeActivity next, unless this
        // screen was destroyed (rotated) first: the screen that replaced it does that.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgress(0);
        progressDialog.show();

        appConfigDocumentReference.get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        // Skips everything once this screen is destroyed, so a late Firestore
                        // callback neither touches the dismissed dialog nor starts HomeActivity
                        // from a dead screen.
                        if (isDestroyed()) {
                            return;
                        }
                        // toObject returns null when the document does not exist; in that case the
                        // defaults 3 and 20 are kept.
                        appConfigBean = documentSnapshot.toObject(AppConfigBean.class);

                        if (appConfigBean != null) {
                            calculationCountAdvertLoad = appConfigBean.getCalculationCountInterstitial();
                            maxSavedLoanCalculations = appConfigBean.getMaxSavedLoanCalculations();
                        }

                        progressDialog.setProgress(100);
                        progressDialog.dismiss();

                        // Overwrites the defaults cached in onCreate; the currency entry is left
                        // untouched.
                        CachingHelper.addCalculationCountAdvertLoadToCache(calculationCountAdvertLoad);
                        CachingHelper.addMaxSavedLoanCalculationsToCache(maxSavedLoanCalculations);

                        startActivity(activityIntent);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (isDestroyed()) {
                    return;
                }
                progressDialog.dismiss();

                // Shows the exception's own message, then continues with the defaults already
                // cached.
                Toast.makeText(StartActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();

                startActivity(activityIntent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog window from outliving the activity when the activity is
        // destroyed before a listener runs.
        progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Builds a fresh intent with the same flags but without the User_Currency extra, and starts
     * HomeActivity at once without waiting for the config fetch.
     */
    public void goHomePage(View view) {
        activityIntent = new Intent(StartActivity.this, HomeActivity.class);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(activityIntent);
    }

    /**
     * Falls back to "$" when the settings map is null or empty, has no User_Currency key, or holds
     * a blank value; for example, a stored "  " becomes "$".
     */
    private String getUserCurrency() {
        String currency =  null;

        if (userSettingsMap != null && !userSettingsMap.isEmpty()) {
            currency = userSettingsMap.get("User_Currency");
        }

        if (StringUtils.isBlank(currency)) {
            currency = "$";
        }

        return currency;
    }

    /**
     * Expects userCurrency and both limits to be set already, as onCreate does before calling it.
     */
    private void addValuesToCache() {
        CachingHelper.addUserCurrencyToCache(userCurrency);
        CachingHelper.addCalculationCountAdvertLoadToCache(calculationCountAdvertLoad);
        CachingHelper.addMaxSavedLoanCalculationsToCache(maxSavedLoanCalculations);
    }
}
