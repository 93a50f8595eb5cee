/*
 * Drives a customer web site by scraping its HTML: it logs in through the site's own form, reads
 * the watchlist and track-and-trace tables, adds or removes labels and submits a pickup request.
 * Every public operation builds a URL with getUrl and sends it through get or form, which both end
 * in call. call runs login() first, so the first request of any kind creates the session. Session
 * state is the OkHttpClient with its cookie manager, where null means no session, plus baseUrl,
 * learned from the page reached after log-in. Settings must be set before any request, because
 * login() reads the username and password from it.
 */
package nz.co.dorvivia.fastway;

import android.os.Parcel;
import android.os.Parcelable;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.helper.StringUtil;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Client {

	public static final String BACKEND_BASE_URL = "https://www.fastwaycustomer.com/";
	public static final String URI_PATH_LOGIN = "default.aspx?theme=new";
	public static final String URI_PATH_WATCHLIST = "Customer/TT/watchlist.aspx";
	public static final String URI_PATH_WATCHLIST_ADD = "Customer/Ajax_TrackNTrace.aspx";
	public static final String URI_PATH_WATCHLIST_REMOVE = "Customer/Ajax_HomeRemoveTT.aspx";
	public static final String URI_PATH_PICKUP = "Customer/MsgCourier/default.aspx";
	public static final String URI_PATH_PICKUP_LIST = "Customer/MsgCourier/list.aspx";
	public static final String COOKIE_NAME_CUSTOMER_USER_ID = "CustomerUserID";

	private static final Logger log = LoggerFactory.getLogger(Client.class);

	/**
	 * Null means no session; login creates it with a fresh cookie store, and reset, a failed
	 * log-in or a failed call sets it back to null.
	 */
	private OkHttpClient okClient;

	private Settings settings;
	/**
	 * Scheme and host with a trailing slash, set only by a successful log-in; while it is null,
	 * call treats a failed request as part of log-in.
	 */
	private String baseUrl;
	private String backendBaseUrl = BACKEND_BASE_URL;
	private Map<String, String> cookies;

	public Settings getSettings() {
		return settings;
	}
	public void setSettings(Settings settings) {
		this.settings = settings;
	}

	/**
	 * Relative paths are appended straight to this value, so it needs a trailing slash, as the
	 * default has.
	 */
	public void setBackendBaseUrl(String backendBaseUrl) {
		this.backendBaseUrl = backendBaseUrl;
	}

	public void login() throws LoginException {
		login(this.settings.getUsername(), this.settings.getPassword());
	}

	public void setBaseUri(String baseUri) {
		int index = baseUri.indexOf("://");
		if (index > 0) {
			baseUrl = baseUri.substring(0, baseUri.indexOf("/", index + 3) + 1);
		}
	}

	/**
	 * Only the client is dropped, so the next request logs in again with new cookies; baseUrl
	 * stays until that log-in clears it.
	 */
	public void reset() {
		okClient = null;
	}

	public void login(String username, String password) throws LoginException {
		if (okClient == null) {
			try {
				// Cleared so the log-in page is fetched from backendBaseUrl and not from a stale
				// host.
				baseUrl = null;

				// The client is assigned before the log-in page is fetched, so the login() that
				// call runs for this fetch sees a session and returns instead of recursing.
				okClient = new OkHttpClient();
				final CookieManager cookieManager = new CookieManager();
				cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
				okClient.setCookieHandler(cookieManager);

				final Document loginPage = get(backendBaseUrl + URI_PATH_LOGIN, null);
				// The input names are read from the page rather than fixed; a missing element
				// makes get(0) throw, which ends as a LoginException.
				final String userFieldName = loginPage.select("#cphPageContent_tbEmailAddress").get(0).attr("name");
				final String passwordFieldName = loginPage.select("#tbPassword").get(0).attr("name");

				final Map<String, String> params = new HashMap<String, String>();
				params.put(userFieldName, username);
				params.put(passwordFieldName, password);

				// The form's other inputs, such as hidden fields, go back with their page values,
				// and the credentials override the two matching names.
				Form form = prepareForm(loginPage.select("#frmCustomer").get(0), params);

				final Document document = form(form.url, form.parameters);
				// The base URI of the returned page is the URL after redirects, so reaching a
				// /Customer/ path is the success test and also supplies baseUrl.
				if (document.baseUri().contains("/Customer/")) {
					setBaseUri(document.baseUri());
				} else {
					throw new Exception("Wrong username or password");
				}
			} catch (Exception e) {
				log.error("Problem with log-in as '" + username + "'");
				// No session was made, so the next call logs in again
				okClient = null;
				throw new LoginException("Login not successful", e);
			}
		}
	}

	/**
	 * Absolute URLs pass through unchanged, so get and form can safely resolve again a URL that
	 * callers already resolved.
	 */
	private String getUrl(String path) {
		return (path.startsWith("http") ? path : ((baseUrl != null ? baseUrl : backendBaseUrl) + path));
	}

	public ArrayList<WatchlistItem> getWatchList() throws NoDataFoundException {
		final ArrayList<WatchlistItem> data = new ArrayList<WatchlistItem>();
		try {
			// Rows whose id starts with trackNTrace are items; a table with no such rows yields an
			// empty list, while a row with fewer than four cells throws and becomes
			// NoDataFoundException.
			final Elements elements = get(getUrl(URI_PATH_WATCHLIST), null).select("table.list tr[id^=trackNTrace]");
			if (elements != null) {
				for (Element element : elements) {
					WatchlistItem item = new WatchlistItem();
					final Elements columns = element.select("td");
					item.label = columns.get(0).select("a").text();
					item.date = columns.get(1).text();
					// The third cell is skipped; status comes from the fourth.
					item.status = columns.get(3).text();
					data.add(item);
				}
			} else {
				throw new Exception("Nothing found");
			}
		} catch (Exception e) {
			throw new NoDataFoundException("No labels found", e);
		}
		return data;
	}

	/**
	 * Adding is the track-and-trace lookup with save=true, and the returned page is discarded.
	 */
	public void addToWatchList(String label) throws Exception {
		try {
			trackAndTrace(label);
		} catch (Exception e) {
			throw new Exception("Problem when adding to watchlist", e);
		}
	}

	private Document get(String url, Map<String, String> parameters) throws Exception {
		final StringBuilder sb = new StringBuilder(getUrl(url));
		if ((parameters != null) && (parameters.size() > 0)) {
			sb.append("?");
			for (Map.Entry<String, String> parameter : parameters.entrySet()) {
				// Each pair ends with an ampersand, so LabelNumber=L and save=true give
				// ?LabelNumber=L&save=true&, in the insertion order a LinkedHashMap keeps.
				sb.append(parameter.getKey() + "=" + parameter.getValue() + "&");
			}
		}

		return call(new Request.Builder().url(sb.toString()).get().build());
	}

	private Document form(String url, Map<String, String> parameters) throws Exception {
		final FormEncodingBuilder formBuilder = new FormEncodingBuilder();
		for (Map.Entry<String, String> entry : parameters.entrySet()) {
			formBuilder.add(entry.getKey(), entry.getValue());
		}

		return call(new Request.Builder().url(getUrl(url)).post(formBuilder.build()).build());
	}

	/**
	 * Makes sure a session exists. On an exception or a non-2xx reply after log-in it drops the
	 * session, logs in again and retries once; during log-in it propagates. A second failure
	 * propagates.
	 */
	private Document call(Request request) throws Exception {
		login();

		Response response = null;
		try {
			// A thrown exception is only logged, leaving response null so both kinds of failure
			// reach the same retry path below.
			response = okClient.newCall(request).execute();
		} catch (Exception e) {
			log.error("Problem when submitting request {}", request, e);
		}

		if ((response == null) || !response.isSuccessful()) {
			if (response != null) {
				// The failed body is closed before the retry so its connection is released.
				response.body().close();
			}
			// A failure while logging in (no base URL learned yet) propagates: logging in again
			// would repeat the same requests without end
			if (baseUrl == null) {
				throw new Exception("Log-in request failed: " + request);
			}
			// The invalid session or other problem with session force to invalidate HTTP session and retry one more time
			okClient = null;
			login();
			// The retried response is parsed whatever its status, and an exception from it
			// propagates.
			response = okClient.newCall(request).execute();
		}

		// The final request URL, after redirects, becomes the document's base URI; login and
		// pickup judge success by it.
		return Jsoup.parse(response.body().string(), response.request().urlString());
	}

	private Document trackAndTrace(String label) throws Exception {
		try {
			Map<String, String> parameters = new LinkedHashMap<String, String>();
			parameters.put("LabelNumber", label);
			parameters.put("save", "true");
			return get(getUrl(URI_PATH_WATCHLIST_ADD), parameters);
		} catch (Exception e) {
			throw new Exception("Problem when calling track&trace", e);
		}
	}

	public void pickup(String date, String time, String parcels) throws Exception {
		try {
			final Document pickupPage = get(getUrl(URI_PATH_PICKUP), null);
			final String dateFieldName = pickupPage.select("#cphPageContent_ddlRequiredDate").get(0).attr("name");
			final String timeFieldName = pickupPage.select("#ddlMorningOrAfternoon").get(0).attr("name");
			final String parcelsFieldName = pickupPage.select("#cphPageContent_tbP_NumOfParcels").get(0).attr("name");
			// A null or blank count defaults to one parcel.
			final String numberOfParcels = StringUtils.isBlank(parcels) ? "1" : parcels;

			final Map<String, String> params = new HashMap<String, String>();
			params.put(dateFieldName, date);
			params.put(timeFieldName, time);
			params.put(parcelsFieldName, numberOfParcels);

			Form form = prepareForm(pickupPage.select("#frmCustomer").get(0), params);

			final Document document = form(form.url, form.parameters);
			// Success means the form post was redirected to the pickup list page; any other
			// landing page counts as failure.
			if (!document.baseUri().equals(getUrl(URI_PATH_PICKUP_LIST))) {
				log.error("Something wrong when submitting pickup order as we wasn't forwarded to successful page");
				throw new NoDataFoundException("Pickup order wasn't successful");
			}
		} catch (Exception e) {
			log.error("Problem with submiting pickup request");
			throw new NoDataFoundException("Pickup order wasn't successful");
		}
	}

	public Document removeFromWatchlist(String label) throws Exception {
		try {
			final Map<String, String> parameters = new LinkedHashMap<String, String>();
			parameters.put("LabelNumber", label);
			// Removal is a form POST carrying only the label number.
			return form(getUrl(URI_PATH_WATCHLIST_REMOVE), parameters);
		} catch (Exception e) {
			throw new Exception("Problem when calling remove", e);
		}
	}

	public ArrayList<WatchlistItemDetail> getWatchListDetails(String label) throws NoDataFoundException {
		final ArrayList<WatchlistItemDetail> data = new ArrayList<WatchlistItemDetail>();
		try {
			// The lookup goes through trackAndTrace, so it also sends save=true; rows whose class
			// starts with row are the history entries, and none gives an empty list.
			final Elements elements = trackAndTrace(label).select("div#divTT table.list tr[class^=row]");
			if (elements != null) {
				for (Element element : elements) {
					WatchlistItemDetail item = new WatchlistItemDetail();
					final Elements columns = element.select("td");
					// ownText takes only the cell's direct text, leaving out text inside child
					// elements.
					item.date = columns.get(0).ownText();
					item.franchise = columns.get(1).ownText();
					item.status = columns.get(2).ownText();
					data.add(item);
				}
			} else {
				throw new Exception("Nothing found");
			}
		} catch (Exception e) {
			throw new NoDataFoundException("No track&trace data found", e);
		}
		return data;
	}

	private Form prepareForm(Element element, Map<String, String> parameters) {
		final Form form = new Form();
		final String baseUri = element.baseUri();
		// Each ./ becomes /, so ./Login.aspx is compared as /Login.aspx against the end of the
		// page URL.
		String url = element.attr("action");
		if (!StringUtils.isBlank(url)) {
			url = url.replace("./", "/");
		}
		// An empty action, or one the page URL already ends with, posts back to the page itself.
		if (StringUtil.isBlank(url) || baseUri.endsWith(url)) {
			url = baseUri;
		} else if (!url.startsWith("http")) {
			if (url.startsWith("/")) {
				// scheme and host part of the base URI, the search skips past "scheme://"
				final String domain = baseUri.substring(0, baseUri.indexOf("/", 10));
				url = domain + url;
			} else {
				// Any other relative action is appended to the whole page URL.
				url = element.baseUri() + url;
			}
		}
		form.url = url;

		// Every input and select adds its current value under its name in page order; the caller's
		// entries are put last, so they win on a shared name.
		Elements elements = element.select("input,select");
		for (Element el : elements) {
			form.parameters.put(el.attr("name"), el.val());
		}
		form.parameters.putAll(parameters);

		if ("POST".equalsIgnoreCase(element.attr("method"))) {
			form.type = "POST";
		} else {
			form.type = "POST";
		}

		return form;
	}

	/**
	 * Fields are written and read in the order date, status, label, so the Parcel constructor and
	 * writeToParcel must change together.
	 */
	public static class WatchlistItem implements Parcelable {
		public String label;
		public String date;
		public String status;

		public WatchlistItem() {}

		public WatchlistItem(Parcel in) {
			this.date = in.readString();
			this.status = in.readString();
			this.label = in.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(date);
			dest.writeString(status);
			dest.writeString(label);
		}

		/**
		 * Android looks up this static CREATOR field to rebuild items from a Parcel.
		 */
		public static Parcelable.Creator<WatchlistItem> CREATOR = new Parcelable.Creator<WatchlistItem>() {
			@Override
			public WatchlistItem createFromParcel(Parcel in) {
				return new WatchlistItem(in);
			}
			@Override
			public WatchlistItem[] newArray(int size) {
				return new WatchlistItem[size];
			}
		};
	}

	/**
	 * Parcels date, status and franchise in that same order both ways.
	 */
	public static class WatchlistItemDetail implements Parcelable {
		public String date;
		public String status;
		public String franchise;

		public WatchlistItemDetail() {}

		public WatchlistItemDetail(Parcel in) {
			this.date = in.readString();
			this.status = in.readString();
			this.franchise = in.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(date);
			dest.writeString(status);
			dest.writeString(franchise);
		}

		public static Parcelable.Creator<WatchlistItemDetail> CREATOR = new Parcelable.Creator<WatchlistItemDetail>() {
			@Override
			public WatchlistItemDetail createFromParcel(Parcel in) {
				return new WatchlistItemDetail(in);
			}
			@Override
			public WatchlistItemDetail[] newArray(int size) {
				return new WatchlistItemDetail[size];
			}
		};
	}

	/**
	 * Holds a resolved form: an absolute post URL and the fields to send in insertion order.
	 */
	private static class Form {
		String type;
		String url;
		Map<String, String> parameters = new LinkedHashMap<String, String>();
	}

	/**
	 * These exception types are inner classes, so creating one needs an enclosing Client instance,
	 * as Client's own methods have.
	 */
	public class LoginException extends Exception {
		public LoginException(String message, Exception originalException) {
			super(message, originalException);
		}
	}

	public class NoDataFoundException extends Exception {
		public NoDataFoundException(String message, Exception originalException) {
			super(message, originalException);
		}
		public NoDataFoundException(String message) {
			super(message);
		}
	}

}
