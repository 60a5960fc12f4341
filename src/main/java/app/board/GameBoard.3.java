package app.board;

import app.game.assets.Assets;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import app.game.level.Board;
import app.game.level.BoardEvents;
import app.game.level.Cell;
import app.game.level.CellGroup;
import app.game.level.CellList;
import app.game.level.Tile;
import app.ui.AudioManager;
import java.util.ArrayList;

public class GameBoard extends Group {

    enum BoardState {

        None, Init, Wait, PrepareWait, CheckBoard, AfterFall, Swap, Match,
        Effect, Fall, MatchFail, RefreshBoard, RefreshBoardBegin, RefreshBoardFinish,
        RefreshFail, AutoMove, RandomSpecial, Finish, ExcuteAfterFall, MoveFruitClimb, StopUserMove,
        Booster
    }

    private Cell firstCell;
    private Cell secondCell;
    private GameCell[][] overlays;

    // Grid of sprites (fruits) currently placed on the board
    private TileView[][] fruits;
    private TileView[][] effectGrid;

    Group fruitLayer;
    Group effectLayer2;

    private boolean hasMatch;
    private CellGroup matches = new CellGroup();

    private double animSpeed = 3.0;
    private CellList matchedCells = new CellList();

    private BoardEvents.BoardListener boardListener = null;

    private int moveCount = 0;
    private int multiplier = 1;

    private int score = 0;

    private BoardState lastState = BoardState.None;
    private boolean autoMoving2 = false;

    private boolean isRefreshing = false;

    private boolean cascading = false;

    private int boosterCount = 0;
    private int[] dirX = {0, -1, 0, 1};
    private int[] dirY = {1, 0, -1, 0};

    Board board;
    private AudioManager soundPlayer;
    private double timer;
    private ArrayList<Actor> spriteList;
    private BoardState state;

    /**
     * Shows praise for the current score at the thresholds 700, 900 and 1100.
     */
    private void updateStarRating() {
        int currentScore = this.score;
        if (currentScore >= 1100F) {
            showPraise(2);
        } else if (currentScore >= 900F) {
            showPraise(1);
        } else if (currentScore >= 700F) {
            showPraise(0);
        }
    }

