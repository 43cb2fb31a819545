package io.rongcloud.moment.kit.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;

/**
 * Emoji of the moment input: the set the emoji panel offers, and detection and display of emoji
 * in text.
 */
public class EmojiUtil {
    /**
     * Size of an emoji relative to the text around it.
     */
    private static final float EMOJI_SCALE = 1.25f;

    /**
     * The emoji the input panel offers, as code points.
     */
    private static final int[] PANEL_CODE_POINTS = {
            0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605, 0x1F606, 0x1F609,
            0x1F60A, 0x1F60B, 0x1F60D, 0x1F60E, 0x1F618, 0x1F61C, 0x1F622, 0x1F62D,
            0x1F620, 0x1F631, 0x1F633, 0x1F914, 0x1F44D, 0x1F44E, 0x1F44F, 0x1F64F,
            0x1F4AA, 0x1F389, 0x1F339, 0x2764, 0x1F494, 0x2600, 0x2615, 0x1F37A
    };

    /**
     * The panel's emoji as strings, in panel order.
     */
    public static String[] getPanelEmojis() {
        String[] emojis = new String[PANEL_CODE_POINTS.length];
        for (int i = 0; i < emojis.length; i++) {
            emojis[i] = new String(Character.toChars(PANEL_CODE_POINTS[i]));
        }
        return emojis;
    }

    /**
     * True when the text holds at least one emoji.
     */
    public static boolean isEmoji(String text) {
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            if (isEmojiCodePoint(text.codePointAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The text with every emoji enlarged by a size span, so emoji read at the panel's size.
     */
    public static CharSequence ensure(String text) {
        SpannableString spannable = new SpannableString(text);
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            int codePoint = text.codePointAt(i);
            if (isEmojiCodePoint(codePoint)) {
                spannable.setSpan(new RelativeSizeSpan(EMOJI_SCALE), i, i + Character.charCount(codePoint),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /**
     * Pictographs, emoticons, transport and supplemental symbols, and the miscellaneous symbols
     * and dingbats blocks.
     */
    private static boolean isEmojiCodePoint(int codePoint) {
        return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)
                || (codePoint >= 0x2600 && codePoint <= 0x27BF);
    }
}
