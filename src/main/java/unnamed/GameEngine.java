package unnamed;

import com.meldador.j2mecore.OMApp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameEngine extends DdlData {
    public static final String[] languages = {"english", "french", "italian", "german", "spanish"};
    public static int languageIndex = 0;
    public static GameEngine instance = null;
    public static Graphics graphics = null;
    public static Image backBuffer = null;
    public static int exitDeadline = 0;
    public static boolean slowMode = false;
    public static boolean fromStore = false;
    public static short screenWidth;
    public static short screenHeight;
    public short offsetX;
    public short offsetY;
    public short clipX;
    public short clipY;
    public short clipWidth;
    public short clipHeight;
    public BitmapFont[] fonts = null;
    public short imageCount = 0;
    public short fontCount = 0;
    public short soundCount = 0;
    public boolean cycleRestarted = false;
    public char valueEventId = '\0';
    public char valueSlotId = '\0';
    public short valueGoal = 0;
    public short valueApplied = 0;
    public short valueMax = 1000;
    public short valueMin = 0;
    public static boolean frozen = false;
    public boolean frameReady = false;
    public boolean exitKeyEnabled = true;
    public boolean exitCalled = false;
    public boolean soundEnabled = true;
    public boolean hintsEnabled = true;
    public boolean subtitlesEnabled = true;
    public int soundNextTime;
    public int keyNextTime;
    public int currentKey = 0;
    public boolean currentKeyPressed = false;
    public boolean keyReleased = false;
    public int queuedKey = 0;
    public int queuedKeyCode = 0;
    public boolean keyPending = false;
    public boolean exitRequested = false;
    public char[] eventSlots = new char[150];
    public boolean[] slotDone = new boolean[150];
    public short maxSlot = 0;
    public Drawable[] renderers = new Drawable[11];
    public CellCommand[] eventHandlers = new CellCommand[37];
    public MenuController menuController = null;
    public short activeTextView = 0;
    public char[] pushedEventSlots = new char[150];
    public int pushedTime = 0;
    public int pushedPreviousTime = 0;
    public boolean eventsPushed;
    public TextView[] textViews;
    public short requestedTextView = 0;
    public short debugRecordCount = 0;
    public int loadProgress = 0;
    public int loadProgressMax = 0;
    public int assetScanPos = 0;
    public char loadPhase = '\0';
    public int imageLoadIndex = 0;
    public int fontLoadIndex = 0;
    public int soundLoadIndex = 0;
    public String ddlPath;
    public int translationCount = 0;
    public Sprite hourglass;
    public char resetThreshold = '\0';
    public boolean debugFrameLog = false;
    public static int timeOffset = 0;
    public static boolean useFixedClock = false;
    public static long fixedTime = 0L;
    public static int frameStep = 50;
    public boolean showHourglass = false;
    public short lastImageHeight = 0;
    public EditBox[] editBoxes = new EditBox[10];
    public short requestedEditBox = 0;
    public int lastPenX;
    public int lastPenY;
    public int penStartX;
    public int penStartY;
    public int targetX;
    public int targetY;
    public int dragDeltaX;
    public int dragDeltaY;
    public boolean wasPressed;
    public boolean wasReleased;
    public boolean wasDragged;
    public boolean pointerMoved;

    public GameEngine()
    {
        super();
        instance = this;
        exitCalled = false;
        exitKeyEnabled = true;
        loadProgressMax = 400;
        loadProgress = 0;
        loadPhase = 0;
        assetScanPos = 0;
        imageLoadIndex = 0;
        fontLoadIndex = 0;
        soundLoadIndex = 0;
        assetScanPos = 4;
        hourglass = new Sprite("/hourglass.png");
    }

    public final void setup(final String ddlPath, final String translationPath, final int screenWidth, final int screenHeight)
    {
        int slot = 0;
        while (slot < 150) {
            this.eventSlots[slot] = 0;
            this.pushedEventSlots[slot] = 0;
            ++slot;
        }
        GameEngine.screenHeight = (short)screenHeight;
        GameEngine.screenWidth = (short)screenWidth;
        int renderType = 0;
        while (renderType < 11) {
            this.renderers[renderType] = null;
            ++renderType;
        }
        int eventType = 0;
        while (eventType < 37) {
            this.eventHandlers[eventType] = null;
            ++eventType;
        }
        this.ddlPath = ddlPath;
        this.advanceProgress();
        this.keyNextTime = (this.soundNextTime = 0);
        this.advanceProgress();
        this.advanceProgress();
        this.eventHandlers[0] = null;
        this.eventHandlers[1] = new TimeSlot();
        this.eventHandlers[2] = new ThresholdBehavior();
        this.eventHandlers[3] = new MaskClearOp();
        this.eventHandlers[4] = new OpLoadImage();
        this.eventHandlers[5] = new TimerHandler();
        this.eventHandlers[6] = new EventType6();
        this.eventHandlers[7] = new MenuHandler();
        this.eventHandlers[8] = new EdgeScroller();
        this.eventHandlers[10] = new ChainLayout();
        this.eventHandlers[11] = new OpAnimate();
        this.eventHandlers[12] = new OpcodeSkip();
        this.eventHandlers[13] = new VariableOffsetHandler();
        this.eventHandlers[15] = new PauseHandler();
        this.eventHandlers[18] = new EnvelopeProcessor();
        this.eventHandlers[19] = new OpMove();
        this.eventHandlers[20] = new SkipBehavior();
        this.eventHandlers[22] = new WallPatcher();
        this.eventHandlers[24] = new OpLoadIndexed();
        this.eventHandlers[26] = new ChainAnimator();
        this.eventHandlers[27] = new WaveVoice();
        this.eventHandlers[29] = new ChoiceState();
        this.eventHandlers[33] = new FilterVoice();
        this.eventHandlers[35] = new SoundHandler();
        this.eventHandlers[36] = new LevelLoader();
        this.renderers[0] = null;
        this.renderers[1] = new ElementDrawer();
        this.renderers[2] = new RenderType2();
        this.renderers[3] = new EmptyRenderer();
        this.renderers[4] = new ClipGroup();
        this.renderers[5] = new PrimitiveRenderer();
        this.renderers[7] = new FontRenderer();
        this.renderers[8] = new TiledSprite();
        this.renderers[9] = new EditBoxRenderer();
        this.renderers[10] = new NumberDrawer();
        this.textViews = new TextView[30];
        int menu = 0;
        while (menu < 10) {
            this.textViews[menu] = null;
            ++menu;
        }
        this.activeTextView = 0;
    }

    private void loadDdl(final String path) {
        try {
            DataInputStream dataInputStream = null;
            InputStream inputStream = null;
            if (GameEngine.fromStore) {
                dataInputStream = openStateStream();
            }
            if (dataInputStream == null) {
                inputStream = this.getClass().getResourceAsStream(path);
                dataInputStream = new DataInputStream(inputStream);
                System.out.println("Reading data from " + path);
            }
            final char shortCount = shortToChar(dataInputStream.readShort());
            final char maxShortCount = shortToChar(dataInputStream.readShort());
            System.out.println("Read short data: " + (int)shortCount + " max short data: " + (int)maxShortCount);
            ddlData = new short[maxShortCount];
            ddlSize = shortCount;
            this.resetThreshold = shortCount;
            ddlData[256] = charToShort(ddlSize);
            final byte[] buffer = new byte[shortCount << 1];
            dataInputStream.readFully(buffer, 0, shortCount << 1);
            int pos = 0;
            for (int i = 0; i < shortCount; ++i) {
                final int high = buffer[pos++] << 8;
                final byte low = buffer[pos++];
                if (low < 0) {
                    ddlData[i] = (short)(high + 256 + low);
                }
                else {
                    ddlData[i] = (short)(high + low);
                }
            }
            if (ddlData[257] != 302) {
                for (int j = 0; j < 100; ++j) {
                    System.out.println("!!!!! ERROR !!!!! My version (302) is not the same as the compiled ddl files (" + ddlData[257] + ")");
                }
            }
            else {
                System.out.println("DDL Version 302");
            }
            final char idTotal = shortToChar(dataInputStream.readShort());
            System.out.println("Read id data: " + (int)idTotal);
            idToIndex = new char[idTotal];
            idCount = idTotal;
            idToIndex[1] = idTotal;
            dataInputStream.readFully(buffer, 0, idTotal - 1 << 1);
            int idPos = 0;
            for (int k = 1; k < idTotal; ++k) {
                final byte highByte = buffer[idPos++];
                if (highByte < 0) {
                    final int high = highByte + 256 << 8;
                    final byte low = buffer[idPos++];
                    if (low < 0) {
                        idToIndex[k] = (char)(32511 - high - low);
                    }
                    else {
                        idToIndex[k] = (char)(32767 - high - low);
                    }
                }
                else {
                    final int high = highByte << 8;
                    final byte low = buffer[idPos++];
                    if (low < 0) {
                        idToIndex[k] = (char)(high + 256 + low);
                    }
                    else {
                        idToIndex[k] = (char)(high + low);
                    }
                }
            }
            this.imageIndex = new short[ddlData[259]];
            dataInputStream.readFully(buffer, 0, ddlData[259] << 1);
            int indexPos = 0;
            for (int l = 0; l < ddlData[259]; ++l) {
                final int high = buffer[indexPos++] << 8;
                final byte low = buffer[indexPos++];
                if (low < 0) {
                    this.imageIndex[l] = (short)(high + 256 + low);
                }
                else {
                    this.imageIndex[l] = (short)(high + low);
                }
            }
            final char rectCount = (char)(ddlData[259] << 2);
            this.imageRects = new short[rectCount];
            dataInputStream.readFully(buffer, 0, rectCount << 1);
            int rectPos = 0;
            for (int r = 0; r < rectCount; ++r) {
                final int high = buffer[rectPos++] << 8;
                final byte low = buffer[rectPos++];
                if (low < 0) {
                    this.imageRects[r] = (short)(high + 256 + low);
                }
                else {
                    this.imageRects[r] = (short)(high + low);
                }
            }
            final int poolFirst = dataInputStream.read();
            final int poolSecond = dataInputStream.read();
            final char poolSize = shortToChar((short)((poolFirst << 7) + poolSecond));
            System.out.println("Read byte data: " + (int)poolSize);
            stringPool = new byte[poolSize];
            stringPoolSize = poolSize;
            stringPool[0] = (byte)poolFirst;
            stringPool[1] = (byte)poolSecond;
            dataInputStream.readFully(stringPool, 2, poolSize - 2);
            final int firstByte = dataInputStream.read();
            final int secondByte = dataInputStream.read();
            System.out.println("FirstByte: " + firstByte + " SecondByte: " + secondByte);
            System.out.println("Read ImageOff data: " + (int)poolSize);
            final char offsetCount = shortToChar((short)((secondByte << 7) + firstByte));
            final char offsetEnd = (char)(offsetCount + 2);
            this.imageOffsets = new short[offsetEnd + 2];
            this.imageOffsets[0] = 0;
            this.imageOffsets[1] = 0;
            dataInputStream.readFully(buffer, 0, offsetEnd - 2 << 1);
            int offsetPos = 0;
            for (int o = 2; o < offsetEnd; ++o) {
                final int high = buffer[offsetPos++] << 8;
                final byte low = buffer[offsetPos++];
                if (low < 0) {
                    this.imageOffsets[o] = (short)(high + 256 + low);
                }
                else {
                    this.imageOffsets[o] = (short)(high + low);
                }
            }
            final char replacementEnd = (char)(offsetEnd >> 1);
            this.imageReplacements = new short[replacementEnd + 2];
            this.imageReplacements[0] = 0;
            dataInputStream.readFully(buffer, 0, replacementEnd - 1 << 1);
            int replacementPos = 0;
            for (int rep = 1; rep < replacementEnd; ++rep) {
                final int high = buffer[replacementPos++] << 8;
                final byte low = buffer[replacementPos++];
                if (low < 0) {
                    this.imageReplacements[rep] = (short)(high + 256 + low);
                }
                else {
                    this.imageReplacements[rep] = (short)(high + low);
                }
            }
            System.out.println("read " + (replacementEnd - 1) + " ImageReplacements" + " NumImages:" + this.imageCount);
            final char rangeLength = dataInputStream.readChar();
            this.saveRanges = new char[rangeLength];
            this.saveRangeLength = rangeLength;
            for (int s = 0; s < rangeLength; ++s) {
                this.saveRanges[s] = dataInputStream.readChar();
            }
            System.out.println("SaveLocPos: " + (int)this.saveRangeLength);
            this.debugCount = dataInputStream.readShort();
            if (this.debugCount > 0) {
                this.debugTable = new int[this.debugCount];
                for (int d = 0; d < this.debugCount; ++d) {
                    this.debugTable[d] = dataInputStream.readInt();
                }
                final char debugBlocks = shortToChar((short)(dataInputStream.readByte() + (dataInputStream.readByte() << 7)));
                final int debugBytes = debugBlocks << 4;
                System.out.println("Read debug data: " + debugBytes);
                if (debugBytes > 0) {
                    this.debugData = new byte[debugBytes];
                    for (int b = 0; b < debugBytes; ++b) {
                        this.debugData[b] = dataInputStream.readByte();
                    }
                }
            }
            else {
                System.out.println("No debug data");
            }
            dataInputStream.close();
        }
        catch (IOException ex) {
            System.out.println("Unable to load: " + ex);
        }
    }

    public final boolean hasTranslation(final String language) {
        try {
            DataInputStream dataInputStream = null;
            InputStream inputStream = null;
            final String path = "/trans_" + language + ".ddl";
            if (GameEngine.fromStore) {
                dataInputStream = openStateStream();
            }
            if (dataInputStream == null) {
                inputStream = this.getClass().getResourceAsStream(path);
                dataInputStream = new DataInputStream(inputStream);
            }
            if (dataInputStream == null) {
                return false;
            }
            dataInputStream.readShort();
            dataInputStream.close();
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }

    public final void setLanguage(final int languageIndex) {
        GameEngine.languageIndex = languageIndex;
        try {
            this.loadTranslation("");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadTranslation(final String language) throws Exception {
        DataInputStream dataInputStream = null;
        InputStream inputStream = null;
        if (GameEngine.languageIndex < 0 || GameEngine.languageIndex > 4) {
            GameEngine.languageIndex = 0;
        }
        final String path = "/trans_" + GameEngine.languages[GameEngine.languageIndex] + ".ddl";
        if (GameEngine.fromStore) {
            dataInputStream = openStateStream();
        }
        if (dataInputStream == null) {
            inputStream = this.getClass().getResourceAsStream(path);
            dataInputStream = new DataInputStream(inputStream);
        }
        short remaining = dataInputStream.readShort();
        this.translationCount = remaining;
        System.out.println("tranlation count: " + remaining);
        if (remaining > 0) {
            this.translations = new String[remaining + 1];
            this.translationSet = new boolean[remaining + 1];
            for (int i = 0; i <= remaining; ++i) {
                this.translationSet[i] = false;
            }
        }
        int index = 1;
        this.translations[0] = null;
        while (remaining > 0) {
            this.translations[index] = dataInputStream.readUTF();
            --remaining;
            ++index;
        }
        dataInputStream.close();
        String version = OMApp.instance.getAppProperty("MIDlet-Version");
        if (version == null) {
            version = "1.0.0";
        }
        this.replaceInTranslations("MIDLETVER", version, 41, 41);
    }

    private int loadAssets(final boolean firstPass) {
        if (firstPass) {
            this.fontCount = stringPool[2];
            this.soundCount = stringPool[3];
            this.imageCount = ddlData[258];
            images = new Image[this.imageCount + 1];
            imageNameOffsets = new short[this.imageCount + 1];
            imageLastUsed = new int[this.imageCount + 1];
            imagePendingEvent = new char[this.imageCount + 1];
            this.fonts = new BitmapFont[this.fontCount + 1];
        }
        final String soundExtension = ".mid";
        String name = null;
        int done = 0;
        try {
            // limit how many entries are handled per call so loading stays responsive
            int budget = 50;
            while (this.assetScanPos < stringPoolSize && this.imageLoadIndex < this.imageCount && budget > 0) {
                --budget;
                short nameOffset;
                if (stringPool[this.assetScanPos] > 0) {
                    name = new String(stringPool, this.assetScanPos + 3, stringPool[this.assetScanPos]);
                    nameOffset = (short)this.assetScanPos;
                }
                else {
                    nameOffset = 0;
                }
                this.advanceProgress();
                if (this.soundCount > 0) {
                    try {
                        if (name != null && Config.soundOn) {
                            try {
                                if (name.startsWith("@")) {
                                    name = name.substring(1, name.length());
                                    SoundManager.getInstance().load(name + soundExtension);
                                }
                                else {
                                    SoundManager.getInstance().load(name + soundExtension);
                                }
                            }
                            catch (Exception ex) {
                                System.out.println("Unable to load sound: " + name + " " + ex);
                            }
                        }
                        --this.soundCount;
                        ++this.soundLoadIndex;
                    }
                    catch (NullPointerException ex2) {
                        System.out.println("error loading sound " + name + " " + ex2);
                    }
                }
                else if (this.fontCount > 0) {
                    if (name != null) {
                        try {
                            if (name.startsWith("@")) {
                                name = name.substring(1, name.length());
                                this.fonts[this.fontLoadIndex] = BitmapFont.read(openStateStream(), null);
                            }
                            else {
                                this.fonts[this.fontLoadIndex] = BitmapFont.load(name + ".lf");
                            }
                        }
                        catch (Exception ex3) {
                            System.out.println("Unable to load Font: " + name + " " + ex3);
                        }
                    }
                    else {
                        this.fonts[this.fontLoadIndex] = null;
                    }
                    --this.fontCount;
                    ++this.fontLoadIndex;
                }
                else {
                    imageNameOffsets[this.imageLoadIndex] = nameOffset;
                    imageLastUsed[this.imageLoadIndex] = 0;
                    imagePendingEvent[this.imageLoadIndex] = '\0';
                    if (name != null) {
                        try {
                            if (name.startsWith("@")) {
                                name = name.substring(1, name.length());
                                images[this.imageLoadIndex] = null;
                            }
                            else {
                                images[this.imageLoadIndex] = null;
                            }
                        }
                        catch (Exception ex4) {
                            System.out.println("Unable to load Image1: " + name + " " + ex4);
                        }
                    }
                    else {
                        images[this.imageLoadIndex] = null;
                    }
                    ++this.imageLoadIndex;
                }
                if (stringPool[this.assetScanPos] >= 0) {
                    this.assetScanPos += stringPool[this.assetScanPos] + 3;
                }
                else if (stringPool[this.assetScanPos] == 0) {
                    ++this.assetScanPos;
                }
                else {
                    this.assetScanPos += -stringPool[this.assetScanPos] + 3;
                }
            }
        }
        catch (Exception ex5) {
            System.out.println("Unable to load Image2: " + name + " " + ex5);
        }
        if (this.assetScanPos >= stringPoolSize || this.imageLoadIndex >= this.imageCount) {
            done = 1;
        }
        return done;
    }

    public final void paint(Graphics graphics) {
        final Graphics target = graphics;
        GameEngine.graphics = graphics;
        this.clipWidth = (this.clipHeight = 0);
        this.clipX = (this.clipY = this.clipWidth);
        this.clipWidth = GameEngine.screenWidth;
        this.clipHeight = GameEngine.screenHeight;
        graphics.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
        if (gameTime - lastSwapTime > 20500) {
            this.swapOutImages(false);
        }
        if (this.loadPhase != 10) {
            int progress = this.loadProgress;
            if (progress > this.loadProgressMax) {
                progress = this.loadProgressMax;
            }
            final int barX = GameEngine.screenWidth - 100 >> 1;
            final int barY = GameEngine.screenHeight - 35;
            final int barWidth = progress * 100 / this.loadProgressMax;
            graphics.setColor(0);
            graphics.fillRect(barX, barY, 100, 10);
            graphics.setColor(65280);
            graphics.fillRect(barX, barY, barWidth, 10);
            graphics.setColor(16777215);
            graphics.drawRect(barX, barY, 100, 10);
        }
        else {
            if (Config.doubleBuffer) {
                if (GameEngine.backBuffer == null) {
                    GameEngine.backBuffer = Image.createImage(GameEngine.screenWidth, GameEngine.screenHeight);
                }
                graphics = GameEngine.backBuffer.getGraphics();
            }
            GameEngine.graphics = graphics;
            this.frameReady = true;
            this.offsetX = 0;
            this.offsetY = 0;
            this.renderHandle(graphics, 260);
            this.activeTextView = this.requestedTextView;
            this.requestedTextView = 0;
            if (this.showHourglass) {
                this.hourglass.drawFrame(graphics, 0, GameEngine.screenWidth / 2 - this.hourglass.frameWidth / 2, GameEngine.screenHeight / 2 - this.hourglass.frameHeight / 2);
                this.showHourglass = false;
            }
            if (Config.doubleBuffer) {
                target.drawImage(GameEngine.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public final void renderHandle(final Graphics graphics, final int index) {
        final int type = ddlData[index + 0] & 0xFF;
        if (type >= 1 && type < 11) {
            this.renderers[type].draw(graphics, index, this);
        }
        else {
            System.out.println("!!!!!! Invalid render type on handle:" + type + " inx:" + index);
        }
    }

    public final void nextFrame()
    {
        if (GameEngine.useFixedClock) {
            GameEngine.fixedTime += GameEngine.frameStep;
        }
        if (GameEngine.slowMode) {
            try {
                Thread.sleep(100L);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (this.exitRequested || (GameEngine.exitDeadline > 0 && GameEngine.exitDeadline < gameTime)) {
            GameEngine.frozen = true;
            if (!this.exitCalled) {
                GameScreen.getInstance().exit();
                this.exitCalled = true;
            }
            return;
        }
        if (this.loadPhase != 10) {
            this.currentKey = 0;
            this.currentKeyPressed = false;
            this.queuedKey = 0;
            this.keyPending = false;
            this.currentKey = 0;
            this.currentKeyPressed = false;
            this.queuedKey = 0;
            this.queuedKeyCode = 0;
            this.keyPending = false;
            switch (this.loadPhase) {
                case 0: {
                    this.loadDdl(this.ddlPath);
                    ++this.loadPhase;
                    this.advanceProgress();
                    this.loadProgress += 10;
                    return;
                }
                case 1: {
                    MenuController.loadLangState();
                    try {
                        this.loadTranslation("english");
                        this.loadTranslation("french");
                        this.loadTranslation("italian");
                        this.loadTranslation("german");
                        this.loadTranslation("spanish");
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    ++this.loadPhase;
                    this.advanceProgress();
                    this.loadProgress += 10;
                    return;
                }
                case 2: {
                    this.loadAssets(true);
                    ++this.loadPhase;
                    return;
                }
                case 3: {
                    this.loadPhase += this.loadAssets(false);
                    return;
                }
                case 4: {
                    this.startTime = currentTime();
                    if (this.menuController == null) {
                        this.menuController = new MenuController();
                    }
                    this.menuController.init(this);
                    this.advanceProgress();
                    System.out.println("assetsLoaded:" + this.loadProgress);
                    this.loadPhase = 10;
                    if (Config.debug) {
                        this.triggerEvent((short)805);
                        this.setTranslation(123, "DEBUG ENABLED!");
                    }
                    if (!PerfFlags.gcDisabled) {
                        System.gc();
                    }
                    return;
                }
                default: {}
            }
        }
        if (GameEngine.frozen) {
            return;
        }
        if (this.valueEventId != '\0' && this.valueSlotId != '\0') {
            // ease the displayed value towards the current one by at most 15 per frame
            short value = ddlData[this.valueSlotId + 2];
            if (this.valueGoal > value) {
                if ((value += 15) > this.valueGoal) {
                    value = this.valueGoal;
                }
            }
            else if (this.valueGoal < value && (value -= 15) < this.valueGoal) {
                value = this.valueGoal;
            }
            if (value > this.valueMax) {
                value = this.valueMax;
            }
            if (value < this.valueMin) {
                value = this.valueMin;
            }
            ddlData[this.valueSlotId + 2] = value;
            this.valueApplied = value;
        }
        if (!this.frameReady) {
            return;
        }
        this.currentKey = this.queuedKey;
        this.currentKeyPressed = this.keyPending;
        if (this.keyPending) {
            if (this.menuController != null) {
                this.menuController.handleKey(this.queuedKey, this);
            }
        }
        else if (this.keyReleased) {
            this.queuedKey = 0;
            this.queuedKeyCode = 0;
            this.keyPending = false;
            this.currentKey = 0;
            this.currentKeyPressed = false;
            this.keyReleased = false;
        }
        this.keyPending = false;
        int slot = 0;
        while (slot <= this.maxSlot) {
            this.slotDone[slot] = false;
            ++slot;
        }
        previousTime = gameTime;
        gameTime = (int)(currentTime() - this.startTime);
        final int elapsed = gameTime - previousTime;
        if (elapsed > 100) {
            final int excess = elapsed - 100;
            this.startTime += excess;
            gameTime -= excess;
        }
        else if (elapsed < 0) {
            this.startTime += elapsed;
            gameTime -= elapsed;
        }
        else if (elapsed < 20) {
            try {
                Thread.sleep(20 - elapsed);
            }
            catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
        for (short activeSlot = 0; activeSlot <= this.maxSlot; ++activeSlot) {
            if (this.eventSlots[activeSlot] != '\0' && !this.slotDone[activeSlot]) {
                this.removeFinishedEvent(activeSlot);
                this.slotDone[activeSlot] = true;
            }
        }
        // pointer events, like keys, last one frame
        this.wasPressed = this.wasReleased = this.wasDragged = false;
        this.menuController.update(this);
        this.frameReady = false;
        if (this.debugFrameLog) {
            System.out.println("------------- NextFrame complete");
            this.debugFrameLog = false;
        }
    }

    public final char getEventForId(final short id) {
        if (id >= idCount) {
            System.out.println("!!!!!!!!!GetInxForID!!!!! ID too large: " + id);
            return '\0';
        }
        return idToIndex[id];
    }

    public final void triggerEvent(final short id) {
        if (id >= idCount) {
            System.out.println("!!!!!!!Event!!!!!!! ID too large: " + id);
            return;
        }
        final char index = idToIndex[id];
        if (index == '\0') {
            System.out.println("!!!!!!!!!!!!!! Unused ID " + id);
            return;
        }
        this.addEvent(index);
    }

    public final void addEvent(final char index) {
        boolean repeat = false;
        char nextEvent;
        for (nextEvent = index; nextEvent != '\0' && ddlData[nextEvent] != 9; nextEvent = this.nextEvent(nextEvent)) {}
        boolean finished;
        if ((finished = this.runEvent(index)) && (ddlData[index] & 0x400) != 0x0) {
            repeat = true;
            finished = false;
        }
        if (!finished) {
            short freeSlot = -1;
            boolean placed = false;
            for (short slot = 0; slot < 150; ++slot) {
                if (placed) {
                    if (this.eventSlots[slot] == index) {
                        this.eventSlots[slot] = '\0';
                    }
                }
                else if (this.eventSlots[slot] == '\0' || this.eventSlots[slot] == index) {
                    placed = true;
                    this.eventSlots[slot] = index;
                    this.slotDone[slot] = true;
                    freeSlot = slot;
                    if (slot > this.maxSlot) {
                        this.maxSlot = slot;
                    }
                }
            }
            if (freeSlot == -1) {
                System.out.println("!!!!!!! No more slots, cant add event !!!!!!!");
                return;
            }
            if (repeat) {
                nextEvent = index;
                while (nextEvent != '\0' && ddlData[nextEvent] != 9) {
                    nextEvent = this.nextEvent(nextEvent);
                }
            }
        }
    }

    public final void removeEvent(final char index) {
        for (short slot = 0; slot < 150; ++slot) {
            if (this.eventSlots[slot] == index) {
                this.eventSlots[slot] = '\0';
            }
        }
    }

    public final void clearEventsAtOrAbove() {
        for (short slot = 0; slot < 150; ++slot) {
            if (this.eventSlots[slot] >= this.resetThreshold) {
                this.eventSlots[slot] = '\0';
            }
        }
    }

    public final char nextEvent(final char index) {
        final int type = ddlData[index + 0] & 0xFF;
        if (type >= 1 && type < 37) {
            return this.eventHandlers[type].apply(index, this);
        }
        System.out.println("!!!!! Invalid event type on init:" + type + " inx:" + (int)index);
        return '\0';
    }

    private void removeFinishedEvent(final short slot) {
        final char index = this.eventSlots[slot];
        if (this.runEvent(index)) {
            if ((ddlData[index] & 0x400) != 0x0) {
                for (char nextEvent = index; nextEvent != '\0' && ddlData[nextEvent] != 9; nextEvent = this.nextEvent(nextEvent)) {}
            }
            else if (index == this.eventSlots[slot]) {
                this.eventSlots[slot] = '\0';
            }
        }
    }

    // Runs the event's head and chain once for each target; true when the head marked it finished.
    private boolean runEvent(final char index) {
        final short type = (short)(ddlData[index + 0] & 0xFF);
        short count = ddlData[index + 1];
        char params;
        if (type == 1) {
            params = (char)(index + 8);
        }
        else {
            params = (char)(index + 2);
        }
        boolean finished = false;
        for (short p = 0; p < count; ++p) {
            if (ddlData[params + p] == 0) {
                count = p;
                break;
            }
        }
        for (int i = 0; i < count; ++i) {
            lastElement = (i == count - 1);
            eventFinished = false;
            char next = this.handleEvent(index, shortToChar(ddlData[params + i]));
            if (eventFinished) {
                finished = true;
                eventFinished = false;
            }
            while (next != '\0' && ddlData[next] != 9) {
                next = this.handleEvent(next, shortToChar(ddlData[params + i]));
            }
            eventFinished = false;
        }
        return finished;
    }

    public final char handleEvent(final char index, final char param) {
        final int type = ddlData[index + 0] & 0xFF;
        if (type < 37 && type > 0) {
            return this.eventHandlers[type].applyTo(index, param, this);
        }
        System.out.println("!!!!!!!!!!!!!!!!!!!!!!!! Invalid event type on handle:" + type + " inx:" + (int)index);
        if (Config.debug) {
            this.triggerEvent((short)805);
            this.setTranslation(123, "IE:" + (int)index);
        }
        return '\0';
    }

    public final void queueKey(final int key, final int keyCode) {
        if (this.loadPhase != 10) {
            return;
        }
        if (Config.debug) {
            final String message = "Key: " + key;
            this.setTranslation(123, message);
            this.triggerEvent((short)805);
            System.out.println(message);
        }
        if (gameTime < this.keyNextTime) {
            return;
        }
        if (this.exitRequested || (this.exitKeyEnabled && key == 33554432)) {
            this.exitRequested = true;
            return;
        }
        if (this.activeTextView != 0 && (key == 1073741824 || key == 536870912 || key == 1048576 || key == 16384)) {
            this.textViews[this.activeTextView - 1].scroll(key);
            this.queuedKey = 0;
            this.queuedKeyCode = 0;
            this.keyPending = false;
            return;
        }
        int mappedKey = key;
        switch (key) {
            case 16384: {
                mappedKey = 536870912;
                break;
            }
            case 65536: {
                mappedKey = 134217728;
                break;
            }
            case 131072: {
                mappedKey = 67108864;
                break;
            }
            case 262144: {
                mappedKey = 268435456;
                break;
            }
            case 1048576: {
                mappedKey = 1073741824;
                break;
            }
        }
        this.queuedKey = mappedKey;
        this.queuedKeyCode = keyCode;
        this.keyPending = true;
    }

    public final void onPointerPressed(final int x, final int y) {
        this.lastPenX = this.penStartX = this.targetX = x;
        this.lastPenY = this.penStartY = this.targetY = y;
        this.pointerMoved = false;
        this.wasPressed = true;
    }

    public final void onPointerDragged(final int x, final int y) {
        this.lastPenX = this.targetX = x;
        this.lastPenY = this.targetY = y;
        this.dragDeltaX = x - this.penStartX;
        this.dragDeltaY = y - this.penStartY;
        this.pointerMoved = true;
        this.wasDragged = true;
    }

    public final void onPointerReleased(final int x, final int y) {
        this.lastPenX = x;
        this.lastPenY = y;
        this.wasReleased = true;
    }

    public final void releaseKey() {
        if (this.loadPhase != 10) {
            return;
        }
        this.keyReleased = true;
    }

    public final void playSound(final int soundId) {
        if (gameTime >= this.soundNextTime && this.soundEnabled && Config.soundOn) {
            SoundManager.getInstance().stopActive();
            if (soundId == SoundManager.getInstance().currentSound) {
                SoundManager.getInstance().replay();
            }
            else {
                SoundManager.getInstance().play(soundId, 1);
            }
        }
    }

    public static void stopSound() {
        if (!Config.soundOn) {
            return;
        }
        SoundManager.getInstance().stopAll();
    }

    private static Image loadImage(final String path) {
        try {
            return Image.createImage(path);
        }
        catch (IOException ex) {
            System.out.println("Unable to create Image: " + ex + " " + path);
            return null;
        }
    }

    public final void setTranslation(final int index, final String text) {
        this.translations[index] = text;
        this.translationSet[index] = true;
    }

    public final void copyTranslation(final int target, final int source) {
        this.translations[target] = this.translations[source];
        this.translationSet[target] = true;
    }

    public final void sendSignal(final short signal) {
        this.menuController.handleSignal(signal, this);
    }

    public final void pushAllEvents() {
        if (this.eventsPushed) {
            return;
        }
        System.out.println("---DDL PushAllEvents");
        if (this.pushedEventSlots == null) {
            this.pushedEventSlots = new char[150];
        }
        int i = 0;
        while (i < 150) {
            this.pushedEventSlots[i] = this.eventSlots[i];
            ++i;
        }
        System.out.println("DDL PushAllEvents stop");
        this.stopAllEvents();
        this.pushedTime = gameTime;
        this.pushedPreviousTime = previousTime;
        ((ChoiceState)this.eventHandlers[29]).save();
        this.eventsPushed = true;
    }

    public final void popAllEvents() {
        if (this.pushedEventSlots == null || !this.eventsPushed) {
            return;
        }
        System.out.println("---PopAllEvents");
        int i = 0;
        while (i < 150) {
            this.eventSlots[i] = this.pushedEventSlots[i];
            ++i;
        }
        gameTime = this.pushedTime;
        previousTime = this.pushedPreviousTime;
        ((ChoiceState)this.eventHandlers[29]).restore();
        this.keyNextTime = (this.soundNextTime = 0);
        previousTime = gameTime;
        gameTime = (int)(currentTime() - this.startTime);
        final int elapsed = gameTime - previousTime;
        if (elapsed > 0) {
            final int excess = elapsed - 0;
            this.startTime += excess;
            gameTime -= excess;
        }
        this.eventsPushed = false;
    }

    public final void stopAllEvents() {
        System.out.println("----StopAllEvents");
        int i = 0;
        while (i < 150) {
            this.eventSlots[i] = '\0';
            ++i;
        }
    }

    private void advanceProgress() {
        ++this.loadProgress;
    }

    public final void pause()
    {
        this.menuController.pause(this);
    }

    public final void resume()
    {
        MenuController.resume(this);
    }

    public final short allocateTextView()
    {
        int i = 0;
        while (i < 30) {
            if (this.textViews[i] == null) {
                this.textViews[i] = new TextView(null);
                this.textViews[i].visible = true;
                return (short)(i + 1);
            }
            ++i;
        }
        return 0;
    }

    // Returns the edit box's slot number, one above its index, or 0 when every slot is taken.
    public final short createEditBox(final BitmapFont font, final long styleFlags, final int color, final int x, final int y, final int width, final int height, final int maxLength)
    {
        for (int i = 0; i < this.editBoxes.length; ++i) {
            if (this.editBoxes[i] == null) {
                this.editBoxes[i] = new EditBox(font, styleFlags, color, x, y, width, height, maxLength);
                return (short)(i + 1);
            }
        }
        return 0;
    }

    public static DataInputStream openStateStream()
    {
        return null;
    }

    public static InputStream openResource(final String path)
    {
        return (path != null) ? GameEngine.class.getResourceAsStream(path) : null;
    }

    public final void reloadAllAssets()
    {
        GameEngine.slowMode = false;
        System.out.println("DDL ReloadAllAssets stop events");
        this.stopAllEvents();
        this.fonts = null;
        this.imageCount = (this.fontCount = (this.soundCount = 0));
        this.cycleRestarted = false;
        GameEngine.frozen = false;
        this.frameReady = false;
        this.exitKeyEnabled = true;
        this.exitCalled = false;
        this.currentKey = 0;
        this.currentKeyPressed = false;
        this.queuedKey = 0;
        this.queuedKeyCode = 0;
        this.keyPending = false;
        this.exitRequested = false;
        this.activeTextView = 0;
        this.requestedTextView = 0;
        this.loadProgress = 0;
        this.assetScanPos = 0;
        this.loadPhase = 0;
        this.imageLoadIndex = 0;
        this.fontLoadIndex = 0;
        this.soundLoadIndex = 0;
        this.translationCount = 0;
        this.exitCalled = false;
        this.exitKeyEnabled = true;
        this.loadProgressMax = 175;
        this.loadProgress = 0;
        this.loadPhase = 0;
        this.assetScanPos = 0;
        this.imageLoadIndex = 0;
        this.fontLoadIndex = 0;
        this.soundLoadIndex = 0;
        this.assetScanPos = 4;
    }

    private void swapOutImages(final boolean verbose) {
        for (int i = 0; i < this.imageCount; ++i) {
            if (images[i] != null && gameTime - imageLastUsed[i] > 20000) {
                images[i] = null;
                if (verbose) {
                    System.out.println("swapped out image " + i);
                    this.debugFrameLog = true;
                }
            }
        }
        lastSwapTime = gameTime;
    }

    public final void clearImageCache()
    {
        int i = 0;
        while (i < this.imageCount) {
            imageLastUsed[i] = 0;
            images[i] = null;
            ++i;
        }
        lastSwapTime = gameTime;
    }

    public final void swapInImage(final String path, int imageIdx, final int entry) {
        try {
            if (this.imageReplacements[imageIdx] > 0) {
                images[imageIdx] = null;
            }
            else {
                images[imageIdx] = loadImage(path);
            }
            imageNameOffsets[imageIdx] = ddlData[entry + 2];
            if (imageLastUsed[imageIdx] < gameTime) {
                imageLastUsed[imageIdx] = gameTime;
            }
            imagePendingEvent[imageIdx] = '\0';
            imageIdx = (short)(imageIdx << 1);
            this.imageOffsets[imageIdx] = ddlData[entry + 3];
            this.imageOffsets[imageIdx + 1] = ddlData[entry + 4];
        }
        catch (Exception ex) {
            System.out.println("SwapInImage error: " + path + " inx:" + imageIdx + " sieinx:" + entry + "\n" + ex);
        }
    }

    private Image getImage(final int imageIdx)
    {
        if (imageIdx < 0) {
            return null;
        }
        if (imageLastUsed[imageIdx] < gameTime) {
            imageLastUsed[imageIdx] = gameTime;
        }
        if (images[imageIdx] != null) {
            return images[imageIdx];
        }
        String name = null;
        short nameOffset = imageNameOffsets[imageIdx];
        if (stringPool[nameOffset] > 0) {
            name = new String(stringPool, nameOffset + 3, stringPool[nameOffset]);
        }
        else {
            if (stringPool[nameOffset] >= 0) {
                return null;
            }
            name = new String(stringPool, nameOffset + 3, -stringPool[nameOffset]);
        }
        try
        {
            if (this.imageReplacements[imageIdx] > 0) {
                images[imageIdx] = null;
            }
            else {
                images[imageIdx] = Image.createImage(name + ".png");
            }
        }
        catch (Exception ex) {
            int palIndex = name.indexOf("_pal");
            if (palIndex == -1) {
                System.out.println("Unable to load Image3: " + name + " " + ex);
            }
            else {
                String baseName = null;
                try
                {
                    // load the base image bytes, then overlay the palette file onto them
                    baseName = name.substring(0, palIndex);
                    DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream(baseName + ".png"));
                    final byte[] array = new byte[dataInputStream.available()];
                    dataInputStream.read(array);
                    dataInputStream.close();
                    dataInputStream = new DataInputStream(this.getClass().getResourceAsStream(name + ".pal"));
                    dataInputStream.read(array);
                    dataInputStream.close();
                    if (this.imageReplacements[imageIdx] > 0) {
                        images[imageIdx] = null;
                    }
                    else {
                        images[imageIdx] = Image.createImage(array, 0, array.length);
                    }
                }
                catch (Exception ex2) {
                    System.out.println("Unable to load Image4: " + baseName + " " + ex2);
                }
            }
        }
        if (imagePendingEvent[imageIdx] != '\0') {
            lastElement = true;
            this.eventHandlers[21].applyTo(imagePendingEvent[imageIdx], '\0', this);
        }
        return images[imageIdx];
    }

    public static int parseInt(final String text) {
        String digits = text.trim();
        if (digits.length() == 0) {
            return 0;
        }
        int sign = 1;
        if (digits.charAt(0) == '-') {
            sign = -1;
            digits = digits.substring(1);
        }
        else if (digits.charAt(0) == '+') {
            digits = digits.substring(1);
        }
        for (int i = 0; i < digits.length(); ++i) {
            if (digits.charAt(i) < '0' || digits.charAt(i) > '9') {
                digits = digits.substring(0, i);
            }
        }
        if (digits.length() == 0) {
            return 0;
        }
        try {
            return sign * Integer.parseInt(digits);
        }
        catch (NumberFormatException ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    public final short measureImageWidth(final int imageIdx) {
        if (imageIdx < 0) {
            this.lastImageHeight = 0;
            return 0;
        }
        if (imageIdx >= 4096) {
            final int rect = imageIdx - 4096 << 2;
            this.lastImageHeight = this.imageRects[rect + 3];
            return this.imageRects[rect + 2];
        }
        if (this.imageReplacements[imageIdx] > 0) {
            this.lastImageHeight = 20;
            return 20;
        }
        final Image image = this.getImage(imageIdx);
        if (image != null) {
            this.lastImageHeight = (short)image.getHeight();
            return (short)image.getWidth();
        }
        this.lastImageHeight = 0;
        return 0;
    }

    public final int getImageHeight(final int imageIdx) {
        this.measureImageWidth(imageIdx);
        return this.lastImageHeight;
    }

    public final int getImageWidth(final int imageIdx) {
        return this.measureImageWidth(imageIdx);
    }

    public final void drawImage(final Graphics graphics, int imageIdx, int x, int y)
    {
        if (imageIdx >= 4096) {
            // indices from 4096 up are sub-rectangles of a larger image
            imageIdx -= 4096;
            final int rect = imageIdx << 2;
            final Image image = this.getImage(this.imageIndex[imageIdx] - 1);
            if (image != null) {
                int clipLeft = x;
                int clipTop = y;
                int width = this.imageRects[rect + 2];
                int height = this.imageRects[rect + 3];
                if (this.clipX > clipLeft) {
                    width -= this.clipX - clipLeft;
                    clipLeft = this.clipX;
                }
                if (this.clipY > clipTop) {
                    height -= this.clipY - clipTop;
                    clipTop = this.clipY;
                }
                if (this.clipX + this.clipWidth - clipLeft < width) {
                    width = this.clipX + this.clipWidth - clipLeft;
                }
                if (this.clipY + this.clipHeight - clipTop < height) {
                    height = this.clipY + this.clipHeight - clipTop;
                }
                if (width > 0 && height > 0) {
                    graphics.setClip(clipLeft, clipTop, width, height);
                    graphics.drawImage(image, x - this.imageRects[rect + 0], y - this.imageRects[rect + 1], Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
                }
            }
            return;
        }
        if (this.imageReplacements[imageIdx] > 0) {
            final short savedOffsetX = this.offsetX;
            final short savedOffsetY = this.offsetY;
            this.offsetX += x;
            this.offsetY += y;
            System.out.println("render replacement: " + imageIdx);
            this.renderHandle(GameEngine.graphics, shortToChar(this.imageReplacements[imageIdx]));
            this.offsetX = savedOffsetX;
            this.offsetY = savedOffsetY;
            return;
        }
        if (imageIdx >= 0) {
            final Image image = this.getImage(imageIdx);
            if (image != null) {
                graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
            }
            else {
                System.out.println("Image " + imageIdx + " == NUL!!!!");
            }
        }
    }

    private static long currentTime() {
        if (GameEngine.useFixedClock) {
            return GameEngine.fixedTime;
        }
        return System.currentTimeMillis() + GameEngine.timeOffset;
    }

    private void replaceInTranslations(final String token, final String replacement, final int first, final int last) {
        final char[] tokenChars = token.toCharArray();
        final int tokenLength = tokenChars.length;
        final char[] replacementChars = replacement.toCharArray();
        final int replacementLength = replacementChars.length;
        final char[] output = new char[8000];
        for (int index = last; index >= first; --index) {
            int outPos = 0;
            boolean found = false;
            if (this.translations[index] != null) {
                final char[] source = this.translations[index].toCharArray();
                final int sourceLength = source.length;
                int pos = 0;
                while (pos < sourceLength - tokenLength + 1) {
                    boolean match = true;
                    for (int k = 0; k < tokenLength; ++k) {
                        if (source[pos + k] != tokenChars[k]) {
                            match = false;
                            break;
                        }
                    }
                    if (match) {
                        found = true;
                        for (int k = 0; k < replacementLength; ++k) {
                            output[outPos++] = replacementChars[k];
                        }
                        pos += tokenLength;
                    }
                    else {
                        output[outPos++] = source[pos++];
                    }
                }
                if (found) {
                    while (pos < sourceLength) {
                        output[outPos++] = source[pos++];
                    }
                    output[outPos] = '\0';
                    this.translations[index] = new String(output, 0, outPos);
                    this.translationSet[index] = true;
                }
            }
        }
    }

    public final void saveState() {
        RecordStore store = null;
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            dataOutputStream.writeChar(this.valueEventId);
            dataOutputStream.writeChar(this.valueSlotId);
            dataOutputStream.writeShort(this.valueGoal);
            dataOutputStream.writeShort(this.valueApplied);
            dataOutputStream.writeShort(this.valueMax);
            dataOutputStream.writeShort(this.valueMin);
            dataOutputStream.writeBoolean(GameEngine.frozen);
            dataOutputStream.writeBoolean(this.soundEnabled);
            dataOutputStream.writeBoolean(this.hintsEnabled);
            dataOutputStream.writeBoolean(this.subtitlesEnabled);
            dataOutputStream.writeInt(this.soundNextTime);
            dataOutputStream.writeInt(this.keyNextTime);
            int i = 0;
            while (i < 150) {
                dataOutputStream.writeChar(this.eventSlots[i]);
                ++i;
            }
            dataOutputStream.writeShort(this.maxSlot);
            int j = 0;
            while (j < 150) {
                dataOutputStream.writeChar(this.pushedEventSlots[j]);
                ++j;
            }
            dataOutputStream.writeInt(this.pushedTime);
            dataOutputStream.writeInt(this.pushedPreviousTime);
            dataOutputStream.writeBoolean(this.eventsPushed);
            dataOutputStream.writeShort(this.debugRecordCount);
            dataOutputStream.writeBoolean(this.showHourglass);
            dataOutputStream.writeInt(gameTime);
            dataOutputStream.writeInt(previousTime);
            dataOutputStream.writeInt(lastSwapTime);
            // saveRanges holds (start, length) pairs of ddl data to persist
            int k = 0;
            while (k < this.saveRangeLength) {
                for (int end = this.saveRanges[k] + this.saveRanges[k + 1], l = this.saveRanges[k]; l < end; ++l) {
                    dataOutputStream.writeShort(ddlData[l]);
                }
                k += 2;
            }
            int index = 0;
            while (index <= this.translationCount) {
                if (this.translationSet[index]) {
                    dataOutputStream.writeShort(index);
                    dataOutputStream.writeUTF(this.translations[index]);
                }
                ++index;
            }
            dataOutputStream.writeShort(-1);
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            if ((store = RecordStore.openRecordStore("CARLYSTATE", true)).getNumRecords() == 0) {
                store.addRecord(byteArray, 0, byteArray.length);
            }
            else {
                store.setRecord(1, byteArray, 0, byteArray.length);
            }
        }
        catch (Exception ex) {
            System.out.println("failed to save state");
            ex.printStackTrace();
        }
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        }
        catch (Exception ex2) {}
        if (this.menuController != null) {
            System.out.println("Saved state inmenu:" + this.menuController.inPauseMenu);
            this.menuController.saveSoundState();
        }
    }

    public final boolean loadState() {
        if (this.menuController != null) {
            this.menuController.loadSoundState();
        }
        RecordStore store = null;
        boolean loaded = true;
        try {
            final byte[] record = (store = RecordStore.openRecordStore("CARLYSTATE", false)).getRecord(1);
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(record, 0, record.length));
            this.valueEventId = dataInputStream.readChar();
            this.valueSlotId = dataInputStream.readChar();
            this.valueGoal = dataInputStream.readShort();
            this.valueApplied = dataInputStream.readShort();
            this.valueMax = dataInputStream.readShort();
            this.valueMin = dataInputStream.readShort();
            GameEngine.frozen = dataInputStream.readBoolean();
            this.soundEnabled = dataInputStream.readBoolean();
            this.hintsEnabled = dataInputStream.readBoolean();
            this.subtitlesEnabled = dataInputStream.readBoolean();
            this.soundNextTime = dataInputStream.readInt();
            this.keyNextTime = dataInputStream.readInt();
            int i = 0;
            while (i < 150) {
                this.eventSlots[i] = dataInputStream.readChar();
                ++i;
            }
            this.maxSlot = dataInputStream.readShort();
            int j = 0;
            while (j < 150) {
                this.pushedEventSlots[j] = dataInputStream.readChar();
                ++j;
            }
            this.pushedTime = dataInputStream.readInt();
            this.pushedPreviousTime = dataInputStream.readInt();
            this.eventsPushed = dataInputStream.readBoolean();
            this.debugRecordCount = dataInputStream.readShort();
            this.showHourglass = dataInputStream.readBoolean();
            gameTime = dataInputStream.readInt();
            previousTime = dataInputStream.readInt();
            lastSwapTime = dataInputStream.readInt();
            int k = 0;
            while (k < this.saveRangeLength) {
                for (int end = this.saveRanges[k] + this.saveRanges[k + 1], l = this.saveRanges[k]; l < end; ++l) {
                    this.ddlData[l] = dataInputStream.readShort();
                }
                k += 2;
            }
            for (short index = dataInputStream.readShort(); index != -1; index = dataInputStream.readShort()) {
                this.translations[index] = dataInputStream.readUTF();
                this.translationSet[index] = true;
            }
            this.startTime = currentTime() - gameTime;
        }
        catch (Exception ex) {
            System.out.println("failed to load saved state " + ex);
            loaded = false;
        }
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        }
        catch (Exception ex2) {}
        System.out.println("loaded saved state successfully");
        return loaded;
    }

    public static short computeAnchorX(final short anchor, final short size)
    {
        short result = 0;
        if ((anchor & 0x2) != 0x0) {
            result += GameEngine.screenWidth;
        }
        if ((anchor & 0x1000) != 0x0) {
            result -= size;
        }
        if ((anchor & 0x200) != 0x0) {
            result -= GameEngine.screenWidth;
        }
        if ((anchor & 0x1) != 0x0) {
            result += GameEngine.screenWidth >> 1;
        }
        if ((anchor & 0x800) != 0x0) {
            result -= size >> 1;
        }
        if ((anchor & 0x100) != 0x0) {
            result -= GameEngine.screenWidth >> 1;
        }
        if ((anchor & 0x20) != 0x0) {
            result += size;
        }
        if ((anchor & 0x10) != 0x0) {
            result += size >> 1;
        }
        return result;
    }

    public static short computeAnchorY(final short anchor, final short size)
    {
        short result = 0;
        if ((anchor & 0x8) != 0x0) {
            result += GameEngine.screenHeight;
        }
        if ((anchor & 0x4000) != 0x0) {
            result -= size;
        }
        if ((anchor & 0x400) != 0x0) {
            result -= GameEngine.screenHeight;
        }
        if ((anchor & 0x4) != 0x0) {
            result += GameEngine.screenHeight >> 1;
        }
        if ((anchor & 0x2000) != 0x0) {
            result -= size >> 1;
        }
        if ((anchor & 0x80) != 0x0) {
            result += size;
        }
        if ((anchor & 0x40) != 0x0) {
            result += size >> 1;
        }
        return result;
    }
}
