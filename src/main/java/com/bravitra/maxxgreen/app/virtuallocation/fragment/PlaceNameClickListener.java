/*
 * Saves the name typed in the rename dialog through the overlay manager, then shows the selected
 * location again with mode 2, dismisses the dialog and clears the fragment's reference.
 */
package com.bravitra.maxxgreen.app.virtuallocation.fragment;

import android.content.DialogInterface;
import android.widget.EditText;

class PlaceNameClickListener implements DialogInterface.OnClickListener {
    final MainActivityFragment fragment;
    private final EditText input;

    PlaceNameClickListener(MainActivityFragment mainActivityFragment, EditText input) {
        this.fragment = mainActivityFragment;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // Any exception from renaming is swallowed, so the dialog still closes and the
            // location view still refreshes.
            fragment.overlayManager.renameLocation(input.getText().toString());
        }catch (Exception e) {

        }
        fragment.updateMode(2);
        dialog.dismiss();
        fragment.dialog = null;
    }
}
