/*
 * Runs a stacking minigame whose state lives in ddlData, in a 400-entry work area that starts at
 * base. apply clears that area, sets bit 256 on the segment elements, places segment 0 and makes
 * segment 1 live through link. Each applyTo frame, once play is released, moves falling segments
 * under gravity and damping, lands them at their stack height and scores or counts a miss from the
 * horizontal offset against the segment below. advance then schedules the next segment, which link
 * spawns when the timer runs out and the camera rise has stopped. Both entry points reload memory,
 * base and pointer before the private helpers use them.
 */
package unnamed;

public final class Sprite2 extends CellCommand {
    public short[] memory = null;
    public char base;
    public char pointer;
    /**
     * Taken from head + 1 and reduced by 3 only in apply, so applyTo and the helpers depend on
     * apply having run on this instance.
     */
    public short segments;
    /**
     * Static game-time mark for the pay-out countdown, shared by every instance.
     */
    public static int timer;
    public boolean payingOut;
    /**
     * Landing level for segment 0; each later segment lands head + 4 above the one before it.
     */
    public int groundY;
    public short remaining;
    /**
     * Counts link calls; after 100, link does nothing and applyTo ends the run.
     */
    public int stepCount;

    public final char apply(char head, GameEngine engine) {
        engine.triggerEvent((short) 747);//trigger event

        memory = engine.ddlData;

        // Each segment record is 8 entries after a 15-entry header, so the 400 cleared entries fit
        // 48 records.
        base = (char) (2 + DdlData.shortToChar(memory[head + 3]));

        for (int i = 0; i < 400; i++) {
            memory[base + i] = 0;
        }

        pointer = DdlData.shortToChar(memory[head + 2]);

        this.segments = memory[head + 1];
        // On a screen that is square or wider than tall, three fewer segments are used, so 10
        // becomes 7.
        if (GameEngine.screenHeight <= GameEngine.screenWidth) {
            this.segments -= 3;
        }

        timer = 0;

        char object = engine.getEventForId((short) 859);
        groundY = memory[object + 3] + GameEngine.screenHeight;

        // Sets bit 256 on elements 2 and up; element 0 is cleared below and element 1 is cleared
        // by link.
        for (int i = 2; i < segments; i++) {
            object = DdlData.shortToChar(memory[ElementDrawer.nextIndex(pointer, engine) + i]);
            memory[object] |= 256;
        }

        // The record at base + 15 + 8 * c keeps the falling flag in bit 1, its velocity, two
        // remainders that are added into the position, and x in sixteenths of a pixel.
        for (char c = 0; c < segments; c++) {
            memory[base + 15 + (c << 3) + 0] = 0;// status
            memory[base + 15 + (c << 3) + 1] = 0;// vel x
            memory[base + 15 + (c << 3) + 2] = 0;// vel y
            memory[base + 15 + (c << 3) + 3] = 0;// sub x
            memory[base + 15 + (c << 3) + 4] = 0;// sub y
            memory[base + 15 + (c << 3) + 5] = 0;// x
        }

        object = DdlData.shortToChar(memory[ElementDrawer.nextIndex(pointer, engine) + 0]);
        char firstJoint = (char) (base + 15);
        memory[object] &= ~256;//not hidden!

        if (memory[head + 7] == memory[head + 5]) {
            memory[object + 2] = memory[head + 6];
        } else {
            memory[object + 2] = memory[head + 7];
        }
        // x is kept in sixteenths of a pixel, so 100 is stored as 1600.
        memory[firstJoint + 5] = (short) (memory[object + 2] << 4);
        // The same equality test recurs in applyTo to decide whether segments can land at all.
        if (memory[head + 16] == memory[head + 14]) {
            memory[object + 3] = (short) groundY;
        } else {
            memory[object + 3] = memory[head + 16];
        }

        // Only segments 1 up to this count are walked by the sway loop; advance rewrites it after
        // each landing.
        memory[base + 0] = 1;// segment count!
        memory[base + 5] = 0;// y
        memory[base + 6] = 0;// rate
        memory[base + 7] = 0;// push y

        memory[base + 8] = 0;// score total
        memory[base + 9] = 0;// slot count
        memory[base + 10] = 0;// finished flag
        // Base + 16 counts drops and base + 17 is the countdown used once the run pays out.
        memory[base + 16] = 0;// hit tracking!
        memory[base + 17] = 0;

        memory[base + 11] = memory[head + 35];// transverse direction
        memory[base + 12] = memory[head + 36];// transverse cap
        memory[base + 13] = 0;// transverse accumulator for drawing...
        // Release state: link sets it to 1, and a key press or a release moves it to 2, which lets
        // the physics loop run.
        memory[base + 14] = 0;

        stepCount = 0;
        remaining = memory[head + 43];
        payingOut = false;
        // Shows as many slots of the second list as there are misses, none at this point, out of
        // head + 32.
        bindSlots(engine, DdlData.shortToChar(memory[head + 24]), DdlData.shortToChar(memory[head + 25]), memory[base + 9], memory[head + 32]);

        // Spawns segment 1 as the first falling piece, while segment 0 stays as the foot of the
        // stack.
        link(head, 1, engine);

        engine.setTranslation(1244, "" + remaining);

        // The descriptor spans 45 entries, so the next one starts at head + 45.
        return (char) (45 + head);
    }

