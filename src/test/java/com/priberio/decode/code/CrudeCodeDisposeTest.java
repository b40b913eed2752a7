/*
 * Checks how CrudeCodeDispose splits a raw scan into its encrypted code and its dot-separated
 * marking, and how the marking's seven fields land in a CodeDrawingInfo. fields() joins those
 * seven getters so each case is a single string comparison.
 */
package com.priberio.decode.code;

import static org.junit.Assert.assertEquals;

import com.priberio.decode.code.model.CodeDrawingInfo;
import com.priberio.decode.code.model.CrudeCode;

import org.junit.Test;

public class CrudeCodeDisposeTest {

    /**
     * A 108-character code: the 13-character prefix plus the first 95 of 100 repeated digits, so
     * the marking begins right after it.
     */
    private static final String CODE = "PB20240002-1-" + "0123456789".repeat(10).substring(0, 95);

    /**
     * Order: type, state, spacing, quality, vid, cid, dot size.
     */
    private static String fields(CodeDrawingInfo info) {
        return String.join(",", info.getAntiFakeType(), info.getDecodeState(), info.getDotSpacing(),
                info.getCodeDrawingQuality(), info.getCode().getVid(), info.getCode().getCid(), info.getDotSize());
    }

    @Test
    public void rawCodeSplitsIntoCodeAndMarking() {
        CrudeCode crude = CrudeCodeDispose.getCrudeCode(CODE + ".A1.0.045.0800.3.107.12");
        assertEquals(CODE + ".A1.0.045.0800.3.107.12", crude.getCrudeCode());
        assertEquals(CODE, crude.getEncryptionCode());
        assertEquals(".A1.0.045.0800.3.107.12", crude.getMarkingString());
        assertEquals("A1,0,045,0800,3,107,12", fields(CrudeCodeDispose.getCodeDrawingInfo(crude.getCrudeCode())));
    }

    @Test
    public void markingFieldsAreReadFromBothEnds() {
        // fields between quality and vid are skipped; an empty type stays empty
        assertEquals(",6,045,0800,1,73,9", fields(CrudeCodeDispose.getCodeDrawingInfoForMarking("..6.045.0800.X.Y.1.73.9")));
        // a short marking reads as empty fields, never null
        assertEquals("A1,0,,,,,", fields(CrudeCodeDispose.getCodeDrawingInfoForMarking(".A1.0")));
        // No dot at all means no marking, so every field reads as empty.
        assertEquals(",,,,,,", fields(CrudeCodeDispose.getCodeDrawingInfo("PB1-0-")));
    }
}
