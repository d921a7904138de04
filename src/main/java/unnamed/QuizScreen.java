package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Quiz game screen with timer, hints and feedback.
 */
public class QuizScreen extends BaseCanvas {

	MainCanvas game;
	MenuScreen canvas;

	/**
	 * Shared settings and dialog helper.
	 */
	private Config2 config;

	/**
	 * Tracks player's ability to use hints or time extensions.
	 */
	public boolean hintAvailable;

	/**
	 * State-tracking variables.
	 */
	public int exitCode;
	public int state2; // 0 - title screen, 1 - game screen, 2 - time up, 3 - level summary, 4 - level failed, 6 - continue menu, 7 - message dialog

	/**
	 * Question data tables.
	 */
	public MapLoader spareBank;
	/**
	 * Each bank has 20 rows. Column 0 holds the question text and the row's used flag, columns 1
	 * to 4 the options, column 5 the number of the correct option column, and column 6 the
	 * question type.
	 */
	public MapLoader questionBank;

	/**
	 * General frame counter for UI animations.
	 */
	public int animTick = 0;

	/**
	 * Scratch references used while reading a cell of the question bank.
	 */
	Cell[] currentRow;
	Cell currentCell;
	ByteBuffer currentEntry;
	byte[] currentBytes;
	String questionText;
	int length;
	String[] optionTexts;

	/**
	 * This is the 1-based slot of the correct option in the shown list, taken from the last column
	 * of q.
	 */
	public int correctIndex;
	/**
	 * Index of the next question to show.
	 */
	public int questionIndex = 0;
	/**
	 * Each correct answer adds 5, so 20 questions give at most 100, and the count compares
	 * directly with passScore. For example, 14 correct answers give 70.
	 */
	public int correctCount;
	/**
	 * The running timer counts from this time in milliseconds. resumeTimer moves it forward so
	 * that paused time is not charged.
	 */
	public static long startTime;

	public int savedSelection;

	/**
	 * This runs from 0 to 4 while playing. Once the last level is passed it becomes 5, which
	 * drawState and keyPressed read as "all levels done".
	 */
	public static int level;

	public int minutesLeft;
	public int secondsLeft;

	/**
	 * Because every correct answer adds 5 to correctCount, dividing by 5 gives the number of
	 * correct answers.
	 */
	int progressSteps;

	public static int selection = 0;
	public static int footerHeight = 25;

	/**
	 * Selected questions: column 0 holds the bank row, then the option columns,
	 * then the slot of the correct option.
	 */
	public static int[][] q;
	/**
	 * configureLevel sets this to between 2 and 4. Each row of q is optionCount + 2 wide.
	 */
	public static int optionCount;
	public static int timeLimit;
	public static int passScore;
	/**
	 * Stars are spent in the continue menu. configureLevel adds to the count for levels 1 to 4, so
	 * unspent stars carry into the next level.
	 */
	public static int starCount;
	/**
	 * There is one flag per bank option column, 1 to 4, indexed from 0. It must be cleared before
	 * each shuffle.
	 */
	public boolean[] usedOptions;

	// Remaining seconds of the level timer
	public static long elapsedSeconds = 0;

	// Whether the level was passed
	public boolean passed;

	// Image shown for picture questions
	private Sprite questionImage;

	// Image number of the current picture question
	public static int imageId;

	// Set once a wrong option has been removed by a hint
	public boolean hasHint;

	// Set while the streak bonus message is shown
	public static boolean hintShown;

	/**
	 * This is the time of the first correct answer in the current streak. A wrong answer sets it
	 * back to 0.
	 */
	public static long firstAnswerTime;

	// Correct answers in a row
	public static byte streak = 0;

	public static byte streakBackup = 0;

	/**
	 * This must be set before pickFeedback is called, because pickFeedback chooses its texts from
	 * it. drawGameFrame also reads it first to pick the dialog.
	 */
	public boolean answeredCorrectly;

	// Option chosen for the last IRS1 question
	public static int lastAnswer;

	// Option removed by the last hint
	public int removedIndex;

	private Sprite timerBox;
	private Sprite backgroundImage;
	private Sprite cornerImage;
	private Sprite summaryIcon;
	private Sprite selectIcon;
	private Sprite altButton;
	private Sprite headerImage;
	private Sprite lifeIcon1;
	private Sprite lifeIcon2;
	private Sprite lifeIcon3;

	/**
	 * Set when an answer is confirmed. updateState consumes it once the feedback dialog has
	 * cleared Config2.isActive.
	 */
	public boolean pendingAnswer;
	/**
	 * Feedback text for a correct answer.
	 */
	public String feedbackCorrect;

	/**
	 * Feedback text for a wrong answer.
	 */
	public String feedbackWrong;

	/**
	 * Text of the message dialog.
	 */
	public static String messageText;

	public static boolean timerRunning = true;

	public static int boxColor = -5472228;

	public static int borderColor = -15990737;

	public static int optionSize = 20;

	public static int borderWidth = 2;

	/**
	 * Set in loadImages step 7, since it needs the height of the title layer.
	 */
	public static int contentTop;
	public static int contentLeft;

	public int tickCount;
	/**
	 * This is an animation counter, not a game state. It cycles 0 to 3, and drawGameFrame shows
	 * that many icons.
	 */
	public int lives;

	/**
	 * Starts above the top edge so the continue-menu buttons slide in from off screen.
	 */
	public int slideOffset = -50;
	/**
	 * This is one quarter of half the screen height. A 320 px screen gives 40 px per frame, so the
	 * buttons reach the middle in about four frames.
	 */
	public final int slideStep = (Config2.screenHeight >> 1) / 4;

	public QuizScreen(MenuScreen canvas) {
		this.game = MainCanvas.instance;
		this.canvas = canvas;
		this.config = (Config2) getData();

		spareBank = new MapLoader();
		questionBank = new MapLoader();

		usedOptions = new boolean[4];
		// setSeed ensures the quiz questions aren't repeated in the same order every time
		random = new Random();
		random.setSeed(System.currentTimeMillis());
	}

	/**
	 * Starts the resource loading sequence for the selected mode.
	 */
	public void init() {
		// Starting at step 1 makes loadImages fall through every case, so all images are loaded.
		Config2.loadStep = 1;
		loadImages(Config2.loadStep);

		// Level 0 opens on the title screen, while later levels go straight into play.
		if (level == 0) {
			startLevel();
			state2 = 0;

		} else {
			startLevel();
			state2 = 1;
		}
		MenuScreen.suspended = true;
		Config2.panelsShown = true;
		Config2.mode = 0;
	}

	/**
	 * Releases the question text.
	 */
	public void destroy() {
		questionText = null;
	}

	public Random random;

	/**
	 * Helper to get a random integer within a range.
	 * @param max The upper bound (exclusive) for the random number.
	 */
	int randomInt(int max) {
		// max must be positive; Random.nextInt throws otherwise.
		return random.nextInt(max);
	}

	/**
	 * Returns false when the bank row may not stand alone in slot qIdx, and the caller then draws
	 * again. IR1 and IRS1 rows also schedule the next bank row as their partner question.
	 */
	public boolean prepareQuestion(int qIdx, int optIdx) {
		// Read the question type of the bank row
		currentRow = questionBank.cells[optIdx];
		currentCell = currentRow[6]; // Column 6: Question Type metadata
		currentEntry = currentCell.entries[0];
		currentBytes = currentEntry.bytes;
		length = currentEntry.size;
		String type = new String(currentBytes, 0, length);
		System.out.println("Question Type :" + type);

		// --- CASE 1: NA ---
		if (type.equalsIgnoreCase("NA")) {
			return true;
		}

		// --- CASE 2: STANDARD QUESTION (Q) ---
		else if (type.equalsIgnoreCase("Q")) {
			// The slot of the correct answer is stored just after the options
			int ansSlot = q[qIdx][optionCount + 1];
			// ansSlot is the 1-based slot, so this reads the bank column, 1 to 4, that holds the
			// correct option.
			int ansDbRow = q[qIdx][ansSlot];

			// Update reference to the Correct Answer cell
			currentRow = questionBank.cells[optIdx];

			currentCell = currentRow[ansDbRow];
			currentEntry = currentCell.entries[0];
			currentBytes = currentEntry.bytes;
			length = currentEntry.size;

			String answerVal = new String(currentBytes, 0, length);

			// Append the slot number to the answer text and store it back
			String modifiedVal = answerVal + " " + (qIdx + 1);
			System.out.println("Answer :" + modifiedVal);

			// This rewrites the loaded bank entry itself. showQuestion and checkAnswer both read
			// the same entry, so the displayed option and the correct text still match. The change
			// lasts until configureLevel reloads the bank.
			currentEntry.bytes = modifiedVal.getBytes();
			currentEntry.size = modifiedVal.length();

		}

		// --- CASE 3: SPECIAL QUESTION TYPES (IR2 & IRS2) ---
		else if (type.equalsIgnoreCase("IR2") || type.equalsIgnoreCase("IRS2")) {
			// These rows are only placed together with their IR1/IRS1 partner,
			// so release the row and let the caller draw again.
			questionBank.cells[optIdx][0].used = false;
			return false;
		}
		// --- CASE 4: IR1 / IRS1 ---
		else if (type.equalsIgnoreCase("IR1") || type.equalsIgnoreCase("IRS1")) {
			// The following bank row belongs to this question and must be scheduled too.
			if (qIdx >= 0 && qIdx < 15) {
				// Put the partner question five slots later with the same option order
				q[qIdx + 5][0] = optIdx + 1;

				// This copies the option columns and the answer slot, so both questions list the
				// options in the same order. checkAnswer and removeOption compare option indexes
				// across the pair. buildQuestions later skips slot qIdx + 5, because its column 0
				// is no longer -1.
				for (int k = 1; k <= optionCount + 1; k++) {
					q[qIdx + 5][k] = q[qIdx][k];
				}
			}

			// Near the end of the list: move this question into a random earlier slot
			else {
				// Slots 15 to 19 have no slot five places later. Because pos is below 15 and qIdx
				// is at least 15, the partner still comes after its IR1 question.
				int pos = random.nextInt(15);
				// Only a row that stands alone may give up its slot: a freed pair row or Q row breaks its question
				while (!typeOf(q[pos][0]).equalsIgnoreCase("NA") && !typeOf(q[pos][0]).equalsIgnoreCase("IMG"))
					pos = random.nextInt(15);
				int oldDb = q[pos][0];

				// Clearing the flag lets the displaced row be drawn again for a later slot.
				questionBank.cells[oldDb][0].used = false;

				q[pos][0] = optIdx;

				for (int k = 1; k <= optionCount + 1; k++) {
					q[pos][k] = q[qIdx][k];
				}

				// The partner question takes the current slot
				q[qIdx][0] = optIdx + 1;

			}

			// Marked used so that later draws skip the partner row.
			questionBank.cells[optIdx + 1][0].used = true;
		}
		return true;
	}

