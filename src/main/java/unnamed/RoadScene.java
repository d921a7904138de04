/*
 * Runs one vertically scrolling road race: the player car steers across a centred road while the
 * road, coins, obstacles and enemy cars scroll down toward it, fuel drains on a timer, coins
 * refill it, and reaching goalDistance advances the level. Each frame, tick() applies input,
 * checks obstacle hits and fuel, then moves the finish line, moves enemies and spawns new ones;
 * paint() draws the road (and advances distance), obstacles, coins (and collects them), enemies,
 * the car or crash sequence, the HUD and any state popup. game.engine.state picks the behaviour,
 * and static flags on MenuScreen and Config2 pause play. init() must load sprites before
 * placePlayer and resetLevel read their sizes, and saveState/resume pair to freeze and restore
 * speeds.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Coins and obstacles store rect.y as a track distance and are drawn at screen y = distance -
 * rect.y, so each appears at the top when distance reaches its rect.y. Enemy and player rects are
 * in plain screen coordinates.
 */
public class RoadScene {

  /**
   * Owning screen; reached for engine state, level, sound and saving, the results screen and text
   * drawing.
   */
  MenuScreen game;
  boolean paused = false;
  /**
   * Sprites here and below are created by loadImages and destroyed by releaseImages; placePlayer,
   * resetLevel, spawners and every draw method read their width and height, so they must be loaded
   * first.
   */
  Sprite roadEdgeLeft;
  Sprite roadEdgeRight;
  Sprite finishLine;
  Sprite progressIcon;
  Sprite coinImage;
  Sprite hudPanel;
  Sprite speedGauge;
  Sprite obstacleSmall;
  Sprite obstacleMedium;
  Sprite obstacleLarge;
  Sprite bonusIcon;
  Sprite roadTile;
  Sprite carImage;
  Sprite enemyCar1;
  Sprite enemyCar2;
  Sprite enemyCar3;
  Sprite playerFrameLeft;
  Sprite playerFrameRight;
  Sprite collectFx;
  Sprite exhaustImage;
  /**
   * Screen x of the road's left edge, (screenWidth - roadTile.width) / 2; the player and enemies
   * are clamped to [trackLeft, trackLeft + trackWidth].
   */
  int trackLeft;
  int trackWidth;
  /**
   * Vertical offset of the edge strip, wrapped by drawRoad into the range [-roadStep, 0).
   */
  int roadOffsetY;
  int roadOffsetX;
  /**
   * Height of one edge tile, the wrap amount for roadOffsetY.
   */
  int roadStep;
  /**
   * Vertical offset of the road tiles, wrapped by drawRoad into [-roadTile.height, 0).
   */
  int roadScrollY;
  /**
   * Track distance covered; drawRoad adds the player speed each playing frame, and it converts
   * track y to screen y for coins and obstacles. resetLevel starts it at 3.
   */
  int distance;
  int goalDistance;
  /**
   * Gates accelerating and braking; cleared during a crash.
   */
  boolean canMove;
  /**
   * Gates steering and the held-key flags set in keyPressed; cleared during a crash.
   */
  boolean controlsEnabled;
  /**
   * Player slot: index is the current speed (0 to 14), rect is the car box in screen coordinates,
   * active is false while a crash plays.
   */
  SpriteSlot player;
  /**
   * Three enemy slots: index is each car's own speed, timer holds its lane (0 to 3), animState
   * picks the sprite (3 is the truck) and steerDirection is 0 straight, 1 left or 2 right.
   */
  SpriteSlot[] enemies;
  boolean leftHeld;
  boolean rightHeld;
  boolean brakeHeld;
  boolean accelHeld;
  /**
   * Screen y of the finish line sprite; starts one sprite height above the screen and tick moves
   * it down once the goal is reached.
   */
  int finishScreenY;
  int progressY;
  /**
   * Fuel from 0 to 100; a crash can push it below 0, which still ends the run in updateGame.
   */
  int fuel;
  /**
   * Milliseconds left until the next fuel point is lost, reloaded from fuelDecayTime.
   */
  int fuelTimer;
  Obstacle[] coins;
  int coinCount;
  Obstacle[] obstacles;
  int obstacleCount;
  /**
   * Crash sequence step for drawCarState; set to 0 by crash and to -1 at the last step so the
   * increment brings it back to 0.
   */
  int animStep;
  boolean crashed;
  /**
   * Index of the obstacle that caused the crash, removed when the sequence reaches step 3.
   */
  int crashIndex;
  /**
   * Lane occupancy for four equal lanes; an enemy marks its lane on spawn and frees it when it
   * leaves the bottom or a crash clears it.
   */
  boolean[] laneUsed;
  /**
   * Enemy slots used this level (1 to 3); loops that move or spawn enemies stop here, while draw
   * and clear loops cover all three.
   */
  int enemyCount;
  int fuelDecayTime;
  /**
   * Speeds stored by saveState while paused and put back by resume.
   */
  int savedSpeed;
  int[] savedEnemySpeeds;
  /**
   * Frame of the coin pickup effect; drawCollectEffect runs it for 10 frames while collecting is
   * set.
   */
  int collectFrame;
  boolean collecting;
  Rect collectPos;
  /**
   * Lean flags set by applyPlayerInput only while steering actually moves the car; they pick the
   * lean frame in drawPlayer.
   */
  boolean leaningLeft;
  boolean leaningRight;
  /**
   * Trucks planned for the level; spawnsRemaining counts those not yet spawned, and their
   * difference numbers the next truck.
   */
  int enemiesRemaining;
  /**
   * Truck sheet frame 0 or 1, shared by every truck and toggled once per truck per tick.
   */
  int enemyAnimFrame;
  int spawnsRemaining;
  Sprite enemyTruckImage;
  Sprite roadTileAlt;
  Sprite roadTileAlt2;
  /**
   * Exhaust sheet frame, cycling 0, 1, 2.
   */
  byte exhaustFrame;
  /**
   * Crash explosion animation; its context holds position, variant (levelId), frame and
   * visibility.
   */
  ViewController effects;
  /**
   * Set once the controls popup has been shown for level 0 and cleared by resetLevel, so each new
   * level-0 run shows it again.
   */
  boolean restarted = false;

  /**
   * Creates the fixed slots once; the other methods index three enemies and four lanes with
   * hard-coded loops that match these sizes.
   */
  public RoadScene(MenuScreen game) {
    this.game = game;
    this.player = new SpriteSlot(this);
    this.enemies = new SpriteSlot[3];

    for (int i = this.enemies.length - 1; i >= 0; --i) {
      this.enemies[i] = new SpriteSlot(this);
    }

    this.laneUsed = new boolean[4];
    this.savedEnemySpeeds = new int[3];
    this.collectPos = new Rect();
    this.effects = new ViewController();
  }

  /**
   * Starts the current level over in the paused state. resetLevel sets speed 3 and saveState then
   * moves it into savedSpeed and zeroes the live speed, so resume later restores 3.
   */
  public void restart() {
    this.game.resultsScreen.reset();
    Config2.panelsShown = true;
    MenuScreen.suspended = true;
    this.clearEnemies();
    this.resetLevel();
    this.saveState();
    this.game.engine.state = 0;
  }

