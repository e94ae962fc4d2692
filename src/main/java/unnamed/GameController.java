/*
 * Drives the menu layer on top of a GameState: it reacts to two input event codes and many
 * numbered script signals, keeps pause, scrolling, name-entry and sound flags, and turns pending
 * flags into fired events and slot writes on each update. Most state lives in the GameState slots
 * array, reached through slotOf offsets, so this class mostly reads and writes fixed offsets
 * inside those blocks. attach must run first, since many helpers use the runtime field it sets
 * rather than the GameState passed in. Sound flags and the language index persist in one record
 * store, and signal 30 wipes scores, marks and both stores.
 */
package unnamed;

import com.meldador.j2mecore.OMApp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameController {
    /**
     * Set by attach; updateLevelButtons, applySoundSettings, enterPause and the scroll-speed
     * helpers use this field rather than a parameter, so it must be non-null before they run.
     */
    public GameState runtime = null;

    public static boolean running = true;
    /**
     * inPauseMenu is the current state and wasInPauseMenu its value at the end of the previous
     * update; update compares them to fire one event per change.
     */
    public boolean inPauseMenu = false;
    public boolean wasInPauseMenu = false;
    /**
     * Signal 51 sets both scroll flags; the next update captures speed and start time and clears
     * scrollReset, and later updates animate until scrolling clears.
     */
    public boolean scrolling = false;
    public boolean scrollReset = false;
    public boolean nameEntryOpen = false;
    /**
     * Makes the next update rebuild the language and buy menu entries once, then clears itself.
     */
    public boolean needsRefresh = false;

    public boolean sfxEnabled = true;
    public boolean musicEnabled = true;
    public boolean exitPending = false;
    /**
     * Captured when a scroll starts: speed from the stored slot, start from currentTime, duration
     * fixed at 3000 time units.
     */
    public int scrollSpeed;
    public int scrollStartTime;
    public int scrollDuration;

    /**
     * While false, the first update tries a one-time restore and then sets it, so the restore
     * never repeats.
     */
    public boolean restoreDone = false;
    /**
     * saveRequested and resetRequested let signal handlers defer work to the next update, which
     * clears them.
     */
    public boolean saveRequested = false;
    public boolean resetRequested = false;

    /**
     * Stores the runtime, clears savedTarget and the static event pause, fires three startup
     * events, opens the pause flag and asks the next update to refresh the menus.
     */
    public final void attach(GameState g) {
        this.runtime = g;
        g.savedTarget = '\0';
        GameState.eventsPaused = false;
        g.fireEvent((short)0x2E2); // 738
        g.fireEvent((short)0x2F8); // 760
        g.fireEvent((short)0x33B); // 827
        inPauseMenu = true;
        needsRefresh = true;
    }

    /**
     * Runs per frame in a fixed order: pending reset, pending save, one-time restore, menu
     * refresh, scroll animation, name-entry feedback, then pause-edge events; a reset and save in
     * the same frame therefore save the reset state.
     */
    public final void update(GameState g) {
        // viewFlags sits two past the start of the 0x2DF block; offset +1 holds whether the pause
        // menu was open at save time, +2 the stored scroll speed and +5 the level progress.
        char viewFlags = (char)(g.slotOf((short)0x2DF) + 2);

        if(resetRequested) {
            // Every controller flag goes back to its default after resetGame, and needsRefresh
            // rebuilds the menus for the fresh state.
            g.resetGame();
            resetRequested = false;
            inPauseMenu = false;
            wasInPauseMenu = false;
            scrolling = false;
            scrollReset = false;
            nameEntryOpen = false;
            sfxEnabled = true;
            musicEnabled = true;
            needsRefresh = true;
        }

        if(saveRequested) {
            saveRequested = false;
            // The pause state is written into the slots before saveState so it is stored with
            // them; the restore branch reads it back from the same offset.
            if(inPauseMenu) {
                g.slots[viewFlags + 1] = 1;
            } else {
                g.slots[viewFlags + 1] = 0;
            }
            g.saveState();
        }

        if(!restoreDone) {
            restoreDone = true;
            // The restore steps run only when assets() returns true; otherwise this frame just
            // queues a menu refresh.
            if(g.assets()) {
                if(g.slots[viewFlags + 1] == 1) {
                    inPauseMenu = true;
                } else {
                    inPauseMenu = false;
                }

                // The stored pause flag is cleared after reading, so only a later save with the
                // pause open sets it again.
                g.slots[viewFlags + 1] = 0;
                g.fireEvent((short)0x32F); // 815
                g.fireEvent((short)0x2E7); // 743
                if(!Settings.adsEnabled) { g.fireEvent((short)0x307); } // 775
                // Both branches end with events stopped, event 741 fired and the pause menu open;
                // only the branch that was not paused at save time pushes events first.
                if(!inPauseMenu) {
                    System.out.println("Restore state push events");
                    g.pushEvents();
                    System.out.println("Restore state pop events");
                    g.stopEvents();
                    g.fireEvent((short)0x2E5); // 741
                    inPauseMenu = true;
                } else {
                    System.out.println("Restore state in pause stop events");
                    g.stopEvents();
                    g.fireEvent((short)0x2E5); // 741
                }

                // Reapplies the current sound flags to the runtime after the restore events.
                applySoundSettings();
            } else {
                needsRefresh = true;
            }
        }

        if(needsRefresh) {
            needsRefresh = false;

            if(!Settings.adsEnabled) { g.fireEvent((short)0x307); } // 775
            if(hasBuyExit()) { g.fireEvent((short)0x334); } // 820
            // Without "menu" in the buy-setup property, the buy entry is removed from both parent
            // menus.
            if(!hasBuyMenu()) {
                ScrollableMenu.removeItem(runtime, g.slotOf((short)0x331), g.slotOf((short)0x336)); // 817, 822
                ScrollableMenu.removeItem(runtime, g.slotOf((short)0x332), g.slotOf((short)0x336)); // 818, 822
            }

            // Each of the five languages without a translation loses its entry in both language
            // menus; available ones are counted and the lowest index becomes the default. Example:
            // only languages 1 and 3 present gives langCount 2 and firstLang 1.
            int langCount = 0;
            int firstLang = -1;
            if(!g.hasTranslation(GameState.langKeys[0])) {
                ScrollableMenu.removeItem(runtime, g.slotOf((short)0x308), g.slotOf((short)0x309));
                ScrollableMenu.removeItem(runtime, g.slotOf((short)0x31F), g.slotOf((short)0x320));
            } else {
                firstLang = 0;
                langCount++;
            }
            if(!g.hasTranslation(GameState.langKeys[1])) {
                ScrollableMenu.removeItem(runtime, g.slotOf((short)0x308), g.slotOf((short)0x30A));
                ScrollableMenu.removeItem(runtime, g.slotOf((short)0x31F), g.slotOf((short)0x321));
            } else {
                if(firstLang == -1) {
                    firstLang = 1;
                }
                langCount++;
            }
            if(!g.hasTranslation(GameState.langKeys[2])) {
                ScrollableMenu.removeItem(runtime, g.slotOf((short)0x308), g.slotOf((short)0x30B));
                ScrollableMenu.removeItem(runtime, g.slotOf((short)0x31F), g.slotOf((short)0x322));
            } else {
                if(firstLang == -1) {
                    firstLang = 2;
                }
                langCount++;
            }
            if(!g.hasTranslation(GameState.langKeys[3])) {
                ScrollableMenu.removeItem(runtime, g.slotOf((short)0x308), g.slotOf((short)0x30C));
                ScrollableMenu.removeItem(runtime, g.slotOf((short)0x31F), g.slotOf((short)0x323));
            } else {
                if(firstLang == -1) {
                    firstLang = 3;
                }
                langCount++;
            }
            if(!g.hasTranslation(GameState.langKeys[4])) {
                ScrollableMenu.removeItem(runtime, g.slotOf((short)0x308), g.slotOf((short)0x30D));
                ScrollableMenu.removeItem(runtime, g.slotOf((short)0x31F), g.slotOf((short)0x324));
            } else {
                if(firstLang == -1) {
                    firstLang = 4;
                }
                langCount++;
            }

            // With fewer than two languages available, event 772 fires and the language entry is
            // removed from both parent menus.
            if(langCount < 2) {
                g.fireEvent((short)0x304); // 772
                ScrollableMenu.removeItem(runtime, g.slotOf((short)0x331), g.slotOf((short)0x335)); // 817, 821
                ScrollableMenu.removeItem(runtime, g.slotOf((short)0x332), g.slotOf((short)0x335)); // 818, 821
            }

            // The first character of DEFLANG can override the default, but only when that language
            // has a translation; another letter or a missing translation keeps firstLang. Example:
            // DEFLANG starting with 'G' and language 3 present gives firstLang 3.
            String appProp = OMApp.instance.getAppProperty("DEFLANG");
            if(appProp != null) {
                switch(appProp.charAt(0)) {
                    case 69: // 'E'
                        if(g.hasTranslation(GameState.langKeys[0])) { firstLang = 0; }
                        break;
                    case 70: // 'F'
                        if(g.hasTranslation(GameState.langKeys[1])) { firstLang = 1; }
                        break;
                    case 73: // 'I'
                        if(g.hasTranslation(GameState.langKeys[2])) { firstLang = 2; }
                        break;
                    case 71: // 'G'
                        if(g.hasTranslation(GameState.langKeys[3])) { firstLang = 3; }
                        break;
                    case 83: // 'S'
                        if(g.hasTranslation(GameState.langKeys[4])) { firstLang = 4; }
                        break;
                }
            }

            g.setLanguage(firstLang);
            g.fireEvent((short)0x2E3); // 739
            // These three removals and the closing event happen on every refresh, whatever the
            // settings.
            ScrollableMenu.removeItem(runtime, g.slotOf((short)0x327), g.slotOf((short)0x328));
            ScrollableMenu.removeItem(runtime, g.slotOf((short)0x332), g.slotOf((short)0x333));
            ScrollableMenu.removeItem(runtime, g.slotOf((short)0x331), g.slotOf((short)0x333));
            g.fireEvent((short)0x305); // 773
        }

        if(scrolling) {
            // The scroll parameters are captured once per start, so a running animation keeps its
            // speed even if the stored speed changes meanwhile.
            if(scrollReset) {
                scrollSpeed = getScrollSpeed();
                scrollStartTime = g.currentTime;
                scrollDuration = 3000;
                scrollReset = false;
            }

            char progressView = g.slotOf((short)0x342); // 834
            char targetView = g.slotOf((short)0x340); // 832
            char barView = g.slotOf((short)0x341); // 833
            // Offset +4 of the target view is the full bar length the animation grows toward.
            short viewTarget = g.slots[targetView + 4];
            int elapsed = g.currentTime - scrollStartTime;
            // Progress grows linearly from 0 to scrollSpeed over the duration. Example: speed
            // 20000, elapsed 1500, duration 3000 gives 10000.
            int progress = (scrollSpeed * elapsed) / scrollDuration;
            // Divisions run left to right, truncating at each step. Example: viewTarget 100,
            // elapsed 1500, duration 3000, speed 20000 gives 100*1500/3000 = 50, then
            // 50*20000/20000 = 50.
            short barLength = (short)(viewTarget * elapsed / scrollDuration * scrollSpeed / 20000);
            // The clamps keep the bar within 0..viewTarget, covering a negative elapsed time or a
            // speed above 20000.
            if(barLength < 0) { barLength = 0; }
            if(barLength > viewTarget) { barLength = viewTarget; }

            // Past the duration the number snaps to the full speed and scrolling clears, so event
            // 835 is queued just once.
            if(elapsed > scrollDuration) {
                progress = scrollSpeed;
                scrolling = false;
                g.queueEvent(g.slotOf((short)0x343)); // 835
            }

            NumberDrawer.setValue(progressView, g, progress);
            g.slots[barView + 4] = barLength;
        }

        // While name entry is open, each frame fires 769 for an empty edit box and 770 otherwise.
        if(nameEntryOpen && g != null && g.editBoxes != null && g.editBoxes[0] != null) {
            EditBox edit = g.editBoxes[0];
            if(edit.getCount() < 1) {
                g.fireEvent((short)0x301); // 769
            } else {
                g.fireEvent((short)0x302); // 770
            }
        }

        if(inPauseMenu != wasInPauseMenu) {
            System.out.println("InPauseMenu changed:" + inPauseMenu);
        }
        // Only the net change since the previous update counts: leaving the pause menu fires 826,
        // entering fires 827, and copying the flag at the end stops a repeat.
        if(!inPauseMenu && wasInPauseMenu) {
            g.fireEvent((short)0x33A); // 826
        }
        if(inPauseMenu && !wasInPauseMenu) {
            g.fireEvent((short)0x33B); // 827
        }
        wasInPauseMenu = inPauseMenu;
    }

    /**
     * Only two event codes are handled; any other code falls through the switch without effect.
     */
    public final void handleEvent(int evt, GameState g) {
        switch(evt) {
            // Ignored during name entry; otherwise opens the pause menu if needed and fires 825
            // and 785 whether or not it was already open.
            case 8388608:
                if(nameEntryOpen) {
                    return;
                }
                if(!inPauseMenu) {
                    enterPause();
                }
                runtime.fireEvent((short)0x339); // 825
                runtime.fireEvent((short)0x311); // 785
                break;

            case 16777216:
                // During name entry the box text is accepted only with at least two characters; an
                // accepted name fires two events and is stored under USER, a short one fires 771.
                if(nameEntryOpen) {
                    EditBox edit = g.editBoxes[0];
                    String name = edit.text;
                    if(edit.text.length() < 2) {
                        g.fireEvent((short)0x303); // 771
                    } else {
                        g.fireEvent((short)0x2FA); // 762
                        g.fireEvent((short)0x31B); // 795
                        g.setString("USER", name);
                    }
                    return;
                }
                if(inPauseMenu) {
                    return;
                }
                // Outside name entry and the pause menu this code fires 786.
                if(!inPauseMenu) {
                    g.fireEvent((short)0x312); // 786
                    return;
                }
                break;
        }
    }

    /**
     * Values 70 to 83 set one of 14 marks in the else branch; every other value goes through the
     * switch, where unknown values are logged.
     */
    public final void handleSignal(int signal, GameState g) {
        if(signal < 70 || signal > 83) {
            switch(signal) {
                case 10:
                    System.out.println("sig 10 stop");
                    g.stopEvents();
                    return;

                case 11:
                    System.out.println("sig 11 push");
                    g.pushEvents();
                    return;

                case 12:
                    System.out.println("sig 12 pop events");
                    g.popEvents();
                    return;

                // Signals 17 and 18 both clear exitPending, so the next pause fires 796 instead of
                // 797.
                case 18:
                    exitPending = false;
                    return;

                case 17:
                    exitPending = false;
                    return;

                case 16:
                    g.penMoved = true;
                    return;

                case 15:
                    // Signal 15 sets the pause flag and 13 and 14 clear it; only the flag changes
                    // here, and update fires the matching edge event.
                    inPauseMenu = true;
                    return;

                case 14:
                    inPauseMenu = false;
                    return;

                case 13:
                    inPauseMenu = false;
                    return;

                // Full progress reset: zeroes the five score rows, the 14 marks, the level
                // progress and the saved pause flag, redraws through signal 50, asks update for
                // resetGame, drops level translations and deletes both record stores.
                case 30:
                    char scoreBase = g.slotOf((short)0x2DE);
                    int i = 0;
                    // i runs 0 to 8, so each row clears offsets 0..8, 10..18 and so on up to
                    // 40..48 after the two header slots; offsets 9, 19, 29, 39 and 49 are left as
                    // they are.
                    do {
                        if(i >= 9) {
                            break;
                        }
                        g.slots[scoreBase + 2 + 0 + i] = 0;
                        g.slots[scoreBase + 2 + 10 + i] = 0;
                        g.slots[scoreBase + 2 + 20 + i] = 0;
                        g.slots[scoreBase + 2 + 30 + i] = 0;
                        g.slots[scoreBase + 2 + 40 + i] = 0;
                        i++;
                    } while(true);

                    char controllerPos = g.slotOf((short)0x2E0);
                    for(i = 0; i < 14; i++) {
                        char idx = (char)(controllerPos + 2 + i);
                        runtime.slots[idx] = 0;
                    }
                    char viewFlags =(char) (runtime.slotOf((short)0x2DF) + 2);
                    runtime.slots[viewFlags + 5] = 0;
                    g.slots[viewFlags + 1] = 0;
                    // Level progress is now 0, so only the first level button has its 0x100 bit
                    // cleared.
                    updateLevelButtons();
                    // Reuses the redraw signal so the zeroed scores and cleared marks show at
                    // once.
                    handleSignal(50, g);
                    inPauseMenu = false;
                    resetRequested = true;

                    // The runtime must be a PlayState here, otherwise the cast throws.
                    for(i = 0; i < ((PlayState)runtime).levelCount; i++) {
                        runtime.translations[i] = null;
                    }

                    // Each open, delete and close sits in its own try, so a missing store or
                    // record does not stop the later steps; both stores are then deleted whole.
                    RecordStore store = null;
                    try {
                        store = RecordStore.openRecordStore("CARLYSTATE", true);
                        store.deleteRecord(1);
                    } catch(Exception ignored) {}
                    try { if(store != null) { store.closeRecordStore(); } } catch(Exception ignored) {}
                    RecordStore soundStore = null;
                    try {
                        soundStore = RecordStore.openRecordStore("CARLYSOUND", true);
                        soundStore.deleteRecord(1);
                    } catch(Exception ignored) {}
                    try { if(soundStore != null) { soundStore.closeRecordStore(); } } catch(Exception ignored) {}
                    try { RecordStore.deleteRecordStore("CARLYSTATE"); } catch(Exception ignored) {}
                    try { RecordStore.deleteRecordStore("CARLYSOUND"); } catch(Exception ignored) {}
                    return;

                case 20:
                    // Menu entries 152 and 153 get one of two texts each from the current flags
                    // before the flags are applied.
                    if(sfxEnabled) { g.setMenuText(152, 1250); } else { g.setMenuText(152, 1251); }
                    if(musicEnabled) { g.setMenuText(153, 1248); } else { g.setMenuText(153, 1249); }
                    applySoundSettings();
                    return;

                case 21:
                    // Signals 21 and 22 toggle a flag, apply it and persist it; 66 to 69 set the
                    // flags without persisting.
                    sfxEnabled = !sfxEnabled;
                    applySoundSettings();
                    saveSoundState();
                    return;

                case 22:
                    musicEnabled = !musicEnabled;
                    applySoundSettings();
                    saveSoundState();
                    return;

                case 40:
                    g.quitting = true;
                    return;

                case 41:
                    launchUrl();
                    return;

                case 42:
                    // Sets the more-games label for the current language and, without a buy menu,
                    // swaps menu text 1297 for 1298.
                    runtime.setText(1286, getMoreGamesLabel());
                    if(!hasBuyMenu()) {
                        runtime.setMenuText(1297, 1298);
                    }
                    return;

                case 50:
                    // Row r, entry i goes to the number view for id 500 + 10r + i, the same stride
                    // of 10 the stored rows use.
                    char base = g.slotOf((short)0x2DE);
                    for(i = 0; i < 9; i++) {
                        int scoreSlot = g.slotOf((short)(500 + i));
                        int value = g.slots[base + 2 + 0 + i];
                        NumberDrawer.setValue((char)scoreSlot, g, value);
                    }
                    for(i = 0; i < 9; i++) {
                        int scoreSlot = g.slotOf((short)(510 + i));
                        int value = g.slots[base + 2 + 10 + i];
                        NumberDrawer.setValue((char)scoreSlot, g, value);
                    }
                    for(i = 0; i < 9; i++) {
                        int scoreSlot = g.slotOf((short)(520 + i));
                        int value = g.slots[base + 2 + 20 + i];
                        NumberDrawer.setValue((char)scoreSlot, g, value);
                    }
                    for(i = 0; i < 9; i++) {
                        int scoreSlot = g.slotOf((short)(530 + i));
                        int value = g.slots[base + 2 + 30 + i];
                        NumberDrawer.setValue((char)scoreSlot, g, value);
                    }
                    for(i = 0; i < 9; i++) {
                        int scoreSlot = g.slotOf((short)(540 + i));
                        int value = g.slots[base + 2 + 40 + i];
                        NumberDrawer.setValue((char)scoreSlot, g, value);
                    }

                    // For each of the 14 marks, an unset mark sets bit 0x1000 on the 720-series
                    // zone and 0x100 on the 680-series zone and clears 0x100 on the 700-series
                    // zone; a set mark inverts all three.
                    char markBase = (char)(g.slotOf((short)0x2E0) + 2);
                    for(i = 0; i < 14; i++) {
                        char scoreZone = g.slotOf((short)(720 + i));
                        char lavaZone = g.slotOf((short)(700 + i));
                        char nameZone = g.slotOf((short)(680 + i));
                        char markSlot = (char)(markBase + i);
                        if(runtime.slots[markSlot] == 0) {
                            g.slots[scoreZone] = (short)(g.slots[scoreZone] | 0x1000);
                            g.slots[lavaZone] = (short)(g.slots[lavaZone] & 0xFFFFFEFF);
                            g.slots[nameZone] = (short)(g.slots[nameZone] | 0x100);
                        } else {
                            g.slots[scoreZone] = (short)(g.slots[scoreZone] & 0xFFFFEFFF);
                            g.slots[nameZone] = (short)(g.slots[nameZone] & 0xFFFFFEFF);
                            g.slots[lavaZone] = (short)(g.slots[lavaZone] | 0x100);
                        }
                    }
                    return;

                case 51:
                    scrolling = true;
                    scrollReset = true;
                    return;

                case 52:
                    // Opens name entry; a stored user name is accepted at once with event 795 and
                    // the USER string, as a typed name is, but with 763 instead of 762.
                    nameEntryOpen = true;
                    String userName = Settings.userName;
                    if(userName != null) {
                        g.fireEvent((short)0x2FB); // 763
                        g.fireEvent((short)0x31B); // 795
                        g.setString("USER", userName);
                    }
                    return;

                case 53:
                    nameEntryOpen = false;
                    return;

                case 54:
                    // The save itself runs in the next update, which also records the pause state.
                    saveRequested = true;
                    return;

                case 55:
                    // Signals 55, 56, 60, 87 and 88 schedule runtime.eventStartTime at fixed
                    // offsets from the current time.
                    runtime.eventStartTime = runtime.currentTime + 450;
                    return;

                case 56:
                    runtime.eventStartTime = runtime.currentTime + 3700;
                    return;

                case 57:
                    // Clears the stored scroll speed, so the next scroll start gets speed 0.
                    setScrollSpeed(0);
                    return;

                case 58:
                    // Signals 58 and 59 copy offset +2 of the 0x2F5 or 0x2F6 block into offset +1
                    // of the 0x2F7 block.
                    char dst = runtime.slotOf((short)0x2F7);
                    char src = runtime.slotOf((short)0x2F5);
                    runtime.slots[dst + 1] = runtime.slots[src + 2];
                    return;

                case 59:
                    dst = runtime.slotOf((short)0x2F7);
                    src = runtime.slotOf((short)0x2F6);
                    runtime.slots[dst + 1] = runtime.slots[src + 2];
                    return;

                case 60:
                    runtime.eventStartTime = runtime.currentTime + 100;
                    return;

                case 87:
                    runtime.eventStartTime = runtime.currentTime + 1930;
                    return;

                case 88:
                    runtime.eventStartTime = runtime.currentTime + 800;
                    return;

                case 61:
                    // Signals 61 to 65 raise the stored level progress to at least n and never
                    // lower it. Example: progress 4 with signal 62 stays 4.
                    base = (char)(g.slotOf((short)0x2DF) + 2);
                    if(runtime.slots[base + 5] < 1) {
                        runtime.slots[base + 5] = 1;
                    }
                    updateLevelButtons();
                    return;

                case 62:
                    base = (char)(g.slotOf((short)0x2DF) + 2);
                    if(runtime.slots[base + 5] < 2) {
                        runtime.slots[base + 5] = 2;
                    }
                    updateLevelButtons();
                    return;

                case 63:
                    base = (char)(g.slotOf((short)0x2DF) + 2);
                    if(runtime.slots[base + 5] < 3) {
                        runtime.slots[base + 5] = 3;
                    }
                    updateLevelButtons();
                    return;

                case 64:
                    base = (char)(g.slotOf((short)0x2DF) + 2);
                    if(runtime.slots[base + 5] < 4) {
                        runtime.slots[base + 5] = 4;
                    }
                    updateLevelButtons();
                    return;

                case 65:
                    base = (char)(g.slotOf((short)0x2DF) + 2);
                    if(runtime.slots[base + 5] < 5) {
                        runtime.slots[base + 5] = 5;
                    }
                    updateLevelButtons();
                    return;

                case 66:
                    sfxEnabled = true;
                    applySoundSettings();
                    return;

                case 67:
                    sfxEnabled = false;
                    applySoundSettings();
                    return;

                case 68:
                    musicEnabled = true;
                    applySoundSettings();
                    return;

                case 70:
                case 71:
                case 72:
                case 73:
                case 74:
                case 75:
                case 76:
                case 77:
                case 78:
                case 79:
                case 80:
                case 81:
                case 82:
                case 83:
                    return;

                case 69:
                    musicEnabled = false;
                    applySoundSettings();
                    return;

                case 85:
                    // Signal 85 clears the static event queue; 86 clears the runtime's
                    // eventsPushed flag.
                    GameState.clearEvents();
                    return;

                case 86:
                    runtime.eventsPushed = false;
                    return;

                case 91:
                    // Signals 91 to 95 select language 0 to 4 and persist it through
                    // saveSoundState, whose record also holds languageIndex.
                    runtime.setLanguage(0);
                    saveSoundState();
                    return;

                case 92:
                    runtime.setLanguage(1);
                    saveSoundState();
                    return;

                case 93:
                    runtime.setLanguage(2);
                    saveSoundState();
                    return;

                case 94:
                    runtime.setLanguage(3);
                    saveSoundState();
                    return;

                case 95:
                    runtime.setLanguage(4);
                    saveSoundState();
                    return;

                case 101:
                    // Signal 101 sets a static pause deadline 5000 time units ahead and 102 resets
                    // it to 0.
                    GameState.pauseUntil = g.currentTime + 5000;
                    return;

                case 102:
                    GameState.pauseUntil = 0;
                    return;

                default:
                    System.out.println("unknown signal " + signal);
                    return;
            }

        } else {
            // The mark index is signal minus 70. Example: signal 72 sets mark 2, which signal 50
            // reads at markBase + 2.
            char markBase = (char)(g.slotOf((short)0x2E0) + 2);
            runtime.slots[markBase + signal - 70] = 1;
            return;
        }
    }

    /**
     * With record true, score/8 is first added to the stored speed; then score is inserted into
     * the three-entry descending list at offset gameIndex of the score block.
     */
    public final void recordScore(GameState g, short score, boolean record) {
        if(record) {
            addScrollSpeed(score);
        }

        char zone = g.slotOf((short)0x2DE);
        char controllerPos = g.slotOf((short)0x2E6);
        short gameIndex = g.slots[controllerPos + 2];
        // gameIndex comes from offset +2 of the 0x2E6 block, and values of 300 or more record
        // nothing.
        if(gameIndex >= 300) {
            return;
        }

        short first = g.slots[zone + 2 + gameIndex];
        short second = g.slots[zone + 2 + gameIndex + 1];
        short third = g.slots[zone + 2 + gameIndex + 2];

        // Only strictly greater scores move in, so ties keep the older entry. Example: list 50,
        // 30, 10 with score 40 becomes 50, 40, 30 and 10 drops out; a score of 10 changes nothing.
        if(score > first) {
            g.slots[zone + 2 + gameIndex + 0] = score;
            g.slots[zone + 2 + gameIndex + 1] = first;
            g.slots[zone + 2 + gameIndex + 2] = second;
        } else if(score > second) {
            g.slots[zone + 2 + gameIndex + 0] = first;
            g.slots[zone + 2 + gameIndex + 1] = score;
            g.slots[zone + 2 + gameIndex + 2] = second;
        } else if(score > third) {
            g.slots[zone + 2 + gameIndex + 0] = first;
            g.slots[zone + 2 + gameIndex + 1] = second;
            g.slots[zone + 2 + gameIndex + 2] = score;
        }

        System.out.println("Registered score for game " + gameIndex + " at " + score);
    }

    /**
     * Runs only with a runtime and while not yet paused, so events are pushed once per pause
     * entry.
     */
    private void enterPause() {
        if(runtime != null && !inPauseMenu) {
            // eventsPushed is cleared before pushEvents, the same flag signal 86 clears.
            runtime.eventsPushed = false;
            System.out.println("launch pause push events");
            runtime.pushEvents();
            scrolling = false;

            // exitPending picks 797 over 796; signals 17 and 18 clear it.
            if(exitPending) {
                runtime.fireEvent((short)0x31D); // 797
            } else {
                runtime.fireEvent((short)0x31C); // 796
            }

            inPauseMenu = true;
        }
    }

    /**
     * Enters the pause, clears queued events and sets the static eventsPaused flag, which resume
     * and attach clear.
     */
    public final void suspend(GameState g) {
        enterPause();
        GameState.clearEvents();
        GameState.eventsPaused = true;
    }

    public static void resume(GameState g) {
        GameState.eventsPaused = false;
    }

    /**
     * The speed is stored in eighths. Example: a stored 125 reads as 1000, and
     * setScrollSpeed(1000) stores 125.
     */
    private int getScrollSpeed() {
        char viewFlags = (char)(runtime.slotOf((short)0x2DF) + 2);
        return runtime.slots[viewFlags + 2] << 3;
    }

    private void setScrollSpeed(int speed) {
        char viewFlags = (char)(runtime.slotOf((short)0x2DF) + 2);
        runtime.slots[viewFlags + 2] = (short)(speed >> 3);
    }

    /**
     * The amount is divided by 8 before adding, so the remainder is lost. Example: adding 100 adds
     * 12.
     */
    private void addScrollSpeed(int amount) {
        char viewFlags = (char)(runtime.slotOf((short)0x2DF) + 2);
        runtime.slots[viewFlags + 2] += (short)(amount >> 3);
    }

    /**
     * Disabling sound effects also clears the static event queue; music on or off is passed on as
     * one of two events.
     */
    private void applySoundSettings() {
        if(sfxEnabled) {
            runtime.hasSaveEnabled = true;
        } else {
            runtime.hasSaveEnabled = false;
            GameState.clearEvents();
        }

        if(musicEnabled) {
            runtime.fireEvent((short)0x30F); // 783
        } else {
            runtime.fireEvent((short)0x30E); // 782
        }
    }

    /**
     * Sets bit 0x100 on all six level buttons, then clears it on the one indexed by the level
     * progress, capped at 5.
     */
    private void updateLevelButtons() {
        char viewFlags = (char)(runtime.slotOf((short)0x2DF) + 2);
        short level = runtime.slots[viewFlags + 5];
        if(level > 5) {
            level = 5;
        }

        char[] buttonZones = new char[8];
        buttonZones[0] = runtime.slotOf((short)0x329);
        buttonZones[1] = runtime.slotOf((short)0x32A);
        buttonZones[2] = runtime.slotOf((short)0x32B);
        buttonZones[3] = runtime.slotOf((short)0x32C);
        buttonZones[4] = runtime.slotOf((short)0x32D);
        buttonZones[5] = runtime.slotOf((short)0x32E);

        for(int i = 0; i < 6; i++) {
            char zone = buttonZones[i];
            runtime.slots[zone] = (short)(runtime.slots[zone] | 0x100);
        }

        // level is used directly as the index. Example: progress 3 clears the bit on the 0x32C
        // zone, and 0 on the 0x329 zone.
        char target = buttonZones[level];
        runtime.slots[target] = (short)(runtime.slots[target] & 0xFFFFFEFF);
    }

    /**
     * The record holds sfxEnabled, musicEnabled and languageIndex, 6 bytes written as boolean,
     * boolean, int; a failure is logged and the previous record stays.
     */
    public final void saveSoundState() {
        RecordStore store = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            dos.writeBoolean(sfxEnabled);
            dos.writeBoolean(musicEnabled);
            dos.writeInt(GameState.languageIndex);
            byte[] data = bos.toByteArray();
            store = RecordStore.openRecordStore("CARLYSOUND", true);
            // In a new store the first added record gets ID 1, which later saves overwrite.
            if(store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch(Exception e) {
            System.out.println("failed to save sound state");
            e.printStackTrace();
        }
        try { if(store != null) { store.closeRecordStore(); } } catch(Exception ignored) {}
    }

    /**
     * Reads the same 6-byte layout; the store is opened without create, so a missing store or
     * record returns false, fields read before a failure keep their new values, and the flags are
     * applied either way.
     */
    public final boolean loadSoundState() {
        RecordStore store = null;
        boolean success = true;

        try {
            store = RecordStore.openRecordStore("CARLYSOUND", false);
            byte[] data = store.getRecord(1);
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data, 0, data.length));
            sfxEnabled = dis.readBoolean();
            musicEnabled = dis.readBoolean();
            GameState.languageIndex = dis.readInt();
            store.closeRecordStore();
        } catch(Exception e) {
            System.out.println("failed to load sound saved state " + e);
            success = false;
        }

        try { if(store != null) { store.closeRecordStore(); } } catch(Exception ignored) {}
        applySoundSettings();
        return success;
    }

    /**
     * Static, so it needs no controller; it skips the two sound booleans and loads only
     * languageIndex.
     */
    public static boolean loadLanguageState() {
        RecordStore store = null;
        boolean success = true;

        try {
            store = RecordStore.openRecordStore("CARLYSOUND", false);
            byte[] data = store.getRecord(1);
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data, 0, data.length));
            dis.readBoolean();
            dis.readBoolean();
            GameState.languageIndex = dis.readInt();
            store.closeRecordStore();
        } catch(Exception e) {
            System.out.println("failed to load lang saved state " + e);
            success = false;
        }

        try { if(store != null) { store.closeRecordStore(); } } catch(Exception ignored) {}
        return success;
    }

    /**
     * Maps language index 0..4 to a per-language application property and returns its value, null
     * when the property is absent.
     */
    private static String getUrlForLanguage() {
        String propertyKey = "";
        switch(GameState.languageIndex) {
            case 0:
                propertyKey = "C2M-URL-en-GB";
                break;
            case 1:
                propertyKey = "C2M-URL-fr-FR";
                break;
            case 2:
                propertyKey = "C2M-URL-it-IT";
                break;
            case 3:
                propertyKey = "C2M-URL-de-DE";
                break;
            case 4:
                propertyKey = "C2M-URL-es-ES";
                break;
        }
        String url = ((MIDlet)OMApp.instance).getAppProperty(propertyKey);
        return url;
    }

    /**
     * Index 0 and any index outside 1..4 use the English key; a missing property falls back to the
     * built-in label for that language.
     */
    private String getMoreGamesLabel() {
        String propKey = null;
        String fallback = null;
        switch(GameState.languageIndex) {
            default:
                propKey = "C2M-Label-en-GB";
                fallback = "More Games";
                break;
            case 1:
                propKey = "C2M-Label-fr-FR";
                fallback = "Plus de Jeux";
                break;
            case 2:
                propKey = "C2M-Label-it-IT";
                fallback = "Pi\u00f9 Giochi";
                break;
            case 3:
                propKey = "C2M-Label-de-DE";
                fallback = "Mehr Spiele";
                break;
            case 4:
                propKey = "C2M-Label-es-ES";
                fallback = "M\u00e1s Juegos";
                break;
        }

        String prop = ((MIDlet)OMApp.instance).getAppProperty(propKey);
        String raw = null;
        // A property value may carry escape sequences, which are decoded before use.
        if(prop != null) { raw = unescapeUnicode(prop); }
        if(raw == null) { raw = unescapeUnicode(fallback); }
        return raw;
    }

    /**
     * True when the buy-setup application property contains "menu" anywhere; a missing property
     * gives false.
     */
    private static boolean hasBuyMenu() {
        String setup = ((MIDlet)OMApp.instance).getAppProperty("C2M-BuySetup");
        if(setup != null && setup.indexOf("menu") != -1) {
            return true;
        }
        return false;
    }

    /**
     * Same test as hasBuyMenu with "exit"; update uses it to fire event 820 on refresh.
     */
    private static boolean hasBuyExit() {
        String setup = ((MIDlet)OMApp.instance).getAppProperty("C2M-BuySetup");
        if(setup != null && setup.indexOf("exit") != -1) {
            return true;
        }
        return false;
    }

    // Replaces literal "\\uXXXX" sequences with the characters they encode
    private static String unescapeUnicode(String s) {
        String backslashU = "\\u";
        int index = 0;
        do {
            index = s.indexOf(backslashU, index);
            if(index == -1) {
                return s;
            }
            int codePoint = Short.parseShort(s.substring(index + 2, index + 6), 16);
            String replacement = String.valueOf((char)codePoint);
            s = s.substring(0, index) + replacement + s.substring(index + 6);
        } while(true);
    }

    /**
     * Asks the platform to open the URL for the current language, ignores any failure, then sets
     * quitting whether or not the request worked.
     */
    private void launchUrl() {
        try {
            ((MIDlet)OMApp.instance).platformRequest(getUrlForLanguage());
        } catch(Exception ignored) {}
        runtime.quitting = true;
    }
}
