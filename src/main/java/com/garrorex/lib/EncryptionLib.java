/*
 * Encrypts and decrypts strings with AES, using the caller's key string as raw key bytes and the
 * fixed IV in _ivBytes, and carries ciphertext as Base64. Two file methods decrypt one app-private
 * file into another with AES/CBC/PKCS5Padding, in 6400-byte chunks. One takes the key and IV from
 * the caller. The other derives the key with PBKDF2 from a password and a salt read from the start
 * of the file. The string and file methods catch exceptions and report failure as an empty string
 * or false.
 */
package com.garrorex.lib;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionLib {

    private String _encryptMethod = "AES/CTR/NoPadding";
    private String _encryptType = "AES";
    private byte[] _ivBytes = "UkUjTve96NgwI84T".getBytes();

    /**
     * Replaces the transformation used by both string methods; the file methods keep their own
     * fixed one.
     */
    public void SetEncryptionMethod(String CodeString) {
        _encryptMethod = CodeString;
    }

    public String EncryptString(String Key, String ClearText) {
        try {
            // The key is the UTF-8 bytes of Key unchanged, so Key must encode to 16, 24 or 32
            // bytes for AES. Any other length throws and empty text is returned.
            SecretKeySpec key = new SecretKeySpec(Key.getBytes("UTF-8"), _encryptType);
            IvParameterSpec initVector = new IvParameterSpec(_ivBytes);

            Cipher cipher;
            cipher = Cipher.getInstance(_encryptMethod);
            cipher.init(Cipher.ENCRYPT_MODE, key, initVector);
            // With the default CTR mode and no padding, the ciphertext is exactly as long as the
            // UTF-8 plaintext. Base64.DEFAULT wraps lines, so the result can contain newlines.
            byte[] encrypted = cipher.doFinal(ClearText.getBytes("UTF-8"));
            String encryptedText = Base64.encodeToString(encrypted, Base64.DEFAULT);
            return encryptedText;
        } catch (Exception e) {
            // An empty result stands both for failure and for empty input text.
            return "";
        }
    }

    public String DecryptString(String Key, String EncryptedText) {
        try {
            SecretKeySpec key = new SecretKeySpec(Key.getBytes("UTF-8"), _encryptType);
            IvParameterSpec initVector = new IvParameterSpec(_ivBytes);

            Cipher cipher;
            cipher = Cipher.getInstance(_encryptMethod);
            cipher.init(Cipher.DECRYPT_MODE, key, initVector);
            byte[] encrypted = Base64.decode(EncryptedText, Base64.DEFAULT);
            String decryptedText = new String(cipher.doFinal(encrypted), "UTF-8");
            return decryptedText;
        } catch (Exception e) {
            return "";
        }
    }

    public boolean DecryptFile(Context Ctx, String Key, String Init,
                               String In, String Out) {

        try {

            FileInputStream in = Ctx.openFileInput(In);

            SecretKeySpec key = new SecretKeySpec(Key.getBytes(), _encryptType);
            // Init supplies the IV and must give 16 bytes. Both it and Key are converted with the
            // platform default charset.
            IvParameterSpec iv = new IvParameterSpec(Init.getBytes());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            FileOutputStream out = Ctx.openFileOutput(Out, Context.MODE_PRIVATE);
            byte[] buffer = new byte[6400];
            int read;

            // update can return null while less than a full block is buffered. doFinal then strips
            // the padding and throws on a wrong key or damaged data, which yields false.
            while ((read = in.read(buffer)) != -1) {
                byte[] update = cipher.update(buffer, 0, read);
                if (update != null) {
                    out.write(update);
                }
            }
            byte[] doFinal = cipher.doFinal();
            if (doFinal != null) {
                out.write(doFinal);
            }
            in.close();
            out.close();
            return true;
        } catch (Exception e) {
            Log.d("krg", "Encryption error " + e.getMessage());
            return false;
        }
    }

    /**
     * Expects the file to start with a salt twice the IV length, followed by CBC ciphertext made
     * with the fixed IV. The password is stretched over 10 PBKDF2 iterations into an AES key.
     */
    public boolean DecryptFileNWithSaltHeader(Context Ctx, String Key,
                               String In, String Out) {

        try {

            // The file starts with a salt header twice the IV length
            int saltSize = _ivBytes.length * 2;
            byte[] salt = new byte[saltSize];

            FileInputStream in = Ctx.openFileInput(In);
            in.read(salt, 0, saltSize);
            // If key derivation fails it returns null, key.getEncoded() below then throws, and the
            // method returns false.
            SecretKey key = getKeyFromPasswordWithSalt(Key, salt, 10);

            SecretKeySpec keySpec = new SecretKeySpec(key.getEncoded(), "AES");
            IvParameterSpec iv = new IvParameterSpec(_ivBytes);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);
            FileOutputStream out = Ctx.openFileOutput(Out, Context.MODE_PRIVATE);
            byte[] buffer = new byte[6400];
            int read;

            while ((read = in.read(buffer)) != -1) {
                byte[] update = cipher.update(buffer, 0, read);
                if (update != null) {
                    out.write(update);
                }
            }
            byte[] doFinal = cipher.doFinal();
            if (doFinal != null) {
                out.write(doFinal);
            }
            in.close();
            out.close();
            return true;
        } catch (Exception e) {
            Log.d("krg", "Encryption error " + e.getMessage());
            return false;
        }
    }

    /**
     * The salt string is turned into bytes with the platform default charset.
     */
    private SecretKey getKeyFromPasswordWithSalt(String password, String salt, int iterations) {
        return getKeyFromPasswordWithSalt(password, salt.getBytes(), iterations);
    }

    private SecretKey getKeyFromPasswordWithSalt(String password, byte[] salt, int iterations) {
        SecretKeyFactory factory;
        try {
            // 256 is the derived key length in bits, which gives an AES-256 key.
            PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt, iterations, 256);
            factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            SecretKey key = new SecretKeySpec(factory.generateSecret(keySpec).getEncoded(), "AES");
            return key;
        } catch (Exception e) {
            return null;
        }
    }
}
