/*
 * Plays one recording from the list screen and lets the user pause, seek, share, or step to the
 * previous or next entry of the shared name list. onCreate reads the start path and index from the
 * intent, wires the buttons and starts the VideoView. The prepared callback sizes the seek bar and
 * starts a half-second loop that moves the bar and the time label while the video plays. The play
 * button restarts that loop after a pause. The previous and next buttons rebuild a path from the
 * storage root and the shared list and swap the video in place, updating uri so sharing follows
 * the file on screen.
 */
package com.eldeza.prodrecord;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class RecordPlayerActivity extends Activity implements View.OnClickListener {
	VideoView videoView;
	Uri uri;
	Button next, play, pre;
	SeekBar seekBar;
	TextView lblCurrentPosition, lblDuration;
	RelativeLayout viewlayout;
	/**
	 * Position of the shown video in fileName; starts from the intent's pos extra and moves by one
	 * with the previous and next buttons.
	 */
	int currentIndex=0;
	ImageView shareButton;
	String path;
	long time ;
	Bitmap bitmap;
	Intent intent;
	File file;
	String root;
	ArrayList<String> fileName;
	int lastIndex;
	

	// Initialize onEverySecond Runnable

	private Runnable onEverySecond = new Runnable() {

		@Override
		@SuppressLint({ "NewApi", "DefaultLocale" })
		public void run() {

			// Progress is in milliseconds, the same unit as getCurrentPosition and the max set in
			// onPrepared. Example: at 125000 ms, minutes 2 % 60 and seconds 125 % 60 give 02:05;
			// hours are dropped, so 3725000 ms also reads 02:05.
			if(seekBar != null) {
				seekBar.setProgress(videoView.getCurrentPosition());
				// Milliseconds times 1000, so this holds the position in microseconds.
				time = videoView.getCurrentPosition() * 1000L;
				String hms = String.format(
						"%02d:%02d",

						TimeUnit.MILLISECONDS.toMinutes(videoView
										.getCurrentPosition()) % TimeUnit.HOURS.toMinutes(1),
						
						TimeUnit.MILLISECONDS.toSeconds(videoView
										.getCurrentPosition()) % TimeUnit.MINUTES.toSeconds(1));

	
				lblCurrentPosition.setText(hms);
			}

			// Reposts itself every 500 ms only while playing; once paused or finished the loop
			// stops until the play button or a new prepare posts it again.
			if(videoView.isPlaying()) {
				seekBar.postDelayed(onEverySecond, 500);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.recored_player_);
		// Look up the AdView as a resource and load a request.
				AdView adView = (AdView) this.findViewById(R.id.adView);
				// Marks the emulator and the listed id as test devices for this ad request.
				AdRequest adRequest = new AdRequest.Builder()
						.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
						.addTestDevice("INSERT_YOUR_TEST_DEVICE_ID_HERE").build();
				adView.loadAd(adRequest);
		
			
		viewlayout = (RelativeLayout) findViewById(R.id.viewlayout);
		intent = getIntent();
		
		path = intent.getStringExtra("file_dir");
		// Falls back to 0 when the extra is missing.
		currentIndex = intent.getIntExtra("pos",0);
		root = Environment.getExternalStorageDirectory().toString();
		
		// Same list object as the list screen, not a copy, so deletions there are visible here;
		// lastIndex is the last valid index, or -1 when the list is empty.
		fileName=RecordVideoActivity.fileName;
		lastIndex=RecordVideoActivity.fileName.size()-1;
		
		
		
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		lblCurrentPosition = (TextView) findViewById(R.id.lblCurrentPosition);
		lblDuration = (TextView) findViewById(R.id.lblDuration);
		
		play = (Button) findViewById(R.id.btnPlay);
		pre = (Button) findViewById(R.id.pre);
		next = (Button) findViewById(R.id.next);
		play.setOnClickListener(RecordPlayerActivity.this);
		
		pre.setOnClickListener(RecordPlayerActivity.this);
		next.setOnClickListener(RecordPlayerActivity.this);
		videoView = (VideoView) findViewById(R.id.videoview);
		// The controller is anchored but not attached, since setMediaController(null) below leaves
		// the custom buttons and seek bar as the only controls.
		MediaController mediaController=new MediaController(this);
		mediaController.setAnchorView(videoView);
	
		
		

		// Kept as a Uri so the share button can take its path; replaced when the user steps to
		// another file.
		uri = Uri.parse(path);


		videoView.setMediaController(null);

		
		videoView.setVideoPath(path);
		videoView.requestFocus();
		// Called before preparation finishes; VideoView begins playback once the file is prepared.
		videoView.start();

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Shows the full duration as the final position, since the loop may have last run
				// up to 500 ms before the end.
				videoView.pause();
				play.setBackgroundResource(R.drawable.play);
				String hms = String.format(
						"%02d:%02d",
						
						TimeUnit.MILLISECONDS.toMinutes(videoView
										.getDuration()) % TimeUnit.HOURS.toMinutes(1),
						
						TimeUnit.MILLISECONDS.toSeconds(videoView
									.getDuration())	% TimeUnit.MINUTES.toSeconds(1));

				lblCurrentPosition.setText(hms);
			}
		});

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {

				// Max is the duration minus one ms, so progress values map straight to seekTo
				// positions.
				seekBar.setMax(videoView.getDuration()-1);
				seekBar.postDelayed(onEverySecond, 500);
				String hms = String.format(
						"%02d:%02d",
										
						TimeUnit.MILLISECONDS.toMinutes(videoView
										.getDuration()) % TimeUnit.HOURS.toMinutes(1),
						
						TimeUnit.MILLISECONDS.toSeconds(videoView
										.getDuration()) % TimeUnit.MINUTES.toSeconds(1));

				lblDuration.setText(hms);
			}
		});

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						// Only user drags seek; the loop's own setProgress calls arrive with
						// fromUser false, so they cause no seeks.
						if (fromUser) {
							videoView.seekTo(progress);
						}

					}
				});
		
		shareButton = (ImageView) findViewById(R.id.share);
		
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				try{
				
				
					Intent share = new Intent(
							Intent.ACTION_SEND);
					share.setType("video/*");
					
					
					 // FileProvider maps the file to a content URI under the given authority; a
					 // file outside the provider's configured paths throws, and the catch below
					 // makes the tap do nothing.
					 Uri fileUri = FileProvider.getUriForFile(
							 RecordPlayerActivity.this.getApplicationContext(),
		                        "com.eldeza.prodrecord.myfileprovider",
		                        new File(uri.getPath()));
					 // The read grant lets the chosen app open the content URI.
					 share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					 share.putExtra(Intent.EXTRA_STREAM, fileUri);
					startActivity(Intent.createChooser(share, "Share"));
						
					
				}catch(Exception  ignored){
					
				}
			}
		});
		
		// make button for back 
		ImageView back;
		// Closes the player and returns to the list screen.
		back=(ImageView)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
				
			}
			
		});

	}
	/**
	 * Grabs the sync frame closest to the current playback time. The position in ms is multiplied
	 * by 1000 because getFrameAtTime takes microseconds. It also shows the position in a toast and
	 * releases the retriever before returning, ignoring any failure there.
	 */
	@SuppressLint("NewApi")
	public Bitmap getVideoFrame(String path) {

		MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
		mediaMetadataRetriever.setDataSource(path);
		Toast.makeText(getApplicationContext(), "time" + videoView.getCurrentPosition(), Toast.LENGTH_SHORT).show();
		Bitmap b = mediaMetadataRetriever.getFrameAtTime(videoView.getCurrentPosition()*1000L,
				MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
		try {
			mediaMetadataRetriever.release();
		} catch (Exception ignored) {
		}
		return b;
	}

	
	@Override
	protected void onResume() {
		// Refreshes the button art each time the screen comes back to the front.
		super.onResume();
		// The "n" drawables mark an end of the list, index 0 for pre and lastIndex for next.
		if(currentIndex==0){
			pre.setBackgroundResource(R.drawable.pren);
		}else{
			pre.setBackgroundResource(R.drawable.pre);
		}
		// With an empty list lastIndex is -1, so index 0 does not match it and next keeps its
		// normal art.
		if(currentIndex==lastIndex){
			next.setBackgroundResource(R.drawable.nextn);
		}else{
			next.setBackgroundResource(R.drawable.next);
		}
		// Pause shows while playing, as the play button sets it, and also at the first resume, when
		// the video is still being prepared and about to play.
		play.setBackgroundResource(R.drawable.pause);
		
	}
	
	@Override
	public void onClick(View v) { 

		switch (v.getId()) {
		

		case R.id.btnPlay: {
			// Toggles between pause and play, with the icon showing the action the next tap will
			// take.
			if (videoView.isPlaying()) {
				play.setBackgroundResource(R.drawable.play);
				videoView.pause();
			} else {
				play.setBackgroundResource(R.drawable.pause);
				videoView.start();
				// The update loop ends on pause, so it starts again here, replacing a tick still due.
				seekBar.removeCallbacks(onEverySecond);
				seekBar.postDelayed(onEverySecond, 500);
			}
			break;
		}

		case R.id.pre: {
			// At the first entry nothing plays; only the art changes, showing that pre is at its
			// end and next is available.
			if (currentIndex<=0) {
				pre.setBackgroundResource(R.drawable.pren);
				next.setBackgroundResource(R.drawable.next);
			}else{
			currentIndex--;
			// Built from the storage root, /Screenshot/ and the name at the new index; the path
			// field keeps the file the screen opened with.
			String file_dir = root + "/Screenshot/"+fileName.get(currentIndex);
			uri=Uri.parse(file_dir);
			
			// Setting a new URI prepares again, so onPrepared resets the seek bar max, the
			// duration label and the update loop.
			videoView.setVideoURI(uri);
			 
			videoView.requestFocus();
			videoView.start();
			next.setBackgroundResource(R.drawable.next);
			}
			
			break;
		}

		case R.id.next: {
			// Also covers an empty list, where lastIndex is -1, so get is not called from here
			// with an index past the end.
			if (currentIndex>=lastIndex ) {
				next.setBackgroundResource(R.drawable.nextn);
				pre.setBackgroundResource(R.drawable.pre);
			
			}else{
			currentIndex++;
			String file_dir = root + "/Screenshot/"+fileName.get(currentIndex);
			uri=Uri.parse(file_dir);
			videoView.setVideoURI(uri);
			videoView.requestFocus();
			videoView.start();
			pre.setBackgroundResource(R.drawable.pre);
			}
			
			
			break;
		}
		}
	}
}
