package app.board;

import java.util.ArrayList;
import java.util.List;
import app.game.assets.Assets;
import app.game.level.Tile;
import app.ui.AudioManager;
import b4.f_2;
import b4.j_2;
import c4.b0_2;
import com.cyrira.fruitwonderland.GameApp;
import i3.s_2;
import y2.i_2;

/**
 * Five type icons sit on one background, and each icon is kept in the blockers list so it can be
 * taken back by type.
 */
public class BlockerGroup extends j_2 {
	SpriteImage 				background;
    private List<f_2> 		blockers;

	public BlockerGroup(Tile tile) {

		s_2 region = Assets.getMainIconAtlas().l("color_blocker_bg");
		background = new SpriteImage(region,  region.c()*0.7777778f, region.b()*0.7777778f);
		this.M0(background);
		
		BreakEffect effect = new BreakEffect("effects/bigblocker_leaf.xml", Assets.getMainIconEffectAtlas());
		effect.s0(0, 110);
		M0(effect);	
		effect.L0();
		
		blockers = new ArrayList<>();		
		
		// Reads subTypes indices 0 to 4, so the tile needs at least five entries or get throws.
		// Each index maps to a fixed slot, not to call order.
		addBlocker(this, tile.subTypes.get(1), 20, 51);
		addBlocker(this, tile.subTypes.get(0), 49, 83);
		addBlocker(this, tile.subTypes.get(2), 83, 115);
		addBlocker(this, tile.subTypes.get(4), 115, 85);
		addBlocker(this, tile.subTypes.get(3), 150, 56);			
		
		x0(140, 140);
	}

	private void addBlocker(j_2 parent, Tile.TileType tiletype, float x, float y)
	{
		s_2 region = Assets.getMainIconAtlas().l("color_blocker_circle");
		f_2 circle = new SpriteImage(region,  region.c()*0.7777778f, region.b()*0.7777778f);
		// Offsets are given unscaled and get the same factor as the sizes, so 150 becomes about
		// 116.7.
		circle.s0( x*0.7777778f, y*0.7777778f );
		parent.M0(circle);
		
		i3.p_2.a_2 region2 = Assets.getMainIconAtlas().l(tiletype.toString());
		f_2 item = new SpriteImage(region2,  31.11111f, 31.11111f);
		item.A0(tiletype);
		item.s0( (circle.M() - 10), (circle.O() - 10) );
		parent.M0(item);
		
		blockers.add(item);
	}

	/**
	 * Scans from the last added icon, so with duplicate types the later slot is returned first.
	 * Returns null on an empty list or when nothing matches.
	 */
	public f_2 removeBlocker(Tile.TileType tileType) {

		if( blockers.size() > 0)
			for( int i=blockers.size()-1; i>=0; i-- )
			{
				// Identity comparison, which is sufficient for enum constants.
				if( tileType == blockers.get(i).K() )
				{
					f_2 retActor = blockers.get(i);
					blockers.remove(i);
					return retActor;
				}
			}
			
		return null;
	}

	public void playMagicRingFlyOut() {
		
		q0(1);
		// fade the background out, then remove the parent group
		background.l(b0_2.F(b0_2.c(0, 0.7f), b0_2.x(new Runnable() {public void run() { BlockerGroup.this.E().d0(); }}) ));		
		
		((GameApp)i_2.a.p()).getAudioManager().getEffect(AudioManager.EffectType.MagicRingFlyOut);
	}

}
