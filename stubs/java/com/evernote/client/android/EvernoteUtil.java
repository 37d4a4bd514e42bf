// Stand-in for the note service Android SDK's EvernoteUtil.
package com.evernote.client.android;

import com.evernote.edam.type.Resource;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helpers for building note content.
 */
public final class EvernoteUtil {

    private EvernoteUtil() {
    }

    /**
     * @param in stream to hash; read to its end, not closed
     * @return the MD5 hash of the stream's bytes
     * @throws IOException when the stream cannot be read
     */
    public static byte[] hash(InputStream in) throws IOException {
        MessageDigest digest = md5();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            digest.update(buffer, 0, read);
        }
        return digest.digest();
    }

    /**
     * @param bytes data to hash
     * @return the MD5 hash of the bytes
     */
    public static byte[] hash(byte[] bytes) {
        return md5().digest(bytes);
    }

    /**
     * @param resource a resource with its data's body hash and its mime type
     * @return the en-media tag that places the resource in a note's content
     */
    public static String createEnMediaTag(Resource resource) {
        return "<en-media hash=\"" + bytesToHex(resource.getData().getBodyHash())
                + "\" type=\"" + resource.getMime() + "\"/>";
    }

    /**
     * @param bytes bytes to write
     * @return the bytes as lower case hexadecimal text
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
