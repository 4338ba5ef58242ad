/*
 * Takes geocoding results and makes the first returned place the selected location. Only message
 * code 100 carries results, as a parcelable list under "result". Any other code or an empty list
 * counts as a failure: a toast is shown, the current place's address is set to the no-address
 * text, and the toolbar mode is left unchanged.
 */
package com.bravitra.maxxgreen.app.virtuallocation.fragment;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.bravitra.maxxgreen.app.virtuallocation.R;
import com.bravitra.maxxgreen.app.virtuallocation.model.Place;

import java.util.ArrayList;

class ResultHandler extends Handler {
    final MainActivityFragment fragment;

    ResultHandler(MainActivityFragment mainActivityFragment) {
        this.fragment = mainActivityFragment;
    }

    @Override
    public void handleMessage(Message msg) {
        ArrayList<Place> places = null;
        boolean showErrorMessage = false;
        switch (msg.what) {
            case 100:
                places = msg.getData().getParcelableArrayList("result");
                break;
            default:
                break;
        }

        if(places != null && places.size() > 0) {
            Place place = places.get(0);
            // For a search started by a long press, the temporary marker is removed and the tapped
            // coordinates replace the geocoded ones, so the pin stays exactly where the user
            // pressed.
            if(fragment.selectedPlace != null && fragment.selectedPlace.marker != null) {
                fragment.selectedPlace.marker.remove();
                place.lat = fragment.selectedPlace.lat;
                place.lng = fragment.selectedPlace.lng;
            }

            fragment.selectedPlace = place;
            fragment.overlayManager.addLocation(fragment.selectedPlace, true, false);

        }else {
            Toast.makeText(fragment.getActivity(), R.string.fail_address_searching, Toast.LENGTH_SHORT).show();
            if(fragment.selectedPlace != null) {
                fragment.selectedPlace.address = fragment.getActivity().getResources().getString(R.string.no_address);
            }

            showErrorMessage = true;
        }

        // After a failed address search selectedPlace is null, so the overlay manager's selection
        // stays as it was.
        if(fragment.selectedPlace != null) {
            fragment.overlayManager.selectedLocation = fragment.selectedPlace;
        }

        if(!showErrorMessage) {
            fragment.updateMode(2);
        }
        super.handleMessage(msg);
    }
}
