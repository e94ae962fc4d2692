package unnamed;

import com.meldador.j2mecore.OMApp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * MenuController - drives the pause menu, the options and the saved sound/language settings.
 */
public final class MenuController {
    public GameEngine core = null;
    public static boolean loaded = false;
    public boolean inPauseMenu = false;
    public boolean wasInPauseMenu = false;
    public boolean needsUpdate = false;
    public boolean soundEnabled = true;
    public boolean musicEnabled = true;
    public boolean stateRestored = false;
    public boolean savePending = false;
    public boolean resetPending = false;

    public final void init(GameEngine core) {
        this.core = core;
        core.valueSlotId = '\u0000';
        GameEngine.frozen = false;
        core.triggerEvent((short) 738);
        core.triggerEvent((short) 753);
        core.triggerEvent((short) 801);
        this.inPauseMenu = true;
        this.needsUpdate = true;
    }

    public final void handleKey(int key, GameEngine core) {
        switch (key) {
            case 8388608: // 0x800000: opens the pause menu
                if (!this.inPauseMenu) {
                    this.launchPause();
                }
                this.core.triggerEvent((short)799);
                this.core.triggerEvent((short)767);
                break;
            case 16777216: // 0x1000000
                if (this.inPauseMenu) {
                    return;
                }
                if (!this.inPauseMenu) {
                    core.triggerEvent((short)768);
                    return;
                }
                break;
        }
    }