  /**
   * While Config2.isActive is set every key is ignored. Otherwise the key's meaning depends on
   * game.engine.state; each pair of codes in a case triggers the same action.
   */
  public void keyPressed(int key) {
    if (Config2.isActive) {
      return;
    }

    switch (this.game.engine.state) {

      // In play, direction keys only raise held flags; applyPlayerInput acts on them each tick,
      // and keyReleased clears them.
      case 0:
        switch (key) {
          case 1:
          case 18:
            if (this.controlsEnabled) {
              this.accelHeld = true;
            }
            return;
          case 2:
          case 20:
            if (this.controlsEnabled) {
              this.leftHeld = true;
            }
            return;
          case 5:
          case 22:
            if (this.controlsEnabled) {
              this.rightHeld = true;
            }
            return;
          case 6:
          case 24:
            if (this.controlsEnabled) {
              this.brakeHeld = true;
            }
            return;
          case 8:
          case 21:
            return;
          // Pause: speeds are saved and zeroed first so nothing moves behind the modal and resume
          // can restore them.
          case 27:
            this.saveState();
            MenuScreen.subState = 0;
            this.game.engine.soundPlayer.stopSound();
            MenuScreen.modalOpen = true;
            MenuScreen.suspended = true;
            return;
        }
        break;

      // After a finished level (tick has already raised level), these keys start the next one
      // paused. Progress is stored only while level is at most 4.
      case 1:
        switch (key) {
          case 8:
          case 21:
          case 27:
            this.leftHeld = false;
            this.rightHeld = false;
            this.brakeHeld = false;
            this.accelHeld = false;
            this.clearEnemies();
            if (this.game.engine.level <= 4) {
              Config2.racingLevelsDone = this.game.engine.level;
              this.game.engine.saveProgress();
            }

            this.resetLevel();
            this.game.engine.state = 0;
            Config2.racingLevelsDone = this.game.engine.level;
            this.saveState();
            this.game.resultsScreen.reset();
            MenuScreen.suspended = true;
            Config2.panelsShown = true;
            Config2.mode = 0;
            break;
          default:
            break;
        }
        return;

      // Ends the run into the finished dialog (state 5); setting isActive makes keyPressed ignore
      // keys until it is cleared.
      case 2:
        switch (key) {
          case 8:
          case 21:
          case 27:
            this.game.engine.saveProgress();
            Config2.isActive = true;
            this.game.engine.soundPlayer.stopSound();
            this.game.engine.state = 5;
            break;
          default:
            break;
        }
        return;

      // Leaves the race for menu mode 6 and requests pending action 2 with sound 0.
      case 3:
        switch (key) {
          case 8:
          case 21:
          case 27:
            this.game.engine.saveProgress();
            GameMenuScreen.mode = 6;
            this.game.notifyListener(2, true);
            Config2.pendingAction = 2;

            this.game.engine.soundPlayer.stopSound();
            this.game.engine.soundPlayer.playSound(0);
            break;
          default:
            break;
        }
        return;

      case 4:
        switch (key) {
          case 8:
          case 21:
          case 27:
            this.resetLevel();
            this.game.engine.state = 0;
            break;
          default:
            break;
        }
        return;

      // Key 27 restarts the current level paused with progress saved; key 29 leaves for menu mode
      // 6 like state 3 does.
      case 5:
        switch (key) {
          case 27:
            this.resetLevel();
            this.game.engine.state = 0;
            this.game.engine.saveProgress();
            Config2.isActive = false;
            Config2.racingLevelsDone = this.game.engine.level;
            this.saveState();
            this.game.resultsScreen.reset();
            MenuScreen.suspended = true;
            Config2.panelsShown = true;
            Config2.mode = 0;
            this.game.engine.soundPlayer.playSound(4);
            Config2.pendingAction = 1;
            return;
          case 29:
            Config2.isActive = false;
            this.game.notifyListener(2, true);
            Config2.pendingAction = 2;
            GameMenuScreen.mode = 6;
            this.game.engine.soundPlayer.stopSound();
            this.game.engine.soundPlayer.playSound(0);
            break;
          default:
            break;
        }
        return;

      // Dismisses the controls popup and returns to play.
      case 11:
        switch (key) {
          case 8:
          case 21:
          case 27:
            this.game.engine.state = 0;
            break;
          default:
            break;
        }
        return;
      case 6:
        return;
      case 9:
        return;
      default:
        break;
    }
  }

  /**
   * Clears a held flag whatever the state or controlsEnabled, so a key released during a crash or
   * popup does not stay held.
   */
  public void keyReleased(int key) {
    switch (key) {
      case 1:
      case 18:
        this.accelHeld = false;
        break;
      case 2:
      case 20:
        this.leftHeld = false;
        return;
      case 5:
      case 22:
        this.rightHeld = false;
        return;
      case 6:
      case 24:
        this.brakeHeld = false;
        return;
      default:
        break;
    }

  }

  /**
   * Centres the road and the car. The shift binds more loosely than subtraction, so the centre is
   * (a - b) / 2. Example: screenWidth 240 and road width 120 give trackLeft 60, and the 23-pixel
   * car at x = 60 + 60 - 11 = 109 spans 109 to 131.
   */
  void placePlayer() {
    this.trackLeft = Config2.screenWidth - this.roadTile.width >> 1;
    this.trackWidth = this.roadTile.width;
    this.roadOffsetX = Config2.screenWidth - this.roadEdgeLeft.width >> 1;
    this.roadOffsetY = 0;
    this.roadStep = this.roadEdgeLeft.height;
    this.player.rect.x = this.trackLeft + (this.trackWidth >> 1) - 11;
    this.player.rect.y = Config2.screenHeight - this.carImage.height - 20;
    this.player.rect.width = 23;
    this.player.rect.height = this.carImage.height;
    this.player.active = true;
  }

  /**
   * Needs trackLeft and the sprites, so placePlayer and loadImages must run before it. Levels 4
   * and above use the default row of the table.
   */
  void resetLevel() {
    this.player.rect.x = this.trackLeft + (this.trackWidth >> 1) - 11;
    this.player.rect.y = Config2.screenHeight - this.carImage.height - 20;
    this.player.rect.width = 23;
    this.player.rect.height = this.carImage.height;
    this.finishScreenY = -this.finishLine.height;
    this.player.index = 3;
    this.controlsEnabled = true;
    this.canMove = true;
    this.distance = 3;
    this.fuel = 100;
    this.restarted = false;
    this.crashed = false;
    switch (this.game.engine.level) {
      case 0:
        this.coinCount = 4;
        this.obstacleCount = 8;
        this.enemyCount = 1;
        this.fuelDecayTime = 700;
        this.goalDistance = 9990;
        this.enemiesRemaining = 5;
        break;
      case 1:
        this.coinCount = 4;
        this.obstacleCount = 10;
        this.enemyCount = 2;
        this.fuelDecayTime = 700;
        this.goalDistance = 12500;
        this.enemiesRemaining = 0;
        break;
      case 2:
        this.coinCount = 8;
        this.obstacleCount = 10;
        this.enemyCount = 3;
        this.fuelDecayTime = 700;
        this.goalDistance = 15000;
        this.enemiesRemaining = 5;
        break;
      case 3:
        this.coinCount = 10;
        this.obstacleCount = 10;
        this.enemyCount = 3;
        this.fuelDecayTime = 700;
        this.goalDistance = 17500;
        this.enemiesRemaining = 8;
        break;
      default:
        this.coinCount = 12;
        this.obstacleCount = 12;
        this.enemyCount = 3;
        this.fuelDecayTime = 700;
        this.goalDistance = 20000;
        this.enemiesRemaining = 8;
        break;
    }

    // goalDistance must be set before spawnCoins and spawnObstacles, which spread their items over
    // it.
    this.spawnsRemaining = this.enemiesRemaining;
    this.fuelTimer = this.fuelDecayTime;
    this.spawnCoins();
    this.spawnObstacles();
    this.clearEnemies();

    // timer is the lane, so each slot's first pickFreeLane excludes lane i.
    for (int i = 0; i < 3; ++i) {
      this.enemies[i].timer = i;
      this.enemies[i].rect.y = 0;
    }

  }

  /**
   * Rebuilds the coin array for coinCount and spaces one coin per equal slice of track from 500 to
   * goalDistance - 500. coinCount comes from resetLevel and is at least 4, so the division never
   * sees zero.
   */
  void spawnCoins() {
    if (this.coins != null) {
      for (int i = this.coins.length - 1; i >= 0; --i) {
        if (this.coins[i] != null) {
          this.coins[i] = null;
        }
      }

      this.coins = null;
    }

    this.coins = new Obstacle[this.coinCount];

    for (int i = 0; i < this.coinCount; ++i) {
      this.coins[i] = new Obstacle(this);
    }

    int start = 500;
    int end = this.goalDistance - 500;
    // Each coin lands in the middle half of its slice. Example: goal 9990 and 4 coins give spacing
    // 8990 / 4 = 2247 and margin 561, so coin 0 lies between 1061 and 2186 and coin 1 between 3308
    // and 4433.
    int spacing = (end - start) / this.coinCount;
    int margin = spacing / 4;
    for (int i = 0; i < this.coinCount; ++i) {
      this.coins[i].rect.width = this.coinImage.width;
      // x keeps the whole coin sprite on the road.
      this.coins[i].rect.x = Config2.randomRange(this.trackLeft, this.trackLeft + this.trackWidth - this.coins[i].rect.width);
      this.coins[i].rect.y = Config2.randomRange(start + i * spacing + margin, start + i * spacing + spacing - margin);
      this.coins[i].rect.height = this.coinImage.height;
      this.coins[i].active = true;
    }

  }

