/*
 * Inflates the settings screen, refreshes the saved-loan count held on the host HomeActivity, and
 * wires two click handlers. The count is read through the activity's databaseOperation between
 * open and close, then formatted into the saved-mortgages button label. The pro button shows or
 * hides the pro panel, and tapping that panel logs an analytics event and opens the store listing
 * for the pro package. The other show/hide helpers flip one settings panel between VISIBLE and
 * GONE, and each update helper hides its panel and shows the same short toast.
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
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lanlato.mortgagecalculator.activity.HomeActivity;
import com.lanlato.mortgagecalculator.activity.R;

/**
 * 
 * SettingsFragment Fragment is for Setting page.
 * 
 *
 */
public class SettingsFragment extends Fragment {

	private static final String TAG = "SettingsFragment";

	/**
	 * Set from getActivity() in onCreateView; the click handlers reach the database, the
	 * saved-loan count and analytics through it.
	 */
	private HomeActivity homeActivity;

	private RadioGroup currencyRadioGroup;

	private Button savedMortgagesButton;

	private View proVersionView;
	private Button proVersionButton;
	
	private static final String SETTING_APPLIED_SUCCESSFULLY = "Setting applied successfully";
	
	/**
	 * Tried first; the https store page built from PRO_MORTGAGE_CALC_PACKAGE_ID is used only when
	 * no app handles this market: link.
	 */
	private final String PRO_MORTGAGE_CALC_URI = "market://details?id=com.lanlato.mortgagecalculator.pro.activity";

	private final String PRO_MORTGAGE_CALC_PACKAGE_ID = "com.lanlato.mortgagecalculator.pro.activity";
	
	
	// Blank constructor
	public SettingsFragment() {

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Any failure while building the view is logged under TAG and then rethrown, so it still
		// reaches the fragment framework.
		try {
			View view = inflater.inflate(R.layout.settings_fragment, container, false);

			// The cast throws ClassCastException if the host is some other activity, and the catch
			// below logs it before rethrowing.
			homeActivity = (HomeActivity) getActivity();
			// The database is opened, the count is read, and then it is closed. The count is kept
			// on the activity because the saved-mortgages button below reads it from there.
			homeActivity.databaseOperation.open();
			homeActivity.totalSavedLoanCount = homeActivity.databaseOperation.getTotalSavedLoansCount();
			homeActivity.databaseOperation.close();
			proVersionView = view.findViewById(R.id.proVersionView);
			currencyRadioGroup = view.findViewById(R.id.currencyRadioGroup);

			savedMortgagesButton = view.findViewById(R.id.savedMortgagesButton);

			proVersionButton = view.findViewById(R.id.proVersionButton);
			proVersionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showHideProVersionView();
				}
			});

			proVersionView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// The event is sent with an empty Bundle, so only the event name is recorded,
					// and it is sent before either intent is tried.
					homeActivity.fbAnalytics.logEvent("Settings_Pro_App_Link_Clicked", bundle);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					try {
						intent.setData(Uri.parse(PRO_MORTGAGE_CALC_URI));
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// When no app handles the market link, this retries with the store's web
						// page of the package id.
						intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + PRO_MORTGAGE_CALC_PACKAGE_ID));
						startActivity(intent);
					}
				}
			});
			// The count stored on the activity just above is substituted into the savedLoans
			// string resource with String.format.
			String format = String.format(getString(R.string.savedLoans), homeActivity.totalSavedLoanCount);
			savedMortgagesButton.setText(format);

			return view;
		} catch (Exception e) {
			Log.e(TAG, "onCreateView_settings_fragment", e);
			// Rethrowing compiles without a throws clause because the try block throws only
			// unchecked exceptions.
			throw e;
		}
	}

	/**
	 * Anything other than VISIBLE, including INVISIBLE, is switched to VISIBLE, so two calls from
	 * GONE end at GONE again.
	 */
	private void showHideProVersionView() {
		if (proVersionView.getVisibility() == View.VISIBLE) {
			proVersionView.setVisibility(View.GONE);
		} else {
			proVersionView.setVisibility(View.VISIBLE);
		}
	}

	private View randomSettingsView;


	private void showHideRandomOption() {
		if (randomSettingsView.getVisibility() == View.VISIBLE) {
			randomSettingsView.setVisibility(View.GONE);
		} else {
			randomSettingsView.setVisibility(View.VISIBLE);
		}
	}

	private View localeSettingsView;


	private Button cardColorButton;
	private Button backgroundColorButton;


	private View backgroundColorSettingsView;
	private View cardColoursSettingView;

	private void showHideBackgroundColorOption() {
		if (backgroundColorSettingsView.getVisibility() == View.VISIBLE) {
			backgroundColorSettingsView.setVisibility(View.GONE);
		} else {
			backgroundColorSettingsView.setVisibility(View.VISIBLE);
		}
	}

	private void showHideCardColorOption() {
		if (cardColoursSettingView.getVisibility() == View.VISIBLE) {
			cardColoursSettingView.setVisibility(View.GONE);
		} else {
			cardColoursSettingView.setVisibility(View.VISIBLE);
		}
	}

	private Button applySerialRandomButton;

	private Button applyLocaleButton;

	private RadioGroup randomRadioGroup;

	private RadioGroup backgroundColorRadioGroup;

	private RadioGroup cardColorRadioGroup;

	private Button applyCardColorButton;

	private Button applyBackgroundColorButton;


	/**
	 * Only hides the locale panel and shows the toast; no selected value is read or stored here.
	 */
	private void updateLocale() {
		localeSettingsView.setVisibility(View.GONE);

		Toast.makeText(getContext(), SETTING_APPLIED_SUCCESSFULLY, Toast.LENGTH_SHORT).show();
	}

	
	private void updateSerialOrRandom() {
		randomSettingsView.setVisibility(View.GONE);

		Toast.makeText(getContext(), SETTING_APPLIED_SUCCESSFULLY, Toast.LENGTH_SHORT).show();
	}

	private void updateCardColor() {
		cardColoursSettingView.setVisibility(View.GONE);

		Toast.makeText(getContext(), SETTING_APPLIED_SUCCESSFULLY, Toast.LENGTH_SHORT).show();
	}



	private void updateBackgroundColor() {
		backgroundColorSettingsView.setVisibility(View.GONE);

		Toast.makeText(getContext(), SETTING_APPLIED_SUCCESSFULLY, Toast.LENGTH_SHORT).show();
	}


	/**
	 * Maps the name case-insensitively to a child index: "blue" selects child 1, "PINK" child 2,
	 * and anything else, including null, child 0. The group must have at least three children.
	 */
	private void setBackgroundColorRadioGroupSelected(String backgroundColor) {
		if ("Blue".equalsIgnoreCase(backgroundColor)) {
			backgroundColorRadioGroup.check(backgroundColorRadioGroup.getChildAt(1).getId());
		} else if ("Pink".equalsIgnoreCase(backgroundColor)) {
			backgroundColorRadioGroup.check(backgroundColorRadioGroup.getChildAt(2).getId());
		} else {
			//Select default color.
			backgroundColorRadioGroup.check(backgroundColorRadioGroup.getChildAt(0).getId());
		}
	}

	/**
	 * true selects the second radio child and false the first, so the group needs at least two
	 * children.
	 */
	private void setCardColorRadioGroupSelected(boolean cardColor) {
		if (cardColor) {
			cardColorRadioGroup.check(cardColorRadioGroup.getChildAt(1).getId());
		} else {
			//Select default color.
			cardColorRadioGroup.check(cardColorRadioGroup.getChildAt(0).getId());
		}
	}
}
