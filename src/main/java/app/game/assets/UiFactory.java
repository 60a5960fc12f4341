package app.game.assets;

import app.board.FixedBanner;
import app.board.RepeatBanner;
import app.board.TouchCell;
import app.board.SpriteImage;
import app.board.CountLabel;

import b4.f_2;
import b4.j_2;

import c4.b0_2;
import c4.w0_2;
import c4.z0_2;

import f4.h_2;

import sprite.SpineFruit;

import i3.p_2;
import i3.s_2;

import java.util.Iterator;

import w3.m_2;

import y2.i_2;

import action.ActionFactory;

import app.ui.LanguageManager;

public class UiFactory {
   public static TouchCell createLevelButton(String text) {
      return createLevelButtonScaled(text, 1.0F);
   }

   /**
    * fontScale goes to the label before it is sized. C0 gets button.L() less 27 (19 + 8), e.g. 93
    * for the 120 background, with the label at 21,22.
    */
   public static TouchCell createLevelButtonScaled(String text, float fontScale) {
      FixedBanner background = new FixedBanner(Assets.getLevelAtlas().l("btn_bg_left"), Assets.getLevelAtlas().l("btn_bg_center"), Assets.getLevelAtlas().l("btn_bg_right"), 120.0F, 72.0F);
      TouchCell button = new TouchCell(background);
      CountLabel label = new CountLabel(text, "button_level");
      label.S0(fontScale);
      label.C0(button.L() - 19.0F - 8.0F);
      label.Q0(1);
      label.s0(21.0F, 22.0F);
      button.M0(label);
      return button;
   }

   public static TouchCell createGreenButton(String text, String name) {
      FixedBanner background = new FixedBanner(Assets.getDialogScreenAtlas().l("btn_bg_left"), Assets.getDialogScreenAtlas().l("btn_bg_center"), Assets.getDialogScreenAtlas().l("btn_bg_right"), 140.0F, 72.0F);
      TouchCell button = new TouchCell(background);
      button.q0(1);
      CountLabel label = new CountLabel(text, "button_green");
      label.s0(25.0F, 25.0F);
      // M() is read after the s0 call above, so the label must be placed before this line. The
      // value is background.L() less that M() less 10.
      label.C0(background.L() - label.M() - 10.0F);
      label.A0(name);
      label.Q0(1);
      button.M0(label);
      return button;
   }

   public static TouchCell createSmallLevelButton(String text) {
      FixedBanner background = new FixedBanner(Assets.getLevelAtlas().l("btn_bg_left"), Assets.getLevelAtlas().l("btn_bg_center"), Assets.getLevelAtlas().l("btn_bg_right"), 90.0F, 72.0F);
      TouchCell button = new TouchCell(background);
      CountLabel label = new CountLabel(text, "button_level");
      label.C0(button.L() - 19.0F - 8.0F);
      label.Q0(1);
      label.s0(21.0F, 22.0F);
      button.M0(label);
      return button;
   }

   public static j_2 createHelpBox(String text) {
      j_2 group = new j_2();
      // Uses the level atlas through getDefaultLevelAtlas, so it shares the cached level atlas.
      f_2 box = new RepeatBanner(Assets.getDefaultLevelAtlas().l("box_help_left"), Assets.getDefaultLevelAtlas().l("box_help_middle"), Assets.getDefaultLevelAtlas().l("box_help_right"), 200.0F, 109.0F);
      group.M0(box);
      f_2 arrow = new SpriteImage(Assets.getDefaultLevelAtlas().l("box_help_arrow"));
      arrow.s0(23.0F, 2.0F);
      group.M0(arrow);
      // The group takes the box's L() and A(); the arrow at 23,2 does not change them.
      group.x0(box.L(), box.A());
      CountLabel label = new CountLabel(text, "dialog_text");
      label.C0(box.L() - 20.0F);
      // The label is placed 10 past the box's M() and 35 past its O(), so the box must already be
      // added and placed.
      label.s0(box.M() + 10.0F, box.O() + 35.0F);
      label.Q0(1);
      label.X0(true);
      label.S0(LanguageManager.getInstance().getScale("5_move_remain"));
      group.M0(label);
      return group;
   }

