package app.board;

import app.game.assets.UiFactory;
import java.util.ArrayList;
import java.util.Hashtable;
import app.game.level.Board;
import app.game.level.BoardEvents;
import app.game.level.Cell;
import app.game.level.CellGroup;
import app.game.level.CellList;
import app.game.level.Tile;
import app.game.level.Tile.TileType;
import app.ui.AudioManager;

/**
 * Draws and animates the board grid in 70 px cells and runs the match, climb, blast and refresh
 * steps on the board model.
 */
public class GameBoard extends b4.j_2 {
	Board board;
	private float offsetX, offsetY;
	private GameCell[][] gameCells;
	private TileView[][] fruits;
	private TileView[][] effectGrid;
	b4.j_2 fruitLayer;
	private b4.j_2 effectLayer;
	b4.j_2 effectLayer2;
	private Cell firstCell, secondCell;
	private CellGroup matches = new CellGroup();
	private double animSpeed = 3;
	private CellList matchedCells = new CellList();
	private ArrayList<b4.f_2> actors;
	private BoardEvents.BoardListener boardListener = null;
	private int comboCount = 1;
	private boolean comboEnabled = false;
	private BoardState state;
	private int multiplier = 1;
	private boolean cascading = false;
	private boolean autoMoving = false;
	private boolean isRefreshing = false;
	private AudioManager soundPlayer;
	Hashtable<String, i3.h_2> effectTemplates;
	private double elapsed;

	enum BoardState {
		None,
		Init,
		Wait,
		PrepareWait,
		CheckBoard,
		AfterFall,
		Swap,
		Match,
		Effect,
		Fall,
		MatchFail,
		RefreshBoard,
		RefreshBoardBegin,
		RefreshBoardFinish,
		RefreshFail,
		AutoMove,
		RandomSpecial,
		Finish,
		ExcuteAfterFall,
		MoveFruitClimb,
		StopUserMove,
		Booster,
	}

	private void breakBlocker(int gridX, int gridY) {
		Tile tile = this.board.getTile(gridX, gridY);
		// Only even phases react. Phase 2 becomes 5, so a tile in that phase changes look instead
		// of breaking.
		if (tile.phase % 2 == 0) {
			b4.f_2 actor1 = this.getSprite(gridX, gridY, true);
			if (this.boardListener != null) {
				this.soundPlayer.getEffect(AudioManager.EffectType.KillMummy);
				MouseCharacter iconActor = (MouseCharacter) ((TileView) actor1).findChildByTag("ICON_TAG");
				this.boardListener.onMummyKilled(iconActor.getAltMouseSpine());
			}

			if (tile.phase == 2) {
				tile.phase = 5;
				((TileView) actor1).updateTileContent(tile);
			} else {
				SpineSprite effect = new SpineSprite(this.effectTemplates.get("flipblocker_break"));
				// Cells are 70 px and row 0 is drawn at the top, so y is flipped. With height 9,
				// gridY 0 centres at (9 - 1 - 0 + 0.5) * 70 = 595.
				effect.s0((gridX + 0.5F) * 70.0F, (this.board.height - 1 - gridY + 0.5F) * 70.0F);
				this.effectLayer.M0(effect);
				effect.stopAnimation();
				this.effectLayer2.M0(new DelayActor());
				// The view slot and tile are cleared before the fade, so the board no longer sees
				// the blocker while it fades out.
				this.fruits[gridX][gridY] = null;
				this.board.resetTile(gridX, gridY);
				((TileView) actor1).fadeOutTile();
				if (this.board.isFreeRegion(true) && this.boardListener != null) {
					this.boardListener.onBoardChanged();
				}
			}
		}
	}

