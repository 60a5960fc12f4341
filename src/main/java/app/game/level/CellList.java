package app.game.level;

import java.util.ArrayList;

/** A chain of cells; the match type says which special piece the chain makes (-1 = none). */
public class CellList extends ArrayList<Cell> {
    private int matchType = -1;

    public boolean hasCell(Cell cell) {
        for (Cell c : this) {
            if (c.isSameCell(cell)) return true;
        }
        return false;
    }

    public int getMatchType() {
        return matchType;
    }

    public void setMatchType(int matchType) {
        this.matchType = matchType;
    }
}
