package com.velrevia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the publisher's servers, which can't be had here. Listens on 127.0.0.1 and gets
 * each request with its whole URL, as a proxy would (the app reaches it through http.proxyHost /
 * http.proxyPort; under Robolectric the client hands https URLs to the proxy in the same way, with
 * no tunnel), and dispatches on the path:
 * - /getpdf4.aspx, the edition server: serves the files of the data folder, laid out as
 *   &lt;yyyyMMdd&gt;/&lt;siglaed&gt;/edition.xml (azione 103), pages.xml (102), pageNNNN.png
 *   (101, risoluz 1) and thumbnailNNNN.png (101, risoluz 2); 404 for whatever it lacks.
 * - /abbonamenti/*.txt, the unavailability list: the data folder's unavailability.txt.
 * - /getdatiXML.aspx and /getandstore.aspx, the sign-in and licence services: not rebuilt, they
 *   always refuse.
 */
public class PublisherServerStandIn {

	private final File dataFolder;
	private HttpServer server;

	public PublisherServerStandIn(File dataFolder) {
		this.dataFolder = dataFolder;
	}

	/** Starts listening on a free port of 127.0.0.1 and returns it. */
	public int start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					answer(exchange);
				} finally {
					exchange.close();
				}
			}
		});
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = readForm(exchange);
		if (path.equals("/getpdf4.aspx")) {
			sendFile(exchange, editionFile(params));
		} else if (path.startsWith("/abbonamenti/") && path.endsWith(".txt")) {
			sendFile(exchange, new File(dataFolder, "unavailability.txt"));
		} else if (path.equals("/getdatiXML.aspx")) {
			send(exchange, 200, refusal(params.get("user"), 1, "Utente o password non validi").getBytes("UTF-8"));
		} else if (path.equals("/getandstore.aspx")) {
			send(exchange, 200, refusal(params.get("user"), 2, "Ricevuta non verificata").getBytes("UTF-8"));
		} else {
			send(exchange, 404, new byte[0]);
		}
	}

	private File editionFile(Map<String, String> params) {
		File folder = new File(new File(dataFolder, "" + params.get("dataed")), "" + params.get("siglaed"));
		String azione = "" + params.get("azione");
		if (azione.equals("103"))
			return new File(folder, "edition.xml");
		if (azione.equals("102"))
			return new File(folder, "pages.xml");
		if (azione.equals("101")) {
			String prefix = "2".equals(params.get("risoluz")) ? "thumbnail" : "page";
			try {
				return new File(folder, String.format("%s%04d.png", prefix, Integer.parseInt(params.get("pagina"))));
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}

	private static String refusal(String user, int errorCode, String message) {
		String email = (user == null) ? "" : "<email>" + user.replace("&", "&amp;").replace("<", "&lt;") + "</email>";
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><abbonato>" + email + "<attivato>FALSO</attivato><iderror>"
				+ errorCode + "</iderror><msgerror>" + message + "</msgerror></abbonato>";
	}

	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return params;
	}

	private static void sendFile(HttpExchange exchange, File file) throws IOException {
		if (file == null || !file.isFile())
			send(exchange, 404, new byte[0]);
		else
			send(exchange, 200, Files.readAllBytes(file.toPath()));
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
