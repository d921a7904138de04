package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Framework layer of the game canvas: the game loop, the key mapping, the byte
 * reader and writer, the record store and image helpers.
 */
public abstract class AppCanvas extends BitmapFont implements Runnable {

    /** The one game canvas */
    public static MainCanvas instance;

    /** Read cursor over resource entries and records */
    public static byte[] readBuffer;
    public static int readPos;

    /** Write cursor for records */
    public static byte[] writeBuffer;
    public static int writePos;

    /** Record store that holds the saved progress */
    static final String STORE_NAME = "ThreeIdiots";

    /** Time of one pass of the game loop in ms: shorter than the states' own frame time, so none is skipped */
    static final int FRAME_TIME = 10;

    public MIDlet midlet;

    private Thread loop;
    private volatile boolean running;

    protected AppCanvas(MIDlet owner) {
        midlet = owner;
        setFullScreenMode(true);
    }

    /** Starts the game loop */
    void startLoop() {
        running = true;
        loop = new Thread(this);
        loop.start();
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            repaint();
            serviceRepaints();
            long wait = FRAME_TIME - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 0 ? wait : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    public void shutdown(int reason) {
        running = false;
    }

    /** Passes a game key code to the states */
    abstract void onKey(int key, boolean pressed);

    public void keyPressed(int keyCode) {
        int key = mapKey(keyCode);
        if (key != 0) {
            onKey(key, true);
        }
    }

    public void keyReleased(int keyCode) {
        int key = mapKey(keyCode);
        if (key != 0) {
            onKey(key, false);
        }
    }

    /** Digits give 16..25, the left soft key 27, the right one 29, else the game action */
    int mapKey(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return keyCode - KEY_NUM0 + 16;
        }
        if (keyCode == -6) {
            return 27;
        }
        if (keyCode == -7) {
            return 29;
        }
        try {
            return getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    public static byte readByte() {
        return readBuffer[readPos++];
    }

    public static boolean readBoolean() {
        return readByte() != 0;
    }

    public static int readInt() {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = value << 8 | readByte() & 0xff;
        }
        return value;
    }

    public static void writeInt(int value) {
        for (int shift = 24; shift >= 0; shift -= 8) {
            writeBuffer[writePos++] = (byte) (value >> shift);
        }
    }

    /** Reads record id of the store, or null where it was never saved */
    public byte[] loadRecord(int id) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(STORE_NAME, true);
            return id <= store.getNextRecordID() - 1 ? store.getRecord(id) : null;
        } catch (Exception e) {
            return null;
        } finally {
            closeStore(store);
        }
    }

    /** Writes record id of the store, adding records up to it where needed */
    public void saveRecord(int id, byte[] data) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(STORE_NAME, true);
            while (store.getNextRecordID() <= id) {
                store.addRecord(null, 0, 0);
            }
            store.setRecord(id, data, 0, data.length);
        } catch (Exception e) {
            System.out.println("error while saving " + e);
        } finally {
            closeStore(store);
        }
    }

    private static void closeStore(RecordStore store) {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    public static int parseInt(String text, int defaultValue) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static void appendNumber(StringBuffer buffer, int number) {
        buffer.append(number);
    }

    public static void getImageRGB(Image image, int[] rgb, int offset, int scanLength, int x, int y, int w, int h) {
        image.getRGB(rgb, offset, scanLength, x, y, w, h);
    }

    public static void drawRGB(Graphics g, int[] rgb, int offset, int scanLength, int x, int y, int w, int h, boolean alpha) {
        g.drawRGB(rgb, offset, scanLength, x, y, w, h, alpha);
    }

    /** Images of the packs are plain PNG: a palette block, where one is given, is used as it is */
    public static void prepareImageData(byte[] data) {
    }
}
