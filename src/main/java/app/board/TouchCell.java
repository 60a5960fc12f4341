package app.board;

import app.ui.AudioManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.cyrira.fruitwonderland.GameApp;

public class TouchCell extends Group {

	private AudioManager.EffectType 		flyOutType = AudioManager.EffectType.Select;
    private SequenceAction 		customAction = null;
	protected SpriteImage 	image;
	/**
	 * Cleared by the runnable queued at the end of runAction, or by pulse, which drops that runnable.
	 * Clicks that arrive while it is true are ignored.
	 */
	public boolean 			busy = false;
	/**
	 * -1 means not yet captured. The first pulse or runAction records getScaleX() and getScaleY() once, and later
	 * calls keep those values.
	 */
	private float 			baseWidth = -1, baseHeight=-1;
	private Group 			anchor = null;
	private boolean 		locked = false; 

	public TouchCell(Group group) {
		
		this.addActor(group);
		setSize(group.getWidth(), group.getHeight());
		setOrigin(Align.center);
		setTouchable(Touchable.enabled);
	}

	public TouchCell( TextureRegion image, float width, float height) {
		
		this.addActor(this.image = new SpriteImage(image, width, height));
		setSize(this.image.getWidth(), this.image.getHeight());
		setOrigin(Align.center);
		setTouchable(Touchable.enabled);
	}

	public TouchCell(TextureRegion region) {
		
		this.addActor(this.image = new SpriteImage(region));
		setSize(this.image.getWidth(), this.image.getHeight());
		setOrigin(Align.center);
		setTouchable(Touchable.enabled);
	}
	
	public void bindClick(final RunnableAction action){
		
		addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {

				if( busy )
					return;
				
				busy = true;

				try {

					// Each click builds a new RunnableAction from action.getRunnable(), so the bound action object is
					// never run directly.
					final RunnableAction newAction = new RunnableAction();
					
					newAction.setRunnable( action.getRunnable() );
					runAction(newAction);
					
				} catch (Exception e) {
		
					System.out.println( e.getMessage() );
				}				
				
			}});
	}
	
	public void  pulse() {
		
		clearActions();
		busy = false;
		
		if( baseWidth == -1 ) {
			
			baseWidth  = getScaleX();
			baseHeight = getScaleY();
		}

		addAction( Actions.forever( Actions.sequence(
							 Actions.scaleTo(1.04f, 0.96f, 1.2f, Interpolation.sine),
							 Actions.delay(0.05f),
							 Actions.scaleTo(0.96f, 1.04f, 1.2f, Interpolation.sine)
							 ) ));				
	}
	
	protected void runAction(RunnableAction action)
	{
		try {

			((GameApp)Gdx.app.getApplicationListener()).getAudioManager().getEffect(flyOutType);
			
			// A custom sequence is the same instance on every click, and action is handed to its
			// addAction() each time. The default sequence is rebuilt per click.
			ParallelAction seq = customAction;
			
			if( seq == null ) {

				if( baseWidth == -1 ) {
					
					baseWidth = getScaleX();
					baseHeight = getScaleY();
				}
				
				setScale( baseWidth, baseHeight );
				
		        seq =  Actions.sequence(
		        				Actions.scaleBy(0.2f, -0.1f, 0.15f, Interpolation.bounceOut),
		        				Actions.delay(0.05f),
		        				Actions.scaleBy(-0.2f, 0.1f, 0.15f, Interpolation.bounceOut)
		        				);				
				
		        // A null action leaves only the default sequence. The custom branch passes null
		        // through unchanged.
		        if( action != null )
					seq.addAction( action );
			}
			else {
				seq.addAction( action  );
			}
			
			addAction( Actions.sequence( seq, Actions.run(new Runnable() {public void run() { busy = false; } }) ));
			
		} catch (Exception e) {
			
			System.out.println( e.getMessage() );
		}
	}

	/**
	 * Only for instances built from a region. The group constructor leaves image null.
	 */
	public void resizeAndCenter(float w, float h) {
		
		setSize(w, h);
		image.setPosition((w - image.getWidth())/2, (h - image.getHeight())/2);
	}

	public void setImage(TextureRegion region) {

		image.setSprite(region);
	}

	public void setCustomAction(SequenceAction action) {

		customAction = action;
	}
	
}
