package game.effect;

import app.game.assets.Assets;

import app.game.level.Board;
import app.game.level.BoardEvents.BoardCallback;
import app.game.level.BoardEvents.CellHandler;
import app.game.level.Cell;
import app.game.level.CellGroup;
import app.game.level.CellList;
import app.game.level.Tile;
import app.game.level.Tile.TileType;

import b4.j_2;
import b4.r_2;

import c4.b0_2;
import c4.o0_2;
import c4.z0_2;

/**
 * Clears a row outward from the origin in both directions, with one handler step per column.
 */
public class HorizontalThunderEffect extends j_2 {

    private Cell origin;
    private CellList leftCells;
    private CellList rightCells;
    private CellHandler handler;
    private double elapsedTime;

    public HorizontalThunderEffect(final int cellX, final int cellY, TileType tileType, final Board board, CellHandler onDestroyHandlerCall){

        z0( r_2.disabled );

        final int visibleSize = board.viewSize;
        this.handler = onDestroyHandlerCall;

        elapsedTime = 0.0;

        origin = new Cell(cellX, cellY );

        this.leftCells = new CellList();
        o0_2 leftSequence = new z0_2( );

        // Walks left from the origin column to board.viewX inclusive. If origin.col is already
        // left of viewX, leftCells stays empty.
        for(int i=origin.col; i >=board.viewX; --i){
            leftCells.add( new Cell(i, origin.row) );
            // The loop counter can't be captured by the anonymous Runnable, so each step keeps its
            // own copy of the column.
            final int col = i;
            leftSequence.h( b0_2.x( new Runnable() {
                @Override
                public void run() {
                    handler.handleCell(col, origin.row );
                }
            }) );
            leftSequence.h( b0_2.e(0.08f) );
        }

        o0_2 rightSequence = new z0_2( );
        this.rightCells = new CellList();
        // Walks right up to viewX + viewSize, exclusive. Both sequences start at origin.col, so
        // the origin is handled twice and appears in both lists.
        for(int i=origin.col; i < board.viewX + board.viewSize; ++i){
            rightCells.add( new Cell(i, origin.row) );
            final int col = i;
            rightSequence.h( b0_2.x( new Runnable() {
                @Override
                public void run() {
                    handler.handleCell(col, origin.row );
                }
            }) );
            rightSequence.h( b0_2.e(0.08f) );
        }


        l(

                b0_2.F(


                        b0_2.p(
                                leftSequence,
                                rightSequence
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
     * Holds the left list, then the right list, with the origin cell in each.
     */
    public CellGroup getCells(){

        CellGroup allCells = new CellGroup();

        allCells.add(leftCells);
        allCells.add(rightCells);

        return allCells;
    }



    public static j_2 createThunderEffect(TileType tileType, float x, float y, boolean horizontal){

        final j_2 group = new j_2();
        group.s0(x,y);

        TileType explodingTile = tileType;
        // Non-ordinary types and icon_special use the Type1 bolt frames.
        if(Tile.isOrdinary(tileType) == false || tileType == TileType.icon_special){
            explodingTile = TileType.Type1;
        }

        AnimatedActor thunder = new AnimatedActor( Assets.getMainIconEffectAtlas().k("thunder_" + explodingTile), 0.05f, 1 );

        // x0 is minus L(), so the actor sits left of the group position by L().
        float x0 = -thunder.L();
        float y0 = - thunder.A()/2.0f;

        thunder.s0(x0, y0 );

        thunder.setDurations(0.2f, 0.15f);


        thunder.setOnFinish( new BoardCallback() {
            @Override
            public void call() {
                group.d0(); // destroy the group
            }
        }  );


        group.M0(thunder);

        return group;
    }


}
