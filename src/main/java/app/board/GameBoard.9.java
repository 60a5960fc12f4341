package app.board;

import app.game.assets.Assets;
import app.game.level.Board;
import app.game.level.BoardEvents;
import app.game.level.Cell;
import app.game.level.CellGroup;
import app.game.level.CellList;
import app.game.level.Clock;
import app.game.level.LevelInfo;
import app.game.level.Tile;
import app.ui.AudioManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import java.util.ArrayList;
import com.badlogic.gdx.math.MathUtils;

/**
 * Drives the board through BoardState once per frame. State changes only in act() and in the public
 * entry points below.
 */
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

    Board board;
    private BoardState state;
    private boolean autoMoving;
    private boolean isPaused;
    private boolean isRefreshing = false;
    private boolean congraShowing;
    private boolean finished = false;
    private boolean cascading = false;
    private boolean pendingEffect = false;
    private boolean hasMatch;
    private boolean inputLocked = false;
    private boolean isBusy = false;
    private int moveCount = 0;
    private int multiplier = 1;
    private int comboCount = 1;
    private int boardIndex = 0;
    private int boosterCount = 0;
    private int animationStep = 0;
    private int movesLeft = 0;
    private double idleTime;
    private double animSpeed = 3.0;
    private double boostTimer = 0.0;
    private double boostTick = 0.0;
    private double bonusTimer = 0.0;
    private double idleDelay = 0.0;
    private double elapsed;
    private double delayTimer;
    public boolean isGameOver = false;
    private boolean autoMoving2 = false;
    private float offsetX;
    private float offsetY;
    private ArrayList<Cell> pendingCells = new ArrayList<>();
    private CellList clearCells = new CellList();
    private CellList matchedCells = new CellList();
    private CellGroup matches = new CellGroup();
    private Clock resources;
    private Cell firstCell;
    private Cell secondCell;
    private ArrayList<Actor> actors;
    Group effectLayer2;
    Group overlayLayer;
    private Group animLayer;
    private TileView[][] effectGrid;
    private GameCell[][] overlays;
    private BoardEvents.BoardListener boardListener = null;
    private AudioManager soundPlayer;

    /**
     * Counts over the size-by-size square that starts at (startCol, startRow). A tile counts only
     * if it is matchable and unlocked, and either carries icon_special or has more than one layer.
     */
    public int countSpecials() {
        int col = this.board.startCol;
        int colEnd = col + this.board.size;
        int result = 0;
        while (col < colEnd) {
            int row = this.board.startRow;
            int rowEnd = row + this.board.size;
            while (row < rowEnd) {
                Tile tile = this.board.getTile(col, row);
                if (Tile.isMatchable(tile.getKind()) && !tile.locked
                        && (tile.hasType(Tile.TileType.icon_special) || tile.layers > 1)) {
                    result++;
                }
                ++row;
            }
            ++col;
        }
        return result;
    }

    public void showPraise(final int n) {
        // while another praise label is on screen, retry after a short delay
        if (this.isPaused) {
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
        // startRow 0 give (9 - 1 - 2) * 70 = 420.
        rect.setY((this.board.height - 1 - (this.board.startRow + 2)) * 70.0f);

        // Values 0, 1 and 2 report praise levels 1 to 3 to the listener. isPaused stays set until
        // the label's final Runnable clears it.
        if (n == 0) {
            if (this.boardListener != null) {
                this.boardListener.onPraise(1);
            }
            this.soundPlayer.getEffect(AudioManager.EffectType.Good);
            label = new SpriteImage(Assets.getLanguageAtlas().findRegion("txt_awesome"));
            this.isPaused = true;
        } else if (n == 1) {
            if (this.boardListener != null) {
                this.boardListener.onPraise(2);
            }
            this.isPaused = true;
            this.soundPlayer.getEffect(AudioManager.EffectType.Good);
            label = new SpriteImage(Assets.getLanguageAtlas().findRegion("txt_good"));
        } else if (n == 2) {
            if (this.boardListener != null) {
                this.boardListener.onPraise(3);
            }
            this.isPaused = true;
            this.soundPlayer.getEffect(AudioManager.EffectType.Good);
            label = new SpriteImage(Assets.getLanguageAtlas().findRegion("txt_perfect"));
        } else {
            if (n == 4) {
                return;
            }
            label = null;
        }

        label.setOrigin(1);
        label.setScale(0.0f);
        // The label is centred on the board's middle column. For example, startCol 0 and size 8
        // give 4 * 70 = 280, minus half of label.getWidth().
        label.setX((this.board.startCol + this.board.size / 2.0f) * 70 - label.getWidth() / 2);

        if (n == 3) {
            rect.setY(rect.getY() - label.getHeight() / 2);
        }

        float scaleRatio = (n == 3 || n == 4) ? 0.8f : 0.5f;

        label.addAction(Actions.sequence(Actions.scaleTo(1.0f, 1.0f, 0.3f), Actions.delay(scaleRatio),
                Actions.alpha(0.0f, 0.3f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        rect.remove();
                        if (n == 3) {
                            GameBoard.this.congraShowing = false;
                        } else if (n == 4) {
                            GameBoard.this.hasMatch = false;
                        }
                        GameBoard.this.isPaused = false;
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

    public void addFallArrows(Group parent) {
        // Arrows are shown only when the objective has something to collect or drop.
        if (this.board.levelInfo.getObjective().collectCount <= 0
                && this.board.levelInfo.getObjective().dropCount <= 0) {
            return;
        }
        int m = this.board.levelInfo.fallPaths.size();
        for (int i = 0; i < m; ++i) {
            ArrayList<Cell> list = this.board.levelInfo.fallPaths.get(i);
            int size = list.size();
            // Each fall path needs at least two cells. The arrow sits on the last cell, and its
            // direction comes from the second-to-last.
            int a = list.get(size - 1).x;
            int b = list.get(size - 1).y;
            int a2 = list.get(size - 2).x;
            int b2 = list.get(size - 2).y;

            Actor actor = new SpriteImage(Assets.getDefaultLevelAtlas().findRegion("fall_arrow"));
            actor.setTouchable(Touchable.disabled);
            actor.setOrigin(1);
            actor.setUserObject("fall_arrow");
            float cellSize = 70.0f;
            float left = (float) a * cellSize;
            float f2 = (cellSize - actor.getWidth()) / 2.0f + left;
            // Row b is drawn at (height - 1 - b) * 70. For example, height 9 and b = 8 give y = 0
            // plus the centring offset.
            float y = (float) (this.board.height - 1 - b) * cellSize + (cellSize - actor.getWidth()) / 2.0f;
            float dx;
            float dy;
            int dirX = a2 - a;

            // orient the arrow by the step from the path's last cell back to the one before it,
            // and pick the distance it bounces by
            if (b2 - b <= 0) {
                if (dirX > 0) {
                    actor.setRotation(-90.0f);
                    float distanceToEdge = -16.0f;
                    f2 = left - actor.getWidth() / 2.0f + distanceToEdge;
                    dx = actor.getWidth() / 5.0f;
                    dy = 0.0f;
                } else if (dirX >= 0) {
                    float distanceToEdge = -16.0f;
                    y = (float) (this.board.height - 1 - b) * cellSize - actor.getHeight() / 2.0f + distanceToEdge;
                    dy = actor.getHeight() / 5.0f;
                    dx = 0.0f;
                } else {
                    int colDest = a + 1;
                    actor.setRotation(90.0f);
                    float distanceToEdge = 13.0f;
                    f2 = (float) (colDest) * cellSize - actor.getWidth() / 2.0f + distanceToEdge;
                    dx = -actor.getWidth() / 5.0f;
                    dy = 0.0f;
                }
            } else {
                int distanceStart = this.board.height - 1 - b + 1;
                actor.setRotation(180.0f);
                float distanceToEdge = 5.0f;
                y = (float) (distanceStart) * cellSize - actor.getHeight() / 2.0f + distanceToEdge;
                dy = -actor.getHeight() / 5.0f;
                dx = 0.0f;
            }
            actor.setPosition(f2, y);
            // An arrow in the first column would start left of the board, so it is pinned at -25.
            if (f2 < 0.0f) {
                actor.setPosition(-25.0f, y);
            }
            // dx and dy are a fifth of the arrow's size along its axis. The motion goes out by
            // that amount and back by the same amount, so the arrow returns to where it started.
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

            // Match, Effect, Fall and AutoMove each wait at least this long once entered. At 60
            // fps (f about 0.0167) that is about 3 frames, or about 2 frames during AutoMove.
            double tick = 0.05000000074505806;
            if (this.state == BoardState.Wait) {
                this.delayTimer += f;
                // Hint highlighting repeats every 5 seconds spent in Wait, but never while the
                // mission is configured.
                if (this.delayTimer >= 5.0 && !this.board.mission.configured) {
                    this.delayTimer = 0.0;
                    this.highlightMatches();
                }
                this.bonusTimer -= (double) f;
                // bonusTimer starts at 0, so arrow paths are drawn on the first Wait frame and
                // then every 15 seconds.
                if (this.bonusTimer <= 0.0) {
                    this.drawArrowPaths();
                    this.bonusTimer = 15.0;
                }
                this.idleTime += (double) f;
                // The first hint comes after 3.0 seconds. Later intervals come from MathUtils.random(1.5f,
                // 2.5f).
                if (this.idleTime >= this.animSpeed) {
                    this.idleTime = 0.0;
                    this.animSpeed = (double) MathUtils.random(1.5f, 2.5f);
                    this.showHint();
                }
            } else if (this.state == BoardState.Match) {
                this.elapsed += f;
                if (this.elapsed >= tick) {
                    this.matchJewels();
                    this.elapsed = 0.0;
                    this.state = BoardState.Effect;
                }
            } else if (this.state == BoardState.Effect && !this.effectLayer2.hasChildren() && !this.animLayer.hasChildren()) {
                this.elapsed += f;
                if (this.elapsed >= tick) {
                    this.board.applyPendingEffects();
                    this.applyMatchAnimations();
                    this.elapsed = 0.0;
                    this.state = BoardState.Fall;
                }
            } else if (this.state == BoardState.Fall && !this.effectLayer2.hasChildren()) {
                this.elapsed += f;
                if (this.elapsed >= tick) {
                    this.clearCells.clear();
                    // Spawning specials sends the board back to Effect, so Effect and Fall repeat
                    // until nothing new is spawned.
                    if (this.spawnPendingSpecials()) {
                        this.elapsed = 0.0;
                        this.state = BoardState.Effect;
                    } else {
                        this.elapsed = 0.0;
                        this.state = BoardState.AfterFall;
                    }
                }
            } else if (this.state == BoardState.AfterFall) {
                // A finished board that is not input-locked skips coins and climbing and goes
                // straight to CheckBoard.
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
                // This passes on the first frame unless elapsed was left negative when the state
                // was entered.
                if (this.elapsed >= 0.0) {
                    this.matches = this.board.findMatches(true);

                    if (!this.matches.isEmpty()) {
                        // Cascade matches clear the swap pair to one shared Cell(-1, -1).
                        // comboCount grows once per cascade round and is reset to 1 in
                        // PrepareWait.
                        this.firstCell = this.secondCell = new Cell(-1, -1);
                        ++this.comboCount;
                        this.elapsed = 0.0;
                        this.state = BoardState.Match;
                    } else if (this.board.findPossibleMoves().isEmpty()) {
                        this.elapsed = 0.0;
                        this.state = BoardState.RefreshBoard;
                    } else {
                        this.elapsed = 0.0;
                        this.state = BoardState.PrepareWait;
                    }
                }
            } else if (this.state == BoardState.RefreshBoard) {
                this.elapsed += f;
                if (this.elapsed >= 0.20000000298023224) {
                    this.elapsed = 0.0;
                    // If the shuffle fails on an unfinished board, play ends through RefreshFail.
                    // If the board is already finished, it goes to Finish instead.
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
                // RefreshFail leaves only once a listener is set, so with no listener it stays
                // here.
                if (this.elapsed >= 0.30000001192092896 && this.boardListener != null) {
                    this.boardListener.onRefreshFailed();
                    this.state = BoardState.None;
                }
            } else if (this.state == BoardState.PrepareWait) {
                this.elapsed = 0.0;
                this.comboCount = 1;
                this.inputLocked = false;
                // isBusy is read before it is cleared. onMoveFinished and the door updates then
                // run only on the PrepareWait pass that follows a move that set it.
                boolean bool = this.isBusy;
                this.isBusy = false;
                if (!this.finished) {
                    if (!this.autoMoving) {
                        // onMoveFinished is withheld after stopUserMove() has set isRefreshing.
                        if (this.boardListener != null && bool && !this.isRefreshing) {
                            this.boardListener.onMoveFinished();
                        }

                        this.updateStarRating();
                        this.moveCount = 0;
                        if (this.isRefreshing) {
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
                                // Both calls always run, so toxic blockers and ice can both spawn
                                // in one turn. If either spawned, the state stays PrepareWait and
                                // this branch runs again next frame. isBusy is already false by
                                // then, so the door updates are not repeated.
                                spawned = this.activateToxicBlocker();
                                if (this.tryThrowIce()) {
                                    spawned = true;
                                }
                            }

                            if (!spawned) {
                                if (bool) {
                                    this.toggleFlipDoors();
                                    this.tickSpiderDoors();
                                }
                                this.state = BoardState.Wait;
                                this.boosterCount = 0;
                                this.animationStep = 0;
                                LevelInfo info = this.board.levelInfo;
                                // Level 340 with counter 2 forces the mission to configured before
                                // the intro check below.
                                if (info.level == 340 && info.counter == 2) {
                                    this.board.mission.configured = true;
                                }
                                if (this.board.mission.configured) {
                                    this.showLevelIntro();
                                }
                            }
                        }
                    } else {
                        // Reaching PrepareWait while autoMoving ends the auto-move. The board is
                        // parked in None before onAutoMoveStopped runs.
                        this.autoMoving = false;
                        this.state = BoardState.None;
                        this.onAutoMoveStopped();
                    }
                } else {
                    // A finished board turns its remaining moves into the end-of-level AutoMove
                    // sequence.
                    this.moveCount = 0;
                    this.state = BoardState.AutoMove;
                }
            } else if (this.state == BoardState.AutoMove) {
                this.elapsed += f;
                if (this.elapsed >= tick) {
                    if (this.autoMoving2) {
                        if (!this.effectLayer2.hasChildren()) {
                            if (this.pulseSpecialCells()) {
                                this.elapsed = 0.0;
                                this.state = BoardState.Effect;
                            } else {
                                if (this.movesLeft > 0) {
                                    this.pendingCells = this.board.getAutoMoveCells();
                                    // movesLeft is capped to the number of cells auto-move can
                                    // use. For example, 7 moves with 4 cells leaves 4.
                                    if (this.movesLeft > this.pendingCells.size()) {
                                        this.movesLeft = this.pendingCells.size();
                                    }
                                } else {
                                    this.pendingCells.clear();
                                }
                                this.autoMoving2 = false;
                            }
                        }
                    } else if (this.movesLeft > 0) {
                        this.soundPlayer.getEffect(AudioManager.EffectType.MoveRemain);
                        if (this.boardListener != null) {
                            // The listener receives a quarter of the moves, rounded down: 10 moves
                            // gives 2.
                            this.boardListener.onMovesRemaining(this.movesLeft / 4,
                                    new BoardEvents.BoardCallback() {
                                        @Override
                                        public void onComplete() {
                                            GameBoard.this.flyRemainingPieces();
                                            if (GameBoard.this.movesLeft == 0) {
                                                // A negative elapsed delays the next AutoMove step
                                                // by 1.05 game seconds. Because f is doubled here,
                                                // that is about 0.525 real seconds. The callback
                                                // only resumes AutoMove once every remaining move
                                                // has been flown, and never overrides Finish.
                                                GameBoard.this.elapsed = -1.0;
                                                GameBoard.this.autoMoving2 = true;
                                                if (GameBoard.this.state != BoardState.Finish) {
                                                    GameBoard.this.state = BoardState.AutoMove;
                                                }
                                            }
                                        }
                                    });
                        }
                        this.elapsed = 0.0;
                        // finish() may already have run during the listener call. Finish is never
                        // overwritten.
                        if (this.state != BoardState.Finish) {
                            this.state = BoardState.RandomSpecial;
                        }
                    } else {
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
                this.elapsed = 0.0;
                this.state = BoardState.AutoMove;
            }

            // A multiplier above 1 counts down boostTimer and drops back to 1 when it expires.
            // Meanwhile wobbleBlocks runs about every 0.07 seconds.
            if (this.multiplier > 1) {
                this.boostTimer -= (double) f;
                if (this.boostTimer <= 0.0) {
                    this.multiplier = 1;
                }
                this.boostTick += (double) f;
                if (this.boostTick > 0.07000000029802322) {
                    this.boostTick = 0.0;
                    this.wobbleBlocks();
                }
            }

            // idleDelay starts at 0, so onIdle runs on the first frame and then at intervals from
            // MathUtils.random(1.3f, 2.0f).
            this.idleDelay -= (double) f;
            if (this.idleDelay <= 0.0) {
                this.onIdle();
                this.idleDelay = (double) MathUtils.random(1.3f, 2.0f);
            }
        }
    }

    /**
     * Only a configured, untimed mission restricts swaps. Any other mission allows every swap.
     */
    public boolean canSwap() {
        LevelInfo.Mission mission = this.board.mission;
        if (mission.configured && !mission.timed) {
            if (mission.swapLocked) {
                return false;
            }
            int size = mission.progress;
            // Once progress has passed the last point bag, every swap is allowed.
            if (size >= mission.pointBags.size()) {
                return true;
            }
            // only the swap the tutorial step expects is allowed, in either direction
            CellList cells = this.board.mission.pointBags.get(size);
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

    public void setListener(BoardEvents.BoardListener l) {
        this.boardListener = l;
    }

    public void startBoard() {
        this.animationStep = 1;
        this.boosterCount = 1;
        // Starting in CheckBoard lets matches already present on the initial board resolve before
        // the first Wait.
        this.state = BoardState.CheckBoard;
        this.isRefreshing = false;
        this.offsetX = this.getX();
        this.offsetY = this.getY();
    }

    public void resetBoard() {
        for (int i = 0, len = this.board.paths.size(); i < len; ++i) {
            ArrayList<Cell> list = this.board.paths.get(i);
            for (int j = 0, len2 = list.size(); j < len2; ++j) {
                int a = list.get(j).x;
                int b = list.get(j).y;
                boolean bool = this.board.getTile(a, b).marked;
            }
        }
        this.boardIndex = 0;
        this.isRefreshing = false;
        this.elapsed = 0.0;
        // Init is left only through code outside this state machine. act() has no branch for it.
        this.state = BoardState.Init;
        this.startCycleAnimation();
    }

    public void finish() {
        this.elapsed = 0.0;
        this.state = BoardState.Finish;
    }

    public void resumeUserMove() {
        // finished is cleared only while user moves are stopped, so an ordinary finished board
        // stays finished.
        if (this.isRefreshing && this.finished) {
            this.finished = false;
        }
    }

    public void stopUserMove() {
        // If the board is not waiting right now, the stop takes effect later in PrepareWait
        // through isRefreshing. StopUserMove is then left only for AutoMove, once finished becomes
        // true.
        this.isRefreshing = true;
        if (!this.finished && this.state == BoardState.Wait && this.boardListener != null) {
            this.state = BoardState.StopUserMove;
            this.boardListener.onUserMoveStopped();
        }
    }
}
