package god;

import com.google.android.gms.ads.AdListener;

// Records in the activity whether an ad is available
class GodAdListener extends AdListener {

    final GodActivity activity;
    GodAdListener(GodActivity godActivity) {
        this.activity = godActivity;
    }

    @Override
    public void onAdLoaded() {
        activity.adLoaded = true;
    }

    @Override
    public void onAdFailedToLoad(int i) {
        // Cleared on failure so an earlier success does not leave the flag true.
        activity.adLoaded = false;
    }
}