    public final void update(GameEngine core) {
        char settingsBase = (char)(core.getEventForId((short) 735) + 2);
        if (this.resetPending) {
            core.reloadAllAssets();
            this.resetPending = false;
            this.wasInPauseMenu = this.inPauseMenu = false;
            this.musicEnabled = this.soundEnabled = true;
            this.needsUpdate = true;
        }
        if (this.savePending) {
            this.savePending = false;
            if (this.inPauseMenu) {
                core.ddlData[settingsBase + 1] = 1;
            } else {
                core.ddlData[settingsBase + 1] = 0;
            }
            core.saveState();
        }
        if (!this.stateRestored) {
            this.stateRestored = true;
            if (core.loadState()) {
                if (core.ddlData[settingsBase + 1] == 1) {
                    this.inPauseMenu = true;
                } else {
                    this.inPauseMenu = false;
                }
                core.ddlData[settingsBase + 1] = 0;
                core.triggerEvent((short)791);
                core.triggerEvent((short)742);
                if (!Config.suppressed) {
                    core.triggerEvent((short)757);
                }
                if (this.inPauseMenu) {
                    System.out.println("Restore state in pause stop events");
                    core.stopAllEvents();
                    core.triggerEvent((short)740);
                } else {
                    System.out.println("Restore state push events");
                    core.pushAllEvents();
                    System.out.println("Restore state pop events");
                    core.stopAllEvents();
                    core.triggerEvent((short)740);
                    this.inPauseMenu = true;
                }
                this.applySoundSettings();
            } else {
                this.needsUpdate = true;
            }
        }
        if (this.needsUpdate) {
            this.needsUpdate = false;
            if (!Config.suppressed) {
                core.triggerEvent((short)757);
            }
            if (this.hasExitButton()) {
                core.triggerEvent((short)795);
            }
            if (!this.hasMenuButton()) {
                ChoiceState.removeItem(this.core, core.getEventForId((short) 793), core.getEventForId((short) 796));
                ChoiceState.removeItem(this.core, core.getEventForId((short) 794), core.getEventForId((short) 796));
            }
            int availableCount = 0;
            int defaultLanguage = -1;
            if (!core.hasTranslation(GameEngine.languages[0])) {
                ChoiceState.removeItem(this.core, core.getEventForId((short) 758), core.getEventForId((short) 759));
                ChoiceState.removeItem(this.core, core.getEventForId((short) 779), core.getEventForId((short) 780));
            } else {
                defaultLanguage = 0;
                availableCount++;
            }
            if (!core.hasTranslation(GameEngine.languages[1])) {
                ChoiceState.removeItem(this.core, core.getEventForId((short) 758), core.getEventForId((short) 760));
                ChoiceState.removeItem(this.core, core.getEventForId((short) 779), core.getEventForId((short) 781));
            } else {
                if (defaultLanguage == -1) {
                    defaultLanguage = 1;
                }
                availableCount++;
            }
            if (!core.hasTranslation(GameEngine.languages[2])) {
                ChoiceState.removeItem(this.core, core.getEventForId((short) 758), core.getEventForId((short) 761));
                ChoiceState.removeItem(this.core, core.getEventForId((short) 779), core.getEventForId((short) 782));
            } else {
                if (defaultLanguage == -1) {
                    defaultLanguage = 2;
                }
                availableCount++;
            }
            if (!core.hasTranslation(GameEngine.languages[3])) {
                ChoiceState.removeItem(this.core, core.getEventForId((short) 758), core.getEventForId((short) 762));
                ChoiceState.removeItem(this.core, core.getEventForId((short) 779), core.getEventForId((short) 783));
            } else {
                if (defaultLanguage == -1) {
                    defaultLanguage = 3;
                }
                availableCount++;
            }
            if (!core.hasTranslation(GameEngine.languages[4])) {
                ChoiceState.removeItem(this.core, core.getEventForId((short) 758), core.getEventForId((short) 763));
                ChoiceState.removeItem(this.core, core.getEventForId((short) 779), core.getEventForId((short) 784));
            } else {
                if (defaultLanguage == -1) {
                    defaultLanguage = 4;
                }
                availableCount++;
            }
            if (availableCount < 2) {
                core.triggerEvent((short)754);
                ChoiceState.removeItem(this.core, core.getEventForId((short) 787), core.getEventForId((short) 789));
                ChoiceState.removeItem(this.core, core.getEventForId((short) 788), core.getEventForId((short) 789));
            }
            String appProperty;
            if ((appProperty = OMApp.instance.getAppProperty("DEFLANG")) != null) {
                switch (appProperty.charAt(0)) {
                    case 'E': {
                        if (core.hasTranslation(GameEngine.languages[0])) {
                            defaultLanguage = 0;
                        }
                        break;
                    }
                    case 'F': {
                        if (core.hasTranslation(GameEngine.languages[1])) {
                            defaultLanguage = 1;
                        }
                        break;
                    }
                    case 'I': {
                        if (core.hasTranslation(GameEngine.languages[2])) {
                            defaultLanguage = 2;
                        }
                        break;
                    }
                    case 'G': {
                        if (core.hasTranslation(GameEngine.languages[3])) {
                            defaultLanguage = 3;
                        }
                        break;
                    }
                    case 'S': {
                        if (core.hasTranslation(GameEngine.languages[4])) {
                            defaultLanguage = 4;
                            break;
                        }
                        break;
                    }
                }
            }
            core.setLanguage(defaultLanguage);
            core.triggerEvent((short)755);
        }
        if (this.inPauseMenu != this.wasInPauseMenu) {
            System.out.println("InPauseMenu changed:" + this.inPauseMenu);
        }
        if (!this.inPauseMenu && this.wasInPauseMenu) {
            core.triggerEvent((short)800);
        }
        if (this.inPauseMenu && !this.wasInPauseMenu) {
            core.triggerEvent((short)801);
        }
        this.wasInPauseMenu = this.inPauseMenu;
        if (!PerfFlags.gcDisabled) {
            System.gc();
        }
    }

