package game.effect;

import app.board.SpriteImage;

import app.game.assets.Assets;

import app.game.level.Board;
import app.game.level.BoardEvents;
import app.game.level.Cell;
import app.game.level.CellList;

import b4.j_2;

import c4.b0_2;

public class SpecialTileEffect extends j_2 {

    /**
     * Builds the effect around one special cell and adds one bolt and one light per entry in
     * cellsToDestroy. An empty list leaves only the centre light and icon. onFinish may be null.
     */
    public SpecialTileEffect(Cell special, CellList cellsToDestroy, Board board, final BoardEvents.BoardCallback onFinish) {

        // Cell centre on a 70-unit grid: column 2 gives (2 + 0.5) * 70 = 175.
        float specialCellX = (special.col + 0.5f) * 70f;
        // Rows are flipped so that row 0 lands highest. With height 9, row 0 gives (8 + 0.5) * 70
        // = 595 and row 8 gives 35.
        float specialCellY = (board.height -1 - special.row + 0.5f) * 70f;
        SpriteImage light = new SpriteImage( Assets.getMainIconEffectAtlas().l("light_special") );
        light.s0( specialCellX - (light.L()/2), specialCellY - (light.A()/2) );
        light.q0(1);
        light.v0(1.1f);
        light.m0(1,1,1,0.7f);
        light.l( b0_2.H(

                b0_2.s(4, b0_2.F(b0_2.y(0.15f, 0.15f, 0.15f), b0_2.y(-0.15f, -0.15f, 0.15f))),
                b0_2.b( 1f ),
                b0_2.p(
                        b0_2.B(7f, 7f, 0.25f),
                        b0_2.F(b0_2.e(0.15f), b0_2.c(0.4f,0.1f))
                ),
                b0_2.x( new Runnable(){
                    @Override
                    public void run() {

                        // onFinish is optional, so a null callback is skipped.
                        if(onFinish != null){
                            onFinish.call();
                        }

                        d0();// destroy this group
                    }
                })

        ));

        M0(light);
        SpriteImage icon = new SpriteImage( Assets.getMainIconAtlas().l("icon_special") );
        icon.s0( specialCellX - (icon.L()/2), specialCellY - (icon.A()/2) );
        icon.p0(47,53);
        icon.v0(1.15f);
        icon.l( b0_2.i( b0_2.t(-360, 0.7f) ) );
        M0(icon);


        for(int i =0; i< cellsToDestroy.size(); i++){

            Cell cell = cellsToDestroy.get(i);

            float cellX = (cell.col + 0.5f) * 70f ;
            float cellY = (board.height -1 - cell.row + 0.5f) * 70f;

            float justX = cellX - specialCellX;
            float justY = cellY - specialCellY;
            // Subtracting 90 degrees measures the angle from straight up. A target directly above
            // gives 0; one directly to the right gives -90, which becomes 270 below.
            float degrees = (float) Math.toDegrees(Math.atan2(justY, justX) - Math.PI / 2);

            // Keeps the angle in the range 0 to 360.
            if(degrees < 0){
                degrees += 360;
            }

            // Distance between the two centres. The bolt gets 70f / 3 extra, so for a target two
            // cells to the right it is 140 + 23.3.
            float length = (float) Math.sqrt(justX * justX + justY * justY);

            AnimatedActor thunder = new AnimatedActor( Assets.getMainIconEffectAtlas().k("thunder_special"), 0.05f );
            thunder.x0(thunder.L(), length + (70f / 3) );
            thunder.p0(thunder.L()/2 ,0);
            thunder.s0( specialCellX - thunder.L()/2, specialCellY  );
            thunder.u0(degrees);
            O0(0, thunder);


            SpriteImage light2 = new SpriteImage( Assets.getMainIconEffectAtlas().l("light2_special") );
            light2.s0( cellX - (light2.L()/2), cellY - (light2.A()/2) );
            light2.q0(1);
            light2.m0(1,1,1,0.9f);
            light2.l(
                    b0_2.E(
                            b0_2.i(
                                    b0_2.F(b0_2.y(0.2f, 0.2f, 0.1f), b0_2.y(-0.2f, -0.2f, 0.1f))
                            )
                    )
            );

            M0(light2);
        }

    }

}
