/*
 * Builds the Swing window on the event thread with invokeAndWait, so that assertions run where
 * Swing expects them. The first test presses the UPDATE button and checks both the rendered HTML
 * and setWebOutput. The second test only runs where no browser can be opened, clicks a link, then
 * polls all windows until an error dialog shows.
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Container;
import java.awt.Desktop;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import org.junit.jupiter.api.Test;

//-----------------------------------------------------------------------------------------------------------------------
// la fenetre sous Xvfb : UPDATE rend le HTML du champ du haut, setWebOutput remplit le panneau du bas
class FenetreTest {

	@Test
	void updateEtSortie() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Fenetre fen = new Fenetre();
			// The components are found by their position in the parent of input, index 1 for the
			// view and index 2 for the button, so changing the layout order in Fenetre breaks
			// these casts.
			Container haut = fen.input.getParent();
			JEditorPane web = (JEditorPane) haut.getComponent(1);
			fen.input.setText("<html><body><p>texte du test</p></body></html>");
			((JButton) haut.getComponent(2)).doClick();
			assertTrue(web.getText().contains("texte du test"));

			fen.setWebOutput("<html><body><p>sortie du test</p></body></html>");
			assertTrue(fen.output.getText().contains("sortie du test"));
			fen.dispose();
		});
	}

	@Test
	void lienSansNavigateurDonneUnMessage() throws Exception {
		// Where a browser can be launched the link would open it and no dialog would appear, so
		// the test is skipped there.
		assumeFalse(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE));
		Fenetre[] fen = new Fenetre[1];
		SwingUtilities.invokeAndWait(() -> fen[0] = new Fenetre());
		JEditorPane sortie = fen[0].output;
		// invokeLater leaves the test thread free to poll for the dialog while the listener runs
		// on the event thread.
		SwingUtilities.invokeLater(() -> sortie.fireHyperlinkUpdate(
				new HyperlinkEvent(sortie, HyperlinkEvent.EventType.ACTIVATED, null, "http://localhost/")));
		JDialog message = null;
		// Up to 50 tries 100 ms apart, about five seconds, stopping at the first dialog that is
		// showing.
		for (int i = 0; i < 50 && message == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					message = (JDialog) w;
		}
		// Comparing the title to null when no dialog came gives an assertion failure instead of a
		// NullPointerException.
		assertEquals("Problemme", message == null ? null : message.getTitle());
		SwingUtilities.invokeAndWait(message::dispose);
		SwingUtilities.invokeAndWait(fen[0]::dispose);
	}
}