   public static SpineFruit createSpriteNode(String name, p_2 atlas) {
      return new SpineFruit("sprite/" + name + ".xml", atlas);
   }

   public static SpineFruit createSpriteNodeFromPak(String name, String atlasName) {
      // Goes straight to Assets.loadAtlas, so the atlas is not kept in any Assets field.
      p_2 atlas = Assets.loadAtlas("sprite/" + atlasName + ".pak");
      return new SpineFruit("sprite/" + name + ".xml", atlas);
   }

   public static TouchCell createBlueSquareButton(s_2 icon) {
      TouchCell button = new TouchCell(Assets.getLevelAtlas().l("btn_blue_square"));
      f_2 image = new SpriteImage(icon);
      // Centres the image in a 61 x 65 area offset by 11,7, e.g. an image with L() 41 and A() 45
      // lands at 21,17.
      image.s0((61.0F - image.L()) / 2.0F + 11.0F, (65.0F - image.A()) / 2.0F + 7.0F);
      button.M0(image);
      return button;
   }

   /**
    * Any exception gives null, so callers such as readSpriteData must allow a null result.
    */
   public static String loadTextOrNull(String text) {
      String result;
      try {
         result = h_2.c(text);
      } catch (Exception e) {
         result = null;
      }

      return result;
   }

   /**
    * Same null-on-exception rule as loadTextOrNull, but through h_2.g.
    */
   public static String loadTextOrNullSecondary(String text) {
      String result;
      try {
         result = h_2.g(text);
      } catch (Exception e) {
         result = null;
      }

      return result;
   }

   /**
    * Returns the first entry of Z0() whose K() equals name, skipping entries whose K() is null.
    * Returns null when nothing matches or the list is empty.
    */
   public static f_2 findActorByName(j_2 group, String name) {
      Iterator iterator = group.Z0().iterator();

      f_2 actor;
      while(true) {
         if(iterator.hasNext()) {
            actor = (f_2)iterator.next();
            if(actor.K() == null || !actor.K().equals(name)) {
               continue;
            }
         } else {
            actor = null;
         }

         return actor;
      }
   }

   public static void animateSlideIn(final CountLabel label, float duration, float offsetY) {
      label.m0(1.0F, 1.0F, 1.0F, 0.0F);
      // The Runnable calls d0() on the label after the other steps in this chain.
      label.l(b0_2.G(b0_2.p(b0_2.c(1.0F, 0.15F), b0_2.j(0.0F, offsetY, duration)), b0_2.c(0.0F, 0.15F), b0_2.x(new Runnable() {
         @Override
         public void run() {
            label.d0();
         }
      })));
   }

   public static String readSpriteData(String path) {
      String result;
      // Unless plain XML is enabled, the encoded .asq file is read and decoded instead.
      if(!GameConfig.useCompiledSprites) {
         // String.replace changes every ".xml" in the path, not only the ending.
         String encodedPath = path.replace(".xml", ".asq");
         // A failed decode returns null here, not an exception.
         result = loadTextOrNull(i_2.e.a(encodedPath).p("UTF-8"));
      } else {
         result = i_2.e.a(path).p("UTF-8");
      }

      return result;
   }

   public static String readFileText(String path) {
      return i_2.e.a(path).p("UTF-8");
   }

   public static void pulseScale(f_2 actor, float duration) {
      actor.l(b0_2.i(b0_2.H(b0_2.c(0.3F, duration), b0_2.e(0.02F), b0_2.c(1.0F, duration), b0_2.e(0.02F))));
   }

