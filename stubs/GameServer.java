// Stand-in for the game server, which is not part of this project: it lets the client run.
// Start with `java stubs/GameServer.java`. It listens on port 50000, greets each client with
// one line and answers each command line with "You <command>." (an empty line for an empty command).
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

public class GameServer {

    public static void main(String[] args) throws IOException {
        try (ServerSocket server = new ServerSocket(50000)) {
            while (true) {
                Socket client = server.accept();
                new Thread(() -> serve(client)).start();
            }
        }
    }

    private static void serve(Socket client) {
        try (client;
             BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
             PrintWriter out = new PrintWriter(client.getOutputStream(), true)) {
            out.println("Welcome to the game.");
            String line;
            while ((line = in.readLine()) != null) {
                String command = line.trim();
                out.println(command.isEmpty() ? "" : "You " + command + ".");
            }
        } catch (IOException ex) {
            System.err.println("Client left: " + ex.getMessage());
        }
    }
}
