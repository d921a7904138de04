/*
 * Builds and shows a sequence of overlay panels for the current level of the mode named by
 * MenuScreen.activeMenu. buildLayers makes one PackedRecord per panel from that mode's Config2
 * level counter, and allocSlots creates the image holders. layoutPanel wraps the panel's resource
 * string and computes the panel's position and size, and bindSlotImages points each slot at one of
 * the MenuScreen image layers. Config2.panelIndex is shared state naming the panel on show. paint
 * draws it while Config2.panelsShown is true, and onKey scrolls, advances the index, or closes the
 * overlay and resumes the active game.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/*
 * 
 * Displays level details as an overlay panel for the Trivia, Racing and Action levels.
 * 
 * */
public class LevelLayers {

    /**
     * Owning screen; it supplies the text app (font, line height, text renderer), the image layers
     * bound into slots, the engine that draws soft keys, and the three mode games that onKey
     * resumes.
     */
    MenuScreen game;
    /**
     * One record per panel for the current level, shown in index order as Config2.panelIndex
     * advances; null between releaseLayers and the next buildLayers.
     */
    PackedRecord layers[];
    /**
     * Always equal to layers.length after buildLayers, which releaseLayers relies on to clear each
     * entry.
     */
    byte layerCount;
    /**
     * hitOrder is the same array object as the last record's data, and in three-panel levels
     * layerOrder is the first record's data, not a copy, so writing into either changes what
     * bindSlotImages and paint see.
     */
    byte layerOrder[];
    byte hitOrder[];
    /**
     * textHeight, panelHeight, panelTop and textY are pixel values computed by layoutPanel for the
     * current panel and read by paint; they go stale if panelIndex changes without another
     * layoutPanel call.
     */
    int textHeight;
    int panelHeight;
    int panelTop;
    int textY;
    /**
     * Number of image slots; bindSlotImages writes slots[i] for every entry of a record's data, so
     * no data array may be longer, and those built in buildLayers have one to three entries.
     */
    int slotCount = 3;
    /**
     * Allocated once by allocSlots, then overwritten with MenuScreen layer sprites by
     * bindSlotImages, while entries for id 6 keep their previous sprite.
     */
    Sprite slots[];
    /**
     * Drawn in paint as progressively inset filled rectangles, outer first, so each visible ring
     * is two pixels wide.
     */
    static final int borderOuterColor = Config2.borderColor;
    static final int borderMidColor = Config2.blackColor;
    static final int borderInnerColor = Config2.shadowColor;

    /**
     * Only stores the screen; reloadLevel must run before layoutPanel, bindSlotImages or paint,
     * since they read layers and slots.
     */
    public LevelLayers(MenuScreen main) {
        game = main;
    }

