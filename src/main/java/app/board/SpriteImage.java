package app.board;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

public class SpriteImage extends Image {
	
	protected TextureRegion sprite;
	
	public TextureRegion getSprite() {
		return sprite;
	}
	
	/**
	 * A null sprite is stored, but the previous drawable stays. Size is never changed here.
	 */
	public void setSprite(TextureRegion sprite) {
			
		this.sprite = sprite;
		
		if( sprite != null )
			super.setDrawable( new TextureRegionDrawable(this.sprite) );
		
	}

	/**
	 * A null sprite leaves size and setOrigin untouched. Otherwise the size follows the region's getRegionWidth() and
	 * getRegionHeight().
	 */
	public void initWithSprite(TextureRegion sprite) {
		
		this.sprite = sprite;
		
		if( sprite != null ) {

			super.setDrawable( new TextureRegionDrawable(this.sprite) );
			
			this.setSize( this.sprite.getRegionWidth(), this.sprite.getRegionHeight() );
			this.setOrigin(Align.center);
		}
	}
	
	public void initWithSpriteSize(TextureRegion sprite, float width, float height) {
		
		this.sprite = sprite;
		
		if( sprite != null ) {

			super.setDrawable( new TextureRegionDrawable(this.sprite) );
			
			this.setSize( width, height );
			this.setOrigin(Align.center);
		}
	}

	public SpriteImage(TextureRegion sprite, float width, float height) {
		
		initWithSpriteSize(sprite, width, height);
	}
	
	public SpriteImage(TextureRegion sprite) {
		 
		initWithSprite(sprite);
	}
	
	/**
	 * Shares the other image's region rather than copying it, and takes its getWidth/getHeight size and getX/getY
	 * values.
	 */
	public SpriteImage(SpriteImage other) {

		initWithSpriteSize(other.sprite, other.getWidth(), other.getHeight());
		setPosition(other.getX(), other.getY());
	}
}
