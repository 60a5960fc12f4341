/*
 * Builds scene2d widgets and animations for the game's screens: buttons made from a FixedBanner of
 * left, centre and right regions with a CountLabel and optional icons, a help box, and SpineFruit
 * nodes. It also chains Actions for fades, slides, pulses and zooms toward a point or actor, where
 * a zoom's duration grows with distance. Text helpers read internal files as UTF-8 and switch to
 * Base64-decoded .asq files unless GameConfig.useCompiledSprites is set. Atlases come lazily from
 * Assets, so the first widget built from an atlas may block while that atlas loads.
 */
package app.game.assets;

import app.board.FixedBanner;
import app.board.RepeatBanner;
import app.board.TouchCell;
import app.board.SpriteImage;
import app.board.CountLabel;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;

import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Base64Coder;

import app.spine.SpineFruit;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.Iterator;

import com.badlogic.gdx.math.Vector2;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.math.Interpolation;

import app.ui.LanguageManager;

public class UiFactory {
   /**
    * Passes a font scale of 1, so the text keeps the label style's own size.
    */
   public static TouchCell createLevelButton(String text) {
      return createLevelButtonScaled(text, 1.0F);
   }

   /**
    * fontScale goes to the label before it is sized. setWidth gets button.getWidth() less 27 (19 + 8), e.g. 93
    * for the 120 background, with the label at 21,22.
    */
   public static TouchCell createLevelButtonScaled(String text, float fontScale) {
      FixedBanner background = new FixedBanner(Assets.getLevelAtlas().findRegion("btn_bg_left"), Assets.getLevelAtlas().findRegion("btn_bg_center"), Assets.getLevelAtlas().findRegion("btn_bg_right"), 120.0F, 72.0F);
      TouchCell button = new TouchCell(background);
      CountLabel label = new CountLabel(text, "button_level");
      label.setFontScale(fontScale);
      label.setWidth(button.getWidth() - 19.0F - 8.0F);
      label.setAlignment(Align.center);
      label.setPosition(21.0F, 22.0F);
      button.addActor(label);
      return button;
   }

   /**
    * The name goes into the label's user object, which is what findActorByName compares when it
    * searches a group's children.
    */
   public static TouchCell createGreenButton(String text, String name) {
      FixedBanner background = new FixedBanner(Assets.getDialogScreenAtlas().findRegion("btn_bg_left"), Assets.getDialogScreenAtlas().findRegion("btn_bg_center"), Assets.getDialogScreenAtlas().findRegion("btn_bg_right"), 140.0F, 72.0F);
      TouchCell button = new TouchCell(background);
      // With the origin at the centre, later scale or rotate actions on the button work around its
      // middle, not its bottom-left corner.
      button.setOrigin(Align.center);
      CountLabel label = new CountLabel(text, "button_green");
      label.setPosition(25.0F, 25.0F);
      // getX() is read after the setPosition call above, so the label must be placed before this line. The
      // value is background.getWidth() less that getX() less 10.
      label.setWidth(background.getWidth() - label.getX() - 10.0F);
      label.setUserObject(name);
      label.setAlignment(Align.center);
      button.addActor(label);
      return button;
   }

   /**
    * Same layout as createLevelButtonScaled but on a 90-wide background with no font scale; the
    * label width is again getWidth() less 27.
    */
   public static TouchCell createSmallLevelButton(String text) {
      FixedBanner background = new FixedBanner(Assets.getLevelAtlas().findRegion("btn_bg_left"), Assets.getLevelAtlas().findRegion("btn_bg_center"), Assets.getLevelAtlas().findRegion("btn_bg_right"), 90.0F, 72.0F);
      TouchCell button = new TouchCell(background);
      CountLabel label = new CountLabel(text, "button_level");
      label.setWidth(button.getWidth() - 19.0F - 8.0F);
      label.setAlignment(Align.center);
      label.setPosition(21.0F, 22.0F);
      button.addActor(label);
      return button;
   }

