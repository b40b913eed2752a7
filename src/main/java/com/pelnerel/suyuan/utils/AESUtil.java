/*
 * Encrypts and decrypts strings with AES in CBC mode and passes the ciphertext around as Base64
 * text. The one-argument encrypt and desEncrypt use a static key that is computed once at class
 * load, by running a constant string through the private decode. decode is a Base64-style decoder
 * with its own character table, and encode is the matching encoder. Both cipher methods build the
 * key and the IV from the same key string. They return null instead of throwing when an Exception
 * or NoSuchMethodError is raised.
 */
package com.pelnerel.suyuan.utils;

import android.util.Base64;
import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
    /**
     * Set once when the class loads, from the result of decode; no shown code reassigns it, so
     * both one-argument methods always use this value.
     */
    private static String AES_KEY = decode("lmW1N1Wne-3a/seM/M-dHI==");

    public static String encrypt(String value) {
        return encrypt(value, AES_KEY);
    }

    public static String desEncrypt(String value) {
        return desEncrypt(value, AES_KEY);
    }

    /**
     * 加密算法
     * 使用 AES-128-CBC加密模式，key需要为16位，key和iv可以一样
     */
    public static String encrypt(String value, String key) {
        try {
            // NoPadding makes the cipher reject input whose length is not a multiple of the block
            // size, which is why the plaintext is padded by hand below.
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            int blockSize = cipher.getBlockSize();

            byte[] dataBytes = value.getBytes();
            int plaintextLength = dataBytes.length;
            // Rounds the length up to the next block multiple. For example, 20 bytes with a
            // 16-byte block gives 20 + (16 - 4) = 32, while 32 stays 32 and empty input stays 0.
            if (plaintextLength % blockSize != 0) {
                plaintextLength = plaintextLength + (blockSize - (plaintextLength % blockSize));
            }

            // A new Java array is zero-filled, so the padding added after the copied bytes is all
            // zero bytes.
            byte[] plaintext = new byte[plaintextLength];
            System.arraycopy(dataBytes, 0, plaintext, 0, dataBytes.length);

            // AES needs a 16, 24 or 32 byte key, and the IV built from the same string must be
            // exactly 16 bytes. In practice the key string must therefore encode to 16 bytes, or
            // init throws and null is returned.
            SecretKeySpec keyspec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            IvParameterSpec ivspec = new IvParameterSpec(key.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);

            byte[] encrypted = cipher.doFinal(plaintext);
            // The CRLF flag wraps long output with CR LF line breaks; trim removes only the
            // trailing break, and any inner breaks stay in the result.
            return Base64.encodeToString(encrypted, Base64.CRLF).trim();
        } catch (Exception e) {
            Log.e("AESUtil", "encrypt error : " + e);
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 解密算法
     * 使用 AES-128-CBC加密模式，key需要为16位，key和iv可以一样
     */
    public static String desEncrypt(String value, String key) {
        try {
            // CRLF matches the flag used by encrypt; the decoder skips the line breaks that
            // encrypt inserted.
            byte[] encrypedBytes = Base64.decode(value, Base64.CRLF);

            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");

            SecretKeySpec keyspec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            IvParameterSpec ivspec = new IvParameterSpec(key.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);

            // A ciphertext whose length is not a multiple of 16 makes doFinal throw, and the
            // method returns null. Otherwise the result still carries encrypt's zero padding.
            byte[] original = cipher.doFinal(encrypedBytes);

            // trim removes the zero padding, because trim strips all characters up to U+0020;
            // "abc" encrypts as 16 bytes and decrypts back to "abc". It also strips spaces at
            // either end of the original text.
            return new String(original, "UTF-8").trim();
        } catch (Exception e) {

        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
        return null;
    }

    // Base64 decoding with a shuffled alphabet
    private static String decode(byte[] value) {
        try {
            byte[] data = value;
            int delength = value.length;
            // Every four input characters yield three bytes, so 24 characters give an 18-byte
            // buffer. A trailing group of fewer than four characters is skipped by the loop
            // condition.
            byte[] detemp = new byte[delength * 3 / 4];
            byte[] dePropTable = new byte[]{
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 36, 0, 13, 42, 5, 58, 21, 62, 63, 15, 38, 32, 7,
                    0, 0, 0, 0, 0, 0, 0,
                    61, 39, 35, 11, 46, 9, 56, 27, 48, 33, 52, 34, 54, 19, 44, 47, 40, 31, 4, 8, 6, 2, 29, 0, 57, 59,
                    0, 0, 0, 0, 0, 0,
                    23, 17, 12, 49, 20, 55, 50, 43, 51, 41, 25, 16, 53, 18, 26, 30, 28, 24, 3, 22, 1, 60, 45, 10, 14, 37,
                    0, 0, 0, 0, 0};
            int filepos1 = 0;

            for (int filepos2 = 0; filepos2 + 4 <= delength; filepos2 += 4) {
                int detemp0 = data[filepos2];
                int detemp1 = data[filepos2 + 1];
                int detemp2 = data[filepos2 + 2];
                int detemp3 = data[filepos2 + 3];
                // Each character byte indexes the table to get its 6-bit value; a byte beyond the
                // table's end throws, and the catch returns an empty string.
                detemp0 = dePropTable[detemp0 & 255];
                detemp1 = dePropTable[detemp1 & 255];
                detemp2 = dePropTable[detemp2 & 255];
                detemp3 = dePropTable[detemp3 & 255];
                // Packs the four 6-bit values into one 24-bit number, first character in the
                // highest bits.
                int combined = detemp0 << 18 | detemp1 << 12 | detemp2 << 6 | detemp3;
                if(combined < 0) {
                    break;
                }

                // Splits the 24 bits into three bytes, high byte first, the reverse of the packing
                // in encode.
                detemp[filepos1 + 2] = (byte)combined;
                detemp[filepos1 + 1] = (byte)(combined >> 8);
                detemp[filepos1] = (byte)(combined >> 16);
                filepos1 += 3;
            }

            // Unused buffer slots stay zero, and trim strips them. For example, 6 input bytes give
            // a 4-byte buffer whose last byte is never written.
            String result = new String(detemp, "US-ASCII");
            return result.trim();
        } catch (Exception e) {
            return "";
        }
    }

    // Base64 encoding with a shuffled alphabet
    private static String encode(String str) {
        try {
            byte[] bytes = str.getBytes();
            int determine = bytes.length;
            int index = determine % 3;
            // Full 3-byte groups give 4 characters each, and any remainder adds one more
            // 4-character group. For example, 5 bytes give remainder 2 and an 8-byte buffer.
            int outLength = determine / 3 * 4;

            byte[] detemp = new byte[index > 0 ? outLength + 4 : outLength];
            // Indexed by a 6-bit value, 0 to 63, to pick the output character; decode's table must
            // invert this one for round trips to work.
            byte[] propTable = new byte[]{88, 117, 86, 115, 83, 49, 85, 57, 84, 70, 120, 68, 99, 47, 121, 54, 108, 98, 110, 78, 101, 51, 116, 97, 114, 107, 111, 72, 113, 87, 112, 82, 56, 74, 76, 67, 45, 122, 55, 66, 81, 106, 48, 104, 79, 119, 69, 80, 73, 100, 103, 105, 75, 109, 77, 102, 71, 89, 50, 90, 118, 65, 52, 53};
            int filepos1 = 0;

            int index2;
            for(index2 = 0; index2 + 3 <= determine; index2 += 3) {
                int b0 = (bytes[index2] & 255) << 16;
                int b1 = (bytes[index2 + 1] & 255) << 8;
                int b2 = bytes[index2 + 2] & 255;
                int triple = b0 | b1 | b2;
                detemp[filepos1] = propTable[triple >> 18 & 63];
                detemp[filepos1 + 1] = propTable[triple >> 12 & 63];
                detemp[filepos1 + 2] = propTable[triple >> 6 & 63];
                detemp[filepos1 + 3] = propTable[triple & 63];
                filepos1 += 4;
            }

            // One leftover byte, for example with 4 input bytes, where the loop stops at 3. It is
            // shifted left 4 to make 12 bits, which become two characters plus two '=' (ASCII 61).
            if(determine - 1 == index2) {
                int rest = (bytes[index2] & 255) << 4;
                detemp[filepos1++] = propTable[rest >> 6 & 63];
                detemp[filepos1++] = propTable[rest & 63];
                detemp[filepos1++] = 61;
                detemp[filepos1++] = 61;
            } else if(determine - 2 == index2) {
                // Two leftover bytes are shifted into 18 bits, which become three characters plus
                // one '='.
                int rest = (bytes[index2] & 255) << 10 | (bytes[index2 + 1] & 255) << 2;
                detemp[filepos1++] = propTable[rest >> 12 & 63];
                detemp[filepos1++] = propTable[rest >> 6 & 63];
                detemp[filepos1++] = propTable[rest & 63];
                detemp[filepos1++] = 61;
            }

            String result = new String(detemp, "US-ASCII");
            result = result.trim();
            // Writes both the input and the encoded text to standard output on each call.
            System.out.println(str + "\n" + result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The string is turned into bytes with the platform default charset before decoding.
     */
    private static String decode(String str) {
        return decode(str.getBytes());
    }

}
