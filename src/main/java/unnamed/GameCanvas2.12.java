package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;

public final class GameCanvas2 extends FullCanvas implements Runnable {

    public static short originX = -11;
    public static byte cellWidth = 22;
    public static byte[] enabledFlags = {1, 1, 1, 1, 1, 1, 1, 0, 1, 0};
    public static byte[] activeFlags = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    public static final short[] delays = {750, 500, 300};
    private boolean gameOver, active;
    private short score;
    private Random random;
    private byte[] cellX, cellY, actorFrames;
    private short[] pixelOffsetX, pixelOffsetY;
    private byte[] bonusFlags;
    // the player follows the other actors in the per-actor arrays
    private byte playerIndex = (byte) (enemyCount + extraActorCount);
    private byte[] heading, nextMove;
    private int[] statusFlags;
    private byte[] canMove; 
    private int[] health;
    private int[] speed;

    // Code of the one closed direction when the other three are open, else -1
    private int getCornerA(byte row, int condition) {
        if (canEnterWithFlags(row, 1, condition) && canEnterWithFlags(row, 2, condition) && canEnterWithFlags(row, 5, condition) && !canEnterWithFlags(row, 6, condition)) 
            return 0;
        else if (canEnterWithFlags(row, 6, condition) && canEnterWithFlags(row, 2, condition) && canEnterWithFlags(row, 5, condition) && !canEnterWithFlags(row, 1, condition)) 
            return 1;
        else if (canEnterWithFlags(row, 1, condition) && canEnterWithFlags(row, 6, condition) && canEnterWithFlags(row, 5, condition) && !canEnterWithFlags(row, 2, condition)) 
            return 2;
        else if (canEnterWithFlags(row, 1, condition) && canEnterWithFlags(row, 6, condition) && canEnterWithFlags(row, 2, condition) && !canEnterWithFlags(row, 5, condition)) 
            return 3;
        else 
            return -1;
    }

    // Code of the corner formed by two open directions, else -1
    private int getCornerB(byte row, int condition) {
        if (canEnterWithFlags(row, 5, condition) && canEnterWithFlags(row, 6, condition)) 
            return 0;
        else if (canEnterWithFlags(row, 2, condition) && canEnterWithFlags(row, 6, condition)) 
            return 1;
        else if (canEnterWithFlags(row, 1, condition) && canEnterWithFlags(row, 5, condition)) 
            return 2;
        else if (canEnterWithFlags(row, 1, condition) && canEnterWithFlags(row, 2, condition)) 
            return 3;
        else 
            return -1;
    }

    /**
     * On a tie this returns b, so the callers' test min(dx, dy) == dy holds whenever dy <= dx. For
     * example, min(3, 3) == dy is true.
     */
    private int min(int a, int b) {
        return (a < b) ? a : b;
    }
    
    // Directions 1/6 and 2/5 are opposite pairs
    private int opposite(int direction) {
        // Any other value, including 0 and -1, comes back unchanged. That keeps the reversal test
        // in chooseDirection harmless when no direction was picked.
        if (direction == 1) 
            return 6;
        else if (direction == 6) 
            return 1;
        else if (direction == 2) 
            return 5;
        else if (direction == 5) 
            return 2;
        else 
            return direction;
    }
    