   /**
    * Stacks a 200 x 109 RepeatBanner from the level atlas, an arrow image at 23,2 and a centred,
    * wrapping label. The label's font scale comes from the language's "5_move_remain" entry.
    */
   public static Group createHelpBox(String text) {
      Group group = new Group();
      Actor box = new RepeatBanner(Assets.getDefaultLevelAtlas().findRegion("box_help_left"), Assets.getDefaultLevelAtlas().findRegion("box_help_middle"), Assets.getDefaultLevelAtlas().findRegion("box_help_right"), 200.0F, 109.0F);
      group.addActor(box);
      Actor arrow = new SpriteImage(Assets.getDefaultLevelAtlas().findRegion("box_help_arrow"));
      arrow.setPosition(23.0F, 2.0F);
      group.addActor(arrow);
      // The group takes the box's getWidth() and getHeight(); the arrow at 23,2 does not change them.
      group.setSize(box.getWidth(), box.getHeight());
      CountLabel label = new CountLabel(text, "dialog_text");
      label.setWidth(box.getWidth() - 20.0F);
      // The label is placed 10 past the box's getX() and 35 past its getY(), so the box must already be
      // added and placed.
      label.setPosition(box.getX() + 10.0F, box.getY() + 35.0F);
      label.setAlignment(Align.center);
      label.setWrap(true);
      label.setFontScale(LanguageManager.getInstance().getScale("5_move_remain"));
      group.addActor(label);
      return group;
   }

   /**
    * The node's file is "sprite/" plus the name plus ".xml", e.g. "sprite/apple.xml" for "apple";
    * the atlas is passed through unchanged.
    */
   public static SpineFruit createSpriteNode(String name, TextureAtlas atlas) {
      return new SpineFruit("sprite/" + name + ".xml", atlas);
   }

   /**
    * The atlas is loaded with Assets.loadAtlas from "sprite/<atlasName>.pak" and kept in no Assets
    * field, but the AssetManager keeps it, so a repeated atlasName reuses the loaded atlas without
    * reading the file again.
    */
   public static SpineFruit createSpriteNodeFromPak(String name, String atlasName) {
      TextureAtlas atlas = Assets.loadAtlas("sprite/" + atlasName + ".pak");
      return new SpineFruit("sprite/" + name + ".xml", atlas);
   }

   public static TouchCell createBlueSquareButton(TextureRegion icon) {
      TouchCell button = new TouchCell(Assets.getLevelAtlas().findRegion("btn_blue_square"));
      Actor image = new SpriteImage(icon);
      // Centres the image in a 61 x 65 area offset by 11,7, e.g. an image with getWidth() 41 and getHeight() 45
      // lands at 21,17.
      image.setPosition((61.0F - image.getWidth()) / 2.0F + 11.0F, (65.0F - image.getHeight()) / 2.0F + 7.0F);
      button.addActor(image);
      return button;
   }

   /**
    * Any exception from Base64Coder.decodeString, such as text that is not valid Base64 or a null
    * argument, is turned into a null result, so callers must check for null before using the text.
    */
   public static String loadTextOrNull(String text) {
      String result;
      try {
         result = Base64Coder.decodeString(text);
      } catch (Exception e) {
         result = null;
      }

      return result;
   }

   /**
    * Same null-on-exception rule as loadTextOrNull, but through Base64Coder.encodeString.
    */
   public static String loadTextOrNullSecondary(String text) {
      String result;
      try {
         result = Base64Coder.encodeString(text);
      } catch (Exception e) {
         result = null;
      }

      return result;
   }

   /**
    * Returns the first entry of getChildren() whose getUserObject() equals name, skipping entries whose getUserObject() is null.
    * Returns null when nothing matches or the list is empty.
    */
   public static Actor findActorByName(Group group, String name) {
      Iterator iterator = group.getChildren().iterator();

      Actor actor;
      // The loop leaves only through the return: a child that does not match goes back to the top
      // for the next child, and an exhausted iterator sets actor to null. Only direct children are
      // checked; actors inside nested groups are not found.
      while(true) {
         if(iterator.hasNext()) {
            actor = (Actor)iterator.next();
            if(actor.getUserObject() == null || !actor.getUserObject().equals(name)) {
               continue;
            }
         } else {
            actor = null;
         }

         return actor;
      }
   }

   /**
    * The label fades in over 0.15 while it moves up by offsetY over duration, then fades out over
    * 0.15. The parallel step ends when the longer of its two parts ends, so with a duration of 1
    * the label is removed after about 1.15 seconds.
    */
   public static void animateSlideIn(final CountLabel label, float duration, float offsetY) {
      label.setColor(1.0F, 1.0F, 1.0F, 0.0F);
      // The Runnable calls remove() on the label after the other steps in this chain.
      label.addAction(Actions.sequence(Actions.parallel(Actions.alpha(1.0F, 0.15F), Actions.moveBy(0.0F, offsetY, duration)), Actions.alpha(0.0F, 0.15F), Actions.run(new Runnable() {
         @Override
         public void run() {
            label.remove();
         }
      })));
   }

