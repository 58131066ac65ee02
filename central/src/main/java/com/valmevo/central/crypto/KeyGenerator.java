package com.valmevo.central.crypto;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class KeyGenerator {

    private void generateKey() throws NoSuchAlgorithmException,
            InvalidKeySpecException, IOException {
        
        // Generate a key.
        SecretKey key = javax.crypto.KeyGenerator.getInstance("DESede").generateKey();

        // Create a factory based on the des-ede algorithm.
        SecretKeyFactory desEdeFactory = SecretKeyFactory.getInstance("DESede");

        // Get the key material.
        DESedeKeySpec desEdeSpec = (DESedeKeySpec) desEdeFactory.getKeySpec(key, DESedeKeySpec.class);

        // Get the raw key-bytes.
        byte[] rawDesEdeKey = desEdeSpec.getKey();
        String fileName = "/home/appuser/keystore/A01.DAT";
        saveToFile( fileName, rawDesEdeKey);

        System.out.println("FINISHED!");
    }

    /**
     * saves key to a specified file
     * @param fileName
     * @param key
     * @throws IOException 
     */
    private void saveToFile(String fileName, byte[] key) throws IOException {

        // Save the key to a file.
        ObjectOutputStream oout = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(fileName)));
        try {
            oout.writeObject(key);
        } catch (Exception e) {
            throw new IOException("Unexpected error", e);
        } finally {
            oout.close();
        }
    }

    public static void main(String[] args) {

        KeyGenerator kg = new KeyGenerator();
        try {
            kg.generateKey();
        } catch (Exception e) {
            System.out.println("Opps!!!");
            System.out.println(e.getMessage());
        }
    }
}
