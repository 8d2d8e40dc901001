/*
 * Holds one link as a URL, its title and an Etat that starts as Etat.Inconnu and can be replaced
 * through setEtat; toString prints all three for console logging.
 */
package model;

//-----------------------------------------------------------------------------------------------------------------------
public class LienUrl {
	String url;
	String title;
	Etat etat;
	//-----------------------------------------------------------------------------------------------------------------------
	public LienUrl(String url, String title ) {
		this.url=url;  this.title=title;
		etat = Etat.Inconnu;
	}
	
	public  void setEtat(Etat etat){
		this.etat=etat;
	}	
	
	public String getUrl() {return url;}
	public String getTitle() {	return title;}
	public Etat getEtat(){
		return etat;
	}
	public String toString() { return "url="+url+" titre="+title+"Etat="+etat; }
}
