/*
 * Builds a settings panel with a language choice, sound and music toggles, and Cancel and OK
 * buttons. A device-language option appears only when the device language is not English and
 * LanguageManager supports it. The choice is held in selectedLanguage while the dialog is open,
 * and the two click handlers flip the tick icons by fading their alpha. Only OK commits that
 * choice, after the slide-out, through applyLanguageChange. That method saves the id, switches the
 * language and font variant, and swaps the language atlas. Cancel simply closes, leaving the saved
 * language as it was.
 */
package app.dialogs;

import app.board.CountLabel;
import app.board.SoundToggleButton;
import app.board.SpriteImage;
import app.board.TextureImage;
import app.board.ToggleButton;
import app.board.TouchCell;
import app.game.assets.Assets;
import app.game.assets.UiFactory;
import app.ui.FontManager;
import app.ui.LanguageManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureAtlasLoader;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.cyrira.fruitwonderland.GameApp;

public class SettingsDialog extends BaseDialog{
    /**
     * Exists only when the device-language option is shown and stays null otherwise, so code
     * outside that branch must null-check it.
     */
    private SpriteImage otherLanguageTick;
    private SpriteImage englishTick;
    /**
     * Starts as the saved CurrentLanguage and changes on clicks, but is written back to saved data
     * only by applyLanguageChange.
     */
    private String selectedLanguage;
    /**
     * Reset on every buildLayout, then set only if the device language is non-English and
     * supported.
     */
    private boolean hasOtherLanguage;