    private void applyMatchAnimations() {
        int routeCount = board.routes.size();
        for (int i = 0; i < routeCount; i++) {
            ArrayList<Cell> effects = board.routes.get(i);
            int effCount = effects.size();
            for (int j = 0; j < effCount; j++) {
                // Clears every route cell's slot first, so the copy-back pass below only sees
                // sprites placed during this call.
                effectGrid[effects.get(j).x][effects.get(j).y] = null;
            }
        }
        int routeCount2 = board.routes.size();
        ParallelAction seq = null;
        for (int i = 0; i < routeCount2; i++) {
            ArrayList<Cell> effects = board.routes.get(i);
            // Each route is walked from its last cell back to its first. The path animation itself
            // comes from the tile's effects list, not from the route order.
            for (int j = effects.size() - 1; j >= 0; j--) {
                int cellX = effects.get(j).x;
                int cellY = effects.get(j).y;
                Tile tile = board.getTile(cellX, cellY);
                if (tile.revealed) {
                    // effects.get(0) is where the sprite starts. Later entries are the cells it
                    // passes through, in order.
                    Cell start = tile.effects.get(0);
                    Actor sprite;
                    if (tile.flag) {
                        // Flagged tiles get a new sprite placed at the start cell. Otherwise the
                        // start cell's sprite is reused and its grid slot is emptied.
                        sprite = createFruitSprite(cellX, cellY,
                                start.x * 70.0F,
                                (board.height - 1 - start.y) * 70.0F, false);
                    } else {
                        sprite = getSprite(start.x, start.y, true);
                        fruits[start.x][start.y] = null;
                    }
                    // Only TileView sprites are animated. The tile is still reset below either
                    // way.
                    if (sprite instanceof TileView) {
                        effectLayer2.addActor(sprite);
                        ParallelAction seq2 = Actions.sequence();
                        if (tile.flag) {
                            seq2.addAction(Actions.alpha(0.0F));
                            seq2.addAction(Actions.delay(tile.progress));
                            // For flagged tiles this sequence is not appended yet. The k == 1 step
                            // extends it and appends it there.
                            seq = Actions.parallel(Actions.alpha(1.0F, 0.0425F));
                        } else if (tile.effects.get(0).offset != null && tile.effects.get(0).offset.leaving) {
                            float offsetX = tile.effects.get(0).offset.dx;
                            float offsetY = tile.effects.get(0).offset.dy;
                            seq = Actions.parallel(
                                    Actions.sequence(Actions.alpha(0.0F, 0.0425F)),
                                    Actions.moveTo((tile.effects.get(0).x + offsetX) * 70.0F,
                                            (board.height - 1 - (tile.effects.get(0).y + offsetY)) * 70.0F,
                                            0.0425F));
                            seq2.addAction(seq);
                        }
                        int effectsSize = tile.effects.size();
                        for (int k = 1; k < effectsSize; k++) {
                            if (tile.effects.get(k).offset != null) {
                                if (tile.effects.get(k).offset.entering) {
                                    float offsetX = tile.effects.get(k).offset.dx;
                                    float offsetY = tile.effects.get(k).offset.dy;
                                    seq2.addAction(Actions.moveTo(
                                            (tile.effects.get(k).x + offsetX) * 70.0F,
                                            (board.height - 1 - (tile.effects.get(k).y + offsetY)) * 70.0F));
                                    seq = Actions.parallel(
                                            Actions.alpha(1.0F, 0.0425F),
                                            Actions.moveTo(tile.effects.get(k).x * 70.0F,
                                                    (board.height - 1 - tile.effects.get(k).y) * 70.0F,
                                                    0.0425F));
                                    seq2.addAction(seq);
                                } else {
                                    float duration;
                                    // Step time is 0.085 per cell along a row or column. A move of
                                    // 3 rows takes 0.255, and any other move takes a flat 0.085.
                                    if (tile.effects.get(k).x == tile.effects.get(k - 1).x) {
                                        duration = 0.085F * (Math.abs(tile.effects.get(k).y - tile.effects.get(k - 1).y));
                                    } else if (tile.effects.get(k).y == tile.effects.get(k - 1).y) {
                                        duration = 0.085F * (Math.abs(tile.effects.get(k).x - tile.effects.get(k - 1).x));
                                    } else {
                                        duration = 0.085F;
                                    }
                                    if (k == 1 && tile.flag) {
                                        seq.addAction(Actions.moveTo(tile.effects.get(k).x * 70.0F,
                                                (board.height - 1 - tile.effects.get(k).y) * 70.0F,
                                                duration));
                                        seq2.addAction(seq);
                                    } else {
                                        seq2.addAction(Actions.moveTo(tile.effects.get(k).x * 70.0F,
                                                (board.height - 1 - tile.effects.get(k).y) * 70.0F,
                                                duration));
                                        if (tile.effects.get(k).offset != null && tile.effects.get(k).offset.leaving) {
                                            // A leaving offset on the final path cell is ignored,
                                            // since there is no next step to lead into.
                                            if (k < tile.effects.size() - 1) {
                                                float offsetX = tile.effects.get(k).offset.dx;
                                                float offsetY = tile.effects.get(k).offset.dy;
                                                seq = Actions.parallel(
                                                        Actions.sequence(Actions.alpha(0.0F, 0.0425F)),
                                                        Actions.moveTo((tile.effects.get(k).x + offsetX) * 70.0F,
                                                                (board.height - 1 - (tile.effects.get(k).y + offsetY)) * 70.0F,
                                                                0.0425F));
                                                seq2.addAction(seq);
                                            }
                                        }
                                    }
                                }
                            } else {
                                float duration;
                                if (tile.effects.get(k).x == tile.effects.get(k - 1).x) {
                                    duration = 0.085F * (Math.abs(tile.effects.get(k).y - tile.effects.get(k - 1).y));
                                } else if (tile.effects.get(k).y == tile.effects.get(k - 1).y) {
                                    duration = 0.085F * (Math.abs(tile.effects.get(k).x - tile.effects.get(k - 1).x));
                                } else {
                                    duration = 0.085F;
                                }
                                if (k == 1 && tile.flag) {
                                    seq.addAction(Actions.moveTo(tile.effects.get(k).x * 70.0F,
                                            (board.height - 1 - tile.effects.get(k).y) * 70.0F,
                                            duration));
                                    seq2.addAction(seq);
                                } else {
                                    seq2.addAction(Actions.moveTo(tile.effects.get(k).x * 70.0F,
                                            (board.height - 1 - tile.effects.get(k).y) * 70.0F,
                                            duration));
                                }
                            }
                        }
                        // Assumes every revealed tile has at least two path entries. With only
                        // one, get(size - 2) throws.
                        if (tile.effects.get(tile.effects.size() - 1).x == tile.effects.get(tile.effects.size() - 2).x) {
                            // The two branches differ only in the order of the scaleTo() values. The
                            // choice depends on whether the last step stays in one column.
                            seq2.addAction(Actions.parallel(
                                    Actions.sequence(Actions.moveBy(0.0F, 3.0F, 0.03F, Interpolation.sineOut),
                                            Actions.moveBy(0.0F, -3.0F, 0.03F, Interpolation.sineIn)),
                                    Actions.sequence(Actions.scaleTo(1.3F, 0.75F, 0.1F),
                                            Actions.scaleTo(0.9F, 1.1F, 0.05F),
                                            Actions.scaleTo(1.0F, 1.0F, 0.05F))));
                        } else {
                            seq2.addAction(Actions.parallel(
                                    Actions.sequence(Actions.moveBy(0.0F, 3.0F, 0.03F, Interpolation.sineOut),
                                            Actions.moveBy(0.0F, -3.0F, 0.03F, Interpolation.sineIn)),
                                    Actions.sequence(Actions.scaleTo(0.75F, 1.3F, 0.08F),
                                            Actions.scaleTo(1.1F, 0.9F, 0.05F),
                                            Actions.scaleTo(1.0F, 1.0F, 0.05F))));
                        }
                        final TileView captured = (TileView) sprite;
                        // Records the sprite at the path's end cell. The final appended step puts
                        // it back into fruitLayer.
                        effectGrid[tile.effects.get(tile.effects.size() - 1).x][tile.effects.get(tile.effects.size() - 1).y] = captured;
                        seq2.addAction(Actions.run(new Runnable() {
                            public void run() {
                                fruitLayer.addActor(captured);
                            }
                        }));
                        sprite.addAction(seq2);
                    }
                    // Resetting flag, progress and effects keeps the same path from being replayed
                    // on a later call.
                    tile.flag = false;
                    tile.progress = 0.0F;
                    tile.effects.clear();
                }
                // shape is cleared for every route cell, revealed or not.
                tile.shape = null;
            }
        }
        int routeCount3 = board.routes.size();
        for (int i = 0; i < routeCount3; i++) {
            ArrayList<Cell> effects = board.routes.get(i);
            int effCount = effects.size();
            for (int j = 0; j < effCount; j++) {
                int cellX = effects.get(j).x;
                int cellY = effects.get(j).y;
                TileView t = effectGrid[cellX][cellY];
                if (t != null) {
                    // Only cells that received a sprite are overwritten. Other route cells keep
                    // their current entry.
                    fruits[cellX][cellY] = t;
                }
            }
        }
    }