   public static void fadeSlideIn(f_2 actor, float x, float y, w0_2 onComplete) {
      actor.m0(1.0F, 1.0F, 1.0F, 0.0F);
      actor.l(b0_2.p(b0_2.c(1.0F, 0.1F), b0_2.G(b0_2.p(b0_2.m(x, y + actor.A(), 1.0F), b0_2.A(0.5F, 0.5F)), b0_2.c(0.0F, 0.1F), onComplete)));
   }

   public static void fadeBounceIn(f_2 actor, w0_2 onComplete) {
      actor.m0(1.0F, 1.0F, 1.0F, 0.0F);
      actor.l(b0_2.p(b0_2.c(1.0F, 0.1F), b0_2.G(b0_2.k(0.0F, 50.0F, 0.9F, w3.f_2.a), b0_2.c(0.0F, 0.1F), onComplete)));
   }

   public static void zoomTowardPoint(f_2 actor, float targetX, float targetY, float targetWidth, float targetHeight, w0_2 onComplete) {
      // dx and dy run from the actor's centre to the target point.
      float dx = targetX - (actor.M() + actor.L() / 2.0F);
      float dy = targetY - (actor.O() + actor.A() / 2.0F);
      // 0.3 s per 100 of distance with a 0.085 s floor, e.g. 200 gives 0.6 s and 20 gives 0.06,
      // raised to 0.085.
      float duration = (float)Math.sqrt((double)(dx * dx + dy * dy)) * 0.3F / 100.0F;
      if(duration < 0.085F) {
         duration = 0.085F;
      }

      float destX = targetX - actor.L() / 2.0F;
      float destY = targetY - actor.A() / 2.0F;
      // An actor with an L() of 0 gives an infinite or NaN scale.
      float scale = targetWidth / actor.L();
      actor.l(b0_2.F(b0_2.p(b0_2.B(scale, scale, duration), b0_2.m(destX, destY, duration)), onComplete));
   }

   public static void zoomTowardActor(f_2 actor, f_2 target, w0_2 onComplete) {
      // The target's centre goes through target.Y before the distance is taken, so the same
      // duration rule as zoomTowardPoint applies to that point.
      m_2 center = target.Y(new m_2(target.L() / 2.0F, target.A() / 2.0F));
      float dx = center.a - (actor.M() + actor.L() / 2.0F);
      float dy = center.b - (actor.O() + actor.A() / 2.0F);
      float duration = (float)Math.sqrt((double)(dx * dx + dy * dy)) * 0.3F / 100.0F;
      if(duration < 0.085F) {
         duration = 0.085F;
      }

      float destX = center.a - actor.L() / 2.0F;
      float destY = center.b - actor.A() / 2.0F;
      // The target's G() is included, so the result follows the target's L() times G(), not its
      // L() alone.
      float scale = target.G() * target.L() / actor.L();
      actor.l(b0_2.F(b0_2.p(b0_2.B(scale, scale, duration), b0_2.m(destX, destY, duration)), onComplete));
   }

   public static void zoomTowardPointQuick(f_2 actor, float targetX, float targetY, float targetWidth, float targetHeight, w0_2 onComplete) {
      float dx = targetX - (actor.M() + actor.L() / 2.0F);
      float dy = targetY - (actor.O() + actor.A() / 2.0F);
      float duration = (float)Math.sqrt((double)(dx * dx + dy * dy)) * 0.3F / 100.0F;
      if(duration < 0.085F) {
         duration = 0.085F;
      }

      float destX = targetX - actor.L() / 2.0F;
      float destY = targetY - actor.A() / 2.0F;
      float scale = targetWidth / actor.L();
      // Only the B step gets the computed duration; ActionFactory.moveTo is called without one.
      actor.l(b0_2.F(b0_2.p(b0_2.B(scale, scale, duration), ActionFactory.moveTo(destX, destY)), onComplete));
   }

