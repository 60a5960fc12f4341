/*
 * Loads texture atlases and background textures through the application's AssetManager and keeps
 * each atlas in a static field shared by every caller. Each atlas getter checks its field and, on
 * first use, calls loadAtlas, which queues the file and waits for it; later calls return the
 * cached atlas. Backgrounds go through loadTexture, which loads with linear filtering and wraps
 * the texture in a new region. The language atlas is picked from the LanguageManager's current
 * language.
 */
package app.game.assets;

import com.cyrira.fruitwonderland.GameApp;

import com.badlogic.gdx.graphics.Texture;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;

import app.ui.LanguageManager;

public class Assets {
   private static TextureAtlas mainEffectAtlasField;
    private static TextureAtlas mainIconAtlas;
    private static TextureAtlas mainEffectSpriteAtlas;
   private static TextureAtlas mainIconEffectAtlas;
   private static TextureAtlas dialogScreenAtlas;
   private static TextureAtlas levelAtlas;
   private static TextureAtlas mainEffectAtlas;
   private static TextureAtlas mainIconCopyAtlas;
   private static TextureAtlas languageAtlas;

   public static TextureAtlas getDialogScreenAtlas() {
      if(dialogScreenAtlas == null) {
         dialogScreenAtlas = loadAtlas("dialog_screen.pak");
      }

      return dialogScreenAtlas;
   }

   public static TextureAtlas getMainEffectAtlas() {
      if(mainEffectAtlas == null) {
         mainEffectAtlas = loadAtlas("main_effect.pak");
      }

      return mainEffectAtlas;
   }

   public static TextureAtlas getMainIconAtlas() {
      if(mainIconAtlas == null) {
         mainIconAtlas = loadAtlas("main_icon.pak");
      }

      return mainIconAtlas;
   }

   /**
    * Loads the same main_icon.pak as getMainIconAtlas; the AssetManager keeps one entry per file
    * name, so once either getter has run both return the same atlas object.
    */
   public static TextureAtlas getMainIconAtlasCopy() {
      if(mainIconCopyAtlas == null) {
         mainIconCopyAtlas = loadAtlas("main_icon.pak");
      }

      return mainIconCopyAtlas;
   }

   /**
    * Builds the name from the current language, e.g. "language_fr.pak" for "fr", and uses
    * language_en.pak when that file is not among the internal files. The result is cached, so a
    * later language change shows only after reloadLanguageAtlas or releaseAtlases.
    */
   public static TextureAtlas getLanguageAtlas() {
      if(languageAtlas == null) {
         String fileName = "language_" + LanguageManager.getInstance().getLanguage() + ".pak";
         if(!UiFactory.hasFile(fileName)) {
            fileName = "language_en.pak";
         }

         languageAtlas = loadAtlas(fileName);
      }

      return languageAtlas;
   }

   public static TextureAtlas getLevelAtlas() {
      if(levelAtlas == null) {
         levelAtlas = loadAtlas("level.pak");
      }

      return levelAtlas;
   }

   public static TextureAtlas getMainEffectSpriteAtlas() {
       if(mainEffectSpriteAtlas == null) {
           mainEffectSpriteAtlas = loadAtlas("main_effect_sprite.pak");
       }

       return mainEffectSpriteAtlas;
   }

    public static TextureAtlas getMainIconEffectAtlas() {
        if(mainIconEffectAtlas == null) {
            mainIconEffectAtlas = loadAtlas("main_icon_effect.pak");
        }

        return mainIconEffectAtlas;
    }

   public static TextureAtlas getDefaultLevelAtlas() {
      return getLevelAtlas();
   }

   /**
    * Blocks until the named atlas is loaded: a file not yet in the manager is queued and
    * finishLoadingAsset waits for that asset alone, while a loaded one is returned at once. The
    * application listener must be a GameApp, since the manager is reached through a cast.
    */
   public static TextureAtlas loadAtlas(String fileName) {
      AssetManager assetManager = ((GameApp)Gdx.app.getApplicationListener()).getAssetManager();
      if(!assetManager.isLoaded(fileName)) {
         assetManager.load(fileName, TextureAtlas.class);
         assetManager.finishLoadingAsset(fileName);
      }

      return assetManager.get(fileName, TextureAtlas.class);
   }

   public static TextureRegion getPlayBackground() {
      return loadTexture("backgrounds/play_bg.jpg");
   }

   public static TextureRegion getHomeBackground() {
      return loadTexture("backgrounds/home_bg.jpg");
   }

   /**
    * Uses the same load-and-wait steps as loadAtlas. The Linear filters apply only when this call
    * queues the file; a texture the manager already holds keeps the filters it was loaded with.
    */
   public static TextureRegion loadTexture(String fileName) {
      AssetManager assetManager = ((GameApp)Gdx.app.getApplicationListener()).getAssetManager();
      if(!assetManager.isLoaded(fileName)) {
         // Both minFilter and magFilter are set to Linear before the file is queued.
         TextureLoader.TextureParameter parameter = new TextureLoader.TextureParameter();
         parameter.minFilter = parameter.magFilter = Texture.TextureFilter.Linear;
         assetManager.load(fileName, Texture.class, parameter);
         assetManager.finishLoadingAsset(fileName);
      }

      // A new TextureRegion is built on every call, even when the file was already loaded.
      return new TextureRegion(assetManager.get(fileName, Texture.class));
   }

   public static TextureRegion getLevelBackground() {
      return loadTexture("backgrounds/level_bg.jpg");
   }

   public static TextureRegion getProgressBackground() {
      return loadTexture("backgrounds/pr_com.cyrira.fruitblock.jpg");
   }

   public static TextureRegion getJewelsBackground() {
      return loadTexture("backgrounds/pr_jewels.png");
   }

   /**
    * Only the cached fields are cleared and nothing is unloaded from the AssetManager, so the next
    * getter call finds the file still loaded and gets the same atlas back without reading it
    * again.
    */
   public static void releaseAtlases() {
      languageAtlas = null;
      levelAtlas = null;
      dialogScreenAtlas = null;
      mainEffectAtlas = null;
       mainIconEffectAtlas = null;
       mainEffectAtlasField = null;
       mainIconAtlas = null;
       mainEffectSpriteAtlas = null;
       mainIconCopyAtlas = null;
   }

   /**
    * Unlike getLanguageAtlas there is no English fallback: when the current language has no file,
    * the cached atlas is left as it was.
    */
   public static void reloadLanguageAtlas() {
      String fileName = "language_" + LanguageManager.getInstance().getLanguage() + ".pak";
      if(UiFactory.hasFile(fileName)) {
         languageAtlas = null;
         languageAtlas = loadAtlas(fileName);
      }

   }
}
