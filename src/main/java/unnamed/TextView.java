/*
 * Scrollable text box: setBounds fixes the rectangle and how many lines fit, setText wraps the
 * text into lines with TextRenderer, and paint draws an optional border, a scroll thumb or arrows,
 * and the visible line range. scroll moves the topLine..bottomLine window one line at a time on
 * key masks, optionally wrapping around, and startAutoScroll has paint step the window down
 * whenever its Timer expires. lines[0].length serves as the wrapped line count throughout.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextView {
    /**
     * Padding inside the box; paint draws the thumb and arrows only for margins 4 and 6.
     */
    public int margin = 4;
    public boolean scrolling = false;
    public int scrollInterval = 0;
    public Timer scroller = null;
    public String text;
    public short x;
    public short y;
    public short width;
    public short height;
    public boolean textChanged = false;
    public String lastText;
    /**
     * Thumb length and per-line step in pixels, computed by layoutLines; thumbIndex counts the
     * lines scrolled.
     */
    public short thumbLength;
    public short thumbStep;
    public short thumbIndex;
    /**
     * Inclusive range of wrapped lines shown; paint passes bottomLine + 1 as the exclusive end.
     */
    public int topLine;
    public int bottomLine;
    public int visibleLines;
    public BitmapFont font;
    public int[][] lines;
    public int borderColor;
    public int textColor;
    public int thumbColor;
    public int trackColor;
    public int styleFlags;
    public boolean thumbVisible;
    public boolean showArrows = true;
    public boolean showBorder;
    public boolean wrapAround;
    public boolean visible;

    public TextView(BitmapFont f) {
        text = "";
        textChanged = false;
        x = y = width = height = 0;
        topLine = 0;
        visibleLines = 0;
        thumbLength = 0;
        thumbStep = 0;
        thumbIndex = 0;
        // Text style flags for TextRenderer; 65536 (0x10000) centres each line.
        styleFlags = 65536;
        bottomLine = 0;
        showArrows = true;
        scrolling = false;
        scrollInterval = 0;
        scroller = null;
        margin = 4;
        font = f;
        thumbVisible = false;
        showBorder = false;
        visible = false;
        wrapAround = false;
        borderColor = -1;
        textColor = -1;
        thumbColor = -1;
        trackColor = -3355444;
    }

    /**
     * setBounds must come first, since wrapping uses width and the thumb uses height and
     * visibleLines.
     */
    public final void setText(String text) {
        this.text = text;
        layoutLines();
    }

    private void layoutLines() {
        // Wraps to the inner width: width 120 with margin 4 gives 112 pixels.
        lines = TextRenderer.wrapText(text, font, width - (margin << 1), styleFlags);
        // When every line fits, the window ends at the last line.
        if(lines[0].length < visibleLines) bottomLine = lines[0].length - 1;

        // Skipped when the count equals visibleLines, where the thumbStep divisor would be zero.
        // Inner height 92 with 5 of 20 lines visible gives thumbLength 92*5/20 = 23 and thumbStep
        // (92-23)/15 = 4.
        if(lines[0].length != visibleLines) {
            thumbLength = (short)((height - (margin << 1)) * visibleLines / lines[0].length);
            thumbStep = (short)((height - (margin << 1) - thumbLength) / (lines[0].length - visibleLines));
        }
    }

    /**
     * With updateVisible true, bottomLine is reset to the last line of the first page.
     */
    public final void setBounds(int x, int y, int w, int h, boolean updateVisible) {
        this.x = (short)x;
        this.y = (short)y;
        this.width = (short)w;
        this.height = (short)h;
        updateMetrics(updateVisible);
    }

    private void updateMetrics(boolean updateVisible) {
        // Each line takes the font baseline plus 2 pixels: height 100, margin 4 and baseline 16
        // give 92/18 = 5 lines. Margin is read here, so useLargeMargin must come before setBounds
        // to take effect.
        visibleLines = (height - (margin << 1)) / (font.baseline + 2);
        if(updateVisible) bottomLine = visibleLines - 1;
    }

    /**
     * Turns on auto-scrolling with wrap-around, driven by a timer started with the given interval.
     */
    public final void startAutoScroll(int interval) {
        topLine = 0;
        scrolling = true;
        showArrows = false;
        wrapAround = true;
        scroller = new Timer(false);
        scrollInterval = interval;
        scroller.start(interval);
    }

    public final void hideThumb() {
        thumbVisible = false;
    }

    public final void useLargeMargin() {
        margin = 6;
    }

    /**
     * 1048576 and 16384 are the KEY_NUM2 and KEY_NUM8 masks from GameScreen's key mapping (4194304
     * >> 2 and >> 8), paired with the up and down direction masks.
     */
    public final void scroll(int key) {
        switch(key) {
            case 1048576:
            case 1073741824:
                // Top line, bottom line and thumb move together by one line so they stay in step.
                if(topLine != 0) {
                    topLine--;
                    bottomLine--;
                    thumbIndex--;
                    return;
                }
                // At the top with wrapAround on, jumps so the last page is shown.
                if(wrapAround) {
                    // With 20 lines and 5 visible: bottomLine 19, topLine 15, thumbIndex 15.
                    bottomLine = lines[0].length - 1;
                    topLine = bottomLine - visibleLines + 1;
                    thumbIndex = (short)(bottomLine - visibleLines + 1);
                    return;
                }
                break;
            case 16384:
            case 536870912:
                // Scrolling down stops at the last line unless wrapAround returns the window to
                // the first page.
                if(bottomLine != lines[0].length - 1) {
                    topLine++;
                    bottomLine++;
                    thumbIndex++;
                    return;
                }
                if(wrapAround) {
                    topLine = 0;
                    bottomLine = topLine + visibleLines - 1;
                    thumbIndex = 0;
                    return;
                }
                break;
        }
    }

    public final void paint(Graphics g) {
        if(!visible) return;

        // A changed text resets to the first page, restarts any auto-scroll timer and skips
        // drawing for this frame; the first paint only records the text.
        if(lastText != null && !lastText.equals(text)) {
            textChanged = true;
            lastText = text;
            topLine = 0;
            bottomLine = topLine + visibleLines - 1;
            thumbIndex = 0;
            if(scroller != null) scroller.start(scrollInterval);
            return;
        }

        lastText = text;
        // An expired scroller is restarted and steps one line down, wrapping to the top because
        // startAutoScroll sets wrapAround.
        if(scrolling && scroller != null && scroller.getRemaining() <= 0) {
            scroller.start(scrollInterval);
            scroll(536870912);
        }

        // Four bands, each margin pixels thick, drawn just outside the x, y, width, height
        // rectangle.
        if(showBorder) {
            g.setColor(borderColor);
            g.fillRect(x - margin, y - margin, width + (margin << 1), margin);
            g.fillRect(x - margin, y, margin, height);
            g.fillRect(x + width, y, margin, height);
            g.fillRect(x - margin, y + height, width + (margin << 1), margin);
        }

        // Scroll indicators appear only when lines overflow the box or wrapAround is on; the thumb
        // takes priority over the arrows.
        if(visibleLines < lines[0].length || wrapAround) {
            if(thumbVisible) {
                if(margin == 4) {
                    g.setColor(trackColor);
                    g.fillRect(x + width - margin + 1, y + margin, 2, height - (margin << 1));
                    g.setColor(thumbColor);
                    // The thumb moves thumbStep pixels per scrolled line: step 4 at index 3 puts
                    // it 12 pixels down the track.
                    g.fillRect(x + width - margin + 1, y + margin + thumbStep * thumbIndex, 2, thumbLength);
                } else if(margin == 6) {
                    g.setColor(trackColor);
                    g.fillRect(x + width - margin + 1, y + margin, 4, height - (margin << 1));
                    g.setColor(thumbColor);
                    g.fillRect(x + width - margin + 1, y + margin + thumbStep * thumbIndex, 4, thumbLength);
                }
            } else if(showArrows) {
                if(margin == 4) {
                    g.setColor(thumbColor);

                    // The up arrow shows once the window is past the first page and the down arrow
                    // while the last line is not yet shown; wrapAround shows both.
                    if((topLine > 0 && bottomLine >= visibleLines) || wrapAround) {
                        g.drawLine(x + (width >> 1), y + 1, x + (width >> 1), y + 2);
                        g.drawLine(x + (width >> 1) - 1, y + 2, x + (width >> 1) + 1, y + 2);
                    }

                    if((topLine < lines[0].length - 1 && bottomLine < lines[0].length - 1) || wrapAround) {
                        g.drawLine(x + (width >> 1), y + height - 2, x + (width >> 1), y + height - 3);
                        g.drawLine(x + (width >> 1) - 1, y + height - 3, x + (width >> 1) + 1, y + height - 3);
                    }
                } else if(margin == 6) {
                    g.setColor(thumbColor);

                    // Same tests as for margin 4, drawn as triangles seven pixels wide instead of
                    // three.
                    if((topLine > 0 && bottomLine >= visibleLines) || wrapAround) {
                        g.drawLine(x + (width >> 1), y + 1, x + (width >> 1), y + 4);
                        g.drawLine(x + (width >> 1) - 1, y + 2, x + (width >> 1) + 1, y + 2);
                        g.drawLine(x + (width >> 1) - 2, y + 3, x + (width >> 1) + 2, y + 3);
                        g.drawLine(x + (width >> 1) - 3, y + 4, x + (width >> 1) + 3, y + 4);
                    }

                    if((topLine < lines[0].length - 1 && bottomLine < lines[0].length - 1) || wrapAround) {
                        g.drawLine(x + (width >> 1), y + height - 2, x + (width >> 1), y + height - 5);
                        g.drawLine(x + (width >> 1) - 1, y + height - 3, x + (width >> 1) + 1, y + height - 3);
                        g.drawLine(x + (width >> 1) - 2, y + height - 4, x + (width >> 1) + 2, y + height - 4);
                        g.drawLine(x + (width >> 1) - 3, y + height - 5, x + (width >> 1) + 3, y + height - 5);
                    }
                }
            }
        }

        g.setColor(textColor);

        try {
            // bottomLine + 1 is passed as an exclusive end; drawing errors drop the rest of this
            // frame.
            TextRenderer.drawWrapped(g, font, text, lines, topLine, bottomLine + 1, x + margin, y + margin, width - (margin << 1), height - (margin << 1), styleFlags);
        } catch(Exception e) { return; }
    }
}
