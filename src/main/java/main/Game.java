/*
 * Keeps a list of LienUrl links, read from lines that contain HREF="..." or added by voirWeb, and
 * checks each linked page for a word. The constructor opens a window, creates the HTTP helper and
 * the file reader, then gives itself to a Server on localhost:1234 and calls run before the
 * constructor returns. update fetches each link through verifierWeb and marks it Nouveau when the
 * word is found, Rien when it is not, and Imprevu when the fetch fails.
 */
package main;

import eye.ApiUrl;

import file.MyFile;

import gui.Fenetre;

import java.io.IOException;
import java.util.ArrayList;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import model.Etat;
import model.LienUrl;

import reseau.Server;

public class Game {
	private ApiUrl apiUrl;
	private MyFile myFile;

	private Server server;

	private ArrayList<LienUrl> lienLu = new ArrayList<LienUrl>();



	public Game() throws IOException {
		new Fenetre();

		apiUrl = new ApiUrl();
		myFile = new MyFile();

		String host = "localhost";
		int port = 1234;

		server = new Server(this,host, port);

		// apiUrl and myFile are already assigned here, so they are ready once the server holds
		// this object.
		server.run();
	}

	public ArrayList<LienUrl> lireFile(String filename) {

		// A null name reads no file and returns the links collected so far.
		if (filename == null) {
			return this.lienLu;
		}
		String s = myFile.lire(filename);

		// null when the file does not exist or cannot be read.
		if (s==null) return null;


		System.out.println("decomposition du contenu du fichier");

		// Splits on each newline or at the end of input, one candidate link per line.
		String[] listeLien = s.split("\\n|\\Z");

		// expression régulière pour extraire les informations des liens
		Pattern pPattern = Pattern.compile(".*HREF=\"([^\"]*)\"[^>]*>([^<]*).*");
		ArrayList<LienUrl> lu = new ArrayList<LienUrl>();
		System.out.println("taille:" + listeLien.length);
		for (String lien : listeLien) {
			Matcher matcher = pPattern.matcher(lien);

			if (matcher.matches()) {
				String url = matcher.group(1);
				String titre = matcher.group(2);

				System.out.println("taille:" + lu.size() + " lien url=" + url + " titre=" + titre);
				// Added to the shared list, so repeated calls add up and duplicates are kept.
				this.lienLu.add(new LienUrl(url, titre));

			} else {
				System.out.println("pas de correspondance:" + lien);
			}

		}

		// Tests the whole accumulated list, not only the links from this file.
		if (this.lienLu.size() > 0)
			return this.lienLu;
		return null;
	}

	public ArrayList<LienUrl> update(String mot) {

		System.out.println("UPDATE");

		// Links are checked one after another on the caller's thread; each GET may wait up to 5
		// seconds, so 10 unreachable links can take about 50 seconds.
		this.lienLu.forEach(new Consumer<LienUrl>() {

			@Override
			public void accept(LienUrl t) {
				System.out.print("recheche:=");
				// The three-valued result maps null to Imprevu, true to Nouveau and false to Rien.
				Boolean b = verifierWeb(t.getUrl(), mot);
				if (b == null)
					t.setEtat(Etat.Imprevu);
				else if (b)
					t.setEtat(Etat.Nouveau);
				else
					t.setEtat(Etat.Rien);
				System.out.println("=>resultat:[" + t.getEtat() + "]");
			}

		});

		return this.lienLu;
	}

	public String voirWeb(String url) {
        try {
            // The link is recorded only after a successful fetch, with the URL used as its title
            // too.
            String rep = this.apiUrl.NoScript(this.apiUrl.sendGet(url));
			lienLu.add(new LienUrl(url,url));
			return rep;
        } catch (Exception e) {
            System.out.println("err voirWeb");
        }
        return null;
	}

	public Boolean verifierWeb(String url, String mot) {
        try {
            String contenu = this.apiUrl.NoScript(this.apiUrl.sendGet(url));
			// Case-sensitive substring test on the page after script removal, so tag names and
			// attributes also count.
			if (contenu.contains(mot)) 
			return true;
			else 
			return false; 
        } catch (Exception e) {
            System.out.println("err voirWeb");
        }
        // null means the fetch failed, which is not the same as false (word absent).
        return null;
	}

	/**
	 * Returns the list itself, so callers see and can change the same list.
	 */
	public ArrayList<LienUrl> getLienLu() {
		return this.lienLu;
	}

	public void clear() {
		this.lienLu.clear();
	}
}
