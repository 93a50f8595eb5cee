package nz.co.dorvivia.fastway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.renmezo.android.Application;
import com.renmezo.android.annotation.AndroidLayout;
import com.renmezo.android.annotation.AndroidView;
import com.renmezo.android.annotation.Inject;
import com.renmezo.android.annotation.OnClick;
import com.renmezo.android.plugin.IActivityPlugin;
import com.renmezo.android.plugin.IApplicationPlugin;

import nz.co.dorvivia.fastway.activity.MainActivity;
import nz.co.dorvivia.fastway.activity.PickupActivity;
import nz.co.dorvivia.fastway.activity.SettingsActivity;
import nz.co.dorvivia.fastway.activity.WatchlistActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTestCase {

	@Test
	public void dashboardOpensEachScreenAndSettingsFirstWithoutUsername() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		ViewGroup dashboard = (ViewGroup) main.findViewById(R.id.dashboardView);
		assertEquals(4, dashboard.getChildCount());
		main.findViewById(R.id.pickupButton).performClick();
		assertEquals(PickupActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.watchlistButton).performClick();
		assertEquals(WatchlistActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.settingsButton).performClick();
		assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.contactsButton).performClick();
		assertEquals("This feature hasn't been implemented yet.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savedUsernameKeepsTheDashboard() {
		saveLogin();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** An Application whose Context bean is itself a plugin of both kinds. */
	public static class PluginApplication extends Application implements IApplicationPlugin, IActivityPlugin {
		Application created;
		Activity activity;

		public void onApplicationCreate(Application application) {
			created = application;
		}

		public void onActivityCreate(Activity activity) {
			this.activity = activity;
		}
	}

	@Test
	@Config(application = PluginApplication.class)
	public void pluginsAreToldOfTheApplicationAndEachActivity() {
		PluginApplication application = (PluginApplication) RuntimeEnvironment.getApplication();
		assertSame(application, application.created);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
		assertSame(main, application.activity);
	}

	@AndroidLayout(R.layout.activity_watchlist_add)
	public static class AnnotatedActivity extends Activity {
		@AndroidView(R.id.watchlistAddItems)
		EditText items;
		@AndroidView(R.id.icon_refresh)
		View notInLayout;
		@Inject("client")
		Object client;
		@Inject
		Settings settings;
		int saves;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			((Application) getApplicationContext()).onCreate(this);
		}

		@OnClick(R.id.watchlistAddSaveButton)
		void onSave(View view) {
			saves++;
		}
	}

	@Test
	public void activityGetsItsLayoutViewsBeansAndClicks() {
		AnnotatedActivity activity = Robolectric.buildActivity(AnnotatedActivity.class).setup().get();
		assertSame(activity.findViewById(R.id.watchlistAddItems), activity.items);
		assertNull(activity.notInLayout);
		Application application = (Application) RuntimeEnvironment.getApplication();
		assertSame(application.getSpringContext().getBean("client", Client.class), activity.client);
		assertSame(application.getSpringContext().getBean(Settings.class), activity.settings);
		activity.findViewById(R.id.watchlistAddSaveButton).performClick();
		assertEquals(1, activity.saves);
	}
}
