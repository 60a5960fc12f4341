/*
 * Clears one board row outward from a given cell as timed animation steps, and builds a separate
 * thunder sprite group for display. The constructor records each column on both sides in two lists
 * and queues two step sequences that call the cell handler once per column, 0.08 seconds apart.
 * Both sequences run side by side, and the group removes itself when the longer one ends. getCells
 * hands back those lists, left side first.
 */
package game.effect;

import app.board.AnimationActor;
import app.game.assets.Assets;

import app.game.level.Board;
import app.game.level.BoardEvents.BoardCallback;
import app.game.level.BoardEvents.CellHandler;
import app.game.level.Cell;
import app.game.level.CellGroup;
import app.game.level.CellList;
import app.game.level.Tile;
import app.game.level.Tile.TileType;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;

public class HorizontalThunderEffect extends Group {

    private Cell origin;
    private CellList leftCells;
    private CellList rightCells;
    private CellHandler handler;
    private double elapsedTime;

    public HorizontalThunderEffect(final int cellX, final int cellY, TileType tileType, final Board board, CellHandler onDestroyHandlerCall){

        setTouchable( Touchable.disabled );

        this.handler = onDestroyHandlerCall;

        elapsedTime = 0.0;

        origin = new Cell(cellX, cellY );

        this.leftCells = new CellList();
        // SequenceAction extends ParallelAction in libGDX, so this runs its steps one after
        // another despite the declared type. A column d steps from the origin is handled about d *
        // 0.08 seconds after start.
        ParallelAction leftSequence = new SequenceAction( );

        // Walks left from the origin column to board.viewX inclusive. If origin.x is already
        // left of viewX, leftCells stays empty.
        for(int i=origin.x; i >=board.viewX; --i){
            leftCells.add( new Cell(i, origin.y) );
            // A final copy, so each Runnable keeps its own column rather than the loop counter.
            final int col = i;
            leftSequence.addAction( Actions.run( new Runnable() {
                @Override
                public void run() {
                    handler.handleCell(col, origin.y );
                }
            }) );
            leftSequence.addAction( Actions.delay(0.08f) );
        }

        ParallelAction rightSequence = new SequenceAction( );
        this.rightCells = new CellList();
        // Walks right up to viewX + viewSize, exclusive. Both sequences start at origin.x, so
        // the origin is handled twice and appears in both lists.
        for(int i=origin.x; i < board.viewX + board.viewSize; ++i){
            rightCells.add( new Cell(i, origin.y) );
            final int col = i;
            rightSequence.addAction( Actions.run( new Runnable() {
                @Override
                public void run() {
                    handler.handleCell(col, origin.y );
                }
            }) );
            rightSequence.addAction( Actions.delay(0.08f) );
        }


        // The group has no actors, so a stage must drive its act calls. Example: viewX 0, viewSize
        // 8, origin.x 3 gives left columns 3,2,1,0 (0.32 s) and right columns 3 to 7 (0.40 s), so
        // removal comes after 0.40 s.
        addAction(

                Actions.sequence(


                        Actions.parallel(
                                leftSequence,
                                rightSequence
                        ),
                        Actions.run( new Runnable(){
                            @Override
                            public void run() {
                                remove();
                            }
                        })
                )
        );
    }



    public CellGroup getCells(){

        // The lists go in as they are, left then right, each ordered outward from the origin.
        CellGroup allCells = new CellGroup();

        allCells.add(leftCells);
        allCells.add(rightCells);

        return allCells;
    }



    public static Group createThunderEffect(TileType tileType, float x, float y, boolean horizontal){

        final Group group = new Group();
        group.setPosition(x,y);

        // Tiles that are not ordinary, and the special icon, take Type1's name, so the sprite name
        // "thunder_" + type is built from Type1 for them.
        TileType explodingTile = tileType;
        if(Tile.isOrdinary(tileType) == false || tileType == TileType.icon_special){
            explodingTile = TileType.Type1;
        }

        AnimationActor thunder = new AnimationActor( Assets.getMainIconEffectAtlas().createSprites("thunder_" + explodingTile), 0.05f, 1 );

        // x0 is minus getWidth(), so the actor sits left of the group position by getWidth().
        float x0 = -thunder.getWidth();
        // Half the height downward centres the sprite vertically on y.
        float y0 = - thunder.getHeight()/2.0f;

        thunder.setPosition(x0, y0 );

        thunder.setDurations(0.2f, 0.15f);


        // The group removes itself when the animation ends, so the caller need not track it.
        thunder.setOnFinish( new BoardCallback() {
            @Override
            public void onComplete() {
                group.remove(); // destroy the group
            }
        }  );


        group.addActor(thunder);

        return group;
    }


}
