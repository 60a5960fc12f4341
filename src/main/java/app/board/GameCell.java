package app.board;

import app.game.assets.Assets;
import app.game.level.Tile;
import b4.f_2;
import b4.j_2;
import game.effect.AnimatedActor;
import i3.s_2;

/**
 * Children carry the string tags CELL_TYPE_TAG or KEY_TAG so a later call can find and replace
 * them.
 */
public class GameCell extends j_2 {
 	
	public GameCell( Tile tile ) {

		if( tile.obstacle == Tile.ObstacleType.X2 )
		{
			i3.p_2.a_2 region = Assets.getMainIconAtlas().l("cell_x2");
			// A missing region skips the image, but the x2 effect is still added.
			if (region != null) {
				f_2 obs = new SpriteImage(region, 70, 70);
				obs.A0("CELL_TYPE_TAG");
				M0(obs);
			}

			addX2Effect();	
		}
		else {

			//base cell type
			showKey( tile );
			applyCellType( tile );
		}

		x0(70, 70);
	}

	/**
	 * Does not remove the existing tagged child. It returns that earlier child, or null, rather
	 * than the new actor, so repeated calls stack animations.
	 */
	private f_2 addAnimatedTag(String tag, String obstacleName) {
		
		f_2 anim = findTagged(tag);
		
		AnimatedActor obs = new AnimatedActor(Assets.getMainEffectSpriteAtlas().k(obstacleName), 0.35f);
		obs.p0(0, 0);
		// A frame 140 wide gives 70/140 = 0.5.
		obs.v0( 70/obs.L() ); 
		obs.O0(i3.a_2.b_2.LOOP_PINGPONG);
		obs.A0(tag);

		M0(obs);

		return anim;
	}	
	
	private void addX2Effect() {
		
		BreakEffect breakBaseFx = new BreakEffect("effects/x2.xml", Assets.getDefaultLevelAtlas());
		breakBaseFx.s0(0, -30);
		breakBaseFx.A0("CELL_TYPE_TAG");
		M0(breakBaseFx);
	}

	/**
	 * With succes false this only removes. Only the first tagged child goes. The name is tried in
	 * the main atlas, then in the copy; if both miss, the old image is gone and nothing replaces
	 * it.
	 */
	private void replaceTaggedImage(boolean succes, String tag, String obstacleName) {

		f_2 anim = findTagged(tag);
		if (anim != null) {
			anim.d0();
		}

		if (succes) {
			i3.p_2.a_2 region = Assets.getMainIconAtlas().l(obstacleName);

			if (region == null) {
				region = Assets.getMainIconAtlasCopy().l(obstacleName);
			}

			if (region != null) {
				f_2 obs = new SpriteImage(region, 70, 70);
				obs.A0(tag);
				M0(obs);
			}
		}
	}

	public f_2 findTagged(String tag) {
		
		// The first child in Z0 order whose K() equals the tag wins. Children with a null K() are
		// skipped.
		for( f_2 a : Z0() ) {
			
			if( a.K() == null )
				continue;

			if( !a.K().equals( tag ))
				continue;

			return a;
		}
		
		return null;		
	}

	/**
	 * Always returns null. Obstacle types not listed here leave the tagged child untouched.
	 */
	public f_2 applyCellType(Tile tile) {
		
		if( tile.obstacle == Tile.ObstacleType.RockBackplane )
		{
			// The count is appended to the name, so an obstacleCount of 2 looks up "cell_type2".
			addAnimatedTag("CELL_TYPE_TAG", "cell_type"+tile.obstacleCount );
		}
		else if( tile.obstacle == Tile.ObstacleType.Stretch )
		{
			replaceTaggedImage(true, "CELL_TYPE_TAG", "stretch" );	
		}
		else if( tile.obstacle == Tile.ObstacleType.FindKey )
		{
			replaceTaggedImage(true, "CELL_TYPE_TAG", "find_key"+tile.obstacleCount );	
		}
		else if( tile.obstacle == Tile.ObstacleType.Soil )
		{
			replaceTaggedImage(true, "CELL_TYPE_TAG", "soil"+tile.obstacleCount );	
		}		
		else if( tile.obstacle == Tile.ObstacleType.None )
		{
			f_2 acell = findTagged("CELL_TYPE_TAG");
			if( acell != null )
				acell.d0();
		}

		return null;		
	}

