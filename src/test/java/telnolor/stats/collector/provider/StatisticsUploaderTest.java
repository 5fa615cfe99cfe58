/*
 * Tests StatisticsUploader end to end against local HTTP servers on ephemeral ports. upload builds
 * fixed statistics for example.com with two vhosts and posts them to an /upload URL with a
 * shared-secret signer. It turns the callback into a future's value: the result element on
 * success, or an Optional holding the failure's exception. The server is stopped after either the
 * callback or a 10-second timeout.
 */
package telnolor.stats.collector.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import collector.CollectorServer;
import telnolor.stats.collector.DefaultElementSigner;
import telnolor.stats.collector.SignatureException;
import telnolor.stats.collector.StatisticsData;
import telnolor.xml.Element;
import telnolor.xmpp.jid.BareJID;

/**
 * Uploads through StatisticsUploader to the collector stand-in and to crafted replies.
 */
public class StatisticsUploaderTest {

	private static final String RESULT = "<statistics id=\"example.com\" type=\"result\"/>";
	private final DefaultElementSigner signer = new DefaultElementSigner("0000".getBytes());

	@Test
	public void uploadsAtOnce() throws Exception {
		assertEquals(RESULT, upload(CollectorServer.start(0, "0000"), true).toString());
	}

	@Test
	public void uploadsQueued() throws Exception {
		assertEquals(RESULT, upload(CollectorServer.start(0, "0000"), false).toString());
	}

	@Test
	public void reportsFailures() throws Exception {
		// A collector keyed with a different secret can't verify the upload and answers 403.
		assertEquals(403, ((HTTPException) failure(CollectorServer.start(0, "1111"))).getStatusCode());
		assertTrue(failure(reply(RESULT)) instanceof SignatureException);
		// Changing the id after signing alters the text the MAC covers, so verification fails.
		assertTrue(failure(reply(signed("result").replace("example.com", "example.org"))) instanceof SignatureException);
		// An error reply must reach onFailure with a null exception; a call to onSuccess would
		// instead make the cast in failure throw ClassCastException.
		assertNull(failure(reply(signed("error"))));
		// An empty body is sent with length -1, meaning no response body at all.
		assertEquals("No response", failure(reply("")).getMessage());
	}

	private String signed(String type) {
		Element elem = new Element("statistics");
		elem.setAttribute("id", "example.com");
		elem.setAttribute("type", type);
		return signer.sign(elem).toString();
	}

	private static HttpServer reply(String body) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			// body.length() counts chars, which equals the byte count only for ASCII bodies such
			// as these.
			exchange.sendResponseHeaders(200, body.isEmpty() ? -1 : body.length());
			exchange.getResponseBody().write(body.getBytes());
			exchange.close();
		});
		server.start();
		return server;
	}

	private Exception failure(HttpServer server) throws Exception {
		return ((Optional<Exception>) upload(server, true)).orElse(null);
	}

	private Object upload(HttpServer server, boolean attempt) throws Exception {
		StatisticsData data = new StatisticsData(BareJID.bareJIDInstance("example.com"));
		data.addVHost(BareJID.bareJIDInstance("test1.com"));
		data.addVHost(BareJID.bareJIDInstance("test2.com"));
		CompletableFuture<Object> outcome = new CompletableFuture<>();
		String url = "http://localhost:" + server.getAddress().getPort() + "/upload";
		// Only attempt differs between uploadsAtOnce and uploadsQueued; the third constructor
		// argument is true in every test.
		new StatisticsUploader(signer, url, true).upload(data, new StatisticsUploader.ResultCallback() {
			@Override
			public void onSuccess(Element resultPacket) {
				outcome.complete(resultPacket);
			}

			@Override
			public void onFailure(Exception e) {
				outcome.complete(Optional.ofNullable(e));
			}
		}, attempt);
		try {
			return outcome.get(10, TimeUnit.SECONDS);
		} finally {
			server.stop(0);
		}
	}

}
