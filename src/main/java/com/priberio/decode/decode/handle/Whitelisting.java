/*
 * Recognises four fixed vid/cid pairs and gives those codes their own authentication handling in
 * place of the normal checks in DecodeResultDispose. isWhiteListing tests membership, and
 * whiteListingDealWith dispatches on the cid alone, so it relies on being called only after
 * isWhiteListing returned true. The handlers then call back into the owning DecodeResultDispose to
 * submit or reset.
 */
package com.priberio.decode.decode.handle;

import com.priberio.decode.camera.configuration.CameraConfiguration;
import com.priberio.decode.code.model.AntiFakeType;
import com.priberio.decode.code.model.Code;
import com.priberio.decode.code.model.CodeDrawingInfo;
import com.priberio.decode.code.model.CrudeCode;
import com.priberio.decode.code.model.DecodeState;
import com.priberio.decode.code.model.ScanCodeState;
import com.priberio.decode.code.model.ScanType;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.utils.CodeParamsUtils;

/**
 * 白名单模块
 */
public class Whitelisting {

    /**
     * Back-reference to the owner, which creates this object and supplies netSubmit and
     * decodeReset.
     */
    private DecodeResultDispose mDecodeResultDispose;

    /**
     * Each VID/CID pair below forms one whitelist entry. Two entries share VID "1" and differ only
     * by CID.
     */
    private static final String IGNORE_VID = "1";

    private static final String IGNORE_CID = "73";

    private static final String ZLTY_IGNORE_VID = "3";

    private static final String ZLTY_IGNORE_CID = "107";

    private static final String CDYC_IGNORE_VID = "1";

    private static final String CDYC_IGNORE_CID = "75";
    private static final String CDYC_2_IGNORE_VID = "10";

    private static final String CDYC_2_IGNORE_CID = "1";

    public Whitelisting(DecodeResultDispose decodeResultDispose) {
        mDecodeResultDispose = decodeResultDispose;
    }

    /**
     * Both ids must match the same pair. Calling equals on the constants means a null id simply
     * fails to match, so a true result guarantees a non-null cid.
     */
    public boolean isWhiteListing(Code codeResponse) {
        String vid = codeResponse.getVid();
        String cid = codeResponse.getCid();
        if ((IGNORE_VID.equals(vid) && IGNORE_CID.equals(cid)) ||
                (ZLTY_IGNORE_VID.equals(vid) && ZLTY_IGNORE_CID.equals(cid)) ||
                (CDYC_IGNORE_VID.equals(vid) && CDYC_IGNORE_CID.equals(cid)) ||
                (CDYC_2_IGNORE_VID.equals(vid) && CDYC_2_IGNORE_CID.equals(cid))
        ) {
            return true;
        }
        return false;
    }


    /**
     * Switching on cid works because the four CIDs are distinct compile-time constants. Only a
     * prior true from isWhiteListing ensures the vid matches as well. An unlisted CID does
     * nothing.
     */
    public void whiteListingDealWith(CrudeCode crudeCode, CodeDrawingInfo codeDrawingInfo) {
        String cid = codeDrawingInfo.getCode().getCid();
        switch (cid) {
            case IGNORE_CID:
                yiJiaDealWith(crudeCode, codeDrawingInfo);
                break;
            case ZLTY_IGNORE_CID:
                zhongLiangDealWith(crudeCode, codeDrawingInfo);
                break;
            case CDYC_IGNORE_CID:
                chenduyinchaoDealWith(crudeCode, codeDrawingInfo);
                break;
            case CDYC_2_IGNORE_CID:
                chenduyinchaoDealWith(crudeCode, codeDrawingInfo);
                break;
            default:
                break;
        }
    }

    /**
     * Submits as NORMAL regardless of decode state, dot spacing or drawing quality.
     */
    private void chenduyinchaoDealWith(CrudeCode crudeCode, CodeDrawingInfo codeDrawingInfo) {
        mDecodeResultDispose.netSubmit(crudeCode, codeDrawingInfo, ScanType.authenticIdentification, ScanCodeState.NORMAL);

    }

    /**
     * Same as the handler above: an unconditional NORMAL submission.
     */
    private void zhongLiangDealWith(CrudeCode crudeCode, CodeDrawingInfo codeDrawingInfo) {
        mDecodeResultDispose.netSubmit(crudeCode, codeDrawingInfo, ScanType.authenticIdentification, ScanCodeState.NORMAL);
    }

    /**
     * Uses the decode-state gate of the normal path but leaves out the quality rescue and the
     * spacing copy check. SUCCESS_0 and SUCCESS_6 submit as NORMAL, and every other state resets.
     */
    private void yiJiaDealWith(CrudeCode crudeCode, CodeDrawingInfo codeDrawingInfo) {
        String type = codeDrawingInfo.getAntiFakeType();
        Code code = codeDrawingInfo.getCode();
        // Passes 2 when Camera2 is in use and 1 otherwise, matching the call in
        // DecodeResultDispose.
        CodeParamsUtils.getInstance().countCodeInfo(code.getVid(), code.getCid(), codeDrawingInfo.getDecodeState(), codeDrawingInfo.getDotSpacing(),
                codeDrawingInfo.getCodeDrawingQuality(), Constants.PhoneInfo.brand, Constants.PhoneInfo.osVersion,
                Constants.PhoneInfo.model, CameraConfiguration.isUseCamera2? 2 : 1);
        if (!AntiFakeType.SCAN.value.equals(type) || type.isEmpty()) {
            DecodeState decodeState = DecodeState.getDecodeState(codeDrawingInfo.getDecodeState());
            switch (decodeState) {
                case SUCCESS_0:
                    mDecodeResultDispose.netSubmit(crudeCode, codeDrawingInfo, ScanType.authenticIdentification, ScanCodeState.NORMAL);
                    break;
                case SUCCESS_6:
                    mDecodeResultDispose.netSubmit(crudeCode, codeDrawingInfo, ScanType.authenticIdentification, ScanCodeState.NORMAL);
                    break;
                case MODELERROR_01:
                    mDecodeResultDispose.decodeReset();
                    break;
                case MODELERROR_02:
                    mDecodeResultDispose.decodeReset();
                    break;
                case TOOBIG:
                    mDecodeResultDispose.decodeReset();
                    break;
                case CODECOPY:
                    mDecodeResultDispose.decodeReset();
                    break;
                case FAIL:
                    mDecodeResultDispose.decodeReset();
                    break;
                default:
                    mDecodeResultDispose.decodeReset();
                    break;
            }
        } else {
            // A SCAN-type code is still submitted, tagged DISCERN_SEARECH_ERROR, so a successful
            // server reply reaches the listener as SCAN_MODE_ERROR.
            mDecodeResultDispose.netSubmit(crudeCode, codeDrawingInfo, ScanType.authenticIdentification, ScanCodeState.DISCERN_SEARECH_ERROR);
        }
    }

}
