/*
 * Measures and draws text in one of two ways. A bitmap glyph set, an array of Sprite2 entries
 * found by binary search on attrA, is used when set; otherwise a MIDP system Font is chosen from a
 * packed descriptor. Width and draw calls copy strings into one static char buffer shared by all
 * instances and then work on char arrays. The first glyph entries double as header fields: attrD
 * of entry 0 is the height, 1 the baseline, 2 the advance for characters without a glyph, 3 an
 * undecoded marker and 6 a kerning flag.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GlyphFont {

    // Packed face/style/size bits per font type
    private static byte[] charMap;

    private static char[] charBuf;

    private boolean hasColor;

    private int color;

    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    private int fontType = 1;

    private Sprite2[] glyphs;

    public GlyphFont() {
    }

    /**
     * A glyph font shares the source's Sprite2 array rather than a copy, and the cleared marker
     * keeps it from being decoded again. A system font copies the type and, if set, the color.
     */
    public GlyphFont(GlyphFont source) {
        if (source.hasGlyphs()) {
            setGlyphs(source.getGlyphs());
            setSpacing(source.getSpacing());
        }
        else {
            setFontType(source.fontType);
            if (source.hasColor) {
                setColor(source.color);
            }
        }
        return;
    }

    void setColor(int rgb) {
        hasColor = true;
        // Stored as 24-bit RGB so it compares directly with g.getColor() masked the same way in
        // drawChars.
        color = rgb & 0xFFFFFF;
        return;
    }

    public void setFontType(int type) {
        // Setting a type always drops the glyph set, even when the type is unchanged. type must
        // index the six-entry charMap.
        glyphs = null;
        if (fontType != type) {
            fontType = type;
            if (charMap == null) {
                charMap = new byte[6];
                charMap[0] = 8;
                charMap[2] = 16;
                charMap[3] = 9;
                charMap[4] = 1;
                charMap[5] = 17;
            }

            byte desc = charMap[type];
            // The descriptor is split with the MIDP masks: 0x60 gives the face, 0x7 the style and
            // 0x18 the size.
            font = Font.getFont(desc & 0x60, desc & 0x7, desc & 0x18);
            if (font == null) {
                // Fall back to the other faces with the same style and size
                int aux = desc & 0x60;
                // n takes 0, 32 and 64, the FACE_SYSTEM, FACE_MONOSPACE and FACE_PROPORTIONAL
                // values, skipping the face already tried.
                for (int n = 0; n <= 64; n += 32) {
                    if (n != aux) {
                        font = Font.getFont(n, desc & 0x7, desc & 0x18);
                        if (font != null) {break;}
                    }
                }
            }
        }
    }

    public boolean hasGlyphs() {
        boolean aux = false;
        if (glyphs != null) { aux = true;}
        return aux;
    }

    public Sprite2[] getGlyphs() {
        return glyphs;
    }

    public void setGlyphs(Sprite2[] glyphs1) {
        short rightPos;
        int i;
        glyphs = glyphs1;
        // On first use, decode the delta-packed character codes and move the offsets into place
        if ((glyphs != null) && (glyphs1[3].attrD == 255)) {
            glyphs1[3].attrD = 0;
            rightPos = 0;
            for (i = 0; i < glyphs1.length; ++i) {
                Sprite2 s = glyphs1[i];
                rightPos += (s.offsetX << 8) + (s.offsetY & 255);

                s.offsetX = s.attrA;
                s.offsetY = s.attrB;
                s.attrA = rightPos;
            }
        }
    }

    public Sprite2 findGlyph(char ch) {
        int mid;

        Sprite2 foundSprite = null;
        if (glyphs != null) {
            int low = 0;
            int hi = glyphs.length - 1;
            while (low <= hi) {
                // Since + binds tighter than >>, mid is (low + hi) / 2. The search needs attrA in
                // ascending order, and a miss returns null.
                mid = low + hi >> 1;
                char foundChar = (char) glyphs[mid].attrA;
                if (foundChar < ch) {
                    low = mid + 1;
                } else if (foundChar > ch) {
                    hi = mid - 1;
                } else {
                    foundSprite = glyphs[mid];
                    break;
                }
            }

        }
        return foundSprite;
    }

    public void setSpacing(int spacing) {
    }

    public int getSpacing() {
        return 0;
    }

    public int getBaselinePosition() {
        int aux = 0;
        if (glyphs != null) {
            aux = glyphs[1].attrD;
        }
        else if (font != null) {
            aux = font.getBaselinePosition();
        }
        return aux;
    }

    public boolean hasKerning() {
        int n = getKerning();
        boolean aux = false;
        if (n != 0) {
            aux = true;
        }
        return aux;
    }

    private int getKerning() {
        short aux = 0;
        if (glyphs != null) {
            aux = glyphs[6].attrD;
        }
        return aux;
    }

    public int getHeight() {
        int aux = 0;
        if (glyphs != null) {
            aux = glyphs[0].attrD;
        }
        else if (font != null) {
            aux = font.getHeight();
        }
        return aux;
    }

    public int charWidth(char ch) {
        ensureCharBuf(1);
        charBuf[0] = ch;
        int aux = charsWidth(charBuf, 0, 1);
        return aux;
    }

    public int stringWidth(String str, int offset, int len) {
        copyToCharBuf(str, offset, len);
        int aux = charsWidth(charBuf, 0, len);
        return aux;
    }

    public int charsWidth(char[] ch, int offset, int len) {
        int aux = 0;
        if (glyphs != null) {
            int limit = offset + len;
            while (offset < limit) {
                Sprite2 g = findGlyph(ch[offset++]);
                // A character without a glyph advances by entry 2's attrD.
                aux += g != null ? g.attrC : glyphs[2].attrD;
            }
        }
        else {
            if ((len != 0) && (font != null)) {
                aux = font.charsWidth(ch, offset, len);
            }
        }
        return aux;
    }

    private int leftBearing(char[] ch, int offset) {
        short aux = 0;
        if ((glyphs != null) && (offset < ch.length)) {
            Sprite2 g = findGlyph(ch[offset]);
            if (g != null) {
                aux = g.offsetX;
            }
        }
        return aux;
    }

    /**
     * Unlike charsWidth, this measures to the right edge of the last found glyph, offsetX + width
     * past its pen position, and adds back a negative left bearing. Example: two glyphs advancing
     * 6, the second with offsetX 0 and width 5, give 11 rather than 12.
     */
    private int kernedCharsWidth(char[] ch, int offset, int len, int left) {
        int aux = 0;
        if (glyphs != null) {
            int limit = offset + len;
            int pos = 0;
            
            while (offset < limit) {
                Sprite2 g = findGlyph(ch[offset++]);
                if (g != null) {
                    aux = pos + (g.offsetX + g.width);
                    pos += g.attrC;
                }
                else {
                    pos += glyphs[2].attrD;
                }
            }

            if (left < 0) {
                aux -= left;
            }
        }
        else {
            aux = charsWidth(ch, offset, len);
        }
        return aux;
    }

    public void drawString(Graphics g, String str, int offset, int len, int x, int y, int anchor) {
        copyToCharBuf(str, offset, len);
        drawChars(g, charBuf, 0, len, x, y, anchor);
    }

    public void drawString(Graphics g, String str, int x, int y, int anchor) {
        int len = str.length();
        copyToCharBuf(str, 0, len);
        drawChars(g, charBuf, 0, len, x, y, anchor);
    }

    public void drawChars(Graphics g, char[] ch, int offset, int len, int x, int y, int anchor) {
        // Anchor bits follow MIDP Graphics. BASELINE (64) lifts y by the baseline and BOTTOM (32)
        // by the height, so drawing starts from a top edge.
        if ((anchor & 64) != 0) {
            y -= getBaselinePosition();
        }
        else if ((anchor & 32) != 0) {
            y -= getHeight();
        }

        // HCENTER is 1 and RIGHT is 8. Shifting by anchor & 1 subtracts half the width for HCENTER
        // and the whole width for RIGHT; width 40 moves x left by 20 or 40.
        if ((anchor & 9) != 0) {
            int leftPos = leftBearing(ch, offset);
            // A nonzero kerning flag selects the advance sum; otherwise the glyph edge width from
            // kernedCharsWidth is used.
            int width = hasKerning() ? charsWidth(ch, offset, len) : kernedCharsWidth(ch, offset, len, leftPos);
            x -= width >> (anchor & 1);
        }

        if (glyphs != null) {
            int limit = offset + len;
            while (offset < limit) {
                Sprite2 g2 = findGlyph(ch[offset++]);
                if (g2 != null) {
                    g2.paint(g, x, y, 0);
                    x += g2.attrC;
                    continue;
                }
                x += glyphs[2].attrD;
            }
        }
        else {
            if ((len == 0) || (font == null)) {
                return;
            }

            // Font and color are changed only when they differ, and the previous color is restored
            // afterwards. Anchor 20 is TOP|LEFT because x and y were already adjusted.
            if (g.getFont() != font) {
                g.setFont(font);
            }

            int oldColor = 0;
            if (hasColor) {
                oldColor = g.getColor() & 0xFFFFFF;
                if (oldColor != color) {
                    g.setColor(color);
                }
            }

            g.drawChars(ch, offset, len, x, y, 20);
            if (hasColor && oldColor != color) {
                g.setColor(oldColor);
            }
        }
    }

    private void ensureCharBuf(int minSize) {
        // The shared buffer only grows, so it can be longer than the text. Callers pass len rather
        // than rely on charBuf.length.
        if ((charBuf == null) || (charBuf.length < minSize)) {
            charBuf = new char[minSize];
        }
    }

    private void copyToCharBuf(String str, int offset, int len) {
        ensureCharBuf(len);
        str.getChars(offset, offset + len, charBuf, 0);
    }
}
