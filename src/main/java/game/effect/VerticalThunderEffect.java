package game.effect;

import app.game.level.Board;
import app.game.level.BoardEvents.CellHandler;
import app.game.level.Cell;
import app.game.level.CellGroup;
import app.game.level.CellList;
import app.game.level.Tile.TileType;

import b4.j_2;
import b4.r_2;

import c4.b0_2;
import c4.o0_2;
import c4.z0_2;

/**
 * Clears a column from the origin toward viewY and toward viewY + viewSize, with one handler step
 * per row.
 */
public class VerticalThunderEffect extends j_2 {

    private Cell origin;
    private CellList upCells;
    private CellList downCells;
    private CellHandler handler;
    private double elapsedTime;

    public VerticalThunderEffect(final int cellX, final int cellY, TileType tileType, final Board board, CellHandler onDestroyHandlerCall){

        z0( r_2.disabled );

        final int visibleSize = board.height;
        this.handler = onDestroyHandlerCall;

        elapsedTime = 0.0;

        origin = new Cell(cellX, cellY );

        upCells = new CellList();
        o0_2 upSequence = new z0_2( );

        // Walks to viewY inclusive. The origin row is in both sequences, so it is handled twice.
        for(int i=origin.row; i >=board.viewY; --i){
            upCells.add( new Cell(origin.col, i) );
            // Copies the loop counter so each Runnable keeps its own row.
            final int row = i;
            upSequence.h( b0_2.x( new Runnable() {
                @Override
                public void run() {
                    handler.handleCell(origin.col, row );
                }
            }) );
            upSequence.h( b0_2.e(0.08f) );
        }


        downCells = new CellList();
        o0_2 downSequence = new z0_2( );
        // The upper bound is viewY + viewSize, exclusive. It uses viewSize, not board.height.
        for(int i=origin.row; i < board.viewY + board.viewSize; ++i){
            downCells.add( new Cell(origin.col, i) );
            final int row = i;
            downSequence.h( b0_2.x( new Runnable() {
                @Override
                public void run() {
                    handler.handleCell(origin.col, row );
                }
            }) );
            downSequence.h( b0_2.e(0.08f) );
        }

        l(

                b0_2.F(


                        b0_2.p(
                                upSequence,
                                downSequence
                        ),
                        b0_2.x( new Runnable(){
                            @Override
                            public void run() {
                                d0();
                            }
                        })
                )
        );
    }



    /**
     * Holds the up list, then the down list, with the origin cell in each.
     */
    public CellGroup getCells(){

        CellGroup allCells = new CellGroup();

        allCells.add(upCells);
        allCells.add(downCells);

        return allCells;
    }

}
