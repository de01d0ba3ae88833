package org.zalrotec.spongyjones.driver;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts MobiDoc Driver in its host, Robolectric, as a phone's launcher does,
 * with the stand-in servers on this machine, and prints what the screen shows.
 * Run it by name: mvn test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		TestSupport.server();
		TestSupport.newPhone();

		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(type, main).setup().get();

		System.out.println("== " + launcher.activityInfo.name);
		System.out.println(((TextView) screen.findViewById(R.id.application_version)).getText());
		TextView licence = (TextView) screen.findViewById(R.id.licenceText);
		System.out.println("Licence: " + (licence.getVisibility() == View.VISIBLE ? licence.getText() : ""));
		StringBuilder keypad = new StringBuilder();
		for (int id : new int[] { R.id.buttonA, R.id.buttonB, R.id.buttonC, R.id.buttonD, R.id.buttonE,
				R.id.buttonF, R.id.buttonG, R.id.buttonH, R.id.buttonI, R.id.buttonJ })
			keypad.append(((Button) screen.findViewById(id)).getText()).append(' ');
		System.out.println("Keypad: " + keypad.toString().trim());
		boolean start = screen.findViewById(R.id.splash_start_button).isShown();
		System.out.println("Start button: " + (start ? "shown" : "hidden"));
	}
}
