/*
 * Holds the tile grid of one level and runs the board logic around it: turning mission codes into
 * tiles, laying out the routes along which tiles slide, refilling empty route cells, and finding
 * runs of same-type tiles and the swaps that would make one. loadLevel fills the grid one start
 * point's view at a time and rerolls tiles until the view has no ready-made run and at least one
 * swap that makes a run. It then calls buildRoutes, which stamps each tile with its route cell.
 * startLevel and applyLevelCell lay further mission codes on top. settleBoard then moves tiles
 * toward the route ends, spawns new ones and slides blocked tiles sideways until nothing moves.
 * The grid, the frozen flags, the needsRefresh flag and the view window (viewX, viewY, viewSize)
 * are shared by all these steps, and most scans look only inside that window.
 */
package app.game.level;

import com.badlogic.gdx.Gdx;
import com.cyrira.fruitwonderland.GameApp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import com.badlogic.gdx.math.MathUtils;

/**
 * Cells are addressed as grid[x][y], with x the column and y the row, while mission code tables
 * are read as grid[row][col]. Multi-cell pieces and key footprints spread toward larger x and
 * smaller y from their anchor cell.
 */
public class Board {
    public LevelInfo level;
    /**
     * The mission in play. Its goal counters are read by isLevelComplete, findHintCell and
     * isFreeRegion, and its collectPowerTotal and collectPower2Total fields count the power pieces
     * still to be placed on the board.
     */
    public LevelInfo.Mission progress;
    /**
     * Top-left corners of the views that loadLevel fills in turn. This is the level's own
     * scrollPoints list, so the (0,0) point added for an empty list lands in that list too.
     */
    public ArrayList<Cell> startPoints;
    /**
     * Set whenever a tile's covered state or pendingSpecial may have changed. refreshFrozen
     * recomputes frozen only while this is set, and clears it.
     */
    private boolean needsRefresh;
    /**
     * Grid size in cells. The 9 by 9 default only sizes the arrays made by the constructor;
     * loadLevel replaces both values with the mission's cols and rows.
     */
    public int width = 9;
    public int height = 9;
    /**
     * Side of the square view window whose top-left cell is (viewX, viewY). loadLevel moves the
     * corner to each start point in turn and sets the side back to 9 when done. The window must
     * lie inside the grid, because the scans index grid directly.
     */
    public int viewSize = 9;
    public int viewY = 0;
    public int viewX = 0;
    /**
     * Edge trims worked out by loadLevel for boards of at most 9 by 9. offsetX goes down by one
     * for each leading row made only of holes and up by one for each trailing such row; offsetY
     * does the same for columns.
     */
    public int offsetX = 0;
    public int offsetY = 0;
    /**
     * Set by loadLevel when the row count changes offsetX; nothing in this class clears it.
     */
    public boolean offsetChanged = false;

    /**
     * The six ordinary piece types plus icon_special. findMatches starts runs only on these, and
     * findPairChains uses the list to detect a swap of icon_special with a piece.
     */
    private static List<Tile.TileType> pieceTypes = Arrays.asList(Tile.TileType.Type1, Tile.TileType.Type2, Tile.TileType.Type3, Tile.TileType.Type4, Tile.TileType.Type5, Tile.TileType.Type6, Tile.TileType.icon_special);

    public static boolean isPieceType(Tile.TileType t) {
        return pieceTypes.contains(t);
    }

    /**
     * One expanded cell list per level path, in travel order. Tiles move from lower to higher
     * indices, and new tiles enter at index 0 from the matching routeEnds cell.
     */
    public ArrayList<ArrayList<Cell>> routes = new ArrayList<>();
    /**
     * Runs parallel to routes. Each entry is the cell one step before the route's first cell when
     * the level marks that route as a spawn source, or null when it does not. For a null entry,
     * settleBoard never spawns on that route and refreshFrozen freezes all of it.
     */
    public ArrayList<Cell> routeEnds = new ArrayList<>();
    /**
     * Route cells whose tiles had pendingSpecial set when startLevel applied the mission codes.
     */
    public CellList finished = new CellList();
    /**
     * Index of the start point whose view loadLevel is filling. Once loading finishes it equals
     * the number of start points, and isFreeRegion compares it against that count.
     */
    public int startIndex = 0;
    private CellList scratch = new CellList();

    /**
     * Allocates 9 by 9 arrays in which every tile is null. loadLevel replaces them, and no other
     * method here may touch tiles before it runs.
     */
    public Board() {
        grid = new Tile[width][height];
        frozen = new boolean[width][height];
    }

    /**
     * Puts one Power piece near the start of a route, but only while none of the mission's
     * collectPower pieces has been placed yet. Only route indices 0 and 1 can become the target,
     * because an eligible (uncovered, ordinary) cell at index 2 or later ends that route's scan.
     * Each eligible cell overwrites target and stops the whole search with a 1 in 4 chance.
     * Example: route A has eligible cells at indices 0 and 1 and both rolls fail, then route B's
     * index 0 also fails, so B's index 0 gets the Power.
     */
    private void spendPowerHint() {
        if (progress.collectPower > 0 && progress.collectPowerTotal == progress.collectPower) {
            Cell target = new Cell(-1, -1);
            int added = 0;
            int routeCount = routes.size();

            for (int rIdx = 0; rIdx < routeCount && added == 0; ++rIdx) {
                ArrayList<Cell> route = routes.get(rIdx);
                int steps = route.size();

                for (int c = 0; c < steps && added == 0; ++c) {
                    int col = route.get(c).x;
                    int row = route.get(c).y;
                    Tile tile = grid[col][row];

                    if (progress.collectPower > 0 && progress.collectPowerTotal == progress.collectPower && !tile.covered && Tile.isOrdinary(tile.getType())) {
                        if (c >= 2) break;

                        target.x = col;
                        target.y = row;
                        if (MathUtils.random(1, 4) == 1) {
                            added = 1;
                        }
                    }
                }
            }

            // target stays at -1 when no route offered an eligible cell; in that case nothing is
            // placed or counted.
            if (target.x != -1) {
                progress.collectPowerTotal--;
                grid[target.x][target.y].initialize(Tile.TileType.Power);
            }
        }
    }

    /**
     * Turns the width by height block that spreads toward larger x and smaller y from the anchor
     * into locked Child tiles pointing back to the anchor, creating tiles where none exist yet.
     * Example: anchor (3,5) with a 2 by 2 block marks (4,5), (3,4) and (4,4). The block must fit
     * inside the grid. The parameters hide the fields of the same names.
     */
    private void spawnChildren(int parentX, int parentY, int width, int height) {
        for (int col = parentX; col < parentX + width; ++col) {
            for (int row = parentY; row > parentY - height; --row) {
                if (col != parentX || row != parentY) {
                    if (grid[col][row] == null) {
                        grid[col][row] = new Tile(Tile.TileType.Child);
                    }

                    if (!grid[col][row].isType(Tile.TileType.Child)) {
                        grid[col][row].initialize(Tile.TileType.Child);
                    }

                    grid[col][row].parentCell = new Cell(parentX, parentY);
                    grid[col][row].locked = true;
                }
            }
        }
    }

    /**
     * Lets a tile whose next route cell is blocked slide sideways into a frozen empty cell beside
     * that next cell; spawning never fills such cells. xdiff and ydiff hold the step direction,
     * and the two candidate cells sit on either side of the destination, across that direction.
     * Example: src (2,3) and dst (2,4) give xdiff 0 and ydiff 1, so the candidates are (1,4), then
     * (3,4). Returns true when a tile moved, which makes settleBoard run another pass.
     */
    private boolean tryConnect(int srcX, int srcY, int dstX, int dstY) {
        boolean moved = false;
        int ydiff = 0;
        int xdiff = 0;
        int swapX = 0;
        int swapY = 0;
        PathHint hint = grid[dstX][dstY].routeCell.hint;

        // For a destination reached by a jump, the cell distance is not one step, so the axis
        // comes from the entry hint instead: a non-zero dx counts as a horizontal step and a
        // non-zero dy as a vertical one.
        if (hint == null || !hint.entry) {
            xdiff = Math.abs(dstX - srcX);
            ydiff = Math.abs(dstY - srcY);
        } else {
            if (hint.dx != 0.0f) {
                xdiff = 1;
            }
            if (hint.dy != 0.0f) {
                ydiff = 1;
            }
        }

        int dx1 = dstX - ydiff;
        int dy1 = dstY - xdiff;
        int dx2 = dstX + ydiff;
        int dy2 = dstY + xdiff;

        // Both sides refuse a cell whose route cell is already in the source tile's trail. Only
        // the first side also refuses a cell on the source's own route.
        if (dx1 >= 0 && dy1 >= 0 && grid[dx1][dy1].isType(Tile.TileType.sqEmpty) && frozen[dx1][dy1]) {
            if (grid[srcX][srcY].trail.contains(grid[dx1][dy1].routeCell)) {
                return false;
            }

            if (grid[srcX][srcY].route == grid[dx1][dy1].route) {
                return false;
            }

            swapX = dx1;
            swapY = dy1;
            moved = true;
        } else if (dx2 < width && dy2 < height && grid[dx2][dy2].isType(Tile.TileType.sqEmpty) && frozen[dx2][dy2]) {
            if (grid[srcX][srcY].trail.contains(grid[dx2][dy2].routeCell)) {
                return false;
            }

            swapX = dx2;
            swapY = dy2;
            moved = true;
        }

        // An empty trail is first seeded with the source's route cell, so the trail runs from
        // where the tile came from to where it now sits.
        if (moved) {
            grid[srcX][srcY].swapWith(grid[swapX][swapY]);
            if (grid[swapX][swapY].trail.size() == 0) {
                grid[swapX][swapY].revealed = true;
                grid[swapX][swapY].trail.add(grid[srcX][srcY].routeCell);
            }

            grid[swapX][swapY].trail.add(grid[swapX][swapY].routeCell);
            // The tile may keep falling along the route it landed on, so every route that holds
            // the new cell, other than as its last cell, gets a shiftChainEnd from that index.
            int routeCount = routes.size();

            for (int r = 0; r < routeCount; ++r) {
                int index = routes.get(r).indexOf(grid[swapX][swapY].routeCell);
                if (index >= 0 && index < routes.get(r).size() - 1) {
                    shiftChainEnd(index, routes.get(r));
                }
            }
        }

        return moved;
    }

