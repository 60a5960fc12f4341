package app.board;

import d4.e_2;
import e4.l_2;
import i3.s_2;

public class SpriteImage extends e_2 {
	
	protected s_2 sprite;
	
	public s_2 getSprite() {
		return sprite;
	}
	
	/**
	 * A null sprite is stored, but the previous drawable stays. Size is never changed here.
	 */
	public void setSprite(s_2 sprite) {
			
		this.sprite = sprite;
		
		if( sprite != null )
			super.O0( new l_2(this.sprite) );
		
	}

	/**
	 * A null sprite leaves size and q0 untouched. Otherwise the size follows the region's c() and
	 * b().
	 */
	public void initWithSprite(s_2 sprite) {
		
		this.sprite = sprite;
		
		if( sprite != null ) {

			super.O0( new l_2(this.sprite) );
			
			this.x0( this.sprite.c(), this.sprite.b() );
			this.q0(1);
		}
	}
	
	public void initWithSpriteSize(s_2 sprite, float width, float height) {
		
		this.sprite = sprite;
		
		if( sprite != null ) {

			super.O0( new l_2(this.sprite) );
			
			this.x0( width, height );
			this.q0(1);
		}
	}

	public SpriteImage(s_2 sprite, float width, float height) {
		
		initWithSpriteSize(sprite, width, height);
	}
	
	public SpriteImage(s_2 sprite) {
		 
		initWithSprite(sprite);
	}
	
	/**
	 * Shares the other image's region rather than copying it, and takes its L/A size and M/O
	 * values.
	 */
	public SpriteImage(SpriteImage other) {

		initWithSpriteSize(other.sprite, other.L(), other.A());
		s0(other.M(), other.O());
	}
}
