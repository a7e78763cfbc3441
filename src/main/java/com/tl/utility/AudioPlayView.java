/*
 * Embeds a small audio player that plays the clip at uri with play/pause, stop, seek, volume and
 * subtitle-toggle controls. The host sets uri (and optionally subTitleView), calls begin() once,
 * and forwards onPause and onDestroy. begin() builds the MediaPlayer through createPlay() and
 * starts a Timer whose task posts a message every 500 ms to the handler, which refreshes the time
 * labels and seek bar through setPlayText(). The seek bar's tag is shared state: non-null while
 * the user drags or a seek is pending, so the periodic refresh leaves the thumb where the user put
 * it.
 */
package com.tl.utility;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tl.tianli100.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class AudioPlayView extends RelativeLayout {
	/**
	 * Must be set before begin(), and before the stop button is used, because createPlay() reads
	 * it.
	 */
	public Uri uri;
	AudioManager audioManager;
	MediaPlayer mPlayer;
	TextView begin;
	TextView end;
	SeekBar volumeBar;
	SeekBar playBar;
	ImageView buttonPlay;
	ImageView buttonStop;
	ImageView buttonSubTitle;
	/**
	 * Supplied by the host; the subtitle button toggles it between VISIBLE and GONE and does
	 * nothing while it is null.
	 */
	public View subTitleView;
	Timer timer = new Timer();;
	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so setPlayText()
	 * touches the views on that thread rather than on the Timer's thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) { // handle message
			switch (msg.what) {
			case 1:
				setPlayText();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Runs on the Timer's own thread, so it only posts message 1 and leaves the view work to the
	 * handler.
	 */
	TimerTask task = new TimerTask() {
		public void run() {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	};
	boolean isPaused = false;

	public AudioPlayView(Context context) {
		super(context);
		initView();
	}

	public AudioPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public AudioPlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	protected void onResume() {
	}

	/**
	 * Shows btn_stop, the same icon the play button uses for the paused state, so a later tap
	 * resumes playback.
	 */
	public void onPause() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			isPaused = true;
			buttonPlay.setImageResource(R.drawable.btn_stop);
			mPlayer.pause();
		}
	}
	/**
	 * Cancelling the timer first stops further refresh messages from reaching a released player.
	 */
	public void onDestroy(){
		timer.cancel();
		if(mPlayer!=null){
			if(mPlayer.isPlaying())
				mPlayer.stop();
			mPlayer.release();
		}
	}

	void initView() {

		audioManager = (AudioManager) getContext().getSystemService(
				Context.AUDIO_SERVICE);

		final View view = RelativeLayout.inflate(getContext(),
				R.layout.audio_play, null);
		addView(view);

		begin = (TextView) view.findViewById(R.id.begin);
		end = (TextView) view.findViewById(R.id.end);

		volumeBar = (SeekBar) view.findViewById(R.id.volumeBar);
		// The volume bar works in percent of the music stream's maximum.
		volumeBar.setMax(100);
		volumeBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						if (fromUser) {
							int MaxSound = audioManager
									.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
							// Converts percent to a stream index, e.g. a maximum of 15 at progress
							// 60 gives 15 * 60 / 100 = 9.
							MaxSound = MaxSound * progress / 100;
							audioManager.setStreamVolume(
									AudioManager.STREAM_MUSIC, MaxSound, 0);
						}
					}
				});

		playBar = (SeekBar) view.findViewById(R.id.playBar);
		playBar.setMax(100);
		playBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// No player when the source could not be prepared: nothing to seek.
				if (mPlayer == null)
					return;
				// Disabled until onSeekComplete re-enables it and clears the tag. Progress is a
				// percent of the duration, e.g. 25 on a 200000 ms clip seeks to 50000 ms.
				playBar.setEnabled(false);
				mPlayer.seekTo(mPlayer.getDuration() * seekBar.getProgress()
						/ 100);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// A non-null tag stops setPlayText() from moving the thumb while the user drags.
				playBar.setTag(true);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});

		buttonPlay = (ImageView) view.findViewById(R.id.play);
		// btn_switch is shown while playing and btn_stop while paused.
		buttonPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPlayer != null) {
					if (mPlayer.isPlaying()) {
						buttonPlay.setImageResource(R.drawable.btn_stop);
						mPlayer.pause();
					} else {
						buttonPlay.setImageResource(R.drawable.btn_switch);
						mPlayer.start();
					}
				}
			}
		});
		buttonStop = (ImageView) view.findViewById(R.id.stop);
		buttonStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rebuilds the player from uri, so playback returns to the start and waits for the
				// play button. The old player is released first, so it stops playing.
				if (mPlayer != null)
					mPlayer.release();
				createPlay();
			}
		});

		buttonSubTitle = (ImageView) view.findViewById(R.id.subtitle);
		buttonSubTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (subTitleView != null) {
					if (subTitleView.getVisibility() == View.VISIBLE)
						subTitleView.setVisibility(View.GONE);
					else
						subTitleView.setVisibility(View.VISIBLE);

				}
			}
		});

	}

	/**
	 * Starts the refresh at once and every 500 ms after, then sets the volume bar from the current
	 * level, e.g. 9 of a maximum of 15 gives 9 * 100 / 15 = 60.
	 */
	public void begin() {
		createPlay();
		timer.schedule(task, 0, 500);
		setPlayText();
		int MaxSound = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int currentSount = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		volumeBar.setProgress(currentSount * 100 / MaxSound);
	}

	/**
	 * MediaPlayer.create prepares synchronously and returns null on failure, in which case mPlayer
	 * stays null and every control that needs it does nothing.
	 */
	private void createPlay() {
		mPlayer = MediaPlayer.create(getContext(), uri);
		if (mPlayer != null) {
			playBar.setEnabled(true);
			playBar.setTag(null);
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// At the end the player is released and rebuilt, so the clip sits at the start,
			// paused, with the btn_stop icon.
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					mPlayer.release();
					createPlay();
					setPlayText();
					buttonPlay.setImageResource(R.drawable.btn_stop);
				}
			});

			mPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
				public void onSeekComplete(MediaPlayer mp) {
					playBar.setEnabled(true);
					playBar.setTag(null);
				}
			});
		}
	}

	/**
	 * For example, a position of 65000 ms in a 200000 ms clip shows "01:05" and "-02:15", and puts
	 * the bar at 100 * 65000 / 200000 = 32 unless a drag or seek holds the tag.
	 */
	void setPlayText() {
		if (mPlayer != null) {
			int pos = mPlayer.getCurrentPosition();
			int duration = mPlayer.getDuration();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss");
			// Positions are durations, not times of day: formatted in UTC so no zone offset is added.
			simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			begin.setText("" + simpleDateFormat.format(new Date(pos)));
			end.setText("-" + simpleDateFormat.format(new Date(duration - pos)));

			if (playBar.getTag() == null)
				playBar.setProgress(100 * pos / duration);

		}
	}
}
