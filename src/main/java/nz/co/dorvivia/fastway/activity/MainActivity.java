/*
 * Home screen that sends the user to the settings, pickup or watchlist screens, each through an
 * explicit intent built from the injected context. Settings are read during creation, and a blank
 * stored username opens the settings screen at once. The button handlers take a View and are not
 * called from within this class.
 */
package nz.co.dorvivia.fastway.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.renmezo.android.Application;
import com.renmezo.android.annotation.AndroidLayout;
import com.renmezo.android.annotation.AndroidView;
import com.renmezo.android.annotation.Inject;

import nz.co.dorvivia.fastway.R;
import nz.co.dorvivia.fastway.Settings;
import nz.co.dorvivia.fastway.layout.DashboardLayout;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MainActivity
 */
@AndroidLayout(R.layout.activity_main)
public class MainActivity extends SherlockActivity {

	private static final Logger log = LoggerFactory.getLogger(MainActivity.class);

	@AndroidView(R.id.dashboardView)
	private DashboardLayout dashboard;

	@Inject
	private Context context;

	@Inject
	private Settings settings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((Application) getApplicationContext()).onCreate(this);
		// Settings is read only after the application's onCreate(this) call above. A blank or
		// missing username means no login has been saved, so the settings screen is opened over
		// this one.
		if (StringUtils.isBlank(settings.getUsername())) {
			// A null view is passed, which works because onSettingsButtonClick never reads its
			// argument.
			onSettingsButtonClick(null);
		}
	}

	public void onSettingsButtonClick(View view) {
		log.debug("Starting activity '" + SettingsActivity.class.getName() + "'");
		Intent intent = new Intent(context, SettingsActivity.class);
		startActivity(intent);
	}

	public void onPickupButtonClick(View view) {
		log.debug("Starting activity '" + PickupActivity.class.getName() + "'");
		Intent intent = new Intent(context, PickupActivity.class);
		startActivity(intent);
	}

	public void onWatchlistButtonClick(View view) {
		log.debug("Starting activity '" + WatchlistActivity.class.getName() + "'");
		Intent intent = new Intent(context, WatchlistActivity.class);
		startActivity(intent);
	}

	/**
	 * Only shows a long toast. Nothing is started and no state changes.
	 */
	public void onNotImplementedButtonClick(View view) {
		log.debug("On not implemented button click registered");
		Toast.makeText(this, "This feature hasn't been implemented yet.", Toast.LENGTH_LONG).show();
	}
}