   public static void zoomTowardActorQuick(f_2 actor, f_2 target, w0_2 onComplete) {
      m_2 center = target.Y(new m_2(target.L() / 2.0F, target.A() / 2.0F));
      float dx = center.a - (actor.M() + actor.L() / 2.0F);
      float dy = center.b - (actor.O() + actor.A() / 2.0F);
      float duration = (float)Math.sqrt((double)(dx * dx + dy * dy)) * 0.3F / 100.0F;
      if(duration < 0.085F) {
         duration = 0.085F;
      }

      float destX = center.a - actor.L() / 2.0F;
      float destY = center.b - actor.A() / 2.0F;
      float scale = target.G() * target.L() / actor.L();
      actor.l(b0_2.F(b0_2.p(b0_2.B(scale, scale, duration), ActionFactory.moveTo(destX, destY)), onComplete));
   }

   public static void fadeInAndShow(f_2 actor, w0_2 onComplete) {
      actor.m0(1.0F, 1.0F, 1.0F, 0.0F);
      actor.B0(true);
      actor.l(b0_2.G(b0_2.b(0.0F), b0_2.c(1.0F, 0.4F), onComplete));
   }

   public static void fadeOut(f_2 actor, w0_2 onComplete) {
      actor.l(b0_2.F(b0_2.c(0.0F, 0.3F), onComplete));
   }

   public static void slideInFromLeft(f_2 actor, w0_2 onComplete) {
      float stageWidth;
      // Falls back to 800 when I() is null.
      if(actor.I() != null) {
         stageWidth = actor.I().m0();
      } else {
         stageWidth = 800.0F;
      }

      // Starts one stageWidth to the left and ends at (stageWidth - 640) / 2, e.g. 80 for 800.
      actor.s0(-stageWidth, actor.O());
      actor.B0(true);
      actor.l(b0_2.F(b0_2.m((stageWidth - 640.0F) / 2.0F, actor.O(), 0.4F), onComplete));
   }

   public static void slideInFromTop(f_2 actor, w0_2 onComplete) {
      // Read before s0 moves the actor to 1344; reading it afterwards would return the actor to
      // 1344.
      float originalY = actor.O();
      actor.s0(actor.M(), 1344.0F);
      actor.B0(true);
      actor.l(b0_2.G(b0_2.b(0.0F), b0_2.p(b0_2.c(1.0F, 0.1F), b0_2.n(actor.M(), originalY, 0.4F, w3.f_2.Q)), onComplete));
   }

   public static void slideOutToTop(f_2 actor, w0_2 onComplete) {
      actor.l(b0_2.F(b0_2.p(b0_2.c(0.0F, 0.4F), b0_2.m(actor.M(), -1344.0F, 0.4F)), onComplete));
   }

   public static void slideOutRight(f_2 actor, w0_2 onComplete) {
      actor.l(b0_2.F(b0_2.j(800.0F, 0.0F, 0.3F), onComplete));
   }

   public static float distanceScaled(float x1, float y1, float x2, float y2) {
      float dx = x2 - x1;
      float dy = y2 - y1;
      // e.g. points (0,0) and (192,256) are 320 apart, which gives 1.05.
      return (float)Math.sqrt((double)(dx * dx + dy * dy)) * GameConfig.distanceScale;
   }

   public static boolean hasFile(String path) {
      return i_2.e.a(path).c();
   }

   public static boolean hasTextureFile(String path) {
      String fileName = path;
      // Same ".xml" to ".asq" rule as readSpriteData, so this check looks at the file that
      // readSpriteData would read.
      if(!GameConfig.useCompiledSprites) {
         fileName = path.replace(".xml", ".asq");
      }

      return i_2.e.a(fileName).c();
   }

