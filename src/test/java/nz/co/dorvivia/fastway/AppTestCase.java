package nz.co.dorvivia.fastway;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.Window;

import customersite.CustomerSite;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.FormElement;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the site's stand-in for each test and points the app at it, as a run does; runs the
 * app's background tasks and what they broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected static final String USER = "demo@example.co.nz";
	protected static final String PASSWORD = "parcel-2026";

	protected CustomerSite site;
	protected String siteUrl;
	private final PausedExecutorService executor = new PausedExecutorService();

	@Before
	public void startSite() throws Exception {
		site = new CustomerSite(Paths.get(CustomerSite.DATA_FILE));
		siteUrl = "http://127.0.0.1:" + site.start(0) + "/";
		System.setProperty("customer.site.url", siteUrl);
		ShadowPausedAsyncTask.overrideExecutor(executor);
	}

	@After
	public void stopSite() {
		site.stop();
	}

	/** The log-in that the Settings screen saves after signing in. */
	protected void saveLogin() {
		Settings settings = new Settings(RuntimeEnvironment.getApplication());
		settings.setUsername(USER);
		settings.setPassword(PASSWORD);
		settings.save();
	}

	/** Runs the pending tasks and the broadcasts they send until none is left. */
	protected void settle() {
		shadowOf(Looper.getMainLooper()).idle();
		while (executor.runAll() > 0) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Runs the pending tasks while another app is in front of the screen, then comes back to it. */
	protected void settleAway(ActivityController<?> screen) {
		screen.pause().stop();
		settle();
		screen.restart().resume();
	}

	protected static void clickMenu(Activity activity, int itemId) {
		activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, itemId, 0);
	}

	/** Scans a label from the activity's Scan item, the scanner app answering as it would. */
	protected static void scan(Activity activity, String result) {
		ComponentName scanner = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(scanner);
		IntentFilter filter = new IntentFilter("com.google.zxing.client.android.SCAN");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(scanner, filter);
		clickMenu(activity, R.id.icon_scan);
		Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", result));
	}

	protected List<String> siteWatchlist() throws Exception {
		List<String> labels = new ArrayList<String>();
		for (Element link : sitePage(Client.URI_PATH_WATCHLIST).select("tr[id^=trackNTrace] a")) {
			labels.add(link.text());
		}
		return labels;
	}

	/** A page of the site as the customer's browser sees it once signed in. */
	protected Document sitePage(String path) throws Exception {
		Connection.Response loginPage = Jsoup.connect(siteUrl + Client.URI_PATH_LOGIN).execute();
		FormElement form = (FormElement) loginPage.parse().select("#frmCustomer").first();
		form.select("#cphPageContent_tbEmailAddress").val(USER);
		form.select("#tbPassword").val(PASSWORD);
		Connection.Response signedIn = Jsoup.connect(siteUrl + Client.URI_PATH_LOGIN).data(form.formData())
				.method(Connection.Method.POST).followRedirects(false).execute();
		return Jsoup.connect(siteUrl + path).cookies(signedIn.cookies()).get();
	}
}
