/*
 * Keeps a board cell's child actors in step with a Tile. The constructor and refreshFromTile both
 * run updateTileContent first, then a chain or super-chain overlay, then ice. Each overlay is
 * looked up by its tag and then reused, rebuilt or removed, so a refresh never stacks duplicates.
 * Other methods work on the icon child (pulsing, hinting, resetting its scale) or animate the
 * whole cell: fading it out of its parent, or moving it together with another cell for swaps.
 */
package app.board;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import app.spine.SpineEffect;
import app.spine.SpineFruit;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import app.game.assets.Assets;
import app.game.assets.GameConfig;
import app.game.assets.UiFactory;
import app.game.level.Tile;

import java.util.Iterator;

/**
 * A 70x70 board cell that stacks the tile's icon, chain, ice and super-chain overlays,
 * each child found again by its tag name.
 */
public class TileView extends Group {
    public TileView(Tile tile, boolean animated) {
        setSize(70.0f, 70.0f);
        updateTileContent(tile);
        // The chain wins: a super-chain overlay is added only when horizontalLevel is 0 or less
        // and number is positive. For example, horizontalLevel 1 with number 3 gives a chain and
        // no super-chain.
        if (tile.horizontalLevel > 0) {
            updateChainTile(tile);
        } else if (tile.number > 0) {
            updateSuperChain(tile);
        }
        if (tile.verticalLevel > 0) {
            updateIceTile(tile);
        }
        // The size is fixed at 70x70, so the centre origin is (35, 35).
        setOrigin(Align.center);
    }

    /**
     * Returns null and adds nothing when the atlas has no region for key. Otherwise it adds a
     * sprite at 0.7777778 of the region size, resting on the bottom edge and tagged as the icon.
     */
    private SpriteImage addIconSprite(String key, boolean flag) {
        TextureRegion region = Assets.getMainIconAtlas().findRegion(key);
        if (region == null) return null;
        SpriteImage img = new SpriteImage(region, region.getRegionWidth() * 0.7777778f, region.getRegionHeight() * 0.7777778f);
        img.setUserObject("ICON_TAG");
        // The offset splits the leftover of the 70 cell evenly: with getWidth() at 56 it is (70 - 56) / 2
        // = 7.
        img.setPosition((70.0f - img.getWidth()) / 2.0f, 0.0f);
        addActor(img);
        return img;
    }

    /**
     * Builds a group with an 85x85 ring that spins one turn every 0.4 seconds forever, plus a
     * bubble. Centring puts both at (70 - 85) / 2 = -7.5, so the ring overhangs the cell by 7.5 on
     * each side.
     */
    private Group buildRewardGroup() {
        final Group g = new Group();
        SpriteImage spinner = new SpriteImage(Assets.getMainIconEffectAtlas().findRegion("win_item2"), 85.0f, 85.0f);
        spinner.setOrigin(Align.center);
        spinner.setPosition((70.0f - spinner.getWidth()) / 2.0f, (70.0f - spinner.getHeight()) / 2.0f);
        spinner.addAction(Actions.forever(Actions.rotateBy(360.0f, 0.4f)));
        g.addActor(spinner);
        SpriteImage bubble = new SpriteImage(Assets.getMainIconEffectAtlas().findRegion("bubble_dis"));
        bubble.setOrigin(Align.center);
        bubble.setPosition((70.0f - bubble.getWidth()) / 2.0f, (70.0f - bubble.getHeight()) / 2.0f);
        // The bubble starts at 70% alpha and half scale, and grows to 0.9 over 0.7 seconds. After
        // that the group removes itself, and with it the spinning ring, which then stops acting.
        bubble.setColor(1.0f, 1.0f, 1.0f, 0.7f);
        bubble.setScale(0.5f);
        bubble.addAction(Actions.sequence(
            Actions.scaleTo(0.9f, 0.9f, 0.7f),
            Actions.run(new Runnable() {
                @Override
                public void run() {
                    g.remove();
                }
            })
        ));
        g.addActor(bubble);
        return g;
    }

