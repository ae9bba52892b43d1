/*
 * Stand-in for the system's media session service, which Robolectric leaves empty: it keeps each
 * MediaSession and MediaController of this process, routes a controller's transport controls to
 * its session's callback on the main looper and its media buttons through the session's own
 * dispatch, as from this process, and passes the session's metadata and playback state on to its
 * controllers. Registered for every run in robolectric.properties.
 */
package host;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import static org.robolectric.util.reflector.Reflector.reflector;

public class MediaSessionHost {

    /**
     * Sessions are added on construction and removed on release; controllers are only ever added
     * and are cleared by reset between tests.
     */
    private static final List<Session> sessions = new ArrayList<>();
    private static final List<MediaController> controllers = new ArrayList<>();

    /**
     * Linear search by token equality that returns the first match, or null once the session is
     * released or was never built here; every caller treats null as nothing to do.
     */
    static Session sessionOf(MediaSession.Token token) {
        for (Session session : sessions) {
            if (session.realSession.getSessionToken().equals(token)) {
                return session;
            }
        }
        return null;
    }

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @RealObject
        MediaSession realSession;
        /**
         * The last callback, metadata and state given to the session, kept so that Transport can
         * post to the callback and a controller built later starts from the current values.
         */
        MediaSession.Callback callback;
        MediaMetadata metadata;
        PlaybackState state;

        @Override
        @Implementation
        protected void __constructor__(Context context, String tag) {
            super.__constructor__(context, tag);
            // Registered after the real constructor has run, so the session token is already
            // available to sessionOf.
            sessions.add(this);
        }

        @Implementation
        protected void setCallback(MediaSession.Callback callback, Handler handler) {
            // The @Direct call runs the real MediaSession code, which keeps the handler and
            // callback that the session's own media-button dispatch uses.
            reflector(SessionReflector.class, realSession).setCallback(callback, handler);
            this.callback = callback;
        }

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            reflector(SessionReflector.class, realSession).setMetadata(metadata);
            this.metadata = metadata;
            // Controllers are told synchronously, right after the real session takes the value.
            for (ShadowMediaController controller : controllersOf()) {
                controller.executeOnMetadataChanged(metadata);
            }
        }

        @Implementation
        protected void setPlaybackState(PlaybackState state) {
            reflector(SessionReflector.class, realSession).setPlaybackState(state);
            this.state = state;
            for (ShadowMediaController controller : controllersOf()) {
                controller.executeOnPlaybackStateChanged(state);
            }
        }

        @Implementation
        protected void release() {
            reflector(SessionReflector.class, realSession).release();
            // After removal sessionOf no longer finds it, so its controllers' transport calls are
            // dropped and their media buttons report false.
            sessions.remove(this);
        }

        /**
         * Builds a fresh list on each call by comparing each controller's token to this session's.
         */
        private List<ShadowMediaController> controllersOf() {
            List<ShadowMediaController> found = new ArrayList<>();
            for (MediaController controller : controllers) {
                if (realSession.getSessionToken().equals(controller.getSessionToken())) {
                    found.add(Shadow.extract(controller));
                }
            }
            return found;
        }

        void post(Consumer<MediaSession.Callback> call) {
            // The callback only runs when a test idles the main looper, and it is read at run
            // time, so a call is dropped if no callback is set by then.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (callback != null) {
                    call.accept(callback);
                }
            });
        }

        @Resetter
        public static void reset() {
            // The parent shadow's reset runs first, then both static lists are emptied so that
            // nothing carries over into the next test.
            ShadowMediaSession.reset();
            sessions.clear();
            controllers.clear();
        }
    }

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @RealObject
        MediaController realController;

        @Override
        @Implementation
        protected void __constructor__(Context context, MediaSession.Token token) {
            super.__constructor__(context, token);
            controllers.add(realController);
            Session session = sessionOf(token);
            if (session != null) {
                // Copies what the session already holds, so a controller created after setMetadata
                // or setPlaybackState still reports the current values; both are null if the
                // session has none yet.
                setMetadata(session.metadata);
                setPlaybackState(session.state);
            }
        }

        @Implementation
        protected boolean dispatchMediaButtonEvent(KeyEvent keyEvent) {
            Session session = sessionOf(realController.getSessionToken());
            if (session == null) {
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
            // The session's own dispatch runs the callback on its handler with the calling
            // controller known, as Android's session service does.
            reflector(SessionReflector.class, session.realSession).dispatchMediaButton(
                    new MediaSessionManager.RemoteUserInfo(AppHost.app().getPackageName(),
                            Process.myPid(), Process.myUid()), intent);
            return true;
        }
    }

    /**
     * Named by string because TransportControls is an inner class of MediaController.
     */
    @Implements(className = "android.media.session.MediaController$TransportControls")
    public static class Transport {
        @RealObject
        Object realControls;

        private void send(Consumer<MediaSession.Callback> call) {
            // This field holds the enclosing MediaController, whose token leads to the session.
            MediaController controller = ReflectionHelpers.getField(realControls, "this$0");
            Session session = sessionOf(controller.getSessionToken());
            if (session != null) {
                session.post(call);
            }
        }

        @Implementation
        protected void play() {
            send(MediaSession.Callback::onPlay);
        }

        @Implementation
        protected void pause() {
            send(MediaSession.Callback::onPause);
        }

        @Implementation
        protected void stop() {
            send(MediaSession.Callback::onStop);
        }

        @Implementation
        protected void skipToNext() {
            send(MediaSession.Callback::onSkipToNext);
        }

        @Implementation
        protected void skipToPrevious() {
            send(MediaSession.Callback::onSkipToPrevious);
        }

        @Implementation
        protected void seekTo(long position) {
            // The position is captured in the lambda and delivered when the post runs.
            send(callback -> callback.onSeekTo(position));
        }

        @Implementation
        protected void sendCustomAction(String action, Bundle args) {
            send(callback -> callback.onCustomAction(action, args));
        }
    }

    @ForType(MediaSession.class)
    interface SessionReflector {
        @Direct
        void setCallback(MediaSession.Callback callback, Handler handler);

        @Direct
        void setMetadata(MediaMetadata metadata);

        @Direct
        void setPlaybackState(PlaybackState state);

        @Direct
        void release();

        void dispatchMediaButton(MediaSessionManager.RemoteUserInfo caller, Intent intent);
    }
}
