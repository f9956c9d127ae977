/*
 * Inflates the share-and-rate layout and keeps a reference to the host HomeActivity. A failure,
 * including a failed cast of the host, is logged under TAG and rethrown.
 */
package com.lanlato.mortgagecalculator.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lanlato.mortgagecalculator.activity.HomeActivity;
import com.lanlato.mortgagecalculator.activity.R;

/**
 * 
 * ShareAndRateFragment Fragment is for Share and Rate page.
 * 
 *
 */
public class ShareAndRateFragment extends Fragment {

	private HomeActivity homeActivity;
	
	private static final String TAG = "ShareAndRateFragment";
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		try {
			View view = inflater.inflate(R.layout.share_rate_fragment, container, false);

			homeActivity = (HomeActivity) getActivity();

			return view;
		} catch (Exception e) {
			Log.e(TAG, "onCreateView_share_rate_fragment", e);
			throw e;
		}
	}
}