  /**
   * Rebuilds obstacleCount obstacles of random type 0 to 2, one per equal slice of the track
   * between one screen height from the start and one from the goal.
   */
  void spawnObstacles() {
    if (this.obstacles != null) {
      for (int i = this.obstacles.length - 1; i >= 0; --i) {
        if (this.obstacles[i] != null) {
          this.obstacles[i] = null;
        }
      }

      this.obstacles = null;
    }

    this.obstacles = new Obstacle[this.obstacleCount];

    for (int i = 0; i < this.obstacleCount; ++i) {
      this.obstacles[i] = new Obstacle(this);
    }

    // Example: goal 9990, screenHeight 320 and 8 obstacles give spacing (9990 - 640) / 8 = 1168.
    int spacing = (this.goalDistance - Config2.screenHeight - Config2.screenHeight) / this.obstacleCount;

    for (int i = 0; i < this.obstacleCount; ++i) {
      int type = Config2.randomRange(0, 2);
      if (i > 0) {
        // never repeat the previous obstacle's type
        while (type == this.obstacles[i - 1].type) {
          type = Config2.randomRange(0, 2);
        }
      }

      this.obstacles[i].type = type;
      this.obstacles[i].active = true;
      // The first obstacle falls between screenHeight and spacing. Each later one falls within its
      // own slice, but no less than one screen height after the previous one: if obstacle 0 sits
      // at 1000, obstacle 1's minimum becomes max(1168, 1320) = 1320.
      int minY = Config2.screenHeight;
      int maxY = spacing * (i + 1);
      if (i > 0) {
        minY = spacing * i;
        if (this.obstacles[i - 1].rect.y + Config2.screenHeight > spacing * i) {
          minY = this.obstacles[i - 1].rect.y + Config2.screenHeight;
        }
      }

      this.obstacles[i].rect.y = Config2.randomRange(minY, maxY);
      // Width and height follow the chosen type's sprite, and x keeps that sprite on the road.
      switch (this.obstacles[i].type) {
        case 0:
          this.obstacles[i].rect.x = Config2.randomRange(this.trackLeft, this.trackLeft + this.trackWidth - this.obstacleSmall.width);
          this.obstacles[i].rect.width = this.obstacleSmall.width;
          this.obstacles[i].rect.height = this.obstacleSmall.height;
          break;
        case 1:
          this.obstacles[i].rect.x = Config2.randomRange(this.trackLeft, this.trackLeft + this.trackWidth - this.obstacleMedium.width);
          this.obstacles[i].rect.width = this.obstacleMedium.width;
          this.obstacles[i].rect.height = this.obstacleMedium.height;
          break;
        case 2:
          this.obstacles[i].rect.x = Config2.randomRange(this.trackLeft, this.trackLeft + this.trackWidth - this.obstacleLarge.width);
          this.obstacles[i].rect.width = this.obstacleLarge.width;
          this.obstacles[i].rect.height = this.obstacleLarge.height;
          break;
        default:
          break;
      }
    }

  }

  /**
   * Loads only sprites that are null, so repeated calls from init and onHidden reuse what is
   * already loaded. Each number is a resource id handed to Sprite.load.
   */
  void loadImages() {
    if (this.roadEdgeLeft == null) {
      this.roadEdgeLeft = new Sprite();
      this.roadEdgeLeft.load(13313, (int[]) null);
    }

    if (this.roadEdgeRight == null) {
      this.roadEdgeRight = new Sprite();
      this.roadEdgeRight.load(13314, (int[]) null);
    }

    if (this.roadTile == null) {
      this.roadTile = new Sprite();
      this.roadTile.load(13328, (int[]) null);
    }

    if (this.carImage == null) {
      this.carImage = new Sprite();
      this.carImage.load(13322, (int[]) null);
    }

    if (this.finishLine == null) {
      this.finishLine = new Sprite();
      this.finishLine.load(13317, (int[]) null);
    }

    if (this.progressIcon == null) {
      this.progressIcon = new Sprite();
      this.progressIcon.load(13321, (int[]) null);
    }

    if (this.coinImage == null) {
      this.coinImage = new Sprite();
      this.coinImage.load(13318, (int[]) null);
    }

    if (this.hudPanel == null) {
      this.hudPanel = new Sprite();
      this.hudPanel.load(13319, (int[]) null);
    }

    if (this.speedGauge == null) {
      this.speedGauge = new Sprite();
      this.speedGauge.load(13337, (int[]) null);
    }

    if (this.obstacleSmall == null) {
      this.obstacleSmall = new Sprite();
      this.obstacleSmall.load(13338, (int[]) null);
    }

    if (this.obstacleMedium == null) {
      this.obstacleMedium = new Sprite();
      this.obstacleMedium.load(13331, (int[]) null);
    }

    if (this.obstacleLarge == null) {
      this.obstacleLarge = new Sprite();
      this.obstacleLarge.load(13332, (int[]) null);
    }

    if (this.bonusIcon == null) {
      this.bonusIcon = new Sprite();
      this.bonusIcon.load(13334, (int[]) null);
    }

    if (this.enemyCar1 == null) {
      this.enemyCar1 = new Sprite();
      this.enemyCar1.load(13315, (int[]) null);
    }

    if (this.enemyCar2 == null) {
      this.enemyCar2 = new Sprite();
      this.enemyCar2.load(13327, (int[]) null);
    }

    if (this.enemyCar3 == null) {
      this.enemyCar3 = new Sprite();
      this.enemyCar3.load(13320, (int[]) null);
    }

    if (this.enemyTruckImage == null) {
      this.enemyTruckImage = new Sprite();
      this.enemyTruckImage.load(13325, (int[]) null);
    }

    if (this.roadTileAlt == null) {
      this.roadTileAlt = new Sprite();
      this.roadTileAlt.load(13329, (int[]) null);
    }

    if (this.roadTileAlt2 == null) {
      this.roadTileAlt2 = new Sprite();
      this.roadTileAlt2.load(13330, (int[]) null);
    }

    if (this.playerFrameLeft == null) {
      this.playerFrameLeft = new Sprite();
      this.playerFrameLeft.load(13323, (int[]) null);
    }

    if (this.playerFrameRight == null) {
      this.playerFrameRight = new Sprite();
      this.playerFrameRight.load(13324, (int[]) null);
    }

    if (this.collectFx == null) {
      this.collectFx = new Sprite();
      this.collectFx.load(13333, (int[]) null);
    }

    if (this.exhaustImage == null) {
      this.exhaustImage = new Sprite();
      this.exhaustImage.load(13335, (int[]) null);
    }

    // The effects animation is loaded on every call, with one extra resource id.
    int[] extraFrames = {13316};
    this.effects.load(13312, extraFrames);
  }

  /**
   * Destroys each sprite and nulls the field so the next loadImages loads it again; the explosion
   * context is reset and dropped.
   */
  void releaseImages() {
    if (this.roadEdgeLeft != null) {
      this.roadEdgeLeft.destroy();
      this.roadEdgeLeft = null;
    }

    if (this.roadEdgeRight != null) {
      this.roadEdgeRight.destroy();
      this.roadEdgeRight = null;
    }

    if (this.roadTile != null) {
      this.roadTile.destroy();
      this.roadTile = null;
    }

    if (this.carImage != null) {
      this.carImage.destroy();
      this.carImage = null;
    }

    if (this.finishLine != null) {
      this.finishLine.destroy();
      this.finishLine = null;
    }

    if (this.progressIcon != null) {
      this.progressIcon.destroy();
      this.progressIcon = null;
    }

    if (this.coinImage != null) {
      this.coinImage.destroy();
      this.coinImage = null;
    }

    if (this.hudPanel != null) {
      this.hudPanel.destroy();
      this.hudPanel = null;
    }

    if (this.speedGauge != null) {
      this.speedGauge.destroy();
      this.speedGauge = null;
    }

    if (this.obstacleSmall != null) {
      this.obstacleSmall.destroy();
      this.obstacleSmall = null;
    }

    if (this.obstacleMedium != null) {
      this.obstacleMedium.destroy();
      this.obstacleMedium = null;
    }

    if (this.obstacleLarge != null) {
      this.obstacleLarge.destroy();
      this.obstacleLarge = null;
    }

    if (this.bonusIcon != null) {
      this.bonusIcon.destroy();
      this.bonusIcon = null;
    }

    if (this.enemyCar1 != null) {
      this.enemyCar1.destroy();
      this.enemyCar1 = null;
    }

    if (this.enemyCar2 != null) {
      this.enemyCar2.destroy();
      this.enemyCar2 = null;
    }

    if (this.enemyCar3 != null) {
      this.enemyCar3.destroy();
      this.enemyCar3 = null;
    }

    if (this.enemyTruckImage != null) {
      this.enemyTruckImage.destroy();
      this.enemyTruckImage = null;
    }

    if (this.roadTileAlt != null) {
      this.roadTileAlt.destroy();
      this.roadTileAlt = null;
    }

    if (this.roadTileAlt2 != null) {
      this.roadTileAlt2.destroy();
      this.roadTileAlt2 = null;
    }

    effects.release();
    effects.resetState(effects.context);
    effects.context = null;
    if (this.playerFrameLeft != null) {
      this.playerFrameLeft.destroy();
      this.playerFrameLeft = null;
    }

    if (this.playerFrameRight != null) {
      this.playerFrameRight.destroy();
      this.playerFrameRight = null;
    }

    if (this.collectFx != null) {
      this.collectFx.destroy();
      this.collectFx = null;
    }

    if (this.exhaustImage != null) {
      this.exhaustImage.destroy();
      this.exhaustImage = null;
    }
  }