    //sets up the layer records for the current level of the active mode
    public void buildLayers() {
        // The level is picked by mode and by that mode's Config2 counter, 0 to 4; if the mode is
        // not 1 to 3 or the counter is outside 0 to 4, no case matches and layers keeps its old
        // value, which is null right after releaseLayers.
        byte tempLayerOrder[];
        // Mode 1 reads triviaLevelsDone, mode 2 racingLevelsDone and mode 3 bonusLevelsDone; onKey
        // later resumes triviaGame, racingGame or actionGame for the same numbers.
        switch (MenuScreen.activeMenu) {
            case 1:
                switch (Config2.triviaLevelsDone) {
                    // Byte arrays start as zeros, so unassigned entries mean image id 0: the first
                    // record's data is {0, 2, 1}, giving titleLayer, highlightLayer and
                    // buttonLayer, and the hits array is {2, 0}, giving highlightLayer then
                    // titleLayer.
                    case 0:
                        layerCount = 3;
                        tempLayerOrder = new byte[3];
                        tempLayerOrder[1] = 2;
                        tempLayerOrder[2] = 1;
                        byte triviaLevel2Layer[] = new byte[1];
                        triviaLevel2Layer[0] = 6;
                        byte triviaLevel2Hits[] = new byte[2];
                        triviaLevel2Hits[0] = 2;
                        layerOrder = tempLayerOrder;
                        hitOrder = triviaLevel2Hits;
                        // set is given a numeric id, an image-id array and a tag 0, 1 or 2; paint
                        // draws the background and layoutPanel uses the wider padding for every
                        // panel whose tag is not 1, and onKey closes the overlay on reaching a tag
                        // 2 panel.
                        layers = new PackedRecord[layerCount];
                        //define the layers in the order of appearance
                        for (int layerIdx = layerCount - 1; layerIdx >= 0; layerIdx--) {
                            layers[layerIdx] = new PackedRecord();
                        }
                        //define the layers data
                        layers[0].set(109, tempLayerOrder, (byte) 0);

                        // The second record's data is a single 6, an id with no case in
                        // bindSlotImages and skipped by paint, so this panel shows text only.
                        layers[1].set(110, triviaLevel2Layer, (byte) 1);
                        layers[2].set(111, hitOrder, (byte) 2);
                        break;
                    case 1:
                        layerCount = 3;
                        tempLayerOrder = new byte[3];
                        tempLayerOrder[1] = 2;
                        tempLayerOrder[2] = 3;
                        byte triviaLevel3Layer[] = new byte[1];
                        triviaLevel3Layer[0] = 6;
                        byte triviaLevel3Hits[] = new byte[2];
                        triviaLevel3Hits[0] = 2;
                        layerOrder = tempLayerOrder;
                        hitOrder = triviaLevel3Hits;
                        layers = new PackedRecord[layerCount];
                        //define the layers in the order of appearance
                        for (int layerIdx = layerCount - 1; layerIdx >= 0; layerIdx--) {
                            layers[layerIdx] = new PackedRecord();
                        }
                        // Same shape as level 0 but with first-record data {0, 2, 3}, so the third
                        // slot shows clickLayer instead of buttonLayer.
                        layers[0].set(112, tempLayerOrder, (byte) 0);
                        layers[1].set(113, triviaLevel3Layer, (byte) 1);
                        layers[2].set(114, triviaLevel3Hits, (byte) 2);
                        break;
                    case 2:
                        layerCount = 3;
                        tempLayerOrder = new byte[3];
                        tempLayerOrder[1] = 2;
                        tempLayerOrder[2] = 1;
                        byte triviaLevel4Layer[] = new byte[1];
                        triviaLevel4Layer[0] = 6;
                        byte triviaLevel4Hits[] = new byte[2];
                        triviaLevel4Hits[0] = 2;
                        layerOrder = tempLayerOrder;
                        hitOrder = triviaLevel4Hits;
                        layers = new PackedRecord[layerCount];
                        //define the layers in the order of appearance
                        for (int layerIdx = layerCount - 1; layerIdx >= 0; layerIdx--) {
                            layers[layerIdx] = new PackedRecord();
                        }
                        //define the layers data
                        layers[0].set(115, tempLayerOrder, (byte) 0);
                        layers[1].set(116, triviaLevel4Layer, (byte) 1);
                        layers[2].set(117, triviaLevel4Hits, (byte) 2);
                        break;
                    case 3:
                        layerCount = 3;
                        tempLayerOrder = new byte[3];
                        tempLayerOrder[1] = 2;
                        tempLayerOrder[2] = 3;
                        byte triviaLevel5Layer[] = new byte[1];
                        triviaLevel5Layer[0] = 6;
                        byte triviaLevel5Hits[] = new byte[2];
                        // Only index 1 is set, so hits is {0, 2}: titleLayer first and
                        // highlightLayer second, the reverse of the earlier trivia levels.
                        triviaLevel5Hits[1] = 2;
                        layerOrder = tempLayerOrder;
                        hitOrder = triviaLevel5Hits;
                        layers = new PackedRecord[layerCount];
                        //define the layers in the order of appearance
                        for (int layerIdx = layerCount - 1; layerIdx >= 0; layerIdx--) {
                            layers[layerIdx] = new PackedRecord();
                        }
                        //define the layers data
                        layers[0].set(118, layerOrder, (byte) 0);
                        layers[1].set(119, triviaLevel5Layer, (byte) 1);
                        layers[2].set(120, hitOrder, (byte) 2);
                        break;
                    case 4:
                        layerCount = 3;
                        tempLayerOrder = new byte[3];
                        // Every entry is assigned here, so the first record's data is {2, 3, 1}
                        // with no title image, and the hits array is also {2, 3, 1}.
                        tempLayerOrder[0] = 2;
                        tempLayerOrder[1] = 3;
                        tempLayerOrder[2] = 1;
                        byte triviaLevel6Layer[] = new byte[1];
                        triviaLevel6Layer[0] = 6;
                        byte triviaLevel6Hits[] = new byte[3];

                        triviaLevel6Hits[0] = 2;
                        triviaLevel6Hits[1] = 3;
                        triviaLevel6Hits[2] = 1;
                        layerOrder = tempLayerOrder;
                        hitOrder = triviaLevel6Hits;
                        layers = new PackedRecord[layerCount];
                        //define the layers in the order of appearance
                        for (int layerIdx = layerCount - 1; layerIdx >= 0; layerIdx--) {
                            layers[layerIdx] = new PackedRecord();
                        }
                        //define the layers data
                        layers[0].set(121, tempLayerOrder, (byte) 0);
                        layers[1].set(122, triviaLevel6Layer, (byte) 1);
                        layers[2].set(123, triviaLevel6Hits, (byte) 2);
                        break;
                }
                break;
            case 2:
                switch (Config2.racingLevelsDone) {
                    case 0:

                        // First-record data {2, 4, 1} puts hintLayer between the highlight and
                        // button sprites.
                        layerCount = 3;
                        tempLayerOrder = new byte[3];
                        tempLayerOrder[0] = 2;
                        tempLayerOrder[1] = 4;
                        tempLayerOrder[2] = 1;
                        byte racingLevel2Layer[] = new byte[1];
                        racingLevel2Layer[0] = 6;
                        byte racingLevel2Hits[] = new byte[1];
                        racingLevel2Hits[0] = 2;
                        layerOrder = tempLayerOrder;
                        hitOrder = racingLevel2Hits;
                        layers = new PackedRecord[layerCount];
                        //define the layers in the order of appearance
                        for (int layerIdx = layerCount - 1; layerIdx >= 0; layerIdx--) {
                            layers[layerIdx] = new PackedRecord();
                        }
                        //define the layers data
                        layers[0].set(94, tempLayerOrder, (byte) 0);
                        layers[1].set(95, racingLevel2Layer, (byte) 1);
                        layers[2].set(96, racingLevel2Hits, (byte) 2);
                        break;
                    case 1:
                        layerCount = 3;
                        // A two-entry array: only slots 0 and 1 are bound and drawn for this
                        // panel, and slot 2 is left alone.
                        tempLayerOrder = new byte[2];
                        tempLayerOrder[0] = 2;
                        tempLayerOrder[1] = 1;
                        byte racingLevel3Layer[] = new byte[1];
                        racingLevel3Layer[0] = 6;
                        byte racingLevel3Hits[] = new byte[1];
                        racingLevel3Hits[0] = 2;
                        layerOrder = tempLayerOrder;
                        hitOrder = racingLevel3Hits;
                        layers = new PackedRecord[layerCount];
                        //define the layers in the order of appearance
                        for (int layerIdx = layerCount - 1; layerIdx >= 0; layerIdx--) {
                            layers[layerIdx] = new PackedRecord();
                        }
                        //define the layers data
                        layers[0].set(97, tempLayerOrder, (byte) 0);
                        layers[1].set(98, racingLevel3Layer, (byte) 1);
                        layers[2].set(99, racingLevel3Hits, (byte) 2);
                        break;
                    case 2:
                        layerCount = 3;
                        tempLayerOrder = new byte[2];
                        tempLayerOrder[0] = 1;
                        tempLayerOrder[1] = 2;
                        byte racingLevel4Layer[] = new byte[1];
                        racingLevel4Layer[0] = 6;
                        byte racingLevel4Hits[] = new byte[1];
                        racingLevel4Hits[0] = 2;
                        layerOrder = tempLayerOrder;
                        hitOrder = racingLevel4Hits;
                        layers = new PackedRecord[layerCount];
                        //define the layers in the order of appearance
                        for (int layerIdx = layerCount - 1; layerIdx >= 0; layerIdx--) {
                            layers[layerIdx] = new PackedRecord();
                        }
                        //define the layers data
                        layers[0].set(100, layerOrder, (byte) 0);
                        layers[1].set(101, racingLevel4Layer, (byte) 1);
                        layers[2].set(102, racingLevel4Hits, (byte) 2);
                        break;
                    case 3:
                        layerCount = 3;
                        tempLayerOrder = new byte[2];
                        tempLayerOrder[0] = 1;
                        tempLayerOrder[1] = 2;
                        byte racingLevel5Layer[] = new byte[1];
                        racingLevel5Layer[0] = 6;
                        byte racingLevel5Hits[] = new byte[2];
                        // This level's hits show buttonLayer then highlightLayer; the other racing
                        // levels show a single highlight.
                        racingLevel5Hits[0] = 1;
                        racingLevel5Hits[1] = 2;
                        layerOrder = tempLayerOrder;
                        hitOrder = racingLevel5Hits;
                        layers = new PackedRecord[layerCount];
                        //define the layers in the order of appearance
                        for (int layerIdx = layerCount - 1; layerIdx >= 0; layerIdx--) {
                            layers[layerIdx] = new PackedRecord();
                        }
                        //define the layers data
                        layers[0].set(103, layerOrder, (byte) 0);
                        layers[1].set(104, racingLevel5Layer, (byte) 1);
                        layers[2].set(105, hitOrder, (byte) 2);
                        break;
                    case 4:
                        layerCount = 3;
                        tempLayerOrder = new byte[3];
                        tempLayerOrder[0] = 1;
                        tempLayerOrder[1] = 4;
                        tempLayerOrder[2] = 2;
                        byte racingLevel6Layer[] = new byte[1];
                        racingLevel6Layer[0] = 6;
                        byte racingLevel6Hits[] = new byte[1];
                        racingLevel6Hits[0] = 2;
                        layerOrder = tempLayerOrder;
                        hitOrder = racingLevel6Hits;
                        layers = new PackedRecord[layerCount];
                        //define the layers in the order of appearance
                        for (int layerIdx = layerCount - 1; layerIdx >= 0; layerIdx--) {
                            layers[layerIdx] = new PackedRecord();
                        }
                        //define the layers data
                        layers[0].set(106, tempLayerOrder, (byte) 0);
                        layers[1].set(107, racingLevel6Layer, (byte) 1);
                        layers[2].set(108, racingLevel6Hits, (byte) 2);
                        break;
                }
                break;
            case 3:
                switch (Config2.bonusLevelsDone) {
                    case 0:
                        // The first action level keeps the three-panel shape, with hits {4, 2, 1}:
                        // hint, highlight and button.
                        layerCount = 3;
                        tempLayerOrder = new byte[3];
                        tempLayerOrder[0] = 3;
                        tempLayerOrder[1] = 2;
                        tempLayerOrder[2] = 1;
                        byte actionLevel1Layer[] = new byte[1];
                        actionLevel1Layer[0] = 6;
                        byte actionLevel1Hits[] = new byte[3];

                        actionLevel1Hits[0] = 4;
                        actionLevel1Hits[1] = 2;
                        actionLevel1Hits[2] = 1;
                        layerOrder = tempLayerOrder;
                        hitOrder = actionLevel1Hits;
                        layers = new PackedRecord[layerCount];
                        //define the layers in the order of appearance
                        for (int layerIdx = layerCount - 1; layerIdx >= 0; layerIdx--) {
                            layers[layerIdx] = new PackedRecord();
                        }
                        //define the layers data
                        layers[0].set(124, tempLayerOrder, (byte) 0);
                        layers[1].set(125, actionLevel1Layer, (byte) 1);
                        layers[2].set(126, actionLevel1Hits, (byte) 2);
                        break;
                    case 1:
                        // Later action levels have two records: a tag 1 text-only panel (a single
                        // 6), then the tag 2 hits panel, so the first advance key ends the
                        // overlay.
                        layerCount = 2;
                        tempLayerOrder = new byte[1];
                        tempLayerOrder[0] = 6;
                        byte actionLevel2Layer[] = new byte[1];
                        actionLevel2Layer[0] = 6;
                        byte actionLevel2Hits[] = new byte[3];
                        actionLevel2Hits[0] = 3;
                        actionLevel2Hits[1] = 2;
                        actionLevel2Hits[2] = 4;
                        layerOrder = tempLayerOrder;
                        hitOrder = actionLevel2Hits;
                        layers = new PackedRecord[layerCount];
                        //define the layers in the order of appearance
                        for (int layerIdx = layerCount - 1; layerIdx >= 0; layerIdx--) {
                            layers[layerIdx] = new PackedRecord();
                        }
                        //define the layers data
                        layers[0].set(127, actionLevel2Layer, (byte) 1);
                        layers[1].set(128, actionLevel2Hits, (byte) 2);
                        break;
                    case 2:
                        layerCount = 2;
                        tempLayerOrder = new byte[1];
                        tempLayerOrder[0] = 6;
                        byte actionLevel3Layer[] = new byte[1];
                        actionLevel3Layer[0] = 6;
                        byte actionLevel3Hits[] = new byte[3];
                        actionLevel3Hits[0] = 4;
                        actionLevel3Hits[1] = 2;
                        actionLevel3Hits[2] = 3;
                        layerOrder = tempLayerOrder;
                        hitOrder = actionLevel3Hits;
                        layers = new PackedRecord[layerCount];
                        //define the layers in the order of appearance
                        for (int layerIdx = layerCount - 1; layerIdx >= 0; layerIdx--) {
                            layers[layerIdx] = new PackedRecord();
                        }
                        //define the layers data
                        layers[0].set(129, actionLevel3Layer, (byte) 1);
                        layers[1].set(130, actionLevel3Hits, (byte) 2);
                        break;
                    case 3:
                        System.out.println("LEVEL4..........");
                        layerCount = 2;
                        tempLayerOrder = new byte[0];
                        byte actionLevel4Layer[] = new byte[1];
                        actionLevel4Layer[0] = 6;
                        // Only two entries are assigned, so the third stays 0 and the row is {4,
                        // 2, 0}, ending with titleLayer.
                        byte actionLevel4Hits[] = new byte[3];
                        actionLevel4Hits[0] = 4;
                        actionLevel4Hits[1] = 2;
                        layerOrder = tempLayerOrder;
                        hitOrder = actionLevel4Hits;
                        layers = new PackedRecord[layerCount];
                        //define the layers in the order of appearance
                        for (int layerIdx = layerCount - 1; layerIdx >= 0; layerIdx--) {
                            layers[layerIdx] = new PackedRecord();
                        }
                        //define the layers data
                        layers[0].set(131, actionLevel4Layer, (byte) 1);
                        layers[1].set(132, actionLevel4Hits, (byte) 2);
                        break;
                    case 4:
                        System.out.println("LEVEL5..........");
                        layerCount = 2;
                        tempLayerOrder = new byte[1];
                        tempLayerOrder[0] = 6;
                        byte actionLevel5Layer[] = new byte[1];
                        actionLevel5Layer[0] = 6;
                        // Same {4, 2, 0} hits row as the previous action level.
                        byte actionLevel5Hits[] = new byte[3];
                        actionLevel5Hits[0] = 4;
                        actionLevel5Hits[1] = 2;
                        layerOrder = tempLayerOrder;
                        hitOrder = actionLevel5Hits;
                        layers = new PackedRecord[layerCount];
                        //define the layers in the order of appearance
                        for (int i = layerCount - 1; i >= 0; i--) {
                            layers[i] = new PackedRecord();
                        }
                        //define the layers data
                        layers[0].set(133, actionLevel5Layer, (byte) 1);
                        layers[1].set(134, actionLevel5Hits, (byte) 2);
                        break;
                }
        }
    }