   public static TouchCell createProgressButton(s_2 icon, String text, float fontScale, float width) {
      FixedBanner background = new FixedBanner(Assets.getLevelAtlas().l("btn_bg_left"), Assets.getLevelAtlas().l("btn_bg_center"), Assets.getLevelAtlas().l("btn_bg_right"), width, 72.0F);
      TouchCell button = new TouchCell(background);
      j_2 content = new j_2();
      f_2 image = new SpriteImage(icon);
      image.s0(7.0F, (button.A() - image.A()) / 2.0F + 5.0F);
      content.M0(image);
      CountLabel label = new CountLabel(text, "button_level");
      label.s0(image.M() + image.L() + 3.0F, image.O());
      label.S0(fontScale);
      content.M0(label);
      // The content width ends at the label's M() plus c(). Line 502 then offsets the group by
      // half the difference from the button's L().
      content.x0(label.M() + label.c(), button.A());
      content.s0((button.L() - content.L()) / 2.0F, 0.0F);
      button.M0(content);
      return button;
   }

   public static TouchCell createCoinCountButton(int amount) {
      FixedBanner background = new FixedBanner(Assets.getDialogScreenAtlas().l("btn_bg_left"), Assets.getDialogScreenAtlas().l("btn_bg_center"), Assets.getDialogScreenAtlas().l("btn_bg_right"), 130.0F, 72.0F);
      TouchCell button = new TouchCell(background);
      button.q0(1);
      f_2 coin = new SpriteImage(Assets.getDialogScreenAtlas().l("coin"), 40.0F, 40.0F);
      coin.s0(25.0F, 21.0F);
      button.M0(coin);
      f_2 label = new CountLabel(amount + "", "button_green");
      label.s0(coin.M() + coin.L() + 4.0F, coin.O() + 4.0F);
      button.M0(label);
      return button;
   }

   public static TouchCell createVideoButton(String iconName) {
      return createVideoLabelButton(iconName, "x1", 160.0F);
   }

   public static TouchCell createVideoLabelButton(String iconName, String text, float width) {
      FixedBanner background = new FixedBanner(Assets.getDialogScreenAtlas().l("btn_bg_left"), Assets.getDialogScreenAtlas().l("btn_bg_center"), Assets.getDialogScreenAtlas().l("btn_bg_right"), width, 72.0F);
      TouchCell button = new TouchCell(background);
      f_2 video = new SpriteImage(Assets.getDialogScreenAtlas().l("video"));
      video.s0(22.0F, 21.0F);
      button.M0(video);
      CountLabel label = new CountLabel(text, "button_green");
      label.s0(video.M() + video.L() + 3.0F, 22.0F);
      button.M0(label);
      float iconScale;
      // Only the exact name "coin" gets 0.63; any other name gets 0.74.
      if(iconName.equals("coin")) {
         iconScale = 0.63F;
      } else {
         iconScale = 0.74F;
      }

      f_2 icon = new SpriteImage(Assets.getDialogScreenAtlas().l(iconName));
      icon.s0(label.M() + label.c() + 5.0F, video.O() - 1.0F);
      icon.q0(12);
      icon.v0(iconScale);
      button.M0(icon);
      return button;
   }

   public static TouchCell createVideoCoinButton(int amount) {
      FixedBanner background = new FixedBanner(Assets.getDialogScreenAtlas().l("btn_bg_left"), Assets.getDialogScreenAtlas().l("btn_bg_center"), Assets.getDialogScreenAtlas().l("btn_bg_right"), 160.0F, 72.0F);
      TouchCell button = new TouchCell(background);
      f_2 video = new SpriteImage(Assets.getDialogScreenAtlas().l("video"));
      video.v0(0.8F);
      video.s0(20.0F, 21.0F);
      button.M0(video);
      CountLabel label = new CountLabel("x" + amount, "button_green");
      // The label starts 2 before the end of the video image, set after its 0.8 scale at line 552.
      label.s0(video.M() + video.L() - 2.0F, 19.0F);
      label.S0(0.7F);
      button.M0(label);
      f_2 coin = new SpriteImage(Assets.getDialogScreenAtlas().l("coin"));
      coin.s0(118.0F, video.O() + 4.0F);
      coin.q0(12);
      coin.v0(0.49F);
      button.M0(coin);
      return button;
   }

