/*
 * Shows a short toast with the given message. VLService posts it to the main looper, so the toast
 * is made on the UI thread.
 */
package com.bravitra.maxxgreen.app.virtuallocation.service;

import android.widget.Toast;

public class ToastRunnable implements Runnable {
    final VLService service;
    String message;

    public ToastRunnable(VLService service, String message) {
        this.service = service;
        this.message = message;
    }

	@Override
	public void run() {
		Toast.makeText(service.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }        
}
