/*
 * Builds DOM documents and serializes them to strings with the JDK's XML APIs. Each call creates
 * its own factory, and checked configuration or transform errors are rethrown as
 * IllegalStateException.
 */
package com.ixmemex.evlador.util;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds the XML bodies posted to SharkScope.
 */
public class XmlDocuments {

    public static Document newDocument() {
        try {
            // A fresh builder on every call, so documents share no builder state; the new document
            // is empty, with no root element.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Document createDocument() {
        return newDocument();
    }

    /**
     * An element holding the text; a null text gives an empty element.
     */
    public static Element createTextElement(Document document, String name, String text) {
        Element element = document.createElement(name);
        if (text != null) {
            element.appendChild(document.createTextNode(text));
        }
        return element;
    }

    public static Element createTxtElem(Document document, String name, String text) {
        return createTextElement(document, name, text);
    }

    public static Element textElement(Document document, String name, String text) {
        return createTextElement(document, name, text);
    }

    public static String toXmlString(Document document) {
        try {
            // newTransformer() with no stylesheet copies the tree unchanged.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // Sets the encoding named in the XML declaration; the result is still a Java string,
            // since the writer collects characters, not bytes.
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            StringWriter writer = new StringWriter();
            // The whole document, declaration included, is written into the StringWriter.
            transformer.transform(new DOMSource(document), new StreamResult(writer));
            return writer.toString();
        } catch (TransformerException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String toXml(Document document) {
        return toXmlString(document);
    }
}
