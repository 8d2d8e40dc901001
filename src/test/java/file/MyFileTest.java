package file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

//-----------------------------------------------------------------------------------------------------------------------
// fichiers texte et JSON
class MyFileTest {

	@TempDir
	Path dossier;

	@Test
	void texteEtJson() {
		MyFile f = new MyFile();
		String texte = dossier.resolve("texte.txt").toString();
		assertTrue(f.ecrire(texte, "ligne 1\nligne 2"));
		assertEquals("ligne 1\nligne 2\n", new MyFile().lire(texte));

		JSONObject json = new JSONObject();
		json.put("nom", "eye");
		json.put("nombre", 3L);
		String fichierJson = dossier.resolve("objet.json").toString();
		assertTrue(f.ecrireJSON(fichierJson, json));
		assertEquals(json, new MyFile().lireJSON(fichierJson));
	}

	@Test
	void lireUnFichierAbsent() {
		assertNull(new MyFile().lire(dossier.resolve("absent.txt").toString()));
	}
}
