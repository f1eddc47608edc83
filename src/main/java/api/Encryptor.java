package api;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the fields the app sends to the account service (AES/CBC with a fixed key and IV, the
 * same the service uses to decrypt them), and encodes the bytes as hex text; decrypt reads such a
 * field back.
 */
public class Encryptor {

    private static final byte[] KEY = "VePhoneLiteKey16".getBytes();
    private static final byte[] IV = "VePhoneLiteIV-16".getBytes();

    public byte[] encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher.doFinal(text.getBytes("UTF-8"));
    }

    /** The text that encrypt and encode turned into this hex, or the fallback when it is not one. */
    public static String decrypt(String hex, String fallback) {
        try {
            // An odd-length string loses its last character. A non-hex pair, a null string or bad
            // padding throws, and the fallback is returned.
            byte[] data = new byte[hex.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            return new String(cipher.doFinal(data), "UTF-8");
        } catch (Exception e) {
            return fallback;
        }
    }

    public static String encode(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            // Masking keeps negative bytes to two digits: byte -1 gives "ff", not "ffffffff". So
            // {0x0a, -1} encodes as "0aff".
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
