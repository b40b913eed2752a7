package com.priberio.decode.decode.constant;

/**
 * 码的处理结果; in step with code.model.ScanCodeState. CODECOPY_ERROR also marks a copy code's
 * anti-fake type, so it is none of the real types.
 */
public enum CodeModel {
    NORMAL("0"),
    SEARECH_DISCERN_ERROR("1"),
    DISCERN_SEARECH_ERROR("2"),
    CODECOPY_ERROR("3");

    public final String value;

    CodeModel(String value) {
        this.value = value;
    }
}