    /**
     * Runs one frame; every early exit still returns the same next-descriptor offset as apply.
     */
    public final char applyTo(char head, char sourceIndex, GameEngine engine) {
        memory = engine.ddlData;

        base = (char) (2 + DdlData.shortToChar(memory[head + 3]));
        pointer = DdlData.shortToChar(memory[head + 2]);
        // Elapsed game time since the previous frame; every velocity, sway and camera step below
        // scales with it.
        int delta = engine.gameTime - engine.previousTime;
        char object = engine.getEventForId((short) 861);
        int value = 0;
        int target = 0;
        // Nothing happens while the element read from id 861 has bit 256 clear.
        if ((memory[object] & 256) == 0) {
            return (char) (45 + head);
        }

        // Once pay-out has begun, ticks come every 500 after the first: with a countdown of 3 the
        // score gains 3000 over three ticks, the last one adding an extra 1000 of delay, then
        // event 858 fires and later ticks register the score.
        if (payingOut) {
            engine.getEventForId((short) 855);
            object = engine.getEventForId((short) 856);

            // Mirrors the countdown into entry 13 of element 856 while it is not negative.
            if (memory[base + 17] >= 0) {
                memory[object + 13] = memory[base + 17];
            }
            if (engine.gameTime - timer > 1000) {
                timer += 500;
                if (memory[base + 17] > 0) {
                    memory[base + 8] += 1000;
                    object = DdlData.shortToChar(memory[head + 42]);
                    memory[object + 13] = memory[base + 8];
                    if (memory[base + 17] == 1) {
                        timer += 1000;
                    }
                    memory[base + 17]--;
                } else if (memory[base + 17] == 0) {
                    engine.triggerEvent((short) 858);
                    memory[base + 17]--;
                    timer += 1000;
                } else {
                    engine.menuController.registerScore(engine, memory[base + 8], true);
                    engine.addEvent(DdlData.shortToChar(memory[head + 44]));
                }
            }
        }

        // Once base + 10 is set, no more throwing, sway or camera work happens, though the pay-out
        // above still runs.
        if (memory[base + 10] != 0) {
            return (char) (45 + head);
        }

        // Element 860 with entry 2 equal to 1 pauses the whole stack.
        object = engine.getEventForId((short) 860);
        if (memory[object + 2] == 1) {
            return (char) (45 + head);
        }

        if (memory[base + 14] == 1 && engine.currentKeyPressed && engine.currentKey == 67108864) {
            memory[base + 14] = 2;
        }
        if (memory[base + 14] == 1 && engine.wasReleased) {
            memory[base + 14] = 2;
        }
        short count;
        // Runs only while the release state is 2 and walks every record, but only records with the
        // falling bit move.
        for (count = 0; count < segments && memory[base + 14] == 2; count++) {
            object = (char) (base + 15 + (count << 3));// base
            char slot = (char) (ElementDrawer.nextIndex(pointer, engine) + count + 0);// head
            slot = DdlData.shortToChar(memory[slot]);
            // Position is worked in 16.16 fixed point: x from its stored sixteenths, y from the
            // element's whole-pixel y.
            int originX = memory[object + 5] << 12;//pre-process...
            int originY = memory[slot + 3] << 16;//pre-process...

            if ((memory[object + 0] & 1) != 0) {//physics version
                int velX = memory[object + 1];
                int velY = memory[object + 2];
                // Gravity from head + 8 and head + 9 is added per delta, then damping from head +
                // 10 and head + 11 scales by value over 32768, so 32768 keeps the speed and 16384
                // halves it.
                velX += (memory[head + 8] * delta) >> 4;
                velY += (memory[head + 9] * delta) >> 4;
                velX = (velX * (memory[head + 10])) >> 15;
                velY = (velY * (memory[head + 11])) >> 15;
                originX += (memory[object + 3] << 1);
                originY += (memory[object + 4] << 1);
                // Movement is scaled by head + 37 and head + 38 over 256.
                originX += ((velX * delta << 4) * memory[head + 37]) >> 8;
                originY += ((velY * delta << 4) * memory[head + 38]) >> 8;
                boolean missed = false;
                value = 0;// set when the segment has landed
                if (memory[head + 16] == memory[head + 14]) {
                    // With groundY 300, spacing 20 and count 3, the landing line is 240.
                    target = (short) groundY - (memory[head + 4] * count);
                    target <<= 16;
                    if (originY > target) {
                        originY = target;
                        // On landing y is clamped, the current sway offset is taken out of x and
                        // the falling bit is cleared, so the segment stops.
                        target = memory[base + 13] << 12;
                        originX -= target;
                        memory[object + 0] &= ~1;
                        value = 1;

                        if (count > 0) {
                            target = (char) (base + 15 + ((count - 1) << 3));//previous segment
                            // diff is the whole-pixel offset from the segment below; a positive
                            // diff past head + 29 queues head + 19 and a negative one queues head
                            // + 18, both counting as a miss.
                            int diff = (originX - (memory[target + 5] << 12)) >> 16;

                            if (diff > memory[head + 29]) {
                                missed = true;
                                engine.addEvent(DdlData.shortToChar(memory[head + 19]));
                            } else if (diff < -memory[head + 29]) {
                                missed = true;
                                engine.addEvent(DdlData.shortToChar(memory[head + 18]));
                            }

                            if (missed) {
                                char popup = DdlData.shortToChar(memory[head + 17]);
                                // Places the popup at the landing point by adding the sway and the
                                // position of the anchor element at pointer.
                                memory[popup + 2] = (short) ((originX >> 16) + (memory[base + 13] >> 4) + memory[pointer + 2]);
                                memory[popup + 3] = (short) ((originY >> 16) + memory[pointer + 3]);
                                // Each miss bumps base + 9 and refreshes the shown miss slots;
                                // reaching head + 32 misses ends the run.
                                memory[base + 9]++;

                                bindSlots(engine, DdlData.shortToChar(memory[head + 24]), DdlData.shortToChar(memory[head + 25]), memory[base + 9], memory[head + 32]);

                                if (memory[base + 9] >= memory[head + 32]) {
                                    memory[base + 10] = 1;
                                    engine.addEvent(DdlData.shortToChar(memory[head + 23]));
                                    engine.triggerEvent((short) 748);
                                }
                            } else {
                                engine.triggerEvent((short) 854);

                                int distance = (diff < 0) ? -diff : diff;
                                // distance shrinks as the offset grows, so a landing right at the
                                // threshold gives 0.
                                distance = memory[head + 29] - distance;

                                // With a threshold of 20, diff 4 and head + 30 of 50, distance is
                                // 16 and points are 40.
                                int points = (distance * memory[head + 30]) / memory[head + 29];
                                // With the threshold at 20 and points at 25, excess is 5 and 25
                                // becomes 50; at or below the threshold excess is fixed at 10,
                                // adding 100.
                                int excess = (points > memory[head + 31]) ? (points - memory[head + 31]) : 10;
                                points = points + (excess * excess);

                                // A perfect landing above the third segment quadruples the points.
                                if (diff == 0 && count > 2) {
                                    points <<= 2;
                                    engine.addEvent(DdlData.shortToChar(memory[head + 22]));
                                    engine.triggerEvent((short) 745);//bonus!
                                }

                                // Every index but the last scales by (count + 1) over segments, so
                                // count 2 of 10 keeps three tenths.
                                if (count != segments - 1) {
                                    points = (points * (count + 1)) / (segments);
                                }

                                if (points == 666) {
                                    points = 665;
                                }

                                // Keeps three eighths, rounding down, with a floor of 1, so 100
                                // gives 36.
                                points = (points >> 3) * 3;
                                if (points < 1) {
                                    points = 1;
                                }

                                String score = points + " ";
                                // Translation 2 shows the points followed by translation 1301.
                                engine.setTranslation(2, score + engine.translations[1301]);

                                engine.addEvent(DdlData.shortToChar(memory[head + 21]));
                                char popup = DdlData.shortToChar(memory[head + 20]);
                                memory[popup + 2] = (short) ((originX >> 16) + (memory[base + 13] >> 4) + memory[pointer + 2]);
                                memory[popup + 3] = (short) ((originY >> 16) + memory[pointer + 3]);
                                memory[base + 8] += points;

                                engine.setTranslation(1247, "" + memory[base + 8]);

                                remaining--;
                                engine.setTranslation(1244, "" + remaining);

                                memory[base + 16]++;
                                // After the number of drops from head + 43 the run ends, either
                                // counting down while paying out or submitting the score right away.
                                if (memory[base + 16] >= memory[head + 43]) {
                                    engine.triggerEvent((short) 744);

                                    char waiting = engine.getEventForId((short) 755);
                                    // The countdown starts from entry 2 of element 755, and the
                                    // first pay-out tick waits until gameTime passes timer by
                                    // 1000.
                                    memory[base + 17] = memory[waiting + 2];
                                    timer = engine.gameTime + 1000;
                                    memory[base + 10] = 1;// no more throwing
                                    if (MenuController.loaded) {
                                        payingOut = true;
                                        engine.triggerEvent((short) 857);
                                    } else {
                                        char display = DdlData.shortToChar(memory[head + 42]);
                                        memory[display + 13] = memory[base + 8];
                                        engine.menuController.registerScore(engine, memory[base + 8], true);
                                        engine.addEvent(DdlData.shortToChar(memory[head + 44]));
                                    }
                                }
                            }
                        }
                    }
                }
                // Velocity is written back even for a landed segment.
                memory[object + 1] = (short) (velX);
                memory[object + 2] = (short) (velY);

                // The element gets whole pixels while the record keeps sixteenths, so fractions
                // carry over between frames.
                memory[slot + 2] = (short) (originX >> 16);//int version
                memory[slot + 3] = (short) (originY >> 16);
                memory[object + 5] = (short) (originX >> 12);
                // Only a landing calls advance, passing count + 1 as the next index.
                if (value != 0) {
                    advance(head, (short) (count + 1), engine, missed);
                }
            }
        }

        // The spawn time is split into the low 15 bits at base + 3 and the rest at base + 4; link
        // runs once that time has passed, the camera rate is zero and y has reached its target.
        value = memory[base + 3] + (memory[base + 4] << 15);
        if (value != 0 && value < engine.gameTime && memory[base + 6] == 0 && memory[base + 5] == memory[base + 7]) {
            memory[base + 3] = 0;
            memory[base + 4] = 0;
            // base + 2 holds the index that advance stored.
            link(head, memory[base + 2], engine);
        }

        // Each stacked segment from 1 up is drawn shifted by an offset that grows by base + 12 per
        // level, scaled by head + 37 over 256; only the element moves, and base + 13 keeps the
        // last offset for landings and popups.
        short swayOffset = 0;
        for (count = 1; count < memory[base + 0]; count++) {
            object = (char) ((base + 15) + (count << 3));//force 16 bit
            char slot = (char) (ElementDrawer.nextIndex(pointer, engine) + count + 0);//base
            slot = DdlData.shortToChar(memory[slot]);

            value = memory[object + 5] << 12;
            target = value + (((swayOffset << 12) * memory[head + 37]) >> 8);

            memory[base + 13] = (short) ((swayOffset * memory[head + 37]) >> 8);
            swayOffset += memory[base + 12];

            memory[slot + 2] = (short) (target >> 16);
        }

        // base + 11 is the rate added to base + 12 each frame; these branches nudge it by delta /
        // 8 or in proportion, keep its size at least head + 34 in the proportional branch and
        // clamp it to at most head + 33.
        if (memory[base + 12] < 0) {
            if (memory[base + 11] < 0 && memory[base + 12] >= memory[base + 11]) {
                memory[base + 11] += ((delta >> 3) * memory[base + 12]) / memory[base + 11];
                if (memory[base + 11] > -memory[head + 34]) {
                    memory[base + 11] = (short) -(memory[head + 34]);
                }
            } else {
                memory[base + 11] += (delta >> 3);
            }
            if (memory[base + 11] < -memory[head + 33]) {
                memory[base + 11] = (short) -(memory[head + 33]);
            }
        } else if (memory[base + 12] >= 0) {
            if (memory[base + 11] > 0 && memory[base + 12] <= memory[base + 11]) {
                memory[base + 11] -= ((delta >> 3) * memory[base + 12]) / memory[base + 11];
                if (memory[base + 11] < memory[head + 34]) {
                    memory[base + 11] = memory[head + 34];
                }
            } else {
                memory[base + 11] -= (delta >> 3);
            }
            if (memory[base + 11] > memory[head + 33]) {
                memory[base + 11] = memory[head + 33];
            }
        }
        // Rate times delta over 64, so a rate of 32 with delta 20 adds 10.
        memory[base + 12] += (memory[base + 11] * delta) >> 6;

        swayOffset = memory[base + 13];
        swayOffset >>= 6;
        // The top offset over 64 shifts up to three elements listed at head + 39 to head + 41 by
        // one, two and three times its negative; zero ids are skipped.
        for (count = 0; count <= 2; count++) {
            value = DdlData.shortToChar(memory[head + count + 39]);
            if (value == 0) {
                continue;
            }
            memory[value + 2] = (short) -(swayOffset * (count + 1));
        }

        // Camera y at base + 5 moves by a rate that shrinks by 7 delta / 16 each frame; once not
        // positive the rate is set to minus delta, and going below the target while falling snaps
        // it to the target and stops.
        if (memory[base + 6] != 0 || memory[base + 5] != 0) {
            if (memory[base + 6] > 0) {
                memory[base + 6] -= (short) ((7 * delta) >> 4);
            } else {
                memory[base + 6] = (short) ((-16 * delta) >> 4);
            }

            memory[base + 5] += (short) ((memory[base + 6] * delta) >> 4);

            if (memory[base + 5] < memory[base + 7] && memory[base + 6] < 0) {
                memory[base + 5] = memory[base + 7];
                memory[base + 6] = 0;
            }

            memory[pointer + 3] = (short) (memory[base + 5] >> 4);
        }

        // Shows the running score in entry 13 of the element at head + 42.
        value = DdlData.shortToChar(memory[head + 42]);
        memory[value + 13] = memory[base + 8];

        // Too many spawns end the run as if the drops were used up.
        if (stepCount > 100) {
            engine.triggerEvent((short) 744);
            memory[base + 10] = 1;
            engine.addEvent(DdlData.shortToChar(memory[head + 23]));
        }

        return (char) (45 + head);
    }

