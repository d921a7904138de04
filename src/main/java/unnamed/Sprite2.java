package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Represents an image, frame of an animation, or entity that can be translated around a screen.
 * A sprite consists of one or more frames.
 * Each frame is a sub-region of an image.
 * Can be translated to any location on screen and transformed to the horizontal, vertical or both.
 * 
 */
public class Sprite2 implements Runnable {

	// Flip flags for each transform value
	static final short[] NOKIA_FLIPS;

	public short offsetX;

	public short offsetY;

	public short width;

	public short height;

	public short attrA;

	public short attrB;

    public short attrC;

    public short attrD;

	//Location of sub-rectangle (frame) on source image
	short regionX;

	short regionY;   

	private static int signature;

	// Source image shared by the sprites of one sheet
	Image image;

	static {
		// The array is indexed by transform value, and index 0 means no flip. flips[3] = flips[1]
		// + flips[2], so 16384 + 8192 = 24576 combines both flips.
		short[] flips = new short[4];
		flips[1] = 16384;
		flips[2] = 8192;
		flips[3] = 24576;
		NOKIA_FLIPS = flips;
		signature = 55524;
	}


	/**
	 * Copies this sprite's attributes into another sprite.
	 */
	void copyTo(Sprite2 s) {    
		// Region and image are not copied, so s keeps its own.
		s.offsetX = offsetX;
		s.offsetY = offsetY;
		s.width = width;
		s.height = height;
		s.attrA = attrA;
		s.attrB = attrB;
		s.attrC = attrC;
        s.attrD = attrD;
	}

	/**
	 * Returns the x coordinate offset of the sprite.
	 */
	public int getX(int transform) {
		// With bit 2 set the offset is mirrored about the origin. For example, offsetX 3 and width
		// 10 give -13.
		return (transform & 2) == 0 ? offsetX : -(offsetX + width);
	}

	/**
	 * Returns the y coordinate offset of the sprite.
	 */
	public int getY(int transform) {
		// Same rule as getX, using bit 1 and height.
		return (transform & 1) == 0 ? offsetY : -(offsetY + height);
	}

	/**
	 * Returns the width of the specified frame in the sprite.
	 */
	public int getWidth(int seq) {
		// seq is ignored because every frame of this sprite has the same size.
		return width;
	}

	/**
	 * Returns the height of the specified frame in the sprite.
	 */
	public int getHeight(int seq) {
		return height;
	}

	/**
	 * Transform the image data in an array.
	 */
	static void transform(int[] argb, int w, int h, int t) {
		// Data is row-major with length w*h. Both flips together equal reversing the whole array,
		// which takes one pass.
		if (t == 3) {
			reverse(argb, w, h);
			return;
		}
		if ((t & 2) != 0) {
			mirrorRows(argb, w, h);
		}
		if ((t & 1) != 0) {
			mirrorColumns(argb, w, h);
		}
	}

	/**
	 * Reverses the array.
	 */
	static void reverse(int[] argb, int w, int h) {
		int i = 0;
		for (int j = argb.length - 1; i < j; ++i, --j) {
			int i0 = argb[i];
			argb[i] = argb[j];
			argb[j] = i0;
		}
	}

	/**
	 * Mirror the individual rows in the array.
	 */
	static void mirrorRows(int[] argb, int w, int h) {
		// yoff is the start of each row. For example, w = 5 swaps 2 pairs and leaves the middle
		// pixel in place.
		int yoff = 0;
		for (int y = 0; y < h; ++y) {
			int x0 = yoff;
			int x1 = yoff + w - 1;
			int x = w >>> 1;
			for (int i = 0; i < x; ++i) {
				int i0 = argb[x0];
				argb[x0] = argb[x1];
				argb[x1] = i0;
				++x0;   //right
				--x1;   //left
			}
			yoff += w;
		}
	}

	/**
	 * Mirror the individual columns in an array.
	 */
	static void mirrorColumns(int[] argb, int w, int h) {
		for (int x = 0; x < w; ++x) {
			int y0 = x;                 //top
			// This is the same column in the last row. For example, w = 4, h = 3, x = 1 gives
			// index 9.
			int y1 = y0 + w * (h - 1);  //bottom
			int y = h >>> 1;
			for (int i = 0; i < y; ++i) {
				int i0 = argb[y0];
				argb[y0] = argb[y1];
				argb[y1] = i0;
				y0 += w;  //down
				y1 -= w;  //up
			}
		}
	}