    public final void handleSignal(int signalId, GameEngine core) {
        if (signalId >= 70 && signalId <= 83) {
            char unlockBase = (char)(core.getEventForId((short) 736) + 2);
            this.core.ddlData[unlockBase + signalId - 70] = 1;
            return;
        }
        switch (signalId) {
            case 101:
                GameEngine.exitDeadline = core.gameTime + 5000;
                break;
            case 102:
                GameEngine.exitDeadline = 0;
                break;
            case 10:
                System.out.println("sig 10 stop");
                core.stopAllEvents();
                break;
            case 11:
                System.out.println("sig 11 push");
                core.pushAllEvents();
                break;
            case 12:
                System.out.println("sig 12 pop events");
                core.popAllEvents();
                break;
            case 13:
                this.inPauseMenu = false;
                break;
            case 14:
                this.inPauseMenu = false;
                break;
            case 15:
                this.inPauseMenu = true;
                break;
            case 16:
                break;
            case 17:
                break;
            case 18:
                break;
            case 20:
                if (this.soundEnabled) {
                    core.copyTranslation(34, 102);
                } else {
                    core.copyTranslation(34, 103);
                }
                if (this.musicEnabled) {
                    core.copyTranslation(35, 100);
                } else {
                    core.copyTranslation(35, 101);
                }
                this.applySoundSettings();
                break;
            case 21:
                this.soundEnabled = !this.soundEnabled;
                this.applySoundSettings();
                this.saveSoundState();
                break;
            case 22:
                this.musicEnabled = !this.musicEnabled;
                this.applySoundSettings();
                this.saveSoundState();
                break;
            case 30: {
                char scoreBase = core.getEventForId((short) 734);

                for (int index = 0; index < 9; ++index) {
                    core.ddlData[scoreBase + 2 + 0 + index] = 0;
                    core.ddlData[scoreBase + 2 + 10 + index] = 0;
                    core.ddlData[scoreBase + 2 + 20 + index] = 0;
                    core.ddlData[scoreBase + 2 + 30 + index] = 0;
                    core.ddlData[scoreBase + 2 + 40 + index] = 0;
                }
                char unlockBase = (char)(core.getEventForId((short) 736) + 2);

                for (int index = 0; index < 14; ++index) {
                    this.core.ddlData[unlockBase + index] = 0;
                }
                char settingsBase = (char)(this.core.getEventForId((short) 735) + 2);
                this.core.ddlData[settingsBase + 5] = 0;
                core.ddlData[settingsBase + 1] = 0;
                this.handleSignal(50, core);
                this.inPauseMenu = false;
                this.resetPending = true;
                RecordStore recordStore = null;
                try {
                    (recordStore = RecordStore.openRecordStore("CARLYSTATE", true)).deleteRecord(1);
                } catch (Exception ex) {
                }
                try {
                    if (recordStore != null) {
                        recordStore.closeRecordStore();
                    }
                } catch (Exception ex2) {
                }
                RecordStore recordStore2 = null;
                try {
                    (recordStore2 = RecordStore.openRecordStore("CARLYSOUND", true)).deleteRecord(1);
                } catch (Exception ex3) {
                }
                try {
                    if (recordStore2 != null) {
                        recordStore2.closeRecordStore();
                    }
                } catch (Exception ex4) {
                }
                try {
                    RecordStore.deleteRecordStore("CARLYSTATE");
                } catch (Exception ex5) {
                }
                try {
                    RecordStore.deleteRecordStore("CARLYSOUND");
                    break;
                } catch (Exception ex6) {
                    break;
                }
            }
            case 40:
                core.exitRequested = true;
                break;
            case 41:
                this.openPlatformUrl();
                break;
            case 42:
                this.core.setTranslation(133, this.getMoreGamesLabel());
                if (!this.hasMenuButton()) {
                    this.core.copyTranslation(144, 145);
                    break;
                }
                break;
            case 50: {
                char scoreBase = core.getEventForId((short) 734);

                for (int index = 0; index < 9; ++index) {
                    NumberDrawer.setValue(core.getEventForId((short)(500 + index)), core, core.ddlData[scoreBase + 2 + 0 + index]);
                }
                for (int index = 0; index < 9; ++index) {
                    NumberDrawer.setValue(core.getEventForId((short)(530 + index)), core, core.ddlData[scoreBase + 2 + 30 + index]);
                }
                for (int index = 0; index < 9; ++index) {
                    NumberDrawer.setValue(core.getEventForId((short)(540 + index)), core, core.ddlData[scoreBase + 2 + 40 + index]);
                }
                core.getEventForId((short) 736);
                for (int index = 0; index < 14; ++index) {
                    char id720 = core.getEventForId((short)(720 + index));
                    char id700 = core.getEventForId((short)(700 + index));
                    char id680 = core.getEventForId((short)(680 + index));
                    core.ddlData[id720] &= (short)-4097;
                    core.ddlData[id680] &= (short)-257;
                    core.ddlData[id700] |= 256;
                }
                break;
            }
            case 51:
                break;
            case 52:
                break;
            case 53:
                break;
            case 54:
                this.savePending = true;
                break;
            case 55:
                this.core.keyNextTime = this.core.gameTime + 450;
                break;
            case 56:
                this.core.keyNextTime = this.core.gameTime + 3700;
                break;
            case 57:
                this.setProgress(0);
                break;
            case 61: {
                char settingsBase = (char)(core.getEventForId((short) 735) + 2);
                if (this.core.ddlData[settingsBase + 5] < 1) {
                    this.core.ddlData[settingsBase + 5] = 1;
                    break;
                }
                break;
            }
            case 62: {
                char settingsBase = (char)(core.getEventForId((short) 735) + 2);

                if (this.core.ddlData[settingsBase + 5] < 2) {
                    this.core.ddlData[settingsBase + 5] = 2;
                    break;
                }
                break;
            }
            case 63: {
                char settingsBase = (char)(core.getEventForId((short) 735) + 2);

                if (this.core.ddlData[settingsBase + 5] < 3) {
                    this.core.ddlData[settingsBase + 5] = 3;
                    break;
                }
                break;
            }
            case 64: {
                char settingsBase = (char)(core.getEventForId((short) 735) + 2);

                if (this.core.ddlData[settingsBase + 5] < 4) {
                    this.core.ddlData[settingsBase + 5] = 4;
                    break;
                }
                break;
            }
            case 65: {
                char settingsBase = (char)(core.getEventForId((short) 735) + 2);

                if (this.core.ddlData[settingsBase + 5] < 5) {
                    this.core.ddlData[settingsBase + 5] = 5;
                    break;
                }
                break;
            }
            case 66:
                this.soundEnabled = true;
                this.applySoundSettings();
                break;
            case 67:
                this.soundEnabled = false;
                this.applySoundSettings();
                break;
            case 68:
                this.musicEnabled = true;
                this.applySoundSettings();
                break;
            case 69:
                this.musicEnabled = false;
                this.applySoundSettings();
                break;
            case 70:
                break;
            case 71:
                break;
            case 72:
                break;
            case 73:
                break;
            case 74:
                break;
            case 75:
                break;
            case 76:
                break;
            case 77:
                break;
            case 78:
                break;
            case 79:
                break;
            case 80:
                break;
            case 81:
                break;
            case 82:
                break;
            case 83:
                break;
            case 85:
                GameEngine.stopSound();
                break;
            case 86:
                this.core.eventsPushed = false;
                break;
            case 87:
                this.core.keyNextTime = this.core.gameTime + 555 + 525 + 650 + 200;
                break;
            case 88:
                this.core.keyNextTime = this.core.gameTime + 650 + 150;
                break;
            case 91:
                this.core.setLanguage(0);
                this.saveSoundState();
                break;
            case 92:
                this.core.setLanguage(1);
                this.saveSoundState();
                break;
            case 93:
                this.core.setLanguage(2);
                this.saveSoundState();
                break;
            case 94:
                this.core.setLanguage(3);
                this.saveSoundState();
                break;
            case 95:
                this.core.setLanguage(4);
                this.saveSoundState();
                break;
            default:
                System.out.println("unknown signal " + signalId);
                break;
        }
    }

