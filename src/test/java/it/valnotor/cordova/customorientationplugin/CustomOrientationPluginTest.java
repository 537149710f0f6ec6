/*
 * Checks which orientation lock the app requests at start-up for a given screen size, and which
 * actions CustomOrientationPlugin accepts. Robolectric qualifiers set the screen in dp. A shortest
 * side under 500 dp gets portrait, and a larger one gets landscape.
 */
package it.valnotor.cordova.customorientationplugin;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static it.valnotor.cappellemediceeebook.CappelleMediceeTest.plugins;
import static it.valnotor.cappellemediceeebook.CappelleMediceeTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.valnotor.cappellemediceeebook.CappelleMedicee;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class CustomOrientationPluginTest {

	@Test
	public void phoneIsLockedToPortraitAtStartAndOnlyReadyAnswers() throws Exception {
		CappelleMedicee app = start();
		// Robolectric's default 320x470 dp screen has a 320 dp short side, so it counts as a
		// phone.
		assertEquals(SCREEN_ORIENTATION_PORTRAIT, app.getRequestedOrientation());

		CordovaPlugin plugin = plugins(app).getPlugin("CustomOrientationPlugin");
		assertTrue(plugin.execute("ready", new JSONArray(), null));
		// Returning false tells Cordova that the action is not handled.
		assertFalse(plugin.execute("lock", new JSONArray(), null));
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp")
	public void tabletIsLockedToLandscape() {
		assertEquals(SCREEN_ORIENTATION_LANDSCAPE, start().getRequestedOrientation());
	}

	@Test
	@Config(qualifiers = "w800dp-h480dp")
	public void aShortSideUnder500dpIsAPhone() {
		assertEquals(SCREEN_ORIENTATION_PORTRAIT, start().getRequestedOrientation());
	}
}
