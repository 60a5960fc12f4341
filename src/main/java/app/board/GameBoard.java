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

public class GameBoard extends Group {

    private Cell firstCell, secondCell;
    private float offsetX, offsetY;
    private double idleTime;
    private GameCell[][] overlays;
    private TileView[][] tileViews;
    private TileView[][] nextTileViews;
    private Group overlayLayer;
    Group tileLayer;
    private Group boardLayer;
    Group effectLayer2;
    Group effectLayer;
    private Group animLayer;
    private boolean isPaused;
    private FreeCoinDialog2 freeCoinDialog;
    private boolean congraShowing;
    private boolean hasMatch;
    private CellGroup matches = new CellGroup();
    private double animSpeed = 3.0;
    private CellList selectedCells = new CellList();

    // Interface for board communication
    private BoardEvents.BoardListener boardListener = null;
    private int comboCount = 1;
    private boolean swapping = false;
    private boolean autoMoving = false;
    private boolean inputLocked = false;
    private int moveCount = 0;
    private int boardIndex = 0;

    private int multiplier = 1;

    private int score = 0;

    // Timing variables
    private double boostTimer = 0.0;
    private double boostTick = 0.0;
    private double bonusTimer = 0.0;
    private double idleDelay = 0.0;
    private boolean isBusy = false;
    private BoardState lastState = BoardState.None;

    public boolean isGameOver = false;

    // Board state flags
    private boolean isRefreshing = false;
    private boolean cascading = false;
    private boolean refreshQueued = false;
    private int boosterCount = 0;
    private int animationStep = 0;

    private boolean boosterActive = false;

    private ArrayList<Cell> pendingCells = new ArrayList<>();

    private CellList clearCells = new CellList();

    // Direction offsets
    private int[] dirX = { 0, -1, 0, 1 };
    private int[] dirY = { 1, 0, -1, 0 };

    // Board data
    Board board;

    // Game resources
    private Clock resources;
    private AudioManager soundPlayer;

    private double elapsed;

    private double delayTimer;
    private boolean flagT;
    private ArrayList<Actor> actors;
    Hashtable<String, ParticleEffect> effectTemplates;
    private TextureImage blurSprite;

    // Main game state
    private BoardState state;

    /**
     * Main game board state machine.
     */
    enum BoardState {
        None, Init, Wait, PrepareWait, CheckBoard, AfterFall, Swap, Match,
        Effect, Fall, MatchFail, RefreshBoard, RefreshBoardBegin,
        RefreshBoardFinish, RefreshFail, AutoMove, RandomSpecial,
        Finish, ExcuteAfterFall, MoveFruitClimb, StopUserMove, Booster
    }

    public GameBoard(Board level) {
    	GameApp game;
        board = level;
        game = (GameApp) Gdx.app.getApplicationListener();

        resources = game.getClock();
        soundPlayer = game.getAudioManager();

        elapsed = 0.0;
        delayTimer = 0.0;
        cascading = false;
        flagT = false;
        // With MAX_VALUE the idle delay cannot elapse until some other code lowers it.
        idleDelay = Double.MAX_VALUE;
        bonusTimer = 2.0;
        actors = new ArrayList<>();
        boosterActive = false;

        // Load effect templates from atlas
        effectTemplates = new Hashtable<>();
        // Each name becomes the lookup key in effectTemplates and is also the file name under
        // effects/, so these keys must match what callers look up.
        String[] effectNames = {
            "Box_break", "blocker_break", "ice_break", "superchain_break",
            "superchain_final_break", "findkey1_break", "findkey2_break", "findkey3_break",
            "flipblocker_break", "spiderblocker_break", "bigblocker_break", "chain_break"};

        for (String name : Arrays.asList(effectNames)) {
            ParticleEffect texture = new ParticleEffect();
            texture.load(Gdx.files.internal("effects/" + name + ".xml"),
                    Assets.getMainEffectAtlas());
            effectTemplates.put(name, texture);
        }

        // Blur overlay sprite
        blurSprite = new TextureImage(Assets.getDialogScreenAtlas().findRegion("blur"));
        // The blur sprite starts 10 units outside the origin and is 800 by 1344, so it covers past
        // the top-left edge.
        blurSprite.setPosition(-10.0f, -10.0f);
        blurSprite.setSize(800.0f, 1344.0f);

        elapsed = 0.0;
        state = BoardState.Init;
        // The board actor size comes from the grid size at 70 units per cell. For example, 9 by 9
        // cells gives 630 by 630.
        setSize(level.width * 70.0F, level.height * 70.0F);
    }

    private TileView createFruitSprite(int x, int y, float posX, float posY, boolean animated) {
        // The sprite is positioned but not added to any layer, so the caller must attach it.
        TileView fruit = new TileView(board.getTile(x, y), animated);
        fruit.setPosition(posX, posY);
        return fruit;
    }

