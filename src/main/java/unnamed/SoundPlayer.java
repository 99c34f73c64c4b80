package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

/**
 * Plays one sound at a time. It reports completion to the listener so the UI can reset.
 */
public class SoundPlayer {
    private MediaPlayer player;
    private SoundPlaybackListener listener;

    public SoundPlayer(SoundPlaybackListener listener) {
        this.listener = listener;
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void play(Context context, int resId) {
        // Releases any sound still playing, so two sounds never overlap.
        release();

        // Resource id 0 falls back to the default notification sound
        if (resId != 0) {
            // MediaPlayer.create returns null when the resource cannot be played.
            player = MediaPlayer.create(context, resId);
        } else {
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            player = MediaPlayer.create(context, uri);
        }
        // Nothing that can play: the rows show play again, and no sound is made.
        if (player == null) {
            if (listener != null) {
                listener.stopAll();
            }
            return;
        }

        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The player is released before the listener is notified, so a new play call from
                // stopAll starts clean.
                release();
                if (listener != null) {
                    listener.stopAll();
                }
            }
        });
        player.start();
    }
}
