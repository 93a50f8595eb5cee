/*
 * Pickup request form. It offers four pickup dates and a morning or afternoon slot, and keeps a
 * space-separated list of scanned parcel labels whose size fills the parcel count. After a
 * confirmation dialog, order() runs the PICKUP task. The registered receiver takes its broadcast
 * result: when labels are present, success chains into a WATCHLIST_ADD task, and otherwise the
 * screen finishes. The dialog field is shared, so whichever task is running, the receiver
 * dismisses its progress dialog before acting on the result.
 */
package nz.co.dorvivia.fastway.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.zxing.integration.android.IntentIntegrator;
import com.renmezo.android.Application;
import com.renmezo.android.annotation.AndroidLayout;
import com.renmezo.android.annotation.AndroidView;
import com.renmezo.android.annotation.Inject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import nz.co.dorvivia.fastway.ProgressDialog;
import nz.co.dorvivia.fastway.R;
import nz.co.dorvivia.fastway.Settings;
import nz.co.dorvivia.fastway.task.AHttpTask;
import nz.co.dorvivia.fastway.task.TaskFactory;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PickupActivity
 */
@AndroidLayout(R.layout.activity_pickup)
public class PickupActivity extends SherlockActivity {

	private static final Logger log = LoggerFactory.getLogger(PickupActivity.class);

	@AndroidView(R.id.pickupDate)
	private Spinner pickupDate;

	@AndroidView(R.id.pickupTime)
	private Spinner pickupTime;

	@AndroidView(R.id.parcelCount)
	private EditText parcelCount;

	@AndroidView(R.id.pickupScanParcels)
	private EditText pickupScanParcels;

	@AndroidView(R.id.pickupScanDescription)
	private View pickupScanDescription;

	@Inject
	private Context context;

	@Inject
	private Settings settings;

	@Inject
	private TaskFactory taskFactory;

	/**
	 * Rebuilt from the text field on every scan. Insertion order keeps labels in scan order, and
	 * as a set it holds no duplicates.
	 */
	private Set<String> labels = new LinkedHashSet<String>();

	private AlertDialog alertDialog;

	/**
	 * Maps each short date shown in the spinner to the long form sent with the pickup order.
	 * Filled in prePopulateForm and read in order().
	 */
	private Map<String, String> pickupDateMapping;

