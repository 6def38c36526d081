/*
 * Builds the WSSE UsernameToken header value that RequestRetry uses to re-authenticate a request,
 * and hashes passwords with salted, iterated SHA-512. A token reads the stored username and
 * password once, then computes its creation time, nonce and digest in that order.
 */
package com.weldato.animeopro.api;

import android.content.Context;
import android.util.Base64;

import com.weldato.animeopro.SharePreferencesManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class WSSEToken {

    private final String username;

    private final String password;

    private final String nonce;

    private final String createdAt;

    private final String digest;

    /**
     * Each token has its own formatter, because SimpleDateFormat is not thread-safe.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);

    WSSEToken(Context context) {

        this.username = SharePreferencesManager.getUsername(context);
        this.password = SharePreferencesManager.getPassword(context);
        // Order matters: generateDigest reads createdAt and nonce, so both must be set before it
        // runs.
        this.createdAt = generateTimestamp();
        this.nonce = generateNonce();
        this.digest = generateDigest();
    }

    /**
     * Writes two upper-case hex digits per byte, high nibble first, so byte 0x3C becomes "3C" and
     * 10 bytes give 20 characters.
     */
    private static String bytesToHex(byte[] bytes) {

        final char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

        char[] hexChars = new char[bytes.length * 2];

        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }

        return new String(hexChars);
    }

    private String generateDigest() {

        String digest = null;
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            // Concatenates the nonce's hex text, the creation time and the password, hashes them
            // with SHA-1 and Base64-encodes the result without line breaks. If SHA-1 is
            // unavailable, digest stays null.
            digest = Base64.encodeToString(sha1.digest((nonce + createdAt + password).getBytes()), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return digest;
    }

    private String generateNonce() {

        SecureRandom rand = new SecureRandom();
        // generateSeed draws 10 bytes from the seed source rather than from the generator's normal
        // output.
        byte[] nonce = rand.generateSeed(10);
        return bytesToHex(nonce);
    }

    private String generateTimestamp() {

        // UTC matches the literal 'Z' suffix in the pattern.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    /**
     * SHA-512 of "password{salt}", then more rounds over previous digest + salted password,
     * Base64-encoded. For "pw" and "bob" the input is "pw{bob}". A null or empty salt is left out,
     * and the result is "" if SHA-512 is unavailable.
     */
    public static String hashPassword(String salt, String password) {

        String hashPassword = "";

        try {

            if (salt != null && !"".equals(salt)) {
                password = password + "{" + salt + "}";
            }

            MessageDigest messageDigest = MessageDigest.getInstance("SHA-512");
            byte[] digest = messageDigest.digest(password.getBytes());

            // Together with the first digest above, this makes 5000 SHA-512 rounds. Each round
            // hashes the previous 64-byte digest followed by the salted password bytes.
            for (int i = 1 ; i < 5000 ; i += 1) {

                byte[] data = new byte[digest.length + password.getBytes().length];

                System.arraycopy(digest, 0, data, 0, digest.length);
                System.arraycopy(password.getBytes(), 0, data, digest.length, password.getBytes().length);

                digest = messageDigest.digest(data);
            }

            hashPassword = new String(Base64.encode(digest, Base64.NO_WRAP));

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return hashPassword;
    }

    String getWsseHeader() {

        // The header sends the nonce as Base64 of its hex text, while the digest was computed over
        // the raw hex text.
        return "UsernameToken"
                + " Username=" + '"' + username + '"'
                + ", PasswordDigest=" + '"' + digest + '"'
                + ", Nonce=" + '"' + Base64.encodeToString(nonce.getBytes(), Base64.NO_WRAP) + '"'
                + ", Created=" + '"' + createdAt + '"';
    }
}
