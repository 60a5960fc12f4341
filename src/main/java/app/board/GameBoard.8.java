package app.board;

import app.dialogs.FreeCoinDialog2;
import app.game.assets.Assets;
import app.game.level.Board;
import app.game.level.BoardEvents;
import app.game.level.Cell;
import app.game.level.CellGroup;
import app.game.level.CellList;
import app.game.level.LevelInfo;
import app.game.level.Tile;
import app.ui.AudioManager;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import game.effect.SpecialTileEffect;
import spine.SpineFruit;

import java.lang.reflect.Array;
import java.util.ArrayList;

public class GameBoard extends Group {
    private Cell firstCell;
    private Cell secondCell;
    private GameCell[][] overlays;
    private TileView[][] fruits;
    private TileView[][] effectGrid;
    private Group spriteLayer;
    Group fruitLayer;
    private Group effectLayer;
    Group effectLayer2;
    Group overlayLayer;
    private Group animLayer;
    private double idleDelay = 0.0;

    private FreeCoinDialog2 fallingAnim;
    private GuideActor guideActor;
    private CellGroup matches = new CellGroup();

    enum BoardState {
        None, Init, Wait, PrepareWait, CheckBoard, AfterFall, Swap, Match, Effect, Fall, MatchFail, RefreshBoard,
        RefreshBoardBegin, RefreshBoardFinish, RefreshFail, AutoMove, RandomSpecial, Finish, ExcuteAfterFall,
        MoveFruitClimb, StopUserMove, Booster
    }

    public void startEffects() {
        // SequenceAction extends ParallelAction, so combo runs its children one after another:
        // each scheduled break fires 0.1s after the previous one. The state only becomes Effect
        // after the last one.
        ParallelAction combo = new SequenceAction();
        int startX = board.viewX;
        int limitX = board.viewX + board.viewSize;
        for (int currentX = startX; currentX < limitX; currentX++) {
            int startY = board.viewY;
            int limitY = board.viewY + board.viewSize;
            for (int currentY = startY; currentY < limitY; currentY++) {

                Tile info = board.getTile(currentX, currentY);
                // Only the first matching category is handled per tile because each branch ends in
                // continue. Ice takes priority, and its runnable also breaks chain and super
                // chain.
                if (info.verticalLevel > 0) {
                    info.verticalLevel = 1;
                    if (info.horizontalLevel > 0)
                        info.horizontalLevel = 1;
                    if (info.number > 0)
                        info.number = 1;
                    combo.addAction(Actions.delay(0.1F));
                    final int cx = currentX;
                    final int cy = currentY;
                    // The runnable reads info.horizontalLevel and info.number when it fires, so it
                    // sees the values already clamped to 1 above, not the original counts.
                    combo.addAction(Actions.run(new Runnable() {
                        public void run() {
                            breakIce(cx, cy, true);
                            if (info.horizontalLevel > 0)
                                breakChain(cx, cy);
                            if (info.number > 0)
                                breakSuperChain(cx, cy);
                        }
                    }));
                    continue;
                }
                if (info.horizontalLevel > 0) {
                    info.horizontalLevel = 1;
                    // The chain branch zeroes number, so no super-chain break follows for this
                    // tile.
                    info.number = 0;
                    combo.addAction(Actions.delay(0.1F));
                    final int cx = currentX;
                    final int cy = currentY;
                    combo.addAction(Actions.run(new Runnable() {
                        public void run() {
                            breakChain(cx, cy);
                        }
                    }));
                    continue;
                }
                if (info.number > 0) {
                    info.number = 1;
                    combo.addAction(Actions.delay(0.1F));
                    final int cx = currentX;
                    final int cy = currentY;
                    combo.addAction(Actions.run(new Runnable() {
                        public void run() {
                            breakSuperChain(cx, cy);
                        }
                    }));
                    continue;
                }
                if (info.value > 0) {
                    info.value = 1;
                    combo.addAction(Actions.delay(0.1F));
                    final int cx = currentX;
                    final int cy = currentY;
                    combo.addAction(Actions.run(new Runnable() {
                        public void run() {
                            breakCell(Tile.TileType.sqEmpty, cx, cy, true, cx, cy);
                        }
                    }));
                    continue;
                }
                if (info.obstacleCount > 0 && (info.obstacle == Tile.ObstacleType.FindKey
                        || info.obstacle == Tile.ObstacleType.RockBackplane)) {
                    info.obstacleCount = 1;
                    combo.addAction(Actions.delay(0.1F));
                    final int cx = currentX;
                    final int cy = currentY;
                    combo.addAction(Actions.run(new Runnable() {
                        public void run() {
                            breakSoilOrKey(cx, cy);
                        }
                    }));
                    continue;
                }
                if (info.isType(Tile.TileType.FlipOn)) {
                    info.phase = 0;
                    combo.addAction(Actions.delay(0.1F));
                    final int cx = currentX;
                    final int cy = currentY;
                    combo.addAction(Actions.run(new Runnable() {
                        public void run() {
                            breakBlocker(cx, cy);
                        }
                    }));
                    continue;
                }
                if (info.isType(Tile.TileType.Spider)) {
                    info.phase = 0;
                    combo.addAction(Actions.delay(0.1F));
                    final int cx = currentX;
                    final int cy = currentY;
                    combo.addAction(Actions.run(new Runnable() {
                        public void run() {
                            breakSpider(cx, cy);
                        }
                    }));
                }
            }
        }

        // With nothing in view to break, combo holds only this delay and the switch to Effect.
        combo.addAction(Actions.delay(0.1F));
        combo.addAction(Actions.run(new Runnable() {
            public void run() {
                GameBoard.this.state = GameBoard.BoardState.Effect;
            }
        }));

        addAction(combo);
    }