    /**
     * Spawns segment count: clears bit 256 on its element, puts it at x head + 7, gives its record
     * the falling bit with starting velocity from head + 12 and head + 13, and sets release state
     * 1 so it waits for input.
     */
    private void link(int head, int count, GameEngine engine) {
        stepCount++;
        if (stepCount > 100) {
            return;
        }
        char slot = DdlData.shortToChar(memory[ElementDrawer.nextIndex(pointer, engine) + count]);
        memory[slot + 0] &= ~256;
        memory[slot + 2] = memory[head + 7];
        // Taking away the camera offset, which is also written to pointer + 3, keeps the spawn at
        // the same height on screen.
        memory[slot + 3] = (short) (memory[head + 16] - (memory[base + 5] >> 4));
        char seg = (char) (base + 15 + (count << 3));
        memory[seg + 5] = (short) (memory[slot + 2] << 4);
        memory[seg + 0] |= 1;// active!
        memory[seg + 1] = memory[head + 12];
        memory[seg + 2] = memory[head + 13];
        memory[base + 14] = 1;// get active!
        memory[pointer + 3] = (short) (memory[base + 5] >> 4);
    }

    private void advance(int head, short index, GameEngine engine, boolean missed) {
        // A miss steps back one index so the same level is tried again; reaching segments shifts
        // the stack down and reuses the top index.
        if (missed) {
            if (index > 0) {
                index--;
            }
        } else if (index >= segments) {
            shiftSegments(head, engine);
            index = (short) (segments - 1);
        }

        memory[base + 0] = index;// segment count

        // The camera target rises by index over segments of head + 4, in sixteenths, so 20, index
        // 3 and segments 10 give 6, stored as 96.
        int value = (memory[head + 4] * index) / segments;
        value = value << 4;
        // The next spawn is due head + 26 after now, split into the low 15 bits and the rest.
        memory[base + 3] = (short) ((engine.gameTime + memory[head + 26]) & 32767);
        memory[base + 4] = (short) ((engine.gameTime + memory[head + 26]) >> 15);

        memory[base + 2] = index;
        // A hit raises the target and sets a start rate of 11/32 of the rise; a miss sets bit 256
        // on the missed element and uses half that rate without raising the target.
        if (!missed) {
            memory[base + 7] += value;
            memory[base + 6] = (short) ((value * 11) >> 5);
        } else {
            memory[base + 6] = (short) ((value * 11) >> 6);
            value = (ElementDrawer.nextIndex(pointer, engine) + index + 0);
            value = DdlData.shortToChar(memory[value]);
            memory[value] |= 256;
        }
        // The start rate is clamped between head + 27 and head + 28.
        if (memory[base + 6] > memory[head + 28]) {
            memory[base + 6] = memory[head + 28];
        }
        if (memory[base + 6] < memory[head + 27]) {
            memory[base + 6] = memory[head + 27];
        }
    }

