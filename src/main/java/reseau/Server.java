/*
 * Serves a small HTML interface over HTTP on one thread with java.nio. The constructor binds a
 * non-blocking listening channel to a selector, and run sends new connections to accept, which
 * registers them for reading, and readable ones to action. action reads one chunk, passes the
 * decoded text to reaction and then closes the channel. reaction parses the GET request line,
 * routes on its query parameters to the Game, and writes a whole response built by the printWeb
 * helpers through myWrite. The read buffer, userWeb and cmp are shared by all clients and touched
 * only from the thread in run.
 */
package reseau;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import main.Game;

import model.LienUrl;

public class Server implements Runnable{

	/**
	 * Channels accepted and not yet closed; apart from adding and removing, only its size is read,
	 * for the online count printed to the console.
	 */
	private ArrayList<SocketChannel> userWeb = null;
	/**
	 * Response counter advanced by printWeb for each page and written into that page's footer
	 * script.
	 */
	private int cmp=0;
	//***************************************************************************
	private ServerSocketChannel serverSocketChannel;
	/**
	 * Multiplexes the listening channel and every client channel so one thread can wait on all of
	 * them at once.
	 */
	private Selector selector;
	/**
	 * One 8192-byte direct buffer reused for every client read; its contents are valid only until
	 * the next key is handled.
	 */
	private  ByteBuffer byteBuffer;
	private  Charset charset;
	private Game game;
	//-------------------------------------------------------------------------------
	
	public Server(Game g ,String host, int port ) throws IOException {
		userWeb = new ArrayList<SocketChannel>();
		game=g;
		charset = Charset.forName("UTF-8");
		System.out.println("START");
		//-------------------------------------------------------------------------------
		// create server channel
		serverSocketChannel = ServerSocketChannel.open();
		InetSocketAddress address = new InetSocketAddress(host, port);
		serverSocketChannel.bind(address);
		// A channel must be non-blocking before it is registered with a selector; otherwise
		// register throws IllegalBlockingModeException.
		serverSocketChannel.configureBlocking(false);
		//-------------------------------------------------------------------------------
		// get selector
		selector = Selector.open();
		// Only the listening channel registers for OP_ACCEPT, which is what lets run tell new
		// connections apart from client data.
		serverSocketChannel.register(selector, SelectionKey.OP_ACCEPT);
		byteBuffer = ByteBuffer.allocateDirect(8192);
		
	}
	


	//-------------------------------------------------------------------------------
	//                             SERVER
	//-------------------------------------------------------------------------------

