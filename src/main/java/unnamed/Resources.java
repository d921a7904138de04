package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * Static face over the one ResourcePack that holds the packs /RP<n>.rp.
 */
public class Resources {

    private static ResourcePack pack = new ResourcePack();

    public static Image loadImage(int id, byte[] block) {
        return pack.loadImage(id, block);
    }

    public static Image createImage(byte[] data, int offset, int length) {
        return Image.createImage(data, offset, length);
    }

    /**
     * The block that an image swaps in while it is created: an entry whose flag is set
     * has its block in the entry that follows it.
     */
    public static byte[] readBlock(int id) {
        return pack.getFlags(id) == 0 ? null : pack.getBytes(id + 1);
    }

    /** Swaps the bytes of block with those of data at offset */
    public static void swapRegion(byte[] data, int offset, byte[] block) {
        if (block == null) {
            return;
        }
        for (int i = 0; i < block.length; i++) {
            byte b = data[offset + i];
            data[offset + i] = block[i];
            block[i] = b;
        }
    }

    /** Points the read cursor of AppCanvas at an entry and returns its size */
    public static int getLength(int id) {
        return pack.prepareEntry(id);
    }

    public static DataInputStream openStream(int id) {
        return pack.openStream(id);
    }

    public static DataInputStream streamOf(byte[] data, int offset, int length) {
        return new DataInputStream(new ByteArrayInputStream(data, offset, length));
    }

    public static byte[] getBytes(int id) {
        return pack.getBytes(id);
    }

    /**
     * A sprite sheet: s16 count, then per sprite the ten shorts of Sprite2.setAttributes,
     * then s16 the id of the image that the sprites share.
     */
    public static Sprite2[] loadSprites(int id) {
        DataReader reader = new DataReader();
        getLength(id);
        Sprite2[] sprites = new Sprite2[reader.readShort()];
        short[] attributes = new short[10];
        for (int i = 0; i < sprites.length; i++) {
            for (int j = 0; j < attributes.length; j++) {
                attributes[j] = reader.readShort();
            }
            sprites[i] = new Sprite2();
            sprites[i].setAttributes(attributes);
        }
        Sprite2.loadImages(sprites, reader.readShort(), null);
        return sprites;
    }

    public static void flush() {
        System.gc();
    }

    /** Drops the pack held in memory; the next read loads it again */
    public static void clearCache() {
        pack.readHeader(null);
        flush();
    }
}