    /**
     * Lowers camera position and target by head + 4 minus 2 pixels (32 sixteenths), sets bit 256
     * on the top element, and copies each record's x down one place, so every element takes the x
     * of the one above.
     */
    private void shiftSegments(int head, GameEngine engine) {
        memory[base + 7] -= (memory[head + 4] << 4) - 32;
        memory[base + 5] -= (memory[head + 4] << 4) - 32;
        memory[pointer + 3] = (short) (memory[base + 5] >> 4);

        char slot = (char) (ElementDrawer.nextIndex(pointer, engine) + segments - 1 + 0);
        slot = DdlData.shortToChar(memory[slot]);
        memory[slot] |= 256;

        char prev = (char) ((base + 15) + 0);
        slot = ElementDrawer.nextIndex(pointer, engine);
        slot = DdlData.shortToChar(memory[slot]);

        for (int i = 1; i < segments; i++) {
            char seg = (char) ((base + 15) + (i << 3));
            memory[prev + 5] = memory[seg + 5];

            memory[slot + 2] = (short) (memory[prev + 5] >> 4);

            prev = seg;
            slot = DdlData.shortToChar(memory[ElementDrawer.nextIndex(pointer, engine) + i]);
        }
    }

    /**
     * Hides the first count slots of from and shows their matching entries in to, then does the
     * reverse for the rest up to limit.
     */
    private void bindSlots(GameEngine engine, char from, char to, short count, short limit) {
        char fromSlot, toSlot;
        // With count 2 and limit 5, slots 0 and 1 get bit 256 in from and lose it in to, and slots
        // 2 to 4 the reverse.
        for (int i = 0; i < limit; i++) {
            fromSlot = DdlData.shortToChar(memory[ElementDrawer.nextIndex(from, engine) + i]);
            toSlot = DdlData.shortToChar(memory[ElementDrawer.nextIndex(to, engine) + i]);
            if (i < count) {
                memory[fromSlot] |= 256;
                memory[toSlot] &= ~256;
            } else {
                memory[fromSlot] &= ~256;
                memory[toSlot] |= 256;
            }
        }
    }
}
