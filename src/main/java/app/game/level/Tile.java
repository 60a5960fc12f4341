/*
 * Tile holds the state of one board piece: a TileType plus counters and flags that the game logic
 * reads and changes. The constructor and reset both go through initialize, which turns many source
 * types into the type the tile actually keeps, for example blocker2 into blocker with value 2, or
 * Fruit1 into Type1 with pendingSpecial set. setObstacle, setHorizontal, setVertical and setValue
 * decode further integer codes on top of that state, so they must run after the type is set.
 * swapWith exchanges the movable part of the state between two tiles. TileType maps integer codes
 * back to types through an 80-slot table and a linear scan.
 */
package app.game.level;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Tile {
    public CellList trail;
    /**
     * Seven entries: Type1 to Type6 plus icon_special. isOrdinary checks membership with
     * List.contains, so icon_special counts as ordinary and Hole or blocker do not.
     */
    private static List<TileType> ordinaryTypes = Arrays.asList(
            TileType.Type1, TileType.Type2, TileType.Type3,
            TileType.Type4, TileType.Type5, TileType.Type6, TileType.icon_special
    );

    public ArrayList<Cell> route;
    public Cell chainAnchor;
    public List<Cell> footprint;
    public boolean pinned;
    public boolean hidden;
    public Cell parentCell;
    /**
     * Private and read through getType, isType and sameType. After initialize it can differ from
     * the type that was passed in, such as Box instead of Box2.
     */
    private TileType type;
    /**
     * initialize sets 1 by default, 2 for ThunderH, 3 for ThunderV, 4 for Bomb and 7 for
     * BugXType1. The type itself is then an ordinary one, so variant is what tells these tiles
     * apart.
     */
    public int variant;

    public boolean pending;
    /**
     * initialize sets this only for monster, to 2. Neither initialize nor reset clears it, but
     * swapWith exchanges it.
     */
    public int durability;
    public enum ObstacleType {None,RockBackplane,FindKey,Stretch,X2,Soil}

    public enum BonusType {None, Time, ThunderV, ThunderH, Special,
        Boom, Power, Hammer,Coin,Painter,Nova,Monster}

    public BonusType bonus;

    public float spawnDelay=0;
    public boolean marked=false,flagged,locked=false,spawned,queued;
    public boolean frozen=false, revealed, triggered=false;
    /**
     * Breaking this tile's ice is not reported to the board listener (as for Power and Power2).
     */
    public boolean silent;
    /**
     * phase is 0 to 3 for the four flip source types and 2 for Spider. number is set by setValue
     * for codes below 86 when the tile is neither a Boat nor a fish.
     */
    public int phase=0,number,obstacleCount=0;
    /**
     * What value means depends on the type. After initialize it is 1 to 4 for blocker, 1 to 3 for
     * Box, 3 for Pyramid, 5 for Skeleton and ColorLocker, 6 for BigLocker, 7 for BigPyramid and 4
     * for BigSLocker.
     */
    public int horizontalLevel, verticalLevel, value;
    /**
     * covered feeds isOccupied, isBusy and isOpenHole. pendingSpecial is set for the Fruit and Bug
     * source types, which then look like ordinary pieces.
     */
    public boolean covered,special,pendingSpecial;
    public ObstacleType obstacle = ObstacleType.None;
    /**
     * SLocker1 to SLocker5 link to Type1 to Type5. Every other type gets sqEmpty here from
     * initialize.
     */
    public TileType linkedType;
    /**
     * Only ColorLocker and the BigSLocker source types assign this list. initialize never clears
     * it for other types, so it keeps its previous list across initialize and reset.
     */
    public List<Tile.TileType> subTypes;

    public enum KeyType {
        None,
        Key2H,
        Key2V,
        Key4,
        Key6H,
        Key6V,
        Key9,
        Pharaoh1,
        Pharaoh4,
        Pharaoh6H,
        Pharaoh6V,
        Pharaoh8H,
        Pharaoh8V
    }

    /**
     * setValue sets this from codes 86 to 98, except 92, which sets flagged instead.
     */
    public KeyType keyType = KeyType.None;
    public Cell routeCell;

    /**
     * Codes run without gaps from 1 to 72, then 1000 to 1006. Box, SLocker and BigSLocker in the
     * last group are what initialize turns Box1 to Box3, SLocker1 to SLocker5 and BigSLocker1 to
     * BigSLocker5 into.
     */
    public enum TileType {
        // Обычные фигуры (коды 1-6)
        Type1(1), Type2(2), Type3(3), Type4(4), Type5(5), Type6(6),
        Hole(7),              // Дыра
        sqEmpty(8),           // Пустая клетка
        ThunderH(9), ThunderV(10), Bomb(11),  // Бонусы/спецфигуры

        icon_special(12),

        // Блокеры (коды 13-16)
        blocker(13),
        blocker2(14),
        blocker3(15),
        blocker4(16),

        monster(17),          // Монстр
        Power(18),            // Сила
        Fruit1(19),           // Фрукт 1
        Fruit2(20),           // Фрукт 2
        Fruit3(21),           // Фрукт 3
        ToxicBlockerSpecial(22),
        Bullet(23),
        HoleThrough(24),
        Golden(25),
        Box1(26),
        Box2(27),
        Box3(28),
        Torch(29),
        BigLocker(30),        // Большое запертое поле
        LockerU(31),          // Запертый юнит
        FlipOn(32),           // Флип в положении вкл
        FlipOff(33),          // Флип в положении выкл
        Pyramid(34),          // Пирамида
        Skeleton(35),         // Скелет
        Power2(36),           // Сила 2 уровня

        Flip2On(37),
        Flip2Off(38),
        Spider(39),
        BigPyramid(40),
        ColorLocker(41),
        Bug1(42),
        Bug2(43),
        Bug3(44),
        Bug4(45),
        Bug5(46),

        // Лодка (коды 47)
        Boat(47),

        // Малыш (коды 48)
        Child(48),

        //S-Locker(49-58)
        SLocker1(49),
        SLocker2(50),
        SLocker3(51),
        SLocker4(52),
        SLocker5(53),
        BigSLocker1(54),
        BigSLocker2(55),
        BigSLocker3(56),
        BigSLocker4(57),
        BigSLocker5(58),
        BugXType1(59),

        //Fish(60 - 72)
        Fish12(60), Fish13(61), Fish14(62), Fish15(63), Fish16(64), Fish17(65), Fish18(66), Fish19(67),
        Fish22(68), Fish23(69), Fish24(70), Fish25(71),
        Fish33(72),

        // Элементы с кодами от 1000
        Gift(1000),           // Упаковка
        Box(1001),            // Коробка
        TorchOn(1002),        // Огонь в положении вкл
        PyramidOn(1003),      // Пирамида в положении вкл
        SLocker(1004),
        BigSLocker(1005),
        Fish(1006);

        private final int code;
        TileType(int code) { this.code = code; }
        public int getCode() { return code; }

        // Обратное преобразование: получить тип по коду
        public static TileType fromCode(int code) {
            // Коды, попадающие в кэш
            if (code < TYPE_BY_CODE.length) {
                // Codes below 80 that no type has, such as 0 or 73 to 79, read back as null here,
                // not as the sqEmpty fallback below.
                return TYPE_BY_CODE[code];
            }
            // Codes of 80 and above never reach the table: Gift, Box, TorchOn, PyramidOn, SLocker,
            // BigSLocker and Fish are found by their code, and any other code reads back as sqEmpty.
            for (TileType t : values()) {
                if (t.code == code) return t;
            }
            return sqEmpty; // по умолчанию
        }
        // Вспомогательный кэш для быстрого поиска
        private static final TileType[] TYPE_BY_CODE = new TileType[80];
        static {
            // Only codes 1 to 72 land in the table. The 1000-and-above codes are skipped and reach
            // fromCode's scan instead.
            for (TileType t : values()) {
                if (t.code < TYPE_BY_CODE.length) {
                    TYPE_BY_CODE[t.code] = t;
                }
            }
        }
    }

    /**
     * The type passed in may be replaced. new Tile(TileType.Bomb) ends up with a random ordinary
     * type and variant 4.
     */
    public Tile(TileType type) {

        initialize(type);
        // trail is created after initialize, which never touches it, but reset must not run
        // before this line.
        trail = new CellList();
        }

// Статические методы для работы с кодами и типами
        public static boolean isHoleCode(int c) {
            // HoleThrough (code 24) counts as a hole here, matching initialize, which turns it
            // into Hole.
            Tile.TileType t = typeOf(c);
            return t == Tile.TileType.Hole || t == Tile.TileType.HoleThrough;
        }

        public static boolean isOrdinary(Tile.TileType t) {
            return ordinaryTypes.contains(t);
        }

        public static Tile.TileType typeOf(int code) {
            return TileType.fromCode(code);
        }

        /**
         * Only these nine types return their code. Every other type, Bomb for example, returns 0,
         * whereas Bomb.getCode() gives 11, and fromCode(0) gives null.
         */
        public static int codeOf(Tile.TileType t) {
            switch(t) {
                case Type1: return 1;
                case Type2: return 2;
                case Type3: return 3;
                case Type4: return 4;
                case Type5: return 5;
                case Type6: return 6;
                case Hole: return 7;
                case monster: return 17;
                case Power: return 18;

                default: return 0;
            }
        }

        /**
         * code takes priority, and soilCount is read only when code is 0 or less. code of 1 to 4
         * gives RockBackplane with count code, 5 gives X2, 6 gives Stretch, and 7 to 9 give FindKey
         * with count code-6, so 8 gives 2. obstacleCount is always cleared, but obstacle keeps its
         * previous value when no branch matches, for example when code is above 9.
         */
        public void setObstacle(int code,int soilCount) {
            obstacleCount=0;
            if (code>0) {
                if (code<=4)
                {obstacle = ObstacleType.RockBackplane;
                    obstacleCount=code;
                    return;
                }
                if (code==5) {obstacle = ObstacleType.X2;  return;}
                if (code==6) {obstacle = ObstacleType.Stretch; return;}
                if (code>6 && code<=9) {obstacle = ObstacleType.FindKey; obstacleCount=code-6;
                    return;}
            } else
            if (soilCount>0) {obstacle = ObstacleType.Soil; obstacleCount=soilCount;}
        }

        /**
         * Only levels 1 to 4 have an effect, and each of them also sets covered. Any other level,
         * 0 included, leaves both horizontalLevel and covered unchanged, so this cannot lower a
         * level.
         */
        public void setHorizontal(int level) {
            switch (level) {
                case 1: horizontalLevel =1;covered=true; break;
                case 2: horizontalLevel =2;covered=true; break;
                case 3: horizontalLevel= 3;covered=true; break;
                case 4: horizontalLevel= 4;covered=true; break;
            }
        }

    /**
     * Same rule as setHorizontal: levels 1 to 4 set verticalLevel and covered, and anything else
     * changes nothing.
     */
    public void setVertical(int level) {
        switch (level) {
            case 1: verticalLevel =1;covered=true; break;
            case 2: verticalLevel =2;covered=true; break;
            case 3: verticalLevel =3;covered=true; break;
            case 4: verticalLevel= 4;covered=true; break;
        }
    }

    /**
     * Reads type, so it must run after initialize. v of 0 or less does nothing, and 92 sets
     * flagged. Below 86 it always sets covered. On a Boat or fish tile it stores v in value, so
     * setValue(40) on Fish22 gives value 40, and on Type1 it gives number 40. Codes 86 to 98 pick
     * a keyType, so 95 gives Key6H. Codes above 98 do nothing.
     */
    public void setValue(int v) { if (v<=0) return; if (v==92) {flagged=true; return;}
            if (v<86) { covered=true; if (type== TileType.Boat) {value=v;return;} if (isFish()) {value=v; return;}      number=v; return;}
            switch (v) {
                case 86: keyType= KeyType.Pharaoh8V;break;
                case 87: keyType= KeyType.Pharaoh8H;break;
                case 88: keyType= KeyType.Pharaoh6V;break;
                case 89: keyType= KeyType.Pharaoh6H;break;
                case 90: keyType= KeyType.Pharaoh4;break;
                case 91: keyType= KeyType.Pharaoh1;break;
                case 93: keyType= KeyType.Key9;break;
                case 94: keyType= KeyType.Key6V;break;
                case 95: keyType= KeyType.Key6H;break;
                case 96: keyType= KeyType.Key4;break;
                case 97: keyType= KeyType.Key2V;break;
                case 98: keyType= KeyType.Key2H;break;
            }
    }

    /**
     * Assigns the type as is, without the mapping in initialize. setType(blocker2) keeps blocker2
     * and leaves value and covered untouched.
     */
    public void setType(TileType t) {
        type = t;
    }

    /**
     * Clears revealed, trail and pending on top of what initialize clears, while obstacle,
     * keyType, number and durability survive a reset. trail must be non-null here, which the
     * constructor ensures.
     */
    public void reset() {
        initialize(TileType.sqEmpty);
        revealed=false;
        variant =1;horizontalLevel=0;verticalLevel=0;flagged=false;value=0;covered=false;pendingSpecial=false;
        bonus=BonusType.None; trail.clear();pinned=false;hidden=false;pending=false;phase=0;

    }

    public boolean isType(Tile.TileType t) {
        return t==type;
    }

    public boolean sameType(Tile t) {
        return (t.type==type);
    }

    public boolean isLocked() {
        return false;
    }

    /**
     * isFish covers Fish12 to Fish33 but not the Fish code 1006. BigSLocker counts as a locker,
     * while the single SLocker does not.
     */
    public boolean isLocker() {
        return (type==TileType.BigLocker || type==TileType.Skeleton || type==TileType.BigPyramid || type==TileType.ColorLocker || type==TileType.Boat || type==TileType.BigSLocker ||  isFish());
    }
    /**
     * Starts at 1 by 1, with x as width and y as height, and only fish types change it. For
     * example, Fish23 gives x=3 and y=2, and Fish33 gives 3 by 3.
     */
    public Cell getShape() {
        Cell res = new Cell(1,1);
        if (type==TileType.Fish12) {res.x=2;return res;}
        if (type==TileType.Fish13) {res.x=3;return res;}
        if (type==TileType.Fish14) {res.x=4;return res;}
        if (type==TileType.Fish15) {res.x=5;return res;}
        if (type==TileType.Fish16) {res.x=6;return res;}
        if (type==TileType.Fish17) {res.x=7; return res;}
        if (type==TileType.Fish18) {res.x=8;return res;}
        if (type==TileType.Fish19) {res.x=9;return res;}
        if (type==TileType.Fish22) {res.x=2; res.y=2;return res;}
        if (type==TileType.Fish23) {res.x=3; res.y=2; return res;}
        if (type==TileType.Fish24) {res.x=4; res.y=2;return res;}
        if (type==TileType.Fish25) {res.x=5; res.y=2; return res;}
        if (type==TileType.Fish33) {res.x=3; res.y=3;return res;}
        return res;
    }

    /**
     * Because blocker2 to blocker4 become blocker with value 2 to 4, a blocker of strength 3
     * describes as "blocker3", and a strength-1 blocker as "blocker1".
     */
    public String describe() {
        if (type==TileType.blocker) return type.toString() + value;else
        return type.toString();
    }

    public TileType getType() { return type;};


    /**
     * True only for a tile that is neither sqEmpty nor Hole and is not covered. A plain Type1
     * gives true, and a blocker, being covered, gives false.
     */
    public boolean isOccupied() {
        if ((type!=TileType.sqEmpty && type!=TileType.Hole)) return !covered;
        return false;
    }

    /**
     * Differs from isOccupied through pendingSpecial. A Fruit1 tile (Type1, covered,
     * pendingSpecial) is busy but not occupied, and an empty tile is busy only while
     * pendingSpecial is set.
     */
    public boolean isBusy()
       {          if (type==TileType.sqEmpty || type==TileType.Hole) return pendingSpecial;
        return (!covered || pendingSpecial);
    }

    public boolean isEmpty() {return (type==TileType.sqEmpty);}

    public boolean isPower() {return (type==TileType.Power || type==TileType.Power2);}

    /**
     * Compares codes 60 to 72, so the result depends on Fish12 to Fish33 staying contiguous in the
     * enum. The Fish type (1006) falls outside the range.
     */
    public boolean isFish() {return (type.code >= TileType.Fish12.getCode() && type.code <= TileType.Fish33.getCode());}

    public boolean isChild() {return (type==TileType.Child);}

    /**
     * initialize sets covered for Hole, so a Hole made by the constructor reports false here until
     * covered is cleared. A HoleThrough, which becomes an uncovered Hole, reports true.
     */
    public boolean isOpenHole() {return (type==TileType.Hole) && !covered;}

    /**
     * Clears the shared fields first, then applies the per-type case. It does not touch durability
     * (except for monster), number, keyType, obstacle, obstacleCount, revealed, trail, pending or
     * spawn fields.
     */
    public void initialize(TileType t) {

        type=t;horizontalLevel=0; verticalLevel=0;value=0; bonus=BonusType.None; covered=false; phase=0;flagged=false;pendingSpecial=false;
            special=false; linkedType=TileType.sqEmpty;variant=1;pinned=false;hidden=false;

        switch (type) {
            case Hole: covered=true; return;
            case sqEmpty: return;
            case ThunderH:
                // libGDX MathUtils.random(1,5) includes both ends, so thunder and bomb tiles
                // become Type1 to Type5 and never Type6.
                type=typeOf(com.badlogic.gdx.math.MathUtils.random(1,5)); variant=2; return;
            case ThunderV:
                type=typeOf(com.badlogic.gdx.math.MathUtils.random(1,5)); variant=3; return;
            case Bomb:
                type=typeOf(com.badlogic.gdx.math.MathUtils.random(1,5)); variant=4; return;
            // Unlike the Hole case, covered stays false, so a HoleThrough yields an open Hole.
            case HoleThrough: type=TileType.Hole;  return;
            case blocker: covered=true; value=1; return;
            // blocker2 to blocker4 collapse into blocker. Their strength lives only in value,
            // which describe and isHoleCode-style checks on type cannot see.
            case blocker2: covered=true; value=2; type=TileType.blocker; return;
            case blocker3: covered=true; value=3; type=TileType.blocker; return;
            case blocker4: covered=true; value=4; type=TileType.blocker; return;
            case Box1:
                // Box1 to Box3 become Box with value 1 to 3 and stay uncovered, so isOccupied is
                // true for them.
                value=1;covered=false; type=TileType.Box; return;
            case Box2:
                value=2;covered=false; type=TileType.Box; return;
            case Box3:
                value=3;covered=false;type=TileType.Box; return;
            case Torch:
            case TorchOn:
                covered=true; return;
            case BigPyramid:
                value=7;covered=true;
                return;
            case LockerU:
                value=0;covered=true;  break;
            case Fruit1:
                // Fruits become ordinary pieces marked covered and pendingSpecial, so isBusy is
                // true while isOccupied is false.
                covered=true; pendingSpecial=true; type=TileType.Type1; break;
            case Fruit2:
                covered=true; pendingSpecial=true; type=TileType.Type2; break;
            case Fruit3:
                covered=true; pendingSpecial=true; type=TileType.Type3; break;
            case monster:
                covered=true; durability=2;
                 break;
            case ToxicBlockerSpecial:
                value=1;covered=true;
                 break;
            case Child:
                    value=0;covered=true;  break;
            case Spider:
                    value=0;phase=2;covered=true;  break;
                case FlipOn: {
                     value=0;covered=true;phase=0;  break;
                }
            case FlipOff: {
                 // All four flip source types end as FlipOn, and their state is kept in phase:
                 // FlipOn 0, FlipOff 1, Flip2On 2, Flip2Off 3.
                 value=0;covered=true;phase=1; type= TileType.FlipOn;  break;
            }
            case Flip2On: {
            value=0;covered=true;phase=2; type= TileType.FlipOn;  break;
        }
            case Flip2Off: {
            value=0;covered=true;phase=3; type= TileType.FlipOn;  break;
        }
            case Pyramid: {
                value=3;covered=true;  break;
            }
            case Skeleton: {
                value=5;covered=true;  break;
            }
            case ColorLocker: {
                // A fresh mutable list of Type1 to Type5, with value 5 matching its size.
                subTypes = new ArrayList<TileType>(Arrays.asList(TileType.Type1,TileType.Type2,TileType.Type3,TileType.Type4,TileType.Type5));
                value=5;covered=true;  break;
            }
            case SLocker1: {
                // Every single S-locker becomes SLocker with value 1, and its colour is kept in
                // linkedType.
                value=1;covered=true;type=TileType.SLocker; linkedType=TileType.Type1; break;
            }
            case SLocker2: {
                value=1;covered=true;type=TileType.SLocker; linkedType=TileType.Type2; break;
            }
            case SLocker3: {
                value=1;covered=true;type=TileType.SLocker; linkedType=TileType.Type3; break;
            }
            case SLocker4: {
                value=1;covered=true;type=TileType.SLocker; linkedType=TileType.Type4; break;
            }
            case SLocker5: {
                value=1;covered=true;type=TileType.SLocker; linkedType=TileType.Type5; break;
            }
            case BigSLocker1: {
                 subTypes = new ArrayList<TileType>(Arrays.asList(TileType.Type1, TileType.Type1,TileType.Type1,TileType.Type1));
                // value is taken from the list size, which gives 4 for each BigSLocker variant.
                value=subTypes.size();covered=true;type=TileType.BigSLocker; break;
            }
            case BigSLocker2: {
                subTypes = new ArrayList<TileType>(Arrays.asList(TileType.Type2, TileType.Type2,TileType.Type2,TileType.Type2));
                value=subTypes.size();covered=true;type=TileType.BigSLocker; break;
            }
            case BigSLocker3: {
                subTypes = new ArrayList<TileType>(Arrays.asList(TileType.Type3, TileType.Type3,TileType.Type3,TileType.Type3));
                value=subTypes.size();covered=true;type=TileType.BigSLocker; break;
            }
            case BigSLocker4: {
                subTypes = new ArrayList<TileType>(Arrays.asList(TileType.Type4, TileType.Type4,TileType.Type4,TileType.Type4));
                value=subTypes.size();covered=true;type=TileType.BigSLocker; break;
            }
            case BigSLocker5: {
                subTypes = new ArrayList<TileType>(Arrays.asList(TileType.Type5, TileType.Type5,TileType.Type5,TileType.Type5));
                value=subTypes.size();covered=true;type=TileType.BigSLocker; break;
            }
            case BugXType1: {
                // BugXType1 is an ordinary Type1 with variant 7 and stays uncovered, unlike Bug1
                // to Bug5.
                variant=7;type=TileType.Type1;  break;
            }
            case BigLocker: value=6; covered=true; break;
            case Bug1:
                pendingSpecial=true; covered=true; type=TileType.Type1; break;
            case Bug2:
                pendingSpecial=true; covered=true; type=TileType.Type2; break;
            case Bug3:
                pendingSpecial=true; covered=true; type=TileType.Type3; break;
            case Bug4:
                pendingSpecial=true; covered=true; type=TileType.Type4; break;
            case Bug5:
                pendingSpecial=true; covered=true; type=TileType.Type5; break;
            case Boat:
            case Fish12:
            case Fish13:
            case Fish14:
            case Fish15:
            case Fish16:
            case Fish17:
            case Fish18:
            case Fish19:
            case Fish22:
            case Fish23:
            case Fish24:
            case Fish25:
            case Fish33:
            case Fish:
                // Boat, all fish sizes and Fish keep their type and are only covered, so getShape
                // and isFish still see the fish size afterwards.
                covered=true;  break;
            case PyramidOn:
                covered=true;  break;
        }
    }

    /**
     * Swaps the type and state fields listed below. pinned, hidden, phase, number, keyType,
     * obstacle, obstacleCount, linkedType, subTypes and special stay with their own tile. The
     * trail lists are exchanged by reference, not copied.
     */
    public void swapWith(Tile other)
    {
        var type2 = other.type;
        other.type = this.type;
        this.type  = type2;
        var variant2 = other.variant;
        other.variant = variant;
        variant = variant2;
        var durability2 = other.durability;
        other.durability=durability;
        durability=durability2;
        var horizontal2 = other.horizontalLevel;
        other.horizontalLevel = this.horizontalLevel;
        this.horizontalLevel = horizontal2;
        var value2 = other.value;
        other.value = this.value;
        this.value = value2;
        var vertical2 = other.verticalLevel;
        other.verticalLevel = this.verticalLevel;
        this.verticalLevel= vertical2;
        var bonus2 = other.bonus;
        other.bonus = this.bonus;
        this.bonus= bonus2;
        // After this the tiles own each other's CellList, so a reference the caller held to
        // this.trail now belongs to other.
        var trail2 = other.trail;
        other.trail = this.trail;
        this.trail= trail2;
        var spawned2 = other.spawned;
        other.spawned = this.spawned;
        this.spawned= spawned2;
        var spawnDelay2 = other.spawnDelay;
        other.spawnDelay = this.spawnDelay;
        this.spawnDelay= spawnDelay2;
        var covered2 = other.covered;
        other.covered = this.covered;
        this.covered= covered2;
        var pending2 = other.pending;
        other.pending = this.pending;
        this.pending= pending2;
        var pendingSpecial2 = other.pendingSpecial;
        other.pendingSpecial = this.pendingSpecial;
        this.pendingSpecial = pendingSpecial2;
        var revealed2 = other.revealed;
        other.revealed = this.revealed;
        this.revealed= revealed2;
        var flagged2 = other.flagged;
        other.flagged = this.flagged;
        this.flagged= flagged2;
    }
}