    // Inserts the score into the current game's top three, kept in descending order.
    public final void registerScore(GameEngine core, short score, boolean addToProgress) {
        if (addToProgress) {
            this.addProgress(score);
        }
        char scoreBase = core.getEventForId((short) 734);
        char gameBase = core.getEventForId((short) 741);
        short game;
        if ((game = core.ddlData[gameBase + 2]) >= 300) {
            return;
        }
        short best = core.ddlData[scoreBase + 2 + game];
        short second = core.ddlData[scoreBase + 2 + game + 1];
        short third = core.ddlData[scoreBase + 2 + game + 2];
        if (score > best) {
            core.ddlData[scoreBase + 2 + game] = score;
            core.ddlData[scoreBase + 2 + game + 1] = best;
            core.ddlData[scoreBase + 2 + game + 2] = second;
        } else if (score > second) {
            core.ddlData[scoreBase + 2 + game] = best;
            core.ddlData[scoreBase + 2 + game + 1] = score;
            core.ddlData[scoreBase + 2 + game + 2] = second;
        } else if (score > third) {
            core.ddlData[scoreBase + 2 + game] = best;
            core.ddlData[scoreBase + 2 + game + 1] = second;
            core.ddlData[scoreBase + 2 + game + 2] = score;
        }
        System.out.println(
                "Registered score for game " + game + " at " + score);
    }

