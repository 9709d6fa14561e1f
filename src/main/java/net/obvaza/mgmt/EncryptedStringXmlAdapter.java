/*
 * Stores a byte array as text in the saved XML and restores it. marshal encrypts the bytes with
 * AES in CBC mode under a fresh random IV and Base64-encodes the IV followed by the cipher text.
 * unmarshal splits and decrypts that text again. Both directions derive the same key through
 * key(), so a change to the key text, the transformation or IV_LENGTH leaves values saved earlier
 * unreadable.
 */
package net.obvaza.mgmt;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Writes a secret (the password bytes) encrypted into the saved XML and decrypts it again on
 * reading: AES with a random IV in front of the cipher text, Base64 encoded.
 */
public class EncryptedStringXmlAdapter extends XmlAdapter<String, byte[]> {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	private static SecretKeySpec key() throws Exception {
		// The key is the first 16 bytes of a SHA-256 digest of a fixed text, an AES-128 key that
		// is the same on every run.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest("net.obvaza.mgmt.settings".getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(digest, 0, 16, "AES");
	}

	@Override
	public byte[] unmarshal(String encrypted) throws Exception {
		// trim drops whitespace around the element text; fewer than 16 decoded bytes make
		// buffer.get(iv) throw.
		ByteBuffer buffer = ByteBuffer.wrap(Base64.getDecoder().decode(encrypted.trim()));
		byte[] iv = new byte[IV_LENGTH];
		buffer.get(iv);
		byte[] data = new byte[buffer.remaining()];
		buffer.get(data);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(iv));
		return cipher.doFinal(data);
	}

	@Override
	public String marshal(byte[] plain) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		// A new IV on each call gives the same secret a different text on every save.
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
		byte[] data = cipher.doFinal(plain);
		// Example: a 6-byte secret pads to one 16-byte block, so 16 + 16 = 32 bytes are encoded as
		// 44 Base64 characters.
		return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + data.length).put(iv).put(data).array());
	}
}
