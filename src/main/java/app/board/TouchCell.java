package app.board;

import app.ui.AudioManager;
import b4.j_2;
import b4.k_2;
import b4.r_2;
import c4.b0_2;
import c4.o0_2;
import c4.w0_2;
import c4.z0_2;
import com.cyrira.fruitwonderland.GameApp;
import e4.d_2;
import i3.s_2;
import y2.i_2;

public class TouchCell extends j_2 {

	private AudioManager.EffectType 		flyOutType = AudioManager.EffectType.Select;
    private z0_2 		customAction = null;
	protected SpriteImage 	image;
	/**
	 * Cleared only by the runnable queued at the end of runAction. Clicks that arrive while it is
	 * true are ignored.
	 */
	public boolean 			busy = false;
	/**
	 * -1 means not yet captured. The first pulse or runAction records G() and H() once, and later
	 * calls keep those values.
	 */
	private float 			baseWidth = -1, baseHeight=-1;
	private j_2 			anchor = null;
	private boolean 		locked = false; 

	public TouchCell(j_2 group) {
		
		this.M0(group);
		x0(group.L(), group.A());
		q0(1);
		z0(r_2.enabled);
	}

	public TouchCell( s_2 image, float width, float height) {
		
		this.M0(this.image = new SpriteImage(image, width, height));
		x0(this.image.L(), this.image.A());
		q0(1);
		z0(r_2.enabled);
	}

	public TouchCell(s_2 region) {
		
		this.M0(this.image = new SpriteImage(region));
		x0(this.image.L(), this.image.A());
		q0(1);
		z0(r_2.enabled);
	}
	
	public void bindClick(final w0_2 action){
		
		m(new d_2(){
			@Override
			public void l(k_2 event, float x, float y) {

				if( busy )
					return;
				
				busy = true;

				try {

					// Each click builds a new w0_2 from action.h(), so the bound action object is
					// never run directly.
					final w0_2 newAction = new w0_2();
					
					newAction.j( action.h() );
					runAction(newAction);
					
				} catch (Exception e) {
		
					System.out.println( e.getMessage() );
				}				
				
			}});
	}
	
	public void  pulse() {
		
		p();
		
		if( baseWidth == -1 ) {
			
			baseWidth  = G();
			baseHeight = H();
		}

		l( b0_2.i( b0_2.G(
							 b0_2.C(1.04f, 0.96f, 1.2f, w3.f_2.x),
							 b0_2.e(0.05f),
							 b0_2.C(0.96f, 1.04f, 1.2f, w3.f_2.x)
							 ) ));				
	}
	
	protected void runAction(w0_2 action)
	{
		try {

			((GameApp)i_2.a.p()).getAudioManager().getEffect(flyOutType);
			
			// A custom sequence is the same instance on every click, and action is handed to its
			// h() each time. The default sequence is rebuilt per click.
			o0_2 seq = customAction;
			
			if( seq == null ) {

				if( baseWidth == -1 ) {
					
					baseWidth = G();
					baseHeight = H();
				}
				
				w0( baseWidth, baseHeight );
				
		        seq =  b0_2.G(
		        				b0_2.z(0.2f, -0.1f, 0.15f, w3.f_2.R),
		        				b0_2.e(0.05f),
		        				b0_2.z(-0.2f, 0.1f, 0.15f, w3.f_2.R)
		        				);				
				
		        // A null action leaves only the default sequence. The custom branch passes null
		        // through unchanged.
		        if( action != null )
					seq.h( action );
			}
			else {
				seq.h( action  );
			}
			
			l( b0_2.F( seq, b0_2.x(new Runnable() {public void run() { busy = false; } }) ));
			
		} catch (Exception e) {
			
			System.out.println( e.getMessage() );
		}
	}

	/**
	 * Only for instances built from a region. The group constructor leaves image null.
	 */
	public void resizeAndCenter(float w, float h) {
		
		x0(w, h);
		image.s0((w - image.L())/2, (h - image.A())/2);
	}

	public void setImage(s_2 region) {

		image.setSprite(region);
	}

	public void setCustomAction(z0_2 action) {

		customAction = action;
	}
	
}
