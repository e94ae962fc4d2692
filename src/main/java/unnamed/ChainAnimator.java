/*
 * Animates a chain of segments dropped one onto another, keeping all state in engine.ddlData:
 * apply reads parameters from the 45 cells at index, zeroes a 400-cell state block at baseIndex,
 * places the base segment and hangs the first falling one. applyTo runs each frame: the select key
 * releases the hanging segment, its motion is integrated over elapsed time, and on landing its
 * horizontal offset from the segment below decides a miss or a scored hit. advance then arms a
 * timer in state cells 3-4 and a vertical move in cells 5-7; once both finish, linkSegment hangs
 * the next segment, and shiftSegments slides the stack down when it is full. Stacked segments sway
 * by cells 11-12, and after the required hits a countdown pays out extra score before it is
 * registered.
 */
package unnamed;

public final class ChainAnimator extends CellCommand {

	/**
	 * Incremented by every linkSegment call; once above 100 no more segments are linked and
	 * applyTo ends the game.
	 */
	public int stepCount;
	/**
	 * Alias of engine.ddlData, refreshed at the start of apply and applyTo.
	 */
	public short[] cells;
	/**
	 * Start of the state block: the pointer in command cell 3 plus 2, e.g. 1000 gives 1002.
	 */
	public char baseIndex;
	/**
	 * Element table whose entries, via ElementDrawer.nextIndex, give one display slot per segment;
	 * its cell 3 is moved with the vertical offset in state cell 5.
	 */
	public char tableIndex;
	public short segmentCount;
	
	/**
	 * Static, so shared by every instance; holds the game time that paces the payout countdown.
	 */
	public static int nextTick = 0;
	
	/**
	 * Set only when the last required hit lands while MenuController.loaded is true.
	 */
	public boolean payingOut;
	
	public int groundY;
	/**
	 * Hits still needed, starting from command cell 43 and shown through translation 0x60.
	 */
	public short remaining;
	
	public ChainAnimator() {
		cells = null;
	}
	
	@Override
	public final char apply(char index, GameEngine engine) {
		engine.triggerEvent((short) 0x2ea);
		cells = engine.ddlData;
		// The pointer cell may name any block, so baseIndex is rederived from the command on every
		// call.
		baseIndex = (char) (DdlData.shortToChar(cells[index + 3]) + 2);
		
		// Segment records start at baseIndex + 15 with a stride of 8 and use fields 0-5, so they
		// stay inside these 400 cells for up to 48 segments.
		for (int i = 0; i < 400; i++) {
			cells[baseIndex + i] = 0;
		}
		
		tableIndex = DdlData.shortToChar(cells[index + 2]);
		segmentCount = cells[index + 1];
		
		// When the screen is not taller than it is wide, three fewer segments are used.
		if (GameEngine.screenHeight <= GameEngine.screenWidth) {
			segmentCount -= 3;
		}
		
		nextTick = 0;
		
		char eventIndex = engine.getEventForId((short) 0x333);
		groundY = cells[eventIndex + 3] + GameEngine.screenHeight;
		
		// Sets flag 0x100 on slots 2 and up; slot 0 is cleared below and slot 1 by linkSegment.
		for (int i = 2; i < segmentCount; i++) {
			char slot = DdlData.shortToChar(cells[ElementDrawer.nextIndex(tableIndex, engine) + i]);
			cells[slot + 0] |= 0x100;
		}
		
		// Record fields: 0 flags (bit 0x01 while falling), 1-2 velocity, 3-4 position terms added
		// to the base, 5 X in sixteenths of a pixel.
		for (char k = 0; k < segmentCount; k++) {
			char seg = (char) (baseIndex + 15 + (k << 3));
			cells[seg + 0] = 0;
			cells[seg + 1] = 0;
			cells[seg + 2] = 0;
			cells[seg + 3] = 0;
			cells[seg + 4] = 0;
			cells[seg + 5] = 0;
		}
		
		// Slot 0 is the base of the stack and never falls.
		char slot = DdlData.shortToChar(cells[ElementDrawer.nextIndex(tableIndex, engine)]);
		char firstSeg = (char) (baseIndex + 15);
		cells[slot + 0] &= ~0x100;
		
		if (cells[index + 7] == cells[index + 5]) {
			cells[slot + 2] = cells[index + 6];
		} else {
			cells[slot + 2] = cells[index + 7];
		}
		
		// X is kept at 16x scale, e.g. X 40 is stored as 640.
		cells[firstSeg + 5] = (short) (cells[slot + 2] << 4);
		
		// Same comparison applyTo uses to decide whether falling segments can land.
		if (cells[index + 16] == cells[index + 14]) {
			cells[slot + 3] = (short) groundY;
		} else {
			cells[slot + 3] = cells[index + 16];
		}
		
		
		
		// 0: segment count
		cells[baseIndex + 0] = 1;
		// 3: delay
		// 4: delay
		cells[baseIndex + 5] = 0;
		cells[baseIndex + 6] = 0;
		cells[baseIndex + 7] = 0;
		cells[baseIndex + 8] = 0;
		// 9: misses
		cells[baseIndex + 9] = 0;
		// 10: flag
		cells[baseIndex + 10] = 0;
		// 16: hit
		cells[baseIndex + 16] = 0;
		// 17: countdown
		cells[baseIndex + 17] = 0;
		// Cells 11 and 12 are the sway velocity and sway position, seeded from command cells 35
		// and 36.
		cells[baseIndex + 11] = cells[index + 35];
		cells[baseIndex + 12] = cells[index + 36];
		// 13: relX
		cells[baseIndex + 13] = 0;
		// 14: active
		cells[baseIndex + 14] = 0;
		
		stepCount = 0;
		
		// 43: number of hits
		remaining = cells[index + 43];
		
		payingOut = false;
		
		// 24, 25: element tables toggled by the miss count
		swapFlags(engine, DdlData.shortToChar(cells[index + 24]), DdlData.shortToChar(cells[index + 25]), cells[baseIndex + 9], cells[index + 32]);
		// Hangs segment 1 and sets state cell 14 to 1, so it waits for the select key.
		linkSegment(index, 1, engine);
		
		engine.setTranslation(0x60, "" + remaining);
		
		// The command spans 45 cells; the returned index is the next command.
		return (char) (index + 45);
	}

