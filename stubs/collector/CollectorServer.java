package collector;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

import telnolor.stats.collector.DefaultElementSigner;
import telnolor.stats.collector.SignatureException;
import telnolor.xml.DomBuilderHandler;
import telnolor.xml.Element;
import telnolor.xml.SingletonFactory;

/**
 * Stand-in for the statistics collector, a server that can't be had here: it verifies the signed
 * statistics posted to it and answers with a signed result, or 403.
 */
public class CollectorServer {

	public static HttpServer start(int port, String secret) throws IOException {
		DefaultElementSigner signer = new DefaultElementSigner(secret.getBytes());
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			DomBuilderHandler handler = new DomBuilderHandler();
			SingletonFactory.getParserInstance().parse(handler, body.toCharArray(), 0, body.length());
			Element stats = handler.getParsedElements().poll();
			byte[] reply = null;
			try {
				if (stats != null) {
					System.out.println("received statistics = " + signer.verify(stats));
					Element result = new Element("statistics");
					result.setAttribute("id", stats.getAttribute("id"));
					result.setAttribute("type", "result");
					reply = signer.sign(result).toString().getBytes(StandardCharsets.UTF_8);
				}
			} catch (SignatureException ex) {
				// answered with 403 below
			}
			exchange.sendResponseHeaders(reply != null ? 200 : 403, reply != null ? reply.length : -1);
			if (reply != null) {
				exchange.getResponseBody().write(reply);
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args[1]);
	}

}
