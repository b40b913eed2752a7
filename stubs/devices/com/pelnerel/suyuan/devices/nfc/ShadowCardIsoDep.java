package com.pelnerel.suyuan.devices.nfc;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;

import java.io.IOException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowIsoDep;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Part of the NFC card stand-in: replaces Robolectric's ShadowIsoDep (canned answers only) and sends
 * each APDU to the CardStandIn registered for the IsoDep's Tag id (stock answers for other tags).
 * Register with @Config(shadows = ShadowCardIsoDep.class).
 */
@Implements(IsoDep.class)
public class ShadowCardIsoDep extends ShadowIsoDep {
    @RealObject private IsoDep realIsoDep;

    @Implementation
    @Override
    protected void __constructor__(Tag tag) {
        // the stock shadow skips IsoDep's constructor body; run it so the extras are read
        Shadow.invokeConstructor(IsoDep.class, realIsoDep, ClassParameter.from(Tag.class, tag));
    }

    @Implementation
    @Override
    protected byte[] transceive(byte[] data) throws IOException {
        CardStandIn card = CardStandIn.find(realIsoDep.getTag());
        if (card == null) return super.transceive(data);
        if (card.isRemoved()) throw new TagLostException("Tag was lost.");
        if (!isConnected()) throw new IOException("Not connected");
        return card.answer(data);
    }
}
