/*
 * Handles the positive button of the mock-location dialog by opening the system developer settings
 * screen. Whether or not that screen starts, the dialog is dismissed and the fragment's dialog
 * reference is cleared. If starting it throws, a failure toast is shown instead.
 */
package com.bravitra.maxxgreen.app.virtuallocation.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import com.bravitra.maxxgreen.app.virtuallocation.R;

class DevSettingsClickListener implements DialogInterface.OnClickListener {
    final MainActivityFragment fragment;

    DevSettingsClickListener(MainActivityFragment mainActivityFragment) {
        fragment = mainActivityFragment;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            fragment.startActivity(intent);
            dialog.dismiss();
            // Clearing the shared reference means the next dialog the fragment opens has nothing
            // left to dismiss.
            fragment.dialog = null;
        } catch (Exception e) {
            e.printStackTrace();
            dialog.dismiss();

            fragment.dialog = null;
            Toast.makeText(fragment.getContext(), R.string.developer_failed, Toast.LENGTH_LONG).show();
        }
    }
}