	public void run() {
		// An IOException from select, accept or a close ends the whole loop, and run returns after
		// printing the trace.
		try{
			System.out.println("Srun");
			while (true) {
				System.out.println("----");
				// wait for events wait and decision faire.
				selector.select();
				// Every key that is not acceptable belongs to a client registered for OP_READ in
				// accept, so the else branch treats it as readable.
				for (SelectionKey selectionKey : selector.selectedKeys()) {
					if (selectionKey.isAcceptable()) {
						accept();
					} else {
						action(selectionKey);
					}
				}
				// The selector never removes keys from its selected set by itself; without this
				// clear, handled keys would be dispatched again on the next pass.
				selector.selectedKeys().clear();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	//---------------------------------------------------------------------------------------------------------------
	//                                                authentifier
	//---------------------------------------------------------------------------------------------------------------
	public void accept() throws IOException {
		// attend si query
		SocketChannel s = serverSocketChannel.accept();
		System.out.println("S Nouvelle connection"+s);
		//----------------------------------------------------------------------------
		// configuration de la socket
		s.configureBlocking(false);
		// Clients register only for OP_READ; responses are written directly in myWrite without
		// waiting for OP_WRITE.
		s.register(selector, SelectionKey.OP_READ);
		//----------------------------------------------------------------------------
		// ajouter en tant que client pas encore authentifier.
		ajouterUserWeb(s);
	}

	private void ajouterUserWeb(SocketChannel sc){
		// The contains check keeps a channel from being counted twice.
		if(!userWeb.contains(sc)){
			userWeb.add(sc);
			System.out.println("en ligne:"+userWeb.size());
		}
	}
	/**
	 * Handles a readable client key: one read, one reaction, then the connection is closed, so
	 * each connection serves at most one request.
	 */
	private void action(SelectionKey selectionKey) throws IOException {
		System.out.println("sk )="+selectionKey);
		SocketChannel socketChanel = (SocketChannel) selectionKey.channel();
		// Resets position and limit so the read starts at index 0, whatever the previous client
		// left in the shared buffer.
		byteBuffer.clear();
		int n = 0;
		try {
			// A single read takes at most 8192 bytes; only what has arrived by now is parsed, and
			// the rest of a longer request is never read because the channel closes right after.
			n = socketChanel.read(byteBuffer);
			// n == 0 (nothing available yet) matches neither branch and leaves the key registered
			// for the next select.
			if (n > 0) {
				// flip limits the buffer to the bytes just read; Charset.decode replaces malformed
				// UTF-8 with the replacement character rather than failing.
				byteBuffer.flip();
				CharBuffer cb = charset.decode(byteBuffer);
				reaction(socketChanel,cb.toString());
				// The close runs even when reaction wrote nothing; since printWeb sends no
				// Content-Length, closing is what ends the response body for the browser.
				deconnectionClient(selectionKey, socketChanel);
			} else {
				// A negative count means the client closed its side.
				if(n<0){
					System.out.println("SDeconnection:"+socketChanel);
					deconnectionClient(selectionKey, socketChanel);
				}
			}	
		}catch (IOException e){
			// A failed read is handled like a disconnect and not rethrown, so run keeps serving
			// the other clients.
			System.out.println("SDeconnection E:"+socketChanel);
			deconnectionClient(selectionKey, socketChanel);
			System.out.println("IOException :"+e.getMessage());
		}

	}

	private void deconnectionClient(SelectionKey key,SocketChannel sc) throws IOException{
		// The key is cancelled and the channel closed before removal from userWeb, so the printed
		// count already leaves this client out.
		key.cancel();
		sc.close();
		// -----------------------------------------------------------
		userWeb.remove(sc);
		System.out.println("en ligne:"+userWeb.size());
	}


	
	
	
	
	
	//---------------------------------------------------------------------------------------------------------------
	//                                                
	//---------------------------------------------------------------------------------------------------------------


	/**
	 * Traite une requête GET :
	 * 
	 * url=...            affiche le contenu de l'URL
	 * update=mot         évalue tous les liens avec le mot
	 * updateone=...&word=mot  vérifie si le mot se trouve dans l'URL
	 * lire=fichier       lit les liens du fichier
	 * affichage          affiche la liste des liens lus
	 * clear              vide la liste
	 *
	 * Dans chaque cas on renvoie une page html sur la socket comme réponse, l'accueil par défaut.
	 * @throws IOException 
	 */
	public void reaction(SocketChannel sc,String string) throws IOException {
		// Only text starting with a GET request line that mentions HTTP/1.1 is handled; anything
		// else is logged, nothing is written, and action still closes the channel.
		System.out.println("user en ligne?:"+userWeb.size());
		
		if(string.startsWith("GET /")&&string.contains("HTTP/1.1")){
			System.out.println("<<GET>>");
			//--------------------------------------------------------------------------
			//   1) enlever le GET ? le HTTP
			//--------------------------------------------------------------------------
			String info = string;
			// substring drops the leading "GET /" and cuts at the protocol: "GET /?update=java
			// HTTP/1.1" gives "?update=java ", trimmed to "?update=java", and removing the ?
			// leaves "update=java". A path without ?, as in "GET /clear HTTP/1.1", gives "clear"
			// the same way, which is how the pages' plain href links are routed.
			info = info.substring(5,info.indexOf("HTTP/1.1"));
			info=info.trim();
			info=info.replaceFirst("^[?]","");
			System.out.println("\t\tINFO:["+info+"]");
			//--------------------------------------------------------------------------	
			//   2) route suivant le type de parammètre. 
			//--------------------------------------------------------------------------
			if(info.trim().contentEquals("favicon.ico")){
				//FAVICO PAS INCLUS
				String page = "HTTP/1.1 404 Not Found \r\n";
				// The 404 is a bare status line with no headers or blank line; the close in action
				// ends the exchange.
				myWrite(sc,page);
				return;//FIN de non pas supporter
			}
			// Splitting on & and = happens before URL-decoding, so an encoded %26 or %3D inside a
			// value stays part of that value.
			String[] tab0 = info.split("&");
			String[] tab1 = tab0[0].split("=");
			// Only the first pair is decoded here; the updateone branch decodes its word value
			// separately.
			for (int i = 0; i < tab1.length; i++) tab1[i] = URLDecoder.decode(tab1[i], StandardCharsets.UTF_8);
			//--------------------------------------------------------------------------
			if(tab1.length==2){  //2) cas avec parame&value
				// Exactly one = is needed to get here: "update=" splits to ["update"] because
				// String.split drops trailing empty strings, and "a=b=c" splits into three parts,
				// so both go to the else branch, match no keyword there and get the home page.
				String type = tab1[0].trim();
				//---------------------------------------------------------------------------------------------------------------------
				//URL
				//---------------------------------------------------------------------------------------------------------------------
				if(type.contentEquals("url")){
					//---------------------------------------------------------------------------------------------------------------------
					String url = tab1[1].trim();					  
					System.out.println("Demande pour voir le contenu de l'URL:["+url+"]");
					// A null from voirWeb selects the error page; otherwise printWebvoir shows the
					// fetched HTML.
					String html = game.voirWeb(url);
					if(html==null){
						myWrite(sc,printWeb("<h2 style='color:blueviolet;'>Erreur dans le Lien ["+echapper(url)+"]</h2>"));
					}else {
						myWrite(sc,printWebvoir(url,html));
					}
					return;
				}
				//---------------------------------------------------------------------------------------------------------------------
				//    UPDATE on demande au game d'update son corpus de donnée des liens evaluers suivant un mot
				//---------------------------------------------------------------------------------------------------------------------
				else if(type.contentEquals("update")){
					String mot = tab1[1].trim();
					System.out.println("Update mot:["+mot+"]");
					// The word comes straight from the query, so it is escaped before going into
					// the heading above the table of evaluated links.
					myWrite(sc,printListLien("Lien(s) evalué avec le mot:["+echapper(mot)+"]",game.update(mot)));
					return;
				}
				//---------------------------------------------------------------------------------------------------------------------
				//    UPDATE ONE on demande au game d'update son corpus de donnée suivant un mot
				//---------------------------------------------------------------------------------------------------------------------
				else if(type.contentEquals("updateone")){
					System.out.println("updateone OK");
					String url = tab1[1].trim();					  
					System.out.println("updateone URL=["+url+"]" );
					
					//---------------------------OK---------------
					if(tab0.length==2){
						String[] tab2 = tab0[1].split("=");

						// tab2[0] is compared before decoding, so the key must be the literal text
						// word; a malformed pair, like a missing second pair, writes nothing here
						// and control falls through to the home page.
						if(tab2.length==2&&tab2[0].contentEquals("word")){
							String mot = URLDecoder.decode(tab2[1], StandardCharsets.UTF_8);
							   System.out.println("Update one mot:["+mot+"]");
							   // verifierWeb answers in three states: null for a link that could
							   // not be checked, and true or false for whether the word was found,
							   // each with its own coloured message.
							   Boolean rep = game.verifierWeb(url,mot);
							   if(rep ==null ){
								   System.out.println("updateone ???" );
								   myWrite(sc,printWeb("<h2 style='color:blueviolet;'>Erreur dans le Lien ["+echapper(url)+"]</h2>"));				   
								
							   }else if(rep==true){
								   System.out.println("updateone YES" );
								   myWrite(sc,printWeb("<h2 style='color:green;'>le mot:["+echapper(mot)+"] ce trouve dans lme Lien ["+echapper(url)+"]</h2>"));
							   }else if(rep==false){
								   System.out.println("updateone NO" );
								   myWrite(sc,printWeb("<h2 style='color:red;'>le mot:["+echapper(mot)+"] NE ce trouve PAS dans le Lien ["+echapper(url)+"]</h2>"));
							   }
							   return;
						}
					}else{
						System.out.println("Il manque le parammetre word." );
					}
					//---------------------------NO---------------
					
					
				}
				//---------------------------------------------------------------------------------------------------------------------
				//    LIRE on demande au game de lire le fichier passe en parametre
				//---------------------------------------------------------------------------------------------------------------------
				else if(type.contentEquals("lire")){
					String filename = tab1[1].trim();	
					// A null list gets a notice instead of the table.
					ArrayList<LienUrl> lienLu = game.lireFile(filename);
					System.out.println(lienLu);

					if(lienLu==null){
						myWrite(sc,printWeb("<h2 style='color:blueviolet;'>liste de lien VIDE (ou fichier introuvable)</h2>"));				   
					}else {
						myWrite(sc,printListLien("Lien(s) trouvé dans le fichier",lienLu));
					}
					return;
				}else{
					System.out.println("Inconnu" );
					myWrite(sc,printWeb("<h2 style='color:red;'>Requête ["+echapper(type)+"] Inconnu</h2>"));				   
					return;
				}
			}else{
				//--------------------------------------------------------------------------
				//    cas parammètre donc POUR FCT COMPLEXE comme affichage ou clear 
				//--------------------------------------------------------------------------
				
				//---------------------------------------------------------------------------------------------------------------------
				//   affichage
				//---------------------------------------------------------------------------------------------------------------------
				if(info.contentEquals("affichage")){
					// This branch sees info with no = or with several, compared whole:
					// "affichage", "clear" and "update" are recognised, and the empty info from
					// "GET / HTTP/1.1" matches none and gets the home page.
					System.out.println("affichage OK" );
					// The stored list is only displayed here; a null list shows a plain text
					// notice.
					ArrayList<LienUrl> lienLu = game.getLienLu();	
					System.out.println(lienLu);
					if(lienLu==null){
						System.out.println("affichage Vide" );
						myWrite(sc,printWeb("liste de lien VIDE (ou fichier introuvable)"));
					}else {
						System.out.println("affichage Yes" );
						myWrite(sc,printListLien("Lien(s) trouvé dans le fichier",lienLu));
					}
					return;
				}
				
				//---------------------------------------------------------------------------------------------------------------------
				//   clear
				//---------------------------------------------------------------------------------------------------------------------
				//    CLEAR  on demande au game de vider tt les données info
				//---------------------------------------------------------------------------------------------------------------------
				if(info.contentEquals("clear")){
					// clear has no return, so once the Game is emptied the home page is sent as
					// the response.
					game.clear();
				}

				//---------------------------------------------------------------------------------------------------------------------
				//    UPDATE ALL (bouton de l'accueil) évalue tous les liens sans mot
				//---------------------------------------------------------------------------------------------------------------------
				if(info.contentEquals("update")){
					// The home page's update ALL link requests /update, which arrives here and
					// evaluates every link with an empty word.
					myWrite(sc,printListLien("Lien(s) evalué avec le mot:[]",game.update("")));
					return;
				}
			}
			//-----------------------------------------------------------------------------------------------------------------------
			//si aucun matche que reenvoyer l'acceuil
			//-----------------------------------------------------------------------------------------------------------------------
			myWrite(sc,printWebAcceuil());
			
		} else {
			System.out.println("<<AUTRE>>:"+string);
		}
	}

	/**
	 * répondre au navigateur suivant son socketChannel
	 * @param clientsock
	 * @param message
	 */
	public void  myWrite(SocketChannel clientsock,String message){
		// Encodes the whole message as UTF-8 and loops because a non-blocking write may send only
		// part of the buffer; a write failure is printed, not thrown, so the caller goes on to
		// close the channel.
		System.out.println("myWrite");
		ByteBuffer mybb = charset.encode(message);
		try {
			System.out.println("myWrite envoyé a {" +clientsock+"}");
			while (mybb.hasRemaining()) clientsock.write(mybb);
		} catch (IOException e) {
			e.printStackTrace();
		}
		mybb.clear();
	}
	
	
	
	
	
	

	


	//---------------------------------------------------------------------------------------------------------------
	//                                                fct pour formater la page web
	//---------------------------------------------------------------------------------------------------------------
	// échappe les caractères spéciaux HTML d'un texte venant de la requête
	private String echapper(String texte){
		// Null input returns null.
		if(texte==null) return null;
		// & is replaced first, because replacing it later would turn the &lt; and other entities
		// made by the later replacements into &amp;lt;; for example <a&b> becomes &lt;a&amp;b&gt;.
		return texte.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;").replace("'","&#39;");
	}
	private String lien(String url){
		return lien_titre(url, url);
	}
	/**
	 * Both the href and the visible text are escaped, since either can hold characters taken from
	 * the request or the Game.
	 */
	private String lien_titre(String url,String titre){
		return "<a target=\"_blanc\" href=\""+echapper(url)+"\">"+echapper(titre)+"</a>";
	}
	/**
	 * The search form's input is named update, so submitting it requests ?update=word and goes
	 * back to the update branch of reaction; each link then gets a row with the URL, the title as
	 * a link, and its Etat.
	 */
	private String printListLien(String titre,ArrayList<LienUrl> lienLu){

		String html=  "<h1>"+titre+"</h1>" + "<form action=\"/\">"+"\r\n"+ 	"<input name=\"update\">"+"\r\n"+ "<button type=\"submit\">recherche Mot</button>"+"\r\n"+ 	"</form>"+"<br>"+" <div>"+"<table>"+"<tr>"+"<th>URL</th>"+"<th>Titre</th>"+"<th>Etat</th>"+"</tr>";
		for (LienUrl lienUrl : lienLu) {
			html+="<tr>";
			System.out.println(lienUrl);
			String url = lienUrl.getUrl();
			String lientitre= lienUrl.getTitle();
			html+="<td>"+lien(url)+"</td>";
			html+="<td>"+lien_titre(url, lientitre)+"</td>";
			html+="<td>"+lienUrl.getEtat().toString()+"</td>";
			html+="</tr>";
		}
		html+="</table>";
		html+= "<div>";
		return printWeb(html);
	}
	private String printWebvoir(String url,String html){
		System.out.println("\t\tprintWebvoir:["+url+"] DEBUT");
		// A newline after every > spreads the fetched markup over lines for the console dump below
		// and for the embedded copy.
		html = html.replaceAll(">", ">\n");
		System.out.println("["+html+"]");
		System.out.println("\t\tprintWebvoir:["+url+"] FIN");
		// The fetched page goes into srcdoc, so it is attribute-escaped to stay inside the quotes;
		// the empty sandbox attribute applies every sandbox restriction, scripts included.
		return printWeb("<h1>VOIR:["+lien(url)+"]</h1>"+"<div><iframe sandbox style='width:100%;height:80vh;' srcdoc=\""+echapper(html)+"\"></iframe></div>");
	}
	
	private String printWebAcceuil(){
		System.out.println("printWebAcceuil");
		// The forms submit by GET to /, so their fields arrive as ?url=...,
		// ?updateone=...&word=... and ?lire=..., the shapes reaction routes; the plain links
		// update, clear and lire=book.html arrive as paths instead.
		String form= "<h1>Acceuil</h1>"
				+ "<div style='padding: 2px;border: solid;'>"
			//------------------------
				+"<label>Voir le contenu d'un URL (PS: l'url est ajouté à la liste)</label>"
					+ "<form action=\"/\">"+"\r\n"
					+ "<input name=\"url\" placeholder='URL(http://www.XXX.xx/...)' type=\"url\"><button type=\"submit\">Recheche URL</button>"+"\r\n"
					+ "</form>"
				+"</div>"
				+ "<div>"
					// ------------------------
					+ "<div style='padding: 2px; display: inline-block;border: solid;'>"							
					+ "<label>Verifier si un mot ce trouve dans le site (URL).</label>"
						+ "<form action=\"/\">"+"<input placeholder='URL(http://www.XXX.xx/...)' name=\"updateone\">"
						+ "<input placeholder='mot a chercher' name=\"word\">"
						+ "<button type=\"submit\">updateone+word</button>"+"\r\n"
						+"</form>"
					+"</div>"
					// ------------------------
					//------------------------
					+ "<div style='padding: 2px; display: inline-block;border: solid;'>"
						+ "<a href=\"update\"><button >update ALL</button></a>"
					+"</div>"
				+"</div>"
				+ "<div>"
				+ "<div style='padding: 2px; display: inline-block;border: solid;'>"
						+ "<form action=\"/\">"+"<input placeholder='nom du fichier avec liens' name=\"lire\"><button type=\"submit\">lire</button></form>"
						+"<p>Le fichier doit contenire dans chaque ligne HREF=\"(URL)\" et >(titre)< </p>"
						+"<p>exemple:[ HREF=\"http://www.google.com/\" >Google< ]</p>"
				+ "</div>"
				+ "<div style='padding: 2px; display: inline-block;border: solid;'>"
						+ "<a href=\"lire=book.html\"><button >lire=book.html</button></a>"
			+ "</div>"+ "</div>" +"<div><a href=\"clear\"><button >clear (vide la liste)</button></a><div>" ;
		
		return printWeb(form);
	}
	
	private String printWeb(String contenu){
		// cmp runs 1, 2, up to 998 and then back to 0; the value only labels the response in the
		// page's console log.
		cmp = (cmp+1)%999;
		// The header block ends with two CRLF pairs: the first is the blank line that closes the
		// headers, and the second becomes the first bytes of the body.
		String start="HTTP/1.1 200 OK \r\n"
				+"Content-Type: text/html; charset=utf-8 \r\n"
				+"Access-Control-Allow-Origin:*\r\n"
				+ "Connection: Keep-Alive \r\n" 
				+"\r\n"  // debut du body
				+"\r\n"; 
		// Every page carries links to the home page and to affichage ahead of the caller's
		// content.
		String html= "<!DOCTYPE html>\r\n"+"<html><head>    <meta charset=\"utf-8\" />    <title>My EYE</title><style>table, th, td {border: 1px solid black;}</style><head><body>"
				+ "<a title=\"Retour à l'Accueil\" href=\"/\">Accueil</a> <a title='Afficher la liste des liens lu.' href=\"affichage\">Affichage</a>"+"\n"
				+ contenu +"\n"+"</body>"
				+ "<footer><script>console.log('lord="+cmp+"');</script></footer>"
				+"</html>";
		return start+html;
	}

}