  /**
   * Scrolling happens here, at paint rate, and only while playing with no panel shown. Speed is
   * added to both scroll offsets and to distance, so a stopped car (speed 0) freezes the road and
   * progress.
   */
  void drawRoad(Graphics g) {
    if (this.game.engine.state == 0 && !Config2.panelsShown) {
      if (this.player.index > 0) {
        this.roadOffsetY += this.player.index;
        this.roadScrollY += this.player.index;
        this.distance += this.player.index;
      }

      // Wrapping by one tile keeps the offset in [-h, 0), so drawing starts above the top with no
      // gap. Example: tile height 40, offset -2 at speed 5 becomes 3, then 3 - 40 = -37.
      if (this.roadOffsetY >= 0) {
        this.roadOffsetY -= this.roadStep;
      }

      if (this.roadScrollY >= 0) {
        this.roadScrollY -= this.roadTile.height;
      }
    }

    int tileY = this.roadScrollY;
    int roadX = Config2.screenWidth - this.roadTile.width >> 1;
    int tileLevel = this.game.engine.level;
    // In state 1 the level is already raised, so level - 1 keeps showing the road of the finished
    // level.
    if (this.game.engine.state == 1) {
      tileLevel = this.game.engine.level - 1;
    }

    // Levels 1 and 3 have their own tiles; level 0, level 2 and every other value use roadTile.
    Sprite tile;
    switch (tileLevel) {
      case 0:
        tile = this.roadTile;
        break;
      case 1:
        tile = this.roadTileAlt;
        break;
      case 3:
        tile = this.roadTileAlt2;
        break;
      default:
        tile = this.roadTile;
    }

    // screenHeight / h + 1 rows, and the loop runs one more, so the tiles starting at the negative
    // offset always reach past the bottom edge.
    int tileRows = Config2.screenHeight / this.roadTile.height + 1;

    for (int row = 0; row <= tileRows; ++row) {
      Config2.painter
          .drawSprite(g, tile, roadX, tileY, 0, 0, this.roadTile.width, this.roadTile.height, 0, 0);
      tileY += this.roadTile.height;
    }

    int edgeY = this.roadOffsetY;
    int edgeRows = Config2.screenHeight / this.roadEdgeLeft.height + 1;

    // The right edge sits just after the road and the left edge just before it, both sized by
    // roadEdgeLeft's width.
    for (int row = 0; row <= edgeRows; ++row) {
      short edgeWidth = this.roadEdgeLeft.width;
      Config2.painter.drawSprite(g, this.roadEdgeRight, roadX + this.roadTile.width, edgeY, 0, 0, edgeWidth, this.roadEdgeRight.height, 0,
          0);
      Config2.painter.drawSprite(g, this.roadEdgeLeft, roadX - edgeWidth, edgeY, 0, 0, edgeWidth, this.roadEdgeLeft.height, 0, 0);
      edgeY += this.roadStep;
    }

    // Once the goal is reached the finish line is drawn at finishScreenY, which tick moves down
    // with the player's speed.
    if (this.distance >= this.goalDistance) {
      short finishWidth = this.finishLine.width;
      Config2.painter
          .drawSprite(g, this.finishLine, Config2.screenWidth - finishWidth >> 1, this.finishScreenY, 0, 0, this.finishLine.width, this.finishLine.height, 0, 0);
    }
    this.drawProgressMeter(g);
  }

  /**
   * Fuel bar width is fuel * 79 / 100 pixels: 50 fuel gives 39. Fuel 1 gives 0, so any positive
   * fuel is widened to 1 pixel to stay visible; a 1-pixel highlight row is drawn above the bar.
   */
  void drawHud(Graphics g) {
    Config2.painter.drawSprite(g, this.hudPanel, 0, 0, 0, 0, this.hudPanel.width, this.hudPanel.height, 0, 0);
    Rect fuelBar = new Rect();
    fuelBar.x = 53;
    fuelBar.width = (short) (this.fuel * 79 / 100);
    fuelBar.height = 3;
    fuelBar.y = 12;
    if (this.fuel > 0 && fuelBar.width <= 0) {
      fuelBar.width = 1;
    }

    this.drawRect(g, fuelBar.x, fuelBar.y - 1, fuelBar.width, 1, -6225921, true);
    this.drawRect(g, fuelBar.x, fuelBar.y, fuelBar.width, fuelBar.height, -16728386, true);
    fuelBar = null;
    this.drawSpeedGauge(g);
  }

  /**
   * While suspended the live speed is zero after saveState, so the saved speed is shown instead.
   */
  void drawSpeedGauge(Graphics g) {
    int speed = this.player.index;
    if (MenuScreen.suspended) {
      speed = this.savedSpeed;
    }

    // Higher speeds crop fewer rows from the top of the gauge: speed 14 shows it all, speed 1
    // hides the top 20 rows. Source and destination y both shift by cropTop, so the visible part
    // stays anchored at the bottom. Speed 0 draws nothing.
    byte cropTop = 0;
    switch (speed) {
      case 1:
        cropTop = 20;
        break;
      case 2:
        cropTop = 19;
        break;
      case 3:
        cropTop = 17;
        break;
      case 4:
        cropTop = 16;
        break;
      case 5:
        cropTop = 14;
        break;
      case 6:
        cropTop = 13;
        break;
      case 7:
        cropTop = 11;
        break;
      case 8:
        cropTop = 10;
        break;
      case 9:
        cropTop = 8;
        break;
      case 10:
        cropTop = 7;
        break;
      case 11:
        cropTop = 5;
        break;
      case 12:
        cropTop = 4;
        break;
      case 13:
        cropTop = 2;
        break;
      case 14:
        cropTop = 0;
    }

    if (speed > 0) {
      Config2.painter.drawSprite(g, this.speedGauge, 55, 37 + cropTop, 0, cropTop, this.speedGauge.width, this.speedGauge.height - cropTop, 0, 0);
    }

  }

  /**
   * Draws a vertical meter in the right margin, 3/4 of the screen tall and a quarter of trackLeft
   * wide, with white marks near its top and bottom. Example: trackLeft 60 and screenWidth 240 give
   * width 15 at x = 240 - 22 = 218.
   */
  void drawProgressMeter(Graphics g) {
    int meterWidth = this.trackLeft >> 2;
    int meterHeight = (Config2.screenHeight >> 1) + (Config2.screenHeight >> 2);
    int meterX = Config2.screenWidth - (this.trackLeft - meterWidth >> 1);
    int meterY = Config2.screenHeight - meterHeight >> 1;
    this.drawRect(g, meterX, meterY, meterWidth, meterHeight, -10263197, true);
    this.drawRect(g, meterX - 1, meterY - 1, meterWidth + 1, meterHeight + 2, -16777216, false);
    int markHeight = 3;
    int topMarkY = meterY + 4;
    this.drawRect(g, meterX, topMarkY, meterWidth, markHeight, -1, true);
    this.drawRect(g, meterX - 1, topMarkY - 1, meterWidth + 2, markHeight + 2, -16777216, false);
    int bottomMarkY = meterY + meterHeight - 6;
    this.drawRect(g, meterX, bottomMarkY, meterWidth, markHeight, -1, true);
    this.drawRect(g, meterX - 1, bottomMarkY - 1, meterWidth + 2, markHeight + 2, -16777216, false);
    // The icon rises from the bottom by distance * trackSpan / goalDistance. With screenHeight
    // 320, meterY is 40 and trackSpan is 274 - 47 = 227, so at half the goal it is 113 pixels
    // higher. Past the goal it keeps rising.
    int trackSpan = bottomMarkY - (topMarkY + markHeight);
    this.progressY = meterY + meterHeight - this.progressIcon.height - this.distance * trackSpan / this.goalDistance;
    Config2.painter.drawSprite(g, this.progressIcon, meterX + (meterWidth - this.progressIcon.width >> 1), this.progressY, 0, 0, this.progressIcon.width,
        this.progressIcon.height, 0, 0);
  }

  /**
   * The player box drops its bottom 12 pixels. Any obstacle hit sets speed 3, so type 1 only slows
   * the car; types 0 and 2 crash it and are recorded for removal. The crashed flag stops a second
   * hit until drawCarState clears it at step 3.
   */
  void checkObstacleCollisions() {
    Rect obstacleBox = new Rect();
    Rect playerBox = new Rect();
    playerBox.setBounds(this.player.rect.x, this.player.rect.y, this.player.rect.width, this.player.rect.height - 12);

    for (int i = 0; i < this.obstacleCount; ++i) {
      // Only obstacles within the screen band are tested, after converting their track y to screen
      // y.
      if (this.obstacles[i].active && this.isRowVisible(this.obstacles[i].rect, 0, this.distance)) {
        obstacleBox.setBounds(this.obstacles[i].rect.x, this.distance - this.obstacles[i].rect.y, this.obstacles[i].rect.width,
            this.obstacles[i].rect.height);
        if (this.overlaps(obstacleBox, playerBox) && !this.crashed) {
          this.player.index = 3;
          if (this.obstacles[i].type == 2 || this.obstacles[i].type == 0) {
            this.player.index = 0;
            this.crash();
            this.crashed = true;
            this.crashIndex = i;
          }
        }
      }
    }
    obstacleBox = null;
    playerBox = null;
  }

  /**
   * Enemy rects are already in screen coordinates. Requiring player.active blocks repeat hits
   * during a crash sequence, and this path leaves crashed unset, so no obstacle is removed.
   */
  void handleEnemyHit(byte enemy) {
    Rect playerBox = new Rect();
    playerBox.setBounds(this.player.rect.x, this.player.rect.y, this.player.rect.width, this.player.rect.height - 12);
    if (this.enemies[enemy].active) {
      if (this.player.active && this.enemies[enemy].visible && this.overlaps(this.enemies[enemy].rect, playerBox) && !this.crashed) {
        this.player.index = 0;
        this.crash();
      }

    }
    if (playerBox != null) {
      playerBox = null;
    }
  }