   public static TouchCell createFreeButton() {
      return createFreeButtonWithLabel(LanguageManager.getInstance().getString("free"));
   }

   public static TouchCell createFreeButtonWithLabel(String text) {
      FixedBanner background = new FixedBanner(Assets.getDialogScreenAtlas().l("btn_bg_left"), Assets.getDialogScreenAtlas().l("btn_bg_center"), Assets.getDialogScreenAtlas().l("btn_bg_right"), 160.0F, 72.0F);
      TouchCell button = new TouchCell(background);
      f_2 video = new SpriteImage(Assets.getDialogScreenAtlas().l("video"));
      video.s0(27.0F, 21.0F);
      button.M0(video);
      float labelX = video.M() + video.L();
      CountLabel label = new CountLabel(text, "button_green");
      label.s0(labelX + 1.0F, video.O() + 3.0F);
      // Sized from the label's M(), so the s0 call above must come first.
      label.C0(button.L() - label.M() - 5.0F);
      label.Q0(1);
      label.S0(LanguageManager.getInstance().getScale("free_button"));
      button.M0(label);
      return button;
   }

   public static TouchCell createIconButton(s_2 icon, String text, float fontScale, float width) {
      FixedBanner background = new FixedBanner(Assets.getDialogScreenAtlas().l("btn_bg_left"), Assets.getDialogScreenAtlas().l("btn_bg_center"), Assets.getDialogScreenAtlas().l("btn_bg_right"), width, 72.0F);
      TouchCell button = new TouchCell(background);
      j_2 content = new j_2();
      SpriteImage image = new SpriteImage(icon);
      image.s0(7.0F, (button.A() - image.A()) / 2.0F + 5.0F);
      content.M0(image);
      // A fontScale of 0 or less drops the label and ignores text; the content is then sized from
      // the image alone.
      if(fontScale > 0.0F) {
         CountLabel label = new CountLabel(text, "button_green");
         label.s0(image.M() + image.L() + 3.0F, image.O());
         label.S0(fontScale);
         content.M0(label);
         content.x0(label.M() + label.c(), button.A());
      } else {
         content.x0(image.M() + image.c(), image.A());
      }

      content.s0((button.L() - content.L()) / 2.0F, 0.0F);
      button.M0(content);
      return button;
   }

   public static TouchCell createScaledButton(String text, float fontScale) {
      FixedBanner background = new FixedBanner(Assets.getDialogScreenAtlas().l("btn_bg_left"), Assets.getDialogScreenAtlas().l("btn_bg_center"), Assets.getDialogScreenAtlas().l("btn_bg_right"), 160.0F, 72.0F);
      TouchCell button = new TouchCell(background);
      CountLabel label = new CountLabel(text, "button_green");
      label.S0(fontScale);
      label.C0(button.L() - 19.0F - 8.0F);
      label.Q0(1);
      label.s0(21.0F, 22.0F);
      button.M0(label);
      return button;
   }

   public static b4.a_2 createBounceAction(float duration, int count) {
      // Goes to 0.6 and back to 1, each over half of duration.
      z0_2 fade = b0_2.F(b0_2.c(0.6F, duration / 2.0F), b0_2.c(1.0F, duration / 2.0F));
      float quarter = duration / 4.0F;
      float half = duration / 2.0F;
      // The offsets -20, +40 and -20 sum to zero. Their times, quarter + half + quarter, add up to
      // duration.
      return b0_2.s(count, b0_2.p(fade, b0_2.G(b0_2.u(-20.0F, quarter, w3.f_2.a), b0_2.u(40.0F, half, w3.f_2.a), b0_2.u(-20.0F, quarter, w3.f_2.a))));
   }
}
