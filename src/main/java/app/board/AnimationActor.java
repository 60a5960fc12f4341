/*
 * Plays a scene2d actor through a sequence of sprites using a libGDX Animation, either looping or
 * repeating a set number of times. setFramesAndMode builds the Animation from the frames. act
 * advances stateTime and picks the current key frame, and draw copies the actor's size, scale,
 * rotation, position and colour onto that sprite before drawing it. When a NORMAL-mode animation
 * finishes, the actor either fades to a threshold alpha and then calls the finish callback and
 * removes itself, or does both at once.
 */
package app.board;

import app.game.level.BoardEvents;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

/** An actor intended for rendering sprites built from sequences of images. */
public class AnimationActor extends Actor {
	private Array<Sprite> frames;
	private Sprite currentFrame;
	private Animation animation;
	/**
	 * A negative value holds off both act's frame updates and draw until enough delta has
	 * accumulated to bring it to zero, which delays the start.
	 */
	float stateTime = 0;
	private boolean looping = true, fadeStarted = false;
	private float fadeTime, threshold = Float.MAX_VALUE;
	private boolean looped = false;
	private BoardEvents.BoardCallback onFinish;
	private boolean flip = false;

	public AnimationActor(Array<Sprite> frames, float frameDuration) {
		super();
		setFrames(frames);
		// animation is still null when setFrames runs here, so it was built with a Float.MAX_VALUE
		// frame duration that this call replaces; with empty frames it stays null, and the first
		// act ends and removes the actor.
		if (animation != null)
			animation.setFrameDuration(frameDuration);
	}

	/**
	 * Plays the frames repeat times in a row (NORMAL mode) and then ends; repeat 0 loops for ever.
	 */
	public AnimationActor(Array<Sprite> frames, float frameDuration, int repeat) {
		super();
		setFramesAndMode(frames, repeat);
		if (animation != null)
			animation.setFrameDuration(frameDuration);
	}

	public void setFrames(Array<Sprite> frames) {
		setFramesAndMode(frames, 0);
	}

	public void setFramesAndMode(Array<Sprite> frames, int repeat) {
		if (frames.size > 0) {
			fadeStarted = false;

			this.frames = frames;
			this.stateTime = 0;
			currentFrame = frames.get(0);

			// The repeat count is baked in by concatenating copies: 4 frames with repeat 3 give 12
			// key frames, while repeat 0 or 1 leaves the 4 frames as they are.
			Array tempList = new Array<Sprite>(this.frames);
			for(int i=1;i<repeat;i++) tempList.addAll(frames);

			// Replacing frames on an existing actor keeps its previous frame duration.
			float duration = (animation != null ? animation.getFrameDuration() : Float.MAX_VALUE);
			animation = new Animation<Sprite>(duration, tempList);

			if (repeat == 0) {
				animation.setPlayMode(Animation.PlayMode.LOOP);
				looped = true;
			} else {
				animation.setPlayMode(Animation.PlayMode.NORMAL);
			}

			setSize(currentFrame.getRegionWidth(), currentFrame.getRegionHeight());
		}
	}

	/** Called once when the animation has ended (after the fade, if one is set). */
	public void setOnFinish(BoardEvents.BoardCallback onFinish) {
		this.onFinish = onFinish;
	}

	/**
	 * Once the last frame has played, the actor fades to the alpha threshold over fadeTime
	 * seconds before it ends. A threshold of 1 or more ends it without a fade.
	 */
	public void setDurations(float fadeTime, float threshold) {
		this.fadeTime = fadeTime;
		this.threshold = threshold;
	}

	protected void onEnd() {
		if (this.onFinish != null)
			onFinish.onComplete();
	}

	public void setPlayMode(Animation.PlayMode newMode) {
		if (animation != null)
			animation.setPlayMode(newMode);
		if (newMode == Animation.PlayMode.REVERSED
				|| newMode == Animation.PlayMode.NORMAL){
			looped = false;
		} else
			looped = false;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if ((stateTime += delta) < 0)
			return;
		if (animation == null) {
			if (!looped) {
				onEnd();
				remove();
			}
			return;
		}
		currentFrame = (Sprite) animation.getKeyFrame(stateTime);
		// Only NORMAL mode ends here; fadeStarted stops the fade sequence, or the non-removing
		// onEnd below, from being started again on later act calls while the finished state
		// persists.
		if (animation.getPlayMode() == Animation.PlayMode.NORMAL && animation.isAnimationFinished(stateTime)) {
			if (looping) {
				// With the default threshold of Float.MAX_VALUE this branch is skipped, and the
				// actor ends and is removed in the same act call that finishes it.
				if (threshold < 1.0f) {
					if (!fadeStarted) {
						fadeStarted = true;
						addAction(Actions.sequence(Actions.alpha(threshold, fadeTime),
								Actions.run(new Runnable() {
									@Override
									public void run() {
										onEnd();
										remove();
									}
								})));
					}
				} else {
					onEnd();
					remove();
				}
			} else {
				if (!fadeStarted) {
					fadeStarted = true;
					onEnd();
				}
			}
		}
	}

	@Override
	public void setOrigin(float x, float y) {
		super.setOrigin(x, y);
		if (frames != null) {
			for (Sprite f : frames) {
				f.setOrigin(x, y);
			}
		}
	}

	@Override
	public void setOrigin(int alignment) {
		super.setOrigin(alignment);
		if (frames != null) {
			for (Sprite f : frames) {
				// Every sprite gets its own centre as origin, whatever alignment is passed.
				f.setOriginCenter();
			}
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (stateTime < 0)
			return;
		if (currentFrame != null) {
			currentFrame.setSize(getWidth(), getHeight());
			currentFrame.setScale(getScaleX(), getScaleY());
			currentFrame.setRotation(getRotation());
			currentFrame.setPosition(getX(), getY());
			// Copying the colour carries the alpha that the fade action changes.
			currentFrame.setColor(getColor());

			currentFrame.setFlip(flip, false);
			currentFrame.draw(batch);
		}
	}
}
