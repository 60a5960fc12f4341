/*
 * Loads one level's settings from an XML file under levels/ and holds them for play: move and time
 * limits, star thresholds, one or two missions with their goals and preset grid, spawn paths with
 * start flags, and scroll points. loadLevel is the entry point. It sets mode and level before
 * parsing any mission, because parseMission ends in setupMission, which reads both to attach
 * scripted help steps to chosen Collect-mode levels. Moves and star thresholds may be cut by fixed
 * factors, and moves may be replaced by a remote value from the app's Clock. After loading,
 * callers walk the missions through missionIndex with currentMission, hasNextMission,
 * peekNextMission and advanceMission.
 */
package app.game.level;

import app.game.assets.UiFactory;
import app.game.level.Tile.TileType;
import app.ui.LanguageManager;
import com.cyrira.fruitwonderland.GameApp;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable holder filled in place by loadLevel. A load that fails partway keeps whatever scalar
 * fields it had already assigned from the partly read file, while missions is replaced by an empty
 * list.
 */
public class LevelInfo {

	/**
	 * Play mode chosen by the type code passed to loadLevel; the same code is also the prefix of
	 * the level file name.
	 */
	public enum LevelMode {
		/** 关卡模式 */
		Story,
		Adventure,
		/** 困难模式 */
		HardMode,
		Collect;

		/**
		 * Maps 0 to Story, 1 to HardMode, 2 to Collect and 3 to Adventure. Any other code gives
		 * null, and then setupMission adds no help because mode is not Collect.
		 */
		public static LevelMode fromCode(int code) {
			switch (code) {
				case 0: return Story;
				case 1: return HardMode;
				case 2: return Collect;
				case 3: return Adventure;
			}
			return null;
		}

		/**
		 * Inverse of fromCode for the four modes, so toCode(fromCode(c)) == c for c in 0..3. Story
		 * reaches the default branch and yields 0. A null mode throws NullPointerException from
		 * the switch.
		 */
		public static int toCode(LevelMode mode) {
			switch (mode) {
			case Adventure:
				return 3;
			case HardMode:
				return 1;
			case Collect:
				return 2;
			default:
				return 0;
			}
		}
	}

	/**
	 * Read by name with valueOf from the MissionType element. Collect is the only constant, so any
	 * other text throws IllegalArgumentException and aborts the load.
	 */
	public enum MissionType {
		Collect
	}

	public int counter = 0;

	/**
	 * level keeps the number the caller asked for, even when the file of level - 350 was read.
	 * type is overwritten by the file's Type element, not by the mode code. moves and star1..star3
	 * may be scaled down in loadLevel.
	 */
	public int 		level, type, moves, time, star1, star2, star3;

	/**
	 * Read by name from the ComboMission element; any text other than Collect throws and aborts
	 * the load.
	 */
	public ComboType comboMission;

	/**
	 * One cell list per ';'-separated block of the Path element, in file order; parsePaths
	 * describes the format.
	 */
	public ArrayList<ArrayList<Cell>>	paths;

	/**
	 * Cells read from the Scroll element. parseScroll rebuilds this as a new list on every call,
	 * and it is empty when the element has no text.
	 */
	public ArrayList<Cell> scrollPoints;

	// 依次为 Start 和 Path 一一对应
	public ArrayList<Boolean>			startFlags;

	/**
	 * Set from the type code at the start of loadLevel; null for codes outside 0..3.
	 */
	public LevelMode 		mode;

	/**
	 * After a successful load this holds one or two missions, in the order of the Mission nodes.
	 */
	public List<Mission> 	missions;

	public int  missionIndex;	// 当前使用的 mission 序号

	/**
	 * Per-mission goal counters, preset grid and scripted help. It is a non-static inner class, so
	 * each instance is tied to the LevelInfo that parsed it.
	 */
	public class Mission {

		public MissionType missionType;

		/**
		 * collectPower and collectPowerTotal start equal, both parsed from CollectPower. The same
		 * holds for collectPower2 with CollectPower2 and for findKey with FindKey.
		 */
		public int collectPower, collectPowerTotal;

		public int startScore;

		public int collectPower2, collectPower2Total;

		public int collectPower2Done;
		public int findKey, findKeyTotal;

		public int findKeyDone;
		/**
		 * TileTypes to collect. parseMission drops each type whose target is not positive, so this
		 * list stays index-aligned with collectTargets and collectCounts.
		 */
		public ArrayList<TileType> collectTypes;
		/**
		 * Only positive targets, in file order.
		 */
		public ArrayList<Integer> collectTargets;
		/**
		 * Progress per kept target; each starts at zero at load.
		 */
		public ArrayList<Integer> collectCounts;
		/**
		 * True as soon as any CollectTarget value is positive.
		 */
		public boolean hasCollectTarget;

		/**
		 * 预制方块
		 */
		public String[][] 	grid;
		/**
		 * Declared size from the Col and Row elements. grid has rows arrays, but each row's length
		 * comes from its text, not from cols.
		 */
		public int 			rows, cols;
		/**
		 * In Collect mode setupMission sets this true for levels 9, 10 and 340 and false for level
		 * 6; otherwise it keeps the default false.
		 */
		public boolean 		timed;

		/**
		 * Each goal count defaults to 0 and is set by parseClearGoals only from elements present
		 * in the file. The matching ...Done fields start at 0.
		 */
		public int 			superChain;
		public int 			clearChain;
		public int 			cellType;

		public int 			extraGoal;
		public int 			clearBlocker;
		public int 			clearIce;

		public int 			superChainDone;

		public int 			clearChainDone;

		public int 			cellTypeDone;

		public int 			extraGoalTotal;
		public int 			clearBlockerDone;
		public int 			clearIceDone;

		public int 			clearBlockerSpecial;

		public int 			stretch;
		public int 			stretchDone;
		public int 			goalG;
		public int 			clearBox;
		public int 			clearBoxDone;

