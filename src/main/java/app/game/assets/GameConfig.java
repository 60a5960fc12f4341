/*
 * Holds game-wide settings as mutable static fields; distanceScale, useCompiledSprites and the
 * gold pack ids are set in the static block when the class first loads.
 */
package app.game.assets;

import java.util.Arrays;
import java.util.List;

public class GameConfig {
   public static int dataVersion = 2006;
   public static int maxLevelNumber = 205;
   public static int powerBoostTime = 10;
   public static int initialMoves = 14;
   public static String audioExtension = ".ogg";
   public static float distanceScale;
   public static boolean useCompiledSprites;
   public static float spineTimeScale = 0.4F;
   public static final List<String> goldPackIds;

   static {
      distanceScale = 0.00328125F;
      useCompiledSprites = false;
      // Arrays.asList gives a fixed-size list, so add or remove on goldPackIds throws
      // UnsupportedOperationException.
      goldPackIds = Arrays.asList(new String[]{"gold_500", "gold_1200", "gold_3000"});
   }
}
