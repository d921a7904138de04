/*
 * Writes the three games' levels to record 1 of the "ThreeIdiots" store and reads them back both
 * through the config and straight from the store. The same saved levels then drive the continue
 * prompt of game 1. That prompt is answered once with SOFT_LEFT to continue and once with
 * SOFT_RIGHT to start over.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The levels reached go to the record store and come back; the continue prompt, answered both ways. */
public class ProgressTest {

    @Test
    public void savedLevelsAreReadBackAndTheContinuePromptUsesThem() throws Exception {
        Game.start();
        Game.toMainMenu(Game.SOFT_RIGHT);
        Config2.triviaLevelsDone = 1;
        Config2.racingLevelsDone = 2;
        Game.canvas.config.saveProgress();
        // Record 1 holds the trivia, racing and action levels in this order.
        assertArrayEquals(new int[] {1, 2, 0}, storedLevels());
        // Zeroed before loading, so the values must come from the store.
        Config2.triviaLevelsDone = 0;
        Config2.racingLevelsDone = 0;
        Game.canvas.config.loadProgress();
        assertEquals(1, Config2.triviaLevelsDone);
        assertEquals(2, Config2.racingLevelsDone);

        Game.play(1);
        Game.waitFor(() -> GameMenuScreen.mode == 8, 3000);
        Game.key(Game.SOFT_LEFT);
        Game.waitFor(() -> Game.state() == 1 && Config2.panelsShown, 3000);
        // Continuing game 1 starts at its saved level, 2.
        assertEquals(2, Config2.level);

        Game.passLevelPanel();
        Game.key(Game.SOFT_LEFT);
        // UP from the first item of the in-game menu wraps to the main-menu item.
        Game.key(Game.UP);
        Game.key(Game.FIRE);
        Game.waitDialog();
        Game.key(Game.SOFT_LEFT);
        Game.waitFor(() -> Game.state() == 2 && GameMenuScreen.mode == 6, 3000);
        Game.key(Game.FIRE);
        Game.waitFor(() -> GameMenuScreen.mode == 8, 3000);
        Game.key(Game.SOFT_RIGHT);
        Game.waitFor(() -> Game.state() == 1 && Config2.panelsShown, 3000);
        // SOFT_RIGHT starts over at level 0 and also writes 0 for this game to the store.
        assertEquals(0, Config2.level);
        assertArrayEquals(new int[] {1, 0, 0}, storedLevels());
    }

    /** The trivia, racing and action levels as record 1 of the store holds them */
    private static int[] storedLevels() throws IOException, javax.microedition.rms.RecordStoreException {
        // false keeps a missing store from being created, so the read fails instead.
        RecordStore store = RecordStore.openRecordStore("ThreeIdiots", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        // The record's bytes were read before the store was closed; readInt reads each int as 4
        // big-endian bytes.
        return new int[] {in.readInt(), in.readInt(), in.readInt()};
    }
}
