/*
 * Encrypts text with AES under a key derived from a seed and returns the result as Base64.
 */
package com.galvedex.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** AES encryption of the values the portal puts in links (key = first 16 bytes of SHA-256 of the seed). */
public class CryptoUtils {

    /**
     * Read once from the crypto.seed system property when the class loads.
     */
    public static final String keyGenerationSeed = System.getProperty("crypto.seed", "galvedex-portal-key-seed");

    public static String encrypt(String text, String seed) {
        try {
            byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8)), 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            // PKCS5 padding rounds the UTF-8 bytes up to the next multiple of 16. So 5 bytes
            // become 16 bytes of ciphertext, which Base64 turns into 24 characters.
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            // Checked cipher exceptions are wrapped as unchecked IllegalStateException.
            throw new IllegalStateException("Could not encrypt", e);
        }
    }
}