    /**
     * Merges one mission code into an existing tile. Codes are right-padded with zeros to seven
     * characters: characters 0-1 are the type code, 2 the obstacle count, 3 the horizontal level,
     * 4 the vertical level, 5-6 the number, and an optional character 7 the obstacle kind.
     * Example: "0103002" gives type 01, no obstacle, horizontal level 3, vertical level 0 and
     * number 2. The obstacle, layers and number are only ever raised, and an obstacle digit of 5
     * is ignored.
     */
    private void applyCellCode(Tile tile, String code) {
        boolean wasCovered = tile.covered;
        if (code.length() < 7) {
            code = String.format("%-7s", code).replace(' ', '0');
        }
        int typeCode = Integer.parseInt(code.substring(0, 2));
        // Type 0 and hole codes leave the tile's type alone and unlock it. Any other code replaces
        // the type and locks the tile, and a non-ordinary type also loses any layers and number it
        // had.
        if (typeCode == 0 || Tile.isHoleCode(typeCode)) {
            tile.locked = false;
        } else {
            tile.locked = true;
            Tile.TileType tileType = Tile.typeOf(typeCode);
            tile.initialize(tileType);

            if (!Tile.isOrdinary(tile.getType())) {
                tile.horizontalLevel = 0;
                tile.verticalLevel = 0;
                tile.number = 0;
            }
        }

        int obsType = 0;
        if (code.length() > 7) {
            // The optional eighth character picks the obstacle kind passed to setObstacle; without
            // it the kind is 0.
            obsType = Integer.parseInt("" + code.charAt(7));
        }
        int digit = Integer.parseInt("" + code.charAt(2));
        if (digit > tile.obstacleCount) {
            if (digit != 5) {
                tile.setObstacle(digit, obsType);
            }
        }

        digit = Integer.parseInt("" + code.charAt(3));
        if (digit > tile.horizontalLevel) {
            tile.setHorizontal(digit);
        }

        digit = Integer.parseInt("" + code.charAt(4));
        if (digit > tile.verticalLevel) {
            tile.setVertical(digit);
        }

        int count = Integer.parseInt(code.substring(5, 7));
        if (count > tile.number) {
            tile.setValue(count);
        }
    }

    /**
     * Adds a run to result unless it overlaps a run already there. On overlap, only the first set
     * sharing a cell is considered: t replaces that set when its match type is higher or equals 6,
     * and is dropped otherwise. The method returns right after the change, so the loop never
     * continues over the modified group. Example: a horizontal run of type 3 that meets a stored
     * vertical run of type 2 at one cell replaces it.
     */
    private void addChain(CellGroup result, CellList t) {
        int setsSize = result.size();

        for (int i = 0; i < setsSize; ++i) {
            CellList set = result.get(i);
            int itemSize = t.size();

            for (int j = 0; j < itemSize; ++j) {
                if (set.hasCell(t.get(j))) {
                    if (t.getMatchType() > set.getMatchType() || t.getMatchType() == 6) {
                        result.remove(set);
                        result.add(t);
                    }

                    return;
                }
            }
        }

        result.add(t);
    }

    /**
     * In hard mode, adds at most three random obstacles to the view, based on how often this level
     * was won in that mode; the count is read under the key modeCode + "_Win" + level number. wins
     * % 4 gives the number of obstacles, and the win count picks their strength: below 10 gives
     * 1-2, 10 to 19 gives 2-3, and 20 or more gives 3-4. Example: 13 wins gives one obstacle of
     * strength 2 or 3. Cells are drawn at random with repeats allowed, and only uncovered piece
     * tiles are used.
     */
    private void addHardModeBlockers() {
        if (level.mode == LevelInfo.LevelMode.HardMode) {
            int modeCode = LevelInfo.LevelMode.toCode(level.mode);
            int wins = ((GameApp) Gdx.app.getApplicationListener()).getClock().getInteger(modeCode + "_Win" + level.level);
            int blockerCount = wins % 4;
            int minLevel = 1;
            int maxLevel = 2;

            if (wins >= 10) {
                if (wins < 20) {
                    minLevel = 2;
                    maxLevel = 3;
                } else {
                    minLevel = 3;
                    maxLevel = 4;
                }
            }

            while (blockerCount > 0) {
                int x = MathUtils.random(viewX, viewX + viewSize - 1);

                int y = MathUtils.random(viewY, viewY + viewSize - 1);

                if (!isPieceType(grid[x][y].getType()) || grid[x][y].covered) {
                    continue;
                }

                int blockLev = MathUtils.random(minLevel, maxLevel);
                Tile.TileType blocker = Tile.TileType.blocker;

                // On a roll of 1 to 5: 1 or 2 sets a vertical layer, 3 or 4 swaps in the blocker
                // type matching the strength, and 5 sets a horizontal layer.
                int n = MathUtils.random(1, 5);

                if (n <= 2) {
                    grid[x][y].setVertical(blockLev);
                } else {
                    if (n <= 4) {
                        switch (blockLev) {
                            case 3:
                                blocker = Tile.TileType.blocker3;
                                break;
                            case 4:
                                blocker = Tile.TileType.blocker4;
                                break;
                            case 2:
                                blocker = Tile.TileType.blocker2;
                                break;
                            case 1:
                                blocker = Tile.TileType.blocker;
                                break;
                        }

                        grid[x][y].initialize(blocker);
                    } else {
                        grid[x][y].setHorizontal(blockLev);
                    }
                }

                --blockerCount;
            }
        }
    }

    /**
     * Appends the cell unless exclude holds it. The return value is not whether the cell was added
     * but a 1 in 7 signal to stop searching, which findHintCell turns into found. The signal can
     * only fire for a cell that was just added, so the stopping cell is the last one in the list.
     */
    private boolean addCandidate(ArrayList<Cell> candidates, int colIdx, int rowIdx, CellList exclude) {
        Cell cell = new Cell(colIdx, rowIdx);

        if (!exclude.hasCell(cell)) {
            candidates.add(cell);

            if (MathUtils.random(1, 7) == 5) {
                return true;
            }
        }

        return false;
    }

    /**
     * Appends the route's turning points from startIndex to endIndex to a trail: the start cell
     * only when the trail is empty, then each inner cell where the direction changes or that
     * carries a hint, then the end cell. Example: path (0,0),(0,1),(0,2),(1,2),(2,2) from 0 to 4
     * gives (0,0),(0,2),(2,2). Inner cells read path[i+1], so endIndex must be a valid index.
     */
    private void fillChain(CellList chain, ArrayList<Cell> path, int startIndex, int endIndex) {
        if (chain.size() == 0) {
            chain.add(path.get(startIndex));
        }

        for (int i = startIndex + 1; i < endIndex; ++i) {
            boolean isCorner = grid[path.get(i).x][path.get(i).y].routeCell.hint != null;

            // Straight cells without a hint are skipped; only turns and hinted cells are kept.
            if (!isCorner && (path.get(i).x != path.get(i - 1).x || path.get(i).x == path.get(i + 1).x)) {
                if (path.get(i).y != path.get(i - 1).y || path.get(i).y == path.get(i + 1).y) {
                    continue;
                }
            }

            chain.add(path.get(i));
        }

        chain.add(path.get(endIndex));
    }

    /**
     * Per cell, true for route cells that settleBoard must not fill by spawning; tryConnect slides
     * tiles only into frozen empty cells. Cells on no route stay false.
     */
    private boolean[][] frozen;

