/*
 * Runs one timed round-based minigame. A state byte drives both update() and paintState(), and
 * handleKey() turns keys 17–22 into a chosen slot (pendingAction-17) and queues a stage animation.
 * Each round, startRound picks a random highlighted slot and rolls a weighted outcome. While state
 * is 1, per-frame ticks drain time, progress and lives; if the player's slot matches selected,
 * update applies the outcome and checkRoundEnd picks the next state. Much of the flow is shared
 * through statics on MenuScreen and Config2 (suspended, modalOpen, level, pendingAction).
 * loadResources must run before update or painting, since both read stage.context and texture
 * sizes; releaseTextures frees them and sets the context to null.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class GameScreen implements GameConfig{
	MenuScreen canvas;

	/**
	 * Values used here: 0 starts a round, 1 waits for input, 2 resolves the shot, 3 ends the round
	 * (phase picks the message), 4 shows the results text and 5 shows the final panel.
	 */
	byte state;
	Sprite backgroundTexture;
	Sprite ballTexture;
	Sprite tokenTexture;
	Sprite altTokenTexture;
	Sprite buttonTexture;
	Sprite altButtonTexture;
	Sprite slotTexture;
	Sprite headerTexture;
	Sprite footerTexture;
	/**
	 * Index into buttonBounds (0..5) of the slot highlighted this round, chosen in startRound;
	 * slots 1 and 4 use the alternate token and button sprites.
	 */
	int selected;

	/**
	 * Outcome code 0..5 set by rollOutcome; it also selects the row of weaponStats used to size
	 * and place the ball.
	 */
	int outcome;
	/**
	 * Milliseconds left in the input window. startRound and checkRoundEnd draw it from
	 * levelRanges, and tickPhase counts it down.
	 */
	long phaseTimer;
	long timeRemaining;
	/**
	 * Percentage that paintHud scales to a 32 px bar; update clamps it to 100 and the drains clamp
	 * it at 0.
	 */
	int progress;
	/**
	 * Key code 17..22 of the queued shot, or -1 for none; pendingAction-17 gives the slot index,
	 * so -1 never matches selected.
	 */
	int pendingAction;
	/**
	 * True while a shot animation is in flight. Slot keys are ignored until drawBall clears it.
	 */
	boolean hitPending;
	boolean keyDown;
	boolean keyReleased;
	/**
	 * Makes tickPhase deduct at most one life per round; update case 0 sets it back to false.
	 */
	boolean turnCounted;
	/**
	 * Lives from 0 to 6, shown by drawBoard as indicator sprites and refilled over time by
	 * tickLifeRegen.
	 */
	int lives;

	/**
	 * Launch point of the shot. update sets it from the stage position plus the offset of the
	 * release frame's last reference.
	 */
	int targetX = Config2.screenWidth >> 1;
	int targetY = Config2.screenHeight;
	ViewController stage;
	/**
	 * Distinguishes round endings in state 3: 1 when time ran out, 2 when progress reached 100; 0
	 * otherwise.
	 */
	byte phase;
	Pointer cursor;
	int midX = Config2.screenWidth >> 1;

	// x, y, w, h
	int[][] buttonBounds = {{midX-106, 55, 31, 30}, {midX-34, 70, 63, 42}, {midX+72, 54, 31, 30},
			{midX-106, 149, 31, 30}, {midX-34, 171, 63, 42}, {midX+72, 149, 31, 30}};
	/**
	 * Anchor for the six life indicators near the bottom-right corner.
	 */
	int baseY = Config2.screenHeight - 16 - 39;
	int baseX = Config2.screenWidth - 29 - 12;
	/**
	 * Indicator positions in rows of one, two and three. drawBoard draws from the last index
	 * downward, so lost lives remove the top ones first.
	 */
	int[][] slotPositions = {{baseX+5, baseY}, {baseX-4, baseY+13}, {baseX+14, baseY+13}, {baseX+5-18, baseY+26},
			{baseX+5, baseY+26}, {baseX+5+18, baseY+26}};

	/**
	 * Milliseconds accumulated toward the next regenerated life; resetRound clears it.
	 */
	int frameTicks;
	/**
	 * Counts kept across rounds and turned into the score table's miss and hit rows; outcomes 2
	 * and 3 increment them.
	 */
	int missCount;
	int hitCount;
	int totalScore;
	int animFrame;


	/**
	 * Keeps the owning canvas and builds the cursor (which receives this screen) and the stage
	 * controller; no resources are loaded until loadResources.
	 */
	public GameScreen(MenuScreen canvas) {
		this.canvas = canvas;
		cursor = new Pointer(this);
		stage = new ViewController();
	}

	/**
	 * Destroys every loaded sprite and sets each field to null, so the next loadResources reloads
	 * it. It then releases the stage and drops its context, which update and paint code need again
	 * before use.
	 */
	public void releaseTextures() {
		if(backgroundTexture != null){
			backgroundTexture.destroy();
			backgroundTexture = null;
		}
		if(ballTexture != null){
			ballTexture.destroy();
			ballTexture = null;
		}
		if(tokenTexture != null){
			tokenTexture.destroy();
			tokenTexture = null;
		}
		if(altTokenTexture != null){
			altTokenTexture.destroy();
			altTokenTexture = null;
		}
		if(buttonTexture != null){
			buttonTexture.destroy();
			buttonTexture = null;
		}
		if(altButtonTexture != null){
			altButtonTexture.destroy();
			altButtonTexture = null;
		}
		if(slotTexture != null){
			slotTexture.destroy();
			slotTexture = null;
		}
		if(footerTexture != null){
			footerTexture.destroy();
			footerTexture = null;
		}
		if(headerTexture != null){
			headerTexture.destroy();
			headerTexture = null;
		}
		stage.release();
		stage.resetState(stage.context);
		stage.context = null;
	}

	/**
	 * Loads only the sprites that are still null, so repeated calls keep existing ones. It then
	 * loads the battle stage with the cannon entity and places the stage context on screen.
	 */
	public void loadResources() {
		if(backgroundTexture == null){
			backgroundTexture = new Sprite();
			backgroundTexture.load(R.id.SPRITE_GAME_BACKGROUND, null);
		}
		if(ballTexture == null){
			ballTexture = new Sprite();
			ballTexture.load(R.id.SPRITE_BALL, null);
		}
		if(tokenTexture == null){
			tokenTexture = new Sprite();
			tokenTexture.load(R.id.SPRITE_TOKEN, null);
		}
		if(altTokenTexture == null){
			altTokenTexture = new Sprite();
			altTokenTexture.load(R.id.SPRITE_TOKEN_ALT, null);
		}
		if(buttonTexture == null){
			buttonTexture = new Sprite();
			buttonTexture.load(R.id.SPRITE_BUTTON, null);
		}
		if(altButtonTexture == null){
			altButtonTexture = new Sprite();
			altButtonTexture.load(R.id.SPRITE_BUTTON_ALT, null);
		}
		if(slotTexture == null){
			slotTexture = new Sprite();
			slotTexture.load(R.id.SPRITE_SLOT, null);
		}
		if(headerTexture == null){
			headerTexture = new Sprite();
			headerTexture.load(R.id.SPRITE_HEADER, null);
		}
		if(footerTexture == null){
			footerTexture = new Sprite();
			footerTexture.load(R.id.SPRITE_FOOTER, null);
		}
		int[] moduleIds = {R.id.ENTITY_CANNON};
		stage.load(R.id.STAGE_BATTLE, moduleIds);
		// Centers horizontally: x = (screenWidth - getFrameX(1,0)) / 2, e.g. 240 and 100 give 70.
		stage.context.pos.x = (Config2.screenWidth - stage.getFrameX((byte) 1, 0)) >> 1;
		// Compares room under a 320-pixel baseline with the bottom of button 4 (171+42=213) minus
		// half the height of weaponStats row 1. When there is room, the entity sits 3 px below its
		// frame offset; otherwise it is pushed down a further quarter of that frame height.
		if((320 - stage.getFrameY((byte) 1, 3)) > buttonBounds[4][Config2.indexY] + buttonBounds[4][Config2.indexH] - (weaponStats[1][Config2.indexH] >> 1)){
			stage.context.pos.y = Config2.screenHeight - stage.getFrameY((byte) 1, 0) + 3;
		}else{
			stage.context.pos.y = Config2.screenHeight - stage.getFrameY((byte) 1, 0) + 3 + (stage.getFrameY((byte) 1, 0) >> 2);
		}
	}

	/**
	 * Places the cursor on the line through (x0,y0) and (x1,y1) at the given x. Each term is
	 * divided by x1-x0 separately, so x1 must differ from x0 and the result is rounded per term,
	 * e.g. x0=0,y0=0,x1=10,y1=20,x=5 gives y=10.
	 */
	public void aimCursor(int x, int x0, int y0, int x1, int y1) {
		int y = (y1-y0)*x/(x1-x0) - (y1-y0)*x0/(x1-x0) + y0;
		cursor.posY = y;
		cursor.posX = x;
	}

	/**
	 * Starts a queued animation only from idle (levelId 0 at frame 0) by switching levelId to the
	 * queued layer, then advances one frame. When the frame passes the node's width, it returns to
	 * idle. Idle loops back to frame 0, while animations 1–3 return at frame 1, so a new shot
	 * waits until the idle loop wraps to 0 again.
	 */
	public void updateStage() {
		if(stage.context.moving && stage.context.levelId == 0 && stage.context.frame == 0){
			stage.context.moving = false;
			stage.context.levelId = stage.context.layer;
		}

		switch(stage.context.levelId){
			case 0:
				stage.context.frame++;
				if(stage.context.frame >= stage.context.stage.nodes[stage.context.levelId].width){
					stage.context.frame = 0;
					stage.context.levelId = 0;
				}
				break;
			case 1:
			case 2:
			case 3:
				stage.context.frame++;
				if(stage.context.frame >= stage.context.stage.nodes[stage.context.levelId].width){
					stage.context.frame = 1;
					stage.context.levelId = 0;
				}
				break;
		}
		// Recomputes the movement delta for the new frame; update applies it right after.
		stage.computeDelta(stage.context);
	}

	/**
	 * Keys 8, 21 and 27 act on dialogs according to state. Key 21 then falls through to fire slot
	 * 4. Keys 17–22 fire slot key-17 and set the animation layer 17→2, 18→1, 19→3, 20→2, 21→1,
	 * 22→3. Key 29 acts only when state is 3.
	 */
	public void handleKey(int key) {
		switch(key){
			case 3:
				return;
			case 8:
			case 21:
			case 27:
				switch(state){
					// Dismisses the results text so the next update starts a round; resetting the
					// frame timer keeps time spent on the dialog out of the next elapsed reading.
					case 4:
						state = 0;
						Config2.frameTimer.reset();
						break;
					// Only key 27 pauses from the waiting state: it opens the modal, suspends
					// updates and stops sound.
					case 1:
						if(key == 27){
							MenuScreen.subState = 0;
							canvas.engine.soundPlayer.stopSound();
							MenuScreen.modalOpen = true;
							MenuScreen.suspended = true;
							Config2.saveDirty = false;
						}
						break;
					// Final panel. Config2.level is set to 4 before resetLevel, so resetLevel
					// reads the level-4 tables before it sets the level back to 0.
					case 5:
						canvas.engine.saveProgress();
						Config2.level = 4;
						Config2.bonusLevelsDone = Config2.level;
						canvas.notifyListener(2, true);
						GameMenuScreen.mode = 6;
						Config2.pendingAction = 2;
						resetLevel();
						canvas.engine.soundPlayer.stopSound();
						canvas.engine.soundPlayer.playSound(0);
						break;
					// Phase 1 (time up) resets on key 27 only. Phase 2 (progress full) advances
					// the level while it is below 4; otherwise it moves to the final panel state
					// 5.
					case 3:
						switch(phase){
							case 1:
								if(key == 27){
									Config2.frameTimer.reset();
									canvas.engine.saveProgress();
									resetState();
									canvas.resultsScreen.reset();
									canvas.engine.soundPlayer.playSound(3);
									Config2.pendingAction = 1;
								}
								break;
							case 2:
								if(Config2.level < 4){
									Config2.level = (byte)(Config2.level+1);
									Config2.bonusLevelsDone = Config2.level;
									canvas.engine.saveProgress();
									resetState();
									canvas.resultsScreen.reset();
									MenuScreen.suspended = true;
									Config2.panelsShown = true;
									Config2.mode = 0;
								}else{
									state = 5;
									Config2.saveDirty = true;
									Config2.pendingAction = Config2.STATE_IDLE;
								}
								break;
						}
						break;
				}
				// Reached after the dialog switch, so key 21 can both close a dialog and fire.
				// Like the other slot keys, it needs no shot in flight and at least one life.
				if(key == 21 && !hitPending && lives > 0){
					pendingAction = 21;
					stage.context.layer = 1;
					stage.context.moving = true;
					keyDown = true;
					return;
				}
				break;
			// Each slot key below returns immediately and only queues a shot when the same guard
			// holds.
			case 17:
				if(!hitPending && lives > 0){
					pendingAction = 17;
					stage.context.layer = 2;
					stage.context.moving = true;
					keyDown = true;
				}
				return;
			case 18:
				if(!hitPending && lives > 0){
					pendingAction = 18;
					stage.context.layer = 1;
					stage.context.moving = true;
					keyDown = true;
				}
				return;
			case 19:
				if(!hitPending && lives > 0){
					pendingAction = 19;
					stage.context.layer = 3;
					stage.context.moving = true;
					keyDown = true;
				}
				return;
			case 20:
				if(!hitPending && lives > 0){
					pendingAction = 20;
					stage.context.layer = 2;
					stage.context.moving = true;
					keyDown = true;
				}
				return;
			case 22:
				if(!hitPending && lives > 0){
					pendingAction = 22;
					stage.context.layer = 3;
					stage.context.moving = true;
					keyDown = true;
				}
				return;
			// Key 29 from the time-up message saves and goes to menu mode 6; from the
			// progress-full message it only resets the results screen.
			case 29:
				switch(state){
					case 3:
						switch(phase){
							case 1:
								canvas.resultsScreen.reset();
								canvas.engine.saveProgress();
								GameMenuScreen.mode = 6;
								canvas.engine.soundPlayer.stopSound();
								canvas.engine.soundPlayer.playSound(0);
								canvas.notifyListener(2, true);
								Config2.pendingAction = 2;
								return;
							case 2:
								canvas.resultsScreen.reset();
								return;
							default:
								return;
						}
					default:
						return;
				}
			default:
				return;
		}
	}

	/**
	 * paintState calls this after every paint, so a key press stays visible to update for about
	 * one frame.
	 */
	public void clearInput() {
		keyDown = false;
		keyReleased = false;
	}

	/**
	 * Full reset used from the final panel. It draws the phase timer and time/progress values from
	 * the current level's tables, then forces Config2.level to 0 and sets lives back to 6.
	 */
	public void resetLevel() {
		phaseTimer = Config2.randomRange(levelRanges[Config2.level][0], levelRanges[Config2.level][1]);
		lives = 6;
		timeRemaining = timeTable[Config2.level];
		progress = delayTable[Config2.level];
		stage.context.visible = false;
		pendingAction = -1;
		stage.context.levelId = 0;
		Config2.level = 0;
		hitPending = false;
		frameTicks = 0;
	}

	/**
	 * Refills lives, time and progress for the current level and hides the shot. phaseTimer and
	 * selected are left for startRound.
	 */
	public void resetRound() {
		lives = 6;
		timeRemaining = timeTable[Config2.level];
		progress = delayTable[Config2.level];
		stage.context.visible = false;
		hitPending = false;
		frameTicks = 0;
	}

	/**
	 * Begins a round: draws a new input window, passes 6 (the slot count) to pick the highlighted
	 * slot, clears any queued shot, enters state 1 and rolls the outcome.
	 */
	public void startRound() {
		phaseTimer = Config2.randomRange(levelRanges[Config2.level][0], levelRanges[Config2.level][1]);
		selected = Config2.nextRandomBelow(buttonBounds.length);
		state = 1;
		pendingAction = -1;
		stage.context.levelId = 0;
		stage.context.visible = false;
		rollOutcome();
	}

	/**
	 * Weighted pick: cum0..cum5 are running sums of six per-level weights, and a roll from
	 * randomRange(1,100) falls into one band. E.g. weights 10 and 40 with roll 35: 35 > 10 and ≤
	 * 50, so the outcome is 0. Bands map to outcomes in the order 1,0,3,2,4,5. A roll above cum5
	 * leaves the previous outcome.
	 */
	public void rollOutcome() {
		int roll = Config2.randomRange(1, 100);
		byte cum0 = spawnTable[Config2.level];
		int cum1 = cum0 + scoreTable[Config2.level];
		int cum2 = cum1 + decayTable[Config2.level];
		int cum3 = cum2 + bonusTable[Config2.level];
		int cum4 = cum3 + hitTable[Config2.level];
		int cum5 = cum4 + missTable[Config2.level];

		if(roll <= cum0){
			outcome = 1;
			return;
		}
		if(roll > cum0 && roll <= cum1){
			outcome = 0;
			return;
		}
		if(roll > cum1 && roll <= cum2){
			outcome = 3;
			return;
		}
		if(roll > cum2 && roll <= cum3){
			outcome = 2;
			return;
		}
		if(roll > cum3 && roll <= cum4){
			outcome = 4;
			return;
		}
		if(roll > cum4 && roll <= cum5){
			outcome = 5;
		}
	}

	/**
	 * Bar widths: progress*32/100, so 50 gives 16 px. The time bar uses whole seconds: 30000 ms
	 * left of 60000 gives 30*28/60 = 14 px. timeTable entries must be at least 1000, or the
	 * divisor is 0.
	 */
	public void paintHud(Graphics graphics) {
		int scoreBar = progress*32/100;
		int timeBar = (int)(timeRemaining/1000*28/(timeTable[Config2.level]/1000));
		Config2.painter.drawSprite(graphics, headerTexture, Config2.screenWidth - headerTexture.width >> 1, 0, 0, 0, headerTexture.width, headerTexture.height, 0, 1);
		// affordance: progress bar
		Config2.painter.drawBorder(graphics, (Config2.screenWidth>>1) - 50, 7, scoreBar, 6, -55391, true);
		// affordance: timer bar
		Config2.painter.drawBorder(graphics, (Config2.screenWidth>>1) + 64, 7, timeBar, 6, -16728147, true);
		MainCanvas.instance.setFont(MainCanvas.titleFont);
		// label: lives remaining
		MainCanvas.instance.drawString(graphics, new StringBuffer().append(lives).toString(), (Config2.screenWidth>>1) + 30, 3, Graphics.TOP | Graphics.LEFT);
		// The width of "L 1" centers the level label within the rightmost 50 px.
		int labelWidth = MainCanvas.instance.stringWidth("L 1");
		// label: level indicator
		MainCanvas.instance.drawString(graphics, new StringBuffer().append("L ").append(Config2.level+1).toString(), Config2.screenWidth - 50 + (50 - labelWidth >> 1), 19, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Returns to a fresh round with no ending phase and no pending keys, keeping the current
	 * level.
	 */
	public void resetState() {
		lives = 6;
		phase = 0;
		state = 0;
		clearInput();
		resetRound();
	}

	/**
	 * At level 0 it shows the results text (state 4) before the first round; other levels start a
	 * round on the next update.
	 */
	public void restartGame() {
		canvas.resultsScreen.reset();
		Config2.panelsShown = true;
		resetState();
		if(Config2.level == 0){
			state = 4;
		}
	}

	/**
	 * Can go negative for one frame; the next call clamps it to 0. update checks <= 0, so either
	 * case ends the round.
	 */
	public void tickCountdown() {
		if(timeRemaining > 0){
			timeRemaining -= Config2.frameTimer.getElapsedMillis();
		}else{
			timeRemaining = 0;
		}
	}

	/**
	 * On a frame with a key down, it marks a hit only if the window is still open and the queued
	 * key is a slot key. Any key press in the round costs one life, once, whether or not it hits.
	 * E.g. lives 1 becomes 0, which blocks further slot keys.
	 */
	public void tickPhase() {
		if(phaseTimer > 0){
			phaseTimer -= Config2.frameTimer.getElapsedMillis();
			if(phaseTimer < 0){
				phaseTimer = 0;
			}

			if(keyDown){
				if(lives > 0 && phaseTimer > 0 && !turnCounted && pendingAction != -1 && (pendingAction >= 17 && pendingAction <= 22)){
					hitPending = true;
				}
				if(!turnCounted){
					lives--;
					if(lives < 0){
						lives = 0;
					}
				}
				turnCounted = true;
			}
		}
	}

	/**
	 * Drains when the countdown crosses a 2000 ms boundary during this frame. E.g. 10030 ms left
	 * with 50 ms elapsed gives 10030 % 2000 = 30 < 50, so it drains; this happens about every two
	 * seconds.
	 */
	public void tickProgress() {
		if(timeRemaining % 2000 < Config2.frameTimer.getElapsedMillis()){
			progress -= progressDrainTable[Config2.level];
			if(progress < 0){
				progress = 0;
			}
		}
	}

	/**
	 * Adds one life each time more than lifeRegenTable ms accumulate, capped at 6; leftover time
	 * past the threshold is dropped.
	 */
	public void tickLifeRegen() {
		frameTicks += Config2.frameTimer.getElapsedMillis();
		if(frameTicks > lifeRegenTable[Config2.level]){
			frameTicks = 0;
			lives++;
			if(lives > 6){
				lives = 6;
			}
		}
	}

	/**
	 * Does nothing while suspended. A shot in flight advances the stage animation every frame
	 * before the state logic runs.
	 */
	public void update() {
		if(MenuScreen.suspended){
			return;
		}
		if(hitPending){
			updateStage();
			stage.applyDelta(stage.context);
		}
		switch(state){
			case 0:  // start a new round
				turnCounted = false;
				startRound();
				break;
			case 1:  // WAIT_INPUT (phase timer)
				Config2.frameTimer.tick();
				tickCountdown();
				tickProgress();
				tickPhase();
				tickLifeRegen();

				// Leaves the waiting state only once the window has closed and no shot is in
				// flight, so the shot animation finishes first.
				if(phaseTimer <= 0 && !hitPending){
					phaseTimer = 0;
					state = 2;
				}

				if(progress > 100){
					progress = 100;
				}

				// Time-up check; it ends the round with phase 1 even while a shot is in flight.
				if(timeRemaining <= 0){
					state = 3;
					phase = 1;
					Config2.pendingAction = Config2.STATE_IDLE;
					Config2.saveDirty = true;
					canvas.engine.soundPlayer.stopSound();
				}

				// These frames of animations 2, 1 and 3 release the shot. The last reference in
				// that frame gives the launch offset from the stage position, and the cursor
				// starts there.
				if((stage.context.levelId == 2 && stage.context.frame == 4) || (stage.context.levelId == 1 && stage.context.frame == 3) || (stage.context.levelId == 3 && stage.context.frame == 4)){
					stage.context.visible = true;
					int damage = stage.context.stage.nodes[stage.context.levelId].frames[stage.context.frame].refs[stage.context.stage.nodes[stage.context.levelId].frames[stage.context.frame].refCount-1].frameIndex;
					byte kind = stage.context.stage.nodes[stage.context.levelId].frames[stage.context.frame].refs[stage.context.stage.nodes[stage.context.levelId].frames[stage.context.frame].refCount-1].imageIndex;
					targetX = stage.context.pos.x + stage.context.stage.nodes[stage.context.levelId].frames[stage.context.frame].refs[stage.context.stage.nodes[stage.context.levelId].frames[stage.context.frame].refCount-1].srcX;
					targetY = stage.context.pos.y + stage.context.stage.nodes[stage.context.levelId].frames[stage.context.frame].refs[stage.context.stage.nodes[stage.context.levelId].frames[stage.context.frame].refCount-1].srcY;
					cursor.posX = targetX;
					cursor.posY = targetY;
				}
				break;
			case 2:  // impact resolution
				// Resolves only when no ending phase is set. A hit on the highlighted slot applies
				// the outcome: 0 adds progress, 1 costs 20 progress, 4 and 5 take or give 5 s, 3
				// counts a hit and refills lives, and 2 counts a miss and empties lives.
				// checkRoundEnd then sets the following state either way.
				if(phase == 0){
					if(selected == (pendingAction - 17)){
						switch(outcome){
							case 0:
								progress += progressGainTable[Config2.level];
								break;
							case 1:
								progress -= 20;
								if(progress < 0){
									progress = 0;
								}
								break;
							case 4:
								timeRemaining -= 5000;
								break;
							case 5:
								timeRemaining += 5000;
								break;
							case 3:
								hitCount++;
								lives = 6;
								break;
							case 2:
								missCount++;
								lives = 0;
								break;
						}
					}else{
						state = 0;
					}
					checkRoundEnd();
				}
		}
	}

	/**
	 * Priority order: time up ends with phase 1; otherwise full progress ends with phase 2;
	 * otherwise the next update starts a new round.
	 */
	public void checkRoundEnd() {
		if(timeRemaining <= 0){
			state = 3;
			phase = 1;
			Config2.pendingAction = Config2.STATE_IDLE;
			Config2.saveDirty = true;
			canvas.engine.soundPlayer.stopSound();
			return;
		}
		if(progress >= 100){
			// Outside mode 0, reaching full progress also suspends updates and sets panelsShown,
			// which stops paintState from drawing the round-end message.
			if(Config2.mode != 0){
				Config2.panelsShown = true;
				MenuScreen.suspended = true;
			}
			state = 3;
			// Finishing the last level (4) plays sound 6 in addition to the normal phase-2 ending.
			if(Config2.level == 4){
				canvas.engine.soundPlayer.playSound(6);
			}
			phase = 2;
		}else{
			if(lives <= 0){
				state = 0;
				return;
			}
			phaseTimer = Config2.randomRange(levelRanges[Config2.level][0], levelRanges[Config2.level][1]);
			state = 0;
		}
	}

	/**
	 * Draws the state-5 dialog using resource strings 83, 15 and 18 and the shared Config2 colors.
	 */
	public void drawPanel(Graphics graphics) {
		canvas.engine.drawDialog(graphics, MainCanvas.resourceBundle.getString(83), MainCanvas.resourceBundle.getString(15), MainCanvas.resourceBundle.getString(18), Config2.shadowColor, Config2.blackColor, Config2.borderColor, true, null);
	}

	/**
	 * Wraps string 93 to screenWidth-40 and sizes the panel to the wrapped lines plus 20 px above
	 * and below, e.g. 3 lines at 16 px gives 88. The text is then centered vertically inside that
	 * panel, which is itself centered on screen.
	 */
	public void drawResults(Graphics graphics) {
		drawPlaying(graphics);
		paintHud(graphics);
		MainCanvas.instance.setFont(MainCanvas.bodyFont);
		String label = MainCanvas.resourceBundle.getString(93);
		int padding = 20;
		MainCanvas.textRenderer.layoutText(label, Config2.screenWidth - padding * 2);
		int labelWidth = MainCanvas.instance.stringWidth(label);
		int blockHeight = MainCanvas.instance.lineHeight() * MainCanvas.textRenderer.getLineCount() + (padding << 1);
		canvas.engine.drawFramedPanel(graphics, blockHeight, MainCanvas.resourceBundle.getString(15), MainCanvas.resourceBundle.getString(18), null);
		MainCanvas.textRenderer.paint(graphics, Config2.screenWidth - MainCanvas.textRenderer.getWidth() >> 1, (Config2.screenHeight - blockHeight >> 1) + (blockHeight - MainCanvas.textRenderer.getLineCount() * MainCanvas.instance.lineHeight() >> 1), Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * State 2 draws nothing here, and clearInput runs after every state's paint.
	 */
	public void paintState(Graphics graphics) {
		switch(state){
			case 0:
				drawPlaying(graphics);
				paintHud(graphics);
				if(!MenuScreen.modalOpen){
					canvas.engine.drawSoftKeys(graphics, MainCanvas.resourceBundle.getString(16), MainCanvas.resourceBundle.getString(18), null);
				}
				break;
			case 1:
				drawSlots(graphics);
				if(hitPending && stage.context.visible){
					drawBall(graphics);
				}
				paintHud(graphics);
				if(!MenuScreen.modalOpen){
					canvas.engine.drawSoftKeys(graphics, MainCanvas.resourceBundle.getString(16), MainCanvas.resourceBundle.getString(18), null);
				}
				break;
			case 3:
				drawPlaying(graphics);
				paintHud(graphics);
				if(!Config2.panelsShown){
					drawMessage(graphics);
				}
				break;
			case 4:
				drawPlaying(graphics);
				paintHud(graphics);
				if(!Config2.panelsShown){
					drawResults(graphics);
				}
				break;
			case 5:
				drawPlaying(graphics);
				paintHud(graphics);
				drawPanel(graphics);
		}
		clearInput();
	}

	/**
	 * Score: 10 per whole second left, 100 per hit and -50 per miss. E.g. 23500 ms, 4 hits and 2
	 * misses give 230+400-100 = 530. The panel holds six lines plus 40 px. Rows step by one line
	 * height from rowY, with labels at the left border and values at three quarters of the screen
	 * width.
	 */
	public void drawScoreTable(Graphics graphics) {
		int timeScore = (int)(timeRemaining / 1000) * 10;
		int missScore = -(missCount * 50);
		int hitScore = hitCount * 100;
		totalScore = timeScore + missScore + hitScore;
		int gap = 20;
		canvas.app.setFont(MainCanvas.titleFont);
		int tableHeight = canvas.app.lineHeight() * 6 + (gap << 1);
		int rowY = (Config2.screenHeight - tableHeight >> 1) + Config2.totalBorderWidth + 10;
		canvas.engine.drawFramedPanel(graphics, tableHeight, MainCanvas.resourceBundle.getString(15), MainCanvas.resourceBundle.getString(18), null);
		canvas.app.drawString(graphics, MainCanvas.resourceBundle.getString(68), Config2.screenWidth >> 1, rowY, Graphics.TOP | Graphics.HCENTER);
		Config2.painter.drawBorder(graphics, Config2.screenWidth - canvas.app.stringWidth(MainCanvas.resourceBundle.getString(68)) >> 1, rowY + canvas.app.lineHeight(), canvas.app.stringWidth(MainCanvas.resourceBundle.getString(68)), 2, -1, true);
		canvas.app.drawString(graphics, MainCanvas.resourceBundle.getString(69), Config2.totalBorderWidth + 5, rowY + (canvas.app.lineHeight() << 1), Graphics.TOP | Graphics.LEFT);
		canvas.app.drawString(graphics, new StringBuffer().append(timeScore).toString(), (Config2.screenWidth >> 1) + (Config2.screenWidth >> 2), rowY + (canvas.app.lineHeight() << 1), Graphics.TOP | Graphics.LEFT);
		canvas.app.drawString(graphics, MainCanvas.resourceBundle.getString(71), Config2.totalBorderWidth + 5, rowY + 3 * canvas.app.lineHeight(), Graphics.TOP | Graphics.LEFT);
		canvas.app.drawString(graphics, new StringBuffer().append(hitScore).toString(), (Config2.screenWidth >> 1) + (Config2.screenWidth >> 2), rowY + 3 * canvas.app.lineHeight(), Graphics.TOP | Graphics.LEFT);
		canvas.app.drawString(graphics, MainCanvas.resourceBundle.getString(70), Config2.totalBorderWidth + 5, rowY + 4 * canvas.app.lineHeight(), Graphics.TOP | Graphics.LEFT);
		canvas.app.drawString(graphics, new StringBuffer().append(missScore).toString(), (Config2.screenWidth >> 1) + (Config2.screenWidth >> 2), rowY + 4 * canvas.app.lineHeight(), Graphics.TOP | Graphics.LEFT);
		canvas.app.drawString(graphics, MainCanvas.resourceBundle.getString(72), Config2.totalBorderWidth + 5, rowY + 5 * canvas.app.lineHeight(), Graphics.TOP | Graphics.LEFT);
		canvas.app.drawString(graphics, new StringBuffer().append(totalScore).toString(), (Config2.screenWidth >> 1) + (Config2.screenWidth >> 2), rowY + 5 * canvas.app.lineHeight(), Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Phase 1 shows the time-up dialog; phase 2 shows the score table; other phases draw nothing.
	 */
	public void drawMessage(Graphics graphics) {
		switch(phase){
			case 1:
				canvas.engine.drawDialog(graphics, MainCanvas.resourceBundle.getString(49), MainCanvas.resourceBundle.getString(20), MainCanvas.resourceBundle.getString(23), Config2.shadowColor, Config2.blackColor, Config2.borderColor, true, null);
				return;
			case 2:
				drawScoreTable(graphics);
				break;
		}
	}

	/**
	 * The ball rests bottom-centered in the shot slot's button box, and targetDraw is where the
	 * projectile sprite lands there. Each frame, the cursor moves along the line from the launch
	 * point to that landing point. Once it passes the landing point, a 7-step animation (animFrame
	 * 0..6) plays, then hitPending clears.
	 */
	public void drawBall(Graphics graphics) {
		int zero = 0;
		int slot = pendingAction-17;
		int slotX = buttonBounds[slot][Config2.indexW];
		int slotH = buttonBounds[slot][Config2.indexH];
		int originX = buttonBounds[slot][0] + (slotX - weaponStats[outcome][Config2.indexW] >> 1);
		int originY = buttonBounds[slot][Config2.indexY] + slotH - weaponStats[outcome][Config2.indexH];
		int targetDrawX = originX + (weaponStats[outcome][Config2.indexW] - slotTexture.width >> 1);
		int targetDrawY = originY + (weaponStats[outcome][Config2.indexH] - slotTexture.height);

		if(!MenuScreen.suspended){
			aimCursor(cursor.posX, targetX, targetY, targetDrawX, targetDrawY);
			// Screen y grows downward and the shot travels up, so y below targetDrawY means the
			// landing point was passed; the cursor snaps onto it.
			if(cursor.posY < targetDrawY){
				cursor.posY = targetDrawY;
				cursor.posX = targetDrawX;

				int drawX = 0;
				int drawY = 0;
				int srcX = 0;
				int srcY = 0;
				int srcW = 0;
				int srcH = 0;
				// Outcomes 0, 3, 4 and 5 center one fixed image and lift it 5 px per step.
				// Outcomes 1 and 2 step through per-frame rectangle tables whose columns 4 and 5
				// are offsets from the origin. Past a table's end, the size stays 0.
				if(selected == (pendingAction - 17)){
					switch(outcome){
						case 0:
							srcW = sizeC[Config2.indexW];
							srcH = sizeC[Config2.indexH];
							drawX = originX + (weaponStats[outcome][Config2.indexW] - srcW >> 1);
							drawY = originY + (weaponStats[outcome][Config2.indexH] - srcH >> 1) - animFrame * 5;
							srcX = sizeC[0];
							srcY = sizeC[Config2.indexY];
							break;
						case 1:
							if(animFrame < sizeA.length){
								srcW = sizeA[animFrame][Config2.indexW];
								srcH = sizeA[animFrame][Config2.indexH];
								drawX = originX + sizeA[animFrame][4];
								drawY = originY + sizeA[animFrame][5];
								srcX = sizeA[animFrame][0];
								srcY = sizeA[animFrame][Config2.indexY];
							}
							break;
						case 2:
							if(animFrame < sizeB.length){
								srcW = sizeB[animFrame][Config2.indexW];
								srcH = sizeB[animFrame][Config2.indexH];
								drawX = originX + sizeB[animFrame][4];
								drawY = originY + sizeB[animFrame][5];
								srcX = sizeB[animFrame][0];
								srcY = sizeB[animFrame][Config2.indexY];
							}
							break;
						case 3:
							srcW = sizeE[Config2.indexW];
							srcH = sizeE[Config2.indexH];
							drawX = originX + (weaponStats[outcome][Config2.indexW] - srcW >> 1);
							drawY = originY + (weaponStats[outcome][Config2.indexH] - srcH >> 1) - animFrame * 5;
							srcX = sizeE[0];
							srcY = sizeE[Config2.indexY];
							break;
						case 4:
							srcW = sizeD[Config2.indexW];
							srcH = sizeD[Config2.indexH];
							drawX = originX + (weaponStats[outcome][Config2.indexW] - srcW >> 1);
							drawY = originY + (weaponStats[outcome][Config2.indexH] - srcH >> 1) - animFrame * 5;
							srcX = sizeD[0];
							srcY = sizeD[Config2.indexY];
							break;
						case 5:
							srcW = sizeF[Config2.indexW];
							srcH = sizeF[Config2.indexH];
							drawX = originX + (weaponStats[outcome][Config2.indexW] - srcW >> 1);
							drawY = originY + (weaponStats[outcome][Config2.indexH] - srcH >> 1) - animFrame * 5;
							srcX = sizeF[0];
							srcY = sizeF[Config2.indexY];
					}
				}else{
					// A shot at the wrong slot jumps to step 6, so the increment below ends the
					// animation at once with nothing drawn.
					animFrame = 6;
				}
				if(selected == (pendingAction - 17)){
					Config2.painter.drawSprite(graphics, ballTexture, drawX, drawY, srcX, srcY, srcW, srcH, 0, 1);
				}
				animFrame++;
				if(animFrame > 6){
					animFrame = 0;
					hitPending = false;
				}
			}
		}
		// The projectile sprite is drawn only while in flight, before the landing animation has
		// advanced animFrame.
		if(hitPending && animFrame == 0){
			Config2.painter.drawSprite(graphics, slotTexture, cursor.posX, cursor.posY, 0, 0, slotTexture.width, slotTexture.height, 0, 1);
		}
		// Horizontal step per frame: a fifth of the launch-to-landing x distance for slots 0–2 and
		// a third for slots 3–5, e.g. 60 px gives 12 or 20 px. aimCursor derives y from the new x
		// on the next call.
		if(!MenuScreen.suspended){
			if(selected <= 2){
				cursor.posX += (targetDrawX - targetX)/5;
			}else{
				cursor.posX += (targetDrawX - targetX)/3;
			}
		}
	}

	/**
	 * Draws the background horizontally centered at the top.
	 */
	public void drawBackground(Graphics graphics) {
		Config2.painter.drawSprite(graphics, backgroundTexture, Config2.screenWidth - backgroundTexture.width >> 1, 0, 0, 0, backgroundTexture.width, backgroundTexture.height, 0, 0);
	}

	/**
	 * Base layer shared by most states: background, stage entity, then the bottom board.
	 */
	public void drawPlaying(Graphics graphics) {
		drawBackground(graphics);
		stage.paintEntity(graphics, 1, stage.context);
		drawBoard(graphics);
	}

	/**
	 * Draws the footer and one indicator per remaining life, then leaves the highlight font set
	 * for later text.
	 */
	public void drawBoard(Graphics graphics) {
		// footer below the game area
		Config2.painter.drawSprite(graphics, footerTexture, baseX, Config2.screenHeight - 16, 0, 0, footerTexture.width, footerTexture.height, 0, 1);
		// affordance: slot indicators (remaining lives)
		for(int i = slotPositions.length - 1; i >= 6 - lives; i--){
			Config2.painter.drawSprite(graphics, slotTexture, slotPositions[i][0], slotPositions[i][Config2.indexY], 0, 0, slotTexture.width, slotTexture.height, 0, 1);
		}
		MainCanvas.instance.setFont(MainCanvas.highlightFont);
	}

	/**
	 * Paints the waiting state. The highlighted slot gets its button and a token centered on its
	 * rectangle, and the outcome's ball image is bottom-centered in that rectangle. Slots 1 and 4
	 * use the alternate token with the base button sprite; the other slots use the reverse.
	 */
	public void drawSlots(Graphics graphics) {
		int zero = 0;
		new Sprite();
		Sprite token;
		if(selected == 1 || selected == 4){
			token = altTokenTexture;
			zero = 0;
		}else{
			token = tokenTexture;
			zero = 0;
		}
		int tokenX = buttonBounds[selected][0] - (token.width - buttonBounds[selected][Config2.indexW] >> 1);
		int tokenY = buttonBounds[selected][Config2.indexY] - (token.height - buttonBounds[selected][Config2.indexH] >> 1);
		int buttonW = buttonBounds[selected][Config2.indexW];
		int buttonH = buttonBounds[selected][Config2.indexH];
		int ballX = buttonBounds[selected][0] + (buttonW - weaponStats[outcome][Config2.indexW] >> 1);
		int ballY = buttonBounds[selected][Config2.indexY] + buttonH - weaponStats[outcome][Config2.indexH] - zero;

		drawBackground(graphics);
		stage.paintEntity(graphics, 1, stage.context);
		if(selected == 1 || selected == 4){
			Config2.painter.drawSprite(graphics, buttonTexture, tokenX, tokenY, 0, 0, buttonTexture.width, buttonTexture.height, 0, 1);
		}else{
			Config2.painter.drawSprite(graphics, altButtonTexture, tokenX, tokenY, 0, 0, altButtonTexture.width, altButtonTexture.height, 0, 1);
		}
		// For outcome 1, row 6 of weaponStats replaces the outcome's own image once animFrame has
		// advanced.
		if(outcome == 1 && animFrame > 0){
			Config2.painter.drawSprite(graphics, ballTexture, ballX, ballY, weaponStats[6][0], weaponStats[6][Config2.indexY], weaponStats[6][Config2.indexW], weaponStats[6][Config2.indexH], 0, 1);
		}else{
			Config2.painter.drawSprite(graphics, ballTexture, ballX, ballY, weaponStats[outcome][0], weaponStats[outcome][Config2.indexY], weaponStats[outcome][Config2.indexW], weaponStats[outcome][Config2.indexH], 0, 1);
		}
		Config2.painter.drawSprite(graphics, token, tokenX, tokenY, 0, 0, token.width, token.height, 0, 1);
		drawBoard(graphics);
	}

	/**
	 * When true, it pauses an active round (states 0–2) by opening the modal and suspending
	 * updates, and stops sound in every state. When false, it frees all textures and the stage
	 * context.
	 */
	public void onFocus(boolean paused) {
		if(paused){
			if(state == 0 || state == 1 || state == 2){
				MenuScreen.modalOpen = true;
				MenuScreen.suspended = true;
				MenuScreen.subState = 0;
			}
			canvas.engine.soundPlayer.stopSound();
		}else{
			releaseTextures();
		}
	}

	/**
	 * Always resets the frame timer. When false, it restores the level from bonusLevelsDone,
	 * reloads resources, resets the round and plays sound 3; level 0 starts in state 4 and other
	 * levels in state 0.
	 */
	public void onShown(boolean shown) {
		Config2.frameTimer.reset();
		if(!shown){
			Config2.level = (byte)Config2.bonusLevelsDone;
			MenuScreen.suspended = true;
			Config2.panelsShown = true;
			Config2.mode = 0;
			loadResources();
			resetState();
			canvas.engine.soundPlayer.playSound(3);
			if(Config2.level == 0){
				state = 4;
			}else{
				state = 0;
			}
		}
	}
}
