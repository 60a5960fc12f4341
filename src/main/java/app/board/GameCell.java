/*
 * Draws a 70 x 70 board cell as a stack of child actors told apart by string user objects:
 * "CELL_TYPE_TAG" marks the obstacle or cell art and "KEY_TAG" marks the key group. The
 * constructor builds either the X2 art or, for every other obstacle, the key group followed by the
 * cell-type art. showKey and applyCellType can be called again later with an updated tile. They
 * use findTagged to locate and replace the tagged children, so the tags must stay on the actors
 * they add.
 */
package app.board;

import app.game.assets.Assets;
import app.game.level.Tile;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

public class GameCell extends Group {
 	
	public GameCell( Tile tile ) {

		// The X2 branch skips showKey and applyCellType, and both actors it adds carry
		// CELL_TYPE_TAG.
		if( tile.obstacle == Tile.ObstacleType.X2 )
		{
			TextureAtlas.AtlasRegion region = Assets.getMainIconAtlas().findRegion("cell_x2");
			// A missing region drops the static image, but the Spine effect is still added.
			if (region != null) {
				Actor obs = new SpriteImage(region, 70, 70);
				obs.setUserObject("CELL_TYPE_TAG");
				addActor(obs);
			}

			addX2Effect();	
		}
		else {

			//base cell type
			showKey( tile );
			// Runs after showKey, so the cell-type art is added later and is drawn above the key
			// group.
			applyCellType( tile );
		}

		setSize(70, 70);
	}

	/**
	 * Adds a new animation without removing the actor already under the tag, and returns that
	 * earlier actor, or null, rather than the new one.
	 */
	private Actor addAnimatedTag(String tag, String obstacleName) {
		
		Actor anim = findTagged(tag);
		
		// createSprites collects every atlas sprite with that name in index order, and these
		// become the animation frames.
		AnimationActor obs = new AnimationActor(Assets.getMainEffectSpriteAtlas().createSprites(obstacleName), 0.35f);
		obs.setOrigin(0, 0);
		// With the origin at the bottom-left, the scale grows from the cell corner; a 90-wide
		// frame gets scale 70/90, about 0.78, so it draws 70 wide.
		obs.setScale( 70/obs.getWidth() ); 
		obs.setPlayMode(Animation.PlayMode.LOOP_PINGPONG);
		obs.setUserObject(tag);

		addActor(obs);

		return anim;
	}	
	
	private void addX2Effect() {
		
		// Sits 30 below the cell's bottom edge.
		SpineSprite breakBaseFx = new SpineSprite("effects/x2.xml", Assets.getDefaultLevelAtlas());
		breakBaseFx.setPosition(0, -30);
		breakBaseFx.setUserObject("CELL_TYPE_TAG");
		addActor(breakBaseFx);
	}

	/**
	 * Removes only the first actor found under the tag, and with succes false nothing replaces it.
	 * The image comes from the main atlas, then the copy atlas; if neither holds the name, the tag
	 * is left empty.
	 */
	private void replaceTaggedImage(boolean succes, String tag, String obstacleName) {

		Actor anim = findTagged(tag);
		if (anim != null) {
			anim.remove();
		}

		if (succes) {
			TextureAtlas.AtlasRegion region = Assets.getMainIconAtlas().findRegion(obstacleName);

			if (region == null) {
				region = Assets.getMainIconAtlasCopy().findRegion(obstacleName);
			}

			if (region != null) {
				Actor obs = new SpriteImage(region, 70, 70);
				obs.setUserObject(tag);
				addActor(obs);
			}
		}
	}

	public Actor findTagged(String tag) {
		
		// The first child in getChildren() order whose getUserObject() equals the tag wins. Children with a null getUserObject() are
		// skipped.
		for( Actor a : getChildren() ) {
			
			if( a.getUserObject() == null )
				continue;

			// A user object that is not an equal String, such as the other tag, is skipped.
			if( !a.getUserObject().equals( tag ))
				continue;

			return a;
		}
		
		return null;		
	}

