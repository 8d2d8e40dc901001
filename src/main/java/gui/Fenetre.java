/*
 * Builds and shows the main Swing window when it is constructed. The top panel holds an HTML text
 * area, a preview pane and an UPDATE button that copies the text into the preview. The center
 * panel holds the output pane that setWebOutput replaces, and the bottom panel holds a label. Both
 * HTML panes come from createOutputWeb: they are read-only and pass clicked links to the desktop
 * browser. Each new instance opens its own window, and closing any window exits the JVM.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class Fenetre extends JFrame {

    /**
     * Initial window size: 900 by 700 pixels.
     */
    private static final Dimension DIMENTION_SIZE = new Dimension(900, 700);
    /**
     * Maximum size set on the top and center panels.
     */
    private static final Dimension DIMENTION_SIZE2 = new Dimension(200, 200);

    JEditorPane output;
    JTextArea input;

    public Fenetre() {
        super();
        this.setTitle("Ma fenêtre EYE v.0");
        this.setSize(DIMENTION_SIZE);
        this.setResizable(true);
        this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        this.setLayout(new BorderLayout());

        this.setBackground(Color.yellow);

        
        // contient le panel 1
        JPanel jPanel = new JPanel();
        jPanel.setBackground(Color.cyan);
        jPanel.setMaximumSize(DIMENTION_SIZE2);
        
        // entrer le code HTML de la page web
        input = new JTextArea(2, 10);

        // contenu HTML initial
        input.setText(
                "<html>"+
                "<body>" +
                "<h2>BONJOUR</h2>" +
                "<a href='www.google.com'>A</a>" +
                "</body>" +
                "</html>");

        // ajoute la zone de text
        jPanel.add(input);

        // créer editor de la page web
        JEditorPane web = createOutputWeb();
        jPanel.add(web);

        // bouton qui met a jour la page web selon le contenu du input
        JButton jButton = new JButton("UPDATE");
        // The anonymous listener can read web because web is a local that is never reassigned.
        jButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The whole text area, parsed as HTML by the preview's HTML editor kit.
                String page = input.getText();
                web.setText(page);
                System.out.println("UPDATE:" + page);
            }

        });
        jPanel.add(jButton);
        
        // contient le panel 2
        JPanel jPanel2 = new JPanel();
        jPanel2.setBackground(Color.ORANGE);
        jPanel2.setMaximumSize(DIMENTION_SIZE2);
        
        // editor de sortie, mis a jour par setWebOutput
        output = createOutputWeb();
        output.setText(
                "<html>" +
                		"<body style='font-size:40;backgroundColor:red;'>" +
                			"<p>bonjour</p>" +
                		"</body>" +
                "</html>");
        jPanel2.add(output);
        
        // contient le panel 3
        JPanel jPanel3 = new JPanel();
        jPanel3.setBackground(Color.RED);
        
        JLabel jLabel = new JLabel("Jean DUPONT");
        jLabel.setFont(new Font("Times New Roman", Font.ITALIC, 22));
        jPanel3.add(jLabel);        
        
        
        // Under BorderLayout the center panel takes all the space the top and bottom panels leave.
        getContentPane().add(jPanel, BorderLayout.NORTH);
        getContentPane().add(jPanel2, BorderLayout.CENTER);
        getContentPane().add(jPanel3, BorderLayout.SOUTH);
        // Shown only after every panel is added, so the window appears complete.
        this.setVisible(true);
    }

    /**
     * Prints the string, then shows it parsed as HTML in the output pane.
     */
    public void setWebOutput(String s) { 
        System.out.println(s);
        output.setText(s);
    }


    /**
     * créer editor de la page web
     * @return l'editor HTML non modifiable qui ouvre les liens dans le navigateur
     */
    private JEditorPane createOutputWeb() {
        JEditorPane web = new JEditorPane();

        // The HTML kit makes setText parse markup and turns anchors into links that fire hyperlink
        // events.
        web.setEditorKit(JEditorPane.createEditorKitForContentType("text/html"));
        // A JEditorPane fires hyperlink events only while it is not editable.
        web.setEditable(false);
        // Placeholder that the constructor replaces right after creation.
        web.setText("BONJOUR");
        HyperlinkListener l = new HyperlinkListener() {

            @Override
            public void hyperlinkUpdate(HyperlinkEvent e) {
                // Only clicks are handled; hovering over or leaving a link does nothing.
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    System.out.println(e.getDescription());
                    
                    String url = e.getDescription();

                    URI uri;
                    try {
                        // A malformed href throws URISyntaxException, which the outer catch
                        // reports.
                        uri = new URI(url);
                        // Both checks are needed: the platform may have a Desktop without BROWSE
                        // support.
                        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                            try {
                                Desktop.getDesktop().browse(uri);

                            } catch (IOException e1) {
                                // The browser could not be launched for this URI.
                                JOptionPane.showMessageDialog(null,
                                        "Java n'arrive pas a ouvrire le lien sur votre navigateur\n" + url,
                                        "Problemme",
                                        JOptionPane.INFORMATION_MESSAGE);
                            }
                        } else {
                            // No desktop or no browse action on this platform, so the link cannot
                            // be opened.
                            JOptionPane.showMessageDialog(null,
                                    "Java n'arrive pas a ouvrire votre navigateur.",
                                    "Problemme",
                                    JOptionPane.INFORMATION_MESSAGE);
                        }

                    } catch (URISyntaxException e1) {
                        JOptionPane.showMessageDialog(null,
                                "Le lien est mal formulé.\n" + url,
                                "Problemme",
                                JOptionPane.INFORMATION_MESSAGE);
                    }
                }
            }
        };
        web.addHyperlinkListener(l);
        return web;
    }
}
