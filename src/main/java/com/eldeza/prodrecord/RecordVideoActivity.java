/*
 * Lists the files in the Screenshot folder under external storage and lets the user open or delete
 * them. onCreate fills the static fileName list with bare names and filePaths with full paths,
 * then hands filePaths to ImageAdapter for the rows. A tap builds the file path from the root and
 * the name at that row and starts RecordPlayerActivity with it and the row index. A long press
 * asks for confirmation and, when the file exists, deletes it and removes the same position from
 * both lists before refreshing the rows, keeping rows, names and paths aligned for the player too.
 */
package com.eldeza.prodrecord;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class RecordVideoActivity extends Activity {
	ListView listView;
	ImageView back;
	ArrayList<String> filePaths = new ArrayList<String>();
	String root;
	String[] filecheck;
	String name = null;
	File[] subFiles, mediaFiles;
	ImageAdapter adapter;
	Bitmap crop_bitmap;
	Context mContext;
	File imageDir1, imageDir;
	/**
	 * Static, so it outlives this screen and is read by RecordPlayerActivity; positions line up
	 * with filePaths and with the list rows.
	 */
	static ArrayList<String> fileName = new ArrayList<String>();
	SharedPreferences.Editor editor;
	SharedPreferences preferences;
	String ptr;
	String file_name;

	MediaPlayer md;

	@SuppressLint("ShowToast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_listview);
		
		// Look up the AdView as a resource and load a request.
				AdView adView = (AdView) this.findViewById(R.id.adView);
				AdRequest adRequest = new AdRequest.Builder()
						.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
						.addTestDevice("INSERT_YOUR_TEST_DEVICE_ID_HERE").build();
				adView.loadAd(adRequest);
				
				// close this screen
				ImageView back = (ImageView) findViewById(R.id.back);
				// Closes this screen when the back view is tapped.
				back.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();

					}

				});
		// get the listId 
		
		ImageView back1;
		back1=(ImageView)findViewById(R.id.back);
		
		listView=(ListView)findViewById(R.id.gridView1);
		// Replaces the listener set above on the same back view; both finish the screen.
		back1.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// close this screen
				finish();
				
			}
		});
		
		root = Environment.getExternalStorageDirectory().toString();
		imageDir = new File(root + "/Screenshot");
		// File.length returns 0 when the folder does not exist, so the warning shows then; the
		// code below still runs.
		if (imageDir.length() == 0) {

			Toast.makeText(getApplicationContext(), 

			getResources().getString(R.string.firstly_create), 1000).show();

		}

		// listFiles gives null when the folder is missing; reading its length then throws, the
		// catch prints the trace, and filePaths stays empty.
		mediaFiles = imageDir.listFiles();
		try {
			if (mediaFiles.length > 0) // only when the folder has recordings
			{

				// Cleared first because the static list survives from earlier visits; without
				// this, names would repeat.
				fileName.clear();
				for (File f : mediaFiles) {
					fileName.add(readFileName(f));
				}
				filecheck = imageDir.list();
				int i = 0;
				// Fills filePaths with full paths in the same order as fileName, so one position
				// indexes both.
				for (i = 0; i <= mediaFiles.length - 1; i++) {

					// The folder is listed again on each pass and the i-th entry taken.
					subFiles = imageDir.listFiles();

					filePaths.add(subFiles[i].toString());

				}

			} else {
				Toast.makeText(getBaseContext(), 
						getResources().getString(R.string.firstly_create), Toast.LENGTH_SHORT)
						.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The adapter keeps this same filePaths object, so removals in the delete dialog show
		// after notifyDataSetChanged.
		adapter = new ImageAdapter(RecordVideoActivity.this, filePaths);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The row position indexes fileName directly, relying on the alignment kept by
				// onCreate and the delete dialog.
				String file_dir = root + "/Screenshot/"+fileName.get(position);
				Intent intent = new Intent(RecordVideoActivity.this,
						RecordPlayerActivity.class);
				intent.putExtra("file_dir", file_dir);
				intent.putExtra("value", 2);
				// pos seeds the player's previous and next index.
				intent.putExtra("pos", position);
				startActivity(intent);
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, int position, long id) {
				// Show_alert box

				Show_Alert_box(view.getContext(),
						 getResources().getString(R.string.deleted), position);
				// Returning true consumes the long press, so the normal item click does not also
				// fire.
				return true;
			}
		});

	}

	public String readFileName(File file) {

		return file.getName();
	}

	@SuppressLint("NewApi")
	@TargetApi(10)
	public static Bitmap getVideoFrame(String path) {
		return ThumbnailUtils
				.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
	}

	public class ImageAdapter extends BaseAdapter {
		ArrayList<String> pathList;
		LayoutInflater inflater;
		BitmapFactory.Options options;
		Bitmap bitmap;

		public ImageAdapter(RecordVideoActivity mainActivity,
				ArrayList<String> fileName) {
			// Keeps the caller's list object rather than a copy.
			pathList = fileName;
			mContext = mainActivity;
			options = new BitmapFactory.Options();
			options.inSampleSize = 5;
		}

		@Override
		public int getCount() {
			return pathList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call, ignoring convertView. The label is the text
			// after the last slash, so a path ending in /Screenshot/clip.mp4 shows clip.mp4, and
			// every row gets the same pvideo icon.
			View row = getLayoutInflater()
					.inflate(R.layout.inflate, parent,false);
			ImageView imageView = (ImageView) row.findViewById(R.id.slide);
			TextView textview = (TextView) row.findViewById(R.id.textslide);
			textview.setText(pathList.get(position).substring(
					pathList.get(position).lastIndexOf("/") + 1));

			
			imageView.setImageResource(R.drawable.pvideo);
			
			return row;
		}
	}

	@SuppressLint("NewApi")
	@TargetApi(11)
	public void Show_Alert_box(Context context, String message, final int pos) {
		final AlertDialog alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
				.create();
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
				getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						try {
							// Path is rebuilt from the name at the pressed row, the same way the
							// tap handler builds it.
							String file_dir = root + "/Screenshot/"+fileName.get(pos);
							File anew = new File(file_dir);
							if(anew.exists())
							{
								anew.delete();
								// Both lists lose the same index, so later positions stay matched
								// between names, paths and rows.
								fileName.remove(pos);
								filePaths.remove(pos);
							}else{
								Toast.makeText(getApplicationContext(), "not exist", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
						}

						// Runs even after a caught failure, so the rows are redrawn from the lists
						// as they now stand.
						adapter.notifyDataSetChanged();
						listView.invalidateViews();
					}
				});
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
				getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Closes the dialog without touching any file or list.
						alertDialog.dismiss();
					}
				});

		alertDialog.setMessage(message);
		alertDialog.show();

	}

	/**
	 * Deletes depth first: children, recursing into subfolders, then the folder itself. For a
	 * plain file, listFiles returns null and only that file is deleted.
	 */
	public static void deleteFolder(File folder) {
		File[] files = folder.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteFolder(f);
				} else {
					f.delete();
				}
			}
		}
		folder.delete();
	}
}