    //allocate memory for graphical objects
    public void allocSlots() {
        // Guarded so repeated reloads reuse one array; each slot starts as a new empty Sprite,
        // which a slot keeps until an id 0 to 4 is bound to it.
        if (this.slots == null) {
            this.slots = new Sprite[slotCount];
            for (int i = slots.length - 1; i >= 0; --i) {
                slots[i] = new Sprite();
            }
        }
    }

    //new text layout for the overlay panel
    public void layoutPanel() {
        // The title font is set before the panel string is laid out and its lines are counted.
        game.app.setFont(Assets.titleFont);
        Assets.textRenderer.layoutText(Assets.resourceBundle.getString(layers[Config2.panelIndex].value),game.app.renderer.textWidth);
        int maxVisibleLines = 10;
        // At most 10 lines are shown: 14 laid-out lines give 10 and 6 give 6; the rest is reached
        // by scrolling in onKey.
        int visibleLines = maxVisibleLines <= Assets.textRenderer.getLineCount() ? maxVisibleLines :
            Assets.textRenderer.getLineCount();
        textHeight = visibleLines * game.app.lineHeight();
        // Tag 1 panels pad one line above and one below the text, others two each: with lineHeight
        // 12 and 10 visible lines, textHeight is 120 and panelHeight is 144 for tag 1, otherwise
        // 168.
        panelHeight = textHeight + (layers[Config2.panelIndex].tag == 1 ? game.app.lineHeight() * 2 :
                game.app.lineHeight() * 4);
        // Shift binds more loosely than subtraction, so this is (screenHeight - panelHeight)
        // halved and rounded down, which centres the panel: 320 and 144 give 88; a panel taller
        // than the screen gets a negative top.
        panelTop = Config2.screenHeight - panelHeight >> 1;
        // Text starts one padding band below panelTop: 88 + 12 = 100 in the tag 1 example.
        textY = panelTop + (layers[Config2.panelIndex].tag == 1 ? game.app.lineHeight() :
                game.app.lineHeight() * 2);
        // The text renderer gets the same string and the visible line count; paint later draws it
        // from textY.
        game.app.renderer.setText(Assets.resourceBundle.getString(layers[Config2.panelIndex].value), visibleLines);
    }

