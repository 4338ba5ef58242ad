/*
 * Opens a dialog to edit one place's name when a row's change-name button is tapped, prefilled
 * with the current name. OK passes the edited field, the place and its row position to
 * NameSaveClickListener, while Cancel only closes the dialog.
 */
package com.bravitra.maxxgreen.app.virtuallocation.adapter;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.bravitra.maxxgreen.app.virtuallocation.R;
import com.bravitra.maxxgreen.app.virtuallocation.model.Place;

class NameEditClickListener implements View.OnClickListener {

	final PlaceListAdapter adapter;

	private final Place place;

	private final int position;

	NameEditClickListener(PlaceListAdapter adapter, Place place, int position) {
		this.adapter = adapter;
		this.place = place;
		this.position = position;
	}

	@Override
	public void onClick( View v ) {
		// Inflated without a parent because setView makes it the dialog's content.
		View layout = this.adapter.activity.getLayoutInflater().inflate(R.layout.popup_place_name, null);
		EditText inputText = (EditText) layout.findViewById(R.id.input_placename);
		if ((this.place.place != null) && (this.place.place.length() > 0)) {
			inputText.setText(this.place.place);
		}
		
		AlertDialog dlg = new AlertDialog.Builder(this.adapter.activity).setTitle(R.string.placeNameTitle).setPositiveButton(R.string.string_ok, new NameSaveClickListener(this, this.place, inputText, this.position)).setNegativeButton(R.string.string_cancel, null).setView(layout).create();
		dlg.show();
	}
}
