/*
 * Collects one or more labels for the watchlist, typed or scanned, and hands them back to the
 * calling screen as one space-separated string. Each scan result arrives through onActivityResult.
 * updateItems merges it into the text box, keeping labels in first-seen order without repeats.
 * Saving returns RESULT_OK with the text under the "labels" extra, but only when the box is not
 * empty. Cancelling, or saving an empty box, returns no labels.
 */
package nz.co.dorvivia.fastway.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.zxing.integration.android.IntentIntegrator;
import com.renmezo.android.Application;
import com.renmezo.android.annotation.AndroidLayout;
import com.renmezo.android.annotation.AndroidView;
import com.renmezo.android.annotation.Inject;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import nz.co.dorvivia.fastway.R;
import nz.co.dorvivia.fastway.Settings;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AndroidLayout(R.layout.activity_watchlist_add)
public class WatchlistAddActivity extends SherlockActivity {

    private static final Logger log = LoggerFactory.getLogger(WatchlistAddActivity.class);

    @Inject
    private Context context;

    @Inject
    private Settings settings;

    @AndroidView(R.id.watchlistAddItems)
    private EditText itemsEditText;

    @AndroidView(R.id.watchlistAddDescription)
    private View watchlistAddDescription;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((Application) getApplicationContext()).onCreate(this);
        // Focus starts in the label box so labels can be typed straight away.
        itemsEditText.requestFocus();
    }

    public void onSaveButtonClick(View v) {
        // With an empty box no result is set, so the caller receives the default RESULT_CANCELED
        // and sends nothing.
        if (itemsEditText.length() > 0) {
            Intent intent = new Intent();
            // The text goes back as typed; the caller splits it on whitespace.
            intent.putExtra("labels", itemsEditText.getText().toString());
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    public void onCancelButtonClick(View v) {
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    public void onScanButtonClick(MenuItem item) {
        // Starts the barcode scan; its answer arrives in onActivityResult under
        // IntentIntegrator.REQUEST_CODE.
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.initiateScan();
    }

    private void updateItems(String data) {
        // LinkedHashSet keeps the existing labels in their order and drops repeats. Example: a box
        // holding "A1 B2" and a scan of "B2D" gives the set A1, B2, so the box stays "A1 B2".
        Set<String> items = new LinkedHashSet<String>();
        String value = itemsEditText.getText().toString();
        if (!StringUtils.isBlank(value)) {
            // Splits on single spaces, so a double space leaves an empty entry in the set. The
            // join below turns it back into a double space, which the caller's split on runs of
            // whitespace absorbs.
            items.addAll(Arrays.asList(value.split(" ")));
        }
        // scanned labels may carry a trailing "D" that is not part of the label
        items.add(data.endsWith("D") ? data.substring(0, data.lastIndexOf("D")) : data);
        StringBuilder sb = new StringBuilder();
        for (String item : items) {
            sb.append(item).append(" ");
        }

        // Each label is appended with a trailing space and the result trimmed, giving "A1 B2 C3"
        // with no space at either end.
        itemsEditText.setText(sb.toString().trim());
        watchlistAddDescription.requestFocus();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only scanner results are handled; a cancelled scan leaves the box unchanged.
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                String data = intent.getStringExtra("SCAN_RESULT");
                updateItems(data);
            }
        }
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
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up leaves for the list screen through FLAG_ACTIVITY_CLEAR_TOP rather than
                // through save, so no labels are set as a result.
                Intent intent = new Intent(this, WatchlistActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
