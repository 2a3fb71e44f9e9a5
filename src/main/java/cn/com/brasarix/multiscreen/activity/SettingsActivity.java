/*
 * Shows the preferences defined in the preferences XML resource; Android keeps their values in the
 * app's default shared preferences.
 */
package cn.com.brasarix.multiscreen.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import cn.com.brasarix.multiscreen.R;

/**
 * Settings: the nickname ("nickname", default "Raichu") that the PC shows for this phone.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
