/*
 * Holds process-wide settings in static fields, which any code can read or assign. These include
 * auction search and sell choices, the chat and other set names, three tip texts and some
 * counters. Each starts at zero, empty or a fixed default.
 */
package com.ixvidor.cache;

public final class GameSettings {
    private static int maxRetries = 2;
    private static String serverAddress = "192.168.1.27:20971";
    public static boolean debugEnabled = false;
    public static String[] tipTexts = new String[]{"", "", ""};
    private static int[] slotCounts = new int[3];
    public static String chatSetName = "chatset";
    public static String otherSetName = "otherset";
    public static byte auctionSearchQuality = 0;
    public static byte auctionSearchType = 0;
    public static byte settingByteC = 0;
    public static byte auctionSellBag = 0;
    public static byte auctionSellSlot = 0;
    public static byte settingByteF = 0;
    public static byte settingByteG = 0;
    public static short settingShort = 0;
    public static int settingInt = 0;
}
