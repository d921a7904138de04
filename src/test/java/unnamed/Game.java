package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the real MIDlet in MicroEmulator's headless mode and drives it through its keys. */
final class Game {

    /**
     * Negative codes for the arrows, fire and soft keys; digit keys are sent as their characters,
     * such as '5'.
     */
    static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static MainCanvas canvas;

    private Game() {
    }

    /** Starts the MIDlet once in this JVM, with the given JAD properties file or none */
    static MainCanvas start(String... extraArgs) {
        // Only the first call starts an emulator; later calls return the same canvas and ignore
        // their arguments.
        if (canvas == null) {
            // Record stores are cleared first, so a run begins with no saved levels.
            wipeRecordStores();
            // Four fixed arguments plus the MIDlet class name. The extras go from index 4, so two
            // extras give 7 slots with the class at index 6.
            String[] args = new String[5 + extraArgs.length];
            args[0] = "--usesystemclassloader";
            args[1] = "--resizableDevice";
            args[2] = "240";
            args[3] = "320";
            System.arraycopy(extraArgs, 0, args, 4, extraArgs.length);
            args[args.length - 1] = "main.ThreeIdiotsMIDlet";
            // Headless.main does not return while the MIDlet runs; a daemon thread keeps it from
            // holding the JVM open.
            Thread emulator = new Thread(() -> Headless.main(args));
            emulator.setDaemon(true);
            emulator.start();
            // Ready once the canvas exists and the title state (0) runs.
            waitFor(() -> MainCanvas.instance != null && state() == 0, 10000);
            canvas = MainCanvas.instance;
        }
        return canvas;
    }

    /** Presses and releases a key on the MIDlet's event thread, then lets a few frames run */
    static void key(int keyCode) {
        hold(keyCode, true);
        hold(keyCode, false);
        // Lets a few frames run so the key's effect shows before the next check.
        sleep(200);
    }

    /** Presses (down) or releases a key on the MIDlet's event thread */
    static void hold(int keyCode, boolean down) {
        run(() -> {
            if (down) {
                canvas.keyPressed(keyCode);
            } else {
                canvas.keyReleased(keyCode);
            }
        });
    }

