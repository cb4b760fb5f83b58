package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Image;

public final class GameCanvas2 extends FullCanvas implements Runnable {
	public static short mapOffsetX = -11;
	public static byte[] tickScale = { 32, 26, 18, 12, 18, 32, 32, 18, 32, 18 };
	public static byte[] directionTimer = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	public static byte[] vulnerableFlag = { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
	public static final short[] ghostScores = new short[] { 750, 500, 300 };
	private boolean gameRunning;
	private boolean gamePaused;
	private Image spriteSheet;
	private short powerTimer;
	private Random rng;
	private short[] gameStats;
	private byte[][][] levels = new byte[190][9][11];
	private byte[][] maze;
	private byte[] cellX;
	private byte[] cellY;
	private byte[] facing;
	private short[] offsetX;
	private short[] offsetY;
	private int[] eyeAnimX;
	private int[] eyeAnimY;
	private byte[] eyeAnimTimer;
	private int[][] eyeDirections;
	/**
	 * The player's slot comes after the prisoner and ghost slots in the shared per-entity arrays
	 * (cellX, offsetX, facing).
	 */
	private byte playerIndex = (byte) (prisoners + maxGhosts);
	private byte[] ghostDirections;
	private int[] ghostCage;
	private byte[] ghostChaseTimer;

	// Direction codes: 1 up, 6 down, 2 left, 5 right.
	private void chooseDirection2(byte eid) {
		// Picks the next move for entity eid at its current cell and hands it to setNextMove. The
		// target is the player's cell, moved one column when the player's whole-unit x offset is
		// positive and it faces 2. For example, cellX 4, offsetX 300 (300 >> 8 = 1) and facing 2
		// give targetX 5.
		int targetX = cellX[playerIndex] + ((offsetX[playerIndex] >> 8) > 0 && facing[playerIndex] == 2 ? 1 : 0);
		// Same adjustment on the vertical axis, applied only while the player faces 1.
		int targetY = cellY[playerIndex] + ((offsetY[playerIndex] >> 8) > 0 && facing[playerIndex] == 1 ? 1 : 0);
		int chosenDirection = -1;
		int optionsCount = countFlaggedSides(eid, ghostCage[eid]);
		boolean canMoveUp = canEnterWithFlags(eid, 1, ghostCage[eid]);
		boolean canMoveDown = canEnterWithFlags(eid, 6, ghostCage[eid]);
		boolean canMoveLeft = canEnterWithFlags(eid, 2, ghostCage[eid]);
		boolean canMoveRight = canEnterWithFlags(eid, 5, ghostCage[eid]);
		if (optionsCount == 2) {
			// a straight corridor is treated like a single way
			if ((canMoveUp && canMoveDown) || (canMoveLeft && canMoveRight)) {
				optionsCount = 1;
			}
		}
		// Quadrant codes reused below: targetCol 3 means the target is at or left of the ghost, 2
		// means to its right. targetRow 0 means at or above, 1 means below.
		int targetCol = cellX[eid] >= targetX ? 3 : 2;
		int targetRow = cellY[eid] >= targetY ? 0 : 1;
		// Four open sides: only the two directions facing the target's quadrant are considered.
		if (optionsCount == 4) {
			if (targetRow == 0 && targetCol == 2) {
				if (canMoveUp && canMoveRight) {
					// Both gaps are non-negative here. When they are equal, the current heading
					// breaks the tie.
					int dx = targetX - cellX[eid];
					int dy = cellY[eid] - targetY;
					if (dx == dy) {
						chosenDirection = ghostDirections[eid] == 6 ? 5 : 1;
					} else if (dx == 0) {
						chosenDirection = 1;
					} else if (dy == 0) {
						chosenDirection = 5;
					} else {
						// The shorter gap's axis is taken first. For example, dx 3 and dy 1 give 1
						// (up).
						chosenDirection = min(dx, dy) == dy ? 1 : 5;
					}
				} else if (canMoveUp) {
					chosenDirection = 1;
				} else if (canMoveRight) {
					chosenDirection = 5;
				}
				// With the chase timer at 0 the pick is turned to its opposite, unless the
				// opposites of the pick and of the current heading are equal.
				if (ghostChaseTimer[eid] == 0) {
					int opposite = oppositeDirection(chosenDirection);
					if (oppositeDirection(ghostDirections[eid]) != opposite) {
						chosenDirection = oppositeDirection(chosenDirection);
					}
				}
			} else if (targetRow == 0 && targetCol == 3) {
				if (canMoveUp && canMoveLeft) {
					// Both gaps are non-negative here because the target is up and to the left.
					int dx = cellX[eid] - targetX;
					int dy = cellY[eid] - targetY;
					if (dx == dy) {
						chosenDirection = ghostDirections[eid] == 5 ? 1 : 2;
					} else if (dx == 0) {
						chosenDirection = 1;
					} else if (dy == 0) {
						chosenDirection = 2;
					} else {
						chosenDirection = min(dx, dy) == dy ? 1 : 2;
					}
				} else if (canMoveUp) {
					chosenDirection = 1;
				} else if (canMoveLeft) {
					chosenDirection = 2;
				}
				if (ghostChaseTimer[eid] == 0) {
					int opposite = oppositeDirection(chosenDirection);
					if (oppositeDirection(ghostDirections[eid]) != opposite) {
						chosenDirection = oppositeDirection(chosenDirection);
					}
				}
			} else if (targetRow == 1 && targetCol == 2) {
				if (canMoveDown && canMoveRight) {
					int dx = cellX[eid] - targetX;
					int dy = cellY[eid] - targetY;
					if (dx == dy) {
						chosenDirection = ghostDirections[eid] == 1 ? 5 : 6;
					} else if (dx == 0) {
						chosenDirection = 6;
					} else if (dy == 0) {
						chosenDirection = 5;
					} else {
						chosenDirection = min(dx, dy) == dy ? 6 : 5;
					}
				} else if (canMoveDown) {
					chosenDirection = 6;
				} else if (canMoveRight) {
					chosenDirection = 5;
				}
				if (ghostChaseTimer[eid] == 0) {
					int opposite = oppositeDirection(chosenDirection);
					if (oppositeDirection(ghostDirections[eid]) != opposite) {
						chosenDirection = oppositeDirection(chosenDirection);
					}
				}
			} else if (targetRow == 1 && targetCol == 3) {
				if (canMoveDown && canMoveLeft) {
					int dx = cellX[eid] - targetX;
					int dy = targetY - cellY[eid];
					if (dx == dy) {
						chosenDirection = ghostDirections[eid] == 1 ? 2 : 6;
					} else if (dx == 0) {
						chosenDirection = 2;
					} else if (dx == 0) {
						chosenDirection = 6;
					} else if (min(dx, dy) == dy) {
						chosenDirection = 6;
					} else if (ghostDirections[eid] == 5) {
						chosenDirection = 6;
					} else {
						chosenDirection = 2;
					}
				} else if (canMoveDown) {
					chosenDirection = 6;
				} else if (canMoveLeft) {
					chosenDirection = 2;
				}
				if (ghostChaseTimer[eid] == 0) {
					int opposite = oppositeDirection(chosenDirection);
					if (oppositeDirection(ghostDirections[eid]) != opposite) {
						chosenDirection = oppositeDirection(chosenDirection);
					}
				}
			}
		} else if (optionsCount == 3) {
			// Three open sides. Each junction code only ever picks among the three directions used
			// in its branch.
			int junction = junctionType(eid, ghostCage[eid]);
			if (junction == 0) {
				if (ghostDirections[eid] != 6 && ghostDirections[eid] != 1) {
					if (ghostDirections[eid] == 2) {
						// dx is never negative: it is measured toward the target's side.
						int dx = targetCol == 3 ? cellX[eid] - targetX : targetX - cellX[eid];
						int dy = targetRow == 1 ? cellY[eid] - targetY : targetY - cellY[eid];
						if (dx == 0) {
							chosenDirection = 2;
						} else if (dy == 0) {
							chosenDirection = 1;
						} else if (min(dx, dy) == dy) {
							chosenDirection = isClearUp(eid) ? 2 : 1;
						} else {
							chosenDirection = isClearLeft(eid) ? 1 : 2;
						}
						// When bit 8 of ghostCage is set and the player is straight along the row
						// or column, the pick is replaced by the direction toward the player, even
						// if that reverses the ghost.
						if (((ghostCage[eid] & 8) > 0) && cellY[playerIndex] == cellY[eid] && cellX[playerIndex] > cellX[eid]) {
							chosenDirection = 5;
						}
					} else if (ghostDirections[eid] == 5) {
						int dx = targetCol == 3 ? cellX[eid] - targetX : targetX - cellX[eid];
						int dy = targetRow == 1 ? cellY[eid] - targetY : targetY - cellY[eid];
						if (dx == 0) {
							chosenDirection = 5;
						} else if (dy == 0) {
							chosenDirection = 1;
						} else if (min(dx, dy) == dy) {
							chosenDirection = isClearUp(eid) ? 5 : 1;
						} else {
							chosenDirection = isClearRight(eid) ? 1 : 5;
						}
						if (((ghostCage[eid] & 8) > 0) && cellY[playerIndex] == cellY[eid] && cellX[playerIndex] < cellX[eid]) {
							chosenDirection = 2;
						}
					} else {
						// An unexpected heading is reset without picking a move. chosenDirection
						// stays -1, so no move is set on this call.
						ghostDirections[eid] = 1;
					}
				} else {
					// Entering vertically, the ghost turns toward the target's column, left when
					// the target is at or left of it.
					chosenDirection = targetCol == 3 ? 2 : 5;
					if (((ghostCage[eid] & 8) > 0) && ghostDirections[eid] == 6 && cellX[eid] == cellX[playerIndex]
							&& cellY[playerIndex] < cellY[eid]) {
						chosenDirection = 1;
					}
				}
			} else if (junction == 1) {
				if (ghostDirections[eid] != 1 && ghostDirections[eid] != 6) {
					if (ghostDirections[eid] == 2) {
						int dx = targetCol == 3 ? cellX[eid] - targetX : targetX - cellX[eid];
						int dy = targetRow == 1 ? cellY[eid] - targetY : targetY - cellY[eid];
						if (dx == 0) {
							chosenDirection = 2;
						} else if (dy == 0) {
							chosenDirection = 6;
						} else if (min(dx, dy) == dy) {
							chosenDirection = isClearDown(eid) ? 2 : 6;
						} else {
							chosenDirection = isClearLeft(eid) ? 6 : 2;
						}
						if (((ghostCage[eid] & 8) > 0) && cellY[playerIndex] == cellY[eid] && cellX[playerIndex] > cellX[eid]) {
							chosenDirection = 5;
						}
					} else if (ghostDirections[eid] == 5) {
						int dx = targetCol == 3 ? cellX[eid] - targetX : targetX - cellX[eid];
						int dy = targetRow == 1 ? cellY[eid] - targetY : targetY - cellY[eid];
						if (dx == 0) {
							chosenDirection = 5;
						} else if (dy == 0) {
							chosenDirection = 6;
						} else if (min(dx, dy) == dy) {
							chosenDirection = isClearDown(eid) ? 5 : 6;
						} else {
							chosenDirection = isClearRight(eid) ? 6 : 5;
						}
						if (((ghostCage[eid] & 8) > 0) && cellY[playerIndex] == cellY[eid] && cellX[playerIndex] < cellX[eid]) {
							chosenDirection = 2;
						}
					} else {
						// Same reset as in junction 0, here to 6.
						ghostDirections[eid] = 6;
					}
				} else {
					chosenDirection = targetCol == 3 ? 2 : 5;
					if (((ghostCage[eid] & 8) > 0) && ghostDirections[eid] == 1 && cellX[eid] == cellX[playerIndex]
							&& cellY[playerIndex] > cellY[eid]) {
						chosenDirection = 6;
					}
				}
			} else if (junction == 2) {
				if (ghostDirections[eid] == 1) {
					int dx = targetCol == 3 ? cellX[eid] - targetX : targetX - cellX[eid];
					int dy = targetRow == 1 ? cellY[eid] - targetY : targetY - cellY[eid];
					if (dx == 0) {
						chosenDirection = 5;
					} else if (dy == 0) {
						chosenDirection = 1;
					} else if (min(dx, dy) == dy) {
						chosenDirection = isClearUp(eid) ? 5 : 1;
					} else {
						chosenDirection = isClearRight(eid) ? 1 : 5;
					}
					if (((ghostCage[eid] & 8) > 0) && cellX[playerIndex] == cellX[eid] && cellY[playerIndex] > cellY[eid]) {
						chosenDirection = 6;
					}
				} else if (ghostDirections[eid] == 6) {
					int dx = targetCol == 3 ? cellX[eid] - targetX : targetX - cellX[eid];
					int dy = targetRow == 1 ? cellY[eid] - targetY : targetY - cellY[eid];
					if (dx == 0) {
						chosenDirection = 5;
					} else if (dy == 0) {
						chosenDirection = 6;
					} else if (min(dx, dy) == dy) {
						chosenDirection = isClearDown(eid) ? 5 : 6;
					} else {
						chosenDirection = isClearRight(eid) ? 6 : 5;
					}
					if (((ghostCage[eid] & 8) > 0) && cellX[playerIndex] == cellX[eid] && cellY[playerIndex] < cellY[eid]) {
						chosenDirection = 1;
					}
				} else if (ghostDirections[eid] == 2) {
					chosenDirection = targetRow == 1 ? 6 : 1;
					if (((ghostCage[eid] & 8) > 0) && cellY[playerIndex] == cellY[eid] && cellX[playerIndex] > cellX[eid]) {
						chosenDirection = 5;
					}
				} else if (ghostDirections[eid] == 5) {
					chosenDirection = targetRow == 1 ? 6 : 1;
				} else {
					// Same reset, here to 5.
					ghostDirections[eid] = 5;
				}
			} else if (junction == 3) {
				if (ghostDirections[eid] == 1) {
					int dx = targetCol == 3 ? cellX[eid] - targetX : targetX - cellX[eid];
					int dy = targetRow == 1 ? cellY[eid] - targetY : targetY - cellY[eid];
					if (dx == 0) {
						chosenDirection = 2;
					} else if (dy == 0) {
						chosenDirection = 1;
					} else if (min(dx, dy) == dy) {
						chosenDirection = isClearUp(eid) ? 2 : 1;
					} else {
						chosenDirection = isClearLeft(eid) ? 1 : 2;
					}
					if (((ghostCage[eid] & 8) > 0) && cellX[playerIndex] == cellX[eid] && cellY[playerIndex] > cellY[eid]) {
						chosenDirection = 6;
					}
				} else if (ghostDirections[eid] == 6) {
					int dx = targetCol == 3 ? cellX[eid] - targetX : targetX - cellX[eid];
					int dy = targetRow == 1 ? cellY[eid] - targetY : targetY - cellY[eid];
					if (dx == 0) {
						chosenDirection = 2;
					} else if (dy == 0) {
						chosenDirection = 6;
					} else if (min(dx, dy) == dy) {
						chosenDirection = isClearDown(eid) ? 2 : 6;
					} else {
						chosenDirection = isClearLeft(eid) ? 6 : 2;
					}
					if (((ghostCage[eid] & 8) > 0) && cellX[playerIndex] == cellX[eid] && cellY[playerIndex] < cellY[eid]) {
						chosenDirection = 1;
					}
				} else if (ghostDirections[eid] != 5 && ghostDirections[eid] != 2) {
					// Same reset, here to 2.
					ghostDirections[eid] = 2;
				} else {
					chosenDirection = targetRow == 1 ? 6 : 1;
					if (((ghostCage[eid] & 8) > 0) && ghostDirections[eid] == 5 && cellY[playerIndex] == cellY[eid]
							&& cellX[playerIndex] < cellX[eid]) {
						chosenDirection = 2;
					}
				}
			}
		} else if (optionsCount == 2) {
			// Two open sides that are not a straight line, so this is a corner.
			int corner = cornerType(eid, ghostCage[eid]);
			if (corner == 0) {
				if (ghostDirections[eid] == 1) {
					// isClearRight decides between the two exits; the target only matters when the
					// corridor ahead has no side openings.
					if (isClearRight(eid)) {
						chosenDirection = targetY == cellY[eid] ? 5 : 6;
					} else {
						chosenDirection = 5;
					}
					if (((ghostCage[eid] & 8) > 0) && cellX[playerIndex] == cellX[eid] && cellY[playerIndex] > cellY[eid]) {
						chosenDirection = 6;
					}
				} else {
					if (isClearDown(eid)) {
						chosenDirection = targetX == cellX[eid] ? 6 : 5;
					} else {
						chosenDirection = 6;
					}
					if (((ghostCage[eid] & 8) > 0) && cellY[playerIndex] == cellY[eid] && cellX[playerIndex] > cellX[eid]) {
						chosenDirection = 5;
					}
				}
			} else if (corner == 1) {
				if (ghostDirections[eid] == 1) {
					if (isClearLeft(eid)) {
						chosenDirection = targetX == cellX[eid] ? 2 : 6;
					} else {
						chosenDirection = 2;
					}
					if (((ghostCage[eid] & 8) > 0) && cellX[playerIndex] == cellX[eid] && cellY[playerIndex] > cellY[eid]) {
						chosenDirection = 6;
					}
				} else {
					if (isClearDown(eid)) {
						chosenDirection = targetY == cellY[eid] ? 6 : 2;
					} else {
						chosenDirection = 6;
					}
					if (((ghostCage[eid] & 8) > 0) && cellY[playerIndex] == cellY[eid] && cellX[playerIndex] < cellX[eid]) {
						chosenDirection = 2;
					}
				}
			} else if (corner == 2) {
				if (ghostDirections[eid] == 6) {
					if (isClearRight(eid)) {
						chosenDirection = targetX == cellX[eid] ? 5 : 1;
					} else {
						chosenDirection = 5;
					}
					if (((ghostCage[eid] & 8) > 0) && cellX[playerIndex] == cellX[eid] && cellY[playerIndex] < cellY[eid]) {
						chosenDirection = 1;
					}
				} else {
					if (isClearUp(eid)) {
						chosenDirection = targetY == cellY[eid] ? 1 : 5;
					} else {
						chosenDirection = 1;
					}
					if (((ghostCage[eid] & 8) > 0) && cellY[playerIndex] == cellY[eid] && cellX[playerIndex] > cellX[eid]) {
						chosenDirection = 5;
					}
				}
			} else if (corner == 3) {
				if (ghostDirections[eid] == 5) {
					if (isClearUp(eid)) {
						chosenDirection = targetY == cellY[eid] ? 1 : 2;
					} else {
						chosenDirection = 1;
					}
					if (((ghostCage[eid] & 8) > 0) && cellY[playerIndex] == cellY[eid] && cellX[playerIndex] < cellX[eid]) {
						chosenDirection = 2;
					}
				} else {
					if (isClearLeft(eid)) {
						chosenDirection = targetX == cellX[eid] ? 2 : 1;
					} else {
						chosenDirection = 2;
					}
					if (((ghostCage[eid] & 8) > 0) && cellX[playerIndex] == cellX[eid] && cellY[playerIndex] < cellY[eid]) {
						chosenDirection = 1;
					}
				}
			}
		} else if (ghostDirections[eid] == 1) {
			if (canMoveUp) {
				chosenDirection = 1;
			} else if (canMoveDown) {
				chosenDirection = 6;
			} else if (canMoveLeft) {
				chosenDirection = 2;
			} else if (canMoveRight) {
				chosenDirection = 5;
			}
		} else if (ghostDirections[eid] == 6) {
			if (canMoveDown) {
				chosenDirection = 6;
			} else if (canMoveUp) {
				chosenDirection = 1;
			} else if (canMoveLeft) {
				chosenDirection = 2;
			} else if (canMoveRight) {
				chosenDirection = 5;
			}
		} else if (ghostDirections[eid] == 2) {
			if (canMoveLeft) {
				chosenDirection = 2;
			} else if (canMoveRight) {
				chosenDirection = 5;
			} else if (canMoveUp) {
				chosenDirection = 1;
			} else if (canMoveDown) {
				chosenDirection = 6;
			}
		} else if (ghostDirections[eid] == 5) {
			if (canMoveRight) {
				chosenDirection = 5;
			} else if (canMoveLeft) {
				chosenDirection = 2;
			} else if (canMoveUp) {
				chosenDirection = 1;
			} else if (canMoveDown) {
				chosenDirection = 6;
			}
		} else if (canMoveUp) {
			chosenDirection = 1;
		} else if (canMoveDown) {
			chosenDirection = 6;
		} else if (canMoveLeft) {
			chosenDirection = 2;
		} else if (canMoveRight) {
			chosenDirection = 5;
		}
		// -1 means no side was usable or the heading was reset, so the previously set move stands.
		if (chosenDirection != -1) {
			setNextMove(eid, chosenDirection);
		}
	}

	/**
	 * Moves one eye by one 8.8 unit per call. eyeDirections[eye] is a pair: [0] is 0 for up or 1
	 * for down, and [1] is -1 for none, 2 for right or 3 for left.
	 */
	private void updateAnimation(byte eye) {
		// eyeAnimTimer must be positive on entry. Starting from 0, the byte wraps through -1 down
		// to -128, then 127 to 1, and takes 256 calls to reach 0 again.
		if (--eyeAnimTimer[eye] == 0) {
			// Every 10 calls the pair is remapped by the table below. Pairs with -1 map to
			// themselves.
			eyeAnimTimer[eye] = 10;

			if (eyeDirections[eye][0] == 0 && eyeDirections[eye][1] == -1) {
				eyeDirections[eye][0] = 0;
				eyeDirections[eye][1] = -1;
			} else if (eyeDirections[eye][0] == 0 && eyeDirections[eye][1] == 2) {
				eyeDirections[eye][0] = 1;
				eyeDirections[eye][1] = 2;
			} else if (eyeDirections[eye][0] == 0 && eyeDirections[eye][1] == 3) {
				eyeDirections[eye][0] = 1;
				eyeDirections[eye][1] = 3;
			} else if (eyeDirections[eye][0] == 1 && eyeDirections[eye][1] == -1) {
				eyeDirections[eye][0] = 1;
				eyeDirections[eye][1] = -1;
			} else if (eyeDirections[eye][0] == 1 && eyeDirections[eye][1] == 2) {
				eyeDirections[eye][0] = 0;
				eyeDirections[eye][1] = 2;
			} else if (eyeDirections[eye][0] == 1 && eyeDirections[eye][1] == 3) {
				eyeDirections[eye][0] = 0;
				eyeDirections[eye][1] = 2;
			}
		}

		int animSpeed = 0;

		// Move one cell unit (8.8 fixed point) along the current vertical and horizontal direction
		if (eyeDirections[eye][0] == 0 && eyeDirections[eye][1] == -1) {
			eyeAnimY[eye] -= 256;
		}
		if (eyeDirections[eye][0] == 0 && eyeDirections[eye][1] == 2) {
			eyeAnimX[eye] += 256;
			eyeAnimY[eye] -= 256;
		} else if (eyeDirections[eye][0] == 0 && eyeDirections[eye][1] == 3) {
			eyeAnimX[eye] -= 256;
			eyeAnimY[eye] -= 256;
		} else if (eyeDirections[eye][0] == 1 && eyeDirections[eye][1] == -1) {
			eyeAnimY[eye] += 256;
		} else if (eyeDirections[eye][0] == 1 && eyeDirections[eye][1] == 2) {
			eyeAnimX[eye] += 256;
			eyeAnimY[eye] += 256;
		} else if (eyeDirections[eye][0] == 1 && eyeDirections[eye][1] == 3) {
			eyeAnimX[eye] -= 256;
			eyeAnimY[eye] += 256;
		}
	}
	
	/**
	 * True when, scanning right from the ghost along its row up to column 8 or the first
	 * unwalkable cell, no cell has a walkable neighbour above or below. A wall right next to the
	 * ghost also gives true.
	 */
	private boolean isClearRight(byte eye) {
		for (int i = cellX[eye] + 1; i < 9 && isWalkable(i, cellY[eye]); i++) {
			if (isWalkable(i, cellY[eye] + 1) || isWalkable(i, cellY[eye] - 1)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Mirror of isClearRight, scanning left down to column 0.
	 */
	private boolean isClearLeft(byte eye) {
		for (int i = cellX[eye] - 1; i >= 0 && isWalkable(i, cellY[eye]); i--) {
			if (isWalkable(i, cellY[eye] + 1) || isWalkable(i, cellY[eye] - 1)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Same test scanning up the ghost's column down to row 0, checking the cells left and right of
	 * each step.
	 */
	private boolean isClearUp(byte eye) {
		for (int i = cellY[eye] - 1; i >= 0 && isWalkable(cellX[eye], i); i--) {
			if ((isWalkable(cellX[eye] + 1, i) || isWalkable(cellX[eye] - 1, i))) {
				return false;
			}
		}
		return true;
	}

}