		public int 			clearBigLocker;
		public int 			clearBigLockerDone;

		public int 			findGold;
		public int 			findGoldDone;

		public int 			pharaoh;
		public int 			pharaohDone;
		public int 			clearTorch;
		public int 			clearTorchDone;
		public int 			clearFlip;
		public int 			clearFlipDone;
		public int 			skeleton;
		public int 			skeletonDone;
		public int 			pyramid;
		public int 			pyramidDone;

		public int 			clearSpider;
		public int 			clearSpiderDone;

		public int 			collectCoin;
		public int 			collectCoinDone;

		public int 			bigPyramid;
		public int 			bigPyramidDone;

		public int 			colorLocker;
		public int 			colorLockerDone;
		public int 			collectBug;
		public int 			collectBugDone;
		public int 			collectRock;
		public int 			collectRockDone;
		public int 			collectSLocker;
		public int 			collectSLockerDone;
		public int 			bigSLocker;
		public int 			bigSLockerDone;
		public int 			collectFish;

		public boolean 		flagW0;

		public int 			collectFishDone;
		public int 			goalW2;


		/**
		 * 任务说明文案
		 */
		public ArrayList<String> 	helpTexts;
		/**
		 * One entry per help step, index-aligned with pointBags and helpTexts; setupMission builds
		 * each entry as a Cell from two ints.
		 */
		public ArrayList<Cell> 		rewards;

		/**
		 * One CellList of board cells per help step, added in step order.
		 */
		public CellGroup pointBags;

		public int progress;

		public boolean configured;	// 是否已配置

		/**
		 * A booster step of the help: only the first cell of the point bag bounces (except on
		 * levels 8 and 9), instead of the first two.
		 */
		public boolean boosterActive;

		/**
		 * While set, a configured untimed help step allows no swap at all.
		 */
		public boolean swapLocked;
	}


	public enum ComboType {
		Collect
	}

	/**
	 * 从 Mission 节点读取任务数据
	 * @param e
	 * @return
	 */
	private Mission	parseMission(XmlReader.Element e) {

		// The children MissionType, CollectPower, CollectPower2, FindKey, CollectType,
		// CollectTarget, Col and Row must all exist. getChildByName returns null for a missing
		// child, so the chained getText throws, and loadLevel catches that.
		Mission 										mission = new Mission();

		mission.missionType = MissionType.valueOf(e.getChildByName("MissionType").getText());
		mission.collectPower = mission.collectPowerTotal = Integer.parseInt(e.getChildByName("CollectPower").getText());
		mission.startScore = 0;
		mission.collectPower2 = mission.collectPower2Total = Integer.parseInt(e.getChildByName("CollectPower2").getText());
		mission.collectPower2Done = 0;
		mission.findKey = mission.findKeyTotal = Integer.parseInt(e.getChildByName("FindKey").getText());
		mission.findKeyDone = 0;

		// CollectType is a comma list of TileType names. Empty entries are skipped, and an unknown
		// name throws from valueOf.
		String collectType = e.getChildByName("CollectType").getText();
		mission.collectTypes = new ArrayList<>();
		if (collectType != null && !collectType.isEmpty()) {
			for (String type : collectType.split(",")) {
				if (!type.isEmpty()) {
					mission.collectTypes.add(TileType.valueOf(type));
				}
			}
		}

		// CollectTarget is a comma list of integers matched by position to the CollectType list.
		// Non-numeric text throws NumberFormatException.
		String collectTarget = e.getChildByName("CollectTarget").getText();
		mission.collectCounts = new ArrayList<>();
		mission.collectTargets = new ArrayList<>();
		if (collectTarget != null && !collectTarget.isEmpty()) {
			for (String target : collectTarget.split(",")) {
				if (!target.isEmpty()) {
					int c = Integer.parseInt(target);
					if (c > 0) {
						mission.hasCollectTarget = true;
						mission.collectTargets.add(c);
						mission.collectCounts.add(0);
					} else {	// 未设定目标的，从 collectTypes 中移除
						// collectCounts.size() is the number of targets kept so far, which is
						// exactly where the current target's type sits after earlier removals.
						// Example: types A,B,C with targets 5,0,3. Target 5 is kept, 0 removes
						// index 1 (B), and 3 is kept, leaving types A,C aligned with targets 5,3.
						// A non-positive target with no type at that position throws
						// IndexOutOfBoundsException.
						mission.collectTypes.remove(mission.collectCounts.size());
					}
				}
			}
		}

		// Starts every goal and done counter at zero. parseClearGoals then sets only the goals
		// whose elements the file provides.
		mission.superChain = 0;
		mission.clearChain = 0;
		mission.cellType = 0;
		mission.extraGoal = 0;
		mission.clearBlocker = 0;
		mission.clearIce = 0;
		mission.superChainDone = 0;
		mission.clearChainDone = 0;
		mission.cellTypeDone = 0;
		mission.extraGoalTotal = 0;
		mission.clearBlockerDone = 0;
		mission.clearIceDone = 0;
		mission.clearBlockerSpecial = 0;
		mission.stretch = 0;
		mission.stretchDone = 0;
		mission.goalG = 0;
		mission.clearBox = 0;
		mission.clearBoxDone = 0;
		mission.clearBigLocker = 0;
		mission.clearBigLockerDone = 0;
		mission.findGold = 0;
		mission.findGoldDone = 0;
		mission.pharaoh = 0;
		mission.pharaohDone = 0;
		mission.clearTorch = 0;
		mission.clearTorchDone = 0;
		mission.clearFlip = 0;
		mission.clearFlipDone = 0;
		mission.skeleton = 0;
		mission.skeletonDone = 0;
		mission.pyramid = 0;
		mission.pyramidDone = 0;
		mission.clearSpider = 0;
		mission.clearSpiderDone = 0;
		mission.collectCoin = 0;
		mission.collectCoinDone = 0;
		mission.bigPyramid = 0;
		mission.bigPyramidDone = 0;
		mission.colorLocker = 0;
		mission.colorLockerDone = 0;
		mission.collectBug = 0;
		mission.collectBugDone = 0;
		mission.collectRock = 0;
		mission.collectRockDone = 0;
		mission.collectSLocker = 0;
		mission.collectSLockerDone = 0;
		mission.bigSLocker = 0;
		mission.bigSLockerDone = 0;
		mission.collectFish = 0;

		mission.cols = Integer.parseInt(e.getChildByName("Col").getText());
		mission.rows = Integer.parseInt(e.getChildByName("Row").getText());

		// Must run after the zeroing above, or every parsed goal would be reset to 0.
		parseClearGoals(mission, e);

		// The outer size follows rows. Each inner array created here is replaced below by the
		// split row text.
		mission.grid = new String[mission.rows][mission.cols];
		for (int i = 0; i < mission.grid.length; i++) {
			// Row nodes are named Row0, Row1 and so on, one per grid row.
			XmlReader.Element p = e.getChildByName("Row" + i);
			String cols = "";
			if (p != null) {
				cols = p.getText();
				// The -1 limit keeps trailing empty fields, so 'a,b,' gives three entries and the
				// count check sees every comma. A RowN node with no text makes split throw, and
				// loadLevel catches that.
				String[] colStr = cols.split(",", -1);
				// A row of exactly 8 entries gets a ninth "0000000" entry. Rows of any other count
				// are kept as written, so rows may differ in length.
				if (colStr.length == 8) {	// 只有8列时补上一列
					cols = cols + ",0000000";
				}
			} else {
				// A missing RowN node becomes a row of nine "0000000" entries.
				cols = "0000000,0000000,0000000,0000000,0000000,0000000,0000000,0000000,0000000";
			}
			mission.grid[i] = cols.split(",", -1);
		}

		// Called last so help setup sees the finished mission. It reads this.mode and this.level,
		// which loadLevel sets before parsing missions.
		setupMission(mission);

		return mission;
	}