    //map symbolic image ids to texture objects
    public void bindSlotImages() {
        // Slot i follows entry i of the panel's data, so data {3, 2} puts clickLayer in slot 0 and
        // highlightLayer in slot 1; ids with no case, such as 6, leave that slot as it was.
        for (int i = 0; i < layers[Config2.panelIndex].data.length; i++) {
            switch (layers[Config2.panelIndex].data[i]) {
                case 0:
                    slots[i] = game.titleLayer;
                    break;
                case 1:
                    slots[i] = game.buttonLayer;
                    break;
                case 2:
                    slots[i] = game.highlightLayer;
                    break;
                case 3:
                    slots[i] = game.clickLayer;
                    break;
                case 4:
                    slots[i] = game.hintLayer;
                    break;
            }
        }
    }

    //render the complete overlay panel
    public void paint(Graphics g) {
        // Draws nothing unless panelsShown is set; onKey clears it when the overlay closes.
        if (Config2.panelsShown) {
            // Every panel except tag 1 first covers the screen with the whole backgroundLayer
            // image at the origin; tag 1 panels are drawn over what is already there.
            if (layers[Config2.panelIndex].tag != 1) {
                Config2.painter.drawSprite(g, game.backgroundLayer, 0, 0, 0, 0, game.backgroundLayer.getWidth(),
                        game.backgroundLayer.getHeight(), 0, 0);
            }
            // Each call is filled and resets the clip to the full screen through
            // Renderer.drawBorder, so the mid and inner rectangles paint over the outer one.
            Config2.painter.drawBorder(g, 0, panelTop, Config2.screenWidth, panelHeight , borderOuterColor, true);
            Config2.painter.drawBorder(g, 2, panelTop + 2, Config2.screenWidth - 4, panelHeight - 4, borderMidColor, true);
            Config2.painter.drawBorder(g, 4, panelTop + 4, Config2.screenWidth - 8, panelHeight - 8, borderInnerColor, true);
            for (int i = 0; i < layers[Config2.panelIndex].data.length; i++) {
                if (layers[Config2.panelIndex].data[i] == 6) {
                    continue;
                }
                // Images form a row from x = 4, each after the widths of all earlier slots,
                // including id 6 slots that are not drawn: widths 20 and 30 put slot 2 at 4 + 20 +
                // 30 = 54.
                int graphicX = 4;
                for (int j = 0; j < i; j++) {
                    graphicX += slots[j].width;
                    graphicX += 0;
                }
                // Each image's top sits its height plus a quarter of it above textY: a 16-pixel
                // sprite with textY 100 is drawn at y 80, ending four pixels above the text.
                Config2.painter.drawSprite(g, slots[i], graphicX, textY - slots[i].height -(slots[i].height >> 2), 0, 0,
                        slots[i].width, slots[i].height, 0, 1);
            }
            game.app.renderer.paint(g, textY);
            // The full-screen clip is restored after the text so the soft keys are drawn under it
            // whatever clip the text painting leaves.
            g.setClip(0, 0, Config2.screenWidth, Config2.screenHeight);
            game.engine.drawSoftKeys(g, Assets.resourceBundle.getString(15), Assets.resourceBundle.getString(18), null);
        }
    }

