package com.meldador.j2mecore;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.ConfigLoader;
import unnamed.GameScreen;
import unnamed.ObjectFactory;

/**
 * MIDlet entry point; one worker thread started here drives the whole game loop, and every
 * lifecycle change takes GameScreen.lock so it never interleaves with another.
 */
public class OMApp extends MIDlet implements Runnable {
    public Display display; 
    public GameScreen engine; //Our Engine Class 
    public Thread thread; 
    public boolean paused;
	/**
	 * Static reference to the running MIDlet.
	 */
	public static OMApp instance;
	
    public OMApp() throws IOException { //Construct our MIDlet 
    	super();
    	// Set before anything else so code reached from the factory or config loader can already
    	// see the running MIDlet.
    	OMApp.instance = this; 
       	display = Display.getDisplay(this); 
        engine = ObjectFactory.create();
        // Starts paused; only startApp clears this.
        paused = true;
        if (ConfigLoader.loadConfig() == false) {
           	System.out.println("couldnt read inf file"); 
        }  else {
          	System.out.println("boxal.inf loaded ok!"); 
       }
        // Queues this Runnable on the UI event thread, so run() may also execute there once,
        // separate from the worker thread.
        if (ConfigLoader.flagOne) {
        display.callSerially(this);
        }
    } 
    public final void startApp() { //Standard MIDlet Method called by the Phone 
        try { 
        	synchronized(GameScreen.lock)
        	{ 
	            paused = false; 
	            // A thread that has finished its loop cannot be restarted, so a fresh one is made;
	            // a live one is only resumed.
	            if (thread == null || !thread.isAlive()) 
	            { 
	            	thread = new Thread(this); 
	            	thread.start() ;
	            } else 
	            { 
	                engine.resume(); 
	            }         
        	} 
        } catch(Exception e) {e.printStackTrace();}; 
    } 

    public final boolean isRunning() { 
        if (thread != null && thread.isAlive()) {
            return true; 
        } else {
            return false; 
        }
	}
	public final void pauseApp() { //When Phone calls Application Pause 
        try { 
        	synchronized(GameScreen.lock) { 
	            paused = true;
	            engine.pause(); //GameScreen Pause 
        	} 
        } catch(Exception e) {e.printStackTrace();} 
    } 
 
    /**
     * Only asks the engine to exit; the loop in run() ends when destroyRequested becomes true.
     */
    public final void destroyApp(boolean unconditional) throws MIDletStateChangeException { 
        synchronized(GameScreen.lock) { 
        	     engine.exit();
        }
    } 
    
    /**
     * The only thread is in the MIDlet; it runs the entire game loop.
     */
	public final void run() { //Thread Run Method 
        try { 
            engine.start(); //Start the GameScreen 
            //Generic Game Loop 
            do { 
                engine.update(); 
            	// ready is true only while the repaint for this frame is being issued; paint code
            	// can check it to skip drawing mid-update.
            	engine.ready = true;
               	engine.canvas.repaint(); 
               	// serviceRepaints blocks until the paint is done, so the frame is drawn before
               	// ready is cleared.
               	if (ConfigLoader.flagTwentySix) { 
               		engine.canvas.serviceRepaints();
               	} 
               	engine.ready = false; 
               	
               	if (ConfigLoader.flagTwo) { 
            		// Default frame pause of 10 ms; a positive valueTwo replaces it, zero or
            		// negative keeps 10.
            		int sleepTime = 10; 
               		if (ConfigLoader.valueTwo > 0) { 
               			sleepTime = ConfigLoader.valueTwo;
               		}
               		try {
               			Thread.sleep(sleepTime);
               		} catch(Exception e) {}; 
               	}
            } while (engine.destroyRequested == false); 
        } catch(Exception e) {e.printStackTrace();}; 
    } 
}
