package com.pelnerel.suyuan.devices.nfc;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for a contactless ISO-DEP card (a device) that the NFC screens read, loaded from a
 * data file (stubs/devices/cards/*.tsv: uid, part size, AID, data objects). It answers
 * SELECT by name (00 A4 04 00: 9000 for its AID, else 6A82) and GET DATA (80 CA key P2 00) in parts:
 * 6410 = more follows (ask again with P2 = 01), 9000 = last part, 6A88 = no such object;
 * any other command 6D00. ShadowCardIsoDep finds it through the Tag's id.
 */
public final class CardStandIn {
    private static final Map<String, CardStandIn> PRESENT = new ConcurrentHashMap<>();

    private final byte[] uid;
    private final int chunk;
    private final byte[] aid;
    private final Map<Integer, byte[]> objects = new HashMap<>();
    private final Map<Integer, Integer> offsets = new HashMap<>();
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private volatile boolean removed;

    private CardStandIn(byte[] uid, int chunk, byte[] aid) {
        this.uid = uid;
        this.chunk = chunk;
        this.aid = aid;
    }

    /** Reads a card file: "#" comments, then tab-separated uid, chunk, aid and hex-key rows ("\n" in text is a new line). */
    public static CardStandIn load(File file) throws IOException {
        Map<String, String> rows = new java.util.LinkedHashMap<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] kv = line.split("\t", 2);
            rows.put(kv[0], kv.length > 1 ? kv[1].replace("\\n", "\n") : "");
        }
        CardStandIn card = new CardStandIn(fromHex(rows.remove("uid")),
                Integer.parseInt(rows.remove("chunk")), fromHex(rows.remove("aid")));
        for (Map.Entry<String, String> e : rows.entrySet()) {
            card.objects.put(Integer.parseInt(e.getKey(), 16), e.getValue().getBytes(StandardCharsets.UTF_8));
        }
        return card;
    }

    /** The text of a data object, as the card holds it. */
    public String text(int key) {
        return new String(objects.get(key), StandardCharsets.UTF_8);
    }

    /** The APDU exchange: called by the IsoDep shadow on the app's reading thread. */
    public synchronized byte[] answer(byte[] apdu) {
        received.add(hex(apdu));
        if (apdu.length >= 5 && apdu[0] == 0x00 && apdu[1] == (byte) 0xA4 && apdu[2] == 0x04) {
            byte[] name = Arrays.copyOfRange(apdu, 5, Math.min(apdu.length, 5 + (apdu[4] & 0xff)));
            return sw(Arrays.equals(name, aid) ? 0x9000 : 0x6A82);
        }
        if (apdu.length < 4 || apdu[0] != (byte) 0x80 || apdu[1] != (byte) 0xCA) return sw(0x6D00);
        int key = apdu[2] & 0xff;
        byte[] obj = objects.get(key);
        if (obj == null) return sw(0x6A88);
        int from = (apdu[3] & 0xff) == 0 ? 0 : offsets.getOrDefault(key, 0);
        int to = Math.min(obj.length, from + chunk);
        offsets.put(key, to);
        byte[] r = new byte[to - from + 2];
        System.arraycopy(obj, from, r, 0, to - from);
        int s = to < obj.length ? 0x6410 : 0x9000;
        r[r.length - 2] = (byte) (s >> 8);
        r[r.length - 1] = (byte) s;
        return r;
    }

    private static byte[] sw(int s) {
        return new byte[] {(byte) (s >> 8), (byte) s};
    }

    /** A Tag with NfcA + IsoDep techs, registered so the IsoDep shadow finds this card. */
    public Tag tag() {
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0x20);
        nfcA.putByteArray("atqa", new byte[] {0x04, 0x00});
        Bundle isoDep = new Bundle();
        isoDep.putByteArray("histbytes", new byte[] {(byte) 0x80, 0x31});
        // hidden API, public in android-all: (id, techs, extras, cookie) since API 34
        Tag tag = Tag.createMockTag(uid, new int[] {1 /* NFC_A */, 3 /* ISO_DEP */},
                new Bundle[] {nfcA, isoDep}, 0L);
        PRESENT.put(hex(uid), this);
        removed = false;
        return tag;
    }

    /** What the NFC service fills into the foreground-dispatch PendingIntent for this card. */
    public Intent techDiscoveredFillIn() {
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag())
                .putExtra(NfcAdapter.EXTRA_ID, uid.clone());
    }

    public static CardStandIn find(Tag tag) {
        return tag == null ? null : PRESENT.get(hex(tag.getId()));
    }

    /** Card taken away: the next transceive throws TagLostException. */
    public void remove() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }

    /** The APDUs received so far, in hex. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public static void removeAll() {
        PRESENT.clear();
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02X", x));
        return s.toString();
    }

    private static byte[] fromHex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }
}
