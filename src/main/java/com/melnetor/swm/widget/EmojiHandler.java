/*
 * Adds image spans over emoji characters inside an Android Spannable, and rewrites hex codes
 * written in parentheses in a plain string into the characters they name. Two lookup tables are
 * filled once in the static block. One maps a pair of flag code points, and the other maps a
 * single code point, to a drawable resource id, with 0 meaning no image. processEmoji walks the
 * text one code point at a time and hands each position to processEmojiChar for keycap candidates
 * or to processEmojiFlag for flag pairs, falling back to the single-code-point table. The helpers
 * report how many chars they covered and any code point they read ahead, and the loop reuses that
 * value as the next code point instead of reading it again. getEmoji gives the same table answer
 * to a caller that already holds two adjacent code points.
 */
package com.melnetor.swm.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.melnetor.swm.R;
import com.melnetor.swm.common.WLog;

/**
 * All members are static, so there is no per-instance state; the two tables are shared by every
 * call, and no code in this class writes to them outside the static initializer.
 */
public final class EmojiHandler {

    // Flag keys are the low bytes of the two regional indicator code points: (first & 0xff) << 8 | (second & 0xff)
    private static final SparseIntArray flagsEmojiMap = new SparseIntArray(257);
    /**
     * Keys are full code points held as ints, values are drawable ids, and SparseIntArray.get
     * returns 0 for a missing key, which every caller here reads as "no image". The constructor
     * argument here and on flagsEmojiMap above is only an initial capacity; either array grows if
     * more keys are put.
     */
    private static final SparseIntArray otherEmojiMap = new SparseIntArray(1011);