    private void launchPause() {
        if (this.core != null && !this.inPauseMenu) {
            this.core.eventsPushed = false;
            System.out.println("launch pause push events");
            this.core.pushAllEvents();
            this.core.triggerEvent((short)777);
            this.inPauseMenu = true;
            if (!PerfFlags.gcDisabled) {
                System.gc();
            }
        }
    }

    public final void pause(GameEngine core) {
        this.launchPause();
        GameEngine.stopSound();
        GameEngine.frozen = true;
    }

    public static void resume(GameEngine core) {
        GameEngine.frozen = false;
    }

    private void setProgress(int value) {
        char settingsBase = (char)(this.core.getEventForId((short) 735) + 2);
        this.core.ddlData[settingsBase + 2] = (short)(value >> 3);
    }

    private void addProgress(int amount) {
        char settingsBase = (char)(this.core.getEventForId((short) 735) + 2);
        this.core.ddlData[settingsBase + 2] += (short)(amount >> 3);
    }

    private void applySoundSettings() {
        if (this.soundEnabled) {
            this.core.soundEnabled = true;
        } else {
            this.core.soundEnabled = false;
            GameEngine.stopSound();
        }
        if (this.musicEnabled) {
            this.core.triggerEvent((short)765);
        } else {
            this.core.triggerEvent((short)764);
        }
    }

