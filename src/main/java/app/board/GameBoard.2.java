package app.board;

import app.game.assets.Assets;
import app.ui.AudioManager;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import app.game.level.Board;
import app.game.level.BoardEvents;
import app.game.level.Cell;
import app.game.level.CellGroup;
import app.game.level.CellList;
import app.game.level.Tile;
import spine.SpineEffect;
import java.util.Hashtable;

/**
 * Board view that turns hits on cells into tile, obstacle and overlay updates, effects and
 * listener callbacks. A cell is 70 px square, and screen rows are flipped against board rows by
 * (board.height - 1 - y).
 */
public class GameBoard extends Group {
    Board board;
    private GameCell[][] overlays;
    private TileView[][] tiles;
    private Group effectLayer;
    Group effectLayer2;
    private CellGroup matches = new CellGroup();
    private CellList cellList = new CellList();
    private BoardEvents.BoardListener boardListener = null;
    /**
     * Both start at 1, so a plain hit scores 30. For example, combo 3 with multiplier 2 scores
     * 180.
     */
    private int comboCount = 1;
    private int multiplier = 1;
    private boolean busy = false;
    private int boosterCount = 0;
    private int animationStep = 0;
    /**
     * dirX and dirY are read together by index, giving the offsets (0,1), (-1,0), (0,-1) and (1,0)
     * to the four side neighbours.
     */
    private int[] dirX = {0, -1, 0, 1};
    private int[] dirY = {1, 0, -1, 0};
    private AudioManager soundPlayer;
    Hashtable<String, ParticleEffect> effectTemplates;

