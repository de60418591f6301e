package com.bradenex.xbus.util;

import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the server's answers: AES/ECB/PKCS5Padding with a 16-byte key made from the key
 * string's UTF-8 bytes, cut or padded with zeros to 16 bytes.
 */
public class AESEncryption {

    /**
     * A null key throws inside the try, so it too returns data unchanged.
     */
    public static byte[] decrypt2(byte[] data, String key) {
        try {
            // Arrays.copyOf keeps the first 16 bytes of a longer key and pads a shorter one with
            // zero bytes, e.g. a 20-byte key loses its last 4.
            byte[] keyBytes = Arrays.copyOf(key.getBytes(Charset.forName("UTF-8")), 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            // An answer that can't be decrypted is given back as it came, and fails to parse.
            return data;
        }
    }
}
