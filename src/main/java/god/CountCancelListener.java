package god;

import android.content.DialogInterface;

class CountCancelListener implements DialogInterface.OnCancelListener{
    final GodActivity activity;
    final int count;
    CountCancelListener(GodActivity activity,int count){
        this.activity=activity;
        this.count=count;
    }
      @Override
      public void onCancel(DialogInterface dialog)
                {
                    // Cancelling still applies count, like the negative button, without
                    // resetting the play count.
                    activity.getMusicService().setRepeatCount(count);
                    activity.updateCounter();
                }
}
