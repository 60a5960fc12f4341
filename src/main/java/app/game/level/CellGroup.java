package app.game.level;

import java.util.ArrayList;

/** The chains found in one pass over the board. */
public class CellGroup extends ArrayList<CellList> {
}