    /**
     * Does nothing when the selection matches the saved language. Otherwise it falls back to "en"
     * for an unsupported id, persists the id and reloads the language assets, blocking until
     * loading finishes.
     */
    private void applyLanguageChange(){
        if (!selectedLanguage.equals(saveData.getString("CurrentLanguage"))){
            // The old id must be read before the put below overwrites it, because it names the
            // atlas that has to be unloaded.
            String oldLanguageId = saveData.getString("CurrentLanguage");

            if (!LanguageManager.getInstance().hasLanguage(selectedLanguage)) {
                selectedLanguage = "en";
            }
            saveData.putString("CurrentLanguage",selectedLanguage);
            saveData.flush();
            LanguageManager.getInstance().setLanguage(selectedLanguage);
            // The font prefix is read after setLanguage, so it comes from the new language's
            // strings.
            FontManager.getInstance().switchVariant(LanguageManager.getInstance().getString("font_prefix"),false);

            //load data
            AssetManager assetLoader = ((GameApp) Gdx.app.getApplicationListener()).getAssetManager();
            TextureAtlasLoader.TextureAtlasParameter atlasParams = new TextureAtlasLoader.TextureAtlasParameter();
            // For example, a language id of "de" gives "language_de.pak".
            String newPakName = "language_"+LanguageManager.getInstance().getLanguage()+".pak";
            // The atlas is swapped only when the new language has its own pak and differs from the
            // old one. Otherwise the old pak stays loaded.
            if(UiFactory.hasFile(newPakName) && !oldLanguageId.equals(LanguageManager.getInstance().getLanguage())){
                // AssetManager.unload throws for an asset that is not loaded, so the old pak is
                // unloaded only when isLoaded confirms it.
                if(assetLoader.isLoaded("language_"+ oldLanguageId +".pak")){
                    assetLoader.unload("language_"+ oldLanguageId +".pak");
                }

                assetLoader.load(newPakName, TextureAtlas.class,atlasParams);
            }
            // finishLoading blocks until the queued atlas is ready, so reloadLanguageAtlas sees
            // it. It also runs when nothing was queued.
            assetLoader.finishLoading();
            Assets.reloadLanguageAtlas();
        }
    }
    @Override
    protected void buildLayout(){
        super.buildLayout();
        ((GameApp) Gdx.app.getApplicationListener()).logDialog("SettingDlg");
        Actor box = new TextureImage(Assets.getDialogScreenAtlas().findRegion("box_pause"));
        box.setSize(450,500);
        // (640 - 450) / 2 = 95, so the box spans x 95 to 545 and y 150 to 650.
        box.setPosition((640 - box.getWidth()) / 2,150);
        container.addActor(box);

        Actor imgTitle = new TextureImage(Assets.getDialogScreenAtlas().findRegion("bg_title_mission"));
        imgTitle.setPosition(box.getX()+(box.getWidth()-imgTitle.getWidth())/2,box.getY()+box.getHeight()-80);
        container.addActor(imgTitle);

        CountLabel title = new CountLabel(LanguageManager.getInstance().getString("setting_dlg_title"),"fntTitle");
        title.setWidth(imgTitle.getWidth()-10);
        title.setFontScale(LanguageManager.getInstance().getScale("title_ask_exit"));
        title.setPosition(imgTitle.getX()+5,imgTitle.getY()+20);

        title.setAlignment(Align.center);
        container.addActor(title);

        CountLabel lbTitleLanguage = new CountLabel(LanguageManager.getInstance().getString("choose_language"),"dialog_text");
        lbTitleLanguage.setAlignment(Align.left);
        // The heading sits at x = 145 and y = 150 + 360 = 510.
        lbTitleLanguage.setPosition(box.getX()+50,box.getY()+360);
        lbTitleLanguage.setFontScale(0.75f);
        container.addActor(lbTitleLanguage);

        hasOtherLanguage = false;

        // The initial selection comes from saved data, while the second option comes from the
        // device's language. The two can differ.
        selectedLanguage = saveData.getString("CurrentLanguage");
        String deviceLanguage = ((GameApp) Gdx.app.getApplicationListener()).getDeviceLanguage();
        // English always has its own option, so only a different device language that
        // LanguageManager supports adds a second one.
        if (!deviceLanguage.equals("en")) {
            if(LanguageManager.getInstance().hasLanguage(deviceLanguage)){
                hasOtherLanguage = true;
            }
        }
        // The English option takes the left 240-wide slot when it is alone and moves to the right
        // half when the device-language option is present.
        float englishSlotX = box.getX();
        // Both options share one row, 60 below the heading: 510 - 60 = 450.
        float languageY = lbTitleLanguage.getY()-60;
        if(hasOtherLanguage){
            //show current language
            Group otherLanguageBox = new Group();

            Actor otherLanguageRadio = new TouchCell(Assets.getDialogScreenAtlas().findRegion("icon_coin_bg"),38,38);
            otherLanguageRadio.setPosition(0,5);
            // The listener sits on the whole group, so tapping the label selects the option as
            // well as tapping the radio.
            otherLanguageBox.setTouchable(Touchable.enabled);
            otherLanguageBox.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // This acts only when the choice actually changes. It fades the English tick
                    // out over 0.3 s and this tick in over 0.2 s. englishTick is assigned later in
                    // buildLayout, which always happens before any click.
                    if (!selectedLanguage.equals(((GameApp) Gdx.app.getApplicationListener()).getDeviceLanguage())){
                        selectedLanguage = ((GameApp) Gdx.app.getApplicationListener()).getDeviceLanguage();
                        englishTick.addAction((Actions.sequence(Actions.alpha(0,0.3f))));
                        otherLanguageTick.addAction((Actions.alpha(1,0.2f)));
                    }
                }
            });
            otherLanguageBox.addActor(otherLanguageRadio);


            otherLanguageTick = new SpriteImage(Assets.getDialogScreenAtlas().findRegion("tick_done"),50,50);
            otherLanguageTick.setPosition(otherLanguageRadio.getX(),otherLanguageRadio.getY());
            // The tick ignores hits, so taps over it reach the radio or the group underneath.
            otherLanguageTick.setTouchable(Touchable.disabled);

            otherLanguageBox.addActor(otherLanguageTick);


            if (!selectedLanguage.equals(((GameApp) Gdx.app.getApplicationListener()).getDeviceLanguage())){
                // The tick starts fully transparent unless the saved language is already the
                // device language.
                otherLanguageTick.setColor(1,1,1,0);
            }

            CountLabel otherLanguageLabel = new CountLabel(((GameApp) Gdx.app.getApplicationListener()).getLanguageName(((GameApp) Gdx.app.getApplicationListener()).getDeviceLanguage()),"dialog_text");
            otherLanguageLabel.setAlignment(Align.left);
            otherLanguageLabel.setPosition(otherLanguageRadio.getX()+otherLanguageRadio.getWidth()+5,0);

            otherLanguageLabel.setFontScale(0.65f);
            otherLanguageBox.addActor(otherLanguageLabel);

            // The width runs to the end of the label, so the group's bounds cover the text for
            // both hit testing and centering.
            otherLanguageBox.setWidth(otherLanguageLabel.getX()+otherLanguageLabel.getPrefWidth());

            otherLanguageBox.setHeight(otherLanguageTick.getHeight());
            // Centred in the left slot: with a width of 140, x = 95 + (240 - 140) / 2 = 145.
            otherLanguageBox.setPosition(box.getX()+(240-otherLanguageBox.getWidth())/2,languageY);
            container.addActor(otherLanguageBox);
            // The right slot starts at the box middle: 95 + 225 = 320.
            englishSlotX = box.getX()+box.getWidth()/2;
        }
        Group englishBox = new Group();

        Actor englishRadio = new TouchCell(Assets.getDialogScreenAtlas().findRegion("icon_coin_bg"),38,38);
        englishRadio.setPosition(0,5);
        englishBox.setTouchable(Touchable.enabled);
        englishBox.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!selectedLanguage.equals("en")){
                    selectedLanguage = "en";
                    // Needed because the device-language tick is never created when only English
                    // is offered.
                    if (otherLanguageTick != null) {
                        otherLanguageTick.addAction((Actions.sequence(Actions.alpha(0,0.3f))));
                    }
                    englishTick.addAction((Actions.alpha(1,0.2f)));
                }
            }
        });
        englishBox.addActor(englishRadio);




        englishTick = new SpriteImage(Assets.getDialogScreenAtlas().findRegion("tick_done"),50,50);
        englishTick.setPosition(englishRadio.getX(),englishRadio.getY());
        englishTick.setTouchable(Touchable.disabled);

        englishBox.addActor(englishTick);


        // If the saved language is neither English nor the device language, neither tick is
        // visible until the user clicks one.
        if (!selectedLanguage.equals("en")){
            englishTick.setColor(1,1,1,0);
        }

        CountLabel englishLabel = new CountLabel(((GameApp) Gdx.app.getApplicationListener()).getLanguageName("en"),"dialog_text");
        englishLabel.setAlignment(Align.left);
        englishLabel.setPosition(englishRadio.getX()+englishRadio.getWidth()+5,0);

        englishLabel.setFontScale(0.65f);
        englishBox.addActor(englishLabel);

        englishBox.setHeight(englishTick.getHeight());
        englishBox.setWidth(englishLabel.getX() + englishLabel.getPrefWidth());

        // The same (240 - width) / 2 centering is applied inside whichever slot englishSlotX
        // selected.
        englishBox.setPosition(englishSlotX + (240 - englishBox.getWidth())/2,languageY);
        container.addActor(englishBox);


        CountLabel lbSoundTitle = new CountLabel(LanguageManager.getInstance().getString("sound_setting"),"dialog_text");
        lbSoundTitle.setAlignment(Align.left);
        // The sound heading sits 75 below the language row: 450 - 75 = 375.
        lbSoundTitle.setPosition(lbTitleLanguage.getX(),languageY-75);
        lbSoundTitle.setFontScale(0.75f);
        container.addActor(lbSoundTitle);

        Actor soundOnButton = new SoundToggleButton(Assets.getDialogScreenAtlas().findRegion("btn_sound"), Assets.getDialogScreenAtlas().findRegion("btn_sound_off"));
        // The button goes 85 below the heading, at y = 290, and 77 in from the box's left edge.
        soundOnButton.setPosition(box.getX()+77,lbSoundTitle.getY()-85);


        container.addActor(soundOnButton);

        Actor musicOnButton = new ToggleButton(Assets.getDialogScreenAtlas().findRegion("btn_music"), Assets.getDialogScreenAtlas().findRegion("btn_music_off"));

        // 43.5 + 242 + 10 = 295.5 in from the box's left edge, on the same row as the sound
        // button.
        musicOnButton.setPosition(box.getX()+43.5f+242+10,soundOnButton.getY());
        container.addActor(musicOnButton);

        final TouchCell btnCancel = UiFactory.createLevelButtonScaled(LanguageManager.getInstance().getString("cancel"),LanguageManager.getInstance().getScale("short_button"));
        // Cancel is centred on x = box + 130 and sits 40 above the box bottom.
        btnCancel.setPosition(box.getX()+130-btnCancel.getWidth()/2,box.getY()+40);
        container.addActor(btnCancel);

        btnCancel.bindClick(Actions.run(new Runnable() {
            @Override
            public void run() {
                // Cancel never calls applyLanguageChange, so any clicked language is dropped with
                // the dialog.
                hideWithTransition(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }));
            }
        }));

        final TouchCell btnOk = UiFactory.createLevelButtonScaled(LanguageManager.getInstance().getString("ok"),LanguageManager.getInstance().getScale("short_button"));
        // OK starts 75 to the right of Cancel's right edge.
        btnOk.setPosition(btnCancel.getX()+btnCancel.getWidth()+75,btnCancel.getY());
        container.addActor(btnOk);

        btnOk.bindClick(Actions.run(new Runnable() {
            @Override
            public void run() {
                hideWithTransition(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The language switch, including the blocking asset load, runs after the
                        // slide-out and before dismiss().
                        applyLanguageChange();
                        dismiss();
                    }
                }));
            }
        }));
    }
}
