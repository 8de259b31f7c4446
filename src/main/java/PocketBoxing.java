import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * MIDlet entry point. The canvas is built when the field initializes, before the constructor body
 * runs, so the BoxingCanvas constructor runs before startApp.
 */
public class PocketBoxing extends MIDlet {

    private BoxingCanvas canvas = new BoxingCanvas(this);

    public PocketBoxing() {
        // Requests the Display object for this MIDlet
        Display display = Display.getDisplay( this );

        // Sets the main class (Canvas subclass) as current displayable object
        display.setCurrent(canvas);
        GameMenu.setCanvas(canvas);
    }

    /**
     * Runs on the first start and on every resume after pauseApp. GameMenu.init therefore runs
     * each time as well.
     */
    protected void startApp() {
    	// Server-URL in the JAD points the game at another server.
    	String url = getAppProperty("Server-URL");
    	if (url != null) {
    		BoxingCanvas.setServerUrl(url);
    	}
    	GameMenu.init();
        canvas.onShow();
    }

    protected void pauseApp() {
        canvas.onHide();
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }

    /**
     * destroyApp is declared to throw MIDletStateChangeException, so the call must be wrapped even
     * though the body here is empty.
     */
    final void quit() {
        try {
            destroyApp(false);
            notifyDestroyed();
        } catch (MIDletStateChangeException ex) { }
    }
    
}