	/**
	 * Reads the optional goal counts of a Collect mission. Each element is parsed only if it
	 * exists and has text; otherwise that goal keeps the zero set by parseMission. Non-numeric
	 * text throws NumberFormatException up to loadLevel. Collect is the only MissionType, so this
	 * check passes for every mission parseMission builds.
	 */
	private void parseClearGoals(Mission mission, XmlReader.Element e) {
		if (mission.missionType == MissionType.Collect) {
			   
			XmlReader.Element el = e.getChildByName("ClearChain");
			if (el != null && el.getText() != null) {
				mission.clearChain = Integer.parseInt(el.getText());
			}
			el = e.getChildByName("ClearIce");
			if (el != null && el.getText() != null) {
				mission.clearIce = Integer.parseInt(el.getText());
			}
			el = e.getChildByName("CellType");
			if (el != null && el.getText() != null) {
				mission.cellType = Integer.parseInt(el.getText());
			}
			el = e.getChildByName("ClearBlocker");
			if (el != null && el.getText() != null) {
				mission.clearBlocker = Integer.parseInt(el.getText());
			}
			el = e.getChildByName("ClearBox");
			if (el != null && el.getText() != null) {
				mission.clearBox = Integer.parseInt(el.getText());
			}
			el = e.getChildByName("ClearBlockerSpecial");
			if (el != null && el.getText() != null) {
				mission.clearBlockerSpecial = Integer.parseInt(el.getText());
			}
			el = e.getChildByName("SuperChain");
			if (el != null && el.getText() != null) {
				mission.superChain = Integer.parseInt(el.getText());
			}

			el = e.getChildByName("Stretch");
			if (el != null && el.getText() != null) {
				mission.stretch = Integer.parseInt(el.getText());
			}
			el = e.getChildByName("ClearBigLocker");
			if (el != null && el.getText() != null) {
				mission.clearBigLocker = Integer.parseInt(el.getText());
			}

			el = e.getChildByName("ClearTorch");
			if (el != null && el.getText() != null) {
				mission.clearTorch = Integer.parseInt(el.getText());
			}

			el = e.getChildByName("ClearFlip");
			if (el != null && el.getText() != null) {
				mission.clearFlip = Integer.parseInt(el.getText());
			}

			el = e.getChildByName("FindGold");
			if (el != null && el.getText() != null) {
				mission.findGold = Integer.parseInt(el.getText());
			}

			el = e.getChildByName("Pharaoh");
			if (el != null && el.getText() != null) {
				mission.pharaoh = Integer.parseInt(el.getText());
			}

			el = e.getChildByName("Pyramid");
			if (el != null && el.getText() != null) {
				mission.pyramid = Integer.parseInt(el.getText());
			}

			el = e.getChildByName("Skeleton");
			if (el != null && el.getText() != null) {
				mission.skeleton = Integer.parseInt(el.getText());
			}

			el = e.getChildByName("ClearSpider");
			if (el != null && el.getText() != null) {
				mission.clearSpider = Integer.parseInt(el.getText());
			}

			el = e.getChildByName("CollectCoin");
			if (el != null && el.getText() != null) {
				mission.collectCoin = Integer.parseInt(el.getText());
			}

			el = e.getChildByName("BigPyramid");
			if (el != null && el.getText() != null) {
				mission.bigPyramid = Integer.parseInt(el.getText());
			}

			el = e.getChildByName("ColorLocker");
			if (el != null && el.getText() != null) {
				mission.colorLocker = Integer.parseInt(el.getText());
			}

			el = e.getChildByName("CollectBug");
			if (el != null && el.getText() != null) {
				mission.collectBug = Integer.parseInt(el.getText());
			}
			el = e.getChildByName("CollectRock");
			if (el != null && el.getText() != null) {
				mission.collectRock = Integer.parseInt(el.getText());
			}
			el = e.getChildByName("CollectSLocker");
			if (el != null && el.getText() != null) {
				mission.collectSLocker = Integer.parseInt(el.getText());
			}
			el = e.getChildByName("BigSLocker");
			if (el != null && el.getText() != null) {
				mission.bigSLocker = Integer.parseInt(el.getText());
			}
			el = e.getChildByName("CollectFish");
			if (el != null && el.getText() != null) {
				mission.collectFish = Integer.parseInt(el.getText());
			}

		} 
	}

