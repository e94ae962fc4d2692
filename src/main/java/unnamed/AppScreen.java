package unnamed;

import com.meldador.j2mecore.OMApp;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class AppScreen extends Screen {

   public ChannelContext state = null;

   /**
    * Builds the context once; later calls do nothing while state is set.
    */
   private void initState() {
      if (state == null) {
         state = new ChannelContext();
         int screenWidth = GameScreen.screenWidth;
         int screenHeight = GameScreen.screenHeight;

         // These values come from the application descriptor; absent keys keep the defaults.
         String appWidth = ((MIDlet) OMApp.instance).getAppProperty("FORCE_WIDTH");
         String appHeight = ((MIDlet) OMApp.instance).getAppProperty("FORCE_HEIGHT");

         String LSK = ((MIDlet) OMApp.instance).getAppProperty("FORCE_KEY_LSK");
         String RSK = ((MIDlet) OMApp.instance).getAppProperty("FORCE_KEY_RSK");
         String CLEAR = ((MIDlet) OMApp.instance).getAppProperty("FORCE_KEY_CLEAR");
         String SEND = ((MIDlet) OMApp.instance).getAppProperty("FORCE_KEY_SEND");

         String lskForYes = ((MIDlet) OMApp.instance).getAppProperty("FORCE_LSKFORYES");
         String doubleBuffer = ((MIDlet) OMApp.instance).getAppProperty("FORCE_DOUBLEBUFFER");
         String soundsOff = ((MIDlet) OMApp.instance).getAppProperty("FORCE_SOUNDSOFF");
         String debug = ((MIDlet) OMApp.instance).getAppProperty("ENABLE_DEBUG");
         String qwerty = ((MIDlet) OMApp.instance).getAppProperty("FORCE_QWERTY");
         String defaultUsername = ((MIDlet) OMApp.instance).getAppProperty("FORCE_USERNAME");
         String defaultPortrait = ((MIDlet) OMApp.instance).getAppProperty("FORCE_PORTRAIT");

         if (appWidth != null) {
            screenWidth = ChannelContext.parseInt(appWidth);
         }
         if (appHeight != null) {
            screenHeight = ChannelContext.parseInt(appHeight);
         }
         if(LSK != null) {
            Config.lskKey = ChannelContext.parseInt(LSK);
         }
         if(RSK != null) {
            Config.rskKey = ChannelContext.parseInt(RSK);
         }
         if(CLEAR != null) {
            Config.clearKey = ChannelContext.parseInt(CLEAR);
         }
         if(SEND != null) {
            Config.sendKey = ChannelContext.parseInt(SEND);
            Config.sendKeyOverride = true;
         }
         if(lskForYes != null) {
            Config.lskForYes = ChannelContext.parseInt(lskForYes) > 0;
         }
         if(doubleBuffer != null) {
            Config.doubleBuffer = ChannelContext.parseInt(doubleBuffer) > 0;
         }
         if(soundsOff != null) {
            // The setting is inverted: a value of 0 sets soundsOff, any other value clears it.
            Config.soundsOff = ChannelContext.parseInt(soundsOff) == 0;
         }
         if(debug != null) {
            Config.debug = ChannelContext.parseInt(debug) > 0;
         }
         if(qwerty != null) {
            Config.qwerty = ChannelContext.parseInt(qwerty) > 0;
         }
         if(defaultUsername != null) {
            Config.username = defaultUsername;
         }
         if(defaultPortrait != null) {
            Config.portrait = ChannelContext.parseInt(defaultPortrait) > 0;
         }
         // the configured dimensions, when set, take precedence over everything above
         if (ConfigLoader.flagTwentyOne) {
            screenWidth = ConfigLoader.valueTwentyOneA;
            screenHeight = ConfigLoader.valueTwentyOneB;
         }
         System.out.println("screen dimensions: " + screenWidth + "x" + screenHeight);

         // Loading needs the final dimensions, so it runs after all overrides.
         state.load("/layout.ddl", "/trans_english.ddl", screenWidth, screenHeight);
      }
   }

   public final void onShow() {
      // Expects update or paint to have built state first.
      state.start();
   }

   public final void onHide() {
      state.stop();
   }

   public final void update() {
      if (state == null) {
         initState();
      }
      state.update();
   }

   public final void paint(Graphics g) {
      if (state == null) {
         initState();
      }
      state.render(g);
   }
}
