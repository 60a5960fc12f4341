package app.board;

import java.util.ArrayList;
import app.game.assets.Assets;
import app.game.assets.UiFactory;
import app.game.assets.GameConfig;
import app.game.level.Board;
import app.game.level.BoardEvents;
import app.game.level.Cell;
import app.game.level.CellGroup;
import app.game.level.CellList;
import app.game.level.Tile;
import app.ui.AudioManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;

/**
 * Draws and animates a Board. Cells are 70 units square, and board row y is drawn at (height - 1 -
 * y) * 70, so row 0 is at the top.
 */
public class GameBoard extends Group {

       Board board;
    private AudioManager soundPlayer;
    private double delayTimer;

    /**
     * Indexed [x][y]. A null entry means no sprite is tracked for that cell.
     */
    private TileView[][] fruits;

    Group fruitLayer;
    Group effectLayer2;

    private CellGroup matches = new CellGroup();
    private double animSpeed = 3.0d;

    private CellList matchedCells = new CellList();



    private BoardEvents.BoardListener boardListener = null;
    /**
     * This is 1 normally and 2 while a Power bonus is active.
     */
    private int multiplier = 1;


    private double boostTimer = 0;
    private double boostTick = 0;
    private boolean autoMoving2 = false;

    private boolean isRefreshing = false;
    private boolean cascading= false;

    private int animationStep = 0;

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
    private BoardState state;

