package app.game.level;

/** Where a route jumps: the cell it leaves (exit) or enters (entry), and the half-cell direction. */
public class PathHint {
    public float dx;
    public float dy;
    public boolean entry;
    public boolean exit;
}