    static {
        // Worked key for this first entry: the code points U+1F1E6 and U+1F1E8 have low bytes 0xE6
        // and 0xE8, so the key is (0xE6 << 8) | 0xE8 = 0xE6E8. The drawable name repeats both full
        // code points in lowercase hex, and each key in this table has both of its bytes between
        // 0xE6 and 0xFF.
        flagsEmojiMap.put(0xE6E8, R.drawable.em_flag_1f1e6_1f1e8);
        flagsEmojiMap.put(0xE6E9, R.drawable.em_flag_1f1e6_1f1e9);
        flagsEmojiMap.put(0xE6EA, R.drawable.em_flag_1f1e6_1f1ea);
        flagsEmojiMap.put(0xE6EB, R.drawable.em_flag_1f1e6_1f1eb);
        flagsEmojiMap.put(0xE6EC, R.drawable.em_flag_1f1e6_1f1ec);
        flagsEmojiMap.put(0xE6EE, R.drawable.em_flag_1f1e6_1f1ee);
        flagsEmojiMap.put(0xE6F1, R.drawable.em_flag_1f1e6_1f1f1);
        flagsEmojiMap.put(0xE6F2, R.drawable.em_flag_1f1e6_1f1f2);
        flagsEmojiMap.put(0xE6F4, R.drawable.em_flag_1f1e6_1f1f4);
        flagsEmojiMap.put(0xE6F6, R.drawable.em_flag_1f1e6_1f1f6);
        flagsEmojiMap.put(0xE6F7, R.drawable.em_flag_1f1e6_1f1f7);
        flagsEmojiMap.put(0xE6F8, R.drawable.em_flag_1f1e6_1f1f8);
        flagsEmojiMap.put(0xE6F9, R.drawable.em_flag_1f1e6_1f1f9);
        flagsEmojiMap.put(0xE6FA, R.drawable.em_flag_1f1e6_1f1fa);
        flagsEmojiMap.put(0xE6FC, R.drawable.em_flag_1f1e6_1f1fc);
        flagsEmojiMap.put(0xE6FD, R.drawable.em_flag_1f1e6_1f1fd);
        flagsEmojiMap.put(0xE6FF, R.drawable.em_flag_1f1e6_1f1ff);

        // Keys with high byte 0xE7 have U+1F1E7 as the first code point, for example 0xE7E6 =
        // (0xE7 << 8) | 0xE6. Order matters because the first code point lands in the high byte:
        // the reversed pair, U+1F1E6 then U+1F1E7, would give 0xE6E7, which has no entry.
        flagsEmojiMap.put(0xE7E6, R.drawable.em_flag_1f1e7_1f1e6);
        flagsEmojiMap.put(0xE7E7, R.drawable.em_flag_1f1e7_1f1e7);
        flagsEmojiMap.put(0xE7E9, R.drawable.em_flag_1f1e7_1f1e9);
        flagsEmojiMap.put(0xE7EA, R.drawable.em_flag_1f1e7_1f1ea);
        flagsEmojiMap.put(0xE7EB, R.drawable.em_flag_1f1e7_1f1eb);
        flagsEmojiMap.put(0xE7EC, R.drawable.em_flag_1f1e7_1f1ec);
        flagsEmojiMap.put(0xE7ED, R.drawable.em_flag_1f1e7_1f1ed);
        flagsEmojiMap.put(0xE7EE, R.drawable.em_flag_1f1e7_1f1ee);
        flagsEmojiMap.put(0xE7EF, R.drawable.em_flag_1f1e7_1f1ef);
        flagsEmojiMap.put(0xE7F1, R.drawable.em_flag_1f1e7_1f1f1);
        flagsEmojiMap.put(0xE7F2, R.drawable.em_flag_1f1e7_1f1f2);
        flagsEmojiMap.put(0xE7F3, R.drawable.em_flag_1f1e7_1f1f3);
        flagsEmojiMap.put(0xE7F4, R.drawable.em_flag_1f1e7_1f1f4);
        flagsEmojiMap.put(0xE7F6, R.drawable.em_flag_1f1e7_1f1f6);
        flagsEmojiMap.put(0xE7F7, R.drawable.em_flag_1f1e7_1f1f7);
        flagsEmojiMap.put(0xE7F8, R.drawable.em_flag_1f1e7_1f1f8);
        flagsEmojiMap.put(0xE7F9, R.drawable.em_flag_1f1e7_1f1f9);
        flagsEmojiMap.put(0xE7FB, R.drawable.em_flag_1f1e7_1f1fb);
        flagsEmojiMap.put(0xE7FC, R.drawable.em_flag_1f1e7_1f1fc);
        flagsEmojiMap.put(0xE7FE, R.drawable.em_flag_1f1e7_1f1fe);
        flagsEmojiMap.put(0xE7FF, R.drawable.em_flag_1f1e7_1f1ff);

        // 0xE8E8 is a pair of two identical code points: both bytes are 0xE8, so the key is
        // 0xE8E8, which is 59624 in decimal. Both halves still go through the same mask test in
        // the callers before this key is built.
        flagsEmojiMap.put(0xE8E6, R.drawable.em_flag_1f1e8_1f1e6);
        flagsEmojiMap.put(0xE8E8, R.drawable.em_flag_1f1e8_1f1e8);
        flagsEmojiMap.put(0xE8E9, R.drawable.em_flag_1f1e8_1f1e9);
        flagsEmojiMap.put(0xE8EB, R.drawable.em_flag_1f1e8_1f1eb);
        flagsEmojiMap.put(0xE8EC, R.drawable.em_flag_1f1e8_1f1ec);
        flagsEmojiMap.put(0xE8ED, R.drawable.em_flag_1f1e8_1f1ed);
        flagsEmojiMap.put(0xE8EE, R.drawable.em_flag_1f1e8_1f1ee);
        flagsEmojiMap.put(0xE8F0, R.drawable.em_flag_1f1e8_1f1f0);
        flagsEmojiMap.put(0xE8F1, R.drawable.em_flag_1f1e8_1f1f1);
        flagsEmojiMap.put(0xE8F2, R.drawable.em_flag_1f1e8_1f1f2);
        flagsEmojiMap.put(0xE8F3, R.drawable.em_flag_1f1e8_1f1f3);
        flagsEmojiMap.put(0xE8F4, R.drawable.em_flag_1f1e8_1f1f4);
        flagsEmojiMap.put(0xE8F5, R.drawable.em_flag_1f1e8_1f1f5);
        flagsEmojiMap.put(0xE8F7, R.drawable.em_flag_1f1e8_1f1f7);
        flagsEmojiMap.put(0xE8FA, R.drawable.em_flag_1f1e8_1f1fa);
        flagsEmojiMap.put(0xE8FB, R.drawable.em_flag_1f1e8_1f1fb);
        flagsEmojiMap.put(0xE8FC, R.drawable.em_flag_1f1e8_1f1fc);
        flagsEmojiMap.put(0xE8FD, R.drawable.em_flag_1f1e8_1f1fd);
        flagsEmojiMap.put(0xE8FE, R.drawable.em_flag_1f1e8_1f1fe);
        flagsEmojiMap.put(0xE8FF, R.drawable.em_flag_1f1e8_1f1ff);

        // Only the pairs listed get an image. A gap in a group, such as 0xE9EB here, makes
        // flagsEmojiMap.get return 0; processEmojiFlag then returns skip 0, and the first code
        // point is looked up alone in otherEmojiMap.
        flagsEmojiMap.put(0xE9EA, R.drawable.em_flag_1f1e9_1f1ea);
        flagsEmojiMap.put(0xE9EC, R.drawable.em_flag_1f1e9_1f1ec);
        flagsEmojiMap.put(0xE9EF, R.drawable.em_flag_1f1e9_1f1ef);
        flagsEmojiMap.put(0xE9F0, R.drawable.em_flag_1f1e9_1f1f0);
        flagsEmojiMap.put(0xE9F2, R.drawable.em_flag_1f1e9_1f1f2);
        flagsEmojiMap.put(0xE9F4, R.drawable.em_flag_1f1e9_1f1f4);
        flagsEmojiMap.put(0xE9FF, R.drawable.em_flag_1f1e9_1f1ff);

        // The key keeps only the low byte of each code point, so a lookup in this table depends on
        // the callers' 0x1F100 mask test having run on both code points first. Without that test,
        // code points from unrelated ranges could produce keys that fall in this range.
        flagsEmojiMap.put(0xEAE6, R.drawable.em_flag_1f1ea_1f1e6);
        flagsEmojiMap.put(0xEAE8, R.drawable.em_flag_1f1ea_1f1e8);
        flagsEmojiMap.put(0xEAEA, R.drawable.em_flag_1f1ea_1f1ea);
        flagsEmojiMap.put(0xEAEC, R.drawable.em_flag_1f1ea_1f1ec);
        flagsEmojiMap.put(0xEAED, R.drawable.em_flag_1f1ea_1f1ed);
        flagsEmojiMap.put(0xEAF7, R.drawable.em_flag_1f1ea_1f1f7);
        flagsEmojiMap.put(0xEAF8, R.drawable.em_flag_1f1ea_1f1f8);
        flagsEmojiMap.put(0xEAF9, R.drawable.em_flag_1f1ea_1f1f9);
        flagsEmojiMap.put(0xEAFA, R.drawable.em_flag_1f1ea_1f1fa);

        // Shifting the first byte left by 8 clears room for the second one: 0xEB << 8 = 0xEB00,
        // and 0xEB00 | 0xEE = 0xEBEE. Because each part is masked to 0xFF first, the two bytes
        // never overlap.
        flagsEmojiMap.put(0xEBEE, R.drawable.em_flag_1f1eb_1f1ee);
        flagsEmojiMap.put(0xEBEF, R.drawable.em_flag_1f1eb_1f1ef);
        flagsEmojiMap.put(0xEBF0, R.drawable.em_flag_1f1eb_1f1f0);
        flagsEmojiMap.put(0xEBF2, R.drawable.em_flag_1f1eb_1f1f2);
        flagsEmojiMap.put(0xEBF4, R.drawable.em_flag_1f1eb_1f1f4);
        flagsEmojiMap.put(0xEBF7, R.drawable.em_flag_1f1eb_1f1f7);

        // SparseIntArray keeps its keys sorted and finds them by binary search, so lookups do not
        // depend on the order of these puts. Listing them in ascending order, as here, means each
        // put lands at the end of the sorted key array.
        flagsEmojiMap.put(0xECE6, R.drawable.em_flag_1f1ec_1f1e6);
        flagsEmojiMap.put(0xECE7, R.drawable.em_flag_1f1ec_1f1e7);
        flagsEmojiMap.put(0xECE9, R.drawable.em_flag_1f1ec_1f1e9);
        flagsEmojiMap.put(0xECEA, R.drawable.em_flag_1f1ec_1f1ea);
        flagsEmojiMap.put(0xECEB, R.drawable.em_flag_1f1ec_1f1eb);
        flagsEmojiMap.put(0xECEC, R.drawable.em_flag_1f1ec_1f1ec);
        flagsEmojiMap.put(0xECED, R.drawable.em_flag_1f1ec_1f1ed);
        flagsEmojiMap.put(0xECEE, R.drawable.em_flag_1f1ec_1f1ee);
        flagsEmojiMap.put(0xECF1, R.drawable.em_flag_1f1ec_1f1f1);
        flagsEmojiMap.put(0xECF2, R.drawable.em_flag_1f1ec_1f1f2);
        flagsEmojiMap.put(0xECF3, R.drawable.em_flag_1f1ec_1f1f3);
        flagsEmojiMap.put(0xECF5, R.drawable.em_flag_1f1ec_1f1f5);
        flagsEmojiMap.put(0xECF6, R.drawable.em_flag_1f1ec_1f1f6);
        flagsEmojiMap.put(0xECF7, R.drawable.em_flag_1f1ec_1f1f7);
        flagsEmojiMap.put(0xECF8, R.drawable.em_flag_1f1ec_1f1f8);
        flagsEmojiMap.put(0xECF9, R.drawable.em_flag_1f1ec_1f1f9);
        flagsEmojiMap.put(0xECFA, R.drawable.em_flag_1f1ec_1f1fa);
        flagsEmojiMap.put(0xECFC, R.drawable.em_flag_1f1ec_1f1fc);
        flagsEmojiMap.put(0xECFE, R.drawable.em_flag_1f1ec_1f1fe);

        // Keys are ordinary int values: 0xEDF0 is 60912 in decimal, built from U+1F1ED (low byte
        // 0xED) followed by U+1F1F0 (low byte 0xF0).
        flagsEmojiMap.put(0xEDF0, R.drawable.em_flag_1f1ed_1f1f0);
        flagsEmojiMap.put(0xEDF2, R.drawable.em_flag_1f1ed_1f1f2);
        flagsEmojiMap.put(0xEDF3, R.drawable.em_flag_1f1ed_1f1f3);
        flagsEmojiMap.put(0xEDF7, R.drawable.em_flag_1f1ed_1f1f7);
        flagsEmojiMap.put(0xEDF9, R.drawable.em_flag_1f1ed_1f1f9);
        flagsEmojiMap.put(0xEDFA, R.drawable.em_flag_1f1ed_1f1fa);

        // A put on a key that already exists replaces its value instead of adding a second entry.
        // If a pair is listed twice, the last put for that key decides which drawable is used.
        flagsEmojiMap.put(0xEEE8, R.drawable.em_flag_1f1ee_1f1e8);
        flagsEmojiMap.put(0xEEE9, R.drawable.em_flag_1f1ee_1f1e9);
        flagsEmojiMap.put(0xEEEA, R.drawable.em_flag_1f1ee_1f1ea);
        flagsEmojiMap.put(0xEEF1, R.drawable.em_flag_1f1ee_1f1f1);
        flagsEmojiMap.put(0xEEF2, R.drawable.em_flag_1f1ee_1f1f2);
        flagsEmojiMap.put(0xEEF3, R.drawable.em_flag_1f1ee_1f1f3);
        flagsEmojiMap.put(0xEEF4, R.drawable.em_flag_1f1ee_1f1f4);
        flagsEmojiMap.put(0xEEF6, R.drawable.em_flag_1f1ee_1f1f6);
        flagsEmojiMap.put(0xEEF7, R.drawable.em_flag_1f1ee_1f1f7);
        flagsEmojiMap.put(0xEEF8, R.drawable.em_flag_1f1ee_1f1f8);
        flagsEmojiMap.put(0xEEF9, R.drawable.em_flag_1f1ee_1f1f9);

        // Both code points of a pair are supplementary and take two chars each in a Java string. A
        // matched key such as 0xEFEA therefore makes processEmojiFlag cover 4 chars of the
        // Spannable with one span.
        flagsEmojiMap.put(0xEFEA, R.drawable.em_flag_1f1ef_1f1ea);
        flagsEmojiMap.put(0xEFF2, R.drawable.em_flag_1f1ef_1f1f2);
        flagsEmojiMap.put(0xEFF4, R.drawable.em_flag_1f1ef_1f1f4);
        flagsEmojiMap.put(0xEFF5, R.drawable.em_flag_1f1ef_1f1f5);

        // Each byte is at most 0xFF, so the largest possible key is 0xFFFF. Flag keys therefore
        // stay below 0x10000 and never go negative, so a successful get always returns a value
        // greater than 0 that the callers' positive-result checks accept.
        flagsEmojiMap.put(0xF0EA, R.drawable.em_flag_1f1f0_1f1ea);
        flagsEmojiMap.put(0xF0EC, R.drawable.em_flag_1f1f0_1f1ec);
        flagsEmojiMap.put(0xF0ED, R.drawable.em_flag_1f1f0_1f1ed);
        flagsEmojiMap.put(0xF0EE, R.drawable.em_flag_1f1f0_1f1ee);
        flagsEmojiMap.put(0xF0F2, R.drawable.em_flag_1f1f0_1f1f2);
        flagsEmojiMap.put(0xF0F3, R.drawable.em_flag_1f1f0_1f1f3);
        flagsEmojiMap.put(0xF0F5, R.drawable.em_flag_1f1f0_1f1f5);
        flagsEmojiMap.put(0xF0F7, R.drawable.em_flag_1f1f0_1f1f7);
        flagsEmojiMap.put(0xF0FC, R.drawable.em_flag_1f1f0_1f1fc);
        flagsEmojiMap.put(0xF0FE, R.drawable.em_flag_1f1f0_1f1fe);
        flagsEmojiMap.put(0xF0FF, R.drawable.em_flag_1f1f0_1f1ff);

        // Traced through getEmoji: getEmoji(0x1F1F1, 0x1F1E6) passes the mask on both arguments,
        // builds (0xF1 << 8) | 0xE6 = 0xF1E6, and returns the em_flag_1f1f1_1f1e6 drawable from
        // this entry.
        flagsEmojiMap.put(0xF1E6, R.drawable.em_flag_1f1f1_1f1e6);
        flagsEmojiMap.put(0xF1E7, R.drawable.em_flag_1f1f1_1f1e7);
        flagsEmojiMap.put(0xF1E8, R.drawable.em_flag_1f1f1_1f1e8);
        flagsEmojiMap.put(0xF1EE, R.drawable.em_flag_1f1f1_1f1ee);
        flagsEmojiMap.put(0xF1F0, R.drawable.em_flag_1f1f1_1f1f0);
        flagsEmojiMap.put(0xF1F7, R.drawable.em_flag_1f1f1_1f1f7);
        flagsEmojiMap.put(0xF1F8, R.drawable.em_flag_1f1f1_1f1f8);
        flagsEmojiMap.put(0xF1F9, R.drawable.em_flag_1f1f1_1f1f9);
        flagsEmojiMap.put(0xF1FA, R.drawable.em_flag_1f1f1_1f1fa);
        flagsEmojiMap.put(0xF1FB, R.drawable.em_flag_1f1f1_1f1fb);
        flagsEmojiMap.put(0xF1FE, R.drawable.em_flag_1f1f1_1f1fe);

        // Each group shares one first code point. To add a pair, put a key of ((first & 0xff) <<
        // 8) | (second & 0xff) together with the drawable named after both code points; no other
        // code needs to change, because both getEmoji and processEmojiFlag build the key the same
        // way.
        flagsEmojiMap.put(0xF2E6, R.drawable.em_flag_1f1f2_1f1e6);
        flagsEmojiMap.put(0xF2E8, R.drawable.em_flag_1f1f2_1f1e8);
        flagsEmojiMap.put(0xF2E9, R.drawable.em_flag_1f1f2_1f1e9);
        flagsEmojiMap.put(0xF2EA, R.drawable.em_flag_1f1f2_1f1ea);
        flagsEmojiMap.put(0xF2EB, R.drawable.em_flag_1f1f2_1f1eb);
        flagsEmojiMap.put(0xF2EC, R.drawable.em_flag_1f1f2_1f1ec);
        flagsEmojiMap.put(0xF2ED, R.drawable.em_flag_1f1f2_1f1ed);
        flagsEmojiMap.put(0xF2F0, R.drawable.em_flag_1f1f2_1f1f0);
        flagsEmojiMap.put(0xF2F1, R.drawable.em_flag_1f1f2_1f1f1);
        flagsEmojiMap.put(0xF2F2, R.drawable.em_flag_1f1f2_1f1f2);
        flagsEmojiMap.put(0xF2F3, R.drawable.em_flag_1f1f2_1f1f3);
        flagsEmojiMap.put(0xF2F4, R.drawable.em_flag_1f1f2_1f1f4);
        flagsEmojiMap.put(0xF2F5, R.drawable.em_flag_1f1f2_1f1f5);
        flagsEmojiMap.put(0xF2F6, R.drawable.em_flag_1f1f2_1f1f6);
        flagsEmojiMap.put(0xF2F7, R.drawable.em_flag_1f1f2_1f1f7);
        flagsEmojiMap.put(0xF2F8, R.drawable.em_flag_1f1f2_1f1f8);
        flagsEmojiMap.put(0xF2F9, R.drawable.em_flag_1f1f2_1f1f9);
        flagsEmojiMap.put(0xF2FA, R.drawable.em_flag_1f1f2_1f1fa);
        flagsEmojiMap.put(0xF2FB, R.drawable.em_flag_1f1f2_1f1fb);
        flagsEmojiMap.put(0xF2FC, R.drawable.em_flag_1f1f2_1f1fc);
        flagsEmojiMap.put(0xF2FD, R.drawable.em_flag_1f1f2_1f1fd);
        flagsEmojiMap.put(0xF2FE, R.drawable.em_flag_1f1f2_1f1fe);
        flagsEmojiMap.put(0xF2FF, R.drawable.em_flag_1f1f2_1f1ff);

        // Worked example: getEmoji(0x1F1F3, 0x1F1F1) gives (0xF3 << 8) | 0xF1 = 0xF3F1, which
        // returns em_flag_1f1f3_1f1f1. If the arguments are swapped, the key becomes 0xF1F3, which
        // has no entry, and 0 is returned.
        flagsEmojiMap.put(0xF3E6, R.drawable.em_flag_1f1f3_1f1e6);
        flagsEmojiMap.put(0xF3E8, R.drawable.em_flag_1f1f3_1f1e8);
        flagsEmojiMap.put(0xF3EA, R.drawable.em_flag_1f1f3_1f1ea);
        flagsEmojiMap.put(0xF3EB, R.drawable.em_flag_1f1f3_1f1eb);
        flagsEmojiMap.put(0xF3EC, R.drawable.em_flag_1f1f3_1f1ec);
        flagsEmojiMap.put(0xF3EE, R.drawable.em_flag_1f1f3_1f1ee);
        flagsEmojiMap.put(0xF3F1, R.drawable.em_flag_1f1f3_1f1f1);
        flagsEmojiMap.put(0xF3F4, R.drawable.em_flag_1f1f3_1f1f4);
        flagsEmojiMap.put(0xF3F5, R.drawable.em_flag_1f1f3_1f1f5);
        flagsEmojiMap.put(0xF3F7, R.drawable.em_flag_1f1f3_1f1f7);
        flagsEmojiMap.put(0xF3FA, R.drawable.em_flag_1f1f3_1f1fa);
        flagsEmojiMap.put(0xF3FF, R.drawable.em_flag_1f1f3_1f1ff);

        // This group has a single entry, so a pair that starts with U+1F1F4 and continues with any
        // second code point except U+1F1F2 misses the table and gets no flag span.
        flagsEmojiMap.put(0xF4F2, R.drawable.em_flag_1f1f4_1f1f2);

        // 0xF5E6 comes from U+1F1F5 followed by U+1F1E6. In processEmoji the first code point
        // reaches processEmojiFlag because it is not ASCII, and the second one is read at i + 2,
        // right after the first code point's two chars.
        flagsEmojiMap.put(0xF5E6, R.drawable.em_flag_1f1f5_1f1e6);
        flagsEmojiMap.put(0xF5EA, R.drawable.em_flag_1f1f5_1f1ea);
        flagsEmojiMap.put(0xF5EB, R.drawable.em_flag_1f1f5_1f1eb);
        flagsEmojiMap.put(0xF5EC, R.drawable.em_flag_1f1f5_1f1ec);
        flagsEmojiMap.put(0xF5ED, R.drawable.em_flag_1f1f5_1f1ed);
        flagsEmojiMap.put(0xF5F0, R.drawable.em_flag_1f1f5_1f1f0);
        flagsEmojiMap.put(0xF5F1, R.drawable.em_flag_1f1f5_1f1f1);
        flagsEmojiMap.put(0xF5F2, R.drawable.em_flag_1f1f5_1f1f2);
        flagsEmojiMap.put(0xF5F3, R.drawable.em_flag_1f1f5_1f1f3);
        flagsEmojiMap.put(0xF5F7, R.drawable.em_flag_1f1f5_1f1f7);
        flagsEmojiMap.put(0xF5F8, R.drawable.em_flag_1f1f5_1f1f8);
        flagsEmojiMap.put(0xF5F9, R.drawable.em_flag_1f1f5_1f1f9);
        flagsEmojiMap.put(0xF5FC, R.drawable.em_flag_1f1f5_1f1fc);
        flagsEmojiMap.put(0xF5FE, R.drawable.em_flag_1f1f5_1f1fe);

        // This group also has one key, 0xF6E6, so U+1F1F6 produces an image only when U+1F1E6
        // follows it directly.
        flagsEmojiMap.put(0xF6E6, R.drawable.em_flag_1f1f6_1f1e6);

        // The lookup has no notion of separators: a pair only counts if the two code points are
        // adjacent in the text. Anything in between, even a single char, makes the second read
        // fail the mask, so for example 0xF7EA is never formed.
        flagsEmojiMap.put(0xF7EA, R.drawable.em_flag_1f1f7_1f1ea);
        flagsEmojiMap.put(0xF7F4, R.drawable.em_flag_1f1f7_1f1f4);
        flagsEmojiMap.put(0xF7F8, R.drawable.em_flag_1f1f7_1f1f8);
        flagsEmojiMap.put(0xF7FA, R.drawable.em_flag_1f1f7_1f1fa);
        flagsEmojiMap.put(0xF7FC, R.drawable.em_flag_1f1f7_1f1fc);

        // Trace of processEmoji over the text U+1F1F8 U+1F1F8 (4 chars): at i = 0,
        // processEmojiFlag reads the second code point at index 2, builds 0xF8F8, finds this
        // group's entry, sets a span over [0, 4) and returns skip 4, so the loop ends.
        flagsEmojiMap.put(0xF8E6, R.drawable.em_flag_1f1f8_1f1e6);
        flagsEmojiMap.put(0xF8E7, R.drawable.em_flag_1f1f8_1f1e7);
        flagsEmojiMap.put(0xF8E8, R.drawable.em_flag_1f1f8_1f1e8);
        flagsEmojiMap.put(0xF8E9, R.drawable.em_flag_1f1f8_1f1e9);
        flagsEmojiMap.put(0xF8EA, R.drawable.em_flag_1f1f8_1f1ea);
        flagsEmojiMap.put(0xF8EC, R.drawable.em_flag_1f1f8_1f1ec);
        flagsEmojiMap.put(0xF8ED, R.drawable.em_flag_1f1f8_1f1ed);
        flagsEmojiMap.put(0xF8EE, R.drawable.em_flag_1f1f8_1f1ee);
        flagsEmojiMap.put(0xF8EF, R.drawable.em_flag_1f1f8_1f1ef);
        flagsEmojiMap.put(0xF8F0, R.drawable.em_flag_1f1f8_1f1f0);
        flagsEmojiMap.put(0xF8F1, R.drawable.em_flag_1f1f8_1f1f1);
        flagsEmojiMap.put(0xF8F2, R.drawable.em_flag_1f1f8_1f1f2);
        flagsEmojiMap.put(0xF8F3, R.drawable.em_flag_1f1f8_1f1f3);
        flagsEmojiMap.put(0xF8F4, R.drawable.em_flag_1f1f8_1f1f4);
        flagsEmojiMap.put(0xF8F7, R.drawable.em_flag_1f1f8_1f1f7);
        flagsEmojiMap.put(0xF8F8, R.drawable.em_flag_1f1f8_1f1f8);
        flagsEmojiMap.put(0xF8F9, R.drawable.em_flag_1f1f8_1f1f9);
        flagsEmojiMap.put(0xF8FB, R.drawable.em_flag_1f1f8_1f1fb);
        flagsEmojiMap.put(0xF8FD, R.drawable.em_flag_1f1f8_1f1fd);
        flagsEmojiMap.put(0xF8FE, R.drawable.em_flag_1f1f8_1f1fe);
        flagsEmojiMap.put(0xF8FF, R.drawable.em_flag_1f1f8_1f1ff);

        // 0xF9F9 is another doubled pair. Pairs are matched from left to right, so in a run of
        // three identical code points the first two form the key, and the third is then checked
        // together with whatever follows it.
        flagsEmojiMap.put(0xF9E6, R.drawable.em_flag_1f1f9_1f1e6);
        flagsEmojiMap.put(0xF9E8, R.drawable.em_flag_1f1f9_1f1e8);
        flagsEmojiMap.put(0xF9E9, R.drawable.em_flag_1f1f9_1f1e9);
        flagsEmojiMap.put(0xF9EB, R.drawable.em_flag_1f1f9_1f1eb);
        flagsEmojiMap.put(0xF9EC, R.drawable.em_flag_1f1f9_1f1ec);
        flagsEmojiMap.put(0xF9ED, R.drawable.em_flag_1f1f9_1f1ed);
        flagsEmojiMap.put(0xF9EF, R.drawable.em_flag_1f1f9_1f1ef);
        flagsEmojiMap.put(0xF9F0, R.drawable.em_flag_1f1f9_1f1f0);
        flagsEmojiMap.put(0xF9F1, R.drawable.em_flag_1f1f9_1f1f1);
        flagsEmojiMap.put(0xF9F2, R.drawable.em_flag_1f1f9_1f1f2);
        flagsEmojiMap.put(0xF9F3, R.drawable.em_flag_1f1f9_1f1f3);
        flagsEmojiMap.put(0xF9F4, R.drawable.em_flag_1f1f9_1f1f4);
        flagsEmojiMap.put(0xF9F7, R.drawable.em_flag_1f1f9_1f1f7);
        flagsEmojiMap.put(0xF9F9, R.drawable.em_flag_1f1f9_1f1f9);
        flagsEmojiMap.put(0xF9FB, R.drawable.em_flag_1f1f9_1f1fb);
        flagsEmojiMap.put(0xF9FC, R.drawable.em_flag_1f1f9_1f1fc);
        flagsEmojiMap.put(0xF9FF, R.drawable.em_flag_1f1f9_1f1ff);

        // 0xFAF8 has an entry, but its reverse 0xF8FA does not. The table is keyed by ordered
        // pairs, so each direction must be listed separately if both need an image.
        flagsEmojiMap.put(0xFAE6, R.drawable.em_flag_1f1fa_1f1e6);
        flagsEmojiMap.put(0xFAEC, R.drawable.em_flag_1f1fa_1f1ec);
        flagsEmojiMap.put(0xFAF2, R.drawable.em_flag_1f1fa_1f1f2);
        flagsEmojiMap.put(0xFAF8, R.drawable.em_flag_1f1fa_1f1f8);
        flagsEmojiMap.put(0xFAFE, R.drawable.em_flag_1f1fa_1f1fe);
        flagsEmojiMap.put(0xFAFF, R.drawable.em_flag_1f1fa_1f1ff);

        // Keys with high byte 0xFB come from U+1F1FB as the first code point, for example 0xFBE6 =
        // 64486 in decimal.
        flagsEmojiMap.put(0xFBE6, R.drawable.em_flag_1f1fb_1f1e6);
        flagsEmojiMap.put(0xFBE8, R.drawable.em_flag_1f1fb_1f1e8);
        flagsEmojiMap.put(0xFBEA, R.drawable.em_flag_1f1fb_1f1ea);
        flagsEmojiMap.put(0xFBEC, R.drawable.em_flag_1f1fb_1f1ec);
        flagsEmojiMap.put(0xFBEE, R.drawable.em_flag_1f1fb_1f1ee);
        flagsEmojiMap.put(0xFBF3, R.drawable.em_flag_1f1fb_1f1f3);
        flagsEmojiMap.put(0xFBFA, R.drawable.em_flag_1f1fb_1f1fa);

        // Only two keys start with 0xFC. Any other second code point after U+1F1FC falls through
        // to the single-code-point lookup, which returns 0 because otherEmojiMap has no key for
        // U+1F1FC.
        flagsEmojiMap.put(0xFCEB, R.drawable.em_flag_1f1fc_1f1eb);
        flagsEmojiMap.put(0xFCF8, R.drawable.em_flag_1f1fc_1f1f8);

        // 0xFDF0 is the single entry with high byte 0xFD, built from U+1F1FD followed by U+1F1F0.
        flagsEmojiMap.put(0xFDF0, R.drawable.em_flag_1f1fd_1f1f0);

        // 0xFEEA and 0xFEF9 both start with U+1F1FE; their low bytes come from U+1F1EA and
        // U+1F1F9.
        flagsEmojiMap.put(0xFEEA, R.drawable.em_flag_1f1fe_1f1ea);
        flagsEmojiMap.put(0xFEF9, R.drawable.em_flag_1f1fe_1f1f9);

        // 0xFF is the low byte of U+1F1FF, the highest first code point used here, so 0xFFFC is
        // the largest key in this table.
        flagsEmojiMap.put(0xFFE6, R.drawable.em_flag_1f1ff_1f1e6);
        flagsEmojiMap.put(0xFFF2, R.drawable.em_flag_1f1ff_1f1f2);
        flagsEmojiMap.put(0xFFFC, R.drawable.em_flag_1f1ff_1f1fc);

        // From here the keys are full code points, and each drawable name repeats its key in
        // lowercase hex, for example 0x1F004 and em_1f004. Code points above 0xFFFF, like this
        // one, take two chars in a Java string, which is why the callers read with
        // Character.codePointAt and not charAt.
        otherEmojiMap.put(0x1F004, R.drawable.em_1f004);
        otherEmojiMap.put(0x1F0CF, R.drawable.em_1f0cf);
        otherEmojiMap.put(0x1F170, R.drawable.em_1f170);
        otherEmojiMap.put(0x1F171, R.drawable.em_1f171);
        otherEmojiMap.put(0x1F17E, R.drawable.em_1f17e);
        otherEmojiMap.put(0x1F17F, R.drawable.em_1f17f);
        otherEmojiMap.put(0x1F18E, R.drawable.em_1f18e);
        otherEmojiMap.put(0x1F191, R.drawable.em_1f191);
        otherEmojiMap.put(0x1F192, R.drawable.em_1f192);
        otherEmojiMap.put(0x1F193, R.drawable.em_1f193);
        otherEmojiMap.put(0x1F194, R.drawable.em_1f194);
        otherEmojiMap.put(0x1F195, R.drawable.em_1f195);
        otherEmojiMap.put(0x1F196, R.drawable.em_1f196);
        otherEmojiMap.put(0x1F197, R.drawable.em_1f197);
        otherEmojiMap.put(0x1F198, R.drawable.em_1f198);
        otherEmojiMap.put(0x1F199, R.drawable.em_1f199);
        otherEmojiMap.put(0x1F19A, R.drawable.em_1f19a);
        otherEmojiMap.put(0x1F201, R.drawable.em_1f201);
        otherEmojiMap.put(0x1F202, R.drawable.em_1f202);
        otherEmojiMap.put(0x1F21A, R.drawable.em_1f21a);
        otherEmojiMap.put(0x1F22F, R.drawable.em_1f22f);
        otherEmojiMap.put(0x1F232, R.drawable.em_1f232);
        otherEmojiMap.put(0x1F233, R.drawable.em_1f233);
        otherEmojiMap.put(0x1F234, R.drawable.em_1f234);
        otherEmojiMap.put(0x1F235, R.drawable.em_1f235);
        otherEmojiMap.put(0x1F236, R.drawable.em_1f236);
        otherEmojiMap.put(0x1F237, R.drawable.em_1f237);
        otherEmojiMap.put(0x1F238, R.drawable.em_1f238);
        otherEmojiMap.put(0x1F239, R.drawable.em_1f239);
        otherEmojiMap.put(0x1F23A, R.drawable.em_1f23a);
        otherEmojiMap.put(0x1F250, R.drawable.em_1f250);
        otherEmojiMap.put(0x1F251, R.drawable.em_1f251);
        // Code points from 0x1F300 to 0x1F3FF contain every bit of 0x1F100 (0x1F300 & 0x1F100 =
        // 0x1F100), so processEmoji sends them to processEmojiFlag first. They reach this table
        // only after that helper returns skip 0.
        otherEmojiMap.put(0x1F300, R.drawable.em_1f300);
        otherEmojiMap.put(0x1F301, R.drawable.em_1f301);
        otherEmojiMap.put(0x1F302, R.drawable.em_1f302);
        otherEmojiMap.put(0x1F303, R.drawable.em_1f303);
        otherEmojiMap.put(0x1F304, R.drawable.em_1f304);
        otherEmojiMap.put(0x1F305, R.drawable.em_1f305);
        otherEmojiMap.put(0x1F306, R.drawable.em_1f306);
        otherEmojiMap.put(0x1F307, R.drawable.em_1f307);
        otherEmojiMap.put(0x1F308, R.drawable.em_1f308);
        otherEmojiMap.put(0x1F309, R.drawable.em_1f309);
        otherEmojiMap.put(0x1F30A, R.drawable.em_1f30a);
        otherEmojiMap.put(0x1F30B, R.drawable.em_1f30b);
        otherEmojiMap.put(0x1F30C, R.drawable.em_1f30c);
        otherEmojiMap.put(0x1F30D, R.drawable.em_1f30d);
        otherEmojiMap.put(0x1F30E, R.drawable.em_1f30e);
        otherEmojiMap.put(0x1F30F, R.drawable.em_1f30f);
        otherEmojiMap.put(0x1F310, R.drawable.em_1f310);
        otherEmojiMap.put(0x1F311, R.drawable.em_1f311);
        otherEmojiMap.put(0x1F312, R.drawable.em_1f312);
        otherEmojiMap.put(0x1F313, R.drawable.em_1f313);
        otherEmojiMap.put(0x1F314, R.drawable.em_1f314);
        otherEmojiMap.put(0x1F315, R.drawable.em_1f315);
        otherEmojiMap.put(0x1F316, R.drawable.em_1f316);
        otherEmojiMap.put(0x1F317, R.drawable.em_1f317);
        otherEmojiMap.put(0x1F318, R.drawable.em_1f318);
        otherEmojiMap.put(0x1F319, R.drawable.em_1f319);
        otherEmojiMap.put(0x1F31A, R.drawable.em_1f31a);
        otherEmojiMap.put(0x1F31B, R.drawable.em_1f31b);
        otherEmojiMap.put(0x1F31C, R.drawable.em_1f31c);
        otherEmojiMap.put(0x1F31D, R.drawable.em_1f31d);
        otherEmojiMap.put(0x1F31E, R.drawable.em_1f31e);
        otherEmojiMap.put(0x1F31F, R.drawable.em_1f31f);
        otherEmojiMap.put(0x1F320, R.drawable.em_1f320);
        otherEmojiMap.put(0x1F321, R.drawable.em_1f321);
        otherEmojiMap.put(0x1F324, R.drawable.em_1f324);
        otherEmojiMap.put(0x1F325, R.drawable.em_1f325);
        otherEmojiMap.put(0x1F326, R.drawable.em_1f326);
        otherEmojiMap.put(0x1F327, R.drawable.em_1f327);
        otherEmojiMap.put(0x1F328, R.drawable.em_1f328);
        otherEmojiMap.put(0x1F329, R.drawable.em_1f329);
        otherEmojiMap.put(0x1F32A, R.drawable.em_1f32a);
        otherEmojiMap.put(0x1F32B, R.drawable.em_1f32b);
        otherEmojiMap.put(0x1F32C, R.drawable.em_1f32c);
        otherEmojiMap.put(0x1F32D, R.drawable.em_1f32d);
        otherEmojiMap.put(0x1F32E, R.drawable.em_1f32e);
        otherEmojiMap.put(0x1F32F, R.drawable.em_1f32f);
        otherEmojiMap.put(0x1F330, R.drawable.em_1f330);
        otherEmojiMap.put(0x1F331, R.drawable.em_1f331);
        otherEmojiMap.put(0x1F332, R.drawable.em_1f332);
        otherEmojiMap.put(0x1F333, R.drawable.em_1f333);
        otherEmojiMap.put(0x1F334, R.drawable.em_1f334);
        otherEmojiMap.put(0x1F335, R.drawable.em_1f335);
        otherEmojiMap.put(0x1F336, R.drawable.em_1f336);
        otherEmojiMap.put(0x1F337, R.drawable.em_1f337);
        otherEmojiMap.put(0x1F338, R.drawable.em_1f338);
        otherEmojiMap.put(0x1F339, R.drawable.em_1f339);
        otherEmojiMap.put(0x1F33A, R.drawable.em_1f33a);
        otherEmojiMap.put(0x1F33B, R.drawable.em_1f33b);
        otherEmojiMap.put(0x1F33C, R.drawable.em_1f33c);
        otherEmojiMap.put(0x1F33D, R.drawable.em_1f33d);
        otherEmojiMap.put(0x1F33E, R.drawable.em_1f33e);
        otherEmojiMap.put(0x1F33F, R.drawable.em_1f33f);
        otherEmojiMap.put(0x1F340, R.drawable.em_1f340);
        otherEmojiMap.put(0x1F341, R.drawable.em_1f341);
        otherEmojiMap.put(0x1F342, R.drawable.em_1f342);
        otherEmojiMap.put(0x1F343, R.drawable.em_1f343);
        otherEmojiMap.put(0x1F344, R.drawable.em_1f344);
        otherEmojiMap.put(0x1F345, R.drawable.em_1f345);
        otherEmojiMap.put(0x1F346, R.drawable.em_1f346);
        otherEmojiMap.put(0x1F347, R.drawable.em_1f347);
        otherEmojiMap.put(0x1F348, R.drawable.em_1f348);
        otherEmojiMap.put(0x1F349, R.drawable.em_1f349);
        otherEmojiMap.put(0x1F34A, R.drawable.em_1f34a);
        otherEmojiMap.put(0x1F34B, R.drawable.em_1f34b);
        otherEmojiMap.put(0x1F34C, R.drawable.em_1f34c);
        otherEmojiMap.put(0x1F34D, R.drawable.em_1f34d);
        otherEmojiMap.put(0x1F34E, R.drawable.em_1f34e);
        otherEmojiMap.put(0x1F34F, R.drawable.em_1f34f);
        otherEmojiMap.put(0x1F350, R.drawable.em_1f350);
        otherEmojiMap.put(0x1F351, R.drawable.em_1f351);
        otherEmojiMap.put(0x1F352, R.drawable.em_1f352);
        otherEmojiMap.put(0x1F353, R.drawable.em_1f353);
        otherEmojiMap.put(0x1F354, R.drawable.em_1f354);
        otherEmojiMap.put(0x1F355, R.drawable.em_1f355);
        otherEmojiMap.put(0x1F356, R.drawable.em_1f356);
        otherEmojiMap.put(0x1F357, R.drawable.em_1f357);
        otherEmojiMap.put(0x1F358, R.drawable.em_1f358);
        otherEmojiMap.put(0x1F359, R.drawable.em_1f359);
        otherEmojiMap.put(0x1F35A, R.drawable.em_1f35a);
        otherEmojiMap.put(0x1F35B, R.drawable.em_1f35b);
        otherEmojiMap.put(0x1F35C, R.drawable.em_1f35c);
        otherEmojiMap.put(0x1F35D, R.drawable.em_1f35d);
        otherEmojiMap.put(0x1F35E, R.drawable.em_1f35e);
        otherEmojiMap.put(0x1F35F, R.drawable.em_1f35f);
        otherEmojiMap.put(0x1F360, R.drawable.em_1f360);
        otherEmojiMap.put(0x1F361, R.drawable.em_1f361);
        otherEmojiMap.put(0x1F362, R.drawable.em_1f362);
        otherEmojiMap.put(0x1F363, R.drawable.em_1f363);
        otherEmojiMap.put(0x1F364, R.drawable.em_1f364);
        otherEmojiMap.put(0x1F365, R.drawable.em_1f365);
        otherEmojiMap.put(0x1F366, R.drawable.em_1f366);
        otherEmojiMap.put(0x1F367, R.drawable.em_1f367);
        otherEmojiMap.put(0x1F368, R.drawable.em_1f368);
        otherEmojiMap.put(0x1F369, R.drawable.em_1f369);
        otherEmojiMap.put(0x1F36A, R.drawable.em_1f36a);
        otherEmojiMap.put(0x1F36B, R.drawable.em_1f36b);
        otherEmojiMap.put(0x1F36C, R.drawable.em_1f36c);
        otherEmojiMap.put(0x1F36D, R.drawable.em_1f36d);
        otherEmojiMap.put(0x1F36E, R.drawable.em_1f36e);
        otherEmojiMap.put(0x1F36F, R.drawable.em_1f36f);
        otherEmojiMap.put(0x1F370, R.drawable.em_1f370);
        otherEmojiMap.put(0x1F371, R.drawable.em_1f371);
        otherEmojiMap.put(0x1F372, R.drawable.em_1f372);
        otherEmojiMap.put(0x1F373, R.drawable.em_1f373);
        otherEmojiMap.put(0x1F374, R.drawable.em_1f374);
        otherEmojiMap.put(0x1F375, R.drawable.em_1f375);
        otherEmojiMap.put(0x1F376, R.drawable.em_1f376);
        otherEmojiMap.put(0x1F377, R.drawable.em_1f377);
        otherEmojiMap.put(0x1F378, R.drawable.em_1f378);
        otherEmojiMap.put(0x1F379, R.drawable.em_1f379);
        otherEmojiMap.put(0x1F37A, R.drawable.em_1f37a);
        otherEmojiMap.put(0x1F37B, R.drawable.em_1f37b);
        otherEmojiMap.put(0x1F37C, R.drawable.em_1f37c);
        otherEmojiMap.put(0x1F37D, R.drawable.em_1f37d);
        otherEmojiMap.put(0x1F37E, R.drawable.em_1f37e);
        otherEmojiMap.put(0x1F37F, R.drawable.em_1f37f);
        otherEmojiMap.put(0x1F380, R.drawable.em_1f380);
        otherEmojiMap.put(0x1F381, R.drawable.em_1f381);
        otherEmojiMap.put(0x1F382, R.drawable.em_1f382);
        otherEmojiMap.put(0x1F383, R.drawable.em_1f383);
        otherEmojiMap.put(0x1F384, R.drawable.em_1f384);
        otherEmojiMap.put(0x1F385, R.drawable.em_1f385);
        otherEmojiMap.put(0x1F386, R.drawable.em_1f386);
        otherEmojiMap.put(0x1F387, R.drawable.em_1f387);
        otherEmojiMap.put(0x1F388, R.drawable.em_1f388);
        otherEmojiMap.put(0x1F389, R.drawable.em_1f389);
        otherEmojiMap.put(0x1F38A, R.drawable.em_1f38a);
        otherEmojiMap.put(0x1F38B, R.drawable.em_1f38b);
        otherEmojiMap.put(0x1F38C, R.drawable.em_1f38c);
        otherEmojiMap.put(0x1F38D, R.drawable.em_1f38d);
        otherEmojiMap.put(0x1F38E, R.drawable.em_1f38e);
        otherEmojiMap.put(0x1F38F, R.drawable.em_1f38f);
        otherEmojiMap.put(0x1F390, R.drawable.em_1f390);
        otherEmojiMap.put(0x1F391, R.drawable.em_1f391);
        otherEmojiMap.put(0x1F392, R.drawable.em_1f392);
        otherEmojiMap.put(0x1F393, R.drawable.em_1f393);
        // Code points between listed keys, such as 0x1F394 and 0x1F395, have no entry; get returns
        // 0 and the text at that position is left without a span.
        otherEmojiMap.put(0x1F396, R.drawable.em_1f396);
        otherEmojiMap.put(0x1F397, R.drawable.em_1f397);
        otherEmojiMap.put(0x1F399, R.drawable.em_1f399);
        otherEmojiMap.put(0x1F39A, R.drawable.em_1f39a);
        otherEmojiMap.put(0x1F39B, R.drawable.em_1f39b);
        otherEmojiMap.put(0x1F39E, R.drawable.em_1f39e);
        otherEmojiMap.put(0x1F39F, R.drawable.em_1f39f);
        otherEmojiMap.put(0x1F3A0, R.drawable.em_1f3a0);
        otherEmojiMap.put(0x1F3A1, R.drawable.em_1f3a1);
        otherEmojiMap.put(0x1F3A2, R.drawable.em_1f3a2);
        otherEmojiMap.put(0x1F3A3, R.drawable.em_1f3a3);
        otherEmojiMap.put(0x1F3A4, R.drawable.em_1f3a4);
        otherEmojiMap.put(0x1F3A5, R.drawable.em_1f3a5);
        otherEmojiMap.put(0x1F3A6, R.drawable.em_1f3a6);
        otherEmojiMap.put(0x1F3A7, R.drawable.em_1f3a7);
        otherEmojiMap.put(0x1F3A8, R.drawable.em_1f3a8);
        otherEmojiMap.put(0x1F3A9, R.drawable.em_1f3a9);
        otherEmojiMap.put(0x1F3AA, R.drawable.em_1f3aa);
        otherEmojiMap.put(0x1F3AB, R.drawable.em_1f3ab);
        otherEmojiMap.put(0x1F3AC, R.drawable.em_1f3ac);
        otherEmojiMap.put(0x1F3AD, R.drawable.em_1f3ad);
        otherEmojiMap.put(0x1F3AE, R.drawable.em_1f3ae);
        otherEmojiMap.put(0x1F3AF, R.drawable.em_1f3af);
        otherEmojiMap.put(0x1F3B0, R.drawable.em_1f3b0);
        otherEmojiMap.put(0x1F3B1, R.drawable.em_1f3b1);
        otherEmojiMap.put(0x1F3B2, R.drawable.em_1f3b2);
        otherEmojiMap.put(0x1F3B3, R.drawable.em_1f3b3);
        otherEmojiMap.put(0x1F3B4, R.drawable.em_1f3b4);
        otherEmojiMap.put(0x1F3B5, R.drawable.em_1f3b5);
        otherEmojiMap.put(0x1F3B6, R.drawable.em_1f3b6);
        otherEmojiMap.put(0x1F3B7, R.drawable.em_1f3b7);
        otherEmojiMap.put(0x1F3B8, R.drawable.em_1f3b8);
        otherEmojiMap.put(0x1F3B9, R.drawable.em_1f3b9);
        otherEmojiMap.put(0x1F3BA, R.drawable.em_1f3ba);
        otherEmojiMap.put(0x1F3BB, R.drawable.em_1f3bb);
        otherEmojiMap.put(0x1F3BC, R.drawable.em_1f3bc);
        otherEmojiMap.put(0x1F3BD, R.drawable.em_1f3bd);
        otherEmojiMap.put(0x1F3BE, R.drawable.em_1f3be);
        otherEmojiMap.put(0x1F3BF, R.drawable.em_1f3bf);
        otherEmojiMap.put(0x1F3C0, R.drawable.em_1f3c0);
        otherEmojiMap.put(0x1F3C1, R.drawable.em_1f3c1);
        otherEmojiMap.put(0x1F3C2, R.drawable.em_1f3c2);
        otherEmojiMap.put(0x1F3C3, R.drawable.em_1f3c3);
        otherEmojiMap.put(0x1F3C4, R.drawable.em_1f3c4);
        otherEmojiMap.put(0x1F3C5, R.drawable.em_1f3c5);
        otherEmojiMap.put(0x1F3C6, R.drawable.em_1f3c6);
        otherEmojiMap.put(0x1F3C7, R.drawable.em_1f3c7);
        otherEmojiMap.put(0x1F3C8, R.drawable.em_1f3c8);
        otherEmojiMap.put(0x1F3C9, R.drawable.em_1f3c9);
        otherEmojiMap.put(0x1F3CA, R.drawable.em_1f3ca);
        otherEmojiMap.put(0x1F3CB, R.drawable.em_1f3cb);
        otherEmojiMap.put(0x1F3CC, R.drawable.em_1f3cc);
        otherEmojiMap.put(0x1F3CD, R.drawable.em_1f3cd);
        otherEmojiMap.put(0x1F3CE, R.drawable.em_1f3ce);
        otherEmojiMap.put(0x1F3CF, R.drawable.em_1f3cf);
        otherEmojiMap.put(0x1F3D0, R.drawable.em_1f3d0);
        otherEmojiMap.put(0x1F3D1, R.drawable.em_1f3d1);
        otherEmojiMap.put(0x1F3D2, R.drawable.em_1f3d2);
        otherEmojiMap.put(0x1F3D3, R.drawable.em_1f3d3);
        otherEmojiMap.put(0x1F3D4, R.drawable.em_1f3d4);
        otherEmojiMap.put(0x1F3D5, R.drawable.em_1f3d5);
        otherEmojiMap.put(0x1F3D6, R.drawable.em_1f3d6);
        otherEmojiMap.put(0x1F3D7, R.drawable.em_1f3d7);
        otherEmojiMap.put(0x1F3D8, R.drawable.em_1f3d8);
        otherEmojiMap.put(0x1F3D9, R.drawable.em_1f3d9);
        otherEmojiMap.put(0x1F3DA, R.drawable.em_1f3da);
        otherEmojiMap.put(0x1F3DB, R.drawable.em_1f3db);
        otherEmojiMap.put(0x1F3DC, R.drawable.em_1f3dc);
        otherEmojiMap.put(0x1F3DD, R.drawable.em_1f3dd);
        otherEmojiMap.put(0x1F3DE, R.drawable.em_1f3de);
        otherEmojiMap.put(0x1F3DF, R.drawable.em_1f3df);
        otherEmojiMap.put(0x1F3E0, R.drawable.em_1f3e0);
        otherEmojiMap.put(0x1F3E1, R.drawable.em_1f3e1);
        otherEmojiMap.put(0x1F3E2, R.drawable.em_1f3e2);
        otherEmojiMap.put(0x1F3E3, R.drawable.em_1f3e3);
        otherEmojiMap.put(0x1F3E4, R.drawable.em_1f3e4);
        otherEmojiMap.put(0x1F3E5, R.drawable.em_1f3e5);
        otherEmojiMap.put(0x1F3E6, R.drawable.em_1f3e6);
        otherEmojiMap.put(0x1F3E7, R.drawable.em_1f3e7);
        otherEmojiMap.put(0x1F3E8, R.drawable.em_1f3e8);
        otherEmojiMap.put(0x1F3E9, R.drawable.em_1f3e9);
        otherEmojiMap.put(0x1F3EA, R.drawable.em_1f3ea);
        otherEmojiMap.put(0x1F3EB, R.drawable.em_1f3eb);
        otherEmojiMap.put(0x1F3EC, R.drawable.em_1f3ec);
        otherEmojiMap.put(0x1F3ED, R.drawable.em_1f3ed);
        otherEmojiMap.put(0x1F3EE, R.drawable.em_1f3ee);
        otherEmojiMap.put(0x1F3EF, R.drawable.em_1f3ef);
        otherEmojiMap.put(0x1F3F0, R.drawable.em_1f3f0);
        otherEmojiMap.put(0x1F3F3, R.drawable.em_1f3f3);
        otherEmojiMap.put(0x1F3F4, R.drawable.em_1f3f4);
        otherEmojiMap.put(0x1F3F5, R.drawable.em_1f3f5);
        otherEmojiMap.put(0x1F3F7, R.drawable.em_1f3f7);
        otherEmojiMap.put(0x1F3F8, R.drawable.em_1f3f8);
        otherEmojiMap.put(0x1F3F9, R.drawable.em_1f3f9);
        otherEmojiMap.put(0x1F3FA, R.drawable.em_1f3fa);
        // Each code point is looked up on its own. When two mapped code points follow each other,
        // the loop gives them two separate, adjacent spans rather than one combined image.
        otherEmojiMap.put(0x1F3FB, R.drawable.em_1f3fb);
        otherEmojiMap.put(0x1F3FC, R.drawable.em_1f3fc);
        otherEmojiMap.put(0x1F3FD, R.drawable.em_1f3fd);
        otherEmojiMap.put(0x1F3FE, R.drawable.em_1f3fe);
        otherEmojiMap.put(0x1F3FF, R.drawable.em_1f3ff);
        // 0x1F400 & 0x1F100 = 0x1F000, which is not 0x1F100, so keys from 0x1F400 to 0x1F4FF fail
        // the flag test at its first check, and this table decides alone.
        otherEmojiMap.put(0x1F400, R.drawable.em_1f400);
        otherEmojiMap.put(0x1F401, R.drawable.em_1f401);
        otherEmojiMap.put(0x1F402, R.drawable.em_1f402);
        otherEmojiMap.put(0x1F403, R.drawable.em_1f403);
        otherEmojiMap.put(0x1F404, R.drawable.em_1f404);
        otherEmojiMap.put(0x1F405, R.drawable.em_1f405);
        otherEmojiMap.put(0x1F406, R.drawable.em_1f406);
        otherEmojiMap.put(0x1F407, R.drawable.em_1f407);
        otherEmojiMap.put(0x1F408, R.drawable.em_1f408);
        otherEmojiMap.put(0x1F409, R.drawable.em_1f409);
        otherEmojiMap.put(0x1F40A, R.drawable.em_1f40a);
        otherEmojiMap.put(0x1F40B, R.drawable.em_1f40b);
        otherEmojiMap.put(0x1F40C, R.drawable.em_1f40c);
        otherEmojiMap.put(0x1F40D, R.drawable.em_1f40d);
        otherEmojiMap.put(0x1F40E, R.drawable.em_1f40e);
        otherEmojiMap.put(0x1F40F, R.drawable.em_1f40f);
        otherEmojiMap.put(0x1F410, R.drawable.em_1f410);
        otherEmojiMap.put(0x1F411, R.drawable.em_1f411);
        otherEmojiMap.put(0x1F412, R.drawable.em_1f412);
        otherEmojiMap.put(0x1F413, R.drawable.em_1f413);
        otherEmojiMap.put(0x1F414, R.drawable.em_1f414);
        otherEmojiMap.put(0x1F415, R.drawable.em_1f415);
        otherEmojiMap.put(0x1F416, R.drawable.em_1f416);
        otherEmojiMap.put(0x1F417, R.drawable.em_1f417);
        otherEmojiMap.put(0x1F418, R.drawable.em_1f418);
        otherEmojiMap.put(0x1F419, R.drawable.em_1f419);
        otherEmojiMap.put(0x1F41A, R.drawable.em_1f41a);
        otherEmojiMap.put(0x1F41B, R.drawable.em_1f41b);
        otherEmojiMap.put(0x1F41C, R.drawable.em_1f41c);
        otherEmojiMap.put(0x1F41D, R.drawable.em_1f41d);
        otherEmojiMap.put(0x1F41E, R.drawable.em_1f41e);
        otherEmojiMap.put(0x1F41F, R.drawable.em_1f41f);
        otherEmojiMap.put(0x1F420, R.drawable.em_1f420);
        otherEmojiMap.put(0x1F421, R.drawable.em_1f421);
        otherEmojiMap.put(0x1F422, R.drawable.em_1f422);
        otherEmojiMap.put(0x1F423, R.drawable.em_1f423);
        otherEmojiMap.put(0x1F424, R.drawable.em_1f424);
        otherEmojiMap.put(0x1F425, R.drawable.em_1f425);
        otherEmojiMap.put(0x1F426, R.drawable.em_1f426);
        otherEmojiMap.put(0x1F427, R.drawable.em_1f427);
        otherEmojiMap.put(0x1F428, R.drawable.em_1f428);
        otherEmojiMap.put(0x1F429, R.drawable.em_1f429);
        otherEmojiMap.put(0x1F42A, R.drawable.em_1f42a);
        otherEmojiMap.put(0x1F42B, R.drawable.em_1f42b);
        otherEmojiMap.put(0x1F42C, R.drawable.em_1f42c);
        otherEmojiMap.put(0x1F42D, R.drawable.em_1f42d);
        otherEmojiMap.put(0x1F42E, R.drawable.em_1f42e);
        otherEmojiMap.put(0x1F42F, R.drawable.em_1f42f);
        otherEmojiMap.put(0x1F430, R.drawable.em_1f430);
        otherEmojiMap.put(0x1F431, R.drawable.em_1f431);
        otherEmojiMap.put(0x1F432, R.drawable.em_1f432);
        otherEmojiMap.put(0x1F433, R.drawable.em_1f433);
        otherEmojiMap.put(0x1F434, R.drawable.em_1f434);
        otherEmojiMap.put(0x1F435, R.drawable.em_1f435);
        otherEmojiMap.put(0x1F436, R.drawable.em_1f436);
        otherEmojiMap.put(0x1F437, R.drawable.em_1f437);
        otherEmojiMap.put(0x1F438, R.drawable.em_1f438);
        otherEmojiMap.put(0x1F439, R.drawable.em_1f439);
        otherEmojiMap.put(0x1F43A, R.drawable.em_1f43a);
        otherEmojiMap.put(0x1F43B, R.drawable.em_1f43b);
        otherEmojiMap.put(0x1F43C, R.drawable.em_1f43c);
        otherEmojiMap.put(0x1F43D, R.drawable.em_1f43d);
        otherEmojiMap.put(0x1F43E, R.drawable.em_1f43e);
        otherEmojiMap.put(0x1F43F, R.drawable.em_1f43f);
        otherEmojiMap.put(0x1F440, R.drawable.em_1f440);
        otherEmojiMap.put(0x1F441, R.drawable.em_1f441);
        otherEmojiMap.put(0x1F442, R.drawable.em_1f442);
        otherEmojiMap.put(0x1F443, R.drawable.em_1f443);
        otherEmojiMap.put(0x1F444, R.drawable.em_1f444);
        otherEmojiMap.put(0x1F445, R.drawable.em_1f445);
        otherEmojiMap.put(0x1F446, R.drawable.em_1f446);
        otherEmojiMap.put(0x1F447, R.drawable.em_1f447);
        otherEmojiMap.put(0x1F448, R.drawable.em_1f448);
        otherEmojiMap.put(0x1F449, R.drawable.em_1f449);
        otherEmojiMap.put(0x1F44A, R.drawable.em_1f44a);
        otherEmojiMap.put(0x1F44B, R.drawable.em_1f44b);
        otherEmojiMap.put(0x1F44C, R.drawable.em_1f44c);
        otherEmojiMap.put(0x1F44D, R.drawable.em_1f44d);
        otherEmojiMap.put(0x1F44E, R.drawable.em_1f44e);
        otherEmojiMap.put(0x1F44F, R.drawable.em_1f44f);
        otherEmojiMap.put(0x1F450, R.drawable.em_1f450);
        otherEmojiMap.put(0x1F451, R.drawable.em_1f451);
        otherEmojiMap.put(0x1F452, R.drawable.em_1f452);
        otherEmojiMap.put(0x1F453, R.drawable.em_1f453);
        otherEmojiMap.put(0x1F454, R.drawable.em_1f454);
        otherEmojiMap.put(0x1F455, R.drawable.em_1f455);
        otherEmojiMap.put(0x1F456, R.drawable.em_1f456);
        otherEmojiMap.put(0x1F457, R.drawable.em_1f457);
        otherEmojiMap.put(0x1F458, R.drawable.em_1f458);
        otherEmojiMap.put(0x1F459, R.drawable.em_1f459);
        otherEmojiMap.put(0x1F45A, R.drawable.em_1f45a);
        otherEmojiMap.put(0x1F45B, R.drawable.em_1f45b);
        otherEmojiMap.put(0x1F45C, R.drawable.em_1f45c);
        otherEmojiMap.put(0x1F45D, R.drawable.em_1f45d);
        otherEmojiMap.put(0x1F45E, R.drawable.em_1f45e);
        otherEmojiMap.put(0x1F45F, R.drawable.em_1f45f);
        otherEmojiMap.put(0x1F460, R.drawable.em_1f460);
        otherEmojiMap.put(0x1F461, R.drawable.em_1f461);
        otherEmojiMap.put(0x1F462, R.drawable.em_1f462);
        otherEmojiMap.put(0x1F463, R.drawable.em_1f463);
        otherEmojiMap.put(0x1F464, R.drawable.em_1f464);
        otherEmojiMap.put(0x1F465, R.drawable.em_1f465);
        otherEmojiMap.put(0x1F466, R.drawable.em_1f466);
        otherEmojiMap.put(0x1F467, R.drawable.em_1f467);
        otherEmojiMap.put(0x1F468, R.drawable.em_1f468);
        otherEmojiMap.put(0x1F469, R.drawable.em_1f469);
        otherEmojiMap.put(0x1F46A, R.drawable.em_1f46a);
        otherEmojiMap.put(0x1F46B, R.drawable.em_1f46b);
        otherEmojiMap.put(0x1F46C, R.drawable.em_1f46c);
        otherEmojiMap.put(0x1F46D, R.drawable.em_1f46d);
        otherEmojiMap.put(0x1F46E, R.drawable.em_1f46e);
        otherEmojiMap.put(0x1F46F, R.drawable.em_1f46f);
        otherEmojiMap.put(0x1F470, R.drawable.em_1f470);
        otherEmojiMap.put(0x1F471, R.drawable.em_1f471);
        otherEmojiMap.put(0x1F472, R.drawable.em_1f472);
        otherEmojiMap.put(0x1F473, R.drawable.em_1f473);
        otherEmojiMap.put(0x1F474, R.drawable.em_1f474);
        otherEmojiMap.put(0x1F475, R.drawable.em_1f475);
        otherEmojiMap.put(0x1F476, R.drawable.em_1f476);
        otherEmojiMap.put(0x1F477, R.drawable.em_1f477);
        otherEmojiMap.put(0x1F478, R.drawable.em_1f478);
        otherEmojiMap.put(0x1F479, R.drawable.em_1f479);
        otherEmojiMap.put(0x1F47A, R.drawable.em_1f47a);
        otherEmojiMap.put(0x1F47B, R.drawable.em_1f47b);
        otherEmojiMap.put(0x1F47C, R.drawable.em_1f47c);
        otherEmojiMap.put(0x1F47D, R.drawable.em_1f47d);
        otherEmojiMap.put(0x1F47E, R.drawable.em_1f47e);
        otherEmojiMap.put(0x1F47F, R.drawable.em_1f47f);
        otherEmojiMap.put(0x1F480, R.drawable.em_1f480);
        otherEmojiMap.put(0x1F481, R.drawable.em_1f481);
        otherEmojiMap.put(0x1F482, R.drawable.em_1f482);
        otherEmojiMap.put(0x1F483, R.drawable.em_1f483);
        otherEmojiMap.put(0x1F484, R.drawable.em_1f484);
        otherEmojiMap.put(0x1F485, R.drawable.em_1f485);
        otherEmojiMap.put(0x1F486, R.drawable.em_1f486);
        otherEmojiMap.put(0x1F487, R.drawable.em_1f487);
        otherEmojiMap.put(0x1F488, R.drawable.em_1f488);
        otherEmojiMap.put(0x1F489, R.drawable.em_1f489);
        otherEmojiMap.put(0x1F48A, R.drawable.em_1f48a);
        otherEmojiMap.put(0x1F48B, R.drawable.em_1f48b);
        otherEmojiMap.put(0x1F48C, R.drawable.em_1f48c);
        otherEmojiMap.put(0x1F48D, R.drawable.em_1f48d);
        otherEmojiMap.put(0x1F48E, R.drawable.em_1f48e);
        otherEmojiMap.put(0x1F48F, R.drawable.em_1f48f);
        otherEmojiMap.put(0x1F490, R.drawable.em_1f490);
        otherEmojiMap.put(0x1F491, R.drawable.em_1f491);
        otherEmojiMap.put(0x1F492, R.drawable.em_1f492);
        otherEmojiMap.put(0x1F493, R.drawable.em_1f493);
        otherEmojiMap.put(0x1F494, R.drawable.em_1f494);
        otherEmojiMap.put(0x1F495, R.drawable.em_1f495);
        otherEmojiMap.put(0x1F496, R.drawable.em_1f496);
        otherEmojiMap.put(0x1F497, R.drawable.em_1f497);
        otherEmojiMap.put(0x1F498, R.drawable.em_1f498);
        otherEmojiMap.put(0x1F499, R.drawable.em_1f499);
        otherEmojiMap.put(0x1F49A, R.drawable.em_1f49a);
        otherEmojiMap.put(0x1F49B, R.drawable.em_1f49b);
        otherEmojiMap.put(0x1F49C, R.drawable.em_1f49c);
        otherEmojiMap.put(0x1F49D, R.drawable.em_1f49d);
        otherEmojiMap.put(0x1F49E, R.drawable.em_1f49e);
        otherEmojiMap.put(0x1F49F, R.drawable.em_1f49f);
        otherEmojiMap.put(0x1F4A0, R.drawable.em_1f4a0);
        otherEmojiMap.put(0x1F4A1, R.drawable.em_1f4a1);
        otherEmojiMap.put(0x1F4A2, R.drawable.em_1f4a2);
        otherEmojiMap.put(0x1F4A3, R.drawable.em_1f4a3);
        otherEmojiMap.put(0x1F4A4, R.drawable.em_1f4a4);
        otherEmojiMap.put(0x1F4A5, R.drawable.em_1f4a5);
        otherEmojiMap.put(0x1F4A6, R.drawable.em_1f4a6);
        otherEmojiMap.put(0x1F4A7, R.drawable.em_1f4a7);
        otherEmojiMap.put(0x1F4A8, R.drawable.em_1f4a8);
        otherEmojiMap.put(0x1F4A9, R.drawable.em_1f4a9);
        otherEmojiMap.put(0x1F4AA, R.drawable.em_1f4aa);
        otherEmojiMap.put(0x1F4AB, R.drawable.em_1f4ab);
        otherEmojiMap.put(0x1F4AC, R.drawable.em_1f4ac);
        otherEmojiMap.put(0x1F4AD, R.drawable.em_1f4ad);
        otherEmojiMap.put(0x1F4AE, R.drawable.em_1f4ae);
        otherEmojiMap.put(0x1F4AF, R.drawable.em_1f4af);
        otherEmojiMap.put(0x1F4B0, R.drawable.em_1f4b0);
        otherEmojiMap.put(0x1F4B1, R.drawable.em_1f4b1);
        otherEmojiMap.put(0x1F4B2, R.drawable.em_1f4b2);
        otherEmojiMap.put(0x1F4B3, R.drawable.em_1f4b3);
        otherEmojiMap.put(0x1F4B4, R.drawable.em_1f4b4);
        otherEmojiMap.put(0x1F4B5, R.drawable.em_1f4b5);
        otherEmojiMap.put(0x1F4B6, R.drawable.em_1f4b6);
        otherEmojiMap.put(0x1F4B7, R.drawable.em_1f4b7);
        otherEmojiMap.put(0x1F4B8, R.drawable.em_1f4b8);
        otherEmojiMap.put(0x1F4B9, R.drawable.em_1f4b9);
        otherEmojiMap.put(0x1F4BA, R.drawable.em_1f4ba);
        otherEmojiMap.put(0x1F4BB, R.drawable.em_1f4bb);
        otherEmojiMap.put(0x1F4BC, R.drawable.em_1f4bc);
        otherEmojiMap.put(0x1F4BD, R.drawable.em_1f4bd);
        otherEmojiMap.put(0x1F4BE, R.drawable.em_1f4be);
        otherEmojiMap.put(0x1F4BF, R.drawable.em_1f4bf);
        otherEmojiMap.put(0x1F4C0, R.drawable.em_1f4c0);
        otherEmojiMap.put(0x1F4C1, R.drawable.em_1f4c1);
        otherEmojiMap.put(0x1F4C2, R.drawable.em_1f4c2);
        otherEmojiMap.put(0x1F4C3, R.drawable.em_1f4c3);
        otherEmojiMap.put(0x1F4C4, R.drawable.em_1f4c4);
        otherEmojiMap.put(0x1F4C5, R.drawable.em_1f4c5);
        otherEmojiMap.put(0x1F4C6, R.drawable.em_1f4c6);
        otherEmojiMap.put(0x1F4C7, R.drawable.em_1f4c7);
        otherEmojiMap.put(0x1F4C8, R.drawable.em_1f4c8);
        otherEmojiMap.put(0x1F4C9, R.drawable.em_1f4c9);
        otherEmojiMap.put(0x1F4CA, R.drawable.em_1f4ca);
        otherEmojiMap.put(0x1F4CB, R.drawable.em_1f4cb);
        otherEmojiMap.put(0x1F4CC, R.drawable.em_1f4cc);
        otherEmojiMap.put(0x1F4CD, R.drawable.em_1f4cd);
        otherEmojiMap.put(0x1F4CE, R.drawable.em_1f4ce);
        otherEmojiMap.put(0x1F4CF, R.drawable.em_1f4cf);
        otherEmojiMap.put(0x1F4D0, R.drawable.em_1f4d0);
        otherEmojiMap.put(0x1F4D1, R.drawable.em_1f4d1);
        otherEmojiMap.put(0x1F4D2, R.drawable.em_1f4d2);
        otherEmojiMap.put(0x1F4D3, R.drawable.em_1f4d3);
        otherEmojiMap.put(0x1F4D4, R.drawable.em_1f4d4);
        otherEmojiMap.put(0x1F4D5, R.drawable.em_1f4d5);
        otherEmojiMap.put(0x1F4D6, R.drawable.em_1f4d6);
        otherEmojiMap.put(0x1F4D7, R.drawable.em_1f4d7);
        otherEmojiMap.put(0x1F4D8, R.drawable.em_1f4d8);
        otherEmojiMap.put(0x1F4D9, R.drawable.em_1f4d9);
        otherEmojiMap.put(0x1F4DA, R.drawable.em_1f4da);
        otherEmojiMap.put(0x1F4DB, R.drawable.em_1f4db);
        otherEmojiMap.put(0x1F4DC, R.drawable.em_1f4dc);
        otherEmojiMap.put(0x1F4DD, R.drawable.em_1f4dd);
        otherEmojiMap.put(0x1F4DE, R.drawable.em_1f4de);
        otherEmojiMap.put(0x1F4DF, R.drawable.em_1f4df);
        otherEmojiMap.put(0x1F4E0, R.drawable.em_1f4e0);
        otherEmojiMap.put(0x1F4E1, R.drawable.em_1f4e1);
        otherEmojiMap.put(0x1F4E2, R.drawable.em_1f4e2);
        otherEmojiMap.put(0x1F4E3, R.drawable.em_1f4e3);
        otherEmojiMap.put(0x1F4E4, R.drawable.em_1f4e4);
        otherEmojiMap.put(0x1F4E5, R.drawable.em_1f4e5);
        otherEmojiMap.put(0x1F4E6, R.drawable.em_1f4e6);
        otherEmojiMap.put(0x1F4E7, R.drawable.em_1f4e7);
        otherEmojiMap.put(0x1F4E8, R.drawable.em_1f4e8);
        otherEmojiMap.put(0x1F4E9, R.drawable.em_1f4e9);
        otherEmojiMap.put(0x1F4EA, R.drawable.em_1f4ea);
        otherEmojiMap.put(0x1F4EB, R.drawable.em_1f4eb);
        otherEmojiMap.put(0x1F4EC, R.drawable.em_1f4ec);
        otherEmojiMap.put(0x1F4ED, R.drawable.em_1f4ed);
        otherEmojiMap.put(0x1F4EE, R.drawable.em_1f4ee);
        otherEmojiMap.put(0x1F4EF, R.drawable.em_1f4ef);
        otherEmojiMap.put(0x1F4F0, R.drawable.em_1f4f0);
        otherEmojiMap.put(0x1F4F1, R.drawable.em_1f4f1);
        otherEmojiMap.put(0x1F4F2, R.drawable.em_1f4f2);
        otherEmojiMap.put(0x1F4F3, R.drawable.em_1f4f3);
        otherEmojiMap.put(0x1F4F4, R.drawable.em_1f4f4);
        otherEmojiMap.put(0x1F4F5, R.drawable.em_1f4f5);
        otherEmojiMap.put(0x1F4F6, R.drawable.em_1f4f6);
        otherEmojiMap.put(0x1F4F7, R.drawable.em_1f4f7);
        otherEmojiMap.put(0x1F4F8, R.drawable.em_1f4f8);
        otherEmojiMap.put(0x1F4F9, R.drawable.em_1f4f9);
        otherEmojiMap.put(0x1F4FA, R.drawable.em_1f4fa);
        otherEmojiMap.put(0x1F4FB, R.drawable.em_1f4fb);
        otherEmojiMap.put(0x1F4FC, R.drawable.em_1f4fc);
        otherEmojiMap.put(0x1F4FD, R.drawable.em_1f4fd);
        otherEmojiMap.put(0x1F4FF, R.drawable.em_1f4ff);
        // The 0x1F5xx keys have bit 0x100 set, like the 0x1F3xx ones: 0x1F500 & 0x1F100 = 0x1F100.
        // They pass through processEmojiFlag, and the next code point is read before this table is
        // consulted.
        otherEmojiMap.put(0x1F500, R.drawable.em_1f500);
        otherEmojiMap.put(0x1F501, R.drawable.em_1f501);
        otherEmojiMap.put(0x1F502, R.drawable.em_1f502);
        otherEmojiMap.put(0x1F503, R.drawable.em_1f503);
        otherEmojiMap.put(0x1F504, R.drawable.em_1f504);
        otherEmojiMap.put(0x1F505, R.drawable.em_1f505);
        otherEmojiMap.put(0x1F506, R.drawable.em_1f506);
        otherEmojiMap.put(0x1F507, R.drawable.em_1f507);
        otherEmojiMap.put(0x1F508, R.drawable.em_1f508);
        otherEmojiMap.put(0x1F509, R.drawable.em_1f509);
        otherEmojiMap.put(0x1F50A, R.drawable.em_1f50a);
        otherEmojiMap.put(0x1F50B, R.drawable.em_1f50b);
        otherEmojiMap.put(0x1F50C, R.drawable.em_1f50c);
        otherEmojiMap.put(0x1F50D, R.drawable.em_1f50d);
        otherEmojiMap.put(0x1F50E, R.drawable.em_1f50e);
        otherEmojiMap.put(0x1F50F, R.drawable.em_1f50f);
        otherEmojiMap.put(0x1F510, R.drawable.em_1f510);
        otherEmojiMap.put(0x1F511, R.drawable.em_1f511);
        otherEmojiMap.put(0x1F512, R.drawable.em_1f512);
        otherEmojiMap.put(0x1F513, R.drawable.em_1f513);
        otherEmojiMap.put(0x1F514, R.drawable.em_1f514);
        otherEmojiMap.put(0x1F515, R.drawable.em_1f515);
        otherEmojiMap.put(0x1F516, R.drawable.em_1f516);
        otherEmojiMap.put(0x1F517, R.drawable.em_1f517);
        otherEmojiMap.put(0x1F518, R.drawable.em_1f518);
        otherEmojiMap.put(0x1F519, R.drawable.em_1f519);
        otherEmojiMap.put(0x1F51A, R.drawable.em_1f51a);
        otherEmojiMap.put(0x1F51B, R.drawable.em_1f51b);
        otherEmojiMap.put(0x1F51C, R.drawable.em_1f51c);
        otherEmojiMap.put(0x1F51D, R.drawable.em_1f51d);
        otherEmojiMap.put(0x1F51E, R.drawable.em_1f51e);
        otherEmojiMap.put(0x1F51F, R.drawable.em_1f51f);
        otherEmojiMap.put(0x1F520, R.drawable.em_1f520);
        otherEmojiMap.put(0x1F521, R.drawable.em_1f521);
        otherEmojiMap.put(0x1F522, R.drawable.em_1f522);
        otherEmojiMap.put(0x1F523, R.drawable.em_1f523);
        otherEmojiMap.put(0x1F524, R.drawable.em_1f524);
        otherEmojiMap.put(0x1F525, R.drawable.em_1f525);
        otherEmojiMap.put(0x1F526, R.drawable.em_1f526);
        otherEmojiMap.put(0x1F527, R.drawable.em_1f527);
        otherEmojiMap.put(0x1F528, R.drawable.em_1f528);
        otherEmojiMap.put(0x1F529, R.drawable.em_1f529);
        otherEmojiMap.put(0x1F52A, R.drawable.em_1f52a);
        otherEmojiMap.put(0x1F52B, R.drawable.em_1f52b);
        otherEmojiMap.put(0x1F52C, R.drawable.em_1f52c);
        otherEmojiMap.put(0x1F52D, R.drawable.em_1f52d);
        otherEmojiMap.put(0x1F52E, R.drawable.em_1f52e);
        otherEmojiMap.put(0x1F52F, R.drawable.em_1f52f);
        otherEmojiMap.put(0x1F530, R.drawable.em_1f530);
        otherEmojiMap.put(0x1F531, R.drawable.em_1f531);
        otherEmojiMap.put(0x1F532, R.drawable.em_1f532);
        otherEmojiMap.put(0x1F533, R.drawable.em_1f533);
        otherEmojiMap.put(0x1F534, R.drawable.em_1f534);
        otherEmojiMap.put(0x1F535, R.drawable.em_1f535);
        otherEmojiMap.put(0x1F536, R.drawable.em_1f536);
        otherEmojiMap.put(0x1F537, R.drawable.em_1f537);
        otherEmojiMap.put(0x1F538, R.drawable.em_1f538);
        otherEmojiMap.put(0x1F539, R.drawable.em_1f539);
        otherEmojiMap.put(0x1F53A, R.drawable.em_1f53a);
        otherEmojiMap.put(0x1F53B, R.drawable.em_1f53b);
        otherEmojiMap.put(0x1F53C, R.drawable.em_1f53c);
        otherEmojiMap.put(0x1F53D, R.drawable.em_1f53d);
        otherEmojiMap.put(0x1F549, R.drawable.em_1f549);
        otherEmojiMap.put(0x1F54A, R.drawable.em_1f54a);
        otherEmojiMap.put(0x1F54B, R.drawable.em_1f54b);
        otherEmojiMap.put(0x1F54C, R.drawable.em_1f54c);
        otherEmojiMap.put(0x1F54D, R.drawable.em_1f54d);
        otherEmojiMap.put(0x1F54E, R.drawable.em_1f54e);
        otherEmojiMap.put(0x1F550, R.drawable.em_1f550);
        otherEmojiMap.put(0x1F551, R.drawable.em_1f551);
        otherEmojiMap.put(0x1F552, R.drawable.em_1f552);
        otherEmojiMap.put(0x1F553, R.drawable.em_1f553);
        otherEmojiMap.put(0x1F554, R.drawable.em_1f554);
        otherEmojiMap.put(0x1F555, R.drawable.em_1f555);
        otherEmojiMap.put(0x1F556, R.drawable.em_1f556);
        otherEmojiMap.put(0x1F557, R.drawable.em_1f557);
        otherEmojiMap.put(0x1F558, R.drawable.em_1f558);
        otherEmojiMap.put(0x1F559, R.drawable.em_1f559);
        otherEmojiMap.put(0x1F55A, R.drawable.em_1f55a);
        otherEmojiMap.put(0x1F55B, R.drawable.em_1f55b);
        otherEmojiMap.put(0x1F55C, R.drawable.em_1f55c);
        otherEmojiMap.put(0x1F55D, R.drawable.em_1f55d);
        otherEmojiMap.put(0x1F55E, R.drawable.em_1f55e);
        otherEmojiMap.put(0x1F55F, R.drawable.em_1f55f);
        otherEmojiMap.put(0x1F560, R.drawable.em_1f560);
        otherEmojiMap.put(0x1F561, R.drawable.em_1f561);
        otherEmojiMap.put(0x1F562, R.drawable.em_1f562);
        otherEmojiMap.put(0x1F563, R.drawable.em_1f563);
        otherEmojiMap.put(0x1F564, R.drawable.em_1f564);
        otherEmojiMap.put(0x1F565, R.drawable.em_1f565);
        otherEmojiMap.put(0x1F566, R.drawable.em_1f566);
        otherEmojiMap.put(0x1F567, R.drawable.em_1f567);
        otherEmojiMap.put(0x1F56F, R.drawable.em_1f56f);
        otherEmojiMap.put(0x1F570, R.drawable.em_1f570);
        otherEmojiMap.put(0x1F573, R.drawable.em_1f573);
        otherEmojiMap.put(0x1F574, R.drawable.em_1f574);
        otherEmojiMap.put(0x1F575, R.drawable.em_1f575);
        otherEmojiMap.put(0x1F576, R.drawable.em_1f576);
        otherEmojiMap.put(0x1F577, R.drawable.em_1f577);
        otherEmojiMap.put(0x1F578, R.drawable.em_1f578);
        otherEmojiMap.put(0x1F579, R.drawable.em_1f579);
        otherEmojiMap.put(0x1F587, R.drawable.em_1f587);
        otherEmojiMap.put(0x1F58A, R.drawable.em_1f58a);
        otherEmojiMap.put(0x1F58B, R.drawable.em_1f58b);
        otherEmojiMap.put(0x1F58C, R.drawable.em_1f58c);
        otherEmojiMap.put(0x1F58D, R.drawable.em_1f58d);
        otherEmojiMap.put(0x1F590, R.drawable.em_1f590);
        otherEmojiMap.put(0x1F595, R.drawable.em_1f595);
        otherEmojiMap.put(0x1F596, R.drawable.em_1f596);
        otherEmojiMap.put(0x1F5A5, R.drawable.em_1f5a5);
        otherEmojiMap.put(0x1F5A8, R.drawable.em_1f5a8);
        otherEmojiMap.put(0x1F5B1, R.drawable.em_1f5b1);
        otherEmojiMap.put(0x1F5B2, R.drawable.em_1f5b2);
        otherEmojiMap.put(0x1F5BC, R.drawable.em_1f5bc);
        otherEmojiMap.put(0x1F5C2, R.drawable.em_1f5c2);
        otherEmojiMap.put(0x1F5C3, R.drawable.em_1f5c3);
        otherEmojiMap.put(0x1F5C4, R.drawable.em_1f5c4);
        otherEmojiMap.put(0x1F5D1, R.drawable.em_1f5d1);
        otherEmojiMap.put(0x1F5D2, R.drawable.em_1f5d2);
        otherEmojiMap.put(0x1F5D3, R.drawable.em_1f5d3);
        otherEmojiMap.put(0x1F5DC, R.drawable.em_1f5dc);
        otherEmojiMap.put(0x1F5DD, R.drawable.em_1f5dd);
        otherEmojiMap.put(0x1F5DE, R.drawable.em_1f5de);
        otherEmojiMap.put(0x1F5E1, R.drawable.em_1f5e1);
        otherEmojiMap.put(0x1F5E3, R.drawable.em_1f5e3);
        otherEmojiMap.put(0x1F5EF, R.drawable.em_1f5ef);
        otherEmojiMap.put(0x1F5F3, R.drawable.em_1f5f3);
        otherEmojiMap.put(0x1F5FA, R.drawable.em_1f5fa);
        otherEmojiMap.put(0x1F5FB, R.drawable.em_1f5fb);
        otherEmojiMap.put(0x1F5FC, R.drawable.em_1f5fc);
        otherEmojiMap.put(0x1F5FD, R.drawable.em_1f5fd);
        otherEmojiMap.put(0x1F5FE, R.drawable.em_1f5fe);
        otherEmojiMap.put(0x1F5FF, R.drawable.em_1f5ff);
        // 0x1F600 & 0x1F100 = 0x1F000, so processEmojiFlag returns at its first check with skip 0
        // and unicode -1. The code point after this one is then read fresh on the next loop pass.
        otherEmojiMap.put(0x1F600, R.drawable.em_1f600);
        otherEmojiMap.put(0x1F601, R.drawable.em_1f601);
        otherEmojiMap.put(0x1F602, R.drawable.em_1f602);
        otherEmojiMap.put(0x1F603, R.drawable.em_1f603);
        otherEmojiMap.put(0x1F604, R.drawable.em_1f604);
        otherEmojiMap.put(0x1F605, R.drawable.em_1f605);
        otherEmojiMap.put(0x1F606, R.drawable.em_1f606);
        otherEmojiMap.put(0x1F607, R.drawable.em_1f607);
        otherEmojiMap.put(0x1F608, R.drawable.em_1f608);
        otherEmojiMap.put(0x1F609, R.drawable.em_1f609);
        otherEmojiMap.put(0x1F60A, R.drawable.em_1f60a);
        otherEmojiMap.put(0x1F60B, R.drawable.em_1f60b);
        otherEmojiMap.put(0x1F60C, R.drawable.em_1f60c);
        otherEmojiMap.put(0x1F60D, R.drawable.em_1f60d);
        otherEmojiMap.put(0x1F60E, R.drawable.em_1f60e);
        otherEmojiMap.put(0x1F60F, R.drawable.em_1f60f);
        otherEmojiMap.put(0x1F610, R.drawable.em_1f610);
        otherEmojiMap.put(0x1F611, R.drawable.em_1f611);
        otherEmojiMap.put(0x1F612, R.drawable.em_1f612);
        otherEmojiMap.put(0x1F613, R.drawable.em_1f613);
        otherEmojiMap.put(0x1F614, R.drawable.em_1f614);
        otherEmojiMap.put(0x1F615, R.drawable.em_1f615);
        otherEmojiMap.put(0x1F616, R.drawable.em_1f616);
        otherEmojiMap.put(0x1F617, R.drawable.em_1f617);
        otherEmojiMap.put(0x1F618, R.drawable.em_1f618);
        otherEmojiMap.put(0x1F619, R.drawable.em_1f619);
        otherEmojiMap.put(0x1F61A, R.drawable.em_1f61a);
        otherEmojiMap.put(0x1F61B, R.drawable.em_1f61b);
        otherEmojiMap.put(0x1F61C, R.drawable.em_1f61c);
        otherEmojiMap.put(0x1F61D, R.drawable.em_1f61d);
        otherEmojiMap.put(0x1F61E, R.drawable.em_1f61e);
        otherEmojiMap.put(0x1F61F, R.drawable.em_1f61f);
        otherEmojiMap.put(0x1F620, R.drawable.em_1f620);
        otherEmojiMap.put(0x1F621, R.drawable.em_1f621);
        otherEmojiMap.put(0x1F622, R.drawable.em_1f622);
        otherEmojiMap.put(0x1F623, R.drawable.em_1f623);
        otherEmojiMap.put(0x1F624, R.drawable.em_1f624);
        otherEmojiMap.put(0x1F625, R.drawable.em_1f625);
        otherEmojiMap.put(0x1F626, R.drawable.em_1f626);
        otherEmojiMap.put(0x1F627, R.drawable.em_1f627);
        otherEmojiMap.put(0x1F628, R.drawable.em_1f628);
        otherEmojiMap.put(0x1F629, R.drawable.em_1f629);
        otherEmojiMap.put(0x1F62A, R.drawable.em_1f62a);
        otherEmojiMap.put(0x1F62B, R.drawable.em_1f62b);
        otherEmojiMap.put(0x1F62C, R.drawable.em_1f62c);
        otherEmojiMap.put(0x1F62D, R.drawable.em_1f62d);
        otherEmojiMap.put(0x1F62E, R.drawable.em_1f62e);
        otherEmojiMap.put(0x1F62F, R.drawable.em_1f62f);
        otherEmojiMap.put(0x1F630, R.drawable.em_1f630);
        otherEmojiMap.put(0x1F631, R.drawable.em_1f631);
        otherEmojiMap.put(0x1F632, R.drawable.em_1f632);
        otherEmojiMap.put(0x1F633, R.drawable.em_1f633);
        otherEmojiMap.put(0x1F634, R.drawable.em_1f634);
        otherEmojiMap.put(0x1F635, R.drawable.em_1f635);
        otherEmojiMap.put(0x1F636, R.drawable.em_1f636);
        otherEmojiMap.put(0x1F637, R.drawable.em_1f637);
        otherEmojiMap.put(0x1F638, R.drawable.em_1f638);
        otherEmojiMap.put(0x1F639, R.drawable.em_1f639);
        otherEmojiMap.put(0x1F63A, R.drawable.em_1f63a);
        otherEmojiMap.put(0x1F63B, R.drawable.em_1f63b);
        otherEmojiMap.put(0x1F63C, R.drawable.em_1f63c);
        otherEmojiMap.put(0x1F63D, R.drawable.em_1f63d);
        otherEmojiMap.put(0x1F63E, R.drawable.em_1f63e);
        otherEmojiMap.put(0x1F63F, R.drawable.em_1f63f);
        otherEmojiMap.put(0x1F640, R.drawable.em_1f640);
        otherEmojiMap.put(0x1F641, R.drawable.em_1f641);
        otherEmojiMap.put(0x1F642, R.drawable.em_1f642);
        otherEmojiMap.put(0x1F643, R.drawable.em_1f643);
        otherEmojiMap.put(0x1F644, R.drawable.em_1f644);
        otherEmojiMap.put(0x1F645, R.drawable.em_1f645);
        otherEmojiMap.put(0x1F646, R.drawable.em_1f646);
        otherEmojiMap.put(0x1F647, R.drawable.em_1f647);
        otherEmojiMap.put(0x1F648, R.drawable.em_1f648);
        otherEmojiMap.put(0x1F649, R.drawable.em_1f649);
        otherEmojiMap.put(0x1F64A, R.drawable.em_1f64a);
        otherEmojiMap.put(0x1F64B, R.drawable.em_1f64b);
        otherEmojiMap.put(0x1F64C, R.drawable.em_1f64c);
        otherEmojiMap.put(0x1F64D, R.drawable.em_1f64d);
        otherEmojiMap.put(0x1F64E, R.drawable.em_1f64e);
        otherEmojiMap.put(0x1F64F, R.drawable.em_1f64f);
        // Keys in 0x1F680 to 0x1F6F3 fail the flag mask in the same way as 0x1F6xx does. Each
        // takes two chars, so a span set from this table covers [i, i + 2).
        otherEmojiMap.put(0x1F680, R.drawable.em_1f680);
        otherEmojiMap.put(0x1F681, R.drawable.em_1f681);
        otherEmojiMap.put(0x1F682, R.drawable.em_1f682);
        otherEmojiMap.put(0x1F683, R.drawable.em_1f683);
        otherEmojiMap.put(0x1F684, R.drawable.em_1f684);
        otherEmojiMap.put(0x1F685, R.drawable.em_1f685);
        otherEmojiMap.put(0x1F686, R.drawable.em_1f686);
        otherEmojiMap.put(0x1F687, R.drawable.em_1f687);
        otherEmojiMap.put(0x1F688, R.drawable.em_1f688);
        otherEmojiMap.put(0x1F689, R.drawable.em_1f689);
        otherEmojiMap.put(0x1F68A, R.drawable.em_1f68a);
        otherEmojiMap.put(0x1F68B, R.drawable.em_1f68b);
        otherEmojiMap.put(0x1F68C, R.drawable.em_1f68c);
        otherEmojiMap.put(0x1F68D, R.drawable.em_1f68d);
        otherEmojiMap.put(0x1F68E, R.drawable.em_1f68e);
        otherEmojiMap.put(0x1F68F, R.drawable.em_1f68f);
        otherEmojiMap.put(0x1F690, R.drawable.em_1f690);
        otherEmojiMap.put(0x1F691, R.drawable.em_1f691);
        otherEmojiMap.put(0x1F692, R.drawable.em_1f692);
        otherEmojiMap.put(0x1F693, R.drawable.em_1f693);
        otherEmojiMap.put(0x1F694, R.drawable.em_1f694);
        otherEmojiMap.put(0x1F695, R.drawable.em_1f695);
        otherEmojiMap.put(0x1F696, R.drawable.em_1f696);
        otherEmojiMap.put(0x1F697, R.drawable.em_1f697);
        otherEmojiMap.put(0x1F698, R.drawable.em_1f698);
        otherEmojiMap.put(0x1F699, R.drawable.em_1f699);
        otherEmojiMap.put(0x1F69A, R.drawable.em_1f69a);
        otherEmojiMap.put(0x1F69B, R.drawable.em_1f69b);
        otherEmojiMap.put(0x1F69C, R.drawable.em_1f69c);
        otherEmojiMap.put(0x1F69D, R.drawable.em_1f69d);
        otherEmojiMap.put(0x1F69E, R.drawable.em_1f69e);
        otherEmojiMap.put(0x1F69F, R.drawable.em_1f69f);
        otherEmojiMap.put(0x1F6A0, R.drawable.em_1f6a0);
        otherEmojiMap.put(0x1F6A1, R.drawable.em_1f6a1);
        otherEmojiMap.put(0x1F6A2, R.drawable.em_1f6a2);
        otherEmojiMap.put(0x1F6A3, R.drawable.em_1f6a3);
        otherEmojiMap.put(0x1F6A4, R.drawable.em_1f6a4);
        otherEmojiMap.put(0x1F6A5, R.drawable.em_1f6a5);
        otherEmojiMap.put(0x1F6A6, R.drawable.em_1f6a6);
        otherEmojiMap.put(0x1F6A7, R.drawable.em_1f6a7);
        otherEmojiMap.put(0x1F6A8, R.drawable.em_1f6a8);
        otherEmojiMap.put(0x1F6A9, R.drawable.em_1f6a9);
        otherEmojiMap.put(0x1F6AA, R.drawable.em_1f6aa);
        otherEmojiMap.put(0x1F6AB, R.drawable.em_1f6ab);
        otherEmojiMap.put(0x1F6AC, R.drawable.em_1f6ac);
        otherEmojiMap.put(0x1F6AD, R.drawable.em_1f6ad);
        otherEmojiMap.put(0x1F6AE, R.drawable.em_1f6ae);
        otherEmojiMap.put(0x1F6AF, R.drawable.em_1f6af);
        otherEmojiMap.put(0x1F6B0, R.drawable.em_1f6b0);
        otherEmojiMap.put(0x1F6B1, R.drawable.em_1f6b1);
        otherEmojiMap.put(0x1F6B2, R.drawable.em_1f6b2);
        otherEmojiMap.put(0x1F6B3, R.drawable.em_1f6b3);
        otherEmojiMap.put(0x1F6B4, R.drawable.em_1f6b4);
        otherEmojiMap.put(0x1F6B5, R.drawable.em_1f6b5);
        otherEmojiMap.put(0x1F6B6, R.drawable.em_1f6b6);
        otherEmojiMap.put(0x1F6B7, R.drawable.em_1f6b7);
        otherEmojiMap.put(0x1F6B8, R.drawable.em_1f6b8);
        otherEmojiMap.put(0x1F6B9, R.drawable.em_1f6b9);
        otherEmojiMap.put(0x1F6BA, R.drawable.em_1f6ba);
        otherEmojiMap.put(0x1F6BB, R.drawable.em_1f6bb);
        otherEmojiMap.put(0x1F6BC, R.drawable.em_1f6bc);
        otherEmojiMap.put(0x1F6BD, R.drawable.em_1f6bd);
        otherEmojiMap.put(0x1F6BE, R.drawable.em_1f6be);
        otherEmojiMap.put(0x1F6BF, R.drawable.em_1f6bf);
        otherEmojiMap.put(0x1F6C0, R.drawable.em_1f6c0);
        otherEmojiMap.put(0x1F6C1, R.drawable.em_1f6c1);
        otherEmojiMap.put(0x1F6C2, R.drawable.em_1f6c2);
        otherEmojiMap.put(0x1F6C3, R.drawable.em_1f6c3);
        otherEmojiMap.put(0x1F6C4, R.drawable.em_1f6c4);
        otherEmojiMap.put(0x1F6C5, R.drawable.em_1f6c5);
        otherEmojiMap.put(0x1F6CB, R.drawable.em_1f6cb);
        otherEmojiMap.put(0x1F6CC, R.drawable.em_1f6cc);
        otherEmojiMap.put(0x1F6CD, R.drawable.em_1f6cd);
        otherEmojiMap.put(0x1F6CE, R.drawable.em_1f6ce);
        otherEmojiMap.put(0x1F6CF, R.drawable.em_1f6cf);
        otherEmojiMap.put(0x1F6D0, R.drawable.em_1f6d0);
        otherEmojiMap.put(0x1F6E0, R.drawable.em_1f6e0);
        otherEmojiMap.put(0x1F6E1, R.drawable.em_1f6e1);
        otherEmojiMap.put(0x1F6E2, R.drawable.em_1f6e2);
        otherEmojiMap.put(0x1F6E3, R.drawable.em_1f6e3);
        otherEmojiMap.put(0x1F6E4, R.drawable.em_1f6e4);
        otherEmojiMap.put(0x1F6E5, R.drawable.em_1f6e5);
        otherEmojiMap.put(0x1F6E9, R.drawable.em_1f6e9);
        otherEmojiMap.put(0x1F6EB, R.drawable.em_1f6eb);
        otherEmojiMap.put(0x1F6EC, R.drawable.em_1f6ec);
        otherEmojiMap.put(0x1F6F0, R.drawable.em_1f6f0);
        otherEmojiMap.put(0x1F6F3, R.drawable.em_1f6f3);
        // 0x1F910 & 0x1F100 = 0x1F100, so these keys also pass through processEmojiFlag before
        // this table is used. The 0x1F980 and 0x1F9C0 keys below behave the same way.
        otherEmojiMap.put(0x1F910, R.drawable.em_1f910);
        otherEmojiMap.put(0x1F911, R.drawable.em_1f911);
        otherEmojiMap.put(0x1F912, R.drawable.em_1f912);
        otherEmojiMap.put(0x1F913, R.drawable.em_1f913);
        otherEmojiMap.put(0x1F914, R.drawable.em_1f914);
        otherEmojiMap.put(0x1F915, R.drawable.em_1f915);
        otherEmojiMap.put(0x1F916, R.drawable.em_1f916);
        otherEmojiMap.put(0x1F917, R.drawable.em_1f917);
        otherEmojiMap.put(0x1F918, R.drawable.em_1f918);
        otherEmojiMap.put(0x1F980, R.drawable.em_1f980);
        otherEmojiMap.put(0x1F981, R.drawable.em_1f981);
        otherEmojiMap.put(0x1F982, R.drawable.em_1f982);
        otherEmojiMap.put(0x1F983, R.drawable.em_1f983);
        otherEmojiMap.put(0x1F984, R.drawable.em_1f984);
        otherEmojiMap.put(0x1F9C0, R.drawable.em_1f9c0);
        // These keys are below 0x10000 and follow the larger ones in put order. Because
        // SparseIntArray sorts on insert, this order does not affect lookups. Each of these code
        // points is a single char, so Character.charCount gives 1 and a span covers just [i, i +
        // 1).
        otherEmojiMap.put(0x203C, R.drawable.em_203c);
        otherEmojiMap.put(0x2049, R.drawable.em_2049);
        otherEmojiMap.put(0x2122, R.drawable.em_2122);
        otherEmojiMap.put(0x2139, R.drawable.em_2139);
        otherEmojiMap.put(0x2194, R.drawable.em_2194);
        otherEmojiMap.put(0x2195, R.drawable.em_2195);
        otherEmojiMap.put(0x2196, R.drawable.em_2196);
        otherEmojiMap.put(0x2197, R.drawable.em_2197);
        otherEmojiMap.put(0x2198, R.drawable.em_2198);
        otherEmojiMap.put(0x2199, R.drawable.em_2199);
        otherEmojiMap.put(0x21A9, R.drawable.em_21a9);
        otherEmojiMap.put(0x21AA, R.drawable.em_21aa);
        otherEmojiMap.put(0x231A, R.drawable.em_231a);
        otherEmojiMap.put(0x231B, R.drawable.em_231b);
        otherEmojiMap.put(0x2328, R.drawable.em_2328);
        otherEmojiMap.put(0x2388, R.drawable.em_2388);
        otherEmojiMap.put(0x23CF, R.drawable.em_23cf);
        otherEmojiMap.put(0x23E9, R.drawable.em_23e9);
        otherEmojiMap.put(0x23EA, R.drawable.em_23ea);
        otherEmojiMap.put(0x23EB, R.drawable.em_23eb);
        otherEmojiMap.put(0x23EC, R.drawable.em_23ec);
        otherEmojiMap.put(0x23ED, R.drawable.em_23ed);
        otherEmojiMap.put(0x23EE, R.drawable.em_23ee);
        otherEmojiMap.put(0x23EF, R.drawable.em_23ef);
        otherEmojiMap.put(0x23F0, R.drawable.em_23f0);
        otherEmojiMap.put(0x23F1, R.drawable.em_23f1);
        otherEmojiMap.put(0x23F2, R.drawable.em_23f2);
        otherEmojiMap.put(0x23F3, R.drawable.em_23f3);
        otherEmojiMap.put(0x23F8, R.drawable.em_23f8);
        otherEmojiMap.put(0x23F9, R.drawable.em_23f9);
        otherEmojiMap.put(0x23FA, R.drawable.em_23fa);
        otherEmojiMap.put(0x24C2, R.drawable.em_24c2);
        otherEmojiMap.put(0x25AA, R.drawable.em_25aa);
        otherEmojiMap.put(0x25AB, R.drawable.em_25ab);
        otherEmojiMap.put(0x25B6, R.drawable.em_25b6);
        otherEmojiMap.put(0x25C0, R.drawable.em_25c0);
        otherEmojiMap.put(0x25FB, R.drawable.em_25fb);
        otherEmojiMap.put(0x25FC, R.drawable.em_25fc);
        otherEmojiMap.put(0x25FD, R.drawable.em_25fd);
        otherEmojiMap.put(0x25FE, R.drawable.em_25fe);
        // 0x2600 & 0x1F100 = 0x2000. No key below 0x10000 can have bit 0x10000 set, so none of
        // these can pass the flag test, and they are always looked up directly here.
        otherEmojiMap.put(0x2600, R.drawable.em_2600);
        otherEmojiMap.put(0x2601, R.drawable.em_2601);
        otherEmojiMap.put(0x2602, R.drawable.em_2602);
        otherEmojiMap.put(0x2603, R.drawable.em_2603);
        otherEmojiMap.put(0x2604, R.drawable.em_2604);
        otherEmojiMap.put(0x260E, R.drawable.em_260e);
        otherEmojiMap.put(0x2611, R.drawable.em_2611);
        otherEmojiMap.put(0x2614, R.drawable.em_2614);
        otherEmojiMap.put(0x2615, R.drawable.em_2615);
        otherEmojiMap.put(0x2618, R.drawable.em_2618);
        otherEmojiMap.put(0x261D, R.drawable.em_261d);
        otherEmojiMap.put(0x2620, R.drawable.em_2620);
        otherEmojiMap.put(0x2622, R.drawable.em_2622);
        otherEmojiMap.put(0x2623, R.drawable.em_2623);
        otherEmojiMap.put(0x2626, R.drawable.em_2626);
        otherEmojiMap.put(0x262A, R.drawable.em_262a);
        otherEmojiMap.put(0x262E, R.drawable.em_262e);
        otherEmojiMap.put(0x262F, R.drawable.em_262f);
        otherEmojiMap.put(0x2638, R.drawable.em_2638);
        otherEmojiMap.put(0x2639, R.drawable.em_2639);
        otherEmojiMap.put(0x263A, R.drawable.em_263a);
        otherEmojiMap.put(0x2648, R.drawable.em_2648);
        otherEmojiMap.put(0x2649, R.drawable.em_2649);
        otherEmojiMap.put(0x264A, R.drawable.em_264a);
        otherEmojiMap.put(0x264B, R.drawable.em_264b);
        otherEmojiMap.put(0x264C, R.drawable.em_264c);
        otherEmojiMap.put(0x264D, R.drawable.em_264d);
        otherEmojiMap.put(0x264E, R.drawable.em_264e);
        otherEmojiMap.put(0x264F, R.drawable.em_264f);
        otherEmojiMap.put(0x2650, R.drawable.em_2650);
        otherEmojiMap.put(0x2651, R.drawable.em_2651);
        otherEmojiMap.put(0x2652, R.drawable.em_2652);
        otherEmojiMap.put(0x2653, R.drawable.em_2653);
        otherEmojiMap.put(0x2660, R.drawable.em_2660);
        otherEmojiMap.put(0x2663, R.drawable.em_2663);
        otherEmojiMap.put(0x2665, R.drawable.em_2665);
        otherEmojiMap.put(0x2666, R.drawable.em_2666);
        otherEmojiMap.put(0x2668, R.drawable.em_2668);
        otherEmojiMap.put(0x267B, R.drawable.em_267b);
        otherEmojiMap.put(0x267F, R.drawable.em_267f);
        otherEmojiMap.put(0x2692, R.drawable.em_2692);
        otherEmojiMap.put(0x2693, R.drawable.em_2693);
        otherEmojiMap.put(0x2694, R.drawable.em_2694);
        otherEmojiMap.put(0x2696, R.drawable.em_2696);
        otherEmojiMap.put(0x2697, R.drawable.em_2697);
        otherEmojiMap.put(0x2699, R.drawable.em_2699);
        otherEmojiMap.put(0x269B, R.drawable.em_269b);
        otherEmojiMap.put(0x269C, R.drawable.em_269c);
        otherEmojiMap.put(0x26A0, R.drawable.em_26a0);
        otherEmojiMap.put(0x26A1, R.drawable.em_26a1);
        otherEmojiMap.put(0x26AA, R.drawable.em_26aa);
        otherEmojiMap.put(0x26AB, R.drawable.em_26ab);
        otherEmojiMap.put(0x26B0, R.drawable.em_26b0);
        otherEmojiMap.put(0x26B1, R.drawable.em_26b1);
        otherEmojiMap.put(0x26BD, R.drawable.em_26bd);
        otherEmojiMap.put(0x26BE, R.drawable.em_26be);
        otherEmojiMap.put(0x26C4, R.drawable.em_26c4);
        otherEmojiMap.put(0x26C5, R.drawable.em_26c5);
        otherEmojiMap.put(0x26C8, R.drawable.em_26c8);
        otherEmojiMap.put(0x26CE, R.drawable.em_26ce);
        otherEmojiMap.put(0x26CF, R.drawable.em_26cf);
        otherEmojiMap.put(0x26D1, R.drawable.em_26d1);
        otherEmojiMap.put(0x26D3, R.drawable.em_26d3);
        otherEmojiMap.put(0x26D4, R.drawable.em_26d4);
        otherEmojiMap.put(0x26E9, R.drawable.em_26e9);
        otherEmojiMap.put(0x26EA, R.drawable.em_26ea);
        otherEmojiMap.put(0x26F0, R.drawable.em_26f0);
        otherEmojiMap.put(0x26F1, R.drawable.em_26f1);
        otherEmojiMap.put(0x26F2, R.drawable.em_26f2);
        otherEmojiMap.put(0x26F3, R.drawable.em_26f3);
        otherEmojiMap.put(0x26F4, R.drawable.em_26f4);
        otherEmojiMap.put(0x26F5, R.drawable.em_26f5);
        otherEmojiMap.put(0x26F7, R.drawable.em_26f7);
        otherEmojiMap.put(0x26F8, R.drawable.em_26f8);
        otherEmojiMap.put(0x26F9, R.drawable.em_26f9);
        otherEmojiMap.put(0x26FA, R.drawable.em_26fa);
        otherEmojiMap.put(0x26FD, R.drawable.em_26fd);
        otherEmojiMap.put(0x2702, R.drawable.em_2702);
        otherEmojiMap.put(0x2705, R.drawable.em_2705);
        otherEmojiMap.put(0x2708, R.drawable.em_2708);
        otherEmojiMap.put(0x2709, R.drawable.em_2709);
        otherEmojiMap.put(0x270A, R.drawable.em_270a);
        otherEmojiMap.put(0x270B, R.drawable.em_270b);
        otherEmojiMap.put(0x270C, R.drawable.em_270c);
        otherEmojiMap.put(0x270D, R.drawable.em_270d);
        otherEmojiMap.put(0x270F, R.drawable.em_270f);
        otherEmojiMap.put(0x2712, R.drawable.em_2712);
        otherEmojiMap.put(0x2714, R.drawable.em_2714);
        otherEmojiMap.put(0x2716, R.drawable.em_2716);
        otherEmojiMap.put(0x271D, R.drawable.em_271d);
        otherEmojiMap.put(0x2721, R.drawable.em_2721);
        otherEmojiMap.put(0x2728, R.drawable.em_2728);
        otherEmojiMap.put(0x2733, R.drawable.em_2733);
        otherEmojiMap.put(0x2734, R.drawable.em_2734);
        otherEmojiMap.put(0x2744, R.drawable.em_2744);
        otherEmojiMap.put(0x2747, R.drawable.em_2747);
        otherEmojiMap.put(0x274C, R.drawable.em_274c);
        otherEmojiMap.put(0x274E, R.drawable.em_274e);
        otherEmojiMap.put(0x2753, R.drawable.em_2753);
        otherEmojiMap.put(0x2754, R.drawable.em_2754);
        otherEmojiMap.put(0x2755, R.drawable.em_2755);
        otherEmojiMap.put(0x2757, R.drawable.em_2757);
        otherEmojiMap.put(0x2763, R.drawable.em_2763);
        otherEmojiMap.put(0x2764, R.drawable.em_2764);
        otherEmojiMap.put(0x2795, R.drawable.em_2795);
        otherEmojiMap.put(0x2796, R.drawable.em_2796);
        otherEmojiMap.put(0x2797, R.drawable.em_2797);
        otherEmojiMap.put(0x27A1, R.drawable.em_27a1);
        otherEmojiMap.put(0x27B0, R.drawable.em_27b0);
        otherEmojiMap.put(0x27BF, R.drawable.em_27bf);
        otherEmojiMap.put(0x2934, R.drawable.em_2934);
        otherEmojiMap.put(0x2935, R.drawable.em_2935);
        otherEmojiMap.put(0x2B05, R.drawable.em_2b05);
        otherEmojiMap.put(0x2B06, R.drawable.em_2b06);
        otherEmojiMap.put(0x2B07, R.drawable.em_2b07);
        otherEmojiMap.put(0x2B1B, R.drawable.em_2b1b);
        otherEmojiMap.put(0x2B1C, R.drawable.em_2b1c);
        otherEmojiMap.put(0x2B50, R.drawable.em_2b50);
        otherEmojiMap.put(0x2B55, R.drawable.em_2b55);
        // 0x00A9 and 0x00AE are not keys in this table; getEmoji and processEmojiChar map them in
        // their switch statements instead.
        otherEmojiMap.put(0x3030, R.drawable.em_3030);
        otherEmojiMap.put(0x303D, R.drawable.em_303d);
        otherEmojiMap.put(0x3297, R.drawable.em_3297);
        otherEmojiMap.put(0x3299, R.drawable.em_3299);

    }

