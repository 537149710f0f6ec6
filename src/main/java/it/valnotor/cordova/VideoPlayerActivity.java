/*
 * Plays a local file or an http URL on a SurfaceView, with play/pause, 5-second skips, a seek bar
 * and elapsed/total time labels. onCreate resolves the views by resource name, builds the
 * MediaPlayer and prepares the source synchronously. autoPlay then starts playback from onCreate,
 * onPrepared or surfaceCreated, whichever first finds the media prepared and not yet playing.
 * mediaPlay starts a 100 ms Handler loop that refreshes the labels and seek bar and advances the
 * hide counter, which is shared under lock. The loop ends once finished is set by close or by
 * completion.
 */
package it.valnotor.cordova;

import android.app.Activity;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.util.concurrent.TimeUnit;

/**
 * Full-screen player whose controls bar hides after about 3 seconds without a tap or seek; the close
 * button, the back key or the end of the clip closes the activity.
 */
public class VideoPlayerActivity extends Activity implements SurfaceHolder.Callback {
    public static final String FIELD_STOPDATA = "FIELD_STOPDATA";
	private SurfaceView surfaceView;
	private SurfaceHolder holder;
	private RelativeLayout controlsBar;
	private ImageButton closeButton;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private SeekBar seekbar;
	/**
	 * Current position and duration in milliseconds, held as doubles; the refresh loop updates
	 * startTime every tick, and forward/rewind move it.
	 */
	private double startTime = 0;
	private double finalTime = 0;
	
	private MediaPlayer videoMediaPlayer;

	private Handler myHandler = new Handler();

	/**
	 * Skip sizes in milliseconds used by forward and rewind.
	 */
	private int forwardTime = 5000;
	private int backwardTime = 5000;
	public TextView startTimeField, endTimeField;
	/**
	 * Milliseconds since the last tap or seek, advanced by 100 per loop tick and guarded by lock.
	 */
	private int hideBarCounter;
	private Object lock;
	/**
	 * Set by close and on completion; the refresh loop stops rescheduling itself once it is true.
	 */
	protected boolean finished=false;
	/**
	 * Stays 0 until the first mediaPlay, which sets the seek bar maximum and enables seeking once.
	 */
	public int oneTimeOnly = 0;
	/**
	 * Set only by onPreparedListener; together with mediaPlaying it decides which callback calls
	 * autoPlay.
	 */
	private boolean mediaPrepared=false;
	private boolean mediaPlaying=false;
	private boolean seekEnabled=false;
	/**
	 * True only while the user drags the seek bar, so loop updates do not move the thumb under the
	 * finger.
	 */
	private boolean seeking=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		lock = new Object();
		
		// Layout and view ids are looked up by name at run time, so the layout must define every
		// name used here.
		setContentView(getLayoutId("activity_video_player"));
		closeButton = (ImageButton) findViewById(getViewId("buttonClose"));
		
		finished=false;
		mediaPrepared=false;
		
		String filePath = this.getIntent().getStringExtra("videoPath");

		startTimeField = (TextView) findViewById(getViewId("textView1"));
		endTimeField = (TextView) findViewById(getViewId("textView2"));
		
		seekbar = (SeekBar) findViewById(getViewId("seekBar1"));
		seekbar.setOnSeekBarChangeListener(onSeekBarChangeListener);
		
		playButton = (ImageButton) findViewById(getViewId("imageButton1"));
		pauseButton = (ImageButton) findViewById(getViewId("imageButton2"));

		surfaceView = (SurfaceView) findViewById(getViewId("surfaceView"));
		holder = surfaceView.getHolder();
		holder.addCallback(this);
		surfaceView.setOnClickListener(surfaceViewClickListener);
		
		controlsBar=(RelativeLayout) findViewById(getViewId("controlsBar"));
		
		videoMediaPlayer=new MediaPlayer();
		videoMediaPlayer.setOnCompletionListener(onCompletionListener);
		videoMediaPlayer.setOnPreparedListener(onPreparedListener);
		