	/**
	 * Type (column 6) of a bank row.
	 */
	String typeOf(int row) {
		// Reads column 6 of a bank row, the same cell that prepareQuestion and showQuestion read
		// for the type.
		ByteBuffer entry = questionBank.cells[row][6].entries[0];
		return new String(entry.bytes, 0, entry.size);
	}

	/**
	 * Picks an unused bank row for the given slot and shuffles its options.
	 */
	boolean fillQuestionSlot(int qIndex) {
		// Search for an unused entry in the bank
		int optIndex;
		// Keeps drawing until it finds a row whose used flag in column 0 is clear.
		do {
			optIndex = randomInt(20); // 20 is total questions in the question bank

		} while (questionBank.cells[optIndex][0].used);

		// Assign this bank row to the current Question slot in q
		q[qIndex][0] = optIndex;

		// Set the 'used' flag on the corresponding Question row (Column 0)
		questionBank.cells[optIndex][0].used = true;

		// Read the 'Correct Option' column (Column 5)
		currentRow = questionBank.cells[optIndex];
		currentCell = currentRow[5];
		currentEntry = currentCell.entries[0];
		currentBytes = currentEntry.bytes;
		length = currentEntry.size;

		// Column 5 names the 1-based bank column of the correct option. Text that does not parse
		// gives 0.
		int correctVal = AppCanvas.parseInt(new String(currentBytes, 0, length), 0);

		// Clear the shuffle tracker for the next series of choices
		resetOptions();
		q[qIndex][optionCount + 1] = 0; // a retry after an IR2/IRS2 row must not keep that row's answer slot

		// --- ANSWER SHUFFLING LOOP ---
		for (int c = 0; c < optionCount; c++) {
			int rnd;
			// Pick a random integer between 0 and 3 (Options 1 to 4)
			do {
				rnd = randomInt(4);
			} while (usedOptions[rnd]); // Try again if this specific option is taken
			usedOptions[rnd] = true;

			// Is this the correct option?
			if (rnd == (correctVal - 1)) {
				q[qIndex][optionCount + 1] = c + 1; // Map 1-4 key to the shuffled position

			}
			q[qIndex][1 + c] = rnd + 1; // Bind our random index to a question slot (1-4)
		}

		// If the correct option was not drawn, put it into the last slot
		if (q[qIndex][optionCount + 1] == 0) {
			// When optionCount is below 4 the correct column can be left out of the draw. For
			// example, with 2 options, correct column 3 and draws 1 and 4, the row becomes [row,
			// 1, 3, 2].
			q[qIndex][optionCount + 1] = optionCount;
			q[qIndex][optionCount] = correctVal;
		}

		// A false result leaves slot qIndex for buildQuestions to fill again.
		return prepareQuestion(qIndex, optIndex);
	}

	/**
	 * Prepares the UI strings for the current question and options.
	 */
	public void showQuestion() {

		// Reset ticker flag
		if (hintShown)
			hintShown = false;

		// Initialize buffer for the current set of options.
		optionTexts = new String[optionCount];

		// The question shown is the one at questionIndex. After the increment below, every other
		// method finds it at questionIndex - 1.
		int rowIndex = q[questionIndex][0];

		currentRow = questionBank.cells[rowIndex];
		currentCell = currentRow[6];
		currentEntry = currentCell.entries[0];
		currentBytes = currentEntry.bytes;

		length = currentEntry.size;
		String questionType = new String(currentBytes, 0, length);

		// Retrieve the 'Question' string
		currentRow = questionBank.cells[rowIndex];
		currentCell = currentRow[0];
		currentEntry = currentCell.entries[0];
		currentBytes = currentEntry.bytes;

		length = currentEntry.size;
		questionText = new String(currentBytes, 0, length);

		// Picture questions hold the image number as question text
		if (questionType.equalsIgnoreCase("IMG")) {
			// The question text of an IMG row is the image number. Text that does not parse gives
			// 0.
			imageId = AppCanvas.parseInt(questionText, 0);
			System.out.println("imgNumber :" + questionText);
			System.out.println("imgNumber :" + imageId);
			loadQuestionImage(imageId);

		}

		// Append numbering to question string
		questionText = "Q.  " + questionText;

		System.out.println("Question:" + questionText);

		// Iterate through options and fill the display array
		correctIndex = q[questionIndex][optionCount + 1];

		for (int i = 1; i <= optionCount; i++) {
			// optCol is the bank column, 1 to 4, shown in display slot i.
			int optCol = q[questionIndex][i];
			currentRow = questionBank.cells[rowIndex];
			currentCell = currentRow[optCol];

			currentEntry = currentCell.entries[0];
			currentBytes = currentEntry.bytes;
			length = currentEntry.size;
			optionTexts[i - 1] = new String(currentBytes, 0, length);

			System.out.println("Option " + i + ":" + optionTexts[i - 1]);
		}

		// Increment the question index
		questionIndex++;

		// Number of correct answers so far
		progressSteps = correctCount / 5;

		// The hint offer is available again for the new question
		hintAvailable = true;
	}

	/**
	 * Loads the question-specific image for the current question.
	 */
	public void loadQuestionImage(int imgNum) {
		questionImage = null;

		switch (imgNum) {
		case 0:
			questionImage = new Sprite();
			questionImage.load(0x3c00, null);
			break;
		}
	}

	/**
	 * Clears current question variables.
	 */
	public void resetOptions() {
		// Clear the hint flag
		if (hasHint) {
			hasHint = false;
		}

		// Clear the shuffle tracker
		for (int i = 0; i < 4; i++) {
			usedOptions[i] = false;
		}

		// Drop the option texts
		optionTexts = null;
	}

	/**
	 * Resets the 'used' status of all questions in the bank and
	 * the session counters. This is critical for multi-level play so that every
	 * new level starts with the full set of questions available again.
	 */
	public void resetSession() {
		// cells stays null until a bank has been loaded, which is the case on the first start.
		if (questionBank.cells != null)
			for (int i = 0; i < 20; i++)
				questionBank.cells[i][0].used = false;

		// Run the session reset in this order inside startLevel. The zeroed optionCount, timeLimit
		// and passScore only get their real values from configureLevel afterwards.
		resetOptions();

		// Reset the counters and the clock
		questionIndex = 0;
		tickCount = 0;
		correctCount = 0;
		startTime = 0;
		elapsedSeconds = 0;
		config.timestamp = 0;

		// Reset level-specific parameters
		timeLimit = 0;
		optionCount = 0;
		passScore = 0;

		streak = 0;
	}

	public void clearAnswers() {
		// Mark every question slot as empty
		for (int j = 0; j < 20; j++) {
			// Columns 0 to optionCount become -1, and the answer-slot column keeps the 0 it was
			// allocated with. buildQuestions reads -1 in column 0 as "slot not filled".
			for (int m = 0; m < (optionCount + 1); m++) {
				q[j][m] = -1;
			}
		}
	}

	/**
	 * Fills all 20 question slots with randomly chosen bank rows.
	 */
	public void buildQuestions() {
		// For example, 4 options give 6 columns: bank row, 4 option columns and the answer slot.
		int columns = optionCount + 2;
		q = new int[20][columns];
		clearAnswers();
		for (int i = 0; i < 20; i++) {
			// Clears the shuffle tracker so that each slot draws from all four option columns.
			resetOptions();
			// Slots already filled as an IR1/IRS1 partner are left alone.
			if (q[i][0] == -1) {
				// Retry until a row that may stand on its own is found
				while (!fillQuestionSlot(i)) {
				}
			}
			for (int k = 0; k < columns; k++) {
				System.out.println(" " + q[i][k]);
			}
		}
	}

