/*
 * Robolectric tests for the list screen, which reads recordings from the Screenshot folder on
 * external storage and shows one row per file with its name and a video icon. Files are created
 * and the app launched through StartApp. The tests cover the toast for a missing or empty folder,
 * relaunching without duplicate rows, the extras a tap sends to the player, and long-press
 * deletion with its dialog. They also cover back and the static helpers getVideoFrame and
 * deleteFolder. They read both the rows and the static fileName list, and check that the two stay
 * in step.
 */
package com.eldeza.prodrecord;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordVideoActivityTest {

	/**
	 * Sorted because the folder listing gives no fixed order, while these tests check only which
	 * names are shown.
	 */
	private static List<String> sortedRows(Activity list) {
		List<String> rows = StartApp.rows(list);
		Collections.sort(rows);
		return rows;
	}

	private static ListView listView(Activity list) {
		return (ListView) list.findViewById(R.id.gridView1);
	}

	@Test
	public void start_listsEachRecordingWithItsNameAndIcon() throws Exception {
		Activity list = StartApp.listWith("a.mp4", "b.mp4");

		assertTrue(list instanceof RecordVideoActivity);
		assertEquals(Arrays.asList("a.mp4", "b.mp4"), sortedRows(list));
		ListView listView = listView(list);
		// getView with no recycled view builds a fresh row, whose icon is checked.
		ImageView icon = (ImageView) listView.getAdapter().getView(0, null, listView).findViewById(R.id.slide);
		assertEquals(R.drawable.pvideo, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void noRecordings_missingOrEmptyFolder_toastsAndListsNothing() throws Exception {
		// The folder is not created before this launch, so this is the missing-folder case.
		String firstlyCreate = StartApp.launch().getString(R.string.firstly_create);
		assertEquals(firstlyCreate, ShadowToast.getTextOfLatestToast());

		// Reset so the next assertion cannot pass on the toast from the first launch.
		ShadowToast.reset();
		// listWith with no names creates the folder but leaves it empty.
		Activity empty = StartApp.listWith();
		assertEquals(firstlyCreate, ShadowToast.getTextOfLatestToast());
		assertTrue(StartApp.rows(empty).isEmpty());
	}

	@Test
	public void secondVisit_listsEachFileOnce() throws Exception {
		StartApp.listWith("a.mp4", "b.mp4");
		// The first launch has already filled the static fileName; relaunching must not append the
		// same files again.
		Activity again = StartApp.launch();

		assertEquals(Arrays.asList("a.mp4", "b.mp4"), sortedRows(again));
		assertEquals(2, RecordVideoActivity.fileName.size());
	}

	@Test
	public void tapOnRow_opensPlayerWithPathValueAndPosition() throws Exception {
		Activity list = StartApp.listWith("a.mp4", "b.mp4");
		ListView listView = listView(list);

		// Tapping row 1 passes that row's full path, 1 as pos, and 2 as value here, with two rows.
		listView.performItemClick(listView.getAdapter().getView(1, null, listView), 1, 1);

		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(RecordPlayerActivity.class.getName(), intent.getComponent().getClassName());
		// The expected name is read from the adapter, so the check holds whatever order the folder
		// listed.
		File row = new File(StartApp.screenshotFolder(), StartApp.rows(list).get(1));
		assertEquals(row.getPath(), intent.getStringExtra("file_dir"));
		assertEquals(2, intent.getIntExtra("value", 0));
		assertEquals(1, intent.getIntExtra("pos", -1));
	}

	private static AlertDialog longPress(Activity list, int position) {
		ListView listView = listView(list);
		View row = listView.getAdapter().getView(position, null, listView);
		// The long-press listener is called directly with a freshly built row view.
		listView.getOnItemLongClickListener().onItemLongClick(listView, row, position, position);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(list.getString(R.string.deleted), shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idles the main looper so work posted by the button runs before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void delete_ok_removesFileAndRow() throws Exception {
		Activity list = StartApp.listWith("a.mp4", "b.mp4", "c.mp4");
		String doomed = StartApp.rows(list).get(1);

		click(longPress(list, 1), AlertDialog.BUTTON_POSITIVE);

		assertFalse(new File(StartApp.screenshotFolder(), doomed).exists());
		assertFalse(StartApp.rows(list).contains(doomed));
		assertEquals(2, StartApp.rows(list).size());
		// After the delete, the rows equal fileName in order, so the file, the row and the list
		// entry all went together.
		assertEquals(StartApp.rows(list), RecordVideoActivity.fileName);
	}

	@Test
	public void delete_fileAlreadyGone_toastsAndKeepsRows() throws Exception {
		Activity list = StartApp.listWith("a.mp4", "b.mp4");
		AlertDialog dialog = longPress(list, 0);
		// The file vanishes between opening the dialog and confirming, so the confirm finds
		// nothing to delete.
		new File(StartApp.screenshotFolder(), StartApp.rows(list).get(0)).delete();

		click(dialog, AlertDialog.BUTTON_POSITIVE);

		// A missing file gives the "not exist" toast and removes neither a row nor a fileName
		// entry.
		assertEquals("not exist", ShadowToast.getTextOfLatestToast());
		assertEquals(2, StartApp.rows(list).size());
		assertEquals(2, RecordVideoActivity.fileName.size());
	}

	@Test
	public void delete_cancel_closesDialogAndKeepsAll() throws Exception {
		Activity list = StartApp.listWith("a.mp4", "b.mp4");
		AlertDialog dialog = longPress(list, 0);

		click(dialog, AlertDialog.BUTTON_NEGATIVE);

		assertFalse(dialog.isShowing());
		// Both files are still on disk after cancel.
		assertEquals(2, StartApp.screenshotFolder().list().length);
		assertEquals(Arrays.asList("a.mp4", "b.mp4"), sortedRows(list));
	}

	@Test
	public void back_closesTheList() throws Exception {
		Activity list = StartApp.listWith("a.mp4");

		list.findViewById(R.id.back).performClick();

		assertTrue(list.isFinishing());
	}

	@Test
	public void getVideoFrame_returnsTheFrameAtTheMiddleOfTheVideo() throws Exception {
		String path = new File(StartApp.screenshotFolder(), "a.mp4").getAbsolutePath();
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
		Bitmap middle = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		// 2000000 µs is 2000 ms, half the 4000 ms duration, so getVideoFrame takes the frame at
		// the middle, converted to microseconds.
		ShadowMediaMetadataRetriever.addFrame(path, 2000000, middle);

		assertTrue(middle.sameAs(RecordVideoActivity.getVideoFrame(path)));
	}

	@Test
	public void deleteFolder_removesFolderWithNestedFiles() throws Exception {
		File folder = new File(StartApp.screenshotFolder(), "old");
		File nested = new File(folder, "inner");
		nested.mkdirs();
		new File(folder, "a.mp4").createNewFile();
		new File(nested, "b.mp4").createNewFile();

		RecordVideoActivity.deleteFolder(folder);

		assertFalse(folder.exists());
		// The folder goes together with its nested folder and files, leaving Screenshot empty.
		assertArrayEquals(new String[0], StartApp.screenshotFolder().list());
	}
}
