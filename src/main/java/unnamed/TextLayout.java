package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Breaks a text into lines that fit a width, in the canvas's current font, and draws them.
 */
public class TextLayout {

    private BitmapFont canvas;

    private String[] lines = new String[8];

    private int lineCount;

    /** Width of the widest line */
    private int width;

    public TextLayout(BitmapFont owner) {
        canvas = owner;
    }

    public void reset() {
        lineCount = 0;
        width = 0;
    }

    /** Lays out text in lines of at most maxWidth pixels, breaking at spaces and at new lines */
    public void layoutText(String text, int maxWidth) {
        reset();
        int start = 0;
        int length = text.length();
        while (start <= length) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = length;
            }
            wrapParagraph(text.substring(start, end), maxWidth);
            start = end + 1;
        }
    }

    private void wrapParagraph(String text, int maxWidth) {
        String line = "";
        int pos = 0;
        while (pos < text.length()) {
            int next = text.indexOf(' ', pos);
            if (next < 0) {
                next = text.length();
            }
            String word = text.substring(pos, next);
            String joined = line.length() == 0 ? word : line + " " + word;
            if (line.length() > 0 && canvas.stringWidth(joined) > maxWidth) {
                addLine(line);
                line = word;
            } else {
                line = joined;
            }
            pos = next + 1;
        }
        addLine(line);
    }

    private void addLine(String line) {
        if (lineCount == lines.length) {
            String[] grown = new String[lineCount * 2];
            System.arraycopy(lines, 0, grown, 0, lineCount);
            lines = grown;
        }
        lines[lineCount++] = line;
        width = Math.max(width, canvas.stringWidth(line));
    }

    public int getLineCount() {
        return lineCount;
    }

    public int getWidth() {
        return width;
    }

    /** Draws the lines from (x, y) down; with HCENTER each line is centred within getWidth() */
    public void paint(Graphics g, int x, int y, int anchor) {
        int lineHeight = canvas.lineHeight();
        for (int i = 0; i < lineCount; i++) {
            int lineX = x;
            if ((anchor & Graphics.HCENTER) != 0) {
                lineX += width - canvas.stringWidth(lines[i]) >> 1;
            }
            canvas.drawString(g, lines[i], lineX, y + i * lineHeight, Graphics.TOP | Graphics.LEFT);
        }
    }
}
