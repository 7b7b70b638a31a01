/*
 * Looks up the device's advertising ID on a background thread through Google Play services, logs
 * any failure, and returns an empty string when no ID can be read.
 */
package com.bravotra.sdk;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class GetAdvertisingIdTask extends AsyncTask<Void, Void, String> {

    Context context;

    public GetAdvertisingIdTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... params) {
        // Stays null when any exception below is caught, which the second try block relies on.
        AdvertisingIdClient.Info adInfo = null;

        try {
            // Blocking call; it runs here because doInBackground executes off the main thread.
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);

        }
        catch (GooglePlayServicesNotAvailableException e) {
            Log.d("BravoTraLog", "GooglePlayServicesNotAvailableException: " + e.getMessage());
        }
        catch (GooglePlayServicesRepairableException e) {
            Log.d("BravoTraLog", "GooglePlayServicesRepairableException: " + e.getMessage());
        }
        catch (IOException e) {
            Log.d("BravoTraLog", "IOException: " + e.getMessage());
        }
        catch (Exception e){
            Log.d("BravoTraLog", "Exception: " + e.getMessage());
        }


        // Returned unchanged when the lookup failed.
        String aId = "";

        try {
            // If adInfo is still null, this throws a NullPointerException, which is caught below,
            // so aId stays empty.
            aId = adInfo.getId();
        } catch (NullPointerException e){
            Log.d("BravoTraLog", "Get ad id NullPointerException: " + e.getMessage());
        }
        return aId;
    }
}
