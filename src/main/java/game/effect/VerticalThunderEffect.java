/*
 * Clears one board column outward from a given cell, one row every 0.08 seconds in each direction.
 * The constructor lists the rows from the origin down to viewY and from the origin to the view's
 * end. It queues one handler call per row in two sequences that run side by side, and removes the
 * group once the longer one finishes. getCells returns the two lists, decreasing-row list first.
 * The origin row sits in both lists and is handled by both sequences.
 */
package game.effect;

import app.game.level.Board;
import app.game.level.BoardEvents.CellHandler;
import app.game.level.Cell;
import app.game.level.CellGroup;
import app.game.level.CellList;
import app.game.level.Tile.TileType;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;

public class VerticalThunderEffect extends Group {

    private Cell origin;
    private CellList upCells;
    private CellList downCells;
    private CellHandler handler;
    private double elapsedTime;

    public VerticalThunderEffect(final int cellX, final int cellY, TileType tileType, final Board board, CellHandler onDestroyHandlerCall){

        setTouchable( Touchable.disabled );

        this.handler = onDestroyHandlerCall;

        elapsedTime = 0.0;

        origin = new Cell(cellX, cellY );

        upCells = new CellList();
        ParallelAction upSequence = new SequenceAction( );

        // Inclusive of viewY, and empty if origin.y is already below it.
        for(int i=origin.y; i >=board.viewY; --i){
            upCells.add( new Cell(origin.x, i) );
            final int row = i;
            upSequence.addAction( Actions.run( new Runnable() {
                @Override
                public void run() {
                    handler.handleCell(origin.x, row );
                }
            }) );
            upSequence.addAction( Actions.delay(0.08f) );
        }


        downCells = new CellList();
        ParallelAction downSequence = new SequenceAction( );
        // Exclusive end: with viewY 0 and viewSize 8, the last row handled is 7.
        for(int i=origin.y; i < board.viewY + board.viewSize; ++i){
            downCells.add( new Cell(origin.x, i) );
            final int row = i;
            downSequence.addAction( Actions.run( new Runnable() {
                @Override
                public void run() {
                    handler.handleCell(origin.x, row );
                }
            }) );
            downSequence.addAction( Actions.delay(0.08f) );
        }

        // The group holds no actors, so a stage must drive its act calls for these steps to run.
        addAction(

                Actions.sequence(


                        Actions.parallel(
                                upSequence,
                                downSequence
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

        CellGroup allCells = new CellGroup();

        allCells.add(upCells);
        allCells.add(downCells);

        return allCells;
    }

}
