/*
 * Plays a clip in VideoPlayerActivity with Robolectric's media player as the decoder, and checks
 * the on-screen controls against a fake clock. setUp makes every source a 125 s clip and creates
 * files/clip.mp4. open goes through the running app and FullScreenVideo, so the player gets the
 * exact Intent the plugin builds. idle advances the main looper, so the elapsed-time text, the
 * seek bar and the hide timer move only by the stated milliseconds.
 */
package it.valnotor.cordova;

import static it.valnotor.cappellemediceeebook.CappelleMediceeTest.plugins;
import static it.valnotor.cappellemediceeebook.CappelleMediceeTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import it.valnotor.cappellemediceeebook.CappelleMedicee;
import it.valnotor.cappellemediceeebook.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
	private static final String CLIP = "file:///data/data/it.valnotor.cappellemediceeebook/files/clip.mp4";

	/**
	 * Each data source handed to the decoder, in order, as recorded by the media info provider in
	 * setUp.
	 */
	private final List<DataSource> sources = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		// Frames take no time, so the clock moves only as the test says.
		ShadowChoreographer.setFrameDelay(Duration.ZERO);
		// Robolectric's media player stands in for the decoder: every source is a 125 s clip.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			sources.add(source);
			// 125000 ms is the duration shown as 02:05; the second argument is a preparation delay
			// of 0, so preparing finishes at once.
			return new ShadowMediaPlayer.MediaInfo(125000, 0);
		});
		// The local clip must exist on disk; missing.mp4 is never created, which is what drives
		// the error test.
		new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4").createNewFile();
	}

	/** Opens the player from the Intent that FullScreenVideo sends for the given URL. */
	private static ActivityController<VideoPlayerActivity> open(String url) {
		CappelleMedicee app = start();
		plugins(app).exec("FullScreenVideo", "open", "cb1", new JSONArray().put(url).toString());
		// Returns the controller rather than the activity, so a test can drive configuration
		// changes; setup runs create, start and resume.
		return Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(app).getNextStartedActivity()).setup();
	}

	private static void idle(long millis) {
		idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	private static String text(VideoPlayerActivity player, int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	private static void assertShown(VideoPlayerActivity player, int shownId, int hiddenId) {
		assertEquals(View.VISIBLE, player.findViewById(shownId).getVisibility());
		assertEquals(View.INVISIBLE, player.findViewById(hiddenId).getVisibility());
	}

	@Test
	public void aLocalFilePlaysAtOnce() {
		VideoPlayerActivity player = open(CLIP).get();
		assertEquals("02:05", text(player, R.id.textView2));
		assertShown(player, R.id.imageButton2, R.id.imageButton1);

		idle(1000);
		assertEquals("00:01", text(player, R.id.textView1));
		// The seek bar counts in milliseconds: one second of play moves it to 1000 of 125000.
		assertEquals(1000, ((SeekBar) player.findViewById(R.id.seekBar1)).getProgress());
	}

	@Test
	public void anHttpUrlIsGivenToThePlayerItself() {
		open("http://localhost/clip.mp4");
		// The http URL reaches the decoder unchanged instead of being resolved to a local path.
		assertEquals(DataSource.toDataSource("http://localhost/clip.mp4"), sources.get(0));
	}

	@Test
	public void aPathThatCannotBeOpenedShowsErrorAndPlaysNothing() {
		VideoPlayerActivity player = open(CLIP.replace("clip", "missing")).get();
		idle(1000);

		assertEquals("ERROR", ShadowToast.getTextOfLatestToast());
		assertShown(player, R.id.imageButton1, R.id.imageButton2);
		// Empty text means the elapsed time was never written after the failed open.
		assertEquals("", text(player, R.id.textView1));
	}

	@Test
	public void pausePlayForwardAndRewind() {
		VideoPlayerActivity player = open(CLIP).get();

		player.findViewById(R.id.imageButton2).performClick();
		assertShown(player, R.id.imageButton1, R.id.imageButton2);
		idle(1000);
		// While paused, a second of clock time leaves the position at zero.
		assertEquals("00:00", text(player, R.id.textView1));

		player.findViewById(R.id.imageButton1).performClick();
		assertShown(player, R.id.imageButton2, R.id.imageButton1);
		idle(1000);
		player.findViewById(R.id.imageButton3).performClick();
		idle(100);
		// Playback stood at about 1.1 s, so forward jumps 5 s to about 6.1 s.
		assertEquals("00:06", text(player, R.id.textView1));

		player.findViewById(R.id.imageButton4).performClick();
		idle(100);
		assertEquals("00:01", text(player, R.id.textView1));
		player.findViewById(R.id.imageButton4).performClick();
		idle(100);
		// 6.2 s minus 5 gave 1.2 s; 1.3 s minus 5 would be negative, so rewind stops at the start.
		assertEquals("00:00", text(player, R.id.textView1));

		// Under 5 s from the end, forward does nothing.
		idle(121000);
		player.findViewById(R.id.imageButton3).performClick();
		idle(100);
		// The position is about 121.4 s, less than 5 s before 125 s, so it stays at 02:01.
		assertEquals("02:01", text(player, R.id.textView1));
	}

	@Test
	public void tappingTheVideoTogglesTheBarWhichHidesAbout3sAfterTheLastTap() {
		VideoPlayerActivity player = open(CLIP).get();
		View bar = player.findViewById(R.id.controlsBar);
		View video = player.findViewById(R.id.surfaceView);

		video.performClick();
		assertEquals(View.INVISIBLE, bar.getVisibility());
		video.performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());

		// Each play must not start another update loop, or the bar hides sooner.
		player.findViewById(R.id.imageButton2).performClick();
		player.findViewById(R.id.imageButton1).performClick();
		idle(2000);
		assertEquals(View.VISIBLE, bar.getVisibility());
		idle(1000);
		// Visible at 2 s and hidden by 3 s, so the hide delay falls between the two.
		assertEquals(View.INVISIBLE, bar.getVisibility());
	}

	@Test
	public void draggingTheSeekBarSeeksButPlaybackProgressDoesNot() {
		VideoPlayerActivity player = open(CLIP).get();
		SeekBar seekBar = player.findViewById(R.id.seekBar1);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();

		idle(2000);
		drag.onStartTrackingTouch(seekBar);
		seekBar.setProgress(60000);
		drag.onStopTrackingTouch(seekBar);
		idle(2000);
		// 2 s of play, a seek to 60 s, then 2 s more gives 62 s.
		assertEquals("01:02", text(player, R.id.textView1));
		assertEquals(View.VISIBLE, player.findViewById(R.id.controlsBar).getVisibility());

		seekBar.setProgress(10000);
		idle(100);
		// A progress set from code is not a user drag, so no seek follows and the text stays at
		// 01:02.
		assertEquals("01:02", text(player, R.id.textView1));
	}

	@Test
	public void closeBackAndTheEndOfTheClipFinishAndEndTheLoop() {
		VideoPlayerActivity player = open(CLIP).get();
		player.findViewById(R.id.buttonClose).performClick();
		assertTrue(player.isFinishing());
		idle(1000);
		// The text is still 00:00 a second after closing, so the update loop no longer runs.
		assertEquals("00:00", text(player, R.id.textView1));

		player = open(CLIP).get();
		player.onBackPressed();
		assertTrue(player.isFinishing());

		player = open(CLIP).get();
		// 126 s goes past the 125 s end of the clip.
		idle(126000);
		assertTrue(player.isFinishing());
	}

	@Test
	public void rotationResizesTheSurfaceWithoutRecreatingTheActivity() {
		ActivityController<VideoPlayerActivity> controller = open(CLIP);
		VideoPlayerActivity player = controller.get();
		ShadowMediaPlayer decoder = shadowOf((MediaPlayer) ReflectionHelpers.getField(player, "videoMediaPlayer"));
		// The fake decoder reports 1280x720, so the surface has an aspect ratio to follow.
		ReflectionHelpers.setField(decoder, "videoWidth", 1280);
		ReflectionHelpers.setField(decoder, "videoHeight", 720);

		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();

		// The same instance means the activity handled the change itself instead of being
		// recreated.
		assertSame(player, controller.get());
		int width = player.getResources().getDisplayMetrics().widthPixels;
		ViewGroup.LayoutParams surface = player.findViewById(R.id.surfaceView).getLayoutParams();
		// Robolectric's default 320x470 dp mdpi screen, turned to landscape, is 470 px wide.
		assertEquals(470, width);
		assertEquals(width, surface.width);
		// The height keeps the video's ratio: 470 × 720 / 1280 = 264 in integer division.
		assertEquals(width * 720 / 1280, surface.height);
	}
}
