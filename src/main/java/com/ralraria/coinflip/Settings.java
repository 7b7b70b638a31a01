package com.ralraria.coinflip;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/** The five switches CoinView reads from the default shared preferences. */
public class Settings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