	@Override
	public final char applyTo(char index, char ch, GameEngine engine) {
		// These fields are recomputed because another instance or command may have changed them.
		cells = engine.ddlData;
		baseIndex = (char) (DdlData.shortToChar(cells[index + 3]) + 2);
		tableIndex = DdlData.shortToChar(cells[index + 2]);
		
		// Elapsed time since the engine's previous frame time scales all motion below.
		int elapsed = engine.gameTime - engine.previousTime;
		
		// check event visibility flag
		char eventIndex = engine.getEventForId((short) 0x335);
		// Nothing is updated unless event 0x335 has bit 0x100 set.
		if ((cells[eventIndex] & 0x100) == 0) { return (char) (index + 45); }
		
		if (payingOut) {
			engine.getEventForId((short) 0x32f);
			char hitIndex = engine.getEventForId((short) 0x330);
			
			// Mirrors the countdown into event 0x330 while it is not negative.
			if (cells[baseIndex + 17] >= 0) {
				cells[hitIndex + 13] = cells[baseIndex + 17];
			}
			
			// The first tick comes 2 s after completion (nextTick was set 1 s ahead), then one
			// every 500 ms; each positive step adds 1000 to the score, e.g. a countdown of 3 adds
			// 3000, with an extra 1 s pause before the last step and after reaching 0.
			if (engine.gameTime - nextTick > 1e3) {
				nextTick += 0.5e3;
				if (cells[baseIndex + 17] > 0) {
					cells[baseIndex + 8] += 1e3;
					
					char scoreSlot = DdlData.shortToChar(cells[index + 42]);
					cells[scoreSlot + 13] = cells[baseIndex + 8];
					
					if (cells[baseIndex + 17] == 1) {
						nextTick += 1e3;
					}
					
					cells[baseIndex + 17]--;
				} else if (cells[baseIndex + 17] == 0) {
					engine.triggerEvent((short) 0x332);
					cells[baseIndex + 17]--;
					nextTick += 1e3;
				} else {
					engine.menuController.registerScore(engine, cells[baseIndex + 8], true);
					engine.addEvent(DdlData.shortToChar(cells[index + 44]));
				}
			}
		}
		
		// if done
		if (cells[baseIndex + 10] != 0) { return (char) (index + 45); }
		
		// check event visibility flag
		char inputIndex = engine.getEventForId((short) 0x334);
		// 2: visibility flag
		if (cells[inputIndex + 2] == 1) { return (char) (index + 45); }
		
		// 14: active
		if (cells[baseIndex + 14] == 1) {
			// Select key; moving cell 14 from 1 to 2 lets the falling segment move.
			if (engine.currentKeyPressed && engine.currentKey == 0x04000000) {
				cells[baseIndex + 14] = 2;
			}
		}
		
		// check segments
		for (short s = 0; s < segmentCount && cells[baseIndex + 14] == 2; s++) {
			// Record of segment s, e.g. s = 2 gives baseIndex + 31.
			char seg = (char) (baseIndex + 15 + (s << 3));
			char slot = DdlData.shortToChar(cells[ElementDrawer.nextIndex(tableIndex, engine) + s]);
			
			// Positions use 16.16 fixed point: X from its 16x value shifted by 12, Y from whole
			// pixels shifted by 16.
			int baseX = cells[seg + 5] << 12;
			int baseY = cells[slot + 3] << 16;
			
			// flag: active
			if ((cells[seg + 0] & 0x01) != 0) {
				short vx = cells[seg + 1];
				short vy = cells[seg + 2];
				
				// Adds acceleration (command cells 8-9) scaled by elapsed/16, then multiplies by a
				// Q15 damping factor (cells 10-11, 32768 = 1.0); e.g. vy 0, acceleration 16,
				// elapsed 32 gives 32.
				int nx = (vx + (cells[index + 8] * elapsed >> 4));
				int ny = (vy + (cells[index + 9] * elapsed >> 4));
				int vxs = (nx * cells[index + 10] >> 15);
				int vys = (ny * cells[index + 11] >> 15);
				int px = baseX + (cells[seg + 3] << 1);
				int py = baseY + (cells[seg + 4] << 1);
				
				// Displacement is velocity times elapsed, shifted by 4, and scaled by command
				// cells 37-38 over 256.
				int newX = px + ((vxs * elapsed << 4) * cells[index + 37] >> 8);
				int newY = py + ((vys * elapsed << 4) * cells[index + 38] >> 8);
				
				boolean done = false;
				boolean missed = false;
				
				// Unless these two command cells match, segments never land and keep falling.
				if (cells[index + 16] == cells[index + 14]) {
					// The landing line rises by cell 4 for each segment already stacked, so
					// segment s stops s*height above groundY.
					int limit = (short) groundY - cells[index + 4] * s << 16;
					
					if (newY > limit) {
						newY = limit;
						// Removes the current sway offset (state cell 13, 16x scale) so the stored
						// X is relative to the stack.
						newX -= cells[baseIndex + 13] << 12;
						done = true;
						cells[seg + 0] &= ~0x01;
						
						if (s > 0) {
							char prev = (char) (baseIndex + 15 + ((s - 1) << 3));
							// Whole-pixel gap to the segment below, e.g. that segment at X16 640
							// (40 px) and this one at 43 px gives 3.
							int diff = newX - (cells[prev + 5] << 12) >> 16;
							
							// 29: tolerance
							if (diff > cells[index + 29]) {
								missed = true;
								engine.addEvent(DdlData.shortToChar(cells[index + 19]));
							} else if (diff < -cells[index + 29]) {
								missed = true;
								engine.addEvent(DdlData.shortToChar(cells[index + 18]));
							}
							
							// The popup is placed at the landing pixel plus sway offset/16 and the
							// table's own X and Y.
							if (missed) {
								char popup = DdlData.shortToChar(cells[index + 17]);
								cells[popup + 2] = (short) ((newX >> 16) + (cells[baseIndex + 13] >> 4) + cells[tableIndex + 2]);
								cells[popup + 3] = (short) ((newY >> 16) + cells[tableIndex + 3]);
								
								cells[baseIndex + 9]++;
								// Refreshes the miss indicators for the new miss count.
								swapFlags(engine, DdlData.shortToChar(cells[index + 24]), DdlData.shortToChar(cells[index + 25]), cells[baseIndex + 9], cells[index + 32]);
								
								// 32: misses allowed
								if (cells[baseIndex + 9] >= cells[index + 32]) {
									// Stops further drops: applyTo returns early while state cell
									// 10 is nonzero.
									cells[baseIndex + 10] = 1;
									engine.addEvent(DdlData.shortToChar(cells[index + 23]));
									engine.triggerEvent((short) 0x2eb);
								}
							} else {
								engine.triggerEvent((short) 0x32e);
								
								int absDiff = diff;
								if (diff < 0) { absDiff = -absDiff; }
								
								// 29: tolerance
								int rem = cells[index + 29] - absDiff;
								// 30: score scale
								int scaled = rem * cells[index + 30] / cells[index + 29];
								
								int extra = 0;
								// 31: bonus threshold
								if (scaled > cells[index + 31]) {
									extra = scaled - cells[index + 31];
								} else {
									extra = 10;
								}
								int points = scaled + extra * extra;
								
								// perfect hit
								if (diff == 0 && s > 2) {
									points <<= 2;
									engine.addEvent(DdlData.shortToChar(cells[index + 22]));
									engine.triggerEvent((short) 0x2e8);
								}
								
								// Lower segments earn (s + 1)/segmentCount of the points, e.g. s =
								// 2 of 8 keeps 3/8.
								if (s != segmentCount - 1) {
									points = points * (s + 1) / segmentCount;
								}
								
								if (points == 666) { points = 665; }
								
								// Awards three eighths of the points, e.g. 980 gives 122 * 3 =
								// 366, with a minimum of 1.
								int bonus = (points >> 3) * 3;
								if (bonus < 1) { bonus = 1; }
								
								engine.setTranslation(0x02, bonus + " points!");
								
								engine.addEvent(DdlData.shortToChar(cells[index + 21]));
								
								char popup = DdlData.shortToChar(cells[index + 20]);
								cells[popup + 2] = (short) ((newX >> 16) + (cells[baseIndex + 13] >> 4) + cells[tableIndex + 2]);
								cells[popup + 3] = (short) ((newY >> 16) + cells[tableIndex + 3]);
								
								cells[baseIndex + 8] += bonus;
								engine.setTranslation(0x63, cells[baseIndex + 8] + "");
								
								remaining--;
								engine.setTranslation(0x60, remaining + "");
								
								// 16: hit
								cells[baseIndex + 16]++;
								// 43: hits
								if (cells[baseIndex + 16] >= cells[index + 43]) {
									engine.triggerEvent((short) 0x2e7);
									
									char countdownIndex = engine.getEventForId((short) 0x2f0);
									
									// 17: countdown
									cells[baseIndex + 17] = cells[countdownIndex + 2];
									// time count
									nextTick = engine.gameTime + (int) 1e3;
									// done flag
									cells[baseIndex + 10] = 1;
									
									if (MenuController.loaded) {
										payingOut = true;
										engine.triggerEvent((short) 0x331);
									} else {
										char scoreSlot = DdlData.shortToChar(cells[index + 42]);
										cells[scoreSlot + 13] = cells[baseIndex + 8];
										engine.menuController.registerScore(engine, cells[baseIndex + 8], true);
										engine.addEvent(DdlData.shortToChar(cells[index + 44]));
									}
								}
							}
						}
					}
				}
				
				// Damped velocity is stored so it compounds over frames.
				cells[seg + 1] = (short) vxs;
				cells[seg + 2] = (short) vys;
				
				cells[slot + 2] = (short) (newX >> 16);
				cells[slot + 3] = (short) (newY >> 16);
				cells[seg + 5] = (short) (newX >> 12);
				
				// advance receives the count of segments now stacked, s + 1.
				if (done) {
					advance(index, (short) (s + 1), engine, missed);
				}
			}
		}
		
		// 3-4: timer
		if ((cells[baseIndex + 3] + (cells[baseIndex + 4] << 15)) != 0) {
			// The timer is split into 15-bit halves; it fires only after its time passes and the
			// vertical move has stopped at its target (cell 5 equals cell 7), then hangs the
			// segment recorded in state cell 2.
			if ((cells[baseIndex + 3] + (cells[baseIndex + 4] << 15)) < engine.gameTime) {
				// 6: speed
				if (cells[baseIndex + 6] == 0) {
					// 5-7: Y position
					if (cells[baseIndex + 5] == cells[baseIndex + 7]) {
						cells[baseIndex + 3] = 0;
						cells[baseIndex + 4] = 0;
						linkSegment(index, cells[baseIndex + 2], engine);
					}
				}
			}
		}
		
		short offset = 0;
		
		// Segment s is shifted by (s - 1) times the sway position, scaled by command cell 37 over
		// 256; state cell 13 ends holding the offset of the topmost segment, while segment 0 stays
		// put.
		for (short s = 1; s < cells[baseIndex + 0]; s++) {
			char seg = (char) (baseIndex + 15 + (s << 3));
			char slot = DdlData.shortToChar(cells[ElementDrawer.nextIndex(tableIndex, engine) + s]);
			
			int baseX = cells[seg + 5] << 12;
			// 13: relX
			int sum = baseX + ((offset << 12) * cells[index + 37] >> 8);
			cells[baseIndex + 13] = (short) ((offset * cells[index + 37]) >> 8);
			offset += cells[baseIndex + 12];
			cells[slot + 2] = (short) (sum >> 16);
		}
		
		// Sway spring: velocity in cell 11 is pushed against the sign of position cell 12, capped
		// at command cell 33 and, while slowing, kept at least command cell 34 in size.
		if (cells[baseIndex + 12] < 0) {
			if (cells[baseIndex + 11] < 0 && cells[baseIndex + 12] >= cells[baseIndex + 11]) {
				cells[baseIndex + 11] += (elapsed >> 3) * cells[baseIndex + 12] / cells[baseIndex + 11];
				if (cells[baseIndex + 11] > -cells[index + 34]) {
					cells[baseIndex + 11] = (short) -cells[index + 34];
				}
			} else {
				cells[baseIndex + 11] += elapsed >> 3;
			}
			if (cells[baseIndex + 11] < -cells[index + 33]) {
				cells[baseIndex + 11] = (short) -cells[index + 33];
			}
		} else if (cells[baseIndex + 12] >= 0) {
			if (cells[baseIndex + 11] > 0 && cells[baseIndex + 12] <= cells[baseIndex + 11]) {
				cells[baseIndex + 11] -= (elapsed >> 3) * cells[baseIndex + 12] / cells[baseIndex + 11];
				if (cells[baseIndex + 11] < cells[index + 34]) {
					cells[baseIndex + 11] = cells[index + 34];
				}
			} else {
				cells[baseIndex + 11] -= elapsed >> 3;
			}
			if (cells[baseIndex + 11] > cells[index + 33]) {
				cells[baseIndex + 11] = cells[index + 33];
			}
		}
		
		cells[baseIndex + 12] += (cells[baseIndex + 11] * elapsed >> 6);
		
		// 13: relX
		short swayOffset = (short) ((cells[baseIndex + 13]) >> 6);
		
		// Up to three slots from command cells 39-41 (zero skips one) move opposite the sway at
		// 1x, 2x and 3x of state cell 13 divided by 64.
		for (int k = 0; k <= 2; k++) {
			char slot;
			if ((slot = DdlData.shortToChar(cells[index + k + 39])) != 0) {
				cells[slot + 2] = (short) -(swayOffset * (k + 1));
			}
		}
		
		// 6: speed
		// 5: Y
		// 7: Y
		if ((cells[baseIndex + 6] != 0 || cells[baseIndex + 5] != 0)) {
			// A positive speed decays by 7/16 of elapsed each frame; otherwise it is set to
			// -elapsed, pulling position back down until it snaps to the target in cell 7.
			if (cells[baseIndex + 6] > 0) {
				cells[baseIndex + 6] -= (short) ((7 * elapsed) >> 4);
			} else {
				cells[baseIndex + 6] = (short) ((-16 * elapsed) >> 4);
			}
			
			cells[baseIndex + 5] += (short) ((cells[baseIndex + 6] * elapsed) >> 4);
			
			if (cells[baseIndex + 5] < cells[baseIndex + 7] && cells[baseIndex + 6] < 0) {
				cells[baseIndex + 5] = cells[baseIndex + 7];
				cells[baseIndex + 6] = 0;
			}
			
			cells[tableIndex + 3] = (short) (cells[baseIndex + 5] >> 4);
		}
		
		// The score is mirrored into the score slot every frame.
		char scoreSlot = DdlData.shortToChar(cells[index + 42]);
		cells[scoreSlot + 13] = cells[baseIndex + 8];
		
		// Once linkSegment has refused a call, this ends the game; the done flag then stops later
		// frames here.
		if (stepCount > 100) {
			engine.triggerEvent((short) 0x2e7);
			cells[baseIndex + 10] = 1;
			engine.addEvent(DdlData.shortToChar(cells[index + 23]));
		}
		
		return (char) (index + 45);
	}
	
