package app.board;

import app.game.assets.Assets;
import com.cyrira.fruitwonderland.GameApp;
import app.dialogs.FreeCoinDialog2;
import game.effect.HorizontalThunderEffect;
import game.effect.HorizontalThunderSpread;
import game.effect.VerticalThunderEffect;
import game.effect.VerticalThunderSpread;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import app.game.level.Board;
import app.game.level.BoardEvents;
import app.game.level.Cell;
import app.game.level.CellGroup;
import app.game.level.CellList;
import app.game.level.Clock;
import app.game.level.Tile;
import app.game.level.Tile.ObstacleType;
import app.game.level.Tile.TileType;
import app.ui.AudioManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import app.spine.SpineEffect;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import app.game.assets.UiFactory;
import app.game.assets.GameConfig;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import app.game.level.BoardEvents.BoardCallback;
import app.game.level.BoardEvents.BoardListener;
import app.game.level.Tile.BonusType;
import app.ui.AudioManager.EffectType;
import effect.MatchExplosion;
import effect.SwapExplosion;
import app.game.level.LevelInfo;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.utils.Align;
import game.effect.SpecialTileEffect;
import app.spine.SpineFruit;
import java.lang.reflect.Array;

/**
 * Board view that turns hits on cells into tile, obstacle and overlay updates, effects and
 * listener callbacks. A cell is 70 px square, and screen rows are flipped against board rows by
 * (board.height - 1 - y).
 * <p>
 * Draws and animates the board grid in 70 px cells and runs the match, climb, blast and refresh
 * steps on the board model.
 * <p>
 * Drives the board through BoardState once per frame. State changes only in act() and in the public
 * entry points below.
 */
public class GameBoard extends Group {

    /**
     * The drag's start cell and its snapped neighbour. Before a cascade, CheckBoard sets both to
     * one shared Cell(-1, -1); matchJewels and its centre choice use that to tell a cascade from a
     * player swap. getSwapOrigin expects them to hold a real pair.
     */
    private Cell firstCell, secondCell;
    /**
     * The board's resting position, captured by startBoard and startCycleAnimation. launchFruits
     * shakes the board around this point and puts it back here, so it must be set before any
     * explosion.
     */
    private float offsetX, offsetY;
    /**
     * Seconds spent in Wait since the last idle hint. It returns to 0 each time it reaches
     * hintInterval.
     */
    private double idleTime;
    /**
     * Obstacle overlay sprites by [x][y], read through getSprite(x, y, false). initBoard and
     * updateBlockerSprite fill entries, and an entry is nulled when breakSoilOrKey or
     * updateBlockerSprite removes its sprite.
     */
    private GameCell[][] overlays;
    // Grid of sprites (fruits) currently placed on the board
    private TileView[][] fruits;
    /**
     * Scratch grid for applyMatchAnimations. That method clears the route cells, records each
     * moving sprite under its destination, and only at the end copies the entries into fruits.
     */
    private TileView[][] effectGrid;
    /**
     * initBoard adds the layers in this order, back to front: spriteLayer, fruitLayer,
     * effectLayer, effectLayer2, overlayLayer, animLayer, all above the border pieces.
     * overlayLayer holds score popups and praise labels, and Finish waits until it is empty.
     */
    Group overlayLayer;
    /**
     * Resting parent of the fruit sprites. A sprite leaves it for effectLayer2 while it moves and
     * comes back through a final Runnable or through attachToNeighbor.
     */
    Group fruitLayer;
    /**
     * Parent of the GameCell overlays. New overlays from updateBlockerSprite go to index 0, so
     * they draw behind older ones.
     */
    private Group spriteLayer;
    /**
     * Holds sprites in flight, DelayActors and short effects. act() does not leave Effect, Fall,
     * MoveFruitClimb, RefreshBoardBegin or RefreshBoardFinish while this layer has children, so
     * anything that stays in it holds the state machine.
     */
    Group effectLayer2;
    /**
     * Parent of break particles, the tutorial blur and tutorial cells lifted above the blur. act()
     * does not wait on this layer.
     */
    Group effectLayer;
    /**
     * Parent of area effects: thunder, rocket, spreads, explosions and SpecialTileEffect. Effect
     * waits until this layer is empty before the board settles.
     */
    private Group animLayer;
    /**
     * True while a praise label is on screen. showPraise queues itself again every 0.5 s until the
     * label's final Runnable clears this flag.
     */
    private boolean praiseShowing;
    // UI dialogs
    private FreeCoinDialog2 helpDialog;
    /**
     * Cleared by the praise label's final Runnable when n is 3.
     */
    private boolean congraShowing;
    private boolean hasMatch;
    /**
     * Match groups from findPairChains after a swap, or from findMatches in CheckBoard.
     * matchJewels walks them. activateNeighbors and the Special bonus skip cells in these groups,
     * so a matched cell is not hit twice.
     */
    private CellGroup matches = new CellGroup();
    /**
     * Seconds of Wait before the next idle hint: 3.0 the first time, then a new random value each
     * time a hint fires.
     */
    private double hintInterval = 3.0;
    /**
     * Cells of the current hint move. highlightMatches bounces only the first two, and
     * clearSelection resets just those two before it empties the list.
     */
    private CellList matchedCells = new CellList();

    // Interface for board communication
    private BoardEvents.BoardListener boardListener = null;
    /**
     * Both start at 1, so a plain hit scores 30. For example, combo 3 with multiplier 2 scores
     * 180.
     * Starts at 1 because it multiplies popup scores.
     */
    private int comboCount = 1;
    private boolean comboEnabled = false;
    private boolean swapping = false;
    /**
     * Set by beginCombo after input is locked. PrepareWait clears it and calls onAutoMoveStopped,
     * which hands the board to AutoMove.
     */
    private boolean autoMoving = false;
    /**
     * During AutoMove, true while the board fires the specials already on it. It turns false once
     * pendingCells has been chosen and the remaining moves start to fly.
     */
    private boolean firingSpecials = false;
    /**
     * Set by lockInputAndClearAutoMove and cleared in PrepareWait. While it is set, AfterFall does
     * not jump straight to CheckBoard, even on a finished board.
     */
    private boolean inputLocked = false;
    /**
     * Set by lockInputAndClearAutoMove and cleared by resetToPrepare. The MatchFail bounce-back
     * checks it before it returns to Wait.
     */
    private boolean stopped = false;
    private boolean secondMoveFlag = false;
    private boolean moveSucceeded = false;
    /**
     * Moves left to play out in AutoMove. beginCombo sets it, AutoMove caps it at
     * pendingCells.size(), and flyRemainingPieces lowers it by one per piece.
     */
    private int moveCount = 0;
    private int boardIndex = 0;

    /**
     * 1 normally and 2 during a Power boost. Every score popup multiplies by it, and act() drops
     * it back to 1 when boostTimer reaches zero.
     */
    private int multiplier = 1;

    /**
     * Points gained in the current move, cascades included. addScorePopup adds to it only when a
     * listener is set. PrepareWait passes it to updateStarRating and then resets it to 0.
     */
    private int score = 0;

    // Timing variables
    private double boostTimer = 0.0;
    /**
     * Adds up frame time during a boost. Each time it passes 0.07 s it resets and wobbleBlocks
     * runs, so boosted fruits jiggle about 14 times a second.
     */
    private double boostTick = 0.0;
    /**
     * Seconds until the next arrow-path hint while in Wait.
     */
    private double bonusTimer = 0.0;
    /**
     * Countdown to the next onIdle call. The constructor sets Double.MAX_VALUE, so it cannot fire
     * before initBoard sets a real delay of 5 to 7 s.
     */
    private double idleDelay = 0.0;
    /**
     * Set when a player swap produces a match. PrepareWait copies it to wasBusy and clears it.
     * wasBusy gates onMoveFinished and the door ticks, so cascades on their own do not count as a
     * move.
     */
    private boolean isBusy = false;
    private boolean busy = false;
    private BoardState lastState = BoardState.None;

    /**
     * When true, act() returns at once: no child actions, timers or state changes run.
     */
    public boolean isGameOver = false;

    // Board state flags
    private boolean userMoveStopped = false;
    /**
     * Set by startCycleAnimation. The first PrepareWait after it calls onCascadeFinished instead
     * of spreading toxic or throwing ice, and then clears it.
     */
    private boolean cascading = false;
    /**
     * True once auto-move has taken over at the end of a level. It sends PrepareWait to AutoMove
     * and lets StopUserMove move on to AutoMove. resumeUserMove can clear it.
     */
    private boolean finished = false;
    private boolean pendingEffect = false;
    private boolean refreshQueued = false;
    /**
     * Once-per-turn gate for the toxic spread: activateToxicBlocker runs only while this is 0. A
     * toxic break in breakCell, a spread, a booster, startBoard and startCycleAnimation raise it,
     * and entering Wait resets it to 0.
     */
    private int boosterCount = 0;
    /**
     * The same gate for tryThrowIce: a skeleton throws only while this is 0. Skeleton hits, a
     * throw, boosters and startBoard raise it. Entering Wait and startCycleAnimation reset it.
     */
    private int animationStep = 0;

    private boolean boosterActive = false;

    /**
     * Cells chosen by board.findSingletonPieces for the remaining auto moves. flyRemainingPieces
     * removes one at random per move.
     */
    private ArrayList<Cell> pendingCells = new ArrayList<>();

    /**
     * Targets already claimed by launchBugFly in this pass. They are passed to findHintCell so two
     * bugs do not pick the same cell, and Fall clears the list before the next pass.
     */
    private CellList clearCells = new CellList();

    // Direction offsets
    private int[] dirX = { 0, -1, 0, 1 };
    /**
     * Paired by index with dirX to give (0,1), (-1,0), (0,-1), (1,0). activateNeighbors and
     * activateToxicBlocker walk the four directions in this order, and the order decides which
     * candidate the toxic spread keeps.
     */
    private int[] dirY = { 1, 0, -1, 0 };

    // Board data
    Board board;

    // Game clock
    private Clock clock;
    /**
     * Every sound cue in this class goes through getEffect with an EffectType.
     */
    private AudioManager soundPlayer;

    /**
     * Shared timer for the active state. Most states add frame time, act once it passes a
     * threshold and set it back to 0. A negative value, as the remaining-moves callback sets,
     * makes the next wait longer.
     */
    private double elapsed;
    private double stateTime;
    private double timer;

    /**
     * Seconds in Wait since the last touch or hint highlight; at 5 s highlightMatches runs.
     * clearSelection resets it, and so does highlightMatches when the screen is touched.
     */
    private double delayTimer;
    private boolean flagT;
    /**
     * Images that refreshBoard flies onto cells, each cast to SpriteImage. refreshBoard clears the
     * list once it has scheduled all of them.
     */
    private ArrayList<Actor> actors;
    private ArrayList<Actor> spriteList;
    /** Effect templates looked up by name. */
    Hashtable<String, ParticleEffect> effectTemplates;
    /**
     * Blurred backdrop behind the tutorial cells. showLevelIntro sizes it and adds it, and
     * advanceHelpStep removes it.
     */
    private TextureImage blurSprite;

    // Main game state
    private BoardState state;

    /**
     * Main game board state machine.
     */
    enum BoardState {
        /**
         * act() has a branch for Wait, Match, Effect, Fall, AfterFall, MoveFruitClimb, CheckBoard,
         * RefreshBoard, RefreshBoardBegin, RefreshBoardFinish, RefreshFail, PrepareWait, AutoMove,
         * Finish and StopUserMove. The others (None, Init, Swap, MatchFail, Booster, RandomSpecial
         * and ExcuteAfterFall) hold the board until a callback or public method changes the state.
         */
        None, Init, Wait, PrepareWait, CheckBoard, AfterFall, Swap, Match,
        Effect, Fall, MatchFail, RefreshBoard, RefreshBoardBegin,
        RefreshBoardFinish, RefreshFail, AutoMove, RandomSpecial,
        Finish, ExcuteAfterFall, MoveFruitClimb, StopUserMove, Booster
    }

    /**
     * Gets the clock and audio manager from the running GameApp and loads the break particle
     * templates. It sizes the Group to width * 70 by height * 70, for example 630 by 630 for a 9
     * by 9 board, but creates no layers; initBoard does that.
     */
    public GameBoard(Board level) {
    	GameApp game;
        board = level;
        game = (GameApp) Gdx.app.getApplicationListener();

        clock = game.getClock();
        soundPlayer = game.getAudioManager();

        elapsed = 0.0;
        delayTimer = 0.0;
        cascading = false;
        flagT = false;
        // Keeps onIdle from firing until initBoard picks the real delay.
        idleDelay = Double.MAX_VALUE;
        // The first arrow-path hint comes after 2 s of Wait.
        bonusTimer = 2.0;
        actors = new ArrayList<>();
        boosterActive = false;

        // Load effect templates from atlas
        effectTemplates = new Hashtable<>();
        String[] effectNames = {
            "Box_break", "blocker_break", "ice_break", "superchain_break",
            "superchain_final_break", "findkey1_break", "findkey2_break", "findkey3_break",
            "flipblocker_break", "spiderblocker_break", "bigblocker_break", "chain_break",
            "soil_break"};

        // Each name is loaded from effects/<name>.xml against the main effect atlas and stored
        // under that name. The break methods fetch templates by these exact strings, so FindKey
        // effects exist only for counts 1 to 3.
        for (String name : Arrays.asList(effectNames)) {
            ParticleEffect texture = new ParticleEffect();
            texture.load(Gdx.files.internal("effects/" + name + ".xml"),
                    Assets.getMainEffectAtlas());
            effectTemplates.put(name, texture);
        }

        // Blur overlay sprite
        blurSprite = new TextureImage(Assets.getDialogScreenAtlas().findRegion("blur"));
        // Starts 10 px outside the board on both axes. showLevelIntro changes the size, and the
        // position when the board is offset, to fit the view.
        blurSprite.setPosition(-10.0f, -10.0f);
        blurSprite.setSize(800.0f, 1344.0f);

        elapsed = 0.0;
        state = BoardState.Init;
        // Matches the 70 px cell size that every coordinate formula in this class uses.
        setSize(level.width * 70.0F, level.height * 70.0F);
    }

    /**
     * x and y pick the tile to draw, while posX and posY place the sprite. The two can differ when
     * a spawned fruit starts at another cell.
     */
    private TileView createFruitSprite(int x, int y, float posX, float posY, boolean animated) {
        TileView fruit = new TileView(board.getTile(x, y), animated);
        fruit.setPosition(posX, posY);
        return fruit;
    }

    /**
     * With flag false, the first Stretch cell found anywhere in the list turns every eligible cell
     * in the list into Stretch. With flag true, only eligible cells after the first Stretch cell,
     * in list order, are converted. Eligible means not Hole, Torch, TorchOn, Pyramid, PyramidOn,
     * LockerU or already Stretch. Converted tiles get queued set. Nothing happens while the
     * level's stretch is 0.
     */
    final void spreadStretch(CellList cells, boolean flag) {
        Cell stopCell = null;
        int afterStretch = 0;
        
        if (board.progress.stretch != 0) {
            // Every caller in this class passes flag false. In practice the first loop only finds
            // the first Stretch cell, and the second loop converts the list.
            for (Iterator iterator = cells.iterator(); iterator.hasNext();) {
                Cell cell = (Cell) iterator.next();

                if (board.getTile(cell.x, cell.y).obstacle == ObstacleType.Stretch) {
                    if (!flag) {
                        stopCell = cell;
                        break;
                    }
                    afterStretch = 1;

                } else if (afterStretch != 0 && !board.getTile(cell.x, cell.y).isType(TileType.Hole) && !board.getTile(cell.x, cell.y).isType(TileType.Torch) && !board.getTile(cell.x, cell.y).isType(TileType.TorchOn) && !board.getTile(cell.x, cell.y).isType(TileType.Pyramid) && !board.getTile(cell.x, cell.y).isType(TileType.PyramidOn) && !board.getTile(cell.x, cell.y).isType(TileType.LockerU) && board.getTile(cell.x, cell.y).obstacle != ObstacleType.Stretch) {
                    board.getTile(cell.x, cell.y).obstacle = ObstacleType.Stretch;
                    board.getTile(cell.x, cell.y).queued = true;
                }
            }

            // Example with flag false: the list A, B (Stretch), C with A and C ordinary. The first
            // loop stops at B, and this loop turns A and C into Stretch with queued set, leaving B
            // as it was.
            if (stopCell != null) {
                for (Iterator iterator2 = cells.iterator(); iterator2.hasNext();) {
                    Cell cell2 = (Cell) iterator2.next();

                    if (!board.getTile(cell2.x, cell2.y).isType(TileType.Hole) && !board.getTile(cell2.x, cell2.y).isType(TileType.TorchOn) && !board.getTile(cell2.x, cell2.y).isType(TileType.Torch) && !board.getTile(cell2.x, cell2.y).isType(TileType.Pyramid) && !board.getTile(cell2.x, cell2.y).isType(TileType.PyramidOn) && !board.getTile(cell2.x, cell2.y).isType(TileType.LockerU) && board.getTile(cell2.x, cell2.y).obstacle != ObstacleType.Stretch) {
                        board.getTile(cell2.x, cell2.y).obstacle = ObstacleType.Stretch;
                        board.getTile(cell2.x, cell2.y).queued = true;
                    }
                }
            }
        }
    }

