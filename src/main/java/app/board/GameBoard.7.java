package app.board;

import app.game.assets.Assets;
import app.game.assets.UiFactory;
import app.dialogs.FreeCoinDialog2;
import effect.MatchExplosion;
import effect.SwapExplosion;
import app.game.level.Board;
import app.game.level.BoardEvents;
import app.game.level.Cell;
import app.game.level.CellGroup;
import app.game.level.CellList;
import app.game.level.LevelInfo;
import app.game.level.Tile;
import app.ui.AudioManager;
import java.util.ArrayList;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;

public class GameBoard extends Group {

    private BoardState state;
    Board board;
    private float offsetX, offsetY;
    Group fruitLayer;
    private Group effectLayer;
    Group effectLayer2;
    private GameCell[][] effectGrid;
    private TileView[][] overlays;
    Group overlayLayer;
    private Group animLayer;
    // UI dialogs
    private FreeCoinDialog2 fallingAnim;
    private CellGroup matches = new CellGroup();
    private BoardEvents.BoardListener boardListener = null;

    private int multiplier = 1, score = 0;
    private boolean autoMoving2 = false;
    private boolean isRefreshing = false, cascading = false;
    private int boosterCount = 0, animationStep = 0;
    private boolean boosterActive = false;

    enum BoardState {
        None,
        Init,
        Wait,
        PrepareWait,
        CheckBoard,
        AfterFall,
        Swap, Match, Effect, Fall,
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
        Booster;
    }

    private ArrayList<Cell> pendingCells = new ArrayList<>();

    private CellList clearCells = new CellList();


    private AudioManager soundPlayer;
    private ArrayList<Actor> actors;
    private TextureImage blurSprite;


    private boolean isPlayable(int x, int y) {
        // Out-of-range coordinates return false before getTile is reached. Inside the board, the
        // only unplayable cell is a Hole that is also covered.
        return !(x < 0 || x >= board.width || y < 0 || y >= board.height) && (!board.getTile(x, y).isType(Tile.TileType.Hole) || !board.getTile(x, y).covered);
    }


    // sends already visible fruits to top
    private void highlightSpecialCells() {
        for (int x = board.viewX; x < board.viewX + board.viewSize; x++) {
            for (int y = board.viewY; y < board.viewY + board.viewSize; y++) {
                Tile tile = board.getTile(x, y);
                if (Tile.isOrdinary(tile.getType()) && !tile.covered && tile.variant == 1) {
                    Actor actor = getSprite(x, y, true);
                    if (actor != null) {
                        // Row 0 is the top of the board but the highest y on screen. With height
                        // 9, row 0 maps to 8 * 70 = 560.
                        float yN = (board.height - 1 - y) * 70;

                        final TileView c = (TileView) actor;

                        // The fruit is moved to effectLayer2 while it animates, and is put back
                        // into fruitLayer once the 0.3 s move finishes.
                        effectLayer2.addActor(c);
                        c.addAction(
                                Actions.sequence(
                                        Actions.moveTo(x * 70, yN, 0.3f, Interpolation.linear),
                                        Actions.run(new Runnable() {
                                            @Override
                                            public void run() { fruitLayer.addActor(c);}}
                                        )
                                ));

                    }
                }
            }
        }
    }

    private void playSwapExplosion(final Cell special) {
        final Cell copy = new Cell(special);
        SwapExplosion sf = new SwapExplosion(copy, board, new BoardEvents.CellHandler() {
            @Override
            public void handleCell(int x, int y) {
                // The handler compares against the copy made when the effect was created, so the
                // source cell itself is never processed by its own explosion.
                if (copy.x == x && copy.y == y) return;
                processCell(x, y, true, true, 50, true, true);
            }
        });
        spreadStretch(sf.getAffectedCells(), false);
        animLayer.addActor(sf);
        soundPlayer.getEffect(AudioManager.EffectType.Explostion);
        launchFruits(special);
    }

