/*
 * Creates one GameCanvas, shows it and starts its thread on the first start of the MIDlet, and
 * stops that thread when the MIDlet is destroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Dudu extends MIDlet {
    private GameCanvas canvas = null;

    public Dudu() 
    {
        canvas = new GameCanvas(this);
    }

    public void startApp()
    {
        // Once the canvas is current, later startApp calls skip this block, so a resume does not
        // start a second thread.
        if(Display.getDisplay(this).getCurrent()==null)
        {
            Display.getDisplay(this).setCurrent(canvas);
            canvas.startThread();
    	    
        }
    }//startApp

    public void pauseApp()
    {

    }//pauseApp

    public void destroyApp(boolean unconditional)
    {
        canvas.stopThread();
    }//destroyApp
}
