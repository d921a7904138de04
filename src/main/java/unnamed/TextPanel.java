package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Class for displaying messages on the screen
 */
public class TextPanel {
    
    /** Margin around the text panel */
    public int margin = 10;
    /** Width of text panel */
    public int textWidth = 240 - (margin + Config2.totalBorderWidth) * 2;
    
    /** Maximum visible lines of text panel */
    private int maxLines = 10;
    
    /** TextLayout to hold list of laid out text lines. */
    private TextLayout layout;
    
    /** Height of each text line */
    int lineHeight = 0;
    
    /** Offset of the scroll */
    int scrollOffset = 0;
    
    /** Parent writer that will draw panel */
    private MainCanvas owner;
    
    /** Scroll button */
    private Sprite2[] arrows;
    
    /** Scroll Indicators */
    private boolean canScrollUp;
    private boolean canScrollDown;

    /** Scrolling state */
    private boolean scrollable = false;
    
    /** Constructor */
    public TextPanel(MainCanvas canvas)
    {
        // reset runs before owner is set; this is fine because it does not use owner.
        reset();
        owner = canvas;

    }

    /** Resets the scroll state */
    public void reset() {
        scrollOffset = 0;
        scrollable = false;
    }
    
    /** Paints panel */
    public void paint(Graphics g, int y0) {
        
        // paint requires setText to have run first, since layout is created there.
        final int height =  maxLines*lineHeight;
        final int x = MainCanvas.halfWidth - (textWidth >> 1);
        final int y = Config2.fullScreen ? y0 : Config2.headerHeight + y0;

        // The text is clipped to the visible lines. The arrows then change the clip, and it is
        // left set to the last arrow drawn.
        g.setClip(x, y, textWidth, maxLines*lineHeight);
        //Draw with the font the text was laid out with
        owner.setFont(MainCanvas.bodyFont);
        
        //Draw text
        layout.paint(g, MainCanvas.halfWidth - (textWidth >> 1), y + scrollOffset,
                Graphics.LEFT);
        
        //Draw the scroll arrows
        if (canScrollUp) {
            // The up arrow sits above the panel top and its right edge is at the centre x.
            paintArrow(g, 0, MainCanvas.halfWidth, y + 2, 0, true);
        }
        if (canScrollDown) {
            // The down arrow is drawn one arrow height below the panel bottom.
            paintArrow(g, 1, MainCanvas.halfWidth, y + height, 0, false);
        }
    }

    /**
     * Sets the text for the dialog.
     * @param text The text to appear in the dialog box.
     */
    public void setText(
            String text,
            int numLines) {
        
        // maxLines is set before layout so the scroll check below uses the new count.
        this.maxLines = numLines;

        //clear text area
        if (layout == null) {
            layout = new TextLayout(owner);
        } else {
            layout.reset();
        }
        
        //get line height
        owner.setFont(MainCanvas.bodyFont);
        // Lines are measured with the same body font that paint uses.
        lineHeight = owner.lineHeight();
        
        //replace <br> in text
        StringBuffer sb = new StringBuffer(text);

        // <br> tags become newlines before the text is laid out.
        StringUtil.replaceAll(sb, "<br>", "\n");
        
        layout.layoutText(sb.toString(), textWidth);
        
        //Check for scrollability
        if (lineHeight * layout.getLineCount() > (lineHeight * maxLines)) {

            // The view starts at the top, so only scrolling down is possible. scrollOffset is not
            // cleared here; reset does that.
            scrollable = true;
            canScrollUp = false;
            canScrollDown = true;
        } else {
            scrollable = false;
            canScrollUp = false;
            canScrollDown = false;
        }
    }

    /* Scroll text on screen */
    public void scroll(boolean up) {
        /* Check for scrollability */
        if (!scrollable) return;
        
        /* Scroll button was pressed */
        if(up) {
            // scrollOffset stays at or below 0, and scrolling up moves it back toward 0.
            scrollOffset += lineHeight;
            if(scrollOffset >= 0) {
                scrollOffset = 0;
                canScrollDown = true;
                canScrollUp = false;
            } else {
                canScrollUp = true;
                canScrollDown = true;
            }
        } else {
            scrollOffset -= lineHeight;
            // This is the lower limit. For example, 15 lines, 10 visible and lineHeight 12 give
            // -60.
            if(scrollOffset <= -(lineHeight*(layout.getLineCount() - maxLines))) {
                canScrollDown = false;
                canScrollUp = true;
                scrollOffset = -(lineHeight*(layout.getLineCount() - maxLines));
            } else {
                canScrollUp = true;
                canScrollDown = true;
            }
        }
    }
    
    public void paintArrow(Graphics g, int id, int x, int y, int seq, boolean up){
                
        //Load scroll buttons
        if (arrows == null) {
            // The sprites load on the first arrow drawn. Index 0 is drawn as the up arrow and 1 as
            // the down arrow.
            arrows = Resources.loadSprites(2049);
        }

        if (up) {       
            g.setClip(x - arrows[id].getWidth(seq), y - (arrows[id].getHeight(seq) << 1), 
                    arrows[id].getWidth(seq), arrows[id].getHeight(seq));
            arrows[id].paint(g, x - arrows[id].getWidth(seq), y - (arrows[id].getHeight(seq) << 1), seq);
        } else {
            g.setClip(x - arrows[id].getWidth(seq), y + arrows[id].getHeight(seq), 
                    arrows[id].getWidth(seq), arrows[id].getHeight(seq));
            arrows[id].paint(g, x - arrows[id].getWidth(seq), y +  arrows[id].getHeight(seq), seq);
        }
    }
    
}
