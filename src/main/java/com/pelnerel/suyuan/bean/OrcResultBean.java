package com.pelnerel.suyuan.bean;

import java.util.List;

/**
 * The answer of general text recognition: the words found, one entry a line.
 */
public class OrcResultBean {

    private List<WordsResult> words_result;

    public List<WordsResult> getWords_result() {
        return words_result;
    }

    public static class WordsResult {
        private String words;

        public String getWords() {
            return words;
        }
    }
}
