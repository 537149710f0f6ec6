/*
 * Drives the FullScreenVideo plugin through the running app's plugin manager and checks which
 * Intent, if any, it fires. A file URL under the app's data directory starts VideoPlayerActivity
 * with a plain path, while an empty URL, a missing argument or an unknown action starts nothing.
 */
package it.valnotor.cordova;

import static it.valnotor.cappellemediceeebook.CappelleMediceeTest.plugins;
import static it.valnotor.cappellemediceeebook.CappelleMediceeTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import it.valnotor.cappellemediceeebook.CappelleMedicee;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FullScreenVideoTest {

	@Test
	public void openStartsThePlayerOnTheFilesDirectory() {
		CappelleMedicee app = start();
		plugins(app).exec("FullScreenVideo", "open", "cb1",
				"[\"file:///data/data/it.valnotor.cappellemediceeebook/files/video/clip.mp4\"]");

		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(app.getFilesDir() + "/video/clip.mp4", intent.getStringExtra("videoPath"));
	}

	@Test
	public void emptyUrlMissingArgumentAndOtherActionsStartNothing() throws Exception {
		CappelleMedicee app = start();
		CordovaPlugin plugin = plugins(app).getPlugin("FullScreenVideo");

		assertFalse(plugin.execute("open", new JSONArray("[\"\"]"), null));
		assertFalse(plugin.execute("open", new JSONArray(), null));
		assertFalse(plugin.execute("close", new JSONArray("[\"http://localhost/clip.mp4\"]"), null));
		// Null means none of the three rejected calls recorded an activity start.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
