import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The MIDlet the host starts: it shows the game screen, and a resumed MIDlet keeps its game. */
public class Klondike extends MIDlet {
	KlondikeCanvas canvas;
	public void startApp() {
		if(canvas==null)canvas=new KlondikeCanvas(this);
		Display.getDisplay(this).setCurrent(canvas);
	}
	public void pauseApp() {}
	public void destroyApp(boolean unconditional) {}
}
