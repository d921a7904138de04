/*
 * Drives the C.I.T quiz, the shared QuizScreen in quiz, through its levels in name order; each
 * test picks up the state the one before left. Slot q[i] holds the bank row, the option columns
 * and, last, the position among them of the right column. The helpers answer, pick and hint act on
 * the question shown, which is q[questionIndex - 1]. rightOption works out the right position from
 * the bank, or for an IRS2 row from the option chosen before.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** C.I.T, in this order: the question building, level 1 to a pass, level 2 to a failure, time up,
 * the continue menu, the in-game menu's pause, the IRS pairs with hints, and a game continued after level 5. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuizTest {

    static QuizScreen quiz;

    @BeforeClass
    public static void startAtTheMainMenu() {
        Game.start();
        Game.toMainMenu(Game.SOFT_RIGHT);
        Config2.holdLimit = 1; // the feedback holds one frame and the frames come quicker: answers go quicker
        Game.screen(1).settings.frameDelay = 10;
        quiz = ((MenuScreen) Game.screen(1)).triviaGame;
    }

    /** Each level, many times: every bank row once, its right option shown, a pair's second row after its first, Q rows numbered once */
    @Test(timeout = 10000)
    public void a_questionsUseEveryRowOnceWithTheirRightOption() {
        // A separate screen builds the questions, so the shared quiz is left as it is.
        QuizScreen builder = new QuizScreen((MenuScreen) Game.screen(1));
        MapLoader bank = new MapLoader();
        for (int level = 0; level < 5; level++) {
            // Each level's bank is loaded from 0x4000 plus 1024 times the level.
            bank.load(0x4000 + (level << 10));
            for (int n = 0; n < 10; n++) {
                QuizScreen.level = level;
                builder.configureLevel();
                builder.buildQuestions();
                // The 20 slots must use the 20 rows each once.
                boolean[] seen = new boolean[20];
                for (int slot = 0; slot < 20; slot++) {
                    int[] question = QuizScreen.q[slot];
                    int row = question[0];
                    assertFalse("row " + row + " twice", seen[row]);
                    seen[row] = true;
                    String type = cell(bank, row, 6);
                    // A row whose type ends in 2 needs the row before it, its first half, already
                    // placed.
                    assertTrue(type + " before its first row", !type.endsWith("2") || seen[row - 1]);
                    int right = Integer.parseInt(cell(bank, row, 5));
                    // Column 5 names the right column; the last entry of the slot gives its
                    // position, which must hold that column.
                    assertEquals(right, question[question[QuizScreen.optionCount + 1]]);
                    int columns = 0;
                    for (int i = 1; i <= QuizScreen.optionCount; i++) {
                        columns |= 1 << question[i];
                    }
                    // Masking with 30 keeps bits 1 to 4, so the columns must be distinct and
                    // within 1 to 4: columns 2, 3, 1 give 14, three bits.
                    assertEquals(QuizScreen.optionCount, Integer.bitCount(columns & 30));
                    if (type.equals("Q")) {
                        // The builder's bank appends a space and the slot number to a Q row's
                        // right text.
                        assertEquals(cell(bank, row, right) + " " + (slot + 1), cell(builder.questionBank, row, right));
                    }
                }
            }
        }
    }

    @Test
    public void b_levelOneAnsweredToAPass() {
        Game.play(3);
        Game.passLevelPanel();
        assertEquals(0, quiz.state2);
        Game.key(Game.FIRE);
        int wrong = 0;
        while (quiz.state2 == 1) {
            // The first four questions that are not IRS1 are answered wrong, all others right.
            boolean right = wrong == 4 || type().equals("IRS1");
            answer(right);
            wrong += right ? 0 : 1;
        }
        assertEquals(3, quiz.state2);
        Game.passLevelEndPage();
        // 16 right answers at 5 points each give 80.
        assertEquals(80, quiz.correctCount);
        assertTrue(quiz.buildScoreText().indexOf("\"B+\"") > 0);
        assertEquals(1, QuizScreen.level);
        Game.key(Game.FIRE);
        assertTrue(Config2.panelsShown);
        // Zeroed, then loaded, to show the pass was saved to the store.
        Config2.triviaLevelsDone = 0;
        Game.canvas.config.loadProgress();
        assertEquals(1, Config2.triviaLevelsDone);
    }

    @Test
    public void c_levelTwoFailsOnTheSeventhWrongAnswerAndIsRetried() {
        Game.passLevelPanel();
        // Level 2 shows 3 options.
        assertEquals(3, QuizScreen.optionCount);
        Game.sleep(1200);
        // Below 180 after 1.2 s, so the clock is running.
        assertTrue(QuizScreen.elapsedSeconds < 180);
        while (quiz.state2 == 1) {
            answer(false);
        }
        assertEquals(4, quiz.state2);
        // Questions asked minus right answers gives the wrong ones: the seventh ends the level.
        assertEquals(7, quiz.questionIndex - quiz.correctCount / 5);
        Game.waitDialog();
        Game.key(Game.SOFT_LEFT);
        // The retry starts from the first question with no score.
        assertEquals(1, quiz.questionIndex);
        assertEquals(0, quiz.correctCount);
        Game.passLevelPanel();
        assertEquals(1, quiz.state2);
    }

    @Test
    public void d_timeUpAlsoWhenTheClockSkippedPastZero() {
        // Moves the start 2 s past the limit, so the clock skips zero rather than landing on it.
        Game.run(() -> QuizScreen.startTime = System.currentTimeMillis() - (QuizScreen.timeLimit + 2) * 1000L);
        Game.waitFor(() -> quiz.state2 == 2, 2000);
        // The seconds left stop at 0 and do not go negative.
        assertEquals(0, quiz.secondsLeft);
        Game.waitDialog();
        Game.key(Game.FIRE);
        // FIRE on the time-up dialog leads to the failed state and its retry dialog.
        assertEquals(4, quiz.state2);
        Game.waitDialog();
        Game.key(Game.SOFT_LEFT);
        Game.passLevelPanel();
    }

    @Test
    public void e_continueMenuSpendsAStarOnMoreTimeOrAHint() {
        QuizScreen.starCount = 2;
        Game.key(Game.SOFT_RIGHT);
        // With stars left, SOFT_RIGHT opens the continue menu, state 6.
        assertEquals(6, quiz.state2);
        long left = QuizScreen.elapsedSeconds;
        Game.sleep(1500);
        Game.waitDialog();
        Game.key(Game.RIGHT);
        // RIGHT then FIRE buys more time: one star is spent and the clock gains at least 29 s over
        // its value before the wait.
        Game.key(Game.FIRE);
        assertEquals(1, quiz.state2);
        assertEquals(1, QuizScreen.starCount);
        assertTrue(QuizScreen.elapsedSeconds >= left + 29);
        answer(true);

        hint();
        assertEquals(0, QuizScreen.starCount);
        int score = quiz.correctCount;
        answer(true);
        // A right answer after a hint still scores the full 5.
        assertEquals(score + 5, quiz.correctCount);
    }

    @Test
    public void f_theInGameMenuHoldsTheClock() {
        long left = QuizScreen.elapsedSeconds;
        Game.key(Game.SOFT_LEFT);
        assertTrue(MenuScreen.modalOpen);
        Game.sleep(2500);
        Game.key(Game.FIRE);
        assertFalse(MenuScreen.modalOpen);
        // The clock loses at most a second over 2.5 s with the menu open.
        assertTrue(QuizScreen.elapsedSeconds >= left - 1);
    }

    /** IRS2 is right with the option chosen for IRS1, also when a hint took an option from either */
    @Test
    public void g_irsPairsJudgeTheRememberedOptionAfterHints() {
        int first = 0;
        // Finds the first IRS1 row; its IRS2 row is the next one.
        while (!cell(quiz.questionBank, first, 6).equals("IRS1")) {
            first++;
        }
        int[][] cases = {{1, 1, 0}, {0, 2, 1}, {0, 0, 1}}; // hint on IRS1, option chosen there, hint on IRS2
        for (int i = 0; i < cases.length; i++) {
            int row = first;
            Game.run(() -> {
                // q[questionIndex] is the next question, so answering the current one shows the
                // IRS1 row next, then its IRS2 row; each gets columns 2, 3, 1 with the right one
                // in position 3.
                QuizScreen.q[quiz.questionIndex] = new int[] {row, 2, 3, 1, 3};
                QuizScreen.q[quiz.questionIndex + 1] = new int[] {row + 1, 2, 3, 1, 3};
            });
            answer(true);
            QuizScreen.starCount = 2;
            if (cases[i][0] == 1) {
                hint();
            }
            // The text is kept because a hint on IRS2 may change where it shows.
            String chosen = quiz.optionTexts[cases[i][1]];
            pick(cases[i][1]);
            if (cases[i][2] == 1) {
                hint();
            }
            int score = quiz.correctCount;
            int index = 0;
            while (!quiz.optionTexts[index].equals(chosen)) {
                index++;
            }
            // The remembered option must still be shown after the hints.
            assertTrue(index < visible());
            pick(index);
            assertEquals(score + 5, quiz.correctCount);
        }
    }

    /** After level 5 the saved level is 5: continuing the game plays the last level again */
    @Test
    public void h_aGameContinuedAfterLevelFivePlaysTheLastLevel() {
        Game.run(() -> {
            QuizScreen.level = 4;
            // Restarts level 5 and jumps to its last question with 95 points.
            quiz.startLevel();
            quiz.correctCount = 95;
            quiz.questionIndex = 19;
            quiz.showQuestion();
        });
        answer(true);
        // One more right answer passes the level and saves 5 levels done.
        assertEquals(3, quiz.state2);
        assertEquals(5, Config2.triviaLevelsDone);
        Game.passLevelEndPage();
        Game.key(Game.FIRE);
        Game.waitFor(() -> Game.state() == 2, 3000);
        Game.canvas.config.saveProgress();
        Game.key(Game.SOFT_RIGHT);
        Game.play(3);
        Game.waitFor(() -> GameMenuScreen.mode == 8, 3000);
        Game.key(Game.SOFT_LEFT);
        Game.passLevelPanel();
        // A saved 5 still continues at level index 4, with its 4 options.
        assertEquals(4, QuizScreen.level);
        assertEquals(4, QuizScreen.optionCount);
        assertEquals(1, quiz.state2);
    }

    /** Answers the shown question with its right option, or with another one */
    static void answer(boolean right) {
        // Waits until no animation runs and no answer is pending.
        Game.waitFor(() -> !Config2.isActive && !quiz.pendingAnswer, 3000);
        int pick = rightOption();
        // A wrong pick is the next position after the right one, wrapping over the shown options.
        pick(right ? pick : (pick + 1) % visible());
    }

    /** Moves the selection to that option and answers with it */
    static void pick(int option) {
        // At most four DOWN presses, each pressed and released, reach any option.
        for (int i = 0; i < 4 && QuizScreen.selection != option; i++) {
            Game.hold(Game.DOWN, true);
            Game.hold(Game.DOWN, false);
        }
        Game.key(Game.FIRE);
        Game.waitFor(() -> !quiz.pendingAnswer, 3000);
    }

    /** Spends a star on removing a wrong option: the first one other than the right one */
    static void hint() {
        Game.key(Game.SOFT_RIGHT);
        Game.waitDialog();
        // This Random returns 0, 1, 2 and so on modulo the bound, so the hint removes a fixed
        // option; a real one is put back afterwards.
        quiz.random = new Random() {
            int next;

            public int nextInt(int bound) {
                return next++ % bound;
            }
        };
        Game.key(Game.FIRE);
        quiz.random = new Random();
        assertTrue(quiz.hasHint);
        Game.waitFor(() -> quiz.state2 == 1 && !Config2.isActive, 3000);
    }

    /** Place of the right option among those shown: the bank's right text, or for IRS2 the option chosen for IRS1 */
    static int rightOption() {
        // questionIndex already points past the question shown.
        int row = QuizScreen.q[quiz.questionIndex - 1][0];
        if (type().equals("IRS2")) {
            // For IRS2 the right position is the option chosen for IRS1.
            return QuizScreen.lastAnswer;
        }
        String right = cell(quiz.questionBank, row, Integer.parseInt(cell(quiz.questionBank, row, 5)));
        for (int i = 0; i < visible(); i++) {
            if (quiz.optionTexts[i].equals(right)) {
                return i;
            }
        }
        throw new AssertionError("right option not shown: " + right);
    }

    static int visible() {
        // A hint hides one option.
        return quiz.hasHint ? QuizScreen.optionCount - 1 : QuizScreen.optionCount;
    }

    static String type() {
        return quiz.typeOf(QuizScreen.q[quiz.questionIndex - 1][0]);
    }

    static String cell(MapLoader bank, int row, int column) {
        // Only the cell's first entry is read, as bytes decoded with the platform charset.
        ByteBuffer entry = bank.cells[row][column].entries[0];
        return new String(entry.bytes, 0, entry.size);
    }
}