    /** Runs an action on the MIDlet's event thread, between two frames, waits for it and rethrows what it throws */
    static void run(Runnable action) {
        // One-slot array, so the lambda can hand a throwable back to this thread.
        Throwable[] thrown = new Throwable[1];
        Object done = new Object();
        // The lock is held before callSerially, so notifyAll cannot run before wait has released
        // it.
        synchronized (done) {
            Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> {
                try {
                    action.run();
                } catch (Throwable t) {
                    thrown[0] = t;
                }
                synchronized (done) {
                    done.notifyAll();
                }
            });
            try {
                // After 5 s it returns even if the action has not run.
                done.wait(5000);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (thrown[0] != null) {
            // Whatever the action threw fails the calling test here.
            throw new AssertionError(thrown[0]);
        }
    }

    /** Pauses (true) or resumes the MIDlet as MicroEmulator does when its window is iconified or restored */
    static void pause(boolean paused) {
        run(() -> {
            try {
                if (paused) {
                    MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).pauseApp();
                } else {
                    MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).startApp();
                }
            } catch (javax.microedition.midlet.MIDletStateChangeException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Waits until a sliding dialog has come in and takes keys */
    static void waitDialog() {
        // A dialog has come in when its step is the middle one and it no longer moves.
        waitFor(() -> Config2.stepIndex == Config2.midStep && !Config2.isActive, 3000);
    }

    /** Index of the running state: 0 title, 1 games, 2 menus */
    static int state() {
        try {
            Field field = StateManager.class.getDeclaredField("currentState");
            field.setAccessible(true);
            // Read by reflection; -1 while the canvas or its state manager does not exist yet.
            return MainCanvas.instance == null || MainCanvas.instance.stateManager == null ? -1 : field.getInt(MainCanvas.instance.stateManager);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Deletes the record stores that earlier MIDlets left in the emulator's folder under user.home */
    static void wipeRecordStores() {
        File[] suites = new File(System.getProperty("user.home"), ".microemulator").listFiles();
        // listFiles gives null when the folder is missing, and the loop guards then skip it.
        for (int i = 0; suites != null && i < suites.length; i++) {
            File[] stores = suites[i].isDirectory() ? suites[i].listFiles() : null;
            for (int j = 0; stores != null && j < stores.length; j++) {
                // Only entries one level below the emulator folder are deleted, and a failed
                // delete goes unnoticed.
                stores[j].delete();
            }
        }
    }

    /** Writes a JAD properties file offering the games with a value other than 0, for start("--propertiesjad", file) */
    static String jad(int trivia, int racing, int action) {
        try {
            File file = File.createTempFile("games", ".jad");
            file.deleteOnExit();
            // jad(0, 0, 1) writes "Trivia: 0", "Racing: 0" and "Action: 1", one per line.
            java.nio.file.Files.write(file.toPath(), ("Trivia: " + trivia + "\nRacing: " + racing + "\nAction: " + action + "\n").getBytes());
            return file.getPath();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** From the start: the title and splash cut short, the sound answer (SOFT_LEFT on, SOFT_RIGHT off), the intro, key 5 */
    static void toMainMenu(int soundKey) {
        // Shortens the title and intro waits to 300.
        GameScreen2.titleDelay = 300;
        GameScreen2.introDelay = 300;
        waitFor(() -> GameScreen2.phase == 2, 10000);
        key(soundKey);
        waitFor(() -> ((GameScreen2) screen(0)).animDone, 10000);
        key('5');
        // Done once the menu state runs and its screen object is built.
        waitFor(() -> state() == 2 && screen(2) != null, 3000);
    }

    /** From the main menu (cursor on Play), the game select list, then the game at that place of the list */
    static void play(int place) {
        key(FIRE);
        waitFor(() -> GameMenuScreen.mode == 6, 3000);
        // Place 1 needs no DOWN; place 3 needs two.
        for (int i = 1; i < place; i++) {
            key(DOWN);
        }
        key(FIRE);
    }

    /** Pages through the level panel until the game runs */
    static void passLevelPanel() {
        waitFor(() -> state() == 1 && Config2.panelsShown, 5000);
        // At most ten presses, so a panel that never closes ends in the wait below.
        for (int i = 0; i < 10 && Config2.panelsShown; i++) {
            key(FIRE);
        }
        waitFor(() -> !Config2.panelsShown && !MenuScreen.suspended, 2000);
    }

    /** After a won level: the level panel shows its level-end page (its last layer, tag 2) and fire closes it */
    static void passLevelEndPage() {
        waitFor(() -> Config2.panelsShown && MenuScreen.suspended, 3000);
        LevelLayers panel = ((MenuScreen) screen(1)).resultsScreen;
        // Fails unless the panel is on its last layer and that layer is tagged 2.
        if (Config2.panelIndex != panel.layers.length - 1 || panel.layers[Config2.panelIndex].tag != 2) {
            throw new AssertionError("not the level-end page: layer " + Config2.panelIndex);
        }
        key(FIRE);
        waitFor(() -> !Config2.panelsShown && !MenuScreen.suspended, 2000);
    }

    /** State i of the StateManager: 0 GameScreen2, 1 MenuScreen, 2 GameMenuScreen */
    static BaseCanvas screen(int index) {
        return ((BaseCanvas[]) get(canvas.stateManager, "states"))[index];
    }

    /** A field of the game's objects that the tests cannot reach by name (private) */
    static Object get(Object target, String name) {
        // Walks up the superclasses, because getDeclaredField only sees fields declared on that
        // class.
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // declared higher up
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        // Polls every 20 ms and fails once the time is up.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