    /**
     * Scans the viewSize by viewSize window at (viewX, viewY). Returns true if at least one
     * pending tile was processed.
     */
    private boolean spawnPendingSpecials() {
        int startX = board.viewX;
        int endX = startX + board.viewSize;
        boolean spawned = false;
        for (int x = startX; x < endX; x++) {
            int startY = board.viewY;
            int endY = startY + board.viewSize;
            for (int y = startY; y < endY; y++) {
                Tile tile = board.getTile(x, y);
                if (tile.pending) {
                    // The mark is cleared before processing, so each pending mark is handled
                    // exactly once.
                    tile.pending = false;
                    processCell(x, y, false, true, 0, true, true);
                    spawned = true;
                }
            }
        }
        return spawned;
    }

    /**
     * Looks for the nearest occupied cell in the same column, higher y first and then lower y.
     * Occupied cells whose sprite is missing or whose getParent() is not fruitLayer are skipped.
     */
    private void attachToNeighbor(Actor sprite, Cell cell) {
        boolean attached = false;
        for (int y = cell.y + 1; y < board.viewY + board.viewSize; y++) {
            if (!board.getTile(cell.x, y).isOccupied()) continue;
            Actor neighbor = getSprite(cell.x, y, true);
            if (neighbor != null) {
                if (neighbor.getParent().equals(fruitLayer)) {
                    fruitLayer.addActorAfter(neighbor, sprite);
                    attached = true;
                    break;
                }
            }
        }
        if (!attached) {
            for (int y = cell.y - 1; y >= board.viewY; y--) {
                if (!board.getTile(cell.x, y).isOccupied()) continue;
                Actor neighbor = getSprite(cell.x, y, true);
                if (neighbor != null) {
                    if (neighbor.getParent().equals(fruitLayer)) {
                        fruitLayer.addActorBefore(neighbor, sprite);
                        attached = true;
                        break;
                    }
                }
            }
        }
        if (!attached) {
            // If no neighbour qualifies, the sprite goes in at index 0.
            fruitLayer.addActorAt(0, sprite);
        }
    }

