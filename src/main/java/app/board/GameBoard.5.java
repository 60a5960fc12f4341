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
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

/**
 * Draws and animates the board grid in 70 px cells and runs the match, climb, blast and refresh
 * steps on the board model.
 */
public class GameBoard extends Group {
	Board board;
	private float offsetX, offsetY;
	private GameCell[][] gameCells;
	private TileView[][] fruits;
	private TileView[][] effectGrid;
	Group fruitLayer;
	private Group effectLayer;
	Group effectLayer2;
	private Cell firstCell, secondCell;
	private CellGroup matches = new CellGroup();
	private double animSpeed = 3;
	private CellList matchedCells = new CellList();
	private ArrayList<Actor> actors;
	private BoardEvents.BoardListener boardListener = null;
	private int comboCount = 1;
	private boolean comboEnabled = false;
	private BoardState state;
	private int multiplier = 1;
	private boolean cascading = false;
	private boolean autoMoving = false;
	private boolean isRefreshing = false;
	private AudioManager soundPlayer;
	Hashtable<String, ParticleEffect> effectTemplates;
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
			Actor actor1 = this.getSprite(gridX, gridY, true);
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
				effect.setPosition((gridX + 0.5F) * 70.0F, (this.board.height - 1 - gridY + 0.5F) * 70.0F);
				this.effectLayer.addActor(effect);
				effect.stopAnimation();
				this.effectLayer2.addActor(new DelayActor());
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
					if (MathUtils.random(1, 10) == 2) {
						done = true;
						break;
					}
				}
			}
		}

		if (selectedCell != null) {
			Actor actor = this.getSprite(selectedCell.x, selectedCell.y, true);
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
								this.effectLayer2.addActor(tileView);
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
									tileView.addAction(Actions.sequence(Actions.moveTo(gridX * 70.0F, targetY, 0.5F), Actions.run(new Runnable() {
										@Override
										public void run() {
											GameBoard.this.fruitLayer.addActor(tileView);
										}
									})));
									// The displaced fruit takes the climber's position as read
									// now, before the climber's own move starts.
									tileView2.addAction(Actions.moveTo(tileView.getX(), tileView.getY(), 0.5F));
								} else {
									final TileView finalTileView = tileView;
									tileView.addAction(Actions.sequence(Actions.moveTo(tileView.getX(), (this.board.height - 1 - lastY) * 70.0F, 0.4F), Actions.run(new Runnable() {
										@Override
										public void run() {
											GameBoard.this.fruitLayer.addActor(finalTileView);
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
							tileView1.resetIconScale();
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
					Actor targetActor = this.fruits[x][y];
					// The blast cell and fruits already on effectLayer2, which are still
					// animating, are left alone.
					if (targetActor != null && (fruitCell.x != x || fruitCell.y != y) && targetActor.getParent() != this.effectLayer2) {
						float dx = (x + 0.5F) * 70.0F - fromX;
						float dy = (this.board.height - 1 - y + 0.5F) * 70.0F - fromY;
						float distance = (float) Math.sqrt(dx * dx + dy * dy);
						// Push length equals speedFactor, so nearer fruits fly farther: at
						// distance 70 the push is 9800 / 84 ≈ 116.7 px, at 140 about 58.3 px.
						// Distance is never zero, because the blast cell itself is skipped and
						// other cells are at least 70 apart.
						float speedFactor = 9800.0F / (1.2F * distance);
						this.effectLayer2.addActor(this.fruits[x][y]);
						final Actor finalTarget = this.fruits[x][y];
						final Cell finalFruitCell = new Cell(x, y);
						// push the fruit away from the blast, then bring it back to its cell
						finalTarget.addAction(Actions.sequence(Actions.moveBy(dx * speedFactor / distance, dy * speedFactor / distance, 0.3F, Interpolation.exp5Out), Actions.delay(0.15F),
								Actions.moveTo(x * 70.0F, (this.board.height - 1 - y) * 70.0F, 0.3F, Interpolation.exp5In),
								Actions.run(new Runnable() {
									@Override
									public void run() {
										if (finalTarget.hasParent()) {
											if (GameBoard.this.board.getTile(finalFruitCell.x, finalFruitCell.y).isActive()
													&& finalTarget.getParent().equals(GameBoard.this.effectLayer2)) {
												GameBoard.this.attachToNeighbor(finalTarget, finalFruitCell);
											} else {
												GameBoard.this.fruitLayer.addActor(finalTarget);
											}
										}

									}
								})));
					}
				}
			}
		}

		// shake the board
		this.setPosition(this.offsetX - 4.0F, this.offsetY);
		// Eight moves of +8 then -8 px at 0.035 s each, about 0.56 s in all. Starting 4 px left
		// keeps the shake centred, and the end restores the exact offset.
		this.addAction(Actions.sequence(Actions.repeat(8, Actions.sequence(Actions.moveBy(8.0F, 0.0F, 0.035F), Actions.moveBy(-8.0F, 0.0F, 0.035F))), Actions.run(new Runnable() {
			@Override
			public void run() {
				GameBoard.this.setPosition(GameBoard.this.offsetX, GameBoard.this.offsetY);
			}
		})));
	}

	private void collectKey(int gridX, int gridY) {
		this.board.getTile(gridX, gridY);
		Actor keyActor = this.getSprite(gridX, gridY, true);
		if (keyActor != null) {
			this.soundPlayer.getEffect(AudioManager.EffectType.GetKey);
			((TileView) keyActor).onUpdateHook();
		}

		// The blocker flies only while keys collected are still below the goal.
		if (this.boardListener != null && this.board.progress.keysCollected < this.board.progress.keysGoal) {
			Actor blockerImage = ToongPanel.createBlocker();
			// This centres the blocker over the key actor.
			blockerImage.setPosition(keyActor.getX() + keyActor.getWidth() / 2.0F - blockerImage.getWidth() / 2.0F, keyActor.getY() + keyActor.getHeight() / 2.0F - blockerImage.getHeight() / 2.0F);
			blockerImage.setOrigin(1);
			blockerImage.setScale(0.4F);
			this.addActor(blockerImage);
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
					x = MathUtils.random(this.board.viewX, this.board.viewX + this.board.viewSize - 1);
					y = MathUtils.random(this.board.viewY, this.board.viewY + this.board.viewSize - 1);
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
			this.effectLayer2.addActor(spriteImage);
			// This centres the image in its 70 px cell, so a 50 px wide image lands at x * 70 +
			// 10.
			float destX = x * 70.0F + (70.0F - spriteImage.getWidth()) / 2.0F;
			float destY = (this.board.height - 1 - y) * 70.0F + (70.0F - spriteImage.getHeight()) / 2.0F;
			spriteImage.clearActions();
			final int finalX = x;
			final int finalY = y;
			spriteImage.addAction(Actions.sequence(Actions.moveTo(destX, destY, UiFactory.distanceScaled(spriteImage.getX(), spriteImage.getY(), destX, destY)), Actions.alpha(0.0F, 0.15F),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							spriteImage.remove();
							if (GameBoard.this.fruits[finalX][finalY] != null) {
								GameBoard.this.fruits[finalX][finalY].refreshFromTile(GameBoard.this.board.getTile(finalX, finalY));
							}

							// the last image has landed
							if (GameBoard.this.effectLayer2.getChildren().size == 0) {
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
