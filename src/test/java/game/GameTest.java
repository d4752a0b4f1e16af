/*
 * Drives a Game client end to end over a real socket. The one-time setup listens, constructs Game,
 * then waits for its connection, builds the window on the FX thread, and picks the tab, output
 * area, input field and button out of the scene by child position. Most tests share that one
 * connection and window: they type commands and read raw bytes from the socket, or write server
 * lines and poll the text area. The shutdown test uses a second Game and connection.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.junit.BeforeClass;
import org.junit.Test;

// The test plays the game server's side of the connection on port 50000.
public class GameTest {

    private static ServerSocket server;
    private static Socket peer;
    private static Stage stage;
    private static Tab tab;
    private static TextArea textArea;
    private static TextField textField;
    private static Button button;

    @BeforeClass
    public static void startClient() throws Exception {
        // Boots the FX toolkit once, which must happen before any Stage is built or runLater is
        // called.
        Platform.startup(() -> { });
        server = new ServerSocket(50000);
        Game game = new Game();
        // Blocks until the client connects; the 5-second read timeout keeps a missing reply from
        // hanging a test.
        peer = server.accept();
        peer.setSoTimeout(5000);
        onFx(() -> {
            stage = new Stage();
            game.start(stage);
        });
        // These casts fix the layout: a VBox holding a TabPane first and an HBox of field then
        // button second, else ClassCastException.
        VBox root = (VBox) stage.getScene().getRoot();
        tab = ((TabPane) root.getChildren().get(0)).getTabs().get(0);
        textArea = (TextArea) tab.getContent();
        HBox input = (HBox) root.getChildren().get(1);
        textField = (TextField) input.getChildren().get(0);
        button = (Button) input.getChildren().get(1);
    }

    @Test
    public void opensTheGameWorldWindow() {
        assertTrue(stage.isShowing());
        assertEquals("Game Client", stage.getTitle());
        assertEquals("Game World", tab.getText());
        assertFalse(textArea.isEditable());
    }

    @Test
    public void enterSendsTheCommandAndClearsTheField() throws Exception {
        onFx(() -> {
            textField.setText("look");
            textField.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
        });
        // The command must arrive followed by a space and newline, e.g. "look" as the 6 bytes
        // "look \n".
        assertEquals("look \n", readFromClient("look \n".length()));
        assertEquals("", textField.getText());
    }

    @Test
    public void sendButtonSendsTheCommandAndClearsTheField() throws Exception {
        onFx(() -> {
            textField.setText("go north");
            button.fire();
        });
        assertEquals("go north \n", readFromClient("go north \n".length()));
        assertEquals("", textField.getText());
    }

    @Test
    public void showsEachNonEmptyServerLine() throws Exception {
        AtomicBoolean offFxThread = new AtomicBoolean();
        // Flags any text change made off the FX thread; compareAndSet keeps the first true.
        textArea.textProperty().addListener((o, was, now) -> offFxThread.compareAndSet(false, !Platform.isFxApplicationThread()));
        OutputStream out = peer.getOutputStream();
        // The blank middle line must be dropped, so two lines are expected, not three.
        out.write("You look.\n\nYou go north.\n".getBytes());
        out.flush();
        long deadline = System.currentTimeMillis() + 5000;
        // Polls because the client appends asynchronously, giving up after 5 seconds and leaving
        // the verdict to the assert.
        while (!textArea.getText().endsWith("north.\n") && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals("You look.\nYou go north.\n", textArea.getText());
        assertFalse(offFxThread.get());
    }

    @Test
    public void stopClosesTheConnectionAndEndsTheReader() throws Exception {
        Game game = new Game();
        Socket other = server.accept();
        other.setSoTimeout(5000);
        Thread reader = new Thread(game::processRequest);
        reader.setDaemon(true);
        reader.start();
        game.stop();
        // read returns -1 only once the client has closed its end.
        assertEquals(-1, other.getInputStream().read());
        reader.join(5000);
        assertFalse(reader.isAlive());
    }

    private static String readFromClient(int length) throws Exception {
        InputStream in = peer.getInputStream();
        return new String(in.readNBytes(length));
    }

    /**
     * Runs the action on the FX thread and waits up to 5 seconds; get rethrows its failure wrapped
     * in ExecutionException.
     */
    private static void onFx(Runnable action) throws Exception {
        FutureTask<Void> task = new FutureTask<>(action, null);
        Platform.runLater(task);
        task.get(5, TimeUnit.SECONDS);
    }
}
