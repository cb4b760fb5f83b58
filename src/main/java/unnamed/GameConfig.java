/*
 * Holds the game's fixed data as public static arrays that other code reads by index. The room
 * tables have thirteen entries, one per room, and the theme tables have twelve, one per theme. A
 * theme's first room comes from levelStart, and levelNeighbours links room 0 east to room 1 and
 * room 1 back west to room 0. The static block runs once when the class loads, so every dialog
 * entry is filled before any reader sees it.
 */
package unnamed;

/**
 * The game's static data. Themes: 0 is practice, 1..10 the story levels, 11 the race. Rooms are
 * indexed by the per-room tables; a theme starts in levelStart[theme].
 */
public final class GameConfig {
    /**
     * Theme 1 starts in room 2 and the race, theme 11, in room 12. Room 1 is no theme's start and
     * is reached only as room 0's east neighbour.
     */
    public static final short[] levelStart = { 0, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };
    /** Map in /layout for each room. */
    public static final short[] levelLayouts = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };
    /** 64: dark room, 0x20: switches must be stepped in order. */
    public static final byte[] levelFlags = { 0, 64 | 0x20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    /** Tile set (blockImages slot 0, 2, 4 or 5) of each room. */
    public static final byte[] levelBaseKind = { 0, 0, 0, 2, 2, 4, 4, 5, 5, 0, 2, 4, 0 };
    /** Neighbour rooms, north, south, east and west, or -1. */
    public static final short[][] levelNeighbours = {
        { -1, -1, 1, -1 }, { -1, -1, -1, 0 }, { -1, -1, -1, -1 }, { -1, -1, -1, -1 },
        { -1, -1, -1, -1 }, { -1, -1, -1, -1 }, { -1, -1, -1, -1 }, { -1, -1, -1, -1 },
        { -1, -1, -1, -1 }, { -1, -1, -1, -1 }, { -1, -1, -1, -1 }, { -1, -1, -1, -1 },
        { -1, -1, -1, -1 } };
    /** Dialog shown when a room is entered, or -1. */
    public static final byte[] levelEntryDialog = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
    /** 1 when a theme keeps its per-room pickup state by map instead of by room. */
    public static final byte[] themeFlagsByLayout = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    /** Time bonus limit of each theme, in milliseconds. */
    public static final int[] timeLimits = { 120000, 120000, 120000, 120000, 120000, 120000, 120000,
        120000, 120000, 120000, 120000, 60000 };
    /** Briefing room of a race, or -1. */
    public static final short[] targetLevels = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 12 };
    /**
     * Also the fallback text of every dialog entry of the same theme.
     */
    public static final String[] themeNames = { "练习", "第一关", "第二关", "第三关", "第四关", "第五关",
        "第六关", "第七关", "第八关", "第九关", "第十关", "竞速" };
    /** Codes -99..-90 of a race map stand for tileTable[bankIndex][code + 99]. */
    public static final byte[][] tileTable = new byte[7][10];
    /** Hint texts (0..9) and sign texts (10..21) of each theme. */
    public static final String[][] dialogTexts = new String[12][22];
    /** Picture beside each text: 1 the speaker's (Harry's) face, 0 the shield picture. */
    public static final byte[][] dialogFlags = new byte[12][22];
    public static final String[] sounds = { "/sound0.wav", "/sound1.wav", "/sound2.wav", "/sound3.wav" };

    static {
        // Each of the 12 by 22 entries first gets its theme's name, so none stays null. The lines
        // below then overwrite the practice texts that have their own words.
        for (int t = 0; t < dialogTexts.length; t++) {
            for (int i = 0; i < dialogTexts[t].length; i++) {
                dialogTexts[t][i] = themeNames[t];
            }
        }
        dialogTexts[0][0] = "先踩下两个按钮, 大门就会打开.";
        dialogTexts[0][10] = "黄色钥匙可以打开黄色的门.";
        // Only the practice sign at index 10 shows the face picture; every other flag stays 0.
        dialogFlags[0][10] = 1;
    }
}
