/*
 * Login screen that edits the stored username and password. Save runs the SETUP task with the
 * typed values, and the registered receiver waits for its login broadcast. Credentials are written
 * to Settings and the screen closed only on HTTP_LOGIN_OK. On HTTP_LOGIN_ERROR the alert view is
 * shown and the screen stays open. With no username saved, cancel and up navigation are hidden, so
 * the user cannot leave without logging in.
 */
package nz.co.dorvivia.fastway.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.renmezo.android.Application;
import com.renmezo.android.annotation.AndroidLayout;
import com.renmezo.android.annotation.AndroidView;
import com.renmezo.android.annotation.Inject;

import nz.co.dorvivia.fastway.R;
import nz.co.dorvivia.fastway.Settings;
import nz.co.dorvivia.fastway.task.AHttpTask;
import nz.co.dorvivia.fastway.task.TaskFactory;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SettingsActivity
 */
@AndroidLayout(R.layout.activity_settings)
public class SettingsActivity extends SherlockActivity {

	public static String REQUEST_CODE = "MyBitsSetupActivity";

	private static final Logger log = LoggerFactory.getLogger(SettingsActivity.class);

	@Inject
	private Context context;

	@Inject
	private Settings settings;

	@Inject
	private TaskFactory taskFactory;

	@AndroidView(R.id.usernameEditText)
	private EditText usernameEditText;

	@AndroidView(R.id.passwordEditText)
	private EditText passwordEditText;

	@AndroidView(R.id.cancelButton)
	private Button cancelButton;

	@AndroidView(R.id.settingsAlert)
	private View alert;

	/**
	 * Progress dialog shown while the login task runs. The receiver dismisses it whatever the
	 * outcome.
	 */
	private ProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((Application) getApplicationContext()).onCreate(this);
		// The fields start with the stored values, so an existing user can save again without
		// retyping.
		usernameEditText.setText(settings.getUsername());
		passwordEditText.setText(settings.getPassword());
		// A blank stored username means this is the first login, so the cancel button is removed.
		if (StringUtils.isBlank(settings.getUsername())) {
			cancelButton.setVisibility(View.GONE);

		}
	}

	public void onSaveButtonClick(View view) {
		// Only the username is required, and an empty password is sent as an empty string. The
		// alert from any earlier failure is hidden before the new attempt.
		if (usernameEditText.length() > 0) {
			alert.setVisibility(View.GONE);
			dialog = new ProgressDialog(this);
			dialog.setMessage("Signing in...");
			dialog.show();
			AHttpTask task = taskFactory.getTask(TaskFactory.TaskType.SETUP);
			task.execute(new String[] { usernameEditText.getText().toString(), passwordEditText.getText().toString() });
		} else {
			Toast.makeText(this, "Please specify the username", Toast.LENGTH_SHORT).show();
		}
	}

	public void onCancelButtonClick(View view) {
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}

	/**
	 * Reads the fields at the moment success arrives, not the values sent with the request, then
	 * persists them and finishes with RESULT_OK.
	 */
	private void saveSettings() {
		settings.setUsername(usernameEditText.getText().toString());
		settings.setPassword(passwordEditText.getText().toString());
		settings.save();
		setResult(RESULT_OK, new Intent());
		finish();
	}

	/**
	 * The registration here is undone in onDestroy. The receiver lives as long as the activity, so
	 * a login result arriving while the activity is paused is still handled.
	 */
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction(nz.co.dorvivia.fastway.Intent.HTTP_LOGIN_OK);
		filter.addAction(nz.co.dorvivia.fastway.Intent.HTTP_LOGIN_ERROR);
		registerReceiver(dataUpdateReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(dataUpdateReceiver);
	}

	private BroadcastReceiver dataUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (nz.co.dorvivia.fastway.Intent.HTTP_LOGIN_OK.equals(intent.getAction())) {
				log.debug("Received broadcast message about data update");
				Toast.makeText(SettingsActivity.this, "Login successful", Toast.LENGTH_LONG).show();
				saveSettings();
			} else if (nz.co.dorvivia.fastway.Intent.HTTP_LOGIN_ERROR.equals(intent.getAction())) {
				log.debug("Received broadcast message about error when data update");
				// The stored credentials stay as they were, and the user can correct the fields
				// and save again.
				alert.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * No menu is inflated. Up navigation is enabled only when a username is already stored,
	 * matching the hidden cancel button in onCreate.
	 */
	@Override
	@SuppressLint("NewApi")
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!StringUtils.isBlank(settings.getUsername())) {
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
