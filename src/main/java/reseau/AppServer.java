/*
 * Builds a Server on localhost port 1234 with no Game and runs it on the main thread; run returns
 * only after catching an IOException, so Fenetre is created only then.
 */
package reseau;

import gui.Fenetre;

public class AppServer {	    
	    //------------------------------------------------------------------------------------------------------------------------  
	    // METHODE
	    //------------------------------------------------------------------------------------------------------------------------
	    public static void main(String[] args) {
	        try {
				String host = "localhost";
				int port=1234;
				Server s = new Server(null,host, port);
				s.run();

				new Fenetre();

	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }

}
