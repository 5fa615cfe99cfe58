/*
 * Adds and checks an HMAC-SHA256 signature kept in the element's own signature attribute. sign
 * computes the MAC over the element's XML text and stores it as Base64. verify removes the
 * attribute first, so the MAC is recomputed over the same text the signer hashed. It then compares
 * the two with MessageDigest.isEqual. Both methods change the element passed in and return that
 * same element.
 */
package telnolor.stats.collector;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import telnolor.xml.Element;

/**
 * Signs an element with an HMAC-SHA256 of its XML text, keyed by a shared secret, in the attribute
 * {@code signature}.
 */
public class DefaultElementSigner
		implements ElementSigner {

	private static final String SIGNATURE = "signature";

	private final SecretKeySpec key;

	public DefaultElementSigner(byte[] secret) {
		this.key = new SecretKeySpec(secret, "HmacSHA256");
	}

	@Override
	public Element sign(Element elem) {
		elem.setAttribute(SIGNATURE, hmac(elem));
		return elem;
	}

	@Override
	public Element verify(Element elem) throws SignatureException {
		String signature = elem.getAttribute(SIGNATURE);
		if (signature == null) {
			throw new SignatureException("Missing signature");
		}
		// The MAC never covered this attribute, so it must be removed before recomputing; the
		// attribute stays removed even when the check below throws.
		elem.removeAttribute(SIGNATURE);
		if (!MessageDigest.isEqual(signature.getBytes(StandardCharsets.UTF_8), hmac(elem).getBytes(StandardCharsets.UTF_8))) {
			throw new SignatureException("Invalid signature");
		}
		return elem;
	}

	private String hmac(Element elem) {
		try {
			// A new Mac is made on each call, so calls share no Mac state.
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(key);
			return Base64.getEncoder().encodeToString(mac.doFinal(elem.toString().getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException ex) {
			throw new IllegalStateException(ex);
		}
	}

}
