/*
 * Dialog button handler that reads latitude and longitude from two text fields and passes them to
 * the main activity's location controller.
 */
package com.bravitra.maxxgreen.app.virtuallocation;

import android.content.DialogInterface;
import android.widget.EditText;

class CoordinateInputListener implements DialogInterface.OnClickListener {

        final MainActivity activity;
        private final EditText lat, lng;
        CoordinateInputListener(MainActivity activity, EditText latEdit, EditText lngEdit) {
            this.activity = activity;
            lat = latEdit;
            lng = lngEdit;

        }

        public void onClick(DialogInterface dialog, int id) {
            // Empty or non-numeric text makes Double.valueOf throw; the catch ignores it, so the
            // dialog closes and no location is selected.
            try {
                Double latVal = Double.valueOf(lat.getText().toString());
                Double lngVal = Double.valueOf(lng.getText().toString());
                activity.locationController.selectLocation(latVal, lngVal);
            }catch (Exception e){}
        }
    }
