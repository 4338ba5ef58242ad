package com.bravitra.maxxgreen.app.virtuallocation;

import android.content.DialogInterface;

/**
 * Confirm button of the move dialog: stops moving and leaves move mode, then refreshes the menu to
 * match.
 */
class EndMoveModeListener implements DialogInterface.OnClickListener {

        final MainActivity activity;
        EndMoveModeListener(MainActivity activity) {
            this.activity = activity;
        }

        public void onClick(DialogInterface dialog, int id) {
            activity.locationController.setMoveLocation(false);
            activity.locationController.setMoveMode(false);
            activity.invalidateOptionsMenu();
        }
    }
