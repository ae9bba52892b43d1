/*
 * Operations a player exposes to its caller: playing a main track with an alternate, pausing,
 * stopping, attaching a background track, reporting state and a play count, and sending changes to
 * one PlaybackListener.
 */
package god.playback;

public interface PlaybackController {

    public void play(int resId, int alternateResId);

    public void pause();

    public void stop(boolean releasePlayers);

    public void reset();

    public boolean isPlaying();

    public boolean isPaused();

    public boolean isSeekable();

    public int getPosition();

    public int getPlayCount();

    public void setPlayCount(int count);

    public void setVolumeLevel(int level);

    public int getState();

    public void setBackgroundTrack(int trackResId);

    public void setListener(PlaybackListener listener);
}
