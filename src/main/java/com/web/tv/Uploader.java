/*
 * Lets the user pick or record a video, registers it with a remote API, then streams the file to
 * an upload URL as multipart form data while a progress dialog shows how far it has got. On
 * creation it fetches the upload URL into uploadUrl, using JSONClient on API levels above 10 and a
 * plain thread with GetData otherwise. After a video is chosen, onActivityResult resolves its file
 * path and sends an insert request. The server's id, directory and file name are stored on vid
 * before BackgroundUploader runs. The uploader reads the shared fields vid, uploadUrl, pd and
 * upload, so the config request must have filled uploadUrl before the insert response arrives.
 */
package com.web.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.selvotec.www.R;
import com.web.tv.classes.Video;
import com.web.tv.jsonListener.GetData;
import com.web.tv.jsonListener.GetJSONListener;
import com.web.tv.jsonListener.JSONClient;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class Uploader extends SherlockFragmentActivity {
	/**
	 * Filled by either config path in onCreate and read when a BackgroundUploader is constructed.
	 */
	public String uploadUrl;
	/**
	 * Both the gallery and camera buttons use this request code, so onActivityResult treats a
	 * picked and a recorded video the same way.
	 */
	private static final int SELECT_VIDEO = 3;
	/**
	 * One dialog per activity, reused and restyled by each upload in onPreExecute.
	 */
	ProgressDialog pd;
	AlertDialog.Builder builder;
	/**
	 * Kept so the dialog's Cancel button can reach the running task.
	 */
	AsyncTask<Void, Integer, String> upload;
	/**
	 * Replaced on every successful selection, completed by the insert response, and handed to
	 * UploadForm after the upload.
	 */
	Video vid;

	/**
	 * Config callback for API levels above 10; failures are only printed, leaving uploadUrl
	 * unchanged.
	 */
	GetJSONListener configListen = new GetJSONListener() {

		@Override
		public void onRemoteCallComplete(String jsonFromNet) {
			try {
				JSONObject jObject = new JSONObject(jsonFromNet);
				uploadUrl = jObject.optString("file_upload_url");

			} catch (Exception e) {
				System.out.println("Upload Exception :" + e.getMessage());
			}

		}
	};

	/**
	 * Insert callback for API levels above 10: the new server record's fields are copied onto vid,
	 * and only then does the upload start.
	 */
	GetJSONListener insertListen = new GetJSONListener() {

		@Override
		public void onRemoteCallComplete(String jsonFromNet) {
			try {
				JSONObject jObject = new JSONObject(jsonFromNet);
				// Any other value, or a missing field, ends here without uploading or telling the
				// user.
				if (jObject.optString("success").equals("yes")) {
					// populate data
					vid.setId(jObject.optString("vid"));
					vid.setFileDirectory(jObject.optString("file_directory"));
					vid.setFileName(jObject.optString("file_name"));
					// vid holds a file system path from getPath rather than a content URI, so it
					// can be opened directly as a File.
					File file = new File(vid.getUri());
					// ready for upload background
					upload = new BackgroundUploader(uploadUrl, file)
							.execute();
				}
			} catch (Exception e) {
				System.out.println("Upload Exception :" + e.getMessage());
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so that it applies to the inflated layout.
		setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
		setContentView(R.layout.uploader);
		
		pd = new ProgressDialog(this);
		builder = new AlertDialog.Builder(this);
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent because it is attached below as the action bar's custom view.
		View v = li.inflate(R.layout.uploadtitle, null);

		ActionBar bar = getSupportActionBar();
		bar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.action_bar_bg));

		bar.setDisplayHomeAsUpEnabled(false);
		bar.setDisplayShowHomeEnabled(false);

		bar.setDisplayShowCustomEnabled(true);
		bar.setDisplayShowTitleEnabled(false);
		bar.setCustomView(v);



		// executeOnExecutor exists only from API 11, so older devices do the same request on a
		// plain thread.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			JSONClient client = new JSONClient(getApplication(), configListen);
			client.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,
					"http://media.example/api/get.php?api_key="
							+ "YOUR_API_KEY"
							+ "&mode=getConfigs");
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try{
					Log.i("Api-Level", "10");
					
					
					String JsonString=new GetData().getResponse( "http://media.example/api/get.php?api_key="
							+ "YOUR_API_KEY"
							+ "&mode=getConfigs");
					JSONObject jObject = new JSONObject(JsonString);
					uploadUrl = jObject.optString("file_upload_url");
					
					// Logging is posted back to the UI thread; uploadUrl itself is assigned on the
					// worker thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Log.i("uploaded url", uploadUrl);
						}
					});
					}catch(Exception e){
						System.out.println("Exception configListen: "+ e.getMessage());
					}
				}
			}).start();
		}

		Button gallery = (Button) findViewById(R.id.gallery);
		Button camera = (Button) findViewById(R.id.camera);

		gallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setType("video/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// The chooser lets the user pick any app that returns content of type video.
				startActivityForResult(
						Intent.createChooser(intent, "Select a Video "),
						SELECT_VIDEO);
			}
		});
		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				// Limits a recorded clip to 120 seconds.
				intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 120);
				startActivityForResult(intent, SELECT_VIDEO);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		try {
			// A cancelled or failed pick or recording only shows a toast.
			if (resultCode == Activity.RESULT_OK) {
				if (requestCode == SELECT_VIDEO) {
					vid = new Video();
					Uri selectedVideoUri = data.getData();
					// Turns the returned content URI into a path through MediaStore.
					String selectedPath = getPath(selectedVideoUri);
					vid.setUri(selectedPath);
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
						JSONClient client = new JSONClient(
								getApplicationContext(), insertListen);
						client.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,
								"http://media.example/api/put.php?api_key="
										+ "YOUR_API_KEY"
										+ "&mode=insert_video&title=Untitled");
					} else {
						// Same steps as insertListen, but the upload is posted to the UI thread
						// because AsyncTask.execute has to be called there.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Log.i("Api-level", "10 upload");
									String JsonString = new GetData()
											.getResponse("http://media.example/api/put.php?api_key="
													+ "YOUR_API_KEY"
													+ "&mode=insert_video&title=Untitled");
									JSONObject jObject = new JSONObject(
											JsonString);
									if (jObject.optString("success").equals("yes")) {
										// populate data
										vid.setId(jObject.optString("vid"));
										vid.setFileDirectory(jObject
												.optString("file_directory"));
										vid.setFileName(jObject
												.optString("file_name"));
									} else
										return;
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											File file = new File(vid.getUri());
											// ready for upload background
											upload = new BackgroundUploader(
													uploadUrl, file).execute();
										}
									});
								} catch (Exception e) {
									System.out.println("Exception insertListen: "
											+ e.getMessage());
								}
							}
						}).start();
					}
				}
			} else {
				Toast.makeText(getApplication(), "Nothing Select", Toast.LENGTH_LONG).show();
			}
		} catch (RuntimeException e) {
			System.out.println("on Result :" + e.getMessage());
		}

	}

	/**
	 * Reads the path, size and duration columns of the first row for the URI; only the path is
	 * returned, the other two are just printed. For example, a duration of 95000 ms prints as 95
	 * seconds.
	 */
	private String getPath(Uri uri) {
		String[] projection = { MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION };
		// managedQuery ties the cursor to the activity lifecycle, so it is not closed here.
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		cursor.moveToFirst();

		String filePath = cursor.getString(cursor
				.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
		int fileSize = cursor.getInt(cursor
				.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
		long duration = cursor.getInt(cursor
				.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
		duration = TimeUnit.MILLISECONDS.toSeconds(duration);
		System.out.println("Size: " + fileSize);
		System.out.println("path: " + filePath);
		System.out.println("duration: " + duration);
		return filePath;

	}

	/**
	 * Sends vid's fields and the file in one fixed-length multipart POST, publishing the byte
	 * count sent as progress.
	 */
	class BackgroundUploader extends AsyncTask<Void, Integer, String> {

		private File file;
		private String url;

		public BackgroundUploader(String url, File file) {
			this.url = url;
			this.file = file;
		}

		@Override
		protected void onPreExecute() {
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage("Uploading...");
			pd.setCancelable(false);
			// Progress is counted in bytes, so a 5,000,000-byte file fills the bar when progress
			// reaches 5,000,000.
			pd.setMax((int) file.length());
			pd.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// cancel(true) sets isCancelled, which the copy loop in doInBackground
							// checks between chunks.
							upload.cancel(true);
							dialog.dismiss();
						}
					});
			pd.show();
		}

		@Override
		protected String doInBackground(Void... v) {
			// This is a static setting, so it affects every HttpURLConnection in the process, not
			// just this one.
			HttpURLConnection.setFollowRedirects(false);
			HttpURLConnection conn = null;
			String response = null;

			final String fileKey = "Filedata";
			String filename = file.getName();
			try {

				URL url = new URL(this.url);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("POST");

				String BOUNDARY = "---------------------------boundary";
				// Closing delimiter, written after the file bytes to end the multipart body.
				String endString = "\r\n--" + BOUNDARY + "--" + "\r\n";

				conn.setRequestProperty("Content-Type",
						"multipart/form-data; boundary=" + BOUNDARY);
				conn.setDoOutput(true);

				String boundary = "--" + BOUNDARY + "\r\n";
				String boundaryMessage = boundary + "Content-Disposition: form-data; name=\"metadata\"\r\n\r\n"
										+ "\r\n";

				String head = "--" + BOUNDARY + "\r\n"
						+ "Content-Disposition: form-data; name="
						+ "\"" + fileKey + "\"" + "; filename="
						+ "\"" + filename + "\""
						+ "\r\n"
						+ "Content-Transfer-Encoding: binary\r\n";
				
				//parameter post
				
				
				String videoid=boundary+ "Content-Disposition: form-data; name=\"videoid\"\r\n\r\n"
							+vid.getId()+"\r\n";
				String fname=boundary+"Content-Disposition: form-data; name=\"file_name\"\r\n\r\n"
							+vid.getFileName()+"\r\n";
				String fdirectory=boundary+"Content-Disposition: form-data; name=\"file_directory\"\r\n\r\n"
						+vid.getFileDirectory()+"\r\n";
				
				
				// Covers everything written after msg: the file bytes plus the closing delimiter.
				long fileLength = file.length() + endString.length();
				String fileLengthHeader = "Content-length: " + fileLength
						+ "\r\n";
				head += fileLengthHeader + "\r\n";

				String msg = boundaryMessage + head;
				String databody=boundaryMessage+videoid+boundaryMessage+fname+boundaryMessage+fdirectory;

				// databody must match the three writeBytes calls below exactly, because in
				// fixed-length mode the connection expects the declared byte count. String lengths
				// equal byte counts here because writeBytes writes one byte per char.
				long requestLength = msg.length() + fileLength+databody.length();
				conn.setFixedLengthStreamingMode((int) requestLength);
				conn.connect();

				DataOutputStream out = new DataOutputStream(conn.getOutputStream());
				// each parameter part is preceded by the metadata part
				out.writeBytes(boundaryMessage + videoid);
				out.writeBytes(boundaryMessage + fname);
				out.writeBytes(boundaryMessage + fdirectory);
				out.writeBytes(msg);
				out.flush();

				// read file and write it into form...
				int bytesRead, bufferSize;
				byte[] buffer;
				int totBytes = 0;
				bufferSize = 1024;
				buffer = new byte[bufferSize];

				BufferedInputStream bufInput = new BufferedInputStream(
						new FileInputStream(file));
				try {
					// Copies the file in 1024-byte chunks until end of file or until the task is
					// cancelled.
					while ((bytesRead = bufInput.read(buffer)) != -1	&& isCancelled() == false) {
						out.write(buffer, 0, bytesRead);
						out.flush();

						totBytes += bytesRead;
						// Sends the running total, not the chunk size, which onProgressUpdate
						// passes straight to the dialog.
						publishProgress(Integer.valueOf(totBytes));
					}
					// Written inside the try so it comes after the last file chunk and before the
					// input stream is closed.
					out.writeBytes(endString);
				} finally {
					bufInput.close();
				}
				out.flush();
				out.close();

				// Retrieve the response from server
				InputStream is = conn.getInputStream();

				BufferedReader rd = new BufferedReader(new InputStreamReader(
						is));
				String line;
				StringBuilder builder = new StringBuilder();
				while ((line = rd.readLine()) != null) {
					// Rebuilds the body line by line, ending each line with a newline.
					builder.append(line + "\n");
				}
				rd.close();
				response = builder.toString();

			} catch (Exception e) {
				// Any failure leaves response null, which onPostExecute treats as a failed upload.
				System.out.println("Exception in uploading " + e.getMessage());
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}

			return response;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			pd.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(String Response) {
			// The dialog is dismissed whether or not the upload produced a response.
			pd.dismiss();
			// null: the upload failed
			if (Response == null)
				return;
			Toast.makeText(getApplicationContext(),
					"Video Successfully Uploaded to Server.", Toast.LENGTH_LONG).show();
			Log.i("Response", String.valueOf(Response));
			Intent i = new Intent(Uploader.this, UploadForm.class);
			// Passes vid with its server id, directory and file name on to the next screen.
			i.putExtra("video", vid);
			
			startActivity(i);
		}
	}// eof asyncTask
}
