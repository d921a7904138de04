/*
 * Plays Love Phool, started once through a descriptor with Play going straight to it. Every test
 * and helper works on the single GameScreen held in phool. Tests set its fields inside Game.run
 * and then press keys or call update. NAME_ASCENDING keeps the order: a wins level 1 and starts
 * level 2, b and c test the rules on that level, d loses it, and e wins the last level from a
 * saved record. Keys '1' to '6' throw at the six windows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Love Phool: a level won to its score table and the next level, the last level won, a level lost on time; the outcome and round rules. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PhoolTest {

    /**
     * The action game taken from the host screen, shared by all tests and helpers.
     */
    static GameScreen phool;

    @BeforeClass
    public static void startLovePhool() {
        Game.start("--propertiesjad", Game.jad(0, 0, 1));
        Game.toMainMenu(Game.SOFT_RIGHT);
        Game.key(Game.FIRE);
        // With this descriptor, FIRE on Play opens the game directly and shows its panels.
        Game.waitFor(() -> Game.state() == 1 && Config2.panelsShown, 5000);
        phool = ((MenuScreen) Game.screen(1)).actionGame;
    }

    @Test
    public void a_hittingPiaFillsTheMeterToAWinThenTheScoreTableAndLevel2() {
        assertEquals(3, MenuScreen.activeMenu);
        Game.sleep(1000);
        Game.passLevelPanel();
        // After the panel the game waits in state 4; FIRE starts the level and its clock.
        assertEquals(4, phool.state);
        Game.sleep(1000);
        Game.key(Game.FIRE);
        assertClockFull(0);
        winRound();
        Game.passLevelEndPage();
        assertEquals(2, phool.phase);
        Game.sleep(100);
        // The score is whole seconds left times 10: 42,500 ms gives 42, then 420.
        assertEquals(phool.timeRemaining / 1000 * 10, phool.totalScore);
        Game.key(Game.FIRE);
        // Level is zero-based, so 1 is the second level, and one level counts as done.
        assertEquals(1, Config2.level);
        assertEquals(1, Config2.bonusLevelsDone);
        assertTrue(Config2.panelsShown);
        Game.sleep(1000);
        Game.passLevelPanel();
        assertClockFull(1);
        // Level 2 starts its meter from delayTable[1]; the minus one allows a step of drain before
        // the check.
        assertTrue(phool.progress >= GameConfig.delayTable[1] - 1);
    }

    @Test
    public void b_eachLevelRollsTheSixOutcomesByItsTablesAndAHitAppliesThem() {
        int[][] count = new int[5][6];
        Game.run(() -> {
            int level = Config2.level;
            // The loop runs through all five levels and the old level is restored afterwards;
            // outcome is set to -1 before each roll, so a roll that left it unset would fail on
            // the array index.
            for (Config2.level = 0; Config2.level < 5; Config2.level++) {
                for (int i = 0; i < 5000; i++) {
                    phool.outcome = -1;
                    phool.rollOutcome();
                    count[Config2.level][phool.outcome]++;
                }
            }
            Config2.level = level;
        });
        for (int level = 0; level < 5; level++) {
            int[] chance = {GameConfig.scoreTable[level], GameConfig.spawnTable[level], GameConfig.bonusTable[level],
                    GameConfig.decayTable[level], GameConfig.hitTable[level], GameConfig.missTable[level]};
            for (int outcome = 0; outcome < 6; outcome++) {
                // 5000 rolls divided by 50 gives a percentage, which must be within 3 of the
                // table: a 20 expects about 1000 rolls.
                assertEquals(chance[outcome], count[level][outcome] / 50.0, 3);
            }
        }
        // With the meter at 50: outcome 0 adds 10 (60), outcome 1 takes 20 (30) and stops at 0
        // from 10, outcome 3 takes the flowers from 3 to 6, outcome 2 takes them to 0, and
        // outcomes 4 and 5 take or add 5 s to the 50 s.
        assertEquals(60, resolve(0, true, 50).progress);
        assertEquals(30, resolve(1, true, 50).progress);
        assertEquals(0, resolve(1, true, 10).progress);
        assertEquals(6, resolve(3, true, 50).lives);
        assertEquals(1, phool.hitCount);
        assertEquals(0, resolve(2, true, 50).lives);
        assertEquals(1, phool.missCount);
        assertEquals(45000, resolve(4, true, 50).timeRemaining);
        assertEquals(55000, resolve(5, true, 50).timeRemaining);
        // A throw at another window changes neither meter nor flowers and puts the window back in
        // state 0.
        GameScreen missed = resolve(0, false, 50);
        assertEquals(50, missed.progress);
        assertEquals(3, missed.lives);
        assertEquals(0, missed.state);
    }

    @Test
    public void c_aThrowCostsAFlowerOncePerWindowFlowersGrowBackAndTheMeterDrains() {
        Game.run(() -> {
            // Opens a window with the turn not yet counted, long timers, 2 flowers and the meter
            // at 50.
            phool.state = 1;
            phool.turnCounted = false;
            phool.phaseTimer = 60000;
            phool.frameTicks = -60000;
            phool.lives = 2;
            phool.progress = 50;
        });
        // The throw at the selected window costs one flower.
        Game.key('1' + phool.selected);
        assertEquals(1, phool.lives);
        Game.waitFor(() -> !phool.hitPending, 3000);
        // A second throw in the same window, at another window, costs nothing and sets no hit.
        Game.key('1' + (phool.selected + 1) % 6);
        assertEquals(1, phool.lives);
        assertFalse(phool.hitPending);
        Game.sleep(2200);
        // About 2.2 s drains the meter by one or two points.
        assertTrue(phool.progress == 49 || phool.progress == 48);
        Game.run(() -> {
            phool.lives = 0;
            phool.turnCounted = false;
            phool.pendingAction = -1;
        });
        Game.key('1');
        // With no flowers the throw is refused and pendingAction stays -1.
        assertEquals(-1, phool.pendingAction);
        // Putting frameTicks at the regrowth threshold makes one flower grow back within the next
        // 100 ms.
        Game.run(() -> phool.frameTicks = GameConfig.lifeRegenTable[1]);
        Game.sleep(100);
        assertEquals(1, phool.lives);
    }

    @Test
    public void d_timeRunningOutLosesTheLevelTheLeftSoftKeyRetriesTheRightOneLeaves() {
        Game.run(() -> phool.timeRemaining = 100);
        // With 100 ms left the level is lost: state 3, phase 1.
        Game.waitFor(() -> phool.state == 3 && phool.phase == 1, 2000);
        Game.sleep(1000);
        // SOFT_LEFT retries the same level with a full clock and 6 flowers.
        Game.key(Game.SOFT_LEFT);
        assertEquals(0, Config2.mode);
        assertClockFull(1);
        assertEquals(6, phool.lives);
        Game.run(() -> phool.timeRemaining = 100);
        Game.waitFor(() -> phool.state == 3 && phool.phase == 1, 2000);
        Game.key(Game.SOFT_RIGHT);
        Game.waitFor(() -> Game.state() == 2 && GameMenuScreen.mode == 6, 3000);
        // Leaving after a loss keeps one level done.
        assertEquals(1, Config2.bonusLevelsDone);
    }

    @Test
    public void e_winningTheLastLevelShowsTheCompletePanelThenTheGameSelect() {
        // Record 1 holds three 4-byte ints, as ProgressTest reads it; the last one, the action
        // game, holds 4.
        Game.canvas.saveRecord(1, new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4});
        Game.key(Game.FIRE);
        Game.waitFor(() -> GameMenuScreen.mode == 8, 3000);
        // The continue prompt's SOFT_LEFT resumes at the saved level, index 4, the last one.
        Game.key(Game.SOFT_LEFT);
        Game.passLevelPanel();
        assertEquals(4, Config2.level);
        winRound();
        Game.passLevelEndPage();
        Game.key(Game.FIRE);
        // State 5 is the game-complete panel.
        assertEquals(5, phool.state);
        Game.key(Game.FIRE);
        Game.waitFor(() -> Game.state() == 2 && GameMenuScreen.mode == 6, 3000);
        assertEquals(4, Config2.bonusLevelsDone);
    }

    /** The level clock runs from its full time once the level is under way */
    static void assertClockFull(int level) {
        Game.waitFor(() -> phool.state == 1, 2000);
        Game.sleep(200);
        // Allows 600 ms for the time spent reaching state 1 and sleeping.
        assertEquals(GameConfig.timeTable[level], phool.timeRemaining, 600);
    }

    /** Pia shows with the meter at 99: a throw at her window wins the level */
    static void winRound() {
        Game.run(() -> {
            phool.progress = 99;
            phool.phaseTimer = 1500;
            // Outcome 0 adds 10, which takes the meter from 99 past the top.
            phool.outcome = 0;
        });
        Game.key('1' + phool.selected);
        Game.waitFor(() -> phool.state == 3, 4000);
    }

    /** A window closing after a throw at it (hit) or at another one, with that meter, 50 s left and 3 flowers */
    static GameScreen resolve(int outcome, boolean hit, int progress) {
        Game.run(() -> {
            phool.state = 2;
            phool.outcome = outcome;
            // 17 plus a window number is the pending throw; a miss uses the next window, wrapping
            // at 6.
            phool.pendingAction = 17 + (hit ? phool.selected : (phool.selected + 1) % 6);
            phool.progress = progress;
            phool.timeRemaining = 50000;
            phool.lives = 3;
            // update runs here inside Game.run, so the window resolves at once.
            phool.update();
        });
        return phool;
    }
}
