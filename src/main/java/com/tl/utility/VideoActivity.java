/*
 * Plays the video at the intent's "url" extra in a full-screen window with no title bar. onCreate
 * shows a waiting dialog, creates one MediaPlayer and registers a surface callback. Once the
 * surface exists, the callback attaches the display, sets the data source and starts asynchronous
 * preparation. The prepared listener then closes the dialog and starts playback. onPause and
 * onResume coordinate through isPaused and whether mWaitingDialog has been cleared, and onDestroy
 * releases the player.
 */
package com.tl.utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.Service;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tl.tianli100.R;

import java.io.IOException;
import java.util.Date;

public class VideoActivity extends Activity {
    static boolean bLive = false;
    SurfaceView mSurfaceView;
    SurfaceHolder mSurfaceHolder;
    MediaPlayer mPlayer;
    AudioManager audioManager;
    ProgressDialog mWaitingDialog;
    boolean isPaused;

    View pause;
    View play;
    View volume0;
    View volume1;
    View volume2;
    View volume3;
    View volume4;
    View volume5;
    View volume6;
    View playbar;
    View progressbarpos;
    final int marginLeft=200;
    final int marginLength=750;
    final int step=10*1000;
    long seekPos=-1;
    Date showDate;

    TextView textViewStart;
    TextView textViewEnd;


    String url="";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_video);


        showDate=new Date();
        // The dialog is created non-cancelable, but the next line makes it cancelable, so the user
        // can close it while preparation continues.
        mWaitingDialog = ProgressDialog.show(this, "数据请求", "请稍后..", true, false);
        mWaitingDialog.setCancelable(true);

        audioManager=(AudioManager)getSystemService(Service.AUDIO_SERVICE);

        url=getIntent().getStringExtra("url");
        Log.v("video url",url);


        mSurfaceView=(SurfaceView) this.findViewById(R.id.surfaceView);

        mSurfaceHolder=mSurfaceView.getHolder();
        // This callback runs only after the surface is created, which happens after onCreate has
        // finished, so mPlayer, assigned further down, is already set by then.
        mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mPlayer.setDisplay(mSurfaceHolder);
                try {
                    mPlayer.setDisplay(mSurfaceHolder);
                    mPlayer.setDataSource(VideoActivity.this, Uri.parse(url));
                    // prepareAsync returns at once and onPrepared fires later. If an exception is
                    // caught, it is only printed, so the dialog remains until the user cancels it.
                    mPlayer.prepareAsync();

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // Reattaches the display whenever the surface's format or size changes.
                mPlayer.setDisplay(mSurfaceHolder);

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }

        });

        mPlayer=new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);




        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Clearing mWaitingDialog here is also how onResume tells that preparation has
                // finished and start is allowed.
                if(mWaitingDialog!=null){

                    mWaitingDialog.dismiss();
                    mWaitingDialog=null;
                }
                mediaPlayer.start();

                }
        });

    }
    @Override
    protected void onResume(){
        super.onResume();
        // onResume also runs on first launch; isPaused is false then, so start is not called
        // before prepare. After a pause while still preparing, mWaitingDialog is still set (only
        // onPrepared nulls it), so onPrepared starts playback instead.
        if(isPaused && mWaitingDialog==null)

            mPlayer.start();
        isPaused=false;
    }

    @Override
    protected void onPause(){

        super.onPause();
        // Set even when nothing was playing, so onResume calls start after any pause once prepared.
        isPaused=true;
        if(mPlayer.isPlaying())
            mPlayer.pause();
    }


    @Override
    protected void onDestroy(){
        // The player is paused, then released, and the field is nulled, so any later lifecycle
        // call that touches mPlayer would throw.
        if(mPlayer.isPlaying())
            mPlayer.pause();
        mPlayer.release();
        mPlayer=null;
        super.onDestroy();
    }


}
