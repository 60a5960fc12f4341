/*
 * Clears a two-column band: the origin column out to both view edges plus the column to its right,
 * one row per 0.08-second step. The constructor lists origin-column rows in up and down lists and
 * queues two parallel sequences whose steps handle that row in both columns. When both end, it
 * runs the callback from setOnFinish, if any, then removes itself. getSpreadCells rebuilds the
 * right-hand cells from those lists using the stored board.
 */
package game.effect;

import app.game.level.Board;
import app.game.level.BoardEvents.BoardCallback;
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

/**
 * Works like VerticalThunderEffect, but each row step also clears column origin.x + 1 while that
 * column is inside the view.
 */
public class VerticalThunderSpread extends Group {

    private Cell origin;
    private CellList upCells;
    private CellList downCells;
    private CellHandler handler;
    private double elapsedTime;

    /**
     * Needed after construction for the column bound in getSpreadCells.
     */
    private Board board;
    private BoardCallback onFinish;

    public VerticalThunderSpread(final int cellX, final int cellY, TileType tileType, final Board board, CellHandler onDestroyHandlerCall){

        setTouchable( Touchable.disabled );

        this.board = board;

        this.handler = onDestroyHandlerCall;

        elapsedTime = 0.0;

        origin = new Cell(cellX, cellY );

        upCells = new CellList();
        ParallelAction upSequence = new SequenceAction( );

        for(int i=origin.y; i >=board.viewY; --i){
            upCells.add( new Cell(origin.x, i) );
            final int row = i;
            upSequence.addAction( Actions.run( new Runnable() {
                @Override
                public void run() {
                    handler.handleCell(origin.x, row );
                    // origin.x+1 must stay below viewX + viewSize, the exclusive end of the view
                    // columns. On the last view column only the origin column is handled.
                    if( origin.x+1 < board.viewX + board.viewSize){
                        handler.handleCell(origin.x+1, row );
                    }
                }
            }) );
            upSequence.addAction( Actions.delay(0.08f) );
        }


        downCells = new CellList();
        ParallelAction downSequence = new SequenceAction( );
        for(int i=origin.y; i < board.viewY + board.viewSize; ++i){
            downCells.add( new Cell(origin.x, i) );
            final int row = i;
            downSequence.addAction( Actions.run( new Runnable() {
                @Override
                public void run() {
                    handler.handleCell(origin.x, row );
                    if( origin.x+1 < board.viewX + board.viewSize){
                        handler.handleCell(origin.x+1, row );
                    }
                }
            }) );
            downSequence.addAction( Actions.delay(0.08f) );
        }

        // The cell right of the origin is handled right away during construction. Both sequences
        // then handle it again, since each starts at origin.y.
        if(origin.x+1 < board.viewX + board.viewSize){
            handler.handleCell(origin.x+1, origin.y);
        }



        addAction(

            Actions.sequence(
                    Actions.parallel(
                            upSequence,
                            downSequence
                    ),
                    Actions.run( new Runnable(){
                        @Override
                        public void run() {

                            // The field is read only here, at the end, so setOnFinish takes effect
                            // any time before the sequences finish.
                            if(onFinish != null){
                                onFinish.onComplete();
                            }

                            remove();
                        }
                    })
            )
        );
    }



    public CellGroup getSpreadCells(){

        CellGroup allCells = new CellGroup();

        allCells.add(upCells);
        allCells.add(downCells);

        // count is fixed at 2 before copies are appended, so the copies are never themselves
        // shifted. The result holds four lists: up, down, up one column right, down one column
        // right. Both copies are empty when origin.x is the last view column.
        int count = allCells.size();
        for(int i=0; i<count; i++){

            CellList copy = new CellList();

            CellList cellColumn = allCells.get(i);

            for(Cell cell : cellColumn) {

                if (cell.x + 1 < board.viewX + board.viewSize) {
                    Cell spreadNew = new Cell(cell.x + 1, cell.y);
                    copy.add( spreadNew );
                }

            }

            allCells.add(copy);
        }

        return allCells;
    }

    /**
     * Replaces any earlier callback, and null turns it off.
     */
    public void setOnFinish(BoardCallback onFinish) {
        this.onFinish = onFinish;
    }
}
