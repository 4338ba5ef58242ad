/*
 * Deletes the list activity's checked places from the database off the UI thread, then reloads the
 * list and refreshes the screen. onPreExecute shows a progress dialog. doInBackground deletes and
 * reloads according to the activity's listType (0 favorites, 1 history). onPostExecute dismisses
 * the dialog, swaps in the reloaded list, leaves select mode and chooses between the list and the
 * empty text. The task reads and writes the activity's adapter and dbHelper directly.
 */
package com.bravitra.maxxgreen.app.virtuallocation;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.bravitra.maxxgreen.app.virtuallocation.model.Place;

import java.util.ArrayList;

class DeleteItemsTask extends AsyncTask<Void, Integer, Void> {

    final RecycleListActivity activity;
    private ProgressDialog progressDialog;
    /**
     * Stays null for a listType other than 0 or 1, and in that case onPostExecute keeps the
     * adapter's current list.
     */
    private ArrayList<Place> reloaded;
    public Context context;

    public DeleteItemsTask(RecycleListActivity activity, Context activityContext) {
        this.activity = activity;
        context = activityContext;
    }

    protected Void doInBackground(Void... nothing) {

        // 0: favorites, 1: history
        for (Place place : activity.adapter.places) {
            if (place.checked) {
                switch (activity.listType) {
                    case 0:
                        activity.dbHelper.deleteFavorite(place.rowId);
                        break;
                    case 1:
                        activity.dbHelper.deleteHistory(place.rowId);
                        break;
                    default:
                        break;
                }
            }
        }

        // Re-load
        switch (activity.listType) {
            case 0:
                // The reloaded list replaces the adapter's list on the UI thread. The old objects
                // and their check marks are dropped.
                reloaded = (ArrayList<Place>) activity.dbHelper.getFavorites();
                break;
            case 1:
                reloaded = (ArrayList<Place>) activity.dbHelper.getHistory();
                break;
            default:
                break;
        }

        return null;
    }

    protected void onPostExecute(Void result) {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (reloaded != null) {
            activity.adapter.places = reloaded;
        }
        // Leaving select mode also makes the options menu show the select item again and hide the
        // delete item.
        activity.setSelectMode(false);
        activity.adapter.notifyDataSetChanged();

        // A null or empty list shows the empty text instead of the list.
        if (activity.adapter.places != null && activity.adapter.places.size() > 0) {
            activity.showEmptyState(false);
        } else {
            activity.showEmptyState(true);
        }

        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        String message = context.getResources().getString(R.string.popup_progress_delete);

        progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        // The user cannot dismiss the dialog while rows are being deleted; onPostExecute is what
        // closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