	/**
	 * Loads the question bank and sets the rules of the current level.
	 */
	public void configureLevel() {
		// Each level gets its own bank and rules. Level 0 has no time limit and gives no stars,
		// and passScore is a percentage of the 100 points available.
		switch (level) {
		case 0:
			questionBank.release();
			questionBank.load(0x4000);
			Resources.clearCache();
			optionCount = 2;
			timeLimit = 0;
			passScore = 60;
			starCount = 0;
			break;
		case 1:
			questionBank.release();
			questionBank.load(0x4400);
			Resources.clearCache();
			optionCount = 3;
			timeLimit = 180;
			passScore = 70;
			starCount = starCount + (byte) 1;
			break;
		case 2:
			questionBank.release();
			questionBank.load(0x4800);
			Resources.clearCache();
			optionCount = 4;
			timeLimit = 180;
			passScore = 80;
			starCount = starCount + (byte) 2;
			break;
		case 3:
			questionBank.release();
			questionBank.load(0x4c00);
			Resources.clearCache();
			optionCount = 4;
			timeLimit = 150;
			passScore = 90;
			starCount = starCount + (byte) 2;
			break;
		case 4:
			questionBank.release();
			questionBank.load(0x5000);
			Resources.clearCache();
			optionCount = 4;
			timeLimit = 150;
			passScore = 100;
			starCount = starCount + (byte) 2;
			break;
		}
	}

	/**
	 * Validates user choice and sets rewards (streak, points and feedback).
	 */
	public void checkAnswer(int optionIndex) {
		// The question on screen is always at questionIndex - 1, because showQuestion has already
		// advanced the index.
		int q_db_row = q[questionIndex - 1][0];

		currentRow = questionBank.cells[q_db_row];
		currentCell = currentRow[6];
		currentEntry = currentCell.entries[0];
		currentBytes = currentEntry.bytes;
		length = currentEntry.size;
		String questionType = new String(currentBytes, 0, length);
		// IRS1: any choice counts and is remembered for the following IRS2 question
		if (questionType.equalsIgnoreCase("IRS1")) {
			// Example: the options are A, B, C, D and a hint removed B, so removedIndex is 1 and
			// the list shows A, C, D. Picking D (index 2) stores 3, which is D's place in the full
			// list.
			lastAnswer = optionIndex;
			if (hasHint && optionIndex >= removedIndex)
				lastAnswer++; // its place in the full list that the IRS2 question shows
			answeredCorrectly = true;
			feedbackCorrect = pickFeedback();
			canvas.engine.soundPlayer.playSound(1);
			// IRS1 has no wrong answer, so every choice scores.
			correctCount += 5;
			if (streak == 0)
				firstAnswerTime = System.currentTimeMillis();
			streak++;

			// The star bonus in updateState only fires at exactly 3. A fourth correct answer in a
			// row starts the streak again from 0.
			if (streak > 3) {
				streak = 0;
			}
		}

		// IRS2: correct only if the same option as for the IRS1 question is chosen
		else if (questionType.equalsIgnoreCase("IRS2")) {
			// This index comparison only holds because prepareQuestion gave the IRS2 question the
			// same option order as its IRS1 partner.
			if (optionIndex == lastAnswer) {
				answeredCorrectly = true;
				feedbackCorrect = pickFeedback();
				canvas.engine.soundPlayer.playSound(1);
				correctCount += 5;
				if (streak == 0)
					firstAnswerTime = System.currentTimeMillis();
				streak++;

				if (streak > 3) {
					streak = 0;
				}
			} else {
				streak = 0;
				firstAnswerTime = 0;
				answeredCorrectly = false;
				feedbackWrong = pickFeedback();
				canvas.engine.soundPlayer.playSound(2);
			}

		} else

			// compare the selected option text with the correct option of the bank row
			for (int opt = 0; opt < 4; opt++) {

				// The match is made on text, ignoring case, against the bank column named in
				// column 5. Because of this, the shuffled order of the options does not matter. Q
				// rows still match because both sides read the entry that prepareQuestion rewrote.
				currentRow = questionBank.cells[q_db_row];
				currentCell = currentRow[5];
				currentEntry = currentCell.entries[0];
				currentBytes = currentEntry.bytes;
				length = currentEntry.size;
				int correctOptNum = AppCanvas.parseInt(new String(currentBytes, 0, length), 0);

				currentRow = questionBank.cells[q_db_row];
				currentCell = currentRow[correctOptNum];
				currentEntry = currentCell.entries[0];
				currentBytes = currentEntry.bytes;
				length = currentEntry.size;
				String correctOptVal = new String(currentBytes, 0, length);

				if (optionTexts[optionIndex].equalsIgnoreCase(correctOptVal)) {

					answeredCorrectly = true;
					feedbackCorrect = pickFeedback();
					canvas.engine.soundPlayer.playSound(1);
					correctCount += 5;
					if (streak == 0)
						firstAnswerTime = System.currentTimeMillis();
					streak++;

					if (streak > 3) {
						streak = 0;
					}
					return;
				} else {
					streak = 0;
					firstAnswerTime = 0;
					answeredCorrectly = false;
					feedbackWrong = pickFeedback();
					canvas.engine.soundPlayer.playSound(2);
				}

			}

	}

	/**
	 * Initializes or resets all variables to their starting values for
	 * a NEW level.
	 */
	public void startLevel() {
		selection = 0;
		// The order matters here. resetSession zeroes the rules, configureLevel sets them and
		// loads the bank, and buildQuestions needs the optionCount that configureLevel set.
		resetSession();
		if (level == 0)
			state2 = 0;

		// Call shared configuration logic
		configureLevel();

		// Populate the 'q' array with randomized question data
		buildQuestions();

		// Setup the clock delta for a new level
		config.timestamp = 0;
		// elapsedSeconds holds the remaining seconds, so it starts at the full limit.
		elapsedSeconds = timeLimit;
		// Level 0 is untimed, and updateState never runs its timer.
		if (level != 0)
			startTime = System.currentTimeMillis() - (config.timestamp * 1000L);

		// Preload the first question string
		showQuestion();
	}

	/**
	 * Suspends the quiz timer.
	 */
	public void pauseTimer() {
		timerRunning = false;
		// Stores the seconds used so far. For example, with a 180 s limit paused at 130 s left,
		// timestamp becomes 50.
		config.timestamp = timeLimit - elapsedSeconds;
	}

	/**
	 * Resumes the quiz timer.
	 */
	public void resumeTimer() {
		timerRunning = true;
		// Moves startTime back by the seconds already used. After a pause at 50 s used out of 180,
		// the next frame shows 130 s left again. If timeLimit was raised by 30 in between, it
		// shows 160 s.
		startTime = System.currentTimeMillis() - (config.timestamp * 1000L);

	}

	/**
	 * With true, pauses a running quiz behind the menu; with false,
	 * clears the session and releases the images.
	 */
	public void onFocus(boolean param) {
		if (param) {
			savedSelection = selection;
			// The quiz is paused only in states that show a running question, and only when no
			// dialog is already holding the timer.
			if (!(state2 == 6 || state2 == 3 || state2 == 4 || state2 == 0) && !Config2.isActive) {

				pauseTimer();
				MenuScreen.modalOpen = true;
				MenuScreen.suspended = true;
				MenuScreen.subState = 0;
			}
		} else {
			// Release memory when navigating away from game state.
			minutesLeft = 0;
			secondsLeft = 0;
			// Losing focus ends the session. All timer state is cleared and the images are
			// released, so a return loads them again.
			startTime = 0;
			elapsedSeconds = 0;
			config.timestamp = 0;
			resetSession();
			unloadImages();

		}
	}

	/**
	 * Releases all loaded images of this screen.
	 */
	public void unloadImages() {
		System.out.println("In unload Images............");

		if (selectIcon != null) selectIcon = null;
		if (backgroundImage != null) backgroundImage = null;

		if (lifeIcon1 != null) lifeIcon1 = null;
		if (lifeIcon2 != null) lifeIcon2 = null;
		if (lifeIcon3 != null) lifeIcon3 = null;

		// Release HUD and decorative assets
		if (cornerImage != null) cornerImage = null;
		if (summaryIcon != null) summaryIcon = null;
		if (timerBox != null) timerBox = null;
		if (altButton != null) altButton = null;
		if (headerImage != null) headerImage = null;
	}

