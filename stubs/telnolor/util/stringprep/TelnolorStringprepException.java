package telnolor.util.stringprep;

/**
 * Stand-in for the utility library's exception for a string that stringprep rejects.
 */
public class TelnolorStringprepException
		extends Exception {

	public TelnolorStringprepException(Throwable cause) {
		super(cause);
	}

}
