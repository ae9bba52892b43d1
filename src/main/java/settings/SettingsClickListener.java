/*
 * Handles the settings dialog's two buttons: dismiss closes the dialog, and the ringtone button
 * hands the request to the dialog's listener without closing it.
 */
package settings;

import android.view.View;

import com.pricefull.www.omchantsmeditationhd.R;

class SettingsClickListener implements View.OnClickListener {

    final SettingsDialog dialog;

    SettingsClickListener(SettingsDialog settingsDialog) {
        this.dialog = settingsDialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settings_dissmiss:
                dialog.dismiss();
                break;
            case R.id.settings_ringtone:
                dialog.listener.onRingtoneRequested();


        }
    }
}
