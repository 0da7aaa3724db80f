/*
 * Turns Base64 text back into an EntitlementContainer. decodeObject calls decodeToXML, which
 * builds a 24-byte DESede key from the constructor's key string, Base64-decodes and decrypts the
 * input, and returns UTF-8 text. XMLConverter then unmarshals that text. The key string is the
 * only state. Any decryption or XML failure is logged and rethrown as IllegalArgumentException.
 */
package com.cylalor.swivellicencekeyserver.export;

import com.cylalor.swivellicencekeyserver.domain.EntitlementContainer;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.xml.bind.JAXBException;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

public class Decoder {
	private static final Logger logger 								= Logger.getLogger(Decoder.class);
	/**
	 * Filler bytes used to pad short keys; there are exactly 24 of them, so the slice of amt bytes
	 * (never more than 24) always fits inside the array.
	 */
	private static final byte[] KEY_PREPEND 						= {80,76,65,67,69,72,79,76,68,69,82,95,75,69,89,95,80,82,69,80,69,78,68,95};
	public static final int DESEDE_KEY_LENGTH 						= 24;									//fixed key length (note: DESede keys should be 16 for DES2 and 24 for DES3)
	public static final Charset UTF8 								= Charset.forName("UTF-8");
	/**
	 * Read on every decodeToXML call, and a null key would throw NullPointerException at getBytes.
	 */
	String key;
	
	/**
	 * Constructor
	 */
	public Decoder(String key) {
		this.key 										= key;
	}
	
	/**
	 * Decodes the encrypted string into an entitlement container
	 * @param enc the encrypted string
	 * @return the decoded entitlement container
	 */
	public EntitlementContainer decodeObject (String enc) {	
		try {
			//get the xml converter
			XMLConverter<EntitlementContainer> xmlEntContainer 		= new XMLConverter<EntitlementContainer>(EntitlementContainer.class);
	
			//decode to an xml string
			String xml 												= decodeToXML(enc);
	
			//unmarshal from xml to an object
			return xmlEntContainer.fromXML(xml);
		}
		catch (JAXBException e) {
			// Decryption succeeded by this point, so the decrypted text was not a document that
			// maps onto EntitlementContainer.
			String mesg 											= "Failed to convert licence from XML";
			logger.error(mesg);
			throw new IllegalArgumentException (mesg, e);
		}
	}

	/**
	 * This takes the encrypted text string and decodes this back to XML
	 * @param decodable
	 * @return the decoded string
	 */
	public String decodeToXML (String decodable) {	
		// Starts zero-filled but is always fully overwritten by one of the two branches below.
		byte[] keyFinal 										= new byte[DESEDE_KEY_LENGTH]; //need to have a possibly secure key that fills up the entire length
		byte[] keyBytes 										= key.getBytes(UTF8);
		
		//if the key is longer than the buffer then fill the buffer with the key
		if (keyBytes.length > DESEDE_KEY_LENGTH)  {
			logger.warn("Parts of key are wasted");
			// Only the first 24 UTF-8 bytes are kept, so keys that differ only after byte 24
			// decrypt identically.
			keyFinal 											= Arrays.copyOf(keyBytes, DESEDE_KEY_LENGTH);
		}
		else {
			//otherwise pad the rest of the buffer with bytes from KEY_PREPEND
			int amt 											= DESEDE_KEY_LENGTH - keyBytes.length;
			// Lengths are counted in UTF-8 bytes, not characters: for example a 10-byte key gives
			// amt 14, so keyFinal is the 10 key bytes followed by the first 14 filler bytes.
			byte[] subKey 										= Arrays.copyOf(KEY_PREPEND, amt);
			System.arraycopy(keyBytes, 0, keyFinal, 0, keyBytes.length);
			System.arraycopy(subKey, 0, keyFinal, keyBytes.length, amt);
		}
		
		byte[] decodableAsBytes 								= Base64.decodeBase64(decodable);
		
		//decrypt using keyFinal as the key
		try {
			//get the key
			DESedeKeySpec desKey 								= new DESedeKeySpec(keyFinal);
			
			//create the key factory
			SecretKeyFactory secretKeyFactory 					= SecretKeyFactory.getInstance("DESede");
			//create the secret key
			SecretKey secretKey 								= secretKeyFactory.generateSecret(desKey);
			
	        //get an instance of DESede cipher and set the key
	        Cipher cipher 										= Cipher.getInstance("DESede");
	        // "DESede" names no mode or padding, so the provider's default transformation is used,
	        // and the encrypting side must use the same transformation and the same key
	        // derivation.
	        cipher.init(Cipher.DECRYPT_MODE, secretKey);

	        //do the decryption	        
	        byte[] decodedAsBytes								= cipher.doFinal(decodableAsBytes);
	        return new String (decodedAsBytes, UTF8);
		}
		catch (GeneralSecurityException e) {
			// A wrong key or corrupted input normally fails inside doFinal; the cause is kept on
			// the rethrown exception.
			String mesg 										= "Decryption failed: failed to decode string";
			logger.error(mesg);
			throw new IllegalArgumentException (mesg, e);
		}
	}
}
