package god;

import android.content.DialogInterface;

class CountCancelListener implements DialogInterface.OnCancelListener{
    final GodActivity activity;
    final int playtime;
    CountCancelListener(GodActivity activity,int playtime){
        this.activity=activity;
        this.playtime=playtime;
    }
      @Override
      public void onCancel(DialogInterface dialog)
                {
                    // Cancelling still applies playtime, like the negative button, without
                    // resetting the play count.
                    activity.getMusicService().setRepeatCount(playtime);
                    activity.updateCounter();
                }
}
