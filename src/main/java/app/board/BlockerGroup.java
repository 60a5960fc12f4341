/*
 * Builds a round blocker piece from a background disc, a paused leaf Spine effect, and five
 * circles each topped by an icon for one of the tile's sub types, all scaled by the same 0.7777778
 * factor. The icons are kept in a list so removeBlocker can hand them out by type.
 * playMagicRingFlyOut fades the disc and then removes this group's parent.
 */
package app.board;

import java.util.ArrayList;
import java.util.List;
import app.game.assets.Assets;
import app.game.level.Tile;
import app.ui.AudioManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.cyrira.fruitwonderland.GameApp;

public class BlockerGroup extends Group {
	SpriteImage 				background;
    private List<Actor> 		blockers;

	public BlockerGroup(Tile tile) {

		TextureRegion region = Assets.getMainIconAtlas().findRegion("color_blocker_bg");
		background = new SpriteImage(region,  region.getRegionWidth()*0.7777778f, region.getRegionHeight()*0.7777778f);
		this.addActor(background);
		
		SpineSprite effect = new SpineSprite("effects/bigblocker_leaf.xml", Assets.getMainIconEffectAtlas());
		effect.setPosition(0, 110);
		addActor(effect);	
		effect.stopAnimation();
		
		blockers = new ArrayList<>();		
		
		// Reads sub types 0 to 4, so tile.subTypes needs at least five entries; the order 1, 0, 2,
		// 4, 3 follows the placement on the disc, not the index.
		addBlocker(this, tile.subTypes.get(1), 20, 51);
		addBlocker(this, tile.subTypes.get(0), 49, 83);
		addBlocker(this, tile.subTypes.get(2), 83, 115);
		addBlocker(this, tile.subTypes.get(4), 115, 85);
		addBlocker(this, tile.subTypes.get(3), 150, 56);			
		
		setSize(140, 140);
	}

	private void addBlocker(Group parent, Tile.TileType tiletype, float x, float y)
	{
		TextureRegion region = Assets.getMainIconAtlas().findRegion("color_blocker_circle");
		Actor circle = new SpriteImage(region,  region.getRegionWidth()*0.7777778f, region.getRegionHeight()*0.7777778f);
		// Positions are scaled like the sprites, so x = 20 becomes about 15.56.
		circle.setPosition( x*0.7777778f, y*0.7777778f );
		parent.addActor(circle);
		
		TextureAtlas.AtlasRegion iconRegion = Assets.getMainIconAtlas().findRegion(tiletype.toString());
		Actor item = new SpriteImage(iconRegion,  31.11111f, 31.11111f);
		item.setUserObject(tiletype);
		item.setPosition( (circle.getX() - 10), (circle.getY() - 10) );
		parent.addActor(item);
		
		// Only the icons are listed; the circles under them are not tracked.
		blockers.add(item);
	}

	public Actor removeBlocker(Tile.TileType tileType) {

		// Searches from the end, so with duplicate types the last one added is returned first. The
		// actor is dropped from the list but stays in the scene, and null comes back when nothing
		// matches.
		if( blockers.size() > 0)
			for( int i=blockers.size()-1; i>=0; i-- )
			{
				if( tileType == blockers.get(i).getUserObject() )
				{
					Actor retActor = blockers.get(i);
					blockers.remove(i);
					return retActor;
				}
			}
			
		return null;
	}

	public void playMagicRingFlyOut() {
		
		setOrigin(Align.center);
		// fade the background out, then remove the parent group
		background.addAction(Actions.sequence(Actions.alpha(0, 0.7f), Actions.run(new Runnable() {public void run() { BlockerGroup.this.getParent().remove(); }}) ));		
		
		((GameApp)Gdx.app.getApplicationListener()).getAudioManager().getEffect(AudioManager.EffectType.MagicRingFlyOut);
	}

}
