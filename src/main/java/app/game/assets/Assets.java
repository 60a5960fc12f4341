package app.game.assets;

import com.cyrira.fruitwonderland.GameApp;

import h3.m_2;

import i3.p_2;
import i3.s_2;

import y2.i_2;

import z2.d_2;

import app.ui.LanguageManager;

/**
 * Each getter fills its static field on first call and hands back the same object until the field
 * is set to null again.
 */
public class Assets {
   private static p_2 mainEffectAtlasField;
    private static p_2 mainIconAtlasField;
    private static p_2 spareAtlasField;
   private static p_2 dialogScreenAtlasField;
   private static p_2 dialogScreenAtlas;
   private static p_2 levelAtlas;
   private static p_2 mainEffectAtlas;
   private static p_2 mainIconCopyAtlas;
   private static p_2 languageAtlas;

   public static p_2 getDialogScreenAtlas() {
      if(dialogScreenAtlas == null) {
         dialogScreenAtlas = loadAtlas("dialog_screen.pak");
      }

      return dialogScreenAtlas;
   }

   public static p_2 getMainEffectAtlas() {
      if(mainEffectAtlas == null) {
         mainEffectAtlas = loadAtlas("main_effect.pak");
      }

      return mainEffectAtlas;
   }

   public static p_2 getMainIconAtlas() {
      if(mainIconAtlasField == null) {
         mainIconAtlasField = loadAtlas("main_icon.pak");
      }

      return mainIconAtlasField;
   }

   /**
    * Loads the same file name as getMainIconAtlas but caches it in its own field.
    */
   public static p_2 getMainIconAtlasCopy() {
      if(mainIconCopyAtlas == null) {
         mainIconCopyAtlas = loadAtlas("main_icon.pak");
      }

      return mainIconCopyAtlas;
   }

   /**
    * The file name comes from the current language and falls back to "language_en.pak" when that
    * file does not exist. The result stays cached, so a later language change needs
    * reloadLanguageAtlas or a cleared field.
    */
   public static p_2 getLanguageAtlas() {
      if(languageAtlas == null) {
         String fileName = "language_" + LanguageManager.getInstance().getLanguage() + ".pak";
         if(!UiFactory.hasFile(fileName)) {
            fileName = "language_en.pak";
         }

         languageAtlas = loadAtlas(fileName);
      }

      return languageAtlas;
   }

   public static p_2 getLevelAtlas() {
      if(levelAtlas == null) {
         levelAtlas = loadAtlas("level.pak");
      }

      return levelAtlas;
   }

   public static p_2 getMainEffectSpriteAtlas() {
       if(spareAtlasField == null) {
           spareAtlasField = loadAtlas("main_effect_sprite.pak");
       }

       return spareAtlasField;
   }

    public static p_2 getMainIconEffectAtlas() {
        if(dialogScreenAtlasField == null) {
            dialogScreenAtlasField = loadAtlas("main_icon_effect.pak");
        }

        return dialogScreenAtlasField;
    }

   public static p_2 getDefaultLevelAtlas() {
      return getLevelAtlas();
   }

   /**
    * The load steps run only when the check on the file name fails, so repeated calls with one
    * name go straight to the fetch.
    */
   public static p_2 loadAtlas(String fileName) {
      d_2 assetManager = ((GameApp)i_2.a.p()).getAssetManager();
      if(!assetManager.Y(fileName)) {
         assetManager.Z(fileName, p_2.class);
         assetManager.z(fileName);
      }

      return assetManager.E(fileName, p_2.class);
   }

   public static s_2 getPlayBackground() {
      return loadTexture("backgrounds/play_bg.jpg");
   }

   public static s_2 getHomeBackground() {
      return loadTexture("backgrounds/home_bg.jpg");
   }

   public static s_2 loadTexture(String fileName) {
      d_2 assetManager = ((GameApp)i_2.a.p()).getAssetManager();
      if(!assetManager.Y(fileName)) {
         // Both f and g are set to Linear before the file is queued.
         a3.p_2.b_2 parameter = new a3.p_2.b_2();
         parameter.f = parameter.g = m_2.b_2.Linear;
         assetManager.a0(fileName, m_2.class, parameter);
         assetManager.z(fileName);
      }

      // A new s_2 is built on every call, even when the file was already loaded.
      return new s_2(assetManager.E(fileName, m_2.class));
   }

   public static s_2 getLevelBackground() {
      return loadTexture("backgrounds/level_bg.jpg");
   }

   public static s_2 getProgressBackground() {
      return loadTexture("backgrounds/pr_com.cyrira.fruitblock.jpg");
   }

   public static s_2 getJewelsBackground() {
      return loadTexture("backgrounds/pr_jewels.png");
   }

   /**
    * Only clears fields; the next getter call goes through loadAtlas again.
    */
   public static void releaseAtlases() {
      languageAtlas = null;
      levelAtlas = null;
      dialogScreenAtlas = null;
      mainEffectAtlas = null;
       dialogScreenAtlasField = null;
       mainEffectAtlasField = null;
       mainIconAtlasField = null;
   }

   /**
    * Unlike getLanguageAtlas there is no English fallback: when the file is missing, the current
    * atlas is kept.
    */
   public static void reloadLanguageAtlas() {
      String fileName = "language_" + LanguageManager.getInstance().getLanguage() + ".pak";
      if(UiFactory.hasFile(fileName)) {
         languageAtlas = null;
         languageAtlas = loadAtlas(fileName);
      }

   }
}
