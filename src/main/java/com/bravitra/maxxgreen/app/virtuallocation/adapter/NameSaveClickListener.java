/*
 * Saves the name typed in the edit dialog: it writes the text into the place, stores it in the
 * favorites table by row id, and redraws only that row.
 */
package com.bravitra.maxxgreen.app.virtuallocation.adapter;

import android.content.DialogInterface;
import android.widget.EditText;

import com.bravitra.maxxgreen.app.virtuallocation.model.Place;

class NameSaveClickListener implements DialogInterface.OnClickListener {

	final NameEditClickListener nameEditListener;

	private final Place place;

	private final EditText nameInput;

	private final int position;

	NameSaveClickListener(NameEditClickListener nameEditListener, Place place, EditText nameInput, int position) {
		this.nameEditListener = nameEditListener;
		this.place = place;
		this.nameInput = nameInput;
		this.position = position;
	}

	@Override
	public void onClick( DialogInterface dialog, int which ) {
		// If any step throws, the later steps are skipped, nothing is reported, and the dialog is
		// still dismissed below.
		try {
			this.place.place = this.nameInput.getText().toString();
			this.nameEditListener.adapter.dbHelper.updateFavorite(this.place);
			this.nameEditListener.adapter.notifyItemChanged(this.position);
		} catch (Exception e) {
		}

		dialog.dismiss();
	}
}
