/*
 * Writes a text file and a JSON object with MyFile into a JUnit temporary folder and reads each
 * back with a new instance. After each read, the test also checks that the process no longer holds
 * the file open. A missing file must read as null rather than throw.
 */
package file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

//-----------------------------------------------------------------------------------------------------------------------
// fichiers texte et JSON
class MyFileTest {

	@TempDir
	Path dossier;

	// le fichier est-il encore ouvert par ce processus
	static boolean ouvert(String fichier) throws IOException {
		// On Linux each entry of /proc/self/fd is a symbolic link to a file this process has open,
		// so comparing link targets to the path tells whether the file is still open.
		try (Stream<Path> fd = Files.list(Path.of("/proc/self/fd"))) {
			return fd.anyMatch(p -> {
				try {
					return Files.readSymbolicLink(p).toString().equals(fichier);
				} catch (IOException e) {
					return false; // descripteur deja ferme
				}
			});
		}
	}

	@Test
	void texteEtJson() throws IOException {
		MyFile f = new MyFile();
		String texte = dossier.resolve("texte.txt").toString();
		assertTrue(f.ecrire(texte, "ligne 1\nligne 2"));
		// The read adds a newline after the last line, so two lines come back with two newlines.
		assertEquals("ligne 1\nligne 2\n", new MyFile().lire(texte));
		assertFalse(ouvert(texte));

		JSONObject json = new JSONObject();
		json.put("nom", "eye");
		// 3L is used because json-simple parses whole numbers as Long, and the map equality check
		// would fail against an Integer.
		json.put("nombre", 3L);
		String fichierJson = dossier.resolve("objet.json").toString();
		assertTrue(f.ecrireJSON(fichierJson, json));
		assertEquals(json, new MyFile().lireJSON(fichierJson));
		assertFalse(ouvert(fichierJson));
	}

	@Test
	void lireUnFichierAbsent() {
		assertNull(new MyFile().lire(dossier.resolve("absent.txt").toString()));
	}
}
