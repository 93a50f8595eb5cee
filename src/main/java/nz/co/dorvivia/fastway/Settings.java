/*
 * Reads the username and password from the private "settings" preferences once, in the
 * constructor. The setters change only the fields until save() writes both back, and either field
 * is null if it was never saved.
 */
package nz.co.dorvivia.fastway;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The customer's log-in, kept in SharedPreferences: read when made, written by save().
 */
public class Settings {

	private static final String PREFERENCES_NAME = "settings";

	private final SharedPreferences preferences;
	private String username;
	private String password;

	public Settings(Context context) {
		preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		username = preferences.getString("username", null);
		password = preferences.getString("password", null);
	}

	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}

	public void save() {
		// commit writes synchronously on the calling thread; a null value removes that key.
		preferences.edit().putString("username", username).putString("password", password).commit();
	}
}
