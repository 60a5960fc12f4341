package app.board;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import app.game.assets.Assets;
import app.game.level.Board;
import app.game.level.BoardEvents.BoardCallback;
import app.game.level.BoardEvents.BoardListener;
import app.game.level.Cell;
import app.game.level.CellGroup;
import app.game.level.CellList;
import app.game.level.Tile;
import app.game.level.Tile.BonusType;
import app.game.level.Tile.ObstacleType;
import app.game.level.Tile.TileType;
import app.ui.AudioManager;
import app.ui.AudioManager.EffectType;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class GameBoard extends Group {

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
        Booster
    }
    /**
     * Sprites indexed [column][row]. null means the cell has no sprite.
     */
    private TileView[][] fruits;
    Group fruitLayer;
    private Group effectLayer;

    Group effectLayer2;

    /** Effect templates looked up by name. */
    Hashtable<String, ParticleEffect> effectTemplates;
    private BoardState state;
    private double elapsed;

    private double stateTime;

    private double animSpeed = 3;

    private BoardListener boardListener = null;

    /**
     * Starts at 1 because it multiplies popup scores.
     */
    private int comboCount = 1;

    private int moveCount = 0;

    private int multiplier = 1;

    private boolean isRefreshing = false;

    private boolean cascading = false;

    private int boosterCount = 0;

    private int animationStep = 0;

    private ArrayList<Cell> pendingCells = new ArrayList<Cell>();

    private CellGroup matches = new CellGroup();

    Board board;
    private AudioManager soundPlayer;
    
    /**
     * Every bonus ends in the Effect state with a fall step. Only Special keeps the current state
     * until then, because the others reset to None first.
     */
    private void activateSpecial(Cell a, BonusType v) {
        this.board.resetTileFlags();
        if (v != BonusType.Special) {
            this.elapsed = 0.0;
            this.state = BoardState.None;
        }
        Tile tile = this.board.getTile(a.x, a.y);
        // Falls back to Type1 when the tile is missing or not ordinary. Special reads the type
        // again without a null check.
        TileType t0 = TileType.Type1;
        if (tile != null && Tile.isOrdinary(tile.getType())) {
            t0 = tile.getType();
        }
        if (v == BonusType.Hammer) {
            this.processCell(a.x, a.y, false, true, 50, true, true);
            this.soundPlayer.getEffect(EffectType.Hammer);
        } else if (v == BonusType.Boom) {
            this.playMatchExplosion(a);
            this.processCell(a.x, a.y, false, true, 50, true, true);
        } else if (v == BonusType.ThunderH) {
            this.processCell(a.x, a.y, false, true, 50, true, true);
            this.placeThunderEffect(a.x, a.y, t0);
        } else if (v == BonusType.ThunderV) {
            // Snaps the row down to the start of its viewSize block, e.g. viewSize 9 and row 13
            // give row 9. This changes the caller's Cell, so a reused Cell keeps the snapped row.
            a.y = this.board.viewSize * (a.y / this.board.viewSize);
            this.processCell(a.x, a.y, false, true, 50, true, true);
            this.placeRocketEffect(a.x, a.y, t0);
        } else if (v == BonusType.Special) {
            t0 = this.board.getTile(a.x, a.y).getType();
            this.soundPlayer.getEffect(EffectType.ColorPop);
            CellList list = new CellList();
            // Collects every cell in the visible view whose tile has the same type as the
            // activated cell.
            for (int x = this.board.viewX, toX = x + this.board.viewSize; x < toX; x++) {
                for (int y = this.board.viewY, toY = y + this.board.viewSize; y < toY; y++) {
                    if (this.board.getTile(x, y).isType(t0)) {
                        list.add(new Cell(x, y));
                    }
                }
            }
            this.applyMatchResult(a, 1, list);
        } else if (v == BonusType.Nova) {
            this.processCell(a.x, a.y, false, true, 50, true, true);
        }
        this.boosterCount = 1;
        this.animationStep = 1;
        this.elapsed = 0.0;
        this.state = BoardState.Effect;
        this.stepFallAnimation();
    }
    
    private void breakSpider(int col, int row) {
        Tile t = this.board.getTile(col, row);
        // A spider only breaks while its phase is 0.
        if (t.phase == 0) {
            Actor o = this.getSprite(col, row, true);
            if (this.boardListener != null) {
                this.soundPlayer.getEffect(EffectType.KillAnt);
                AntGroup data = (AntGroup) ((TileView) o).findChildByTag("ICON_TAG");
                this.boardListener.onAntKilled(data.getFirstAnt());
            }
            ((TileView) o).fadeOutTile();
            SpineSprite e = new SpineSprite(this.effectTemplates.get("spiderblocker_break"));
            // Effects are centred on the cell, which is 70 units square. Rows are flipped, so row
            // r is drawn at (height - 1 - r) × 70.
            e.setPosition((col + 0.5f) * 70.0f, (this.board.height - 1 - row + 0.5f) * 70.0f);
            this.effectLayer.addActor(e);
            e.start();
            this.effectLayer2.addActor(new DelayActor());
            // The grid entry is cleared before the tile is reset.
            this.fruits[col][row] = null;
            this.board.resetTile(col, row);
            // The goal is reported once no blocking region is left.
            if (this.board.isFreeRegion(true) && this.boardListener != null) {
                this.boardListener.onGoalComplete();
            }
        }
    }
    
    private void wobbleBlocks() {
        for (int x = this.board.viewX, toX = x + this.board.viewSize; x < toX; x++) {
            for (int y = this.board.viewY, toY = y + this.board.viewSize; y < toY; y++) {
                if (this.fruits[x][y] == null) {
                    continue;
                }
                float a = 0.0f;
                float b = 0.0f;
                // Each sprite moves 3 units along one axis and back over two 0.035 steps. Axis and
                // sign come from MathUtils.randomBoolean().
                if (MathUtils.randomBoolean()) {
                    a = (float) (3.0 * ((MathUtils.randomBoolean() ? -1 : 1)));
                } else {
                    b = (float) (3.0 * ((MathUtils.randomBoolean() ? -1 : 1)));
                }
                this.fruits[x][y].addAction(Actions.sequence(Actions.moveBy(a, b, 0.035f), Actions
                        .moveBy(-a, -b, 0.035f)));
            }
        }
    }
    
    final void processCell(int i, int j, boolean ignoreSuper, boolean playEffects, int scoreBase, boolean showScoreFx,
                    boolean triggerBooster) {
        Tile t = this.board.getTile(i, j);
        Actor o = this.fruits[i][j];
        // A sprite left on effectLayer2 is first returned to fruitLayer, or attached to a
        // neighbour when the tile is locked.
        if (o != null && o.getParent() == this.effectLayer2) {
            if (t.isLocked()) {
                this.attachToNeighbor(this.fruits[i][j], new Cell(i, j));
            } else {
                this.fruitLayer.addActor(this.fruits[i][j]);
            }
        }
        if (t.queued) {
            this.handleStretch(i, j);
        }
        // Only the first matching layer breaks per call, in this order: vertical level, horizontal
        // level, super-chain number, value, ordinary tile. A covered tile needs several hits to
        // clear.
        if (t.verticalLevel > 0) {
            this.breakIce(i, j, true);
        } else if (t.horizontalLevel > 0) {
            this.breakChain(i, j);
        } else if (t.number > 0) {
            // A super-chain cell only breaks here while unlinked. Linked cells break when their
            // chain sprite reaches the anchor.
            if (t.shape == null) {
                this.breakSuperChain(i, j);
            }
        } else if (t.value > 0) {
            TileType t2 = TileType.sqEmpty;
            if (t.isType(TileType.BigSLocker) && t.subTypes.size() > 0) {
                t2 = t.subTypes.get(0);
            }
            this.breakCell(t2, i, j, true, i, j);
        } else if (Tile.isOrdinary(t.getType())) {
            this.breakSoilOrKey(i, j);
            // A pending special becomes special and returns early. The tile and its sprite stay on
            // the board.
            if (t.pendingSpecial) {
                t.special = true;
                Actor a = this.getSprite(i, j, true);
                if (a instanceof TileView) {
                    SpecialIcon icon = (SpecialIcon) ((TileView) a).findChildByTag("ICON_TAG");
                    icon.activate();
                    return;
                }
            } else {
                int var = t.variant;
                Actor a2 = this.getSprite(i, j, true);
                if (a2 instanceof TileView) {
                    // A hidden special hit by a booster is only marked pending and left in place.
                    if (triggerBooster && (var > 1 || t.isType(TileType.icon_special)) && t.hidden) {
                        t.pending = true;
                        return;
                    }
                    int idx = this.board.progress.collectTypes.indexOf(t.getType());
                    // A hit counts toward a collect goal only while that type's count is below its
                    // target.
                    if (idx >= 0
                            && this.board.progress.collectCounts.get(idx) < this.board.progress.collectTargets
                                    .get(idx)) {
                        if (this.boardListener != null) {
                            this.soundPlayer.getEffect(EffectType.GetJewelMission);
                            this.boardListener.onJewelCollected(a2, t.getType(),
                                    t.obstacle == ObstacleType.X2);
                        }
                    } else if (!t.isType(TileType.icon_special) && showScoreFx && triggerBooster) {
                        AnimationActor e = new AnimationActor (Assets.getMainIconEffectAtlas().createSprites(t.getType()+"" ), 0.0307f, 1);
                        e.setPosition((i + 0.5f) * 70.0f - e.getWidth() / 2.0f, (this.board.height - 1 - j + 0.5f) * 70.0f - e.getHeight() / 2.0f);
                        this.effectLayer2.addActor(e);
                    }
                    if (triggerBooster) {
                        ((TileView) a2).fadeOutTile();
                    }
                }
                if (playEffects && triggerBooster) {
                    // Variant 2 gives thunder, 3 a rocket, 4 or 5 an explosion, and 7 a bug fly.
                    // Other variants above 1 get no effect but still add 200.
                    if (var > 1) {
                        if (var == 2) {
                            this.placeThunderEffect(i, j, t.getType());
                        } else if (var == 3) {
                            this.placeRocketEffect(i, j, t.getType());
                        } else if (var == 4 || var == 5) {
                            this.playMatchExplosion(new Cell(i, j));
                        } else if (var == 7) {
                            this.launchBugFly(i, j, t.getType(), 1, t.getType());
                        }
                        scoreBase += 200;
                    } else if (t.isType(TileType.icon_special)) {
                        this.activateSwapEffect(new Cell(i, j), new Cell(-1, -1));
                    }
                }
                if (!t.isType(TileType.sqEmpty)) {
                    if (scoreBase > 0) {
                        // Popup value is base × combo × multiplier, e.g. (50 + 200) × 2 × 1 = 500.
                        this.addScorePopup(scoreBase * this.comboCount * this.multiplier, i, j, t.getType());
                    }
                    if (!ignoreSuper) {
                        this.activateNeighbors(i, j);
                    }
                    if (triggerBooster) {
                        this.activateCell(i, j);
                    }
                    if (t.flagged && this.boardListener != null) {
                        this.soundPlayer.getEffect(EffectType.GetCoin);
                        this.boardListener.onCoinCollected(a2);
                        // Clearing the flag means a coin is reported only once.
                        t.flagged = false;
                        if (this.board.progress.collectCoin > 0 && this.board.isFreeRegion(true)) {
                            if (this.boardListener != null) {
                                this.boardListener.onGoalComplete();
                            }
                        }
                    }
                    if (triggerBooster) {
                        this.board.resetTile(i, j);
                    }
                }
                // Without triggerBooster the tile and sprite stay in the grid. Only the layer or
                // effect side of the hit applies.
                if (triggerBooster) {
                    this.fruits[i][j] = null;
                    return;
                }
            }
        } else if (t.isEmpty() && t.obstacleCount > 0) {
            this.breakSoilOrKey(i, j);
        } else if (t.isType(TileType.Torch)) {
            this.activateTorch(i, j);
        } else if (t.isType(TileType.Child)) {
            TileType t2 = TileType.sqEmpty;
            // A Child cell breaks its parent at altShape, passing its own position as the origin.
            if (this.board.getTile(t.altShape.x, t.altShape.y).isType(
                    TileType.BigSLocker)
                    && !this.board.getTile(t.altShape.x, t.altShape.y).subTypes
                            .isEmpty()) {
                t2 = this.board.getTile(t.altShape.x, t.altShape.y).subTypes.get(0);
            }
            this.breakCell(t2, t.altShape.x, t.altShape.y, true, i, j);
        } else if (t.isType(TileType.LockerU)) {
            this.collectKey(i, j);
        } else if (t.isType(TileType.FlipOn)) {
            this.breakBlocker(i, j);
        } else if (t.isType(TileType.Spider)) {
            this.breakSpider(i, j);
        }
    }
    
    private void toggleFlipDoors() {
        // Doors only toggle while the flip goal is unfinished.
        if (this.board.progress.flipProgress < this.board.progress.clearFlip) {
            for (int y = this.board.viewY, toY = y + this.board.viewSize; y < toY; y++) {
                for (int x = this.board.viewX, toX = x + this.board.viewSize; x < toX; x++) {
                    Tile t = this.board.getTile(x, y);
                    if (!t.isType(TileType.FlipOn)) {
                        continue;
                    }
                    // Phases toggle 0↔1 and 2↔3, and 5 goes to 1. Any other phase keeps its value
                    // but still gets its sprite refreshed.
                    if (t.phase == 0) {
                        t.phase = 1;
                        this.soundPlayer.getEffect(EffectType.DoorClose);
                    } else if (t.phase == 1) {
                        t.phase = 0;
                        this.soundPlayer.getEffect(EffectType.DoorOpen);
                    } else if (t.phase == 2) {
                        t.phase = 3;
                        this.soundPlayer.getEffect(EffectType.DoorClose);
                    } else if (t.phase == 3) {
                        t.phase = 2;
                        this.soundPlayer.getEffect(EffectType.DoorOpen);
                    } else if (t.phase == 5) {
                        t.phase = 1;
                        this.soundPlayer.getEffect(EffectType.DoorClose);
                    }
                    Actor o = this.getSprite(x, y, true);
                    if (o == null) {
                        continue;
                    }
                    ((TileView) o).updateTileContent(t);
                }
            }
        }
    }
    
    private void onIdle() {
    }
    
    private void tickSpiderDoors() {
        if (this.board.progress.spiderProgress < this.board.progress.clearSpider) {
            for (int y = this.board.viewY, toY = y + this.board.viewSize; y < toY; y++) {
                for (int x = this.board.viewX, toX = x + this.board.viewSize; x < toX; x++) {
                    Tile t = this.board.getTile(x, y);
                    if (!t.isType(TileType.Spider)) {
                        continue;
                    }
                    // The phase counts down 2, 1, 0. Reaching 0 plays the open sound. Going below
                    // 0 plays the close sound and wraps back to 2.
                    boolean bit0 = (--t.phase == 0);
                    if (bit0) {
                        this.soundPlayer.getEffect(EffectType.DoorOpen);
                    } else {
                        this.soundPlayer.getEffect(EffectType.DoorClose);
                    }
                    if (t.phase < 0) {
                        t.phase = 2;
                    }
                    Actor o = this.getSprite(x, y, true);
                    if (o == null) {
                        continue;
                    }
                    ((TileView) o).updateTileContent(t);
                }
            }
        }
    }
    
    private void flyRemainingPieces() {
        this.soundPlayer.getEffect(EffectType.MoveRemain);
        // At most four pieces fly per call, each costing one move. The move is spent even when the
        // cell has no sprite. pendingCells must keep an entry for every remaining move.
        for (int i = 0; this.moveCount > 0 && i < 4; ++i) {
        	int j = MathUtils.random(0, this.pendingCells.size() - 1);
        	final Cell cell = this.pendingCells.get(j);
            // Removing the entry means a cell is picked once.
            this.pendingCells.remove(j);
            Actor o = this.getSprite(cell.x, cell.y, true);
            if (o != null && this.effectLayer2 != null) {
                this.effectLayer2.addActor(o);
                if (this.boardListener != null) {
                    final Actor actor = o;
                    this.boardListener.flyToTarget(o, new BoardCallback() {
                        @Override
                        public void onComplete() {
                            GameBoard.this.addScorePopup(500, cell.x, cell.y, GameBoard.this.board.getTile(cell.x, cell.y).getType());
                            // On arrival the tile gets a new variant from MathUtils.random(2, 4) and its
                            // sprite is redrawn before it returns to fruitLayer.
                            GameBoard.this.board.getTile(cell.x, cell.y).variant = MathUtils.random(2, 4);
                        	TileView o2 = (TileView)actor;
                        	o2.updateTileContent(GameBoard.this.board.getTile(cell.x, cell.y));
                            o2.addAction(Actions.sequence(Actions.scaleBy(
                                0.25f, 0.25f, 0.1f, Interpolation.sine), Actions.delay(0.1f), Actions.scaleBy(-0.25f, -0.25f, 0.05f, Interpolation.sine)));
                            GameBoard.this.fruitLayer.addActor(actor);
                        }
                    });
                }
            }
            if (this.boardListener != null) {
                this.boardListener.updateMoves(false);
            }
            --this.moveCount;
        }
    }
    
    /**
     * The first cell with a super-chain number becomes the anchor. Without one nothing is linked.
     */
    private void linkSuperChain(CellList m) {
        Cell first = null;
        Iterator<Cell> it = m.iterator();
        while (it.hasNext()) {
            Cell c = it.next();
            if (this.board.getTile(c.x, c.y).number > 0) {
                first = c;
                break;
            }
        }
        if (first != null) {
            // every unlinked cell gets chained to the first super-chain cell
            Iterator<Cell> it2 = m.iterator();
            while (it2.hasNext()) {
                final Cell cell = it2.next();
                if (this.board.getTile(cell.x, cell.y).shape == null) {
                    this.board.getTile(cell.x, cell.y).shape = first;
                    final SpriteImage sprite = new SpriteImage(Assets.getMainIconAtlas().findRegion("super_chain_back"), 70.0f, 70.0f);
                    sprite.setPosition(cell.x * 70.0f, (this.board.height - 1 - cell.y) * 70.0f);
                    this.effectLayer.addActorAt(0, sprite);
                    // Travel time is 0.2 per cell of distance, e.g. 3 across and 4 up gives 5 ×
                    // 0.2 = 1.0, after a 0.15 delay.
                    float time = (float) Math.sqrt((first.y - cell.y) * (first.y - cell.y) + (first.x - cell.x) * (first.x - cell.x)) * 0.2f;
                    final Cell cell2 = first;
                    sprite.addAction(Actions.sequence(Actions.delay(0.15f), Actions.moveTo(first.x * 70.0f, (this.board.height - 1 - first.y) * 70.0f, time),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    sprite.remove();
                                    // Runs once per linked sprite, so the anchor is hit once for
                                    // each cell chained to it.
                                    GameBoard.this.breakSuperChain(cell2.x, cell2.y);
                                }
                            })));
                }
            }
        }
    }
    
    private boolean shuffleBoard() {
        float x = (this.board.viewX + (this.board.viewSize - 1)) / 2.0f * 70.0f;
        float y = (this.board.height - 1 - (this.board.viewY + (this.board.viewSize - 1)) / 2.0f) * 70.0f;
        ArrayList<Integer> mix = new ArrayList<Integer>();
        for (int i = this.board.viewX, toX = i + this.board.viewSize; i < toX; ++i) {
            for (int j = this.board.viewY, toY = j + this.board.viewSize; j < toY; ++j) {
                Tile t = this.board.getTile(i, j);
                // Only ordinary, uncovered tiles with variant 1 are shuffled, so specials and
                // covered tiles stay in place.
                if (Tile.isOrdinary(t.getType()) && !t.covered && t.variant == 1) {
                    // Packs the cell as height * column + row, e.g. height 9 and (2, 5) give 23.
                    // It is unpacked with / and %, which only holds while row < height.
                    mix.add(this.board.height * i + j);
                    Actor o = this.getSprite(i, j, true);
                    if (o != null) {
                        this.effectLayer2.addActor(o);
                        float xOffset = MathUtils.random(0.0f, 35.0f);
                        float yOffset = MathUtils.random(0.0f, 35.0f);
                        final TileView nextO = (TileView) o;
                        nextO.addAction(Actions.sequence(Actions.moveTo(x, y, 0.3f), Actions.moveBy(-xOffset, -yOffset, 0.05f), Actions.repeat(4, Actions.sequence(Actions.moveBy(xOffset * 2.0f, yOffset * 2.0f, 0.1f), Actions.moveBy(xOffset * -2.0f, yOffset * -2.0f, 0.1f))),
                                        Actions.moveBy(xOffset, yOffset, 0.05f), Actions.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                GameBoard.this.fruitLayer.addActor(nextO);
                                            }
                                        })));
                    }
                }
            }
        }
        // reshuffle until no match is ready and a move exists, giving up after 40 tries
        int count = 0;
        while (true) {
            int len = mix.size();
            for (int i = 0; i < len; ++i) {
                // The second slot comes from MathUtils.random(0, len - 1), so each pass makes up to len
                // swaps. When both slots are the same entry the swap is skipped.
                int j = MathUtils.random(0, len - 1);
                if (i != j) {
                    int i2 = mix.get(i) / this.board.height;
                    int j2 = mix.get(i) % this.board.height;
                    int i3 = mix.get(j) / this.board.height;
                    int j3 = mix.get(j) % this.board.height;
                    this.board.getTile(i2, j2).swapWith(this.board.getTile(i3, j3));
                    // Sprites are swapped along with their tiles so fruits stays in step with the
                    // board.
                    TileView tmp = this.fruits[i2][j2];
                    this.fruits[i2][j2] = this.fruits[i3][j3];
                    this.fruits[i3][j3] = tmp;
                }
            }
            // The 40th pass returns false before it is checked, so at most 39 arrangements are
            // tested. On failure the board keeps the last shuffled layout.
            if (++count == 40) {
                return false;
            }
            if (this.board.findFirstMatch().isEmpty() && !this.board.findAllChains().isEmpty()) {
                return true;
            }
        }
    }
}
