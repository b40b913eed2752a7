/*
 * Classifies decoded code text into a CodeModel status string without sending anything. It reads
 * the scan mode, type, check result, spacing, threshold, vid and cid at the same positions as
 * ByteDecodeManager.loaddata. explainScode is the entry point; checkCodeAuthentic decides from the
 * check result and type whether a code counts as genuine, and the two feedback helpers write the
 * matching result and counterfeit values into a Product.
 */
package com.priberio.decode.decode;

import com.priberio.decode.code.CrudeCodeDispose;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.decode.constant.CheckResult;
import com.priberio.decode.decode.constant.CodeModel;
import com.priberio.decode.decode.constant.CodeType;
import com.priberio.decode.network.pojo.Product;

import java.util.Arrays;

public class ExplainSCodeManager {
    /**
     * Short or malformed text, or a non-numeric mode after '-', returns null. The offsets follow
     * the same rules as loaddata.
     */
    public String explainScode(String result) {
        // NORMAL is the default, so text without a '-' (scanmode -1) or with any mode other than 0
        // or 1 returns NORMAL, where loaddata reports a mode exception.
        String errorCode = CodeModel.NORMAL.value;
        if (result == null || result.length() == 0) return null;

        int scanmode = -1;
        String[] dashParts = result.split("-");
        if (dashParts != null) {
            if (dashParts.length > 0) {
                String id = dashParts[0];
            }
            if (dashParts.length > 1) {
                try {
                    scanmode = Integer.parseInt(dashParts[1]);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        }


        if (result.length() < CrudeCodeDispose.ENCRYPTION_CODE_LENGTH) return null;
        String markingString = result.substring(CrudeCodeDispose.ENCRYPTION_CODE_LENGTH);
        String[] markingFields = markingString.split("\\.");
        if (markingFields.length < 3) return null;
        String codeTypeStr = markingFields[1];
        String checkResult = markingFields[2];
        // For ".ab.0.120.5500.v.c.x", spacingStart is 6, so spacing reads "120" and the threshold
        // reads "5500".
        int spacingStart = codeTypeStr.length() + 1 + checkResult.length() + 1 + 1;
        if (spacingStart + 3 > markingString.length()) return null;
        String spacingChars = markingString.substring(spacingStart, spacingStart + 3);
        String spacingStr = spacingChars;
        int start = markingString.indexOf(".", spacingStart) + 1;
        int end = start + 4;
        if (spacingChars.indexOf(".") != -1) {
            spacingStr = spacingChars.split("\\.")[0];
        }
        if (end > markingString.length()) return null;
        String thresholdStr = markingString.substring(start, end);
        if (thresholdStr.indexOf(".") != -1) {
            thresholdStr = thresholdStr.split("\\.")[0];
        }
        String cid = markingFields[markingFields.length - 2];
        String vid = markingFields[markingFields.length - 3];

        // In mode 0, a non-empty type other than CodeType.SCAN maps to SEARECH_DISCERN_ERROR; SCAN
        // and an empty type map to NORMAL, as in loaddata.
        if (scanmode == 0) {//区分码

            if (codeTypeStr != null && codeTypeStr.length() > 0) {
                if (!codeTypeStr.equals(CodeType.SCAN.value)) {
                    errorCode = CodeModel.SEARECH_DISCERN_ERROR.value;

                } else {
                    errorCode = CodeModel.NORMAL.value;


                }
            } else {
                errorCode = CodeModel.NORMAL.value;
            }

        } else if (scanmode == 1) {//防伪码
            // In mode 1, ignored vid and cid pairs and spacing below MIN_SIZE are NORMAL, spacing
            // above MAX_SIZE is CODECOPY_ERROR; a SCAN type maps to DISCERN_SEARECH_ERROR.
            if (!codeTypeStr.equals(CodeType.SCAN.value)) {

                if (Arrays.asList(Constants.IGNORE_VIDS).contains(vid) && Arrays.asList
                        (Constants.IGNORE_CIDS).contains(cid)) {
                    errorCode = CodeModel.NORMAL.value;
                } else {

                    // A spacing from MIN_SIZE to MAX_SIZE or an empty spacing field leaves NORMAL;
                    // a non-numeric one returns null.
                    if (spacingStr != null && spacingStr.length() > 0) {
                        int spacing;
                        try {
                            spacing = Integer.parseInt(spacingStr);
                        } catch (NumberFormatException e) {
                            return null;
                        }
                        if (spacing < Constants.ScanInfo.MIN_SIZE) {
                            errorCode = CodeModel.NORMAL.value;
                        } else if (spacing > Constants.ScanInfo.MAX_SIZE) {
                            errorCode = CodeModel.CODECOPY_ERROR.value;
                        }
                    }

                }
            } else {
                errorCode = CodeModel.DISCERN_SEARECH_ERROR.value;
            }
        }
        return errorCode;
    }


    /**
     * A non-empty type accepts SUCCESS_0 and TOOBIG, and an empty type also accepts SUCCESS_6.
     * These values come from constant.CheckResult; unlike isCheckedCodeReal, this accepts TOOBIG
     * for any vid and cid and never accepts the MODELERROR values.
     */
    private boolean checkCodeAuthentic(String checkResult, String codeType) {
        boolean isReal = false;
        if (codeType != null && codeType.length() > 0) {
            if (checkResult.equals(CheckResult.SUCCESS_0.value) || checkResult.equals
                    (CheckResult.TOOBIG.value)) {
                isReal = true;
            } else {
                isReal = false;
            }
        } else {
            if (checkResult.equals(CheckResult.SUCCESS_0.value) || checkResult.equals
                    (CheckResult.SUCCESS_6.value) || checkResult.equals
                    (CheckResult.TOOBIG.value)) {
                isReal = true;
            } else {
                isReal = false;
            }
        }
        return isReal;
    }

    /**
     * Search-code outcome: a Normal result and no counterfeit value.
     */
    private void searchCodeFeedback(Product product) {
        product.result = Product.ResultType.Normal.name();
        product.counterfeit = null;
    }

    /**
     * Sets Normal first and switches to ReadFail with counterfeit FAIL when the code is not
     * genuine. A genuine code gets SUCCESS_0 when its check result is SUCCESS_0, and SUCCESS_6
     * otherwise.
     */
    private void discernCodeFeedback(Product product) {
        boolean isReal = checkCodeAuthentic(product.checkResult, product.codetype);
        product.result = Product.ResultType.Normal.name();
        if (isReal) {
            if (product.checkResult.equals(Product.CheckResult.SUCCESS_0.value)) {
                product.counterfeit = Product.CheckResult.SUCCESS_0.value;
            } else {
                product.counterfeit = Product.CheckResult.SUCCESS_6.value;
            }
        } else {
            product.result = Product.ResultType.ReadFail.name();
            product.counterfeit = Product.CheckResult.FAIL.value;

        }
    }
}