	/**
	 * Loads the images from the given step onwards. We use 'null'
	 * checks to avoid reloading assets already in memory.
	 */
	public void loadImages(int imageMode) {
		System.out.println("In load Images............");
		// The cases fall through on purpose. Starting at step n loads every image from n to 7, and
		// loadStep advances once per step.
		switch (imageMode) {
		case 1:
			selection = 0;
			questionIndex = 0;
			correctCount = 0;
			config.loadProgress();
			if (Config2.triviaLevelsDone > 4)
				Config2.triviaLevelsDone = 4; // all five passed: continuing replays the last level, as Love Phool does
			// Play resumes at the level stored in the saved progress.
			level = Config2.triviaLevelsDone;

			Config2.loadStep++;

			// Generate images only if they aren't already in memory
			if (backgroundImage == null) {
				backgroundImage = new Sprite();
				backgroundImage.load(0x3800, null);
			}

		case 2:
			if (headerImage == null) {
				headerImage = new Sprite();
				headerImage.load(0x3c02, null);
			}
			Config2.loadStep++;

		case 3:
			if (selectIcon == null) {
				selectIcon = new Sprite();
				selectIcon.load(0x3c01, null);
			}
			Config2.loadStep++;

		case 4:
			if (summaryIcon == null) {
				summaryIcon = new Sprite();
				summaryIcon.load(0x3c06, null);
			}
			Config2.loadStep++;

		case 5:
			if (lifeIcon1 == null) {
				lifeIcon1 = new Sprite();
				lifeIcon1.load(0x3c07, null);
			}

			if (lifeIcon2 == null) {
				lifeIcon2 = new Sprite();
				lifeIcon2.load(0x3c08, null);
			}

			if (lifeIcon3 == null) {
				lifeIcon3 = new Sprite();
				lifeIcon3.load(0x3c09, null);
			}

			Config2.loadStep++;

		case 6:
			if (cornerImage == null) {
				cornerImage = new Sprite();
				cornerImage.load(0x3c05, null);
			}

			if (altButton == null) {
				altButton = new Sprite();
				altButton.load(0x3c03, null);
			}
			Config2.loadStep++;

		case 7:
			if (timerBox == null) {
				timerBox = new Sprite();
				timerBox.load(0x3c04, null);
			}

			// Height of the question area below the header
			contentTop = (Config2.screenHeight - 30 - footerHeight >> 1)
					- (canvas.titleLayer.getHeight() - 30);

			// The shift applies to the whole difference. For example, a 320 px screen with a 25 px
			// footer gives (320 - 30 - 25) >> 1 = 132.
			contentLeft = ((Config2.screenHeight - 30 - footerHeight) >> 1);

			// Puts the continue-menu buttons one button height above the top edge, ready to slide
			// in.
			slideOffset = 0 - canvas.buttonLayer.getHeight();
			Resources.clearCache();

			Config2.loadStep++;

			break;

		}
	}

	/**
	 * Restores the selection and resumes the timer if the quiz was active.
	 */
	public void onVisibility(boolean param) {
		// Restores the selection that was saved when focus was lost.
		selection = savedSelection;
		// In the continue menu and on the summary the timer stays stopped.
		if (param && state2 != 6 && state2 != 3) {
			resumeTimer();

		}
	}

	/**
	 * The main draw method called by the engine. Delegates updates
	 * and drawing based on current state.
	 */
	public void paintContent(Graphics g) {
		// 1. UPDATE DELTA: Run timers, animations, and logic
		updateState();

		// 2. RENDER PIPELINE: Select the appropriate draw layer
		drawState(g);

	}

	/**
	 * Handles all non-graphical state changes. This is where the timer
	 * and animation ticks happen.
	 */
	void updateState() {
		switch (state2) {
		case 1: // GAME SCREEN
			// Increment global animation counter
			animTick++;
			if (animTick > 100) {
				animTick = 0;

			}

			// lives advances every fifth frame and wraps after 3. The three icons therefore appear
			// one by one and then all disappear.
			if (animTick % 5 == 0) {
				lives++;
			}
			if (lives > 3) {
				lives = 0;
			}

			if (level != 0) {
				long currentTime = System.currentTimeMillis();

				// A third correct answer within 30 s of the first earns a star. answeredCorrectly
				// is cleared because drawGameFrame checks it before hintShown, and the bonus
				// message would otherwise be hidden behind the answer feedback.
				if (!Config2.isActive &&
					streak == 3 && (currentTime - firstAnswerTime) <= 30000) {
					// Three correct answers within 30 seconds earn a star

					answeredCorrectly = false;
					streak = 0;
					firstAnswerTime = 0;
					hintShown = true;

					// Setting isActive shows the message and also holds the pending answer below
					// until the message is dismissed.
					Config2.isActive = true;
					starCount++;
					pauseTimer();

				}

				if (!Config2.isActive && timerRunning) {

					// Example: with a 180 s limit and 65 s since startTime, this gives 115 s,
					// shown as 1:55.
					elapsedSeconds = timeLimit - (currentTime - startTime) / 1000;
					minutesLeft = (int) (elapsedSeconds / 60);
					secondsLeft = (int) (elapsedSeconds % 60);

					if (elapsedSeconds <= 0) { // a slow frame can skip past 0
						secondsLeft = 0;
						state2 = 2; // Time Out
						exitCode = -1;
					}
				}

			}

			// Handle delayed answer check
			if (pendingAnswer && !Config2.isActive) {
				// questionIndex already counts the question just answered. The fail test compares
				// the wrong answers so far, questionIndex - correctCount / 5, with the number
				// allowed, (100 - passScore) / 5. With passScore 80, 4 wrong answers are allowed
				// and the fifth fails the level at once. With passScore 100, the first wrong
				// answer fails it.
				if (questionIndex < 20) {

					// Too many wrong answers to still reach the pass score
					if (((100 - passScore) / 5) + 1 <= (questionIndex - (correctCount / 5))) {
						passed = false;
						state2 = 4; // Fail state
						Config2.isActive = true;
						Config2.pendingAction = Config2.STATE_IDLE;

					} else {
						resetOptions();
						selection = 0;
						showQuestion();
						// The timer resumes only once the next question is on screen.
						resumeTimer();
					}

				} else {
					if (correctCount >= passScore) {

						if (Config2.isActive) {
							Config2.isActive = false;
						}

						passed = true;
						state2 = 3; // Win screen
						if (Config2.mode != 0) {
							Config2.panelsShown = true;
							MenuScreen.suspended = true;
						}
						// level is raised before the win screen is drawn, so buildScoreText and
						// drawState see the next level.
						level++;
						Config2.triviaLevelsDone = level;
						if (level > 4) {
							canvas.engine.soundPlayer.playSound(6);
						}
					} else {
						passed = false;
						state2 = 4; // Fail state
						Config2.pendingAction = Config2.STATE_IDLE;
						Config2.isActive = true;
					}

				}
				pendingAnswer = false; // Processing done

			}

			break;

		case 7:
			// Timer hold state
			if (!Config2.isActive) {
				// The hint message holds the timer until its dialog clears Config2.isActive.
				resumeTimer();
				state2 = 1;
			}
			break;

		}
	}

	/**
	 * Draws the view of the current state.
	 */
	public void drawState(Graphics g) {
		switch (state2) {
			case 0: // TITLE
				drawTitle(g);
				break;
			case 1: // PLAYING
				drawGameFrame(g);
				break;

			case 2: // TIME UP
				drawWaiting(g);
				break;

			case 3: // WIN/SCORE
				// A level above 4 means all five levels are passed, so the final screen is drawn
				// instead of the summary.
				if (level <= 4) {
					drawSummary(g);
					break;
				}
				// Final screen after the last level
				Config2.painter.drawSprite(g, canvas.backgroundLayer, 0, 0, 0, 0,
						canvas.backgroundLayer.getWidth(), canvas.backgroundLayer.getHeight(), 0, 0);

				MainCanvas.instance.setFont(MainCanvas.bodyFont);

				MainCanvas.textRenderer.layoutText(MainCanvas.resourceBundle.getString(75),
						Config2.screenWidth - (2 * Config2.totalBorderWidth));

				int totalTextHeight = headerImage.getHeight()
						+ MainCanvas.textRenderer.getLineCount() * MainCanvas.instance.lineHeight()
						+ 30;

				config.drawFramedPanel(g, totalTextHeight, MainCanvas.resourceBundle.getString(15),
						MainCanvas.resourceBundle.getString(18), null);

				int vPadding = 10;
				int yPosition = ((Config2.screenHeight - totalTextHeight) >> 1) + vPadding;

				MainCanvas.textRenderer.paint(g, ((Config2.screenWidth - MainCanvas.textRenderer.getWidth()) >> 1),
						((Config2.screenHeight - totalTextHeight) >> 1) + vPadding, Graphics.TOP | Graphics.HCENTER);
				yPosition += (MainCanvas.textRenderer.getLineCount() * MainCanvas.instance.lineHeight());

				Config2.painter.drawSprite(g, headerImage,
						((Config2.screenWidth - headerImage.getWidth()) >> 1), yPosition, 0, 0,
						headerImage.getWidth(), headerImage.getHeight(), 0, 0);

				break;

			case 4: // LEVEL FAILED
				drawConfirm(g);
				break;

			case 6: // CONTINUE
				drawContinueMenu(g);
				break;
			case 7: // MESSAGE DIALOG
				drawMessage(g);
				break;

		}

	}

	/**
	 * Draws the global background image and its mirrored copy.
	 */
	public void drawBackground(Graphics g) {
		Config2.painter.drawSprite(g, backgroundImage, 0, 0, 0, 0, backgroundImage.getWidth(),
				backgroundImage.getHeight(), 0, 0);

		Config2.painter.drawSprite(g, backgroundImage, backgroundImage.getWidth(), 0, 0, 0,
				backgroundImage.getWidth(), backgroundImage.getHeight(), 2, 0);

	}

	/**
	 * Draws a dialog box with the current message over the game screen.
	 */
	public void drawMessage(Graphics g) {
		drawGameFrame(g);

		config.drawDialog(g, messageText,
				MainCanvas.resourceBundle.getString(18),
				MainCanvas.resourceBundle.getString(18),
				Config2.shadowColor, Config2.blackColor, Config2.borderColor,
				false, null);

	}

