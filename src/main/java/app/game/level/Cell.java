package app.game.level;

/**
 * A grid coordinate of the board: x is the column, y the row (row 0 at the top). x == -1 marks a
 * jump between two separate parts of a route, or "no cell".
 */
public class Cell {
    public int x;
    public int y;
    /** Half-cell offset where a route leaves or enters through a jump; null on ordinary cells. */
    public PathHint hint;

    public Cell(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Cell(Cell other) {
        this(other.x, other.y);
        this.hint = other.hint;
    }

    public boolean isSameCell(Cell other) {
        return other != null && x == other.x && y == other.y;
    }

    /** True for the four orthogonal neighbours. */
    public boolean isNear(Cell other) {
        return Math.abs(x - other.x) + Math.abs(y - other.y) == 1;
    }
}
