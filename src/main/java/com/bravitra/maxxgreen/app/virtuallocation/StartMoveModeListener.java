package com.bravitra.maxxgreen.app.virtuallocation;

import android.content.DialogInterface;

/**
 * Start button of the move dialog: enters move mode and refreshes the menu to match.
 */
class StartMoveModeListener implements DialogInterface.OnClickListener {

        final MainActivity activity;
        StartMoveModeListener(MainActivity activity) {
            this.activity = activity;
        }

        public void onClick(DialogInterface dialog, int id) {
            activity.locationController.setMoveMode(true);
            activity.invalidateOptionsMenu();
        }
    }
