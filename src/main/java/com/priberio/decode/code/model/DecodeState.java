package com.priberio.decode.code.model;

/**
 * 解码状态, the check field of the marking string. Values in step with decode.constant.CheckResult
 * and Product.CheckResult.
 */
public enum DecodeState {
    SUCCESS_0("0"),
    SUCCESS_6("6"),
    MODELERROR_01("01"),
    MODELERROR_02("02"),
    TOOBIG("7"),
    CODECOPY("8"),
    FAIL("9");

    private final String value;

    DecodeState(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * The state of a check field; one that names no state is FAIL.
     */
    public static DecodeState getDecodeState(String value) {
        for (DecodeState state : values()) {
            if (state.value.equals(value)) {
                return state;
            }
        }
        return FAIL;
    }
}