	private void showHint() {
		int gridX;
		int maxGridX = this.board.viewX + this.board.viewSize;
		boolean done = false;
		Cell selectedCell = null;

		for (gridX = this.board.viewX; gridX < maxGridX; ++gridX) {
			if (done) {
				break;
			}

			int gridY;
			int maxGridY = this.board.viewY + this.board.viewSize;

			for (gridY = this.board.viewY; gridY < maxGridY; ++gridY) {
				Tile tile = this.board.getTile(gridX, gridY);
				if (Tile.isOrdinary(tile.getType()) && !tile.covered && !tile.flagged && !tile.pendingSpecial) {
					selectedCell = new Cell(gridX, gridY);
					// selectedCell keeps the last eligible cell scanned, unless the random draw
					// ends the scan early on the current one.
					if (w3.g_2.n(1, 10) == 2) {
						done = true;
						break;
					}
				}
			}
		}

		if (selectedCell != null) {
			b4.f_2 actor = this.getSprite(selectedCell.x, selectedCell.y, true);
			if (actor instanceof TileView) {
				((TileView) actor).triggerIconAction();
			}
		}
	}

	private int climbMonkeys() {
		int ret = 0;
		// With no monkey goal nothing climbs, and this returns 0.
		if (this.board.progress.monkeyGoal == 0) {
			return 0;
		} else {
			int gridX;
			int maxGridX = this.board.viewX + this.board.viewSize;

			for (gridX = this.board.viewX; gridX < maxGridX; ++gridX) {
				int gridY;
				int maxGridY = this.board.viewY + this.board.viewSize;
				// lastY is the previous non-hole row in this column; firstRow stays true until the
				// first non-hole row is seen.
				int lastY = 0;
				boolean firstRow = true;

				for (gridY = this.board.viewY; gridY < maxGridY; ++gridY) {
					if (!this.board.getTile(gridX, gridY).isType(TileType.Hole)) {
						Tile tile = this.board.getTile(gridX, gridY);
						if (tile.pendingSpecial && tile.special) {
							tile.special = false;
							final TileView tileView = this.fruits[gridX][gridY];
							if (firstRow) {
								// in the first playable row the fruit leaves the board
								this.board.resetTile(gridX, gridY);
								this.fruits[gridX][gridY] = null;
								if (this.boardListener != null) {
									this.soundPlayer.getEffect(AudioManager.EffectType.MonkeyClimbTop);
									this.boardListener.onFruitLeft(tileView);
								}
								if (this.board.isFreeRegion(true) && this.boardListener != null) {
									this.boardListener.onBoardChanged();
								}
								// 2 means a fruit left the board. It beats 1, which is only set
								// while ret is still 0.
								ret = 2;
							} else if (!this.board.getTile(gridX, lastY).covered) {
								// climb one playable row up, swapping with whatever is there
								this.effectLayer2.M0(tileView);
								TileView tileView2 = this.fruits[gridX][lastY];
								this.fruits[gridX][gridY] = tileView2;
								this.fruits[gridX][lastY] = tileView;
								if (ret == 0) {
									ret = 1;
								}
								this.board.linkTiles(gridX, gridY, gridX, lastY);
								this.soundPlayer.getEffect(AudioManager.EffectType.MonkeyClimbTop);
								if (tileView2 != null) {
									float targetY = (this.board.height - 1 - lastY) * 70.0F;
									((MonkeySpineActor) tileView.findChildByTag("ICON_TAG")).onExit();
									tileView.l(c4.b0_2.F(c4.b0_2.m(gridX * 70.0F, targetY, 0.5F), c4.b0_2.x(new Runnable() {
										@Override
										public void run() {
											GameBoard.this.fruitLayer.M0(tileView);
										}
									})));
									// The displaced fruit takes the climber's position as read
									// now, before the climber's own move starts.
									tileView2.l(c4.b0_2.m(tileView.M(), tileView.O(), 0.5F));
								} else {
									final TileView finalTileView = tileView;
									tileView.l(c4.b0_2.F(c4.b0_2.m(tileView.M(), (this.board.height - 1 - lastY) * 70.0F, 0.4F), c4.b0_2.x(new Runnable() {
										@Override
										public void run() {
											GameBoard.this.fruitLayer.M0(finalTileView);
										}
									})));
								}
							}
						}

						// These update for every non-hole row, special or not, so lastY is always
						// the nearest playable row above; holes are skipped, so a climber jumps
						// over them.
						firstRow = false;
						lastY = gridY;
					}
				}
			}

			return ret;
		}
	}

