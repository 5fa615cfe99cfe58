/*
 * Runs one manual upload of sample statistics. It builds a signer that prints each reply before
 * verifying it, an uploader for the URL from the first argument, and a console handler that shows
 * every log level. It then fills a StatisticsData for one host with two virtual hosts and uploads
 * it once; both callbacks end the JVM.
 */
package telnolor.stats.collector.provider;

import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import telnolor.stats.collector.DefaultElementSigner;
import telnolor.stats.collector.SignatureException;
import telnolor.stats.collector.StatisticsData;
import telnolor.util.stringprep.TelnolorStringprepException;
import telnolor.xml.Element;
import telnolor.xmpp.jid.BareJID;

public class Main {

	public static void main(String[] argv) throws TelnolorStringprepException {
		String passwd = "0000";

		// Overriding verify only adds a print of the server's reply element before the normal
		// check, so the raw response shows on stdout.
		DefaultElementSigner signer = new DefaultElementSigner(passwd.getBytes()) {
			@Override
			public Element verify(Element elem) throws SignatureException {
				System.out.println("verifying element = " + elem.toString());
				return super.verify(elem);
			}
		};

		// The URL is the first argument; without one, null falls back to the default. True appends
		// ERROR_QUERY to it.
		StatisticsUploader uploader = new StatisticsUploader(signer, argv.length > 0 ? argv[0] : null, true);

		// The uploader's logger is a child of "telnolor.stats", so its FINE and FINER messages reach
		// this console handler.
		Logger logger = Logger.getLogger("telnolor.stats");
		Level level = Level.ALL;
		logger.setLevel(level);

		ConsoleHandler conHandler = new ConsoleHandler();
		conHandler.setLevel(level);

		logger.addHandler(conHandler);

		// Sample figures: heap used is 10 MiB (10 × 1024 × 1024) of a 100 MiB maximum.
		StatisticsData data = new StatisticsData(BareJID.bareJIDInstance("example.com"));
		data.addVHost(BareJID.bareJIDInstance("test1.com"));
		data.addVHost(BareJID.bareJIDInstance("test2.com"));
		data.setUptime(10000);
		data.setHeapUsed(10_485_760);
		data.setHeapMax(104_857_600);
		data.setClusterNodesCount(4);
		data.setUsersOnline(1000);
		data.setUsersActive(100);

		// Passing true runs one attempt on this thread with retry already at MAX_RETRIES, so a
		// failure goes straight to onFailure instead of being rescheduled.
		uploader.upload(data, new StatisticsUploader.ResultCallback() {
			@Override
			public void onSuccess(Element resultPacket) {
				System.out.println("statistics uploaded = " + (resultPacket != null ? resultPacket.toString() : null));
				System.exit(0);
			}

			@Override
			public void onFailure(Exception ex) {
				System.out.println("could not upload statistics");
				System.exit(0);
			}
		}, true);

		// Waits up to ten minutes (600000 ms) in case neither callback has ended the process.
		try {
			Thread.sleep(600000);
		} catch (InterruptedException ex) {
			Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

}
