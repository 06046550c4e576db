/*
 * Runs the player character as a per-frame state machine over a tile map. update() counts down the
 * timers, starts the death state once the player sinks three map rows below the bottom, then
 * dispatches on state to one handler. Each handler reads key bits from canvas, probes tiles
 * through world cast to TileMap, moves x and y, and picks the next animation and state. A handler
 * often sets state and calls the next handler itself, so the change acts in the same frame.
 * stateFlags carries posture bits between handlers, flags bit 1 holds the facing (set means toward
 * -x), and fallStartY ties the fall code to landing damage and enemy kicks.
 */
package RennoRen;

// Positions are fixed point: >> 8 gives pixels, >> 11 gives tile cells.
class PlayerSprite extends Sprite {
   /**
    * Starts at 3 in release(). takeDamage subtracts from it and starts the dying state at 0 or
    * below.
    */
   int health;
   int alarmTimer;
   /**
    * Set to 5 by takeDamage and counted down once per update. While it is nonzero, takeDamage
    * ignores the hit and reports the player alive.
    */
   int hurtTimer;
   /**
    * The y where the current fall or jump began, measured in the same units as y. -1 marks a fall
    * that has kicked an enemy.
    */
   int fallStartY;
   /**
    * Posture bits shared by the handlers. Bit 1 is set when the tile two cells above is solid and
    * selects the low probes and slower speeds. Bit 2 is set during aiming and lets the next action
    * press fire at once. Bit 4 is the mode entered from hanging. Bit 8 makes updateAirborne do
    * nothing and is cleared after every update. Bit 16 marks a fall in progress.
    */
   int stateFlags;
   /**
    * Only counted down to 0 here. While it is nonzero, a long jump started from the ground skips
    * to frame 1.
    */
   int coyoteTimer;
   byte pendingAction;
   /**
    * While true, updateOnGround ignores the action keys. update() clears it at the end, so a
    * setting made elsewhere lasts for one update.
    */
   boolean skipInteraction;
   boolean wasHandled;
   // The map the agent walks in, set by release(); the canvas's statics are read through canvas.
   Entity world;
   SplinterCellCanvas canvas;

   /**
    * Takes sprite bank 11 and sets up the first life through release(), which also takes world
    * from canvas.
    */
   PlayerSprite() {
      bank = SpriteBank.get(11);
      release();
   }

   /**
    * Resets a life, including drift (speedX) and fall speed (speedY), and rereads world from
    * canvas.world.
    */
   final void release() {
      world = canvas.world;
      health = 3;
      stateFlags = 0;
      coyoteTimer = 0;
      alarmTimer = 0;
      hurtTimer = 0;
      setAnim(0);
      state = 0;
      pendingAction = 0;
      speedX = 0;
      speedY = 0;
   }

   /**
    * Advances the player by one frame. The timers and the off-map test come first, so every
    * handler sees them already settled. Then exactly one handler runs for the current state, and
    * states outside 0 to 17 do nothing.
    */
   final void update() {
      wasHandled = false;
      flags |= FLAG_PERSIST;
      // coyoteTimer and hurtTimer count down and stop at 0, so they never go negative.
      coyoteTimer--;
      if (coyoteTimer < 0) {
         coyoteTimer = 0;
      }

      hurtTimer--;
      if (hurtTimer < 0) {
         hurtTimer = 0;
      }

      // Slot 5 of the debrief stats counts player updates.
      canvas.debriefStats[5]++;
      // The test is skipped once the player is dying, so the death animation and state are set
      // only once.
      if (state != 17) {
         // y >> 12 is a map row of 16 pixels. For example, y 94208 gives row 23 and deathY 20, so
         // with mapRows 20 the player starts dying.
         int deathY = (y >> 12) - 3;
         if (canvas.world.mapRows <= deathY) {
            setAnim(27);
            state = 17;
         }
      }

      switch (state) {
         case 0:
            updateOnGround();
            break;
         case 1:
            updateStartingRun();
            break;
         case 2:
            updateMoving();
            break;
         case 3:
            updateAiming();
            break;
         case 4:
            shootLaser();
            break;
         case 5:
            updateClimbStep();
            break;
         case 6:
            updateGrab();
            break;
         case 7:
            updateGrabKick();
            break;
         case 8:
            updateHanging();
            break;
         case 9:
            updateClimbUp();
            break;
         case 10:
            updateLongJump();
            break;
         case 11:
            updateIdle();
            break;
         case 12:
            updateDropDown();
            break;
         case 13:
            updateHidden();
            break;
         case 14:
            updateClimbing();
            break;
         case 15:
            updateOntoLadder();
            break;
         case 16:
            updateRidingLift();
            break;
         case 17:
            updateDying();
            break;
         default:
            break;
      }

      // -9 is ~8, so only bit 8 is cleared.
      stateFlags &= -9;
      skipInteraction = false;
   }

   /**
    * Checks for a grab edge four rows above tileY. Facing -x (flags bit 1), the edge tiles are 11,
    * 12 and 13. If the cell at tileX does not hold one but the cell at tileX - 1 does, x moves
    * back one cell (2048). Facing +x, the cell at tileX must hold 10, 11 or 13, or the cell at
    * tileX + 1 must hold 10 or 11, which moves x forward one cell. The result says whether a match
    * was found, and x has moved only when the match was in the neighbouring cell.
    */
   private final boolean tryWallSnap(int tileX, int tileY) {
      int wallTile = ((TileMap)world).tileAt(tileX, tileY - 4);
      boolean result = false;
      if ((flags & 1) != 0) {
         if (wallTile != 12 && wallTile != 13 && wallTile != 11) {
            int rightTile = ((TileMap)world).tileAt(tileX - 1, tileY - 4);
            if (rightTile == 12 || rightTile == 13 || rightTile == 11) {
               x -= 2048;
               result = true;
            }
         } else {
            result = true;
         }
      } else if (wallTile != 10 && wallTile != 13 && wallTile != 11) {
         int leftTile = ((TileMap)world).tileAt(tileX + 1, tileY - 4);
         if (leftTile == 10 || leftTile == 11) {
            x += 2048;
            result = true;
         }
      } else {
         result = true;
      }

      return result;
   }