	/**
	 * Draws the continue menu with its two sliding buttons.
	 */
	public void drawContinueMenu(Graphics g) {
		int boxMargin = 10;
		int margin = Config2.totalBorderWidth; // Standard margin for the box

		// Draw the base game frame first (background + Header)
		drawGameFrame(g);

		MainCanvas.textRenderer.layoutText(MainCanvas.resourceBundle.getString(51),
				(Config2.screenWidth >> 1) - (Config2.totalBorderWidth * 2));

		int headerHeight = MainCanvas.textRenderer.getLineCount() * game.lineHeight();

		MainCanvas.textRenderer.layoutText(MainCanvas.resourceBundle.getString(54),
				(Config2.screenWidth >> 1) - (Config2.totalBorderWidth * 2));

		int lowerHeight = MainCanvas.textRenderer.getLineCount() * game.lineHeight();

		int panelHeight = 2 * lowerHeight + canvas.buttonLayer.getHeight() + 2 * (10 + margin);

		config.drawPanel(g, panelHeight, MainCanvas.resourceBundle.getString(19),
				MainCanvas.resourceBundle.getString(24), Config2.shadowColor, Config2.blackColor,
				Config2.borderColor, true, null);

		if (Config2.stepIndex == Config2.midStep) {

			// Slide the buttons in, then draw their captions
			if (slideOffset < ((Config2.screenHeight - canvas.buttonLayer.getHeight()) >> 1)) {
				slideOffset += slideStep;
			} else {
				slideOffset = (Config2.screenHeight - canvas.buttonLayer.getHeight()) >> 1;

				MainCanvas.textRenderer.layoutText(MainCanvas.resourceBundle.getString(51),
						(Config2.screenWidth >> 1) - (Config2.totalBorderWidth * 2));

				if (selection == 0) {

					game.setFont(MainCanvas.titleFont);
					MainCanvas.textRenderer.layoutText(MainCanvas.resourceBundle.getString(51),
							(Config2.screenWidth >> 1) - (Config2.totalBorderWidth * 2));
					MainCanvas.textRenderer.paint(g, ((Config2.screenWidth >> 2)
										- (MainCanvas.textRenderer.getWidth() >> 1)),
							((Config2.screenHeight - panelHeight) >> 1) + boxMargin + (headerHeight >> 1),
							Graphics.TOP | Graphics.HCENTER);

					MainCanvas.textRenderer.layoutText(MainCanvas.resourceBundle.getString(53),
							(Config2.screenWidth >> 1) - (Config2.totalBorderWidth * 2));

					MainCanvas.textRenderer.paint(g, ((Config2.screenWidth >> 2) - (MainCanvas.textRenderer.getWidth() >> 1)),
							slideOffset + (headerHeight >> 1) + canvas.buttonLayer.getHeight() + 2,
							Graphics.TOP | Graphics.HCENTER);

					game.setFont(MainCanvas.bodyFont);
					MainCanvas.textRenderer.layoutText(MainCanvas.resourceBundle.getString(52),
							(Config2.screenWidth >> 1) - (Config2.totalBorderWidth * 2));

					MainCanvas.textRenderer.paint(g, ((Config2.screenWidth >> 2) * 3)
											- (MainCanvas.textRenderer.getWidth() >> 1),
							((Config2.screenHeight - panelHeight) >> 1) + boxMargin + (headerHeight >> 1),
							Graphics.TOP | Graphics.HCENTER);

					game.setFont(MainCanvas.bodyFont);

					MainCanvas.textRenderer.layoutText(MainCanvas.resourceBundle.getString(54),
							(Config2.screenWidth >> 1) - (Config2.totalBorderWidth * 2));

					MainCanvas.textRenderer.paint(g, ((Config2.screenWidth >> 2) * 3) - (MainCanvas.textRenderer.getWidth() >> 1),
							slideOffset + (headerHeight >> 1) + canvas.buttonLayer.getHeight() + 2,
							Graphics.TOP | Graphics.HCENTER);

				} else {
					game.setFont(MainCanvas.bodyFont);
					MainCanvas.textRenderer.layoutText(MainCanvas.resourceBundle.getString(51),
							(Config2.screenWidth >> 1) - (Config2.totalBorderWidth * 2));

					MainCanvas.textRenderer.paint(g, ((Config2.screenWidth >> 2)
										- (MainCanvas.textRenderer.getWidth() >> 1)),
							((Config2.screenHeight - panelHeight) >> 1) + boxMargin + (headerHeight >> 1),
							Graphics.TOP | Graphics.HCENTER);

					MainCanvas.textRenderer.layoutText(MainCanvas.resourceBundle.getString(53),
							(Config2.screenWidth >> 1) - (Config2.totalBorderWidth * 2));

					MainCanvas.textRenderer.paint(g, ((Config2.screenWidth >> 2) - (MainCanvas.textRenderer.getWidth() >> 1)),
							slideOffset + (headerHeight >> 1) + canvas.buttonLayer.getHeight() + 2,
							Graphics.TOP | Graphics.HCENTER);

					game.setFont(MainCanvas.titleFont);
					MainCanvas.textRenderer.layoutText(MainCanvas.resourceBundle.getString(52),
							(Config2.screenWidth >> 1) - (Config2.totalBorderWidth * 2));

					MainCanvas.textRenderer.paint(g, ((Config2.screenWidth >> 2) * 3)
											- (MainCanvas.textRenderer.getWidth() >> 1),
							((Config2.screenHeight - panelHeight) >> 1) + boxMargin + (headerHeight >> 1),
							Graphics.TOP | Graphics.HCENTER);

					MainCanvas.textRenderer.layoutText(MainCanvas.resourceBundle.getString(54),
							(Config2.screenWidth >> 1) - (Config2.totalBorderWidth * 2));

					MainCanvas.textRenderer.paint(g, ((Config2.screenWidth >> 2) * 3) - (MainCanvas.textRenderer.getWidth() >> 1),
							slideOffset + (headerHeight >> 1) + canvas.buttonLayer.getHeight() + 2,
							Graphics.TOP | Graphics.HCENTER);

				}

			}

			// The selected button is drawn slightly raised
			Config2.painter.drawSprite(g, canvas.clickLayer, ((Config2.screenWidth >> 2)
								- (canvas.clickLayer.getWidth() >> 1))
								- (selection == 0 ? 2 : 0), slideOffset - (selection == 0 ? 2 : 0), 0, 0,
					canvas.clickLayer.getWidth(), canvas.clickLayer.getHeight(), 0, 0);

			Config2.painter.drawSprite(g, canvas.buttonLayer, ((Config2.screenWidth >> 1)
								+ ((Config2.screenWidth >> 2) - (canvas.buttonLayer.getWidth() >> 1)))
								- (selection == 1 ? 2 : 0), slideOffset - (selection == 1 ? 2 : 0), 0, 0,
					canvas.buttonLayer.getWidth(), canvas.buttonLayer.getHeight(), 0, 0);
		}

	}

	/**
	 * Draws the main Start Page.
	 */
	public void drawTitle(Graphics g) {
		drawGameFrame(g);

		if (!Config2.panelsShown) {
			// Reusable margin for panel and text alignment.
			int boxMargin = 10;

			MainCanvas.instance.setFont(MainCanvas.bodyFont);
			MainCanvas.textRenderer.layoutText(MainCanvas.resourceBundle.getString(76),
					Config2.screenWidth - (2 * Config2.totalBorderWidth));

			int topMargin = (MainCanvas.textRenderer.getLineCount() * MainCanvas.instance.lineHeight())
					+ 20;

			config.drawFramedPanel(g, topMargin, MainCanvas.resourceBundle.getString(15),
					MainCanvas.resourceBundle.getString(18), null);

			MainCanvas.textRenderer.paint(g, ((Config2.screenWidth - MainCanvas.textRenderer.getWidth()) >> 1),
					((Config2.screenHeight - topMargin) >> 1) + boxMargin, Graphics.TOP | Graphics.HCENTER);
			config.drawSoftKeys(g, MainCanvas.resourceBundle.getString(15),
					MainCanvas.resourceBundle.getString(18), null);

		}
	}

