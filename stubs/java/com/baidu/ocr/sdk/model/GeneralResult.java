package com.baidu.ocr.sdk.model;

/** Stand-in for the Baidu OCR SDK's general recognition answer (see com.baidu.ocr.sdk.OCR). */
public class GeneralResult {
    private final String jsonRes;

    public GeneralResult(String jsonRes) {
        this.jsonRes = jsonRes;
    }

    /** The answer as the cloud sends it: {"words_result_num":n,"words_result":[{"words":"..."}]}. */
    public String getJsonRes() {
        return jsonRes;
    }
}
