/*
 * Opens a window, then creates a Game, which opens a second window and runs the server.
 */
package main;

import gui.Fenetre;

import java.io.IOException;

public class App { // classe server


    public static void main(String[] args) {
        new Fenetre();
        try {
            new Game();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