	/**
	 * Draws the question screen: header, question, options, feedback
	 * and progress bar.
	 */
	public void drawGameFrame(Graphics g) {

		// 1. BACKGROUND: Draw level-specific theme layers
		drawBackground(g);

		// 2. HUD: Update timer and numeric progress (drawn on top of background)
		drawHud(g);

		// 3. HEADER: Draw the question header container
		if (level != 4) {
			Config2.painter.drawSprite(g, canvas.titleLayer, 18, 0, 0, 0,
					canvas.titleLayer.getWidth(), canvas.titleLayer.getHeight(), 0, 0);

		} else {
			Config2.painter.drawSprite(g, canvas.highlightLayer, 18, 0, 0, 0,
					canvas.highlightLayer.getWidth(), canvas.highlightLayer.getHeight(),
					2, 0);

		}
		g.setClip(0, 0, Config2.screenWidth, Config2.screenHeight);

		// The on-screen question is at questionIndex - 1, because showQuestion has already
		// advanced the index.
		int q_db_row = q[questionIndex - 1][0];
		currentRow = questionBank.cells[q_db_row];
		currentCell = currentRow[6];
		currentEntry = currentCell.entries[0];
		currentBytes = currentEntry.bytes;

		length = currentEntry.size;
		String questionType = new String(currentBytes, 0, length);

		// 4. CONTENT: Text or Image based on metadata
		if (questionType.equalsIgnoreCase("IMG")) {
			int imgWidth = questionImage.getWidth();
			int imgHeight = questionImage.getHeight();

			int xPos = (Config2.screenWidth - imgWidth) >> 1;
			int yPos = 30 + (canvas.titleLayer.getHeight() - 30) + ((contentTop - imgHeight) >> 1);

			game.setFont(MainCanvas.titleFont);
			game.drawString(g, "Q. ", xPos - game.stringWidth("Q. "), yPos,
					Graphics.TOP | Graphics.LEFT);

			Config2.painter.drawSprite(g, questionImage, xPos, yPos, 0, 0, questionImage.getWidth(),
					questionImage.getHeight(), 0, 0);

		} else {

			// Standard string text
			game.setFont(MainCanvas.titleFont);

			if (level != 4) {
				MainCanvas.textRenderer.layoutText(questionText, Config2.screenWidth - 36);
			} else {
				MainCanvas.textRenderer.layoutText(questionText, Config2.screenWidth - 36);
			}
			int height = (MainCanvas.textRenderer.getLineCount() * game.lineHeight());

			if (level != 4) {
				MainCanvas.textRenderer.paint(g, 18, 30 + (canvas.titleLayer.getHeight() - 30) + ((contentTop - height) >> 1),
						Graphics.TOP | Graphics.LEFT);
			} else {
				MainCanvas.textRenderer.paint(g, 18, 30 + (canvas.titleLayer.getHeight() - 30) + ((contentTop - height) >> 1),
						Graphics.TOP | Graphics.LEFT);
			}

		}

		int yOffset = contentTop + canvas.titleLayer.getHeight() - 10;

		// Side image next to the options
		if (level != 4) {
			Config2.painter.drawSprite(g, canvas.highlightLayer, Config2.screenWidth - 18 -
					canvas.highlightLayer.getWidth(), yOffset, 0, 0, canvas.highlightLayer.getWidth(),
					canvas.highlightLayer.getHeight(), 0, 0);

		} else {

			Config2.painter.drawSprite(g, altButton, Config2.screenWidth - 18 -
					altButton.getWidth(), yOffset, 0, 0, altButton.getWidth(), altButton.getHeight(),
					0, 0);

		}

		if (lives > 0) {
			Config2.painter.drawSprite(g, lifeIcon1, (Config2.screenWidth - 18) -
					canvas.highlightLayer.getWidth() - (lifeIcon1.getWidth() >> 1), yOffset +
					lifeIcon1.getHeight() + 2, 0, 0, lifeIcon1.getWidth(), lifeIcon1.getHeight(),
					0, 0);

		}

		if (lives >= 2) {

			Config2.painter.drawSprite(g, lifeIcon2,
					(Config2.screenWidth - 18) -
							canvas.highlightLayer.getWidth() -
							(lifeIcon1.getWidth() >> 1) - lifeIcon2.getWidth(), yOffset, 0, 0,
					lifeIcon2.getWidth(), lifeIcon2.getHeight(), 0, 0);

		}

		if (lives >= 3) {
			Config2.painter.drawSprite(g, lifeIcon3, (Config2.screenWidth - 18) -
					canvas.highlightLayer.getWidth() -
					(lifeIcon1.getWidth() + (lifeIcon2.getWidth() >> 1)) - lifeIcon3.getWidth(),
					yOffset - lifeIcon3.getHeight(), 0, 0, lifeIcon3.getWidth(), lifeIcon3.getHeight(),
					0, 0);

		}

		// Wraps each option text and draws it below the previous one

		g.setClip(0, 0, Config2.screenWidth, Config2.screenHeight);

		int optHeight = 0;

		int optionY = contentTop + canvas.titleLayer.getHeight() + 7;

		// Render all options in the current question
		int limit = hasHint ? optionCount - 1 : optionCount;
		// After a hint, removeOption shifts the texts left, so the last entry is a leftover copy
		// and is not drawn.
		for (int i = 0; i < limit; i++) {
			optionY += game.lineHeight() * optHeight + 10;

			int boxX = 18;

			int boxY = optionY - optionSize / 4;

			game.setFont(MainCanvas.bodyFont);

			// SELECTION VISUAL LOGIC
			// Hollow Box (NOT SELECTED)
			if (i != selection) {
				Config2.painter.drawBorder(g, boxX, boxY, optionSize, optionSize, borderColor, true);
				Config2.painter.drawBorder(g, boxX + borderWidth, boxY + borderWidth,
						optionSize - (2 * borderWidth),
						optionSize - (2 * borderWidth), boxColor, true);
			}

			// Filled Square with Blink (SELECTED)
			else {
				// The selected box blinks: for 2 of every 6 frames a smaller inner square is drawn
				// instead. The blink stops while a dialog is open.
				if ((animTick % 6) > 3 && !Config2.isActive) {

					Config2.painter.drawBorder(g, boxX + (optionSize / 4),
							boxY + (optionSize / 4), optionSize / 2, optionSize / 2, -2213855, true);
					Config2.painter.drawBorder(g, boxX + borderWidth / 2 + (optionSize / 4),
							boxY + (borderWidth / 2) + (optionSize / 4),
							(optionSize / 2) - borderWidth, (optionSize / 2) - borderWidth,
							boxColor, true);

				} else {

					Config2.painter.drawBorder(g, boxX, boxY, optionSize, optionSize, -2213855,
							true);
					Config2.painter.drawBorder(g, boxX + borderWidth, boxY + borderWidth,
							optionSize - (2 * borderWidth),
							optionSize - (2 * borderWidth), boxColor, true);

					// Mark the chosen answer while its feedback is shown
					if (Config2.isActive && !MenuScreen.modalOpen && !MenuScreen.suspended && state2 == 1) {

						Config2.painter.drawSprite(g, selectIcon,
						boxX + borderWidth, boxY - 1, 0, 0, selectIcon.getWidth(),
						selectIcon.getHeight(),
						0, 0);
					}
				}
			}

			// The option text is narrower while it is beside the side image
			if (level != 4) {
				MainCanvas.textRenderer.layoutText(optionTexts[i], Config2.screenWidth
						- (optionY > yOffset + canvas.buttonLayer.getHeight() ? 0 : canvas.highlightLayer.getWidth())
						- 36 - optionSize - 5);
			} else {

				MainCanvas.textRenderer.layoutText(optionTexts[i], Config2.screenWidth
						- (optionY > yOffset + canvas.buttonLayer.getHeight() ? 0 : altButton.getWidth())
						- 36 - optionSize - 5);

			}

			MainCanvas.textRenderer.paint(g, boxX + optionSize + 5, optionY,
					Graphics.TOP | Graphics.LEFT);
			optHeight = MainCanvas.textRenderer.getLineCount();

		}

		// 6. FEEDBACK: Draw soft key bar and feedback messages
		if (!Config2.isActive && !MenuScreen.suspended && !Config2.panelsShown && state2 == 1) {
			// Label 17 appears only when key 29 would open the continue menu, under the same star
			// and hint conditions.
			if (hintAvailable && starCount > 0) {

				config.drawSoftKeys(g, MainCanvas.resourceBundle.getString(16),
						MainCanvas.resourceBundle.getString(17), null);
			} else {
				config.drawSoftKeys(g, MainCanvas.resourceBundle.getString(16),
						MainCanvas.resourceBundle.getString(18), null);
			}
		}
		if (Config2.isActive && state2 == 1 && !MenuScreen.suspended) {
			// answeredCorrectly is tested before hintShown. This is why the star bonus clears it.
			if (answeredCorrectly) {
				config.drawDialog(g, feedbackCorrect,
						MainCanvas.resourceBundle.getString(18),
						MainCanvas.resourceBundle.getString(18),
						Config2.shadowColor, Config2.blackColor, Config2.borderColor,
						false, null);

			} else if (hintShown) {
				config.drawDialog(g, MainCanvas.resourceBundle.getString(57),
						MainCanvas.resourceBundle.getString(18),
						MainCanvas.resourceBundle.getString(18),
						Config2.shadowColor, Config2.blackColor, Config2.borderColor,
						false, null);
			} else if (!answeredCorrectly) {
				config.drawDialog(g, feedbackWrong,
						MainCanvas.resourceBundle.getString(18),
						MainCanvas.resourceBundle.getString(18),
						Config2.shadowColor, Config2.blackColor, Config2.borderColor,
						false, null);
			}
		}

		// 7. PROGRESS BAR: Questions asked (red) and correct answers (green)
		int width = 142;
		int height = 4;
		int posY = Config2.screenHeight - 8 - (height - 1);
		int startX = (Config2.screenWidth - width) >> 1;

		Config2.painter.drawBorder(g, startX, posY, width, height, Config2.shadowColor, true);
		// This counts questions already answered. For example, questionIndex 11 means 10 answered,
		// giving 71 of 142 px.
		int askedWidth = ((questionIndex - 1) * width) / 20;
		Config2.painter.drawBorder(g, startX, posY, askedWidth, height, -65536, true);
		// The green bar is drawn over the red one. For example, correctCount 35 means 7 correct,
		// giving 49 px.
		int correctWidth = (correctCount / 5 * width) / 20;
		Config2.painter.drawBorder(g, startX, posY, correctWidth, height, -16711936, true);

	}

