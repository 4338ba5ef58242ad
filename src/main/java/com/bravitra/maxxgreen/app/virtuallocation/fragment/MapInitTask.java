/*
 * Waits in the background for the hosting fragment's map fragment to become findable, while a
 * progress dialog that cannot be cancelled is shown. doInBackground delegates to loadMap and
 * onPostExecute to finishLoad. On success, finishLoad asks the map fragment for the map, and that
 * request ends in MainActivityFragment.onMapReady. If the retry limit is passed first, the dialog
 * closes and the map is never requested.
 */
package com.bravitra.maxxgreen.app.virtuallocation.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.bravitra.maxxgreen.app.virtuallocation.R;

public class MapInitTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * The fragment whose mapFragment field is polled from the background thread.
     */
    final MainActivityFragment fragment;
    private ProgressDialog progressDialog;

    /**
     * Polling stops once the count passes 30. Starting from 0, counts 0 through 30 allow 31
     * sleeps, so the wait lasts about 31 seconds at most.
     */
    private int retryCount = 0;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        String message = fragment.getActivity().getResources().getString(R.string.progress_mapinit);

        // Created on the UI thread in onPreExecute and dismissed in finishLoad, so it stays up for
        // the whole wait.
        progressDialog = new ProgressDialog(fragment.getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    protected MapInitTask(MainActivityFragment mainActivityFragment) {
        fragment = mainActivityFragment;
    }

    protected Boolean loadMap(Void... params) {
        Boolean result = true;
        // Polls once a second. Every poll counts toward the limit of 30, and so does an interrupt
        // or a NullPointerException.
        while(fragment.mapFragment == null) {
            try {
                if(retryCount <= 30) {
                    Thread.sleep(1000);
                    fragment.findMapFragment();
                    retryCount++;
                }else {
                    result = false;
                    break;
                }
            }catch (InterruptedException e) {
                e.printStackTrace();
                retryCount++;
                Log.e("#####", "map interrupt");
            }catch (NullPointerException e) {
                // Clearing googleMap leaves onMapReady as the only place that assigns it.
                fragment.googleMap = null;
                retryCount++;
                Log.e("#####", "map null");
            }
        }

        return result;
    }

    protected void finishLoad(Boolean result) {
        super.onPostExecute(result);

        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The progress dialog closes first. The fragment's onMapReady then follows asynchronously,
        // unless the map fragment was never found.
        if(result) {
            // getMapAsync is called here on the main thread, because onPostExecute runs there.
            fragment.mapFragment.getMapAsync(fragment);
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return loadMap(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        finishLoad(result);
    }
}