    /**
     * With flag false, the first Stretch cell found anywhere in the list turns every eligible cell
     * in the list into Stretch. With flag true, only eligible cells after the first Stretch cell,
     * in list order, are converted. Eligible means not Hole, Torch, TorchOn, Pyramid, PyramidOn,
     * LockerU or already Stretch. Converted tiles get queued set. Nothing happens while the
     * level's stretchCount is 0.
     */
    final void spreadStretch(CellList cells, boolean flag) {
        Board level;
        Cell stopCell = null;
        int iter = 0;
        
        level = board;
        if (level.progress.stretchCount != 0) {
            for (Iterator iterator = cells.iterator(); iterator.hasNext();) {
                Cell cell = (Cell) iterator.next();

                if (board.getTile(cell.x, cell.y).obstacle == ObstacleType.Stretch) {
                    if (!flag) {
                        stopCell = cell;
                        break;
                    }
                    iter = 1;

                } else if (iter != 0 && !board.getTile(cell.x, cell.y).isType(TileType.Hole) && !board.getTile(cell.x, cell.y).isType(TileType.Torch) && !board.getTile(cell.x, cell.y).isType(TileType.TorchOn) && !board.getTile(cell.x, cell.y).isType(TileType.Pyramid) && !board.getTile(cell.x, cell.y).isType(TileType.PyramidOn) && !board.getTile(cell.x, cell.y).isType(TileType.LockerU) && board.getTile(cell.x, cell.y).obstacle != ObstacleType.Stretch) {
                    board.getTile(cell.x, cell.y).obstacle = ObstacleType.Stretch;
                    board.getTile(cell.x, cell.y).queued = true;
                }
            }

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

    final void placeThunderEffect(int col, int row, TileType type) {
        float x = (col + 0.5f) * 70.0F;
        // Rows are flipped for drawing, and each cell is 70 units. For example, with board height
        // 9, row 0 col 2 gives a centre at (175, 595), and row 8 gives y 35.
        float y = (board.height - 1 - row + 0.5f) * 70.0F;
        localToStageCoordinates(new Vector2(x, y));

        // Like the other effect methods, this one uses boardListener without a null check, so a
        // listener must be set before any special effect fires.
        Vector2 screenPos = localToStageCoordinates(new Vector2(x, y));
        Actor leftActor = HorizontalThunderEffect.createThunderEffect(type, screenPos.x, screenPos.y, true);
        boardListener.addEffectActor(leftActor);

        Actor rightActor = HorizontalThunderEffect.createThunderEffect(type, screenPos.x, screenPos.y, false);
        // Both halves start at the same point. Turning one by 180 degrees makes the pair sweep in
        // opposite directions along the row.
        rightActor.setRotation(180.0f);
        boardListener.addEffectActor(rightActor);

        HorizontalThunderEffect effect = new HorizontalThunderEffect(col, row, type, board, new BoardEvents.CellHandler() {
            @Override
            public void handleCell(int otherCol, int otherRow) {
                // The origin cell is skipped so the special that started the effect is not
                // processed a second time by its own sweep.
                if (col != otherCol || row != otherRow) {
                    processCell(otherCol, otherRow, true, true, 50, true, true);
                }
            }
        });
        ArrayList list = effect.getCells();

        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            spreadStretch((CellList) next, false);
        }
        animLayer.addActor(effect);
        soundPlayer.getEffect(AudioManager.EffectType.Thunder);
    }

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
        // Region-freed is reported only after the torch is lit, so the lit torch is counted by
        // isFreeRegion.
        if (board.isFreeRegion(true) && boardListener != null) {
            boardListener.onRegionFreed();
        }
    }

