package cn.telvebex.gamecommunity.utility;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) with the first eight bytes of the key; ciphertext as hex text.
 */
public class DESUtils {

    /**
     * DESKeySpec uses the first 8 bytes of the UTF-8 key and throws for fewer.
     */
    private static byte[] run(int mode, byte[] data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES")
            .generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
        return cipher.doFinal(data);
    }

    public static String encryptToString(byte[] data, String key) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : run(Cipher.ENCRYPT_MODE, data, key)) {
            // Two uppercase hex digits per byte, e.g. byte -1 becomes "FF".
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * @return the plain text, or null when data can't be decrypted with key
     */
    public static String decryptToString(byte[] data, String key) {
        try {
            // data must be raw bytes, so hex text goes through hexStringToBytes first.
            return new String(run(Cipher.DECRYPT_MODE, data, key), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * An odd length drops the last digit, and a non-hex pair throws NumberFormatException. E.g.
     * "FF10" gives {-1, 16}.
     */
    public static byte[] hexStringToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
