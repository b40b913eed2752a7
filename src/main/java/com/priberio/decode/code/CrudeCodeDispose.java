package com.priberio.decode.code;

import com.priberio.decode.code.model.Code;
import com.priberio.decode.code.model.CodeDrawingInfo;
import com.priberio.decode.code.model.CrudeCode;

/**
 * 原始码解析. The decoder's raw string is the 108-character encrypted code followed by the
 * marking string ".type.state.spacing.quality[. ...].vid.cid.dotSize", e.g.
 * ".A1.0.045.0800.3.107.12": type A1, state 0, spacing 045, quality 0800, vid 3, cid 107, dot 12.
 */
public class CrudeCodeDispose {

    /** 加密码长度 */
    public static final int ENCRYPTION_CODE_LENGTH = 108;

    public static CrudeCode getCrudeCode(String crudeCode) {
        int end = Math.min(ENCRYPTION_CODE_LENGTH, crudeCode.length());
        return new CrudeCode(crudeCode, crudeCode.substring(0, end), crudeCode.substring(end));
    }

    /**
     * Missing fields read as "" (never null).
     */
    public static CodeDrawingInfo getCodeDrawingInfoForMarking(String markingString) {
        String[] fields = markingString.split("\\.", -1);
        int n = fields.length;
        boolean full = n >= 8;
        CodeDrawingInfo codeDrawingInfo = new CodeDrawingInfo();
        codeDrawingInfo.setAntiFakeType(field(fields, 1));
        codeDrawingInfo.setDecodeState(field(fields, 2));
        codeDrawingInfo.setDotSpacing(field(fields, 3));
        codeDrawingInfo.setCodeDrawingQuality(field(fields, 4));
        codeDrawingInfo.setCode(new Code(full ? fields[n - 3] : "", full ? fields[n - 2] : ""));
        codeDrawingInfo.setDotSize(full ? fields[n - 1] : "");
        return codeDrawingInfo;
    }

    public static CodeDrawingInfo getCodeDrawingInfo(String crudeCode) {
        return getCodeDrawingInfoForMarking(getCrudeCode(crudeCode).getMarkingString());
    }

    private static String field(String[] fields, int index) {
        return index < fields.length ? fields[index] : "";
    }
}
