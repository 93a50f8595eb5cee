package nz.co.dorvivia.fastway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The log-in and session rules of the site that Client rests on. */
public class ClientTest extends AppTestCase {

	private Client client(String username, String password) {
		Client client = new Client();
		client.setBackendBaseUrl(siteUrl);
		Settings settings = new Settings(RuntimeEnvironment.getApplication());
		settings.setUsername(username);
		settings.setPassword(password);
		client.setSettings(settings);
		return client;
	}

	@Test
	public void wrongPasswordOrUnknownAccountIsALoginException() {
		for (String[] login : new String[][] { { USER, "wrong" }, { "nobody@example.co.nz", PASSWORD } }) {
			try {
				client(login[0], login[1]).login();
				fail("signed in as " + login[0]);
			} catch (Client.LoginException e) {
				assertEquals("Login not successful", e.getMessage());
			}
		}
	}
}
