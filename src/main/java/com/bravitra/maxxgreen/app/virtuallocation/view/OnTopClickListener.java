/*
 * Callback that infoTopView calls when its change-name button is clicked.
 */
package com.bravitra.maxxgreen.app.virtuallocation.view;

import android.view.View;

public interface OnTopClickListener {

    public void onTopClick(View view);
}
