package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays the registered sound clips through MMAPI, one clip at a time.
 * Where a clip cannot be played (no audio line) the manager stays silent.
 */
public class SoundManager implements MediaPlayer {

    private int[] soundIds;
    private int[] loopCounts;
    private Player player;
    private int playingSlot = -1;
    private boolean enabled;
    private boolean paused;
    private int level = 100;

    public SoundManager(AppCanvas canvas, int slots) {
        soundIds = new int[slots];
        loopCounts = new int[slots];
    }

    /** Registers the sound id for a slot; a loop count of -1 loops for ever */
    public void register(int slot, int soundId, int loopCount, int channel) {
        soundIds[slot] = soundId;
        loopCounts[slot] = loopCount;
    }

    public void setEnabled(boolean on) {
        enabled = on;
    }

    public boolean isPlaying(int channel) {
        return player != null && player.getState() == Player.STARTED;
    }

    /** Plays a slot on the channel, stopping the clip before it */
    public void play(int channel, int slot) {
        if (!enabled) {
            return;
        }
        stop(channel);
        try {
            player = Manager.createPlayer(Resources.openStream(soundIds[slot]), "audio/x-wav");
            player.realize();
            player.setLoopCount(loopCounts[slot]);
            setLevel(level);
            playingSlot = slot;
            if (!paused) {
                player.start();
            }
        } catch (Exception e) {
            System.out.println("no sound " + e);
            stop(channel);
        }
    }

    /** Stops the channel, or every channel with -1 */
    public void stop(int channel) {
        if (player != null) {
            player.close();
            player = null;
        }
        playingSlot = -1;
    }

    public void setPaused(boolean pause) {
        paused = pause;
        try {
            if (player != null) {
                if (pause) {
                    player.stop();
                } else {
                    player.start();
                }
            }
        } catch (Exception e) {
        }
    }

    /** There is no video: nothing to place */
    public void setViewport(int x, int y, int width, int height) {
    }

    /** There is no video: nothing to place */
    public void setPosition(int x, int y) {
    }

    public void setLevel(int volume) {
        level = volume;
        if (player != null) {
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(volume);
            }
        }
    }

    public boolean isActive(int slot) {
        return playingSlot == slot;
    }

    public void shutdown() {
        stop(-1);
        enabled = false;
    }
}
