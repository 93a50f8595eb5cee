package nz.co.dorvivia.fastway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import nz.co.dorvivia.fastway.activity.PickupActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PickupTest extends AppTestCase {

	private ActivityController<PickupActivity> screen;
	private PickupActivity pickup;

	@Before
	public void openPickup() {
		saveLogin();
		screen = Robolectric.buildActivity(PickupActivity.class).setup();
		pickup = screen.get();
	}

	/** The offered day at the index, from today or, from 4 pm on, from tomorrow. */
	private static String offered(int index, String pattern) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, index + (calendar.get(Calendar.HOUR_OF_DAY) > 15 ? 1 : 0));
		return new SimpleDateFormat(pattern).format(calendar.getTime());
	}

	private void order(int button) {
		pickup.findViewById(R.id.pickupOrderButton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		settle();
	}

	private List<String> siteBookings() throws Exception {
		return sitePage(Client.URI_PATH_PICKUP_LIST).select("tr:has(td)").eachText();
	}

	@Test
	public void bookingIsRecordedOnTheSiteAndScannedLabelsWatched() throws Exception {
		Spinner dates = (Spinner) pickup.findViewById(R.id.pickupDate);
		assertEquals(4, dates.getCount());
		assertEquals(offered(0, "EE - dd/MM"), dates.getItemAtPosition(0));
		assertEquals(offered(3, "EE - dd/MM"), dates.getItemAtPosition(3));

		for (String scanned : new String[] { "AB1234567890P", "CD2345678901D", "AB1234567890P" }) {
			scan(pickup, scanned);
		}
		assertEquals("2", ((EditText) pickup.findViewById(R.id.parcelCount)).getText().toString());
		assertEquals("AB1234567890 CD2345678901", ((EditText) pickup.findViewById(R.id.pickupScanParcels)).getText().toString());

		dates.setSelection(1);
		((Spinner) pickup.findViewById(R.id.pickupTime)).setSelection(1);
		order(AlertDialog.BUTTON_POSITIVE);
		assertTrue(ShadowToast.showedToast("The order for pickup was successfuly sent"));
		assertEquals("All labels were added to watchlist", ShadowToast.getTextOfLatestToast());
		assertTrue(pickup.isFinishing());
		assertEquals(List.of(offered(1, "EEEE - d/MM/yyyy") + " Afternoon 2"), siteBookings());
		assertEquals(List.of("AB1234567890", "CD2345678901"), siteWatchlist());
	}

	@Test
	public void noLeavesTheOrderUnsentAndABlankCountBooksOne() throws Exception {
		order(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(0, siteBookings().size());
		order(AlertDialog.BUTTON_POSITIVE);
		assertEquals("The order for pickup was successfuly sent", ShadowToast.getTextOfLatestToast());
		assertTrue(pickup.isFinishing());
		assertEquals(List.of(offered(0, "EEEE - d/MM/yyyy") + " Morning 1"), siteBookings());
		assertEquals(0, siteWatchlist().size());
	}

	@Test
	public void bookingThatEndsWhileTheScreenIsAwayIsReportedOnReturn() throws Exception {
		pickup.findViewById(R.id.pickupOrderButton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settleAway(screen);
		assertEquals("The order for pickup was successfuly sent", ShadowToast.getTextOfLatestToast());
		assertTrue(pickup.isFinishing());
	}

	@Test
	public void refusedBookingGivesTheErrorToast() throws Exception {
		((EditText) pickup.findViewById(R.id.parcelCount)).setText("0");
		order(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Sorry, we couldn't order pick up atm", ShadowToast.getTextOfLatestToast());
		assertFalse(pickup.isFinishing());
		assertEquals(0, siteBookings().size());
	}
}