    private int comboCount = 0;

    private boolean stopped = false;

    private boolean autoMoving = false;
    private boolean inputLocked = false;
    private int moveCount = 0;
    private boolean secondMoveFlag = false;
    private boolean moveSucceeded = false;
    private boolean isBusy = false;
    private boolean isRefreshing = false;
    private ArrayList<Cell> pendingCells = new ArrayList();
    private CellList clearCells = new CellList();

    private BoardState state;
    Board board;
    private ArrayList<Actor> actors;

    private BoardEvents.BoardListener boardListener = null;
    private AudioManager soundPlayer;

    private double animSpeed = 3.0D;
    private double elapsed = 0;

    private void applyMatchResult(Cell center, int resultType, CellList tiles) {
        Tile info = board.getTile(center.x, center.y);
        Tile.ObstacleType oldType = info.obstacle;
        // A Stretch obstacle at the centre is copied to the first matched tile, if that tile lacks
        // one, and the tile is marked queued before spreadStretch runs.
        if (oldType == Tile.ObstacleType.Stretch && tiles.size() > 0
                && board.getTile(((Cell) tiles.get(0)).x, ((Cell) tiles.get(0)).y).obstacle != Tile.ObstacleType.Stretch) {
            board.getTile(((Cell) tiles.get(0)).x, ((Cell) tiles.get(0)).y).obstacle = Tile.ObstacleType.Stretch;
            board.getTile(((Cell) tiles.get(0)).x, ((Cell) tiles.get(0)).y).queued = true;
        }
        spreadStretch(tiles, false);
        for (int i = 0; i < tiles.size(); i++) {
            Cell cell = (Cell) tiles.get(i);
            if (!board.getTile(cell.x, cell.y).isType(Tile.TileType.sqEmpty)) {
                Actor spr = getSprite(cell.x, cell.y, true);
                if ((spr instanceof TileView)) {
                    ((TileView) spr).pulseIcon();
                }
            }
        }
        float delay;
        final CellList tses = tiles;
        // Icons pulse until the effect reports done. Only then are scales reset and the non-empty
        // cells processed, so cell clearing waits for the effect.
        SpecialTileEffect effect = new SpecialTileEffect(center, tses, board, new BoardEvents.BoardCallback() {
            public void onComplete() {
                for (int i = 0; i < tses.size(); i++) {
                    Cell cell = (Cell) tses.get(i);
                    if (!board.getTile(cell.x, cell.y).isType(Tile.TileType.sqEmpty)) {
                        Actor spr = getSprite(cell.x, cell.y, true);
                        if ((spr instanceof TileView)) {
                            ((TileView) spr).resetIconScale();
                        }
                        processCell(cell.x, cell.y, false, true, 50, true, true);
                    }
                }
            }
        });
        animLayer.addActor(effect);
        if (resultType > 1) {
            float dur = 0.25F;
            delay = 0.1F;
            for (int i = 0; i < tses.size(); i++) {
                Cell cell = (Cell) tses.get(i);
                Tile tcell = board.getTile(cell.x, cell.y);
                // Result types 4, 5 and 7 are kept as the variant. Any other type above 1 gets
                // variant 2 or 3, since MathUtils.random(int, int) includes both ends.
                if ((resultType == 4) || (resultType == 5) || (resultType == 7)) {
                    tcell.variant = resultType;
                } else {
                    tcell.variant = MathUtils.random(2, 3);
                }
                Actor spr = getSprite(cell.x, cell.y, true);
                if (spr != null) {
                    TileView fruitCell = (TileView) spr;
                    fruitCell.updateTileContent(board.getTile(cell.x, cell.y));
                    fruitCell.addAction(Actions.repeat(3, Actions.sequence(
                            Actions.scaleBy(dur, dur, delay, Interpolation.sine),
                            Actions.scaleBy(-dur, -dur, delay * 1, Interpolation.sine))));
                }
            }
        }
    }