  /**
   * Advances the explosion frame; once it reaches the width of the current variant's stage node,
   * the effect resets to frame 0 and hides.
   */
  void updateEffects() {
    if (effects.context.visible) {
      switch (effects.context.levelId) {
        case 0:
          ++effects.context.frame;
          if (effects.context.frame >= effects.context.stage.nodes[effects.context.levelId].width) {
            effects.context.frame = 0;
            effects.context.levelId = 0;
            effects.context.visible = false;
            return;
          }
          break;
        case 1:
          ++effects.context.frame;
          if (effects.context.frame >= effects.context.stage.nodes[effects.context.levelId].width) {
            effects.context.frame = 0;
            effects.context.levelId = 1;
            effects.context.visible = false;
            return;
          }
          break;
        case 2:
          ++effects.context.frame;
          if (effects.context.frame >= effects.context.stage.nodes[effects.context.levelId].width) {
            effects.context.frame = 0;
            effects.context.levelId = 2;
            effects.context.visible = false;
          }
          break;
        default:
          break;
      }
    }
  }

  /**
   * Order per tick: steering and speed, obstacle hits, then fuel. The frame timer's elapsed
   * milliseconds count down fuelTimer, and one point is lost per fuelDecayTime (700 ms), so 100
   * fuel lasts about 70 seconds without coins.
   */
  void updateGame() {
    this.applyPlayerInput();
    this.checkObstacleCollisions();
    if (this.fuel > 0 && this.game.engine.state == 0) {
      Config2.frameTimer.tick();
      this.fuelTimer -= Config2.frameTimer.getElapsedMillis();
      if (this.fuelTimer <= 0) {
        this.fuelTimer = this.fuelDecayTime;
        --this.fuel;
      }
    }

    // Running out of fuel ends play the same way as the state-2 key path, entering state 5 with
    // input blocked by isActive.
    if (this.fuel <= 0 && this.game.engine.state == 0) {
      this.game.engine.saveProgress();
      Config2.isActive = true;
      this.game.engine.soundPlayer.stopSound();
      this.game.engine.state = 5;
      Config2.pendingAction = Config2.STATE_IDLE;
    }

    this.updateEffects();
  }

  /**
   * Left wins if both directions are held. The car moves 6 pixels per tick and is clamped to the
   * road; clamping also clears the lean flag so the car is drawn straight at the edge.
   */
  void applyPlayerInput() {
    if (this.game.engine.state == 0) {
      this.leaningLeft = false;
      this.leaningRight = false;
      if (this.leftHeld && this.controlsEnabled) {
        this.player.rect.x -= 6;
        this.leaningLeft = true;
        if (this.player.rect.x <= this.trackLeft) {
          this.player.rect.x = this.trackLeft;
          this.leaningLeft = false;
        }
      } else if (this.rightHeld && this.controlsEnabled) {
        this.player.rect.x += 6;
        this.leaningRight = true;
        if (this.player.rect.x + this.player.rect.width >= this.trackLeft + this.trackWidth) {
          this.player.rect.x = this.trackLeft + this.trackWidth - this.player.rect.width;
          this.leaningRight = false;
        }
      }

      // Speed changes by 1 per tick, up to 14 while accelerating and down to 0 while braking; a
      // crash clears canMove so speed stays 0.
      if (this.canMove) {
        if (this.accelHeld) {
          this.player.index++;
          if (this.player.index >= 14) {
            this.player.index = 14;
            return;
          }
        } else if (this.brakeHeld) {
          --this.player.index;
          if (this.player.index <= 0) {
            this.player.index = 0;
            return;
          }
        }

      }
    }
  }

  /**
   * Drawing and pickup share one pass, at paint rate. Pickup tests the full player rect, unlike
   * the trimmed box used for hits. Each coin adds 15 fuel capped at 100 (90 becomes 100) and
   * restarts the decay interval.
   */
  void drawCoins(Graphics g) {
    for (int i = 0; i < this.coinCount; ++i) {
      if (this.coins[i].active && this.isRowVisible(this.coins[i].rect, 0, this.distance)) {
        int screenY = this.distance - this.coins[i].rect.y;
        Config2.painter.drawSprite(g, this.coinImage, this.coins[i].rect.x, screenY, 0, 0, this.coinImage.width, this.coinImage.height, 0, 0);
        Rect coinBox = new Rect();
        coinBox.setBounds(this.coins[i].rect.x, this.distance - this.coins[i].rect.y, this.coins[i].rect.width, this.coins[i].rect.height);
        if (this.overlaps(coinBox, this.player.rect)) {
          this.fuel += 15;
          if (this.fuel > 100) {
            this.fuel = 100;
          }
          this.coins[i].active = false;
          this.fuelTimer = this.fuelDecayTime;
          this.collecting = true;
          this.collectFrame = 0;
          // The effect starts at the coin's screen position.
          this.collectPos.x = this.coins[i].rect.x;
          this.collectPos.y = this.distance - this.coins[i].rect.y;
        }
        coinBox = null;
      }
    }
  }

  /**
   * Same track-to-screen conversion and visibility test as checkObstacleCollisions, so what is
   * drawn matches what can be hit.
   */
  void drawObstacles(Graphics g) {
    for (int i = 0; i < this.obstacleCount; ++i) {
      if (this.obstacles[i].active && this.isRowVisible(this.obstacles[i].rect, 0, this.distance)) {
        int screenY = this.distance - this.obstacles[i].rect.y;
        switch (this.obstacles[i].type) {
          case 0:
            Config2.painter.drawSprite(g, this.obstacleSmall, this.obstacles[i].rect.x, screenY, 0, 0, this.obstacleSmall.width,
                this.obstacleSmall.height, 0, 0);
            break;
          case 1:
            Config2.painter.drawSprite(g, this.obstacleMedium, this.obstacles[i].rect.x, screenY, 0, 0, this.obstacleMedium.width,
                this.obstacleMedium.height, 0, 0);
            break;
          case 2:
            Config2.painter.drawSprite(g, this.obstacleLarge, this.obstacles[i].rect.x, screenY, 0, 0, this.obstacleLarge.width,
                this.obstacleLarge.height, 0, 0);
            break;
          default:
            break;
        }
      }
    }
  }

  /**
   * Frames are 10-pixel slices of one sheet, chosen by exhaustFrame * 10, drawn just right of the
   * car's centre line at its bottom. The frame stops advancing while suspended.
   */
  void drawExhaust(Graphics g) {
    Config2.painter.drawSprite(g, this.exhaustImage, this.player.rect.x + (this.player.rect.width >> 1) + 1,
        this.player.rect.y + this.player.rect.height - 4, this.exhaustFrame * 10, 0, 10, this.exhaustImage.height, 0, 0);
    if (!MenuScreen.suspended) {
      this.exhaustFrame++;
      if (this.exhaustFrame >= 3) {
        this.exhaustFrame = 0;
      }
    }
  }

  /**
   * The car sprite follows the level, with levels 0 and 4 sharing one. In states 1 and 3 the level
   * has already been raised, so level - 1 keeps the car of the level just driven.
   */
  void drawPlayer(Graphics g) {
    int carLevel = this.game.engine.level;
    if (this.game.engine.state == 1) {
      carLevel = this.game.engine.level - 1;
    }
    if (this.game.engine.state == 3) {
      carLevel = this.game.engine.level - 1;
    }

    switch (carLevel) {
      case 0:
      case 4:
        // Each sheet holds the straight car at source x 0 and the lean frame at source x equal to
        // the car width; the right lean draws that same frame with transform value 2.
        if (this.leaningLeft) {
          Config2.painter.drawSprite(g, this.playerFrameLeft, this.player.rect.x, this.player.rect.y, this.player.rect.width, 0,
              this.player.rect.width, this.player.rect.height, 0, 0);
          break;
        }
        if (this.leaningRight) {
          Config2.painter.drawSprite(g, this.playerFrameLeft, this.player.rect.x, this.player.rect.y, this.player.rect.width, 0,
              this.player.rect.width, this.player.rect.height, 2, 0);
          break;
        }
        Config2.painter.drawSprite(g, this.playerFrameLeft, this.player.rect.x, this.player.rect.y, 0, 0,
            this.player.rect.width, this.player.rect.height, 0, 0);
        break;
      case 1:
        if (this.leaningLeft) {
          Config2.painter.drawSprite(g, this.playerFrameRight, this.player.rect.x, this.player.rect.y, this.player.rect.width, 0,
              this.player.rect.width, this.player.rect.height, 0, 0);
          break;
        }
        if (this.leaningRight) {
          Config2.painter.drawSprite(g, this.playerFrameRight, this.player.rect.x, this.player.rect.y, this.player.rect.width, 0,
              this.player.rect.width, this.player.rect.height, 2, 0);
          break;
        }
        Config2.painter.drawSprite(g, this.playerFrameRight, this.player.rect.x, this.player.rect.y, 0, 0,
            this.player.rect.width, this.player.rect.height, 0, 0);
        break;
      case 2:
      case 3:
        if (this.leaningLeft) {
          Config2.painter.drawSprite(g, this.carImage, this.player.rect.x, this.player.rect.y, this.player.rect.width, 0,
              this.player.rect.width, this.player.rect.height, 0, 0);
          break;
        }
        if (this.leaningRight) {
          Config2.painter.drawSprite(g, this.carImage, this.player.rect.x, this.player.rect.y, this.player.rect.width, 0,
              this.player.rect.width, this.player.rect.height, 2, 0);
          break;
        }
        Config2.painter.drawSprite(g, this.carImage, this.player.rect.x, this.player.rect.y, 0, 0,
            this.player.rect.width, this.player.rect.height, 0, 0);
        break;
      default:
        break;
    }

    // Exhaust shows while playing and while paused, but not under the end-of-level dialogs.
    if (this.game.engine.state == 0 || MenuScreen.suspended) {
      this.drawExhaust(g);
    }
  }