	/**
	 * Picks a random feedback text for the last answer.
	 */
	public String pickFeedback() {
		// In the last level choose from the first two texts only.
		int choice = (level < 4) ? randomInt(4) : randomInt(2);
		String displayText = "";
		// Callers set answeredCorrectly before this call, so it selects the right or wrong texts.
		if (answeredCorrectly) {
			switch (choice) {
			case 0:
				displayText = MainCanvas.resourceBundle.getString(25);
				break;
			case 1:
				displayText = MainCanvas.resourceBundle.getString(26);
				break;

			case 2:
				displayText = MainCanvas.resourceBundle.getString(27);
				break;
			case 3:
				displayText = MainCanvas.resourceBundle.getString(28);
				break;
			}

		} else {
			switch (choice) {
			case 0:
				displayText = MainCanvas.resourceBundle.getString(29);
				break;
			case 1:
				displayText = MainCanvas.resourceBundle.getString(30);
				break;

			case 2:
				displayText = MainCanvas.resourceBundle.getString(31);
				break;
			case 3:
				displayText = MainCanvas.resourceBundle.getString(32);
				break;
			}

		}

		return displayText;

	}

	/**
	 * HUD: Draws the timer and the question counter.
	 */
	public void drawHud(Graphics g) {
		int q_db_row = q[questionIndex - 1][0];

		currentRow = questionBank.cells[q_db_row];
		currentCell = currentRow[6];
		currentEntry = currentCell.entries[0];
		currentBytes = currentEntry.bytes;

		length = currentEntry.size;
		String questionType = new String(currentBytes, 0, length);

		game.setFont(MainCanvas.highlightFont);

		int halfWidth = timerBox.getWidth() >> 1;
		int remainderWidth = timerBox.getWidth() - halfWidth;
		int containerX = Config2.screenWidth - (18) - (timerBox.getWidth());
		Config2.painter.drawSprite(g, timerBox, containerX, (30 - timerBox.getHeight()), 0, 0,
				timerBox.getWidth(), timerBox.getHeight(), 0, 0);
		if (level != 0) {
			// Seconds below 10 get a leading zero, so the timer shows 2:05 rather than 2:5.
			if (secondsLeft < 10) {
				game.drawString(g, MainCanvas.resourceBundle.getString(34) + " " +
						minutesLeft + ":0" + secondsLeft, containerX + halfWidth + (remainderWidth
								>> 1), (30 - timerBox.getHeight()) + ((timerBox.getHeight() -
										game.lineHeight()) >> 1), Graphics.TOP | Graphics.HCENTER);
			} else {
				game.drawString(g, MainCanvas.resourceBundle.getString(34) + " " +
						minutesLeft + ":" + secondsLeft, containerX + halfWidth + (remainderWidth
								>> 1), (30 - timerBox.getHeight()) + ((timerBox.getHeight() -
										game.lineHeight()) >> 1), Graphics.TOP | Graphics.HCENTER);
			}
		}

		// The question counter is drawn only for types other than Q.
		if (!questionType.equalsIgnoreCase("Q"))
			game.drawString(g, MainCanvas.resourceBundle.getString(35) +
					" " + questionIndex + "/" + 20, Config2.screenWidth -
							timerBox.getWidth() - (18) + (halfWidth / 2), 30 - timerBox.getHeight() +
							((timerBox.getHeight() - game.lineHeight()) >> 1), Graphics.TOP
							| Graphics.HCENTER);

	}

	/**
	 * Builds the result text with the level name and the grade.
	 */
	public String buildScoreText() {
		String summary = "";
		String lLabel = "";
		String grade = "B";

		// Uses level - 1 because level has already been raised when the win screen is shown.
		switch (level - 1) {
		case 0:
			lLabel = MainCanvas.resourceBundle.getString(44);
			break;
		case 1:
			lLabel = MainCanvas.resourceBundle.getString(45);
			break;
		case 2:
			lLabel = MainCanvas.resourceBundle.getString(46);
			break;
		case 3:
			lLabel = MainCanvas.resourceBundle.getString(47);
			break;
		case 4:
			lLabel = MainCanvas.resourceBundle.getString(48);
			break;
		}
		// The grades follow the 5-points-per-answer scale. For example, 18 correct give 90, which
		// is an A.
		if (correctCount == 100)
			grade = "A+";
		if (correctCount >= 90 && correctCount < 100)
			grade = "A";
		if (correctCount >= 80 && correctCount < 90)
			grade = "B+";
		if (correctCount >= 70 && correctCount < 80)
			grade = "B";
		if (correctCount >= 60 && correctCount < 70)
			grade = "C";

		summary = "    " + MainCanvas.resourceBundle.getString(87) + " \"" + lLabel + "\" " +
				MainCanvas.resourceBundle.getString(88) + " " + "\"" + grade + "\"." + "\n\n" +
				MainCanvas.resourceBundle.getString(89);

		return summary;

	}

	/**
	 * Draws the performance panel with scored value.
	 */
	public void drawSummary(Graphics g) {
		Config2.painter.drawSprite(g, canvas.backgroundLayer, 0, 0, 0, 0,
				canvas.backgroundLayer.getWidth(), canvas.backgroundLayer.getHeight(), 0, 0);

		game.setFont(MainCanvas.titleFont);

		int totalHeight;

		// 1. Outer filled panel
		int containerMargin = 10;
		int innerWidth = Config2.screenWidth - (2 * (Config2.totalBorderWidth + containerMargin));
		int leftEdge = (Config2.screenWidth - innerWidth) >> 1;
		totalHeight = Config2.screenHeight - footerHeight - Config2.totalBorderWidth - containerMargin;
		int topEdge = (Config2.screenHeight - timerBox.getHeight() - totalHeight) >> 1;
		Config2.painter.drawBorder(g, leftEdge, topEdge, innerWidth, totalHeight,
				Config2.shadowColor, true);

		// 2. Inner grey frame, offset from the main box
		int innerMargin = 15;
		int greyBoxWidth = Config2.screenWidth - (2 * (Config2.totalBorderWidth + containerMargin + innerMargin));
		int greyBoxX = (Config2.screenWidth - greyBoxWidth) >> 1;
		int greyBoxHeight = Config2.screenHeight - footerHeight - Config2.totalBorderWidth - 40;
		int greyBoxY = (Config2.screenHeight - timerBox.getHeight() - greyBoxHeight) >> 1;
		Config2.painter.drawBorder(g, greyBoxX, greyBoxY, greyBoxWidth, greyBoxHeight,
				-6710887, false);

		// 3. Corner image inside the grey box (Bottom Right)
		Config2.painter.drawSprite(g, cornerImage,
				greyBoxX + greyBoxWidth - cornerImage.getWidth() - 5,
				greyBoxY + greyBoxHeight - cornerImage.getHeight() - 5, 0, 0,
				cornerImage.getWidth(), cornerImage.getHeight(), 0, 0);

		// 4. Title at the top of the grey box
		game.setFont(MainCanvas.highlightFont);

		game.drawString(g, MainCanvas.resourceBundle.getString(90),
				greyBoxX + (greyBoxWidth / 2), greyBoxY - 10 + (canvas.titleLayer.getHeight() - game.lineHeight() >> 1),
				Graphics.TOP | Graphics.HCENTER);
		// Draw shadow/bold effect for title
		game.drawString(g, MainCanvas.resourceBundle.getString(90),
				(greyBoxX + (greyBoxWidth / 2)) + 1, greyBoxY - 10 + (canvas.titleLayer.getHeight() - game.lineHeight() >> 1),
				Graphics.TOP | Graphics.HCENTER);

		// Draw Underline
		Config2.painter.drawBorder(g, greyBoxX + ((greyBoxWidth -
				game.stringWidth(MainCanvas.resourceBundle.getString(90))) >> 1),
				greyBoxY - 10 + (canvas.titleLayer.getHeight() - game.lineHeight() >> 1) + game.lineHeight() - 1,
				game.stringWidth(MainCanvas.resourceBundle.getString(90)), 2,
				-16777216, true);

		// 5. Draw the Score Text in the center of the grey box area
		String message = buildScoreText();
		MainCanvas.textRenderer.layoutText(message, greyBoxWidth - 10);
		int lineHeight = game.lineHeight();

		int scoreHeight = lineHeight * MainCanvas.textRenderer.getLineCount();

		MainCanvas.textRenderer.paint(g, Config2.totalBorderWidth + containerMargin + 5 + innerMargin,
				greyBoxY + (greyBoxHeight - scoreHeight >> 1), Graphics.TOP | Graphics.HCENTER);

		// 6. Icon at Bottom Left
		Config2.painter.drawSprite(g, summaryIcon,
				greyBoxX + 5,
				greyBoxY + greyBoxHeight - summaryIcon.getHeight() - 5,
				0, 0, summaryIcon.getWidth(), summaryIcon.getHeight(), 0, 0);
		config.drawSoftKeys(g, MainCanvas.resourceBundle.getString(15),
				MainCanvas.resourceBundle.getString(18), null);

	}

	/**
	 * Time-up dialog over the game screen.
	 */
	public void drawWaiting(Graphics g) {
		drawGameFrame(g);
		config.drawDialog(g, MainCanvas.resourceBundle.getString(33),
				MainCanvas.resourceBundle.getString(15),
				MainCanvas.resourceBundle.getString(18),
				Config2.shadowColor, Config2.blackColor, Config2.borderColor,
				true, null);

	}