    /**
     * No child with tag and not visible: nothing happens. Child present and not visible: it gets
     * remove(). Child present and visible: its region is swapped in place and it keeps its tag.
     */
    private void setTaggedSprite(boolean visible, String tag, String regionKey) {
        Actor existing = findChildByTag(tag);
        if (existing == null) {
            if (!visible) return;
            TextureRegion region = Assets.getMainIconAtlas().findRegion(regionKey);
            // A missing region leaves no child and no tag, so the next call with visible set tries
            // again.
            if (region == null) return;
            SpriteImage img = new SpriteImage(region, region.getRegionWidth() * 0.7777778f, region.getRegionHeight() * 0.7777778f);
            img.setUserObject(tag);
            img.setPosition((70.0f - img.getWidth()) / 2.0f, 0.0f);
            addActor(img);
            return;
        }
        if (!visible) {
            existing.remove();
            return;
        }
        TextureRegion region = Assets.getMainIconAtlas().findRegion(regionKey);
        // The cast requires the tagged child to be a SpriteImage. If the new region is missing,
        // the old picture stays.
        if (region != null) {
            ((SpriteImage) existing).initWithSpriteSize(region, region.getRegionWidth() * 0.7777778f, region.getRegionHeight() * 0.7777778f);
        }
    }

    /**
     * When no overlay is tagged, a new view is added without checking number. An existing one is
     * updated first and removed once number is 0 or below; within this class that removal happens
     * only through a direct call, because the constructor and refreshFromTile call this only while
     * number is positive.
     */
    public void updateSuperChain(Tile tile) {
        Actor actor = findChildByTag("SUPER_CHAIN_TAG");
        if (actor == null) {
            SuperChainView view = new SuperChainView(tile);
            view.setUserObject("SUPER_CHAIN_TAG");
            addActor(view);
            return;
        }
        ((SuperChainView) actor).setCount(tile.number);
        // setCount runs before the removal check, so the pop animation starts even on a view that
        // is about to be removed.
        if (tile.number <= 0) {
            actor.remove();
        }
    }

    /**
     * scaleTo sets both axes, so each cycle stretches x to 1.12, pauses 0.05 s, then stretches y
     * to 1.12 while x returns to 1. One cycle lasts 0.17 s and repeats until resetIconScale clears
     * the actions.
     */
    public void pulseIcon() {
        Actor icon = findChildByTag("ICON_TAG");
        if (icon == null) return;
        icon.addAction(Actions.forever(Actions.sequence(
            Actions.scaleTo(1.12f, 1.0f, 0.06f),
            Actions.delay(0.05f),
            Actions.scaleTo(1.0f, 1.12f, 0.06f)
        )));
    }

    /**
     * Only an ItemActor icon shows a hint; any other icon, or no icon, does nothing.
     */
    public void triggerIconAction() {
        Actor icon = findChildByTag("ICON_TAG");
        if (icon instanceof ItemActor) {
            ((ItemActor) icon).showHint();
        }
    }

    /**
     * The first match wins, so if a tag appears twice only the earlier child is ever found. A
     * child whose getUserObject() is null never matches, and null is returned when nothing matches.
     */
    public Actor findChildByTag(String tag) {
        Iterator<Actor> it = getChildren().iterator();
        while (it.hasNext()) {
            Actor child = it.next();
            if (child.getUserObject() != null && child.getUserObject().equals(tag)) return child;
        }
        return null;
    }

    public void onUpdateHook() {
    }

    public void findIconTag() {
        findChildByTag("ICON_TAG");
    }

    /**
     * Fades to alpha 0 over 0.15 s, then removes this cell from its parent.
     */
    public void fadeOutTile() {
        addAction(Actions.sequence(Actions.alpha(0.0f, 0.15f), Actions.run(new Runnable() {
            @Override
            public void run() {
                TileView.this.remove();
            }
        })));
    }

    /**
     * Clearing every action on the icon also ends a pulseIcon loop, and the scale is then snapped
     * back to 1.
     */
    public void resetIconScale() {
        Actor icon = findChildByTag("ICON_TAG");
        if (icon != null) {
            icon.clearActions();
            icon.setScale(1.0f, 1.0f);
        }
    }

