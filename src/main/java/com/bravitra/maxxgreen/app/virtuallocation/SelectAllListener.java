package com.bravitra.maxxgreen.app.virtuallocation;

import android.content.DialogInterface;

/**
 * Dialog button handler that marks everything selected and refreshes the menu to match.
 */
class SelectAllListener implements DialogInterface.OnClickListener {

        final MainActivity activity;
        SelectAllListener(MainActivity a) {
            activity = a;
        }

        public void onClick(DialogInterface dialog, int id) {
            activity.locationController.setMockMode(true);
            activity.invalidateOptionsMenu();
        }
    }