    /**
     * Takes one layer off the tile at (posX, posY), using newType as the colour of the hit. px and
     * py name the cell that was actually hit, and only fish shapes read them. A tile with value 0
     * or less is left alone.
     */
    private void breakCell(Tile.TileType newType, int posX, int posY, boolean ignore_pin, int px, int py) {
        Tile tileInfo = board.getTile(posX, posY);
        if (tileInfo.value <= 0) return;
        // A pinned tile was already hit in this pass. It is skipped unless ignore_pin is set or
        // the tile is a locker.
        if (!ignore_pin && tileInfo.pinned && !tileInfo.isLocker()) return;
        // ColorLocker and BigSLocker only take hits whose type is still in subTypes. Each type is
        // removed once it lands, so the same colour cannot count twice.
        if ((!tileInfo.isType(Tile.TileType.ColorLocker) && !tileInfo.isType(Tile.TileType.BigSLocker)) || tileInfo.subTypes.contains(newType)) {
            // SLocker only breaks for sqEmpty or for its linkedType.
            if (!tileInfo.isType(Tile.TileType.SLocker)
                    || newType == Tile.TileType.sqEmpty
                    || tileInfo.linkedType == newType
            ) {
                if (!tileInfo.isLocker()) {
                    addScorePopup(comboCount * 30 * multiplier, posX, posY, Tile.TileType.icon_special);
                }
                // Pinning here stops a second hit on this tile in the same pass. Multi-hit types
                // set pinned back to false below so further neighbours can still reach them.
                tileInfo.pinned = true;
                Actor sprite = getSprite(posX, posY, true);
                // The value is lowered before the type branches, so a "value == 0" check inside
                // them means this hit was the last one.
                tileInfo.value -= 1;
                if (tileInfo.isType(Tile.TileType.blocker)) {
                    soundPlayer.getEffect(AudioManager.EffectType.BreakRockBackplane);
                    SpineSprite spriteE = new SpineSprite(effectTemplates.get("blocker_break"));
                    // Centres the effect on the cell. For example, with board.height 9 and posY 0,
                    // y is (8 + 0.5) * 70 = 595.
                    spriteE.setPosition((posX + 0.5f) * 70, ((board.height - 1 - posY) + 0.5f) * 70);
                    effectLayer.addActor(spriteE);
                    spriteE.stopAnimation();
                    effectLayer2.addActor(new DelayActor());
                    if (boardListener != null) {
                        boardListener.onBlockerBroken(sprite);
                    }
                } else if (tileInfo.isType(Tile.TileType.Box)) {
                    soundPlayer.getEffect(AudioManager.EffectType.BreakPottery);
                    SpineSprite spriteE = new SpineSprite(effectTemplates.get("Box_break"));
                    spriteE.setPosition((posX + 0.5f) * 70, ((board.height - 1 - posY) + 0.5f) * 70);
                    effectLayer.addActor(spriteE);
                    spriteE.stopAnimation();
                    effectLayer2.addActor(new DelayActor());
                    if (boardListener != null) {
                        boardListener.onBoxBroken(sprite);
                    }
                } else if (tileInfo.isType(Tile.TileType.BigLocker)) {
                    tileInfo.pinned = false;
                    if (boardListener != null) {
                        soundPlayer.getEffect(AudioManager.EffectType.CollectTomato);
                        TomatoFence fence = ((TomatoFence) ((TileView) sprite).findChildByTag("ICON_TAG"));
                        boardListener.onTomatoCollected(fence.harvestTomato());
                        if (tileInfo.value == 0) {
                            SpineSprite spriteE = new SpineSprite(effectTemplates.get("bigblocker_break"));
                            // This is the top-left corner of the 2x2 block cleared from posY and
                            // posY - 1. For example, with height 9 and posY 1 the block covers
                            // screen rows 7 and 8, so y = 9 * 70 = 630.
                            spriteE.setPosition((posX) * 70, ((board.height - 1 - posY) + 2) * 70);
                            effectLayer.addActor(spriteE);
                            spriteE.stopAnimation();
                            effectLayer2.addActor(new DelayActor());
                        }
                    }
                } else if (tileInfo.isType(Tile.TileType.ToxicBlockerSpecial)) {
                    soundPlayer.getEffect(AudioManager.EffectType.BreakToxic);
                    effectLayer2.addActor(new DelayActor());
                    boosterCount++;
                    if (boardListener != null) {
                        boardListener.onToxicBroken(sprite);
                    }
                } else if (tileInfo.isType(Tile.TileType.Skeleton)) {
                    tileInfo.pinned = false;
                    if (boardListener != null) {
                        soundPlayer.getEffect(AudioManager.EffectType.KillMummy);
                        SkeletonHeart skeleton = ((SkeletonHeart) ((TileView) sprite).findChildByTag("ICON_TAG"));
                        boardListener.onSkeletonHit(skeleton.dripBlood());
                        animationStep++;
                        if (tileInfo.value == 0) {
                            soundPlayer.getEffect(AudioManager.EffectType.SkeletonDie);
                        }
                    }
                } else if (tileInfo.isType(Tile.TileType.Pyramid)) {
                    soundPlayer.getEffect(AudioManager.EffectType.BuildPyramid);
                    if (boardListener != null) {
                        boardListener.onPyramidBuilt(sprite);
                        if (tileInfo.value == 0) {
                            soundPlayer.getEffect(AudioManager.EffectType.BuildPyramidFinish);
                        }
                    }
                } else if (tileInfo.isType(Tile.TileType.BigPyramid)) {
                    soundPlayer.getEffect(AudioManager.EffectType.BuildBigPyramid);
                    BigPyramid bigPyramid = ((BigPyramid) ((TileView) sprite).findChildByTag("ICON_TAG"));
                    bigPyramid.advanceWindow();
                    if (boardListener != null) {
                        boardListener.onBigPyramidBuilt(sprite);
                        if (tileInfo.value == 0) {
                            soundPlayer.getEffect(AudioManager.EffectType.BuildBigPyramidFinish);
                        }
                    }
                } else if (tileInfo.isType(Tile.TileType.ColorLocker)) {
                    tileInfo.pinned = false;
                    // Drops the colour before the icon is updated, so the next hit needs a
                    // different colour.
                    tileInfo.subTypes.remove(newType);
                    BlockerGroup chest = ((BlockerGroup) ((TileView) sprite).findChildByTag("ICON_TAG"));
                    if (boardListener != null) {
                        soundPlayer.getEffect(AudioManager.EffectType.GetGold);
                        boardListener.onGoldCollected(chest.removeBlocker(newType));
                        if (tileInfo.value == 0) {
                            SpineSprite spriteE = new SpineSprite(effectTemplates.get("bigblocker_break"));
                            spriteE.setPosition((posX) * 70, ((board.height - 1 - posY) + 2) * 70);
                            effectLayer.addActor(spriteE);
                            spriteE.stopAnimation();
                            chest.playMagicRingFlyOut();
                            effectLayer2.addActor(new DelayActor());
                        }
                    }
                } else if (tileInfo.isType(Tile.TileType.Boat)) {
                    tileInfo.pinned = false;
                    if (boardListener != null) {
                        soundPlayer.getEffect(AudioManager.EffectType.BoatRockCollect);
                        final CowPanel cow = (CowPanel) ((TileView) sprite).findChildByTag("ICON_TAG");
                        boardListener.onBoatRockCollected(cow.updateLevel(tileInfo));
                        if (tileInfo.value == 0) {
                            effectLayer2.addActor(new DelayActor(0.5f));
                            // slide the boat out past the right edge of the board, then drop it
                            final float delta = getWidth() + 70 * 2 - sprite.getX();
                            sprite.addAction(Actions.sequence(
                                    Actions.moveBy(delta, 0, 0.23f * delta / (70)),
                                    Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            sprite.remove();
                                        }
                                    })));
                            // addActor takes the sprite out of its current parent. The boat then
                            // keeps moving on the effect layer after its cells are cleared below.
                            effectLayer.addActor(sprite);
                            soundPlayer.getEffect(AudioManager.EffectType.BoatRockGoHome);
                        }
                    }
                } else if (tileInfo.isType(Tile.TileType.SLocker)) {
                    soundPlayer.getEffect(AudioManager.EffectType.CageFruitCollect);
                    SpineSprite spriteE = new SpineSprite(effectTemplates.get("blocker_break"));
                    spriteE.setPosition((posX + 0.5f) * 70, ((board.height - 1 - posY) + 0.5f) * 70);
                    effectLayer.addActor(spriteE);
                    spriteE.stopAnimation();
                    effectLayer2.addActor(new DelayActor());

                    if (boardListener != null) {
                        boardListener.onCageFruitCollected(sprite);
                    }

                } else if (tileInfo.isType(Tile.TileType.BigSLocker)) {
                    tileInfo.pinned = false;
                    tileInfo.subTypes.remove(newType);
                    final LockerPanel trayIcon = ((LockerPanel) ((TileView) sprite).findChildByTag("ICON_TAG"));
                    if (boardListener != null) {

                        soundPlayer.getEffect(AudioManager.EffectType.GetFruitFromTray);
                        boardListener.onTrayFruitCollected(trayIcon.removeItem(newType));
                        if (tileInfo.value == 0) {
                            soundPlayer.getEffect(AudioManager.EffectType.TrayFruitCollect);

                            trayIcon.closeLocker();
                            effectLayer2.addActor(new DelayActor());
                        }
                    }
                } else if (tileInfo.isFish()) {
                    tileInfo.pinned = false;
                    if (boardListener != null) {
                        soundPlayer.getEffect(AudioManager.EffectType.BoatRockCollect);
                        final BoatPanel boat = (BoatPanel) ((TileView) sprite).findChildByTag("ICON_TAG");
                        // This is the hit offset from the shape anchor, with x growing right and y
                        // flipped. For example, anchor (2,5) hit at (3,4) gives (1,1).
                        boardListener.onFishCollected(boat.addFishAt(tileInfo, px - posX, posY - py));
                        if (tileInfo.value == 0) {
                            final int rw = 70;
                            effectLayer2.addActor(new DelayActor(0.5f));
                            final Cell shape = tileInfo.getShape();
                            // Plays one break animation per cell of the shape, with shape.y rows
                            // and shape.x columns.
                            for (int i = 0; i < shape.y; ++i) {
                                for (int j = 0; j < shape.x; ++j) {
                                    Actor dis = new AnimationActor(Assets.getInstance().getRegions("boat_dis"), 0.1f, 1);
                                    dis.setPosition(sprite.getX() + j * rw + 70 - dis.getWidth() / 2f, i * rw + sprite.getY() - 20);
                                    effectLayer.addActor(dis);
                                }
                            }
                            final float delta = getWidth() + 70 * 2 - sprite.getX();
                            sprite.addAction(Actions.sequence(
                                    Actions.moveBy(delta, 0, 0.2f * delta / (70)),
                                    Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            sprite.remove();
                                        }
                                    })));
                            effectLayer.addActor(sprite);
                            soundPlayer.getEffect(AudioManager.EffectType.BoatRockGoHome);
                        }
                    }
                }
                // Without a TileView the tile is neither cleared nor checked for a cleared board,
                // even when value reached 0.
                if (!(sprite instanceof TileView)) return;
                TileView sp = (TileView) sprite;
                if (tileInfo.value == 0) {
                    // A finished pyramid stays on the board as PyramidOn instead of being cleared.
                    if (tileInfo.isType(Tile.TileType.Pyramid)
                            || tileInfo.isType(Tile.TileType.BigPyramid)) {
                        sp.updateTileContent(tileInfo);
                        tileInfo.initialize(Tile.TileType.PyramidOn);
                    } else {
                        // The type is saved before the cells are reset, so the fade check below
                        // uses the type that was broken.
                        final Tile.TileType type = tileInfo.getType();
                        if ((tileInfo.isType(Tile.TileType.BigLocker))
                                || tileInfo.isType(Tile.TileType.Skeleton)
                                || tileInfo.isType(Tile.TileType.ColorLocker)
                                || tileInfo.isType(Tile.TileType.BigSLocker)
                        ) {
                            if (tileInfo.isType(Tile.TileType.Skeleton)) {
                                // The Skeleton view moves to effectLayer2 before its cells are
                                // cleared, so it stays on screen.
                                effectLayer2.addActor(sp);
                            }
                            // These types occupy 2x2 cells counted from this anchor, and the boat
                            // occupies 2x1.
                            clearArea(posX, posY, 2, 2);
                        } else if (tileInfo.isType(Tile.TileType.Boat)) {
                            clearArea(posX, posY, 2, 1);
                        } else if (tileInfo.isFish()) {
                            final Cell shape = tileInfo.getShape();
                            clearArea(posX, posY, shape.x, shape.y);
                        } else {
                            tiles[posX][posY] = null;
                            board.resetTile(posX, posY);
                        }
                        // The listed types leave by their own animation (fly-out, slide, effect
                        // layer), so only the others fade. The fish check depends on Fish12 to
                        // Fish33 having consecutive codes.
                        if (!(
                            type == Tile.TileType.Skeleton
                            || type == Tile.TileType.Boat
                            || type == Tile.TileType.ColorLocker
                            || type == Tile.TileType.SLocker
                            || type == Tile.TileType.BigLocker
                            || type == Tile.TileType.BigSLocker
                            || (type.getCode() >= Tile.TileType.Fish12.getCode() && type.getCode() <= Tile.TileType.Fish33.getCode())
                            || type == Tile.TileType.ToxicBlockerSpecial
                        )) {
                            sp.fadeOutTile();
                        }
                    }
                    if (board.isFreeRegion(true)) {
                        if (boardListener != null) {
                            boardListener.onBoardCleared();
                        }
                    }
                } else if (!tileInfo.isLocker()) {
                    sp.updateTileContent(tileInfo);
                }
            }
        }
    }

    /**
     * Removes one layer of Soil, FindKey or RockBackplane from the cell. It returns false on every
     * path.
     */
    private boolean breakSoilOrKey(int posX, int posY) {
        Tile data = board.getTile(posX, posY);
        if (data.obstacleCount > 0
                && (
                data.obstacle == Tile.ObstacleType.Soil
                        || data.obstacle == Tile.ObstacleType.FindKey
                        || data.obstacle == Tile.ObstacleType.RockBackplane
        )) {
            if (data.obstacle == Tile.ObstacleType.FindKey) {
                // The effect name comes from the count before this hit. For example, obstacleCount
                // 2 gives "findkey2_break".
                SpineSprite sprite = new SpineSprite(effectTemplates.get("findkey" + data.obstacleCount + "_break"));
                sprite.setPosition((posX + 0.5f) * 70, ((board.height - 1 - posY) + 0.5f) * 70);
                effectLayer.addActor(sprite);
                sprite.stopAnimation();
            } else if (data.obstacle == Tile.ObstacleType.Soil) {
                SpineSprite sprite = new SpineSprite(effectTemplates.get("soil_break"));
                sprite.setPosition((posX + 0.5f) * 70, ((board.height - 1 - posY) + 0.5f) * 70);
                effectLayer.addActor(sprite);
                sprite.stopAnimation();
            } else {
                final SpineEffect waterRay = new SpineEffect("waterray", Assets.loadAtlas("spine/waterray.atlas"), 0.23f);
                waterRay.setPosition((posX + 0.5f) * 70 - waterRay.getWidth() / 2, ((board.height - 1 - posY) + 0.5f) * 70 - waterRay.getHeight() / 2);
                effectLayer.addActor(waterRay);
                // The water ray removes itself once it has played.
                waterRay.play(new BoardEvents.BoardCallback() {
                    @Override
                    public void onComplete() {
                        waterRay.remove();
                    }
                });
            }
            data.obstacleCount -= 1;

            if (data.obstacle == Tile.ObstacleType.RockBackplane) {
                soundPlayer.getEffect(AudioManager.EffectType.GetBackplane);
            } else {
                soundPlayer.getEffect(AudioManager.EffectType.BreakBoxWood);
            }

            final Actor sprite = getSprite(posX, posY, false);
            if (sprite instanceof GameCell) {

                final GameCell m = ((GameCell) sprite);

                if (boardListener != null && data.obstacle == Tile.ObstacleType.RockBackplane) {
                    boardListener.onBackplaneCollected(m);
                }
                if (data.obstacleCount == 0) {
                    // Clearing this cell first means the loop below only finds the obstacle on the
                    // other cells of the shape.
                    final Tile.ObstacleType tempType = data.obstacle;
                    data.obstacle = Tile.ObstacleType.None;
                    if (data.shapes != null) {
                        // the item is collected only once no cell of its shape still carries this obstacle
                        boolean uncovered = true;
                        for (final Cell gridPoint : data.shapes) {
                            if (board.getTile(gridPoint.x, gridPoint.y).obstacle == tempType) {
                                uncovered = false;
                                break;
                            }
                        }
                        if (uncovered && boardListener != null) {
                            soundPlayer.getEffect(AudioManager.EffectType.CollectCarot);
                            // The item overlay sits on the first cell of the shape, so that cell's
                            // overlay slot is the one cleared.
                            GameCell carrot = ((GameCell) getSprite(data.shapes.get(0).x, data.shapes.get(0).y, false));
                            if (tempType == Tile.ObstacleType.FindKey) {
                                boardListener.onKeyFound(carrot.findTagged("KEY_TAG"));
                            } else {
                                boardListener.onCarrotCollected(carrot.findTagged("KEY_TAG"));
                            }
                            carrot.remove();
                            overlays[data.shapes.get(0).x][data.shapes.get(0).y] = null;
                        }
                    }
                    if (board.isFreeRegion(true)) {
                        if (boardListener != null) {
                            boardListener.onBoardCleared();
                        }
                    }
                }

                m.applyCellType(data);
                // The overlay stays while the cell still holds a key type.
                if (data.obstacleCount == 0 && data.keyType == Tile.KeyType.None) {
                    m.remove();
                    overlays[posX][posY] = null;
                }
            }
        }
        return false;
    }

    /**
     * Removes one chain layer, counted by horizontalLevel, and redraws the tile.
     */
    private void breakChain(int posX, int posY) {
        Tile data = board.getTile(posX, posY);
        if (data.horizontalLevel > 0) {
            SpineSprite sprite = new SpineSprite(effectTemplates.get("chain_break"));
            sprite.setPosition((posX + 0.5f) * 70, ((board.height - 1 - posY) + 0.5f) * 70);
            effectLayer.addActor(sprite);
            sprite.stopAnimation();
            data.horizontalLevel -= 1;
            soundPlayer.getEffect(AudioManager.EffectType.LockBreaker);
            final Actor icon = getSprite(posX, posY, true);
            if (icon instanceof TileView) {
                if (boardListener != null) {
                    soundPlayer.getEffect(AudioManager.EffectType.ChocolateBreaker);
                    boardListener.onChainBroken(icon);
                }
                TileView sp = (TileView) icon;
                sp.updateChainTile(data);
            }
            // Only the last layer can complete the board.
            if (data.horizontalLevel == 0 && board.isFreeRegion(true)) {
                if (boardListener != null) {
                    boardListener.onBoardCleared();
                }
            }
            board.clearSettled(data);
        }
    }

    /**
     * Removes one ice layer, counted by verticalLevel. Pinning blocks a second break in the same
     * pass unless ignore_pin is set.
     */
    private void breakIce(int x, int y, boolean ignore_pin) {
        Tile tileInfo = board.getTile(x, y);
        if (tileInfo.verticalLevel > 0 && (ignore_pin || !tileInfo.pinned)) {
            tileInfo.pinned = true;
            SpineSprite sprite = new SpineSprite(effectTemplates.get("ice_break"));
            sprite.setPosition((x + 0.5f) * 70, (board.height - 1 - y + 0.5f) * 70);
            effectLayer.addActor(sprite);
            sprite.stopAnimation();
            tileInfo.verticalLevel -= 1;
            board.clearSettled(tileInfo);
            soundPlayer.getEffect(AudioManager.EffectType.IceBreaker);
            Actor icon = getSprite(x, y, true);
            if (icon instanceof TileView) {
                TileView sp = (TileView) icon;
                sp.updateIceTile(tileInfo);
                // Power, Power2 and silent tiles break their ice without notifying the listener.
                if (boardListener != null && !tileInfo.isType(Tile.TileType.Power) && !tileInfo.isType(Tile.TileType.Power2) && !tileInfo.silent) {
                    boardListener.onIceBroken(sp);
                }
                // Bullet and Golden tiles leave the board together with their last ice layer.
                if (tileInfo.verticalLevel == 0 && (tileInfo.isType(Tile.TileType.Bullet) || tileInfo.isType(Tile.TileType.Golden))) {
                    board.resetTile(x, y);
                    sp.remove();
                    tiles[x][y] = null;
                }
                if (tileInfo.verticalLevel == 0 && board.isFreeRegion(true)) {
                    if (boardListener != null) {
                        boardListener.onBoardCleared();
                    }
                }
            }
        }
    }

    /**
     * Removes one super-chain layer, counted by number. The final layer plays a different effect.
     */
    private void breakSuperChain(int posX, int posY) {
        Tile tile = board.getTile(posX, posY);
        if (tile.number > 0) {
            tile.number -= 1;
            soundPlayer.getEffect(AudioManager.EffectType.BreakSuperChain);

            final Actor sprite = getSprite(posX, posY, true);
            if (boardListener != null) {
                boardListener.onSuperChainBroken(sprite);
            }
            // The cast throws ClassCastException if the sprite is present but is not a TileView.
            if (sprite != null) {
                ((TileView) sprite).updateSuperChain(tile);
            }
            if (tile.number == 0) {
                SpineSprite effectSprite = new SpineSprite(effectTemplates.get("superchain_final_break"));
                effectSprite.setPosition((posX + 0.5f) * 70, ((board.height - 1 - posY) + 0.5f) * 70);
                effectLayer.addActor(effectSprite);
                effectSprite.stopAnimation();
                if (board.isFreeRegion(true)) {
                    if (boardListener != null) {
                        boardListener.onBoardCleared();
                    }
                }
            } else {
                SpineSprite effectSprite = new SpineSprite(effectTemplates.get("superchain_break"));
                effectSprite.setPosition((posX + 0.5f) * 70, ((board.height - 1 - posY) + 0.5f) * 70);
                effectLayer.addActor(effectSprite);
                effectSprite.stopAnimation();
            }
            board.clearSettled(tile);
        }
    }

    // clears an area extending right and downward (towards lower y) from the start cell
    private void clearArea(int startX, int startY, int areaWidth, int areaHeight) {
        for (int x = startX; x < startX + areaWidth; ++x) {
            for (int y = startY; y > startY - areaHeight; --y) {
                // No bounds check is made. Callers must keep the whole area inside tiles and the
                // board.
                tiles[x][y] = null;
                board.resetTile(x, y);
            }
        }
    }

    /**
     * Passes a hit from the matched cell at (posX, posY) to each occupied side neighbour. The
     * neighbour's type decides which breaker handles it.
     */
    private void activateNeighbors(int posX, int posY) {
        for (int dir = 0; dir < 4; dir++) {
            final int ncx = posX + dirX[dir];
            final int ncy = posY + dirY[dir];
            if (board.isInView(ncx, ncy)) {
                Tile data = board.getTile(ncx, ncy);
                // Pinned neighbours are skipped unless they are lockers or Child cells.
                if (board.isOccupied(ncx, ncy) && (!data.pinned
                        || data.isLocker() || data.isType(Tile.TileType.Child))) {
                    if (data.verticalLevel > 0) {
                        // Ice on a cell that is itself part of the current match is left for the
                        // match to break.
                        if (!this.matches.contains(new Cell(ncx, ncy))) {
                            breakIce(ncx, ncy, false);
                        } else {
                            continue;
                        }
                    } else if (data.isType(Tile.TileType.Torch)) {
                        activateTorch(ncx, ncy);
                    } else if (data.isType(Tile.TileType.Child)) {
                        // A Child cell passes the hit to its anchor at altShape, with the
                        // neighbour as the hit cell. The colour used is the matched cell's type.
                        final Cell gp = data.altShape;
                        breakCell(board.getTile(posX, posY).getType(), gp.x, gp.y, false, ncx, ncy);
                    } else if (data.isType(Tile.TileType.LockerU)) {
                        collectKey(ncx, ncy);
                    } else if (data.isType(Tile.TileType.FlipOn)) {
                        breakBlocker(ncx, ncy);
                    } else if (data.isType(Tile.TileType.Spider)) {
                        breakSpider(ncx, ncy);
                    } else {
                        breakCell(board.getTile(posX, posY).getType(), ncx, ncy, false, ncx, ncy);
                    }
                }
            }
        }
    }
}