	/**
	 * Appends to paths and startFlags, so loadLevel must create both lists first. Path is
	 * ';'-separated blocks of ','-separated "x_y" cells: "0_1,0_2;3_4" gives two paths,
	 * Cell(0,1),Cell(0,2) and Cell(3,4). Start is ';'-separated flags where only "1" is true:
	 * "1;0;2" gives true,false,false.
	 */
	private void parsePaths(String path, String start) {
		if (path != null && !path.isEmpty()) {
			for (String block : path.split(";")) {
				if (!block.isEmpty()) {
					String[] v = block.split(",");
					ArrayList<Cell> pathCells = new ArrayList<>(v.length);
					// The list is added before it is filled, so a block made only of commas still
					// yields an empty path.
					paths.add(pathCells);
					for (String cell : v) {
						if (!cell.isEmpty()) {
							// A cell without '_' throws ArrayIndexOutOfBoundsException, and
							// non-numeric parts throw NumberFormatException; loadLevel catches
							// both.
							String[] xy = cell.split("_");
							pathCells.add(new Cell(Integer.parseInt(xy[0]), Integer.parseInt(xy[1])));
						}
					}
				}
			}
		}
		if (start != null && !start.isEmpty()) {
			for (String flag : start.split(";")) {
				if (!flag.isEmpty()) {
					if (flag.equals("1")) {
						startFlags.add(true);
					} else {
						startFlags.add(false);
					}
				}
			}
		}
	}

	/**
	 * Replaces scrollPoints with cells from ';'-separated "x,y" pairs: "2,5;3,7" gives Cell(2,5)
	 * and Cell(3,7). Here a comma separates the two values, where Path cells use an underscore.
	 * Values past the second in a pair are ignored, and a pair with one value throws.
	 */
	private void parseScroll(String scroll) {
		scrollPoints = new ArrayList<>();
		if (scroll != null && !scroll.isEmpty()) {
			for (String block : scroll.split(";")) {
				if (!block.isEmpty()) {
					String[] v = block.split(",");
					scrollPoints.add(new Cell(Integer.parseInt(v[0]), Integer.parseInt(v[1])));
				}
			}
		}
	}

	/**
	 * Throws IndexOutOfBoundsException when missions is empty, as after a failed load, or when
	 * missionIndex has run past the end.
	 */
	public Mission currentMission() {
		return missions.get(missionIndex);
	}

	/**
	 * Returns null instead of throwing when the current mission is the last one.
	 */
	public Mission peekNextMission() {
		Mission next = null;
		if (missionIndex + 1 < missions.size()) {
			next = missions.get(missionIndex + 1);
		}
		return next;
	}

	/**
	 * Same bound test as peekNextMission; true only while a mission follows the current one.
	 */
	public boolean hasNextMission() {
		return (missionIndex + 1 < missions.size());
	}

