/*
 * Inflates the top info panel, which shows a place name, address, latitude, longitude and a
 * location point. It reports clicks on its change-name button to one OnTopClickListener. The
 * static create method inflates the layout and binds the public fields for callers to fill in. It
 * then registers the panel as the button's click handler; the other fields get no click handling.
 */
package com.bravitra.maxxgreen.app.virtuallocation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravitra.maxxgreen.app.virtuallocation.R;

public class infoTopView extends LinearLayout implements View.OnClickListener {

    public TextView placeName;
    public Button changeNameButton;
    public TextView address;
    public TextView latitude;
    public TextView longitude;
    public TextView locPoint;


    private OnTopClickListener topClickListener;

    public infoTopView(Context context) {
        super(context);
    }

    public infoTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public infoTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Views built by the constructors alone leave every field null; only this method binds them.
     */
    public static infoTopView create(Context context) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        infoTopView view = (infoTopView) inflater.inflate(R.layout.infobox_default, null, false);

        view.placeName = view.findViewById(R.id.place_name);
        view.changeNameButton = view.findViewById(R.id.btn_change_name);
        view.changeNameButton.setOnClickListener(view);
        view.address = view.findViewById(R.id.address);
        view.latitude = view.findViewById(R.id.latitude);
        view.longitude = view.findViewById(R.id.longitude);
        view.locPoint = view.findViewById(R.id.locPoint);
        return view;
    }

    @Override
    public void onClick(View view) {
        // With no listener set, a click does nothing. The view passed on is the clicked button.
        if (topClickListener != null) {
            topClickListener.onTopClick(view);
        }
    }

    /**
     * Replaces any earlier listener, and passing null turns forwarding off.
     */
    public void setOnTopClickListener(OnTopClickListener listener) {
        topClickListener = listener;
    }
}
