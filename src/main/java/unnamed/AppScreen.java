/*
 * Builds and configures a GameEngine the first time update or paint runs, then forwards each
 * frame, paint, pause and resume call to it. The setup reads optional application properties that
 * override the screen size, the soft, clear and send key codes, and several Config flags.
 * ConfigLoader's dimensions are applied last, and only then does engine.setup load the layout and
 * translation data at the final size. pause and resume use the engine without checking it, so one
 * update or paint must come first.
 */
package unnamed;

import com.meldador.j2mecore.OMApp;

import javax.microedition.lcdui.Graphics;

public final class AppScreen extends Screen {

   /**
    * Stays null until the first update or paint; every forwarding method below dereferences it.
    */
   public GameEngine engine = null;

   /**
    * Builds the engine once; later calls do nothing while it is set.
    */
   private void initEngine() {
      if (engine == null) {
         engine = new GameEngine();
         // GameScreen's size is the default; FORCE_WIDTH and FORCE_HEIGHT replace it, and
         // ConfigLoader can replace both again further down.
         int screenWidth = GameScreen.screenWidth;
         int screenHeight = GameScreen.screenHeight;

         String appWidth = OMApp.instance.getAppProperty("FORCE_WIDTH");
         String appHeight = OMApp.instance.getAppProperty("FORCE_HEIGHT");

         String LSK = OMApp.instance.getAppProperty("FORCE_KEY_LSK");
         String RSK = OMApp.instance.getAppProperty("FORCE_KEY_RSK");
         String CLEAR = OMApp.instance.getAppProperty("FORCE_KEY_CLEAR");
         String SEND = OMApp.instance.getAppProperty("FORCE_KEY_SEND");

         String lskForYes = OMApp.instance.getAppProperty("FORCE_LSKFORYES");
         String doubleBuffer = OMApp.instance.getAppProperty("FORCE_DOUBLEBUFFER");
         String soundsOff = OMApp.instance.getAppProperty("FORCE_SOUNDSOFF");
         String debug = OMApp.instance.getAppProperty("ENABLE_DEBUG");
         String qwerty = OMApp.instance.getAppProperty("FORCE_QWERTY");
         String defaultUsername = OMApp.instance.getAppProperty("FORCE_USERNAME");
         String defaultPortrait = OMApp.instance.getAppProperty("FORCE_PORTRAIT");

         // A property changes a setting only when it is present, so an absent one leaves the
         // existing Config value. Numeric flags count any value above 0 as true, so "1" enables a
         // flag and "0" disables it.
         if (appWidth != null) {
            screenWidth = GameEngine.parseInt(appWidth);
         }
         if (appHeight != null) {
            screenHeight = GameEngine.parseInt(appHeight);
         }
         if(LSK != null) {
            Config.leftSoftKey = GameEngine.parseInt(LSK);
         }
         if(RSK != null) {
            Config.rightSoftKey = GameEngine.parseInt(RSK);
         }
         if(CLEAR != null) {
            Config.clearKeyCode = GameEngine.parseInt(CLEAR);
            // GameScreen.updateClearKey runs only when the clear key code is overridden, right
            // after the new code is stored.
            GameScreen.updateClearKey();
         }
         if(SEND != null) {
            Config.ignoredKeyCode = GameEngine.parseInt(SEND);
            // Setting a send key code also turns ignoring on; without the property,
            // ignoreKeyEnabled keeps its prior value.
            Config.ignoreKeyEnabled = true;
         }
         if(lskForYes != null) {
            Config.swapSoftKeys = GameEngine.parseInt(lskForYes) > 0;
         }
         if(doubleBuffer != null) {
            Config.doubleBuffer = GameEngine.parseInt(doubleBuffer) > 0;
         }
         if(soundsOff != null) {
            // The setting is inverted: a value of 0 keeps sound on, any other value turns it off.
            Config.soundOn = GameEngine.parseInt(soundsOff) == 0;
         }
         if(debug != null) {
            Config.debug = GameEngine.parseInt(debug) > 0;
         }
         if(qwerty != null) {
            Config.qwerty = GameEngine.parseInt(qwerty) > 0;
         }
         if(defaultUsername != null) {
            Config.username = defaultUsername;
         }
         if(defaultPortrait != null) {
            Config.portraitOnly = GameEngine.parseInt(defaultPortrait) > 0;
         }
         // the configured dimensions, when set, take precedence over everything above
         if (ConfigLoader.flagTwentyOne) {
            screenWidth = ConfigLoader.valueTwentyOneA;
            screenHeight = ConfigLoader.valueTwentyOneB;
         }
         System.out.println("screen dimensions: " + screenWidth + "x" + screenHeight);

         // Every Config override above must happen before this call, which receives the final
         // dimensions.
         engine.setup("/layout.ddl", "/trans_english.ddl", screenWidth, screenHeight);
      }
   }

   public final void pause() {
      // Expects update or paint to have built the engine first.
      engine.pause();
   }

   public final void resume() {
      engine.resume();
   }

   /**
    * The first call builds the engine, and each call then advances it by one frame.
    */
   public final void update() {
      if (engine == null) {
         initEngine();
      }
      engine.nextFrame();
   }

   public final void paint(Graphics g) {
      if (engine == null) {
         initEngine();
      }
      engine.paint(g);
   }
}