    private void startCycleAnimation() {
        isRefreshing = false;
        boosterCount = 1;
        animationStep = 0;
        int dir = 1;
        if (board.startPoints.size() > 1) {
            ParallelAction as = new SequenceAction();
            int start = board.startIndex;
            if (start == 0) dir = 1; else dir = -1;
            // When startIndex is 0, this visits points 1 to last. Otherwise it walks backwards
            // down to point 0, skipping the current start.
            for (int i = start + dir; i >= 0 && i < board.startPoints.size(); i += dir) {
                Cell c = board.startPoints.get(i);
                // Each camera x is 10 - 70 * column, with 10 more taken off unless the column is
                // 0. Column 3 gives 10 - 210 - 10 = -210.
                float x = 10 - c.x * 70;
                if (c.x != 0) x -= 10;
                float y = 10 - (board.height - board.viewSize - c.y) * 70;
                // The extra 10 px on y applies only at row 0, and only when the board is taller
                // than the view.
                if (c.y == 0 && board.height > board.viewSize) y -= 10;
                as.addAction(Actions.moveTo(x, y, 1.5f));
            }

            addAction(
                    Actions.sequence(
                            Actions.delay(0.3f),
                            as,
                            Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // The start index only toggles between the first and the last point,
                            // so a middle point is never made the start.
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
        final Cell copy = new Cell(special);
        MatchExplosion sf = new MatchExplosion(copy, board, new BoardEvents.CellHandler() {
            @Override
            public void handleCell(int x, int y) {
                // The handler compares against the copy made when the effect was created, so the
                // source cell itself is never processed by its own explosion.
                if (copy.x == x && copy.y == y) return;
                processCell(x, y, true, true, 50, true, true);
            }
        });
        spreadStretch(sf.getAffectedCells(), false);
        animLayer.addActor(sf);
        soundPlayer.getEffect(AudioManager.EffectType.Explostion);
        launchFruits(special);
    }


    private void launchBugFly(int x, int y, final Tile.TileType med, int special, final Tile.TileType norm) {
        boolean ing = board.getTile(x, y).obstacle == Tile.ObstacleType.Stretch;
        Cell clear = board.findHintCell(x, y, clearCells);
        // Type6 reuses the Type1 bug animation and sprite names.
        final String medName = med.equals(Tile.TileType.Type6) ? "Type1" : med.toString();
        clearCells.add(clear);
        // A target with x of -1 means no cell was found, and the whole flight is skipped.
        if (clear.x != -1) {
            SpriteImage cir = new SpriteImage(Assets.effectsAtlas().findRegion("light_special"));
            float cx = (x + 0.5f) * 70;
            float cy = (board.height - 1 - y + 0.5f) * 70;
            cir.setPosition(cx - cir.getWidth()/2, cy - cir.getHeight()/2);
            cir.setOrigin(1);
            cir.setScale(0.7f);
            cir.setColor(1, 1, 1, 0.7f);
            final SpriteImage aaa = cir;
            cir.addAction(Actions.sequence(
                    Actions.parallel(
                            Actions.scaleTo(4.0f, 4.0f, 0.4f),
                            Actions.sequence(Actions.delay(0.1f),
                                    Actions.alpha(0.2f, 0.3f)
                            )),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            aaa.remove();
                        } })
            ));
            effectLayer.addActor(cir);
            AnimationActor obj = new AnimationActor(Assets.animationsAtlas().createSprites("bug_" + medName + "_swing"), 0.02f);
            obj.setPlayMode(Animation.PlayMode.LOOP_PINGPONG);
            obj.setOrigin(obj.getWidth()/2, obj.getHeight()/2);
            obj.setScale(0.7777778f);
            float wx = cx - obj.getWidth()/2;
            float wy = cy - obj.getHeight()/2;
            Group gg = new Group();
            gg.setSize(obj.getWidth(), obj.getHeight());
            gg.setPosition(wx, wy);
            gg.setOrigin(obj.getWidth()/2, obj.getHeight()/2);
            gg.addActor(obj);
            // Special values 2 and 3 add a bolt sprite and 4 or 5 add a boom sprite of the normal
            // type. Values 0 and 1 fly the bug alone.
            if (special > 1) {
                if (special == 2) {
                    Actor actor = new SpriteImage(Assets.effectsAtlas().findRegion("bug_thunderh"));
                    actor.setOrigin(1);
                    actor.setScale(0.7777778f);
                    actor.setPosition(9.333334f, 19.444445f);
                    gg.addActor(actor);

                } else if (special == 3) {
                    Actor actor = new SpriteImage(Assets.effectsAtlas().findRegion("bug_thunderv"));
                    actor.setOrigin(1);
                    actor.setScale(0.7777778f);
                    actor.setPosition(16.333334f, 6.2222223f);
                    gg.addActor(actor);

                } else if (special == 4 || special == 5) {
                    Actor actor = new SpriteImage(Assets.tilesAtlas().findRegion(norm.toString() + "_boom"));
                    actor.setOrigin(1);
                    actor.setScale(0.4f);
                    actor.setPosition((gg.getWidth() - actor.getWidth())/2+3, (gg.getHeight() - actor.getHeight())/2-3);
                    gg.addActor(actor);
                }
            }
            float aa = wx;
            float bb = wy;
            float cc = (clear.x + 0.5f) * 70 - obj.getWidth()/2;
            float dd = (board.height - 1 - clear.y + 0.5f) * 70 - obj.getHeight()/2;
            float ee = cc-aa;
            float ff = dd-bb;
            float dist = (float)Math.sqrt(ee*ee + ff*ff);
            // Flight time is 0.18 s per 70 px cell of straight-line distance, so a target three
            // cells away (210 px) takes 0.54 s.
            float t = 0.18f*dist/70;
            // Subtracting 90 degrees makes angle 0 point along +y, and the result is kept in 0 to
            // 360. A target straight to the right gives atan2 = 0, so the angle is 270.
            float angle = (float)Math.toDegrees(Math.atan2(ff, ee) - Math.PI / 2);
            if (angle < 0) angle += 360;
            gg.setRotation(angle);
            soundPlayer.getEffect(AudioManager.EffectType.MagicBugFly);
            final String medcopy = medName;

            Group g = gg;
            gg.addAction(
                    Actions.sequence(
                            Actions.moveTo(cc,dd, t),
                            Actions.run(new AttackAction(this,
                                    clear,
                                    medcopy,
                                    cc,
                                    g,
                                    dd,
                                    ing,
                                    x,
                                    y,
                                    special,
                                    med))));

            effectLayer2.addActor(g);
        }

    }

