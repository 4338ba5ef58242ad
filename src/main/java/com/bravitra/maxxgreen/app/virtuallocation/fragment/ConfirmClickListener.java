/*
 * Handles the agree button of the warning dialog. It saves the agreement in preferences, then
 * rechecks the mock location permission and releases the mock location if the permission is
 * missing.
 */
package com.bravitra.maxxgreen.app.virtuallocation.fragment;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final MainActivityFragment fragment;

    ConfirmClickListener(MainActivityFragment mainActivityFragment) {
        fragment = mainActivityFragment;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.locationSettings.setWarningAgreed(true);
        if(!fragment.checkMockLocation()) {
            fragment.setMockLocation(false);
        }
    }
}
