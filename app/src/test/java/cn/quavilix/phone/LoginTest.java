/*
 * Checks the root web app's login gate as reached through the phone's Wi-Fi address. Pages
 * redirect to the login page until the password shown in the phone's activity is posted, and the
 * cookie from that post opens the index. Several things do not get past the login: a loopback Host
 * header, an IAMHOME cookie, a path that merely contains a word, and the stored password "0".
 * Stopping the server sets the stored password back to "0".
 */
package cn.quavilix.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.junit.Test;

/** The root web app's login, through the phone's Wi-Fi address. */
public class LoginTest extends PhoneTest {

	@Test
	public void passwordShownOnThePhoneLogsIn() {
		String site = "http://" + device.wifiIp() + ":2012";
		Answer page = get(site + "/index.html");
		// With no session, the index redirects to login.html?error=1, while the login page itself
		// answers 200.
		assertTrue(page.location.endsWith("/login.html?error=1"));
		assertEquals(200, get(site + "/login.html").status);

		Answer wrong = http(site + "/hello/HelloWorld", null, "j_password=0000x");
		assertTrue(wrong.location.endsWith("/login.html?error=1"));

		// Reads the password from the running activity's text field, the same text the user sees.
		String password = ((SpiritActivity) device.top()).passwordText.getText().toString();
		Answer right = http(site + "/hello/HelloWorld", null, "j_password=" + password);
		assertTrue(right.location.endsWith("/index.html"));
		// The cookie from the accepted post opens the index.
		Answer index = http(site + "/index.html", right.cookie, null);
		assertEquals(200, index.status);
		assertTrue(index.body.contains("<ul>"));
	}

	@Test
	public void onlyThePasswordPassesTheLogin() {
		String site = "http://" + device.wifiIp() + ":2012";
		// a loopback Host header is no desktop over USB
		assertTrue(raw("GET /index.html HTTP/1.1\r\nHost: 127.0.0.1:2012\r\nConnection: close\r\n\r\n")
				.contains("/login.html?error=1"));
		assertTrue(http(site + "/index.html", "IAMHOME=YES", null).location.endsWith("/login.html?error=1"));
		// a word inside another name is no open folder
		assertTrue(get(site + "/multiupload/MultiUploadServlet").location.endsWith("/login.html?error=1"));
		// With the stored password set to "0", posting "0" is still refused.
		PreferenceManager.getDefaultSharedPreferences(device.app).edit().putString("iepassword", "0").commit();
		assertTrue(http(site + "/hello/HelloWorld", null, "j_password=0").location.endsWith("/login.html?error=1"));
	}

	@Test
	public void stoppingTheServerClearsThePassword() {
		device.find("main_btn").performClick();
		// The static webStatus reaches 0 once the server has stopped, and the test polls for it.
		assertTrue(device.runUntil(10000, () -> SpiritActivity.webStatus == 0));
		assertEquals("0", PreferenceManager.getDefaultSharedPreferences(device.app).getString("iepassword", "x"));
	}
}
