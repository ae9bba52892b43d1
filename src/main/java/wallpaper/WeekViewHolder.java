/*
 * Holds one day button and forwards its clicks to the listener given at construction. It passes
 * the holder's current adapter position rather than the one it was bound at.
 */
package wallpaper;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.pricefull.www.omchantsmeditationhd.R;

public class WeekViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public Button button;
    private WeekSelectionListener adapterController;

    public WeekViewHolder(View view, WeekSelectionListener listener) {
        super(view);
        adapterController = listener;
        button = view.findViewById(R.id.item_week_button);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.item_week_button:
                adapterController.onDayToggled(getAdapterPosition());
                break;
        }
    }
}