    //process keys
    public void onKey(int keys) {
        // Codes share actions in pairs or triples; 22, 29 and any unlisted code change nothing.
        switch (keys) {
            case 1:
            case 18:
                game.app.renderer.scroll(true);
                break;
            case 6:
            case 24:
                game.app.renderer.scroll(false);
                break;
            case 8:
            case 21:
            case 27:
                // Advancing resets the scroll, then lays out and rebinds for the new index,
                // because layoutPanel, bindSlotImages and paint all read Config2.panelIndex.
                if (Config2.panelIndex < layers.length - 1) {
                    Config2.panelIndex++;
                    game.app.renderer.scrollOffset = 0;
                    layoutPanel();
                    bindSlotImages();
                } else {
                    // On the last panel an advance only hides the overlay and clears the menu's
                    // suspended and modal flags; unlike the tag 2 path it neither sets mode 1 nor
                    // resumes a game.
                    MenuScreen.suspended = false;
                    MenuScreen.modalOpen = false;
                    Config2.panelsShown = false;
                    
                    return;
                }
                // Reaching a tag 2 record closes the overlay at once, after it has been laid out,
                // sets Config2.mode to 1 and resumes the active mode's game, so a tag 2 panel
                // reached here is not painted.
                if (layers[Config2.panelIndex].tag == 2) {
                    MenuScreen.suspended = false;
                    MenuScreen.modalOpen = false;
                    Config2.panelsShown = false;
                    Config2.mode = 1;
                    switch (MenuScreen.activeMenu) {
                        case 1:
                            game.triviaGame.onVisibility(true);
                            break;
                        case 2:
                            game.racingGame.resume();
                            break;
                        case 3:
                            game.actionGame.onShown(true);
                            break;
                    }
                }
                break;
            case 22:
            case 29:
                break;
        }
    }

    //destroys entire layer definitions
    public void releaseLayers() {
        // Clears entries up to layerCount, which equals layers.length after buildLayers; does
        // nothing when layers is already null.
        if (layers != null) {
            for (int layerIdx = 0; layerIdx < layerCount; layerIdx++) {
                layers[layerIdx] = null;
            }
            layers = null;
        }
    }

    //full rebuild, including slot allocation
    public void reloadLevel() {
        // Order matters: index and scroll go back to 0, old records are dropped and new ones
        // built, slots are allocated if needed, and only then is the first panel laid out and
        // bound, since those two steps index layers and write into slots.
        Config2.panelIndex = 0;
        game.app.renderer.scrollOffset = 0;
        releaseLayers();
        buildLayers();
        allocSlots();
        layoutPanel();
        bindSlotImages();
    }

    //rebuild without allocating the slots
    public void reset() {
        // Like reloadLevel but also sets Config2.mode to 0 and skips allocSlots, so slots must
        // already exist from an earlier reloadLevel.
        Config2.panelIndex = 0;
        Config2.mode = 0;
        game.app.renderer.scrollOffset = 0;
        releaseLayers();
        buildLayers();
        layoutPanel();
        bindSlotImages();
    }
    
}
