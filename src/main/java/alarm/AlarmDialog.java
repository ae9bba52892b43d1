/*
 * Lets the user set an alarm's time, weekdays, repeat flag, on/off switch and track, all kept in
 * the default shared preferences. Views are looked up in onViewCreated, the weekday adapter and
 * track spinner are wired in onActivityCreated, and onClick routes the done, play and time views.
 * Helper listener classes write into the package-visible fields selectedHour, selectedMinute,
 * hoursText, alarmSwitch and player. Done runs saveAlarm, which stores the choices, calls
 * AlarmReceiver and in most cases dismisses the dialog.
 */
package alarm;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pricefull.www.omchantsmeditationhd.R;

import god.TrackResources;
import god.service.AlarmReceiver;
import god.utils.ToastUtil;
import wallpaper.WeekAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AlarmDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Sunday comes first; the seven entries set how many day flags loadDays reads, and index i
     * maps to the key DAYS_SELECTED_(i+1).
     */
    private String[] dayLabels = new String[]{"S", "M", "T", "W", "T", "F", "S"};
    private RecyclerView dayList;
    private Button doneButton;
    private AlarmReceiver alarmReceiver;
    private ImageButton playButton;
    private Spinner trackSpinner;
    private CheckBox repeatCheckBox;
    /**
     * Null while no preview is playing; onClick uses that to choose between starting and stopping.
     */
    MediaPlayer player;
    /**
     * Set by TimeSetListener; -1 means no time was picked in this dialog, so saveAlarm relies on
     * the stored START_HOUR_KEY instead.
     */
    int selectedHour = -1, selectedMinute = -1;
    SwitchCompat alarmSwitch;
    TextView hoursText;
    private WeekAdapter dayAdapter;

    final String formatTime(int hour, int minutes) {
        String time;
        try {
            // The time is joined and re-parsed into a Date only so it can be reformatted: hour 7,
            // minute 5 gives "7:5", which is shown as "07:05" in 24-hour mode or "07:05 AM"
            // otherwise.
            Date date = new SimpleDateFormat("K:mm", Locale.ENGLISH).parse(hour + ":" + minutes);
            if (DateFormat.is24HourFormat(getActivity())) {
                time = new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(date);
            } else {
                time = new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(date);
            }

        } catch (ParseException e) {
            e.printStackTrace();
            time = "00:00";
        }
        return time;
    }

    void playTrack(int which) {
        try {
            // Releasing any earlier player first keeps at most one preview alive.
            stopPlayback();
            playButton.setImageResource(R.drawable.ic_action_pause);
            // The index must be valid for TrackResources.trackIds; callers pass the stored or
            // spinner position directly.
            player = MediaPlayer.create(getActivity(), TrackResources.trackIds[which]);
            player.setOnCompletionListener(new TrackCompletionListener(this));
            player.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void saveDays(List selectedDays) {

        // Each day gets its own editor and apply; list position i becomes key DAYS_SELECTED_(i+1),
        // so the list order must match dayLabels.
        for (int i = 0; i < selectedDays.size(); i++) {
            getPrefs().edit().putBoolean(String.format(Locale.ENGLISH, "%s%d",
                    "DAYS_SELECTED_", i + 1), (Boolean) selectedDays.get(i)).apply();
        }
    }

    void setListVisible(boolean isVisible) {
        if (isVisible) {
            dayList.setVisibility(View.VISIBLE);
        } else {
            dayList.setVisibility(View.GONE);
        }
    }

    private boolean isAlarmEnabled() {
        return getPrefs()
                .getBoolean("ALARM_ENABLE", false);
    }

    private String getStartTimeText() {
        String time;

        // Reads the stored time, not the time picked in this session; unless both parts are set,
        // the fixed text 00:00 AM is shown.
        int selectedHour = getPrefs()
                .getInt("START_HOUR_KEY", -1);
        int selectedMinute = getPrefs()
                .getInt("START_MINUTE_KEY", -1);
        if (selectedHour != -1 && selectedMinute != -1) {
            time = formatTime(selectedHour, selectedMinute);
        } else {
            time = "00:00 AM";
        }
        return time;
    }

    private List loadDays() {
        List selectedDays = new ArrayList();
        for (int i = 0; i < dayLabels.length; i++) {
            // Days that were never saved default to true, so every day starts out selected.
            selectedDays.add(getPrefs().getBoolean(String.format(Locale.ENGLISH,
                    "%s%d", "DAYS_SELECTED_", i + 1), true));
        }
        return selectedDays;
    }

    private void saveAlarm() {
        // The repeat flag and the switch state are stored on every path, including cancel and the
        // missing-time toast.
        getPrefs().edit().putBoolean("key_repeat", repeatCheckBox.isChecked()).apply();
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean("ALARM_ENABLE", alarmSwitch.isChecked());

        editor.apply();
        // A time was picked in this dialog: it is stored with the day flags and applied before
        // rescheduleAlarm, so the preferences already hold the new values when that call runs.
        if (selectedHour != -1 && selectedMinute != -1 && getView() != null) {
                SharedPreferences.Editor editor1 = getPrefs().edit();
                editor1.putBoolean("ALARM_ENABLE", alarmSwitch.isChecked());
                editor1.putInt("START_HOUR_KEY", selectedHour);
                editor1.putInt("START_MINUTE_KEY", selectedMinute);

                saveDays(dayAdapter.getDayStates());
                editor1.apply();

                alarmReceiver.rescheduleAlarm(getActivity(), true);

                AlarmDialog.this.dismiss();

        } else if (alarmSwitch.isChecked()) {

            int selectedHour = getPrefs()
                    .getInt("START_HOUR_KEY", -1);
            if (selectedHour != -1) {
                saveDays(dayAdapter.getDayStates());
                alarmReceiver.rescheduleAlarm(getActivity(), true);

                AlarmDialog.this.dismiss();

            } else {
                ToastUtil.showToast(getActivity(), "Please select the time", Toast.LENGTH_SHORT);
            }
        } else if (!alarmSwitch.isChecked()) {
            alarmReceiver.cancelAlarm(getActivity());
            ToastUtil.showToast(getActivity(), "Alarm canceled", Toast.LENGTH_SHORT);

            AlarmDialog.this.dismiss();
        } else {
            AlarmDialog.this.dismiss();
        }
    }

    /**
     * Works with a null player, so onPause and playTrack call it unconditionally; the play icon is
     * restored either way.
     */
    final void stopPlayback() {
        playButton.setImageResource(R.drawable.ic_action_play);
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    private void showTimePicker() {
        Calendar currentCalendar = Calendar.getInstance();

        int alarmSelectedHour = getPrefs()
                .getInt("START_HOUR_KEY", -1);
        int alarmSelectedMinute = getPrefs()
                .getInt("START_MINUTE_KEY", -1);
        // Without a stored time the picker opens at the current time; only the hour is checked
        // because saveAlarm writes both keys together.
        if (alarmSelectedHour == -1) {
            alarmSelectedHour = currentCalendar.get(Calendar.HOUR_OF_DAY);
            alarmSelectedMinute = currentCalendar.get(Calendar.MINUTE);
        }
        TimePickerDialog dialog = new TimePickerDialog(getActivity(), new TimeSetListener(AlarmDialog.this), alarmSelectedHour, alarmSelectedMinute, DateFormat.is24HourFormat(getActivity()));
        dialog.show();

    }

    final SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dayAdapter = new WeekAdapter(getActivity(), dayLabels, loadDays());
        dayList.setAdapter(dayAdapter);
        trackSpinner.setOnItemSelectedListener(new TrackSelectListener(this));
        // The stored track is selected after the listener is attached; TrackSelectListener only
        // rewrites ALARM_TRACK and switches a preview that is already playing.
        trackSpinner.setSelection(getPrefs().getInt("ALARM_TRACK", 0));
        playButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alarm_done:
                saveAlarm();
                break;
            case R.id.alarm_play:
                if (player == null) {
                    playTrack(getPrefs().getInt("ALARM_TRACK", 0));
                } else {
                    stopPlayback();
                }

                break;
            case R.id.alarm_hours:
                showTimePicker();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        alarmReceiver = new AlarmReceiver();
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.alarm_week_layout, container);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops the preview when the dialog leaves the foreground.
        stopPlayback();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dayList = view.findViewById(R.id.weekRecyclerView);
        alarmSwitch = view.findViewById(R.id.alarm_switch);
        hoursText = view.findViewById(R.id.alarm_hours);
        playButton = view.findViewById(R.id.alarm_play);
        trackSpinner = view.findViewById(R.id.alarm_tracks);
        doneButton = view.findViewById(R.id.alarm_done);
        repeatCheckBox = view.findViewById(R.id.alarm_repeat);
        doneButton.setOnClickListener(this);
        hoursText.setOnClickListener(this);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        dayList.setLayoutManager(llm);
        hoursText.setText(getStartTimeText());
        alarmSwitch.setChecked(isAlarmEnabled());

        // Detaching the listener keeps the restore from firing it; the day list visibility is set
        // directly, then the listener is attached for user changes.
        repeatCheckBox.setOnCheckedChangeListener(null);
        boolean isRepeat = getPrefs().getBoolean("key_repeat", false);
        repeatCheckBox.setChecked(isRepeat);
        setListVisible(isRepeat);
        repeatCheckBox.setOnCheckedChangeListener(new RepeatCheckListener(this));
    }
}
