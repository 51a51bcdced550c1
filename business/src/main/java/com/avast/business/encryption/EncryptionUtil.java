/*
 * Computes an HMAC-SHA256 tag for a byte array or a UTF-8 string, keyed by the UTF-8 bytes of a
 * secret string, and rethrows checked crypto and encoding exceptions as BusinessConsoleException.
 */
package com.avast.business.encryption;

import com.avast.business.exception.BusinessConsoleException;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Utils to encrypt data
 */
public class EncryptionUtil {

    public final static String HMAC_256_ALG = "HmacSHA256";
    private final static String CHARSET = "UTF-8";

    public static byte[] hmacSHA256(byte[] toEncrypt, String secret){
        try {
            // A new Mac is created on each call, so no instance is shared between callers.
            Mac hmacSHA256 = Mac.getInstance(HMAC_256_ALG);
            SecretKeySpec secretKeySpec = new SecretKeySpec(secret.getBytes(CHARSET), HMAC_256_ALG);
            hmacSHA256.init(secretKeySpec);

            // Returns a 32-byte tag.
            return hmacSHA256.doFinal(toEncrypt);
        } catch (NoSuchAlgorithmException | InvalidKeyException | UnsupportedEncodingException e) {
            throw new BusinessConsoleException("Unable to generate hmac.", e);
        }
    }

    public static byte[] hmacSHA256(String toEncrypt, String secret){
        try {
            // Encodes with the same charset, so a string and its UTF-8 bytes give the same tag.
            return hmacSHA256(toEncrypt.getBytes(CHARSET), secret);
        }  catch (UnsupportedEncodingException e) {
            throw new BusinessConsoleException("Unable to encode data.", e);
        }
    }

}
