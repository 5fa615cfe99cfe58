package telnolor.stats.collector;

/**
 * Thrown when an element's signature is missing or does not match it.
 */
public class SignatureException
		extends Exception {

	public SignatureException(String message) {
		super(message);
	}

}
