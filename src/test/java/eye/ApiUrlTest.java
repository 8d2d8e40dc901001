/*
 * Runs the HTTP client ApiUrl against an embedded server on loopback, started once before all
 * tests and stopped after them, whose address every test reads from the shared base field. The
 * /echo context answers with the request method, a colon and the request body, so a single string
 * shows both what ApiUrl sent and how. The /page context serves PAGE, which holds one style
 * element, one script element and one style attribute, to check what NoScript and main strip out.
 */
package eye;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

//-----------------------------------------------------------------------------------------------------------------------
// le client HTTP contre un serveur local qui renvoie la methode et le corps recus
class ApiUrlTest {

	static HttpServer serveur;
	static String base;
	static final String PAGE = "<html><head><style>p {color:red;}</style><script>var cache = 1;</script></head>"
			+ "<body><p style=\"color:blue\">visible</p></body></html>";

	@BeforeAll
	static void demarrer() throws Exception {
		// Port 0 lets the system pick a free port, and the real port is read back to build base.
		serveur = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A GET has no body, so it comes back as just "GET:", while a POST of "donnee" gives
		// "POST:donnee".
		serveur.createContext("/echo", e -> repondre(e, e.getRequestMethod() + ":" + new String(e.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		serveur.createContext("/page", e -> repondre(e, PAGE));
		serveur.start();
		base = "http://127.0.0.1:" + serveur.getAddress().getPort();
	}

	/**
	 * The length sent in the header is the UTF-8 byte count, not the character count, and closing
	 * the body stream ends the exchange.
	 */
	static void repondre(HttpExchange e, String texte) throws java.io.IOException {
		byte[] b = texte.getBytes(StandardCharsets.UTF_8);
		e.sendResponseHeaders(200, b.length);
		try (OutputStream o = e.getResponseBody()) {
			o.write(b);
		}
	}

	@AfterAll
	static void arreter() {
		serveur.stop(0);
	}

	@Test
	void getPostPut() throws Exception {
		ApiUrl api = new ApiUrl();
		assertEquals("GET:", api.sendGet(base + "/echo"));
		assertEquals("POST:donnee", api.sendPOST(base + "/echo", "donnee"));
		assertEquals("PUT:autre", api.sendPUT(base + "/echo", "autre"));
	}

	@Test
	void sendGetVersUnPortFermeEchoue() throws Exception {
		int port;
		// The socket is bound to a free port and closed at once, so nothing listens there and the
		// connection is refused, which sendGet must report by throwing.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		String url = "http://127.0.0.1:" + port + "/";
		assertThrows(Exception.class, () -> new ApiUrl().sendGet(url));
	}

	@Test
	void noScript() {
		String page = new ApiUrl().NoScript("<p>a</p><script type=\"x\">var cache = 1;</script><p>b</p>");
		assertEquals("<p>a</p>\n<!-- script -->\n<p>b</p>", page);
	}

	@Test
	void mainAfficheLaPageSansScriptNiStyle() {
		PrintStream sortie = System.out;
		ByteArrayOutputStream capture = new ByteArrayOutputStream();
		System.setOut(new PrintStream(capture, true));
		try {
			ApiUrl.main(new String[] { base + "/page" });
		} finally {
			System.setOut(sortie);
		}
		String texte = capture.toString();
		assertTrue(texte.contains("visible</p>\n"));
		assertFalse(texte.contains("var cache") || texte.contains("color:"));
		// With limit -1 trailing empty pieces are kept, so pieces minus one is the number of
		// "(SCRIPT/CSS)" markers: one each for the style element, the script element and the style
		// attribute of PAGE.
		assertEquals(3, texte.split("\\(SCRIPT/CSS\\)", -1).length - 1);
	}
}
