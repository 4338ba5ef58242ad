/*
 * Yes button of the delete dialog: starts a background task that deletes the list activity's
 * checked places and reloads its list.
 */
package com.bravitra.maxxgreen.app.virtuallocation;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final RecycleListActivity activity;
    DeleteConfirmListener(RecycleListActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int id) {
        new DeleteItemsTask(activity, activity.context).execute();
    }
}
