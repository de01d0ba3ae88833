package org.zalrotec.spongyjones.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivitySplashScreenTest {

	@Before
	public void setUp() {
		TestSupport.newPhone();
	}

	@Test
	public void startsWithVersionKeypadAndEvaluationCheck() {
		ActivitySplashScreen screen = Robolectric.buildActivity(ActivitySplashScreen.class).setup().get();

		assertEquals("Version:20150506", ((TextView) screen.findViewById(R.id.application_version)).getText().toString());
		Set<String> digits = new HashSet<String>();
		for (TextView key : new TextView[] { screen.digitButtonA, screen.digitButtonB, screen.digitButtonC,
				screen.digitButtonD, screen.digitButtonE, screen.digitButtonF, screen.digitButtonG,
				screen.digitButtonH, screen.digitButtonI, screen.digitButtonJ })
			digits.add(key.getText().toString());
		assertEquals(10, digits.size());
		assertTrue(digits.contains("0") && digits.contains("9"));
		assertEquals(View.VISIBLE, screen.licenceText.getVisibility());
		assertEquals("Evaluation period complete", screen.licenceText.getText().toString());
	}
}