    /**
     * Only the same cell or one of its four orthogonal neighbours counts as adjacent. With (px,
     * py) = (4, 4), (3, 4) and (4, 5) both match, but the diagonal (5, 5) does not.
     */
    private void markAdjacent(byte row, int x, int y, int px, int py) {
        int flag = 0;
        if (x == px && y == py) 
            flag = 1;
        else if ((x - 1) == px && y == py) 
            flag = 1;
        else if ((x + 1) == px && y == py) 
            flag = 1;
        else if (x == px && (y - 1) == py) 
            flag = 1;
        else if (x == px && (y + 1) == py) 
            flag = 1;
        // A match only ever raises the values; nothing here resets canMove, health or speed when
        // the actor is not adjacent.
        if (flag == 1) {
            canMove[row] = 1;
            health[row] = 10;
            speed[row] = 2;
        }
    }
    // Picks the next move of an actor, steering toward the player's cell
    private void chooseDirection(byte row) {
        // The player counts as one column further on once the high byte of its x offset (offset >>
        // 8) is positive while actorFrames is 2. For example, cellX 4 with offset 384 gives 384 >>
        // 8 = 1, so px = 5. A negative offset stays negative after the shift and adds nothing.
        int px = (cellX[playerIndex] + ((pixelOffsetX[playerIndex] >> 8) > 0 && (actorFrames[playerIndex] == 2) ? 1 : 0));
        // The same rounding applies to the row, but for actorFrames 1.
        int py = (cellY[playerIndex] + ((pixelOffsetY[playerIndex] >> 8) > 0 && (actorFrames[playerIndex] == 1) ? 1 : 0));
        int direction = -1;
        int walls = countOpenSides(row);
        boolean c1 = canMoveDir(row, 1);
        boolean c6 = canMoveDir(row, 6);
        boolean c2 = canMoveDir(row, 2);
        boolean c5 = canMoveDir(row, 5);
        // Two open sides that form an opposite pair (1/6 or 2/5) are a straight run. They are
        // handled like a single open side, so the actor keeps going along its heading below.
        if (walls == 2 && ((c1 && c6) || (c2 && c5))) {
            walls = 1;
        }
        
        if (walls == 4) {
            // tmpX is 3 when the actor's column is at or past px, else 2. tmpY is 0 when its row
            // is at or past py, else 1. Together they select one of the four branches below.
            int tmpX = cellX[row] >= px ? 3 : 2;
            int tmpY = cellY[row] >= py ? 0 : 1;
            if (tmpY == 0 && tmpX == 2) {
                if (c1 && c5) {
                    int dx = px - cellX[row];
                    int dy = cellY[row] - py;
                    // Each tie-break below swaps to the other open side when the preferred one
                    // would be the reverse of the current heading. For example, heading 6 yields 5
                    // rather than 1.
                    if (dx == dy) {
                        if (heading[row] == 6) 
                            direction = 5;
                        else 
                            direction = 1;
                    } else if (dx == 0) {
                        if (heading[row] == 6) 
                            direction = 5;
                        else 
                            direction = 1;
                    } else if (dy == 0) {
                        if (heading[row] == 2) 
                            direction = 6;
                        else 
                            direction = 5;
                    } else if (min(dx, dy) == dy) {
                        if (heading[row] == 6) 
                            direction = 5;
                        else 
                            direction = 1;
                    } else {
                        if (heading[row] == 2) 
                            direction = 5;
                        else 
                            direction = 1;
                    }
                } else if (c1) {
                    direction = 1;
                } else if (c5) {
                    direction = 5;
                }
                // While canMove is 0, the pick is flipped whenever it differs from the heading.
                // Because opposite() is one-to-one, the test is the same as heading != direction.
                // A pick of -1 stays -1, since opposite(-1) is -1.
                if (canMove[row] == 0 && opposite(heading[row]) != opposite(direction)) 
                    direction = opposite(direction);
            } else if (tmpY == 0 && tmpX == 3) {
                if (c1 && c2) {
                    int dx = cellX[row] - px;
                    int dy = cellY[row] - py;
                    if (dx == dy) {
                        if (heading[row] == 5) 
                            direction = 1;
                        else 
                            direction = 2;
                    } else if (dx == 0) {
                        if (heading[row] == 6) 
                            direction = 2;
                        else 
                            direction = 1;
                    } else if (dy == 0) {
                        if (heading[row] == 5) 
                            direction = 1;
                        else 
                            direction = 2;
                    } else if (min(dx, dy) == dy) {
                        if (heading[row] == 6) 
                            direction = 2;
                        else 
                            direction = 1;
                    } else {
                        if (heading[row] == 5) 
                            direction = 1;
                        else 
                            direction = 2;
                    }
                } else if (c1) {
                    direction = 1;
                } else if (c2) {
                    direction = 2;
                }
                if (canMove[row] == 0 && opposite(heading[row]) != opposite(direction)) 
                    direction = opposite(direction);
            } else if (tmpY == 1 && tmpX == 2) {
                if (canMoveDir(row, 6) && canMoveDir(row, 5)) {
                    int dx = cellX[row] - px;
                    int dy = cellY[row] - py;
                    if (dx == dy) {
                        if (heading[row] == 1) 
                            direction = 5;
                        else 
                            direction = 6;
                    } else if (dx == 0) {
                        if (heading[row] == 1) 
                            direction = 5;
                        else 
                            direction = 6;
                    } else if (dy == 0) {
                        if (heading[row] == 2) 
                            direction = 6;
                        else 
                            direction = 5;
                    } else if (min(dx, dy) == dy) {
                        if (heading[row] == 1) 
                            direction = 5;
                        else 
                            direction = 6;
                    } else {
                        if (heading[row] == 2) 
                            direction = 6;
                        else 
                            direction = 5;
                    }
                } else if (c6) {
                    direction = 6;
                } else if (c5) {
                    direction = 5;
                }
                if (canMove[row] == 0 && opposite(heading[row]) != opposite(direction)) 
                    direction = opposite(direction);
            } else if (tmpY == 1 && tmpX == 3) {
                if (c6 && c2) {
                    int dx = cellX[row] - px;
                    int dy = py - cellY[row];
                    if (dx == dy) {
                        if (heading[row] == 1) 
                            direction = 2;
                        else 
                            direction = 6;
                    } else if (dx == 0) {
                        if (heading[row] == 1) 
                            direction = 2;
                        else 
                            direction = 6;
                    } else if (dx == 0) {
                        if (heading[row] == 5) 
                            direction = 6;
                        else 
                            direction = 2;
                    } else if (min(dx, dy) == dy) {
                        if (heading[row] == 1) 
                            direction = 2;
                        else 
                            direction = 6;
                    } else {
                        if (heading[row] == 5) 
                            direction = 6;
                        else 
                            direction = 2;
                    }
                } else if (c6) {
                    direction = 6;
                } else if (c2) {
                    direction = 2;
                }
                if (canMove[row] == 0 && opposite(heading[row]) != opposite(direction)) 
                    direction = opposite(direction);
            }
        } else if (walls == 3) {
            // In the three-way case the result of findSingleExit picks the branch. Heading values
            // other than the ones listed reset the heading and leave direction at -1.
            int exitCode = findSingleExit(row);
            int tmpX = cellX[row] >= px ? 3 : 2;
            int tmpY = cellY[row] >= py ? 0 : 1;
            if (exitCode == 0) {
                if (heading[row] == 6 || heading[row] == 1) {
                    if (tmpX == 3) 
                        direction = 2;
                    else 
                        direction = 5;
                } else if (heading[row] == 2) {
                    // dx is taken so that it is never negative: cellX - px when the actor is at or
                    // past px, px - cellX otherwise.
                    int dx = (tmpX == 3 ? cellX[row] - px : px - cellX[row]);
                    int dy = (tmpY == 1 ? cellY[row] - py : py - cellY[row]);
                    if (min(dx, dy) == dy) 
                        direction = 1;
                    else 
                        direction = 2;
                } else if (heading[row] == 5) {
                    int dx = (tmpX == 3 ? cellX[row] - px : px - cellX[row]);
                    int dy = (tmpY == 1 ? cellY[row] - py : py - cellY[row]);
                    if (min(dx, dy) == dy) 
                        direction = 1;
                    else 
                        direction = 5;
                } else {
                    // No move is queued on this call. The next call starts from the new heading.
                    heading[row] = 1;
                }
            } else if (exitCode == 1) {
                if (heading[row] == 1 || heading[row] == 6) {
                    if (tmpX == 3) 
                        direction = 2;
                    else 
                        direction = 5;
                } else if (heading[row] == 2) {
                    int dx = (tmpX == 3 ? cellX[row] - px : px - cellX[row]);
                    int dy = (tmpY == 1 ? cellY[row] - py : py - cellY[row]);
                    if (min(dx, dy) == dy) 
                        direction = 6;
                    else 
                        direction = 2;
                } else if (heading[row] == 5) {
                    int dx = (tmpX == 3 ? cellX[row] - px : px - cellX[row]);
                    int dy = (tmpY == 1 ? cellY[row] - py : py - cellY[row]);
                    if (min(dx, dy) == dy) 
                        direction = 6;
                    else 
                        direction = 5;
                } else {
                    heading[row] = 6;
                }
            } else if (exitCode == 2) {
                if (heading[row] == 1) {
                    int dx = (tmpX == 3 ? cellX[row] - px : px - cellX[row]);
                    int dy = (tmpY == 1 ? cellY[row] - py : py - cellY[row]);
                    if (min(dx, dy) == dy) 
                        direction = 1;
                    else 
                        direction = 5;
                } else if (heading[row] == 6) {
                    int dx = (tmpX == 3 ? cellX[row] - px : px - cellX[row]);
                    int dy = (tmpY == 1 ? cellY[row] - py : py - cellY[row]);
                    if (min(dx, dy) == dy) 
                        direction = 6;
                    else 
                        direction = 5;
                } else if (heading[row] == 2 || heading[row] == 5) {
                    if (tmpY == 1) 
                        direction = 6;
                    else 
                        direction = 1;
                } else {
                    heading[row] = 5;
                }
            } else if (exitCode == 3) {
                if (heading[row] == 1) {
                    int dx = (tmpX == 3 ? cellX[row] - px : px - cellX[row]);
                    int dy = (tmpY == 1 ? cellY[row] - py : py - cellY[row]);
                    if (min(dx, dy) == dy) {
                        direction = 1;
                    } else {
                        direction = 2;
                    }
                } else if (heading[row] == 6) {
                    int dx = (tmpX == 3 ? cellX[row] - px : px - cellX[row]);
                    int dy = (tmpY == 1 ? cellY[row] - py : py - cellY[row]);
                    if (min(dx, dy) == dy) {
                        direction = 6;
                    } else {
                        direction = 2;
                    }
                } else if (heading[row] == 5 || heading[row] == 2) {
                    if (tmpY == 1) {
                        direction = 6;
                    } else {
                        direction = 1;
                    }
                } else {
                    heading[row] = 2;
                }
            }
        } else if (walls == 2) {
            int cornerCode;
            // At a corner the new direction depends only on the corner code and whether the actor
            // arrives on the listed heading.
            if ((cornerCode = findCornerExit(row)) == 0) {
                if (heading[row] == 1) {
                    direction = 5;
                } else {
                    direction = 6;
                }
            } else if (cornerCode == 1) {
                if (heading[row] == 1) {
                    direction = 2;
                } else {
                    direction = 6;
                }
            } else if (cornerCode == 2) {
                if (heading[row] == 6) {
                    direction = 5;
                } else {
                    direction = 1;
                }
            } else if (cornerCode == 3) {
                if (heading[row] == 5) {
                    direction = 1;
                } else {
                    direction = 2;
                }
            }
        } else if (heading[row] == 1) {
            if (c1) {
                direction = 1;
            } else if (c6) {
                direction = 6;
            } else if (c2) {
                direction = 2;
            } else if (c5) {
                direction = 5;
            }
        } else if (heading[row] == 6) {
            if (c6) {
                direction = 6;
            } else if (c1) {
                direction = 1;
            } else if (c2) {
                direction = 2;
            } else if (c5) {
                direction = 5;
            }
        } else if (heading[row] == 2) {
            if (c2) {
                direction = 2;
            } else if (c5) {
                direction = 5;
            } else if (c1) {
                direction = 1;
            } else if (c6) {
                direction = 6;
            }
        } else if (heading[row] == 5) {
            if (c5) {
                direction = 5;
            } else if (c2) {
                direction = 2;
            } else if (c1) {
                direction = 1;
            } else if (c6) {
                direction = 6;
            }
        } else {
            if (c1) {
                direction = 1;
            } else if (c6) {
                direction = 6;
            } else if (c2) {
                direction = 2;
            } else if (c5) {
                direction = 5;
            }
        }
        // With nothing open, nextMove keeps whatever it held before.
        if (direction != -1) {
            setNextMove(row, direction);
        }
    }
    // Picks the next move of an actor at random at junctions
    private void chooseDirectionRandom(byte row) {
        int direction = -1, prob, walls = countOpenSides(row);
        // The bitwise AND with 100 keeps only bits 2, 5 and 6. For a non-negative value, prob is
        // therefore one of 0, 4, 32, 36, 64, 68, 96 or 100. The bands below are tested against
        // these values.
        prob = abs(random.nextInt()) & 100;
        boolean c1 = canMoveDir(row, 1);
        boolean c6 = canMoveDir(row, 6);
        boolean c2 = canMoveDir(row, 2);
        boolean c5 = canMoveDir(row, 5);
        // Same straight-run rule as in chooseDirection.
        if (walls == 2 && ((c1 && c6) || (c2 && c5))) {
            walls = 1;
        }
        // While bit 16 of statusFlags is set, the actor pauses at every spot that is not a
        // straight run. The counter is tested before it is decremented, so a value of 2 pauses two
        // calls (2 to 1, 1 to 0) and moves on the third, which refills it to 10.
        if ((statusFlags[row] & 16) > 0) {
            if (walls != 1) {
                if (bonusFlags[row]-- != 0) {
                    // -1 marks no move for this call; the early return skips every choice below.
                    nextMove[row] = -1;
                    return;
                } else {
                    bonusFlags[row] = 10;
                }
            } else {
                // In a straight run the current heading is queued first. The branches below may
                // replace it.
                setNextMove(row, heading[row]);
            }
        }
        // A zero heading skips all the junction branches and falls through to the fixed order at
        // the end.
        if (walls == 4 && (heading[row] != 0)) {
            // At a four-way junction each heading picks among going on and the two crossing sides,
            // never the reverse. For example, heading 1 yields 1, 2 or 5.
            if (heading[row] == 1) {
                // The upper bands are only reached through the else; the lower bound 34 adds no
                // condition.
                if (prob <= 33) {
                    direction = 1;
                } else if (prob >= 34 && prob <= 67) {
                    direction = 2;
                } else {
                    direction = 5;
                }
            } else if (heading[row] == 6) {
                if (prob <= 33) {
                    direction = 6;
                } else if (prob >= 34 && prob <= 67) {
                    direction = 2;
                } else {
                    direction = 5;
                }
            } else if (heading[row] == 2) {
                if (prob <= 33) {
                    direction = 1;
                } else if (prob >= 34 && prob <= 67) {
                    direction = 6;
                } else {
                    direction = 2;
                }
            } else if (heading[row] == 5) {
                if (prob <= 33) {
                    direction = 1;
                } else if (prob >= 34 && prob <= 67) {
                    direction = 6;
                } else {
                    direction = 5;
                }
            }
        } else if (walls == 3 && (heading[row] != 0)) {
            int exitCode;
            if ((exitCode = findSingleExit(row)) == 0) {
                if (heading[row] == 6 || heading[row] == 1) {
                    // Here prob <= 49 takes the first option and anything higher the second.
                    if (prob <= 49) {
                        direction = 2;
                    } else {
                        direction = 5;
                    }
                } else if (heading[row] == 2) {
                    if (prob <= 49) {
                        direction = 2;
                    } else {
                        direction = 1;
                    }
                } else if (heading[row] == 5) {
                    if (prob <= 49) {
                        direction = 5;
                    } else {
                        direction = 1;
                    }
                }
            } else if (exitCode == 1) {
                if (heading[row] == 1 || heading[row] == 6) {
                    if (prob <= 49) {
                        direction = 2;
                    } else {
                        direction = 5;
                    }
                } else if (heading[row] == 2) {
                    if (prob <= 49) {
                        direction = 2;
                    } else {
                        direction = 6;
                    }
                } else if (heading[row] == 5) {
                    if (prob <= 49) {
                        direction = 5;
                    } else {
                        direction = 6;
                    }
                }
            } else if (exitCode == 2) {
                if (heading[row] == 1) {
                    if (prob <= 49) {
                        direction = 5;
                    } else {
                        direction = 1;
                    }
                } else if (heading[row] == 6) {
                    if (prob <= 49) {
                        direction = 5;
                    } else {
                        direction = 6;
                    }
                } else if (heading[row] == 2) {
                    if (prob <= 49) {
                        direction = 6;
                    } else {
                        direction = 1;
                    }
                } else if (heading[row] == 5) {
                    if (prob <= 49) {
                        direction = 6;
                    } else {
                        direction = 1;
                    }
                }
            } else if (exitCode == 3) {
                if (heading[row] == 1) {
                    if (prob <= 49) {
                        direction = 2;
                    } else {
                        direction = 1;
                    }
                } else if (heading[row] == 6) {
                    if (prob <= 49) {
                        direction = 2;
                    } else {
                        direction = 6;
                    }
                } else if (heading[row] == 5 || heading[row] == 2) {
                    if (prob <= 49) {
                        direction = 6;
                    } else {
                        direction = 1;
                    }
                }
            }
        } else if (walls == 2 && (heading[row] != 0)) {
            int cornerCode;
            // Same corner rule as in chooseDirection, with no randomness.
            if ((cornerCode = findCornerExit(row)) == 0) {
                if (heading[row] == 1) {
                    direction = 5;
                } else {
                    direction = 6;
                }
            } else if (cornerCode == 1) {
                if (heading[row] == 1) {
                    direction = 2;
                } else {
                    direction = 6;
                }
            } else if (cornerCode == 2) {
                if (heading[row] == 6) {
                    direction = 5;
                } else {
                    direction = 1;
                }
            } else if (cornerCode == 3) {
                if (heading[row] == 5) {
                    direction = 1;
                } else {
                    direction = 2;
                }
            }
        } else if (heading[row] == 1) {
            if (c1) {
                direction = 1;
            } else if (c6) {
                direction = 6;
            } else if (c2) {
                direction = 2;
            } else if (c5) {
                direction = 5;
            }
        } else if (heading[row] == 6) {
            if (c6) {
                direction = 6;
            } else if (c1) {
                direction = 1;
            } else if (c2) {
                direction = 2;
            } else if (c5) {
                direction = 5;
            }
        } else if (heading[row] == 2) {
            if (c2) {
                direction = 2;
            } else if (c5) {
                direction = 5;
            } else if (c1) {
                direction = 1;
            } else if (c6) {
                direction = 6;
            }
        } else if (heading[row] == 5) {
            if (c5) {
                direction = 5;
            } else if (c2) {
                direction = 2;
            } else if (c1) {
                direction = 1;
            } else if (c6) {
                direction = 6;
            }
        } else {
            if (c1) {
                direction = 1;
            } else if (c6) {
                direction = 6;
            } else if (c2) {
                direction = 2;
            } else if (c5) {
                direction = 5;
            }
        }
        // Direction stays -1 when the heading matched no branch or no side was open; nextMove is
        // then left as it was.
        if (direction != -1) 
            setNextMove(row, direction);
    }
    
}
