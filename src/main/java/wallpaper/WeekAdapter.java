/*
 * Shows one toggle button per day name in a RecyclerView, keeping an on/off Boolean per position
 * in dayStates. A tap reaches onDayToggled through the view holder. That call flips the entry and
 * rebinds the row, which restyles it as selected or not.
 */
package wallpaper;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pricefull.www.omchantsmeditationhd.R;

import java.util.ArrayList;
import java.util.List;

public class WeekAdapter extends RecyclerView.Adapter<WeekViewHolder> implements WeekSelectionListener {

    /**
     * Own copy of the states passed in, parallel to dayNames. It needs at least dayNames.length
     * entries, each a Boolean, since binding casts them.
     */
    private final List dayStates = new ArrayList();
    private final Context context;
    private String[] dayNames;

    public WeekAdapter(Context context, String[] dayNames, List states) {
        this.context = context;
        this.dayNames = dayNames;
        dayStates.clear();
        dayStates.addAll(states);
    }

    private static void styleDayButton(boolean selected, Button button, Context context) {
        if (selected) {
            button.setBackgroundResource(R.drawable.circularbg);
            button.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else {
            button.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            button.setTextColor(ContextCompat.getColor(context, R.color.black));
        }
    }

    @Override
    public int getItemCount() {
        return dayNames.length;
    }

    @Override
    public WeekViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDayViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(WeekViewHolder holder, int position) {
        bindDay(holder, position);
    }

    public void bindDay(WeekViewHolder holder, int position) {
        String dayName = dayNames[position];
        holder.button.setText(dayName);
        styleDayButton(((Boolean) dayStates.get(position)).booleanValue(), holder.button, context);
    }

    public WeekViewHolder createDayViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_week, parent, false);
        return new WeekViewHolder(view, this);
    }

    /**
     * Returns the live list, so it reflects every toggle made since construction.
     */
    public List getDayStates() {
        return dayStates;
    }

    @Override
    public void onDayToggled(int position) {
        // Example: states [false, true] and a tap on position 0 give [true, true], and
        // notifyItemChanged rebinds only that row.
        dayStates.set(position, !(Boolean) dayStates.get(position));
        notifyItemChanged(position);
    }
}
