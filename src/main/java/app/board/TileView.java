package app.board;

import b4.Actor;
import b4.Group;
import c4.w0_2;
import c4.Actions;
import app.spine.SpineEffect;
import app.spine.SpineFruit;
import i3.TextureRegion;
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
    /**
     * Cell content is built in the same order and with the same precedence as refreshFromTile.
     */
    public TileView(Tile tile, boolean flag) {
        x0(70.0f, 70.0f);
        updateTileContent(tile);
        // A chain level wins: the super-chain overlay is only built when horizontalLevel is 0. Ice
        // is handled on its own, whatever the other two are.
        if (tile.horizontalLevel > 0) {
            updateChainTile(tile);
        } else if (tile.number > 0) {
            updateSuperChain(tile);
        }
        if (tile.verticalLevel > 0) {
            updateIceTile(tile);
        }
        q0(1);
    }

    /**
     * Returns null when the atlas has no region for key, and nothing is added then. Callers must
     * allow for a null icon.
     */
    private SpriteImage addIconSprite(String key, boolean flag) {
        TextureRegion region = Assets.getMainIconAtlas().l(key);
        if (region == null) return null;
        // 0.7777778 is 7/9, so a 90x90 region comes out 70x70, the size of the cell.
        SpriteImage img = new SpriteImage(region, region.c() * 0.7777778f, region.b() * 0.7777778f);
        img.A0("ICON_TAG");
        // The offset splits the leftover of the 70 cell evenly: with L() at 56 it is (70 - 56) / 2
        // = 7.
        img.s0((70.0f - img.L()) / 2.0f, 0.0f);
        M0(img);
        return img;
    }

    private Group buildRewardGroup() {
        final Group g = new Group();
        // At 85 the spinner is larger than the cell, so its offsets come out at (70 - 85) / 2 =
        // -7.5.
        SpriteImage spinner = new SpriteImage(Assets.getMainIconEffectAtlas().l("win_item2"), 85.0f, 85.0f);
        spinner.q0(1);
        spinner.s0((70.0f - spinner.L()) / 2.0f, (70.0f - spinner.A()) / 2.0f);
        spinner.l(Actions.i(Actions.t(360.0f, 0.4f)));
        g.M0(spinner);
        SpriteImage bubble = new SpriteImage(Assets.getMainIconEffectAtlas().l("bubble_dis"));
        bubble.q0(1);
        bubble.s0((70.0f - bubble.L()) / 2.0f, (70.0f - bubble.A()) / 2.0f);
        bubble.m0(1.0f, 1.0f, 1.0f, 0.7f);
        bubble.v0(0.5f);
        bubble.l(Actions.F(
            Actions.B(0.9f, 0.9f, 0.7f),
            Actions.x(new Runnable() {
                @Override
                public void run() {
                    // Acts on the whole group g, not the bubble, so the spinner is included.
                    g.d0();
                }
            })
        ));
        g.M0(bubble);
        return g;
    }

    /**
     * No child with tag and not visible: nothing happens. Child present and not visible: it gets
     * d0(). Child present and visible: its region is swapped in place and it keeps its tag.
     */
    private void setTaggedSprite(boolean visible, String tag, String regionKey) {
        Actor existing = findChildByTag(tag);
        if (existing == null) {
            if (!visible) return;
            TextureRegion region = Assets.getMainIconAtlas().l(regionKey);
            // A level with no matching region adds nothing rather than failing.
            if (region == null) return;
            SpriteImage img = new SpriteImage(region, region.c() * 0.7777778f, region.b() * 0.7777778f);
            img.A0(tag);
            img.s0((70.0f - img.L()) / 2.0f, 0.0f);
            M0(img);
            return;
        }
        if (!visible) {
            existing.d0();
            return;
        }
        // If the region is missing, the existing sprite keeps its old region. The cast relies on
        // this tag only ever being given to sprites built by this method.
        TextureRegion region = Assets.getMainIconAtlas().l(regionKey);
        if (region != null) {
            ((SpriteImage) existing).setRegion(region, region.c() * 0.7777778f, region.b() * 0.7777778f);
        }
    }

    public void updateSuperChain(Tile tile) {
        Actor actor = findChildByTag("SUPER_CHAIN_TAG");
        // A new view reads its count from the tile itself, so setCount is only needed for an
        // existing one.
        if (actor == null) {
            SuperChainView view = new SuperChainView(tile);
            view.A0("SUPER_CHAIN_TAG");
            M0(view);
            return;
        }
        ((SuperChainView) actor).setCount(tile.number);
        // The count is set before this check, so a view going to 0 is updated first.
        if (tile.number <= 0) {
            actor.d0();
        }
    }

    public void pulseIcon() {
        Actor icon = findChildByTag("ICON_TAG");
        if (icon == null) return;
        icon.l(Actions.i(Actions.G(
            Actions.B(1.12f, 1.0f, 0.06f),
            Actions.e(0.05f),
            Actions.B(1.0f, 1.12f, 0.06f)
        )));
    }

    public void triggerIconAction() {
        Actor icon = findChildByTag("ICON_TAG");
        if (icon instanceof ItemActor) {
            ((ItemActor) icon).trigger();
        }
    }

    /**
     * The first match wins, so if a tag appears twice only the earlier child is ever found. A
     * child whose K() is null never matches, and null is returned when nothing matches.
     */
    public Actor findChildByTag(String tag) {
        Iterator<Actor> it = Z0().iterator();
        while (it.hasNext()) {
            Actor child = it.next();
            if (child.K() != null && child.K().equals(tag)) return child;
        }
        return null;
    }

    public void onUpdateHook() {
    }

    public void findIconTag() {
        findChildByTag("ICON_TAG");
    }

    public void fadeOutTile() {
        l(Actions.F(Actions.c(0.0f, 0.15f), Actions.x(new Runnable() {
            @Override
            public void run() {
                TileView.this.d0();
            }
        })));
    }

    public void resetIconScale() {
        Actor icon = findChildByTag("ICON_TAG");
        if (icon != null) {
            icon.p();
            icon.w0(1.0f, 1.0f);
        }
    }

    // Both tiles bounce to each other's spot and back again, then restore their z-order and positions.
    public void swapTilesWithAnimation(final TileView other, w0_2 onDone) {
        // Positions and z values are read once, before either sequence starts, so every restore
        // below uses the values from the time of the call.
        float startX = M();
        float startY = O();
        float endX = other.M();
        float endY = other.O();
        final int startZ = Q();
        final int endZ = other.Q();

        K0();
        l(Actions.H(
            Actions.p(
                Actions.F(Actions.y(0.4f, 0.4f, 0.1f), Actions.y(-0.4f, -0.4f, 0.1f)),
                Actions.m(endX, endY, 0.2f)
            ),
            Actions.x(new Runnable() {
                @Override
                public void run() {
                    F0(startZ);
                }
            }),
            Actions.p(
                Actions.F(Actions.y(-0.4f, -0.4f, 0.1f), Actions.y(0.4f, 0.4f, 0.1f)),
                Actions.m(startX, startY, 0.2f)
            ),
            onDone
        ));

        other.l(Actions.H(
            Actions.p(
                Actions.F(Actions.y(-0.4f, -0.4f, 0.1f), Actions.y(0.4f, 0.4f, 0.1f)),
                Actions.m(startX, startY, 0.2f)
            ),
            Actions.x(new Runnable() {
                @Override
                public void run() {
                    other.K0();
                }
            }),
            Actions.p(
                Actions.F(Actions.y(0.4f, 0.4f, 0.1f), Actions.y(-0.4f, -0.4f, 0.1f)),
                Actions.m(endX, endY, 0.2f)
            ),
            Actions.x(new Runnable() {
                @Override
                public void run() {
                    F0(endZ);
                    // Each tile is set back exactly on the spot it started from. onDone runs only
                    // at the end of this tile's sequence, not the other's.
                    other.s0(endX, endY);
                    TileView.this.s0(startX, startY);
                }
            })
        ));
    }

    /**
     * Unlike swapTilesWithAnimation, there is no second half and no final reset of positions or z
     * values. onDone is tied to this tile's sequence only.
     */
    public void moveTileTo(TileView other, w0_2 onDone) {
        float startX = M();
        float startY = O();
        float endX = other.M();
        float endY = other.O();
        K0();
        l(Actions.F(
            Actions.p(
                Actions.F(Actions.y(0.4f, 0.4f, 0.1f), Actions.y(-0.4f, -0.4f, 0.1f)),
                Actions.m(endX, endY, 0.2f)
            ),
            onDone
        ));
        other.l(Actions.E(
            Actions.p(
                Actions.F(Actions.y(-0.4f, -0.4f, 0.1f), Actions.y(0.4f, 0.4f, 0.1f)),
                Actions.m(startX, startY, 0.2f)
            )
        ));
    }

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

    public void updateChainTile(Tile tile) {
        boolean active = tile.horizontalLevel > 0;
        Actor chain = findChildByTag("CHAIN_TAG");
        // The id follows the level: horizontalLevel 2 gives "chain2" and loads
        // "spine/chain2.atlas".
        String chainId = "chain" + tile.horizontalLevel;
        if (chain == null) {
            if (!active) return;
            SpineEffect chainFx = new SpineEffect(chainId, Assets.loadAtlas("spine/" + chainId + ".atlas"), 0.9f);
            chainFx.s0((70.0f - chainFx.L()) / 2.0f, 0.0f);
            chainFx.M0(GameConfig.fadeDuration);
            chainFx.A0("CHAIN_TAG");
            M0(chainFx);
            return;
        }

        // An existing chain is always replaced, even at the same level, so the effect always
        // matches the current level.
        chain.d0();
        if (!active) return;
        SpineEffect chainFx = new SpineEffect(chainId, Assets.loadAtlas("spine/" + chainId + ".atlas"), 0.9f);
        chainFx.s0((70.0f - chainFx.L()) / 2.0f, 0.0f);
        chainFx.M0(GameConfig.fadeDuration);
        chainFx.A0("CHAIN_TAG");
        M0(chainFx);
    }

    public void updateIceTile(Tile tile) {
        // Level 3 gives region "ice3". A level of 0 removes any ice sprite already shown.
        setTaggedSprite(tile.verticalLevel > 0, "ICE_TAG", "ice" + tile.verticalLevel);
    }

    public void updateTileContent(Tile tile) {
        Actor icon = findChildByTag("ICON_TAG");
        if (icon != null) {
            // These types keep their existing icon and update it in place further down. Any other
            // type drops the old icon and builds a new one.
            boolean keepSingle =
                    tile.isType(Tile.TileType.FlipOn) ||
                            tile.isType(Tile.TileType.Spider) ||
                            tile.isType(Tile.TileType.Pyramid) ||
                            tile.isType(Tile.TileType.BigPyramid) ||
                            tile.isType(Tile.TileType.TorchOn);
            if (!keepSingle) {
                icon.d0();
                icon = null;
            }
        }

        // Empty, Hole and child tiles end with no new icon. Unless their type is in the kept list,
        // the old icon is already gone by this point.
        if (tile.isEmpty() || tile.isType(Tile.TileType.Hole) || tile.isChild()) return;

        if (icon == null) {
            // This type is checked before value, so it gets its own actor whatever its value.
            if (tile.isType(Tile.TileType.ToxicBlockerSpecial)) {
                icon = new FrogActor();
                icon.A0("ICON_TAG");
                M0(icon);
            } else if (tile.value > 0) {
                if (tile.isType(Tile.TileType.Box)) {
                    icon = new RomSpineActor();
                    icon.A0("ICON_TAG");
                    M0(icon);
                } else if (tile.isType(Tile.TileType.BigLocker)) {
                    icon = new TomatoFence();
                    icon.A0("ICON_TAG");
                    M0(icon);
                } else if (tile.isType(Tile.TileType.Skeleton)) {
                    icon = new SkeletonHeart();
                    icon.A0("ICON_TAG");
                    M0(icon);
                } else if (tile.isType(Tile.TileType.Pyramid)) {
                    icon = new LionNest();
                    icon.A0("ICON_TAG");
                    M0(icon);
                } else if (tile.isType(Tile.TileType.BigPyramid)) {
                    icon = new BigPyramid();
                    icon.A0("ICON_TAG");
                    M0(icon);
                } else if (tile.isType(Tile.TileType.ColorLocker)) {
                    icon = new BlockerGroup(tile);
                    icon.A0("ICON_TAG");
                    M0(icon);
                } else if (tile.isType(Tile.TileType.Boat)) {
                    icon = new CowPanel(tile);
                    icon.A0("ICON_TAG");
                    M0(icon);
                } else if (tile.isFish()) {
                    icon = new BoatPanel(tile);
                    icon.A0("ICON_TAG");
                    M0(icon);
                } else if (tile.isType(Tile.TileType.SLocker)) {
                    icon = new LockedItemIcon(tile);
                    icon.A0("ICON_TAG");
                    M0(icon);
                } else if (tile.isType(Tile.TileType.BigSLocker)) {
                    icon = new LockerPanel(tile);
                    icon.A0("ICON_TAG");
                    M0(icon);
                } else {
                    // Any other tile with a positive value is drawn as "blocker" + value, e.g.
                    // value 3 gives "blocker3".
                    icon = addIconSprite("blocker" + tile.value, false);
                }
            } else if (tile.isType(Tile.TileType.icon_special)) {
                Group special = new Group();
                icon = special;
                icon.A0("ICON_TAG");
                M0(icon);

                Actor base = new SpriteImage(Assets.getMainIconAtlas().l("icon_special"));
                base.p0(0.0f, 0.0f);
                base.v0(0.7777778f);
                special.M0(base);

                SpineSprite spine = new SpineSprite("effects/icon_special_bg.xml", Assets.getDefaultLevelAtlas());
                spine.s0(0.0f, 0.0f);
                special.M0(spine);
                spine.L0();
            } else if (Tile.isOrdinary(tile.getType())) {
                if (tile.pendingSpecial) {
                    icon = new MonkeySpineActor(tile);
                    icon.A0("ICON_TAG");
                    M0(icon);
                } else if (tile.variant == 7) {
                    ItemIconHolder holder = new ItemIconHolder(tile);
                    icon = holder;
                    holder.O0(0, buildRewardGroup());
                    icon.A0("ICON_TAG");
                    M0(icon);
                } else {
                    ItemActor item = new ItemActor(tile);
                    icon = item;
                    icon.A0("ICON_TAG");
                    M0(icon);
                    if (tile.flagged) {
                        // The coin is attached to the item rather than to this cell.
                        SpineFruit coin = UiFactory.createSpriteNode("coin", Assets.getMainIconEffectAtlas());
                        coin.q0(1);
                        coin.v0(0.8f);
                        coin.s0(20.0f, 23.0f);
                        item.M0(coin);
                    }
                }
            } else if (tile.isType(Tile.TileType.Power)) {
                icon = new JamPotOne();
                icon.A0("ICON_TAG");
                M0(icon);
            } else if (tile.isType(Tile.TileType.Power2)) {
                icon = new JamPotTwo();
                icon.A0("ICON_TAG");
                M0(icon);
            } else if (tile.isType(Tile.TileType.Bullet)) {
                icon = addIconSprite("bullet", true);
            } else if (tile.isType(Tile.TileType.Golden)) {
                icon = addIconSprite("golden", true);
            } else if (tile.isType(Tile.TileType.Torch)) {
                icon = new OnionActor(false);
                icon.A0("ICON_TAG");
                M0(icon);
            } else if (tile.isType(Tile.TileType.LockerU)) {
                icon = new ToongPanel();
                icon.A0("ICON_TAG");
                M0(icon);
            } else if (tile.isType(Tile.TileType.FlipOn)) {
                icon = new MouseCharacter(tile);
                icon.A0("ICON_TAG");
                M0(icon);
            } else if (tile.isType(Tile.TileType.Spider)) {
                icon = new AntGroup(tile);
                icon.A0("ICON_TAG");
                M0(icon);
            }

            // The null check covers a region missing in addIconSprite and types with no branch
            // above, such as TorchOn.
            if (icon != null && !tile.isType(Tile.TileType.Power) && !tile.isType(Tile.TileType.Power2) && !tile.pendingSpecial) {
                icon.J0();
            }
        } else {
            // Each cast relies on the kept icon having been built for the same type. A kept
            // BigPyramid icon falls through all four checks and is left as it is.
            if (tile.isType(Tile.TileType.FlipOn)) {
                ((MouseCharacter) icon).update(tile);
                return;
            }
            if (tile.isType(Tile.TileType.Pyramid)) {
                ((LionNest) icon).setValue(tile.value);
                return;
            }
            if (tile.isType(Tile.TileType.Spider)) {
                ((AntGroup) icon).update(tile);
                return;
            }
            // TorchOn has no build branch. It only shows an icon when one built earlier, as the
            // Torch OnionActor, is still in place, and that icon is then switched on.
            if (tile.isType(Tile.TileType.TorchOn)) {
                ((OnionActor) icon).turnOn();
                return;
            }
        }
    }
}
