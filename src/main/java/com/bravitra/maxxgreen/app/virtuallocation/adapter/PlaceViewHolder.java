/*
 * Holds one place card's child views, looked up once when the holder is created so each bind can
 * set them without searching the layout again.
 */
package com.bravitra.maxxgreen.app.virtuallocation.adapter;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravitra.maxxgreen.app.virtuallocation.R;

public class PlaceViewHolder extends RecyclerView.ViewHolder {

	CardView card;

	RelativeLayout placeNameLayout;

	TextView placeName;

	Button changeNameButton;

	TextView itemName;

	TextView itemAddress;

	TextView itemLocation;

	TextView itemSetTime;

	CheckBox checkBox;

	final PlaceListAdapter adapter;

	/**
	 * The card is the holder's root; each lookup returns null if the list_item_cardview layout
	 * lacks that id.
	 */
	public PlaceViewHolder(PlaceListAdapter placeListAdapter, CardView itemView) {
		super(itemView);
		
		this.adapter = placeListAdapter;
		this.card = itemView;
		this.placeNameLayout = (RelativeLayout) itemView.findViewById(R.id.place_name_layout);
		this.placeName = (TextView) itemView.findViewById(R.id.place_name);
		this.changeNameButton = (Button) itemView.findViewById(R.id.btn_change_name);
		this.itemName = (TextView) itemView.findViewById(R.id.item_name);
		this.itemAddress = (TextView) itemView.findViewById(R.id.item_address);
		this.itemLocation = (TextView) itemView.findViewById(R.id.item_location);
		this.itemSetTime = (TextView) itemView.findViewById(R.id.item_settime);
		this.checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
		// The radius is in pixels, so it looks smaller on denser screens.
		this.card.setRadius(15.0F);
	}
}
