package org.zalrotec.spongyjones.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.zalrotec.spongyjones.stubs.SpongyServerStub;

/**
 * The device check at start, run from behind the evaluation check: RegistrationTask
 * started on the splash screen itself, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTaskTest {

	SpongyServerStub server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
		TestSupport.newPhone();
	}

	private ActivitySplashScreen checkDevice() throws Exception {
		ActivitySplashScreen screen = Robolectric.buildActivity(ActivitySplashScreen.class).setup().get();
		RegistrationTask task = new RegistrationTask(screen);
		task.execute();
		task.get();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	@Test
	public void newPhoneShowsStartAndReportsLogin() throws Exception {
		ActivitySplashScreen screen = checkDevice();

		assertEquals(View.VISIBLE, screen.startButton.getVisibility());
		assertEquals(View.GONE, screen.licenceText.getVisibility());
		assertEquals(0, screen.viewFlipper.getDisplayedChild());
		JSONObject report = server.reports.get(0);
		assertEquals("user.login", report.getString("user_action"));
		assertEquals(TestSupport.ANDROID_ID, report.getString("device_android"));
		assertEquals("org.zalrotec.spongyjones.driver", report.getString("application_package"));
	}

	@Test
	public void refusedVersionShowsServerMessageAndHidesStart() throws Exception {
		server.data.put("min_app_version", "20160101");

		ActivitySplashScreen screen = checkDevice();

		assertEquals(View.GONE, screen.startButton.getVisibility());
		assertEquals(View.VISIBLE, screen.licenceText.getVisibility());
		assertTrue(screen.licenceText.getText().toString().contains("no longer supported"));
	}

	@Test
	public void accountWithoutSessionFlipsToPinPad() throws Exception {
		TestSupport.registeredAccount().logout();

		ActivitySplashScreen screen = checkDevice();

		assertEquals(1, screen.viewFlipper.getDisplayedChild());
		assertEquals(View.GONE, screen.startButton.getVisibility());
		assertTrue(screen.flipped);
	}
}
