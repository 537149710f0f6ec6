/*
 * Cordova plugin whose "open" action starts VideoPlayerActivity with a video path taken from the
 * first JSON argument. It first rewrites the web view's file URL so that it points into the app's
 * files directory.
 */
package it.valnotor.cordova;

import android.app.Activity;
import android.content.Intent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class FullScreenVideo extends CordovaPlugin {
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext cbContext) {
		// The result stays false for any other action, an empty argument or a JSONException;
		// cbContext is never called, so the result is reported only through the return value.
		boolean success = false;

		try {

			if (action.equals("open")) {
				String videoUrl = args.getString(0);
				if (videoUrl != null && videoUrl.length() > 0) {
					Activity ctx = cordova.getActivity();
					
					String pkgName = ctx.getPackageName();
					
					// Map the web view's file URL onto the app's files directory
					String filePath = videoUrl.replace("file:///data/data/"+pkgName+"/files/", ctx.getApplicationContext().getFilesDir()+"/");
					
					Intent myIntent = new Intent(ctx, VideoPlayerActivity.class);
					myIntent.putExtra("videoPath", filePath);
					ctx.startActivity(myIntent);
					success = true;
				}
			}
		} catch (JSONException ex) {
		}

		return success;
	}
}
