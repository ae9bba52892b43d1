/*
 * Saves the checkbox state under KEY_REM_COUNT in the activity's preferences on every change,
 * without blocking the UI thread.
 */
package god;

import android.widget.CompoundButton;

class RememberCheckListener implements CompoundButton.OnCheckedChangeListener {
        final GodActivity activity;
        RememberCheckListener(GodActivity godActivity){
            this.activity=godActivity;
        }
    @Override
        public void onCheckedChanged(CompoundButton cb, boolean on)
        {
            activity.getAppPreferences().edit().putBoolean("KEY_REM_COUNT", on).apply();
        }
}
