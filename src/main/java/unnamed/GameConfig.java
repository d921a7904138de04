package unnamed;

/**
 * Love Phool's tuning tables, one entry per level 0..4 (GameScreen).
 * Outcomes of a window (GameScreen.rollOutcome): 0 meter up by progressGainTable, 1 meter -20,
 * 2 flowers emptied, 3 flowers refilled, 4 time -5 s, 5 time +5 s.
 * Regions are {x, y, w, h} in R.id.SPRITE_BALL (196 x 100).
 */
public interface GameConfig {

    /** Milliseconds a window stays open: {least, most} */
    int[][] levelRanges = {{2000, 2600}, {1800, 2400}, {1600, 2200}, {1400, 2000}, {1200, 1800}};
    /** Level clock in milliseconds (a multiple of 1000) */
    int[] timeTable = {100000, 100000, 95000, 95000, 95000};
    /** Meter at the start of a level (the level is won at 100) */
    int[] delayTable = {30, 25, 20, 20, 15};

    /** Chances in % of outcome 1, 0, 3, 2, 4 and 5, in this order (each level sums to 100) */
    byte[] spawnTable = {12, 15, 18, 21, 24};
    int[] scoreTable = {50, 47, 44, 41, 38};
    int[] decayTable = {10, 9, 8, 7, 6};
    int[] bonusTable = {10, 11, 12, 13, 14};
    int[] hitTable = {12, 12, 12, 13, 14};
    int[] missTable = {6, 6, 6, 5, 4};

    /** Meter gained by outcome 0 */
    int[] progressGainTable = {10, 10, 10, 10, 10};
    /** Meter lost every 2 seconds */
    int[] progressDrainTable = {1, 1, 1, 1, 1};
    /** Milliseconds to get one flower back (6 at most) */
    int[] lifeRegenTable = {2000, 2500, 3000, 3500, 4000};

    /** Figure in an open window, by outcome 0..5; row 6: outcome 1 once hit */
    int[][] weaponStats = {{0, 0, 28, 28}, {28, 0, 28, 28}, {56, 0, 28, 28}, {84, 0, 28, 28},
            {112, 0, 28, 28}, {140, 0, 28, 28}, {168, 0, 28, 28}};
    /** Outcome 1 hit, 7 frames: {x, y, w, h, dx, dy}, dx, dy from the figure's top left */
    int[][] sizeA = {{0, 28, 28, 28, 0, 0}, {28, 28, 28, 28, -2, 0}, {56, 28, 28, 28, 2, 0},
            {84, 28, 28, 28, -2, 0}, {112, 28, 28, 28, 2, 0}, {140, 28, 28, 28, -1, 0}, {168, 28, 28, 28, 0, 0}};
    /** Outcome 2 hit, 7 frames: {x, y, w, h, dx, dy} */
    int[][] sizeB = {{0, 56, 28, 28, 0, 0}, {28, 56, 28, 28, 0, -2}, {56, 56, 28, 28, 0, -4},
            {84, 56, 28, 28, 0, -2}, {112, 56, 28, 28, 0, 0}, {140, 56, 28, 28, 0, -2}, {168, 56, 28, 28, 0, 0}};
    /** Rising marks of outcome 0 (meter up), 4 (time -5 s), 3 (flowers refilled), 5 (time +5 s) */
    int[] sizeC = {0, 84, 16, 16};
    int[] sizeD = {16, 84, 16, 16};
    int[] sizeE = {32, 84, 16, 16};
    int[] sizeF = {48, 84, 16, 16};
}
