/*
 * Persists each chosen spinner position as ALARM_TRACK, the track that onClick later plays.
 */
package alarm;

import android.view.View;
import android.widget.AdapterView;

class TrackSelectListener implements AdapterView.OnItemSelectedListener {

    final AlarmDialog dialog;

    TrackSelectListener(AlarmDialog dialog){
        this.dialog = dialog;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        dialog.getPrefs().edit().putInt("ALARM_TRACK", position).apply();
        // Only a preview that is already playing is switched to the new track; an idle one stays
        // idle.
        if (dialog.player != null && dialog.player.isPlaying()) {
            dialog.playTrack(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
