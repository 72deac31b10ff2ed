/*
 * Runs in its own class, so the options store is still absent when it starts; exit stores the
 * options as three bytes and ends the midlet's thread.
 */
package unnamed;

import static org.junit.Assert.*;

import com.veldator.sudokuXmas.GameMIDlet;
import org.junit.Test;
import org.microemu.MIDletBridge;

// exit
public class ExitTest extends Phone {

  @Test
  public void exitSavesTheOptionsAndEndsTheMidlet() throws Exception {
    assertFalse(GameMIDlet.recordStoreExists("sudokuOption"));
    choose(3);
    await(() -> !midlet.thread.isAlive() && MIDletBridge.getCurrentMIDlet() != midlet);
    assertArrayEquals(new byte[]{1, 0, 1}, record("sudokuOption"));
  }
}
