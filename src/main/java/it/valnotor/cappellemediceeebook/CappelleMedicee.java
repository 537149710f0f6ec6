/*
 * Cordova entry activity that loads the configured launch URL into its web view as soon as it is
 * created.
 */
package it.valnotor.cappellemediceeebook;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

public class CappelleMedicee extends CordovaActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }

}
