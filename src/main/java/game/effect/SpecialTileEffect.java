/*
 * Plays the special tile's blast: a pulsing light and spinning icon on the special cell, plus one
 * beam and one pulsing glow for each cell in the destroy list. Cell indexes become pixel centres,
 * with rows flipped so row 0 sits at the top of a board of board.height rows. The light's action
 * chain sets the timing. When that chain ends it calls onFinish, if given, and removes the whole
 * group, which also stops the beams and the endless glow and icon loops.
 */
package game.effect;

import app.board.AnimationActor;
import app.board.SpriteImage;

import app.game.assets.Assets;

import app.game.level.Board;
import app.game.level.BoardEvents;
import app.game.level.Cell;
import app.game.level.CellList;

import com.badlogic.gdx.scenes.scene2d.Group;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import com.badlogic.gdx.utils.Align;

public class SpecialTileEffect extends Group {

    public SpecialTileEffect(Cell special, CellList cellsToDestroy, Board board, final BoardEvents.BoardCallback onFinish) {

        // Centre of the cell on a 70-unit grid: x 2 gives 2.5 * 70 = 175, and with height 9, y 0
        // gives 8.5 * 70 = 595.
        float specialCellX = (special.x + 0.5f) * 70f;
        float specialCellY = (board.height -1 - special.y + 0.5f) * 70f;
        SpriteImage light = new SpriteImage( Assets.getMainIconEffectAtlas().findRegion("light_special") );
        light.setPosition( specialCellX - (light.getWidth()/2), specialCellY - (light.getHeight()/2) );
        light.setOrigin(Align.center);
        light.setScale(1.1f);
        light.setColor(1,1,1,0.7f);
        // Four pulses of 0.3 s each (1.2 s), then full opacity, then a 0.25 s growth to 7x that
        // fades to 0.4 in its last 0.1 s. Finish fires about 1.45 s after start.
        light.addAction( Actions.sequence(

                Actions.repeat(4, Actions.sequence(Actions.scaleBy(0.15f, 0.15f, 0.15f), Actions.scaleBy(-0.15f, -0.15f, 0.15f))),
                Actions.alpha( 1f ),
                Actions.parallel(
                        Actions.scaleTo(7f, 7f, 0.25f),
                        Actions.sequence(Actions.delay(0.15f), Actions.alpha(0.4f,0.1f))
                ),
                Actions.run( new Runnable(){
                    @Override
                    public void run() {

                        if(onFinish != null){
                            onFinish.onComplete();
                        }

                        remove();// destroy this group
                    }
                })

        ));

        addActor(light);
        SpriteImage icon = new SpriteImage( Assets.getMainIconAtlas().findRegion("icon_special") );
        icon.setPosition( specialCellX - (icon.getWidth()/2), specialCellY - (icon.getHeight()/2) );
        icon.setOrigin(47,53);
        icon.setScale(1.15f);
        icon.addAction( Actions.forever( Actions.rotateBy(-360, 0.7f) ) );
        addActor(icon);


        for(int i =0; i< cellsToDestroy.size(); i++){

            Cell cell = cellsToDestroy.get(i);

            float cellX = (cell.x + 0.5f) * 70f ;
            float cellY = (board.height -1 - cell.y + 0.5f) * 70f;

            float dx = cellX - specialCellX;
            float dy = cellY - specialCellY;
            // Subtracting 90 degrees makes the beam's unrotated direction, straight up from its
            // bottom-centre origin, count as 0. Example: a target directly right has dx 70 and dy
            // 0, so atan2 gives 0, and -90 becomes 270, which turns the beam to point right.
            float degrees = (float) Math.toDegrees(Math.atan2(dy, dx) - Math.PI / 2);

            if(degrees < 0){
                degrees += 360;
            }

            float length = (float) Math.sqrt(dx * dx + dy * dy);

            AnimationActor thunder = new AnimationActor( Assets.getMainIconEffectAtlas().createSprites("thunder_special"), 0.05f );
            // The beam reaches the target centre plus a third of the 70-unit cell.
            thunder.setSize(thunder.getWidth(), length + (70f / 3) );
            thunder.setOrigin(thunder.getWidth()/2 ,0);
            thunder.setPosition( specialCellX - thunder.getWidth()/2, specialCellY  );
            thunder.setRotation(degrees);
            // Index 0 draws the beams beneath the light and icon added earlier.
            addActorAt(0, thunder);


            SpriteImage light2 = new SpriteImage( Assets.getMainIconEffectAtlas().findRegion("light2_special") );
            light2.setPosition( cellX - (light2.getWidth()/2), cellY - (light2.getHeight()/2) );
            light2.setOrigin(Align.center);
            light2.setColor(1,1,1,0.9f);
            // Runs forever, and only the group's removal ends it.
            light2.addAction(
                    Actions.sequence(
                            Actions.forever(
                                    Actions.sequence(Actions.scaleBy(0.2f, 0.2f, 0.1f), Actions.scaleBy(-0.2f, -0.2f, 0.1f))
                            )
                    )
            );

            addActor(light2);
        }

    }

}
