/*
 * Encrypts and decrypts strings with a key derived from a passphrase through PBEWithMD5AndDES,
 * carrying the ciphertext as Base64 text. Both methods derive the key from the same salt and
 * iterationCount fields, which is what lets decrypt reverse encrypt. Changing either field makes
 * text encrypted earlier unreadable. Each call creates and initializes a new Cipher and stores it
 * in a field, so a field only holds the last cipher used by that method.
 */
package me.selsarel.landsdiscordbot.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class PasswordCipher {
    private Cipher encryptCipher;
    private Cipher decryptCipher;
    private byte[] salt = {0, 0, 0, 0,
            0, 0, 0, 0};
    private int iterationCount = 19;

    // Decode the incoming text and return the result
    public String decrypt(String secretKey, String encryptedText)
            throws NoSuchAlgorithmException, InvalidKeySpecException,
            NoSuchPaddingException, InvalidAlgorithmParameterException,
            InvalidKeyException, BadPaddingException,
            IllegalBlockSizeException, UnsupportedEncodingException {
        // Trimming drops surrounding whitespace, such as a trailing newline read from a file. The
        // Base64 decoder would otherwise reject it with IllegalArgumentException.
        encryptedText = encryptedText.trim();
        KeySpec keySpec = new PBEKeySpec(secretKey.toCharArray(), salt,
                iterationCount);
        SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES")
                .generateSecret(keySpec);
        AlgorithmParameterSpec paramSpec = new PBEParameterSpec(salt,
                iterationCount);
        decryptCipher = Cipher.getInstance(key.getAlgorithm());
        decryptCipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
        byte[] enc = Base64.getDecoder().decode(encryptedText);
        // A passphrase different from the one used to encrypt can surface here as
        // BadPaddingException.
        byte[] utf8 = decryptCipher.doFinal(enc);
        String charSet = "UTF-8";
        String plainStr = new String(utf8, charSet);
        return plainStr;
    }

    // Encrypt the given text and return the result in a b64 format
    public String encrypt(String secretKey, String plainText) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidAlgorithmParameterException, InvalidKeyException, UnsupportedEncodingException, BadPaddingException,
            IllegalBlockSizeException, InvalidKeySpecException {
        KeySpec keySpec = new PBEKeySpec(secretKey.toCharArray(), salt,
                iterationCount);
        SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES")
                .generateSecret(keySpec);
        AlgorithmParameterSpec paramSpec = new PBEParameterSpec(salt,
                iterationCount);
        encryptCipher = Cipher.getInstance(key.getAlgorithm());
        encryptCipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
        String charSet = "UTF-8";
        // UTF-8 is used on both sides, so non-ASCII text comes back unchanged after a round trip.
        byte[] in = plainText.getBytes(charSet);
        byte[] out = encryptCipher.doFinal(in);
        // Base64 turns the binary ciphertext into printable text, which decrypt expects as its
        // input.
        String encStr = new String(Base64.getEncoder().encode(out));
        return encStr;
    }
}
