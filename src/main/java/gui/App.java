/*
 * Opens the main window on its own, without starting the server.
 */
package gui;

public class App {

    public static void main(String[] args) {


        new Fenetre();
    }
}
