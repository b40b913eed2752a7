package com.pelnerel.suyuan.devices.nfc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

import java.util.Arrays;
import java.util.List;
import org.robolectric.shadows.ShadowNfcAdapter;

/**
 * Part of the NFC card stand-in: the phone's NFC service, reduced to foreground dispatch. When a
 * card is held to the phone it sends the PendingIntent that the foreground activity gave
 * enableForegroundDispatch, filled in with ACTION_TECH_DISCOVERED and EXTRA_TAG, if one of the
 * registered tech lists matches the tag. Robolectric records the resulting startActivity but does
 * not route a SINGLE_TOP start to the running activity: hand it to ActivityController.newIntent.
 */
public final class NfcFieldStandIn {
    private NfcFieldStandIn() {}

    /** A phone with NFC hardware, switched on or off; call before the app first asks for the adapter. */
    public static void install(Application app, boolean enabled) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(enabled);
    }

    /** Holds the card to the phone; false when no activity listens for it. */
    public static boolean tap(Context context, CardStandIn card) throws PendingIntent.CanceledException {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        if (adapter == null || !adapter.isEnabled()) return false;
        ShadowNfcAdapter nfc = shadowOf(adapter);
        PendingIntent pi = nfc.getIntent();
        if (nfc.getEnabledActivity() == null || pi == null) return false;
        Intent fillIn = card.techDiscoveredFillIn();
        Tag tag = fillIn.getParcelableExtra(NfcAdapter.EXTRA_TAG, Tag.class);
        if (!techListsMatch(nfc.getTechLists(), tag.getTechList())) return false;
        pi.send(context, 0, fillIn);
        return true;
    }

    static boolean techListsMatch(String[][] lists, String[] tagTechs) {
        if (lists == null) return false;
        List<String> have = Arrays.asList(tagTechs);
        for (String[] list : lists) {
            if (have.containsAll(Arrays.asList(list))) return true;
        }
        return false;
    }
}
