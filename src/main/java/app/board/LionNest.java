/*
 * Shows a lion nest in one 70-unit cell. Each showLion call with a positive index grows a lion
 * picture upward, replacing the previous one, and then pulses it. Index 0 instead removes the
 * background, adds the nguoirom animation and marks the nest finished, so later calls do nothing.
 */
package app.board;

import app.game.assets.Assets;
import app.game.assets.GameConfig;
import app.spine.SpineEffect;
import app.ui.AudioManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.cyrira.fruitwonderland.GameApp;

public class LionNest extends Group {
    private boolean finished;
    private Actor markLayer;
    SpriteImage background;

    public LionNest() {
        buildLayout();
    }

    public static SpineEffect createNguoirom() {
        SpineEffect nguoirom = new SpineEffect("nguoirom", Assets.loadAtlas("spine/nguoirom.atlas"), 0.045f);
        nguoirom.setTimeScale(GameConfig.spineTimeScale);
        return nguoirom;
    }

    private void buildLayout() {
        TextureRegion region = Assets.getMainIconAtlas().findRegion("lion_bg");
        // The 0.7777778 scale is shared with the lion pictures; the background is centred
        // horizontally in the 70-unit cell.
        background = new SpriteImage(region, region.getRegionWidth() * 0.7777778f, region.getRegionHeight() * 0.7777778f);
        background.setPosition((70.0F - background.getWidth()) / 2.0F, 0.0F);
        addActor(background);
        setSize(70.0F, 70.0F);
    }

    public void showLion(int lionIndex) {
        if (finished) return;

        if (lionIndex == 0) finished = true;

        // The group starts 1 unit tall and grows to the full 70 over 1 s before any pulse starts.
        ClippedGroup group = new ClippedGroup();
        group.setSize(70.0F, 1.0F);
        if (lionIndex > 0) {
            TextureRegion lionRegion = Assets.getMainIconAtlas().findRegion("lion" + lionIndex);
            Actor lion = new SpriteImage(lionRegion, lionRegion.getRegionWidth() * 0.7777778f, lionRegion.getRegionHeight() * 0.7777778f);
            lion.setPosition((70.0F - lion.getWidth()) / 2.0F, 0.0F);
            group.addActor(lion);
        } else {
            background.remove();
            SpineEffect nguoirom = new SpineEffect("nguoirom", Assets.loadAtlas("spine/nguoirom.atlas"), 0.045f);
            nguoirom.setPosition((70.0F - nguoirom.getWidth()) / 2.0F, 0.0F);
            nguoirom.setTimeScale(GameConfig.spineTimeScale);
            addActor(nguoirom);
        }

        group.addAction(Actions.sequence(Actions.sizeTo(70.0F, 70.0F, 1.0F), Actions.run(new Runnable() {
            public void run() {
                // After the index-0 call, finished is true, so the group gets no pulse; only the
                // FireOn effect is fetched from the audio manager.
                if (finished) {
                    ((GameApp) Gdx.app.getApplicationListener()).getAudioManager().getEffect(AudioManager.EffectType.FireOn);
                    return;
                }
                group.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.06f, 1.06f, 0.8f), Actions.scaleTo(1f, 1f, 1f))));
            }
        })));
        addActor(group);
        // Each call removes the previous call's group, so only the newest picture stays.
        if (markLayer != null) markLayer.remove();
        markLayer = group;
    }

}
