/*
 * Plays short sounds from raw resources through a static pool of four MediaPlayers indexed by
 * soundId. So soundId must be 0 to 3, and clips with the same id share and reset one player. load
 * resets and prepares that player, and play restarts it from the beginning.
 */
package jp.ralrerel.homerunm;

import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.util.Log;

class SoundClip {
    private static MediaPlayer playerPool[] = new MediaPlayer[4];

    public static SoundClip forId(int id) {
        SoundClip s = new SoundClip();
        s.soundId = id;
        return s;
    }

    private boolean released;

    private long lastPlayTime;

    public int soundId;
    MediaPlayer player;

    public void load(ResourceRef res) {
        if (playerPool[soundId] == null) {
            playerPool[soundId] = new MediaPlayer();
        }
        player = playerPool[soundId];
        if (player != null) {
            player.reset();
        }
        try {
            int id = res.getResourceId();
            Resources r = GameView.context.getResources();
            AssetFileDescriptor afd;
            afd = r.openRawResourceFd(id);
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            player.prepare();
        } catch (Exception e) {
            Log.e("MyInfo", "Exception in setSound");
        }
        released = false;
    }

    public void setLooping(boolean looping) {
        if (!released && player != null) {
            player.setLooping(looping);

        }
    }

    public void play() {
        if (!released && player != null) {
            long currentTime = System.currentTimeMillis();
            // A start within 30 ms of the last one is ignored, so rapid repeats do not keep
            // cutting the sound off.
            if (currentTime - lastPlayTime >= 30) {
                player.seekTo(0);
                player.start();
                lastPlayTime = currentTime;
            }
        }
    }

    public void pause() {
        if (!released && player != null) {
            if (player.isPlaying()) {
                player.pause();
                try {
                    Thread.sleep(30);
                } catch (Exception e) {
                }
            }
        }
    }

    public void setVolume(int pct) {
        if (!released && player != null) {
            // The percentage maps to a gain of 0.0–1.0 on both channels, so 50 gives 0.5f.
            player.setVolume(pct / 100f, pct / 100f);
        }
    }
}