	/**
	 * Transform the image data in an array.
	 */
	static void transform(byte[] argb, int w, int h, int t) {
		// The byte overloads follow the same layout rules as the int[] versions, with one byte per
		// pixel.
		if (t == 3) {
			reverse(argb, w, h);
			return;
		}
		if ((t & 2) != 0) {
			mirrorRows(argb, w, h);
		}
		if ((t & 1) != 0) {
			mirrorColumns(argb, w, h);
		}
	}

	/**
	 * Reverses the array.
	 */
	static void reverse(byte[] argb, int w, int h) {
		int i = 0;
		for (int j = argb.length - 1; i < j; ++i, --j) {
			byte i0 = argb[i];
			argb[i] = argb[j];
			argb[j] = i0;
		}
	}

	/**
	 * Mirror the individual rows in the array.
	 */
	static void mirrorRows(byte[] argb, int w, int h) {
		int yoff = 0;
		for (int y = 0; y < h; ++y) {
			int x0 = yoff;
			int x1 = yoff + w - 1;
			int x = w >>> 1;
			for (int i = 0; i < x; ++i) {
				byte i0 = argb[x0];
				argb[x0] = argb[x1];
				argb[x1] = i0;
				++x0;   //right
				--x1;   //left
			}
			yoff += w;
		}
	}

	/**
	 * Mirror the individual columns in an array.
	 */
	static void mirrorColumns(byte[] argb, int w, int h) {
		for (int x = 0; x < w; ++x) {
			int y0 = x;                 //top
			int y1 = y0 + w * (h - 1);  //bottom
			int y = h >>> 1;
            for (int i = 0; i < y; ++i) {
                byte i0 = argb[y0];
				argb[y0] = argb[y1];
				argb[y1] = i0;
				y0 += w;  //down
				y1 -= w;  //up
			}
		}
	}

	/**
	 * Paint the sprite at the specified location and transformation.
	 */
	public void paint(
		Graphics g,
		int screenX, int screenY,
		int transform
	) {
		//Get draw location based on transformation
		screenX += ((transform & 2) == 0)
			? offsetX
			: -(offsetX + width);
		// This uses the same offset rule as getX and getY, so painting and the getters agree.
		screenY += ((transform & 1) == 0)
			? offsetY
			: -(offsetY + height);

		short width = this.width;
		short height = this.height;
		short sx = regionX;
		short sy = regionY;
		// Frames with zero or negative size draw nothing.
		if (width > 0 && height > 0) {

			/* Draw the frame */
			g.drawRegion(image, sx, sy, width, height,
					transform, screenX, screenY, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Creates an array of all the sprite images that belong to the same image.
	 * Each sprite contains a reference to the common source image.
	 *
	 * @param images the array of created sprites.
	 * @param imageId the resource id of the image to load.
	 * @param mapData the byte array passed to the image loader.
	 */
	static void loadImages(
		Sprite2[] images,
		int imageId,
		byte[] mapData
	) {
		/* Load source sprite image */
		Image sourceImage = Resources.loadImage(imageId, mapData);

		/* Update sprite objects to use the common image. */
		for (int i = 0; i < images.length; ++i) {
			// Every sprite in the array shares one source Image.
			Sprite2 image = images[i];
			image.image = sourceImage;
		}
	}

	/**
	 * s needs at least 10 entries, in the order offsetX, offsetY, regionX, regionY, width, height,
	 * then attrA to attrD.
	 */
	void setAttributes(
		short[] s
	) {
		offsetX = s[0];
		offsetY = s[1];

		regionX = s[2];
		regionY = s[3];
		width = s[4];
		height = s[5];

        attrA = s[6];
        attrB = s[7];
		attrC = s[8];
        attrD = s[9];
	}

	/**
	 * Running a sprite as a Runnable ends the MIDlet.
	 */
	public void run() {

		AppCanvas.instance.midlet.notifyDestroyed();
	}

	/**
	 * A plain Sprite2 has one frame, so frame changes are ignored.
	 */
	public void setFrame(int frameId) {
	}

    public boolean isAnimated() {
        return false;
    }

    public Sprite2 copy() {
        Resources.flush();
        return new SpriteClone(this);
    }

	/**
	 * Only code in this package can create sprites.
	 */
	Sprite2() {}
}
