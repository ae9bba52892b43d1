/*
 * Stores the time chosen in the picker in the dialog's selectedHour and selectedMinute for
 * saveAlarm, shows it formatted, and turns the alarm switch on.
 */
package alarm;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class TimeSetListener implements TimePickerDialog.OnTimeSetListener {

    final AlarmDialog dialog;

    TimeSetListener(AlarmDialog dialog){
        this.dialog = dialog;
    }

    @Override
    public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
        dialog.selectedHour = selectedHour;
        dialog.selectedMinute = selectedMinute;
        dialog.hoursText.setText(dialog.formatTime(selectedHour, selectedMinute));
        dialog.alarmSwitch.setChecked(true);
    }
}
