package rc.com.bitfellas;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

/**
 * Plays the live stream. The radio fragment binds it to reach playSong, StopSong and SetVol, and
 * starts it so that it lives until the fragment stops it.
 */
public class MusicService extends Service implements MediaPlayer.OnPreparedListener {

    private final IBinder musicBind = new MusicBinder();

    MediaPlayer player;
    private float volume = 1f;

    public class MusicBinder extends Binder {
        MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return musicBind;
    }

    /** Streams the url; playback starts once the player has prepared it. */
    public void playSong(String url) {
        StopSong();
        player = new MediaPlayer();
        player.setVolume(volume, volume);
        player.setOnPreparedListener(this);
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            Log.e("MusicService", "Error setting data source", e);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    public void StopSong() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /** Sets the volume from the volume bar's 0 to 50. */
    public void SetVol(int vol) {
        volume = vol / 50f;
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    @Override
    public void onDestroy() {
        StopSong();
        super.onDestroy();
    }
}