	private void linkSegment(int index, int h, GameEngine engine) {
		// Counts before the check, so the 101st call links nothing but leaves stepCount at 101 for
		// applyTo.
		stepCount++;
		
		if (stepCount > 100) { return; }
		
		char slot = DdlData.shortToChar(cells[ElementDrawer.nextIndex(tableIndex, engine) + h]);
		cells[slot + 0] &= ~0x100;
		// 2: X
		cells[slot + 2] = cells[index + 7];
		// 3: Y
		cells[slot + 3] = (short) (cells[index + 16] - (cells[baseIndex + 5] >> 4));
		
		char seg = (char) (baseIndex + 15 + (h << 3));
		cells[seg + 5] = (short) (cells[slot + 2] << 4);
		cells[seg + 0] |= 0x01;
		
		// 12: speedX
		cells[seg + 1] = cells[index + 12];
		// 13: speedY
		cells[seg + 2] = cells[index + 13];
		
		// 14: active
		cells[baseIndex + 14] = 1;
		// 3: Y
		cells[tableIndex + 3] = (short) (cells[baseIndex + 5] >> 4);
	}
	
	private void advance(int index, short s, GameEngine engine, boolean missed) {
		if (missed) {
			// On a miss the count drops back to the failed segment, which is relinked after the
			// timer and has its slot flagged 0x100.
			s = (s > 0 ? --s : s);
		} else {
			if (s >= segmentCount) {
				shiftSegments(index, engine);
				s = (short) (segmentCount - 1);
			}
		}
		
		cells[baseIndex + 0] = s;
		
		// E.g. height 20, s 3, 8 segments gives 60/8 = 7, shifted to 112; a hit raises the target
		// by 112 with speed 112 * 11 >> 5 = 38, a miss gives speed 19.
		int span = cells[index + 4] * s / segmentCount << 4;
		// Due time split in 15-bit halves, e.g. 100500 becomes 2196 and 3, since 2196 + (3 << 15)
		// = 100500.
		cells[baseIndex + 3] = (short) (engine.gameTime + cells[index + 26] & 0x7fff);
		cells[baseIndex + 4] = (short) (engine.gameTime + cells[index + 26] >> 15);
		cells[baseIndex + 2] = s;
		
		if (!missed) {
			cells[baseIndex + 7] += span;
			cells[baseIndex + 6] = (short) ((span * 11) >> 5);
		} else {
			cells[baseIndex + 6] = (short) ((span * 11) >> 6);
			
			char slot = DdlData.shortToChar(cells[ElementDrawer.nextIndex(tableIndex, engine) + s]);
			cells[slot + 0] |= 256;
		}
		
		if (cells[baseIndex + 6] > cells[index + 28]) {
			cells[baseIndex + 6] = cells[index + 28];
		}
		
		// The minimum is applied last, so it wins if the limits in cells 27 and 28 cross.
		if (cells[baseIndex + 6] < cells[index + 27]) {
			cells[baseIndex + 6] = cells[index + 27];
		}
	}
	
