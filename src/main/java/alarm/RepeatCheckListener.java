/*
 * Shows the weekday list when the repeat box is checked and hides it when unchecked, through
 * AlarmDialog.setListVisible.
 */
package alarm;

import android.widget.CompoundButton;

class RepeatCheckListener implements CompoundButton.OnCheckedChangeListener {

    final AlarmDialog dialog;

    RepeatCheckListener(AlarmDialog dialog){
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean repeat) {
        dialog.setListVisible(repeat);

    }
}