	/**
	 * Level-failed dialog over the game screen.
	 */
	public void drawConfirm(Graphics g) {
		drawGameFrame(g);
		config.drawDialog(g, MainCanvas.resourceBundle.getString(49),
				MainCanvas.resourceBundle.getString(20),
				MainCanvas.resourceBundle.getString(23),
				Config2.shadowColor, Config2.blackColor, Config2.borderColor,
				true, null);

	}

	/**
	 * Finds an incorrect option and removes it from the display.
	 */
	public void showHint() {
		// Pick any option other than the correct one
		int removeIndex;

		do {
			// The correct slot is stored 1-based, hence the - 1. Since optionCount is at least 2,
			// at least one other option can be drawn.
			removeIndex = random.nextInt(optionCount);
		} while (removeIndex == q[questionIndex - 1][optionCount + 1] - 1);

		messageText = MainCanvas.resourceBundle.getString(55);
		removeOption(removeIndex);
	}

	/**
	 * Shifts options to remove one from the list.
	 */
	public void removeOption(int index) {
		int q_db_row = q[questionIndex - 1][0];

		currentRow = questionBank.cells[q_db_row];
		currentCell = currentRow[6];
		currentEntry = currentCell.entries[0];
		currentBytes = currentEntry.bytes;

		length = currentEntry.size;
		String questionType = new String(currentBytes, 0, length);
		if (questionType.equalsIgnoreCase("IRS2") && index == lastAnswer)
			index = (index + 1) % optionCount; // here the remembered option is the right one
		removedIndex = index;

		// Example: with options A, B, C, D and index 1, the list becomes A, C, D, D. Only the
		// first optionCount - 1 entries are shown afterwards.
		for (int i = index; i < optionCount - 1; i++) {
			optionTexts[i] = optionTexts[i + 1];
		}

		// Keeps lastAnswer on the same text after the shift. For example, lastAnswer 3 with index
		// 1 becomes 2.
		if (questionType.equalsIgnoreCase("IRS2") && index < lastAnswer) {
			lastAnswer--;
		}
	}

	/**
	 * Handles input for navigating between choices and answering questions.
	 */
	public void keyPressed(int keyCode) {
		// While a dialog is open or an answer is waiting for updateState, all keys are ignored, so
		// a second answer cannot be confirmed before the first is processed.
		if (Config2.isActive || pendingAnswer) {

			return;
		}

		switch (keyCode) {

		// --- UP: previous option ---
		case 1:
		case 18:
			if (state2 == 1) {
				// The selection wraps around. With a hint there is one option fewer, so 4 options
				// cycle through 0 to 2.
				selection--;
				if (selection < 0)
					selection = hasHint ? optionCount - 2 : optionCount - 1;
			}
			return;

		// --- LEFT: continue menu ---
		case 2:
		case 20:
			if (state2 == 6) {
				selection--;
				if (selection < 0)
					selection = 1;
			}
			return;

		// --- RIGHT: continue menu ---
		case 5:
		case 22:
			if (state2 == 6) {
				selection++;
				if (selection >= 2) {
					selection = 0;
				}
			}
			return;

		// --- DOWN: next option ---
		case 6:
		case 24:
			if (state2 == 1) {
				selection++;
				if (selection >= (hasHint ? optionCount - 1 : optionCount)) {
					selection = 0;
				}
			}
			return;

		// --- SELECTION BUTTON (OK / FIRE) ---
		case 8:
		case 21:
			switch (state2) {
				case 0: // Title: start playing
					state2 = 1;
					break;

				case 1: // Confirm answer choice
					// The timer is paused before scoring, so the time spent on the feedback dialog
					// is not charged.
					pauseTimer();
					checkAnswer(selection);
					pendingAnswer = true;
					Config2.isActive = true;
					break;

				case 2: // TIME OUT
					config.resetSlide();
					// At timeout, the points gathered so far decide the result, measured against
					// the same passScore as a completed level.
					if (correctCount >= passScore) {
						passed = true;
						level++;
						Config2.triviaLevelsDone = level;
						if (level > 4) {
							System.out.println("inside here avery");
							canvas.engine.soundPlayer.playSound(6);
						}
						state2 = 3; // Win screen
						if (Config2.mode != 0) {
							Config2.panelsShown = true;
							MenuScreen.suspended = true;
							return;
						}
						return;
					} else {
						passed = false;
						state2 = 4; // Fail state
						Config2.pendingAction = Config2.STATE_IDLE;
					}
					break;

				case 3:
					// level has already been raised by the win, so level <= 4 means another level
					// remains.
					if (passed) {
						if (level <= 4) {
							// Store the reached level
							if (level <= 4) {
								Config2.triviaLevelsDone = level;
								config.saveProgress();
							}

							// Start the next level
							startLevel();
							canvas.resultsScreen.reset();
							MenuScreen.suspended = true;
							Config2.panelsShown = true;

							state2 = 1;
							return;
						}
						GameMenuScreen.mode = 6;
						notifyListener(2, true);
						Config2.pendingAction = 2;
						canvas.engine.soundPlayer.stopSound();
						canvas.engine.soundPlayer.playSound(0);
						return; // Leave screen
					} else {

						break;

					}

				case 6: // CONTINUE MENU: Execute selection
					config.resetSlide();
					slideOffset = 0 - canvas.buttonLayer.getHeight();

					if (selection == 1) {
						// This adds 30 s. Because resumeTimer keeps the seconds already used, the
						// remaining time grows by exactly 30.
						timeLimit += 30;
						state2 = 1;
						resumeTimer();
					}
					if (selection == 0) {
						hasHint = true;
						showHint(); // Remove one wrong option
						state2 = 7;
						Config2.isActive = true;
						pauseTimer();
					}
					// Either choice spends one star and blocks the menu until showQuestion offers
					// it again for the next question.
					hintAvailable = false;

					starCount--;
					return;
				}
			break;

		// --- SOFT KEY: confirm / pause menu ---
		case 27:
			switch (state2) {
				case 0: // Start game
					state2 = 1;
					return;

				case 1: // Open the pause menu
					savedSelection = selection;
					selection = 0;
					pauseTimer();
					MenuScreen.subState = 0;
					MenuScreen.modalOpen = true;
					MenuScreen.suspended = true;
					return;

				case 2: // TIME OUT SCENE
					config.resetSlide();
					if (correctCount >= passScore) {
						passed = true;
						level++;
						Config2.triviaLevelsDone = level;
						if (level > 4) {
							canvas.engine.soundPlayer.playSound(6);
						}

						state2 = 3; // Win screen
						if (Config2.mode != 0) {
							Config2.panelsShown = true;
							MenuScreen.suspended = true;
							return;
						}
						break;
					} else {
						passed = false;
						state2 = 4; // Fail state
						Config2.pendingAction = Config2.STATE_IDLE;
						return;
					}

				case 3: // WIN SCENE
					if (passed) {
						if (level <= 4) {
							if (level <= 4) {
								// Store the reached level
								System.out.println("I am here in Save Data...");
								Config2.triviaLevelsDone = level;
								config.saveProgress();

							}

							// Start the next level
							startLevel();
							canvas.resultsScreen.reset();
							MenuScreen.suspended = true;
							Config2.panelsShown = true;

							state2 = 1;
							return;
						}
						GameMenuScreen.mode = 6;
						notifyListener(2, true);
						Config2.pendingAction = 2;
						canvas.engine.soundPlayer.stopSound();
						canvas.engine.soundPlayer.playSound(0);
						return; // Leave screen
					} else {

						break;

					}

				case 4: // FAILED LEVEL: Restart it
					config.resetSlide();
					// The restarted level begins paused, with zero seconds used.
					startLevel();
					pauseTimer();

					canvas.resultsScreen.reset();
					MenuScreen.suspended = true;
					Config2.panelsShown = true;
					state2 = 1;
					Config2.pendingAction = 1;
					return;

				case 6: // CONTINUE MENU: Execute selection
					config.resetSlide();
					slideOffset = 0 - canvas.buttonLayer.getHeight();

					if (selection == 1) {
						timeLimit += 30;
						state2 = 1;
						resumeTimer();
					}
					if (selection == 0) {
						hasHint = true;
						showHint(); // Remove one wrong option
						state2 = 7;
						Config2.isActive = true;
						pauseTimer();
					}
					hintAvailable = false;

					starCount--;
					return;
			}
			break;

		// --- SOFT KEY: continue menu / quit / close ---
		case 29:
			switch (state2) {
				case 1: // Open the continue menu if a star is left
					// The menu opens only if a star is left and none has been spent on this
					// question.
					if (starCount > 0 && hintAvailable) {
						selection = 0;
						pauseTimer();
						state2 = 6;
						Config2.isActive = true;
						return;
					}
					break;

				case 4: // FAILED LEVEL: Leave the quiz
					config.resetSlide();
					GameMenuScreen.mode = 6;
					notifyListener(2, true);
					Config2.pendingAction = 2;
					canvas.engine.soundPlayer.stopSound();
					canvas.engine.soundPlayer.playSound(0);
					return;

				case 6: // CONTINUE MENU: Close it
					config.resetSlide();
					slideOffset = 0 - canvas.buttonLayer.getHeight();

					resumeTimer();
					state2 = 1;
					return;

				case 7: // Close message
					state2 = 1;
					return;
			}
			break;

		}
	}

}