	/**
	 * The old key group is removed before anything else, so repeated calls do not stack.
	 * KeyType.None therefore clears the key.
	 */
	public void showKey(Tile tile) {

		f_2 key = findTagged("KEY_TAG");
		if( key != null )
			key.d0();
		
		if( tile.keyType == Tile.KeyType.None )
			return;
		
		j_2 pkey = new j_2();
		pkey.A0( "KEY_TAG" );
		M0(pkey);
		
		s_2 region = Assets.getMainIconAtlas().l("celltype_gold");
		// Read once for the gold sprite. The pharaoh cases replace region, w and h with a sprite
		// from the copy atlas.
		float w=region.c(), h=region.b();
		
		switch( tile.keyType )
		{
			// Eight gold sprites of mixed scale placed inside a 210 x 210 area. The two 0.6 ones
			// are offset by half their width from 70 and 140.
			case Key9:
			{
				f_2 skey = new SpriteImage(region, w*0.7777778f*1.3f, h*0.7777778f*1.3f);
				skey.s0(0, (210 - skey.A()));
				pkey.M0(skey);

				skey = new SpriteImage(region, w*0.7777778f*1.3f, h*0.7777778f*1.3f);
				skey.s0((210 - skey.L()), (210 - skey.A()));
				pkey.M0(skey);

				skey = new SpriteImage(region, w*0.7777778f*1.0f, h*0.7777778f*1.0f);
				skey.s0((210 - skey.L() - 15), 0);
				pkey.M0(skey);

				skey = new SpriteImage(region, w*0.7777778f*1.4f, h*0.7777778f*1.4f);
				skey.s0((210 - skey.L()) / 2, 0);
				pkey.M0(skey);

				skey = new SpriteImage(region, w*0.7777778f*0.9f, h*0.7777778f*0.9f);
				skey.s0(5, 0);
				pkey.M0(skey);

				skey = new SpriteImage(region, w*0.7777778f*0.9f, h*0.7777778f*0.9f);
				skey.s0((210 - skey.L() - 5), 0);
				pkey.M0(skey);

				skey = new SpriteImage(region, w*0.7777778f*0.6f, h*0.7777778f*0.6f);
				skey.s0((70 - skey.L()/2), 0);
				pkey.M0(skey);

				skey = new SpriteImage(region, w*0.7777778f*0.6f, h*0.7777778f*0.6f);
				skey.s0((140 - skey.L()/2), 0);
				pkey.M0(skey);

				pkey.x0(210, 210);
			}
			break;
		// Four sprites inside 140 x 140. The last one is 0.4 scale at the origin with u0(13).
		case Key4:
			{
				f_2 skey = new SpriteImage(region, w*0.7777778f, h*0.7777778f);
				pkey.M0(skey);
				skey.s0(0, 0);
				
				skey = new SpriteImage(region, w*0.7777778f, h*0.7777778f);
				pkey.M0(skey);
				skey.s0((140 - skey.L()), 0);

				skey = new SpriteImage(region, w*0.7777778f*0.7f, h*0.7777778f*0.7f);
				pkey.M0(skey);
				skey.s0((140 - skey.L())/2, 0);

				skey = new SpriteImage(region, w*0.7777778f*0.4f, h*0.7777778f*0.4f);
				pkey.M0(skey);
				skey.s0(0, 0);
				skey.u0(13);
				
				pkey.x0(140, 140);
			}
			break;
		case Key2H:
		{
			f_2 second = new SpriteImage(region, w*0.7777778f, h*0.7777778f);
			second.p0(0, 0);
			second.u0(90);
			second.s0(140 + (140-h)/2+7, 0 );
			pkey.M0(second);
			pkey.x0(140, 70);					
		}
    	break;
		// Same five-sprite layout as Key6V, built in a 140 x 210 inner group, while the outer
		// group is sized 210 x 140.
		case Key6H: 
		{
			j_2 keys = new j_2();
			f_2 okey, nkey;
			okey = nkey = new SpriteImage(region, w*0.7777778f*0.8f, h*0.7777778f*0.8f);
	      	nkey.s0( 7, 210-okey.A() );
	      	keys.M0(nkey);
			
	      	okey = nkey = new SpriteImage(region, w*0.7777778f*0.9f, h*0.7777778f*0.9f);
	      	nkey.s0(140-okey.L()-7, 210-okey.A() );  
	      	keys.M0(nkey);
	      	
	      	okey = nkey = new SpriteImage(region, w*0.7777778f*1.2f, h*0.7777778f*1.2f);
	      	nkey.s0(0, 0 );
	      	keys.M0(nkey);

	      	okey = nkey = new SpriteImage(region, w*0.7777778f*1.0f, h*0.7777778f*1.0f);
	      	nkey.s0(140-okey.L(), 0 );
	      	keys.M0(nkey);

	      	okey = nkey = new SpriteImage(region, w*0.7777778f*0.6f, h*0.7777778f*0.6f);
	      	nkey.s0((140-okey.L())/2, 0 );
	      	keys.M0(nkey);

	      	keys.x0(140, 210);			
	      	keys.u0(90);
	      	keys.s0(210, 0);
	      	pkey.M0(keys);
	      	pkey.x0(210, 140);
		}
    	break;
		case Key6V:
		{
			f_2 okey, nkey;
			okey = nkey = new SpriteImage(region, w*0.7777778f*0.8f, h*0.7777778f*0.8f);
			nkey.s0( 7, 210-okey.A() );
			pkey.M0(nkey);
			
			okey = nkey = new SpriteImage(region, w*0.7777778f*0.9f, h*0.7777778f*0.9f);
			nkey.s0(140-okey.L()-7, 210-okey.A() );  
			pkey.M0(nkey);
			
			okey = nkey = new SpriteImage(region, w*0.7777778f*1.2f, h*0.7777778f*1.2f);
			nkey.s0(0, 0 );
			pkey.M0(nkey);
	
			okey = nkey = new SpriteImage(region, w*0.7777778f*1.0f, h*0.7777778f*1.0f);
			nkey.s0(140-okey.L(), 0 );
			pkey.M0(nkey);
	
			okey = nkey = new SpriteImage(region, w*0.7777778f*0.6f, h*0.7777778f*0.6f);
			nkey.s0((140-okey.L())/2, 0 );
			pkey.M0(nkey);
	
			pkey.x0(140, 210);			
		}
		break;
		case Key2V:
		{
			f_2 second = new SpriteImage(region, w*0.7777778f, h*0.7777778f);
			second.s0( 0, (140 - second.A())/2 );
			pkey.M0(second);
		}
		// Sits inside the case but outside the block, so it still runs only for Key2V.
		pkey.x0(70, 140);					
    	break;
		
		// Half scale from the copy atlas, inside a single 70 x 70 cell.
		case Pharaoh1:  
		
			region = Assets.getMainIconAtlasCopy().l("pharaoh");
			w=region.c(); h=region.b();
			f_2 pharaoh = new SpriteImage(region, w*0.7777778f/2, h*0.7777778f/2);
			pharaoh.s0((70 - pharaoh.L())/2, 0);
			
			pkey.M0(pharaoh);
			pkey.x0(70, 70);
		break;
		case Pharaoh4:
			region = Assets.getMainIconAtlasCopy().l("pharaoh");
			w=region.c(); h=region.b();
			pharaoh = new SpriteImage(region, w*0.7777778f, h*0.7777778f);
			pharaoh.s0((140 - pharaoh.L())/2, 0);
			
			pkey.M0(pharaoh);
			pkey.x0(140, 140);
		break;

		case Pharaoh6V:

			region = Assets.getMainIconAtlasCopy().l("pharaoh6");
			w = region.c(); h = region.b();
			pharaoh = new SpriteImage(region, w * 0.7777778f, h * 0.7777778f);
			pharaoh.s0((140 - pharaoh.L()) / 2, 0);

			pkey.M0(pharaoh);
			pkey.x0(140, 210);
			break;

		// Same sprite as Pharaoh6V, with p0(L, 0) set before u0(-90) and then offset by -140. The
		// outer size is swapped to 210 x 140.
		case Pharaoh6H:

			region = Assets.getMainIconAtlasCopy().l("pharaoh6");
			w = region.c(); h = region.b();
			pharaoh = new SpriteImage(region, w * 0.7777778f, h * 0.7777778f);
			pharaoh.p0(pharaoh.L(), 0);
			pharaoh.u0(-90);
			pharaoh.s0(-140, (140 - pharaoh.L()) / 2);

			pkey.M0(pharaoh);
			pkey.x0(210, 140);
			break;

		case Pharaoh8V:

			region = Assets.getMainIconAtlasCopy().l("pharaoh8");
			w = region.c(); h = region.b();
			pharaoh = new SpriteImage(region, w * 0.7777778f, h * 0.7777778f);
			pharaoh.s0((140 - pharaoh.L()) / 2, 0);

			pkey.M0(pharaoh);
			pkey.x0(140, 280);
			break;

		case Pharaoh8H:

			region = Assets.getMainIconAtlasCopy().l("pharaoh8");
			w = region.c(); h = region.b();
			pharaoh = new SpriteImage(region, w * 0.7777778f, h * 0.7777778f);
			pharaoh.p0(pharaoh.L(), 0);
			pharaoh.u0(-90);
			pharaoh.s0(-140, (140 - pharaoh.L()) / 2);

			pkey.M0(pharaoh);
			pkey.x0(280, 140);
			break;
		}
	}
}