    /**
     * On each spawning route, cells from the start up to the first covered cell are unfrozen, and
     * that cell and every cell after it are frozen; routes without a spawn end are frozen
     * entirely. Example: a five-cell route whose index 2 is covered leaves 0 and 1 unfrozen and
     * freezes 2 to 4. Does nothing unless needsRefresh is set.
     */
    private void refreshFrozen() {
        if (needsRefresh) {
            needsRefresh = false;

            int routesCount = routes.size();

            for (int r = 0; r < routesCount; ++r) {
                ArrayList<Cell> path = routes.get(r);
                boolean lock = routeEnds.get(r) != null;
                int pathSize = path.size();
                int i = 0;

                while (i < pathSize) {
                    int x = path.get(i).x;
                    int y = path.get(i).y;

                    if (!grid[x][y].covered && lock) {
                        frozen[x][y] = false;

                        ++i;
                    } else {
                        while (i < pathSize) {
                            frozen[path.get(i).x][path.get(i).y] = true;
                            ++i;
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Only cells inside the view whose type is one of the tile's subTypes are offered. Returns
     * addCandidate's stop signal, so false can still mean that the cell was added.
     */
    private boolean addNeighborIfMatch(ArrayList<Cell> candidates, Tile tile, int x, int y, CellList others) {
        if (x >= viewX && x < viewX + viewSize && y >= viewY && y < viewY + viewSize) {
            if (!tile.subTypes.contains(getTile(x, y).getType()) || !addCandidate(candidates, x, y, others)) {
                return false;
            }
            return true;
        }
        return false;
    }

    private void checkHole(Tile tile, int col, int row) {
        tile.isType(Tile.TileType.Hole);
    }

    /**
     * Builds a new tile from a mission code laid out as in applyCellCode, but sets each value
     * outright. Type 0 becomes a random ordinary code from 1 to level.type and is left unlocked,
     * so loadLevel can reroll it; any coded type stays locked. Hole tiles get no layers.
     */
    private Tile createTile(String code) {
        if (code.length() < 7) {
            code = String.format("%-7s", code).replace(' ', '0');
        }

        int typeCode = Integer.parseInt(code.substring(0, 2));
        boolean locked = true;

        if (typeCode == 0) {
            typeCode = MathUtils.random(1, level.type);
            locked = false;
        }
        int obsType = 0;

        if (code.length() > 7) {
            obsType = Integer.parseInt("" + code.charAt(7));
        }
        Tile tile = new Tile(Tile.typeOf(typeCode));
        tile.locked = locked;

        if (!tile.isType(Tile.TileType.Hole)) {
            tile.setObstacle(Integer.parseInt("" + code.charAt(2)), obsType);
            tile.setHorizontal(Integer.parseInt("" + code.charAt(3)));
            tile.setVertical(Integer.parseInt("" + code.charAt(4)));
            tile.setValue(Integer.parseInt(code.substring(5, 7)));
        }
        return tile;
    }

    /**
     * Moves the tile at index forward along the route as far as it can go in one step. It acts
     * only when that tile is occupied and the next cell is empty or an open hole. The scan then
     * passes over open holes, records each empty cell and stops at the first other tile. Example:
     * index 3 occupied, 4 empty, 5 an open hole, 6 empty, 7 a piece: the tile jumps to 6, and its
     * trail gets the turning points from 3 to 6. If only open holes follow, nothing moves. index +
     * 1 must exist.
     */
    private void shiftChainEnd(int index, ArrayList<Cell> path) {
        int x = path.get(index).x;
        int y = path.get(index).y;
        int i2 = index + 1;
        int nextY = path.get(i2).y;
        int nextX = path.get(i2).x;

        if (grid[x][y].isOccupied()) {
            if (grid[nextX][nextY].isType(Tile.TileType.sqEmpty) || grid[nextX][nextY].isOpenHole()) {
                int n = path.size();
                int i = index;

                int k = index + 1;
                while (k < n) {
                    if (grid[path.get(k).x][path.get(k).y].isType(Tile.TileType.sqEmpty)) {
                        i = k;
                    } else {
                        if (!grid[path.get(k).x][path.get(k).y].isOpenHole()) {
                            break;
                        }
                    }
                    ++k;
                }

                if (i != index) {
                    grid[x][y].swapWith(grid[path.get(i).x][path.get(i).y]);
                    grid[path.get(i).x][path.get(i).y].revealed = true;
                    fillChain(grid[path.get(i).x][path.get(i).y].trail, path, index, i);
                }
            }
        }
    }

    /**
     * Grows a straight run of three or more by a crossing line. For a vertical run it looks left
     * and right along each cell's row; for a horizontal run it looks up and down each cell's
     * column, taking same-type view cells without a vertical layer. The first run cell with at
     * least two such cells wins; if no cell has two, t is left unchanged. Exactly four extra cells
     * give type 6.
     */
    private void extendChain(CellList t) {
        CellList extra = new CellList();

        if (t.get(0).x == t.get(1).x) {
            for (int k = 0; k < t.size(); ++k) {
                Cell c = t.get(k);

                for (int x = c.x - 1; x >= 0; --x) {
                    if (!isInView(x, c.y)) {
                        break;
                    }
                    if (!grid[c.x][c.y].isType(grid[x][c.y].getType())) {
                        break;
                    }
                    if (grid[x][c.y].verticalLevel != 0) {
                        break;
                    }
                    extra.add(new Cell(x, c.y));
                }

                for (int x = c.x + 1; x < width; ++x) {
                    if (!isInView(x, c.y)) {
                        break;
                    }
                    if (!grid[c.x][c.y].isType(grid[x][c.y].getType())) {
                        break;
                    }
                    if (grid[x][c.y].verticalLevel != 0) {
                        break;
                    }
                    extra.add(new Cell(x, c.y));
                }

                if (extra.size() >= 2) {
                    break;
                } else {
                    extra.clear();
                }
            }
        } else {
            for (int k = 0; k < t.size(); ++k) {
                Cell c = t.get(k);

                for (int y = c.y - 1; y >= 0; --y) {
                    if (!isInView(c.x, y)) {
                        break;
                    }
                    if (!grid[c.x][c.y].isType(grid[c.x][y].getType())) {
                        break;
                    }
                    if (grid[c.x][y].verticalLevel != 0) {
                        break;
                    }
                    extra.add(new Cell(c.x, y));
                }

                for (int y = c.y + 1; y < height; ++y) {
                    if (!isInView(c.x, y)) {
                        break;
                    }
                    if (!grid[c.x][c.y].isType(grid[c.x][y].getType())) {
                        break;
                    }
                    if (grid[c.x][y].verticalLevel != 0) {
                        break;
                    }
                    extra.add(new Cell(c.x, y));
                }

                if (extra.size() >= 2) {
                    break;
                } else {
                    extra.clear();
                }
            }
        }

        if (extra.size() >= 2) {
            if (extra.size() == 4) {
                t.setMatchType(6);
            }

            // For a vertical run the extra cells never share its x, so the result is 5. For a
            // horizontal run crossed at its first or last cell, the type is 4 when every extra
            // cell lies on the same side of the run and 5 when they lie on both sides; crossed in
            // the middle, it is 5. Example: run (2,5),(3,5),(4,5) with extras (2,4),(2,3) gives 4,
            // and with (2,4),(2,6) gives 5.
            if (t.getMatchType() != 6) {
                if (extra.get(0).x == t.get(0).x || extra.get(0).x == t.get(t.size() - 1).x) {
                    int sign = t.get(0).y - extra.get(0).y;
                    int k = 1;

                    while (k < extra.size()) {
                        if ((t.get(0).y - extra.get(k).y) * sign < 0) {
                            t.setMatchType(5);
                            break;
                        }
                        ++k;
                    }

                    if (k == extra.size()) {
                        t.setMatchType(4);
                    }
                } else {
                    t.setMatchType(5);
                }
            }

            t.addAll(extra);
        }
    }

    /**
     * Tries to grow a short run with same-type cells at the next one larger y, or the next two in
     * express mode, that are in view and have no vertical layer. It gives up and leaves t
     * unchanged when a cell of a two-cell run has nothing there, when the second cell of a
     * three-cell run has nothing there, when any cell of a three-cell run has two, or when fewer
     * than two cells were found in all. Example: run (3,4),(4,4) with matches at (3,5) and (4,5)
     * becomes a four-cell block of type 7.
     */
    private void extendChainEnds(CellList t, boolean express) {
        CellList extra = new CellList();
        int range = 1;

        if (express) {
            range = 2;
        }

        for (int k = 0; k < t.size(); ++k) {
            Cell c = t.get(k);
            int counter = 0;

            for (int y = c.y + 1; y <= c.y + range; ++y) {
                if (!isInView(c.x, y)) {
                    break;
                }
                if (!grid[c.x][c.y].isType(grid[c.x][y].getType())) {
                    break;
                }
                if (grid[c.x][y].verticalLevel != 0) {
                    break;
                }
                extra.add(new Cell(c.x, y));
                ++counter;
            }

            if ((t.size() == 3 && counter == 2) || (counter == 0 && (k == 1 || (k == 0 && t.size() == 2)))) {
                return;
            }
        }

        if (extra.size() < 2) {
            return;
        }

        t.addAll(extra);

        // With five or more cells, a cell that shares its x or its y with at least five later
        // cells makes the chain type 6; otherwise the chain becomes type 7.
        if (t.size() >= 5) {
            for (int k = 0; k < t.size() - 4; ++k) {
                int sameX = 0;
                int sameY = 0;

                for (int j = k + 1; j < t.size(); ++j) {
                    if (t.get(k).x == t.get(j).x) {
                        ++sameX;
                    }

                    if (t.get(k).y == t.get(j).y) {
                        ++sameY;
                    }
                }

                if (sameX >= 5 || sameY >= 5) {
                    t.setMatchType(6);
                    break;
                }
            }
        }

        if (t.getMatchType() != 6) {
            t.setMatchType(7);
        }

        // In express mode a four-cell result gets one more cell. It takes the first same-type cell
        // without a vertical layer from this order: diagonal to the first cell at smaller x and
        // larger y, diagonal to the second cell at larger x, then the cells at smaller y from the
        // first cell and from the second cell.
        if (express && t.size() == 4) {
            if (isInView(t.get(0).x - 1, t.get(0).y + 1) && grid[t.get(0).x][t.get(0).y].isType(grid[t.get(0).x - 1][t.get(0).y + 1].getType()) && grid[t.get(0).x - 1][t.get(0).y + 1].verticalLevel == 0) {
                t.add(new Cell(t.get(0).x - 1, t.get(0).y + 1));
                return;
            }

            if (isInView(t.get(1).x + 1, t.get(0).y + 1)) {
                if (grid[t.get(0).x][t.get(0).y].isType(grid[t.get(1).x + 1][t.get(0).y + 1].getType())) {
                    if (grid[t.get(1).x + 1][t.get(0).y + 1].verticalLevel == 0) {
                        t.add(new Cell(t.get(1).x + 1, t.get(0).y + 1));
                        return;
                    }
                }
            }

            if (isInView(t.get(0).x, t.get(0).y - 1)) {
                if (grid[t.get(0).x][t.get(0).y].isType(grid[t.get(0).x][t.get(0).y - 1].getType())) {
                    if (grid[t.get(0).x][t.get(0).y - 1].verticalLevel == 0) {
                        t.add(new Cell(t.get(0).x, t.get(0).y - 1));
                        return;
                    }
                }
            }

            if (isInView(t.get(1).x, t.get(1).y - 1)) {
                if (grid[t.get(1).x][t.get(1).y].isType(grid[t.get(1).x][t.get(1).y - 1].getType())) {
                    if (grid[t.get(1).x][t.get(1).y - 1].verticalLevel == 0) {
                        t.add(new Cell(t.get(1).x, t.get(1).y - 1));
                    }
                }
            }
        }
    }

    /**
     * Expands each level path, given as corner cells, into every cell between them, and stamps
     * each grid tile on a route with its route cell and route list, so every route cell needs a
     * tile already. Example: (2,0),(2,3),(5,3) becomes (2,0),(2,1),(2,2),(2,3),(3,3),(4,3),(5,3).
     * Consecutive corners must share x or y; a pair that shares neither adds nothing.
     */
    private void buildRoutes() {
        routes.clear();
        routeEnds.clear();
        if (level.paths.isEmpty()) {
            return;
        }

        int routeCount = level.paths.size();

        for (int r = 0; r < routeCount; ++r) {
            ArrayList<Cell> path = new ArrayList<>();

            routes.add(path);
            List<Cell> segment = level.paths.get(r);

            path.add(segment.get(0));
            int segSize = segment.size();
            for (int i = 1; i < segSize; i++) {
                // A cell with x == -1 marks a jump between two separate parts of the route.
                if(segment.get(i).x == -1) {
                    // The cell before the gap gets an exit hint pointing half a cell onward along
                    // the last leg, for example +0.5 in y after a leg with growing y. This reads
                    // two corners back, so a gap needs at least two cells before it.
                    PathHint hint = new PathHint();

                    hint.exit = true;

                    if (segment.get(i - 1).x == segment.get(i - 2).x) {
                        hint.dy = (float)(segment.get(i - 1).y > segment.get(i - 2).y ? 0.5D : -0.5D);
                    } else {
                        hint.dx = (float)(segment.get(i - 1).x > segment.get(i - 2).x ? 0.5D : -0.5D);
                    }

                    path.get(path.size() - 1).hint = hint;
                } else if(segment.get(i - 1).x == -1) {
                    // The cell after the gap is added as it is and gets an entry hint pointing
                    // half a cell back, against its next leg. This reads the following corner, so
                    // a gap marker must be followed by at least two cells.
                    path.add(new Cell(segment.get(i).x, segment.get(i).y));
                    PathHint hint = new PathHint();

                    hint.entry = true;

                    if (segment.get(i + 1).x == segment.get(i).x) {
                        hint.dy = (float)(segment.get(i + 1).y > segment.get(i).y ? -0.5D : 0.5D);
                    } else {
                        hint.dx = (float)(segment.get(i + 1).x > segment.get(i).x ? -0.5D : 0.5D);
                    }

                    path.get(path.size() - 1).hint = hint;
                } else if (segment.get(i).x == segment.get(i - 1).x && segment.get(i).y != segment.get(i - 1).y) {
                    int y = segment.get(i - 1).y;
                    while (y != segment.get(i).y) {
                        y += (segment.get(i).y > segment.get(i - 1).y) ? 1 : -1;
                        path.add(new Cell(segment.get(i).x, y));
                    }
                } else if (segment.get(i).y == segment.get(i - 1).y && segment.get(i).x != segment.get(i - 1).x) {
                    int x = segment.get(i - 1).x;
                    while (x != segment.get(i).x) {
                        x += (segment.get(i).x > segment.get(i - 1).x) ? 1 : -1;
                        path.add(new Cell(x, segment.get(i).y));
                    }
                }
            }

            for (int idx = 0; idx < path.size(); idx++) {
                grid[path.get(idx).x][path.get(idx).y].routeCell = path.get(idx);
                grid[path.get(idx).x][path.get(idx).y].route = path;
            }
        }

        // routeEnds is filled from startFlags by index, so the flag list must line up with the
        // paths. A spawning route's end cell is its first cell mirrored away from the second:
        // start (2,0) with next (2,1) gives (2,-1), a cell outside the grid that only seeds
        // trails.
        int size = level.startFlags.size();

        for (int r = 0; r < size; ++r) {
            if (level.startFlags.get(r)) {
                ArrayList<Cell> path = routes.get(r);
                if (path.size() > 1) {
                    routeEnds.add(new Cell(path.get(0).x + (path.get(0).x - path.get(1).x), path.get(0).y + (path.get(0).y - path.get(1).y)));
                } else {
                    routeEnds.add(new Cell(path.get(0).x, path.get(0).y));
                }
            } else {
                routeEnds.add(null);
            }
        }
    }

    private Tile[][] grid;

    /**
     * Half-open bounds: x runs from viewX up to but not including viewX + viewSize, and y the same
     * way.
     */
    public boolean isInView(int x, int y) {
        if (x >= viewX && x < viewX + viewSize && y >= viewY && y < viewY + viewSize) {
            return true;
        }
        return false;
    }

    /**
     * True only when every goal counter has reached its target and every collect count has reached
     * the matching entry of collectTargets; an empty collect list leaves that second part true.
     * Power collection is judged by comparing startScore with collectPower, and
     * clearBlockerSpecial must be zero or below.
     */
    public boolean isLevelComplete() {
        boolean results = false;
        boolean itemResult = true;

        if (progress.clearChainDone >= progress.clearChain && progress.superChainDone >= progress.superChain && progress.cellTypeDone >= progress.cellType && progress.clearIceDone >= progress.clearIce && progress.clearBlockerDone >= progress.clearBlocker && progress.superChainDone >= progress.superChain && progress.findKeyDone >= progress.findKey && progress.startScore >= progress.collectPower && progress.collectPower2Done >= progress.collectPower2 && progress.clearBoxDone >= progress.clearBox && progress.findGoldDone >= progress.findGold && progress.pharaohDone >= progress.pharaoh && progress.clearTorchDone >= progress.clearTorch && progress.clearFlipDone >= progress.clearFlip && progress.clearBigLockerDone >= progress.clearBigLocker && progress.clearBlockerSpecial <= 0 && progress.stretchDone >= progress.stretch && progress.pyramidDone >= progress.pyramid && progress.skeletonDone >= progress.skeleton && progress.clearSpiderDone >= progress.clearSpider && progress.collectCoinDone >= progress.collectCoin && progress.bigPyramidDone >= progress.bigPyramid && progress.colorLockerDone >= progress.colorLocker && progress.collectBugDone >= progress.collectBug && progress.collectRockDone >= progress.collectRock && progress.collectFishDone >= progress.collectFish && progress.collectSLockerDone >= progress.collectSLocker && progress.bigSLockerDone >= progress.bigSLocker) {
            results = true;
        }

        for (int cl = 0; cl < progress.collectCounts.size(); ++cl) {
            if (progress.collectCounts.get(cl) < progress.collectTargets.get(cl)) {
                itemResult = false;
            }
        }

        return results && itemResult;
    }

    /**
     * Reports whether the cell holds a numbered tile, a vertical layer, or a Torch, Child,
     * LockerU, FlipOn or Spider tile.
     */
    public boolean isOccupied(int x, int y) {
        if (grid[x][y].value > 0) {
            return true;
        } else if (grid[x][y].verticalLevel > 0) {
            return true;
        } else if (grid[x][y].isType(Tile.TileType.Torch)) {
            return true;
        } else if (grid[x][y].isType(Tile.TileType.Child)) {
            return true;
        } else if (grid[x][y].isType(Tile.TileType.LockerU)) {
            return true;
        } else if (grid[x][y].isType(Tile.TileType.FlipOn)) {
            return true;
        } else {
            return grid[x][y].isType(Tile.TileType.Spider);
        }
    }

    /**
     * Starts the current mission on a board that is already loaded. It resets the placement
     * totals, merges the mission's code for each route cell into its tile with applyCellCode,
     * records route cells whose tiles have pendingSpecial, and requests a frozen refresh. It needs
     * the routes and tiles from loadLevel, and a mission grid with an entry at [row][col] for
     * every route cell. Cells off every route are not touched.
     */
    public void startLevel() {
        progress = level.currentMission();
        progress.collectPowerTotal = progress.collectPower;
        progress.collectPower2Total = progress.collectPower2;
        progress.findKeyTotal = progress.findKey;
        progress.extraGoalTotal = progress.extraGoal;

        int routeCount = routes.size();

        for (int r = 0; r < routeCount; ++r) {
            ArrayList<Cell> route = routes.get(r);
            int cellCount = route.size();

            for (int c = 0; c < cellCount; ++c) {
                int col = route.get(c).x;
                int row = route.get(c).y;
                String code = progress.grid[row][col];

                applyCellCode(grid[col][row], code);
                Tile tile = grid[col][row];
                if (tile.pendingSpecial) {
                    finished.add(tile.routeCell);
                }

                checkHole(grid[col][row], col, row);
            }
        }

        needsRefresh = true;
        spendPowerHint();
    }

    /**
     * Covers the tile with one random obstacle whose strength follows the level number: 1 below
     * level 15, 2 below 40, 2-3 below 65, and 3-4 from 65 on. A roll of 1 or 2 sets the horizontal
     * level, 3 the vertical level, and 4 the blocker type of that strength, so a horizontal layer
     * is twice as likely as either other kind. Example: level 50 with a roll of 4 gives blocker2
     * or blocker3. The local level hides the field, hence this.level.
     */
    public void setRandomObstacle(int col, int row) {
        Tile tile = getTile(col, row);

        int idx = MathUtils.random(1, 4);
        int level;

        if (this.level.level < 15) {
            level = 1;
        } else if (this.level.level < 40) {
            level = 2;
        } else if (this.level.level < 65) {
            level = MathUtils.random(2, 3);
        } else {
            level = MathUtils.random(3, 4);
        }

        switch (idx) {
            case 1:
            case 2:
                tile.horizontalLevel = level;
                break;
            case 3:
                tile.verticalLevel = level;
                break;
            case 4:
                Tile.TileType blocker = Tile.TileType.blocker;

                switch (level) {
                    case 1:
                        blocker = Tile.TileType.blocker;
                        break;
                    case 2:
                        blocker = Tile.TileType.blocker2;
                        break;
                    case 3:
                        blocker = Tile.TileType.blocker3;
                        break;
                    case 4:
                        blocker = Tile.TileType.blocker4;
                        break;
                }

                tile.initialize(blocker);
                break;
        }

        tile.covered = true;
    }

    /**
     * Uncovers the tile once it has no layers and no number and is neither a monster, a blocker
     * nor pending special. Only an actual change from covered requests a frozen refresh, since
     * refreshFrozen places its boundaries at covered cells.
     */
    public void clearSettled(Tile tile) {
        if (tile.verticalLevel == 0 && tile.horizontalLevel == 0 && tile.number == 0 && !tile.isType(Tile.TileType.monster) && !tile.isType(Tile.TileType.blocker) && !tile.pendingSpecial) {
            if (tile.covered) {
                needsRefresh = true;
            }

            tile.covered = false;
        }
    }

    /**
     * Clears pinned and chainAnchor on the tiles inside the view only.
     */
    public void resetTileFlags() {
        int yMax = viewY + viewSize;
        int xMax = viewX + viewSize;
        int y = viewY;

        while (y < yMax) {
            int x = viewX;
            while (x < xMax) {
                Tile tile = grid[x][y];
                tile.pinned = false;
                tile.chainAnchor = null;
                x += 1;
            }
            y += 1;
        }
    }

    /**
     * Runs findChains with morePowerMode on, so the move is picked with the random early return.
     */
    public CellList findAllChains() {
        return findChains(true);
    }

    /**
     * Tries swapping each busy tile with the tile above it (y - 1) and the one to its left, and
     * looks for a match. The second swapTiles swaps the tiles back. The result lists the two
     * swapped cells first, then the matched cells. With morePowerMode, each hit is returned with a
     * roll of 1 in range(1, 4), and the last hit is kept otherwise.
     */
    public CellList findChains(boolean morePowerMode) {
        // An empty result means that no adjacent swap in the view makes a run; loadLevel treats
        // that as a failed layout.
        CellList move = new CellList();
        Tile above;
        Tile left;

        for (int vx = viewX; vx < viewX + viewSize; ++vx) {
            for (int vy = viewY; vy < viewY + viewSize; ++vy) {
                Cell cell = new Cell(vx, vy);

                if (grid[vx][vy].isBusy()) {
                    above = null;
                    left = null;

                    if (vy > 0 && isInView(vx, vy - 1)) {
                        above = grid[vx][vy - 1];

                        if (above != null && above.isBusy()) {
                            // findPairChain scans the whole view, so a run already standing
                            // elsewhere counts as a hit for any swap. loadLevel clears such runs
                            // before it calls this.
                            swapTiles(vx, vy, vx, vy - 1);

                            CellGroup result = findPairChain(cell, new Cell(vx, vy - 1));

                            swapTiles(vx, vy, vx, vy - 1);
                            if (!result.isEmpty()) {
                                move.clear();
                                move.add(cell);
                                move.add(new Cell(vx, vy - 1));

                                CellList t = result.get(0);
                                int setSize = t.size();
                                for (int i = 0; i < setSize; ++i) {
                                    Cell c = t.get(i);
                                    if (!move.hasCell(c)) {
                                        move.add(c);
                                    }
                                }

                                if (MathUtils.random(1, 4) == 1 || !morePowerMode) {
                                    return move;
                                }
                            }
                        }
                    }

                    // vx > 0 keeps the read inside the array, and the view check that follows
                    // skips a left neighbour outside the window.
                    if (vx > 0) {
                        left = grid[vx - 1][vy];

                        if (left != null && left.isBusy() && isInView(vx - 1, vy)) {
                            swapTiles(vx, vy, vx - 1, vy);
                            CellGroup result = findPairChain(cell, new Cell(vx - 1, vy));

                            swapTiles(vx, vy, vx - 1, vy);
                            if (!result.isEmpty()) {
                                move.clear();
                                move.add(cell);
                                move.add(new Cell(vx - 1, vy));

                                CellList t = result.get(0);
                                int setSize = t.size();
                                for (int i = 0; i < setSize; ++i) {
                                    Cell c = t.get(i);
                                    if (!move.hasCell(c)) {
                                        move.add(c);
                                    }
                                }

                                if (MathUtils.random(1, 4) == 1 || !morePowerMode) {
                                    return move;
                                }
                            }
                        }
                    }
                }
            }
        }

        return move;
    }

    /**
     * Exchanges two tiles and requests a frozen refresh when either of them carries
     * pendingSpecial.
     */
    public void swapTiles(int x1, int y1, int x2, int y2) {
        grid[x1][y1].swapWith(grid[x2][y2]);
        if (grid[x1][y1].pendingSpecial || grid[x2][y2].pendingSpecial) {
            needsRefresh = true;
        }
    }

    /**
     * Overlays the next mission's code for one cell onto its tile, and does nothing when there is
     * no next mission. A coded type replaces the tile's type. For ordinary tiles, a non-zero
     * horizontal digit then covers the tile with that level, first turning a blocker, empty or
     * icon_special tile into a random ordinary type. A vertical digit covers the tile only if it
     * raises the current level. Unlike applyCellCode, this overwrites the horizontal level even
     * when the new value is lower, and leaves locked alone.
     */
    public void applyLevelCell(int col, int row) {
        LevelInfo.Mission m = level.peekNextMission();

        if (m != null) {
            Tile tile = getTile(col, row);
            String code = m.grid[row][col];

            if (code.length() < 7) {
                code = String.format("%-7s", code).replace(' ', '0');
            }

            int typeCode = Integer.parseInt(code.substring(0, 2));

            if (typeCode != 0 && !Tile.isHoleCode(typeCode)) {
                Tile.TileType tileType = Tile.typeOf(typeCode);
                tile.initialize(tileType);
            }

            if (Tile.isOrdinary(tile.getType())) {
                int layer = Integer.parseInt("" + code.charAt(3));

                if (layer > 0) {
                    if (tile.isType(Tile.TileType.blocker) || tile.isEmpty() || tile.isType(Tile.TileType.icon_special)) {
                        tile.initialize(Tile.typeOf(MathUtils.random(1, level.type)));
                    }

                    tile.covered = true;
                    tile.horizontalLevel = layer;
                }

                layer = Integer.parseInt("" + code.charAt(4));
                if (layer > 0 && tile.verticalLevel < layer) {
                    tile.covered = true;
                    tile.verticalLevel = layer;
                }
            }
        }
    }

    /**
     * Brings the board to rest by repeating passes that slide tiles down routes, spawn new tiles
     * into empty unfrozen cells of spawning routes, and slide blocked tiles sideways with
     * tryConnect, until a pass makes no sideways slide. Each moved or spawned tile gets revealed
     * and a trail for its path.
     */
    public void settleBoard() {
        refreshFrozen();

        // The first pass covers every route; later passes narrow this range.
        int lastActiveRoute = routes.size() - 1;
        ArrayList<Float> spawnDelays = new ArrayList<>(routes.size());
        int r;

        for (r = 0; r <= lastActiveRoute; ++r) {
            spawnDelays.add(0.0F);
        }

        // Clearing revealed first means that only tiles which move or spawn during this call end
        // up revealed.
        for (r = 0; r < routes.size(); ++r) {
            ArrayList<Cell> route = routes.get(r);

            for (int i = 0; i < route.size(); i++) {
                grid[route.get(i).x][route.get(i).y].revealed = false;
            }
        }

        int firstActiveRoute = 0;
        boolean changed;

        do {
            int emptyCount;

            changed = false;

            for (int ri = firstActiveRoute; ri <= lastActiveRoute; ++ri) {
                ArrayList<Cell> route = routes.get(ri);

                // Working from the second-to-last cell back to the first lets tiles near the route
                // end move before the ones behind them, so each cell sees the space freed ahead of
                // it.
                for (int c = route.size() - 2; c >= 0; --c) {
                    shiftChainEnd(c, route);
                }
            }

            emptyCount = 0;

            for (int r2 = 0; r2 < routes.size(); ++r2) {
                ArrayList<Cell> route = routes.get(r2);
                int cellCount = route.size();

                for (int c = 0; c < cellCount; c++) {
                    if (grid[route.get(c).x][route.get(c).y].isType(Tile.TileType.sqEmpty)) {
                        emptyCount += 1;
                    }
                }
            }

            // missing sums, for both power kinds, the goal minus the done count minus the number
            // still to place; the first kind uses startScore as its done count. When missing is
            // zero a Power piece is wanted this pass; otherwise only on a 1 in 5 roll. Example:
            // collectPower 5, startScore 2, collectPowerTotal 3 and no Power2 goal give 0. At most
            // one Power spawns per pass, on a 1 in 4 roll per spawn or once emptyCount, which
            // counts every empty route cell, is used up.
            int missing = (progress.collectPower - progress.startScore - progress.collectPowerTotal + (progress.collectPower2 - progress.collectPower2Done - progress.collectPower2Total));
            int rollPower = MathUtils.random(1, 5);
            boolean needsPower = progress.collectPowerTotal > 0 && (missing == 0 || rollPower == 2);

            for (int routeIdx = firstActiveRoute; routeIdx <= lastActiveRoute; ++routeIdx) {
                if (routeEnds.get(routeIdx) == null) {
                    continue;
                }

                ArrayList<Cell> route = routes.get(routeIdx);

                // Cells are filled from the route's end backward. Each spawn on a route adds 0.085
                // to that route's delay, so the first tile placed gets 0, the next 0.085, then
                // 0.17, and the delays keep growing across the passes of one call.
                for (int i = route.size() - 1; i >= 0; --i) {
                    int gx = route.get(i).x;
                    int gy = route.get(i).y;

                    if (!grid[gx][gy].isType(Tile.TileType.sqEmpty)) {
                        continue;
                    }

                    if (frozen[gx][gy]) {
                        continue;
                    }

                    Tile.TileType type = Tile.typeOf(MathUtils.random(1, level.type));

                    emptyCount -= 1;

                    if (needsPower && (MathUtils.random(1, 4) == 2 || emptyCount <= 0)) {
                        type = Tile.TileType.Power;
                        progress.collectPowerTotal -= 1;
                        needsPower = false;
                    }

                    grid[gx][gy].initialize(type);
                    grid[gx][gy].spawned = true;
                    grid[gx][gy].spawnDelay = spawnDelays.get(routeIdx);

                    spawnDelays.set(routeIdx, spawnDelays.get(routeIdx) + 0.085f);
                    grid[gx][gy].trail.clear();
                    grid[gx][gy].revealed = true;

                    // The trail starts at the virtual end cell before the route and then
                    // takes the turning points up to this cell.
                    grid[gx][gy].trail.add(routeEnds.get(routeIdx));
                    fillChain(grid[gx][gy].trail, route, 0, i);
                    if (!Tile.isOrdinary(type)) {
                        continue;
                    }
                }
            }

            // The next pass only revisits the routes from the first to the last one that moved.
            firstActiveRoute = -1;
            lastActiveRoute = -1;

            // Each route contributes at most one sideways slide per pass: the first occupied cell
            // whose next cell holds a tile (neither empty nor an open hole) and that tryConnect
            // can move. A blocked tile with no frozen empty neighbour stays put, and the scan goes
            // on along the route.
            for (r = 0; r < routes.size(); r++) {
                ArrayList<Cell> route = routes.get(r);
                int sizeM1 = route.size() - 1;

                for (int i = 0; i < sizeM1; i++) {
                    if (grid[route.get(i).x][route.get(i).y].isOccupied()) {
                        int x2 = route.get(i + 1).x;
                        int y2 = route.get(i + 1).y;

                        if (!grid[x2][y2].isType(Tile.TileType.sqEmpty) && !grid[x2][y2].isOpenHole()) {
                            if (tryConnect(route.get(i).x, route.get(i).y, x2, y2)) {
                                if (firstActiveRoute == -1) {
                                    firstActiveRoute = r;
                                }
                                lastActiveRoute = r;
                                changed = true;
                                break;
                            }
                        }
                    }
                }
            }
        } while (changed);
    }

    /**
     * Stops at the first run found, without any shape extension.
     */
    public CellGroup findFirstMatch() {
        return findMatches(false);
    }

    public CellGroup findPairChain(Cell base, Cell partner) {
        return findPairChains(base, partner, false);
    }

    /**
     * Skips the board scan for two kinds of swap and returns just the two cells as one chain: an
     * icon_special tile paired with any piece type, icon_special included, or two tiles that both
     * have variant 2 or more. Any other pair falls back to findMatches over the whole view.
     */
    public CellGroup findPairChains(Cell base, Cell partner, boolean moreMode) {
        CellGroup result;

        if ((!grid[base.x][base.y].isType(Tile.TileType.icon_special) || !pieceTypes.contains(grid[partner.x][partner.y].getType()))
                && (!grid[partner.x][partner.y].isType(Tile.TileType.icon_special) || !pieceTypes.contains(grid[base.x][base.y].getType()))) {
            if (grid[base.x][base.y].variant < 2 || grid[partner.x][partner.y].variant < 2) {
                return findMatches(moreMode);
            }
        }

        result = new CellGroup();
        CellList ch = new CellList();

        ch.add(base);
        ch.add(partner);
        result.add(ch);

        return result;
    }

    /**
     * Scans the view for runs of same-type piece tiles without a vertical layer, rows first and
     * then columns. A run of five or more is type 6, a horizontal four is type 3 and a vertical
     * four is type 2. With morePowerMode off it returns after the first run; with it on, every run
     * is merged through addChain, and row runs may be widened by extendChain or extendChainEnds. A
     * two-cell row pair counts when extendChainEnds grows it to four or more cells. Column runs
     * are never widened.
     */
    public CellGroup findMatches(boolean morePowerMode) {
        CellGroup found = new CellGroup();
        // Row runs can start no later than xLimit - 1, three cells from the view's right edge; the
        // last two cells of each row are handled after the loop as a possible pair.
        int xLimit = viewX + viewSize - 2;
        int xMax = viewX + viewSize;
        int yMax = viewY + viewSize;

        for (int vy = viewY; vy < yMax; ++vy) {
            int vx = viewX;

            while (vx < xLimit) {
                if (isPieceType(grid[vx][vy].getType())) {
                    if (grid[vx][vy].verticalLevel == 0) {
                        CellList ch = new CellList();
                        int x2;

                        ch.add(new Cell(vx, vy));
                        for (x2 = vx + 1; x2 < xMax; ++x2) {
                            if (!grid[vx][vy].sameType(grid[x2][vy])) {
                                break;
                            }
                            if (grid[x2][vy].verticalLevel != 0) {
                                break;
                            }
                            ch.add(new Cell(x2, vy));
                        }

                        if (ch.size() >= 3) {
                            if (ch.size() >= 5) {
                                ch.setMatchType(6);
                            } else if (ch.size() == 4) {
                                // The cells of a row run share y, so a four here is always type 3.
                                ch.setMatchType(((ch.get(0).y == ch.get(1).y) ? 3 : 2));
                            }

                            if (morePowerMode) {
                                extendChain(ch);
                                if (ch.size() == 3) {
                                    extendChainEnds(ch, morePowerMode);
                                }
                            }

                            addChain(found, ch);
                            if (!morePowerMode) {
                                return found;
                            }
                        } else if (ch.size() == 2) {
                            extendChainEnds(ch, morePowerMode);
                            if (ch.size() >= 4) {
                                addChain(found, ch);
                                if (!morePowerMode) {
                                    return found;
                                }
                            }
                        }

                        // Jumps past the run so that its cells do not start shorter runs; for a
                        // lone cell vx is unchanged before the increment.
                        vx = x2 - 1;
                    }
                }

                ++vx;
            }

            // The last two cells of the row cannot start a three-cell run, but they can still form
            // a pair that extendChainEnds grows.
            if (isPieceType(grid[xLimit][vy].getType())) {
                if (grid[xLimit][vy].verticalLevel == 0) {
                    if (grid[xLimit][vy].sameType(grid[xLimit + 1][vy])) {
                        if (grid[xLimit + 1][vy].verticalLevel == 0) {
                            CellList ch = new CellList();

                            ch.add(new Cell(xLimit, vy));
                            ch.add(new Cell(xLimit + 1, vy));
                            extendChainEnds(ch, morePowerMode);
                            if (ch.size() >= 4) {
                                addChain(found, ch);
                                if (!morePowerMode) {
                                    return found;
                                }
                            }
                        }
                    }
                }
            }
        }

        for (int vx = viewX; vx < viewX + viewSize; ++vx) {
            int yMax2 = viewY + viewSize;
            int yLimit = viewY + viewSize - 2;

            int vy = viewY;

            while (vy < yLimit) {
                if (isPieceType(grid[vx][vy].getType())) {
                    // A cell with a vertical layer cannot start a column run.
                    if (grid[vx][vy].verticalLevel != 0) {
                        ++vy;
                        continue;
                    }

                    CellList ch = new CellList();

                    ch.add(new Cell(vx, vy));
                    for (int y2 = vy + 1; y2 < yMax2; ++y2) {
                        if (!grid[vx][vy].sameType(grid[vx][y2])) {
                            break;
                        }
                        if (grid[vx][y2].verticalLevel != 0) {
                            break;
                        }
                        ch.add(new Cell(vx, y2));
                    }

                    if (ch.size() > 2) {
                        if (ch.size() >= 5) {
                            ch.setMatchType(6);
                        } else if (ch.size() == 4) {
                            // The cells of a column run share x, so a four here is always type 2.
                            ch.setMatchType(((ch.get(0).y == ch.get(1).y) ? 3 : 2));
                        }

                        addChain(found, ch);
                        if (!morePowerMode) {
                            return found;
                        }
                    }

                    // Skips over the run in the same way as the row scan.
                    vy += ch.size() - 1;
                }

                ++vy;
            }
        }

        return found;
    }

    /**
     * Resets the tile, and requests a frozen refresh if it was covered, because the frozen
     * boundary may move.
     */
    public void resetTile(int col, int row) {
        Tile tile = grid[col][row];
        if (tile.covered) {
            needsRefresh = true;
        }
        tile.reset();
    }

    /**
     * Collects uncovered piece tiles in the view whose variant is exactly 1, scanning row by row.
     */
    public ArrayList<Cell> findSingletonPieces() {
        ArrayList<Cell> cells = new ArrayList<>();

        for (int y = viewY; y < viewY + viewSize; ++y) {
            for (int x = viewX; x < viewX + viewSize; ++x) {
                if (isPieceType(grid[x][y].getType())) {
                    if (!(grid[x][y].variant != 1) && !grid[x][y].covered) {
                        cells.add(new Cell(x, y));
                    }
                }
            }
        }

        return cells;
    }

    /**
     * Picks a cell to suggest, which is never (exX, exY) and never a cell in chain. Scanning the
     * view column by column, it first offers cells that serve an active goal, then cells with
     * layers or a number, then any tile that is neither Hole nor sqEmpty; it moves to the next
     * stage only when the previous one offered nothing. Any offer can end the search through
     * addCandidate's 1 in 7 roll, and the last offered cell is returned. (-1,-1) means there was
     * nothing to offer.
     */
    public Cell findHintCell(int exX, int exY, CellList chain) {
        // hasStretch is set when the stretch goal is active and the excluded cell has a Stretch
        // obstacle. In that case, tiles without Stretch fall to the last branch and are offered as
        // they are, while Stretch tiles go through the key, lock and fish checks. Without
        // hasStretch, a tile that matches none of the goal checks is not offered in this stage.
        boolean hasStretch = progress.stretch > 0 && getTile(exX, exY).obstacle == Tile.ObstacleType.Stretch;
        boolean found = false;
        ArrayList<Cell> candidates = new ArrayList<>();

        for (int x = viewX; x < viewX + viewSize && !found; ++x) {
            for (int y = viewY; y < viewY + viewSize && !found; ++y) {
                Tile tile = getTile(x, y);

                if (tile.isType(Tile.TileType.Hole)) {
                    continue;
                }

                // The else-if chain ranks the goals: a tile is judged only by the first goal it
                // matches, in this order.
                if (progress.clearChain > 0 && tile.horizontalLevel > 0) {
                    if (x != exX || y != exY) {
                        if (addCandidate(candidates, x, y, chain)) {
                            found = true;
                        }
                    }
                } else if (progress.clearIce > 0 && tile.verticalLevel > 0) {
                    if (x != exX || y != exY) {
                        if (addCandidate(candidates, x, y, chain)) {
                            found = true;
                        }
                    }
                } else if (progress.superChain > 0 && tile.number > 0) {
                    if (x != exX || y != exY) {
                        if (addCandidate(candidates, x, y, chain)) {
                            found = true;
                        }
                    }
                } else if (progress.clearBlocker > 0 && tile.isType(Tile.TileType.blocker)) {
                    if (x != exX || y != exY) {
                        if (addCandidate(candidates, x, y, chain)) {
                            found = true;
                        }
                    }
                } else if (progress.pyramid > 0 && tile.isType(Tile.TileType.Pyramid)) {
                    if (x != exX || y != exY) {
                        if (addCandidate(candidates, x, y, chain)) {
                            found = true;
                        }
                    }
                } else if (progress.collectRock > 0 && tile.isType(Tile.TileType.Boat)) {
                    if (x != exX || y != exY) {
                        if (addCandidate(candidates, x, y, chain)) {
                            found = true;
                        }
                    }
                } else if (progress.skeleton > 0 && tile.isType(Tile.TileType.Skeleton)) {
                    if (x != exX || y != exY) {
                        if (addCandidate(candidates, x, y, chain)) {
                            found = true;
                        }
                    }
                } else if (progress.clearBigLocker > 0 && tile.isType(Tile.TileType.BigLocker)) {
                    if (x != exX || y != exY) {
                        if (addCandidate(candidates, x, y, chain)) {
                            found = true;
                        }
                    }
                } else if (progress.bigPyramid > 0 && tile.isType(Tile.TileType.BigPyramid)) {
                    if (x != exX || y != exY) {
                        if (addCandidate(candidates, x, y, chain)) {
                            found = true;
                        }
                    }
                } else if (progress.clearBox > 0 && tile.isType(Tile.TileType.Box)) {
                    if (x != exX || y != exY) {
                        if (addCandidate(candidates, x, y, chain)) {
                            found = true;
                        }
                    }
                } else if (progress.findKey > 0 && tile.isType(Tile.TileType.LockerU)) {
                    if (x != exX || y != exY) {
                        if (addCandidate(candidates, x, y, chain)) {
                            found = true;
                        }
                    }
                } else if (progress.cellType > 0 && tile.obstacle == Tile.ObstacleType.RockBackplane) {
                    if (x != exX || y != exY) {
                        if (addCandidate(candidates, x, y, chain)) {
                            found = true;
                        }
                    }
                } else if (progress.clearBlockerSpecial > 0 && tile.isType(Tile.TileType.ToxicBlockerSpecial)) {
                    if (x != exX || y != exY) {
                        if (addCandidate(candidates, x, y, chain)) {
                            found = true;
                        }
                    }
                } else if (progress.clearTorch > 0 && tile.isType(Tile.TileType.Torch)) {
                    if (x != exX || y != exY) {
                        if (addCandidate(candidates, x, y, chain)) {
                            found = true;
                        }
                    }
                } else if (progress.collectCoin > 0 && tile.flagged) {
                    if (x != exX || y != exY) {
                        if (addCandidate(candidates, x, y, chain)) {
                            found = true;
                        }
                    }
                } else if (progress.collectBug > 0 && tile.pendingSpecial) {
                    if (x != exX || y != exY) {
                        if (addCandidate(candidates, x, y, chain)) {
                            found = true;
                        }
                    }
                } else if (progress.clearFlip > 0 && tile.isType(Tile.TileType.FlipOn) && tile.phase == 0) {
                    if (x != exX || y != exY) {
                        if (addCandidate(candidates, x, y, chain)) {
                            found = true;
                        }
                    }
                } else if (progress.clearSpider > 0 && tile.isType(Tile.TileType.Spider) && tile.phase == 0) {
                    if (x != exX || y != exY) {
                        if (addCandidate(candidates, x, y, chain)) {
                            found = true;
                        }
                    }
                } else if (progress.collectSLocker > 0 && tile.isType(Tile.TileType.SLocker)) {
                    if (x != exX || y != exY) {
                        if (addCandidate(candidates, x, y, chain)) {
                            found = true;
                        }
                    }
                } else if (tile.isPower()) {
                    // For a Power tile, the cell after it on its route is offered, or the cell
                    // after that when the next cell's x is -1, provided the tile is not at its
                    // route's end.
                    int triggerIndex = tile.route.indexOf(tile.routeCell);

                    if (triggerIndex >= 0 && triggerIndex < tile.route.size() - 1) {
                        int newX = tile.route.get(triggerIndex + 1).x;
                        int newY = tile.route.get(triggerIndex + 1).y;

                        if (newX == -1 && triggerIndex < tile.route.size() - 2) {
                            newX = tile.route.get(triggerIndex + 2).x;
                            newY = tile.route.get(triggerIndex + 2).y;
                        }

                        if (newX != exX || newY != exY) {
                            if (addCandidate(candidates, newX, newY, chain)) {
                                found = true;
                            }
                        }
                    }
                } else if (!hasStretch || tile.obstacle == Tile.ObstacleType.Stretch) {
                    // A key tile offers the cells of its footprint, which spreads toward larger x
                    // and smaller y, that carry a FindKey or Soil obstacle. Example: Key6H at
                    // (3,5) checks x 3 to 5 on rows 5 and 4.
                    if (tile.keyType != Tile.KeyType.None) {
                        int rightCount = 1;
                        int downCount = 1;
                        switch (tile.keyType) {
                            case Key9:
                                rightCount = 3;
                                downCount = 3;
                                break;
                            case Key6H:
                                rightCount = 3;
                                downCount = 2;
                                break;
                            case Key6V:
                                rightCount = 2;
                                downCount = 3;
                                break;
                            case Key4:
                                rightCount = 2;
                                downCount = 2;
                                break;
                            case Pharaoh4:
                                rightCount = 2;
                                downCount = 2;
                                break;
                            case Pharaoh8H:
                                rightCount = 4;
                                downCount = 2;
                                break;
                            case Pharaoh8V:
                                rightCount = 2;
                                downCount = 4;
                                break;
                            case Pharaoh6H:
                                rightCount = 3;
                                downCount = 2;
                                break;
                            case Pharaoh6V:
                                rightCount = 2;
                                downCount = 3;
                                break;
                            case Key2H:
                                rightCount = 2;
                                downCount = 1;
                                break;
                            case Key2V:
                                rightCount = 1;
                                downCount = 2;
                                break;
                        }

                        for (int py = y; py > y - downCount; --py) {
                            for (int px = x; px < x + rightCount; ++px) {
                                if (getTile(px, py).obstacle == Tile.ObstacleType.FindKey || getTile(px, py).obstacle == Tile.ObstacleType.Soil) {
                                    if (!found) {
                                        if (px != exX || py != exY) {
                                            if (addCandidate(candidates, px, py, chain)) {
                                                found = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else if (progress.colorLocker > 0 && tile.isType(Tile.TileType.ColorLocker)) {
                        // The eight cells offered border a 2 by 2 block spanning x to x+1 and y-1
                        // to y: two at y+1, two at y-2, two at x-1 and two at x+2. Each is offered
                        // only if its type is among the lock's subTypes.
                        if (x != exX || y + 1 != exY) {
                            if (addNeighborIfMatch(candidates, tile, x, y + 1, chain)) {
                                found = true;
                            }
                        }

                        if (!found && (x + 1 != exX || y + 1 != exY)
                                && addNeighborIfMatch(candidates, tile, x + 1, y + 1, chain)) {
                            found = true;
                        }

                        if (!found && (x != exX || y - 2 != exY)
                                && addNeighborIfMatch(candidates, tile, x, y - 2, chain)) {
                            found = true;
                        }

                        if (!found && (x + 1 != exX || y - 2 != exY)
                                && addNeighborIfMatch(candidates, tile, x + 1, y - 2, chain)) {
                            found = true;
                        }

                        if (!found && (x - 1 != exX || y != exY)
                                && addNeighborIfMatch(candidates, tile, x - 1, y, chain)) {
                            found = true;
                        }

                        if (!found && (x - 1 != exX || y - 1 != exY)
                                && addNeighborIfMatch(candidates, tile, x - 1, y - 1, chain)) {
                            found = true;
                        }

                        if (!found && (x + 2 != exX || y != exY)
                                && addNeighborIfMatch(candidates, tile, x + 2, y, chain)) {
                            found = true;
                        }

                        if (!found && (x + 2 != exX || y - 1 != exY)
                                && addNeighborIfMatch(candidates, tile, x + 2, y - 1, chain)) {
                            found = true;
                        }
                    } else if (progress.bigSLocker > 0 && tile.isType(Tile.TileType.BigSLocker)) {
                        if (x != exX || y != exY) {
                            if (addCandidate(candidates, x, y, chain)) {
                                found = true;
                            }
                        }
                    } else if (progress.collectFish > 0 && tile.isFish()) {
                        if (x != exX || y != exY) {
                            if (addCandidate(candidates, x, y, chain)) {
                                found = true;
                            }
                        }
                    }
                } else if (x != exX || y != exY) {
                    if (addCandidate(candidates, x, y, chain)) {
                        found = true;
                    }
                }
            }
        }

        // Fallback when no goal cell was offered: any tile with a layer or a number.
        if (candidates.size() == 0) {
            for (int x = viewX; x < viewX + viewSize && !found; ++x) {
                for (int y = viewY; y < viewY + viewSize && !found; ++y) {
                    Tile tile = getTile(x, y);

                    if (tile.horizontalLevel > 0 || tile.verticalLevel > 0 || tile.value > 0) {
                        if (x != exX || y != exY) {
                            if (addCandidate(candidates, x, y, chain)) {
                                found = true;
                            }
                        }
                    }
                }
            }
        }

        // Last fallback: any tile that is neither a hole nor empty.
        if (candidates.size() == 0) {
            for (int x = viewX; x < viewX + viewSize && !found; ++x) {
                for (int y = viewY; y < viewY + viewSize && !found; ++y) {
                    Tile tile = getTile(x, y);

                    if (!tile.isType(Tile.TileType.Hole) && !tile.isType(Tile.TileType.sqEmpty)) {
                        if (x != exX || y != exY) {
                            if (addCandidate(candidates, x, y, chain)) {
                                found = true;
                            }
                        }
                    }
                }
            }
        }

        if (candidates.size() > 0) {
            return candidates.get(candidates.size() - 1);
        }
        return new Cell(-1, -1);
    }

    /**
     * Lets other code request a frozen recompute, which happens at the next settleBoard.
     */
    public void markDirty() {
        needsRefresh = true;
    }

    /**
     * Builds the board for the level's current mission. Each start point's view is filled from its
     * codes and then checked: ready-made runs are broken by rerolling unlocked tiles, and the view
     * must offer at least one swap that makes a run. A view that fails either check is rebuilt
     * from its codes with its goal totals restored and no new hard-mode obstacles. After that,
     * cells outside every view become holes, key footprints are linked, power goals are adjusted,
     * edge offsets are found, and finally the routes are built.
     */
    public void loadLevel(LevelInfo level) {
        String code;
        boolean firstPass = true;
        boolean inhibited;
        int savedExtraGoalTotal = 0;
        int savedFindKeyTotal = 0;
        int savedCollectPowerTotal = 0;
        int savedCellType = 0;

        scratch.clear();
        this.level = level;
        startPoints = level.scrollPoints;
        // An empty start list gets (0,0), so at least one view is filled.
        if (startPoints.size() == 0) {
            startPoints.add(new Cell(0, 0));
        }
        startIndex = 0;
        progress = level.currentMission();

        // The arrays are reallocated on every load, so no tile of an earlier level stays in place.
        if (this.height != progress.rows || this.width != progress.cols) {
            this.height = progress.rows;
            this.width = progress.cols;
        }
        grid = new Tile [width][height];
        frozen = new boolean[width][height];
        needsRefresh = true;
        viewY = (startPoints.get(0)).y;
        viewX = (startPoints.get(0)).x;

        // These totals count the power pieces still to place; each accepted view subtracts what
        // its codes laid.
        progress.collectPowerTotal = progress.collectPower;
        progress.collectPower2Total = progress.collectPower2;
        progress.findKeyTotal = progress.findKey;

        // "firstPass" is set for the first pass over a start point; failed passes retry without it.
        do {
            int powerLaid = 0;
            int power2Laid = 0;

            for (int ry = viewY; ry < viewY + viewSize; ++ry) {
                for (int col = viewX; col < viewX + viewSize; ++col) {
                    code = progress.grid[ry][col];
                    Tile.TileType oldType = Tile.TileType.sqEmpty;
                    Cell oldParent;
                    Tile tile;

                    // A tile may already be a Child, either of a multi-cell piece to its left on
                    // this row or from an earlier pass. createTile would wipe that, so the Child
                    // type and parent link are put back.
                    tile = grid[col][ry];
                    if(tile != null) {
                        oldType = tile.getType();
                        oldParent = grid[col][ry].parentCell;
                    } else {
                        oldParent = null;
                    }

                    grid[col][ry] = createTile(code);
                    if(oldType == Tile.TileType.Child) {
                        grid[col][ry].initialize(oldType);
                        grid[col][ry].parentCell = oldParent;
                    }

                    // Multi-cell pieces claim their neighbours: a Boat takes one cell at larger x,
                    // the 2 by 2 kinds take three cells, and a fish takes the block given by
                    // getShape.
                    if(grid[col][ry].isType(Tile.TileType.Boat)) {
                        spawnChildren(col, ry, 2, 1);
                    } else if(grid[col][ry].isType(Tile.TileType.BigLocker) || grid[col][ry].isType(Tile.TileType.Skeleton) ||
                            grid[col][ry].isType(Tile.TileType.BigPyramid) || grid[col][ry].isType(Tile.TileType.ColorLocker) ||
                            grid[col][ry].isType(Tile.TileType.BigSLocker)) {
                        spawnChildren(col, ry, 2, 2);
                    } else if(grid[col][ry].isFish()) {
                        Cell fishSize = grid[col][ry].getShape();
                        spawnChildren(col, ry, fishSize.x, fishSize.y);
                    } else if (grid[col][ry].isType(Tile.TileType.Power)) {
                        powerLaid+= 1;
                    } else if (grid[col][ry].isType(Tile.TileType.Power2)) {
                        power2Laid+= 1;
                    }

                    if (firstPass) {
                        checkHole(grid[col][ry], col, ry);
                    }
                }
            }
            // These totals are saved so that a failed pass can put them back. Obstacles are added
            // only on a view's first pass.
            if (firstPass) {
                savedExtraGoalTotal = progress.extraGoalTotal;
                savedFindKeyTotal = progress.findKeyTotal;
                savedCollectPowerTotal = progress.collectPowerTotal;
                savedCellType = progress.cellType;
                addHardModeBlockers();
            }
            // Breaks every standing run by giving one random unlocked cell of each run a different
            // random type, for up to 11 rounds; runs still standing after that mark the pass as
            // failed. Example: old code 3 with level.type 5 draws from 1, 2, 4 and 5. Each run
            // must hold at least one unlocked cell for the pick to succeed.
            CellGroup matches = findMatches(true);
            inhibited = false;

            if (!matches.isEmpty()) {
                int trials = 0;
                int pick;
                int newCode;

                do {
                    for (int matchIndex = 0; matchIndex < matches.size(); ++matchIndex) {
                        do {
                            pick = MathUtils.random(0, matches.get(matchIndex).size() - 1);
                        } while (grid[matches.get(matchIndex).get(pick).x][matches.get(matchIndex).get(pick).y].locked);

                        int oldCode = Tile.codeOf(grid[matches.get(matchIndex).get(pick).x][matches.get(matchIndex).get(pick).y].getType());

                        while (true) {
                            newCode = MathUtils.random(1, level.type);
                            if (newCode != oldCode) {
                                break;
                            }
                        }

                        grid[matches.get(matchIndex).get(pick).x][matches.get(matchIndex).get(pick).y].setType(Tile.typeOf(newCode));
                    }

                    matches = findMatches(true);
                    if (++trials > 10) {
                        inhibited = true;
                        break;
                    }
                } while (!matches.isEmpty());
            }

            // A layout with no swap that makes a run also fails.
            CellList chains = findAllChains();

            if (chains.isEmpty()) {
                inhibited = true;
            }

            // Only an accepted pass subtracts its laid Power and Power2 counts, since the tiles of
            // a failed pass are rebuilt. The view then moves to the next start point, or the loop
            // ends after the last one.
            if (!inhibited) {
                startIndex += 1;
                progress.collectPowerTotal = (progress.collectPowerTotal - powerLaid);
                progress.collectPower2Total = (progress.collectPower2Total - power2Laid);

                if (startIndex < startPoints.size()) {
                    viewY = (startPoints.get(startIndex).y);
                    viewX = (startPoints.get(startIndex).x);
                    firstPass = true;
                } else {
                    firstPass = false;
                }
            } else {
                // A failed pass restores the saved totals and retries the same view with firstPass
                // off, so obstacles are never added twice.
                progress.extraGoalTotal = savedExtraGoalTotal;
                progress.findKeyTotal = savedFindKeyTotal;
                progress.collectPowerTotal = savedCollectPowerTotal;
                progress.cellType = savedCellType;
                firstPass = false;
            }
        } while(firstPass || inhibited);

        // Cells outside all views are still null at this point and become holes.
        for(int y = 0; y < height; y++) {
            for(int x = 0; x < width; x++) {
                if(grid[x][y] == null) {
                    grid[x][y] = new Tile(Tile.TileType.Hole);
                }
            }
        }

        // Each key tile shares one footprint list with every cell it covers, spreading toward
        // larger x and smaller y. Example: Key4 at (3,5) links (3,5), (4,5), (3,4) and (4,4). The
        // block must fit inside the grid.
        for (int yPos = 0; yPos < height; ++yPos) {
            for (int col = 0; col < width; ++col) {
                Tile.KeyType keyType = grid[col][yPos].keyType;
                if (keyType != Tile.KeyType.None) {
                    int keyWidth = 1;
                    int keyHeight = 1;

                    switch (keyType) {
                        case Key2H:
                            keyWidth = 2;
                            keyHeight = 1;
                            break;
                        case Key2V:
                            keyWidth = 1;
                            keyHeight = 2;
                            break;
                        case Key4:
                            keyWidth = 2;
                            keyHeight = 2;
                            break;
                        case Key9:
                            keyWidth = 3;
                            keyHeight = 3;
                            break;
                        case Key6H:
                            keyWidth = 3;
                            keyHeight = 2;
                            break;
                        case Key6V:
                            keyWidth = 2;
                            keyHeight = 3;
                            break;
                        case Pharaoh4:
                            keyWidth = 2;
                            keyHeight = 2;
                            break;
                        case Pharaoh6H:
                            keyWidth = 3;
                            keyHeight = 2;
                            break;
                        case Pharaoh6V:
                            keyWidth = 2;
                            keyHeight = 3;
                            break;
                        case Pharaoh8H:
                            keyWidth = 4;
                            keyHeight = 2;
                            break;
                        case Pharaoh8V:
                            keyWidth = 2;
                            keyHeight = 4;
                            break;
                    }

                    ArrayList<Cell> footprint = new ArrayList<>();
                    for (int y1 = yPos; y1 > yPos - keyHeight; --y1) {
                        for (int x2 = col; x2 < col + keyWidth; ++x2) {

                        footprint.add(new Cell(x2, y1));
                        grid[x2][y1].footprint = footprint;
                    }
                    }
                }
            }
        }

        viewSize = 9;
        // If the views laid more power pieces than the goal asked for, the goal is raised to
        // match. Example: collectPower 2 with 3 laid leaves a total of -1, so collectPower becomes
        // 3 and the total 0.
        if (progress.collectPowerTotal < 0) {
            progress.collectPower-= progress.collectPowerTotal;
            progress.collectPowerTotal = 0;
        }

        if (progress.collectPower2Total < 0) {
            progress.collectPower2-= progress.collectPower2Total;
            progress.collectPower2Total = 0;
        }

        offsetX = 0;
        offsetY = 0;
        // Offsets are worked out only when the board is at most 9 by 9; larger boards keep 0.
        if (height <= 9 && width <= 9) {
            int ry;
            int col;

            // Count the rows and columns at the edges that hold only holes.
            for (ry = 0; ry < height; ++ry) {
                col = 0;
                while (col < width) {
                    if (!grid[col][ry].isType(Tile.TileType.Hole)) {
                        break;
                    }
                    col+=1;
                }
                if (col < width) {
                    break;
                }
                offsetX = (offsetX - 1);
                offsetChanged = true;
            }

            // Trailing hole rows raise offsetX. Example: a board whose first row and last two rows
            // are all holes ends with -1 + 2 = 1.
            for (ry = height - 1; ry >= 0; --ry) {
                col = 0;
                while (col < width) {
                    if (!grid[col][ry].isType(Tile.TileType.Hole)) {
                        break;
                    }
                    col+=1;
                }
                if (col < width) {
                    break;
                }
                offsetX+=1;
                offsetChanged = true;
            }

            // The same counts over columns set offsetY; offsetChanged is not set here.
            for (ry = 0; ry < width; ++ry) {
                col = 0;
                while (col < height) {
                    if (!grid[ry][col].isType(Tile.TileType.Hole)) {
                        break;
                    }
                    col+=1;
                }
                if (col < height) {
                    break;
                }
                offsetY = (offsetY - 1);
            }

            for (ry = width - 1; ry >= 0; --ry) {
                col = 0;
                while (col < height) {
                    if (!grid[ry][col].isType(Tile.TileType.Hole)) {
                        break;
                    }
                    col+=1;
                }
                if (col < height) {
                    break;
                }
                offsetY+=1;
            }
        }

        // buildRoutes runs after every tile exists, because it writes routeCell and route into
        // the tiles. spendPowerHint needs the routes.
        progress.grid = null;
        buildRoutes();
        spendPowerHint();
    }

    public void onLevelEnd() {
    }

    /**
     * Checks against the whole grid, not the view, and returns null outside it; callers that
     * dereference the result need in-grid coordinates.
     */
    public Tile getTile(int col, int row) {
        return col >= 0 && col < width && row >= 0 && row < height ? grid[col][row] : null;
    }

    /**
     * True only for two busy tiles one step apart horizontally or vertically; diagonal neighbours
     * are at distance 2 and fail.
     */
    public boolean areAdjacent(Cell a, Cell b) {
        Tile tA = grid[a.x][a.y];
        Tile tB = grid[b.x][b.y];

        if (!tA.isBusy() || !tB.isBusy()) {
            return false;
        }

        return Math.abs(a.x - b.x) + Math.abs(a.y - b.y) == 1;
    }

    /**
     * Reports whether the view holds nothing that a current goal still needs: no goal-related
     * tile, no key tile and no Power tile. With red set, it also fails once startIndex has reached
     * the last start point. Under a stretch goal, every view tile must also carry a Stretch
     * obstacle or be a Hole or TorchOn.
     */
    public boolean isFreeRegion(boolean red) {
        if (red && startIndex >= startPoints.size() - 1) {
            return false;
        }

        int yEnd = viewY + viewSize;
        int xEnd = viewX + viewSize;

        int y = viewY;

        while (y < yEnd) {
            int x = viewX;

            while (x < xEnd) {
                if ((progress.clearChain > 0 && grid[x][y].horizontalLevel > 0) ||
                        (progress.clearIce > 0 && grid[x][y].verticalLevel > 0) ||
                        (progress.superChain > 0 && grid[x][y].number > 0) ||
                        (progress.clearBlocker > 0 && grid[x][y].isType(Tile.TileType.blocker)) ||
                        (progress.clearBigLocker > 0 && grid[x][y].isType(Tile.TileType.BigLocker)) ||
                        (progress.bigPyramid > 0 && grid[x][y].isType(Tile.TileType.BigPyramid)) ||
                        (progress.pyramid > 0 && grid[x][y].isType(Tile.TileType.Pyramid)) ||
                        (progress.collectRock > 0 && grid[x][y].isType(Tile.TileType.Boat)) ||
                        (progress.skeleton > 0 && grid[x][y].isType(Tile.TileType.Skeleton)) ||
                        (progress.colorLocker > 0 && grid[x][y].isType(Tile.TileType.ColorLocker)) ||
                        (progress.clearBox > 0 && grid[x][y].isType(Tile.TileType.Box)) ||
                        (progress.cellType > 0 && grid[x][y].obstacle == Tile.ObstacleType.RockBackplane) ||
                        grid[x][y].isPower()) {
                    return false;
                }

                Tile tile = grid[x][y];

                if (tile.keyType != Tile.KeyType.None) {
                    return false;
                }

                if (progress.clearBlockerSpecial > 0 && tile.isType(Tile.TileType.ToxicBlockerSpecial)) {
                    return false;
                }

                if (progress.clearTorch > 0 && grid[x][y].isType(Tile.TileType.Torch)) {
                    return false;
                }

                if (progress.clearFlip > 0 && grid[x][y].isType(Tile.TileType.FlipOn)) {
                    return false;
                }

                if (progress.clearSpider > 0 && grid[x][y].isType(Tile.TileType.Spider)) {
                    return false;
                }

                if ((progress.collectCoin > 0 && tile.flagged) ||
                        (progress.collectBug > 0 && tile.pendingSpecial) ||
                        (progress.bigSLocker > 0 && grid[x][y].isType(Tile.TileType.BigSLocker)) ||
                        (progress.collectSLocker > 0 && grid[x][y].isType(Tile.TileType.SLocker))) {
                    return false;
                }

                if (progress.stretch > 0) {
                    tile = grid[x][y];
                    if (tile.obstacle != Tile.ObstacleType.Stretch && !tile.isType(Tile.TileType.Hole) &&
                            !grid[x][y].isType(Tile.TileType.TorchOn)) {
                        return false;
                    }
                }

                if (progress.collectFish > 0 && grid[x][y].isFish()) {
                    return false;
                }

                x += 1;
            }
            y += 1;
        }
        return true;
    }
}