	private void matchJewels() {
		this.board.beginMatch();
		this.soundPlayer.getEffect(AudioManager.EffectType.MatchJewels);
		int groupCount = this.matches.size();

		for (int i = 0; i < groupCount; ++i) {
			CellList cellList = this.matches.get(i);
			int listSize = cellList.size();
			if (listSize > 2) {
				this.linkSuperChain(cellList);
			}

			this.spreadStretch(cellList, false);
			Cell cellA;
			Cell cellB;
			// A two-cell list is the swapped pair itself; firstCell.x of -1 means no swap took
			// place.
			if (listSize == 2) {
				// two cells: the swapped pair of specials
				if (this.firstCell.x != -1 && this.secondCell.x != -1
						&& this.board.getTile(this.firstCell.x, this.firstCell.y) != null && this.board.getTile(this.secondCell.x, this.secondCell.y) != null) {
					TileType swapType = this.board.getTile(this.firstCell.x, this.firstCell.y).getType();
					TileType matchType = this.board.getTile(this.secondCell.x, this.secondCell.y).getType();
					if (swapType != TileType.icon_special && matchType != TileType.icon_special) {
						int swapVariant = this.board.getTile(this.firstCell.x, this.firstCell.y).variant;
						int matchVariant = this.board.getTile(this.secondCell.x, this.secondCell.y).variant;
						// The original variants are saved above before both are reset to 1, and
						// the combo chosen below depends on those saved values.
						this.board.getTile(this.firstCell.x, this.firstCell.y).variant = 1;
						this.board.getTile(this.secondCell.x, this.secondCell.y).variant = 1;
						this.processCell(this.secondCell.x, this.secondCell.y, false, false, 400, true, true);
						TileView tileView1 = this.fruits[this.firstCell.x][this.firstCell.y];
						if (tileView1 != null) {
							tileView1.resetIcon();
						}
						// Any variant 7 in the pair leads to bug flies; other pairings choose
						// thunder with rocket, explosion or bomb.
						if (swapVariant != 7 && matchVariant != 7) {
							if (swapVariant < 4 && matchVariant < 4) {
								this.placeThunderEffect(this.secondCell.x, this.secondCell.y, matchType);
								this.placeRocketEffect(this.secondCell.x, this.secondCell.y, matchType);
							} else if (swapVariant >= 4 && matchVariant >= 4) {
								this.playSwapExplosion(this.secondCell);
							} else if (swapVariant != 3 && matchVariant != 3) {
								if (swapVariant == 2 || matchVariant == 2) {
									this.processCell(this.firstCell.x, this.firstCell.y, false, false, 50, true, true);
									cellA = this.getSwapOrigin();
									this.placeBombEffect(cellA.x, cellA.y, matchType, true);
								}
							} else {
								this.processCell(this.firstCell.x, this.firstCell.y, false, false, 50, true, true);
								cellA = this.getSwapOrigin();
								this.placeBombEffect(cellA.x, cellA.y, matchType, true);
							}
						} else {
							this.processCell(this.firstCell.x, this.firstCell.y, false, false, 50, true, true);
							this.processCell(this.secondCell.x, this.secondCell.y, false, false, 50, true, true);
							if (swapVariant == matchVariant) {
								this.launchBugFly(this.secondCell.x, this.secondCell.y, matchType, 1, matchType);
								this.launchBugFly(this.firstCell.x, this.firstCell.y, swapType, 1, swapType);
							} else if (swapVariant != 2 && matchVariant != 2) {
								if (swapVariant != 3 && matchVariant != 3) {
									if (swapVariant >= 4 || matchVariant >= 4) {
										this.launchBugFly(this.secondCell.x, this.secondCell.y, swapVariant == 7 ? swapType : matchType, 4, swapVariant == 7 ? matchType : swapType);
									}
								} else {
									this.launchBugFly(this.secondCell.x, this.secondCell.y, swapVariant == 3 ? matchType : swapType, 3, swapVariant == 3 ? matchType : swapType);
								}
							} else {
								this.launchBugFly(this.secondCell.x, this.secondCell.y, swapVariant == 2 ? matchType : swapType, 2, swapVariant == 2 ? matchType : swapType);
							}
						}
					} else if (swapType == TileType.icon_special) {
						this.activateSwapEffect(this.firstCell, this.secondCell);
					} else {
						this.activateSwapEffect(this.secondCell, this.firstCell);
					}
				}
			} else {
				// Default place of the new special is the middle cell, so index 2 for five cells.
				int centerIndex = cellList.size() / 2;
				TileType matchType = this.board.getTile(cellList.get(0).x, cellList.get(0).y).getType();
				int score;
				if (listSize >= 4) {
					// prefer a swapped cell, else a revealed one, as the place of the new special
					for (int j = 0; j < listSize; ++j) {
						cellA = cellList.get(j);
						Tile tile = this.board.getTile(cellA.x, cellA.y);
						if ((cellA.isNear(this.firstCell) || cellA.isNear(this.secondCell) || tile.revealed && this.firstCell.x == -1) && !tile.covered && !tile.pendingSpecial) {
							centerIndex = j;
							break;
						}
					}

					Cell coveredCell = cellList.get(centerIndex);
					if (this.board.getTile(coveredCell.x, coveredCell.y).pendingSpecial) {
						for (int j = 0; j < listSize; ++j) {
							cellA = cellList.get(j);
							if (!this.board.getTile(cellA.x, cellA.y).pendingSpecial) {
								centerIndex = j;
								break;
							}
						}
					}

					cellB = cellList.get(centerIndex);
					Tile coveredTile = this.board.getTile(cellB.x, cellB.y);
					// centerIndex -1 means no special is made here, so every cell of the list is
					// processed below.
					if (coveredTile.pendingSpecial && cellList.kind() != -1) {
						centerIndex = -1;
					}

					// Read the variant before the special created below overwrites it; the effect
					// of the special that was there still fires further down.
					int coveredVariant = coveredTile.variant;
					score = 100;
					// Score per kind: 6 makes icon_special for 200, 4 or 5 give 150, other kinds
					// above 1 give 100, and three-cell lists give 50. With combo 2, kind 4 and
					// multiplier 1, the popup shows 300.
					if (cellList.kind() > 1) {
						if (centerIndex >= 0) {
							if (cellList.kind() == 6) {
								score = 200;
								// A coin on the chosen cell is collected before the tile turns
								// into a special.
								if (coveredTile.flagged && this.boardListener != null) {
									this.soundPlayer.getEffect(AudioManager.EffectType.GetCoin);
									this.boardListener.onCoinCollected(this.getSprite(cellB.x, cellB.y, true));
									coveredTile.flagged = false;
									if (this.board.progress.coinGoal > 0 && this.board.isFreeRegion(true) && this.boardListener != null) {
										this.boardListener.onBoardChanged();
									}
								}

								coveredTile.initialize(TileType.icon_special);
							} else {
								coveredTile.variant = cellList.kind();
								if (cellList.kind() == 4 || cellList.kind() == 5) {
									score = 150;
								}

								if (coveredTile.flagged && this.boardListener != null) {
									this.soundPlayer.getEffect(AudioManager.EffectType.GetCoin);
									this.boardListener.onCoinCollected(this.getSprite(cellB.x, cellB.y, true));
									coveredTile.flagged = false;
									if (this.board.progress.coinGoal > 0 && this.board.isFreeRegion(true) && this.boardListener != null) {
										this.boardListener.onBoardChanged();
									}
								}
							}

							this.mergeIntoSpecial(cellList, centerIndex);
						}
					} else {
						for (int j = 0; j < cellList.size(); ++j) {
							this.processCell(cellList.get(j).x, cellList.get(j).y, false, true, 0, true, true);
						}
					}

					// The old special on that cell goes off, and frozen marks the new one.
					if (coveredVariant > 1 && cellList.kind() > 0) {
						if (coveredVariant == 2) {
							this.placeThunderEffect(cellB.x, cellB.y, matchType);
						} else if (coveredVariant == 3) {
							this.placeRocketEffect(cellB.x, cellB.y, matchType);
						} else if (coveredVariant == 4 || coveredVariant == 5) {
							this.playMatchExplosion(cellB);
						} else if (coveredVariant == 7) {
							this.launchBugFly(cellB.x, cellB.y, matchType, 1, matchType);
						}

						coveredTile.frozen = true;
					}
				} else {
					score = 50;
				}

				this.addScorePopup(this.comboCount * score * this.multiplier, cellList.get(centerIndex).x, cellList.get(centerIndex).y, matchType);
				if (listSize == 3 || centerIndex == -1) {
					for (int j = 0; j < listSize; ++j) {
						Cell cellToProcess = cellList.get(j);
						this.processCell(cellToProcess.x, cellToProcess.y, false, true, 0, true, true);
					}
				}
			}
		}
	}

