/*
 * Shows the tracking events of one watchlist label, passed in under the "label" extra, and lets
 * the user remove that label after a confirmation prompt. update and remove each open a progress
 * dialog and start an HTTP task with the label as its single argument. The outcome arrives as a
 * broadcast that dataUpdateReceiver handles; it is registered in onPostCreate and removed in
 * onDestroy. A detail result fills the list, or shows the not-found view when there are no events.
 * A successful remove ends the screen with RESULT_OK so the list screen reloads.
 */
package nz.co.dorvivia.fastway.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.renmezo.android.Application;
import com.renmezo.android.annotation.AndroidLayout;
import com.renmezo.android.annotation.AndroidView;
import com.renmezo.android.annotation.Inject;

import java.util.List;

import nz.co.dorvivia.fastway.Client;
import nz.co.dorvivia.fastway.ProgressDialog;
import nz.co.dorvivia.fastway.R;
import nz.co.dorvivia.fastway.Settings;
import nz.co.dorvivia.fastway.task.AHttpTask;
import nz.co.dorvivia.fastway.task.TaskFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AndroidLayout(R.layout.activity_watchlist_detail)
public class WatchlistDetailActivity extends SherlockActivity {
    static final int ADD_WATCHLIST_ITEM_REQUEST = 0;

    private static final Logger log = LoggerFactory.getLogger(WatchlistDetailActivity.class);

    @Inject
    private Context context;

    @Inject
    private TaskFactory taskFactory;

    @Inject
    private Settings settings;

    @AndroidView(R.id.watchlist_detail)
    private ListView watchlist;

    @AndroidView(R.id.watchlistDetailFoundLabel)
    private TextView foundLabel;

    @AndroidView(R.id.watchlistDetailNotFoundLabel)
    private TextView notFoundLabel;

    @AndroidView(R.id.watchlistDetailFound)
    private View foundView;

    @AndroidView(R.id.watchlistDetailNotFound)
    private View notFoundView;

    /**
     * Built once in onCreate and shown again each time the remove menu item is chosen.
     */
    private AlertDialog alertDialog;

    private ProgressDialog progressDialog;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((Application) getApplicationContext()).onCreate(this);

        // Both header views get the same label because refresh makes only one of the found and
        // not-found views visible; update and remove read the label back from foundLabel.
        notFoundLabel.setText(getIntent().getStringExtra("label"));

        foundLabel.setText(getIntent().getStringExtra("label"));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so only Yes or No closes the prompt; Yes starts the removal and No just
        // closes it.
        builder.setMessage("Are you sure you want remove this item from watchlist?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        remove();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        alertDialog = builder.create();

        // The result comes back by broadcast, which is received until this screen is destroyed.
        update();
    }

    private void refresh(List items) {
        // Null and empty both count as not found, which hides the event list and the found view.
        // Each call leaves exactly one of the found and not-found views visible.
        if ((items != null) && (items.size() > 0)) {
            watchlist.setAdapter(new LazyAdapter(this, items));
            notFoundView.setVisibility(View.GONE);
            foundView.setVisibility(View.VISIBLE);
            watchlist.setVisibility(View.VISIBLE);
        } else {
            notFoundView.setVisibility(View.VISIBLE);
            foundView.setVisibility(View.GONE);
            watchlist.setVisibility(View.GONE);
        }
    }

    /**
     * Only shows the prompt; the removal itself starts from its Yes button.
     */
    public void onRemoveButtonClick(MenuItem menu_watchlist_detail_remove) {
        alertDialog.show();
    }

    public void remove() {
        progressDialog = new ProgressDialog(this, "Removing the '" + foundLabel.getText() + "'");
        progressDialog.show();
        AHttpTask task = taskFactory.getTask(TaskFactory.TaskType.WATCHLIST_REMOVE);
        // Appending "" turns the CharSequence from getText into the String the task's argument
        // array needs.
        task.execute(new String[]{foundLabel.getText() + ""});
    }