  /**
   * Plays the crash sequence while the player is inactive, one step per paint while playing and
   * not suspended. Steps 0 to 2 show the explosion. Step 3 restores controls, clears every enemy
   * in use and removes the crashed obstacle. Odd steps 5 to 9 draw the car, so it blinks. Step 11
   * reactivates it.
   */
  void drawCarState(Graphics g) {
    if (this.player.active) {
      this.drawPlayer(g);
      return;
    }

    // crash sequence: explosion, reset, then blinking car
    switch (this.animStep) {
      case 0:
      case 1:
      case 2:
        if (effects.context.visible) {
          effects.paintEntity(g, 1, effects.context);
        }
        break;
      case 3:
        // Speed goes back to 3, or to 0 if paused at that moment.
        if (MenuScreen.suspended) {
          this.player.index = 0;
        } else {
          this.player.index = 3;
        }
        this.player.visible = true;
        this.canMove = true;
        this.controlsEnabled = true;
        for (int i = 0; i < this.enemyCount; ++i) {
          this.enemies[i].visible = false;
          this.enemies[i].active = false;
          this.enemies[i].rect.x = 0;
          this.enemies[i].rect.y = 0;
          // Enemies' lanes are freed too, so the next spawns can use any lane.
          this.laneUsed[this.enemies[i].timer] = false;
        }
        if (this.crashed) {
          this.obstacles[this.crashIndex].active = false;
          this.crashed = false;
        }
        break;
      case 5:
      case 7:
      case 9:
        this.drawPlayer(g);
        break;
      case 11:
        this.drawPlayer(g);
        this.player.active = true;
        // -1 becomes 0 with the increment below, ready for the next crash.
        this.animStep = -1;
        break;
      default:
        break;
    }

    if (this.game.engine.state == 0 && !MenuScreen.suspended) {
      this.animStep++;
    }
  }

  /**
   * Costs 10 fuel, hides and stops the car, and stops every enemy's own speed so they drift with
   * the road. The explosion starts at the car's position, with the variant grouped by level like
   * the car sprites: 0 and 4, 1, then 2 and 3.
   */
  void crash() {
    this.fuel -= 10;
    this.player.active = false;
    this.player.visible = false;
    this.player.index = 0;
    this.animStep = 0;
    this.canMove = false;
    this.controlsEnabled = false;
    for (int i = 0; i < this.enemyCount; ++i) {
      this.enemies[i].index = 0;
    }

    effects.context.visible = true;
    effects.context.pos.x = this.player.rect.x;
    effects.context.pos.y = this.player.rect.y;
    switch (this.game.engine.level) {
      case 0:
      case 4:
        effects.context.levelId = 1;
        break;
      case 1:
        effects.context.levelId = 2;
        break;
      case 2:
      case 3:
        effects.context.levelId = 0;
        break;
      default:
        break;
    }
    effects.context.frame = 0;
  }

  /**
   * Gathers lanes that are free and not excludedLane, then picks one at random. Example: laneUsed
   * {true, false, false, true} with lane 1 excluded leaves only lane 2.
   */
  int pickFreeLane(int excludedLane) {
    int[] freeLanes = {-1, -1, -1, -1};
    int freeCount = 0;
    for (int lane = 0; lane < 4; ++lane) {
      if (!this.laneUsed[lane] && lane != excludedLane) {
        freeLanes[freeCount] = lane;
        freeCount++;
      }
    }
    return freeLanes[Config2.randomRange(0, freeCount - 1)];
  }

  /**
   * Respawns each invisible slot in use: sprite, size, lane, speed, steering and a start y above
   * the screen.
   */
  void spawnEnemies() {
    for (int i = 0; i < this.enemyCount; ++i) {
      if (!this.enemies[i].visible) {
        this.enemies[i].animState = (byte) Config2.randomRange(0, 2);
        this.enemies[i].rect.width = this.enemyCar1.width;
        this.enemies[i].rect.height = this.enemyCar1.height;
        // Trucks are spread evenly after distance 1000: truck k, where k = enemiesRemaining -
        // spawnsRemaining, spawns once distance passes 1000 + k * (goalDistance - 1000) /
        // enemiesRemaining. Level 0 gives spacing 1798, so trucks come after 1000, 2798, 4596 and
        // so on. A zero count skips this and its division.
        if (this.enemiesRemaining > 0 && this.spawnsRemaining > 0) {
          int truckSpacing = (this.goalDistance - 1000) / this.enemiesRemaining;
          if (this.distance > 1000 + truckSpacing * (this.enemiesRemaining - this.spawnsRemaining)) {
            this.spawnsRemaining--;
            this.enemies[i].animState = 3;
            this.enemies[i].rect.width = 28;
            this.enemies[i].rect.height = this.enemyTruckImage.getHeight();
          }
        }
        // Excluding the slot's previous lane makes each respawn change lanes. The car is centred
        // in its lane: trackWidth 120 gives lanes 30 wide, so a 20-wide car in lane 2 of a road at
        // 60 gets x = 60 + 60 + 5 = 125.
        int lane = this.pickFreeLane(this.enemies[i].timer);
        int laneWidth = this.trackWidth / 4;
        this.enemies[i].rect.x = this.trackLeft + lane * laneWidth + (laneWidth - this.enemies[i].rect.width >> 1);
        this.enemies[i].timer = lane;
        this.laneUsed[lane] = true;
        // Each level sets the speed range and the chance of steering: at level 1 a roll below 75
        // drives straight, otherwise the car steers left (1) or right (2). Trucks are then fixed
        // at speed 5 and keep the steering they rolled.
        switch (this.game.engine.level) {
          case 0:
            this.enemies[i].index = Config2.randomRange(2, 5);
            this.enemies[i].steerDirection = 0;
            break;
          case 1: {
            this.enemies[i].index = Config2.randomRange(3, 6);
            byte roll = (byte) Config2.randomRange(0, 100);
            if (roll >= 0 && roll < 75) {
              this.enemies[i].steerDirection = 0;
              break;
            }
            byte direction = (byte) Config2.randomRange(1, 2);
            this.enemies[i].steerDirection = direction;
            break;
          }
          case 2: {
            this.enemies[i].index = Config2.randomRange(4, 6);
            byte roll = (byte) Config2.randomRange(0, 100);
            if (roll >= 0 && roll < 50) {
              this.enemies[i].steerDirection = 0;
              break;
            }
            byte direction = (byte) Config2.randomRange(1, 2);
            this.enemies[i].steerDirection = direction;
            break;
          }
          case 3: {
            this.enemies[i].index = Config2.randomRange(4, 7);
            byte roll = (byte) Config2.randomRange(0, 100);
            if (roll >= 0 && roll < 40) {
              this.enemies[i].steerDirection = 0;
              break;
            }
            byte direction = (byte) Config2.randomRange(1, 2);
            this.enemies[i].steerDirection = direction;
            break;
          }
          case 4: {
            this.enemies[i].index = Config2.randomRange(4, 7);
            byte roll = (byte) Config2.randomRange(0, 100);
            if (roll >= 0 && roll < 40) {
              this.enemies[i].steerDirection = 0;
              break;
            }
            byte direction = (byte) Config2.randomRange(1, 2);
            this.enemies[i].steerDirection = direction;
            break;
          }
          default:
            break;
        }
        if (this.enemies[i].animState == 3) {
          this.enemies[i].index = 5;
        }
        // The new car is placed 3 to 6 car heights above the highest enemy slot, found by the
        // smallest y, or above 0 if this slot is the highest. If that would land on screen, it
        // goes to -(screenHeight - highestY) instead. Example: highest at -50 with gap -200 gives
        // -250; highest at 300 with gap -150 gives -(320 - 300) = -20.
        int gap = -Config2.randomRange(this.enemies[i].rect.height * 3, this.enemies[i].rect.height * 6);
        int highestY = this.enemies[i].rect.y;
        for (int other = 0; other < this.enemyCount; ++other) {
          if (highestY > this.enemies[other].rect.y) {
            highestY = this.enemies[other].rect.y;
          }
        }
        if (highestY == this.enemies[i].rect.y) {
          highestY = 0;
        }
        this.enemies[i].rect.y = highestY + gap <= 0 ? highestY + gap : 0 - (Config2.screenHeight - highestY);
        this.enemies[i].visible = true;
        this.enemies[i].active = true;
        // A car that reaches the screen is pushed down by one obstacle height past the first
        // blocking obstacle it overlaps.
        if (this.enemies[i].rect.y + this.enemies[i].rect.height > 0) {
          // push the new car past any blocking obstacle it would spawn on
          for (int j = 0; j < this.obstacleCount; ++j) {
            if (this.obstacles[j].active && (this.obstacles[j].type == 0 || this.obstacles[j].type == 2)) {
              Rect obstacleBox = new Rect();
              obstacleBox.setBounds(this.obstacles[j].rect.x, this.distance - this.obstacles[j].rect.y, this.obstacles[j].rect.width,
                  this.obstacles[j].rect.height);
              if (this.overlaps(obstacleBox, this.enemies[i].rect)) {
                this.enemies[i].rect.y = this.enemies[i].rect.y + obstacleBox.height;
                break;
              }
              obstacleBox = null;
            }
          }
        }
      }
    }
  }

