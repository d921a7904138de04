/*
 * Runs the in-game menu and the MIDlet pause over Rancho Run, started once in the class setup. The
 * tests share its static MenuScreen flags and run in name order. Test a leaves the game running, b
 * suspends and resumes the whole MIDlet, and c leaves the game for the game select. In the list,
 * the first item resumes and an UP from it wraps to the main-menu item.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The in-game menu over a running game (Rancho Run), and the MIDlet paused and resumed, in this order.
 * Level 1 shows its controls after the level panel: fire goes on to the road. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest {

    @BeforeClass
    public static void startRanchoRun() {
        Game.start();
        Game.toMainMenu(Game.SOFT_LEFT);
        Game.play(1);
        Game.passLevelPanel();
        Game.key(Game.FIRE);
        // Waits up to 2 s for config.state to reach 0 before any test sends keys.
        Game.waitFor(() -> Game.canvas.config.state == 0, 2000);
    }

    @Test
    public void a_menuItemsSoundHelpRestartResume() {
        // Screen 1 hosts the game; messageId is read from this instance.
        MenuScreen host = (MenuScreen) Game.screen(1);
        Game.key(Game.SOFT_LEFT);
        // SOFT_LEFT both opens the modal menu and suspends the game behind it.
        assertTrue(MenuScreen.modalOpen && MenuScreen.suspended);
        Game.key(Game.DOWN);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        // Two DOWNs reach Sound, and one FIRE clears the player flag and sets Config2.soundOff
        // together; the cursor stays, so the next FIRE turns it back on.
        assertFalse(SoundPlayer.soundEnabled);
        assertTrue(Config2.soundOff);
        Game.key(Game.FIRE);
        assertTrue(SoundPlayer.soundEnabled);
        assertFalse(Config2.soundOff);

        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        assertEquals(4, MenuScreen.subState);
        // Help is one below Sound and shows message 85 in sub-state 4.
        assertEquals(85, host.messageId);
        Game.key(Game.DOWN);
        assertTrue(Game.canvas.renderer.scrollOffset < 0);
        Game.key(Game.SOFT_RIGHT);
        assertEquals(0, MenuScreen.subState);

        Game.key(Game.UP);
        // Two UPs from Help land on Restart.
        Game.key(Game.UP);
        Game.key(Game.FIRE);
        assertEquals(7, MenuScreen.subState);
        Game.waitDialog();
        // Declining returns to the list with the cursor still on Restart, so the next FIRE asks
        // again.
        Game.key(Game.SOFT_RIGHT);
        assertEquals(0, MenuScreen.subState);
        Game.key(Game.FIRE);
        Game.waitDialog();
        Game.key(Game.SOFT_LEFT);
        assertFalse(MenuScreen.modalOpen);
        // Confirming closes the menu and shows the level panel again.
        assertTrue(Config2.panelsShown);
        Game.passLevelPanel();

        Game.key(Game.SOFT_LEFT);
        // FIRE on the first item resumes.
        Game.key(Game.FIRE);
        assertFalse(MenuScreen.modalOpen || MenuScreen.suspended);
    }

    @Test
    public void b_pauseStopsTheGameBehindTheMenuUntilResumed() {
        Game.pause(true);
        assertTrue(MenuScreen.modalOpen && MenuScreen.suspended);
        // A paused MIDlet opens the menu and sets the state manager's deadline to -1.
        assertEquals(-1L, Game.get(Game.canvas.stateManager, "deadline"));
        Game.pause(false);
        // Gives the resumed MIDlet time to set the deadline again.
        Game.sleep(200);
        // Resuming the MIDlet leaves the menu open; only the Resume item closes it.
        assertTrue(MenuScreen.modalOpen);
        assertTrue((Long) Game.get(Game.canvas.stateManager, "deadline") >= 0);
        Game.key(Game.FIRE);
        assertFalse(MenuScreen.modalOpen || MenuScreen.suspended);
    }

    @Test
    public void c_mainMenuAsksThenLeavesToTheGameSelectWithMusic() {
        Game.key(Game.SOFT_LEFT);
        // UP from the first item wraps to the main-menu item, sub-state 6.
        Game.key(Game.UP);
        Game.key(Game.FIRE);
        assertEquals(6, MenuScreen.subState);
        Game.waitDialog();
        Game.key(Game.SOFT_LEFT);
        // Confirming leaves for the game select, mode 6, with the music playing.
        Game.waitFor(() -> Game.state() == 2 && GameMenuScreen.mode == 6, 3000);
        assertTrue(SoundPlayer.soundPlaying);
    }
}
