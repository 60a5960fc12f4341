package app.board;

import app.game.assets.Assets;
import app.spine.SpineEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import java.util.ArrayList;
import java.util.List;

public class BigPyramid extends Group {
    SpriteImage pyramidBase;
    Group windowLayer;
    SpriteImage pyramidButton;
    int harvestIndex = 0;
    private List<SpriteImage> windows;
    /**
     * Holds pyramidBase at index 0 plus the six wind backgrounds. All of them get remove() together
     * when the last window advances.
     */
    private List<SpriteImage> windowBackgrounds = new ArrayList<>(7);

    public BigPyramid() {

        TextureRegion tex = Assets.getMainIconAtlasCopy().findRegion("big_pyramid_bg");
        pyramidBase = new SpriteImage(tex, tex.getRegionWidth() * 0.7777778f, tex.getRegionHeight() * 0.7777778f);
        pyramidBase.setPosition((140 - pyramidBase.getWidth()) / 2, 0);
        windowBackgrounds.add(pyramidBase);
        addActor(pyramidBase);
        windows = new ArrayList<>(7);

        windowLayer = new Group();
        windowLayer.setPosition(0, 0);
        windowLayer.setSize(140 * 1, 140 * 1);
        // Uses the same pair as windows 2 to 7. The final rotateBy(-360, 5f) action runs on this layer.
        windowLayer.setOrigin(71.55556f, 72.333336f);
        addActor(windowLayer);

        // Window 1 is placed with addActorBefore relative to pyramidBase. The other six go into windowLayer at
        // 60 degree steps, from 0 to 300.
        addWindow(1, 27.222223f, 0.7777778f, 0, Assets.getMainIconAtlas().findRegion("big_pyramid_house"));
        addWindow(2, 71.55556f, 72.333336f, 0, Assets.getMainIconAtlas().findRegion("big_pyramid_wind"));
        addWindow(3, 71.55556f, 72.333336f, 60, Assets.getMainIconAtlas().findRegion("big_pyramid_wind"));
        addWindow(4, 71.55556f, 72.333336f, 120, Assets.getMainIconAtlas().findRegion("big_pyramid_wind"));
        addWindow(5, 71.55556f, 72.333336f, 180, Assets.getMainIconAtlas().findRegion("big_pyramid_wind"));
        addWindow(6, 71.55556f, 72.333336f, 240, Assets.getMainIconAtlas().findRegion("big_pyramid_wind"));
        addWindow(7, 71.55556f, 72.333336f, 300, Assets.getMainIconAtlas().findRegion("big_pyramid_wind"));

        tex = Assets.getMainIconAtlasCopy().findRegion("big_pyramid_button");
        pyramidButton = new SpriteImage(tex, tex.getRegionWidth() * 0.7777778f, tex.getRegionHeight() * 0.7777778f);
        pyramidButton.setPosition(55.22222f, 62.22222f);
        pyramidButton.setVisible(false);
        addActor(pyramidButton);

        setSize(140, 140);

    }

    private void addWindow(int i, float x, float y, float angle, TextureRegion wind) {
        SpriteImage windHouse = new SpriteImage(wind, wind.getRegionWidth() * 0.7777778f, wind.getRegionHeight() * 0.7777778f);
        windHouse.setPosition(x, y);
        windHouse.setOrigin(Align.bottomLeft);
        windHouse.setRotation(angle);
        // Each window starts at setColor(1,1,1,0). advanceWindow later runs alpha(1, 0.7f) on it.
        windHouse.setColor(1,1,1,0);
        if (i==1){
            addActorBefore(pyramidBase,windHouse);
        }else{
            TextureRegion bg = Assets.getMainIconAtlas().findRegion("big_pyramid_wind_bg");
            SpriteImage windBg = new SpriteImage(bg, bg.getRegionWidth() * 0.7777778f, bg.getRegionHeight() * 0.7777778f);
            windBg.setPosition(x, y);
            windBg.setOrigin(Align.bottomLeft);
            windBg.setRotation(angle);
            windowBackgrounds.add(windBg);
            windowLayer.addActor(windBg);
            windowLayer.addActor(windHouse);
        }
        windows.add(windHouse);
    }

    /**
     * harvestIndex counts advanced windows, so calls after the seventh do nothing. The button
     * appears on the first call. On the seventh, the backgrounds are removed and windowLayer gets
     * Actions.forever of rotateBy(-360, 5f).
     */
    public void advanceWindow() {
        if (harvestIndex < windows.size()) {
            Actor windHouse = windows.get(harvestIndex);
            windHouse.addAction(Actions.sequence(Actions.parallel(Actions.alpha(1, 0.7f))));
            final SpineEffect effect = new SpineEffect("bua", Assets.getMainIconAtlas(), 0.17f);
            effect.setPosition(
                    windHouse.getX() + windHouse.getWidth() / 2 - effect.getWidth() / 2,
                    windHouse.getY() + windHouse.getHeight() / 2 - effect.getHeight() / 2);
            effect.setTimeScale(1.6f);
            addActor(effect);
            effect.addAction(Actions.sequence(Actions.delay(0.8f),Actions.run(new Runnable(){
                @Override
                public void run() {
                    effect.remove();
                }
            })));

            if (harvestIndex == 0) {
                pyramidButton.setVisible(true);
            }
            if (harvestIndex >= windows.size() - 1) {
                for (int i = windowBackgrounds.size() - 1; i >= 0; i--) {
                    windowBackgrounds.get(i).remove();
                }
                windowBackgrounds.clear();
                windowLayer.addAction(Actions.forever(Actions.rotateBy(-360, 5f)));
            }
            harvestIndex++;

        }
    }

}