	/**
	 * Region names append obstacleCount, so Soil with a count of 2 looks up "soil2". Obstacle
	 * types without a branch leave the tagged art untouched, and the result is always null.
	 */
	public Actor applyCellType(Tile tile) {
		
		if( tile.obstacle == Tile.ObstacleType.RockBackplane )
		{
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
			// Clears only the first actor under the tag.
			Actor typeImage = findTagged("CELL_TYPE_TAG");
			if( typeImage != null )
				typeImage.remove();
		}

		return null;		
	}

	public void showKey(Tile tile) {

		// Removing the old key group first keeps repeated calls from stacking groups; KeyType None
		// then stops with no key shown.
		Actor key = findTagged("KEY_TAG");
		if( key != null )
			key.remove();
		
		if( tile.keyType == Tile.KeyType.None )
			return;
		
		Group keyGroup = new Group();
		keyGroup.setUserObject( "KEY_TAG" );
		addActor(keyGroup);
		
		// This region must exist in the main icon atlas, since its size is read right away; w and
		// h feed every gold key case.
		TextureRegion region = Assets.getMainIconAtlas().findRegion("celltype_gold");
		float w=region.getRegionWidth(), h=region.getRegionHeight();
		
		// Each case sizes the group in multiples of 70, one unit per cell; a key type with no case
		// leaves the group empty and zero-sized.
		switch( tile.keyType )
		{
			case Key9:
			{
				Actor keySprite = new SpriteImage(region, w*0.7777778f*1.3f, h*0.7777778f*1.3f);
				// y = 210 - height pins the sprite to the top edge of the 210 x 210 group.
				keySprite.setPosition(0, (210 - keySprite.getHeight()));
				keyGroup.addActor(keySprite);

				keySprite = new SpriteImage(region, w*0.7777778f*1.3f, h*0.7777778f*1.3f);
				keySprite.setPosition((210 - keySprite.getWidth()), (210 - keySprite.getHeight()));
				keyGroup.addActor(keySprite);

				keySprite = new SpriteImage(region, w*0.7777778f*1.0f, h*0.7777778f*1.0f);
				keySprite.setPosition((210 - keySprite.getWidth() - 15), 0);
				keyGroup.addActor(keySprite);

				keySprite = new SpriteImage(region, w*0.7777778f*1.4f, h*0.7777778f*1.4f);
				keySprite.setPosition((210 - keySprite.getWidth()) / 2, 0);
				keyGroup.addActor(keySprite);

				keySprite = new SpriteImage(region, w*0.7777778f*0.9f, h*0.7777778f*0.9f);
				keySprite.setPosition(5, 0);
				keyGroup.addActor(keySprite);

				keySprite = new SpriteImage(region, w*0.7777778f*0.9f, h*0.7777778f*0.9f);
				keySprite.setPosition((210 - keySprite.getWidth() - 5), 0);
				keyGroup.addActor(keySprite);

				keySprite = new SpriteImage(region, w*0.7777778f*0.6f, h*0.7777778f*0.6f);
				// These two small sprites are centred on x = 70 and x = 140, the inner cell
				// borders.
				keySprite.setPosition((70 - keySprite.getWidth()/2), 0);
				keyGroup.addActor(keySprite);

				keySprite = new SpriteImage(region, w*0.7777778f*0.6f, h*0.7777778f*0.6f);
				keySprite.setPosition((140 - keySprite.getWidth()/2), 0);
				keyGroup.addActor(keySprite);

				keyGroup.setSize(210, 210);
			}
			break;
		// Four sprites inside 140 x 140. The last one is 0.4 scale at the origin with setRotation(13).
		case Key4:
			{
				Actor keySprite = new SpriteImage(region, w*0.7777778f, h*0.7777778f);
				keyGroup.addActor(keySprite);
				keySprite.setPosition(0, 0);
				
				keySprite = new SpriteImage(region, w*0.7777778f, h*0.7777778f);
				keyGroup.addActor(keySprite);
				keySprite.setPosition((140 - keySprite.getWidth()), 0);

				keySprite = new SpriteImage(region, w*0.7777778f*0.7f, h*0.7777778f*0.7f);
				keyGroup.addActor(keySprite);
				keySprite.setPosition((140 - keySprite.getWidth())/2, 0);

				keySprite = new SpriteImage(region, w*0.7777778f*0.4f, h*0.7777778f*0.4f);
				keyGroup.addActor(keySprite);
				keySprite.setPosition(0, 0);
				keySprite.setRotation(13);
				
				keyGroup.setSize(140, 140);
			}
			break;
		case Key2H:
		{
			Actor second = new SpriteImage(region, w*0.7777778f, h*0.7777778f);
			second.setOrigin(0, 0);
			second.setRotation(90);
			// Origin (0, 0) with a 90 degree turn swings the sprite counterclockwise about its
			// bottom-left corner, so it spans leftwards from x; with h = 100, x is 140 + 20 + 7 =
			// 167.
			second.setPosition(140 + (140-h)/2+7, 0 );
			keyGroup.addActor(second);
			keyGroup.setSize(140, 70);					
		}
    	break;
		case Key6H: 
		{
			// Lays out the same five sprites as Key6V in a 140 x 210 inner group, then turns it 90
			// degrees about its bottom-left corner and shifts it to x = 210, so it covers 0 to 210
			// across and 0 to 140 up.
			Group keys = new Group();
			Actor okey, nkey;
			// okey and nkey always point to the same new sprite.
			okey = nkey = new SpriteImage(region, w*0.7777778f*0.8f, h*0.7777778f*0.8f);
	      	nkey.setPosition( 7, 210-okey.getHeight() );
	      	keys.addActor(nkey);
			
	      	okey = nkey = new SpriteImage(region, w*0.7777778f*0.9f, h*0.7777778f*0.9f);
	      	nkey.setPosition(140-okey.getWidth()-7, 210-okey.getHeight() );  
	      	keys.addActor(nkey);
	      	
	      	okey = nkey = new SpriteImage(region, w*0.7777778f*1.2f, h*0.7777778f*1.2f);
	      	nkey.setPosition(0, 0 );
	      	keys.addActor(nkey);

	      	okey = nkey = new SpriteImage(region, w*0.7777778f*1.0f, h*0.7777778f*1.0f);
	      	nkey.setPosition(140-okey.getWidth(), 0 );
	      	keys.addActor(nkey);

	      	okey = nkey = new SpriteImage(region, w*0.7777778f*0.6f, h*0.7777778f*0.6f);
	      	nkey.setPosition((140-okey.getWidth())/2, 0 );
	      	keys.addActor(nkey);

	      	keys.setSize(140, 210);			
	      	keys.setRotation(90);
	      	keys.setPosition(210, 0);
	      	keyGroup.addActor(keys);
	      	keyGroup.setSize(210, 140);
		}
    	break;
		case Key6V:
		{
			Actor okey, nkey;
			okey = nkey = new SpriteImage(region, w*0.7777778f*0.8f, h*0.7777778f*0.8f);
			nkey.setPosition( 7, 210-okey.getHeight() );
			keyGroup.addActor(nkey);
			
			okey = nkey = new SpriteImage(region, w*0.7777778f*0.9f, h*0.7777778f*0.9f);
			nkey.setPosition(140-okey.getWidth()-7, 210-okey.getHeight() );  
			keyGroup.addActor(nkey);
			
			okey = nkey = new SpriteImage(region, w*0.7777778f*1.2f, h*0.7777778f*1.2f);
			nkey.setPosition(0, 0 );
			keyGroup.addActor(nkey);
	
			okey = nkey = new SpriteImage(region, w*0.7777778f*1.0f, h*0.7777778f*1.0f);
			nkey.setPosition(140-okey.getWidth(), 0 );
			keyGroup.addActor(nkey);
	
			okey = nkey = new SpriteImage(region, w*0.7777778f*0.6f, h*0.7777778f*0.6f);
			nkey.setPosition((140-okey.getWidth())/2, 0 );
			keyGroup.addActor(nkey);
	
			keyGroup.setSize(140, 210);			
		}
		break;
		case Key2V:
		{
			Actor second = new SpriteImage(region, w*0.7777778f, h*0.7777778f);
			// One sprite, centred vertically in the 70 x 140 group.
			second.setPosition( 0, (140 - second.getHeight())/2 );
			keyGroup.addActor(second);
		}
		keyGroup.setSize(70, 140);					
    	break;
		
		case Pharaoh1:  
		
			// The pharaoh cases switch to the copy atlas and overwrite w and h with that region's
			// size; this one draws at half the usual scale, centred across 70.
			region = Assets.getMainIconAtlasCopy().findRegion("pharaoh");
			w=region.getRegionWidth(); h=region.getRegionHeight();
			Actor pharaoh = new SpriteImage(region, w*0.7777778f/2, h*0.7777778f/2);
			pharaoh.setPosition((70 - pharaoh.getWidth())/2, 0);
			
			keyGroup.addActor(pharaoh);
			keyGroup.setSize(70, 70);
		break;
		case Pharaoh4:
			region = Assets.getMainIconAtlasCopy().findRegion("pharaoh");
			w=region.getRegionWidth(); h=region.getRegionHeight();
			// Reuses the pharaoh variable declared in the Pharaoh1 case, since all cases share the
			// switch scope.
			pharaoh = new SpriteImage(region, w*0.7777778f, h*0.7777778f);
			pharaoh.setPosition((140 - pharaoh.getWidth())/2, 0);
			
			keyGroup.addActor(pharaoh);
			keyGroup.setSize(140, 140);
		break;

		case Pharaoh6V:

			region = Assets.getMainIconAtlasCopy().findRegion("pharaoh6");
			w = region.getRegionWidth(); h = region.getRegionHeight();
			pharaoh = new SpriteImage(region, w * 0.7777778f, h * 0.7777778f);
			pharaoh.setPosition((140 - pharaoh.getWidth()) / 2, 0);

			keyGroup.addActor(pharaoh);
			keyGroup.setSize(140, 210);
			break;

		// Same sprite as Pharaoh6V, with setOrigin(getWidth(), 0) set before setRotation(-90) and then offset by -140. The
		// outer size is swapped to 210 x 140.
		case Pharaoh6H:

			region = Assets.getMainIconAtlasCopy().findRegion("pharaoh6");
			w = region.getRegionWidth(); h = region.getRegionHeight();
			pharaoh = new SpriteImage(region, w * 0.7777778f, h * 0.7777778f);
			pharaoh.setOrigin(pharaoh.getWidth(), 0);
			pharaoh.setRotation(-90);
			pharaoh.setPosition(-140, (140 - pharaoh.getWidth()) / 2);

			keyGroup.addActor(pharaoh);
			keyGroup.setSize(210, 140);
			break;

		case Pharaoh8V:

			// Pharaoh8V and Pharaoh8H repeat the six-cell layouts with the pharaoh8 region and a
			// group 280 long.
			region = Assets.getMainIconAtlasCopy().findRegion("pharaoh8");
			w = region.getRegionWidth(); h = region.getRegionHeight();
			pharaoh = new SpriteImage(region, w * 0.7777778f, h * 0.7777778f);
			pharaoh.setPosition((140 - pharaoh.getWidth()) / 2, 0);

			keyGroup.addActor(pharaoh);
			keyGroup.setSize(140, 280);
			break;

		case Pharaoh8H:

			region = Assets.getMainIconAtlasCopy().findRegion("pharaoh8");
			w = region.getRegionWidth(); h = region.getRegionHeight();
			pharaoh = new SpriteImage(region, w * 0.7777778f, h * 0.7777778f);
			pharaoh.setOrigin(pharaoh.getWidth(), 0);
			pharaoh.setRotation(-90);
			pharaoh.setPosition(-140, (140 - pharaoh.getWidth()) / 2);

			keyGroup.addActor(pharaoh);
			keyGroup.setSize(280, 140);
			break;
		}
	}
}
