package com.quarivan.ui.beans.xmleditor;

import org.w3c.dom.Document;

/**
 * DOMParserWrapper implements a wrapper for a third party DOM parser.
 */
public interface DOMParserWrapper {
    /**
     * Parses the named file into a DOM Document. Any parser failure propagates to the caller.
     */
    public Document parse(String filename) throws Exception;
}
