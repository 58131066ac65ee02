/*
 * Checks the crypto helpers from outside: KeyGenerator.main must leave a key file holding a
 * serialized 24-byte array, and DES3 must turn text into different bytes that a separate DES3
 * instance turns back into the same text.
 */
package com.valmevo.central.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Arrays;

import org.junit.Test;

public class CryptoTest {

	@Test
	public void keyGeneratorWritesANewKeyFile() throws Exception {
		File file = new File("/home/appuser/keystore/A01.DAT");
		file.getParentFile().mkdirs();
		// Deleting first means the read below can only pass if main wrote the file anew.
		file.delete();
		KeyGenerator.main(new String[0]);
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
		try {
			// a DESede key is 24 bytes
			assertEquals(24, ((byte[]) in.readObject()).length);
		} finally {
			in.close();
		}
	}

	@Test
	public void des3RoundTripWithTheShippedKey() throws Exception {
		String text = "Pick up at 1 Main St.";
		DES3 des = new DES3();
		byte[] encrypted = des.encrypt(text);
		assertFalse(Arrays.equals(text.getBytes(), encrypted));
		assertEquals(text, new DES3().decrypt(encrypted));
	}
}
