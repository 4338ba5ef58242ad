/*
 * Inflates a bottom info panel with three buttons and passes every button click to one registered
 * OnBottomClickListener. The static create method builds the panel from its layout and looks up
 * the buttons. It also makes the panel itself their click handler, so onClick can pass the clicked
 * button on.
 */
package com.bravitra.maxxgreen.app.virtuallocation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bravitra.maxxgreen.app.virtuallocation.R;

public class infoBottomView extends LinearLayout implements View.OnClickListener {

    public Button btnSet;

    public Button btnFavorite;

    public Button btnAdd;

    private OnBottomClickListener bottomClickListener;

    /**
     * The constructors alone leave the button fields null and unwired; create is what binds them.
     */
    public infoBottomView(Context context) {
        super(context);
    }

    public infoBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public infoBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static infoBottomView create(Context context) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The cast holds only if the layout's root element is this class. With a null parent, the
        // root's layout attributes are not applied until a container adds it.
        infoBottomView view = (infoBottomView) inflater.inflate(R.layout.infobox_bottom, null, false);
        view.btnSet = view.findViewById(R.id.btn_set);
        view.btnFavorite = view.findViewById(R.id.btn_favorite);
        view.btnAdd = view.findViewById(R.id.btn_add);

        view.btnSet.setOnClickListener(view);
        view.btnFavorite.setOnClickListener(view);
        view.btnAdd.setOnClickListener(view);

        return view;
    }

    @Override
    public void onClick(View view) {
        // Clicks that arrive before a listener is set are dropped.
        if (bottomClickListener != null) {
            bottomClickListener.onBottomClick(view);
        }

    }

    public void setOnBottomClickListener(OnBottomClickListener listener) {
        bottomClickListener = listener;
    }
}
