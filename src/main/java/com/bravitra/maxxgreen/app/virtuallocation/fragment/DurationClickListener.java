/*
 * Reads the number typed into the duration dialog and adds a route point with that value through
 * the fragment's overlay manager. A toast reports success or failure. The dialog is then closed
 * and the fragment's reference cleared.
 */
package com.bravitra.maxxgreen.app.virtuallocation.fragment;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.bravitra.maxxgreen.app.virtuallocation.R;

class DurationClickListener implements DialogInterface.OnClickListener {
    private final EditText input;
    final MainActivityFragment fragment;

    DurationClickListener(MainActivityFragment mainActivityFragment, EditText input) {
        this.fragment = mainActivityFragment;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String valueString = input.getText().toString();
        try {
            // Minus signs are stripped even though the field accepts signed input, so "-30"
            // becomes 30 and only non-negative values reach addRoutePoint.
            valueString = valueString.replace("-", "");
            int value = Integer.parseInt(valueString);
            fragment.overlayManager.addRoutePoint(value);
            Toast.makeText(fragment.getActivity(), R.string.vm_add_point, Toast.LENGTH_SHORT).show();
        }catch (Exception e) {
            Toast.makeText(fragment.getActivity(), R.string.vm_popup_duration_error, Toast.LENGTH_SHORT).show();
        }
        dialog.dismiss();
        fragment.dialog = null;
    }
}
