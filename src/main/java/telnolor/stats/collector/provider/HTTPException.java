/*
 * IOException that keeps an HTTP status code for callers to read and also puts it into its
 * message.
 */
package telnolor.stats.collector.provider;

import java.io.IOException;

public class HTTPException
		extends IOException {

	private final int statusCode;

	public HTTPException(int statusCode) {
		super("Received HTTP error code = " + statusCode);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

}
