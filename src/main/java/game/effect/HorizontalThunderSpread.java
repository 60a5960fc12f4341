/*
 * Clears a two-row band from a given cell: the origin row out to both view edges plus the row
 * below it, one column per 0.08-second step. It also builds a stretched thunder sprite group. The
 * constructor fills left and right lists with origin-row columns and queues two parallel sequences
 * whose steps call the handler for that column in both rows. When both sequences end, it runs an
 * optional finish callback and removes itself. getSpreadCells derives the second-row cells from
 * those lists on demand, using the stored board for the view bounds.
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
import app.game.level.Tile.TileType;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;

import com.badlogic.gdx.utils.Align;

/**
 * Works like HorizontalThunderEffect, but each column step also clears row origin.y + 1 while
 * that row is still inside the view.
 */
public class HorizontalThunderSpread extends Group {


    private Cell origin;
    private CellList leftCells;
    private CellList rightCells;
    private CellHandler handler;
    private double elapsedTime;

    /**
     * Kept so getSpreadCells can check the view bounds after construction.
     */
    private Board board;
    /**
     * Checked for null when the sequences end, and run just before the group removes itself.
     */
    private BoardCallback onFinish;

    public HorizontalThunderSpread(final int cellX, final int cellY, TileType tileType, final Board board, CellHandler onDestroyHandlerCall){

        setTouchable( Touchable.disabled );

        this.board = board;

        this.handler = onDestroyHandlerCall;

        elapsedTime = 0.0;

        origin = new Cell(cellX, cellY );

        this.leftCells = new CellList();
        ParallelAction leftSequence = new SequenceAction( );

        for(int i=origin.x; i >=board.viewX; --i){
            leftCells.add( new Cell(i, origin.y) );
            final int col = i;
            leftSequence.addAction( Actions.run( new Runnable() {
                @Override
                public void run() {
                    handler.handleCell(col, origin.y );
                    // origin.y+1 must stay below viewY + viewSize, the exclusive end of the view
                    // rows. On the last view row only the origin row is handled.
                    if( origin.y+1 < board.viewY + board.viewSize){
                        handler.handleCell(col, origin.y+1 );
                    }
                }
            }) );
            leftSequence.addAction( Actions.delay(0.08f) );
        }


        this.rightCells = new CellList();
        ParallelAction rightSequence = new SequenceAction( );
        for(int i=origin.x; i < board.viewX + board.viewSize; ++i){
            rightCells.add( new Cell(i, origin.y) );
            final int col = i;
            rightSequence.addAction( Actions.run( new Runnable() {
                @Override
                public void run() {
                    handler.handleCell(col, origin.y );
                    if( origin.y+1 < board.viewY + board.viewSize){
                        handler.handleCell(col, origin.y+1 );
                    }
                }
            }) );
            rightSequence.addAction( Actions.delay(0.08f) );
        }

        // The next-row cell under the origin is handled right away during construction. Both
        // sequences then handle it again, since each starts at origin.x.
        if(origin.y+1 < board.viewY + board.viewSize){
            handler.handleCell(origin.x, origin.y+1);
        }



        addAction(

                Actions.sequence(


                        Actions.parallel(
                                leftSequence,
                                rightSequence
                        ),
                        Actions.run( new Runnable(){
                            @Override
                            public void run() {

                                // Runs before remove(), so the group is still attached while the
                                // callback executes.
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

        allCells.add(leftCells);
        allCells.add(rightCells);

        // count is taken before the loop appends, so only the two original lists are shifted,
        // never the copies. The result holds four lists: left, right, left one row down, right one
        // row down. Example: origin (3,5) with view rows 0 to 7 gives copies with the same columns
        // at row 6. With origin.y at 7, the copies are empty but still added.
        int count = allCells.size();
        for(int i=0; i<count; i++){

            CellList copy = new CellList();

            CellList cellColumn = allCells.get(i);

            for(Cell cell : cellColumn) {

                if (cell.y + 1 < board.viewY + board.viewSize) {
                    Cell spreadNew = new Cell(cell.x, cell.y + 1);
                    copy.add( spreadNew );
                }

            }

            allCells.add(copy);
        }

        return allCells;
    }


    public static Group createThunderEffect(TileType tileType, float x, float y, boolean horizontal){

        final Group group = new Group();
        group.setPosition(x,y);

        // A 1x1 size with a centred origin gives the group a pivot at its position.
        group.setSize(1,1);
        group.setOrigin(Align.center);

        AnimationActor thunder = new AnimationActor( Assets.getMainIconEffectAtlas().createSprites("thunder_" + tileType), 0.05f, 1 );

        // Compared with HorizontalThunderEffect, the sprite sits 70 further right. With a width of
        // 200 it spans -130 to 70 around the group position.
        float x0 = -thunder.getWidth() + 70f;
        float y0 = - thunder.getHeight()/2.0f;

        thunder.setPosition(x0, y0 );

        float ox = thunder.getWidth();
        float oy = thunder.getHeight()/2.0f;

        // The origin sits at the right edge and vertical centre, so the (1,2) scale doubles the
        // height evenly about the row line and leaves the width unchanged.
        thunder.setOrigin(ox, oy);

        thunder.setScale(1,2);

        thunder.setDurations(0.3f, 0.15f);

        thunder.setOnFinish( new BoardCallback() {
            @Override
            public void onComplete() {
                // Removes the whole group, so the caller need not track it.
                group.remove(); // destroy the group
            }
        }  );


        group.addActor(thunder);

        return group;
    }


}
