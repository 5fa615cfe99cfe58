/*
 * Signs statistics and POSTs them as XML, retrying on a shared timer. upload signs the data
 * element and hands the string to attemptUpload, either directly or through scheduleUpload. Each
 * attempt calls sendRequest, verifies the reply with the same signer and succeeds only if its type
 * attribute is "result". A failure reschedules itself with a growing delay until retry reaches
 * MAX_RETRIES, then the callback reports the outcome.
 */
package telnolor.stats.collector.provider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import telnolor.stats.collector.ElementSigner;
import telnolor.stats.collector.StatisticsData;
import telnolor.xml.DomBuilderHandler;
import telnolor.xml.Element;
import telnolor.xml.SimpleParser;
import telnolor.xml.SingletonFactory;

public class StatisticsUploader {

	private static final String DEFAULT_URL = "https://stats.collector.example/upload";
	public static final String ERROR_QUERY = "?returnError=true";
	private static final Logger logger = Logger.getLogger(StatisticsUploader.class.getCanonicalName());
	/**
	 * One Timer, and so one thread, serves every uploader, so scheduled attempts from all
	 * instances run one after another.
	 */
	private static final Timer timer = new Timer();
	private static final int MAX_RETRIES = 10;
	private static final int TIMEOUT_MILLIS = (int) TimeUnit.MINUTES.toMillis(1);
	private static final SimpleParser parser = SingletonFactory.getParserInstance();

	private final String url;
	private final ElementSigner signer;

	public StatisticsUploader(ElementSigner signer) {
		this.signer = signer;
		this.url = DEFAULT_URL;
	}

	public StatisticsUploader(ElementSigner signer, String url, boolean testUpload) {
		this.signer = signer;
		// A null url falls back to DEFAULT_URL; testUpload appends ERROR_QUERY to whichever URL is
		// used.
		this.url = (url != null ? url : DEFAULT_URL) + (testUpload ? ERROR_QUERY : "");
	}

	public void upload(StatisticsData data, ResultCallback callback) {
		upload(data, callback, false);
	}

	/**
	 * With attempt true the single try runs on the calling thread and gets no retries; otherwise
	 * it is queued with retry 0.
	 */
	public void upload(StatisticsData data, ResultCallback callback, boolean attempt) {
		Element packetRaw = data.toElement();
		String packetPayload = signer.sign(packetRaw).toString();

		if (attempt) {
			attemptUpload(packetPayload, callback, MAX_RETRIES);
		} else {
			scheduleUpload(packetPayload, callback, 0);
		}
	}

	/**
	 * The delay is retry × 2 minutes: retry 0 runs at once, retry 10 after 20 minutes, so a full
	 * chain makes 11 attempts over 110 minutes.
	 */
	private void scheduleUpload(final String payload, final ResultCallback callback, final int retry) {
		logger.log(Level.FINER, "Queuing data for upload, try {0} of {1}", new Object[]{retry, MAX_RETRIES});

		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				attemptUpload(payload, callback, retry);
			}
		}, TimeUnit.MINUTES.toMillis(retry * 2));
	}

	private void attemptUpload(String payload, ResultCallback callback, int retry) {
		try {
			boolean res = false;
			Element resultPacket = null;
			Exception exception = null;

			try {
				resultPacket = sendRequest(payload);
				resultPacket = signer.verify(resultPacket);
				res = "result".equals(resultPacket.getAttribute("type"));
			} catch (Exception ex) {
				logger.log(Level.SEVERE, "Exception uploading statistics", ex);
				exception = ex;
			}

			// A reply whose type is not "result" leaves exception null, so onFailure can receive
			// null.
			if (!res) {
				if (retry >= MAX_RETRIES) {
					logger.log(Level.WARNING, "could not upload statistics data, permanent upload failure");
					callback.onFailure(exception);
				} else {
					logger.log(Level.FINE, "could not upload statistics data, queuing for retry, attempt " + retry + " out of " + MAX_RETRIES);
					scheduleUpload(payload, callback, retry + 1);
				}
			} else {
				logger.log(Level.FINER, "statistics data successfully uploaded");
				callback.onSuccess(resultPacket);
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception during processing upload request, should not happen", ex);
		}
	}

	private Element sendRequest(String body) throws IOException {
		URL urlObj = new URL(this.url);
		HttpURLConnection connection = (HttpURLConnection) urlObj.openConnection();
		connection.setConnectTimeout(TIMEOUT_MILLIS);
		// The read timeout is five times the one-minute connect timeout, 300000 ms.
		connection.setReadTimeout(TIMEOUT_MILLIS * 5);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Accept", "*/*");
		connection.setRequestProperty("Content-Type", "application/xml");
		connection.setRequestProperty("Content-Length", String.valueOf(body.length()));

		logger.log(Level.FINE, "Sending data to url: {0}", new Object[]{urlObj});
		OutputStream os = connection.getOutputStream();
		os.write(body.getBytes());
		os.flush();
		os.close();

		int responseCode = connection.getResponseCode();
		// Only 2xx codes pass: 204 / 100 is 2, while 302 gives 3 and throws.
		if (responseCode / 100 != 2) {
			logger.log(Level.FINE, "Server responded with the code: {0} and message: {1}", new Object[]{responseCode, connection.getResponseMessage()});
			connection.disconnect();
			throw new HTTPException(responseCode);
		}

		BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		StringBuffer result = new StringBuffer();
		String line = null;
		DomBuilderHandler domHandler = new DomBuilderHandler();
		// Each line goes to the parser as it is read, without the line break that readLine strips;
		// result only keeps the text for logging.
		while ((line = reader.readLine()) != null) {
			result.append(line);
			parser.parse(domHandler, line.toCharArray(), 0, line.length());
		}
		reader.close();

		logger.log(Level.FINE, "Received: {0}", new Object[]{result.toString()});

		// Only the first parsed element is returned; an empty queue, as for an empty body, becomes
		// an IOException.
		Queue<Element> elements = domHandler.getParsedElements();
		if (elements.isEmpty()) {
			throw new IOException("No response");
		} else {
			return elements.poll();
		}
	}

	public interface ResultCallback {

		public void onSuccess(Element resultPacket);

		public void onFailure(Exception e);

	}

}