   /**
    * A failed decode returns null through loadTextOrNull. String.replace changes every ".xml" in
    * the path, e.g. "sprite/apple.xml" becomes "sprite/apple.asq".
    */
   public static String readSpriteData(String path) {
      String result;
      // Unless plain XML is enabled, the encoded .asq file is read and decoded instead.
      if(!GameConfig.useCompiledSprites) {
         String encodedPath = path.replace(".xml", ".asq");
         result = loadTextOrNull(Gdx.files.internal(encodedPath).readString("UTF-8"));
      } else {
         result = Gdx.files.internal(path).readString("UTF-8");
      }

      return result;
   }

   public static String readFileText(String path) {
      return Gdx.files.internal(path).readString("UTF-8");
   }

   /**
    * Each cycle fades to 0.3 over duration, waits 0.02, fades back to 1 over duration and waits
    * 0.02 again, so a duration of 0.5 gives a 1.04 second cycle. The forever action never ends by
    * itself; it runs until the actor's actions are cleared or removed.
    */
   public static void pulseAlpha(Actor actor, float duration) {
      actor.addAction(Actions.forever(Actions.sequence(Actions.alpha(0.3F, duration), Actions.delay(0.02F), Actions.alpha(1.0F, duration), Actions.delay(0.02F))));
   }

   /**
    * The colour is reset to white with alpha 0, and the actor fades in over 0.1 while it moves
    * over 1 second to x and to y raised by its own height read at call time. scaleTo without a
    * duration sets the 0.5 scale at once; after the move comes a 0.1 fade out and then onComplete.
    */
   public static void fadeSlideIn(Actor actor, float x, float y, RunnableAction onComplete) {
      actor.setColor(1.0F, 1.0F, 1.0F, 0.0F);
      actor.addAction(Actions.parallel(Actions.alpha(1.0F, 0.1F), Actions.sequence(Actions.parallel(Actions.moveTo(x, y + actor.getHeight(), 1.0F), Actions.scaleTo(0.5F, 0.5F)), Actions.alpha(0.0F, 0.1F), onComplete)));
   }

   /**
    * The actor rises 50 units over 0.9 at a linear rate, then fades out over 0.1 before onComplete
    * runs, so onComplete comes about 1 second after the call; the 0.1 fade in runs alongside the
    * rise.
    */
   public static void fadeBounceIn(Actor actor, RunnableAction onComplete) {
      actor.setColor(1.0F, 1.0F, 1.0F, 0.0F);
      actor.addAction(Actions.parallel(Actions.alpha(1.0F, 0.1F), Actions.sequence(Actions.moveBy(0.0F, 50.0F, 0.9F, Interpolation.linear), Actions.alpha(0.0F, 0.1F), onComplete)));
   }