	private void launchFruits(Cell fruitCell) {
		float fromX = (fruitCell.x + 0.5F) * 70.0F;
		float fromY = (this.board.height - 1 - fruitCell.y + 0.5F) * 70.0F;
		int minX = this.board.viewX;
		int maxX = minX + this.board.viewSize - 1;
		int minY = this.board.viewY;
		int maxY = minY + this.board.viewSize - 1;

		for (int x = minX; x <= maxX; ++x) {
			for (int y = minY; y <= maxY; ++y) {
				if (this.board.isInView(x, y)) {
					b4.f_2 targetActor = this.fruits[x][y];
					// The blast cell and fruits already on effectLayer2, which are still
					// animating, are left alone.
					if (targetActor != null && (fruitCell.x != x || fruitCell.y != y) && targetActor.E() != this.effectLayer2) {
						float dx = (x + 0.5F) * 70.0F - fromX;
						float dy = (this.board.height - 1 - y + 0.5F) * 70.0F - fromY;
						float distance = (float) Math.sqrt(dx * dx + dy * dy);
						// Push length equals speedFactor, so nearer fruits fly farther: at
						// distance 70 the push is 9800 / 84 ≈ 116.7 px, at 140 about 58.3 px.
						// Distance is never zero, because the blast cell itself is skipped and
						// other cells are at least 70 apart.
						float speedFactor = 9800.0F / (1.2F * distance);
						this.effectLayer2.M0(this.fruits[x][y]);
						final b4.f_2 finalTarget = this.fruits[x][y];
						final Cell finalFruitCell = new Cell(x, y);
						// push the fruit away from the blast, then bring it back to its cell
						finalTarget.l(c4.b0_2.H(c4.b0_2.k(dx * speedFactor / distance, dy * speedFactor / distance, 0.3F, w3.f_2.F), c4.b0_2.e(0.15F),
								c4.b0_2.n(x * 70.0F, (this.board.height - 1 - y) * 70.0F, 0.3F, w3.f_2.E),
								c4.b0_2.x(new Runnable() {
									@Override
									public void run() {
										if (finalTarget.R()) {
											if (GameBoard.this.board.getTile(finalFruitCell.x, finalFruitCell.y).isActive()
													&& finalTarget.E().equals(GameBoard.this.effectLayer2)) {
												GameBoard.this.attachToNeighbor(finalTarget, finalFruitCell);
											} else {
												GameBoard.this.fruitLayer.M0(finalTarget);
											}
										}

									}
								})));
					}
				}
			}
		}

		// shake the board
		this.s0(this.offsetX - 4.0F, this.offsetY);
		// Eight moves of +8 then -8 px at 0.035 s each, about 0.56 s in all. Starting 4 px left
		// keeps the shake centred, and the end restores the exact offset.
		this.l(c4.b0_2.F(c4.b0_2.s(8, c4.b0_2.F(c4.b0_2.j(8.0F, 0.0F, 0.035F), c4.b0_2.j(-8.0F, 0.0F, 0.035F))), c4.b0_2.x(new Runnable() {
			@Override
			public void run() {
				GameBoard.this.s0(GameBoard.this.offsetX, GameBoard.this.offsetY);
			}
		})));
	}