    public void beginCombo(final int paramInt) {
        // stopUserMove clears autoMoving and moveCount, so they must be set after this call, not
        // before.
        stopUserMove();
        autoMoving = true;
        moveCount = paramInt;
        LevelInfo localLevelInfo = board.level;
        int i = localLevelInfo.type;
        // level.type is raised by one per call but never past 6.
        if (i < 6) {
            localLevelInfo.type = (i + 1);
        }
    }

    public void stopUserMove() {
        autoMoving = false;
        moveCount = 0;
        // stopped and inputLocked stay set until something resets them. resetToPrepare clears
        // stopped only.
        stopped = true;
        inputLocked = true;
    }

    public Actor getSprite(int x, int y, boolean over) {
        if (over)
            return fruits[x][y];
        return overlays[x][y];
    }

    public Cell screenToCell(float paramf1, float paramf2) {
        // Cells are 70px squares and row 0 is the top row, so y is flipped. Example: x=150, y=30
        // on a board of height 9 gives cell (2, 8). The int cast truncates toward zero, so
        // coordinates from -69 to -1 still map to column or row index 0.
        return new Cell((int) (paramf1 / 70.0F), board.height - 1 - (int) (paramf2 / 70.0F));
    }

    public void stepFallAnimation() {
        LevelInfo.Mission mission = board.progress;
        if (!mission.configured) {
            return;
        }

        int index = mission.progress;

        if (guideActor.hasParent()) {
            guideActor.remove();
        }

        if ((fallingAnim != null) && (fallingAnim.hasParent())) {
            fallingAnim.remove();
            fallingAnim = null;
        }

        // Once every point bag has been consumed, the mission is switched off and no sprites are
        // touched.
        if (index >= board.progress.pointBags.size()) {
            board.progress.configured = false;
            return;
        }
        CellList cells = board.progress.pointBags.get(index);
        for (int e = 0; e < cells.size(); e++) {
            Cell pos = (Cell) cells.get(e);

            Actor overlay = getSprite(pos.x, pos.y, false);
            if (overlay != null) {
                spriteLayer.addActorAt(0, overlay);
            }
            Actor fruit = getSprite(pos.x, pos.y, true);
            if (fruit != null) {
                if (board.getTile(pos.x, pos.y).isLocked()) {
                    fruitLayer.removeActor(fruit);
                    attachToNeighbor(fruit, pos);
                } else {
                    fruitLayer.addActor(fruit);
                }

                // In untimed missions only the first two cells of a bag get their colour reset to
                // opaque white.
                if ((e <= 1) && (!board.progress.timed)) {
                    fruit.clearActions();
                    fruit.setColor(1.0F, 1.0F, 1.0F, 1.0F);
                    fruit.setRotation(0.0F);
                }
            }
        }
        LevelInfo.Mission missionN = board.progress;
        // progress advances once per call, so each call shows exactly one bag.
        missionN.progress += 1;

        if (index >= missionN.pointBags.size()) {
            board.progress.configured = false;
        }
        if (boardListener != null) {
            boardListener.onStep();
        }

        if (board.level.levelNumber == 340) {
            board.progress.configured = false;
        }

    }

