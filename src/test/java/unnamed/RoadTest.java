/*
 * Drives the racing game through the emulator harness. A one-time setup starts the MIDlet, passes
 * the title, the intro and the menus, and stores the road scene in a static field that every test
 * then reads and changes. Tests run in name order, a_ to e_, because each starts from the state
 * the last one left: a_ finishes level 0, b_ and c_ set scene fields and call tick or paint
 * directly inside Game.run, d_ lets fuel run out and retries, and e_ forces the last level. The
 * helpers page the level panel, put an obstacle under the car, check track bounds and read single
 * pixels.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Rancho Run: driving to the goal, crashing, running out of fuel; the spawning, collision and level rules. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RoadTest {

    static RoadScene road;

    @BeforeClass
    public static void startRanchoRun() {
        Game.start();
        Game.waitFor(() -> GameScreen2.phase == 2, 12000);
        Game.key(Game.SOFT_RIGHT);
        // Screen 0 is the title canvas; its animDone flag must be set before the '5' key reaches
        // the menu.
        Game.waitFor(() -> ((GameScreen2) StartTest.screen(0)).animDone, 10000);
        Game.key('5');
        Game.waitFor(() -> Game.state() == 2, 3000);
        Game.key(Game.FIRE);
        Game.waitFor(() -> GameMenuScreen.mode == 6, 3000);
        Game.key(Game.FIRE);
        Game.waitFor(() -> Game.state() == 1, 3000);
        Game.waitFor(() -> Config2.panelsShown, 3000);
        // Read only after state 1 and the panels appear, since screen 1 holds the racing scene
        // only from then on.
        road = ((MenuScreen) StartTest.screen(1)).racingGame;
    }

    @Test
    public void a_drivingToTheGoalShowsTheSummaryAndTheNextLevel() {
        assertEquals(2, MenuScreen.activeMenu);
        pageThroughLevelPanel();
        // The engine stays in state 11 until FIRE, and only then drives (state 0).
        assertEquals(11, road.game.engine.state);
        Game.key(Game.FIRE);
        assertEquals(0, road.game.engine.state);
        // With no enemies, nothing can crash the car during the drive.
        Game.run(() -> road.enemyCount = 0);
        Game.hold(Game.UP, true);
        Game.waitFor(() -> road.player.index == 14, 3000);
        // Jumping to 20 short of the goal lets the held UP key reach it well within the 5 s wait.
        Game.run(() -> road.distance = road.goalDistance - 20);
        Game.waitFor(() -> road.game.engine.state == 1, 5000);
        Game.hold(Game.UP, false);
        Game.passLevelEndPage();
        assertEquals(1, Config2.level);
        Game.key(Game.FIRE);
        // The finished level is counted only after FIRE on the summary, not when the level number
        // advances.
        assertEquals(1, Config2.racingLevelsDone);
        assertEquals(0, road.game.engine.state);
        assertTrue(Config2.panelsShown);
        pageThroughLevelPanel();
        assertEquals(0, road.game.engine.state);
        // Level 1's goal distance, set by the level that was just opened.
        assertEquals(12500, road.goalDistance);
    }

    @Test
    public void b_obstaclesAndEnemiesCrashTheCarWithTheAnimationAPuddleSlowsIt() {
        // A one-slot array, because the lambda cannot assign a local variable.
        Obstacle[] puddle = new Obstacle[1];
        Game.run(() -> {
            road.clearEnemies();
            road.fuel = 50;
            road.fuelTimer = 100000;
            // Speed index 8 before the puddle: after one tick it drops to 3 and the car stays
            // active.
            road.player.index = 8;
            puddle[0] = placeObstacle(1);
            road.tick();
            assertTrue(road.player.active);
            assertEquals(3, road.player.index);
            // The puddle is switched off so that the next tick meets only the rock.
            puddle[0].active = false;
            Obstacle rock = placeObstacle(0);
            road.tick();
            assertFalse(road.player.active);
            assertEquals(0, road.player.index);
            // Fuel starts at 50 with a large fuelTimer, and after the crash it reads 40, so the
            // crash itself costs 10.
            assertEquals(40, road.fuel);
            Image screen = Image.createImage(240, 320);
            road.paint(screen.getGraphics());
            // The crash animation is painted where the car is; one pixel inside it is checked.
            assertEquals(0xff6000, pixel(screen, road.player.rect.x + 5, road.player.rect.y + 15));
        });
        Game.waitFor(() -> road.player.active, 3000);
        // Once the car recovers, the obstacle it hit is gone.
        assertFalse(road.obstacles[road.crashIndex].active);
        Game.run(() -> {
            road.enemyCount = 1;
            road.spawnEnemies();
            road.enemies[0].rect.x = road.player.rect.x;
            // The enemy's bottom edge ends 10 px below the car's top, so the two overlap.
            road.enemies[0].rect.y = road.player.rect.y - road.enemies[0].rect.height + 10;
            road.tick();
            assertFalse(road.player.active);
        });
        Game.waitFor(() -> road.player.active, 3000);
    }

    @Test
    public void c_coinsObstaclesAndEnemiesAreSpawnedOnTheTrackAndCoinsRefuel() {
        Game.run(() -> {
            int goal = 0;
            // Goal distances must rise strictly over levels 0 to 4.
            for (int level = 0; level < 5; level++) {
                Config2.level = level;
                road.resetLevel();
                assertTrue(road.goalDistance > goal);
                goal = road.goalDistance;
                for (int i = 0; i < road.coinCount; i++) {
                    Rect coin = road.coins[i].rect;
                    assertEquals(road.coinImage.height, coin.height);
                    assertOnTrack(coin);
                    // Coins keep 500 units clear of both the start and the goal.
                    assertTrue(coin.y >= 500 && coin.y <= goal - 500);
                }
                for (int i = 0; i < road.obstacleCount; i++) {
                    Obstacle obstacle = road.obstacles[i];
                    assertOnTrack(obstacle.rect);
                    if (i > 0) {
                        assertTrue(obstacle.type != road.obstacles[i - 1].type);
                        // Consecutive obstacles change type and lie at least one screen height
                        // apart.
                        assertTrue(obstacle.rect.y >= road.obstacles[i - 1].rect.y + Config2.screenHeight);
                    }
                    assertTrue(obstacle.rect.y <= goal - 2 * Config2.screenHeight);
                }
                road.spawnEnemies();
                int lanes = 0;
                for (int i = 0; i < road.enemyCount; i++) {
                    SpriteSlot enemy = road.enemies[i];
                    assertOnTrack(enemy.rect);
                    assertTrue(enemy.rect.width <= road.trackWidth / 4);
                    // Each enemy's timer is its lane number, set here as a bit; if two share a
                    // lane, the bit count at the end falls below enemyCount.
                    lanes |= 1 << enemy.timer;
                    assertTrue(road.laneUsed[enemy.timer]);
                }
                assertEquals(road.enemyCount, Integer.bitCount(lanes));
            }
            Config2.level = 1;
            road.resetLevel();
            road.enemyCount = 0;
            road.fuel = 90;
            Obstacle coin = road.coins[0];
            coin.rect.x = road.player.rect.x;
            // World y is distance minus screen y, so the coin's bottom row lands one pixel onto
            // the car's top row.
            coin.rect.y = road.distance - (road.player.rect.y - coin.rect.height + 1);
            // Painting runs the pickup: the coin is switched off, and fuel goes from 90 to 100.
            road.paint(Image.createImage(240, 320).getGraphics());
            assertFalse(coin.active);
            assertEquals(100, road.fuel);
            assertTrue(road.collecting);
        });
    }

    @Test
    public void d_runningOutOfFuelEndsTheLevelAndLeftSoftKeyRetries() {
        Game.run(() -> {
            road.enemyCount = 0;
            road.clearEnemies();
            road.player.index = 0;
            // With speed index 0 and 2 fuel, the level ends in state 5 within the 4 s wait.
            road.fuel = 2;
        });
        Game.waitFor(() -> road.game.engine.state == 5, 4000);
        Game.waitFor(() -> !Config2.isActive, 2000);
        Game.key(Game.SOFT_LEFT);
        assertEquals(0, road.game.engine.state);
        // Retrying restores full fuel and reopens the level panel.
        assertEquals(100, road.fuel);
        assertTrue(Config2.panelsShown);
        pageThroughLevelPanel();
        assertEquals(0, road.game.engine.state);
    }

    @Test
    public void e_afterTheLastLevelTheFinalScreenShowsTheCarAndFireLeavesToTheGameSelect() {
        Game.run(() -> {
            Config2.level = 4;
            road.resetLevel();
            road.enemyCount = 0;
            // Level 4 is the last one; finishing it moves the engine to state 3 and the level to
            // 5.
            road.player.index = 14;
            road.distance = road.goalDistance - 20;
        });
        Game.hold(Game.UP, true);
        Game.waitFor(() -> road.game.engine.state == 3, 5000);
        Game.hold(Game.UP, false);
        assertEquals(5, Config2.level);
        Game.passLevelEndPage();
        Game.waitFor(() -> !Config2.isActive, 2000);
        Game.run(() -> {
            Image screen = Image.createImage(240, 320);
            road.paint(screen.getGraphics());
            assertEquals(0x20a0ff, pixel(screen, road.player.rect.x + 5, road.player.rect.y + 5));
        });
        Game.key(Game.FIRE);
        Game.waitFor(() -> Game.state() == 2, 3000);
        assertEquals(6, GameMenuScreen.mode);
    }

    /** Pages the level panel (LevelLayers) with fire until it is closed */
    static void pageThroughLevelPanel() {
        // At most six FIRE presses, stopping as soon as the panel closes; the assertion fails if
        // it is still open.
        for (int i = 0; i < 6 && Config2.panelsShown; i++) {
            Game.key(Game.FIRE);
        }
        assertFalse(Config2.panelsShown);
    }

    /** Makes obstacle number {@code type} one of that type (0 rock, 1 puddle) right under the player's car */
    static Obstacle placeObstacle(int type) {
        // The obstacle slot is picked by the type number, so the rock uses slot 0 and the puddle
        // slot 1.
        Obstacle obstacle = road.obstacles[type];
        Sprite image = type == 0 ? road.obstacleSmall : road.obstacleMedium;
        obstacle.type = type;
        obstacle.active = true;
        // A world y of distance minus the car's screen y puts the obstacle's top edge level with
        // the car's top.
        obstacle.rect.setBounds(road.player.rect.x, road.distance - road.player.rect.y, image.width, image.height);
        return obstacle;
    }

    static void assertOnTrack(Rect rect) {
        // The whole rectangle, both edges, must lie within trackLeft to trackLeft plus trackWidth.
        assertTrue(rect.x >= road.trackLeft && rect.x + rect.width <= road.trackLeft + road.trackWidth);
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The alpha byte is masked off so the value can be compared with plain RGB colours.
        return rgb[0] & 0xffffff;
    }
}
