package nz.co.dorvivia.fastway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import nz.co.dorvivia.fastway.activity.MainActivity;
import nz.co.dorvivia.fastway.activity.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTestCase {

	/** Opens the screen, types the log-in and presses Save. */
	private ActivityController<SettingsActivity> save(String username, String password) {
		ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
		((EditText) screen.get().findViewById(R.id.usernameEditText)).setText(username);
		((EditText) screen.get().findViewById(R.id.passwordEditText)).setText(password);
		screen.get().findViewById(R.id.saveButton).performClick();
		return screen;
	}

	private SettingsActivity signIn(String username, String password) {
		SettingsActivity settings = save(username, password).get();
		settle();
		return settings;
	}

	@Test
	public void rightPasswordSignsInSavesAndCloses() {
		SettingsActivity settings = signIn(USER, PASSWORD);
		assertEquals("Login successful", ShadowToast.getTextOfLatestToast());
		assertTrue(settings.isFinishing());
		Settings saved = new Settings(RuntimeEnvironment.getApplication());
		assertEquals(USER, saved.getUsername());
		assertEquals(PASSWORD, saved.getPassword());
	}

	@Test
	public void signInThatEndsWhileTheScreenIsAwayIsSavedOnReturn() {
		ActivityController<SettingsActivity> screen = save(USER, PASSWORD);
		settleAway(screen);
		assertTrue(screen.get().isFinishing());
		assertEquals(USER, new Settings(RuntimeEnvironment.getApplication()).getUsername());
	}

	@Test
	public void wrongPasswordShowsTheAlertAndSavesNothing() {
		SettingsActivity settings = signIn(USER, "wrong");
		assertEquals(View.VISIBLE, settings.findViewById(R.id.settingsAlert).getVisibility());
		assertFalse(settings.isFinishing());
		assertNull(new Settings(RuntimeEnvironment.getApplication()).getUsername());
	}

	@Test
	public void emptyUsernameIsRefusedAndCancelIsHiddenUntilSaved() {
		SettingsActivity settings = signIn("", PASSWORD);
		assertEquals("Please specify the username", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, settings.findViewById(R.id.cancelButton).getVisibility());
		assertFalse(settings.isFinishing());
	}

	@Test
	public void savedSettingsFillTheScreenUpGoesToTheDashboardAndCancelCloses() {
		saveLogin();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals(USER, ((EditText) settings.findViewById(R.id.usernameEditText)).getText().toString());
		shadowOf(settings).clickMenuItem(android.R.id.home);
		Intent up = shadowOf(settings).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
		assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		settings.findViewById(R.id.cancelButton).performClick();
		assertTrue(settings.isFinishing());
	}
}
