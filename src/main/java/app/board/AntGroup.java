package app.board;

import app.game.assets.Assets;
import app.game.assets.GameConfig;
import app.game.level.Tile;
import app.spine.SpineEffect;
import b4.f_2;
import b4.j_2;
import c4.b0_2;

public class AntGroup extends j_2 {	

	SpineEffect 				firstAnt;
	SpineEffect 				secondAnt;
	SpineEffect					thirdAnt;

	public AntGroup(Tile tile) {
		initAnts(tile);
	}

	private void initAnts(Tile tile) {

		firstAnt = new SpineEffect("ant3", Assets.loadAtlas("spine/ant.atlas"), 0.067f);			
		firstAnt.M0(GameConfig.fadeDuration);
		firstAnt.s0( (70 - firstAnt.L())/2, 4 );
		
		secondAnt = new SpineEffect("ant2", Assets.loadAtlas("spine/ant.atlas"), 0.067f);			
		secondAnt.s0( (70 - firstAnt.L())/2, 4 );
		
		thirdAnt = new SpineEffect("ant1", Assets.loadAtlas("spine/ant.atlas"), 0.067f);			
		thirdAnt.M0(GameConfig.fadeDuration);
		thirdAnt.s0( (70 - firstAnt.L())/2-5, 6 );

		updateAnts(tile);

		this.x0(70, 70);
	}

	/**
	 * The parameters shadow the fields, so the call order decides which ant is brought in. The
	 * first argument is faded in; the other two fade over 0.4 and are then passed to d0.
	 */
	private void moveAnt(SpineEffect firstAnt, SpineEffect secondAnt, SpineEffect thirdAnt)
	{
		if( secondAnt.R() )
		{
			secondAnt.l( b0_2.F( b0_2.c(0, 0.4f), b0_2.x(new Runnable() {public void run() { secondAnt.d0(); }}) ));
		}

		if( thirdAnt.R() )
		{
			thirdAnt.l( b0_2.F( b0_2.c(0, 0.4f), b0_2.x(new Runnable() {public void run() { thirdAnt.d0(); }}) ));
		}			

		if( !firstAnt.R() )
		{
			firstAnt.m0(1, 1, 1, 0);
			M0(firstAnt);			
			firstAnt.l( b0_2.c(1, 0.4f));
		}

	}

	public f_2 getFirstAnt() {
		return firstAnt;
	}

	/**
	 * Only phases 0, 1 and 2 change the ants; any other phase leaves them as they are.
	 */
	public void updateAnts(Tile tile) {

		if( tile.phase == 0 )
		{
			moveAnt(firstAnt, secondAnt, thirdAnt);
		}
		else if( tile.phase == 1)
		{
			// Here secondAnt is the one brought in, and firstAnt is among those faded out.
			moveAnt(secondAnt, firstAnt, thirdAnt);
			
		}
		else if( tile.phase == 2)
		{
			moveAnt(thirdAnt, secondAnt, firstAnt);
		}
	}
}
