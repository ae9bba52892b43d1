/*
 * Shows four spinners in a dialog and reports each user choice to a SettingsListener. Each choice
 * first snapshots the positions into lastSelections, then updates them and calls the listener. It
 * then rewrites all four spinners with their listeners detached, so these programmatic changes
 * fire no callbacks. Replay and timer exclude each other: picking one resets the other to position
 * 0. The spinners are looked up in onCreate, so setSelections called before that reaches null
 * fields.
 */
package settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.pricefull.www.omchantsmeditationhd.R;

import java.util.Arrays;

public class SettingsDialog extends Dialog implements AdapterView.OnItemSelectedListener {


    Spinner bgMusicSpinner, tracksSpinner, replaySpinner, timerSpinner;
    int bgMusicArrayId, trackArrayId, replayArrayId, timerArrayId;
    SettingsListener listener;
    /**
     * Current position of each spinner, indexed background music, track, replay, timer; all start
     * at 0.
     */
    private int[] selectedPositions = new int[]{0, 0, 0, 0};
    /**
     * Copy of selectedPositions taken just before the latest change, so callers can see what a
     * selection replaced.
     */
    private int[] lastSelections = new int[]{0, 0, 0, 0};
    private final View.OnClickListener clickListener = new SettingsClickListener(this);
    private final Context context;

    public SettingsDialog(Context context, SettingsListener settingsListener) {
        super(context);
        this.context = context;
        this.listener = settingsListener;
    }

    private ArrayAdapter createAdapter(int arrayId) {
        ArrayAdapter arrayAdapter = ArrayAdapter.createFromResource(context, arrayId, android.R.layout.simple_spinner_item);
        // Devices below Honeycomb get the app's own drop-down row layout instead of the platform
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        } else {
            arrayAdapter.setDropDownViewResource(R.layout.spinnergblayout);
        }

        return arrayAdapter;
    }

    /**
     * Pairs selections[i] with spinners[i], so the array needs at least as many entries as
     * spinners passed. Removing the listener around setSelection keeps the change from re-entering
     * onItemSelected.
     */
    private void applySelections(int[] selections, Spinner... spinners) {
        for (int i = 0; i < spinners.length; i++) {
            Spinner spinner = spinners[i];
            spinner.setOnItemSelectedListener(null);
            spinner.setSelection(selections[i], false);
            spinner.setOnItemSelectedListener(this);
        }
    }

    /**
     * Listeners are attached later by a posted runnable, so the stored positions set here, with
     * animation off, reach no callback.
     */
    private void setupSpinners() {
        bgMusicArrayId = R.array.bgmusic_arrays;
        trackArrayId = R.array.tracks_arrays;
        replayArrayId = R.array.Replay_arrays;
        timerArrayId = R.array.Timer_arrays;

        bgMusicSpinner = findViewById(R.id.bgmusicspin);
        tracksSpinner = findViewById(R.id.tracksspin);
        replaySpinner = findViewById(R.id.replayspin);
        timerSpinner = findViewById(R.id.timerspin);

        bgMusicSpinner.setAdapter(createAdapter(bgMusicArrayId));
        tracksSpinner.setAdapter(createAdapter(trackArrayId));
        replaySpinner.setAdapter(createAdapter(replayArrayId));
        timerSpinner.setAdapter(createAdapter(timerArrayId));

        // Apply the stored selections without notifying
        bgMusicSpinner.setSelection(selectedPositions[0], false);
        tracksSpinner.setSelection(selectedPositions[1], false);
        replaySpinner.setSelection(selectedPositions[2], false);
        timerSpinner.setSelection(selectedPositions[3], false);

        //Posting the addition of listener
        timerSpinner.post(new SpinnerListenerRegistrar(this));
    }

    public void setSelections(int[] selections) {
        applySelections(selections, bgMusicSpinner, tracksSpinner, replaySpinner, timerSpinner);
    }

    public int[] getLastSelections() {
        return lastSelections;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.music_popup);

        Button dismiss = findViewById(R.id.settings_dissmiss);
        ImageButton ringtone = findViewById(R.id.settings_ringtone);

        dismiss.setOnClickListener(clickListener);
        ringtone.setOnClickListener(clickListener);
        setupSpinners();
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        // The snapshot is taken first, so lastSelections holds the state before this change.
        lastSelections = Arrays.copyOf(selectedPositions, selectedPositions.length);

        switch (parent.getId()) {
            case R.id.bgmusicspin:
                selectedPositions[0] = position;
                listener.onBgMusicSelected(position);
                break;
            case R.id.tracksspin:
                selectedPositions[1] = position;
                listener.onTrackSelected(position);
                break;
            case R.id.replayspin:
                selectedPositions[3] = 0;
                selectedPositions[2] = position;
                listener.onReplaySelected(position);
                break;
            // Example: with positions {1, 2, 3, 0}, picking timer item 4 leaves lastSelections {1,
            // 2, 3, 0} and selectedPositions {1, 2, 0, 4}.
            case R.id.timerspin:
                selectedPositions[2] = 0;
                selectedPositions[3] = position;
                listener.onTimerSelected(position);
                break;
        }

        // Reapplies all four positions so a reset replay or timer spinner shows position 0. The
        // listeners are off during this, so it does not call back.
        setSelections(selectedPositions);
    }

    @Override
    public void onNothingSelected(AdapterView parent) {

    }

}
