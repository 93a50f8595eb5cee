package nz.co.dorvivia.fastway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renmezo.android.Application;

import java.util.ArrayList;
import java.util.List;

import nz.co.dorvivia.fastway.activity.WatchlistActivity;
import nz.co.dorvivia.fastway.activity.WatchlistAddActivity;
import nz.co.dorvivia.fastway.activity.WatchlistDetailActivity;
import nz.co.dorvivia.fastway.task.TaskFactory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WatchlistTest extends AppTestCase {

	@Before
	public void signedIn() {
		saveLogin();
	}

	private WatchlistActivity openList() {
		WatchlistActivity list = Robolectric.buildActivity(WatchlistActivity.class).setup().get();
		settle();
		return list;
	}

	/** The text of each row's views, joined by "|". */
	static List<String> rows(Activity activity, int listId, int... textIds) {
		ListView listView = (ListView) activity.findViewById(listId);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; listView.getAdapter() != null && i < listView.getAdapter().getCount(); i++) {
			View row = listView.getAdapter().getView(i, null, listView);
			StringBuilder sb = new StringBuilder();
			for (int id : textIds) {
				sb.append(sb.length() > 0 ? "|" : "").append(((TextView) row.findViewById(id)).getText());
			}
			rows.add(sb.toString());
		}
		return rows;
	}

	private List<String> listRows(WatchlistActivity list) {
		return rows(list, R.id.watchlist, R.id.watchlist_row_label, R.id.watchlist_row_status);
	}

	/** Opens the add screen from the list's Add item and types the labels. */
	private WatchlistAddActivity openAdd(WatchlistActivity list, String typed) {
		clickMenu(list, R.id.icon_add);
		Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
		WatchlistAddActivity add = Robolectric.buildActivity(WatchlistAddActivity.class, intent).setup().get();
		((EditText) add.findViewById(R.id.watchlistAddItems)).setText(typed);
		return add;
	}

	/** Hands a finished screen's result back to the list, as the system does. */
	private void returnTo(WatchlistActivity list, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(list).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		settle();
	}

	private void add(WatchlistActivity list, String typed) {
		WatchlistAddActivity add = openAdd(list, typed);
		add.findViewById(R.id.watchlistAddSaveButton).performClick();
		returnTo(list, add);
	}

	@Test
	public void typedLabelsAreAddedOnTheSiteAndListed() throws Exception {
		WatchlistActivity list = openList();
		assertEquals(0, listRows(list).size());
		add(list, "AB1234567890  CD2345678901");
		assertEquals(List.of("AB1234567890|Out for delivery", "CD2345678901|Picked up"), listRows(list));
		assertEquals(List.of("AB1234567890", "CD2345678901"), siteWatchlist());
	}

	@Test
	public void emptyAddAddsNothing() throws Exception {
		WatchlistActivity list = openList();
		add(list, "");
		assertEquals(0, listRows(list).size());
		assertEquals(0, siteWatchlist().size());
	}

	@Test
	public void scannedLabelJoinsTheTypedOnesWithoutTrailingDOrRepeats() {
		WatchlistAddActivity add = openAdd(openList(), "AB1234567890 CD2345678901");
		scan(add, "CD2345678901D");
		scan(add, "EF3456789012D");
		assertEquals("AB1234567890 CD2345678901 EF3456789012", ((EditText) add.findViewById(R.id.watchlistAddItems)).getText().toString());
	}

	@Test
	public void rowOpensTrackingAndRemoveWithYesTakesItOff() throws Exception {
		WatchlistActivity list = openList();
		add(list, "AB1234567890 CD2345678901");
		ListView listView = (ListView) list.findViewById(R.id.watchlist);
		shadowOf(listView).populateItems();
		shadowOf(listView).performItemClick(0);
		Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals("AB1234567890", intent.getStringExtra("label"));

		WatchlistDetailActivity detail = Robolectric.buildActivity(WatchlistDetailActivity.class, intent).setup().get();
		settle();
		assertEquals(List.of("14/12/2026 08:15|Auckland|Picked up", "14/12/2026 17:40|Auckland|In transit",
				"15/12/2026 09:05|Wellington|Out for delivery"), rows(detail, R.id.watchlist_detail,
				R.id.activity_watchlist_detail_row_date, R.id.activity_watchlist_detail_row_place, R.id.activity_watchlist_detail_row_status));

		clickMenu(detail, R.id.icon_remove);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertFalse(detail.isFinishing());
		assertEquals(2, siteWatchlist().size());

		clickMenu(detail, R.id.icon_remove);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		returnTo(list, detail);
		assertEquals(List.of("CD2345678901|Picked up"), listRows(list));
		assertEquals(List.of("CD2345678901"), siteWatchlist());
	}

	@Test
	public void labelWithoutTrackingShowsTheNotFoundView() {
		Intent intent = new Intent().putExtra("label", "ZZ0000000000");
		WatchlistDetailActivity detail = Robolectric.buildActivity(WatchlistDetailActivity.class, intent).setup().get();
		settle();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.watchlistDetailNotFound).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.watchlistDetailFound).getVisibility());
	}

	@Test
	public void refreshShowsTheSitesListAndAnUnreachableSiteGivesAToast() {
		WatchlistActivity list = openList();
		add(list, "EF3456789012");
		clickMenu(list, R.id.icon_refresh);
		settle();
		assertEquals(List.of("EF3456789012|Picked up"), listRows(list));
		site.stop();
		clickMenu(list, R.id.icon_refresh);
		settle();
		assertEquals("Problem when retrieving list of items", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void trackingThatEndsWhileTheScreenIsAwayShowsOnReturn() {
		Intent intent = new Intent().putExtra("label", "AB1234567890");
		ActivityController<WatchlistDetailActivity> detail = Robolectric.buildActivity(WatchlistDetailActivity.class, intent).setup();
		settleAway(detail);
		assertEquals(3, rows(detail.get(), R.id.watchlist_detail, R.id.activity_watchlist_detail_row_status).size());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aPasswordTheSiteNoLongerTakesGivesTheToastNotAnEmptyList() {
		Settings settings = new Settings(RuntimeEnvironment.getApplication());
		settings.setPassword("changed");
		settings.save();
		openList();
		assertEquals("Problem when retrieving list of items", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void overlappingTasksEachBroadcastTheirOwnData() {
		final List<Intent> received = new ArrayList<Intent>();
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, new IntentFilter(nz.co.dorvivia.fastway.Intent.HTTP_WATCHLIST_OK));
		TaskFactory tasks = ((Application) RuntimeEnvironment.getApplication()).getSpringContext().getBean("taskFactory", TaskFactory.class);
		tasks.getTask(TaskFactory.TaskType.WATCHLIST).execute();
		tasks.getTask(TaskFactory.TaskType.WATCHLIST_DETAIL).execute("AB1234567890");
		settle();
		assertEquals(List.of(), received.get(0).getSerializableExtra("data"));
	}
}
