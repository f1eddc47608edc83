package api;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the fields the app sends to the account service (AES/CBC with a fixed key and IV, the
 * same the service uses to decrypt them), and encodes the bytes as hex text.
 */
public class Encryptor {

    private static final byte[] KEY = "VePhoneLiteKey16".getBytes();
    private static final byte[] IV = "VePhoneLiteIV-16".getBytes();

    public byte[] encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher.doFinal(text.getBytes("UTF-8"));
    }

    public static String encode(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
