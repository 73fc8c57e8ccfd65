/*
 * Holds package-level integer constants: a flag, three raw resource numbers, five consecutive
 * object type ids from 1 to 5, and NO_FREE_LEVELS.
 */
package android.game;

public class Constants {
    static final int IS_FREE = 1;
    static final int FROG1_res = 2131099826;
    static final int WOODENBLOCK_res = 2131099826;
    static final int PINKMARBLE_res = 2131099783;
    static final int GRASS_ID =1;
    static final int FROG1_ID = 2;
    static final int PINKMARBLE_ID = 3;
    static final int WOODENBLOCK_ID = 4;
	static final int WOODENBLOCKA_ID = 5;
    static final int NO_FREE_LEVELS = 2457;
}