    /**
     * Fires a horizontal line from the cell. Two thunder visuals, one turned 180 degrees, go to
     * the listener outside this Group. The HorizontalThunderEffect actor goes into animLayer and
     * calls processCell on the cells it reaches, and Effect waits for it to finish.
     */
    final void placeThunderEffect(int col, int row, TileType type) {
        // Cell centre in local coordinates with the row flipped. For example, col 2 and row 0 on a
        // 9-row board give (175, 595).
        float x = (col + 0.5f) * 70.0F;
        float y = (board.height - 1 - row + 0.5f) * 70.0F;
        localToStageCoordinates(new Vector2(x, y));

        Vector2 screenPos = localToStageCoordinates(new Vector2(x, y));
        Actor leftActor = HorizontalThunderEffect.createThunderEffect(type, screenPos.x, screenPos.y, true);
        boardListener.addEffectActor(leftActor);

        Actor rightActor = HorizontalThunderEffect.createThunderEffect(type, screenPos.x, screenPos.y, false);
        rightActor.setRotation(180.0f);
        boardListener.addEffectActor(rightActor);

        HorizontalThunderEffect effect = new HorizontalThunderEffect(col, row, type, board, new BoardEvents.CellHandler() {
            @Override
            public void handleCell(int otherCol, int otherRow) {
                // The origin is skipped so the effect does not hit its own cell again.
                if (col != otherCol || row != otherRow) {
                    // ignoreSuper true keeps the hit from spreading to neighbours. triggerBooster
                    // true lets specials caught in the line fire their own effects.
                    processCell(otherCol, otherRow, true, true, 50, true, true);
                }
            }
        });
        // Each element is a CellList for one run of cells. spreadStretch pushes Stretch along it
        // from any Stretch cell it contains.
        ArrayList list = effect.getCells();

        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            spreadStretch((CellList) next, false);
        }
        animLayer.addActor(effect);
        soundPlayer.getEffect(AudioManager.EffectType.Thunder);
    }

    /**
     * Lights a Torch: the tile becomes TorchOn, its sprite is redrawn and reported, and
     * onRegionFreed follows when board.isFreeRegion(true) holds.
     */
    private void activateTorch(int col, int row) {
    	Actor actor;

        soundPlayer.getEffect(AudioManager.EffectType.FireOn);
        board.getTile(col, row).initialize(TileType.TorchOn);
        actor = getSprite(col, row, true);
        if (actor instanceof TileView) {
            ((TileView) actor).updateTileContent(board.getTile(col, row));
        }
        if (boardListener != null) {
            boardListener.onTorchLit(actor);
        }
        if (board.isFreeRegion(true) && boardListener != null) {
            boardListener.onRegionFreed();
        }
    }

    /**
     * Horizontal spread version of placeThunderEffect. After it queues the stretch spread it
     * always calls placeLightningEffect with flag false, so a bomb sweeps both axes from the same
     * cell.
     */
    private void placeBombEffect(int col, int row, TileType type, boolean flag) {
        float y = (board.height - 1 - row + 0.5f) * 70.0F;
        Vector2 pos = localToStageCoordinates(new Vector2((col + 0.5f) * 70.0F, y));

        Actor leftActor = HorizontalThunderSpread.createThunderEffect(type, pos.x, pos.y, true);
        boardListener.addEffectActor(leftActor);
        Actor rightActor = HorizontalThunderSpread.createThunderEffect(type, pos.x, pos.y, false);
        rightActor.setRotation(180f);

        boardListener.addEffectActor(rightActor);
        HorizontalThunderSpread bomb = new HorizontalThunderSpread(col, row, type, board, new BoardEvents.CellHandler() {
            @Override
            public void handleCell(int otherCol, int otherRow) {
                if (col != otherCol || row != otherRow) {
                    processCell(otherCol, otherRow, true, true, 50, true, true);
                }
            }
        });
        if (board.progress.stretch > 0) {
            // Spread stretch to the next tile in the column
            if (board.getTile(col, row).obstacle == ObstacleType.Stretch && board.isInView(col, row + 1)) {
                // The cell at row + 1 is drawn one row lower on screen.
                Tile tile = board.getTile(col, row + 1);
                if (!tile.isType(TileType.Hole) && tile.obstacle != ObstacleType.Stretch) {
                    tile.obstacle = ObstacleType.Stretch;
                    tile.queued = true;
                }
            }
            Iterator iterator;
            iterator = bomb.getSpreadCells().iterator();
            while (iterator.hasNext()) {
                spreadStretch((CellList) iterator.next(), false);
            }
        }
        // Passing flag false here stops the bomb and the lightning from starting each other again.
        placeLightningEffect(col, row, type, false);
        animLayer.addActor(bomb);
        soundPlayer.getEffect(AudioManager.EffectType.Thunder);
    }

    /**
     * Keeps the overlays grid in step with tile.obstacle. It creates a GameCell behind the
     * existing overlays when the tile has an obstacle but no sprite, and removes the sprite when
     * the obstacle is None.
     */
    private void updateBlockerSprite(int col, int row) {
        Actor sprite = getSprite(col, row, false);
        if (board.getTile(col, row).obstacle != ObstacleType.None) {
            if (sprite == null) {
                sprite = new GameCell(board.getTile(col, row));
                sprite.setPosition(col * 70.0F, (board.height - 1 - row) * 70.0F);
                spriteLayer.addActorAt(0, sprite);
                overlays[col][row] = (GameCell) sprite;
            }
        } else if (sprite != null) {
            sprite.remove();
            overlays[col][row] = null;
        }
    }

    /**
     * Vertical counterpart of placeThunderEffect. Both visuals are created with true and turned to
     * +90 and -90 degrees, and VerticalThunderEffect hits the column through processCell.
     */
    final void placeRocketEffect(int col, int row, TileType type) {
        float x = (col + 0.5f) * 70.0F;
        float y = (board.height - 1 - row + 0.5f) * 70.0F;

        Vector2 pos = localToStageCoordinates(new Vector2(x, y));
        Actor upEffect = HorizontalThunderEffect.createThunderEffect(type, pos.x, pos.y, true);
        upEffect.setRotation(90f);
        boardListener.addEffectActor(upEffect);
        Actor downEffect = HorizontalThunderEffect.createThunderEffect(type, pos.x, pos.y, true);
        downEffect.setRotation(-90f);
        boardListener.addEffectActor(downEffect);
        VerticalThunderEffect effect = new VerticalThunderEffect(col, row, type, board, new BoardEvents.CellHandler() {
            @Override
            public void handleCell(int otherCol, int otherRow) {
                if (col != otherCol || row != otherRow) {
                    processCell(otherCol, otherRow, true, true, 50, true, true);
                }
            }
        });
        Iterator iterator;
        iterator = effect.getCells().iterator();
        while (iterator.hasNext()) {
            spreadStretch((CellList) iterator.next(), false);
        }
        animLayer.addActor(effect);
        soundPlayer.getEffect(AudioManager.EffectType.Thunder);
    }

    /**
     * Vertical spread counterpart of placeBombEffect. With flag true it first flashes a light at
     * the cell and, once the spread finishes, starts placeBombEffect, which runs this method once
     * more with flag false.
     */
    private void placeLightningEffect(int col, int row, TileType type, boolean flag) {
        float x = (col + 0.5f) * 70.0F;
        float y = (board.height - 1 - row + 0.5f) * 70.0F;
        if (flag) {
            SpriteImage light = new SpriteImage(Assets.getMainEffectAtlas().findRegion("light_special"));
            // x already holds the cell centre, so x + 35 is the right edge and (height - 1 - row)
            // * 70 is the bottom edge; the flash is centred on the cell's lower-right corner. It
            // grows from 0.3 to 9 times over 0.8 s while fading to 0.35 alpha.
            light.setPosition(x + 70.0F * 0.5f - light.getWidth() * 0.5f, (board.height - 1 - row) * 70.0F - light.getHeight() / 2.0F);
            light.setOrigin(Align.center);
            light.setScale(0.3f);
            light.setColor(1f, 1f, 1f, 0.8f);
            light.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(9f, 9f, 0.8f), Actions.sequence(Actions.delay(0.15f), Actions.alpha(0.35f, 0.4f))), Actions.run(new Runnable() {
                @Override
                public void run() {
                    light.remove();
                }
            })));
            effectLayer2.addActor(light);
        }

        localToStageCoordinates(new Vector2(x, y));
        localToStageCoordinates(new Vector2(x + 70.0F, y));
        // The same lower-right corner, in stage coordinates. For col 2 and row 0 on a 9-row board
        // this is local (210, 560).
        Vector2 centerEffectPos = localToStageCoordinates(new Vector2(x + 70.0F * 0.5f, y - 70.0F * 0.5f));

        Actor topEffect = HorizontalThunderSpread.createThunderEffect(type, centerEffectPos.x, centerEffectPos.y, true);
        topEffect.setRotation(90f);
        // Each beam slides 1344 px in about 1.92 s, one downward and one upward, then removes
        // itself.
        topEffect.addAction(
               Actions.sequence(Actions.moveBy(0.0F, -1344.0F, 1.9200001F),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            topEffect.remove();
                        }
                    })));
        boardListener.addEffectActor(topEffect);

        Actor bottomEffect = HorizontalThunderSpread.createThunderEffect(type, centerEffectPos.x, centerEffectPos.y, true);
        bottomEffect.setRotation(-90f);
        bottomEffect.addAction(
                Actions.sequence(Actions.moveBy(0.0F, 1344.0F, 1.9200001F),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            bottomEffect.remove();
                        }
                    })));
        boardListener.addEffectActor(bottomEffect);
        VerticalThunderSpread effect = new VerticalThunderSpread(col, row, type, board, new BoardEvents.CellHandler() {
            @Override
            public void handleCell(int otherCol, int otherRow) {
                if (col != otherCol || row != otherRow) {
                    processCell(otherCol, otherRow, true, true, 50, true, true);
                }
            }
        });
        // On a Stretch origin, the cell at col + 1 also becomes Stretch before the spread runs.
        if (board.progress.stretch > 0) {
            if (board.getTile(col, row).obstacle == ObstacleType.Stretch) {
                if (board.isInView(col + 1, row)) {
                    Tile tile = board.getTile(col + 1, row);
                    if (!tile.isType(TileType.Hole) && tile.obstacle != ObstacleType.Stretch) {
                        tile.obstacle = ObstacleType.Stretch;
                        tile.queued = true;
                    }
                }
            }
            for (Object spread : effect.getSpreadCells()) {
                spreadStretch((CellList) spread, false);
            }
        }

        if (flag) {
            effect.setOnFinish(new BoardEvents.BoardCallback() {
                @Override
                public void onComplete() {
                    placeBombEffect(col, row, type, false);
                }
            });
        }
        animLayer.addActor(effect);
        soundPlayer.getEffect(AudioManager.EffectType.Thunder);
    }

    /**
     * Stops the hint bounce on the first two hinted sprites, the only ones highlightMatches
     * animates, and restores their rotation and colour before emptying the list. Resetting
     * delayTimer makes the next automatic hint wait a full 5 s.
     */
    private void clearSelection() {
        delayTimer = 0.0;
        for (int i = 0; i < matchedCells.size() && i <= 1; i++) {
            Actor sprite = getSprite(matchedCells.get(i).x, matchedCells.get(i).y, true);
            if (sprite instanceof TileView) {
                sprite.clearActions();
                sprite.setRotation(0.0f);
                sprite.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            }
        }
        matchedCells.clear();
    }

    /**
     * Takes one hit off a blocker-like tile whose value counts the hits left. newType is the
     * colour of the hit (sqEmpty for plain hits), and (px, py) is the cell actually hit, which
     * fish use to place the piece. After the colour and pin checks it scores, pins, lowers value,
     * plays the per-type effect and listener call, and at value 0 clears the tile or its whole
     * area.
     */
    private void breakCell(Tile.TileType newType, int posX, int posY, boolean ignorePin, int px, int py) {
        Tile tileInfo = board.getTile(posX, posY);
        // A tile with no hits left ignores the hit.
        if (tileInfo.value <= 0) return;
        // A pinned tile was already hit in this pass. It is skipped unless ignorePin is set or
        // the tile is a locker.
        if (!ignorePin && tileInfo.pinned && !tileInfo.isLocker()) return;
        // Colour lockers take only colours still in subTypes. For example, a ColorLocker holding
        // Type2 and Type4 ignores a Type3 hit.
        if ((!tileInfo.isType(Tile.TileType.ColorLocker) && !tileInfo.isType(Tile.TileType.BigSLocker)) || tileInfo.subTypes.contains(newType)) {
            // An SLocker opens for a plain hit (sqEmpty, as processCell passes) or for its own
            // linkedType, and ignores any other colour.
            if (!tileInfo.isType(Tile.TileType.SLocker)
                    || newType == Tile.TileType.sqEmpty
                    || tileInfo.linkedType == newType
            ) {
                if (!tileInfo.isLocker()) {
                    // Lockers score nothing here. For other tiles, comboCount 2 and multiplier 1
                    // give 60 points.
                    addScorePopup(comboCount * 30 * multiplier, posX, posY, Tile.TileType.icon_special);
                }
                // Pinning before the decrement makes a second hit in the same pass return early.
                // The locker and multi-cell branches below unpin again, so they can take several
                // hits in one pass.
                tileInfo.pinned = true;
                Actor sprite = getSprite(posX, posY, true);
                tileInfo.value -= 1;
                if (tileInfo.isType(Tile.TileType.blocker)) {
                    soundPlayer.getEffect(AudioManager.EffectType.BreakRockBackplane);
                    SpineSprite spriteE = new SpineSprite(effectTemplates.get("blocker_break"));
                    spriteE.setPosition((posX + 0.5f) * 70, ((board.height - 1 - posY) + 0.5f) * 70);
                    effectLayer.addActor(spriteE);
                    spriteE.stopAnimation();
                    // The DelayActor keeps effectLayer2 non-empty, so act() stays in Effect until
                    // it leaves the layer.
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
                        // Expects the TileView's ICON_TAG child to be a TomatoFence. The other
                        // icon casts below rely on the same pattern with their own types.
                        TomatoFence fence = ((TomatoFence) ((TileView) sprite).findChildByTag("ICON_TAG"));
                        boardListener.onTomatoCollected(fence.harvestTomato());
                        if (tileInfo.value == 0) {
                            SpineSprite spriteE = new SpineSprite(effectTemplates.get("bigblocker_break"));
                            // This is the top-left corner of the 2x2 area that clearArea removes,
                            // which spans rows posY and posY - 1.
                            spriteE.setPosition((posX) * 70, ((board.height - 1 - posY) + 2) * 70);
                            effectLayer.addActor(spriteE);
                            spriteE.stopAnimation();
                            effectLayer2.addActor(new DelayActor());
                        }
                    }
                } else if (tileInfo.isType(Tile.TileType.ToxicBlockerSpecial)) {
                    soundPlayer.getEffect(AudioManager.EffectType.BreakToxic);
                    effectLayer2.addActor(new DelayActor());
                    // Raising boosterCount stops activateToxicBlocker from spreading toxic this
                    // turn.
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
                        // Raising animationStep stops tryThrowIce this turn.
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
                    // Each colour leaves subTypes once, and value counts the colours left.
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
                            // Example: a board 630 wide and a sprite at x 420 give delta 350, so
                            // the boat moves for 0.23 * 350 / 70 = 1.15 s.
                            sprite.addAction(Actions.sequence(
                                    Actions.moveBy(delta, 0, 0.23f * delta / (70)),
                                    Actions.run(new Runnable() {
                                        @Override
                                        public void run() {
                                            sprite.remove();
                                        }
                                    })));
                            // Moving the boat to effectLayer lets it slide over other fruits
                            // without holding effectLayer2.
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
                        // Hit offset from the fish's anchor, with x growing to the right and board
                        // y inverted so it grows upward. For example, anchor (3, 5) hit at (4, 4)
                        // gives (1, 1).
                        boardListener.onFishCollected(boat.addFishAt(tileInfo, px - posX, posY - py));
                        if (tileInfo.value == 0) {
                            final int rw = 70;
                            effectLayer2.addActor(new DelayActor(0.5f));
                            final Cell shape = tileInfo.getShape();
                            // Adds one boat_dis animation per cell of the shape, shape.x columns
                            // by shape.y rows.
                            for (int i = 0; i < shape.y; ++i) {
                                for (int j = 0; j < shape.x; ++j) {
                                    Actor dis = new AnimationActor(Assets.getMainIconAtlasCopy().createSprites("boat_dis"), 0.1f, 1);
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
                // The removal work below needs the TileView, so it runs only when one is present.
                if (!(sprite instanceof TileView)) return;
                TileView sp = (TileView) sprite;
                // Pyramids are redrawn in their final state and then become PyramidOn. Other types
                // clear their cell or area from both fruits and the board.
                if (tileInfo.value == 0) {
                    if (tileInfo.isType(Tile.TileType.Pyramid)
                            || tileInfo.isType(Tile.TileType.BigPyramid)) {
                        sp.updateTileContent(tileInfo);
                        tileInfo.initialize(Tile.TileType.PyramidOn);
                    } else {
                        // type is read before the reset, because resetTile changes what getType()
                        // returns.
                        final Tile.TileType type = tileInfo.getType();
                        if ((tileInfo.isType(Tile.TileType.BigLocker))
                                || tileInfo.isType(Tile.TileType.Skeleton)
                                || tileInfo.isType(Tile.TileType.ColorLocker)
                                || tileInfo.isType(Tile.TileType.BigSLocker)
                        ) {
                            if (tileInfo.isType(Tile.TileType.Skeleton)) {
                                effectLayer2.addActor(sp);
                            }
                            // clearArea covers columns posX and posX + 1, rows posY and posY - 1.
                            clearArea(posX, posY, 2, 2);
                        } else if (tileInfo.isType(Tile.TileType.Boat)) {
                            clearArea(posX, posY, 2, 1);
                        } else if (tileInfo.isFish()) {
                            final Cell shape = tileInfo.getShape();
                            clearArea(posX, posY, shape.x, shape.y);
                        } else {
                            fruits[posX][posY] = null;
                            board.resetTile(posX, posY);
                        }
                        // The types listed here animate or slide their own sprite away in the
                        // branches above, so only other types fade out. Fish are recognised by the
                        // code range Fish12 through Fish33 inclusive.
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
     * Breaks one layer of a Soil, FindKey or RockBackplane obstacle, counted by obstacleCount, and
     * updates the overlay GameCell. At a count of 0 the obstacle is cleared, and a multi-cell item
     * is collected once none of its footprint cells still carries that obstacle. It returns false
     * in every case.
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
                // FindKey picks its template by the remaining count; for example, count 2 uses
                // findkey2_break.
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
                // Loads the water ray atlas through Assets on each call. The ray removes itself
                // when its animation completes.
                final SpineEffect waterRay = new SpineEffect("waterray", Assets.loadAtlas("spine/waterray.atlas"), 0.23f);
                waterRay.setPosition((posX + 0.5f) * 70 - waterRay.getWidth() / 2, ((board.height - 1 - posY) + 0.5f) * 70 - waterRay.getHeight() / 2);
                effectLayer.addActor(waterRay);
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
                    // tempType keeps the old obstacle, because the next line clears it and the
                    // footprint test compares against the old value.
                    final Tile.ObstacleType tempType = data.obstacle;
                    data.obstacle = Tile.ObstacleType.None;
                    if (data.footprint != null) {
                        // the item is collected only once no cell of its shape still carries this obstacle
                        boolean uncovered = true;
                        for (final Cell gridPoint : data.footprint) {
                            if (board.getTile(gridPoint.x, gridPoint.y).obstacle == tempType) {
                                uncovered = false;
                                break;
                            }
                        }
                        if (uncovered && boardListener != null) {
                            soundPlayer.getEffect(AudioManager.EffectType.CollectCarot);
                            // The item's sprite and its KEY_TAG child sit on the overlay of
                            // footprint cell 0.
                            GameCell carrot = ((GameCell) getSprite(data.footprint.get(0).x, data.footprint.get(0).y, false));
                            if (tempType == Tile.ObstacleType.FindKey) {
                                boardListener.onKeyFound(carrot.findTagged("KEY_TAG"));
                            } else {
                                boardListener.onCarrotCollected(carrot.findTagged("KEY_TAG"));
                            }
                            carrot.remove();
                            overlays[data.footprint.get(0).x][data.footprint.get(0).y] = null;
                        }
                    }
                    if (board.isFreeRegion(true)) {
                        if (boardListener != null) {
                            boardListener.onBoardCleared();
                        }
                    }
                }

                m.applyCellType(data);
                // The overlay stays while the tile still has a keyType, even with no obstacle
                // layers left.
                if (data.obstacleCount == 0 && data.keyType == Tile.KeyType.None) {
                    m.remove();
                    overlays[posX][posY] = null;
                }
            }
        }
        return false;
    }

    /**
     * Removes one chain layer, counted by horizontalLevel. Unlike breakIce it has no pin check, so
     * every call removes a layer.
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
     * pass unless ignorePin is set.
     */
    private void breakIce(int x, int y, boolean ignorePin) {
        Tile tileInfo = board.getTile(x, y);
        if (tileInfo.verticalLevel > 0 && (ignorePin || !tileInfo.pinned)) {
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
                // Power tiles and silent tiles break without a report.
                if (boardListener != null && !tileInfo.isType(Tile.TileType.Power) && !tileInfo.isType(Tile.TileType.Power2) && !tileInfo.silent) {
                    boardListener.onIceBroken(sp);
                }
                // Losing the last ice layer removes a Bullet or Golden tile entirely.
                if (tileInfo.verticalLevel == 0 && (tileInfo.isType(Tile.TileType.Bullet) || tileInfo.isType(Tile.TileType.Golden))) {
                    board.resetTile(x, y);
                    sp.remove();
                    fruits[x][y] = null;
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
     * Removes one super-chain layer, counted by number. linkSuperChain's sprites call this for the
     * anchor once per linked cell, which is how a matched chain group wears the anchor down.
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
            // A non-null sprite here is cast to TileView.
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
                // No bounds check is made. Callers must keep the whole area inside fruits and the
                // board.
                fruits[x][y] = null;
                board.resetTile(x, y);
            }
        }
    }

    /**
     * Spreads a hit from (posX, posY) to its four neighbours in view, in dirX/dirY order. Each
     * occupied neighbour that is not pinned, or is a locker or Child, takes the hit that fits its
     * outermost content. processCell calls this before resetTile, so getType() at (posX, posY) is
     * still the matched colour passed to breakCell.
     */
    private void activateNeighbors(int posX, int posY) {
        for (int dir = 0; dir < 4; dir++) {
            final int ncx = posX + dirX[dir];
            final int ncy = posY + dirY[dir];
            if (board.isInView(ncx, ncy)) {
                Tile data = board.getTile(ncx, ncy);
                if (board.isOccupied(ncx, ncy) && (!data.pinned
                        || data.isLocker() || data.isType(Tile.TileType.Child))) {
                    if (data.verticalLevel > 0) {
                        // Cells in matches will be processed themselves, so their ice is left for
                        // that hit.
                        if (!this.matches.contains(new Cell(ncx, ncy))) {
                            breakIce(ncx, ncy, false);
                        } else {
                            continue;
                        }
                    } else if (data.isType(Tile.TileType.Torch)) {
                        activateTorch(ncx, ncy);
                    } else if (data.isType(Tile.TileType.Child)) {
                        // A Child cell passes the hit to its anchor at parentCell, with the
                        // neighbour as the hit cell. The colour used is the matched cell's type.
                        final Cell gp = data.parentCell;
                        breakCell(board.getTile(posX, posY).getType(), gp.x, gp.y, false, ncx, ncy);
                    } else if (data.isType(Tile.TileType.LockerU)) {
                        collectKey(ncx, ncy);
                    } else if (data.isType(Tile.TileType.FlipOn)) {
                        breakBlocker(ncx, ncy);
                    } else if (data.isType(Tile.TileType.Spider)) {
                        breakSpider(ncx, ncy);
                    } else {
                        // ignorePin false means a tile next to two matched cells in one pass takes
                        // only one hit.
                        breakCell(board.getTile(posX, posY).getType(), ncx, ncy, false, ncx, ncy);
                    }
                }
            }
        }
    }

    /**
     * Shows praise for the score of the move just played, cascades included, at the thresholds
     * 700, 900 and 1100.
     */
    private void updateStarRating() {
        // Example: 950 points in this move shows praise 1.
        int currentScore = this.score;
        if (currentScore >= 1100F) {
            showPraise(2);
        } else if (currentScore >= 900F) {
            showPraise(1);
        } else if (currentScore >= 700F) {
            showPraise(0);
        }
    }

    /**
     * Animates the fall for the whole board after settleBoard, in three passes over board.routes.
     * Pass one clears effectGrid for the route cells; pass two builds a move action for each
     * revealed tile from its trail and records the sprite under its destination; pass three copies
     * those records into fruits. fruits is written only at the end so that a later tile's start
     * cell is not overwritten before it is read.
     */
    private void applyMatchAnimations() {
        int routeCount = board.routes.size();
        for (int i = 0; i < routeCount; i++) {
            ArrayList<Cell> effects = board.routes.get(i);
            int effCount = effects.size();
            for (int j = 0; j < effCount; j++) {
                effectGrid[effects.get(j).x][effects.get(j).y] = null;
            }
        }
        int routeCount2 = board.routes.size();
        // step is shared between branches: a spawned tile's fade-in parallel is created here but
        // only completed and appended at k == 1.
        ParallelAction step = null;
        for (int i = 0; i < routeCount2; i++) {
            ArrayList<Cell> effects = board.routes.get(i);
            // Each route is walked from its last cell back to its first. The path animation itself
            // comes from the tile's trail list, not from the route order.
            for (int j = effects.size() - 1; j >= 0; j--) {
                int cellX = effects.get(j).x;
                int cellY = effects.get(j).y;
                Tile tile = board.getTile(cellX, cellY);
                if (tile.revealed) {
                    // trail.get(0) is where the sprite starts. Later entries are the cells it
                    // passes through, in order.
                    Cell start = tile.trail.get(0);
                    Actor sprite;
                    if (tile.spawned) {
                        // Spawned tiles get a new sprite placed at the start cell. Otherwise the
                        // start cell's sprite is reused and its grid slot is emptied.
                        sprite = createFruitSprite(cellX, cellY,
                                start.x * 70.0F,
                                (board.height - 1 - start.y) * 70.0F, false);
                    } else {
                        sprite = getSprite(start.x, start.y, true);
                        fruits[start.x][start.y] = null;
                    }
                    // While it moves, the sprite sits in effectLayer2, so Fall waits for it. The
                    // final Runnable returns it to fruitLayer.
                    if (sprite instanceof TileView) {
                        effectLayer2.addActor(sprite);
                        ParallelAction path = Actions.sequence();
                        if (tile.spawned) {
                            // A spawned tile starts invisible and waits spawnDelay before it fades
                            // in on its first step.
                            path.addAction(Actions.alpha(0.0F));
                            path.addAction(Actions.delay(tile.spawnDelay));
                            // For spawned tiles this sequence is not appended yet. The k == 1 step
                            // extends it and appends it there.
                            step = Actions.parallel(Actions.alpha(1.0F, 0.0425F));
                        } else if (tile.trail.get(0).hint != null && tile.trail.get(0).hint.exit) {
                            // An exit hint on the start cell fades the sprite out while it slides
                            // by the hint offset, over 0.0425 s.
                            float offsetX = tile.trail.get(0).hint.dx;
                            float offsetY = tile.trail.get(0).hint.dy;
                            step = Actions.parallel(
                                    Actions.sequence(Actions.alpha(0.0F, 0.0425F)),
                                    Actions.moveTo((tile.trail.get(0).x + offsetX) * 70.0F,
                                            (board.height - 1 - (tile.trail.get(0).y + offsetY)) * 70.0F,
                                            0.0425F));
                            path.addAction(step);
                        }
                        int effectsSize = tile.trail.size();
                        for (int k = 1; k < effectsSize; k++) {
                            if (tile.trail.get(k).hint != null) {
                                // An entry hint jumps the sprite to the offset position, then
                                // fades it in while it slides into the cell.
                                if (tile.trail.get(k).hint.entry) {
                                    float offsetX = tile.trail.get(k).hint.dx;
                                    float offsetY = tile.trail.get(k).hint.dy;
                                    path.addAction(Actions.moveTo(
                                            (tile.trail.get(k).x + offsetX) * 70.0F,
                                            (board.height - 1 - (tile.trail.get(k).y + offsetY)) * 70.0F));
                                    step = Actions.parallel(
                                            Actions.alpha(1.0F, 0.0425F),
                                            Actions.moveTo(tile.trail.get(k).x * 70.0F,
                                                    (board.height - 1 - tile.trail.get(k).y) * 70.0F,
                                                    0.0425F));
                                    path.addAction(step);
                                } else {
                                    // 0.085 s per cell along a straight step; for example, a drop
                                    // from y 2 to y 6 in one column takes 0.34 s. Any other step
                                    // takes 0.085 s.
                                    float duration;
                                    if (tile.trail.get(k).x == tile.trail.get(k - 1).x) {
                                        duration = 0.085F * (Math.abs(tile.trail.get(k).y - tile.trail.get(k - 1).y));
                                    } else if (tile.trail.get(k).y == tile.trail.get(k - 1).y) {
                                        duration = 0.085F * (Math.abs(tile.trail.get(k).x - tile.trail.get(k - 1).x));
                                    } else {
                                        duration = 0.085F;
                                    }
                                    if (k == 1 && tile.spawned) {
                                        step.addAction(Actions.moveTo(tile.trail.get(k).x * 70.0F,
                                                (board.height - 1 - tile.trail.get(k).y) * 70.0F,
                                                duration));
                                        path.addAction(step);
                                    } else {
                                        path.addAction(Actions.moveTo(tile.trail.get(k).x * 70.0F,
                                                (board.height - 1 - tile.trail.get(k).y) * 70.0F,
                                                duration));
                                        if (tile.trail.get(k).hint != null && tile.trail.get(k).hint.exit) {
                                            // An exit hint on the last trail entry is ignored
                                            // because no further step follows.
                                            if (k < tile.trail.size() - 1) {
                                                float offsetX = tile.trail.get(k).hint.dx;
                                                float offsetY = tile.trail.get(k).hint.dy;
                                                step = Actions.parallel(
                                                        Actions.sequence(Actions.alpha(0.0F, 0.0425F)),
                                                        Actions.moveTo((tile.trail.get(k).x + offsetX) * 70.0F,
                                                                (board.height - 1 - (tile.trail.get(k).y + offsetY)) * 70.0F,
                                                                0.0425F));
                                                path.addAction(step);
                                            }
                                        }
                                    }
                                }
                            } else {
                                float duration;
                                if (tile.trail.get(k).x == tile.trail.get(k - 1).x) {
                                    duration = 0.085F * (Math.abs(tile.trail.get(k).y - tile.trail.get(k - 1).y));
                                } else if (tile.trail.get(k).y == tile.trail.get(k - 1).y) {
                                    duration = 0.085F * (Math.abs(tile.trail.get(k).x - tile.trail.get(k - 1).x));
                                } else {
                                    duration = 0.085F;
                                }
                                if (k == 1 && tile.spawned) {
                                    step.addAction(Actions.moveTo(tile.trail.get(k).x * 70.0F,
                                            (board.height - 1 - tile.trail.get(k).y) * 70.0F,
                                            duration));
                                    path.addAction(step);
                                } else {
                                    path.addAction(Actions.moveTo(tile.trail.get(k).x * 70.0F,
                                            (board.height - 1 - tile.trail.get(k).y) * 70.0F,
                                            duration));
                                }
                            }
                        }
                        // Needs at least two trail entries. The landing bounce moves up 3 px and
                        // back while the squash runs.
                        if (tile.trail.get(tile.trail.size() - 1).x == tile.trail.get(tile.trail.size() - 2).x) {
                            // The two branches differ only in the order of the scaleTo() values. The
                            // choice depends on whether the last step stays in one column.
                            path.addAction(Actions.parallel(
                                    Actions.sequence(Actions.moveBy(0.0F, 3.0F, 0.03F, Interpolation.sineOut),
                                            Actions.moveBy(0.0F, -3.0F, 0.03F, Interpolation.sineIn)),
                                    Actions.sequence(Actions.scaleTo(1.3F, 0.75F, 0.1F),
                                            Actions.scaleTo(0.9F, 1.1F, 0.05F),
                                            Actions.scaleTo(1.0F, 1.0F, 0.05F))));
                        } else {
                            path.addAction(Actions.parallel(
                                    Actions.sequence(Actions.moveBy(0.0F, 3.0F, 0.03F, Interpolation.sineOut),
                                            Actions.moveBy(0.0F, -3.0F, 0.03F, Interpolation.sineIn)),
                                    Actions.sequence(Actions.scaleTo(0.75F, 1.3F, 0.08F),
                                            Actions.scaleTo(1.1F, 0.9F, 0.05F),
                                            Actions.scaleTo(1.0F, 1.0F, 0.05F))));
                        }
                        final TileView captured = (TileView) sprite;
                        // Records the sprite under the last trail cell, and pass three copies it
                        // into fruits.
                        effectGrid[tile.trail.get(tile.trail.size() - 1).x][tile.trail.get(tile.trail.size() - 1).y] = captured;
                        path.addAction(Actions.run(new Runnable() {
                            public void run() {
                                fruitLayer.addActor(captured);
                            }
                        }));
                        sprite.addAction(path);
                    }
                    // Resetting spawned, spawnDelay and trail keeps the same path from being replayed
                    // on a later call.
                    tile.spawned = false;
                    tile.spawnDelay = 0.0F;
                    tile.trail.clear();
                }
                // chainAnchor is cleared for every route cell, revealed or not.
                tile.chainAnchor = null;
            }
        }
        // Route cells that nothing arrived at keep whatever fruits already held.
        int routeCount3 = board.routes.size();
        for (int i = 0; i < routeCount3; i++) {
            ArrayList<Cell> effects = board.routes.get(i);
            int effCount = effects.size();
            for (int j = 0; j < effCount; j++) {
                int cellX = effects.get(j).x;
                int cellY = effects.get(j).y;
                TileView t = effectGrid[cellX][cellY];
                if (t != null) {
                    fruits[cellX][cellY] = t;
                }
            }
        }
    }

    /**
     * Processes every tile in view that processCell marked pending, which are specials hidden
     * while a merge animation ran. Returns true if any fired, which sends Fall back to Effect.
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
        // The sprite is drawn just above the nearest such fruit with a larger y, or else just
        // below the nearest with a smaller y, so draw order in a column follows board rows. With
        // neither it goes to the back of fruitLayer.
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
            fruitLayer.addActorAt(0, sprite);
        }
    }

    /**
     * Takes the smallest x and the smallest y of the swapped pair and moves each back one when it
     * sits on the last view column or row, so origin + 1 stays in view. Example: with view 0 to 7,
     * the pair (7, 3) and (7, 4) gives (6, 3).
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
        // Runs only while the level has a clearBlockerSpecial goal and nothing has raised
        // boosterCount this turn.
        if (boosterCount == 0 && board.progress.clearBlockerSpecial > 0) {
            Cell source = null;
            Cell target = null;
            boolean found = false;
            int startY = board.viewY;
            int endY = startY + board.viewSize;
            for (int y = startY; y < endY && !found; y++) {
                int startX = board.viewX;
                int endX = startX + board.viewSize;
                for (int x = startX; x < endX && !found; x++) {
                    // Every source with at least one eligible neighbour replaces the previous
                    // choice. The scan stops early only when random(1, 3) returns 1, so otherwise the
                    // last such source is kept.
                    if (board.getTile(x, y).isType(Tile.TileType.ToxicBlockerSpecial)) {
                        for (int i = 0; i < 4; i++) {
                            int newX = x + dirX[i];
                            int newY = y + dirY[i];
                            if (board.isInView(newX, newY)) {
                                Tile tile = board.getTile(newX, newY);
                                // Eligible targets are plain, uncovered ordinary fruits that are
                                // not icon_special, or empty cells.
                                if ((Tile.isOrdinary(tile.getType()) && !tile.isType(Tile.TileType.icon_special) && tile.variant == 1 && !tile.covered)
                                        || tile.isEmpty()) {
                                    source = new Cell(x, y);
                                    if (MathUtils.random(1, 3) == 1) {
                                        found = true;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            if (source != null) {
                // Directions are tried in dirX/dirY order: (0,1), (-1,0), (0,-1), (1,0). The last
                // eligible one wins unless random(1, 3) returns 1 first.
                for (int i = 0; i < 4; i++) {
                    int newX = source.x + dirX[i];
                    int newY = source.y + dirY[i];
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
                    // The target's icon wobbles for about 0.78 s, pauses 0.15 s, and only then
                    // redraws from targetTile. By that time targetTile has already been
                    // initialised as ToxicBlockerSpecial further down.
                    if (sprite != null) {
                        targetTile.getType();
                        sprite.setOrigin(sprite.getWidth() / 2F, sprite.getHeight() / 2F);
                        final SpriteImage effect = new SpriteImage(Assets.getMainIconAtlas().findRegion("posion"));
                        effect.setPosition(sprite.getX() + (sprite.getWidth() - effect.getWidth()) / 2F,
                                sprite.getY() + (sprite.getHeight() - effect.getHeight()) / 2F);
                        effect.setColor(1.0F, 1.0F, 1.0F, 0.0F);

                        effect.setOrigin(Align.center);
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
                    // A coin on the target is collected before the tile is replaced.
                    if (targetTile.flagged && boardListener != null) {
                        soundPlayer.getEffect(AudioManager.EffectType.GetCoin);
                        boardListener.onCoinCollected(getSprite(target.x, target.y, true));
                        targetTile.flagged = false;
                        if (board.progress.collectCoin > 0 && board.isFreeRegion(true) && boardListener != null) {
                            boardListener.onCoinGoal();
                        }
                    }
                    targetTile.initialize(Tile.TileType.ToxicBlockerSpecial);
                    board.markDirty();
                    // An empty target has no sprite, so a new toxic sprite is created at once.
                    if (sprite == null) {
                        TileView newSprite = createFruitSprite(target.x, target.y, target.x * 70.0F, (board.height - 1 - target.y) * 70.0F, false);
                        fruits[target.x][target.y] = newSprite;
                        fruitLayer.addActor(newSprite);
                    }
                    if (boardListener != null) {
                        boardListener.onBoardChanged();
                    }
                    boosterCount = 1;

                    // Returning true after setting RefreshBoard keeps PrepareWait from entering
                    // Wait on a board with no possible move.
                    if (board.findAllChains().isEmpty()) {
                        state = BoardState.RefreshBoard;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Once per turn, while the level has a skeleton goal, one skeleton freezes a nearby fruit. The
     * model changes at once (covered plus one ice layer), and the projectile's landing Runnable
     * redraws the sprite from the tile. Like activateToxicBlocker, it returns true only after
     * switching to RefreshBoard.
     */
    private boolean tryThrowIce() {
        if (animationStep == 0) {
            if (board.progress.skeleton > 0) {
                //try throw ice
                Cell skeleton = null;
                int found = 0;
                Cell cellIce = null;
                for (int i = board.viewY, it = i + board.viewSize; i < it && found == 0; ++i) {
                    for (int j = board.viewX, iter = j + board.viewSize; j < iter && found == 0; ++j) {
                        Tile t = board.getTile(j, i);
                        if (t.isType(Tile.TileType.Skeleton)) {
                            //cells on the ring around the skeleton: x-1..x+2, y-2..y+1
                            for (int dx = -1; dx <= 2; dx++) {
                                for (int dy = -2; dy <= 1; dy++) {
                                    // Keeps only the border of the 4x4 box: the 12 cells around
                                    // the 2x2 skeleton body at x..x+1 and y-1..y.
                                    if (dx == -1 || dx == 2 || dy == -2 || dy == 1) {
                                        int cx = j + dx;
                                        int cy = i + dy;
                                        if (board.isInView(cx, cy)) {
                                            t = board.getTile(cx, cy);
                                            if (Tile.isOrdinary(t.getType()) && !t.covered) {
                                                cellIce = new Cell(cx, cy);
                                                skeleton = new Cell(j, i);

                                                int rnd = MathUtils.random(1, 9);
                                                if(rnd == 1){
                                                    found = 1;
                                                }
                                                // break leaves only the dy loop, so each dx column
                                                // offers its first eligible cell. The last candidate
                                                // seen is kept unless a 1-in-9 draw ends the outer
                                                // scan.
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                if (cellIce != null) {
                    Tile tile = board.getTile(cellIce.x, cellIce.y);
                    tile.covered = true;
                    tile.verticalLevel = 1;

                    final Actor av = getSprite(skeleton.x,skeleton.y, true);
                    if(av != null){

                        ((SkeletonHeart)((TileView) av).findChildByTag("ICON_TAG")).onEnter();

                        soundPlayer.getEffect(AudioManager.EffectType.SkeletonThrowIce);

                                //create move action, create ice effect
                        final SpriteImage sprite
                                = new SpriteImage(Assets.getMainIconEffectAtlas().findRegion("magic_point"));
                        sprite.setOrigin(Align.center);

                        // Starts at x * 70 + 70, the line between the skeleton's two columns, 20
                        // px above the top edge of its row.
                        sprite.setPosition(skeleton.x * 70.0f + 70.0f
                                -sprite.getWidth()/2.0f,
                                (board.height - 1 - skeleton.y) * 70.0f + 70.0f + 20.0f
                                        -sprite.getHeight()/2.0f);

                                float x = (0.5f+cellIce.x)* 70.0f
                                        -sprite.getWidth()/2.0f;
                                float y = ((board.height - 1 - cellIce.y) + 0.5f) * 70.0f-sprite.getHeight()/2.0f;

                                final Cell goal = cellIce;
                                // Pulses five times over 0.5 s while, after 0.2 s, it flies to the
                                // target in 0.3 s. It then fades for 0.15 s before the landing
                                // Runnable.
                                sprite.addAction(
                                        Actions.sequence(
                                       Actions.parallel(
                                               Actions.repeat(5, Actions.sequence(
                                                       Actions.scaleTo(0.9f, 0.9f, 0.05f),
                                                       Actions.scaleTo(1.0f, 1.0f, 0.05f)
                                               )),
                                               Actions.sequence(
                                                       Actions.delay(0.2f),
                                                       Actions.moveTo(x,y, 0.3f)
                                               )
                                       ),
                                                       Actions.alpha(0.3f, 0.15f),
                                               Actions.run(new Runnable() {
                                                   @Override
                                                   public void run() {
                                                       //put ice effect
                                                       sprite.remove();

                                                       Actor av = getSprite(goal.x,goal.y, true);
                                                       if(av != null){
                                                           fruitLayer.removeActor(av);
                                                           // Removing the fruit and adding it back through
                                                           // attachToNeighbor gives it the column-based draw
                                                           // order.
                                                           attachToNeighbor(av, goal);

                                                           TileView iceView = ((TileView)av);
                                                           iceView.resetIconScale();
                                                           iceView.refreshFromTile(tile);
                                                       }
                                                   }
                                               })
                                               )
                                );

                                effectLayer2.addActor(sprite);
                                soundPlayer.getEffect(AudioManager.EffectType.SkeletonThrowVoice);
                                soundPlayer.getEffect(AudioManager.EffectType.SkeletonThrowIce);

                    }

                    board.markDirty();

                    // Blocks another throw until entering Wait resets it.
                    animationStep = 1;

                    if (board.findAllChains().isEmpty()) {
                        state = BoardState.RefreshBoard;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Adds the cell backgrounds and the frame directly to this Group. initBoard calls it before
     * creating the layers, so these pieces draw behind everything else.
     */
    private void drawBorders() {
        int u, i, k;
        int size = board.routes.size();
        for(i = 0; i < size; i++) {
            ArrayList<Cell> path = board.routes.get(i);
            for (u = 0, k = path.size(); u < k; ++u) {
                int x = path.get(u).x;
                int y = path.get(u).y;

                float xpos = x * 70.0f;
                float ypos = (board.height - 1 - y) * 70.0f;
                if (isPlayable(x, y)) {
                    Actor cellImage;
                    // Checkerboard: cells with x + y even use cell_white and odd ones use
                    // cell_black. Open holes use cell_hole either way.
                    if(((x%2==0) && (y%2==0)) || (((x%2==1) && (y%2==1)))){
                        if (board.getTile(x,y).isOpenHole()) {
                            cellImage = new TextureImage(Assets.getDefaultLevelAtlas().findRegion("cell_hole"));
                        } else{
                            cellImage = new TextureImage(Assets.getDefaultLevelAtlas().findRegion("cell_white"));
                        }
                    }else {
                        if (board.getTile(x,y).isOpenHole()) {
                            cellImage = new TextureImage(Assets.getDefaultLevelAtlas().findRegion("cell_hole"));
                        } else{
                            cellImage = new TextureImage(Assets.getDefaultLevelAtlas().findRegion("cell_black"));
                        }
                    }
                    cellImage.setPosition(xpos, ypos);
                    cellImage.setSize(70.0f, 70.0f);
                    if(board.getTile(x,y).isOpenHole()){
                        // A hole whose route arrives from another row is turned 90 degrees, so the
                        // result depends on route order.
                        if(u > 0)
                        if(path.get(u-1).y != y){
                            cellImage.setOrigin(Align.center);
                            cellImage.rotateBy(90);
                        }
                    }
                    addActor( cellImage );
                }
            }
        }

        //frame pieces around the playable area, chosen from the eight neighbours of each free cell
        // The loops run one cell beyond every side, and the neighbour checks reach two cells out,
        // so isPlayable must accept coordinates off the board.
        for(k = -1; k <= board.width; ++k){
            for(i = -1; i <= board.height; ++i){
                    float xpos = k * 70.0f;
                    float ypos = (board.height - 1 - i) * 70.0f;
                    {
                        // Rows are flipped on screen, so a, b and c are board row i - 1 drawn
                        // above, d is right, e, f and g are the row drawn below and h is left,
                        // clockwise from top-left. A playable diagonal whose two adjacent sides
                        // are not playable gives an outer corner, two playable orthogonal sides
                        // give an inner corner, and otherwise edge strips are drawn.
                        if(!isPlayable(k,i)) {
                            boolean a = isPlayable(k - 1, i - 1);
                            boolean b = isPlayable(k , i - 1);
                            boolean c = isPlayable(k + 1 , i - 1);

                            boolean d = isPlayable(k + 1 , i);
                            boolean e = isPlayable(k + 1 , i + 1);
                            boolean f = isPlayable(k , i + 1);

                            boolean g = isPlayable(k - 1, i + 1);
                            boolean h = isPlayable(k - 1, i);

                            if (!h && a && !b) {
                                Actor piece = new TextureImage(Assets.getDefaultLevelAtlas().findRegion("border_corner3"));
                                piece.setPosition(xpos - 70 / 2.0f, ypos + 70.0f - 10);
                                addActor(piece);
                            }

                            if (!b && c && !d) {
                                Actor piece = new TextureImage(Assets.getDefaultLevelAtlas().findRegion("border_corner4"));
                                piece.setPosition(xpos + 70.0f -10, ypos + 70.0f -10);
                                addActor(piece);
                            }

                            if(!d && e && !f){
                                Actor piece = new TextureImage(Assets.getDefaultLevelAtlas().findRegion("border_corner1"));
                                piece.setPosition(xpos - 10 + 70.0f, ypos -70/2);
                                addActor(piece);
                            }

                            if(!f && g && !h){
                                Actor piece = new TextureImage(Assets.getDefaultLevelAtlas().findRegion("border_corner2"));
                                piece.setPosition(xpos - 70/2.0f, ypos - 70/2.0f);
                                addActor(piece);
                            }

                            if(h && b) {
                                Actor piece = new TextureImage(Assets.getDefaultLevelAtlas().findRegion("corner3"));
                                piece.setPosition(xpos - 0, ypos + 35.0f + 0);
                                addActor(piece);
                            }else {
                                if(a && b) {
                                    Actor piece = new TextureImage(Assets.getDefaultLevelAtlas().findRegion("border_bottom2"));
                                    piece.setPosition(xpos, ypos + 70.0f -10 );
                                    addActor(piece);
                                }
                                if(h && a) {
                                    Actor piece = new TextureImage(Assets.getDefaultLevelAtlas().findRegion("border_right2"));
                                    piece.setPosition(xpos - 0, ypos + 35.0f );
                                    addActor(piece);
                                }
                            }

                            if(b && d) {
                                Actor piece = new TextureImage(Assets.getDefaultLevelAtlas().findRegion("corner4"));
                                piece.setPosition(xpos + 35.0f + 0, ypos + 35.0f + 0);
                                addActor(piece);
                            }else {
                                if(b && c) {
                                    Actor piece = new TextureImage(Assets.getDefaultLevelAtlas().findRegion("border_bottom2"));
                                    piece.setPosition(xpos + 35.0f, ypos + 70.0f -10);
                                    addActor(piece);
                                }
                                if(c && d) {
                                    Actor piece = new TextureImage(Assets.getDefaultLevelAtlas().findRegion("border_left2"));
                                    piece.setPosition(xpos + 70.0f -10, ypos + 70/2.0f);
                                    addActor(piece);
                                }
                            }

                            if(d && f) {
                                Actor piece = new TextureImage(Assets.getDefaultLevelAtlas().findRegion("corner1"));
                                piece.setPosition(xpos + 35.0f + 0, ypos - 0);
                                addActor(piece);
                            }else {
                                if(d && e) {
                                    Actor piece = new TextureImage(Assets.getDefaultLevelAtlas().findRegion("border_left2"));
                                    piece.setPosition(xpos + 70.0f -10, ypos);
                                    addActor(piece);
                                }
                                if(e && f) {
                                    Actor piece = new TextureImage(Assets.getDefaultLevelAtlas().findRegion("border_top2"));
                                    piece.setPosition(xpos + 35.0f, ypos - 0);
                                    addActor(piece);
                                }
                            }

                            if(f && h) {
                                Actor piece = new TextureImage(Assets.getDefaultLevelAtlas().findRegion("corner2"));
                                piece.setPosition(xpos - 0, ypos - 0);
                                addActor(piece);
                            }else {
                                if(f && g) {
                                    Actor piece = new TextureImage(Assets.getDefaultLevelAtlas().findRegion("border_top2"));
                                    piece.setPosition(xpos, ypos - 0);
                                    addActor(piece);
                                }
                                if(g && h) {
                                    Actor piece = new TextureImage(Assets.getDefaultLevelAtlas().findRegion("border_right2"));
                                    piece.setPosition(xpos - 0, ypos );
                                    addActor(piece);
                                }
                            }
                        }
                    }
            }
        }
    }

    /**
     * Acts only on a queued Stretch tile: it clears queued, creates the overlay, reports through
     * onStretchGold and checks the goal. Because queued is cleared first, later hits on the same
     * tile report nothing.
     */
    private void handleStretch (int x, int y){
         Tile tile = board.getTile(x,y);
        if(tile.obstacle == Tile.ObstacleType.Stretch) {
            if (tile.queued) {
                tile.queued = false;
                updateBlockerSprite(x,y);
                if (boardListener != null) {
                    soundPlayer.getEffect(AudioManager.EffectType.StretchGoldCell);
                    boardListener.onStretchGold();
                }
                if(board.isFreeRegion(true))
                if (boardListener != null) {
                    boardListener.onGoalsReached();
                }
            }
        }
    }

    /**
     * Merge cell(center) and group cells, start effect
     * @param group - cells
     * @param center - index of center cell
     */
    private void mergeIntoSpecial(CellList group, int center) {
        Cell centerCell = group.get(center);

        Tile tile = board.getTile(centerCell.x, centerCell.y);
        // Variants 4 and 5 play the boom sound, 2 and 3 the thunder sound, and anything else the
        // generic sound.
        if( tile != null && (tile.variant == 4 || tile.variant == 5)) {
            soundPlayer.getEffect(AudioManager.EffectType.CreateBoomFruit);
        }else
          if( tile != null && (tile.variant == 2 || tile.variant == 3)){
              soundPlayer.getEffect(AudioManager.EffectType.CreateThunderFruit);
          }else{
              soundPlayer.getEffect(AudioManager.EffectType.MakeSpecial);
          }


        // Each other cell gets a throwaway TileView that slides to the centre along one axis at
        // 0.15 s per cell and fades over its last 0.15 s. Example: dist 3 moves for 0.45 s and
        // starts fading at 0.3 s.
        int maxDist = 0;
        for (int i = 0; i < group.size(); i++) {
            if(i == center) continue;
            Cell cell = group.get(i);

                final TileView sp = new TileView(board.getTile(cell.x, cell.y), false);
                sp.setPosition(cell.x* 70.0f, (board.height-1-cell.y)* 70.0f);
                effectLayer2.addActor(sp);
                float xr = 0;
                float yr = 0;
                int dist = 0;
                if (cell.x != centerCell.x) {
                    xr = (centerCell.x  - cell.x) *  70.0f;
                    dist = Math.abs((centerCell.x - cell.x));
                } else {
                    // The minus sign turns a board-row difference into a screen offset, because
                    // rows are flipped.
                    yr = -((centerCell.y - (cell.y))) *  70.0f;
                    dist = Math.abs(centerCell.y - (cell.y));
                }
                if (maxDist < dist) maxDist = dist;
                MoveByAction move = Actions.moveBy(xr, yr, dist * 0.15f, Interpolation.linear);
                dist--;
                sp.addAction(
                        Actions.parallel(
                                move,
                        Actions.sequence(
                        Actions.delay(dist*0.15f),
                        Actions.alpha(0, 0.15f),
                        Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        sp.remove();
                                    }
                                })
                        )
                        )
                );

        }

        Actor av = getSprite(centerCell.x, centerCell.y, true);
        if(av != null) {
            av = (TileView) av;
            effectLayer2.addActor(av);

            final Tile t = board.getTile(centerCell.x, centerCell.y);
            // hidden makes processCell defer this special by marking it pending instead of firing
            // it, until ArrivalEffect runs after maxDist * 0.08 s.
            t.hidden = true;
            av.addAction(Actions.sequence(
                    Actions.delay(maxDist * 0.08f),
                    Actions.run(new ArrivalEffect(this,
                                    (TileView)av,
                                    t,
                                    centerCell
                            )
                    )));
        }
        // The centre gets triggerBooster false, so it keeps its tile and sprite but still hits its
        // neighbours. The other cells are removed.
        for (int i = 0; i < group.size(); i++) {
            processCell(group.get(i).x, group.get(i).y,false, true, 0,false, i != center);
        }
    }

    /**
     * Runs the bonus on a tile when processCell removes it with triggerBooster. Time adds 5 s at
     * the cell; Boom, ThunderH and ThunderV fire area effects; Special hits every tile of the same
     * kind in view that is not already matched; Power starts the score boost.
     */
    private void activateCell(int x, int y) {
        Tile tile = board.getTile(x,y);
        switch (tile.bonus) {
            case Time:
                float xpos = x*70.0f;
                float ypos = (board.height - 1 - y) * 70.0f;

                if(boardListener != null){
                    boardListener.addTime(xpos,ypos,5.0f);
                }
                break;

            case Boom:
                playMatchExplosion(new Cell(x,y));
                break;
            case ThunderH:
                Tile.TileType type = Tile.TileType.Type1;
                // An empty tile has no colour, so the line uses Type1.
                if(!board.getTile(x,y).isEmpty())
                    type = board.getTile(x,y).getType();
                {
                    placeThunderEffect(x,y, type);
                }
                break;
            case ThunderV:
                placeRocketEffect(x, y, board.getTile(x, y).getType());
                    break;

            case Special:
                soundPlayer.getEffect(AudioManager.EffectType.ColorPop);
                CellList group = new CellList();
                for(int i = board.viewX,a=i+board.viewSize; i < a; ++i){
                    for(int u = board.viewY, k = u + board.viewSize; u < k;u++){
                        if(board.getTile(i,u).sameType(tile)){
                            if(!matches.contains(new Cell(i,u))) {
                                group.add(new Cell(i,u));
                            }
                        }
                    }
                }

                applyMatchResult(new Cell(x,y), 1, group);
                break;

                case Power://energy
                    // A second Power while boosted adds powerBoostTime to the remaining time instead of
                    // resetting it. Either way the multiplier becomes 2.
                    if(multiplier > 1){
                        boostTimer += GameConfig.powerBoostTime;
                    }else{
                        boostTimer = GameConfig.powerBoostTime;
                    }
                    boostTick = 0;

                    multiplier = 2;
                break;
            case Coin:
                break;
            default:
                break;
        }
    }

    /**
     * Skipped while the screen is touched or outside Wait, and delayTimer restarts. Otherwise the
     * move from findChains(false) becomes the hint and its first two cells bounce.
     */
    private void highlightMatches() {
        if(Gdx.input.isTouched() || state != BoardState.Wait){
            delayTimer = 0;
            return;
        }

        CellList hints = board.findChains(false);
        if (!hints.isEmpty()) {
            matchedCells = hints;
            for (int i = 0; i < matchedCells.size(); i++) {
                if(i > 1) break;
                Actor av = getSprite(matchedCells.get(i).x,matchedCells.get(i).y, true);
                if(av instanceof TileView){
                    av.addAction( UiFactory.createBounceAction(0.4f,3));
                }
            }
        }
    }

    /**
     * Runs only with a power collection goal and checks the last cell of each route. The first
     * power tile found is removed and reported as power or coin, and the method returns true;
     * AfterFall then goes back through Effect, and later tiles are found on the next pass.
     */
    private boolean collectCoins() {
        if(!(board.progress.collectPower == 0 && board.progress.collectPower2 == 0)) {
            int i, k = board.routes.size();
            for(i = 0; i < k; i++) {
                ArrayList<Cell> path = board.routes.get(i);
                int x = path.get(path.size()-1).x;
                int y = path.get(path.size()-1).y;

                if (board.getTile(x, y).isPower()) {
                    if (boardListener != null) {
                        // The type is read before resetTile, so the callback choice reflects the
                        // tile as it was.
                        Tile.TileType type = board.getTile(x, y).getType();
                        board.resetTile(x, y);
                        Actor av = getSprite(x, y, true);
                        if (av != null) {
                            if (type == Tile.TileType.Power)
                                boardListener.onPowerCollected(av);
                            else
                                boardListener.onCoinCollected(av);

                            soundPlayer.getEffect(AudioManager.EffectType.GetCoin);
                        }
                        // fruits is cleared even when no sprite was found.
                        fruits[x][y] = null;
                        if (board.isFreeRegion(true))
                            if (boardListener != null) {
                                boardListener.onGoalsReached();
                            }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * During AutoMove, schedules processCell on every uncovered special in view, one every 0.2 s
     * in scan order; for example, the third one found fires at 0.4 s. Returns whether any were
     * found.
     */
    private boolean pulseSpecialCells() {
        boolean showpulse = false;
        int j = 0;
        for (int i = board.viewX, it = i + board.viewSize; i < it; ++i) {
            for (int u = board.viewY, k = u + board.viewSize; u < k; u++) {
                final Tile tile = board.getTile(i,u);
                if(Tile.isOrdinary(tile.getType()) && !tile.covered && 
                        (tile.isType(Tile.TileType.icon_special) || tile.variant > 1) ){
                    showpulse = true;
                    Actor av = fruits[i][u];
                    if(av != null)
                    {
                        final int cellX = i, cellY = u;
                      av.addAction(Actions.sequence(Actions.delay(j*0.2f),Actions.run(new Runnable() {
                          @Override
                          public void run() {
                                // An earlier chain may already have cleared the cell by the time
                                // this runs.
                                if( !board.getTile(cellX,cellY).isEmpty()) {
                                    processCell(cellX, cellY, false, true, 0, true, true);
                                }
                          }
                      })));
                    }
                    ++j;
                }
            }
        }
        return showpulse;
    }

	/**
	 * FlipOn tiles take hits only in an even phase. Phase 2 absorbs one hit and becomes 5, which
	 * toggleFlipDoors turns into 1; any other even phase removes the tile. Trace: 2, hit, 5,
	 * toggle, 1, toggle, 0, hit, removed.
	 */
	private void breakBlocker(int gridX, int gridY) {
		Tile tile = this.board.getTile(gridX, gridY);
		if (tile.phase % 2 == 0) {
			Actor sprite = this.getSprite(gridX, gridY, true);
			if (this.boardListener != null) {
				this.soundPlayer.getEffect(AudioManager.EffectType.KillMummy);
				MouseCharacter iconActor = (MouseCharacter) ((TileView) sprite).findChildByTag("ICON_TAG");
				this.boardListener.onMummyKilled(iconActor.getAltMouseSpine());
			}

			if (tile.phase == 2) {
				tile.phase = 5;
				((TileView) sprite).updateTileContent(tile);
			} else {
				SpineSprite effect = new SpineSprite(this.effectTemplates.get("flipblocker_break"));
				effect.setPosition((gridX + 0.5F) * 70.0F, (this.board.height - 1 - gridY + 0.5F) * 70.0F);
				this.effectLayer.addActor(effect);
				effect.stopAnimation();
				this.effectLayer2.addActor(new DelayActor());
				this.fruits[gridX][gridY] = null;
				this.board.resetTile(gridX, gridY);
				((TileView) sprite).fadeOutTile();
				if (this.board.isFreeRegion(true) && this.boardListener != null) {
					this.boardListener.onBoardChanged();
				}
			}
		}
	}

	/**
	 * Picks one free ordinary tile for a hint animation, scanning column by column. Each eligible
	 * tile replaces the previous choice, and a 1-in-10 draw stops the scan early.
	 */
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

	/**
	 * Moves fruits that processCell marked special (pendingSpecial with special set) up their
	 * column through non-hole cells; a smaller y is higher on screen. In the first non-hole row
	 * the fruit leaves the board; elsewhere it swaps with the row above when that tile is
	 * uncovered. Returns 0 for no change, 1 if any fruit climbed and 2 if any fruit left, which
	 * sends AfterFall to MoveFruitClimb or straight to Effect.
	 */
	private int climbMonkeys() {
		int ret = 0;
		if (this.board.progress.collectBug == 0) {
			return 0;
		} else {
			int gridX;
			int maxGridX = this.board.viewX + this.board.viewSize;

			for (gridX = this.board.viewX; gridX < maxGridX; ++gridX) {
				int gridY;
				int maxGridY = this.board.viewY + this.board.viewSize;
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
								ret = 2;
							} else if (!this.board.getTile(gridX, lastY).covered) {
								// climb one playable row up, swapping with whatever is there
								this.effectLayer2.addActor(tileView);
								TileView displaced = this.fruits[gridX][lastY];
								this.fruits[gridX][gridY] = displaced;
								this.fruits[gridX][lastY] = tileView;
								// Once a fruit has left, the result stays 2 rather than dropping
								// to 1.
								if (ret == 0) {
									ret = 1;
								}
								this.board.swapTiles(gridX, gridY, gridX, lastY);
								this.soundPlayer.getEffect(AudioManager.EffectType.MonkeyClimbTop);
								if (displaced != null) {
									// The two sprites trade places in 0.5 s. The climber then
									// returns to fruitLayer, and the displaced sprite stays in its
									// layer.
									float targetY = (this.board.height - 1 - lastY) * 70.0F;
									((MonkeySpineActor) tileView.findChildByTag("ICON_TAG")).onExit();
									tileView.addAction(Actions.sequence(Actions.moveTo(gridX * 70.0F, targetY, 0.5F), Actions.run(new Runnable() {
										@Override
										public void run() {
											GameBoard.this.fruitLayer.addActor(tileView);
										}
									})));
									displaced.addAction(Actions.moveTo(tileView.getX(), tileView.getY(), 0.5F));
								} else {
									// With no sprite above, the climber just moves up in 0.4 s.
									tileView.addAction(Actions.sequence(Actions.moveTo(tileView.getX(), (this.board.height - 1 - lastY) * 70.0F, 0.4F), Actions.run(new Runnable() {
										@Override
										public void run() {
											GameBoard.this.fruitLayer.addActor(tileView);
										}
									})));
								}
							}
						}

						firstRow = false;
						lastY = gridY;
					}
				}
			}

			return ret;
		}
	}

	/**
	 * Turns each group in matches into removals, specials and effects. Two-cell groups are a
	 * swapped pair of specials and fire a combined effect. Three-cell groups are cleared for 50
	 * points. Larger groups merge into a new special at a chosen centre through mergeIntoSpecial,
	 * scored 100, 150 or 200.
	 */
	private void matchJewels() {
		this.board.resetTileFlags();
		this.soundPlayer.getEffect(AudioManager.EffectType.MatchJewels);
		int groupCount = this.matches.size();

		for (int i = 0; i < groupCount; ++i) {
			CellList cellList = this.matches.get(i);
			int listSize = cellList.size();
			if (listSize > 2) {
				// Groups of three or more first link any super-chain cells to their anchor.
				this.linkSuperChain(cellList);
			}

			this.spreadStretch(cellList, false);
			Cell cellA;
			Cell cellB;
			if (listSize == 2) {
				// two cells: the swapped pair of specials
				if (this.firstCell.x != -1 && this.secondCell.x != -1
						&& this.board.getTile(this.firstCell.x, this.firstCell.y) != null && this.board.getTile(this.secondCell.x, this.secondCell.y) != null) {
					// Reached only after a player swap, because cascades set firstCell to -1.
					TileType swapType = this.board.getTile(this.firstCell.x, this.firstCell.y).getType();
					TileType matchType = this.board.getTile(this.secondCell.x, this.secondCell.y).getType();
					if (swapType != TileType.icon_special && matchType != TileType.icon_special) {
						int swapVariant = this.board.getTile(this.firstCell.x, this.firstCell.y).variant;
						int matchVariant = this.board.getTile(this.secondCell.x, this.secondCell.y).variant;
						// Both variants drop to 1 first, so processCell on secondCell, which
						// scores 400 with playEffects false, does not fire them on their own. The
						// combo below replaces their effects.
						this.board.getTile(this.firstCell.x, this.firstCell.y).variant = 1;
						this.board.getTile(this.secondCell.x, this.secondCell.y).variant = 1;
						this.processCell(this.secondCell.x, this.secondCell.y, false, false, 400, true, true);
						TileView firstView = this.fruits[this.firstCell.x][this.firstCell.y];
						if (firstView != null) {
							firstView.resetIconScale();
						}
						// Neither variant is 7: both below 4 give a cross (thunder and rocket),
						// both 4 or more give a swap explosion, and a 2 or 3 paired with 4 or more
						// gives a bomb from the swap origin. Example: variants 3 and 5 reach the
						// last else and fire placeBombEffect with flag true.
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
							// At least one variant is 7: both cells are processed, then one or two
							// bug flights follow. Equal variants send a bug from each cell;
							// otherwise the partner's variant (2, 3, or 4 and up) decides which
							// special the single bug carries.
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
						// An icon_special in the pair is always the first argument to
						// activateSwapEffect.
						this.activateSwapEffect(this.firstCell, this.secondCell);
					} else {
						this.activateSwapEffect(this.secondCell, this.firstCell);
					}
				}
			} else {
				// The default centre is the middle of the group; for example, index 2 of 5.
				int centerIndex = cellList.size() / 2;
				TileType matchType = this.board.getTile(cellList.get(0).x, cellList.get(0).y).getType();
				int score;
				if (listSize >= 4) {
					// prefer a swapped cell, else a revealed one, as the place of the new special
					for (int j = 0; j < listSize; ++j) {
						cellA = cellList.get(j);
						Tile tile = this.board.getTile(cellA.x, cellA.y);
						// For four or more cells, the first cell next to either swapped cell wins,
						// or in a cascade the first revealed cell, as long as it is neither
						// covered nor pendingSpecial.
						if ((cellA.isNear(this.firstCell) || cellA.isNear(this.secondCell) || tile.revealed && this.firstCell.x == -1) && !tile.covered && !tile.pendingSpecial) {
							centerIndex = j;
							break;
						}
					}

					Cell centerCell = cellList.get(centerIndex);
					// A pendingSpecial centre is replaced by the first cell that is not
					// pendingSpecial.
					if (this.board.getTile(centerCell.x, centerCell.y).pendingSpecial) {
						for (int j = 0; j < listSize; ++j) {
							cellA = cellList.get(j);
							if (!this.board.getTile(cellA.x, cellA.y).pendingSpecial) {
								centerIndex = j;
								break;
							}
						}
					}

					cellB = cellList.get(centerIndex);
					Tile centerTile = this.board.getTile(cellB.x, cellB.y);
					// A centre of -1 means no special is made, and the cells are processed one by
					// one below.
					if (centerTile.pendingSpecial && cellList.getMatchType() != -1) {
						centerIndex = -1;
					}

					// The centre's old variant is read before it is overwritten, so a special
					// already on that cell still fires after the merge.
					int centerVariant = centerTile.variant;
					score = 100;
					// getMatchType 6 makes an icon_special worth 200, 4 or 5 sets a variant worth
					// 150, and 2 or 3 sets a variant worth 100. A value of 1 or lower removes the
					// cells like a plain match.
					if (cellList.getMatchType() > 1) {
						if (centerIndex >= 0) {
							if (cellList.getMatchType() == 6) {
								score = 200;
								if (centerTile.flagged && this.boardListener != null) {
									this.soundPlayer.getEffect(AudioManager.EffectType.GetCoin);
									this.boardListener.onCoinCollected(this.getSprite(cellB.x, cellB.y, true));
									centerTile.flagged = false;
									if (this.board.progress.collectCoin > 0 && this.board.isFreeRegion(true) && this.boardListener != null) {
										this.boardListener.onBoardChanged();
									}
								}

								centerTile.initialize(TileType.icon_special);
							} else {
								centerTile.variant = cellList.getMatchType();
								if (cellList.getMatchType() == 4 || cellList.getMatchType() == 5) {
									score = 150;
								}

								if (centerTile.flagged && this.boardListener != null) {
									this.soundPlayer.getEffect(AudioManager.EffectType.GetCoin);
									this.boardListener.onCoinCollected(this.getSprite(cellB.x, cellB.y, true));
									centerTile.flagged = false;
									if (this.board.progress.collectCoin > 0 && this.board.isFreeRegion(true) && this.boardListener != null) {
										this.boardListener.onBoardChanged();
									}
								}
							}

							// mergeIntoSpecial processes every cell in the group itself, so this
							// path needs no separate loop.
							this.mergeIntoSpecial(cellList, centerIndex);
						}
					} else {
						for (int j = 0; j < cellList.size(); ++j) {
							this.processCell(cellList.get(j).x, cellList.get(j).y, false, true, 0, true, true);
						}
					}

					if (centerVariant > 1 && cellList.getMatchType() > 0) {
						if (centerVariant == 2) {
							this.placeThunderEffect(cellB.x, cellB.y, matchType);
						} else if (centerVariant == 3) {
							this.placeRocketEffect(cellB.x, cellB.y, matchType);
						} else if (centerVariant == 4 || centerVariant == 5) {
							this.playMatchExplosion(cellB);
						} else if (centerVariant == 7) {
							this.launchBugFly(cellB.x, cellB.y, matchType, 1, matchType);
						}

						// frozen is set on the centre after its old special has fired.
						centerTile.frozen = true;
					}
				} else {
					score = 50;
				}

				Cell popupCell = cellList.get(Math.max(centerIndex, 0));
				// Example: a 5-cell group with matchType 6, comboCount 2 and multiplier 1 pops 400
				// at the centre cell.
				this.addScorePopup(this.comboCount * score * this.multiplier, popupCell.x, popupCell.y, matchType);
				// Only three-cell groups and groups without a centre are processed here. Merged
				// groups were already processed inside mergeIntoSpecial.
				if (listSize == 3 || centerIndex == -1) {
					for (int j = 0; j < listSize; ++j) {
						Cell cellToProcess = cellList.get(j);
						this.processCell(cellToProcess.x, cellToProcess.y, false, true, 0, true, true);
					}
				}
			}
		}
	}

	/**
	 * Pushes every fruit in view away from the blast and back again, then shakes the whole board.
	 * The blast cell and any fruit already in effectLayer2 are left alone.
	 */
	private void launchFruits(Cell blastCell) {
		float fromX = (blastCell.x + 0.5F) * 70.0F;
		float fromY = (this.board.height - 1 - blastCell.y + 0.5F) * 70.0F;
		int minX = this.board.viewX;
		int maxX = minX + this.board.viewSize - 1;
		int minY = this.board.viewY;
		int maxY = minY + this.board.viewSize - 1;

		for (int x = minX; x <= maxX; ++x) {
			for (int y = minY; y <= maxY; ++y) {
				if (this.board.isInView(x, y)) {
					Actor targetActor = this.fruits[x][y];
					if (targetActor != null && (blastCell.x != x || blastCell.y != y) && targetActor.getParent() != this.effectLayer2) {
						float dx = (x + 0.5F) * 70.0F - fromX;
						float dy = (this.board.height - 1 - y + 0.5F) * 70.0F - fromY;
						float distance = (float) Math.sqrt(dx * dx + dy * dy);
						// The push length equals speedFactor, 9800 / (1.2 * distance). A neighbour
						// 70 px away moves about 117 px; one 140 px away moves about 58 px.
						float speedFactor = 9800.0F / (1.2F * distance);
						this.effectLayer2.addActor(this.fruits[x][y]);
						final Actor finalTarget = this.fruits[x][y];
						final Cell homeCell = new Cell(x, y);
						// push the fruit away from the blast, then bring it back to its cell
						finalTarget.addAction(Actions.sequence(Actions.moveBy(dx * speedFactor / distance, dy * speedFactor / distance, 0.3F, Interpolation.exp5Out), Actions.delay(0.15F),
								Actions.moveTo(x * 70.0F, (this.board.height - 1 - y) * 70.0F, 0.3F, Interpolation.exp5In),
								Actions.run(new Runnable() {
									@Override
									public void run() {
										// A sprite removed during its flight stays removed. A
										// locked tile still parked in effectLayer2 gets back its
										// column draw order.
										if (finalTarget.hasParent()) {
											if (GameBoard.this.board.getTile(homeCell.x, homeCell.y).isLocked()
													&& finalTarget.getParent().equals(GameBoard.this.effectLayer2)) {
												GameBoard.this.attachToNeighbor(finalTarget, homeCell);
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
		// The board starts 4 px left of offsetX, swings 8 px right and back 8 times over 0.56 s,
		// then snaps back to (offsetX, offsetY).
		this.addAction(Actions.sequence(Actions.repeat(8, Actions.sequence(Actions.moveBy(8.0F, 0.0F, 0.035F), Actions.moveBy(-8.0F, 0.0F, 0.035F))), Actions.run(new Runnable() {
			@Override
			public void run() {
				GameBoard.this.setPosition(GameBoard.this.offsetX, GameBoard.this.offsetY);
			}
		})));
	}

	/**
	 * Plays the key hook on a LockerU sprite. While fewer keys are found than the goal needs, it
	 * also hands the listener a blocker image, scaled to 0.4 at the key's centre, to fly.
	 */
	private void collectKey(int gridX, int gridY) {
		this.board.getTile(gridX, gridY);
		Actor keyActor = this.getSprite(gridX, gridY, true);
		if (keyActor != null) {
			this.soundPlayer.getEffect(AudioManager.EffectType.GetKey);
			((TileView) keyActor).onUpdateHook();
		}

		if (this.boardListener != null && this.board.progress.findKeyDone < this.board.progress.findKey) {
			Actor blockerImage = ToongPanel.createBlocker();
			if (keyActor != null) blockerImage.setPosition(keyActor.getX() + keyActor.getWidth() / 2.0F - blockerImage.getWidth() / 2.0F, keyActor.getY() + keyActor.getHeight() / 2.0F - blockerImage.getHeight() / 2.0F);
			blockerImage.setOrigin(Align.center);
			blockerImage.setScale(0.4F);
			this.addActor(blockerImage);
			this.boardListener.onKeyFly(blockerImage);
		}
	}

	/**
	 * Lands the images in actors after a shuffle. While user moves are stopped, the first
	 * finished.size() images restore those finished cells with applyLevelCell; every other image
	 * picks a random clean ordinary cell and sets a random obstacle there. Each image flies in,
	 * fades, redraws the fruit beneath it and, if it is the last child of effectLayer2, chooses
	 * RefreshBoard or PrepareWait.
	 */
	private void refreshBoard() {
		for (int i = 0; i < this.actors.size(); ++i) {
			int x;
			int y;
			// While user moves are stopped, the first finished.size() images return to the finished
			// cells; the rest, or all when moves are not stopped, go to random cells.
			if (!this.userMoveStopped || i >= this.board.finished.size()) {
				Tile tile;
				// The loop ends only when it draws a cell that is ordinary, has no ice, chain or
				// super chain, and is not finished, so at least one such cell must exist.
				while (true) {
					x = MathUtils.random(this.board.viewX, this.board.viewX + this.board.viewSize - 1);
					y = MathUtils.random(this.board.viewY, this.board.viewY + this.board.viewSize - 1);
					tile = this.board.getTile(x, y);
					if (Tile.isOrdinary(tile.getType()) && tile.verticalLevel <= 0 && tile.horizontalLevel <= 0 && tile.number <= 0
							&& !this.board.finished.hasCell(new Cell(x, y))) {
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
								// With no chains left, the board shuffles again.
								if (GameBoard.this.board.findAllChains().isEmpty()) {
									GameBoard.this.state = BoardState.RefreshBoard;
								} else {
									GameBoard.this.state = BoardState.PrepareWait;
								}
							}

						}
					})));
		}

		this.actors.clear();
	}
    
    /**
     * Applies the booster the listener reported at the touched cell. Non-Special boosters first
     * park the state in None. Every booster then sets boosterCount and animationStep to 1, which
     * skips this turn's toxic spread and ice throw, enters Effect and advances the tutorial.
     */
    private void activateSpecial(Cell cell, BonusType bonus) {
        this.board.resetTileFlags();
        if (bonus != BonusType.Special) {
            this.elapsed = 0.0;
            this.state = BoardState.None;
        }
        Tile tile = this.board.getTile(cell.x, cell.y);
        // An empty or non-ordinary cell gives its line effects Type1.
        TileType type = TileType.Type1;
        if (tile != null && Tile.isOrdinary(tile.getType())) {
            type = tile.getType();
        }
        if (bonus == BonusType.Hammer) {
            this.processCell(cell.x, cell.y, false, true, 50, true, true);
            this.soundPlayer.getEffect(EffectType.Hammer);
        } else if (bonus == BonusType.Boom) {
            this.playMatchExplosion(cell);
            this.processCell(cell.x, cell.y, false, true, 50, true, true);
        } else if (bonus == BonusType.ThunderH) {
            this.processCell(cell.x, cell.y, false, true, 50, true, true);
            this.placeThunderEffect(cell.x, cell.y, type);
        } else if (bonus == BonusType.ThunderV) {
            // Snaps y down to a multiple of viewSize and writes it back into the Cell passed in.
            // For example, viewSize 9 and y 13 give 9.
            cell.y = this.board.viewSize * (cell.y / this.board.viewSize);
            this.processCell(cell.x, cell.y, false, true, 50, true, true);
            this.placeRocketEffect(cell.x, cell.y, type);
        } else if (bonus == BonusType.Special) {
            type = this.board.getTile(cell.x, cell.y).getType();
            this.soundPlayer.getEffect(EffectType.ColorPop);
            CellList list = new CellList();
            for (int x = this.board.viewX, toX = x + this.board.viewSize; x < toX; x++) {
                for (int y = this.board.viewY, toY = y + this.board.viewSize; y < toY; y++) {
                    if (this.board.getTile(x, y).isType(type)) {
                        list.add(new Cell(x, y));
                    }
                }
            }
            this.applyMatchResult(cell, 1, list);
        } else if (bonus == BonusType.Nova) {
            this.processCell(cell.x, cell.y, false, true, 50, true, true);
        }
        this.boosterCount = 1;
        this.animationStep = 1;
        this.elapsed = 0.0;
        this.state = BoardState.Effect;
        this.advanceHelpStep();
    }
    
    /**
     * Spider tiles break only in phase 0. tickSpiderDoors cycles the phase 2, 1, 0, so a spider
     * can be hit on every third tick.
     */
    private void breakSpider(int col, int row) {
        Tile tile = this.board.getTile(col, row);
        if (tile.phase == 0) {
            Actor sprite = this.getSprite(col, row, true);
            if (this.boardListener != null) {
                this.soundPlayer.getEffect(EffectType.KillAnt);
                AntGroup ants = (AntGroup) ((TileView) sprite).findChildByTag("ICON_TAG");
                this.boardListener.onAntKilled(ants.getFirstAnt());
            }
            ((TileView) sprite).fadeOutTile();
            SpineSprite effect = new SpineSprite(this.effectTemplates.get("spiderblocker_break"));
            effect.setPosition((col + 0.5f) * 70.0f, (this.board.height - 1 - row + 0.5f) * 70.0f);
            this.effectLayer.addActor(effect);
            effect.stopAnimation();
            this.effectLayer2.addActor(new DelayActor());
            this.fruits[col][row] = null;
            this.board.resetTile(col, row);
            if (this.board.isFreeRegion(true) && this.boardListener != null) {
                this.boardListener.onGoalComplete();
            }
        }
    }
    
    /**
     * Nudges each fruit in view 3 px along a random axis and back within 0.07 s. act() calls it
     * during a score boost.
     */
    private void wobbleBlocks() {
        for (int x = this.board.viewX, toX = x + this.board.viewSize; x < toX; x++) {
            for (int y = this.board.viewY, toY = y + this.board.viewSize; y < toY; y++) {
                if (this.fruits[x][y] == null) {
                    continue;
                }
                float dx = 0.0f;
                float dy = 0.0f;
                // Each sprite moves 3 units along one axis and back over two 0.035 steps. Axis and
                // sign come from MathUtils.randomBoolean().
                if (MathUtils.randomBoolean()) {
                    dx = (float) (3.0 * ((MathUtils.randomBoolean() ? -1 : 1)));
                } else {
                    dy = (float) (3.0 * ((MathUtils.randomBoolean() ? -1 : 1)));
                }
                this.fruits[x][y].addAction(Actions.sequence(Actions.moveBy(dx, dy, 0.035f), Actions
                        .moveBy(-dx, -dy, 0.035f)));
            }
        }
    }
    
    /**
     * Central hit for one cell, applied to its outermost layer only: ice, then chain, then super
     * chain, then a value blocker, then an ordinary fruit, then soil or key on an empty cell,
     * torch, Child, LockerU, flip door or spider. ignoreSuper skips neighbour hits, playEffects
     * false stops a special from firing its own effect, and scoreBase is the popup base.
     * showScoreFx allows the pop animation, and triggerBooster false keeps the fruit and its
     * sprite in place.
     */
    final void processCell(int i, int j, boolean ignoreSuper, boolean playEffects, int scoreBase, boolean showScoreFx,
                    boolean triggerBooster) {
        Tile tile = this.board.getTile(i, j);
        Actor fruit = this.fruits[i][j];
        // A sprite still parked in effectLayer2, for example by launchFruits, is returned to its
        // layer first.
        if (fruit != null && fruit.getParent() == this.effectLayer2) {
            if (tile.isLocked()) {
                this.attachToNeighbor(this.fruits[i][j], new Cell(i, j));
            } else {
                this.fruitLayer.addActor(this.fruits[i][j]);
            }
        }
        if (tile.queued) {
            this.handleStretch(i, j);
        }
        if (tile.verticalLevel > 0) {
            this.breakIce(i, j, true);
        } else if (tile.horizontalLevel > 0) {
            this.breakChain(i, j);
        } else if (tile.number > 0) {
            // A linked cell is skipped here, because its link animation breaks the anchor.
            if (tile.chainAnchor == null) {
                this.breakSuperChain(i, j);
            }
        } else if (tile.value > 0) {
            // Plain hits use sqEmpty, but a BigSLocker is hit with its first remaining colour, so
            // a direct hit always counts.
            TileType hitType = TileType.sqEmpty;
            if (tile.isType(TileType.BigSLocker) && tile.subTypes.size() > 0) {
                hitType = tile.subTypes.get(0);
            }
            this.breakCell(hitType, i, j, true, i, j);
        } else if (Tile.isOrdinary(tile.getType())) {
            // An ordinary fruit's soil or key layer breaks together with the fruit.
            this.breakSoilOrKey(i, j);
            // A climber is not removed. It is marked special, and climbMonkeys moves it after the
            // fall.
            if (tile.pendingSpecial) {
                tile.special = true;
                Actor sprite = this.getSprite(i, j, true);
                if (sprite instanceof TileView) {
                    MonkeySpineActor icon = (MonkeySpineActor) ((TileView) sprite).findChildByTag("ICON_TAG");
                    icon.onEnter();
                    return;
                }
            } else {
                int variant = tile.variant;
                Actor sprite = this.getSprite(i, j, true);
                if (sprite instanceof TileView) {
                    // A special still hidden by a merge is only marked pending.
                    // spawnPendingSpecials fires it after the fall.
                    if (triggerBooster && (variant > 1 || tile.isType(TileType.icon_special)) && tile.hidden) {
                        tile.pending = true;
                        return;
                    }
                    // A fruit whose type is a collection goal still short of its target is
                    // reported, and no pop animation is shown.
                    int idx = this.board.progress.collectTypes.indexOf(tile.getType());
                    if (idx >= 0
                            && this.board.progress.collectCounts.get(idx) < this.board.progress.collectTargets
                                    .get(idx)) {
                        if (this.boardListener != null) {
                            this.soundPlayer.getEffect(EffectType.GetJewelMission);
                            this.boardListener.onJewelCollected(sprite, tile.getType(),
                                    tile.obstacle == ObstacleType.X2);
                        }
                    } else if (!tile.isType(TileType.icon_special) && showScoreFx && triggerBooster) {
                        AnimationActor e = new AnimationActor (Assets.getMainIconEffectAtlas().createSprites(tile.getType()+"" ), 0.0307f, 1);
                        e.setPosition((i + 0.5f) * 70.0f - e.getWidth() / 2.0f, (this.board.height - 1 - j + 0.5f) * 70.0f - e.getHeight() / 2.0f);
                        this.effectLayer2.addActor(e);
                    }
                    if (triggerBooster) {
                        ((TileView) sprite).fadeOutTile();
                    }
                }
                // Fires the fruit's own special by variant and adds 200 to the base. Example: base
                // 50, variant 2, comboCount 1 and multiplier 1 pop 250.
                if (playEffects && triggerBooster) {
                    if (variant > 1) {
                        if (variant == 2) {
                            this.placeThunderEffect(i, j, tile.getType());
                        } else if (variant == 3) {
                            this.placeRocketEffect(i, j, tile.getType());
                        } else if (variant == 4 || variant == 5) {
                            this.playMatchExplosion(new Cell(i, j));
                        } else if (variant == 7) {
                            this.launchBugFly(i, j, tile.getType(), 1, tile.getType());
                        }
                        scoreBase += 200;
                    } else if (tile.isType(TileType.icon_special)) {
                        // A lone icon_special has no partner, so activateSwapEffect gets (-1, -1)
                        // and picks the most common colour.
                        this.activateSwapEffect(new Cell(i, j), new Cell(-1, -1));
                    }
                }
                if (!tile.isType(TileType.sqEmpty)) {
                    if (scoreBase > 0) {
                        this.addScorePopup(scoreBase * this.comboCount * this.multiplier, i, j, tile.getType());
                    }
                    if (!ignoreSuper) {
                        // Runs before resetTile below, so activateNeighbors still sees this cell's
                        // colour.
                        this.activateNeighbors(i, j);
                    }
                    if (triggerBooster) {
                        this.activateCell(i, j);
                    }
                    // flagged is cleared after the report, so a coin counts once.
                    if (tile.flagged && this.boardListener != null) {
                        this.soundPlayer.getEffect(EffectType.GetCoin);
                        this.boardListener.onCoinCollected(sprite);
                        tile.flagged = false;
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
                // Only with triggerBooster is the grid entry cleared; the merge centre keeps its
                // sprite.
                if (triggerBooster) {
                    this.fruits[i][j] = null;
                    return;
                }
            }
        } else if (tile.isEmpty() && tile.obstacleCount > 0) {
            this.breakSoilOrKey(i, j);
        } else if (tile.isType(TileType.Torch)) {
            this.activateTorch(i, j);
        } else if (tile.isType(TileType.Child)) {
            TileType hitType = TileType.sqEmpty;
            // A Child cell breaks its parent at parentCell, passing its own position as the origin.
            if (this.board.getTile(tile.parentCell.x, tile.parentCell.y).isType(
                    TileType.BigSLocker)
                    && !this.board.getTile(tile.parentCell.x, tile.parentCell.y).subTypes
                            .isEmpty()) {
                hitType = this.board.getTile(tile.parentCell.x, tile.parentCell.y).subTypes.get(0);
            }
            this.breakCell(hitType, tile.parentCell.x, tile.parentCell.y, true, i, j);
        } else if (tile.isType(TileType.LockerU)) {
            this.collectKey(i, j);
        } else if (tile.isType(TileType.FlipOn)) {
            this.breakBlocker(i, j);
        } else if (tile.isType(TileType.Spider)) {
            this.breakSpider(i, j);
        }
    }
    
    /**
     * After a player move, while flip goals remain, swaps each FlipOn tile's phase between 0 and 1
     * and between 2 and 3, sends 5 to 1, plays a door sound and redraws the tile. breakBlocker can
     * hit only phases 0 and 2.
     */
    private void toggleFlipDoors() {
        if (this.board.progress.clearFlipDone < this.board.progress.clearFlip) {
            for (int y = this.board.viewY, toY = y + this.board.viewSize; y < toY; y++) {
                for (int x = this.board.viewX, toX = x + this.board.viewSize; x < toX; x++) {
                    Tile t = this.board.getTile(x, y);
                    if (!t.isType(TileType.FlipOn)) {
                        continue;
                    }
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
                    Actor sprite = this.getSprite(x, y, true);
                    if (sprite == null) {
                        continue;
                    }
                    ((TileView) sprite).updateTileContent(t);
                }
            }
        }
    }
    
    private void onIdle() {
    }
    
    private void tickSpiderDoors() {
        if (this.board.progress.clearSpiderDone < this.board.progress.clearSpider) {
            for (int y = this.board.viewY, toY = y + this.board.viewSize; y < toY; y++) {
                for (int x = this.board.viewX, toX = x + this.board.viewSize; x < toX; x++) {
                    Tile t = this.board.getTile(x, y);
                    if (!t.isType(TileType.Spider)) {
                        continue;
                    }
                    // The phase is lowered first: 2 goes to 1 and 1 goes to 0 with the open sound,
                    // while 0 goes to -1 and wraps to 2 below.
                    boolean opened = (--t.phase == 0);
                    if (opened) {
                        this.soundPlayer.getEffect(EffectType.DoorOpen);
                    } else {
                        this.soundPlayer.getEffect(EffectType.DoorClose);
                    }
                    if (t.phase < 0) {
                        t.phase = 2;
                    }
                    Actor sprite = this.getSprite(x, y, true);
                    if (sprite == null) {
                        continue;
                    }
                    ((TileView) sprite).updateTileContent(t);
                }
            }
        }
    }
    
    /**
     * Flies up to four random pieces per call to the listener's target. Each move spent lowers
     * moveCount and updates the move counter, even when the cell had no sprite. On arrival a piece
     * scores 500, gets a random variant from 2 to 4, is redrawn with a pop and returns to
     * fruitLayer.
     */
    private void flyRemainingPieces() {
        this.soundPlayer.getEffect(EffectType.MoveRemain);
        for (int i = 0; this.moveCount > 0 && i < 4; ++i) {
        	// pendingCells must hold one cell per move; AutoMove caps moveCount at its size.
        	int j = MathUtils.random(0, this.pendingCells.size() - 1);
        	final Cell cell = this.pendingCells.get(j);
            this.pendingCells.remove(j);
            Actor sprite = this.getSprite(cell.x, cell.y, true);
            if (sprite != null && this.effectLayer2 != null) {
                this.effectLayer2.addActor(sprite);
                if (this.boardListener != null) {
                    this.boardListener.flyToTarget(sprite, new BoardCallback() {
                        @Override
                        public void onComplete() {
                            GameBoard.this.addScorePopup(500, cell.x, cell.y, GameBoard.this.board.getTile(cell.x, cell.y).getType());
                            // On arrival the tile gets a new variant from MathUtils.random(2, 4) and its
                            // sprite is redrawn before it returns to fruitLayer.
                            GameBoard.this.board.getTile(cell.x, cell.y).variant = MathUtils.random(2, 4);
                        	TileView tileView = (TileView)sprite;
                        	tileView.updateTileContent(GameBoard.this.board.getTile(cell.x, cell.y));
                            tileView.addAction(Actions.sequence(Actions.scaleBy(
                                0.25f, 0.25f, 0.1f, Interpolation.sine), Actions.delay(0.1f), Actions.scaleBy(-0.25f, -0.25f, 0.05f, Interpolation.sine)));
                            GameBoard.this.fruitLayer.addActor(sprite);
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
     * For a group of three or more that contains a super-chain tile, links every unlinked cell to
     * the first such tile, the anchor itself included at distance 0. Each link sprite flies 0.2 s
     * per cell to the anchor and breaks one anchor layer, so a 3-cell group breaks it three times.
     * applyMatchAnimations clears chainAnchor after the fall.
     */
    private void linkSuperChain(CellList cells) {
        Cell first = null;
        Iterator<Cell> it = cells.iterator();
        while (it.hasNext()) {
            Cell c = it.next();
            if (this.board.getTile(c.x, c.y).number > 0) {
                first = c;
                break;
            }
        }
        if (first != null) {
            // every unlinked cell gets chained to the first super-chain cell
            Iterator<Cell> it2 = cells.iterator();
            while (it2.hasNext()) {
                final Cell cell = it2.next();
                if (this.board.getTile(cell.x, cell.y).chainAnchor == null) {
                    this.board.getTile(cell.x, cell.y).chainAnchor = first;
                    final SpriteImage sprite = new SpriteImage(Assets.getMainIconAtlas().findRegion("super_chain_back"), 70.0f, 70.0f);
                    sprite.setPosition(cell.x * 70.0f, (this.board.height - 1 - cell.y) * 70.0f);
                    this.effectLayer.addActorAt(0, sprite);
                    // Euclidean distance times 0.2 s; for example, a cell 2 away takes 0.4 s.
                    float time = (float) Math.sqrt((first.y - cell.y) * (first.y - cell.y) + (first.x - cell.x) * (first.x - cell.x)) * 0.2f;
                    final Cell anchor = first;
                    sprite.addAction(Actions.sequence(Actions.delay(0.15f), Actions.moveTo(first.x * 70.0f, (this.board.height - 1 - first.y) * 70.0f, time),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    sprite.remove();
                                    GameBoard.this.breakSuperChain(anchor.x, anchor.y);
                                }
                            })));
                }
            }
        }
    }
    
    /**
     * Gathers every plain, uncovered ordinary fruit in view, flies the sprites to the view centre
     * to jiggle, and shuffles the model and fruits together. Returns true once a pass leaves no
     * ready match and at least one possible chain, and false after 40 passes. The sprites'
     * Runnables run after the shuffle, so they look up their final cell in fruits.
     */
    private boolean shuffleBoard() {
        float x = (this.board.viewX + (this.board.viewSize - 1) / 2.0f) * 70.0f;
        float y = (this.board.height - 1 - (this.board.viewY + (this.board.viewSize - 1) / 2.0f)) * 70.0f;
        ArrayList<Integer> mix = new ArrayList<Integer>();
        for (int i = this.board.viewX, toX = i + this.board.viewSize; i < toX; ++i) {
            for (int j = this.board.viewY, toY = j + this.board.viewSize; j < toY; ++j) {
                Tile t = this.board.getTile(i, j);
                if (Tile.isOrdinary(t.getType()) && !t.covered && t.variant == 1) {
                    // Encodes the cell as height * x + y. For example, height 9 and (3, 5) give
                    // 32, which decodes as 32 / 9 = 3 and 32 % 9 = 5.
                    mix.add(this.board.height * i + j);
                    Actor sprite = this.getSprite(i, j, true);
                    if (sprite != null) {
                        this.effectLayer2.addActor(sprite);
                        float xOffset = MathUtils.random(0.0f, 35.0f);
                        float yOffset = MathUtils.random(0.0f, 35.0f);
                        final TileView tileView = (TileView) sprite;
                        // Flight, jiggle and return take 0.3 + 0.05 + 0.8 + 0.05 = 1.2 s before
                        // the sprite goes back to fruitLayer.
                        tileView.addAction(Actions.sequence(Actions.moveTo(x, y, 0.3f), Actions.moveBy(-xOffset, -yOffset, 0.05f), Actions.repeat(4, Actions.sequence(Actions.moveBy(xOffset * 2.0f, yOffset * 2.0f, 0.1f), Actions.moveBy(xOffset * -2.0f, yOffset * -2.0f, 0.1f))),
                                        Actions.moveBy(xOffset, yOffset, 0.05f), Actions.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                GameBoard.this.fruitLayer.addActor(tileView);
                                                // then on to the cell the shuffle gave it
                                                for (int cx = 0; cx < board.width; cx++)
                                                    for (int cy = 0; cy < board.height; cy++)
                                                        if (fruits[cx][cy] == tileView) tileView.addAction(Actions.moveTo(cx * 70.0f, (board.height - 1 - cy) * 70.0f, 0.2f));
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
                    int x1 = mix.get(i) / this.board.height;
                    int y1 = mix.get(i) % this.board.height;
                    int x2 = mix.get(j) / this.board.height;
                    int y2 = mix.get(j) % this.board.height;
                    this.board.getTile(x1, y1).swapWith(this.board.getTile(x2, y2));
                    TileView tmp = this.fruits[x1][y1];
                    this.fruits[x1][y1] = this.fruits[x2][y2];
                    this.fruits[x2][y2] = tmp;
                }
            }
            if (++count == 40) {
                return false;
            }
            // Passes build on one another; the board is not restored between tries.
            if (this.board.findFirstMatch().isEmpty() && !this.board.findAllChains().isEmpty()) {
                return true;
            }
        }
    }

    /**
     * Off-board coordinates count as not playable, which drawBorders relies on. A Hole is
     * unplayable only while covered.
     */
    private boolean isPlayable(int x, int y) {
        return !(x < 0 || x >= board.width || y < 0 || y >= board.height) && (!board.getTile(x, y).isType(Tile.TileType.Hole) || !board.getTile(x, y).covered);
    }


    // sends already visible fruits to top
    private void highlightSpecialCells() {
        // Each plain, uncovered ordinary fruit slides to its own cell position in 0.3 s inside
        // effectLayer2, then returns to fruitLayer.
        for (int x = board.viewX; x < board.viewX + board.viewSize; x++) {
            for (int y = board.viewY; y < board.viewY + board.viewSize; y++) {
                Tile tile = board.getTile(x, y);
                if (Tile.isOrdinary(tile.getType()) && !tile.covered && tile.variant == 1) {
                    Actor actor = getSprite(x, y, true);
                    if (actor != null) {
                        float targetY = (board.height - 1 - y) * 70;

                        final TileView fruit = (TileView) actor;

                        effectLayer2.addActor(fruit);
                        fruit.addAction(
                                Actions.sequence(
                                        Actions.moveTo(x * 70, targetY, 0.3f, Interpolation.linear),
                                        Actions.run(new Runnable() {
                                            @Override
                                            public void run() { fruitLayer.addActor(fruit);}}
                                        )
                                ));

                    }
                }
            }
        }
    }

    /**
     * Explosion used for a pair of boom specials. The handler hits each affected cell except the
     * centre with ignoreSuper true, stretch spreads over the affected cells first, and
     * launchFruits pushes the rest of the view.
     */
    private void playSwapExplosion(final Cell special) {
        // A copy is passed so later changes to the caller's Cell do not move the effect.
        final Cell copy = new Cell(special);
        SwapExplosion sf = new SwapExplosion(copy, board, new BoardEvents.CellHandler() {
            @Override
            public void handleCell(int x, int y) {
                if (copy.x == x && copy.y == y) return;
                processCell(x, y, true, true, 50, true, true);
            }
        });
        spreadStretch(sf.getAffectedCells(), false);
        animLayer.addActor(sf);
        soundPlayer.getEffect(AudioManager.EffectType.Explostion);
        launchFruits(special);
    }

    /**
     * Pans this Group over the start points, then moves the view to the other end and starts play.
     * From startIndex 0 it walks forward through the points, otherwise backward, 1.5 s per point
     * after a 0.3 s pause. The last step flips startIndex between 0 and the last index, calls
     * onLevelEnd and enters CheckBoard with cascading on.
     */
    private void startCycleAnimation() {
        userMoveStopped = false;
        boosterCount = 1;
        animationStep = 0;
        int dir = 1;
        if (board.startPoints.size() > 1) {
            ParallelAction pan = new SequenceAction();
            int start = board.startIndex;
            if (start == 0) dir = 1; else dir = -1;
            for (int i = start + dir; i >= 0 && i < board.startPoints.size(); i += dir) {
                Cell point = board.startPoints.get(i);
                // Places the point's column at the left with a 10 px margin: x 0 gives 10, and x 9
                // gives 10 - 630 - 10 = -630.
                float x = 10 - point.x * 70;
                if (point.x != 0) x -= 10;
                // Example: height 18, viewSize 9 and y 0 give 10 - 630 = -620, then 10 less
                // because y is 0 and the board is taller than the view, giving -630.
                float y = 10 - (board.height - board.viewSize - point.y) * 70;
                if (point.y == 0 && board.height > board.viewSize) y -= 10;
                pan.addAction(Actions.moveTo(x, y, 1.5f));
            }

            addAction(
                    Actions.sequence(
                            Actions.delay(0.3f),
                            pan,
                            Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            board.startIndex = (board.startIndex == 0 ? board.startPoints.size()-1 : 0);
                            board.viewY = board.startPoints.get(board.startIndex).y;
                            board.viewX = board.startPoints.get(board.startIndex).x;
                            // This closing sequence matches the single-start branch below. getX() and
                            // getY() are read after the pan so the offsets reflect the final
                            // position.
                            board.onLevelEnd();
                            cascading = true;
                            state = BoardState.CheckBoard;
                            offsetX = getX();
                            offsetY = getY();
                        }
                    })
            ));
        } else {
            board.onLevelEnd();
            cascading = true;
            state = BoardState.CheckBoard;
            offsetX = getX();
            offsetY = getY();
        }
    }


    final void playMatchExplosion(final Cell special) {
        // Same pattern as playSwapExplosion, using MatchExplosion. The handler skips the centre
        // cell, and launchFruits pushes the surrounding fruits.
        final Cell copy = new Cell(special);
        MatchExplosion sf = new MatchExplosion(copy, board, new BoardEvents.CellHandler() {
            @Override
            public void handleCell(int x, int y) {
                if (copy.x == x && copy.y == y) return;
                processCell(x, y, true, true, 50, true, true);
            }
        });
        spreadStretch(sf.getAffectedCells(), false);
        animLayer.addActor(sf);
        soundPlayer.getEffect(AudioManager.EffectType.Explostion);
        launchFruits(special);
    }


    /**
     * Sends a bug sprite from (x, y) to a target that findHintCell picks outside clearCells. For
     * special 2, 3, or 4 and 5 the bug carries a matching icon, and AttackAction handles the
     * impact. The target is claimed even when its x is -1; nothing flies in that case.
     */
    private void launchBugFly(int x, int y, final Tile.TileType bugType, int special, final Tile.TileType boomType) {
        boolean onStretch = board.getTile(x, y).obstacle == Tile.ObstacleType.Stretch;
        Cell target = board.findHintCell(x, y, clearCells);
        // Type6 reuses the Type1 bug art.
        final String bugName = bugType.equals(Tile.TileType.Type6) ? "Type1" : bugType.toString();
        clearCells.add(target);
        if (target.x != -1) {
            SpriteImage light = new SpriteImage(Assets.getMainEffectAtlas().findRegion("light_special"));
            float cx = (x + 0.5f) * 70;
            float cy = (board.height - 1 - y + 0.5f) * 70;
            light.setPosition(cx - light.getWidth()/2, cy - light.getHeight()/2);
            light.setOrigin(Align.center);
            light.setScale(0.7f);
            light.setColor(1, 1, 1, 0.7f);
            light.addAction(Actions.sequence(
                    Actions.parallel(
                            Actions.scaleTo(4.0f, 4.0f, 0.4f),
                            Actions.sequence(Actions.delay(0.1f),
                                    Actions.alpha(0.2f, 0.3f)
                            )),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            light.remove();
                        } })
            ));
            effectLayer.addActor(light);
            AnimationActor bug = new AnimationActor(Assets.getMainEffectSpriteAtlas().createSprites("bug_" + bugName + "_swing"), 0.02f);
            bug.setPlayMode(Animation.PlayMode.LOOP_PINGPONG);
            bug.setOrigin(bug.getWidth()/2, bug.getHeight()/2);
            bug.setScale(0.7777778f);
            float startX = cx - bug.getWidth()/2;
            float startY = cy - bug.getHeight()/2;
            Group bugGroup = new Group();
            bugGroup.setSize(bug.getWidth(), bug.getHeight());
            bugGroup.setPosition(startX, startY);
            bugGroup.setOrigin(bug.getWidth()/2, bug.getHeight()/2);
            bugGroup.addActor(bug);
            if (special > 1) {
                if (special == 2) {
                    Actor actor = new SpriteImage(Assets.getMainEffectAtlas().findRegion("bug_thunderh"));
                    actor.setOrigin(Align.center);
                    actor.setScale(0.7777778f);
                    actor.setPosition(9.333334f, 19.444445f);
                    bugGroup.addActor(actor);

                } else if (special == 3) {
                    Actor actor = new SpriteImage(Assets.getMainEffectAtlas().findRegion("bug_thunderv"));
                    actor.setOrigin(Align.center);
                    actor.setScale(0.7777778f);
                    actor.setPosition(16.333334f, 6.2222223f);
                    bugGroup.addActor(actor);

                } else if (special == 4 || special == 5) {
                    Actor actor = new SpriteImage(Assets.getMainIconAtlas().findRegion(boomType.toString() + "_boom"));
                    actor.setOrigin(Align.center);
                    actor.setScale(0.4f);
                    actor.setPosition((bugGroup.getWidth() - actor.getWidth())/2+3, (bugGroup.getHeight() - actor.getHeight())/2-3);
                    bugGroup.addActor(actor);
                }
            }
            float targetX = (target.x + 0.5f) * 70 - bug.getWidth()/2;
            float targetY = (board.height - 1 - target.y + 0.5f) * 70 - bug.getHeight()/2;
            float dx = targetX-startX;
            float dy = targetY-startY;
            float dist = (float)Math.sqrt(dx*dx + dy*dy);
            // 0.18 s per 70 px; for example, 210 px takes 0.54 s.
            float duration = 0.18f*dist/70;
            // Subtracting 90 degrees from atan2 turns the sprite's up direction along the flight.
            // A target straight to the right gives -90, wrapped to 270.
            float angle = (float)Math.toDegrees(Math.atan2(dy, dx) - Math.PI / 2);
            if (angle < 0) angle += 360;
            bugGroup.setRotation(angle);
            soundPlayer.getEffect(AudioManager.EffectType.MagicBugFly);

            bugGroup.addAction(
                    Actions.sequence(
                            Actions.moveTo(targetX,targetY, duration),
                            Actions.run(new AttackAction(this,
                                    target,
                                    bugName,
                                    targetX,
                                    bugGroup,
                                    targetY,
                                    onStretch,
                                    x,
                                    y,
                                    special,
                                    bugType))));

            effectLayer2.addActor(bugGroup);
        }

    }

    /**
     * For each level path, plays one arrow along it, starting at the route end or at the path's
     * first cell. Entries with x -1 are gaps: the arrow fades out, then jumps to the next real
     * cell and fades back in. Each step takes 0.11 s per cell of Manhattan distance.
     */
    private void drawArrowPaths() {
        int count = board.level.paths.size();
        for (int i = 0; i < count; i++) {
            ArrayList<Cell> path = board.level.paths.get(i);
            ParallelAction steps = new SequenceAction();
            steps.addAction(Actions.alpha(1, 0.2f));
            int sx, sy;
            if (board.routeEnds.get(i) != null) {
                sx = board.routeEnds.get(i).x;
                sy = board.routeEnds.get(i).y;
            } else {
                sx = path.get(0).x;
                sy = path.get(0).y;
            }

            final SpriteImage image = new SpriteImage(Assets.getDialogScreenAtlas().findRegion("arrow"));
            image.setTouchable(Touchable.disabled);
            image.setColor(1, 1, 1, 0);

            image.setOrigin(image.getWidth()/2, image.getWidth()/2);
            image.setPosition(70*sx + (70-image.getWidth())/2,
                    70*(board.height-1-sy ) + (70-image.getWidth())/2);

            for (int j = 1; j < path.size(); j++) {
                if (path.get(j).x != -1) {
                    int diffX = path.get(j - 1).x - path.get(j).x;
                    int diffY = path.get(j-1).y - path.get(j).y;
                    // The arrow turns by step direction: 180 toward a smaller y, -90 toward a
                    // smaller x, 90 toward a larger x, otherwise 0.
                    if (diffY > 0) {
                        steps.addAction(Actions.rotateTo(180));
                    } else if (diffX > 0) {
                        steps.addAction(Actions.rotateTo(-90));
                    } else if (diffX < 0) {
                        steps.addAction(Actions.rotateTo(+90));
                    } else
                        steps.addAction(Actions.rotateTo(0));

                    float x = 70 * path.get(j).x + (70-image.getWidth())/2;
                    float y = 70 * (board.height - 1 - path.get(j).y) + (70-image.getWidth())/2;
                    if (path.get(j-1).x != -1) {
                        steps.addAction(Actions.moveTo(x, y, 0.11f*(Math.abs(path.get(j).x - sx) +
                                Math.abs(path.get(j).y - sy))));
                    } else {
                        steps.addAction(Actions.moveTo(x, y));
                        steps.addAction(Actions.alpha(1, 0.1f));
                    }
                } else {
                    steps.addAction(Actions.alpha(0, 0.1f));
                }
                sx = path.get(j).x;
                sy = path.get(j).y;
            }
            steps.addAction(Actions.alpha(0, 0.2f));
            steps.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    image.remove();
                }
            }));
            image.addAction(steps);
            effectLayer.addActor(image);
        }
    }

    /**
     * Shows the current tutorial step. It removes any previous dialog, lays the blur over the
     * view, opens a dialog at the step's reward point whose callback advances the step, and lifts
     * the step's cells above the blur into effectLayer. The first two lifted fruits bounce forever
     * unless the step is timed or a booster step; in a booster step only the first bounces, except
     * on levels 8 and 9.
     */
    private void showLevelIntro() {

        if (board.progress.configured) {
            if (helpDialog != null) {
                helpDialog.remove();
                helpDialog = null;
            }

            LevelInfo.Mission mission = board.progress;
            int step = mission.progress;
            if (board.level.level == 270 && step == 1) {
                mission.timed = true;
            }
            // Once progress reaches the number of point bags, the intro stops and configured is
            // cleared so it is not shown again.
            if (step >= mission.pointBags.size()){
                board.progress.configured = false;
                return;
            }
            if (boardListener != null) boardListener.hidePrompt();
            final String helpText = board.progress.helpTexts.get(step);
            final Cell point = board.progress.rewards.get(step);

            // 10 px of blur on each side of the view; viewSize 9 gives 650 by 650.
            float width = 10 + 10 + 70*board.viewSize, height = 10 + 10 + 70*board.viewSize;
            if (board.offsetX != 0 || board.offsetY != 0 || board.offsetChanged) {
                width -= (board.offsetX * 70);
                height -= (board.offsetY * 70);
                blurSprite.setPosition(-10, -10 + board.offsetY*70);
            }
            blurSprite.setSize(width, height);
            effectLayer.addActor(blurSprite);
            // point.x is shifted by -getX() before the conversion.
            Vector2 vec = localToStageCoordinates(new Vector2(point.x - getX(), point.y));
            helpDialog = new FreeCoinDialog2(helpText, vec.x, vec.y);
            helpDialog.setCallback(new BoardEvents.BoardCallback() {
                @Override
                public void onComplete() {
                    advanceHelpStep();
                }
            });
            boardListener.showDialog(helpDialog);

            CellList cells = board.progress.pointBags.get(step);
            for (int i = 0; i < cells.size(); i++) {
                Cell cell = cells.get(i);
                Actor back = getSprite(cell.x, cell.y, false);
                if (back != null) effectLayer.addActor(back);
                Actor actor = getSprite(cell.x, cell.y, true);
                if (actor != null) {
                    if (board.level.level == 270 && step == 1) {
                        if (board.getTile(cell.x, cell.y).isType(Tile.TileType.FlipOn)) effectLayer.addActor(actor);
                    } else effectLayer.addActor(actor);
                    if (!(i > 1 || board.progress.timed || board.progress.boosterActive)) {
                        actor.addAction(Actions.forever(UiFactory.createBounceAction(0.4f, 3)));
                    } else if (i == 0 && board.progress.boosterActive) {
                        if (!(board.level.level == 8 || board.level.level == 9))
                            actor.addAction(Actions.forever(UiFactory.createBounceAction(0.4f, 3)));
                    }
                }
            }
        }
    }

    /**
     * Reports the bonus and adds it to score only when a listener is set. A label is shown unless
     * the type is sqEmpty; in that case only the listener sees the bonus.
     */
    private void addScorePopup(int bonus, int x, int y, Tile.TileType tileType) {
        if (boardListener != null) {
            boardListener.onScoreGained(x, y, bonus);
            score += bonus;
        }
        if (tileType != Tile.TileType.sqEmpty) {
            final float yy = (board.height - 1 - y) * 70;
            final CountLabel label = new CountLabel("" + bonus, tileType.toString());
            label.setPosition((x + 0.5f) * 70 - label.getWidth() / 2, yy);
            label.setFontScale(0.85f);
            UiFactory.fadeBounceIn(label, Actions.run(new Runnable() {
                @Override
                public void run() {
                    label.remove();
                }
            }));
            overlayLayer.addActor(label);
        }
    }

    /**
     * Fires an icon_special at from. With no partner (to.x -1) it targets the most common of Type1
     * to Type6 in view. A partner icon_special splits all ordinary tiles between the two.
     * Otherwise every tile of the partner's type is hit, and the partner's variant is passed on.
     */
    private void activateSwapEffect(final Cell from, final Cell to) {
        soundPlayer.getEffect(AudioManager.EffectType.ColorPop);
        Tile.TileType type = Tile.TileType.sqEmpty;
        int variant = 1;
        if (to.x == -1) {
            int[] counts = {0,0,0,0,0,0};
            for (int x = board.viewX; x < board.viewX + board.viewSize; x++) {
                for (int y = board.viewY; y < board.viewY + board.viewSize; y++) {
                    Tile.TileType t = board.getTile(x, y).getType();
                    switch (t) {
                        case Type1: counts[0]++; break;
                        case Type2: counts[1]++; break;
                        case Type3: counts[2]++; break;
                        case Type4: counts[3]++; break;
                        case Type5: counts[4]++; break;
                        case Type6: counts[5]++; break;
                    }
                }
            }
            int index = 0;
            // Ties go to the lowest type: counts 4, 7, 7, 0, 0, 0 give index 1, so Type2 through
            // typeOf(2). With no ordinary tiles the type stays sqEmpty.
            for (int p = 0; p < 6; p++) if (counts[p] > counts[index]) index = p;
            if (counts[index] > 0) {
                type = Tile.typeOf(index + 1);
            }
        } else {
            type = board.getTile(to.x, to.y).getType();
        }

        // An icon_special target splits the ordinary tiles in view by alternating them in scan
        // order. The first tile found goes to targetCells, which is used for the target, and the next
        // goes to sourceCells, which is used for the source.
        if (to.x != -1 && board.getTile(to.x, to.y).isType(Tile.TileType.icon_special)) {
            CellList targetCells = new CellList();
            CellList sourceCells = new CellList();
            int side = 0;
            for (int x = board.viewX; x < board.viewX + board.viewSize; x++) {
                for (int y = board.viewY; y < board.viewY + board.viewSize; y++) {
                    if (Tile.isOrdinary(board.getTile(x, y).getType())) {
                        if (side != 0) {
                            sourceCells.add(new Cell(x, y));
                        } else {
                            targetCells.add(new Cell(x, y));
                        }
                        side ^= 1;
                    }
                }
            }
            // playEffects false stops each special from firing its own effect on top of this one.
            processCell(from.x, from.y, false, false, 200, true, true);
            applyMatchResult(from, 1, sourceCells);
            processCell(to.x, to.y, false, false, 200, true, true);
            applyMatchResult(to, 1, targetCells);

        } else {
            // A special partner's variant above 1 turns every target into a special before the
            // targets are hit.
            if (to.x != -1) variant = board.getTile(to.x, to.y).variant;
            CellList list = new CellList();
            for (int x = board.viewX; x < board.viewX + board.viewSize; x++) {
                for (int y = board.viewY; y < board.viewY + board.viewSize; y++) {
                    if (board.getTile(x, y).isType(type)) {
                        list.add(new Cell(x, y));
                    }
                }
            }
            processCell(from.x, from.y, false, false, 200, true, true);
            applyMatchResult(from, variant, list);
        }
    }

    /**
     * Breaks every blocker layer in view, one cell every 0.1 s in column order, then enters
     * Effect. Layer counts are first cut to 1 so each break finishes its layer. An iced cell also
     * breaks its chain and super chain in the same step, while other cells get only their first
     * matching kind. Example: 12 such cells finish after about 1.3 s.
     */
    public void startEffects() {
        ParallelAction combo = new SequenceAction();
        int startX = board.viewX;
        int limitX = board.viewX + board.viewSize;
        for (int currentX = startX; currentX < limitX; currentX++) {
            int startY = board.viewY;
            int limitY = board.viewY + board.viewSize;
            for (int currentY = startY; currentY < limitY; currentY++) {

                Tile info = board.getTile(currentX, currentY);
                if (info.verticalLevel > 0) {
                    info.verticalLevel = 1;
                    if (info.horizontalLevel > 0)
                        info.horizontalLevel = 1;
                    if (info.number > 0)
                        info.number = 1;
                    combo.addAction(Actions.delay(0.1F));
                    final int cx = currentX;
                    final int cy = currentY;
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

        combo.addAction(Actions.delay(0.1F));
        combo.addAction(Actions.run(new Runnable() {
            public void run() {
                GameBoard.this.state = GameBoard.BoardState.Effect;
            }
        }));

        addAction(combo);
    }

    /**
     * Hits the listed tiles from center through a SpecialTileEffect. Stretch on center passes to
     * the first tile and then along the list, the tile icons pulse at once, and on completion each
     * non-empty tile is processed for 50 points. With resultType above 1 the tiles first become
     * specials (4, 5 or 7 copied, otherwise a random 2 or 3), so they fire when hit.
     */
    private void applyMatchResult(Cell center, int resultType, CellList tiles) {
        Tile info = board.getTile(center.x, center.y);
        Tile.ObstacleType oldType = info.obstacle;
        if (oldType == Tile.ObstacleType.Stretch && tiles.size() > 0
                && board.getTile(tiles.get(0).x, tiles.get(0).y).obstacle != Tile.ObstacleType.Stretch) {
            board.getTile(tiles.get(0).x, tiles.get(0).y).obstacle = Tile.ObstacleType.Stretch;
            board.getTile(tiles.get(0).x, tiles.get(0).y).queued = true;
        }
        spreadStretch(tiles, false);
        for (int i = 0; i < tiles.size(); i++) {
            Cell cell = tiles.get(i);
            if (!board.getTile(cell.x, cell.y).isType(Tile.TileType.sqEmpty)) {
                Actor sprite = getSprite(cell.x, cell.y, true);
                if ((sprite instanceof TileView)) {
                    ((TileView) sprite).pulseIcon();
                }
            }
        }
        float delay;
        SpecialTileEffect effect = new SpecialTileEffect(center, tiles, board, new BoardEvents.BoardCallback() {
            public void onComplete() {
                for (int i = 0; i < tiles.size(); i++) {
                    Cell cell = tiles.get(i);
                    if (!board.getTile(cell.x, cell.y).isType(Tile.TileType.sqEmpty)) {
                        Actor sprite = getSprite(cell.x, cell.y, true);
                        if ((sprite instanceof TileView)) {
                            ((TileView) sprite).resetIconScale();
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
            for (int i = 0; i < tiles.size(); i++) {
                Cell cell = tiles.get(i);
                Tile tile = board.getTile(cell.x, cell.y);
                if ((resultType == 4) || (resultType == 5) || (resultType == 7)) {
                    tile.variant = resultType;
                } else {
                    tile.variant = MathUtils.random(2, 3);
                }
                Actor sprite = getSprite(cell.x, cell.y, true);
                if (sprite != null) {
                    TileView tileView = (TileView) sprite;
                    tileView.updateTileContent(board.getTile(cell.x, cell.y));
                    // Three pulses of 0.25 scale, each 0.1 s up and 0.1 s down.
                    tileView.addAction(Actions.repeat(3, Actions.sequence(
                            Actions.scaleBy(dur, dur, delay, Interpolation.sine),
                            Actions.scaleBy(-dur, -dur, delay * 1, Interpolation.sine))));
                }
            }
        }
    }

    /**
     * After locking input, arms auto-move with the given move count and raises board.level.type by
     * one, capped at 6: 5 becomes 6, and 6 stays 6.
     */
    public void beginCombo(final int moves) {
        // lockInputAndClearAutoMove clears autoMoving and moveCount, so they must be set after this
        // call, not before.
        lockInputAndClearAutoMove();
        autoMoving = true;
        moveCount = moves;
        LevelInfo level = board.level;
        int type = level.type;
        if (type < 6) {
            level.type = (type + 1);
        }
    }

    /**
     * Stops auto-move and locks input. The MatchFail callback then stays out of Wait until
     * resetToPrepare clears stopped.
     */
    public void lockInputAndClearAutoMove() {
        autoMoving = false;
        moveCount = 0;
        stopped = true;
        inputLocked = true;
    }

    /**
     * No bounds check: x must be in 0..width - 1 and y in 0..height - 1.
     */
    public Actor getSprite(int x, int y, boolean fruit) {
        if (fruit)
            return fruits[x][y];
        return overlays[x][y];
    }

    /**
     * Converts local coordinates to a cell with rows flipped; (150, 100) on a 9-row board gives
     * (2, 7). Casting truncates toward zero, so points less than 70 px left of or below the board
     * still map to column 0 or the bottom row.
     */
    public Cell screenToCell(float x, float y) {
        return new Cell((int) (x / 70.0F), board.height - 1 - (int) (y / 70.0F));
    }

    /**
     * Ends the current tutorial step. It removes the blur and dialog, returns the step's cells to
     * spriteLayer and fruitLayer, stops the bounce on the first two unless the step is timed, then
     * moves progress on and tells the listener. Does nothing unless a tutorial is configured.
     */
    public void advanceHelpStep() {
        LevelInfo.Mission mission = board.progress;
        if (!mission.configured) {
            return;
        }

        int index = mission.progress;

        if (blurSprite.hasParent()) {
            blurSprite.remove();
        }

        if ((helpDialog != null) && (helpDialog.hasParent())) {
            helpDialog.remove();
            helpDialog = null;
        }

        if (index >= board.progress.pointBags.size()) {
            board.progress.configured = false;
            return;
        }
        CellList cells = board.progress.pointBags.get(index);
        for (int e = 0; e < cells.size(); e++) {
            Cell pos = cells.get(e);

            Actor overlay = getSprite(pos.x, pos.y, false);
            if (overlay != null) {
                spriteLayer.addActorAt(0, overlay);
            }
            Actor fruit = getSprite(pos.x, pos.y, true);
            if (fruit != null) {
                // Locked fruits go back through attachToNeighbor to keep their column draw order.
                if (board.getTile(pos.x, pos.y).isLocked()) {
                    fruitLayer.removeActor(fruit);
                    attachToNeighbor(fruit, pos);
                } else {
                    fruitLayer.addActor(fruit);
                }

                if ((e <= 1) && (!board.progress.timed)) {
                    fruit.clearActions();
                    fruit.setColor(1.0F, 1.0F, 1.0F, 1.0F);
                    fruit.setRotation(0.0F);
                }
            }
        }
        LevelInfo.Mission missionN = board.progress;
        missionN.progress += 1;

        if (index >= missionN.pointBags.size()) {
            board.progress.configured = false;
        }
        if (boardListener != null) {
            boardListener.onStep();
        }

        if (board.level.level == 340) {
            board.progress.configured = false;
        }

    }

    /**
     * Builds the view once: the borders, the six layers, the three grids and a sprite for each
     * route cell. It then sorts locked fruits and key overlays and installs touch input. It must
     * run before act() and before any hit, since those read the layers and grids.
     */
    public void initBoard() {
        drawBorders();
        addActor(spriteLayer = new Group());
        addActor(fruitLayer = new Group());
        addActor(effectLayer = new Group());
        addActor(effectLayer2 = new Group());
        addActor(overlayLayer = new Group());
        addActor(animLayer = new Group());
        // Each grid is [width][height], indexed [x][y] like the board.
        overlays = ((GameCell[][]) Array.newInstance(GameCell.class, new int[]{board.width, board.height}));
        fruits = ((TileView[][]) Array.newInstance(TileView.class, new int[]{board.width, board.height}));
        effectGrid = ((TileView[][]) Array.newInstance(TileView.class, new int[]{board.width, board.height}));

        int routeCount = board.routes.size();
        for (int r = 0; r < routeCount; r++) {
            ArrayList<Cell> route = board.routes.get(r);
            int size = route.size();
            for (int p = 0; p < size; p++) {
                int x = route.get(p).x;
                int y = route.get(p).y;
                // Null and Hole cells get no sprite.
                if ((board.getTile(x, y) == null) ||
                        (board.getTile(x, y).isType(Tile.TileType.Hole))) {

                } else {
                    float posX = 0.0F + x * 70.0F;
                    float posY = 0.0F + (board.height - 1 - y) * 70.0F;
                    if (board.getTile(x, y).obstacle != Tile.ObstacleType.None) {
                        GameCell cell = new GameCell(board.getTile(x, y));
                        cell.setPosition(posX, posY);
                        cell.setSize(70.0F, 70.0F);
                        spriteLayer.addActor(cell);
                        overlays[x][y] = cell;
                    }
                    if (!board.getTile(x, y).isType(Tile.TileType.sqEmpty)) {
                        TileView fruit = createFruitSprite(x, y, posX, posY, true);
                        fruits[x][y] = fruit;
                        fruitLayer.addActor(fruit);
                    }
                }
            }
        }
        // Locked fruits go to the back of the layer, ordered from the top row down
        TileView f;
        TileView lastLockedCell = null;
        // The scan starts at board row height - 1, which is drawn lowest, and inserts each later
        // locked fruit right after the previous one. Fruits higher on screen therefore draw over
        // lower ones, and all of them sit behind unlocked fruits.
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
                // Key overlays move to the back of spriteLayer.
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

                // A touch outside the view returns false, so no drag follows. A timed tutorial
                // step advances on any touch.
                firstCell = screenToCell(x, y);
                if (!board.isInView(firstCell.x, firstCell.y))
                    return false;
                if (board.progress.configured)
                    if (board.progress.timed)
                        advanceHelpStep();
                // A pending booster in Wait takes the touch: the hammer plays, activateSpecial
                // fires the booster 0.95 s later, and false is returned so the touch cannot also
                // start a swap.
                if (state == GameBoard.BoardState.Wait
                        && !board.progress.configured) {
                    final Tile.BonusType type = boardListener.pendingBonus();
                    if (Tile.BonusType.None != type) {
                        state = GameBoard.BoardState.Booster;
                        final Cell c = new Cell(firstCell.x, firstCell.y);
                        boardListener.clearPendingBonus();
                        SpineFruit sp = new SpineFruit("sprite/hammer.xml", Assets.getMainEffectAtlas());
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
                // Drags count only in Wait. The target is snapped to the neighbour along the drag
                // axis; a diagonal target is left as is for areAdjacent to judge.
                if (state == GameBoard.BoardState.Wait) {
                    if (board.isInView(firstCell.x, firstCell.y)) {

                        if (!board.progress.configured) {
                            clearSelection();
                        }
                        secondCell = screenToCell(x, y);

                        // Example: dragging from (3, 4) to (3, 7) snaps secondCell to (3, 5).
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
                        // An off-view target, or the start cell itself, ends the drag here with no
                        // change.
                        if ((!board.isInView(secondCell.x, secondCell.y))
                                || (firstCell.isSameCell(secondCell))) {

                        } else {

                            final Actor secondSprite = getSprite(secondCell.x, secondCell.y, true);

                            elapsed = 0.0D;
                            if ((board.areAdjacent(firstCell, secondCell)) &&
                                    (canSwap())) {
                                /** It's a valid move, then start a combo on board. */
                                advanceHelpStep();
                                // The model swap comes first so findPairChains sees the new
                                // layout. Without a match it is undone below.
                                board.swapTiles(firstCell.x, firstCell.y, secondCell.x, secondCell.y);
                                matches = board.findPairChains(firstCell, secondCell, true);
                                if (!matches.isEmpty()) {
                                    // isBusy marks this as a real move for PrepareWait. comboCount
                                    // restarts at 1, and Match starts when the move animation
                                    // ends.
                                    isBusy = true;

                                    comboCount = 1;
                                    state = GameBoard.BoardState.Swap;
                                    if (boardListener != null) {
                                        boardListener.setBusy(true);
                                    }
                                    Actor firstSprite = getSprite(firstCell.x, firstCell.y, true);
                                    ((TileView) firstSprite).moveTileTo((TileView) secondSprite, Actions.run(new Runnable() {
                                        public void run() {
                                            elapsed = 0.0D;
                                            state = GameBoard.BoardState.Match;
                                        }
                                    }));
                                    // fruits is swapped right after the animation starts, so the
                                    // grid matches the model.
                                    TileView swapped = fruits[firstCell.x][firstCell.y];
                                    fruits[firstCell.x][firstCell.y] = fruits[secondCell.x][secondCell.y];
                                    fruits[secondCell.x][secondCell.y] = swapped;
                                } else {

                                    // No match: undo the swap on the board
                                    board.swapTiles(secondCell.x, secondCell.y, firstCell.x, firstCell.y);
                                    // During a tutorial a failed swap is undone silently and the
                                    // board stays in Wait.
                                    if (!board.progress.configured) {
                                        state = GameBoard.BoardState.MatchFail;
                                        soundPlayer.getEffect(AudioManager.EffectType.MatchFail);

                                        Actor firstSprite = getSprite(firstCell.x, firstCell.y, true);
                                        ((TileView) firstSprite).swapTilesWithAnimation((TileView) secondSprite, Actions.run(new Runnable() {
                                            public void run() {
                                                // If lockInputAndClearAutoMove ran during the fail
                                                // animation, stopped keeps the board from falling
                                                // back into Wait.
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
        // The first onIdle comes 5 to 7 s after setup.
        idleDelay = MathUtils.random(5.0F, 7.0F);
    }

    /**
     * Clears auto-move and the stop, and hands the board to PrepareWait on the next frame.
     */
    public void resetToPrepare() {
        autoMoving = false;
        moveCount = 0;
        stopped = false;
        state = GameBoard.BoardState.PrepareWait;
    }

    /**
     * Counts over the viewSize-by-viewSize square that starts at (viewX, viewY). A tile counts only
     * if it is matchable and unlocked, and either carries icon_special or has more than one layer.
     */
    public int countSpecials() {
        int col = this.board.viewX;
        int colEnd = col + this.board.viewSize;
        int result = 0;
        while (col < colEnd) {
            int row = this.board.viewY;
            int rowEnd = row + this.board.viewSize;
            while (row < rowEnd) {
                Tile tile = this.board.getTile(col, row);
                if (Tile.isOrdinary(tile.getType()) && !tile.locked
                        && (tile.isType(Tile.TileType.icon_special) || tile.variant > 1)) {
                    result++;
                }
                ++row;
            }
            ++col;
        }
        return result;
    }

    /**
     * Shows a praise label above the view for n 0, 1 or 2 and reports level n + 1 to the listener.
     * The label scales in over 0.3 s, holds, fades over 0.3 s and then clears praiseShowing; for n
     * 0 to 2 that takes 1.1 s in all. n 4 returns without showing anything.
     */
    public void showPraise(final int n) {
        // while another praise label is on screen, retry after a short delay
        if (this.praiseShowing) {
            this.addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    GameBoard.this.showPraise(n);
                }
            })));
            return;
        }

        Actor label;
        final Group rect = new Group();
        // Rows are stored bottom-up and drawn top-down with 70 per cell. For example, height 9 and
        // viewY 0 give (9 - 1 - 2) * 70 = 420.
        rect.setY((this.board.height - 1 - (this.board.viewY + 2)) * 70.0f);

        // Values 0, 1 and 2 report praise levels 1 to 3 to the listener. praiseShowing stays set until
        // the label's final Runnable clears it.
        if (n == 0) {
            if (this.boardListener != null) {
                this.boardListener.onPraise(1);
            }
            this.soundPlayer.getEffect(AudioManager.EffectType.Good);
            label = new SpriteImage(Assets.getLanguageAtlas().findRegion("txt_awesome"));
            this.praiseShowing = true;
        } else if (n == 1) {
            if (this.boardListener != null) {
                this.boardListener.onPraise(2);
            }
            this.praiseShowing = true;
            this.soundPlayer.getEffect(AudioManager.EffectType.Good);
            label = new SpriteImage(Assets.getLanguageAtlas().findRegion("txt_good"));
        } else if (n == 2) {
            if (this.boardListener != null) {
                this.boardListener.onPraise(3);
            }
            this.praiseShowing = true;
            this.soundPlayer.getEffect(AudioManager.EffectType.Good);
            label = new SpriteImage(Assets.getLanguageAtlas().findRegion("txt_perfect"));
        } else {
            if (n == 4) {
                return;
            }
            label = null;
        }

        label.setOrigin(Align.center);
        label.setScale(0.0f);
        // The label is centred on the board's middle column. For example, viewX 0 and viewSize 8
        // give 4 * 70 = 280, minus half of label.getWidth().
        label.setX((this.board.viewX + this.board.viewSize / 2.0f) * 70 - label.getWidth() / 2);

        if (n == 3) {
            rect.setY(rect.getY() - label.getHeight() / 2);
        }

        float holdTime = (n == 3 || n == 4) ? 0.8f : 0.5f;

        label.addAction(Actions.sequence(Actions.scaleTo(1.0f, 1.0f, 0.3f), Actions.delay(holdTime),
                Actions.alpha(0.0f, 0.3f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        rect.remove();
                        if (n == 3) {
                            GameBoard.this.congraShowing = false;
                        } else if (n == 4) {
                            GameBoard.this.hasMatch = false;
                        }
                        GameBoard.this.praiseShowing = false;
                    }
                })));

        rect.addActor(label);
        this.overlayLayer.addActor(rect);

        if (n == 3) {
            SpineSprite spineSprite = new SpineSprite("effects/congra.xml", Assets.getDefaultLevelAtlas());
            this.overlayLayer.addActor(spineSprite);
            spineSprite.stopAnimation();
        }
    }

    /**
     * With a power collection goal, places a bouncing arrow at the last cell of each level path,
     * pointing back along the path's final step and sitting just outside that cell. Each arrow
     * moves out by a fifth of its size in 0.4 s and back in 0.1 s, forever. Every path needs at
     * least two cells.
     */
    public void addFallArrows(Group parent) {
        if (this.board.level.currentMission().collectPower <= 0
                && this.board.level.currentMission().collectPower2 <= 0) {
            return;
        }
        int pathCount = this.board.level.paths.size();
        for (int i = 0; i < pathCount; ++i) {
            ArrayList<Cell> list = this.board.level.paths.get(i);
            int size = list.size();
            int lastX = list.get(size - 1).x;
            int lastY = list.get(size - 1).y;
            int prevX = list.get(size - 2).x;
            int prevY = list.get(size - 2).y;

            Actor actor = new SpriteImage(Assets.getDefaultLevelAtlas().findRegion("fall_arrow"));
            actor.setTouchable(Touchable.disabled);
            actor.setOrigin(Align.center);
            actor.setUserObject("fall_arrow");
            float cellSize = 70.0f;
            float left = lastX * cellSize;
            float x = (cellSize - actor.getWidth()) / 2.0f + left;
            // Row lastY is drawn at (height - 1 - lastY) * 70. For example, height 9 and lastY = 8 give y = 0
            // plus the centring offset.
            float y = (this.board.height - 1 - lastY) * cellSize + (cellSize - actor.getWidth()) / 2.0f;
            float dx;
            float dy;
            int dirX = prevX - lastX;

            // orient the arrow by the step from the path's last cell back to the one before it,
            // and pick the distance it bounces by
            if (prevY - lastY <= 0) {
                // Case prevY <= lastY. A previous cell to the right turns the arrow -90 and places
                // it left of the cell; the same column places it below the cell's bottom edge; a
                // previous cell to the left turns it 90 at the right edge. Otherwise the arrow
                // turns 180 at the top edge.
                if (dirX > 0) {
                    actor.setRotation(-90.0f);
                    float distanceToEdge = -16.0f;
                    x = left - actor.getWidth() / 2.0f + distanceToEdge;
                    dx = actor.getWidth() / 5.0f;
                    dy = 0.0f;
                } else if (dirX >= 0) {
                    float distanceToEdge = -16.0f;
                    y = (this.board.height - 1 - lastY) * cellSize - actor.getHeight() / 2.0f + distanceToEdge;
                    dy = actor.getHeight() / 5.0f;
                    dx = 0.0f;
                } else {
                    int colDest = lastX + 1;
                    actor.setRotation(90.0f);
                    float distanceToEdge = 13.0f;
                    x = colDest * cellSize - actor.getWidth() / 2.0f + distanceToEdge;
                    dx = -actor.getWidth() / 5.0f;
                    dy = 0.0f;
                }
            } else {
                int distanceStart = this.board.height - 1 - lastY + 1;
                actor.setRotation(180.0f);
                float distanceToEdge = 5.0f;
                y = distanceStart * cellSize - actor.getHeight() / 2.0f + distanceToEdge;
                dy = -actor.getHeight() / 5.0f;
                dx = 0.0f;
            }
            actor.setPosition(x, y);
            // An arrow that would start left of the board is pinned at x -25.
            if (x < 0.0f) {
                actor.setPosition(-25.0f, y);
            }
            actor.addAction(Actions.forever(Actions.sequence(Actions.moveBy(dx, dy, 0.4f),
                    Actions.moveBy(-dx, -dy, 0.1f))));
            parent.addActor(actor);
        }
    }

    // Advances the board's state machine once per frame; auto-moves run at double speed.
    @Override
    public void act(float f) {
        if (!this.isGameOver) {
            // While auto-moving, the frame time is doubled before super.act(f). Child actions and
            // every timer in this frame therefore run at twice the rate.
            if (this.state == BoardState.AutoMove) {
                f *= 2.0f;
            }

            super.act(f);

            // About 0.05 s: Match, Effect, Fall and AutoMove each wait at least this long before
            // acting.
            double tick = 0.05000000074505806;
            if (this.state == BoardState.Wait) {
                this.delayTimer += f;
                if (this.delayTimer >= 5.0 && !this.board.progress.configured) {
                    this.delayTimer = 0.0;
                    this.highlightMatches();
                }
                this.bonusTimer -= f;
                // bonusTimer starts at 2, so arrow paths are drawn after 2 seconds of Wait and
                // then every 15 seconds.
                if (this.bonusTimer <= 0.0) {
                    this.drawArrowPaths();
                    this.bonusTimer = 15.0;
                }
                this.idleTime += f;
                // The first hint comes after 3.0 seconds. Later intervals come from MathUtils.random(1.5f,
                // 2.5f).
                if (this.idleTime >= this.hintInterval) {
                    this.idleTime = 0.0;
                    this.hintInterval = MathUtils.random(1.5f, 2.5f);
                    this.showHint();
                }
            } else if (this.state == BoardState.Match) {
                this.elapsed += f;
                if (this.elapsed >= tick) {
                    // matchJewels runs once per entry into Match, and the hit effects it starts
                    // play out during Effect.
                    this.matchJewels();
                    this.elapsed = 0.0;
                    this.state = BoardState.Effect;
                }
            } else if (this.state == BoardState.Effect && !this.effectLayer2.hasChildren() && !this.animLayer.hasChildren()) {
                // Effect counts time only while effectLayer2 and animLayer are empty. settleBoard
                // then moves the model, and applyMatchAnimations animates the change.
                this.elapsed += f;
                if (this.elapsed >= tick) {
                    this.board.settleBoard();
                    this.applyMatchAnimations();
                    this.elapsed = 0.0;
                    this.state = BoardState.Fall;
                }
            } else if (this.state == BoardState.Fall && !this.effectLayer2.hasChildren()) {
                this.elapsed += f;
                if (this.elapsed >= tick) {
                    // Bug targets can be used again in the next pass.
                    this.clearCells.clear();
                    if (this.spawnPendingSpecials()) {
                        this.elapsed = 0.0;
                        this.state = BoardState.Effect;
                    } else {
                        this.elapsed = 0.0;
                        this.state = BoardState.AfterFall;
                    }
                }
            } else if (this.state == BoardState.AfterFall) {
                // A finished board that is not locked skips coins and climbers.
                if (this.finished && !this.inputLocked) {
                    this.state = BoardState.CheckBoard;
                } else if (this.collectCoins()) {
                    this.elapsed = 0.0;
                    this.state = BoardState.Effect;
                } else {
                    // 1 waits in MoveFruitClimb until effectLayer2.getChildren().size is 0. 2 goes straight to
                    // Effect. Any other value goes to CheckBoard.
                    int climbResult = this.climbMonkeys();
                    if (climbResult == 1) {
                        this.state = BoardState.MoveFruitClimb;
                    } else if (climbResult == 2) {
                        this.state = BoardState.Effect;
                    } else {
                        this.state = BoardState.CheckBoard;
                    }
                }
            } else if (this.state == BoardState.MoveFruitClimb && this.effectLayer2.getChildren().size == 0) {
                this.state = BoardState.CheckBoard;
            } else if (this.state == BoardState.CheckBoard) {
                this.elapsed += f;
                // elapsed is normally 0 or more here, so this check passes at once.
                if (this.elapsed >= 0.0) {
                    this.matches = this.board.findMatches(true);

                    if (!this.matches.isEmpty()) {
                        this.firstCell = this.secondCell = new Cell(-1, -1);
                        // A cascade raises comboCount, so the first cascade after a swap doubles
                        // popups: 50 becomes 100.
                        ++this.comboCount;
                        this.elapsed = 0.0;
                        this.state = BoardState.Match;
                    } else if (this.board.findAllChains().isEmpty()) {
                        this.elapsed = 0.0;
                        this.state = BoardState.RefreshBoard;
                    } else {
                        this.elapsed = 0.0;
                        this.state = BoardState.PrepareWait;
                    }
                }
            } else if (this.state == BoardState.RefreshBoard) {
                this.elapsed += f;
                // RefreshBoard waits 0.2 s before it tries a shuffle.
                if (this.elapsed >= 0.20000000298023224) {
                    this.elapsed = 0.0;
                    if (this.shuffleBoard()) {
                        this.state = BoardState.RefreshBoardBegin;
                        this.soundPlayer.getEffect(AudioManager.EffectType.RefreshBoard);
                    } else if (!this.finished) {
                        this.state = BoardState.RefreshFail;
                    } else {
                        this.elapsed = 0.0;
                        this.state = BoardState.Finish;
                    }
                }
            } else if (this.state == BoardState.RefreshBoardBegin) {
                this.elapsed += f;
                // Waits 0.5 s and for the shuffle flights to land.
                if (this.elapsed >= 0.5 && this.effectLayer2.getChildren().size == 0) {
                    this.refreshBoard();
                    this.elapsed = 0.0;
                    this.state = BoardState.RefreshBoardFinish;
                }
            } else if (this.state == BoardState.RefreshBoardFinish) {
                this.elapsed += f;
                if (this.elapsed >= 0.30000001192092896 && this.effectLayer2.getChildren().size == 0) {
                    this.elapsed = 0.0;
                    this.state = BoardState.PrepareWait;
                    this.soundPlayer.getEffect(AudioManager.EffectType.RefreshBoardComplete);
                }
            } else if (this.state == BoardState.RefreshFail) {
                this.elapsed += f;
                // Waits for a listener; with none set the board stays in this state.
                if (this.elapsed >= 0.30000001192092896 && this.boardListener != null) {
                    this.boardListener.onRefreshFailed();
                    this.state = BoardState.None;
                }
            } else if (this.state == BoardState.PrepareWait) {
                this.elapsed = 0.0;
                // PrepareWait runs within a single frame. It resets the combo and the lock, then
                // chooses StopUserMove, the cascade report, the toxic and ice turns, Wait, or the
                // auto-move handover.
                this.comboCount = 1;
                this.inputLocked = false;
                boolean wasBusy = this.isBusy;
                this.isBusy = false;
                if (!this.finished) {
                    if (!this.autoMoving) {
                        // onMoveFinished is withheld after stopUserMove() has set userMoveStopped.
                        if (this.boardListener != null && wasBusy && !this.userMoveStopped) {
                            this.boardListener.onMoveFinished();
                        }

                        // Praise is judged on the move's total before score resets.
                        this.updateStarRating();
                        this.score = 0;
                        this.moveCount = 0;
                        if (this.userMoveStopped) {
                            this.state = BoardState.StopUserMove;
                            if (this.boardListener != null) {
                                this.boardListener.onUserMoveStopped();
                            }
                        } else {
                            boolean spawned = false;
                            if (this.cascading) {
                                this.cascading = false;
                                this.boardListener.onCascadeFinished();
                            } else {
                                // The toxic spread and the ice throw both get their turn. Either
                                // one returning true has already switched to RefreshBoard.
                                spawned = this.activateToxicBlocker();
                                if (this.tryThrowIce()) {
                                    spawned = true;
                                }
                            }

                            if (!spawned) {
                                // Door phases change only after a real player move.
                                if (wasBusy) {
                                    this.toggleFlipDoors();
                                    this.tickSpiderDoors();
                                }
                                this.state = BoardState.Wait;
                                this.boosterCount = 0;
                                this.animationStep = 0;
                                LevelInfo info = this.board.level;
                                // Level 340 with counter 2 turns the tutorial back on.
                                if (info.level == 340 && info.counter == 2) {
                                    this.board.progress.configured = true;
                                }
                                if (this.board.progress.configured) {
                                    this.showLevelIntro();
                                }
                            }
                        }
                    } else {
                        this.autoMoving = false;
                        this.state = BoardState.None;
                        this.onAutoMoveStopped();
                    }
                } else {
                    // A finished board turns its remaining moves into the end-of-level AutoMove
                    // sequence (moveCount kept: specials fired first must not use up the moves).
                    this.state = BoardState.AutoMove;
                }
            } else if (this.state == BoardState.AutoMove) {
                this.elapsed += f;
                if (this.elapsed >= tick) {
                    if (this.firingSpecials) {
                        // Firing phase: once effectLayer2 is empty, fire every special and go
                        // through Effect again; PrepareWait returns here because finished is set.
                        // With no specials left, choose the cells for the remaining moves and stop
                        // firing.
                        if (!this.effectLayer2.hasChildren()) {
                            if (this.pulseSpecialCells()) {
                                this.elapsed = 0.0;
                                this.state = BoardState.Effect;
                            } else {
                                if (this.moveCount > 0) {
                                    this.pendingCells = this.board.findSingletonPieces();
                                    // moveCount is capped to the number of cells auto-move can
                                    // use. For example, 7 moves with 4 cells leaves 4.
                                    if (this.moveCount > this.pendingCells.size()) {
                                        this.moveCount = this.pendingCells.size();
                                    }
                                } else {
                                    this.pendingCells.clear();
                                }
                                this.firingSpecials = false;
                            }
                        }
                    } else if (this.moveCount > 0) {
                        // Remaining moves: the listener's callback flies up to four pieces, and
                        // RandomSpecial holds the board until moveCount reaches 0. At that point
                        // the callback sets elapsed to -1 and turns firing back on. Because
                        // AutoMove doubles frame time, that -1 lasts about 0.53 s.
                        this.soundPlayer.getEffect(AudioManager.EffectType.MoveRemain);
                        if (this.boardListener != null) {
                            this.boardListener.onMovesRemaining(this.moveCount / 4,
                                    new BoardEvents.BoardCallback() {
                                        @Override
                                        public void onComplete() {
                                            GameBoard.this.flyRemainingPieces();
                                            if (GameBoard.this.moveCount == 0) {
                                                GameBoard.this.elapsed = -1.0;
                                                GameBoard.this.firingSpecials = true;
                                                if (GameBoard.this.state != BoardState.Finish) {
                                                    GameBoard.this.state = BoardState.AutoMove;
                                                }
                                            }
                                        }
                                    });
                        }
                        this.elapsed = 0.0;
                        if (this.state != BoardState.Finish) {
                            this.state = BoardState.RandomSpecial;
                        }
                    } else {
                        // No moves left, so the level finishes.
                        this.elapsed = 0.0;
                        this.state = BoardState.Finish;
                    }
                }
            } else if (this.state == BoardState.Finish) {
                this.elapsed += f;
                // onFinished waits 0.3 seconds, and also waits until overlayLayer no longer
                // reports hasChildren(), so a praise label still animating delays it.
                if (this.elapsed >= 0.30000001192092896 && !this.overlayLayer.hasChildren() && this.boardListener != null) {
                    this.boardListener.onFinished();
                    this.state = BoardState.None;
                }
            } else if (this.state == BoardState.StopUserMove && this.finished) {
                // A board stopped for the user that has since finished continues with auto-move.
                this.elapsed = 0.0;
                this.state = BoardState.AutoMove;
            }

            if (this.multiplier > 1) {
                // During AutoMove, boostTimer counts down in the same doubled time.
                this.boostTimer -= f;
                if (this.boostTimer <= 0.0) {
                    this.multiplier = 1;
                }
                this.boostTick += f;
                if (this.boostTick > 0.07000000029802322) {
                    this.boostTick = 0.0;
                    this.wobbleBlocks();
                }
            }

            // initBoard sets idleDelay to 5 to 7 seconds, so onIdle first runs after that and then
            // at intervals from MathUtils.random(1.3f, 2.0f).
            this.idleDelay -= f;
            if (this.idleDelay <= 0.0) {
                this.onIdle();
                this.idleDelay = MathUtils.random(1.3f, 2.0f);
            }
        }
    }

    /**
     * In a non-timed tutorial step only the step's expected pair may be swapped, in either order,
     * and nothing while swapLocked is set. Past the last step, or outside a tutorial, any swap is
     * allowed. Each step's cell list needs at least two cells.
     */
    public boolean canSwap() {
        LevelInfo.Mission mission = this.board.progress;
        if (mission.configured && !mission.timed) {
            if (mission.swapLocked) {
                return false;
            }
            int size = mission.progress;
            if (size >= mission.pointBags.size()) {
                return true;
            }
            // only the swap the tutorial step expects is allowed, in either direction
            CellList cells = this.board.progress.pointBags.get(size);
            if (cells.get(0).isSameCell(this.firstCell) && cells.get(1).isSameCell(this.secondCell)) {
                return true;
            }
            if (cells.get(1).isSameCell(this.firstCell) && cells.get(0).isSameCell(this.secondCell)) {
                return true;
            }
            return false;
        }
        return true;
    }

    /** True while the board waits for the player's move. */
    public boolean isWaiting() {
        return state == BoardState.Wait;
    }

    /**
     * Several paths call the listener without a null check, among them effect placement,
     * showLevelIntro, boosters and the cascade report. It must therefore be set before play
     * starts.
     */
    public void setListener(BoardEvents.BoardListener l) {
        this.boardListener = l;
    }

    /**
     * Starts play. CheckBoard clears any matches already on the board, and boosterCount and
     * animationStep at 1 keep the first PrepareWait from spreading toxic or throwing ice. The
     * current position becomes the rest position for the shake.
     */
    public void startBoard() {
        this.animationStep = 1;
        this.boosterCount = 1;
        this.state = BoardState.CheckBoard;
        this.userMoveStopped = false;
        this.offsetX = this.getX();
        this.offsetY = this.getY();
    }

    public void resetBoard() {
        for (int i = 0, len = this.board.routes.size(); i < len; ++i) {
            ArrayList<Cell> list = this.board.routes.get(i);
            for (int j = 0, len2 = list.size(); j < len2; ++j) {
                int a = list.get(j).x;
                int b = list.get(j).y;
                boolean bool = this.board.getTile(a, b).marked;
            }
        }
        this.boardIndex = 0;
        this.userMoveStopped = false;
        this.elapsed = 0.0;
        // Init is left only through code outside this state machine. act() has no branch for it.
        this.state = BoardState.Init;
        // startCycleAnimation moves the state from Init to CheckBoard, at once with one start
        // point or after the pan with several.
        this.startCycleAnimation();
    }

    /**
     * Finish still waits 0.3 s and for overlayLayer to empty before calling onFinished.
     */
    public void finish() {
        this.elapsed = 0.0;
        this.state = BoardState.Finish;
    }

    /**
     * Clearing finished here lets a board stopped during auto-move play normally again. The state
     * returns to Wait only from StopUserMove.
     */
    public void resumeUserMove() {
        if (this.userMoveStopped && this.finished) {
            this.finished = false;
        }
        this.userMoveStopped = false;
        if (this.state == BoardState.StopUserMove) {
            this.state = BoardState.Wait;
        }
    }

    public void stopUserMove() {
        // If the board is not waiting right now, the stop takes effect later in PrepareWait
        // through userMoveStopped. StopUserMove is then left for AutoMove, once finished becomes
        // true, or for Wait through resumeUserMove.
        this.userMoveStopped = true;
        if (!this.finished && this.state == BoardState.Wait && this.boardListener != null) {
            this.state = BoardState.StopUserMove;
            this.boardListener.onUserMoveStopped();
        }
    }

    /**
     * Called from PrepareWait once the board has settled after beginCombo. The board is then
     * finished, and the moveCount moves that beginCombo handed over are played out by AutoMove:
     * firingSpecials makes AutoMove first fire the specials already on the board and pick the cells
     * for the remaining moves (pendingCells) before any of them is flown.
     */
    private void onAutoMoveStopped() {
        this.finished = true;
        this.elapsed = 0.0;
        this.firingSpecials = true;
        this.state = BoardState.AutoMove;
    }
}
