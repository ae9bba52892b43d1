package god;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import god.utils.ToastUtil;

/**
 * Saves a manual count or timer value typed into a dialog. flag[0] tells KeepOpenCancelListener
 * whether a cancel should reset the spinner, and it is true after rejected input.
 */
class NumberInputListener implements DialogInterface.OnClickListener {
    final GodActivity activity;
    final EditText textInput;
    final String prefKey;
    final int position;
    final boolean[] flag;
    NumberInputListener(GodActivity godActivity, EditText textInput, String prefKey, int position, boolean[] flag) {
        this.activity=godActivity;
        this.textInput=textInput;
        this.prefKey = prefKey;
        this.position=position;
        this.flag=flag;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // Minus signs are stripped, so "-5" is saved as 5.
            String value = this.textInput.getText().toString().replace("-", "");
            if (!value.trim().isEmpty()) {
                // Non-numeric or out-of-range input throws and is caught below.
                int countNum = Integer.parseInt(value);
                if (countNum == 0) {
                    this.flag[0]= true;
                    dialog.cancel();
                    ToastUtil.showToast(this.activity,"Cant be zero", Toast.LENGTH_SHORT);
                } else {
                    this.activity.savePreference(this.prefKey, countNum);
                    // key_count_manual pairs with key_count and any other key with key_timer.
                    // position is the index of the manual entry. As with the presets, the other
                    // key gets -1, so at most one of count mode and timer mode is active.
                    if (this.prefKey.equalsIgnoreCase("key_count_manual")) {
                        this.activity.savePreference("key_count", this.position);
                        this.activity.savePreference("key_timer", -1);
                        this.activity.applyCountSelection(this.position);
                    } else {
                        this.activity.savePreference("key_timer", this.position);
                        this.activity.savePreference("key_count", -1);
                        this.activity.applyTimerSelection(this.position);
                    }
                    this.flag[0] = false;
                }
            } else {
                this.flag[0] = true;
                dialog.cancel();
                ToastUtil.showToast(this.activity,"Cant be empty", Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On a parse error nothing is saved, the settings spinners go back to their last
            // selections, and flag[0] keeps its earlier value.
            this.activity.settingsDialog.setSelections(this.activity.settingsDialog.getLastSelections());
            ToastUtil.showToast(this.activity,"Only numbers are allowed", Toast.LENGTH_SHORT);
        }
    }
}