   /**
    * Handles gravity and ground contact. It returns false when the player stands on ground, and
    * true when a fall has started, is going on, or has just landed this frame. Callers in grounded
    * states treat true as meaning they no longer own the frame.
    */
   private final boolean updateAirborne() {
      int climbSteps = 0;
      int leftTile = 0;
      int rightTile = 0;
      if ((stateFlags & 8) != 0) {
         return false;
      } else {
         // Grounded branch: applies the drift, lifts the feet out of solid tiles one pixel (256)
         // at a time, and then tests the pixel row just under the two foot columns, x - 1 and x.
         if ((stateFlags & 16) == 0) {
            x += speedX;
            leftTile = ((TileMap)world).tileAtPixel((x >> 8) - 1, y >> 8);
            rightTile = ((TileMap)world).tileAtPixel(x >> 8, y >> 8);
            if (isSolidTile(leftTile) || isSolidTile(rightTile)) {
               do {
                  y -= 256;
                  leftTile = ((TileMap)world).tileAtPixel((x >> 8) - 1, y >> 8);
                  rightTile = ((TileMap)world).tileAtPixel(x >> 8, y >> 8);
               } while(isSolidTile(leftTile) || isSolidTile(rightTile));
            }

            // The height is saved on every grounded frame, so a fall that starts now measures from
            // the last standing height.
            fallStartY = y;
            leftTile = ((TileMap)world).tileAtPixel((x >> 8) - 1, (y >> 8) + 1);
            rightTile = ((TileMap)world).tileAtPixel(x >> 8, (y >> 8) + 1);
            if (!isSolidTile(leftTile) && !isSolidTile(rightTile)) {
               // With both foot columns empty, the fall starts. Bit 16 is set and the aiming bit 2
               // is cleared, so the next update takes the falling branch.
               stateFlags |= 16;
               setAnim(23);
               stateFlags &= -3;
               return true;
            } else {
               return false;
            }
         } else {
            // speedY is the fall speed here. It grows 768 (3 pixels) per frame up to 3840 (15
            // pixels), so top speed is reached on the fifth frame.
            speedY += 768;
            if (speedY > 3840) {
               speedY = 3840;
            }

            y += speedY;
            // Above 8 pixels per frame, a solid tile 8 pixels above the feet pulls y back by 7
            // pixels. The one-pixel push-out below then has less distance to climb.
            if (speedY > 2048) {
               leftTile = ((TileMap)world).tileAtPixel((x >> 8) - 1, (y >> 8) - 8);
               rightTile = ((TileMap)world).tileAtPixel(x >> 8, (y >> 8) - 8);
               if (isSolidTile(leftTile) || isSolidTile(rightTile)) {
                  y -= 1792;
               }
            }

            leftTile = ((TileMap)world).tileAtPixel((x >> 8) - 1, y >> 8);
            rightTile = ((TileMap)world).tileAtPixel(x >> 8, y >> 8);
            // Landing. The fall speed is zeroed and the feet rise a pixel at a time until both
            // columns are clear.
            if (isSolidTile(leftTile) || isSolidTile(rightTile)) {
               speedY = 0;

               do {
                  ++climbSteps;
                  y -= 256;
                  leftTile = ((TileMap)world).tileAtPixel((x >> 8) - 1, y >> 8);
                  rightTile = ((TileMap)world).tileAtPixel(x >> 8, y >> 8);
               } while(isSolidTile(leftTile) || isSolidTile(rightTile));

               if ((stateFlags & 16) != 0) {
                  stateFlags &= -17;
                  // Fall height in cells. For example, fallStartY 10240 and y 34816 give 24576
                  // >> 11 = 12 cells, which ends in state 17. A fall of 8 to 11 cells costs one
                  // health point.
                  int fallRows = y - fallStartY >> 11;
                  // fallStartY of -1 is the mark left when the fall kicked an enemy, and it lands
                  // without fall damage. fallRows means nothing in that case, so this test has to
                  // stay ahead of the height tests.
                  if (fallStartY == -1) {
                     setAnim(12);
                     state = 11;
                     return true;
                  }

                  if (fallRows > 11) {
                     setAnim(27);
                     state = 17;
                     return true;
                  }

                  if (fallRows > 7) {
                     // takeDamage returns true while the player lives or while hurtTimer still
                     // runs. On a fatal hit it has already set state 17, so only the surviving
                     // case is set here.
                     if (takeDamage(1)) {
                        setAnim(12);
                        state = 11;
                     }

                     return true;
                  }

                  // A landing from fewer than 8 cells keeps the current state. The next call finds
                  // bit 16 clear and treats the player as grounded.
                  return true;
               }
            }

            // Sideways drift applies only while the feet are above the map's bottom edge, which is
            // mapRows * 16 pixels. A hit is probed 7 pixels ahead of the facing direction, and the
            // player backs off a pixel at a time against the sign of speedX until the probe
            // clears.
            if (speedX != 0 && y >> 8 < ((TileMap)world).mapRows * 16) {
               x += speedX;
               leftTile = ((TileMap)world).tileAtPixel((x >> 8) + ((flags & 1) != 0 ? -7 : 7), y >> 8);
               if (isObstacleTile(leftTile)) {
                  do {
                     x += speedX > 0 ? -256 : 256;
                     rightTile = leftTile;
                     leftTile = ((TileMap)world).tileAtPixel((x >> 8) + ((flags & 1) != 0 ? -7 : 7), y >> 8);
                  } while(isObstacleTile(leftTile));

                  speedX = 0;
               }
            }

            // During the first four frames of the fall animation, the fall tries a ledge grab. x
            // is nudged 3 pixels when facing +x, both coordinates are snapped to a cell corner,
            // and y is raised one pixel. Example: x 5000 facing +x gives 5768 & -2048 = 4096,
            // which is cell 2. If neither probe row finds an edge, the old position is restored.
            if (frameIndex < 4) {
               int oldX = x;
               int oldY = y;
               x += (flags & 1) != 0 ? 0 : 768;
               x &= -2048;
               y &= -2048;
               y -= 256;
               if (!tryWallSnap(x >> 11, (y >> 11) + 2) && !tryWallSnap(x >> 11, (y >> 11) + 3)) {
                  x = oldX;
                  y = oldY;
               } else {
                  // When only the upper probe matched, y rises one more cell so the grab lines up
                  // with that edge.
                  if (!tryWallSnap(x >> 11, (y >> 11) + 3)) {
                     y -= 2048;
                  }

                  leftTile = ((TileMap)world).tileAt((x >> 11) - 1, (y >> 11) - 1);
                  rightTile = ((TileMap)world).tileAt(x >> 11, (y >> 11) - 1);
                  int chooseTile = ((TileMap)world).tileAt((x >> 11) + 1, (y >> 11) - 1);
                  // If any of the three cells in the row above the grab holds an obstacle, the
                  // plain grab (state 6) is used. Otherwise the grab with a kick (state 7) is
                  // used.
                  boolean hasWall = isObstacleTile(leftTile) || isObstacleTile(rightTile) || isObstacleTile(chooseTile);
                  if (!hasWall) {
                     setAnim(33);
                     state = 7;
                  } else {
                     setAnim(13);
                     state = 6;
                  }

                  x &= -2048;
                  // Hang offset inside the cell is 13 pixels (3328) with bit 1 set, or one pixel
                  // before the cell (-256) otherwise. y drops two cells, and fallStartY restarts
                  // from the grab.
                  x += (flags & 1) != 0 ? 3328 : -256;
                  y += 4096;
                  fallStartY = y;
               }
            }

            // Only after dropping at least 3 cells (24 pixels) can the fall kick an enemy.
            // fallStartY becomes -1 so the landing skips fall damage.
            if ((y - fallStartY >> 11) >= 3 && kickEnemies()) {
               fallStartY = -1;
            }

            return true;
         }
      }
   }

