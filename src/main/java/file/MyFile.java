package file;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JOptionPane;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class MyFile {

	private String filename = "";
	private File fichier = null;
	private BufferedReader LecteurBufferise = null;

	public JSONObject json = null;

	public String contenu = "";

	public static void main(String[] args) {
		MyFile myFile = new MyFile();
		System.out.println(myFile.lire("book.html"));
	}

	/**
	 * vérifie si un fichier existe
	 * 
	 * @param filename nom du fichier
	 * @return true si le fichier éxiste
	 */
	public Boolean isFileExite(String filename) {
		return (new File(filename)).exists();
	}

	/**
	 * Ouvrire le fichier en mémoir pour lire ou ecrire dans le fichier
	 * 
	 * @param filename nom du fichier
	 * @return true si ouverture réussie
	 */
	public Boolean openFile(String filename) {
		try {
			fichier = new File(filename);
			if (fichier.exists()) {
				this.filename = filename;
				System.out.println("fichier ouvert:" + filename);
				return true;
			} else {
				this.fichier = null;
				return false;
			}
		} catch (Exception E) {
			E.printStackTrace();
		}
		return false;
	}


	private FileReader lireReader() {
		if (this.fichier == null) {
			System.out.println("Pas de fichier ouvert");
			return null;
		}


		try {
			return new FileReader(fichier);
		} catch (FileNotFoundException e) {
			System.out.println("Erreur lireReader");

			e.printStackTrace();
		}
		return null;
	}

	/**
	 * lit le fichier précédamment ouvert
	 * 
	 * @return le contenu du fichier sous format String
	 */
	public String lire() {
		FileReader fileReader = this.lireReader();
		if (fileReader == null)
			return null;
		System.out.println("fileReader OK");
		LecteurBufferise = new BufferedReader(fileReader);
		String s = " ";
		String contenu = "";
		try (BufferedReader lecteur = LecteurBufferise) {
			s = lecteur.readLine();
			System.out.println("lecture ligne:" + s);
			while (s != null) {
				System.out.println("lecture ligne:" + s);
				contenu += s + "\n";
				s = lecteur.readLine();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		this.contenu = contenu;
		System.out.println("lire OK");
		return contenu;
	}

	/**
	 * lit le contenu d'un fichier "filename"
	 * 
	 * @param filename nom du fichier à lire
	 * @return le contenu sous forme de String
	 */
	public String lire(String filename) {
		if (this.openFile(filename))
			return this.lire();
		return null;
	}

	/**
	 * lit le fichier précédamment ouvert sous format json
	 * 
	 * @return le contenu du fichier sous format JSONObject
	 */
	public JSONObject lireJSON() {

		FileReader fileReader = this.lireReader();

		if (fileReader == null)
			return null;

		JSONParser jsonParser = new JSONParser();
		try (fileReader) {

			return (JSONObject) jsonParser.parse(fileReader);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * lit le contenu d'un fichier "filename" sous format json
	 * 
	 * @param filename nom du fichier à lire
	 * @return le contenu sous forme de JSONObject
	 */
	public JSONObject lireJSON(String filename) {
		if (this.openFile(filename))
			return this.lireJSON();
		return null;
	}

	/**
	 * écrit dans le fichier précedament ouvert
	 * 
	 * @param contenu à écrire dans le fichier
	 * @return true si réussi
	 */
	public boolean ecrire(String contenu) {
		return this.ecrire(filename, contenu);
	}

	/**
	 * écrit dans le fichier "filename"
	 * 
	 * @param filename nom du fichier
	 * @param contenu  à écrire dans le fichier
	 * @return true si réussi
	 */
	public boolean ecrire(String filename, String contenu) {
		this.filename = filename;
		try (FileWriter fw = new FileWriter(filename);) {
			fw.write(contenu);
			return true;
		} catch (IOException e) {
			JOptionPane.showMessageDialog(null, "Le fichier spécifié est inutilisable.", "Attention",
					JOptionPane.WARNING_MESSAGE);
			return false;
		}
	}

	/**
	 * écrit dans le fichier précedament ouvert sous format json
	 * 
	 * @param json à écrire dans le fichier
	 * @return true si réussi
	 */
	public boolean ecrireJSON(JSONObject json) {
		return this.ecrireJSON(filename, json);
	}

	/**
	 * écrit dans le fichier "filename" sous format json
	 * 
	 * @param filename nom du fichier
	 * @param json     à écrire dans le fichier
	 * @return true si réussi
	 */
	public boolean ecrireJSON(String filename, JSONObject json) {
		this.filename = filename;
		return this.ecrire(filename, json.toJSONString());
	}
}
