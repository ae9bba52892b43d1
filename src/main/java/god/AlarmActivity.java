package god;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.pricefull.www.omchantsmeditationhd.R;

/**
 * Full-screen alarm screen. It closes through dismissAlarm on a long press of the cancel button,
 * after 15 minutes, or when the activity is destroyed other than for a configuration change.
 */
public class AlarmActivity extends AppCompatActivity {
    public static String cancelAlarmAction = "CANCEL_ALARM_EVENT";
    private final Handler handler = new Handler();
    private boolean dismissed;
    /**
     * Vibrates for 500 ms and broadcasts an intent carrying cancelAlarmAction locally before
     * finishing the activity. Only the first call does this.
     */
    final void dismissAlarm() {
        if (dismissed) return;
        dismissed = true;
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(500);
        Intent intent = new Intent(cancelAlarmAction);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        Window window = getWindow();
        // These flags let the alarm show over the lock screen, turn the display on and keep it on.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        ImageButton alarmCancel = findViewById(R.id.cancel);
        Animation shake = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.shake_animation);
        assert alarmCancel != null;
        alarmCancel.startAnimation(shake);
        alarmCancel.setOnLongClickListener(new AlarmCancelListener(this));
        // 900000 ms is 15 minutes, after which an unattended alarm dismisses itself.
        handler.postDelayed(new AlarmCancelRunnable(this), 900000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (!isChangingConfigurations()) dismissAlarm();
    }
}
