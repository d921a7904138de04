package unnamed;

/**
 * Resource ids of Love Phool (GameScreen): pack 12, id = 12 << 10 | entry.
 */
public final class R {

    public static final class id {
        /** Backdrop: the house front with its six windows (240 x 320) */
        public static final int SPRITE_GAME_BACKGROUND = 12288;
        /** Sheet of window figures and hit animations: the regions of GameConfig (196 x 100) */
        public static final int SPRITE_BALL = 12289;
        /** Frame over an open corner window, 31 x 30 (37 x 36) */
        public static final int SPRITE_TOKEN = 12290;
        /** Frame over an open middle window, 63 x 42 (69 x 48) */
        public static final int SPRITE_TOKEN_ALT = 12291;
        /** Inside of an open middle window, drawn behind its figure (69 x 48) */
        public static final int SPRITE_BUTTON = 12292;
        /** Inside of an open corner window, drawn behind its figure (37 x 36) */
        public static final int SPRITE_BUTTON_ALT = 12293;
        /** One flower: the flowers left and the flower in flight (16 x 16) */
        public static final int SPRITE_SLOT = 12294;
        /** Bar behind the meter, the flowers count, the clock and the level (240 x 36) */
        public static final int SPRITE_HEADER = 12295;
        /** Base under the flowers left, bottom right (41 x 16) */
        public static final int SPRITE_FOOTER = 12296;
        /** Image of the thrower animation (the rects of STAGE_BATTLE's one group) */
        public static final int ENTITY_CANNON = 12297;
        /** The thrower animation (NodeSet): node 0 idle, 1 throw to the middle, 2 to the left, 3 to the right */
        public static final int STAGE_BATTLE = 12298;
    }
}
