package it.valnotor.cordova.customorientationplugin;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;

public class CustomOrientationPlugin extends CordovaPlugin {
	
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView)
	{
		super.initialize(cordova, webView);
		// The orientation is locked once, when the plugin is initialized.
		setScreenOrientation(this.cordova.getActivity());	
	}
		
	private void setScreenOrientation(Activity act) 
	{
        if(isSmartPhone(act))
        	act.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
        	act.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
	
    // A device counts as a phone when its longer side is under 800dp or its shorter side under 500dp
    private boolean isSmartPhone(Activity act) {
    	DisplayMetrics metrics = new DisplayMetrics();
    	act.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	// Converts pixels to dp so the thresholds work at any screen density.
    	int widthDp = Math.round(metrics.widthPixels/metrics.density);
    	int heightDp = Math.round(metrics.heightPixels/metrics.density);
    	int longSide;
    	int shortSide;
    	// Comparing the longer and the shorter side gives the same result in either orientation.
    	// For example, 1080x1920 px at density 3 gives 360x640 dp, which counts as a phone.
    	if(widthDp > heightDp) {
    		longSide = widthDp;
            shortSide = heightDp;
    	}
    	else
    	{
    		longSide = heightDp;
            shortSide = widthDp;
    	}
    	
    	
        return (longSide < 800 || shortSide < 500);
     }
        
	@Override
  	public boolean execute(final String action, final JSONArray args, final CallbackContext cbContext) {
	  boolean status = false;
	  
	  try
	  {
		  // Only "ready" returns true. Any other action returns false, and the callback is never
		  // invoked.
		  if (action.equals("ready"))
		  {
			  status = true;
		  }
	  }
	  catch (Exception e) {
		//Nothing
	  }
	  
	  return status;
	}
}
