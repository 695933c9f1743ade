/*
 * Helpers shared by the other tests, plus start, a manual run. screenshotFolder makes the folder
 * the list reads, listWith fills it with empty files and then calls launch. launch resolves the
 * launcher activity from the manifest and idles the main looper. rows reads the shown names back
 * from the adapter.
 */
package com.eldeza.prodrecord;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs the app in its host, Robolectric. Not a test (the normal test run leaves it out):
 * mvn -q test -Dtest=StartApp -Drecordings=DIR
 * copies the files of DIR into <external storage>/Screenshot, as a device would hold them, starts the
 * manifest's launcher activity, and prints the rows that the list shows and the latest toast.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		File screenshot = screenshotFolder();
		// listFiles gives null when the property names no readable directory; then nothing is
		// copied and the list starts on an empty folder.
		File[] recordings = new File(System.getProperty("recordings", "")).listFiles();
		if (recordings != null) {
			for (File f : recordings) {
				// Files.copy without a replace option throws if a file of that name is already in
				// the folder.
				Files.copy(f.toPath(), new File(screenshot, f.getName()).toPath());
			}
		}
		for (String row : rows(launch())) {
			System.out.println("row: " + row);
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	/** The folder that the list reads, created as a device holds it. */
	static File screenshotFolder() {
		File folder = new File(Environment.getExternalStorageDirectory(), "Screenshot");
		// mkdirs returns false when the folder already exists; the result is ignored, so calling
		// this repeatedly is harmless.
		folder.mkdirs();
		return folder;
	}

	/** Starts the list on empty recordings of these names, for the tests. */
	static Activity listWith(String... names) throws Exception {
		File folder = screenshotFolder();
		for (String name : names) {
			// createNewFile makes a zero-byte file and leaves an existing one as it is.
			new File(folder, name).createNewFile();
		}
		return launch();
	}

	/** Starts the activity that the manifest names MAIN/LAUNCHER, as a device's launcher does. */
	static Activity launch() throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		ActivityInfo info = context.getPackageManager().resolveActivity(main, 0).activityInfo;
		main.setClassName(info.packageName, info.name);
		// The class is loaded by the name the manifest gives, and setup runs create, start and
		// resume.
		Activity activity = Robolectric.buildActivity(
				Class.forName(info.name).asSubclass(Activity.class), main).setup().get();
		// Runs work the activity posted while starting, so its rows and toasts are in place before
		// the caller reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The names that the list's rows show. */
	static List<String> rows(Activity list) {
		ListView listView = (ListView) list.findViewById(R.id.gridView1);
		List<String> rows = new ArrayList<String>();
		// Each row view is built fresh from the adapter, so the names reflect the adapter's
		// current data.
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			TextView name = (TextView) listView.getAdapter().getView(i, null, listView)
					.findViewById(R.id.textslide);
			rows.add(name.getText().toString());
		}
		return rows;
	}
}
