/*
 * Callback the day view holder uses to report a tapped adapter position.
 */
package wallpaper;

public interface WeekSelectionListener {
    void onDayToggled(int position);
}