	private void collectKey(int gridX, int gridY) {
		this.board.getTile(gridX, gridY);
		b4.f_2 keyActor = this.getSprite(gridX, gridY, true);
		if (keyActor != null) {
			this.soundPlayer.getEffect(AudioManager.EffectType.GetKey);
			((TileView) keyActor).onUpdateHook();
		}

		// The blocker flies only while keys collected are still below the goal.
		if (this.boardListener != null && this.board.progress.keysCollected < this.board.progress.keysGoal) {
			b4.f_2 blockerImage = ToongPanel.createBlocker();
			// This centres the blocker over the key actor.
			blockerImage.s0(keyActor.M() + keyActor.L() / 2.0F - blockerImage.L() / 2.0F, keyActor.O() + keyActor.A() / 2.0F - blockerImage.A() / 2.0F);
			blockerImage.q0(1);
			blockerImage.v0(0.4F);
			this.M0(blockerImage);
			this.boardListener.onKeyFly(blockerImage);
		}
	}

	private void refreshBoard() {
		for (int i = 0; i < this.actors.size(); ++i) {
			int x;
			int y;
			// While refreshing, the first finished.size() images return to the finished cells; the
			// rest, or all when not refreshing, go to random cells.
			if (!this.isRefreshing || i >= this.board.finished.size()) {
				Tile tile;
				// This retries until it finds an ordinary, unlevelled, unnumbered cell in view
				// that is not finished, and it never ends if no such cell exists.
				while (true) {
					x = w3.g_2.n(this.board.viewX, this.board.viewX + this.board.viewSize - 1);
					y = w3.g_2.n(this.board.viewY, this.board.viewY + this.board.viewSize - 1);
					tile = this.board.getTile(x, y);
					if (Tile.isOrdinary(tile.getType()) && tile.verticalLevel <= 0 && tile.horizontalLevel <= 0 && tile.number <= 0
							&& !this.board.finished.containsCell(new Cell(x, y))) {
						break;
					}
				}

				this.board.setRandomObstacle(x, y);
			} else {
				x = this.board.finished.get(i).x;
				y = this.board.finished.get(i).y;
				this.board.applyLevelCell(x, y);
			}

			final SpriteImage spriteImage = (SpriteImage) this.actors.get(i);
			this.effectLayer2.M0(spriteImage);
			// This centres the image in its 70 px cell, so a 50 px wide image lands at x * 70 +
			// 10.
			float destX = x * 70.0F + (70.0F - spriteImage.L()) / 2.0F;
			float destY = (this.board.height - 1 - y) * 70.0F + (70.0F - spriteImage.A()) / 2.0F;
			spriteImage.p();
			final int finalX = x;
			final int finalY = y;
			spriteImage.l(c4.b0_2.G(c4.b0_2.m(destX, destY, UiFactory.distanceScaled(spriteImage.M(), spriteImage.O(), destX, destY)), c4.b0_2.c(0.0F, 0.15F),
					c4.b0_2.x(new Runnable() {
						@Override
						public void run() {
							spriteImage.d0();
							if (GameBoard.this.fruits[finalX][finalY] != null) {
								GameBoard.this.fruits[finalX][finalY].refreshFromTile(GameBoard.this.board.getTile(finalX, finalY));
							}

							// the last image has landed
							if (GameBoard.this.effectLayer2.Z0().b == 0) {
								// Only the image that empties effectLayer2 sets the state:
								// RefreshBoard again when no chain exists, otherwise PrepareWait.
								if (GameBoard.this.board.findAllChains().isEmpty()) {
									GameBoard.this.state = BoardState.RefreshBoard;
								} else {
									GameBoard.this.state = BoardState.PrepareWait;
								}
							}

						}
					})));
		}

		// The list is emptied at once; each animation keeps its own final reference to its image.
		this.actors.clear();
	}

}
