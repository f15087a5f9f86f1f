/*
 * Detects and masks sensitive words with a character trie built once from an asset file. The
 * constructor puts each word into nested maps keyed by Character. checkSensitiveWord walks that
 * trie from a start index and returns the length of a match, and both public methods rely on it.
 */
package com.zeus.core.impl.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 敏感词过滤（DFA）
 */
public class SensitiveWordUtils {

    /**
     * 最小匹配规则
     */
    public static int minMatchType = 1;
    /**
     * 最大匹配规则
     */
    public static int maxMatchType = 2;

    /**
     * A String key cannot equal a Character key, so this marker sits in the same map as the child
     * nodes without clashing.
     */
    private static final String END_FLAG = "isEnd";

    /**
     * Trie root; it stays empty when the asset is missing or blank, and then nothing ever matches.
     */
    private final Map<Object, Object> mWordMap = new HashMap<>();

    /**
     * 词库：assets/zeus_sensitive_words，每行一个词
     */
    @SuppressWarnings("unchecked")
    public SensitiveWordUtils(Context context) {
        String words = FileUtils.parseAssetsFile(context, "zeus_sensitive_words");
        if (TextUtils.isEmpty(words)) {
            return;
        }
        for (String word : words.split("\n")) {
            // Trimming strips a trailing carriage return from lines that end in CRLF; a blank line
            // adds nothing.
            word = word.trim();
            Map<Object, Object> node = mWordMap;
            for (int i = 0; i < word.length(); i++) {
                Character c = word.charAt(i);
                Map<Object, Object> next = (Map<Object, Object>) node.get(c);
                if (next == null) {
                    next = new HashMap<>();
                    // New nodes start as "0" and only the last character of a word sets "1", so
                    // shared prefixes keep their earlier flags: "ab" and "abc" are both marked as
                    // ends.
                    next.put(END_FLAG, "0");
                    node.put(c, next);
                }
                node = next;
                if (i == word.length() - 1) {
                    node.put(END_FLAG, "1");
                }
            }
        }
    }

    /**
     * 是否包含敏感词
     */
    public boolean isContainsSensitiveWord(String txt, int matchType) {
        if (txt == null) {
            return false;
        }
        // Every start index is tried, so a word that begins anywhere in the text is found.
        for (int i = 0; i < txt.length(); i++) {
            if (checkSensitiveWord(txt, i, matchType) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 将敏感词的每个字符替换为replaceChar
     */
    public String replaceSensitiveWord(String txt, int matchType, String replaceChar) {
        if (txt == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < txt.length()) {
            // With the words "ab" and "abc", the text "xabcy" becomes "x***y" under the
            // longest-match type and "x**cy" under the shortest-match type, because masking
            // continues after the matched length.
            int length = checkSensitiveWord(txt, i, matchType);
            if (length > 0) {
                // replaceChar is appended once per masked character, so a string longer than one
                // character makes the result longer than the input.
                for (int j = 0; j < length; j++) {
                    sb.append(replaceChar);
                }
                i += length;
            } else {
                sb.append(txt.charAt(i));
                i++;
            }
        }
        return sb.toString();
    }

    /**
     * 从beginIndex开始匹配，返回匹配到的敏感词长度，未匹配返回0
     */
    @SuppressWarnings("unchecked")
    private int checkSensitiveWord(String txt, int beginIndex, int matchType) {
        // wordLength counts the characters walked and matchLength keeps the last one that ended a
        // word; with only "abc" in the trie, "abx" walks two characters and returns 0.
        int matchLength = 0;
        int wordLength = 0;
        Map<Object, Object> node = mWordMap;
        for (int i = beginIndex; i < txt.length(); i++) {
            // charAt's char is autoboxed to Character, so the lookup matches the keys the
            // constructor stored.
            node = (Map<Object, Object>) node.get(txt.charAt(i));
            if (node == null) {
                break;
            }
            wordLength++;
            if ("1".equals(node.get(END_FLAG))) {
                matchLength = wordLength;
                if (matchType == minMatchType) {
                    break;
                }
            }
        }
        return matchLength;
    }
}