   /**
    * Looks for the first live enemy under the player and knocks it with takeDamage(-1). The
    * player's box is moved in by 4 pixels at [0] and back by 4 pixels at [2]. An object counts if
    * it is in one of the 64 world slots, has type bit 2, has health of 0 or more, is not knocked
    * out, has its [3] value above the player's, and overlaps the player. Only one enemy is hit per
    * call, and slot 2 of the debrief stats counts the hit.
    */
   private final boolean kickEnemies() {
      int[] playerBox = getBounds();
      playerBox[0] += 1024;
      playerBox[2] -= 1024;

      for(int i = 0; i < 64; ++i) {
         if (canvas.world.objects[i] != null && (canvas.world.objects[i].type & 2) != 0) {
            int[] enemyBox = ((Walker)canvas.world.objects[i]).getBounds();
            if (((Walker)canvas.world.objects[i]).health >= 0 && canvas.world.objects[i].state != Guard.STATE_KNOCKEDOUT && playerBox[3] < enemyBox[3] && canvas.rectOverlap(playerBox, enemyBox)) {
               ((Walker)canvas.world.objects[i]).takeDamage(-1);
               ++canvas.debriefStats[2];
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Returns whether the player is still alive. During hurtTimer it returns true without changing
    * health. Otherwise it opens a 5-frame hurt window and changes to the death or hurt animation.
    * If the new animation's box has a larger [1] than before, y moves by the difference. For
    * example, [1] going from 1000 to 1512 gives y -= 512.
    */
   final boolean takeDamage(int damage) {
      if (hurtTimer != 0) {
         return true;
      } else {
         int[] oldBox = getBounds();
         hurtTimer = 5;
         health -= damage;
         boolean alive;
         if (health <= 0) {
            setAnim(27);
            state = 17;
            alive = false;
         } else {
            setAnim(28);
            state = 11;
            alive = true;
         }

         int[] newBox = getBounds();
         if (oldBox[1] < newBox[1]) {
            y = y + oldBox[1] - newBox[1];
         }

         return alive;
      }
   }

   /**
    * Standing state. It first lets updateAirborne take the frame, unless bit 4 is set. If the
    * player stays grounded, it centres x in its cell and handles input in a fixed order: vertical
    * keys, then the action keys (5440), then the key toward -x (2048), then the key toward +x
    * (8192), and last the resting pose. The first branch that acts returns, so a higher entry
    * hides the ones after it.
    */
   private final void updateOnGround() {
      int tile;
      if ((stateFlags & 4) != 0 || !updateAirborne()) {
         speedX = 0;
         // Snapping and adding 1024 centres x in its cell. For example, x 5000 becomes 4096 + 1024
         // = 5120, which is pixel 20 and the middle of cell 2.
         x &= -2048;
         x += 1024;
         if (isSolidTile(((TileMap)world).tileAt(x >> 11, (y >> 11) - 2))) {
            stateFlags |= 1;
         }

         if ((stateFlags & 1) != 0) {
            canvas.scrollOffset = 2048;
            if ((canvas.keysHeld & 512) != 0) {
               // -4 is ~3, so this clears bit 1 and the aiming bit 2 together.
               stateFlags &= -4;
               setAnim(17);
               return;
            }

            if ((canvas._KEY_PRESSED & 32768) != 0) {
               // A fresh press of key 32768 looks at the row below the feet in three columns. Tile
               // 15 there leads onto the ladder through state 15. Tiles 10, 12 or 13 under the
               // centre column lead to a drop into state 12, unless the side that tile opens
               // toward is blocked.
               int leftTile = ((TileMap)world).tileAt((x >> 11) - 1, (y >> 11) + 1);
               int pipeTile = ((TileMap)world).tileAt(x >> 11, (y >> 11) + 1);
               int bRightTile = ((TileMap)world).tileAt((x >> 11) + 1, (y >> 11) + 1);
               if (pipeTile != 10 && pipeTile != 13 && pipeTile != 12) {
                  if (leftTile == 15 || pipeTile == 15 || bRightTile == 15) {
                     stateFlags &= -4;
                     setAnim(31);
                     // x lands on the +x edge of the cell holding tile 15. From the cell centre,
                     // -1024, +1024 and +3072 reach the edges of the left, centre and right cells.
                     if (leftTile == 15) {
                        x -= 1024;
                     } else if (pipeTile == 15) {
                        x += 1024;
                     } else {
                        x += 3072;
                     }

                     state = 15;
                     return;
                  }
               } else {
                  if ((pipeTile != 10 || !isObstacleTile(leftTile)) && (pipeTile != 12 || !isObstacleTile(bRightTile))) {
                     stateFlags &= -4;
                     // Tile 13 keeps the facing. Tile 10 turns the player toward +x, and tile 12
                     // turns the player toward -x.
                     if (pipeTile != 13) {
                        if (pipeTile == 10) {
                           flags &= -2;
                        } else {
                           flags |= 1;
                        }
                     }

                     setAnim(15);
                     x &= -2048;
                     x += (flags & 1) != 0 ? 3328 : -256;
                     // Drops four cells (8192) and sits 13 pixels into the cell or one pixel
                     // before it, the same offset the fall grab uses.
                     y += 8192;
                     state = 12;
                     return;
                  }

                  return;
               }
            }
         } else {
            canvas.scrollOffset = 0;
            if ((canvas._KEY_PRESSED & 512) != 0) {
               // In bit-4 mode, the press only climbs, through state 9. That needs tile 9 four
               // rows up and tile 0 five rows up. The press is used up either way.
               if ((stateFlags & 4) != 0) {
                  tile = ((TileMap)world).tileAt(x >> 11, (y >> 11) - 4);
                  int fallTile = ((TileMap)world).tileAt(x >> 11, (y >> 11) - 5);
                  if (tile == 9 && fallTile == 0) {
                     stateFlags &= -5;
                     setAnim(10);
                     state = 9;
                  }

                  return;
               }

               if (((TileMap)world).tileAt(x >> 11, (y >> 11) - 1) == 10) {
                  flags &= -2;
               }

               // tryWallSnap looks four rows above the row it is given, so these two calls test
               // the rows three above and one above the player's feet row.
               boolean wallSnap = tryWallSnap(x >> 11, (y >> 11) + 1);
               boolean pipeSnap = tryWallSnap(x >> 11, (y >> 11) + 3);
               boolean canGrab = wallSnap || pipeSnap;
               int leftTile = ((TileMap)world).tileAt((x >> 11) - 1, y >> 11);
               int pipeTile = ((TileMap)world).tileAt(x >> 11, y >> 11);
               int bRightTile = ((TileMap)world).tileAt((x >> 11) + 1, y >> 11);
               // A tile 14 in the feet row in any of the three columns starts climbing (state 14)
               // and sets flags bit 8. x is placed on the +x edge of that cell, the same way as
               // for tile 15.
               if (leftTile == 14 || pipeTile == 14 || bRightTile == 14) {
                  setAnim(29);
                  flags |= 8;
                  if (leftTile == 14) {
                     x -= 1024;
                  } else if (pipeTile == 14) {
                     x += 1024;
                  } else {
                     x += 3072;
                  }

                  state = 14;
                  return;
               }

               // The lower edge gives a grab (state 6). The upper edge gives the climb directly,
               // with y moved down two cells so the climb-up's four-cell rise ends on top.
               if (canGrab) {
                  canvas.scrollOffset = -2048;
                  if (wallSnap) {
                     setAnim(9);
                     state = 6;
                  } else {
                     setAnim(24);
                     state = 9;
                     y += 4096;
                  }

                  x &= -2048;
                  x += (flags & 1) != 0 ? 3584 : -256;
                  return;
               }

               // Tile 6 under the centre hides the player (state 13). x shifts half a cell toward
               // a neighbouring tile 6, and the left neighbour wins when both match.
               if (pipeTile == 6) {
                  if (leftTile == 6) {
                     x -= 1024;
                  } else if (bRightTile == 6) {
                     x += 1024;
                  }

                  state = 13;
                  return;
               }

               // The jump pose is set first. If the feet row or either of the two rows above holds
               // an obstacle in the cell ahead, the method returns here, and the jump pose just
               // plays out in state 11.
               canvas.scrollOffset = -2048;
               setAnim(1);
               state = 11;
               int hazardTile;
               if ((flags & 1) != 0) {
                  if (isObstacleTile(leftTile)) {
                     return;
                  }

                  hazardTile = ((TileMap)world).tileAt((x >> 11) - 1, (y >> 11) - 1);
                  if (isObstacleTile(hazardTile)) {
                     return;
                  }

                  hazardTile = ((TileMap)world).tileAt((x >> 11) - 1, (y >> 11) - 2);
                  if (isObstacleTile(hazardTile)) {
                     return;
                  }
               } else {
                  if (isObstacleTile(bRightTile)) {
                     return;
                  }

                  hazardTile = ((TileMap)world).tileAt((x >> 11) + 1, (y >> 11) - 1);
                  if (isObstacleTile(hazardTile)) {
                     return;
                  }

                  hazardTile = ((TileMap)world).tileAt((x >> 11) + 1, (y >> 11) - 2);
                  if (isObstacleTile(hazardTile)) {
                     return;
                  }
               }

               // Bit 16 is set, the aiming bit 2 is cleared, and the long jump starts in state 10.
               stateFlags |= 16;
               stateFlags &= -3;
               setAnim(11);
               if (coyoteTimer != 0) {
                  frameIndex = 1;
               }

               state = 10;
               return;
            }

            // Holding key 32768 leaves bit-4 mode or takes up the bit-1 posture.
            if ((canvas.keysHeld & 32768) != 0) {
               if ((stateFlags & 4) != 0) {
                  stateFlags &= -5;
                  return;
               }

               setAnim(17);
               stateFlags |= 1;
               stateFlags &= -3;
               return;
            }
         }

         if ((canvas.keysHeld & 5440) != 0) {
            if (skipInteraction) {
               return;
            }

            if ((stateFlags & 4) != 0) {
               return;
            }

            if ((stateFlags & 2) != 0) {
               // frameIndex and frameTick are zeroed so shootLaser spawns the shot in this same
               // update.
               state = 4;
               frameIndex = 0;
               frameTick = 0;
               shootLaser();
               return;
            }

            int[] playerBox = getBounds();

            for(int i = 0; i < 64; ++i) {
               // Only the exact type 50331651 on the same pixel row as the player counts as a
               // guard here.
               if (canvas.world.objects[i] != null && canvas.world.objects[i].type == 50331651 && canvas.world.objects[i].y >> 8 == y >> 8) {
                  Guard guard = (Guard)canvas.world.objects[i];
                  // Take down a guard that overlaps the player or stands close ahead facing the same way.
                  if (guard.state != Guard.STATE_KNOCKEDOUT && guard.health >= 0 && (canvas.rectOverlap(playerBox, guard.getBounds()) || (guard.flags & 1) == (flags & 1) && guard.y >> 8 == y >> 8 && ((flags & 1) != 0 ? guard.x <= x && guard.x >= x - 4096 : guard.x >= x && guard.x <= x + 4096))) {
                     // The guard is set 6 pixels (1536) ahead of the player, facing the same way.
                     // Then it is given knocked-out state and animation, and slot 2 is written
                     // with the current time in seconds plus 30.
                     if ((flags & 1) != 0) {
                        guard.x = x - 1536;
                        guard.flags |= 1;
                     } else {
                        guard.x = x + 1536;
                        guard.flags &= -2;
                     }

                     ++canvas.debriefStats[2];
                     setAnim(20);
                     guard.setAnim(10);
                     guard.writeInt(2, (int)(System.currentTimeMillis() / 1000L) + 30);
                     state = 11;
                     guard.state = Guard.STATE_KNOCKEDOUT;
                     return;
                  }
               }
            }

            // Only a new press of an action key starts aiming. A key that is just held falls
            // through to movement.
            if ((canvas._KEY_PRESSED & 5440) != 0) {
               state = 3;
               updateAiming();
            }
         }

         // A first press toward -x only turns the player. In bit-4 mode the turn moves x 10 pixels
         // (2560); otherwise a turning pose plays through state 11. Walking starts on a later
         // update.
         if ((canvas.keysHeld & 2048) != 0) {
            if ((flags & 1) == 0) {
               flags |= 1;
               if ((stateFlags & 4) != 0) {
                  x += 2560;
               } else {
                  setAnim((stateFlags & 1) != 0 ? 19 : 18);
                  state = 11;
               }

               return;
            }

            // Probes 5 pixels ahead at two heights: 4 pixels up for both with bit 1, or 8 and 16
            // pixels up without it. If either probe holds an obstacle, the player turns in place
            // without moving.
            tile = ((TileMap)world).tileAtPixel((x >> 8) - 5, (y >> 8) + ((stateFlags & 1) != 0 ? -4 : -8));
            int wallTile = ((TileMap)world).tileAtPixel((x >> 8) - 5, (y >> 8) + ((stateFlags & 1) != 0 ? -4 : -16));
            if (!isObstacleTile(tile) && !isObstacleTile(wallTile)) {
               // The speed per frame depends on posture: 2 pixels (512) with bit 1, 1 pixel in
               // bit-4 mode, or 381 for a run start through state 1.
               stateFlags &= -3;
               if ((stateFlags & 1) != 0) {
                  speedX = -512;
                  state = 2;
                  updateMoving();
               } else if ((stateFlags & 4) != 0) {
                  speedX = -256;
                  state = 2;
                  updateMoving();
               } else {
                  speedX = -381;
                  state = 1;
                  updateStartingRun();
               }

               return;
            }

            setAnim((stateFlags & 1) != 0 ? 4 : 0);
            return;
         }

         // Mirror of the -x branch. Here the probe sits 4 pixels ahead instead of 5, and in bit-4
         // mode the turn moves x back 10 pixels.
         if ((canvas.keysHeld & 8192) != 0) {
            if ((flags & 1) != 0) {
               flags &= -2;
               if ((stateFlags & 4) != 0) {
                  x -= 2560;
               } else {
                  setAnim((stateFlags & 1) != 0 ? 19 : 18);
                  state = 11;
               }

               return;
            }

            tile = ((TileMap)world).tileAtPixel((x >> 8) + 4, (y >> 8) + ((stateFlags & 1) != 0 ? -4 : -8));
            int wallTile = ((TileMap)world).tileAtPixel((x >> 8) + 4, (y >> 8) + ((stateFlags & 1) != 0 ? -4 : -16));
            if (!isObstacleTile(tile) && !isObstacleTile(wallTile)) {
               stateFlags &= -3;
               if ((stateFlags & 1) != 0) {
                  speedX = 512;
                  state = 2;
                  updateMoving();
               } else if ((stateFlags & 4) != 0) {
                  speedX = 256;
                  state = 2;
                  updateMoving();
               } else {
                  speedX = 381;
                  state = 1;
                  updateStartingRun();
               }

               return;
            }

            setAnim((stateFlags & 1) != 0 ? 4 : 0);
            return;
         }

         // With no keys, the resting pose follows the posture. Aiming holds its last frame.
         if ((stateFlags & 2) == 0) {
            if ((stateFlags & 1) != 0) {
               setAnim(4);
            } else if ((stateFlags & 4) != 0) {
               setAnim(22);
            } else {
               setAnim(0);
            }
         } else {
            if ((stateFlags & 1) != 0) {
               setAnim(8);
            } else {
               setAnim(6);
            }

            // animIndex[animSet * 2] is the frame count, so this holds the last frame of the pose
            // shootLaser uses.
            frameIndex = bank.animIndex[animSet * 2] - 1;
         }

      }
   }

   /**
    * First step of a run. If a fall starts, control goes back to state 0. Otherwise it plays
    * animation 32 at the start-up speed. At frame event 1, if the key for the facing direction
    * (2048 toward -x, 8192 toward +x) is still held, it moves to full speed (1024, 4 pixels per
    * frame) in state 2. At the last frame it stops, and if the way ahead is blocked it stops at
    * once.
    */
   private final void updateStartingRun() {
      // x is stepped and speedX zeroed before updateAirborne, because updateAirborne also adds
      // speedX and the step would otherwise be applied twice. speedX is restored if the player is
      // still grounded.
      int oldExtra = speedX;
      x += speedX;
      speedX = 0;
      if (updateAirborne()) {
         state = 0;
      } else {
         speedX = oldExtra;
         int tile = ((TileMap)world).tileAtPixel((x >> 8) + ((flags & 1) != 0 ? -5 : 4), (y >> 8) + ((stateFlags & 1) != 0 ? -4 : -8));
         int wallTile = ((TileMap)world).tileAtPixel((x >> 8) + ((flags & 1) != 0 ? -5 : 4), (y >> 8) + ((stateFlags & 1) != 0 ? -4 : -16));
         if (!isObstacleTile(tile) && !isObstacleTile(wallTile)) {
            setAnim(32);
            int mask = (flags & 1) != 0 ? 2048 : 8192;
            if (getFrameEvent() == 1 && (canvas.keysHeld & mask) != 0) {
               speedX = (flags & 1) != 0 ? -1024 : 1024;
               state = 2;
            }

            if (isLastFrame()) {
               speedX = 0;
               state = 0;
            }

         } else {
            speedX = 0;
            state = 0;
            setAnim((stateFlags & 1) != 0 ? 4 : 0);
         }
      }
   }

   /**
    * Walks in one of two modes. In bit-4 mode, x moves with no gravity while the cell one column
    * ahead and four rows up holds tile 9, 10, 11 or 12. Otherwise it behaves as a grounded run
    * that checks the way ahead each frame. In both modes, when the frame event is not 255 and
    * neither direction key is held, the step is undone and the player stops.
    */
   private final void updateMoving() {
      int tile = 0;
      if ((stateFlags & 4) != 0) {
         x += speedX;
         tile = ((TileMap)world).tileAt((x >> 11) + ((flags & 1) != 0 ? -1 : 1), (y >> 11) - 4);
         // If the support four rows up ends, bit-4 mode ends and the player returns to state 0
         // with the fall pose.
         if (tile != 9 && tile != 10 && tile != 11 && tile != 12) {
            stateFlags &= -5;
            setAnim(23);
            state = 0;
            return;
         }

         if (isObstacleTile(((TileMap)world).tileAt((x >> 11) + ((flags & 1) != 0 ? -2 : 2), (y >> 11) - 2))) {
            state = 0;
            setAnim(22);
            return;
         }

         tile = ((TileMap)world).tileAt((x >> 11) + ((flags & 1) != 0 ? -2 : 2), (y >> 11) - 4);
         // A tile 10 or 12 two cells ahead and four rows up turns the player around. x moves 20
         // pixels (5120) forward, y rises 3 pixels, and the player grabs in state 6.
         if ((flags & 1) != 0) {
            if (tile == 10) {
               x -= 5120;
               y -= 768;
               speedX = 0;
               flags &= -2;
               stateFlags &= -5;
               setAnim(35);
               state = 6;
               return;
            }
         } else if (tile == 12) {
            x += 5120;
            y -= 768;
            speedX = 0;
            flags |= 1;
            stateFlags &= -5;
            setAnim(35);
            state = 6;
            return;
         }

         setAnim(21);
      } else {
         int oldExtra = speedX;
         x += speedX;
         speedX = 0;
         if (updateAirborne()) {
            state = 0;
            return;
         }

         speedX = oldExtra;
         tile = ((TileMap)world).tileAtPixel((x >> 8) + ((flags & 1) != 0 ? -5 : 4), (y >> 8) + ((stateFlags & 1) != 0 ? -4 : -8));
         int wallTile = ((TileMap)world).tileAtPixel((x >> 8) + ((flags & 1) != 0 ? -5 : 4), (y >> 8) + ((stateFlags & 1) != 0 ? -4 : -16));
         if (isObstacleTile(tile) || isObstacleTile(wallTile)) {
            speedX = 0;
            state = 0;
            setAnim((stateFlags & 1) != 0 ? 4 : 0);
            return;
         }

         if ((stateFlags & 1) != 0) {
            setAnim(3);
         } else {
            setAnim(2);
         }
      }

      if (getFrameEvent() != 255) {
         if ((canvas.keysHeld & 10240) == 0) {
            x -= speedX;
            speedX = 0;
            state = 0;
            // Only when every stateFlags bit is clear does holding key 512 turn the stop into a
            // long jump starting at frame 1.
            if ((canvas.keysHeld & 512) != 0 && stateFlags == 0) {
               state = 10;
               setAnim(11);
               frameIndex = 1;
               return;
            }
         }
      }

   }

   /**
    * Plays the aim pose (7 with bit 1, 5 otherwise). Bit 2 is set once frame 1 is reached, so an
    * interrupted aim can still fire later. At the last frame it moves to state 4, which fires on
    * the next update.
    */
   private final void updateAiming() {
      if ((stateFlags & 1) != 0) {
         setAnim(7);
         if (frameIndex == 1) {
            stateFlags |= 2;
         }
      } else {
         setAnim(5);
         if (frameIndex == 1) {
            stateFlags |= 2;
         }
      }

      if (!isLastFrame()) {
         return;
      }

      state = 4;
   }

   /**
    * Holds the firing pose and spawns one laser, only on the update where frameIndex and frameTick
    * are both 0. The muzzle sits 8 pixels ahead and 12 pixels up with bit 1, or 10 pixels ahead
    * and 16 pixels up otherwise, mirrored when facing -x. Slot 0 of the debrief stats counts
    * shots.
    */
   private final void shootLaser() {
      if ((stateFlags & 1) != 0) {
         setAnim(8);
      } else {
         setAnim(6);
      }

      int shiftX = (stateFlags & 1) != 0 ? 1 : 0;
      int offsetX = shiftX != 0 ? 2048 : 2560;
      int offsetY = shiftX != 0 ? 3072 : 4096;
      if ((flags & 1) != 0) {
         offsetX = -offsetX;
      }

      if (frameIndex == 0 && frameTick == 0) {
         new Laser(this, x + offsetX, y - offsetY, (flags & 1) != 0, false);
         ++canvas.debriefStats[0];
      }

      if (!isLastFrame()) {
         return;
      }

      state = 0;
   }

   /**
    * After the animation, it steps onto the ledge two cells up and centres x in the grab cell.
    * Example: a grab at offset -256 gives 4096 - 256 + 256 = 4096, centred to 5120. The offset
    * 3328 gives 7424 - 2048 = 5376, snapped to 4096 + 1024 = 5120. The second isLastFrame() is
    * read after setAnim has run, and it decides between state 0 and the hanging state 8.
    */
   private final void updateClimbStep() {
      if (!isLastFrame()) {
         return;
      }

      x += (flags & 1) != 0 ? -2048 : 256;
      x &= -2048;
      x += 1024;
      y -= 4096;
      // The tile two cells above the new position sets bit 1, the same test updateOnGround uses.
      if (isSolidTile(((TileMap)world).tileAt(x >> 11, (y >> 11) - 2))) {
         stateFlags |= 1;
         setAnim(4);
      } else {
         setAnim(0);
      }

      state = 0;
      if (!isLastFrame()) {
         return;
      }

      canvas.scrollOffset *= 2;
      state = 8;
   }

   /**
    * Runs the kick at frame 2 of the grab-with-kick and goes on to the plain grab (state 6) at the
    * end.
    */
   private final void updateGrabKick() {
      if (frameIndex == 2) {
         kickEnemies();
      }

      if (!isLastFrame()) {
         return;
      }

      state = 6;
   }

   /**
    * Waits for the grab animation to end, but animation 13 continues at once. A tile one cell up
    * that canvas.isWallTile accepts leads to the climb (state 9). Otherwise the player hangs in
    * state 8 and scrollOffset doubles.
    */
   private final void updateGrab() {
      speedX = 0;
      if (!isLastFrame() && !isAnim(13)) {
         return;
      }

      int tile = ((TileMap)world).tileAt(x >> 11, (y >> 11) - 1);
      if (canvas.isWallTile(tile)) {
         speedY = 0;
         setAnim(10);
         state = 9;
         return;
      }

      canvas.scrollOffset *= 2;
      state = 8;
   }

   /**
    * Hanging. Holding key 32768 lets go: x moves 4 pixels or 3 pixels and the fall pose starts, so
    * updateAirborne then finds no ground. Holding key 512 climbs, unless a solid tile sits five
    * rows up in the column 4 pixels toward -x or 2 pixels toward +x. A sideways key, or tile 11
    * four rows up, moves the player one cell toward the facing side into bit-4 mode. That needs
    * tile 9 or 11 two cells over and three rows up.
    */
   private final void updateHanging() {
      setAnim(13);
      boolean atLedge = ((TileMap)world).tileAt(x >> 11, (y >> 11) - 4) == 11;
      int tile;
      if ((canvas.keysHeld & 32768) != 0) {
         if ((flags & 1) != 0) {
            x += 1024;
         } else {
            x -= 768;
         }

         speedY = 0;
         state = 0;
         setAnim(23);
      } else if ((canvas.keysHeld & 512) != 0) {
         int tileX = (x >> 8) + ((flags & 1) != 0 ? -4 : 2) >> 3;
         tile = ((TileMap)world).tileAt(tileX, (y >> 11) - 5);
         if (isSolidTile(tile)) {
            return;
         }

         speedY = 0;
         setAnim(10);
         state = 9;
      } else if ((canvas.keysHeld & 2048) == 0 && !atLedge || (flags & 1) == 0) {
         if (((canvas.keysHeld & 8192) != 0 || atLedge) && (flags & 1) == 0) {
            tile = ((TileMap)world).tileAt((x >> 11) + 2, (y >> 11) - 3);
            if (tile != 9 && tile != 11) {
               return;
            }

            x += 2048;
            y += 768;
            stateFlags &= -2;
            stateFlags |= 4;
            setAnim(34);
            state = 11;
         }
      } else {
         tile = ((TileMap)world).tileAt((x >> 11) - 2, (y >> 11) - 3);
         if (tile != 9 && tile != 11) {
            return;
         }

         x -= 2048;
         y += 768;
         stateFlags &= -2;
         stateFlags |= 4;
         setAnim(34);
         state = 11;
      }

   }

   private final void updateClimbUp() {
      if (!isLastFrame()) {
         return;
      }

      // Same as updateClimbStep, but rising four cells (8192).
      x += (flags & 1) != 0 ? -2048 : 256;
      x &= -2048;
      x += 1024;
      y -= 8192;
      if (isSolidTile(((TileMap)world).tileAt(x >> 11, (y >> 11) - 2))) {
         stateFlags |= 1;
         setAnim(4);
      } else {
         setAnim(0);
      }

      state = 0;
   }

   /**
    * Long-jump state, driven by frame events. Events 255 and 10 are special, and the other events
    * move x by speedX and try a ledge grab first. Then three probes ahead decide between free
    * flight and a blocked jump. In free flight, events 0 to 3 nudge y by the pixel amounts below.
    * Event 10 looks for ground up to 16 pixels down and either settles on it or falls back to
    * state 0.
    */
   private final void updateLongJump() {
      if (getFrameEvent() != 255 && getFrameEvent() != 10) {
         x += speedX;
         int oldX = x;
         int oldY = y;
         x += (flags & 1) != 0 ? 0 : 768;
         x &= -2048;
         y &= -2048;
         y -= 256;
         // Only the row two below is tried here, and the grab lowers y by one cell instead of the
         // two used in updateAirborne.
         if (tryWallSnap(x >> 11, (y >> 11) + 2)) {
            int leftTile = ((TileMap)world).tileAt((x >> 11) - 1, (y >> 11) - 1);
            int pipeTile = ((TileMap)world).tileAt(x >> 11, (y >> 11) - 1);
            int bRightTile = ((TileMap)world).tileAt((x >> 11) + 1, (y >> 11) - 1);
            boolean hasWall = isObstacleTile(leftTile) || isObstacleTile(pipeTile) || isObstacleTile(bRightTile);
            if (!hasWall) {
               setAnim(33);
               state = 7;
            } else {
               setAnim(13);
               state = 6;
            }

            x &= -2048;
            x += (flags & 1) != 0 ? 3328 : -256;
            y += 2048;
            return;
         }

         x = oldX;
         y = oldY;
      }

      int highTile = ((TileMap)world).tileAtPixel((x >> 8) + ((flags & 1) != 0 ? -4 : 4), (y >> 8) - 16);
      int lowTile = ((TileMap)world).tileAtPixel((x >> 8) + ((flags & 1) != 0 ? -4 : 4), (y >> 8) - 8);
      // The feet probe counts only while y is still above the take-off height fallStartY. At or
      // below it, the 16-pixel probe is reused.
      int tile = fallStartY <= y ? highTile : ((TileMap)world).tileAtPixel((x >> 8) + ((flags & 1) != 0 ? -4 : 4), y >> 8);
      if (!isObstacleTile(highTile) && !isObstacleTile(lowTile) && !isObstacleTile(tile)) {
         // Event 10 is the landing frame. It steps down at most four times, 4 pixels each,
         // stopping at a solid tile under the feet.
         if (getFrameEvent() == 10) {
            for(int i = 0; i < 16; i += 4) {
               tile = ((TileMap)world).tileAtPixel(x >> 8, (y >> 8) + 1);
               if (isSolidTile(tile)) {
                  break;
               }

               y += 1024;
            }

            tile = ((TileMap)world).tileAtPixel(x >> 8, (y >> 8) + 1);
            // On ground, the player halts and lifts out of solid tiles but stays in state 10 until
            // the animation ends.
            if (isSolidTile(tile)) {
               speedX = 0;

               for(tile = ((TileMap)world).tileAtPixel(x >> 8, y >> 8); isSolidTile(tile); tile = ((TileMap)world).tileAtPixel(x >> 8, y >> 8)) {
                  y -= 256;
               }

               return;
            }

            // With no ground found, speedX is halved and control passes to updateOnGround. That
            // starts a fall, and then the fall pose is forced at frame 2.
            speedX /= 2;
            canvas.scrollOffset = 8;
            state = 0;
            updateOnGround();
            setAnim(23);
            frameIndex = 2;
            if ((flags & 1) != 0) {
               x -= 1280;
            }
         } else if (getFrameEvent() != 255) {
            if ((flags & 1) != 0) {
               speedX = -2048;
            } else {
               speedX = 2048;
            }

            tile = ((TileMap)world).tileAt(x >> 11, (y >> 11) - 3);
            // Tile 11 three rows up catches the jump. y drops two cells and bit-4 mode starts.
            if (tile == 11) {
               y += 4096;
               stateFlags |= 4;
               state = 0;
               return;
            }

            // The cases fall through: event 0 rises 3 pixels (256 + 512), event 1 rises 2 pixels,
            // event 3 sinks 3 pixels, and event 2 sinks 2 pixels. Only the sinking events check
            // for ground.
            switch (getFrameEvent()) {
               case 0:
                  y -= 256;
               case 1:
                  y -= 512;
                  break;
               case 3:
                  y += 256;
               case 2:
                  y += 512;
                  tile = ((TileMap)world).tileAtPixel(x >> 8, y >> 8);
                  if (isSolidTile(tile)) {
                     while(isSolidTile(tile)) {
                        y -= 256;
                        tile = ((TileMap)world).tileAtPixel(x >> 8, y >> 8);
                     }

                     speedX = 0;
                     state = 0;
                     updateOnGround();
                     return;
                  }
                  break;
               default:
                  break;
            }
         }

         if (isLastFrame()) {
            state = 0;
         }

         // From frame 10 on, holding either direction key ends the jump early.
         if (frameIndex >= 10 && (canvas.keysHeld & 10240) != 0) {
            state = 0;
         }
      } else {
         // Backs off one pixel at a time against speedX until clear, while prevLowTile keeps the
         // low probe from the last blocked spot. A corner tile there (10 or 11 with bit 1 clear,
         // 12 or 11 with it set) turns the hit into a climb (state 9). The climb sits three cells
         // below the current cell top, 7 or 5 pixels into the cell.
         if (speedX != 0) {
            int prevLowTile;
            do {
               x += speedX > 0 ? -256 : 256;
               prevLowTile = lowTile;
               highTile = ((TileMap)world).tileAtPixel((x >> 8) + ((flags & 1) != 0 ? -4 : 4), (y >> 8) - 16);
               lowTile = ((TileMap)world).tileAtPixel((x >> 8) + ((flags & 1) != 0 ? -4 : 4), (y >> 8) - 8);
               tile = fallStartY <= y ? highTile : ((TileMap)world).tileAtPixel((x >> 8) + ((flags & 1) != 0 ? -4 : 4), y >> 8);
            } while(isObstacleTile(highTile) || isObstacleTile(lowTile) || isObstacleTile(tile));

            if ((flags & 1) == 0) {
               if (prevLowTile == 10 || prevLowTile == 11) {
                  setAnim(10);
                  state = 9;
                  x &= -2048;
                  x += 1792;
                  y &= -2048;
                  y += 6144;
                  speedX = 0;
                  return;
               }
            } else if (prevLowTile == 12 || prevLowTile == 11) {
               setAnim(10);
               state = 9;
               x &= -2048;
               x += 1280;
               y &= -2048;
               y += 6144;
               speedX = 0;
               return;
            }
         }

         // A blocked jump without a climbable corner stops and hands the frame to updateOnGround.
         speedX = 0;
         state = 0;
         updateOnGround();
      }

   }

   /**
    * Holds state 11 until the current animation ends, then returns to state 0. Turns, hurts,
    * takedowns and dismounts all pass through this state.
    */
   private final void updateIdle() {
      if (!isLastFrame()) {
         return;
      }

      state = 0;
   }

   /**
    * The drop-down animation. At frame 4, a solid tile one cell up means the drop was blocked: y
    * rises one cell and the player stands. At the end, empty cells at and just above the feet lead
    * to a grab in state 6. Otherwise the player stands.
    */
   private final void updateDropDown() {
      if (frameIndex == 4 && isSolidTile(((TileMap)world).tileAt(x >> 11, (y >> 11) - 1))) {
         y -= 2048;
         state = 0;
         updateOnGround();
         return;
      }

      if (!isLastFrame()) {
         return;
      }

      int upperTile = ((TileMap)world).tileAt(x >> 11, (y >> 11) - 1);
      int lowerTile = ((TileMap)world).tileAt(x >> 11, y >> 11);
      if (!isSolidTile(upperTile) && !isSolidTile(lowerTile)) {
         setAnim(16);
         state = 6;
      } else {
         state = 0;
         updateOnGround();
      }
   }

   /**
    * Shows animation 25 until either direction key (10240) is pressed again.
    */
   private final void updateHidden() {
      setAnim(25);
      if ((canvas._KEY_PRESSED & 10240) != 0) {
         state = 0;
      }

   }

   private final void updateClimbing() {
      int tile;
      if ((canvas.keysHeld & 512) != 0) {
         // Up is refused under a solid tile two rows up, in the column 7 pixels toward -x.
         // Frames are stepped by hand and wrap at the frame count, so the animation plays only
         // while moving.
         tile = ((TileMap)world).tileAt(x - 1792 >> 11, (y >> 11) - 2);
         if (isSolidTile(tile)) {
            return;
         }

         ++frameIndex;
         if (frameIndex >= bank.animIndex[animSet * 2]) {
            frameIndex = 0;
         }

         // Each held frame climbs 2 pixels. Tile 15 also counts as solid in the test above, so the
         // dismount fires on the one step whose move brings the probe into the tile-15 row. That
         // step clears flags bit 8 and raises the player 24 pixels.
         y -= 512;
         tile = ((TileMap)world).tileAt(x - 1792 >> 11, (y >> 11) - 2);
         if (tile == 15) {
            flags &= -9;
            x -= 1024;
            y -= 6144;
            setAnim(30);
            state = 11;
         }
      } else if ((canvas.keysHeld & 32768) != 0) {
         // Going down plays the frames backward and descends 2 pixels. A solid tile at the feet
         // row in the probe column ends climbing and clears flags bit 8.
         --frameIndex;
         if (frameIndex < 0) {
            frameIndex = bank.animIndex[animSet * 2] - 1;
         }

         y += 512;
         tile = ((TileMap)world).tileAt(x - 1792 >> 11, y >> 11);
         if (isSolidTile(tile)) {
            flags &= -9;
            x -= 1024;
            state = 0;
         }
      }

   }

   /**
    * After the step-on animation, y moves 28 pixels (7168) down and climbing starts with flags bit
    * 8 set.
    */
   private final void updateOntoLadder() {
      if (!isLastFrame()) {
         return;
      }

      y += 7168;
      setAnim(29);
      flags |= 8;
      state = 14;
   }

   /**
    * Only keeps the standing pose (4 with bit 1, 0 otherwise). Nothing here moves the player or
    * leaves state 16.
    */
   private final void updateRidingLift() {
      if ((stateFlags & 1) != 0) {
         setAnim(4);
      } else {
         setAnim(0);
      }
   }

   /**
    * Falls at +768 per frame up to 4096 (16 pixels) and pushes out of solid tiles. At the
    * animation end it counts the death in lastDebriefing[4], which the respawn restores, and
    * runs script 5 + level - 1, so mission 1 runs script 5.
    */
   private final void updateDying() {
      speedY += 768;
      if (speedY > 4096) {
         speedY = 4096;
      }

      x += speedX;
      int leftTile;
      int rightTile;
      // Drift into a solid tile is undone a pixel at a time against speedX, and then the drift
      // stops.
      if (speedX != 0) {
         leftTile = ((TileMap)world).tileAtPixel((x >> 8) - 1, y >> 8);
         rightTile = ((TileMap)world).tileAtPixel(x >> 8, y >> 8);
         if (isSolidTile(leftTile) || isSolidTile(rightTile)) {
            do {
               if (speedX < 0) {
                  x += 256;
               } else {
                  x -= 256;
               }

               leftTile = ((TileMap)world).tileAtPixel((x >> 8) - 1, y >> 8);
               rightTile = ((TileMap)world).tileAtPixel(x >> 8, y >> 8);
            } while(isSolidTile(leftTile) || isSolidTile(rightTile));

            speedX = 0;
         }
      }
      y += speedY;

      leftTile = ((TileMap)world).tileAtPixel((x >> 8) - 1, y >> 8);
      rightTile = ((TileMap)world).tileAtPixel(x >> 8, y >> 8);
      // Moving down, the landing also stops drift. The push-out goes against speedY, and then the
      // fall speed is zeroed.
      if (isSolidTile(leftTile) || isSolidTile(rightTile)) {
         if (speedY >= 0) {
            speedX = 0;
         }

         do {
            if (speedY < 0) {
               y += 256;
            } else {
               y -= 256;
            }

            leftTile = ((TileMap)world).tileAtPixel((x >> 8) - 1, y >> 8);
            rightTile = ((TileMap)world).tileAtPixel(x >> 8, y >> 8);
         } while(isSolidTile(leftTile) || isSolidTile(rightTile));

         speedY = 0;
      }

      if (!isLastFrame()) {
         return;
      }

      ++canvas.lastDebriefing[4];
      canvas.runScript(5 + canvas.level - 1);
      speedX = 0;
      speedY = 0;
   }

   /**
    * Tiles 8, 9, 10, 12 and 15 count as solid for standing, pushing out and ceiling tests.
    */
   static final boolean isSolidTile(int t) {
      if (t == 8) {
         return true;
      } else if (t == 10) {
         return true;
      } else if (t == 12) {
         return true;
      } else if (t == 15) {
         return true;
      } else {
         return t == 9;
      }
   }

   /**
    * Blocks horizontal probes on tiles 8, 10 and 12, and also on -1. Tiles 9 and 15 are solid
    * underfoot but do not block sideways movement.
    */
   private boolean isObstacleTile(int t) {
      if (t == -1) {
         return true;
      } else if (t == 8) {
         return true;
      } else if (t == 10) {
         return true;
      } else {
         return t == 12;
      }
   }
}