    /**
     * Returns the drawable id for the code point cu followed by cun, or 0 when there is none. cun
     * is consulted only by the flag test and the keycap cases. For example, getEmoji(0x23, 0x20E3)
     * returns em_char_0023_20e3, while getEmoji(0x23, 0x41) returns 0.
     */
    static int getEmoji(int cu, int cun) {
        // two regional indicators form a national flag
        if ((cu & 0x1F100) == 127232 && (cun & 0x1F100) == 127232) {
            // 127232 in the test above equals 0x1F100, so the test asks whether each of cu and cun
            // contains every bit of 0x1F100, which holds for U+1F1E6 to U+1F1FF. Worked case:
            // getEmoji(0x1F1E9, 0x1F1EA) gives (0xE9 << 8) | 0xEA = 0xE9EA.
            int flags = ((cu & 0xff) << 8) | (cun & 0xff);
            // When both code points pass the mask, the answer comes from flagsEmojiMap alone: a
            // missing pair returns 0 here without trying otherEmojiMap.
            return flagsEmojiMap.get(flags);
        }
        // The keycap bases need cun to be 0x20E3 and otherwise return 0. 0x00A9 and 0x00AE return
        // their image without looking at cun, and every other cu goes to the single-code-point
        // table.
        switch (cu) {
            case 0x0023:
                return cun == 0x20E3 ? R.drawable.em_char_0023_20e3 : 0;
            case 0x002A:
                return cun == 0x20E3 ? R.drawable.em_char_002a_20e3 : 0;
            case 0x00A9:
                return R.drawable.em_char_00a9;
            case 0x00AE:
                return R.drawable.em_char_00ae;
            case 0x0030:
                return cun == 0x20E3 ? R.drawable.em_char_0030_20e3 : 0;
            case 0x0031:
                return cun == 0x20E3 ? R.drawable.em_char_0031_20e3 : 0;
            case 0x0032:
                return cun == 0x20E3 ? R.drawable.em_char_0032_20e3 : 0;
            case 0x0033:
                return cun == 0x20E3 ? R.drawable.em_char_0033_20e3 : 0;
            case 0x0034:
                return cun == 0x20E3 ? R.drawable.em_char_0034_20e3 : 0;
            case 0x0035:
                return cun == 0x20E3 ? R.drawable.em_char_0035_20e3 : 0;
            case 0x0036:
                return cun == 0x20E3 ? R.drawable.em_char_0036_20e3 : 0;
            case 0x0037:
                return cun == 0x20E3 ? R.drawable.em_char_0037_20e3 : 0;
            case 0x0038:
                return cun == 0x20E3 ? R.drawable.em_char_0038_20e3 : 0;
            case 0x0039:
                return cun == 0x20E3 ? R.drawable.em_char_0039_20e3 : 0;
            default:
                // This covers every cu outside the cases above, including a flag-range cu whose
                // cun failed the mask. cun plays no part here, and get returns 0 for an unmapped
                // code point.
                return otherEmojiMap.get(cu);
        }
    }


