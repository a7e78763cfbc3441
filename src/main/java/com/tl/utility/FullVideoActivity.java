/*
 * A full-screen activity with no title bar plays the video whose URI string arrives in the intent
 * extra "uri", with a MediaController attached. It pauses playback when the activity pauses,
 * resumes it on the next onResume, and stops playback when the activity is destroyed.
 */
package com.tl.utility;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.tl.tianli100.R;

public class FullVideoActivity extends Activity {
	Intent intent;
	VideoView video;
	String path = "";
	private boolean isPaused = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.fullvideo);
		intent = getIntent();

		video = (VideoView) findViewById(R.id.fullvideo);
		MediaController md = new MediaController(this);
		video.setMediaController(md);
		video.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning false leaves the error to the VideoView's own handling.
				return false;
			}
		});
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {

			}
		});
		// Shows the controls for 5000 ms before they hide.
		md.show(5000);
		path = intent.getStringExtra("uri");
		video.setVideoURI(Uri.parse(path));
		video.requestFocus();
		video.start();
	}
	protected void onResume() {
		super.onResume();
		// Only restarts after a real onPause, so the onResume that follows onCreate does not call
		// start() a second time.
		if(isPaused)
		{
			video.start();
		}
		isPaused=false;
	}
	protected void onPause() {
		super.onPause();
		isPaused = true;
		if (video.isPlaying() == true)
		{
			video.pause();
		}
		
	}
	protected void onDestroy() {
		if (video.isPlaying())
			  video.pause();
	        video.stopPlayback();
		super.onDestroy();
	}
}
