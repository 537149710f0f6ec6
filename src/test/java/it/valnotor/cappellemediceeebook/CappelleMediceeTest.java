/*
 * Starts the main activity under Robolectric and checks that its web view loads the launch page
 * from the packaged assets. The start and plugins helpers give the video and orientation tests a
 * running app and its Cordova plugins; those tests import both statically.
 */
package it.valnotor.cappellemediceeebook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.apache.cordova.PluginManager;
import org.apache.cordova.engine.SystemWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CappelleMediceeTest {

	/** Starts the app as the launcher does. */
	public static CappelleMedicee start() {
		return Robolectric.buildActivity(CappelleMedicee.class).setup().get();
	}

	/** The plugin manager of the app's own web view, which Cordova gives the id 100. */
	public static PluginManager plugins(CappelleMedicee app) {
		return ((SystemWebView) app.findViewById(100)).getCordovaWebView().getPluginManager();
	}

	@Test
	public void startLoadsTheLaunchUrlOfConfigXml() throws Exception {
		CappelleMedicee app = start();

		WebView view = app.findViewById(100);
		assertEquals("file:///android_asset/www/index.html", shadowOf(view).getLastLoadedUrl());
		// Opening the asset throws if index.html is not packaged, which the URL check alone would
		// not catch.
		app.getAssets().open("www/index.html").close();
	}
}
