package telnolor.stats.collector;

import telnolor.xml.Element;

/**
 * Signs outgoing elements and verifies signed replies.
 */
public interface ElementSigner {

	Element sign(Element elem);

	Element verify(Element elem) throws SignatureException;

}
