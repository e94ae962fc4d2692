/*
 * Single shared manager for up to 40 MIDI players kept in a static array. load creates players
 * from resources, and config flags decide early realize and prefetch and the volume. play starts a
 * player by index with a loop count, optionally stopping the active or previous sound first. Stops
 * can also deallocate, depending on a config flag.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager implements PlayerListener {
    /**
     * Created on first getInstance; the private constructor is the only place the player array is
     * allocated.
     */
    private static SoundManager instance;
    public static int loadedCount = 0;
    public static Player[] players = null;
    /**
     * currentSound survives stopSound so that replay can restart it; activeSound is cleared by
     * every stop except stopActive.
     */
    public int currentSound;
    private int activeSound;
    private int loopCount;

    private SoundManager() {
        players = new Player[40];
        activeSound = -1;
        loopCount = -1;
        currentSound = -1;
    }

    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    /**
     * will load the sound into the static array
     * 
     * @param loc sound file
     * 
     */
    public final int load(String loc) {
        if (loadedCount >= 40) {
            System.out.println("we reached the max for loaded sounds...");
            return 0;
        }
        try {

            InputStream req = getClass().getResourceAsStream(loc);

            // Every resource is opened as MIDI, whatever its content.
            players[loadedCount] = Manager.createPlayer(req, "audio/midi");

            // The flags decide whether realize and prefetch happen now or when the player first
            // starts.
            if (ConfigLoader.flagSeventyEight) {
                players[loadedCount].realize();
            }
            if (ConfigLoader.flagSeventySeven) {
                players[loadedCount].prefetch(); // prep resources
            }

            // An unrealized player has no controls yet, so its volume is left as it is.
            if (players[loadedCount].getState() != Player.UNREALIZED) {
                VolumeControl volume = (VolumeControl) players[loadedCount]
                        .getControl("javax.microedition.media.control.VolumeControl");
                // Without a positive configured level, volume defaults to 50.
                if (ConfigLoader.flagSeventyFour && ConfigLoader.valueSeventyFour > 0) {
                    volume.setLevel(ConfigLoader.valueSeventyFour);
                } else {
                    volume.setLevel(50);
                }
            }

            loadedCount++;
        } catch (Exception ex) {
            ex.printStackTrace();
            if (players[loadedCount] != null) {
                players[loadedCount].close();
            }
            return -1;
        }
        // Returns the new count, one past the slot just filled: the first successful load returns
        // 1 for slot 0. It returns 0 when full and -1 on failure, leaving the count unchanged.
        return loadedCount;
    }

    /**
     * Play a Resource
     */

    public final void play(int index, int count) {
        try {

            if (ConfigLoader.flagEightyTwo) {
                stopActive();
            }
            // The previous sound is stopped only when a different index is requested.
            if (ConfigLoader.flagEighty && currentSound >= 0 && index != currentSound) {
                stopSound(currentSound);
            }

            this.activeSound = index;
            this.loopCount = count;
            currentSound = index;

            // Loop count follows MMAPI: -1 repeats indefinitely and 1 plays once.
            players[index].setLoopCount(count);
            players[index].start();

        } catch (Exception ex) {
            ex.printStackTrace();
            // On any failure both indices reset to -1, so stopActive has nothing to stop
            // afterward.
            activeSound = -1;
            currentSound = -1;
            return;
        }
    }

    public final void stopSound(int index) {
        try {
            players[index].stop();

            if (ConfigLoader.flagSeventyNine) {
                players[index].deallocate();
            }
        } catch (Exception ex) {
        }
        this.activeSound = -1;
    }

    /**
     * Stop all players
     */
    public final void stopAll() {
        // Each player's exceptions are swallowed, so one failing player does not stop the rest
        // from being stopped.
        for (int i = players.length - 1; i >= 0; i--) {
            if (players[i] != null) {
                try {
                    players[i].stop();

                    if (ConfigLoader.flagSeventyNine) {
                        players[i].deallocate();
                    }
                } catch (Exception ex) {
                }
            }
        }
        this.activeSound = -1;
    }

    /**
     * Restarts the last requested sound with the loop count saved by the last play call.
     */
    public final void replay() {
        play(currentSound, this.loopCount);
    }

    /**
     * Stops the currently playing player IF active
     */

    public final void stopActive() {
        // Unlike stopSound, this leaves activeSound set.
        try {
            if (activeSound >= 0 && players[activeSound] != null) {
                players[activeSound].stop();

                if (ConfigLoader.flagSeventyNine) {
                    players[activeSound].deallocate();
                }
            }
        } catch (Exception ex) {
        }
    }

    public final void playerUpdate(Player player, String s, Object obj) {

    }

}
