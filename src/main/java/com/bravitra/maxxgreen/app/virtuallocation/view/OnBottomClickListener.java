/*
 * Callback that infoBottomView calls with whichever of its buttons was clicked.
 */
package com.bravitra.maxxgreen.app.virtuallocation.view;

import android.view.View;

public interface OnBottomClickListener {

    public void onBottomClick(View view);
}