		if(filePath.startsWith("http://")){
			try {
				videoMediaPlayer.setDataSource(filePath);
				videoMediaPlayer.prepare();
			} catch (Exception e) {
				Log.d("ERROR",e.getMessage());
				e.printStackTrace();
				Toast.makeText(this, "ERROR", Toast.LENGTH_SHORT).show();
				close(null);
			}
		}else{
			try {
				FileInputStream videoStream=new FileInputStream(filePath);
				videoMediaPlayer.setDataSource(videoStream.getFD());
				// The stream is closed as soon as setDataSource has returned, before prepare runs.
				videoStream.close();
				videoMediaPlayer.prepare();
			} catch (Exception e) {
				Log.d("ERROR",e.getMessage());
				e.printStackTrace();
				Toast.makeText(this, "ERROR", Toast.LENGTH_SHORT).show();
				close(null);
			}
		}
		
		// The play button shows until mediaPlay switches the controls to playing mode.
		setPauseMode();
		
		if(mediaPrepared){
			autoPlay();
		}
	}

	private void resetHideControlsBarCounter() {
		synchronized (lock) {
			hideBarCounter=0;
		}
		
	}
	
	/**
	 * Each call adds 100, so after 30 loop ticks (3000 ms) the bar hides; the counter keeps
	 * growing while the bar is hidden until a tap or seek resets it.
	 */
	private void hideControlsBarIfIsTime() {
		synchronized (lock) {
			hideBarCounter+=100;
			if(hideBarCounter>=3000){
				if(controlsBar.getVisibility()==View.VISIBLE){
					controlsBar.setVisibility(View.INVISIBLE);	
				}
			}
		}
		
	}

	@Override
	public void onBackPressed() {
		close(null);
	}
	/**
	 * The view argument is ignored; every call in this class passes null.
	 */
	public void close(View view){
		finished=true;
		finish();
	}
	public void play(View view) {
		mediaPlay();
		
	}

	/**
	 * Resizing first gives the surface the video's aspect ratio before the first frame is drawn.
	 */
	private void autoPlay() {
		
		resizeVideo();
		mediaPlay();
	}

	private void resizeVideo() {
		int videoWidth = videoMediaPlayer.getVideoWidth();
		int videoHeight = videoMediaPlayer.getVideoHeight();

		DisplayMetrics dMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
		
		ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        lp.width=dMetrics.widthPixels; 
        // Height keeps the video aspect ratio at full screen width; e.g. 1280x720 on a 1080 px
        // wide screen gives 607 px. A zero video width divides by zero in float, and the cast
        // turns the NaN or infinity into 0 or Integer.MAX_VALUE.
        lp.height=(int)(((float)videoHeight/(float)videoWidth)*(float)dMetrics.widthPixels);
        surfaceView.setLayoutParams(lp);
	}

	private void mediaPlay() {
		mediaPlaying=true;
		videoMediaPlayer.start();

		finalTime = videoMediaPlayer.getDuration();
		startTime = videoMediaPlayer.getCurrentPosition();

		// The seek bar range is set only on the first start, using the duration in milliseconds.
		if (oneTimeOnly == 0) {
			seekbar.setMax((int) finalTime);
			seekEnabled=true;
			oneTimeOnly = 1;
			
		}

		// For example, 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, shown as "02:05";
		// minutes are not capped, so 3725000 ms shows "62:05".
		endTimeField.setText(String.format(
				"%02d:%02d",
				TimeUnit.MILLISECONDS.toMinutes((long) finalTime),
				TimeUnit.MILLISECONDS.toSeconds((long) finalTime)
						- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
								.toMinutes((long) finalTime))));

		startTimeField.setText(String.format(
				"%02d:%02d",
				TimeUnit.MILLISECONDS.toMinutes((long) startTime),
				TimeUnit.MILLISECONDS.toSeconds((long) startTime)
						- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
								.toMinutes((long) startTime))));
		updateSeekBar((int) startTime);
		// Starts the 100 ms refresh loop, dropping a pending run first so that only one loop runs.
		myHandler.removeCallbacks(updateVideoTime);
		myHandler.postDelayed(updateVideoTime, 100);
		setPlayingMode();	
	}

	private void updateSeekBar(int time) {
		if(!seeking){
			seekbar.setProgress(time);
		}
		
	}

	/**
	 * The refresh loop keeps running and mediaPlaying stays true, so surfaceCreated will not
	 * autoPlay again after a pause.
	 */
	public void pause(View view) {
		videoMediaPlayer.pause();
		setPauseMode();
	}

	/**
	 * Uses the position from the last tick: at 10000 ms the player seeks to 15000 if that is
	 * within the duration; within 5 s of the end nothing happens.
	 */
	public void forward(View view) {

		if ((startTime + forwardTime) <= finalTime) {
			startTime = startTime + forwardTime;
			videoMediaPlayer.seekTo((int) startTime);
		}
	}

	/**
	 * At 3000 ms the player seeks to 0 and startTime is left for the next loop tick to refresh.
	 */
	public void rewind(View view) {
		if ((startTime - backwardTime) > 0) {
			startTime = startTime - backwardTime;
			videoMediaPlayer.seekTo((int) startTime);
		}else{
			videoMediaPlayer.seekTo(0);
		}
	}

	private View.OnClickListener surfaceViewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A tap toggles the bar; showing it restarts the 3-second hide countdown.
			if(controlsBar.getVisibility()==View.VISIBLE){
				controlsBar.setVisibility(View.INVISIBLE);	
			}else{
				controlsBar.setVisibility(View.VISIBLE);
				resetHideControlsBarCounter();
			}
			
		}
	};

	private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener=new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if(seekEnabled){
				seeking=false;	
			}
			
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			if(seekEnabled){
				seeking=true;	
			}
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			// Progress changes made by setProgress arrive while seeking is false, so only user
			// drags seek the player.
			if(seekEnabled && seeking){
				resetHideControlsBarCounter();
				videoMediaPlayer.seekTo(progress);
			}
			
		}
	};

	private void setPlayingMode() {
		playButton.setVisibility(View.INVISIBLE);
		pauseButton.setVisibility(View.VISIBLE);

	}

	private void setPauseMode() {
		playButton.setVisibility(View.VISIBLE);
		pauseButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The player gets its display only once the surface exists; if preparation finished
		// earlier without playback starting, playback starts here.
		videoMediaPlayer.setDisplay(holder);

		if (mediaPrepared && !mediaPlaying) {
			autoPlay();
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

    @Override
    protected void onDestroy() {
    	// The player is released when the activity is destroyed.
    	videoMediaPlayer.release();
        super.onDestroy();
    }

	private Runnable updateVideoTime = new Runnable() {
		public void run() {
			// Each tick reads the position, updates the label and seek bar, then advances the hide
			// counter before rescheduling.
			if(!finished){
				startTime = videoMediaPlayer.getCurrentPosition();
				startTimeField.setText(String.format(
						"%02d:%02d",
						TimeUnit.MILLISECONDS.toMinutes((long) startTime),
						TimeUnit.MILLISECONDS.toSeconds((long) startTime)
								- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
										.toMinutes((long) startTime))));
				updateSeekBar((int) startTime);
				
				hideControlsBarIfIsTime();
				
				if(!finished){
					myHandler.postDelayed(this, 100);
				}
			}
			
		}
	};
	
	private MediaPlayer.OnPreparedListener onPreparedListener=new MediaPlayer.OnPreparedListener() {
		
		@Override
		public void onPrepared(MediaPlayer mp) {
			// Autoplay starts here unless mediaPlay has already run.
			mediaPrepared=true;
			if(!mediaPlaying){
				autoPlay();
			}
			
		}
	};
	
	private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			
			// Marking finished stops the refresh loop before the activity closes.
			finished=true;
			finish();
		}
	};
	
	/**
	 * getIdentifier returns 0 when the name is absent from the app's package.
	 */
	private int getLayoutId(String name) {
		 return getApplication().getResources().getIdentifier(name, "layout", getApplication().getPackageName());
	 };
	 
	 private int getViewId(String name) {
		 return getApplication().getResources().getIdentifier(name, "id", getApplication().getPackageName());
	 };

	 @Override
	 public void onConfigurationChanged(Configuration newConfig) {
		 // Recomputes the surface height for the new screen width, for example after a rotation.
		 resizeVideo();
	     super.onConfigurationChanged(newConfig);
	 }
}