	private void shiftSegments(int index, GameEngine engine) {
		// Lowers target and position by one segment height less 2 pixels, in 16x units.
		cells[baseIndex + 7] -= (cells[index + 4] << 4) - 32;
		cells[baseIndex + 5] -= (cells[index + 4] << 4) - 32;
		
		cells[tableIndex + 3] = (short) (cells[baseIndex + 5] >> 4);
		
		char last = DdlData.shortToChar(cells[ElementDrawer.nextIndex(tableIndex, engine) + segmentCount - 1]);
		cells[last + 0] |= 0x100;
		
		char prev = (char) (baseIndex + 15);
		char slot = DdlData.shortToChar(cells[ElementDrawer.nextIndex(tableIndex, engine)]);
		
		// Each record takes the X of the one above, so the stack slides down one level; the top
		// slot is flagged 0x100 above.
		for (int h = 1; h < segmentCount; h++) {
			char seg = (char) (baseIndex + 15 + (h << 3));
			cells[prev + 5] = cells[seg + 5];
			cells[slot + 2] = (short) (cells[prev + 5] >> 4);
			prev = seg;
			slot = DdlData.shortToChar(cells[ElementDrawer.nextIndex(tableIndex, engine) + h]);
		}
	}
	
	/**
	 * The first s entries get 0x100 set in from and cleared in to; the rest get the opposite, e.g.
	 * 1 miss of 3 flips only entry 0.
	 */
	private void swapFlags(GameEngine engine, char from, char to, short s, short count) {
		for (int i = 0; i < count; i++) {
			char fromSlot = DdlData.shortToChar(cells[ElementDrawer.nextIndex(from, engine) + i]);
			char toSlot = DdlData.shortToChar(cells[ElementDrawer.nextIndex(to, engine) + i]);
			
			if (i < s) {
				cells[fromSlot + 0] |= 0x100;
				cells[toSlot + 0] &= ~0x100;
			} else {
				cells[fromSlot + 0] &= ~0x100;
				cells[toSlot + 0] |= 0x100;
			}
		}
	}
}
