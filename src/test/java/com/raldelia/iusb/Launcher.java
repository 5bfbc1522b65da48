package com.raldelia.iusb;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.security.SecureRandom;

/**
 * The app's start, with Robolectric as its host:
 * mvn -B test -Dtest=Launcher -Diusb.storage=DIR[:DIR2] -Diusb.seconds=N
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void run() throws Exception {
		String[] folders = System.getProperty("iusb.storage", System.getProperty("user.dir")).split(":");
		long seconds = Long.parseLong(System.getProperty("iusb.seconds", "600"));
		String androidId = String.format("%016x", new SecureRandom().nextLong());
		Device.setUp(androidId, new File(folders[0]).getAbsoluteFile(),
				folders.length > 1 ? new File(folders[1]).getAbsoluteFile() : null);

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		TextView address = (TextView) controller.get().findViewById(R.id.text_address);
		System.out.println("iUSB serves " + folders[0] + " at " + address.getText());
		for (long end = System.currentTimeMillis() + seconds * 1000; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		controller.pause().stop().destroy();
		Device.tearDown();
	}
}
