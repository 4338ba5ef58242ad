/*
 * Handles the disagree button of the warning dialog by finishing the hosting activity instead of
 * continuing.
 */
package com.bravitra.maxxgreen.app.virtuallocation.fragment;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {
    final MainActivityFragment fragment;

    ExitClickListener(MainActivityFragment mainActivityFragment) {
        fragment = mainActivityFragment;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.activity.finish();
    }
}