    // Both tiles bounce to each other's spot and back again, then restore their z-order and positions.
    public void swapTilesWithAnimation(final TileView other, RunnableAction onDone) {
        // Both spots are captured before any action starts, so each leg uses the original
        // positions while the tiles are moving.
        float startX = getX();
        float startY = getY();
        float endX = other.getX();
        float endY = other.getY();
        final int startZ = getZIndex();
        final int endZ = other.getZIndex();

        // This tile is drawn above the other on the outward leg.
        toFront();
        // Each leg takes 0.2 s. This tile grows by 0.4 and shrinks back while the other shrinks to
        // 0.6 and regrows, so the net scale change is zero. At the halfway point this tile drops
        // back to its old z-index while the other comes to the front.
        addAction(Actions.sequence(
            Actions.parallel(
                Actions.sequence(Actions.scaleBy(0.4f, 0.4f, 0.1f), Actions.scaleBy(-0.4f, -0.4f, 0.1f)),
                Actions.moveTo(endX, endY, 0.2f)
            ),
            Actions.run(new Runnable() {
                @Override
                public void run() {
                    setZIndex(startZ);
                }
            }),
            Actions.parallel(
                Actions.sequence(Actions.scaleBy(-0.4f, -0.4f, 0.1f), Actions.scaleBy(0.4f, 0.4f, 0.1f)),
                Actions.moveTo(startX, startY, 0.2f)
            ),
            onDone
        ));

        // onDone belongs only to this tile's sequence, so it fires when this tile is back home,
        // whatever the other tile's actions are doing.
        other.addAction(Actions.sequence(
            Actions.parallel(
                Actions.sequence(Actions.scaleBy(-0.4f, -0.4f, 0.1f), Actions.scaleBy(0.4f, 0.4f, 0.1f)),
                Actions.moveTo(startX, startY, 0.2f)
            ),
            Actions.run(new Runnable() {
                @Override
                public void run() {
                    other.toFront();
                }
            }),
            Actions.parallel(
                Actions.sequence(Actions.scaleBy(0.4f, 0.4f, 0.1f), Actions.scaleBy(-0.4f, -0.4f, 0.1f)),
                Actions.moveTo(endX, endY, 0.2f)
            ),
            Actions.run(new Runnable() {
                @Override
                public void run() {
                    other.setZIndex(endZ);
                    // The final step pins the other tile's z-index and both positions to their
                    // starting values, so each tile ends exactly where it began.
                    other.setPosition(endX, endY);
                    TileView.this.setPosition(startX, startY);
                }
            })
        ));
    }

    /**
     * A one-way move: in 0.2 s each tile goes to the other's spot. onDone waits only on this tile.
     * No z-index is restored, so this tile stays in front, and the end positions come from moveTo
     * alone.
     */
    public void moveTileTo(TileView other, RunnableAction onDone) {
        float startX = getX();
        float startY = getY();
        float endX = other.getX();
        float endY = other.getY();
        toFront();
        addAction(Actions.sequence(
            Actions.parallel(
                Actions.sequence(Actions.scaleBy(0.4f, 0.4f, 0.1f), Actions.scaleBy(-0.4f, -0.4f, 0.1f)),
                Actions.moveTo(endX, endY, 0.2f)
            ),
            onDone
        ));
        other.addAction(Actions.sequence(
            Actions.parallel(
                Actions.sequence(Actions.scaleBy(-0.4f, -0.4f, 0.1f), Actions.scaleBy(0.4f, 0.4f, 0.1f)),
                Actions.moveTo(startX, startY, 0.2f)
            )
        ));
    }

    /**
     * Runs the same order as the constructor but reuses existing children. Chain, super-chain and
     * ice updates are reached only when their level or number is positive.
     */
    public void refreshFromTile(Tile tile) {
        updateTileContent(tile);
        if (tile.horizontalLevel > 0) {
            updateChainTile(tile);
        } else if (tile.number > 0) {
            updateSuperChain(tile);
        }
        if (tile.verticalLevel > 0) {
            updateIceTile(tile);
        }
    }

    /**
     * Any existing chain is removed and, when the level is positive, rebuilt. For example, level 2
     * uses the id chain2 and loads spine/chain2.atlas. Both branches build the same effect,
     * centred horizontally and resting on the bottom edge.
     */
    public void updateChainTile(Tile tile) {
        boolean active = tile.horizontalLevel > 0;
        Actor chain = findChildByTag("CHAIN_TAG");
        String chainId = "chain" + tile.horizontalLevel;
        if (chain == null) {
            if (!active) return;
            SpineEffect chainFx = new SpineEffect(chainId, Assets.loadAtlas("spine/" + chainId + ".atlas"), 0.9f);
            chainFx.setPosition((70.0f - chainFx.getWidth()) / 2.0f, 0.0f);
            chainFx.setTimeScale(GameConfig.spineTimeScale);
            chainFx.setUserObject("CHAIN_TAG");
            addActor(chainFx);
            return;
        }

        chain.remove();
        if (!active) return;
        SpineEffect chainFx = new SpineEffect(chainId, Assets.loadAtlas("spine/" + chainId + ".atlas"), 0.9f);
        chainFx.setPosition((70.0f - chainFx.getWidth()) / 2.0f, 0.0f);
        chainFx.setTimeScale(GameConfig.spineTimeScale);
        chainFx.setUserObject("CHAIN_TAG");
        addActor(chainFx);
    }