    /**
     * Requests the events for the label in foundLabel; they come back in a WATCHLIST_DETAIL_OK
     * broadcast with the items under "data".
     */
    public void update() {
        progressDialog = new ProgressDialog(this, "Tracking the '" + foundLabel.getText() + "'");
        progressDialog.show();
        AHttpTask task = taskFactory.getTask(TaskFactory.TaskType.WATCHLIST_DETAIL);
        task.execute(new String[]{foundLabel.getText() + ""});
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy, instead of onResume and onPause, keeps
        // results handled while the screen is paused.
        final IntentFilter filter = new IntentFilter();
        filter.addAction(nz.co.dorvivia.fastway.Intent.HTTP_WATCHLIST_DETAIL_OK);
        filter.addAction(nz.co.dorvivia.fastway.Intent.HTTP_WATCHLIST_DETAIL_ERROR);
        filter.addAction(nz.co.dorvivia.fastway.Intent.HTTP_WATCHLIST_REMOVE_OK);
        filter.addAction(nz.co.dorvivia.fastway.Intent.HTTP_WATCHLIST_REMOVE_ERROR);
        registerReceiver(dataUpdateReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(dataUpdateReceiver);
    }

    private BroadcastReceiver dataUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Any of the four broadcasts ends the pending request, so the progress dialog is
            // dismissed before the action is checked.
            if ((progressDialog != null) && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (nz.co.dorvivia.fastway.Intent.HTTP_WATCHLIST_DETAIL_OK.equals(intent.getAction())) {
                log.debug("Received broadcast message about data update");
                // A missing "data" extra gives null, which refresh shows as not found.
                refresh(intent.<Client.WatchlistItemDetail>getParcelableArrayListExtra("data"));
            } else if (nz.co.dorvivia.fastway.Intent.HTTP_WATCHLIST_DETAIL_ERROR.equals(intent.getAction())) {
                log.debug("Received broadcast message about error when data update");
                Toast.makeText(WatchlistDetailActivity.this, "Problem when retrieving list of items", Toast.LENGTH_LONG).show();
            } else if (nz.co.dorvivia.fastway.Intent.HTTP_WATCHLIST_REMOVE_OK.equals(intent.getAction())) {
                log.debug("Received broadcast message about data remove success");
                // RESULT_OK makes the list screen reload under REQUEST_CODE_WATCHLIST_DETAIL. Only
                // a successful remove sets it, so leaving any other way returns RESULT_CANCELED.
                WatchlistDetailActivity.this.setResult(RESULT_OK);
                finish();
            } else if (nz.co.dorvivia.fastway.Intent.HTTP_WATCHLIST_REMOVE_ERROR.equals(intent.getAction())) {
                log.debug("Received broadcast message about data remove failure");
                Toast.makeText(WatchlistDetailActivity.this, "Problem when removing the label from watchlist", Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    @SuppressLint("NewApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.actionbar_watchlist_detail, menu);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up just finishes, returning to the list screen that started this one without
                // setting a result.
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Same shape as the list screen's adapter, over the tracking events. Here the franchise fills the
     * row's place column.
     */
    private class LazyAdapter extends BaseAdapter {
        private Activity activity;
        private List<Client.WatchlistItemDetail> data;
        private LayoutInflater inflater;

        public LazyAdapter(Activity activity, List<Client.WatchlistItemDetail> items) {
            this.activity = activity;
            data = items;
            inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The count comes from the list given at construction; refresh builds this adapter
            // only for a non-empty list.
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View vi = view;
            // A recycled row is reused; place, status and date are all overwritten below, so
            // nothing from an earlier event remains.
            if (view == null) {
                vi = inflater.inflate(R.layout.activity_watchlist_detail_list_row, null);
            }

            TextView place = (TextView) vi.findViewById(R.id.activity_watchlist_detail_row_place);
            TextView date = (TextView) vi.findViewById(R.id.activity_watchlist_detail_row_date);
            TextView status = (TextView) vi.findViewById(R.id.activity_watchlist_detail_row_status);

            Client.WatchlistItemDetail item = data.get(i);

            place.setText(item.franchise);
            status.setText(item.status);
            date.setText(item.date);

            return vi;
        }
    }
}