    private void drawArrowPaths() {
        int count = board.level.paths.size();
        for (int i = 0; i < count; i++) {
            ArrayList<Cell> arr = board.level.paths.get(i);
            ParallelAction a = new SequenceAction();
            a.addAction(Actions.alpha(1, 0.2f));
            int sx, sy;
            // The arrow starts from the route's current end when one is set, otherwise from the
            // first cell of the path.
            if (board.routeEnds.get(i) != null) {
                sx = board.routeEnds.get(i).x;
                sy = board.routeEnds.get(i).y;
            } else {
                sx = arr.get(0).x;
                sy = arr.get(0).y;
            }

            final SpriteImage image = new SpriteImage(Assets.uiAtlas().findRegion("arrow"));
            image.setTouchable(Touchable.disabled);
            image.setColor(1, 1, 1, 0);

            image.setOrigin(image.getWidth()/2, image.getWidth()/2);
            image.setPosition(70*sx + (70-image.getWidth())/2,
                    70*(board.height-1-sy ) + (70-image.getWidth())/2);

            for (int j = 1; j < arr.size(); j++) {
                // A point with x of -1 marks a gap in the path. The arrow fades out there, jumps
                // to the next real point, and fades back in.
                if (arr.get(j).x != -1) {
                    int diffX = arr.get(j - 1).x - arr.get(j).x;
                    int diffY = arr.get(j-1).y - arr.get(j).y;
                    if (diffY > 0) {
                        a.addAction(Actions.rotateTo(180));
                    } else if (diffX > 0) {
                        a.addAction(Actions.rotateTo(-90));
                    } else if (diffX < 0) {
                        a.addAction(Actions.rotateTo(+90));
                    } else
                        a.addAction(Actions.rotateTo(0));

                    float x = 70 * arr.get(j).x + (70-image.getWidth())/2;
                    float y = 70 * (board.height - 1 - arr.get(j).y) + (70-image.getWidth())/2;
                    if (arr.get(j-1).x != -1) {
                        // The move takes 0.11 s per cell of Manhattan distance from the previous
                        // point. Going from (2,3) to (2,5) takes 0.22 s.
                        a.addAction(Actions.moveTo(x, y, 0.11f*(Math.abs(arr.get(j).x - sx) +
                                Math.abs(arr.get(j).y - sy))));
                    } else {
                        a.addAction(Actions.moveTo(x, y));
                        a.addAction(Actions.alpha(1, 0.1f));
                    }
                } else {
                    a.addAction(Actions.alpha(0, 0.1f));
                }
                sx = arr.get(j).x;
                sy = arr.get(j).y;
            }
            a.addAction(Actions.alpha(0, 0.2f));
            a.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    image.remove();
                }
            }));
            image.addAction(a);
            effectLayer.addActor(image);
        }
    }

    private void showLevelIntro() {

        if (board.progress.cellsReady) {
            if (fallingAnim != null) {
                fallingAnim.remove();
                fallingAnim = null;
            }

            LevelInfo.Mission mission = board.progress;
            int n = mission.progress;
            // On level 270, step 1 is forced to be timed, and below only FlipOn tiles are raised
            // to the effect layer for that step.
            if (board.level.number == 270 && n == 1) {
                mission.timed = true;
            }
            // Once progress reaches the number of point bags, the intro stops and cellsReady is
            // cleared so it is not shown again.
            if (n >= mission.pointBags.size()){
                board.progress.cellsReady = false;
                return;
            }
            if (boardListener != null) boardListener.hidePrompt();
            final String s = board.progress.helpTexts.get(n);
            final Cell st = board.progress.rewards.get(n);

            // Each side is 70 px per visible cell plus a 10 px margin on both ends, so a view of 9
            // gives 650.
            float width = 10 + 10 + 70*board.viewSize, height = 10 + 10 + 70*board.viewSize;
            if (board.offsetX != 0 || board.offsetY != 0 || board.offsetChanged) {
                width -= (board.offsetX * 70);
                height -= (board.offsetY * 70);
                blurSprite.setPosition(-10, -10 + board.offsetY*70);
            }
            blurSprite.setSize(width, height);
            effectLayer.addActor(blurSprite);
            Vector2 vec = localToStageCoordinates(new Vector2(st.x - getX(), st.y));
            fallingAnim = new FreeCoinDialog2(s, vec.x, vec.y);
            fallingAnim.setCallback(new BoardEvents.BoardCallback() {
                @Override
                public void onComplete() {
                    stepFallAnimation();
                }
            });
            boardListener.showDialog(fallingAnim);

            CellList arr = board.progress.pointBags.get(n);
            for (int i = 0; i < arr.size(); i++) {
                Cell a = arr.get(i);
                Actor back = getSprite(a.x, a.y, false);
                if (back != null) effectLayer.addActor(back);
                Actor actor = getSprite(a.x, a.y, true);
                if (actor != null) {
                    if (board.level.number == 270 && n == 1) {
                        if (board.getTile(a.x, a.y).isType(Tile.TileType.FlipOn)) effectLayer.addActor(actor);
                    } else effectLayer.addActor(actor);
                    // Without timed or booster mode, only the first two cells bounce. With a
                    // booster, only the first cell bounces, except on levels 8 and 9.
                    if (!(i > 1 || board.progress.timed || board.progress.boosterActive)) {
                        actor.addAction(Actions.forever(UiFactory.createBounceAction(0.4f, 3)));
                    } else if (i == 0 && board.progress.boosterActive) {
                        if (!(board.level.number == 8 || board.level.number == 9))
                            actor.addAction(Actions.forever(UiFactory.createBounceAction(0.4f, 3)));
                    }
                }
            }
        }
    }

    private void addScorePopup(int bonus, int x, int y, Tile.TileType tileType) {
        if (boardListener != null) {
            boardListener.onScoreGained(x, y, bonus);
            // The score is only added when a listener is present.
            score += bonus;
        }
        // sqEmpty marks a bonus with no popup label.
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

    private void activateSwapEffect(final Cell from, final Cell to) {
        soundPlayer.getEffect(AudioManager.EffectType.ColorPop);
        Tile.TileType cur = Tile.TileType.sqEmpty;
        int vec = 1;
        if (to.x == -1) {
            // The counts are indexed 0 to 5 for Type1 to Type6, which is why index + 1 is passed
            // to Tile.typeOf below.
            int[] arr = {0,0,0,0,0,0};
            for (int x = board.viewX; x < board.viewX + board.viewSize; x++) {
                for (int y = board.viewY; y < board.viewY + board.viewSize; y++) {
                    Tile.TileType t = board.getTile(x, y).getType();
                    switch (t) {
                        case Type1: arr[0]++; break;
                        case Type2: arr[1]++; break;
                        case Type3: arr[2]++; break;
                        case Type4: arr[3]++; break;
                        case Type5: arr[4]++; break;
                        case Type6: arr[5]++; break;
                    }
                }
            }
            int index = 0;
            // The strict comparison keeps the lowest index on ties. If no Type1 to Type6 tile is
            // in view, cur stays sqEmpty.
            for (int p = 0; p < 6; p++) if (arr[p] > arr[index]) index = p;
            if (arr[index] > 0) {
                cur = Tile.typeOf(index + 1);
            }
        } else {
            cur = board.getTile(to.x, to.y).getType();
        }

        // An icon_special target splits the ordinary tiles in view by alternating them in scan
        // order. The first tile found goes to list2, which is used for the target, and the next
        // goes to list3, which is used for the source.
        if (to.x != -1 && board.getTile(to.x, to.y).isType(Tile.TileType.icon_special)) {
            CellList list2 = new CellList();
            CellList list3 = new CellList();
            int side = 0;
            for (int x = board.viewX; x < board.viewX + board.viewSize; x++) {
                for (int y = board.viewY; y < board.viewY + board.viewSize; y++) {
                    if (Tile.isOrdinary(board.getTile(x, y).getType())) {
                        if (side != 0) {
                            list3.add(new Cell(x, y));
                        } else {
                            list2.add(new Cell(x, y));
                        }
                        side ^= 1;
                    }
                }
            }
            // Both swapped cells are cleared first, then each spreads its effect over its own half
            // of the tiles.
            processCell(from.x, from.y, false, false, 200, true, true);
            applyMatchResult(from, 1, list3);
            processCell(to.x, to.y, false, false, 200, true, true);
            applyMatchResult(to, 1, list2);

        } else {
            // The variant of the target tile is passed as vec. When there is no target cell, vec
            // stays 1.
            if (to.x != -1) vec = board.getTile(to.x, to.y).variant;
            CellList list = new CellList();
            for (int x = board.viewX; x < board.viewX + board.viewSize; x++) {
                for (int y = board.viewY; y < board.viewY + board.viewSize; y++) {
                    if (board.getTile(x, y).isType(cur)) {
                        list.add(new Cell(x, y));
                    }
                }
            }
            processCell(from.x, from.y, false, false, 200, true, true);
            applyMatchResult(from, vec, list);
        }
    }


}