    /**
     * Takes the smaller x and the smaller y of the two swapped cells. If that lands on the view's
     * last column or row it steps back one, so origin + 1 stays inside the view. With viewX 0 and
     * viewSize 9, x 8 becomes 7.
     */
    private Cell getSwapOrigin() {
        int cellX = firstCell.x;
        if (secondCell.x < cellX) cellX = secondCell.x;
        if (cellX == board.viewX + board.viewSize - 1) cellX--;
        int cellY = firstCell.y;
        if (secondCell.y < cellY) cellY = secondCell.y;
        if (cellY == board.viewY + board.viewSize - 1) cellY--;
        return new Cell(cellX, cellY);
    }

    // Once per turn, spreads a toxic blocker onto a randomly chosen neighbouring tile
    private boolean activateToxicBlocker() {
        // Runs only while boosterCount is 0. It sets the count to 1 after spreading, so further
        // calls do nothing until it is reset.
        if (boosterCount == 0 && board.progress.toxicSpread > 0) {
            Cell toxicBlockerSpecial = null;
            Cell target = null;
            boolean useBooster = false;
            int startY = board.viewY;
            int endY = startY + board.viewSize;
            for (int y = startY; y < endY && !useBooster; y++) {
                int startX = board.viewX;
                int endX = startX + board.viewSize;
                for (int x = startX; x < endX && !useBooster; x++) {
                    // Every source with at least one eligible neighbour replaces the previous
                    // choice. The scan stops early only when random(1, 3) returns 1, so otherwise the
                    // last such source is kept.
                    if (board.getTile(x, y).isType(Tile.TileType.ToxicBlockerSpecial)) {
                        for (int i = 0; i < 4; i++) {
                            int newX = x + dirX[i];
                            int newY = y + dirY[i];
                            if (board.isInView(newX, newY)) {
                                Tile tile = board.getTile(newX, newY);
                                // Eligible neighbours are empty tiles, or ordinary tiles that are
                                // not icon_special, have variant 1 and are not covered.
                                if ((Tile.isOrdinary(tile.getType()) && !tile.isType(Tile.TileType.icon_special) && tile.variant == 1 && !tile.covered)
                                        || tile.isEmpty()) {
                                    toxicBlockerSpecial = new Cell(x, y);
                                    if (MathUtils.random(1, 3) == 1) {
                                        useBooster = true;
                                    }
                                    // This break leaves only the direction loop, one eligible
                                    // neighbour is enough to pick the source.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            if (toxicBlockerSpecial != null) {
                // Directions are tried in dirX/dirY order: (0,1), (-1,0), (0,-1), (1,0). The last
                // eligible one wins unless random(1, 3) returns 1 first.
                for (int i = 0; i < 4; i++) {
                    int newX = toxicBlockerSpecial.x + dirX[i];
                    int newY = toxicBlockerSpecial.y + dirY[i];
                    if (board.isInView(newX, newY)) {
                        Tile tile = board.getTile(newX, newY);
                        if ((Tile.isOrdinary(tile.getType()) && !tile.isType(Tile.TileType.icon_special) && tile.variant == 1 && !tile.covered)
                                || tile.isEmpty()) {
                            target = new Cell(newX, newY);
                            if (MathUtils.random(1, 3) == 1) {
                                break;
                            }
                        }
                    }
                }
                if (target != null) {
                    final Tile targetTile = board.getTile(target.x, target.y);
                    final Actor sprite = getSprite(target.x, target.y, true);
                    if (sprite != null) {
                        targetTile.getType();
                        sprite.setOrigin(sprite.getWidth() / 2F, sprite.getHeight() / 2F);
                        final SpriteImage effect = new SpriteImage(Assets.getMainIconAtlas().findRegion("posion"));
                        effect.setPosition(sprite.getX() + (sprite.getWidth() - effect.getWidth()) / 2F,
                                sprite.getY() + (sprite.getHeight() - effect.getHeight()) / 2F);
                        effect.setColor(1.0F, 1.0F, 1.0F, 0.0F);

                        effect.setOrigin(1);
                        effect.setScale(0.4F);
                        fruitLayer.addActor(effect);
                        effect.addAction(Actions.sequence(
                                Actions.parallel(Actions.alpha(1.0F, 0.4F), Actions.scaleTo(1.0F, 1.0F, 0.5F)),
                                Actions.repeat(2,
                                        Actions.sequence(Actions.scaleTo(1.2F, 0.8F, 0.1F),
                                                Actions.scaleTo(0.8F, 1.2F, 0.1F))),
                                Actions.run(new Runnable() {
                                    public void run() {
                                        effect.remove();
                                    }
                                })));
                        soundPlayer.getEffect(AudioManager.EffectType.ToxicExpanding);
                        ((TileView) sprite).findChildByTag("ICON_TAG").addAction(Actions.sequence(
                                Actions.repeat(3, Actions.sequence(Actions.scaleTo(1.15F, 0.85F, 0.13F), Actions.scaleTo(0.85F, 1.15F, 0.13F))),
                                Actions.run(new Runnable() {
                                    public void run() {
                                    }
                                }),
                                Actions.delay(0.15F),
                                Actions.run(new Runnable() {
                                    public void run() {
                                        ((TileView) sprite).findIconTag();
                                        soundPlayer.getEffect(AudioManager.EffectType.ToxicStretch);
                                        ((TileView) sprite).updateTileContent(targetTile);
                                    }
                                })));
                    }
                    // The coin is collected before initialize() overwrites the tile, while its
                    // sprite can still be fetched.
                    if (targetTile.flagged && boardListener != null) {
                        soundPlayer.getEffect(AudioManager.EffectType.GetCoin);
                        boardListener.onCoinCollected(getSprite(target.x, target.y, true));
                        targetTile.flagged = false;
                        if (board.progress.coinGoal > 0 && board.isFreeRegion(true) && boardListener != null) {
                            boardListener.onCoinGoal();
                        }
                    }
                    targetTile.initialize(Tile.TileType.ToxicBlockerSpecial);
                    board.markDirty();
                    // An empty target had no sprite. One is built after initialize() so it
                    // reflects the blocker type.
                    if (sprite == null) {
                        TileView newSprite = createFruitSprite(target.x, target.y, target.x * 70.0F, (board.height - 1 - target.y) * 70.0F, false);
                        fruits[target.x][target.y] = newSprite;
                        fruitLayer.addActor(newSprite);
                    }
                    if (boardListener != null) {
                        boardListener.onBoardChanged();
                    }
                    boosterCount = 1;

                    // Returns true only when the spread leaves no chains and the state moves to
                    // RefreshBoard. A spread that leaves chains still returns false.
                    if (board.findAllChains().isEmpty()) {
                        state = BoardState.RefreshBoard;
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