	/**
	 * Progress dialog for the task now running. The receiver dismisses it when a result arrives.
	 */
	private ProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((Application) getApplicationContext()).onCreate(this);
		// The confirmation dialog is built once and reused by every order button click. Only "Yes"
		// starts the pickup request.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure you want notify the courier?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				order();
			}
		}).setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		alertDialog = builder.create();
		pickupScanDescription.requestFocus();
		prePopulateForm();
	}

	/**
	 * Fills the date spinner with four consecutive days, each as a short label keyed to its long
	 * form, and fills the time spinner with two fixed slots.
	 */
	private void prePopulateForm() {
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, R.layout.spinner);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown);

		// from 4pm on the first offered pickup date is tomorrow
		Calendar calendar = Calendar.getInstance();
		// HOUR_OF_DAY above 15 means 16:00 or later. At 16:30 on a Monday the four options run
		// Tuesday to Friday, and at 15:59 they run Monday to Thursday.
		if (calendar.get(Calendar.HOUR_OF_DAY) > 15) {
			calendar.add(Calendar.DATE, 1);
		}
		pickupDateMapping = new HashMap<String, String>();
		SimpleDateFormat shortSdf = new SimpleDateFormat("EE - dd/MM");
		SimpleDateFormat longSdf = new SimpleDateFormat("EEEE - d/MM/yyyy");
		pickupDateMapping.put(shortSdf.format(calendar.getTime()), longSdf.format(calendar.getTime()));
		adapter.add(shortSdf.format(calendar.getTime()));
		calendar.add(Calendar.DATE, 1);
		pickupDateMapping.put(shortSdf.format(calendar.getTime()), longSdf.format(calendar.getTime()));
		adapter.add(shortSdf.format(calendar.getTime()));
		calendar.add(Calendar.DATE, 1);
		pickupDateMapping.put(shortSdf.format(calendar.getTime()), longSdf.format(calendar.getTime()));
		adapter.add(shortSdf.format(calendar.getTime()));
		calendar.add(Calendar.DATE, 1);
		pickupDateMapping.put(shortSdf.format(calendar.getTime()), longSdf.format(calendar.getTime()));
		adapter.add(shortSdf.format(calendar.getTime()));
		pickupDate.setAdapter(adapter);

		ArrayAdapter<CharSequence> adapterTime = new ArrayAdapter<CharSequence>(this, R.layout.spinner);
		adapterTime.setDropDownViewResource(R.layout.spinner_dropdown);
		adapterTime.add("Morning");
		adapterTime.add("Afternoon");
		pickupTime.setAdapter(adapterTime);
	}

	/**
	 * The receiver is registered here and unregistered in onDestroy. These two calls must stay
	 * paired, or broadcasts reach a destroyed activity or the unregister call fails.
	 */
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction(nz.co.dorvivia.fastway.Intent.HTTP_PICKUP_OK);
		filter.addAction(nz.co.dorvivia.fastway.Intent.HTTP_PICKUP_ERROR);
		filter.addAction(nz.co.dorvivia.fastway.Intent.HTTP_WATCHLIST_ADD_OK);
		filter.addAction(nz.co.dorvivia.fastway.Intent.HTTP_WATCHLIST_ADD_ERROR);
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
			// A pickup error leaves the screen open so the user can retry. Both watchlist outcomes
			// finish, because the pickup has already been sent by then.
			if (nz.co.dorvivia.fastway.Intent.HTTP_PICKUP_OK.equals(intent.getAction())) {
				log.debug("Received broadcast message about successful pickup");
				Toast.makeText(PickupActivity.this, "The order for pickup was successfuly sent", Toast.LENGTH_LONG).show();
				// Scanned labels turn a successful pickup into a second request. The screen stays
				// open until the watchlist broadcast arrives.
				if (!StringUtils.isBlank(pickupScanParcels.getText().toString())) {
					addToWatchlist();
				} else {
					finish();
				}
			} else if (nz.co.dorvivia.fastway.Intent.HTTP_PICKUP_ERROR.equals(intent.getAction())) {
				log.debug("Received broadcast message about error when ordering pickup");
				Toast.makeText(PickupActivity.this, "Sorry, we couldn't order pick up atm", Toast.LENGTH_LONG).show();
			} else if (nz.co.dorvivia.fastway.Intent.HTTP_WATCHLIST_ADD_OK.equals(intent.getAction())) {
				log.debug("Received broadcast message about successful add to watchlist");
				Toast.makeText(PickupActivity.this, "All labels were added to watchlist", Toast.LENGTH_LONG).show();
				finish();
			} else if (nz.co.dorvivia.fastway.Intent.HTTP_WATCHLIST_ADD_ERROR.equals(intent.getAction())) {
				log.debug("Received broadcast message about error when adding to watchlist");
				Toast.makeText(PickupActivity.this, "We had problems when adding labels to watchlist", Toast.LENGTH_LONG).show();
				finish();
			}
		}
	};

	public void onCancelButtonClick(View view) {
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}

	/**
	 * Starts the barcode scanner. Its result comes back through onActivityResult with
	 * IntentIntegrator's request code.
	 */
	public void onScanButtonClick(MenuItem item) {
		new IntentIntegrator(this).initiateScan();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == IntentIntegrator.REQUEST_CODE) {
			// it's ZXING
			if (resultCode == RESULT_OK) {
				log.debug("get the result " + data.toString());
				// The field is reparsed here rather than using the set as it stands, so labels the
				// user typed or deleted by hand are kept.
				labels.clear();
				String currentScan = pickupScanParcels.getText().toString();
				if (!StringUtils.isBlank(currentScan)) {
					for (String label : currentScan.split(" ")) {
						labels.add(label);
					}
				}
				String scannedLabel = data.getStringExtra("SCAN_RESULT");
				if (!StringUtils.isBlank(scannedLabel)) {
					// One trailing P or D is removed from the scanned value, so "ABC123P" is
					// stored as "ABC123". A value already in the set is not added twice.
					if (scannedLabel.endsWith("P") || scannedLabel.endsWith("D")) {
						scannedLabel = scannedLabel.substring(0, scannedLabel.length() - 1);
					}
					labels.add(scannedLabel);
				}
				refreshParcelCount();
			}
		}
	}

	/**
	 * Writes the set back to the form. Three labels give a count of "3" and the text "A B C". An
	 * empty set clears both fields.
	 */
	private void refreshParcelCount() {
		String countString = "";
		StringBuilder builder = new StringBuilder();
		if (labels != null && labels.size() > 0) {
			countString = labels.size() + "";
			for (String label : labels) {
				builder.append(label).append(" ");
			}
		}
		parcelCount.setText(countString);
		pickupScanParcels.setText(builder.toString().trim());
		pickupScanDescription.requestFocus();
	}

	private void order() {
		dialog = new ProgressDialog(this, "Sending to driver...");
		dialog.show();
		AHttpTask task = taskFactory.getTask(TaskFactory.TaskType.PICKUP);
		// Sends the long date form looked up from the selected short label, then the time slot
		// text, then the parcel count as typed. The count may be empty if nothing was scanned or
		// entered.
		task.execute(new String[] { pickupDateMapping.get(pickupDate.getSelectedItem().toString()), pickupTime.getSelectedItem().toString(), parcelCount.getText().toString() });
	}

	private void addToWatchlist() {
		dialog = new ProgressDialog(this, "Adding to watchlist...");
		dialog.show();
		AHttpTask task = taskFactory.getTask(TaskFactory.TaskType.WATCHLIST_ADD);
		if (!StringUtils.isBlank(pickupScanParcels.getText().toString())) {
			// Splits on any run of whitespace, so each label becomes one argument to the task.
			task.execute(pickupScanParcels.getText().toString().split("\\s+"));
		}
	}

	public void onOrderButtonClick(View view) {
		alertDialog.show();
	}

	@Override
	@SuppressLint("NewApi")
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.actionbar_watchlist_add, menu);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// CLEAR_TOP brings an existing MainActivity to the front and closes the activities
			// above it, instead of stacking a new home screen.
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
