package com.valmevo.central.crypto;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class DES3 {

    private SecretKey key;
    private final String file_path = "com/valmevo/central/crypto/A01.DAT";
    private Cipher cipher;

    /**
     * Constructor
     *
     * @throws IOException
     * @throws NoSuchPaddingException
     * @throws NoSuchAlgorithmException
     */
    public DES3() throws IOException, NoSuchAlgorithmException, NoSuchPaddingException {
        // Load the key.
        key = readKeyFromFile(file_path);
        cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
    }

    /**
     * Method to encrypt a String using the DESede cipher
     * @param data
     * @return
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws InvalidKeyException 
     */
    public byte[] encrypt(String data) throws IllegalBlockSizeException,
            BadPaddingException, InvalidKeyException {
        // Initialise the cipher for encryption.
        cipher.init(Cipher.ENCRYPT_MODE, key);

        // Encrypt our clean data to create the crypto-text.
        return cipher.doFinal(data.getBytes());
    }

    /**
     * Method to decrypt an array of bytes using the DESede cipher
     * @param data
     * @return
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws InvalidKeyException 
     */
    public String decrypt(byte[] data) throws IllegalBlockSizeException,
            BadPaddingException, InvalidKeyException {
        // Initialize the same cipher for decryption.
        cipher.init(Cipher.DECRYPT_MODE, key);

        // Decrypt the cipher text.
        return new String(cipher.doFinal(data));
    }

    /**
     * gets the key data from a file
     * @param keyFileName
     * @return
     * @throws IOException 
     */
    private SecretKey readKeyFromFile(String keyFileName) throws IOException {

        InputStream in = this.getClass().getClassLoader().getResourceAsStream(keyFileName);
        ObjectInputStream oin = new ObjectInputStream(new BufferedInputStream(in));
        try {
            byte[] desKey = (byte[]) oin.readObject();
            return new SecretKeySpec(desKey, "DESede");
        } catch (Exception e) {
            throw new RuntimeException("Spurious serialisation error", e);
        } finally {
            oin.close();
        }
    }

    public static void main(String[] args) {

        try {
            DES3 des = new DES3();
            byte[] enc = des.encrypt("Pat is a crazy fellow!  A very, very crazy fellow.  And here is some more text to make this a very long string!");
            System.out.println("ENCRYPTED: " + enc);
            String dec = des.decrypt(enc);
            System.out.println("DECRYPTED: " + dec);
        } catch (Exception e) {
            System.out.println("EXCEPTION: " + e.getMessage());
        }
    }
}
