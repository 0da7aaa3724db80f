/*
 * Wraps JAXB so that one class can be marshalled to XML strings and unmarshalled from them.
 * Decoder uses fromXML on decrypted licence text. Each call builds a fresh JAXBContext from the
 * stored type, so no state beyond the type is shared between calls.
 */
package com.cylalor.swivellicencekeyserver.export;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Converts objects of the given type to and from XML strings
 */
public class XMLConverter<T> {
	private Class<T> type;

	/**
	 * Constructor
	 */
	public XMLConverter(Class<T> type) {
		this.type 											= type;
	}

	/**
	 * Returns the type
	 * @return the type
	 */
	public Class<T> getType () {
		return type;
	}

	/**
	 * @return the string representation (as xml)
	 * @throws JAXBException
	 */
	public String toXML (T obj) throws JAXBException {
		JAXBContext jc 				= JAXBContext.newInstance(type);
		Marshaller jm 				= jc.createMarshaller();
		StringWriter sw 			= new StringWriter();
		// No marshaller properties are set, so the output takes JAXB's default form.
		jm.marshal(obj, sw);
		return sw.toString();
	}

	/**
	 * returns this object from XML
	 * @throws JAXBException
	 */
	public T fromXML (String xml) throws JAXBException {
		JAXBContext jc 				= JAXBContext.newInstance(type);
		Unmarshaller ju 			= jc.createUnmarshaller();
		StringReader sr 			= new StringReader(xml);
		//read without DTDs or external entities
		XMLInputFactory xif 		= XMLInputFactory.newFactory();
		// Both properties must be set before createXMLStreamReader, because the factory applies
		// them only to readers it creates afterwards.
		xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		XMLStreamReader xsr;
		try {
			xsr 					= xif.createXMLStreamReader(sr);
		}
		catch (XMLStreamException e) {
			// Wrapping keeps JAXBException as the method's only checked exception, so Decoder's
			// handler also catches malformed XML.
			throw new JAXBException(e);
		}
		// The cast is unchecked, so a result of an unexpected type would surface as a
		// ClassCastException only where the caller uses it.
		return (T)ju.unmarshal(xsr);
	}
}