    public void initBoard() {
        drawBorders();
        // Layers are added back to front, so draw order is sprites, fruits, both effect layers,
        // overlays, then animations.
        addActor(spriteLayer = new Group());
        addActor(fruitLayer = new Group());
        addActor(effectLayer = new Group());
        addActor(effectLayer2 = new Group());
        addActor(overlayLayer = new Group());
        addActor(animLayer = new Group());
        // Grids are indexed [x][y]. Entries stay null for cells off every route, null tiles and
        // holes, so getSprite may return null.
        overlays = ((GameCell[][]) Array.newInstance(GameCell.class, new int[]{board.width, board.height}));
        fruits = ((TileView[][]) Array.newInstance(TileView.class, new int[]{board.width, board.height}));
        effectGrid = ((TileView[][]) Array.newInstance(TileView.class, new int[]{board.width, board.height}));

        int routeCount = board.routes.size();
        for (int r = 0; r < routeCount; r++) {
            ArrayList<Cell> route = (ArrayList) board.routes.get(r);
            int size = route.size();
            for (int p = 0; p < size; p++) {
                int i6 = ((Cell) route.get(p)).x;
                int i7 = ((Cell) route.get(p)).y;
                if ((board.getTile(i6, i7) == null) ||
                        (board.getTile(i6, i7).isType(Tile.TileType.Hole))) {

                } else {
                    float f1 = 0.0F + i6 * 70.0F;
                    float f2 = 0.0F + (board.height - 1 - i7) * 70.0F;
                    // An overlay cell is created only when the tile has an obstacle, and a fruit
                    // sprite only when the tile is not sqEmpty.
                    if (board.getTile(i6, i7).obstacle != Tile.ObstacleType.None) {
                        GameCell cell = new GameCell(board.getTile(i6, i7));
                        cell.setPosition(f1, f2);
                        cell.setSize(70.0F, 70.0F);
                        spriteLayer.addActor(cell);
                        overlays[i6][i7] = cell;
                    }
                    if (!board.getTile(i6, i7).isType(Tile.TileType.sqEmpty)) {
                        TileView fruit = createFruitSprite(i6, i7, f1, f2, true);
                        fruits[i6][i7] = fruit;
                        fruitLayer.addActor(fruit);
                    }
                }
            }
        }
        // Locked fruits go to the back of the layer, ordered from the top row down
        TileView f;
        // lastLockedCell chains each locked fruit after the previous one, so they keep
        // top-to-bottom, left-to-right order and all sit behind unlocked fruits.
        TileView lastLockedCell = null;
        for (int h = board.height - 1; h >= 0; h--) {
            for (int w = 0; w < board.width; w++) {

                if (board.getTile(w, h).isLocked() &&
                        ((f = fruits[w][h]) != null)) {
                    fruitLayer.removeActor(f);
                    if (lastLockedCell == null) {
                        fruitLayer.addActorAt(0, fruits[w][h]);
                    } else {
                        fruitLayer.addActorAfter(lastLockedCell, fruits[w][h]);
                    }
                    lastLockedCell = fruits[w][h];
                }
            }
        }
        for (int h = board.height - 1; h >= 0; h--) {
            for (int w = 0; w < board.width; w++) {
                // Each key overlay is pushed to index 0, so the last one processed (bottom row,
                // rightmost) ends up furthest back.
                if (board.getTile(w, h).keyType != Tile.KeyType.None) {
                    Actor key = overlays[w][h];
                    if (key != null) {
                        spriteLayer.removeActor(key);
                        spriteLayer.addActorAt(0, overlays[w][h]);
                    }
                }
            }
        }

        setTouchable(Touchable.enabled);
        addListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, final float x, final float y, int pointer, int button) {

                firstCell = screenToCell(x, y);
                if (!board.isInView(firstCell.x, firstCell.y))
                    return false;
                if (board.progress.configured)
                    if (board.progress.timed)
                        stepFallAnimation();
                if (state == GameBoard.BoardState.Wait
                        && !board.progress.configured) {
                    final Tile.BonusType type = boardListener.pendingBonus();
                    if (Tile.BonusType.None != type) {
                        // Setting Booster right away takes the board out of Wait, so further
                        // touches and drags are ignored until activateSpecial runs 0.95s later.
                        state = GameBoard.BoardState.Booster;
                        final Cell c = new Cell(firstCell.x, firstCell.y);
                        boardListener.clearPendingBonus();
                        SpineFruit sp = new SpineFruit("sprite/hammer.xml", Assets.getMainEffectAtlas());
                        // Places the hammer at the horizontal centre of the cell and half a cell
                        // (35px) above its flipped bottom edge.
                        sp.setPosition((0.5f + firstCell.x) * 70f, ((board.height - 1 - firstCell.y) * 70f) + 35);
                        sp.setFinishCallback(new BoardEvents.BoardCallback() {
                            public void onComplete() {
                            }
                        });
                        GameBoard.this.effectLayer2.addActor(sp);
                        addAction(Actions.sequence(
                                Actions.delay(0.95f),
                                Actions.run(new Runnable() {
                                    public void run() {
                                        activateSpecial(c, type);
                                    }
                                })));
                        return false;
                    }
                }

                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (state == GameBoard.BoardState.Wait) {
                    if (board.isInView(firstCell.x, firstCell.y)) {

                        if (!board.progress.configured) {
                            clearSelection();
                        }
                        secondCell = screenToCell(x, y);

                        // A drag along a row or column is clamped to the direct neighbour in that
                        // direction. A diagonal drag leaves secondCell as dropped, and areAdjacent
                        // then rejects it.
                        if (firstCell.x == secondCell.x) {
                            if (firstCell.y > secondCell.y) {
                                secondCell.y = (firstCell.y - 1);
                            } else if (firstCell.y < secondCell.y) {
                                secondCell.y = (firstCell.y + 1);
                            }
                        } else if (firstCell.y == secondCell.y) {
                            if (firstCell.x > secondCell.x) {
                                secondCell.x = (firstCell.x - 1);
                            } else if (firstCell.x < secondCell.x) {
                                secondCell.x = (firstCell.x + 1);
                            }
                        }
                        if ((!board.isInView(secondCell.x, secondCell.y))
                                || (firstCell.sameCell(secondCell))) {

                        } else {

                            final Actor palcedSpr = getSprite(secondCell.x, secondCell.y, true);

                            elapsed = 0.0D;
                            if ((board.areAdjacent(firstCell, secondCell)) &&
                                    (canSwap())) {
                                /** It's a valid move, then start a combo on board. */
                                stepFallAnimation();
                                board.linkTiles(firstCell.x, firstCell.y, secondCell.x, secondCell.y);
                                matches = board.findPairChains(firstCell, secondCell, true);
                                if (!matches.isEmpty()) {
                                    isBusy = true;

                                    comboCount = 0;
                                    state = GameBoard.BoardState.Swap;
                                    if (boardListener != null) {
                                        boardListener.setBusy(true);
                                    }
                                    // The animation is started with the sprites still at their old
                                    // grid slots; fruits is swapped only afterwards, so it matches
                                    // the board's swapped tiles.
                                    Actor temp = getSprite(firstCell.x, firstCell.y, true);
                                    ((TileView) temp).moveTileTo((TileView) palcedSpr, Actions.run(new Runnable() {
                                        public void run() {
                                            elapsed = 0.0D;
                                            state = GameBoard.BoardState.Match;
                                        }
                                    }));
                                    // From here on fruits[x][y] must follow the board tiles. Any
                                    // swap of tiles needs the same swap here, or later getSprite
                                    // lookups return the wrong actor.
                                    TileView fs = fruits[firstCell.x][firstCell.y];
                                    fruits[firstCell.x][firstCell.y] = fruits[secondCell.x][secondCell.y];
                                    fruits[secondCell.x][secondCell.y] = fs;
                                } else {

                                    // No match: undo the swap on the board
                                    board.linkTiles(secondCell.x, secondCell.y, firstCell.x, firstCell.y);
                                    if (!board.progress.configured) {
                                        state = GameBoard.BoardState.MatchFail;
                                        soundPlayer.getEffect(AudioManager.EffectType.MatchFail);

                                        Actor temp = getSprite(firstCell.x, firstCell.y, true);
                                        ((TileView) temp).swapTilesWithAnimation((TileView) palcedSpr, Actions.run(new Runnable() {
                                            public void run() {
                                                // If stopUserMove ran during the fail animation,
                                                // stopped keeps the board from falling back into
                                                // Wait.
                                                if (!GameBoard.this.stopped) {
                                                    elapsed = 0.0D;
                                                    state = GameBoard.BoardState.Wait;
                                                }
                                            }
                                        }));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
        // A random float from 5 to 7 is picked once per board setup.
        idleDelay = MathUtils.random(5.0F, 7.0F);
    }

    public void resetToPrepare() {
        autoMoving = false;
        moveCount = 0;
        stopped = false;
        state = GameBoard.BoardState.PrepareWait;
    }
}