    public final void saveSoundState() {
        RecordStore recordStore = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            dataOutputStream.writeBoolean(this.soundEnabled);
            dataOutputStream.writeBoolean(this.musicEnabled);
            dataOutputStream.writeInt(GameEngine.languageIndex);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            if ((recordStore = RecordStore.openRecordStore("CARLYSOUND", true)).getNumRecords() == 0) {
                recordStore.addRecord(byteArray, 0, byteArray.length);
            } else {
                recordStore.setRecord(1, byteArray, 0, byteArray.length);
            }
            recordStore.closeRecordStore();
        } catch (Exception ex) {
            System.out.println("failed to save sound state");
            ex.printStackTrace();
        }
        try {
            if (recordStore != null) {
                recordStore.closeRecordStore();
            }
        } catch (Exception ex2) {
        }
    }

    public final boolean loadSoundState() {
        RecordStore recordStore = null;
        boolean success = true;
        try {
            byte[] record = (recordStore = RecordStore.openRecordStore("CARLYSOUND", false)).getRecord(1);
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(record, 0, record.length));
            this.soundEnabled = dataInputStream.readBoolean();
            this.musicEnabled = dataInputStream.readBoolean();
            GameEngine.languageIndex = dataInputStream.readInt();
            recordStore.closeRecordStore();
        } catch (Exception ex) {
            System.out.println("failed to load sound saved state " + ex);
            success = false;
        }
        try {
            if (recordStore != null) {
                recordStore.closeRecordStore();
            }
        } catch (Exception ex2) {
        }
        this.applySoundSettings();
        return success;
    }

    public static boolean loadLangState() {
        RecordStore recordStore = null;
        boolean success = true;
        try {
            byte[] record = (recordStore = RecordStore.openRecordStore("CARLYSOUND", false)).getRecord(1);
            DataInputStream dataInputStream = new DataInputStream(
                    new ByteArrayInputStream(record, 0, record.length));
            dataInputStream.readBoolean();
            dataInputStream.readBoolean();
            GameEngine.languageIndex = dataInputStream.readInt();
            recordStore.closeRecordStore();
        } catch (Exception ex) {
            System.out.println("failed to load lang saved state " + ex);
            success = false;
        }
        try {
            if (recordStore != null) {
                recordStore.closeRecordStore();
            }
        } catch (Exception ex2) {
        }
        return success;
    }

    private static String getPlatformUrl() {
        String s = "";
        switch (GameEngine.languageIndex) {
            case 0: {
                s = "C2M-URL-en-GB";
                break;
            }
            case 1: {
                s = "C2M-URL-fr-FR";
                break;
            }
            case 2: {
                s = "C2M-URL-it-IT";
                break;
            }
            case 3: {
                s = "C2M-URL-de-DE";
                break;
            }
            case 4: {
                s = "C2M-URL-es-ES";
                break;
            }
        }
        String appProperty;
        return appProperty = ((MIDlet)OMApp.instance).getAppProperty(s);
    }

    private String getMoreGamesLabel() {
        String labelKey = null;
        String fallbackLabel = null;
        switch (GameEngine.languageIndex) {
            case 1: {
                labelKey = "C2M-Label-fr-FR";
                fallbackLabel = "Plus de Jeux";
                break;
            }
            case 2: {
                labelKey = "C2M-Label-it-IT";
                fallbackLabel = "Pi\u00f9 Giochi";
                break;
            }
            case 3: {
                labelKey = "C2M-Label-de-DE";
                fallbackLabel = "Mehr Spiele";
                break;
            }
            case 4: {
                labelKey = "C2M-Label-es-ES";
                fallbackLabel = "M\u00e1s Juegos";
                break;
            }
            default: {
                labelKey = "C2M-Label-en-GB";
                fallbackLabel = "More Games";
                break;
            }
        }
        String appProperty;
        if ((appProperty = ((MIDlet)OMApp.instance).getAppProperty(labelKey)) != null) {
            final String decodeUnicodeEscapes;
            if ((decodeUnicodeEscapes = decodeUnicodeEscapes(appProperty)) != null) {
                appProperty = decodeUnicodeEscapes;
            } else {
                appProperty = decodeUnicodeEscapes(fallbackLabel);
            }
        } else {
            appProperty = decodeUnicodeEscapes(fallbackLabel);
        }
        return appProperty;
    }

    private static boolean hasMenuButton() {
        String appProperty;
        if ((appProperty = ((MIDlet)OMApp.instance).getAppProperty("C2M-BuySetup")) != null && appProperty.indexOf("menu") != -1) {
            return true;
        }
        return false;
    }

    private static boolean hasExitButton() {
        String appProperty;
        if ((appProperty = ((MIDlet)OMApp.instance).getAppProperty("C2M-BuySetup")) != null && appProperty.indexOf("exit") != -1) {
            return true;
        }
        return false;
    }

    // Replaces each backslash-u escape followed by four hex digits with the character it encodes.
    private static String decodeUnicodeEscapes(String s) {
        int n = 0;
        do {
            if ((n = s.indexOf("\\u", n)) != -1) {
                final String substring = s.substring(n + 2, n + 6);
                final String valueOf = String.valueOf((char) Short.parseShort(substring, 16));
                s = s.substring(0, n) + valueOf + s.substring(n + 6);
            }
        } while (n != -1);
        return s;
    }

    private void openPlatformUrl() {
        try {
            ((MIDlet)OMApp.instance).platformRequest(getPlatformUrl());
        } catch (Exception ex) {
        }
        this.core.exitRequested = true;
    }
}
