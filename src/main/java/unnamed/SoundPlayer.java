/*
 * Keeps up to 12 sound players loaded from resources and plays one at a time. load turns a .wav,
 * .amr or .mid resource into a realized player in the next free slot and returns its index. play
 * and playLooped stop whatever is current before starting the requested slot, and currentPlayer
 * tracks that slot until stop clears it or getPlaying finds it has finished. releaseAll closes
 * every player and frees all slots.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {

  private static SoundPlayer instance;
  private boolean enabled = true;
  /**
   * Applied through VolumeControl on every play, on its 0-100 scale.
   */
  public static int volume = 60;
  private static Player[] players;
  private static int[] playerTypes;
  private static int loadedCount;
  private static int currentPlayer;

  private SoundPlayer() {
    players = new Player[12];
    playerTypes = new int[12];
    loadedCount = -1;
  }

  public static final SoundPlayer getInstance() {
    if (instance == null) {
      instance = new SoundPlayer();
    }
    return instance;
  }

  public final void play(int index) {
    playLooped(index, false, false);
  }

  public final void playLooped(int currentIndex, boolean bLoop, boolean bOptional) {
    if (currentIndex >= players.length || currentIndex == -1 || !enabled)
      return;
    // Optional sounds yield to a higher-numbered one still playing: with slot 5 playing, an
    // optional request for 3 is dropped, while a request for 7 stops 5 and starts 7.
    if (bOptional) {
      getPlaying();
      if (currentPlayer > currentIndex)
        return;
    }
    stop(currentPlayer);
    // Only slots filled by load carry type 2; any other slot does nothing here.
    switch (playerTypes[currentIndex]) {
      case 2: {
        VolumeControl vc;
        if ((vc = (VolumeControl) ((Controllable) players[currentIndex]).getControl("VolumeControl")) != null)
          vc.setLevel(volume);
        try {
          // A loop count of -1 repeats until the player is stopped.
          players[currentIndex].setLoopCount(bLoop ? -1 : 1);
          players[currentIndex].start();
          currentPlayer = currentIndex;
        } catch (MediaException e) {
          e.printStackTrace();
        }
      }
      break;
    }
  }

  public final void stop(int currentPlayerIndex) {
    if (currentPlayerIndex >= players.length || currentPlayerIndex == -1)
      return;
    switch (playerTypes[currentPlayerIndex]) {
      case 2: {
        try {
          players[currentPlayerIndex].stop();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      break;
    }
    // currentPlayer is cleared whichever slot was passed, even one that is not current.
    currentPlayer = -1;
  }

  public final int load(String name) {
    if (name == null)
      return -1;
    // Returns -1 when all 12 slots are taken, the extension is unsupported, the resource is
    // missing or player creation fails.
    if (loadedCount + 1 == players.length)
      return -1;
    String ext;
    if ((ext = name.substring(name.lastIndexOf('.')).toLowerCase()).equals(".wav") || ext.equals(".amr")
            || ext.equals(".mid")) {
      byte[] filedata;
      if ((filedata = ResourceManager.getInstance().getBytes(name)) == null)
        return -1;
      try {
        ByteArrayInputStream bais = new ByteArrayInputStream(filedata);
        Player p = ext.equals(".mid") ? Manager.createPlayer(bais, "audio/midi")
                : Manager.createPlayer(bais, "audio/" + ext.substring(1));
        // The player is realized at load time, so start does not have to do it.
        p.realize();
        players[++loadedCount] = p;
        playerTypes[loadedCount] = 2;
        return loadedCount;
      } catch (Exception e) {
        e.printStackTrace();
        return -1;
      }
    }
    return -1;
  }

  public final int getPlaying() {
    if (currentPlayer != -1)
      switch (playerTypes[currentPlayer]) {
        case 2:
          // A player that has finished or been stopped no longer reports STARTED, so its slot
          // stops counting as current.
          if (players[currentPlayer].getState() != Player.STARTED) {
            currentPlayer = -1;
            break;
          }
          break;
        default:
          break;
      }
    return currentPlayer;
  }

  public final void stopAll() {
    for (int x = 0; x <= loadedCount; ++x)
      stop(x);
  }

  private void closePlayer(int index) {
    switch (playerTypes[index]) {
      case 2:
        if (players[index] != null)
          players[index].close();
        break;
      default:
        break;
    }
  }

  public final void releaseAll() {
    for (int x = 0; x <= loadedCount; ++x)
      closePlayer(x);
    // The next load reuses slots starting from 0.
    loadedCount = -1;
  }

}
