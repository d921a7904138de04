/*
 * Drives the main menu of one shared MIDlet through key presses and checks static menu and sound
 * fields after each press. The MIDlet starts once in the class setup. NAME_ASCENDING runs the
 * tests in order, and each test begins where the one before stopped: a leaves the cursor on Sound,
 * b leaves it on Help, and c returns to the list for d. The last test ends the MIDlet itself.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import main.ThreeIdiotsMIDlet;

/** The main menu: cursor, Sound, Help, About and Exit, in this order on one MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    @BeforeClass
    public static void toMainMenu() {
        // Runs once for the class, so every test shares this MIDlet and its static fields.
        Game.start();
        Game.toMainMenu(Game.SOFT_LEFT);
    }

    @Test
    public void a_cursorWrapsAndSoundTogglesWithItsMarkAndMusic() {
        assertEquals(0, GameMenuScreen.mode);
        Game.key(Game.UP);
        // UP from the first item wraps to the last one, About at 4.
        assertEquals(4, GameMenuScreen.selected);
        Game.key(Game.DOWN);
        Game.key('8');
        // After these two keys the cursor must be on 2, the Sound item.
        assertEquals(2, GameMenuScreen.selected);
        Game.key(Game.FIRE);
        assertFalse(SoundPlayer.soundEnabled);
        assertFalse(SoundPlayer.soundPlaying);
        // Waits for the sound-off transition to end, or the next key would arrive mid-transition.
        Game.waitFor(() -> Config2.soundOff && !Config2.isTransitioning, 3000);
        // The '5' key on the same item brings the music back.
        Game.key('5');
        assertTrue(SoundPlayer.soundPlaying);
        Game.waitFor(() -> !Config2.soundOff && !Config2.isTransitioning, 3000);
    }

    @Test
    public void b_helpListOpensAPageThatScrollsAndGoesBack() {
        // messageId is read from this instance, while mode and selected are static.
        GameMenuScreen menu = (GameMenuScreen) Game.screen(2);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        Game.waitFor(() -> GameMenuScreen.mode == 3, 3000);
        Game.key(Game.UP);
        assertEquals(3, GameMenuScreen.selected);
        Game.key(Game.FIRE);
        // The page opened from the help list shows message 84; the in-game help in PauseTest shows
        // 85.
        assertEquals(84, menu.messageId);
        Game.key(Game.DOWN);
        // A negative offset means the page text has moved up.
        assertTrue(Game.canvas.renderer.scrollOffset < 0);
        Game.key(Game.UP);
        assertEquals(0, Game.canvas.renderer.scrollOffset);
        // The first SOFT_RIGHT closes only the page and stays in the help list; the second returns
        // to the main menu with the cursor still on Help, which test c depends on.
        Game.key(Game.SOFT_RIGHT);
        assertEquals(0, menu.subState);
        Game.key(Game.SOFT_RIGHT);
        assertEquals(0, GameMenuScreen.mode);
        assertEquals(3, GameMenuScreen.selected);
    }

    @Test
    public void c_aboutScrollsAndGoesBack() {
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        Game.waitFor(() -> GameMenuScreen.mode == 4, 3000);
        Game.key(Game.DOWN);
        assertTrue(Game.canvas.renderer.scrollOffset < 0);
        // About needs one SOFT_RIGHT to go back, where Help needed two.
        Game.key(Game.SOFT_RIGHT);
        assertEquals(0, GameMenuScreen.mode);
    }

    @Test
    public void d_exitAsksThenEndsWithSoundStoppedAndProgressSaved() throws Exception {
        Game.key(Game.SOFT_RIGHT);
        assertEquals(5, GameMenuScreen.mode);
        // Music stops while the exit prompt is shown.
        assertFalse(SoundPlayer.soundPlaying);
        Game.waitDialog();
        // SOFT_RIGHT declines and restarts the music.
        Game.key(Game.SOFT_RIGHT);
        assertEquals(0, GameMenuScreen.mode);
        assertTrue(SoundPlayer.soundPlaying);
        Game.key(Game.SOFT_RIGHT);
        Game.waitDialog();
        // Set just before confirming, so the save made on exit has a known value to check.
        Config2.bonusLevelsDone = 4;
        Game.key(Game.SOFT_LEFT);
        Game.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof ThreeIdiotsMIDlet), 3000);
        assertFalse(SoundPlayer.soundPlaying);
        // Game.get reads the canvas's "running" field by name.
        assertFalse((Boolean) Game.get(Game.canvas, "running"));
        // Cleared before loading, so a 4 can only come from the record store.
        Config2.bonusLevelsDone = 0;
        Game.canvas.config.loadProgress();
        assertEquals(4, Config2.bonusLevelsDone);
    }
}
