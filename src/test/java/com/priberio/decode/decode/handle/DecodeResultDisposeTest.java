package com.priberio.decode.decode.handle;

import static com.priberio.decode.DecodeTestKit.ANTI_FAKE_CODE;
import static com.priberio.decode.DecodeTestKit.SERVER_PAGE;
import static com.priberio.decode.DecodeTestKit.TRACING_CODE;
import static com.priberio.decode.DecodeTestKit.decoded;
import static com.priberio.decode.DecodeTestKit.idle;
import static org.junit.Assert.assertEquals;

import com.priberio.decode.DecodeTestKit;
import com.priberio.decode.DecodeTestKit.Heard;
import com.priberio.decode.code.model.ScanType;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.decode.ExplainSCodeManager;
import com.priberio.decode.decode.ImageDecode1;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.StandInServer;

/**
 * How a decoded code is judged before and after the server. Marking: .type.state.spacing.quality.vid.cid.dot
 * (type A1 anti-fake, S tracing; state 0 success, 9 fail).
 */
@RunWith(RobolectricTestRunner.class)
public class DecodeResultDisposeTest {

    private static final String ANTI_FAKE_PAGE = SERVER_PAGE + "PB20240002";

    private final Heard heard = new Heard();
    private final DecodeResultDispose dispose = new DecodeResultDispose();

    @Before
    public void setUp() throws Exception {
        StandInServer.ensureStarted();
        DecodeTestKit.freshDecoder();
        DecodeTestKit.listenBehindTheCheck(heard);
        // the limits an accepted licence would bring: spacing above 50 is a copy, quality up to 60 passes
        Constants.ScanInfo.MAX_SIZE = 50;
        Constants.ScanInfo.PIC_QUALITY = 60;
    }

    private void authentic(String marking) {
        dispose.codeDealWith(ImageDecode1.getInstance(), decoded(ANTI_FAKE_CODE + marking, ScanType.authenticIdentification));
        idle();
    }

    @Test
    public void copyCodeIsReportedAndItsServerAnswerIgnored() {
        authentic(".A1.0.045.0800.5.20.12");
        heard.assertHeard("priberio|0|1|" + ANTI_FAKE_PAGE);

        // Spacing 070 exceeds MAX_SIZE 50, so the scan is a copy and is reported with 10007 and no
        // product page. The repeat shows that a second scan of the same copy is reported again.
        authentic(".A1.0.070.0800.5.20.12");
        heard.assertHeard("error|10007|1|复制码");
        authentic(".A1.0.070.0800.5.20.12");
        heard.assertHeard("error|10007|1|复制码");
    }

    /**
     * With decode state 9, quality 0040 is within PIC_QUALITY 60 and still gives the page. Quality
     * 0800 with spacing 045 gives nothing, and spacing 070 is reported as a copy.
     */
    @Test
    public void failedDecodeCountsByQualityThenBySpacing() {
        authentic(".A1.9.045.0040.5.20.12");
        heard.assertHeard("priberio|0|1|" + ANTI_FAKE_PAGE);

        authentic(".A1.9.045.0800.5.20.12");
        heard.assertHeard();

        authentic(".A1.9.070.0800.5.20.12");
        heard.assertHeard("error|10007|1|复制码");
    }

    @Test
    public void whitelistedCustomerSkipsTheChecks() {
        // vid 3 with cid 107 gets the page even with a failed state and spacing 070 above the
        // limit.
        authentic(".A1.9.070.0800.3.107.12");
        heard.assertHeard("priberio|0|1|" + ANTI_FAKE_PAGE);
    }

    @Test
    public void codeOfTheOtherModeIsReported() {
        // A tracing-type marking scanned in anti-fake mode is reported as 10001 without a page.
        authentic(".S.0.045.0800.5.20.12");
        heard.assertHeard("error|10001|1|鉴伪模式扫到溯源码");

        // The reverse, an anti-fake marking in tracing mode, is also 10001 but carries the tracing
        // code's page.
        dispose.codeDealWith(ImageDecode1.getInstance(), decoded(TRACING_CODE + ".A1.0.045.0800.5.20.12", ScanType.tracing));
        idle();
        heard.assertHeard("error|10001|0|" + SERVER_PAGE + "PB20240001");
    }

    @Test
    public void explainedCodesGiveTheirMode() {
        ExplainSCodeManager explain = new ExplainSCodeManager();
        // explainScode gives 0 when marking and code agree, 1 for a tracing code with A1, 2 for an
        // anti-fake code with S, and 3 when spacing 070 makes it a copy.
        assertEquals("0", explain.explainScode(TRACING_CODE + ".S.0.045.0800.5.20.12"));
        assertEquals("1", explain.explainScode(TRACING_CODE + ".A1.0.045.0800.5.20.12"));
        assertEquals("0", explain.explainScode(ANTI_FAKE_CODE + ".A1.0.045.0800.5.20.12"));
        assertEquals("2", explain.explainScode(ANTI_FAKE_CODE + ".S.0.045.0800.5.20.12"));
        assertEquals("3", explain.explainScode(ANTI_FAKE_CODE + ".A1.0.070.0800.5.20.12"));
    }
}
