/*
 * Per-copy ARGB pixel array of a Sprite2 region, drawn through AppCanvas.drawRGB so it can carry
 * its own alpha and transform. The constructor copies the source's fields and then its pixels.
 * setFrame stores the wanted alpha, and paint applies any changed transform and alpha to the array
 * in place just before drawing. Changes build on each other, so prevAlpha and prevTint record what
 * is already applied.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

class SpriteClone extends Sprite2 {
   private int[] pixels;
   /**
    * -1 is alpha 255, fully opaque; 0 stops painting.
    */
   private byte alpha = -1;
   /**
    * Alpha already applied to pixels; 0 means the array is still as copied.
    */
   private byte prevAlpha;
   /**
    * Original per-pixel alpha, kept only when the image has partial transparency.
    */
   private byte[] alphaChannel;
   /**
    * Transform code already applied to pixels and alphaChannel.
    */
   private byte prevTint;

   private SpriteClone() {
   }

   SpriteClone(Sprite2 source) {
      // Copies the fields first so that width, height and region are set before copyPixels reads
      // them.
      source.copyTo(this);
      this.copyPixels(source);
   }

   private void copyPixels(Sprite2 source) {
      Resources.flush();
      this.pixels = new int[this.width * this.height];
      AppCanvas.getImageRGB(source.image, this.pixels, 0, this.width, source.regionX, source.regionY, this.width, this.height);
   }

   private void applyAlpha() {
      if(this.alpha != 0) {
         if(this.prevAlpha == 0) {
            if((this.alpha & 255) == 255) {
               return;
            }
            this.buildAlphaMask();
            this.prevAlpha = -1;
         }

         int alphaBits;
         int i;
         if(this.alphaChannel != null) {
            // Scales the original alpha by (alpha + 1) / 256 and keeps the top byte: a = 255 with
            // alpha 127 gives 0x7F800000, masked to 0x7F000000, which is alpha 127.
            alphaBits = (this.alpha & 255) + 1 << 16;

            for(i = this.pixels.length - 1; i >= 0; --i) {
               this.pixels[i] = (this.alphaChannel[i] & 255) * alphaBits & -16777216 | this.pixels[i] & 16777215;
            }
         } else {
            // Every non-marker pixel now has top byte prevAlpha, so XOR with prevAlpha ^ alpha
            // turns it into alpha: going from 0xFF to 0x80 the mask is 0x7F000000. The shift drops
            // any sign extension from the bytes.
            alphaBits = (this.alpha ^ this.prevAlpha) << 24;

            // 16711935 marks a transparent pixel
            for(i = this.pixels.length - 1; i >= 0; --i) {
               if(this.pixels[i] != 16711935) {
                  this.pixels[i] ^= alphaBits;
               }
            }
         }

         this.prevAlpha = this.alpha;
      }
   }

   private void buildAlphaMask() {
      boolean hasPartialAlpha = false;

      int i;
      // Any pixel alpha other than 0 or 255 means per-pixel alpha must be kept.
      for(i = this.pixels.length - 1; i >= 0; --i) {
         int pixelAlpha = this.pixels[i] >>> 24;
         if(pixelAlpha != 0 && pixelAlpha != 255) {
            hasPartialAlpha = true;
            break;
         }
      }

      if(hasPartialAlpha) {
         this.alphaChannel = new byte[this.pixels.length];

         for(i = this.pixels.length - 1; i >= 0; --i) {
            this.alphaChannel[i] = (byte)(this.pixels[i] >>> 24);
         }
      } else {
         // Otherwise each pixel becomes fully opaque or the transparent marker, so a single XOR
         // mask can later set the alpha of every opaque pixel.
         for(i = this.pixels.length - 1; i >= 0; --i) {
            int pixel = this.pixels[i];
            // The long mask 0xFF000000 tests the alpha byte.
            if((pixel & 4278190080L) != 0L) {
               this.pixels[i] = -16777216 | pixel & 16777215;
            } else {
               this.pixels[i] = 16711935;
            }
         }
      }

   }

   public void paint(Graphics graphics, int x, int y, int transform) {
      // Alpha 0 draws nothing and skips the pixel work.
      if(this.alpha != 0) {
         this.drawWithTint(graphics, x + this.getX(transform), y + this.getY(transform), transform);
      }

   }

   private void drawWithTint(Graphics graphics, int x, int y, int transform) {
      // Brings the array to the wanted transform and alpha only when they changed since the last
      // draw.
      if(this.prevTint != transform) {
         this.setTint(transform);
      }

      if(this.alpha != this.prevAlpha) {
         this.applyAlpha();
      }

      AppCanvas.drawRGB(graphics, this.pixels, 0, this.width, x, y, this.width, this.height, true);
   }

   public void setFrame(int value) {
      this.alpha = (byte)value;
   }

   public Sprite2 copy() {
      // Returns this clone itself, so every holder shares its alpha and transform.
      return this;
   }

   private void setTint(int tint) {
      // Passes the XOR of the applied and wanted transform codes, and treats alphaChannel the same
      // way so that its entries keep matching the pixels.
      transform(this.pixels, this.width, this.height, this.prevTint ^ tint);
      if(this.alphaChannel != null) {
         transform(this.alphaChannel, this.width, this.height, this.prevTint ^ tint);
      }

      this.prevTint = (byte)tint;
   }

   public final boolean isAnimated() {
      return true;
   }
}