    /**
     * Level 2 selects the region ice2. Level 0 or below removes any existing ice sprite.
     */
    public void updateIceTile(Tile tile) {
        setTaggedSprite(tile.verticalLevel > 0, "ICE_TAG", "ice" + tile.verticalLevel);
    }

    public void updateTileContent(Tile tile) {
        Actor icon = findChildByTag("ICON_TAG");
        // An existing icon survives only for FlipOn, Spider, Pyramid, BigPyramid and TorchOn
        // tiles, which are updated in place in the final branch. Every other type loses its icon
        // and gets a new one built.
        if (icon != null) {
            boolean keepSingle =
                    tile.isType(Tile.TileType.FlipOn) ||
                            tile.isType(Tile.TileType.Spider) ||
                            tile.isType(Tile.TileType.Pyramid) ||
                            tile.isType(Tile.TileType.BigPyramid) ||
                            tile.isType(Tile.TileType.TorchOn);
            if (!keepSingle) {
                icon.remove();
                icon = null;
            }
        }

        // Empty, Hole and child tiles return before anything is built, so these tiles get no new
        // icon.
        if (tile.isEmpty() || tile.isType(Tile.TileType.Hole) || tile.isChild()) return;

        // The branch order decides the icon kind. ToxicBlockerSpecial comes first, then any tile
        // with a positive value goes through the blocker kinds, and only a value of 0 or below
        // reaches the icon_special, ordinary and later branches. For example, a Box with value 1
        // gets a RomSpineActor.
        if (icon == null) {
            if (tile.isType(Tile.TileType.ToxicBlockerSpecial)) {
                icon = new FrogActor();
                icon.setUserObject("ICON_TAG");
                addActor(icon);
            } else if (tile.value > 0) {
                if (tile.isType(Tile.TileType.Box)) {
                    icon = new RomSpineActor();
                    icon.setUserObject("ICON_TAG");
                    addActor(icon);
                } else if (tile.isType(Tile.TileType.BigLocker)) {
                    icon = new TomatoFence();
                    icon.setUserObject("ICON_TAG");
                    addActor(icon);
                } else if (tile.isType(Tile.TileType.Skeleton)) {
                    icon = new SkeletonHeart();
                    icon.setUserObject("ICON_TAG");
                    addActor(icon);
                } else if (tile.isType(Tile.TileType.Pyramid)) {
                    icon = new LionNest();
                    icon.setUserObject("ICON_TAG");
                    addActor(icon);
                } else if (tile.isType(Tile.TileType.BigPyramid)) {
                    icon = new BigPyramid();
                    icon.setUserObject("ICON_TAG");
                    addActor(icon);
                } else if (tile.isType(Tile.TileType.ColorLocker)) {
                    icon = new BlockerGroup(tile);
                    icon.setUserObject("ICON_TAG");
                    addActor(icon);
                } else if (tile.isType(Tile.TileType.Boat)) {
                    icon = new CowPanel(tile);
                    icon.setUserObject("ICON_TAG");
                    addActor(icon);
                } else if (tile.isFish()) {
                    icon = new BoatPanel(tile);
                    icon.setUserObject("ICON_TAG");
                    addActor(icon);
                } else if (tile.isType(Tile.TileType.SLocker)) {
                    icon = new LockedItemIcon(tile);
                    icon.setUserObject("ICON_TAG");
                    addActor(icon);
                } else if (tile.isType(Tile.TileType.BigSLocker)) {
                    icon = new LockerPanel(tile);
                    icon.setUserObject("ICON_TAG");
                    addActor(icon);
                } else {
                    // Any other positive-value type uses the region blocker plus its value, so
                    // value 3 looks up blocker3. If that region is missing, icon stays null.
                    icon = addIconSprite("blocker" + tile.value, false);
                }
            } else if (tile.isType(Tile.TileType.icon_special)) {
                // The base image scales by 0.7777778 from its bottom-left origin. The spine
                // background laid over it has its animation stopped as soon as it is added.
                Group special = new Group();
                icon = special;
                icon.setUserObject("ICON_TAG");
                addActor(icon);

                Actor base = new SpriteImage(Assets.getMainIconAtlas().findRegion("icon_special"));
                base.setOrigin(0.0f, 0.0f);
                base.setScale(0.7777778f);
                special.addActor(base);

                SpineSprite spine = new SpineSprite("effects/icon_special_bg.xml", Assets.getDefaultLevelAtlas());
                spine.setPosition(0.0f, 0.0f);
                special.addActor(spine);
                spine.stopAnimation();
            } else if (Tile.isOrdinary(tile.getType())) {
                // pendingSpecial is checked before variant 7, so a pending tile never gets the
                // reward group.
                if (tile.pendingSpecial) {
                    icon = new MonkeySpineActor(tile);
                    icon.setUserObject("ICON_TAG");
                    addActor(icon);
                } else if (tile.variant == 7) {
                    ItemIconHolder holder = new ItemIconHolder(tile);
                    icon = holder;
                    // Inserting at index 0 draws the reward group behind the holder's other
                    // children.
                    holder.addActorAt(0, buildRewardGroup());
                    icon.setUserObject("ICON_TAG");
                    addActor(icon);
                } else {
                    ItemActor item = new ItemActor(tile);
                    icon = item;
                    icon.setUserObject("ICON_TAG");
                    addActor(icon);
                    // A flagged plain item gets a coin badge at (20, 23), scaled to 0.8, inside
                    // the item actor.
                    if (tile.flagged) {
                        SpineFruit coin = UiFactory.createSpriteNode("coin", Assets.getMainIconEffectAtlas());
                        coin.setOrigin(Align.center);
                        coin.setScale(0.8f);
                        coin.setPosition(20.0f, 23.0f);
                        item.addActor(coin);
                    }
                }
            } else if (tile.isType(Tile.TileType.Power)) {
                icon = new JamPotOne();
                icon.setUserObject("ICON_TAG");
                addActor(icon);
            } else if (tile.isType(Tile.TileType.Power2)) {
                icon = new JamPotTwo();
                icon.setUserObject("ICON_TAG");
                addActor(icon);
            } else if (tile.isType(Tile.TileType.Bullet)) {
                icon = addIconSprite("bullet", true);
            } else if (tile.isType(Tile.TileType.Golden)) {
                icon = addIconSprite("golden", true);
            } else if (tile.isType(Tile.TileType.Torch)) {
                icon = new OnionActor(false);
                icon.setUserObject("ICON_TAG");
                addActor(icon);
            } else if (tile.isType(Tile.TileType.LockerU)) {
                icon = new ToongPanel();
                icon.setUserObject("ICON_TAG");
                addActor(icon);
            } else if (tile.isType(Tile.TileType.FlipOn)) {
                icon = new MouseCharacter(tile);
                icon.setUserObject("ICON_TAG");
                addActor(icon);
            } else if (tile.isType(Tile.TileType.Spider)) {
                icon = new AntGroup(tile);
                icon.setUserObject("ICON_TAG");
                addActor(icon);
            }

            // On a refresh, chain, ice and super-chain children may already exist. Sending the new
            // icon to the back keeps it under them, while Power, Power2 and pending-special icons
            // stay drawn on top.
            if (icon != null && !tile.isType(Tile.TileType.Power) && !tile.isType(Tile.TileType.Power2) && !tile.pendingSpecial) {
                icon.toBack();
            }
        } else {
            // These casts require the kept icon to have been built by the matching branch above. A
            // kept BigPyramid icon is left unchanged.
            if (tile.isType(Tile.TileType.FlipOn)) {
                ((MouseCharacter) icon).updateMouse(tile);
                return;
            }
            if (tile.isType(Tile.TileType.Pyramid)) {
                ((LionNest) icon).showLion(tile.value);
                return;
            }
            if (tile.isType(Tile.TileType.Spider)) {
                ((AntGroup) icon).updateAnts(tile);
                return;
            }
            if (tile.isType(Tile.TileType.TorchOn)) {
                ((OnionActor) icon).playHarvest();
                return;
            }
        }
    }
}