  /**
   * Each visible pair is tested once; two overlapping cars both stop steering and keep to their
   * current x.
   */
  void resolveEnemyOverlaps() {
    for (int i = 0; i < this.enemyCount; ++i) {
      if (this.enemies[i].visible && this.enemies[i].active) {
        for (int j = i + 1; j < this.enemyCount; ++j) {
          if (this.enemies[j].visible && this.enemies[j].active && this.overlaps(this.enemies[i].rect, this.enemies[j].rect)) {
            this.enemies[i].steerDirection = 0;
            this.enemies[j].steerDirection = 0;
          }
        }
      }
    }
  }

  /**
   * True when any part of the rect lies between 0 and screenHeight, edges included.
   */
  boolean isOnScreen(Rect rect) {
    if ((rect.y + rect.height >= 0 & rect.y <= Config2.screenHeight)) {
      return true;
    }
    return false;
  }

  /**
   * Steering moves 3 pixels per tick, only on screen and only while the car has its own speed, and
   * stops at the road edge. Each tick the car moves down by player speed plus its own speed: with
   * 5 and 3 that is 8 pixels.
   */
  void moveEnemies() {
    for (byte i = 0; i < this.enemyCount; ++i) {
      if (this.enemies[i].visible && this.enemies[i].active) {
        if (this.isOnScreen(this.enemies[i].rect) && this.enemies[i].index > 0) {
          switch (this.enemies[i].steerDirection) {
            case 1:
              this.enemies[i].rect.x -= 3;
              if (this.enemies[i].rect.x <= this.trackLeft) {
                this.enemies[i].rect.x = this.trackLeft;
                this.enemies[i].steerDirection = 0;
              }
              break;
            case 2:
              this.enemies[i].rect.x += 3;
              if (this.enemies[i].rect.x + this.enemies[i].rect.width >= this.trackLeft + this.trackWidth) {
                this.enemies[i].rect.x = this.trackLeft + this.trackWidth - this.enemies[i].rect.width;
                this.enemies[i].steerDirection = 0;
              }
              break;
            default:
              break;
          }
        }
        this.enemies[i].rect.y += this.player.index + this.enemies[i].index;
        if (this.enemies[i].animState == 3) {
          this.enemyAnimFrame++;
          if (this.enemyAnimFrame >= 2) {
            this.enemyAnimFrame = 0;
          }
        }
        this.handleEnemyHit(i);
        // A blocking obstacle (type 0 or 2) sets the car's own speed to 0, so it then moves only
        // with the player's speed, the same rate the road scrolls, and stays on the obstacle.
        for (int j = 0; j < this.obstacleCount; ++j) {
          if (this.obstacles[j].active && (this.obstacles[j].type == 0 || this.obstacles[j].type == 2)
              && this.isRowVisible(this.obstacles[j].rect, 0, this.distance)) {
            Rect obstacleBox = new Rect();
            obstacleBox.setBounds(this.obstacles[j].rect.x, this.distance - this.obstacles[j].rect.y, this.obstacles[j].rect.width,
                this.obstacles[j].rect.height);
            if (this.overlaps(obstacleBox, this.enemies[i].rect)) {
              this.enemies[i].index = 0;
            }
            obstacleBox = null;
          }
        }
        // Leaving the bottom makes the slot invisible and frees its lane, so spawnEnemies refills
        // it.
        if (this.enemies[i].rect.y > Config2.screenHeight) {
          this.enemies[i].visible = false;
          this.laneUsed[this.enemies[i].timer] = false;
        }
      }
    }
  }

  /**
   * Cars use the whole sprite; trucks use a 28-pixel frame of their sheet chosen by
   * enemyAnimFrame.
   */
  void drawEnemies(Graphics g) {
    for (int i = 0; i < 3; ++i) {
      if (this.enemies[i].visible && this.enemies[i].active) {
        switch (this.enemies[i].animState) {
          case 0:
            Config2.painter.drawSprite(g, this.enemyCar1, this.enemies[i].rect.x, this.enemies[i].rect.y, 0, 0, this.enemyCar1.width,
                this.enemyCar1.height, 0, 0);
            break;
          case 1:
            Config2.painter.drawSprite(g, this.enemyCar2, this.enemies[i].rect.x, this.enemies[i].rect.y, 0, 0, this.enemyCar2.width,
                this.enemyCar2.height, 0, 0);
            break;
          case 2:
            Config2.painter.drawSprite(g, this.enemyCar3, this.enemies[i].rect.x, this.enemies[i].rect.y, 0, 0, this.enemyCar3.width,
                this.enemyCar3.height, 0, 0);
            break;
          case 3:
            Config2.painter.drawSprite(g, this.enemyTruckImage, this.enemies[i].rect.x, this.enemies[i].rect.y, 28 * this.enemyAnimFrame, 0, 28,
                this.enemyTruckImage.height, 0, 0);
        }
      }
    }
  }

  /**
   * Hides all three slots and frees all four lanes; positions and speeds stay as they were.
   */
  void clearEnemies() {
    for (int i = 0; i < 3; ++i) {
      this.enemies[i].visible = false;
      this.enemies[i].active = false;
    }

    for (int i = 0; i < 4; ++i) {
      this.laneUsed[i] = false;
    }

  }

  /**
   * Level-complete popup: fuel left, a fixed 100, and a score of 100 points per fuel point, so 42
   * fuel gives 4200. Rows are placed at whole multiples of the title font's line height below
   * popupY, with an underline under the heading.
   */
  void drawLevelComplete(Graphics g) {
    int scorePerFuel = 100;
    game.app.setFont(MainCanvas.titleFont);
    int popupHeight = game.app.lineHeight() * 6 + 40;
    int popupY = (Config2.screenHeight - popupHeight >> 1) + Config2.totalBorderWidth + 10;
    this.game.engine.drawFramedPanel(g, popupHeight, MainCanvas.resourceBundle.getString(15), MainCanvas.resourceBundle.getString(18), null);
    game.app.drawString(g, MainCanvas.resourceBundle.getString(68), Config2.screenWidth >> 1, popupY, 17);
    Config2.painter
        .drawBorder(g, Config2.screenWidth - game.app.stringWidth(MainCanvas.resourceBundle.getString(68)) >> 1, popupY + game.app.lineHeight(), game.app.stringWidth(MainCanvas.resourceBundle.getString(68)), 2, -1, true);
    game.app.drawString(g, MainCanvas.resourceBundle.getString(74), Config2.totalBorderWidth + 5, popupY + 2 * game.app.lineHeight(), 20);
    game.app.drawString(g, new StringBuffer().append(this.fuel).toString(), (Config2.screenWidth >> 1) + (Config2.screenWidth >> 2), popupY + 2 * game.app.lineHeight(), 20);
    game.app.drawString(g, MainCanvas.resourceBundle.getString(73), Config2.totalBorderWidth + 5, popupY + 3 * game.app.lineHeight(), 20);
    game.app.drawString(g, new StringBuffer().append(100).toString(), (Config2.screenWidth >> 1) + (Config2.screenWidth >> 2), popupY + 3 * game.app.lineHeight(), 20);
    game.app.drawString(g, MainCanvas.resourceBundle.getString(72), Config2.totalBorderWidth + 5, popupY + 4 * game.app.lineHeight(), 20);
    game.app.drawString(g, new StringBuffer().append(scorePerFuel * this.fuel).toString(), (Config2.screenWidth >> 1) + (Config2.screenWidth >> 2), popupY + 4 * game.app.lineHeight(), 20);
  }

