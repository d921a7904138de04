package unnamed;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the real MIDlet in MicroEmulator's headless mode and drives it through its keys. */
final class Game {

    static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static MainCanvas canvas;

    private Game() {
    }

    /** Starts the MIDlet once in this JVM, with the given JAD properties file or none */
    static MainCanvas start(String... extraArgs) {
        if (canvas == null) {
            String[] args = new String[5 + extraArgs.length];
            args[0] = "--usesystemclassloader";
            args[1] = "--resizableDevice";
            args[2] = "240";
            args[3] = "320";
            System.arraycopy(extraArgs, 0, args, 4, extraArgs.length);
            args[args.length - 1] = "main.ThreeIdiotsMIDlet";
            Thread emulator = new Thread(() -> Headless.main(args));
            emulator.setDaemon(true);
            emulator.start();
            waitFor(() -> MainCanvas.instance != null && state() == 0, 10000);
            canvas = MainCanvas.instance;
        }
        return canvas;
    }

    /** Presses and releases a key on the MIDlet's event thread, then lets a few frames run */
    static void key(int keyCode) {
        hold(keyCode, true);
        hold(keyCode, false);
        sleep(200);
    }

    /** Presses (down) or releases a key on the MIDlet's event thread */
    static void hold(int keyCode, boolean down) {
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        Object done = new Object();
        synchronized (done) {
            display.callSerially(() -> {
                if (down) {
                    canvas.keyPressed(keyCode);
                } else {
                    canvas.keyReleased(keyCode);
                }
                synchronized (done) {
                    done.notifyAll();
                }
            });
            try {
                done.wait(5000);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Index of the running state: 0 title, 1 games, 2 menus */
    static int state() {
        try {
            Field field = StateManager.class.getDeclaredField("currentState");
            field.setAccessible(true);
            return MainCanvas.instance == null || MainCanvas.instance.stateManager == null ? -1 : field.getInt(MainCanvas.instance.stateManager);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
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
