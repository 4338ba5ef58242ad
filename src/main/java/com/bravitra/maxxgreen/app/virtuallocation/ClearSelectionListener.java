package com.bravitra.maxxgreen.app.virtuallocation;

import android.content.DialogInterface;

/**
 * Dialog button handler that clears both the single and the all selection, then refreshes the menu
 * to match.
 */
class ClearSelectionListener  implements DialogInterface.OnClickListener {

        final MainActivity activity;
        ClearSelectionListener(MainActivity a) {
            activity = a;
        }

        public void onClick(DialogInterface dialog, int id) {
            activity.locationController.setMoveLocation(false);
            activity.locationController.setMockMode(false);
            activity.invalidateOptionsMenu();
        }
    }
