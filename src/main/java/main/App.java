package main;

import gui.GuiServer;

import java.io.IOException;

public class App { // classe server


    public static void main(String[] args) {
        new GuiServer();
        try {
            new Game();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
