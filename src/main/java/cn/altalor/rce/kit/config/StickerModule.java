/*
 * Holds two public message object-name strings for the sticker message types.
 */
package cn.altalor.rce.kit.config;

public class StickerModule {
    private static final String TAG = "StickerModule";

    public static String stickerMessage = "RC:StkMsg";
    public static String stickerEmojiMessage = "RCBQMM:EmojiMsg";
}