    /**
     * Result passed from a helper back to processEmoji. skip is the number of chars the helper
     * covered starting at i, where 0 means it made no decision and the caller must handle the
     * position. unicode is the code point already read at i + skip, or -1 when nothing was read
     * ahead. Each call creates its own instance.
     */
    private static class EmojiProcResult {
        /**
         * 0 tells processEmoji to fall back to the single-code-point lookup; processEmojiChar
         * overwrites it with 1 or 2 before returning.
         */
        public int skip = 0;
        /**
         * -1 cannot collide with a real code point, since code points are never negative, so it
         * safely means "read the next code point yourself".
         */
        public int unicode = -1;

        public EmojiProcResult() {

        }

        /**
         * Sets both fields in one step; the meaning of each value is the same as for the field
         * defaults above.
         */
        public EmojiProcResult(int skip, int unicode) {
            this.skip = skip;
            this.unicode = unicode;
        }
    }


    /**
     * Handles a code point ci found at index i of text with length t, for the keycap bases and the
     * two single-char symbols in the switch. It sets a span when the base is followed by 0x20E3,
     * or for a symbol that needs no partner. The result's skip is 1 or 2; unicode holds the next
     * code point when it was read but not used.
     */
    private static EmojiProcResult processEmojiChar(Context context, Spannable spannable, int ci, int i, int t, int emoji_size, int emoji_offset) {
        EmojiProcResult result = new EmojiProcResult();
        // 0 means ci is not one of the characters this method handles, so no span will be set.
        int emojiId = 0;
        // true for characters that only become an emoji when followed by the keycap mark U+20E3
        boolean hasNext = false;
        // Maps '#', '*' and '0' to '9' (0x23, 0x2A, 0x30 to 0x39) to keycap images that need a
        // following 0x20E3, and 0x00A9 and 0x00AE to images that stand alone. Any other ci leaves
        // emojiId at 0.
        switch (ci) {
            case 0x0023:
                emojiId = R.drawable.em_char_0023_20e3;
                hasNext = true;
                break;
            case 0x002A:
                emojiId = R.drawable.em_char_002a_20e3;
                hasNext = true;
                break;
            // hasNext stays false for this case and the next one, so the image is set on this
            // single char without checking what follows.
            case 0x00A9:
                emojiId = R.drawable.em_char_00a9;
                break;
            case 0x00AE:
                emojiId = R.drawable.em_char_00ae;
                break;
            case 0x0030:
                emojiId = R.drawable.em_char_0030_20e3;
                hasNext = true;
                break;
            case 0x0031:
                emojiId = R.drawable.em_char_0031_20e3;
                hasNext = true;
                break;
            case 0x0032:
                emojiId = R.drawable.em_char_0032_20e3;
                hasNext = true;
                break;
            case 0x0033:
                emojiId = R.drawable.em_char_0033_20e3;
                hasNext = true;
                break;
            case 0x0034:
                emojiId = R.drawable.em_char_0034_20e3;
                hasNext = true;
                break;
            case 0x0035:
                emojiId = R.drawable.em_char_0035_20e3;
                hasNext = true;
                break;
            case 0x0036:
                emojiId = R.drawable.em_char_0036_20e3;
                hasNext = true;
                break;
            case 0x0037:
                emojiId = R.drawable.em_char_0037_20e3;
                hasNext = true;
                break;
            case 0x0038:
                emojiId = R.drawable.em_char_0038_20e3;
                hasNext = true;
                break;
            case 0x0039:
                emojiId = R.drawable.em_char_0039_20e3;
                hasNext = true;
                break;
        }

        // spanId is the drawable that will actually be set; it stays 0 when a keycap base is not
        // followed by 0x20E3.
        int spanId = 0;
        // ci is a single char in each case of the switch above, so covering just ci means
        // advancing by 1.
        int skip = 1;
        if (emojiId != 0 && hasNext) {
            // The bound check keeps codePointAt from being called past the end of the text, where
            // it would throw.
            if (i + 1 < t) {
                // ci takes one char, so index i + 1 is the char right after it; reading it as a
                // code point keeps a following surrogate pair whole.
                int nci = Character.codePointAt(spannable, i + 1);
                if (nci != 0x20E3) {
                    // Not a keycap: no span is set, and skip stays 1, so nci is exactly the code
                    // point at the caller's next position and can be reused there.
                    result.unicode = nci;
                } else {
                    // Character.charCount(0x20E3) is 1, so skip becomes 2 and the span covers both
                    // the base and the mark. For example, "5" followed by U+20E3 at index 4 gets a
                    // span over [4, 6).
                    skip = 1 + Character.charCount(nci);
                    spanId = emojiId;
                }
            } else {
                // With no char after the base, the keycap image is set on the base alone.
                spanId = emojiId;
            }
        } else {
            // For the symbols without hasNext this sets their image; for a ci outside the switch,
            // emojiId is 0 and nothing is set.
            spanId = emojiId;
        }

        if (spanId != 0) {
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text that is later inserted at either edge of [i, i +
            // skip) out of the span.
            spannable.setSpan(new EmojiSpan(context, spanId, emoji_size, emoji_offset), i, i + skip, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        result.skip = skip;
        return result;
    }

    /**
     * Checks whether ci at index i and the next code point form a listed flag pair, and if so sets
     * one span over both. It returns skip 0 when there is no match, leaving the position to the
     * caller. When the second code point was read, it is returned in unicode even on a miss.
     */
    private static EmojiProcResult processEmojiFlag(Context context, Spannable spannable, int ci, int i, int t, int emoji_size, int emoji_offset) {
        EmojiProcResult result = new EmojiProcResult();
        // 2 for a supplementary code point such as U+1F1E6, 1 for a char below 0x10000. This is
        // also the offset where the second code point starts.
        int advanceI = Character.charCount(ci);
        // 127232 is 0x1F100; a code point missing any of its bits is not a candidate, and the
        // default result (skip 0, unicode -1) is returned.
        if ((ci & 0x1F100) != 127232) {
            return result;
        }
        // No room for a second code point. For example, with i = 0, t = 2 and a two-char ci, 2 <=
        // 2 holds, so the method returns skip 0.
        if (t <= i + advanceI) {
            return result;
        }
        int cun = Character.codePointAt(spannable, i + advanceI);
        // Recorded before the second check so that, on any miss below, the caller reuses cun as
        // the code point at i + advanceI instead of reading it again.
        result.unicode = cun;
        // A second code point outside the mask cannot form a key; skip stays 0 and the caller
        // handles ci alone.
        if ((cun & 0x1F100) != 127232) {
            return result;
        }
        // Same key as in getEmoji; for example, U+1F1EA then U+1F1F8 gives 0xEAF8, which has an
        // entry.
        int flags = ((ci & 0xff) << 8) | (cun & 0xff);
        int drawableRes = flagsEmojiMap.get(flags);
        // get returns 0 for a missing key, and the flag keys are all below 0x10000, so a value > 0
        // means a listed pair.
        if (drawableRes > 0) {
            // cun now lies inside the span, so it must not be reused; -1 makes the caller read the
            // code point that follows the pair.
            result.unicode = -1;
            // For two supplementary code points this is 2 + 2 = 4 chars, and the span set next
            // covers [i, i + 4).
            result.skip = advanceI + Character.charCount(cun);
            spannable.setSpan(new EmojiSpan(context, drawableRes, emoji_size, emoji_offset), i, result.skip + i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }

    /**
     * Adds an image span over each recognised emoji in spannable, in place. The text itself is
     * left unchanged, and emoji_size and emoji_offset are passed unchanged to each EmojiSpan.
     * Existing spans are not inspected or removed, so calling this twice on the same text adds a
     * second span over each emoji. Empty text does nothing.
     */
    public static void processEmoji(Context context, Spannable spannable, int emoji_size, int emoji_offset) {
        // Read once: setSpan does not change the text length, so t stays valid for the whole loop.
        int t = spannable.length();
        // ci holds the code point at i, or -1 when it has not been read yet; it starts at -1 so
        // that the first pass reads index 0.
        int ci = -1;
        int i = 0;
        while (i < t) {
            if (ci == -1) {
                ci = Character.codePointAt(spannable, i);
            }

            // code point already read ahead by the helpers, or -1
            int nextCi;
            int advanceI;
            // ASCII code points go to the keycap helper only when another char follows; an ASCII
            // char in the last position goes down the other branch, where it simply finds no entry
            // in the table.
            if (ci <= 127 && i + 1 < t) {
                EmojiProcResult result = processEmojiChar(context, spannable, ci, i, t, emoji_size, emoji_offset);
                nextCi = result.unicode;
                advanceI = result.skip;
            } else {
                // Non-ASCII code points, and a final ASCII char, go through the flag check first;
                // skip 0 from it means no flag span was set.
                EmojiProcResult result = processEmojiFlag(context, spannable, ci, i, t, emoji_size, emoji_offset);
                nextCi = result.unicode;
                advanceI = result.skip;
                if (advanceI == 0) {
                    // The single-code-point lookup runs only after the flag helper declined, so a
                    // flag-range code point with no partner is still looked up here.
                    int drawableRes = otherEmojiMap.get(ci);
                    // Advancing by the size of ci lands on the index where processEmojiFlag read
                    // cun, which keeps nextCi aligned with the new i.
                    advanceI = Character.charCount(ci);
                    if (drawableRes > 0) {
                        spannable.setSpan(new EmojiSpan(context, drawableRes, emoji_size, emoji_offset), i, i + advanceI, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }

            // Every branch advances by at least 1 (skip is 1 or 2 from processEmojiChar, at least
            // 1 from the fallback, and 4 or more for a matched flag), so the loop always ends.
            i += advanceI;
            // Loop invariant: at the top of each pass, ci is either -1 or the code point starting
            // at index i. A helper change that returns a read-ahead value not located at i + skip
            // would break this.
            ci = nextCi;
        }
    }

    // Replaces hex code points written as "(xxxx)" by the character they denote
    public static String processOldIosEmoji(String content) {
        // A null or empty string is returned as given, without building anything.
        if (TextUtils.isEmpty(content)) return content;

        // When nothing is replaced, the original string instance is returned instead of a copy
        // built from the builder.
        boolean changed = false;
        // A SpannableStringBuilder allows the parenthesised text to be replaced in place while the
        // scan goes on, with the text shrinking at each replacement.
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        // t is refreshed after every replacement, since each one shortens the text by the number
        // of chars removed.
        int t = content.length();
        for (int i = 0; i < t; ++i) {
            // 40 is '('. Only positions holding this char start a code; every other char is passed
            // over one at a time.
            if (builder.charAt(i) == 40) {// (
                // Counts the chars read after '(', including a closing ')' when one is found; it
                // sets both the end of the replaced range and how far the scan skips.
                int consumed = 0;
                // Holds the hex digits read so far as a number, shifted left by 4 for each new
                // digit.
                int unicode = 0;
                // j runs from 1 to 8, so at most eight chars after '(' are read; a closing ')' is
                // therefore found only if it comes within those eight.
                for (int j = 1; j < 9; ++j) {
                    // At the end of the text the loop stops, and the digits read so far are still
                    // used below.
                    if ((i + j) >= t) {
                        break;
                    }
                    int c = builder.charAt(i + j);
                    // 41 is ')'. It is counted so that it is removed together with the digits,
                    // then reading stops.
                    if (c == 41) {// )
                        consumed++;
                        break;
                    }
                    if (c >= 48 && c <= 57) {
                        // 48 to 57 are '0' to '9'. Worked case: for "(1f600)", the digits give
                        // 0x1, 0x1f, 0x1f6, 0x1f60 and then 0x1f600.
                        unicode = (unicode << 4) + c - 48;
                    } else if (c >= 97 && c <= 102) {
                        // 97 to 102 are 'a' to 'f', worth 10 to 15. Plain words made only of these
                        // letters also match, so "(bad)" yields the code point 0xBAD.
                        unicode = (unicode << 4) + 10 + c - 97;
                    } else if (c >= 65 && c <= 70) {
                        // 65 to 70 are 'A' to 'F', so upper and lower case hex both work and can
                        // be mixed, as in "(1F60a)".
                        unicode = (unicode << 4) + 10 + c - 65;
                    } else {
                        // Any other char means this is not a code: unicode is reset to 0, so
                        // nothing is replaced, and consumed still counts the digits already read,
                        // which the scan then skips.
                        unicode = 0;
                        break;
                    }
                    consumed++;
                }

                // Zero, whether from "()", "(0)" or a rejected code, is never replaced. A negative
                // value also fails this test: eight hex digits can overflow the int, for example
                // "(ffffffff" gives -1.
                if (unicode > 0) {
                    // Character.toChars throws IllegalArgumentException for a value above
                    // 0x10FFFF, such as "(110000)"; the catch below keeps one bad code from
                    // stopping the scan.
                    try {
                        // A closing ')' is not required: "(263a" at the very end of the text is
                        // replaced by U+263A. For "(1f600)" at index i, consumed is 6, so the
                        // range [i, i + 7) is replaced by the two chars of U+1F600.
                        builder.replace(i, i + consumed + 1, new String(Character.toChars(unicode)));
                        // Resets consumed to the new character's length minus one, so that i +=
                        // consumed plus the loop's ++i lands just after the inserted char or
                        // surrogate pair.
                        consumed = Character.charCount(unicode) - 1;
                        t = builder.length();
                        // Marks that at least one replacement happened, so the builder's text is
                        // returned instead of the original string.
                        changed = true;
                    } catch (Exception ex) {
                        // On failure the text is left as it was, and consumed keeps its count, so
                        // the scan resumes after the chars it has already read.
                        WLog.debug(ex.getMessage());
                    }
                }
                // Skips the chars already handled, so a '(' inside a replaced code or a rejected
                // code is not scanned a second time.
                i += consumed;
            }
        }

        // The original instance when nothing changed, otherwise a new String built from the edited
        // text.
        return changed ? builder.toString() : content;
    }
}
