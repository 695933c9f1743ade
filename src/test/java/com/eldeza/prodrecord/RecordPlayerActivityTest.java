/*
 * Robolectric tests for the player screen, each reaching it as a user would: the list starts on
 * three empty recordings, a row is tapped, and the player is built from the Intent the list sent.
 * Expected paths come from RecordVideoActivity.fileName, the static list the list screen fills,
 * taken by row position. The tests cover playing at once, play/pause images, stepping between
 * neighbours with dimmed end arrows, the seek bar following playback and the user, completion,
 * sharing, back and frame grabbing.
 */
package com.eldeza.prodrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RecordPlayerActivityTest {

	/** Starts the list on three recordings and opens the player with the Intent that a tap on a row sends. */
	private static RecordPlayerActivity openRow(int position) throws Exception {
		Activity list = StartApp.listWith("a.mp4", "b.mp4", "c.mp4");
		ListView listView = (ListView) list.findViewById(R.id.gridView1);
		// No row view is passed; the position serves as both position and id, so the player gets
		// the same extras a real tap sends.
		listView.performItemClick(null, position, position);
		Intent tap = shadowOf(list).getNextStartedActivity();
		// setup runs create, start and resume, so whatever the player does on open has already
		// happened.
		return Robolectric.buildActivity(RecordPlayerActivity.class, tap).setup().get();
	}

	private static String recording(int index) {
		// Row positions follow the order of fileName, which the delete test pins as equal to the
		// rows, so index i here is the file of row i.
		return new File(StartApp.screenshotFolder(), RecordVideoActivity.fileName.get(index)).getPath();
	}

	private static VideoView video(Activity player) {
		return (VideoView) player.findViewById(R.id.videoview);
	}

	private static int background(Activity player, int id) {
		// getCreatedFromResId gives the drawable resource the background was made from, so images
		// compare as R.drawable ids.
		return shadowOf(player.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private static String label(Activity player, int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	@Test
	public void play_startsAtOnceAndTogglesWithTheImages() throws Exception {
		RecordPlayerActivity player = openRow(1);
		// The opened recording is read by path; recordings reached by stepping are read as URI
		// strings below.
		assertEquals(recording(1), shadowOf(video(player)).getVideoPath());
		assertTrue(video(player).isPlaying());

		player.findViewById(R.id.btnPlay).performClick();
		assertFalse(video(player).isPlaying());
		assertEquals(R.drawable.play, background(player, R.id.btnPlay));

		player.findViewById(R.id.btnPlay).performClick();
		assertTrue(video(player).isPlaying());
		assertEquals(R.drawable.pause, background(player, R.id.btnPlay));
	}

	@Test
	public void step_loadsNeighboursAndStopsAtTheEnds() throws Exception {
		RecordPlayerActivity player = openRow(1);
		// From the middle row both arrows show their normal images.
		assertEquals(R.drawable.pre, background(player, R.id.pre));
		assertEquals(R.drawable.next, background(player, R.id.next));

		player.findViewById(R.id.next).performClick();
		assertEquals(recording(2), shadowOf(video(player)).getVideoURIString());
		// Row 2 is the last, so a second next keeps the same recording and switches to the dimmed
		// nextn image.
		player.findViewById(R.id.next).performClick();
		assertEquals(recording(2), shadowOf(video(player)).getVideoURIString());
		assertEquals(R.drawable.nextn, background(player, R.id.next));

		player.findViewById(R.id.pre).performClick();
		// Two steps back go 2 to 1 to 0, and leaving the end restores the normal next image.
		player.findViewById(R.id.pre).performClick();
		assertEquals(recording(0), shadowOf(video(player)).getVideoURIString());
		assertEquals(R.drawable.next, background(player, R.id.next));
		// At row 0 a further pre changes nothing but the image, now pren.
		player.findViewById(R.id.pre).performClick();
		assertEquals(recording(0), shadowOf(video(player)).getVideoURIString());
		assertEquals(R.drawable.pren, background(player, R.id.pre));
	}

	@Test
	public void onResume_marksTheEnds() throws Exception {
		// Each end is marked as soon as the player opens, not only after a step.
		assertEquals(R.drawable.pren, background(openRow(0), R.id.pre));
		assertEquals(R.drawable.nextn, background(openRow(2), R.id.next));
	}

	@Test
	public void seek_preparedTicksCompletesAndFollowsTheUser() throws Exception {
		RecordPlayerActivity player = openRow(0);
		VideoView video = video(player);
		SeekBar seekBar = (SeekBar) player.findViewById(R.id.seekBar);
		shadowOf(video).setDuration(125000);

		// The prepared listener is invoked directly, with the duration set on the shadow just
		// above.
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		// The bar's maximum is the duration less one: 125000 - 1 = 124999.
		assertEquals(124999, seekBar.getMax());
		// 125000 ms is 125 s, shown as 2 minutes 5 seconds: "02:05".
		assertEquals("02:05", label(player, R.id.lblDuration));

		video.seekTo(3000);
		// Idling the main looper for 500 ms lets the player's posted progress update run; position
		// 3000 ms shows as "00:03".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(3000, seekBar.getProgress());
		assertEquals("00:03", label(player, R.id.lblCurrentPosition));

		// Pause lets the loop end; play again must start it anew.
		player.findViewById(R.id.btnPlay).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		player.findViewById(R.id.btnPlay).performClick();
		video.seekTo(5000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(5000, seekBar.getProgress());
		assertEquals("00:05", label(player, R.id.lblCurrentPosition));

		SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
		// A change made by the user (fromUser true) seeks the video to 90000 ms.
		listener.onProgressChanged(seekBar, 90000, true);
		assertEquals(90000, video.getCurrentPosition());
		// A change with fromUser false, as made by the code, leaves the video where it was.
		listener.onProgressChanged(seekBar, 1000, false);
		assertEquals(90000, video.getCurrentPosition());

		// On completion the label shows the full duration, the play image returns and the video is
		// stopped.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertEquals("02:05", label(player, R.id.lblCurrentPosition));
		assertEquals(R.drawable.play, background(player, R.id.btnPlay));
		assertFalse(video.isPlaying());
	}

	/**
	 * Clicks share and unwraps the chooser: it checks the title and that the inner ACTION_SEND
	 * grants read access, then returns its stream URI.
	 */
	private static Uri sharedUri(Activity player) {
		player.findViewById(R.id.share).performClick();
		Intent chooser = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		return send.getParcelableExtra(Intent.EXTRA_STREAM);
	}

	@Test
	public void share_sendsThePlayingRecordingThroughTheFileProvider() throws Exception {
		RecordPlayerActivity player = openRow(0);
		// Content URIs of the app's file provider begin with this authority.
		String authority = "content://com.eldeza.prodrecord.myfileprovider/";
		Uri first = sharedUri(player);
		assertTrue(first.toString().startsWith(authority));
		assertTrue(first.toString().endsWith("/" + RecordVideoActivity.fileName.get(0)));

		// After a step, sharing follows the recording now playing, not the one first opened.
		player.findViewById(R.id.next).performClick();
		Uri second = sharedUri(player);
		assertTrue(second.toString().startsWith(authority));
		assertTrue(second.toString().endsWith("/" + RecordVideoActivity.fileName.get(1)));
	}

	@Test
	public void back_closesThePlayer() throws Exception {
		RecordPlayerActivity player = openRow(0);

		player.findViewById(R.id.back).performClick();

		assertTrue(player.isFinishing());
	}

	@Test
	public void getVideoFrame_returnsTheFrameAtTheCurrentPosition() throws Exception {
		RecordPlayerActivity player = openRow(0);
		Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// Frame times are in microseconds: 1500000 µs is 1500 ms, the position set by seekTo
		// below, so getVideoFrame converts the current position.
		ShadowMediaMetadataRetriever.addFrame(recording(0), 1500000, frame);
		video(player).seekTo(1500);

		assertTrue(frame.sameAs(player.getVideoFrame(recording(0))));
	}
}
