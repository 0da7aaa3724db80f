/*
 * Tests Decoder against a licence built the way the test's encrypt helper builds one: container
 * XML, encrypted with DESede, then Base64. One test decodes such a licence back into an equal
 * container. Another expects IllegalArgumentException both when the key is wrong and when the
 * decrypted text is valid XML but not a container.
 */
package com.cylalor.swivellicencekeyserver.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.cylalor.swivellicencekeyserver.domain.Entitlement;
import com.cylalor.swivellicencekeyserver.domain.EntitlementContainer;
import com.cylalor.swivellicencekeyserver.domain.EntitlementType;

import java.text.SimpleDateFormat;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.junit.Test;

public class DecoderTest {
	/**
	 * The key is longer than DESEDE_KEY_LENGTH, so copyOf in encrypt truncates it and the bytes
	 * past the limit must not change the result.
	 */
	private static final String KEY 								= "a licence key that is longer than 24 bytes";

	/**
	 * Encrypts the text in the licence format: DESede under the first 24 bytes of the key, then Base64
	 */
	private static String encrypt(String key, String text) throws Exception {
		byte[] keyBytes 											= Arrays.copyOf(key.getBytes(Decoder.UTF8), Decoder.DESEDE_KEY_LENGTH);
		// ECB with PKCS5 padding, so any text length encrypts and the same bytes always encrypt
		// the same way.
		Cipher cipher 												= Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(keyBytes)));
		return Base64.encodeBase64String(cipher.doFinal(text.getBytes(Decoder.UTF8)));
	}

	@Test
	public void decodesAnEncryptedLicenceBackToItsContainer() throws Exception {
		SimpleDateFormat day 										= new SimpleDateFormat("yyyy-MM-dd");
		EntitlementContainer licence 								= new EntitlementContainer();
		licence.setUsers(25L);
		licence.getEntitlementList().add(new Entitlement(new EntitlementType("Reports"), 10L, day.parse("2026-01-01"), day.parse("2026-12-31"), 365L, null));
		licence.getEntitlementList().add(new Entitlement(new EntitlementType("Export"), 2L, day.parse("2026-06-01"), null, null, null));

		// The key text is handed to Decoder unchanged, so the Decoder must cut it to the same
		// first bytes that encrypt uses.
		EntitlementContainer decoded 								= new Decoder(KEY).decodeObject(encrypt(KEY, licence.toXML()));

		assertEquals(licence, decoded);
		assertEquals(Long.valueOf(25), decoded.getUsers());
	}

	@Test
	public void refusesAWrongKeyAndTextThatIsNoContainer() throws Exception {
		String licence 												= encrypt(KEY, new EntitlementContainer().toXML());
		// A different key makes the decryption fail or produce unreadable text, and either way the
		// test expects IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> new Decoder("another key, also longer than 24 bytes").decodeObject(licence));
		// The text decrypts correctly, but its root element is not a container, so parsing is
		// expected to fail with the same exception.
		assertThrows(IllegalArgumentException.class, () -> new Decoder(KEY).decodeObject(encrypt(KEY, "<licence users=\"5\"/>")));
	}
}
