/*
 * Shows one of three ant Spine animations on a 70 x 70 tile and switches between them by the
 * tile's phase. The constructor builds all three ants, then updateAnts picks the one for
 * tile.phase. moveAnt fades that ant in while fading out and detaching whichever of the others is
 * attached, so updateAnts can be called again whenever the phase changes.
 */
package app.board;

import app.game.assets.Assets;
import app.game.assets.GameConfig;
import app.game.level.Tile;
import app.spine.SpineEffect;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class AntGroup extends Group {	

	SpineEffect 				firstAnt;
	SpineEffect 				secondAnt;
	SpineEffect					thirdAnt;

	public AntGroup(Tile tile) {
		initAnts(tile);
	}

	private void initAnts(Tile tile) {

		firstAnt = new SpineEffect("ant3", Assets.loadAtlas("spine/ant.atlas"), 0.067f);			
		firstAnt.setTimeScale(GameConfig.spineTimeScale);
		// (70 - width) / 2 centres the ant across the 70-wide group; a 40-wide ant lands at x =
		// 15.
		firstAnt.setPosition( (70 - firstAnt.getWidth())/2, 4 );
		
		secondAnt = new SpineEffect("ant2", Assets.loadAtlas("spine/ant.atlas"), 0.067f);			
		secondAnt.setPosition( (70 - firstAnt.getWidth())/2, 4 );
		
		thirdAnt = new SpineEffect("ant1", Assets.loadAtlas("spine/ant.atlas"), 0.067f);			
		thirdAnt.setTimeScale(GameConfig.spineTimeScale);
		thirdAnt.setPosition( (70 - firstAnt.getWidth())/2-5, 6 );

		// No ant has a parent yet, so this first call only fades in the ant for the current phase,
		// starting from alpha 0.
		updateAnts(tile);

		this.setSize(70, 70);
	}

	/**
	 * The parameters shadow the fields, so the call order decides which ant is brought in. The
	 * first argument is faded in; the other two fade over 0.4 and are then passed to remove.
	 */
	private void moveAnt(SpineEffect firstAnt, SpineEffect secondAnt, SpineEffect thirdAnt)
	{
		if( secondAnt.hasParent() )
		{
			secondAnt.addAction( Actions.sequence( Actions.alpha(0, 0.4f), Actions.run(new Runnable() {public void run() { secondAnt.remove(); }}) ));
		}

		if( thirdAnt.hasParent() )
		{
			thirdAnt.addAction( Actions.sequence( Actions.alpha(0, 0.4f), Actions.run(new Runnable() {public void run() { thirdAnt.remove(); }}) ));
		}			

		if( !firstAnt.hasParent() )
		{
			firstAnt.setColor(1, 1, 1, 0);
			addActor(firstAnt);			
			firstAnt.addAction( Actions.alpha(1, 0.4f));
		}

	}

	public Actor getFirstAnt() {
		return firstAnt;
	}

	public void updateAnts(Tile tile) {

		// A phase other than 0, 1 or 2 leaves the attached ants as they are.
		if( tile.phase == 0 )
		{
			moveAnt(firstAnt, secondAnt, thirdAnt);
		}
		else if( tile.phase == 1)
		{
			moveAnt(secondAnt, firstAnt, thirdAnt);
			
		}
		else if( tile.phase == 2)
		{
			moveAnt(thirdAnt, secondAnt, firstAnt);
		}
	}
}