	/**
	 * Loads a level file for the given mode code. If the file does not exist, it falls back to the
	 * file for level - 350. Any exception is printed and leaves the missions list empty, so no
	 * mission of an earlier load is played and currentMission throws.
	 */
	public void loadLevel(int level, int type) {
	
		try {
			// Must be set before parseMission runs, because setupMission compares it with Collect.
			mode = LevelMode.fromCode(type);

			missionIndex = 0;

			XmlReader parser = new XmlReader();

			// 关卡文件不存在时改用 level - 350 的文件，步数随后按 0.85 缩减
			int trueLevel = level;
			boolean main = true;
			String name = type + "_Level" + trueLevel;
			String xml = "levels/" + name + ".xml";
			if (!UiFactory.hasTextureFile(xml)) {
				trueLevel = level - 350;
				main = false;
				name = type + "_Level" + trueLevel;
				xml = "levels/" + name + ".xml";
			}

			XmlReader.Element root = parser.parse(UiFactory.readSpriteData(xml));

			root.getChildByName("Level");

			// Stores the requested number, not trueLevel, so setupMission chooses help by the
			// requested level even when a fallback file was read.
			this.level = level;
			comboMission = ComboType.valueOf(root.getChildByName("ComboMission").getText());
			time = Integer.parseInt(root.getChildByName("Time").getText());
			moves = Integer.parseInt(root.getChildByName("Move").getText());
			// Worked example: 30 moves from a fallback file give Math.round(25.5) = 26.
			if (!main) {
				moves = Math.round(moves * 0.85f);
			}

			// The running ApplicationListener must be a GameApp; otherwise the cast throws and the
			// catch empties missions.
			GameApp gameApp = (GameApp) Gdx.app.getApplicationListener();
			Clock clock = gameApp.getClock();

			// 步数缩减 13%
			if (clock.isScaled()) {
				// Applied after the fallback cut, so the two compound: 26 moves become
				// Math.round(22.62) = 23.
				moves = Math.round(moves * 0.87f);
			}

			// 远程读取移动步数
			int remoteMoveNum = clock.getRemoteMoves(type, level);
			// A positive remote value replaces moves outright, discarding both cuts, but only
			// while the is_use_remote_move switch is on. The remote value is fetched even when the
			// switch is off.
			if (remoteMoveNum > 0 && clock.getBoolean("is_use_remote_move")) {
				moves = remoteMoveNum;
			}

			// Comes from the file, so it may differ from the type code used to choose the file and
			// the mode.
			this.type = Integer.parseInt(root.getChildByName("Type").getText());
			star1 = Integer.parseInt(root.getChildByName("Star1").getText());
			star2 = Integer.parseInt(root.getChildByName("Star2").getText());
			star3 = Integer.parseInt(root.getChildByName("Star3").getText());

			// The same 0.87 cut as for moves; for example, a star threshold of 1000 becomes 870.
			// The fallback file gets no star reduction.
			if (clock.isScaled()){
				star1 = Math.round(star1 * 0.87f);
				star2 = Math.round(star2 * 0.87f);
				star3 = Math.round(star3 * 0.87f);
			}

			missionIndex = 0;
			missions = new ArrayList<>();
			// Finds Mission nodes at any depth, in document order, and uses at most the first two.
			// first() throws when there is none, and the catch then empties missions.
			Array<XmlReader.Element> missionNodes = root.getChildrenByNameRecursively("Mission");
			missions.add(parseMission(missionNodes.first()));
			if (missionNodes.size > 1) {
				missions.add(parseMission(missionNodes.get(1)));
			}

			// Fresh lists are required here because parsePaths only appends to them.
			paths = new ArrayList<>();
			startFlags = new ArrayList<>();
			parsePaths(root.getChildByName("Path").getText(), root.getChildByName("Start").getText());
			parseScroll(root.getChildByName("Scroll").getText());

		} catch (Exception ex) {
			// Fields assigned before the failing step keep their new values; only missions is
			// reset here.
			ex.printStackTrace();
			missions = new ArrayList<>();
		}

		return;
	};

	
	// 为收集模式的指定关卡配置帮助提示
	private void setupMission(Mission mission) {
		// Only Collect mode gets help, and it is matched on this.level, so both missions of a
		// level receive the same steps. Each configured branch creates fresh pointBags, rewards
		// and helpTexts and adds one entry to each per help step, keeping the three index-aligned.
		// Levels not listed keep configured false and leave these lists null.
		if (mode == LevelMode.Collect) {
			if (level == 1) {
				mission.configured = true;
				mission.progress = 0;
				mission.pointBags = new CellGroup();
				mission.rewards = new ArrayList<>();

				mission.helpTexts = new ArrayList<>();

				CellList pointBag = new CellList();
				pointBag.add(new Cell(2, 3));
				pointBag.add(new Cell(3, 3));
				pointBag.add(new Cell(2, 4));
				pointBag.add(new Cell(2, 5));
				pointBag.add(new Cell(3, 6));
				mission.pointBags.add(pointBag);
				mission.rewards.add(new Cell(77, 460));
				// The text is looked up through LanguageManager at load time, so it is in the
				// language active when the level loads.
				mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_10"));
			} else if (level == 2) {
				mission.configured = true;
				mission.progress = 0;
				mission.pointBags = new CellGroup();
				mission.rewards = new ArrayList<>();
				mission.helpTexts = new ArrayList<>();

				CellList pointBag = new CellList();
				pointBag.add(new Cell(3, 7));
				pointBag.add(new Cell(3, 6));
				pointBag.add(new Cell(4, 7));
				pointBag.add(new Cell(2, 7));
				pointBag.add(new Cell(1, 7));
				mission.pointBags.add(pointBag);
				mission.rewards.add(new Cell(77, 250));
				mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_14"));
			} else if (level == 3) {
				mission.configured = true;
				mission.progress = 0;
				mission.pointBags = new CellGroup();
				mission.rewards = new ArrayList<>();
				mission.helpTexts = new ArrayList<>();

				CellList pointBag = new CellList();
				pointBag.add(new Cell(2, 1));
				pointBag.add(new Cell(1, 1));
				pointBag.add(new Cell(2, 2));
				pointBag.add(new Cell(2, 3));
				mission.pointBags.add(pointBag);
				mission.rewards.add(new Cell(77, 180));
				mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_28"));
			} else if (level == 4) {
				mission.configured = true;
				mission.progress = 0;
				mission.pointBags = new CellGroup();
				mission.rewards = new ArrayList<>();

				mission.helpTexts = new ArrayList<>();

				CellList pointBag = new CellList();
				pointBag.add(new Cell(1, 1));
				pointBag.add(new Cell(2, 1));
				pointBag.add(new Cell(3, 1));
				pointBag.add(new Cell(4, 1));
				pointBag.add(new Cell(2, 2));
				pointBag.add(new Cell(2, 3));
				mission.pointBags.add(pointBag);
				mission.rewards.add(new Cell(77, 150));
				mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_15"));
			} else if (level == 5) {
				mission.configured = true;
				mission.progress = 0;
				mission.pointBags = new CellGroup();
				mission.rewards = new ArrayList<>();
				mission.helpTexts = new ArrayList<>();

				CellList pointBag = new CellList();
				pointBag.add(new Cell(2, 2));
				pointBag.add(new Cell(1, 2));
				pointBag.add(new Cell(2, 3));
				pointBag.add(new Cell(2, 4));
				pointBag.add(new Cell(3, 4));
				mission.pointBags.add(pointBag);
				mission.rewards.add(new Cell(77, 150));
				mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_31"));
			} else if (level == 6) {
				mission.configured = true;
				// Level 6 clears timed explicitly and has two help steps, each with its own cells,
				// reward and text.
				mission.timed = false;
				mission.progress = 0;
				mission.pointBags = new CellGroup();
				mission.rewards = new ArrayList<>();
				mission.helpTexts = new ArrayList<>();

				CellList pointBag_1 = new CellList();
				pointBag_1.add(new Cell(2, 2));
				pointBag_1.add(new Cell(2, 3));
				pointBag_1.add(new Cell(1, 1));
				pointBag_1.add(new Cell(2, 1));
				pointBag_1.add(new Cell(1, 2));
				mission.pointBags.add(pointBag_1);
				mission.rewards.add(new Cell(77, 150));
				mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_30"));

				// Second help step of level 6, index 1 in all three lists.
				CellList pointBag_2 = new CellList();
				pointBag_2.add(new Cell(7, 4));
				pointBag_2.add(new Cell(8, 4));
				pointBag_2.add(new Cell(8, 5));
				pointBag_2.add(new Cell(8, 6));
				mission.pointBags.add(pointBag_2);
				mission.rewards.add(new Cell(77, 10));
				mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_35"));
			} else if (level == 7) {
				mission.configured = true;
				mission.progress = 0;
				mission.pointBags = new CellGroup();
				mission.rewards = new ArrayList<>();
				mission.helpTexts = new ArrayList<>();

				CellList pointBag = new CellList();
				pointBag.add(new Cell(3, 1));
				pointBag.add(new Cell(3, 2));
				pointBag.add(new Cell(1, 1));
				pointBag.add(new Cell(2, 1));
				pointBag.add(new Cell(5, 1));
				pointBag.add(new Cell(4, 1));
				mission.pointBags.add(pointBag);
				mission.rewards.add(new Cell(77, 200));
				mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_16"));
			} else if (level == 8) {
				mission.configured = true;
				mission.progress = 0;
				mission.pointBags = new CellGroup();
				mission.rewards = new ArrayList<>();
				mission.helpTexts = new ArrayList<>();

				CellList pointBag = new CellList();
				pointBag.add(new Cell(2, 6));
				pointBag.add(new Cell(3, 6));
				pointBag.add(new Cell(2, 5));
				pointBag.add(new Cell(2, 4));
				mission.pointBags.add(pointBag);
				mission.rewards.add(new Cell(77, 370));
				mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_13"));
			} else if (level == 9) {
				mission.configured = true;
				// Levels 9, 10 and 340 mark their configured mission as timed; the point bags of 9
				// and 10 hold only two cells.
				mission.timed = true;
				mission.progress = 0;
				mission.pointBags = new CellGroup();
				mission.rewards = new ArrayList<>();
				mission.helpTexts = new ArrayList<>();

				CellList pointBag = new CellList();
				pointBag.add(new Cell(3, 2));
				pointBag.add(new Cell(4, 2));
				mission.pointBags.add(pointBag);
				mission.rewards.add(new Cell(77, 250));
				mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_17"));
			} else if (level == 10) {
				mission.configured = true;
				mission.timed = true;
				mission.progress = 0;
				mission.pointBags = new CellGroup();
				mission.rewards = new ArrayList<>();

				mission.helpTexts = new ArrayList<>();

				CellList pointBag = new CellList();
				pointBag.add(new Cell(1, 2));
				pointBag.add(new Cell(2, 2));
				mission.pointBags.add(pointBag);
				mission.rewards.add(new Cell(77, 150));
				mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_18"));
			} else if (level == 11) {
				mission.configured = true;
				mission.progress = 0;
				mission.pointBags = new CellGroup();
				mission.rewards = new ArrayList<>();

				mission.helpTexts = new ArrayList<>();

				CellList pointBag = new CellList();
				pointBag.add(new Cell(2, 5));
				pointBag.add(new Cell(2, 4));
				pointBag.add(new Cell(0, 5));
				pointBag.add(new Cell(1, 5));
				pointBag.add(new Cell(0, 6));
				pointBag.add(new Cell(2, 6));
				mission.pointBags.add(pointBag);
				mission.rewards.add(new Cell(77, 350));
				mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_29"));
			} else if (level == 14) {
				mission.configured = true;
				mission.progress = 0;
				mission.pointBags = new CellGroup();
				mission.rewards = new ArrayList<>();

				mission.helpTexts = new ArrayList<>();

				CellList pointBag = new CellList();
				pointBag.add(new Cell(1, 5));
				pointBag.add(new Cell(2, 5));
				pointBag.add(new Cell(1, 6));
				pointBag.add(new Cell(1, 7));
				pointBag.add(new Cell(2, 7));
				mission.pointBags.add(pointBag);
				mission.rewards.add(new Cell(77, 330));
				mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_2"));
			} else if (level == 17) {
				mission.configured = true;
				mission.progress = 0;
				mission.pointBags = new CellGroup();
				mission.rewards = new ArrayList<>();

				mission.helpTexts = new ArrayList<>();

				CellList pointBag = new CellList();
				pointBag.add(new Cell(3, 2));
				pointBag.add(new Cell(4, 2));
				pointBag.add(new Cell(3, 3));
				pointBag.add(new Cell(3, 5));
				pointBag.add(new Cell(3, 4));
				mission.pointBags.add(pointBag);
				mission.rewards.add(new Cell(77, 50));
				mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_5"));
			} else if (level == 20) {
				mission.configured = true;
				mission.progress = 0;
				mission.pointBags = new CellGroup();
				mission.rewards = new ArrayList<>();

				mission.helpTexts = new ArrayList<>();

				CellList pointBag = new CellList();
				pointBag.add(new Cell(2, 1));
				pointBag.add(new Cell(3, 1));
				pointBag.add(new Cell(2, 2));
				pointBag.add(new Cell(2, 3));
				pointBag.add(new Cell(1, 3));
				mission.pointBags.add(pointBag);
				mission.rewards.add(new Cell(77, 120));
				mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_6"));
			} else if (level == 23) {
				mission.configured = true;
				mission.progress = 0;
				mission.pointBags = new CellGroup();
				mission.rewards = new ArrayList<>();

				mission.helpTexts = new ArrayList<>();

				CellList pointBag_1 = new CellList();
				pointBag_1.add(new Cell(4, 6));
				pointBag_1.add(new Cell(4, 7));
				pointBag_1.add(new Cell(3, 6));
				pointBag_1.add(new Cell(2, 6));
				mission.pointBags.add(pointBag_1);
				mission.rewards.add(new Cell(77, 250));
				mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_32"));
			} else if (level == 32) {
				mission.configured = true;
				mission.progress = 0;
				mission.pointBags = new CellGroup();
				mission.rewards = new ArrayList<>();

				mission.helpTexts = new ArrayList<>();

				CellList pointBag = new CellList();
				pointBag.add(new Cell(1, 2));
				pointBag.add(new Cell(2, 2));
				pointBag.add(new Cell(1, 3));
				pointBag.add(new Cell(1, 4));
				pointBag.add(new Cell(0, 3));
				pointBag.add(new Cell(0, 4));
				mission.pointBags.add(pointBag);
				mission.rewards.add(new Cell(77, 50));
				mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_21"));
			} else if (level == 38) {
				mission.configured = true;
				mission.progress = 0;
				mission.pointBags = new CellGroup();
				mission.rewards = new ArrayList<>();

				mission.helpTexts = new ArrayList<>();

				CellList pointBag = new CellList();
				pointBag.add(new Cell(2, 1));
				pointBag.add(new Cell(3, 1));
				pointBag.add(new Cell(2, 2));
				pointBag.add(new Cell(2, 3));
				pointBag.add(new Cell(3, 4));
				mission.pointBags.add(pointBag);
				mission.rewards.add(new Cell(77, 100));
				mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_34"));
			} else if (level == 51) {
				mission.configured = true;
				mission.progress = 0;
				mission.pointBags = new CellGroup();
				mission.rewards = new ArrayList<>();

				mission.helpTexts = new ArrayList<>();

				CellList pointBag_2 = new CellList();
				pointBag_2.add(new Cell(4, 1));
				pointBag_2.add(new Cell(5, 1));
				pointBag_2.add(new Cell(4, 2));
				pointBag_2.add(new Cell(4, 3));
				mission.pointBags.add(pointBag_2);
				mission.rewards.add(new Cell(77, 200));
				mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_23"));
			} else if (level == 52) {
				mission.configured = true;
				mission.progress = 0;
				mission.pointBags = new CellGroup();
				mission.rewards = new ArrayList<>();

				mission.helpTexts = new ArrayList<>();

				CellList pointBag = new CellList();
				pointBag.add(new Cell(7, 4));
				pointBag.add(new Cell(7, 5));
				pointBag.add(new Cell(6, 4));
				pointBag.add(new Cell(5, 4));
				mission.pointBags.add(pointBag);
				mission.rewards.add(new Cell(77, 100));
				mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_12"));
			} else if (level == 60) {
				mission.configured = true;
				mission.progress = 0;
				mission.pointBags = new CellGroup();
				mission.rewards = new ArrayList<>();

				mission.helpTexts = new ArrayList<>();

				CellList pointBag = new CellList();
				pointBag.add(new Cell(2, 3));
				pointBag.add(new Cell(2, 2));
				pointBag.add(new Cell(1, 3));
				pointBag.add(new Cell(0, 3));
				mission.pointBags.add(pointBag);
				mission.rewards.add(new Cell(77, 100));
				mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_7"));
			} else if (level == 214) {
				mission.configured = true;
				mission.progress = 0;
				mission.pointBags = new CellGroup();
				mission.rewards = new ArrayList<>();

				mission.helpTexts = new ArrayList<>();

				CellList pointBag = new CellList();
				pointBag.add(new Cell(6, 5));
				pointBag.add(new Cell(6, 6));
				pointBag.add(new Cell(5, 5));
				pointBag.add(new Cell(4, 5));
				mission.pointBags.add(pointBag);
				mission.rewards.add(new Cell(77, 330));
				mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_9"));
			}

			else if (level == 74) {
				mission.configured = true;
				mission.progress = 0;
				mission.pointBags = new CellGroup();
				mission.rewards = new ArrayList<>();
				mission.helpTexts = new ArrayList<>();

				CellList pointBag = new CellList();
				pointBag.add(new Cell(2, 1));
				pointBag.add(new Cell(2, 2));
				pointBag.add(new Cell(3, 1));
				pointBag.add(new Cell(4, 1));
				mission.pointBags.add(pointBag);
				mission.rewards.add(new Cell(77, 250));
				mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_4"));
			} else if (level == 92) {
				mission.configured = true;
				mission.progress = 0;
				mission.pointBags = new CellGroup();
				mission.rewards = new ArrayList<>();
				mission.helpTexts = new ArrayList<>();

				CellList pointBag = new CellList();
				pointBag.add(new Cell(0, 2));
				pointBag.add(new Cell(1, 2));
				pointBag.add(new Cell(0, 1));
				pointBag.add(new Cell(0, 3));
				pointBag.add(new Cell(1, 4));
				mission.pointBags.add(pointBag);
				mission.rewards.add(new Cell(77, 30));
				mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_22"));
			} else if (level == 106) {
				mission.configured = true;
				mission.progress = 0;
				mission.pointBags = new CellGroup();
				mission.rewards = new ArrayList<>();

				mission.helpTexts = new ArrayList<>();

				CellList pointBag = new CellList();
				pointBag.add(new Cell(1, 4));
				pointBag.add(new Cell(2, 4));
				pointBag.add(new Cell(1, 3));
				pointBag.add(new Cell(1, 5));
				pointBag.add(new Cell(1, 6));
				mission.pointBags.add(pointBag);
				mission.rewards.add(new Cell(77, -20));
				mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_11"));
			} else if (level == 110) {
				mission.configured = true;
				mission.progress = 0;
				mission.pointBags = new CellGroup();
				mission.rewards = new ArrayList<>();
				mission.helpTexts = new ArrayList<>();

				CellList pointBag = new CellList();
				pointBag.add(new Cell(3, 4));
				pointBag.add(new Cell(4, 4));
				pointBag.add(new Cell(3, 5));
				pointBag.add(new Cell(3, 6));
				pointBag.add(new Cell(4, 6));
				mission.pointBags.add(pointBag);
				mission.rewards.add(new Cell(77, 370));
				mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_33"));
			} else if (level == 139) {
				mission.configured = true;
				mission.progress = 0;
				mission.pointBags = new CellGroup();
				mission.rewards = new ArrayList<>();
				mission.helpTexts = new ArrayList<>();

				CellList pointBag = new CellList();
				pointBag.add(new Cell(2, 2));
				pointBag.add(new Cell(3, 2));
				pointBag.add(new Cell(2, 3));
				pointBag.add(new Cell(2, 4));
				mission.pointBags.add(pointBag);
				mission.rewards.add(new Cell(77, 150));
				mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_3"));
			} else if (level == 173) {
				mission.configured = true;
				mission.progress = 0;
				mission.pointBags = new CellGroup();
				mission.rewards = new ArrayList<>();
				mission.helpTexts = new ArrayList<>();

				CellList pointBag = new CellList();
				pointBag.add(new Cell(0, 6));
				pointBag.add(new Cell(1, 6));
				pointBag.add(new Cell(0, 5));
				pointBag.add(new Cell(0, 4));
				mission.pointBags.add(pointBag);
				mission.rewards.add(new Cell(77, 400));
				mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_8"));
			} else if (level == 400) {
				mission.configured = true;
				mission.progress = 0;
				mission.pointBags = new CellGroup();
				mission.rewards = new ArrayList<>();

				mission.helpTexts = new ArrayList<>();

				CellList pointBag = new CellList();
				pointBag.add(new Cell(2, 7));
				pointBag.add(new Cell(2, 6));
				pointBag.add(new Cell(3, 7));
				pointBag.add(new Cell(4, 7));
				mission.pointBags.add(pointBag);
				mission.rewards.add(new Cell(77, 300));
				mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_27"));
			} else if (level == 500) {
				mission.configured = true;
				mission.progress = 0;
				mission.pointBags = new CellGroup();
				mission.rewards = new ArrayList<>();
				mission.helpTexts = new ArrayList<>();

				CellList pointBag = new CellList();
				pointBag.add(new Cell(1, 1));
				pointBag.add(new Cell(2, 1));
				pointBag.add(new Cell(2, 0));
				pointBag.add(new Cell(2, 2));
				pointBag.add(new Cell(3, 2));
				mission.pointBags.add(pointBag);
				mission.rewards.add(new Cell(77, 200));
				mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_26"));
			} else if (level == 701) {
				mission.configured = true;
				mission.progress = 0;
				mission.pointBags = new CellGroup();
				mission.rewards = new ArrayList<>();
				mission.helpTexts = new ArrayList<>();

				CellList pointBag = new CellList();
				pointBag.add(new Cell(0, 3));
				pointBag.add(new Cell(1, 3));
				pointBag.add(new Cell(0, 4));
				pointBag.add(new Cell(0, 5));
				pointBag.add(new Cell(0, 7));
				mission.pointBags.add(pointBag);
				mission.rewards.add(new Cell(77, 470));
				mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_36"));
			} else if (level == 270) {
				mission.configured = true;
				mission.progress = 0;
				mission.pointBags = new CellGroup();
				mission.rewards = new ArrayList<>();

				mission.helpTexts = new ArrayList<>();

				// Level 270 has two help steps; the second spans one line of cells from 0 to 8 in
				// the first coordinate.
				CellList pointBag_1 = new CellList();
				pointBag_1.add(new Cell(0, 3));
				pointBag_1.add(new Cell(1, 3));
				pointBag_1.add(new Cell(1, 5));
				pointBag_1.add(new Cell(1, 4));
				pointBag_1.add(new Cell(1, 2));
				mission.pointBags.add(pointBag_1);
				mission.rewards.add(new Cell(77, -20));
				mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_19"));

				CellList pointBag_2 = new CellList();
				pointBag_2.add(new Cell(0, 5));
				pointBag_2.add(new Cell(2, 5));
				pointBag_2.add(new Cell(3, 5));
				pointBag_2.add(new Cell(4, 5));
				pointBag_2.add(new Cell(5, 5));
				pointBag_2.add(new Cell(6, 5));
				pointBag_2.add(new Cell(7, 5));
				pointBag_2.add(new Cell(8, 5));
				mission.pointBags.add(pointBag_2);
				mission.rewards.add(new Cell(77, -20));
				mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_20"));
			} else if (level == 340) {
				mission.configured = true;
				mission.timed = true;
				mission.progress = 0;
				mission.pointBags = new CellGroup();
				mission.rewards = new ArrayList<>();
				mission.helpTexts = new ArrayList<>();

				// Level 340 has two help steps whose cell lists are identical; only their texts
				// differ.
				CellList pointBag = new CellList();
				pointBag.add(new Cell(0, 3));
				pointBag.add(new Cell(1, 3));
				pointBag.add(new Cell(2, 3));
				pointBag.add(new Cell(3, 3));
				pointBag.add(new Cell(4, 3));
				pointBag.add(new Cell(5, 3));
				pointBag.add(new Cell(6, 3));
				pointBag.add(new Cell(7, 3));
				pointBag.add(new Cell(8, 3));

				mission.pointBags.add(pointBag);
				mission.rewards.add(new Cell(77, 330));
				mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_24"));

				CellList pointBag2 = new CellList();
				pointBag2.add(new Cell(0, 3));
				pointBag2.add(new Cell(1, 3));
				pointBag2.add(new Cell(2, 3));
				pointBag2.add(new Cell(3, 3));
				pointBag2.add(new Cell(4, 3));
				pointBag2.add(new Cell(5, 3));
				pointBag2.add(new Cell(6, 3));
				pointBag2.add(new Cell(7, 3));
				pointBag2.add(new Cell(8, 3));
				mission.pointBags.add(pointBag2);

				mission.rewards.add(new Cell(77, 330));
				mission.helpTexts.add(LanguageManager.getInstance().getString("help_swap_25"));
			}

		} 
	}

	/**
	 * Increments before reading. Without a prior hasNextMission check, it throws with missionIndex
	 * already past the last mission.
	 */
	public Mission advanceMission() {
		++missionIndex;
		return currentMission();
	}
}
