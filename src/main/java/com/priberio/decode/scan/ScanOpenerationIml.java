/*
 * Turns scan-mode requests into a number, writes it to the static DecodeConstant.decodeMode and
 * passes it to the ImageDecode1 singleton. Stop, reset and screen-info calls go straight to that
 * same decoder. Because decodeMode is static, a mode set here is visible to any other code that
 * reads DecodeConstant.
 */
package com.priberio.decode.scan;

import com.priberio.decode.decode.ImageDecode1;
import com.priberio.decode.decode.constant.DecodeConstant;
import com.priberio.decode.decode.info.ScreenInfo;
import com.priberio.decode.scan.scaninterface.DecodeOperation;
import com.priberio.decode.scan.scaninterface.ScanOperation;

public class ScanOpenerationIml implements ScanOperation, DecodeOperation {

    /**
     * The decoder instance is taken once, when this object is built, and every operation below
     * acts on it.
     */
    ImageDecode1 mImageDecode = ImageDecode1.getInstance();

    @Override
    public void scanQr() {
        // The mode numbers 2, 0 and 1 match the ids that PriberioScanManage.setScanMode maps to
        // these methods.
        DecodeConstant.decodeMode = 2;
        mImageDecode.setDecodeMode(DecodeConstant.decodeMode);
    }

    @Override
    public void tracSource() {
        DecodeConstant.decodeMode = 0;
        mImageDecode.setDecodeMode(DecodeConstant.decodeMode);
    }

    @Override
    public void antiCounterfeiting() {
        DecodeConstant.decodeMode = 1;
        mImageDecode.setDecodeMode(DecodeConstant.decodeMode);
    }

    @Override
    public void stopDecode() {
        mImageDecode.stopDecode();
    }

    @Override
    public void decodeReset() {
        mImageDecode.decodeReset();
    }

    @Override
    public void setScreenInfo(ScreenInfo screenInfo) {
        mImageDecode.setScreenInfo(screenInfo);
    }
}
