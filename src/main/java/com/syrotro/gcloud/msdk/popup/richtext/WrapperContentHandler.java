/*
 * Hooks into Html's SAX parse. The first unknown tag arrives through handleTag together with the
 * XMLReader, and that call swaps this object in as the content handler while keeping Html's own
 * handler as the wrapped target. From then on every element goes first to MSDKTagHandler, with its
 * real attributes, and reaches the wrapped handler only when it is not claimed. All other SAX
 * events pass straight through. The output Editable captured at that first call is used for the
 * rest of the parse.
 */
package com.syrotro.gcloud.msdk.popup.richtext;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Html.TagHandler that gives MSDKTagHandler the attributes of the tags it handles: on the first
 * unknown tag it puts itself between the parser and Html's own content handler, and passes every
 * event on.
 */
public class WrapperContentHandler implements Html.TagHandler, ContentHandler {
    private final MSDKTagHandler tagHandler;
    /**
     * Html's own content handler: null until the first unknown tag, then set and never cleared, so
     * an instance hooks only the first parser it sees.
     */
    private ContentHandler wrapped;
    /**
     * The Editable being built; spans that MSDKTagHandler sets land here, measured against the
     * text Html appends.
     */
    private Editable output;

    public WrapperContentHandler(MSDKTagHandler tagHandler) {
        this.tagHandler = tagHandler;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // Later calls come only for unknown tags that MSDKTagHandler did not claim and that Html's
        // handler forwards; they are ignored.
        if (wrapped == null) {
            this.output = output;
            wrapped = xmlReader.getContentHandler();
            xmlReader.setContentHandler(this);
            // This first tag reached us before the wrapper was in place: it has no attributes.
            tagHandler.handleTag(opening, tag, output, new org.xml.sax.helpers.AttributesImpl());
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        // A claimed tag is not forwarded, so Html's handler never sees it and never calls
        // handleTag for it.
        if (!tagHandler.handleTag(true, localName, output, atts)) {
            wrapped.startElement(uri, localName, qName, atts);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // SAX end events carry no attributes; null is passed, and MSDKTagHandler reads no
        // attributes on a close.
        if (!tagHandler.handleTag(false, localName, output, null)) {
            wrapped.endElement(uri, localName, qName);
        }
    }

    @Override
    public void setDocumentLocator(Locator locator) {
        wrapped.setDocumentLocator(locator);
    }

    @Override
    public void startDocument() throws SAXException {
        wrapped.startDocument();
    }

    @Override
    public void endDocument() throws SAXException {
        wrapped.endDocument();
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        wrapped.startPrefixMapping(prefix, uri);
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
        wrapped.endPrefixMapping(prefix);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Text goes straight to Html's handler, so it is appended to the same output whose length
        // marks the size span offsets.
        wrapped.characters(ch, start, length);
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        wrapped.ignorableWhitespace(ch, start, length);
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
        wrapped.processingInstruction(target, data);
    }

    @Override
    public void skippedEntity(String name) throws SAXException {
        wrapped.skippedEntity(name);
    }
}
