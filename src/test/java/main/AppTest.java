/*
 * Starts main.App in a background thread as its main would, then talks to it over raw sockets on
 * localhost port 1234. A loopback page server provides a page containing "chat" together with a
 * script and an img, a page without the word, a page of about 3 MB, and the URL of a closed port.
 * These four URLs fill a link file in the same format the app reads. The app keeps one list of
 * links across requests, so every test first calls /clear to start from an empty list.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

//-----------------------------------------------------------------------------------------------------------------------
// main.App lance comme par son main, interroge sur localhost:1234
class AppTest {

	static HttpServer pages;
	static String avecMot, sansMot, ferme, grande;
	static Path fichier;

	@BeforeAll
	static void demarrer(@TempDir Path dossier) throws Exception {
		pages = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		page("/chat.html", "<html><body><script>var cache = 1;</script><p>le chat dort</p><img src=\"x\" onerror=\"alert(1)\"></body></html>");
		page("/vide.html", "<html><body><p>rien ici</p></body></html>");
		// A body of three million characters checks that the whole response still arrives when the
		// client reads slowly.
		page("/grande.html", "<p>" + "x".repeat(3_000_000) + "</p>");
		pages.start();
		String base = "http://127.0.0.1:" + pages.getAddress().getPort();
		avecMot = base + "/chat.html";
		sansMot = base + "/vide.html";
		grande = base + "/grande.html";
		// The port is released as soon as it is read, so this URL points to a port where the
		// connection is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			ferme = "http://127.0.0.1:" + s.getLocalPort() + "/";
		}
		fichier = dossier.resolve("liens.txt");
		// There are three lines with A HREF and one line without a link, so reading the file
		// should give exactly three rows.
		Files.writeString(fichier, "<DT><A HREF=\"" + avecMot + "\">Chat</A>\n" + "une ligne sans lien\n"
				+ "<DT><A HREF=\"" + sansMot + "\">Vide</A>\n" + "<DT><A HREF=\"" + ferme + "\">Ferme</A>\n");

		// Daemon thread, so the blocked server loop does not keep the JVM running once the tests
		// end.
		Thread t = new Thread(() -> App.main(new String[0]));
		t.setDaemon(true);
		t.start();
		// Tries to connect up to 100 times, 200 ms apart (about 20 seconds), and returns as soon
		// as the app accepts a connection; if it never does, the tests fail later on their own
		// requests.
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("localhost", 1234)) {
				return;
			} catch (IOException e) {
				Thread.sleep(200);
			}
		}
	}

	/**
	 * Each context returns the fixed HTML with status 200 and its exact UTF-8 length.
	 */
	static void page(String chemin, String html) {
		pages.createContext(chemin, e -> {
			byte[] b = html.getBytes(StandardCharsets.UTF_8);
			e.sendResponseHeaders(200, b.length);
			try (OutputStream o = e.getResponseBody()) {
				o.write(b);
			}
		});
	}

	@AfterAll
	static void arreter() {
		pages.stop(0);
	}

	/**
	 * Sends one raw HTTP/1.1 request and reads until the stream ends, so each test depends on the
	 * app closing the connection after its reply.
	 */
	static String get(String chemin) throws IOException {
		try (Socket s = new Socket()) {
			s.setReceiveBufferSize(1024); // lecteur lent : la reponse ne tient pas d'un coup dans la socket du serveur
			s.connect(new InetSocketAddress("localhost", 1234));
			s.getOutputStream().write(("GET " + chemin + " HTTP/1.1\r\nHost: localhost\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			return new String(s.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static int lignes(String page) {
		// The first piece is the text before any row and the second is the header row: a header
		// plus three rows gives five pieces, so three.
		return page.split("<tr>").length - 2; // sans l'entete du tableau
	}

	@BeforeEach
	void vider() throws IOException {
		get("/clear");
	}

	@Test
	void accueilEtErreurs() throws IOException {
		String accueil = get("/");
		assertTrue(accueil.startsWith("HTTP/1.1 200"));
		assertTrue(accueil.contains("<h1>Acceuil</h1>") && accueil.contains("name=\"updateone\"") && accueil.contains("href=\"lire=book.html\""));
		assertTrue(get("/favicon.ico").startsWith("HTTP/1.1 404"));
		assertTrue(get("/?x=y").contains("Requête [x] Inconnu"));
	}

	@Test
	void lireEtAffichage() throws IOException {
		String lu = get("/?lire=" + fichier);
		// The line without a link is skipped, and every link starts with the state Inconnu.
		assertEquals(3, lignes(lu));
		assertTrue(lu.contains(">Chat</a>") && lu.contains(">Vide</a>") && lu.contains("<td>Inconnu</td>"));
		assertEquals(3, lignes(get("/affichage")));
		// The link target from the home page, which has no "?", is expected to load a list with a
		// Google link.
		assertTrue(get("/lire=book.html").contains(">Google</a>"));
		assertTrue(get("/?lire=introuvable.html").contains("liste de lien VIDE (ou fichier introuvable)"));
	}

	@Test
	void updateDonneLEtatDeChaqueLien() throws IOException {
		get("/?lire=" + fichier);
		// With the word chat: Nouveau when the page has the word, Rien when it was read without
		// it, Imprevu when it could not be fetched.
		String page = get("/?update=chat");
		assertTrue(page.contains("avec le mot:[chat]"));
		assertTrue(page.contains(">Chat</a></td><td>Nouveau</td>"));
		assertTrue(page.contains(">Vide</a></td><td>Rien</td>"));
		assertTrue(page.contains(">Ferme</a></td><td>Imprevu</td>"));
		// Without a word, any page that could be read counts as Nouveau, and the closed port stays
		// Imprevu.
		String tout = get("/update"); // bouton update ALL : sans mot
		assertTrue(tout.contains(">Vide</a></td><td>Nouveau</td>") && tout.contains(">Ferme</a></td><td>Imprevu</td>"));
	}

	@Test
	void updateone() throws IOException {
		assertTrue(get("/?updateone=" + avecMot + "&word=chat").contains("color:green;'>le mot:[chat] ce trouve dans lme Lien [" + avecMot + "]"));
		assertTrue(get("/?updateone=" + sansMot + "&word=chat").contains("color:red;'>le mot:[chat] NE ce trouve PAS dans le Lien"));
		// With no word parameter the home page is returned.
		assertTrue(get("/?updateone=" + avecMot).contains("<h1>Acceuil</h1>"));
		// The link's own "?" and "&" are encoded, so the app's parameter parsing does not split
		// them off; the local server ignores the query and still serves the page with chat.
		String avecRequete = URLEncoder.encode(avecMot + "?a=1&b=2", StandardCharsets.UTF_8);
		assertTrue(get("/?updateone=" + avecRequete + "&word=chat").contains("color:green;'>le mot:[chat] ce trouve"));
	}

	@Test
	void voirUneUrl() throws IOException {
		// The page is shown with the script replaced by its comment marker, which is shown
		// escaped, and without the img that carries onerror.
		String page = get("/?url=" + avecMot);
		assertTrue(page.contains(avecMot + "</a>]</h1><div>"));
		assertTrue(page.contains("&lt;!-- script --&gt;") && page.contains("le chat dort"));
		assertFalse(page.contains("var cache") || page.contains("<img"));
		// Viewing a URL also adds it to the list, in the state Inconnu.
		assertTrue(get("/affichage").contains(">" + avecMot + "</a></td><td>Inconnu</td>"));
		assertTrue(get("/?url=" + ferme).contains("Erreur dans le Lien [" + ferme + "]"));
		assertTrue(get("/?url=" + grande).endsWith("</html>"));
	}

	@Test
	void clearVideLaListe() throws IOException {
		get("/?lire=" + fichier);
		assertTrue(get("/clear").contains("<h1>Acceuil</h1>"));
		// After /clear the table holds only its header, so zero rows.
		assertEquals(0, lignes(get("/affichage")));
	}
}
