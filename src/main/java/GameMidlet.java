import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: the program's start. It creates the canvas and makes it current; the canvas then
 * drives its own frames through display.callSerially.
 */
public final class GameMidlet extends MIDlet {

    public static GameMidlet instance;
    public static Display display;
    private GameCanvas canvas;

    protected void startApp() {
        // startApp runs again when the app resumes after pauseApp, so setup is done once, and
        // later calls only make the canvas current again.
        if (canvas == null) {
            instance = this;
            display = Display.getDisplay(this);
            canvas = new GameCanvas(this);
            // The host shows a screen before making it current, and the canvas repaints as it is
            // shown, so some screen must be current already.
            display.setCurrent(new Form(""));
        }
        display.setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