   public static void zoomTowardPoint(Actor actor, float targetX, float targetY, float targetWidth, float targetHeight, RunnableAction onComplete) {
      float dx = targetX - (actor.getX() + actor.getWidth() / 2.0F);
      float dy = targetY - (actor.getY() + actor.getHeight() / 2.0F);
      // Duration is 0.003 seconds per unit from the actor's centre to the target. E.g. a 100 x 100
      // actor at 0,0 (centre 50,50) and a target at 350,450 give dx 300, dy 400, a distance of 500
      // and 1.5 seconds. Distances under about 28.3 units are raised to the 0.085 minimum.
      float duration = (float)Math.sqrt(dx * dx + dy * dy) * 0.3F / 100.0F;
      if(duration < 0.085F) {
         duration = 0.085F;
      }

      // moveTo places the bottom-left corner, so half the unscaled size is taken off the target to
      // line up the centres; in the example above the actor moves to 300,400. A targetWidth of 50
      // gives a scale of 0.5.
      float destX = targetX - actor.getWidth() / 2.0F;
      float destY = targetY - actor.getHeight() / 2.0F;
      // An actor with a getWidth() of 0 gives an infinite or NaN scale.
      float scale = targetWidth / actor.getWidth();
      actor.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(scale, scale, duration), Actions.moveTo(destX, destY, duration)), onComplete));
   }

   /**
    * The actor's own getX() and getY() are compared with a stage-space point, so distance and
    * destination line up with the target only when the actor's position is in stage coordinates.
    */
   public static void zoomTowardActor(Actor actor, Actor target, RunnableAction onComplete) {
      // The target's centre goes through target.localToStageCoordinates before the distance is taken, so the same
      // duration rule as zoomTowardPoint applies to that point.
      Vector2 center = target.localToStageCoordinates(new Vector2(target.getWidth() / 2.0F, target.getHeight() / 2.0F));
      float dx = center.x - (actor.getX() + actor.getWidth() / 2.0F);
      float dy = center.y - (actor.getY() + actor.getHeight() / 2.0F);
      float duration = (float)Math.sqrt(dx * dx + dy * dy) * 0.3F / 100.0F;
      if(duration < 0.085F) {
         duration = 0.085F;
      }

      float destX = center.x - actor.getWidth() / 2.0F;
      float destY = center.y - actor.getHeight() / 2.0F;
      // The target's getScaleX() is included, so the result follows the target's getWidth() times getScaleX(), not its
      // getWidth() alone.
      float scale = target.getScaleX() * target.getWidth() / actor.getWidth();
      actor.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(scale, scale, duration), Actions.moveTo(destX, destY, duration)), onComplete));
   }

   /**
    * moveTo without a duration completes on its first step, so the actor jumps to the destination
    * while the scale still animates, and onComplete runs when the scale ends.
    */
   public static void zoomTowardPointQuick(Actor actor, float targetX, float targetY, float targetWidth, float targetHeight, RunnableAction onComplete) {
      float dx = targetX - (actor.getX() + actor.getWidth() / 2.0F);
      float dy = targetY - (actor.getY() + actor.getHeight() / 2.0F);
      float duration = (float)Math.sqrt(dx * dx + dy * dy) * 0.3F / 100.0F;
      if(duration < 0.085F) {
         duration = 0.085F;
      }

      float destX = targetX - actor.getWidth() / 2.0F;
      float destY = targetY - actor.getHeight() / 2.0F;
      float scale = targetWidth / actor.getWidth();
      // Only the scaleTo step gets the computed duration; Actions.moveTo is called without one.
      actor.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(scale, scale, duration), Actions.moveTo(destX, destY)), onComplete));
   }

   /**
    * Takes the target's stage-space centre and scale-adjusted width as in zoomTowardActor, and
    * jumps to the destination as in zoomTowardPointQuick.
    */
   public static void zoomTowardActorQuick(Actor actor, Actor target, RunnableAction onComplete) {
      Vector2 center = target.localToStageCoordinates(new Vector2(target.getWidth() / 2.0F, target.getHeight() / 2.0F));
      float dx = center.x - (actor.getX() + actor.getWidth() / 2.0F);
      float dy = center.y - (actor.getY() + actor.getHeight() / 2.0F);
      float duration = (float)Math.sqrt(dx * dx + dy * dy) * 0.3F / 100.0F;
      if(duration < 0.085F) {
         duration = 0.085F;
      }

      float destX = center.x - actor.getWidth() / 2.0F;
      float destY = center.y - actor.getHeight() / 2.0F;
      float scale = target.getScaleX() * target.getWidth() / actor.getWidth();
      actor.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(scale, scale, duration), Actions.moveTo(destX, destY)), onComplete));
   }

   /**
    * The actor is made visible before the fade so it is drawn from the first frame; the instant
    * alpha(0) step starts the fade at 0, then alpha rises to 1 over 0.4 seconds before onComplete
    * runs.
    */
   public static void fadeInAndShow(Actor actor, RunnableAction onComplete) {
      actor.setColor(1.0F, 1.0F, 1.0F, 0.0F);
      actor.setVisible(true);
      actor.addAction(Actions.sequence(Actions.alpha(0.0F), Actions.alpha(1.0F, 0.4F), onComplete));
   }

   /**
    * Only the alpha changes; visibility and touchability stay as they were unless onComplete
    * changes them.
    */
   public static void fadeOut(Actor actor, RunnableAction onComplete) {
      actor.addAction(Actions.sequence(Actions.alpha(0.0F, 0.3F), onComplete));
   }

   public static void slideInFromLeft(Actor actor, RunnableAction onComplete) {
      float stageWidth;
      // Falls back to 800 when getStage() is null.
      if(actor.getStage() != null) {
         stageWidth = actor.getStage().getWidth();
      } else {
         stageWidth = 800.0F;
      }

      // The actor starts one stage width to the left, e.g. at -800 for an 800-wide stage, and
      // slides in 0.4 seconds to (800 - 640) / 2 = 80, which leaves equal space on both sides of a
      // 640-wide span.
      actor.setPosition(-stageWidth, actor.getY());
      actor.setVisible(true);
      actor.addAction(Actions.sequence(Actions.moveTo((stageWidth - 640.0F) / 2.0F, actor.getY(), 0.4F), onComplete));
   }

   public static void slideInFromTop(Actor actor, RunnableAction onComplete) {
      // Read before setPosition moves the actor to 1344; reading it afterwards would return the actor to
      // 1344.
      float originalY = actor.getY();
      actor.setPosition(actor.getX(), 1344.0F);
      actor.setVisible(true);
      // The instant alpha(0) hides the actor before the first frame. It then fades in over 0.1
      // while it falls back to its original y over 0.4 with bounceIn, and onComplete runs after
      // the move ends.
      actor.addAction(Actions.sequence(Actions.alpha(0.0F), Actions.parallel(Actions.alpha(1.0F, 0.1F), Actions.moveTo(actor.getX(), originalY, 0.4F, Interpolation.bounceIn)), onComplete));
   }

   /**
    * The fade to 0 and the move to y 1344 both take 0.4 seconds and run together, with x
    * unchanged; onComplete runs once both have finished.
    */
   public static void slideOutToTop(Actor actor, RunnableAction onComplete) {
      actor.addAction(Actions.sequence(Actions.parallel(Actions.alpha(0.0F, 0.4F), Actions.moveTo(actor.getX(), 1344.0F, 0.4F)), onComplete));
   }

   /**
    * The move is relative: 800 units right of wherever the actor is, over 0.3 seconds, whatever
    * the stage width.
    */
   public static void slideOutRight(Actor actor, RunnableAction onComplete) {
      actor.addAction(Actions.sequence(Actions.moveBy(800.0F, 0.0F, 0.3F), onComplete));
   }

   /**
    * Returns the straight-line distance times GameConfig.distanceScale, e.g. from 0,0 to 300,400
    * the distance is 500 and the result is 500 x 0.00328125 = 1.640625.
    */
   public static float distanceScaled(float x1, float y1, float x2, float y2) {
      float dx = x2 - x1;
      float dy = y2 - y1;
      return (float)Math.sqrt(dx * dx + dy * dy) * GameConfig.distanceScale;
   }

   /**
    * Checks the internal files only, the same place readFileText and readSpriteData read from.
    */
   public static boolean hasFile(String path) {
      return Gdx.files.internal(path).exists();
   }

   /**
    * Applies the same .xml to .asq swap as readSpriteData, so it reports whether the file that
    * readSpriteData would open exists.
    */
   public static boolean hasTextureFile(String path) {
      String fileName = path;
      if(!GameConfig.useCompiledSprites) {
         fileName = path.replace(".xml", ".asq");
      }

      return Gdx.files.internal(fileName).exists();
   }

   public static TouchCell createProgressButton(TextureRegion icon, String text, float fontScale, float width) {
      FixedBanner background = new FixedBanner(Assets.getLevelAtlas().findRegion("btn_bg_left"), Assets.getLevelAtlas().findRegion("btn_bg_center"), Assets.getLevelAtlas().findRegion("btn_bg_right"), width, 72.0F);
      TouchCell button = new TouchCell(background);
      Group content = new Group();
      Actor image = new SpriteImage(icon);
      // The image sits 7 from the left and is centred on the button's height, then raised 5, e.g.
      // a 40-high image in a 72-high button gets y 21. The label starts 3 past the image's right
      // edge at the same y.
      image.setPosition(7.0F, (button.getHeight() - image.getHeight()) / 2.0F + 5.0F);
      content.addActor(image);
      CountLabel label = new CountLabel(text, "button_level");
      label.setPosition(image.getX() + image.getWidth() + 3.0F, image.getY());
      label.setFontScale(fontScale);
      content.addActor(label);
      // The content width ends at the label's getX() plus getPrefWidth(). The group is then offset by
      // half the difference from the button's getWidth().
      content.setSize(label.getX() + label.getPrefWidth(), button.getHeight());
      // E.g. an image 40 wide at x 7 puts the label at 50; a preferred width of 60 makes the
      // content 110 wide, so on a 160-wide button it is placed at x 25.
      content.setPosition((button.getWidth() - content.getWidth()) / 2.0F, 0.0F);
      button.addActor(content);
      return button;
   }

   public static TouchCell createCoinCountButton(int amount) {
      FixedBanner background = new FixedBanner(Assets.getDialogScreenAtlas().findRegion("btn_bg_left"), Assets.getDialogScreenAtlas().findRegion("btn_bg_center"), Assets.getDialogScreenAtlas().findRegion("btn_bg_right"), 130.0F, 72.0F);
      TouchCell button = new TouchCell(background);
      button.setOrigin(Align.center);
      // The coin is drawn 40 x 40 at 25,21, and the amount label starts 4 past its right edge and
      // 4 above its y, at 69,25.
      Actor coin = new SpriteImage(Assets.getDialogScreenAtlas().findRegion("coin"), 40.0F, 40.0F);
      coin.setPosition(25.0F, 21.0F);
      button.addActor(coin);
      Actor label = new CountLabel(amount + "", "button_green");
      label.setPosition(coin.getX() + coin.getWidth() + 4.0F, coin.getY() + 4.0F);
      button.addActor(label);
      return button;
   }

   /**
    * Passes the text "x1" and a 160-wide background.
    */
   public static TouchCell createVideoButton(String iconName) {
      return createVideoLabelButton(iconName, "x1", 160.0F);
   }

   public static TouchCell createVideoLabelButton(String iconName, String text, float width) {
      FixedBanner background = new FixedBanner(Assets.getDialogScreenAtlas().findRegion("btn_bg_left"), Assets.getDialogScreenAtlas().findRegion("btn_bg_center"), Assets.getDialogScreenAtlas().findRegion("btn_bg_right"), width, 72.0F);
      TouchCell button = new TouchCell(background);
      Actor video = new SpriteImage(Assets.getDialogScreenAtlas().findRegion("video"));
      video.setPosition(22.0F, 21.0F);
      button.addActor(video);
      CountLabel label = new CountLabel(text, "button_green");
      label.setPosition(video.getX() + video.getWidth() + 3.0F, 22.0F);
      button.addActor(label);
      // A "coin" icon is drawn at 0.63 scale and any other icon at 0.74. With the origin at the
      // bottom-left, scaling keeps the icon's placed corner fixed and shrinks it toward that
      // corner.
      float iconScale;
      if(iconName.equals("coin")) {
         iconScale = 0.63F;
      } else {
         iconScale = 0.74F;
      }

      Actor icon = new SpriteImage(Assets.getDialogScreenAtlas().findRegion(iconName));
      // The icon follows the label's preferred width, so a longer text pushes it further right; it
      // sits 5 past the end of the text and 1 below the video image.
      icon.setPosition(label.getX() + label.getPrefWidth() + 5.0F, video.getY() - 1.0F);
      icon.setOrigin(Align.bottomLeft);
      icon.setScale(iconScale);
      button.addActor(icon);
      return button;
   }

   public static TouchCell createVideoCoinButton(int amount) {
      FixedBanner background = new FixedBanner(Assets.getDialogScreenAtlas().findRegion("btn_bg_left"), Assets.getDialogScreenAtlas().findRegion("btn_bg_center"), Assets.getDialogScreenAtlas().findRegion("btn_bg_right"), 160.0F, 72.0F);
      TouchCell button = new TouchCell(background);
      Actor video = new SpriteImage(Assets.getDialogScreenAtlas().findRegion("video"));
      video.setScale(0.8F);
      video.setPosition(20.0F, 21.0F);
      button.addActor(video);
      CountLabel label = new CountLabel("x" + amount, "button_green");
      // The label starts 2 before the end of the video image, set after its 0.8 scale above.
      label.setPosition(video.getX() + video.getWidth() - 2.0F, 19.0F);
      label.setFontScale(0.7F);
      button.addActor(label);
      Actor coin = new SpriteImage(Assets.getDialogScreenAtlas().findRegion("coin"));
      // The coin's x is a fixed 118 regardless of the label's length; it sits 4 above the video
      // image's y and is scaled to 0.49 from its bottom-left corner.
      coin.setPosition(118.0F, video.getY() + 4.0F);
      coin.setOrigin(Align.bottomLeft);
      coin.setScale(0.49F);
      button.addActor(coin);
      return button;
   }

   public static TouchCell createFreeButton() {
      // The label text is the localised "free" string from the LanguageManager.
      return createFreeButtonWithLabel(LanguageManager.getInstance().getString("free"));
   }

   public static TouchCell createFreeButtonWithLabel(String text) {
      FixedBanner background = new FixedBanner(Assets.getDialogScreenAtlas().findRegion("btn_bg_left"), Assets.getDialogScreenAtlas().findRegion("btn_bg_center"), Assets.getDialogScreenAtlas().findRegion("btn_bg_right"), 160.0F, 72.0F);
      TouchCell button = new TouchCell(background);
      Actor video = new SpriteImage(Assets.getDialogScreenAtlas().findRegion("video"));
      video.setPosition(27.0F, 21.0F);
      button.addActor(video);
      float labelX = video.getX() + video.getWidth();
      CountLabel label = new CountLabel(text, "button_green");
      label.setPosition(labelX + 1.0F, video.getY() + 3.0F);
      // Sized from the label's getX(), so the setPosition call above must come first.
      label.setWidth(button.getWidth() - label.getX() - 5.0F);
      label.setAlignment(Align.center);
      // The font scale comes from the language's "free_button" entry, so each language can shrink
      // the text to fit the centred label.
      label.setFontScale(LanguageManager.getInstance().getScale("free_button"));
      button.addActor(label);
      return button;
   }

   public static TouchCell createIconButton(TextureRegion icon, String text, float fontScale, float width) {
      FixedBanner background = new FixedBanner(Assets.getDialogScreenAtlas().findRegion("btn_bg_left"), Assets.getDialogScreenAtlas().findRegion("btn_bg_center"), Assets.getDialogScreenAtlas().findRegion("btn_bg_right"), width, 72.0F);
      TouchCell button = new TouchCell(background);
      Group content = new Group();
      SpriteImage image = new SpriteImage(icon);
      image.setPosition(7.0F, (button.getHeight() - image.getHeight()) / 2.0F + 5.0F);
      content.addActor(image);
      // With a fontScale of 0 or below, no label is added and text is ignored; the content is then
      // sized to the image alone, using its preferred width and its own height, before being
      // centred the same way.
      if(fontScale > 0.0F) {
         CountLabel label = new CountLabel(text, "button_green");
         label.setPosition(image.getX() + image.getWidth() + 3.0F, image.getY());
         label.setFontScale(fontScale);
         content.addActor(label);
         content.setSize(label.getX() + label.getPrefWidth(), button.getHeight());
      } else {
         content.setSize(image.getX() + image.getPrefWidth(), image.getHeight());
      }

      content.setPosition((button.getWidth() - content.getWidth()) / 2.0F, 0.0F);
      button.addActor(content);
      return button;
   }

   /**
    * Same label layout as createLevelButtonScaled but on a 160-wide dialog background in the
    * "button_green" style, so the label width is 160 less 27, which is 133.
    */
   public static TouchCell createScaledButton(String text, float fontScale) {
      FixedBanner background = new FixedBanner(Assets.getDialogScreenAtlas().findRegion("btn_bg_left"), Assets.getDialogScreenAtlas().findRegion("btn_bg_center"), Assets.getDialogScreenAtlas().findRegion("btn_bg_right"), 160.0F, 72.0F);
      TouchCell button = new TouchCell(background);
      CountLabel label = new CountLabel(text, "button_green");
      label.setFontScale(fontScale);
      label.setWidth(button.getWidth() - 19.0F - 8.0F);
      label.setAlignment(Align.center);
      label.setPosition(21.0F, 22.0F);
      button.addActor(label);
      return button;
   }

   /**
    * Each repeat lasts duration: alpha dips to 0.6 and back in two halves while the rotation
    * swings -20 over a quarter, +40 over a half and -20 over the last quarter, ending at the
    * starting angle. E.g. duration 0.4 and count 3 give steps of 0.1, 0.2 and 0.1 and 1.2 seconds
    * in all.
    */
   public static Action createBounceAction(float duration, int count) {
      SequenceAction fade = Actions.sequence(Actions.alpha(0.6F, duration / 2.0F), Actions.alpha(1.0F, duration / 2.0F));
      float quarter = duration / 4.0F;
      float half = duration / 2.0F;
      return Actions.repeat(count, Actions.parallel(fade, Actions.sequence(Actions.rotateBy(-20.0F, quarter, Interpolation.linear), Actions.rotateBy(40.0F, half, Interpolation.linear), Actions.rotateBy(-20.0F, quarter, Interpolation.linear))));
   }
}
