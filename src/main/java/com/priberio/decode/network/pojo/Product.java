package com.priberio.decode.network.pojo;

/**
 * 扫码上传的码信息 (old decoders), parsed from the raw code.
 */
public class Product {
    /** the text before the raw code's first '-' */
    public String id;
    /** the code's mode after the first '-': 0 溯源码, 1 防伪码 */
    public int scanMode = -1;
    /** anti-fake type */
    public String scanType;
    public String codetype;
    public String spacing;
    public String quality;
    public String checkResult;
    public String vid;
    public String cid;
    /** ResultType name */
    public String result;
    /** a CheckResult value, or null */
    public String counterfeit;
    public String location_x;
    public String location_y;
    public String location_adr;
    public String suntechkey;
    /** frames in the last second */
    public int codeCount;

    public enum ResultType {
        Normal,
        ReadFail
    }

    /**
     * In step with code.model.DecodeState.
     */
    public enum CheckResult {
        SUCCESS_0("0"),
        SUCCESS_6("6"),
        MODELERROR_01("01"),
        MODELERROR_02("02"),
        TOOBIG("7"),
        CODECOPY("8"),
        FAIL("9");

        public final String value;

        CheckResult(String value) {
            this.value = value;
        }
    }

    /**
     * In step with code.model.AntiFakeType.
     */
    public enum ScanType {
        SCAN("S");

        public final String value;

        ScanType(String value) {
            this.value = value;
        }
    }
}
