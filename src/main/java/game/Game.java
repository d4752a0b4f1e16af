package game;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class Game extends Application {
    
    // User Interface Dimensions
    private final int SCREEN_WIDTH = 800;
    private final int SCREEN_HEIGHT = 600;
    private final int SEND_BUTTON_WIDTH = 100;
    private final int TEXT_FIELD_WIDTH = 700;
    private final String TITLE = "Game Client";

    // User Interface UI objects
    private final TextField textField = new TextField();

    // Server communication
    private final DataOutputStream outToServer;
    private final BufferedReader inFromServer;
    private final Socket socket;
    private final String SERVER_ADDR = "localhost";
    private final int PORT_NUMBER = 50000;
    
    // User Interface Layout objects
    private final TabPane tabPane = new TabPane();
    private final TextArea textArea = new TextArea();

    // Create a connection between this client and the server.
    public Game() throws IOException {
        // The connection opens when the application object is built, before start runs, so an
        // unreachable server makes construction throw and no window opens.
        socket = new Socket(SERVER_ADDR, PORT_NUMBER);
        outToServer = new DataOutputStream(socket.getOutputStream());
        inFromServer = new BufferedReader(new InputStreamReader(socket.getInputStream()));
    }

    @Override
    public void start(Stage primaryStage) {
        primaryStage.setTitle(TITLE);

        // Create the screen.
        VBox root = new VBox();
        root.getChildren().addAll(createOutputScreen(), createInputScreen());
        primaryStage.setScene(new Scene(root, SCREEN_WIDTH, SCREEN_HEIGHT));
        primaryStage.show();

        // Launch a thread to constantly look for requests coming from the server.
        Task<Void> task = new Task<Void>() {
            @Override
            public Void call() {
                processRequest();
                return null;
            }
        };
        // This thread is not a daemon, so the JVM keeps running until readLine fails on the closed
        // socket.
        Thread th = new Thread(task);
        th.start();
    }

    // Close the connection when the window closes, which also ends the reader thread.
    @Override
    public void stop() throws IOException {
        socket.close();
    }

    // Create the output screen and return the TabPane object.
    public TabPane createOutputScreen() {
        // Create a console tab.
        Tab tab1 = new Tab();
        tab1.setText("Game World");
        textArea.setWrapText(true);
        textArea.setEditable(false);
        tab1.setContent(textArea);
        tab1.setClosable(false);

        // Add the tabs to the pane to be returned.
        tabPane.setPrefHeight(SCREEN_HEIGHT);
        tabPane.setPrefWidth(SCREEN_WIDTH);
        tabPane.getTabs().addAll(tab1);

        return tabPane;
    }

    public HBox createInputScreen() {
        // Create the input screen and return the HBox
        HBox inputScreen = new HBox();

        // Enter and the Send button do the same thing, and an empty field still sends a space and
        // a newline.
        textField.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                sendData(textField.getText());
                textField.clear();
            }
        });

        // Create the send button.
        Button button = new Button("Send");
        button.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                sendData(textField.getText());
                textField.clear();
            }
        });
        button.setPrefWidth(SEND_BUTTON_WIDTH);

        // Set the textField size
        textField.setPrefWidth(TEXT_FIELD_WIDTH);
        // Add the input elements to the HBox and return it.
        inputScreen.getChildren().addAll(textField, button);

        return inputScreen;
    }

    // Sends the textToSend string to the server.
    public void sendData(String textToSend) {
        try {
            // writeBytes keeps only the low eight bits of each char, so every character goes out
            // as one byte, and each message ends with a space and a newline.
            outToServer.writeBytes(textToSend + " \n");
        } catch (IOException ex) {
            Logger.getLogger(Game.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    // Process requests coming from the server and display to the screen.
    public void processRequest() {
        String serverRequest;
        while (true) try {
            while (true) {
                serverRequest = inFromServer.readLine();
                // Blank lines from the server are dropped rather than shown.
                if (!serverRequest.isEmpty()) {
                    // serverRequest is reassigned on every read, so a final copy is taken for the
                    // runnable to capture.
                    final String line = serverRequest + "\n";
                    // appendText must run on the JavaFX application thread, so each line is queued
                    // there instead of being set from this reader thread.
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            textArea.appendText(line);
                        }
                    });
                }
            }
        } catch (IOException ex) {
            Logger.getLogger(Game.class.getName()).log(Level.SEVERE, null, ex);
            // Any read failure, including the one caused by stop closing the socket, ends this
            // thread for good.
            return;
        }
    }

    public static void main(String[] args) {
        launch(args);
    }

}
