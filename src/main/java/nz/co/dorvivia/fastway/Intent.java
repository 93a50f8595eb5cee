/*
 * Defines broadcast action strings: one for a settings update and a success and error pair for
 * log-in, pickup, and the watchlist listing, add, remove and detail operations.
 */
package nz.co.dorvivia.fastway;

public class Intent {
	public static String SETTINGS_UPDATE = "nz.co.dorvivia.fastways.intent.SETTINGS_UPDATE";
	/**
	 * Each operation has an OK and an ERROR action, so a receiver can tell the outcome from the
	 * action alone. The fields are static but not final, so a reassignment anywhere changes what
	 * every later reader sees.
	 */
	public static String HTTP_LOGIN_OK = "nz.co.dorvivia.fastways.intent.HTTP_LOGIN_OK";
	public static String HTTP_LOGIN_ERROR = "nz.co.dorvivia.fastways.intent.HTTP_LOGIN_ERROR";
	public static String HTTP_PICKUP_OK = "nz.co.dorvivia.fastways.intent.HTTP_PICKUP_OK";
	public static String HTTP_PICKUP_ERROR = "nz.co.dorvivia.fastways.intent.HTTP_PICKUP_ERROR";
	public static String HTTP_WATCHLIST_OK = "nz.co.dorvivia.fastways.intent.HTTP_WATCHLIST_OK";
	public static String HTTP_WATCHLIST_ERROR = "nz.co.dorvivia.fastways.intent.HTTP_WATCHLIST_ERROR";
	public static String HTTP_WATCHLIST_ADD_OK = "nz.co.dorvivia.fastways.intent.HTTP_WATCHLIST_ADD_OK";
	public static String HTTP_WATCHLIST_ADD_ERROR = "nz.co.dorvivia.fastways.intent.HTTP_WATCHLIST_ADD_ERROR";
	public static String HTTP_WATCHLIST_REMOVE_OK = "nz.co.dorvivia.fastways.intent.HTTP_WATCHLIST_REMOVE_OK";
	public static String HTTP_WATCHLIST_REMOVE_ERROR = "nz.co.dorvivia.fastways.intent.HTTP_WATCHLIST_REMOVE_ERROR";
	public static String HTTP_WATCHLIST_DETAIL_OK = "nz.co.dorvivia.fastways.intent.HTTP_WATCHLIST_DETAIL_OK";
	public static String HTTP_WATCHLIST_DETAIL_ERROR = "nz.co.dorvivia.fastways.intent.HTTP_WATCHLIST_DETAIL_ERROR";
}