  /**
   * This popup and the two below zero the speed on every paint, so the road and enemies stay
   * stopped while they show.
   */
  void drawGameOver(Graphics g) {
    player.index = 0;
    this.game.engine.drawDialog(g, "Game Over", MainCanvas.resourceBundle.getString(15), MainCanvas.resourceBundle.getString(18), Config2.shadowColor, Config2.blackColor, Config2.borderColor, true, null);
  }

  void drawStageMessage(Graphics g) {
    player.index = 0;
    this.game.engine.drawDialog(g, MainCanvas.resourceBundle.getString(83), MainCanvas.resourceBundle.getString(15), MainCanvas.resourceBundle.getString(18), Config2.shadowColor, Config2.blackColor, Config2.borderColor, true, null);
  }

  void drawFinished(Graphics g) {
    player.index = 0;
    this.game.engine.drawDialog(g, MainCanvas.resourceBundle.getString(49), MainCanvas.resourceBundle.getString(20), MainCanvas.resourceBundle.getString(23), Config2.shadowColor, Config2.blackColor, Config2.borderColor, true, null);
  }

  /**
   * Must pair with resume: speeds are copied and then zeroed, so a second call before resume would
   * overwrite the saved speeds with zeros.
   */
  void saveState() {
    this.savedSpeed = this.player.index;

    for (int i = 0; i < 3; ++i) {
      this.savedEnemySpeeds[i] = this.enemies[i].index;
      this.enemies[i].index = 0;
    }
    this.player.index = 0;
  }

  /**
   * Overlap is strict on x but counts touching on y, since one box's bottom equal to the other's
   * top passes. Example: x 0 to 10 and x 10 to 20 do not overlap; y bottom 50 against top 50 does.
   */
  boolean overlaps(Rect first, Rect second) {
    return first.x + first.width > second.x && first.x < second.x + second.width && first.y + first.height >= second.y && first.y < second.y + second.height;
  }

  void drawRect(Graphics g, int x, int y, int width, int height, int color, boolean filled) {
    Config2.painter.drawBorder(g, x, y, width, height, color, filled);
  }

  /**
   * Converts a track y to screen y (scroll - rect.y) and accepts it from -height to screenHeight,
   * the same band isOnScreen uses.
   */
  boolean isRowVisible(Rect rect, int margin, int scroll) {
    return scroll - rect.y + rect.height >= 0 && scroll - rect.y <= Config2.screenHeight;
  }

  /**
   * Showing the screen mid-race pauses it behind the modal with speeds saved; hiding it frees the
   * sprites, which onHidden(false) reloads.
   */
  protected void onShownChanged(boolean shown) {
    if (shown && this.game.engine.state == 0 && !MenuScreen.suspended) {
      MenuScreen.modalOpen = true;
      MenuScreen.suspended = true;
      MenuScreen.subState = 0;
      this.saveState();
    }

    if (!shown) {
      this.releaseImages();
    }

  }

  /**
   * Resetting the frame timer keeps pause time from draining fuel. Held keys are cleared because
   * releases during the pause were not seen. On level 0 the first resume opens the controls popup
   * (state 11).
   */
  public void resume() {
    Config2.frameTimer.reset();
    this.leftHeld = false;
    this.rightHeld = false;
    this.brakeHeld = false;
    this.accelHeld = false;

    for (int i = 0; i < 3; ++i) {
      this.enemies[i].index = this.savedEnemySpeeds[i];
    }

    this.player.index = this.savedSpeed;
    this.game.engine.soundPlayer.playSound(4);
    if (this.game.engine.level == 0 && !this.restarted) {
      this.game.engine.state = 11;
      this.restarted = true;
    }
  }

  /**
   * Order matters: sprites load before placePlayer reads their sizes, and placePlayer sets
   * trackLeft before resetLevel uses it. The level comes from racingLevelsDone, and the race
   * starts paused with speeds saved.
   */
  public void init() {
    Config2.frameTimer.reset();
    this.loadImages();
    this.game.engine.state = 0;
    this.game.engine.level = Config2.racingLevelsDone;
    this.placePlayer();
    this.resetLevel();
    this.game.engine.state = 0;
    this.saveState();
    MenuScreen.suspended = true;
    Config2.panelsShown = true;
    Config2.mode = 0;
    this.game.engine.soundPlayer.playSound(4);
  }

  /**
   * Held keys are cleared either way, so a key held across hiding does not keep steering; showing
   * again reloads any released sprites.
   */
  protected void onHidden(boolean hidden) {
    this.leftHeld = false;
    this.rightHeld = false;
    this.brakeHeld = false;
    this.accelHeld = false;
    if (!hidden) {
      this.loadImages();
    }
  }

  /**
   * Ten frames, drawn 4 pixels higher each time: frame 9 sits 36 pixels above the pickup point.
   * The flag is cleared on the call after the last frame.
   */
  void drawCollectEffect(Graphics g) {
    if (this.collectFrame >= 10) {
      this.collecting = false;
    } else {
      Config2.painter
          .drawSprite(g, this.collectFx, this.collectPos.x, this.collectPos.y - this.collectFrame * 4, 0, 0, this.collectFx.width, this.collectFx.height, 0, 0);
      ++this.collectFrame;
    }
  }

  /**
   * Controls popup for state 11; row 4 is left empty between the speed and steering lines.
   */
  public void drawControls(Graphics g) {
    game.app.setFont(MainCanvas.titleFont);
    int popupHeight = (game.app.lineHeight()) * 8 + 40;
    int popupY = ((Config2.screenHeight - popupHeight) >> 1) +
        (Config2.totalBorderWidth) + 10;

    game.engine.drawFramedPanel(g, popupHeight, MainCanvas.resourceBundle.getString(15),
        MainCanvas.resourceBundle.getString(18), null);

    game.app.drawString(g, "CONTROLS",
        Config2.screenWidth >> 1, popupY, Graphics.HCENTER | Graphics.TOP);

    game.app.drawString(g, "2/ D-Pad up - Acceleration ",
        Config2.totalBorderWidth + 5, popupY + 2 * game.app.lineHeight(), Graphics.LEFT | Graphics.TOP);

    game.app.drawString(g, "8/ D-Pad down - Brake",
        Config2.totalBorderWidth + 5, popupY + 3 * game.app.lineHeight(), Graphics.LEFT | Graphics.TOP);

    game.app.drawString(g, "4/ D-Pad Left - Turn left",
        Config2.totalBorderWidth + 5, popupY + 5 * game.app.lineHeight(), Graphics.LEFT | Graphics.TOP);

    game.app.drawString(g, "6/ D-Pad Right - Turn Right",
        Config2.totalBorderWidth + 5, popupY + 6 * game.app.lineHeight(), Graphics.LEFT | Graphics.TOP);

  }

  /**
   * Layers are drawn back to front, so the car covers obstacles and coins and the HUD covers
   * everything. drawRoad and drawCoins also change game state (distance, fuel), so paint must keep
   * running each frame. State popups go on top last.
   */
  protected void paint(Graphics g) {
    Config2.painter.fillBackground(g, -16777216);
    this.drawRoad(g);
    this.drawObstacles(g);
    this.drawCoins(g);
    this.drawEnemies(g);
    this.drawCarState(g);
    if (this.collecting) {
      this.drawCollectEffect(g);
    }

    this.drawHud(g);
    if (!MenuScreen.suspended) {
      this.game.engine.drawSoftKeys(g, MainCanvas.resourceBundle.getString(16), MainCanvas.resourceBundle.getString(18), null);
    }

    if (this.game.engine.state == 1 && !Config2.panelsShown) {
      this.drawLevelComplete(g);
    }

    if (this.game.engine.state == 2) {
      this.drawGameOver(g);
    }

    if (this.game.engine.state == 3) {
      this.drawStageMessage(g);
    }

    if (this.game.engine.state == 5) {
      this.drawFinished(g);
    }
    if (game.engine.state == 11) {
      drawControls(g);
    }

  }

  /**
   * Once distance reaches the goal, the finish line moves down with the car's speed. When the
   * car's bottom is at or above the line's bottom, the car snaps to it, the level rises and state
   * becomes 1, or 3 after the fifth level. Enemies move and spawn only while still playing.
   */
  protected void tick() {
    this.updateGame();
    if (this.distance >= this.goalDistance && this.game.engine.state == 0) {
      this.finishScreenY += this.player.index;
      if (this.player.rect.y + this.player.rect.height <= this.finishScreenY + this.finishLine.height) {
        this.player.rect.y = this.finishScreenY + this.finishLine.height - this.player.rect.height;
        this.game.engine.level++;
        this.game.engine.state = 1;
        if (Config2.mode != 0) {
          Config2.panelsShown = true;
          MenuScreen.suspended = true;
        }

        if (this.game.engine.level >= 5) {
          this.game.engine.state = 3;
          this.game.engine.soundPlayer.stopSound();
          this.game.engine.soundPlayer.playSound(6);
          Config2.pendingAction = Config2.STATE_IDLE;
        }

        this.player.index = 0;
      }
    }

    if (this.game.engine.state == 0) {
      this.moveEnemies();
      this.resolveEnemyOverlaps();
      this.spawnEnemies();
    }

  }
}