    private void placeBombEffect(int col, int row, TileType type, boolean flag) {
        float y = (board.height - 1 - row + 0.5f) * 70.0F;
        Vector2 part1 = localToStageCoordinates(new Vector2((col + 0.5f) * 70.0F, y));

        Actor part2 = HorizontalThunderSpread.createThunderEffect(type, part1.x, part1.y, true);
        boardListener.addEffectActor(part2);
        Actor part3 = HorizontalThunderSpread.createThunderEffect(type, part1.x, part1.y, false);
        part3.setRotation(180f);

        boardListener.addEffectActor(part3);
        Board level = board;
        HorizontalThunderSpread bomb = new HorizontalThunderSpread(col, row, type, level, new BoardEvents.CellHandler() {
            @Override
            public void handleCell(int otherCol, int otherRow) {
                if (col != otherCol || row != otherRow) {
                    processCell(otherCol, otherRow, true, true, 50, true, true);
                }
            }
        });
        Board level2 = board;
        if (level2.progress.stretchCount > 0) {
            // Spread stretch to the next tile in the column
            if (level2.getTile(col, row).obstacle == ObstacleType.Stretch && board.isInView(col, row + 1)) {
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
        // Passing false means the bomb adds the vertical spread without the light sprite and
        // without a finish callback. This keeps the two methods from calling each other forever.
        placeLightningEffect(col, row, type, false);
        animLayer.addActor(bomb);
        soundPlayer.getEffect(AudioManager.EffectType.Thunder);
    }

    /**
     * Keeps overlays[col][row] in step with the tile. An overlay is created only when the tile has
     * an obstacle and none is shown yet, and it is removed and the slot nulled once the obstacle
     * is gone.
     */
    private void updateBlockerSprite(int col, int row) {
        Actor sprite = getSprite(col, row, false);
        if (board.getTile(col, row).obstacle != ObstacleType.None) {
            if (sprite == null) {
                sprite = new GameCell(board.getTile(col, row));
                sprite.setPosition(col * 70.0F, (board.height - 1 - row) * 70.0F);
                overlayLayer.addActorAt(0, sprite);
                overlays[col][row] = (GameCell) sprite;
            }
        } else if (sprite != null) {
            sprite.remove();
            overlays[col][row] = null;
        }
    }

    final void placeRocketEffect(int col, int row, TileType type) {
        float x = (col + 0.5f) * 70.0F;
        float y = (board.height - 1 - row + 0.5f) * 70.0F;

        Vector2 pos = localToStageCoordinates(new Vector2(x, y));
        Actor rowEffect1 = HorizontalThunderEffect.createThunderEffect(type, pos.x, pos.y, true);
        // The pair is turned by +90 and -90 degrees so the row-style effect sweeps up and down the
        // column instead.
        rowEffect1.setRotation(90f);
        boardListener.addEffectActor(rowEffect1);
        Actor rowEffect2 = HorizontalThunderEffect.createThunderEffect(type, pos.x, pos.y, true);
        rowEffect2.setRotation(-90f);
        boardListener.addEffectActor(rowEffect2);
        Board board2 = board;
        VerticalThunderEffect rowEffect = new VerticalThunderEffect(col, row, type, board2, new BoardEvents.CellHandler() {
            @Override
            public void handleCell(int otherCol, int otherRow) {
                if (col != otherCol || row != otherRow) {
                    processCell(otherCol, otherRow, true, true, 50, true, true);
                }
            }
        });
        Iterator iterator;
        iterator = rowEffect.getCells().iterator();
        while (iterator.hasNext()) {
            spreadStretch((CellList) iterator.next(), false);
        }
        animLayer.addActor(rowEffect);
        soundPlayer.getEffect(AudioManager.EffectType.Thunder);
    }

    private void placeLightningEffect(int col, int row, TileType type, boolean flag) {
        float x1 = (col + 0.5f) * 70.0F;
        float y1 = (board.height - 1 - row + 0.5f) * 70.0F;
        if (flag) {
            SpriteImage light = new SpriteImage(Assets.getMainEffectAtlas().findRegion("light_special"));
            light.setPosition(x1 + 70.0F * 0.5f - light.getWidth() * 0.5f, (board.height - 1 - row) * 70.0F - light.getHeight() / 2.0F);
            light.setOrigin(1);
            light.setScale(0.3f);
            light.setColor(1f, 1f, 1f, 0.8f);
            // With flag true, an enlarged light sprite is shown over the cell and removes itself
            // once its action sequence ends. Later, when the vertical spread finishes,
            // placeBombEffect adds the horizontal spread. That call passes false back here, so the
            // chain stops after one round.
            light.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(9f, 9f, 0.8f), Actions.sequence(Actions.delay(0.15f), Actions.alpha(0.35f, 0.4f))), Actions.run(new Runnable() {
                @Override
                public void run() {
                    light.remove();
                }
            })));
            effectLayer2.addActor(light);
        }

        localToStageCoordinates(new Vector2(x1, y1));
        localToStageCoordinates(new Vector2(x1 + 70.0F, y1));
        // This point is half a cell right of and below the cell centre, which is the cell's
        // lower-right corner in screen terms.
        Vector2 centerEffectPos = localToStageCoordinates(new Vector2(x1 + 70.0F * 0.5f, y1 - 70.0F * 0.5f));

        Actor topEffect = HorizontalThunderSpread.createThunderEffect(type, centerEffectPos.x, centerEffectPos.y, true);
        topEffect.setRotation(90f);
        // The beam travels 1344 units in 1.92 s, which is 700 units per second, then removes
        // itself. 1344 is the same height used for the blur overlay.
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
        Board board2 = board;
        VerticalThunderSpread effect = new VerticalThunderSpread(col, row, type, board2, new BoardEvents.CellHandler() {
            @Override
            public void handleCell(int otherCol, int otherRow) {
                if (col != otherCol || row != otherRow) {
                    processCell(otherCol, otherRow, true, true, 50, true, true);
                }
            }
        });
        if (board.progress.stretchCount > 0) {
            // The vertical spread pushes Stretch one column over (col + 1) instead of one row
            // down, subject to the same view and Hole checks.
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

    private void clearSelection() {
        delayTimer = 0.0;
        // Only the first two selected cells, the swap pair, get their visual state reset. The list
        // itself is always fully cleared.
        for (int i = 0; i < selectedCells.size() && i <= 1; i++) {
            Actor sprite = getSprite(((Cell) selectedCells.get(i)).x, ((Cell) selectedCells.get(i)).y, true);
            if (sprite instanceof TileView) {
                sprite.clearActions();
                sprite.setRotation(0.0f);
                sprite.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            }
        }
        selectedCells.clear();
    }
}