    /**
     * Runs only when animationStep is 0 and the skeleton counter is positive. Returns true only
     * when the throw left no moves and the state became RefreshBoard.
     */
    private boolean tryThrowIce() {
        if (animationStep == 0) {
            if (board.progress.skeleton > 0) {
                //try throw ice
                Cell skeleton = null;
                int found = 0;
                Cell cellIce = null;
                // The loops stop early only once the random draw below has confirmed a target.
                for (int i = board.viewY, it = i + board.viewSize; i < it && found == 0; ++i) {
                    for (int j = board.viewX, iter = j + board.viewSize; j < iter && found == 0; ++j) {
                        Tile t = board.getTile(j, i);
                        if (t.isType(Tile.TileType.Skeleton)) {
                            //cells on the ring around the skeleton: x-1..x+2, y-2..y+1
                            for (int dx = -1; dx <= 2; dx++) {
                                for (int dy = -2; dy <= 1; dy++) {
                                    if (dx == -1 || dx == 2 || dy == -2 || dy == 1) {
                                        int cx = j + dx;
                                        int cy = i + dy;
                                        if (board.isInView(cx, cy)) {
                                            t = board.getTile(cx, cy);
                                            if (Tile.isOrdinary(t.getType()) && !t.covered) {
                                                cellIce = new Cell(cx, cy);
                                                skeleton = new Cell(j, i);

                                                // A candidate is kept even when the draw misses, so
                                                // a throw happens whenever any uncovered ordinary
                                                // tile borders a skeleton. The draw only decides
                                                // whether scanning stops here; otherwise a later
                                                // candidate replaces this one.
                                                int rnd = MathUtils.random(1, 9);
                                                if(rnd == 1){
                                                    found = 1;
                                                }
                                                // This leaves only the dy loop, so the next dx
                                                // column of the ring is still tested.
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // The tile is covered at once, before any animation, so board logic sees the ice
                // immediately. The callback only brings the cell's view in line with it.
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
                        sprite.setOrigin(1);

                        // The sprite starts at the right edge of the skeleton cell, 20 units above
                        // its top. Example: height 9, skeleton at (2,3) gives x = 210 and y =
                        // 5*70+90 = 440, each minus half the sprite size.
                        sprite.setPosition(skeleton.x * 70.0f + 70.0f
                                -sprite.getWidth()/2.0f,
                                (board.height - 1 - skeleton.y) * 70.0f + 70.0f + 20.0f
                                        -sprite.getHeight()/2.0f);

                                // The target is the centre of the iced cell; cellIce.x = 4 gives
                                // 315 minus half the sprite width.
                                float x = (0.5f+cellIce.x)* 70.0f
                                        -sprite.getWidth()/2.0f;
                                float y = ((board.height - 1 - cellIce.y) + 0.5f) * 70.0f-sprite.getHeight()/2.0f;

                                final Cell goal = cellIce;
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
                                                           attachToNeighbor(av, goal);

                                                           TileView a0 = ((TileView)av);
                                                           a0.resetIconScale();
                                                           a0.refreshFromTile(tile);
                                                       }
                                                   }
                                               })
                                               )
                                );

                                effectLayer2.addActor(sprite);
                                soundPlayer.getEffect(AudioManager.EffectType.SkeletonThrowVoice);
                                soundPlayer.getEffect(AudioManager.EffectType.SkeletonThrowIce);

                    }

                    board.onSkeletonThrow();

                    // This is set whether or not a sprite was found, so at most one throw happens
                    // until animationStep is reset.
                    animationStep = 1;

                    // Covering a tile can remove the last possible move. The board is then
                    // refreshed, and true tells the caller the state changed.
                    if (board.findMoves().isEmpty()) {
                        state = BoardState.RefreshBoard;
                        return true;
                    }
                }
            }
        }
        return false;
    }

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
                    Actor gc;
                    // Cells whose x and y share parity get the white background and the others
                    // black. Open holes use the hole image either way.
                    if(((x%2==0) && (y%2==0)) || (((x%2==1) && (y%2==1)))){
                        if (board.getTile(x,y).isOpenHole()) {
                            gc = new TextureImage(Assets.getDefaultLevelAtlas().findRegion("cell_hole"));
                        } else{
                            gc = new TextureImage(Assets.getDefaultLevelAtlas().findRegion("cell_white"));
                        }
                    }else {
                        if (board.getTile(x,y).isOpenHole()) {
                            gc = new TextureImage(Assets.getDefaultLevelAtlas().findRegion("cell_hole"));
                        } else{
                            gc = new TextureImage(Assets.getDefaultLevelAtlas().findRegion("cell_black"));
                        }
                    }
                    gc.setPosition(xpos, ypos);
                    gc.setSize(70.0f, 70.0f);
                    if(board.getTile(x,y).isOpenHole()){
                        // A hole entered from a different row lies on a vertical stretch of the
                        // route, so its image is rotated. The first cell of a route has no
                        // predecessor and is never rotated.
                        if(u > 0)
                        if(path.get(u-1).y != y){
                            gc.setOrigin(1);
                            gc.rotateBy(90);
                        }
                    }
                    addActor( gc );
                }
            }
        }

        //frame pieces around the playable area, chosen from the eight neighbours of each free cell
        int i3 = -1;
        int k3 = -1;
        // The loops run one cell beyond every side, and the neighbour checks reach two cells out,
        // so isPlayable must accept coordinates off the board.
        for(k = k3; k <= board.width; ++k){
            for(i = i3; i <= board.height; ++i){
                    float xpos = k * 70.0f;
                    float ypos = (board.height - 1 - i) * 70.0f;
                    {
                        // Frame pieces go only on non-playable cells. The letters name neighbours
                        // clockwise from top-left: a top-left, b above, c top-right, d right, e
                        // bottom-right, f below, g bottom-left, h left. A lower i is higher on
                        // screen.
                        if(!isPlayable(k,i)) {
                            boolean a = isPlayable(k - 1, i - 1);
                            boolean b = isPlayable(k , i - 1);
                            boolean c = isPlayable(k + 1 , i - 1);

                            boolean d = isPlayable(k + 1 , i);
                            boolean e = isPlayable(k + 1 , i + 1);
                            boolean f = isPlayable(k , i + 1);

                            boolean g = isPlayable(k - 1, i + 1);
                            boolean h = isPlayable(k - 1, i);

                            // Outer corners go where a diagonal is playable but both sides next to
                            // it are closed.
                            if (!h && a && !b) {
                                Actor o = new TextureImage(Assets.getDefaultLevelAtlas().findRegion("border_corner3"));
                                o.setPosition(xpos - 70 / 2.0f, ypos + 70.0f - 10);
                                addActor(o);
                            }

                            if (!b && c && !d) {
                                Actor o = new TextureImage(Assets.getDefaultLevelAtlas().findRegion("border_corner4"));
                                o.setPosition(xpos + 70.0f -10, ypos + 70.0f -10);
                                addActor(o);
                            }

                            if(!d && e && !f){
                                Actor o = new TextureImage(Assets.getDefaultLevelAtlas().findRegion("border_corner1"));
                                o.setPosition(xpos - 10 + 70.0f, ypos -70/2);
                                addActor(o);
                            }

                            if(!f && g && !h){
                                Actor o = new TextureImage(Assets.getDefaultLevelAtlas().findRegion("border_corner2"));
                                o.setPosition(xpos - 70/2.0f, ypos - 70/2.0f);
                                addActor(o);
                            }

                            // Each quadrant gets an inner corner when both sides touching it are
                            // playable. Otherwise it gets up to two half-length strips; 35 is half
                            // a cell, so each strip covers one quadrant.
                            if(h && b) {
                                Actor o = new TextureImage(Assets.getDefaultLevelAtlas().findRegion("corner3"));
                                o.setPosition(xpos - 0, ypos + 35.0f + 0);
                                addActor(o);
                            }else {
                                if(a && b) {
                                    Actor o = new TextureImage(Assets.getDefaultLevelAtlas().findRegion("border_bottom2"));
                                    o.setPosition(xpos, ypos + 70.0f -10 );
                                    addActor(o);
                                }
                                if(h && a) {
                                    Actor o = new TextureImage(Assets.getDefaultLevelAtlas().findRegion("border_right2"));
                                    o.setPosition(xpos - 0, ypos + 35.0f );
                                    addActor(o);
                                }
                            }

                            if(b && d) {
                                Actor o = new TextureImage(Assets.getDefaultLevelAtlas().findRegion("corner4"));
                                o.setPosition(xpos + 35.0f + 0, ypos + 35.0f + 0);
                                addActor(o);
                            }else {
                                if(b && c) {
                                    Actor o = new TextureImage(Assets.getDefaultLevelAtlas().findRegion("border_bottom2"));
                                    o.setPosition(xpos + 35.0f, ypos + 70.0f -10);
                                    addActor(o);
                                }
                                if(c && d) {
                                    Actor o = new TextureImage(Assets.getDefaultLevelAtlas().findRegion("border_left2"));
                                    o.setPosition(xpos + 70.0f -10, ypos + 70/2.0f);
                                    addActor(o);
                                }
                            }

                            if(d && f) {
                                Actor o = new TextureImage(Assets.getDefaultLevelAtlas().findRegion("corner1"));
                                o.setPosition(xpos + 35.0f + 0, ypos - 0);
                                addActor(o);
                            }else {
                                if(d && e) {
                                    Actor o = new TextureImage(Assets.getDefaultLevelAtlas().findRegion("border_left2"));
                                    o.setPosition(xpos + 70.0f -10, ypos);
                                    addActor(o);
                                }
                                if(e && f) {
                                    Actor o = new TextureImage(Assets.getDefaultLevelAtlas().findRegion("border_top2"));
                                    o.setPosition(xpos + 35.0f, ypos - 0);
                                    addActor(o);
                                }
                            }

                            if(f && h) {
                                Actor o = new TextureImage(Assets.getDefaultLevelAtlas().findRegion("corner2"));
                                o.setPosition(xpos - 0, ypos - 0);
                                addActor(o);
                            }else {
                                if(f && g) {
                                    Actor o = new TextureImage(Assets.getDefaultLevelAtlas().findRegion("border_top2"));
                                    o.setPosition(xpos, ypos - 0);
                                    addActor(o);
                                }
                                if(g && h) {
                                    Actor o = new TextureImage(Assets.getDefaultLevelAtlas().findRegion("border_right2"));
                                    o.setPosition(xpos - 0, ypos );
                                    addActor(o);
                                }
                            }
                        }
                    }
            }
        }
    }

    private void handleStretch (int x, int y){
         Tile tile = board.getTile(x,y);
        if(tile.obstacle == Tile.ObstacleType.Stretch) {
            // The flag is cleared first, so a queued stretch cell is rewarded only once however
            // often this runs.
            if (tile.queued) {
                tile.queued = false;
                updateBlockerSprite(x,y);
                if (boardListener != null) {
                    soundPlayer.getEffect(AudioManager.EffectType.StretchGoldCell);
                    boardListener.onStretchGold();
                }
                // Goals are checked even with no listener, but only a listener is told about them.
                if(board.checkGoals(true))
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
        Cell move_to = group.get(center);

        Tile tile = board.getTile(move_to.x, move_to.y);
        // Variants 4 and 5 get the boom sound, 2 and 3 the thunder sound, and all others the
        // generic one.
        if( tile != null && (tile.variant == 4 || tile.variant == 5)) {
            soundPlayer.getEffect(AudioManager.EffectType.CreateBoomFruit);
        }else
          if( tile != null && (tile.variant == 2 || tile.variant == 3)){
              soundPlayer.getEffect(AudioManager.EffectType.CreateThunderFruit);
          }else{
              soundPlayer.getEffect(AudioManager.EffectType.MakeSpecial);
          }


        int maxDist = 0;
        for (int i = 0; i < group.size(); i++) {
            if(i == center) continue;
            Cell sprite = group.get(i);

                // Each non-centre cell gets a separate copy on the effect layer that slides to the
                // centre, so the real cell can be processed at once below.
                final TileView sp = new TileView(board.getTile(sprite.x, sprite.y), false);
                sp.setPosition(sprite.x* 70.0f, (board.height-1-sprite.y)* 70.0f);
                effectLayer2.addActor(sp);
                float xr = 0;
                float yr = 0;
                int dist = 0;
                // The group must lie in the centre's row or column, because only the axis that
                // differs is animated. The y offset is negated because screen rows run opposite to
                // board rows.
                if (sprite.x != move_to.x) {
                    xr = (move_to.x  - sprite.x) *  70.0f;
                    dist = Math.abs((move_to.x - sprite.x));
                } else {
                    yr = -((move_to.y - (sprite.y))) *  70.0f;
                    dist = Math.abs(move_to.y - (sprite.y));
                }
                if (maxDist < dist) maxDist = dist;
                MoveByAction mi = Actions.moveBy(xr, yr, dist * 0.15f, Interpolation.linear);
                // The second branch waits one cell's travel time less than the move. For dist 3
                // the move takes 0.45 and the wait 0.30.
                dist--;
                sp.addAction(
                        Actions.parallel(
                                mi,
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

        Actor av = getSprite(move_to.x, move_to.y, true);
        if(av != null) {
            av = (TileView) av;
            effectLayer2.addActor(av);

            final Tile t = board.getTile(move_to.x, move_to.y);
            t.merging = true;
            // The centre's effect starts after maxDist * 0.08, e.g. 0.24 for a reach of 3, before
            // the farthest copy arrives.
            av.addAction(Actions.sequence(
                    Actions.delay(maxDist * 0.08f),
                    Actions.run(new ArrivalEffect(this,
                                    (TileView)av,
                                    t,
                                    move_to
                            )
                    )));
        }
        // Every group cell is processed now, the centre included. The last flag is false only for
        // the centre.
        for (int i = 0; i < group.size(); i++) {
            processCell(group.get(i).x, group.get(i).y,false, true, 0,false, i != center);
        }
    }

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
                Tile.TileType tt = Tile.TileType.Type1;
                if(!board.getTile(x,y).isEmpty())
                    tt = board.getTile(x,y).getType();
                {
                    placeThunderEffect(x,y, board.getTile(x,y).getType());
                }
                break;
            case ThunderV:
                placeRocketEffect(x, y, board.getTile(x, y).getType());
                    break;

            case Special:
                soundPlayer.getEffect(AudioManager.EffectType.ColorPop);
                CellList group = new CellList();
                // Collects every visible tile of the same type that is not already in matches. The
                // activated cell itself is included unless matches holds it.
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
                    // A second Power while boosted adds maxLives to the remaining time instead of
                    // resetting it. Either way the multiplier becomes 2.
                    if(multiplier > 1){
                        boostTimer += (double) GameConfig.maxLives;
                    }else{
                        boostTimer = (double) GameConfig.maxLives;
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

    private void highlightMatches() {
        // Hints are shown only in Wait; otherwise the delay timer restarts from zero.
        if(Gdx.input.isTouched() || state != BoardState.Wait){
            delayTimer = 0;
            return;
        }

        CellList hints = board.findHint(false);
        if (!hints.isEmpty()) {
            matchedCells = hints;
            for (int i = 0; i < matchedCells.size(); i++) {
                // Only the first two hint cells bounce.
                if(i > 1) break;
                Actor av = getSprite(matchedCells.get(i).x,matchedCells.get(i).y, true);
                if(av instanceof TileView){
                    av.addAction( UiFactory.createBounceAction(0.4f,3));
                }
            }
        }
    }

    private boolean collectCoins() {
        // Runs only while at least one of the two collect counters is nonzero.
        if(!(board.progress.collectPower == 0 && board.progress.collectPower2 == 0)) {
            int i, k = board.routes.size();
            for(i = 0; i < k; i++) {
                ArrayList<Cell> path = board.routes.get(i);
                // Only the last cell of each route is checked, so every route must hold at least
                // one cell.
                int x = path.get(path.size()-1).x;
                int y = path.get(path.size()-1).y;

                if (board.getTile(x, y).isPower()) {
                    if (boardListener != null) {
                        // The type is read before collectAt, so the callback choice reflects the
                        // tile as it was.
                        Tile.TileType type = board.getTile(x, y).getType();
                        board.collectAt(x, y);
                        Actor av = getSprite(x, y, true);
                        if (av != null) {
                            if (type == Tile.TileType.Power)
                                boardListener.onPowerCollected(av);
                            else
                                boardListener.onCoinCollected(av);

                            soundPlayer.getEffect(AudioManager.EffectType.GetCoin);
                        }
                        // The sprite is handed to the listener, so the grid drops its reference to
                        // it.
                        fruits[x][y] = null;
                        if (board.checkGoals(true))
                            if (boardListener != null) {
                                boardListener.onGoalsReached();
                            }
                    }
                    // At most one tile is collected per call, and true reports that one was found.
                    return true;
                }
            }
        }
        return false;
    }

    private boolean pulseSpecialCells() {
        boolean showpulse = false;
        int j = 0;
        for (int i = board.viewX, it = i + board.viewSize; i < it; ++i) {
            for (int u = board.viewY, k = u + board.viewSize; u < k; u++) {
                final Tile tile = board.getTile(i,u);
                // Qualifying cells are uncovered ordinary tiles that are either icon_special or
                // have a variant above 1.
                if(Tile.isOrdinary(tile.getType()) && !tile.covered && 
                        (tile.isType(Tile.TileType.icon_special) || tile.variant > 1) ){
                    showpulse = true;
                    Actor av = fruits[i][u];
                    if(av != null)
                    {
                        final int cellX = i, cellY = u;
                      // Each pulse is delayed by 0.2 per earlier qualifying cell, e.g. 0, 0.2 and
                      // 0.4. The count j also includes cells without a sprite, which leaves a gap.
                      av.addAction(Actions.sequence(Actions.delay(j*0.2f),Actions.run(new Runnable() {
                          @Override
                          public void run() {
                                // Rechecked at run time because an earlier pulse may have emptied
                                // this cell.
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
        // True when any cell qualified, even if none had a sprite.
        return showpulse;
    }
}
