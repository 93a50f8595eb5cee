/*
 * Shows the watchlist as a list of labels and starts the requests that load it and add to it. Each
 * request puts a new progress dialog in the dialog field and starts an HTTP task from the injected
 * task factory. The outcome comes back as a broadcast. dataUpdateReceiver, registered only while
 * the screen is resumed, dismisses the dialog and then fills the list, shows a toast or starts a
 * fresh load. Tapping a row opens WatchlistDetailActivity for that label, and the add menu item
 * opens WatchlistAddActivity. A successful return from either leads, through onActivityResult, to
 * a reload or to an add request.
 */
package nz.co.dorvivia.fastway.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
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

@AndroidLayout(R.layout.activity_watchlist)
public class WatchlistActivity extends SherlockActivity {

    /**
     * Request codes told apart in onActivityResult; they only need to differ from each other
     * within this activity.
     */
    static final int REQUEST_CODE_WATCHLIST_DETAIL = 0;

    static final int REQUEST_CODE_WATCHLIST_ADD = 1;

    private static final Logger log = LoggerFactory.getLogger(WatchlistActivity.class);

    @Inject
    private Context context;

    @Inject
    private TaskFactory taskFactory;

    @Inject
    private Settings settings;

    @AndroidView(R.id.watchlist)
    private ListView watchlist;

    @AndroidView(R.id.icon_refresh)
    private EditText iconRefresh;

    /**
     * Progress dialog of the latest request; each new request replaces it, and the receiver
     * dismisses whatever it holds when any result broadcast arrives.
     */
    private ProgressDialog dialog;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((Application) getApplicationContext()).onCreate(this);

        watchlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(context, WatchlistDetailActivity.class);
                // The label handed on is read from the tapped row's label view, so it is whatever
                // getView put there for that position.
                intent.putExtra("label", ((TextView) view.findViewById(R.id.watchlist_row_label)).getText());
                startActivityForResult(intent, REQUEST_CODE_WATCHLIST_DETAIL);
            }
        });

        // Starts the first load as soon as the screen is created; the list stays empty until a
        // WATCHLIST_OK broadcast arrives.
        onRefreshButtonClick(null);
    }

    /**
     * A null list, which the receiver passes when the broadcast has no "data" extra, keeps the
     * current adapter; an empty list installs an adapter with no rows.
     */
    private void updateList(List items) {
        if (items != null) {
            watchlist.setAdapter(new LazyAdapter(this, items));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on each resume and removed on each pause, so broadcasts sent while another
        // screen is in front are not handled here; those screens report back through
        // onActivityResult instead.
        final IntentFilter filter = new IntentFilter();
        filter.addAction(nz.co.dorvivia.fastway.Intent.HTTP_WATCHLIST_OK);
        filter.addAction(nz.co.dorvivia.fastway.Intent.HTTP_WATCHLIST_ERROR);

        filter.addAction(nz.co.dorvivia.fastway.Intent.HTTP_WATCHLIST_ADD_OK);
        filter.addAction(nz.co.dorvivia.fastway.Intent.HTTP_WATCHLIST_ADD_ERROR);

        filter.addAction(nz.co.dorvivia.fastway.Intent.HTTP_WATCHLIST_REMOVE_OK);
        filter.addAction(nz.co.dorvivia.fastway.Intent.HTTP_WATCHLIST_REMOVE_ERROR);

        registerReceiver(dataUpdateReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(dataUpdateReceiver);
    }

    private BroadcastReceiver dataUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Every result broadcast, success or error, ends the pending request, so the dialog is
            // dismissed before the action is examined.
            if ((dialog != null) && dialog.isShowing()) {
                dialog.dismiss();
            }

            if (nz.co.dorvivia.fastway.Intent.HTTP_WATCHLIST_OK.equals(intent.getAction())) {
                log.debug("Received broadcast message about data update");
                updateList(intent.<Client.WatchlistItem>getParcelableArrayListExtra("data"));
            } else if (nz.co.dorvivia.fastway.Intent.HTTP_WATCHLIST_ERROR.equals(intent.getAction())) {
                log.debug("Received broadcast message about error when data update");
                Toast.makeText(WatchlistActivity.this, "Problem when retrieving list of items", Toast.LENGTH_LONG).show();
            } else if (nz.co.dorvivia.fastway.Intent.HTTP_WATCHLIST_ADD_OK.equals(intent.getAction())) {
                log.debug("Received broadcast message about data update");
                // A successful add reloads the whole list instead of inserting the new labels, so
                // the rows always come from the WATCHLIST task's answer.
                onRefreshButtonClick(null);
            } else if (nz.co.dorvivia.fastway.Intent.HTTP_WATCHLIST_ADD_ERROR.equals(intent.getAction())) {
                log.debug("Received broadcast message about error when data update");
                Toast.makeText(WatchlistActivity.this, "Problem when adding the labels to watchlist", Toast.LENGTH_LONG).show();
            } else if (nz.co.dorvivia.fastway.Intent.HTTP_WATCHLIST_REMOVE_OK.equals(intent.getAction())) {
                log.debug("Received broadcast message about data removed");
                // A remove result that reaches this screen while it is resumed also leads to a
                // full reload.
                onRefreshButtonClick(null);
            } else if (nz.co.dorvivia.fastway.Intent.HTTP_WATCHLIST_REMOVE_ERROR.equals(intent.getAction())) {
                log.debug("Received broadcast message about error when data removed");
                Toast.makeText(WatchlistActivity.this, "Problem when removing the label from watchlist", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Opens the add screen; its labels come back in onActivityResult under
     * REQUEST_CODE_WATCHLIST_ADD.
     */
    public void onAddwatchButtonClick(MenuItem menu_watchlist_add) {
        Intent intent = new Intent(context, WatchlistAddActivity.class);
        startActivityForResult(intent, REQUEST_CODE_WATCHLIST_ADD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled results are ignored, and the add screen sets no result when its text box is
        // empty, so nothing is sent for an empty entry.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_WATCHLIST_DETAIL: {
                    log.debug("get the result from watchlist detail");
                    // The detail screen returns RESULT_OK only after its label was removed, so the
                    // list is reloaded to drop that row.
                    onRefreshButtonClick(null);
                    break;
                }
                case REQUEST_CODE_WATCHLIST_ADD: {
                    log.debug("get the result " + data.toString());
                    // The add screen returns all labels as one space-separated string under the
                    // "labels" extra.
                    addToWatchlist(data.getExtras().getString("labels"));
                }
            }
        }
    }

    private void addToWatchlist(String labels) {
        dialog = new ProgressDialog(this, "Adding to watchlist");
        dialog.show();
        AHttpTask task = taskFactory.getTask(TaskFactory.TaskType.WATCHLIST_ADD);
        // Splitting on runs of whitespace turns "A1 B2  C3" into the three labels A1, B2 and C3,
        // each passed as a separate task argument.
        task.execute(labels.split("\\s+"));

    }

    /**
     * Serves as the menu callback and is also called internally with a null item, which works
     * because the item is not read. The list request takes no labels, hence the empty argument
     * array.
     */
    public void onRefreshButtonClick(MenuItem menu_watchlist_refresh) {
        dialog = new ProgressDialog(this, "Refreshing the list");
        dialog.show();
        AHttpTask task = taskFactory.getTask(TaskFactory.TaskType.WATCHLIST);
        task.execute(new String[]{});
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.actionbar_watchlist, menu);
        // Enables the action bar home button, which onOptionsItemSelected handles as a jump back
        // to MainActivity.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {

            case android.R.id.home:
                Intent intent = new Intent(this, MainActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing MainActivity
                // in the task, this one included.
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

    /**
     * Binds the items from one WATCHLIST_OK broadcast to rows; updateList builds a new adapter for
     * each broadcast, so an adapter's list is not swapped after construction.
     */
    private class LazyAdapter extends BaseAdapter {
        private Activity activity;
        private List<Client.WatchlistItem> data;
        private LayoutInflater inflater;

        public LazyAdapter(Activity activity, List<Client.WatchlistItem> items) {
            this.activity = activity;
            data = items;
            inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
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
            // Recycled row views are reused as they are; all three text views are overwritten
            // below, so no text from an earlier item remains.
            if (view == null) {
                vi = inflater.inflate(R.layout.activity_watchlist_list_row, null);
            }

            TextView label = (TextView) vi.findViewById(R.id.watchlist_row_label);
            TextView date = (TextView) vi.findViewById(R.id.watchlist_row_date);
            TextView status = (TextView) vi.findViewById(R.id.watchlist_row_status);

            Client.WatchlistItem item = data.get(i);

            label.setText(item.label);
            status.setText(item.status);
            date.setText(item.date);

            return vi;
        }
    }
}
