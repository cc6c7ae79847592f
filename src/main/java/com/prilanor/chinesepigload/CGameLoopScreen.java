/*
 * Runs the in-game screen of a stacking game: blocks dropped into ten columns on a board that
 * tilts around a fixed pivot, landed blocks of one type removed in runs of three or more, and
 * extra effects for joker, row and column blocks. update reads touch and back input, spawns
 * scenery, moves blocks through their own update, empties the removeBlock list that checkRemove
 * fills, then adds up the force of all landed blocks to turn the board. The game ends when the
 * tilt reaches ±0.4 radians or more than 69 blocks are on the board. Blocks and particle emitters
 * come from fixed pools that LoadContent creates, so LoadContent must run before reset, update or
 * draw. saveGameState and loadGameState write and read the board as XML in the private file
 * "gamestate".
 */
package com.prilanor.chinesepigload;

import android.content.Context;
import android.util.Xml;

import com.prilanor.engine.BlendState;
import com.prilanor.engine.CAnimObject;
import com.prilanor.engine.CSound;
import com.prilanor.engine.CVertices2D;
import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameScreen;
import com.prilanor.engine.MathHelper;
import com.prilanor.engine.MiscHelper;
import com.prilanor.engine.Rectangle;
import com.prilanor.engine.SpriteBatch;
import com.prilanor.engine.SpriteEffects;
import com.prilanor.engine.SpriteSortMode;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class CGameLoopScreen implements GameScreen {

	/**
	 * Shared batch taken from MainActivity; draw opens and closes it, once or twice per frame.
	 */
	SpriteBatch spriteBatch;
	boolean showPause;
	MainActivity mainGame;

	/**
	 * Back half of the board, drawn behind the blocks; boardTexture2 is drawn over them.
	 */
	Texture2D boardTexture;
	/**
	 * Pivot inside the board texture: horizontally centred and 60 px below its bottom edge, so the
	 * board turns about a point below itself.
	 */
	Vector2 boardOrigin;
	Texture2D boardTexture2;

	/**
	 * Screen point (1300, 1280), set in LoadContent; the board, blocks, driver, moped and
	 * positioner all rotate about it.
	 */
	Vector2 anglePos;
	/**
	 * Board tilt in radians, signed; update integrates it from force and clamps it to ±0.4 when
	 * the game ends.
	 */
	float angle;

	float fadePauseScreenAlpha;

	// moped
	CAnimObject mopedAnim;
	/**
	 * Bottom centre of the current moped frame, so the moped stands on the pivot.
	 */
	Vector2 mopedOrigin;

	Texture2D chineseTexture1;
	Texture2D chineseTexture2;
	Texture2D chineseTexture3;
	Texture2D chineseTexture4;
	Vector2 chineseOrigin;

	/**
	 * Seconds left to show the winking texture; a random wink sets it to 0.1.
	 */
	float chineseWink;

	Texture2D roadTexture;
	/**
	 * Road scroll offset; update keeps Y between 512 and 1536 and draw adds a second copy 512 px
	 * away to cover the gap.
	 */
	Vector2 road1Pos;

	// Sidestuff
	Texture2D[] sideStuffTextures;
	/**
	 * Scenery objects that finish are gathered in removeSideStuff and removed after the loop,
	 * because removing from a Vector while a for-each runs over it throws
	 * ConcurrentModificationException.
	 */
	Vector<CSideStuff> sideStuff;
	Vector<CSideStuff> removeSideStuff;
	/**
	 * Seconds until the next scenery object spawns.
	 */
	float nextSideStuf;

	// crash
	Texture2D crashTexture;
	Vector2 crashPos;

	/**
	 * Game-over fade from 0 to 1; below 0.3 the board is drawn, at 1.0 the crash image shows and a
	 * tap leaves the game.
	 */
	float gameOverAlpha = 0;

	// gameover
	Texture2D gameOverTexture;
	Vector2 gameOverPos;
	CSound gameOverSnd;

	// cloud
	Texture2D cloudTexture;
	Vector<CCloud> clouds;
	Vector<CCloud> removeClouds;

	// sideStuf start-/endpositions

	Vector2 start1 = new Vector2(2870, 2048);
	/**
	 * Each start/end pair is handed to a CSideStuff together with a number and a flag; the first
	 * three start to the right of the screen, the last three to the left.
	 */
	Vector2 end1 = new Vector2(1280, 1116);

	Vector2 start2 = new Vector2(3390, 2048);
	Vector2 end2 = new Vector2(1280, 1116);

	Vector2 start3 = new Vector2(3880, 2048);
	Vector2 end3 = new Vector2(1280, 1116);

	Vector2 start4 = new Vector2(-680, 2048);
	Vector2 end4 = new Vector2(1280, 1116);

	Vector2 start5 = new Vector2(-1140, 2048);
	Vector2 end5 = new Vector2(1200, 1116);

	Vector2 start6 = new Vector2(-2608, 2048);
	Vector2 end6 = new Vector2(1120, 1116);

	/**
	 * Blocks
	 */
	CVertices2D[] columnVertices;
	/**
	 * blockArray is the pool of rowCount × columnCount blocks, with isThere marking the ones in
	 * use; columnVertices holds one hit-test quad per column, set up in LoadContent.
	 */
	Block[] blockArray;
	Texture2D[] blockBlueTexture;
	Texture2D[] blockRedTexture;
	Texture2D[] blockYellowTexture;
	Texture2D[] blockGreenTexture;
	Texture2D[] blockPinkTexture;
	Vector2 blockOrigin;
	/**
	 * Preview blocks shown in the HUD; on a drop the pool block copies currentBlock's type and
	 * score, then nextBlock moves up into currentBlock.
	 */
	Block currentBlock;
	Block nextBlock;

	// particle
	Texture2D particle;
	Texture2D particleSmoke;

	// sound
	CSound tapSound1;
	CSound tapSound2;
	CSound tapBigSound;

	Rectangle buttonMainMenu;
	Texture2D buttonMainMenuTexture;
	Rectangle buttonResume;
	Texture2D buttonResumeTexture;

	// in game images
	// score
	Vector2 scorePos;
	Texture2D score1;
	Texture2D score2;
	Texture2D score3;
	Texture2D score4;
	Texture2D score5;

	Texture2D iconGameScoreTexture;
	Vector2 iconGameScore;
	Rectangle buttonPause;
	Texture2D buttonPauseTexture;
	Texture2D positionerTexture;
	Vector2 positionerPos;
	Vector2 positionerOrigin;


	/**
	 * Starts at 1 and rises in addScore up to 5; it bounds the random score given to each new
	 * nextBlock.
	 */
	int level = 1;

	/**
	 * A column accepts a drop only while it holds fewer than rowCount blocks; columnCount columns
	 * are created in the constructor.
	 */
	int rowCount = 7;
	int columnCount = 10;
	/**
	 * Both are set in LoadContent from anglePos: maxBlockYPos = 1280 − 202 = 1078 and minBlockXPos
	 * = 1300 − 490 + blockOrigin.X.
	 */
	int maxBlockYPos;
	int minBlockXPos;

	/**
	 * Set from the touch position; dropColumnIndex is −1 while the touch lies over no column.
	 */
	int dropXPos;
	int dropColumnIndex;

	Texture2D blockJokerTexture;
	Texture2D blockRowTexture;
	Texture2D blockColTexture;

	int blocksCount;
	/**
	 * Gap between columns, zero here; it appears in both the drop X and the width of each column
	 * quad.
	 */
	int blockMargin = 0;

	/**
	 * Total blocks in all columns, counted again every frame; above 69 the game ends.
	 */
	int bloxCount;

	/**
	 * Number of smoke bursts still to emit; setGameOver sets it to 1.
	 */
	int smokeCounter = 0;

	/**
	 * Delay before the next smoke burst; set to 0.02 after each burst and not restored by reset.
	 */
	float nextSmokeTimer = 0.1f;

	/**
	 * Seconds until the driver's next random wink.
	 */
	float nextChineseWink = 0;

	/**
	 * Pool of emitters, the same size as the block pool; getFreeParticleEmitter scans it for one
	 * whose isThere is false.
	 */
	CParticleEmitter[] particleEmitterArray;

	/**
	 * Set to true at the start of every update.
	 */
	public boolean allBloxDown = true;

	/**
	 * Sum of force over all landed blocks, recomputed each frame; its sign sets the direction the
	 * board turns.
	 */
	float force;

	/**
	 * Seconds until the next cloud spawns.
	 */
	float nextCloud;

	float angleTex1Add;
	float angleTex1Min;
	float angleTex2Add;
	float angleTex2Min;

	/**
	 * tapped stays true while a touch is over a column, and a drop happens when that touch is
	 * released.
	 */
	boolean gameOver = false;
	boolean tapped = false;

	// vectors for prticle emitter
	Vector2 particleVelocityA;
	/**
	 * Velocity range handed to each block-removal particle burst.
	 */
	Vector2 particleVelocityB;

	public int score;

	Vector<CParticleEmitter> particleEmitter;
	Vector<CParticleEmitter> removeEmitterList;

	Vector<Block> removeHBlock;
	/**
	 * removeHBlock and removeVBlock are scratch lists for one run search each and are cleared
	 * after every use; removeBlock collects the blocks to remove in the current frame.
	 */
	Vector<Block> removeVBlock;
	Vector<Block> removeBlock;

	// size of a single square block
	Vector2 blockSize = new Vector2(98, 98);

	/**
	 * One Vector per column, with index 0 as the bottom block and index row+1 the one above row;
	 * drops append at the end.
	 */
	Vector<Vector<Block>> blockColumns;

	// tmpVectors --> we create those modules vars in the constructor to not
	// create new objects at each draw or update call.
	Vector2 tmpVec;
	Vector2 tmpVec2;
	Vector2 tmpVec3;
	/**
	 * tempColor receives the scene colour with a changed alpha for faded sprites; tmpVert receives
	 * each column quad after rotation.
	 */
	Color tempColor;

	// tmpVertice
	CVertices2D tmpVert;

	/**
	 * Flood fill up and down a column: each matching neighbour not yet in removeList is added and
	 * searched from in turn, and the contains check stops endless recursion. The start block
	 * enters the list only when a neighbour leads back to it. Example: a column B,B,R from the
	 * bottom, starting at row 0, finds row 1, adds it, finds row 0 from there, adds it, and stops
	 * with size 2.
	 */
	void removeVBlocks(int row, int col, Vector<Block> removeList) {
		Vector<Block> list = getAdjacentVBlocksFromSameType(row, col);
		int size = list.size();
		if (size > 0) {

			for (int listi = size - 1; listi >= 0; listi--) {

				Block element = list.elementAt(listi);
				if (!removeList.contains(element)) {
					removeList.add(element);
					removeVBlocks(element.row, element.column, removeList);
				}
			}
		}
	}

	/**
	 * Returns the landed neighbours directly above and below that match the block at (row, col);
	 * an empty list if that block has not landed. It writes row and column into each neighbour it
	 * looks at, because the recursive search reads them.
	 */
	Vector<Block> getAdjacentVBlocksFromSameType(int row, int col) {
		Vector<Block> result = new Vector<Block>();
		Vector<Block> column = blockColumns.elementAt(col);
		Block curBlock = column.elementAt(row);

		if (curBlock.firstCollision) {

			if (row < column.size() - 1) {

				Block upper = column.elementAt(row + 1);
				upper.column = col;
				upper.row = row + 1;
				// A joker only matches the colour it was given earlier through jokerType, while a
				// coloured block also matches a joker and gives it its own colour so the run can
				// go on through it.
				if (curBlock.type == EBLOCKTYPE.JOKER) {

					if (upper.type == curBlock.jokerType) {
						if (upper.firstCollision) {
							result.add(upper);
						}
					}
				} else {
					if ((upper.type == curBlock.type || upper.type == EBLOCKTYPE.JOKER)) {
						if (upper.firstCollision) {
							upper.jokerType = curBlock.type;
							result.add(upper);
						}
					}
				}
			}

			if (row > 0) {

				Block lower = column.elementAt(row - 1);
				lower.column = col;
				lower.row = row - 1;
				if (curBlock.type == EBLOCKTYPE.JOKER) {

					if (lower.type == curBlock.jokerType) {
						if (lower.firstCollision) {
							result.add(lower);
						}
					}
				} else {
					if ((lower.type == curBlock.type || lower.type == EBLOCKTYPE.JOKER)) {
						if (lower.firstCollision) {
							lower.jokerType = curBlock.type;
							result.add(lower);
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * Adds every landed block of column col that is not in removeList yet; the block that
	 * triggered this is already in the list, so it is not added twice.
	 */
	void removeBlocksColumn(int row, int col, Vector<Block> removeList) {
		for (Block element : blockColumns.elementAt(col)) {

			if (element.firstCollision) {
				if (!removeList.contains(element))
					removeList.add(element);
			}
		}
	}

	/**
	 * Adds the landed block at index row from every column that is tall enough, so columns shorter
	 * than row+1 are skipped.
	 */
	void removeBlocksRow(int row, int col, Vector<Block> removeList) {
		for (Vector<Block> bcol : blockColumns) {
			if (bcol.size() > row) {
				Block element = bcol.elementAt(row);

				if (element.firstCollision) {
					if (!removeList.contains(element))
						removeList.add(element);
				}
			}
		}
	}

	/**
	 * Flood fill along a row, working like removeVBlocks but with left and right neighbours.
	 */
	void removeHBlocks(int row, int col, Vector<Block> removeList) {
		Vector<Block> list = getAdjacentHBlocksFromSameType(row, col);

		int size = list.size();
		if (size > 0) {
			for (int listi = size - 1; listi >= 0; listi--) {

				Block element = list.elementAt(listi);
				if (!removeList.contains(element)) {
					removeList.add(element);
					removeHBlocks(element.row, element.column, removeList);
				}
			}
		}
	}

	/**
	 * get all adjacent, horizontal blocks of the block at the given position
	 * if type equals
	 */
	Vector<Block> getAdjacentHBlocksFromSameType(int row, int col) {

		// Neighbours are matched by list index, not by screen position: the block at index row of
		// the next column counts as adjacent even while it is still falling, and only
		// firstCollision excludes it.
		Vector<Block> result = new Vector<Block>();
		Vector<Block> column = blockColumns.elementAt(col);
		Block curBlock = column.elementAt(row);

		if (curBlock.firstCollision) {

			if (col > 0) {
				if (blockColumns.elementAt(col - 1).size() > row) {
					Block left = blockColumns.elementAt(col - 1).elementAt(row);
					left.column = col - 1;
					left.row = row;
					if (curBlock.type == EBLOCKTYPE.JOKER) {

						if (left.type == curBlock.jokerType) {
							if (left.firstCollision) {
								result.add(left);
							}
						}
					} else {
						if ((left.type == curBlock.type || left.type == EBLOCKTYPE.JOKER)) {
							if (left.firstCollision) {
								left.jokerType = curBlock.type;
								result.add(left);
							}
						}
					}
				}
			}

			if (col < blockColumns.size() - 1) {
				if (blockColumns.elementAt(col + 1).size() > row) {
					Block right = blockColumns.elementAt(col + 1).elementAt(
							row);
					right.column = col + 1;
					right.row = row;
					if (curBlock.type == EBLOCKTYPE.JOKER) {

						if (right.type == curBlock.jokerType) {
							if (right.firstCollision) {
								result.add(right);
							}
						}
					} else {
						if ((right.type == curBlock.type || right.type == EBLOCKTYPE.JOKER)) {
							if (right.firstCollision) {
								right.jokerType = curBlock.type;
								result.add(right);
							}
						}
					}
				}

			}
		}
		return result;
	}

	/**
	 * Linear scan of the pool; returns null when all blocksCount blocks are in use.
	 */
	Block getFreeBlock() {
		Block result = null;
		for (int i = 0; i < blocksCount; i++) {
			if (!blockArray[i].isThere) {
				result = blockArray[i];
				break;
			}
		}
		return result;
	}

	/**
	 * Same scan over the emitter pool; both callers skip the burst when it returns null.
	 */
	CParticleEmitter getFreeParticleEmitter() {
		CParticleEmitter result = null;
		for (int i = 0; i < blocksCount; i++) {
			if (!particleEmitterArray[i].isThere) {
				result = particleEmitterArray[i];
				break;
			}
		}
		return result;
	}

	/**
	 * Adds the value and refreshes the text drawn in the HUD; the level can rise by only one per
	 * call. Example: level 1, score 950, value 100 gives 1050 > 1000, so level 2; the 2000
	 * threshold is checked on later calls only.
	 */
	void addScore(int value) {
		score += value;
		scoreString = Integer.toString(score);

		switch (level) {
		case 1:
			if (score > 1000) {
				level++;
			}
			break;
		case 2:
			if (score > 2000) {
				level++;
			}
			break;
		case 3:
			if (score > 4000) {
				level++;
			}
			break;
		case 4:
			if (score > 8000) {
				level++;
			}
			break;
		default:
			break;
		}
	}

	void resetScore() {
		score = 0;
		scoreString = "0";
	}

	/**
	 * A roll of 5 is split again: when randomNext(10) is below 3, randomNext(3) gives COLUMN,
	 * JOKER or ROW; otherwise a fresh randomNext(5) picks one of the five colours, as 0–4 do
	 * directly.
	 */
	EBLOCKTYPE getRandomBlockType() {
		int randobl = mainGame.randomNext(6);
		int spectype;

		if (randobl == 5) {

			if (mainGame.randomNext(10) < 3) {
				spectype = mainGame.randomNext(3);
				switch (spectype) {
				case 0:
					return EBLOCKTYPE.COLUMN;
				case 1:
					return EBLOCKTYPE.JOKER;
				default:
					return EBLOCKTYPE.ROW;
				}
			} else {
				randobl = mainGame.randomNext(5);
			}
		}
		EBLOCKTYPE result;
		switch (randobl) {
		case 0:
			result = EBLOCKTYPE.BLUE;
			break;
		case 1:
			result = EBLOCKTYPE.RED;
			break;
		case 2:
			result = EBLOCKTYPE.YELLOW;
			break;
		case 3:
			result = EBLOCKTYPE.GREEN;
			break;
		case 4:
			result = EBLOCKTYPE.PINK;
			break;
		default:
			result = EBLOCKTYPE.BLUE;
		}
		return result;
	}

	/**
	 * reset Game
	 */
	public void reset() {

		// Brings the screen back to a new game. currentBlock and the lists are dereferenced here,
		// so LoadContent must already have run.
		nextChineseWink = mainGame.randomNext(1, 10);

		gameOverAlpha = 0;
		fadePauseScreenAlpha = 0;
		showPause = false;
		currentBlock.setType(getRandomBlockType(), 1);
		nextBlock.setType(getRandomBlockType(), 1);
		force = 0;
		removeHBlock.clear();
		removeVBlock.clear();
		removeBlock.clear();
		clearBlocks();
		resetScore();
		angle = 0;
		level = 1;
		gameOver = false;
		clouds.clear();
		removeClouds.clear();
		sideStuff.clear();
		removeSideStuff.clear();

		// Starts the sky with a few clouds at random X positions.
		int startClounds = mainGame.randomNext(1, 6);
		for (int i = 0; i < startClounds; i++) {
			CCloud newCloud = new CCloud(mainGame);
			newCloud.pos.X = mainGame.randomNext(0, 2000);
			clouds.add(newCloud);
		}

		// Active emitters are marked free before the list is cleared, so getFreeParticleEmitter
		// can hand them out again.
		for (CParticleEmitter emitter : particleEmitter) {
			emitter.isThere = false;
		}
		particleEmitter.clear();
		removeEmitterList.clear();
	}

	/**
	 * Calls destroy on each block in each column, then empties the column.
	 */
	void clearBlocks() {
		for (Vector<Block> bcol : blockColumns) {
			for (Block brow : bcol) {
				brow.destroy();
			}
			bcol.clear();
		}
	}

	EBLOCKTYPE getBlockTypeFromOrdinal(int ordinal) {
		// Turns the ordinals saved with ordinal() back into types, so this order must match the
		// declaration order of EBLOCKTYPE; unknown values give BLUE.
		EBLOCKTYPE result = EBLOCKTYPE.BLUE;
		switch (ordinal) {
		case 0:
			result = EBLOCKTYPE.BLUE;
			break;
		case 1:
			result = EBLOCKTYPE.PINK;
			break;
		case 2:
			result = EBLOCKTYPE.GREEN;
			break;
		case 3:
			result = EBLOCKTYPE.YELLOW;
			break;
		case 4:
			result = EBLOCKTYPE.RED;
			break;
		case 5:
			result = EBLOCKTYPE.ROW;
			break;
		case 6:
			result = EBLOCKTYPE.JOKER;
			break;
		case 7:
			result = EBLOCKTYPE.COLUMN;
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Loads the saved game state, if the saved game mode is the game mode.
	 * 
	 * @return true if a game was restored
	 */
	boolean loadGameState() {
		// Starts from a reset board and a fully free block and emitter pool, then rebuilds state
		// from the file. A missing file or parse error throws, which the catch turns into a false
		// result.
		boolean result = false;
		reset();
		clearBlocks();
		int i;
		for (i = 0; i < blocksCount; i++) {
			blockArray[i].isThere = false;
		}
		for (i = 0; i < blocksCount; i++) {
			particleEmitterArray[i].isThere = false;
		}
		FileInputStream fis = null;
		try {
			fis = mainGame.openFileInput("gamestate");
			// A second stream over the same file descriptor; the DOM parser reads from it.
			FileInputStream fi = new FileInputStream(fis.getFD());
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();

			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(fi);
			Element root = dom.getDocumentElement();

			// The mode is the ordinal written by saveGameState; any mode other than GMODE_GAME
			// restores nothing.
			if (MiscHelper.parseIntegerOfElementAttribute(root, "gamemode") == EGMODE.GMODE_GAME.ordinal()) {

				// Restores values in the reverse of how saveGameState wrote them; the score text
				// is rebuilt because draw shows scoreString, not score.
				angle = MiscHelper.parseFloatOfElementAttribute(root, "angle");
				force = MiscHelper.parseFloatOfElementAttribute(root, "force");
				level = MiscHelper.parseIntegerOfElementAttribute(root, "level");
				score = MiscHelper.parseIntegerOfElementAttribute(root, "score");
				scoreString = Integer.toString(score);
				int blkscore = MiscHelper.parseIntegerOfElementAttribute(root, "currentBlockScore");
				int blktype = MiscHelper.parseIntegerOfElementAttribute(root, "currentBlockType");
				currentBlock.setType(getBlockTypeFromOrdinal(blktype),blkscore);

				blkscore = MiscHelper.parseIntegerOfElementAttribute(root, "nextBlockScore");
				blktype = MiscHelper.parseIntegerOfElementAttribute(root, "nextBlockType");
				nextBlock.setType(getBlockTypeFromOrdinal(blktype),blkscore);

				// Column element i fills column i; saveGameState writes row elements back to back,
				// so each child node here is a row with attributes.
				NodeList xmlcolumn = root.getElementsByTagName("column");
				for (i = 0; i < xmlcolumn.getLength(); i++) {
					Node item = xmlcolumn.item(i);
					NodeList xmlrows = item.getChildNodes();
					for (int j = 0; j < xmlrows.getLength(); j++) {
						Node rowitem = xmlrows.item(j);
						NamedNodeMap attribs = rowitem.getAttributes();
						// Each saved row takes a block from the pool and keeps its saved position,
						// landing flag, type, score and force.
						Block newblock = getFreeBlock();
						newblock.pos.X = MiscHelper.parseFloatOfNamedNodeMapItem(attribs, "xpos");
						newblock.pos.Y = MiscHelper.parseFloatOfNamedNodeMapItem(attribs, "ypos");
						newblock.isThere = true;
						newblock.firstCollision = MiscHelper.parseBooleanOfNamedNodeMapItem(attribs, "firstCollision");
						newblock.setType(getBlockTypeFromOrdinal(MiscHelper.parseIntegerOfNamedNodeMapItem(attribs, "type")),MiscHelper.parseIntegerOfNamedNodeMapItem(attribs, "score"));
						newblock.force = MiscHelper.parseFloatOfNamedNodeMapItem(attribs, "bforce");
						newblock.init();
						blockColumns.elementAt(i).add(newblock);
					}
				}

				result = true;
			}

			fi.close();
			fis.close();

		} catch (Exception e) {
			// Both streams share the file's descriptor, so closing fis releases it.
			try {
				// Closes the stream after a failed or partial load; the method still returns the
				// result gathered so far.
				if (fis != null)
					fis.close();
			} catch (Exception e2) {
			}
		}
		return result;
	}

	void saveGameState() {
		// Builds the whole document in a StringWriter first, then writes it to the private file in
		// one call; any exception is ignored, so the caller gets no sign of a failed save.
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "SaveGame");
			// The mode is always written; columns and block data follow only in game mode, so
			// loadGameState restores nothing from any other mode.
			serializer.attribute("", "gamemode",
					Integer.toString(mainGame.GameMode.ordinal()));

			if (mainGame.GameMode == EGMODE.GMODE_GAME) {

				serializer.attribute("", "angle", Float.toString(angle));
				serializer.attribute("", "level", Integer.toString(level));
				serializer.attribute("", "force", Float.toString(force));
				serializer.attribute("", "score", Integer.toString(score));
				
				serializer.attribute("", "currentBlockType",  Integer.toString(currentBlock.type.ordinal()));
				serializer.attribute("", "nextBlockType", Integer.toString(nextBlock.type.ordinal()));
				
				serializer.attribute("", "currentBlockScore",  Integer.toString(currentBlock.score));
				serializer.attribute("", "nextBlockScore", Integer.toString(nextBlock.score));

				for (int i = 0; i < blockColumns.size(); i++) {
					serializer.startTag("", "column");
					Vector<Block> column = blockColumns.elementAt(i);
					for (int j = 0; j < column.size(); j++) {
						Block blk = column.elementAt(j);
						serializer.startTag("", "row");
						serializer.attribute("", "xpos", Float.toString(blk.pos.X));
						serializer.attribute("", "ypos", Float.toString(blk.pos.Y));
						serializer.attribute("", "score", Integer.toString(blk.score));
						serializer.attribute("", "bforce", Float.toString(blk.force));
						serializer.attribute("", "type",Integer.toString(blk.type.ordinal()));
						serializer.attribute("", "firstCollision",Boolean.toString(blk.firstCollision));
						serializer.endTag("", "row");
					}
					serializer.endTag("", "column");
				}
			}

			serializer.endTag("", "SaveGame");
			serializer.endDocument();

			FileOutputStream fos = mainGame.openFileOutput("gamestate",
					Context.MODE_PRIVATE);
			fos.write(writer.toString().getBytes());
			fos.close();

		} catch (Exception e) {
		}
	}

	/**
	 * 
	 * Constructor
	 */
	CGameLoopScreen(MainActivity game) {

		// Only creates empty containers and scratch objects; textures, pools and preview blocks
		// come from LoadContent.
		mainGame = game;
		spriteBatch = MainActivity.spriteBatch;
		showPause = false;

		// create emitters
		score = 0;
		// Burst velocities run from (−100, −100) to (100, 100) px per second.
		particleVelocityA = new Vector2(100, 100);
		particleVelocityB = new Vector2(-100, -100);
		particleEmitter = new Vector<CParticleEmitter>();
		removeEmitterList = new Vector<CParticleEmitter>();

		// Blocks

		removeHBlock = new Vector<Block>();
		removeVBlock = new Vector<Block>();
		removeBlock = new Vector<Block>();

		blockColumns = new Vector<Vector<Block>>();

		// clouds

		clouds = new Vector<CCloud>();
		removeClouds = new Vector<CCloud>();

		// sidestuff
		sideStuff = new Vector<CSideStuff>();
		removeSideStuff = new Vector<CSideStuff>();

		// The ten column lists are created once here and reused; later code only clears them.
		for (int i = 0; i < columnCount; i++) {
			blockColumns.add(new Vector<Block>());
		}

		tmpVec = new Vector2();
		tmpVec2 = new Vector2();
		tmpVec3 = new Vector2();

		tempColor = new Color(Color.White);
		tmpVert = new CVertices2D(4);

	}

	/**
	 * Draws back to front: road, background, clouds, scenery, score, board with blocks, driver,
	 * moped, then the HUD, pause and game-over layers, then additive effects.
	 */
	@Override
	public void draw(Color defaultSceneColor) {

		spriteBatch.Begin();

		spriteBatch.Draw(roadTexture, road1Pos, defaultSceneColor);

		tmpVec.X = 0;
		// Second road copy 512 px below or above the first; with road1Pos.Y = 700 it lands at
		// 1212, so the two copies cover the screen.
		tmpVec.Y = road1Pos.Y + (road1Pos.Y < 1024 ? 512 : -512);
		spriteBatch.Draw(roadTexture, tmpVec, defaultSceneColor);

		// background

		spriteBatch.Draw(mainGame.backGround, Vector2.Zero, defaultSceneColor);

		// clouds
		for (CCloud cloud : clouds) {
			// Clouds and scenery are drawn in every mode, so the scene behind the menu moves too.
			spriteBatch.Draw(cloudTexture, cloud.pos, null, defaultSceneColor,
					0, Vector2.Zero, cloud.scale, SpriteEffects.None, 0);
		}

		for (CSideStuff stuff : sideStuff) {
			MiscHelper.getNewColorFromAlpha(defaultSceneColor, tempColor,
					stuff.alpha);
			spriteBatch.Draw(stuff.texture, stuff.pos, null, tempColor, 0,
					stuff.origin, stuff.scale, SpriteEffects.None, 0);
		}

		// The score text is drawn before the board, so the board may cover it.
		if (mainGame.GameMode == EGMODE.GMODE_GAME) {
			spriteBatch.DrawString(mainGame.stdFont, scoreString, scorePos,
					defaultSceneColor);
		}

		// The board and everything on it vanish once the fade passes 0.3, and the crash image
		// appears only when the fade is complete.
		if (gameOverAlpha < 0.3f) {
			// rest of the board
			spriteBatch.Draw(boardTexture, anglePos, null, defaultSceneColor,
					angle, boardOrigin, 1, SpriteEffects.None, 0);

			// ############################## Game board ################
			for (Vector<Block> column : blockColumns) {
				// Each block is drawn at anglePos with an origin shifted by its offset, so it
				// turns about the board pivot. Example: pos (1000, 900), anglePos (1300, 1280),
				// blockOrigin (49, 49) gives origin (349, 429) and draw position (1300, 1280); at
				// angle 0 the block's centre sits on pos.
				for (Block blk : column) {
					if (blk.isThere) {
						Vector2.Sub(anglePos, blk.pos, tmpVec2);
						Vector2.Add(tmpVec2, blockOrigin, tmpVec2);
						Vector2.Add(blk.pos, tmpVec2, tmpVec);
						Vector2.Sub(tmpVec, blockOrigin, tmpVec);
						spriteBatch.Draw(blk.texture, tmpVec, null,
								defaultSceneColor, angle, tmpVec2, 1,
								SpriteEffects.None, 0);

						// The block's score image sits 17 px right and 30 px down from pos and is
						// rotated by the same trick.
						if (blk.score > 0) {
							tmpVec.X = blk.pos.X + 17;
							tmpVec.Y = blk.pos.Y + 30;
							Vector2.Sub(anglePos, tmpVec, tmpVec2);
							Vector2.Add(tmpVec2, blockOrigin, tmpVec2);
							Vector2.Add(tmpVec, tmpVec2, tmpVec);
							Vector2.Sub(tmpVec, blockOrigin, tmpVec);
							spriteBatch.Draw(blk.scoreTexture, tmpVec,
									null, defaultSceneColor, angle, tmpVec2, 1,
									SpriteEffects.None, 0);
						}
					}
				}
			}
			// ##########################################################

			// 2nd board in front
			spriteBatch.Draw(boardTexture2, anglePos, null, defaultSceneColor,
					angle, boardOrigin, 1, SpriteEffects.None, 0);

			// chinese / wink
			tmpVec.Y = chineseOrigin.Y - MathHelper.toDegrees(angle < 0 ? -angle : angle) * 0.8f + swipeTimer;
			// Shifts the driver's origin by the tilt: up by |angle| in degrees × 0.8 plus
			// swipeTimer, and sideways by angle in degrees × 1.3. At 0.2 rad (about 11.46°) the X
			// origin drops by about 14.9 px, which moves the sprite to the right.
			tmpVec.X = chineseOrigin.X - (MathHelper.toDegrees(angle) * 1.3f);

			// A wink overrides the tilt poses; otherwise |angle| ≥ 0.2 gives texture 4, ≥ 0.1
			// texture 3, and anything smaller texture 1.
			Texture2D chinText = chineseTexture1;
			if (chineseWink > 0) {
				chinText = chineseTexture2;

			} else {
				if (angle < 0) {
					if (angle <= -0.2f) {

						chinText = chineseTexture4;

					} else {
						if (angle <= -0.1f) {
							chinText = chineseTexture3;
						}
					}
				} else {
					if (angle >= 0.2f) {
						chinText = chineseTexture4;
					} else {
						if (angle >= 0.1f) {
							chinText = chineseTexture3;
						}
					}
				}
			}
			spriteBatch.Draw(chinText, anglePos, null, defaultSceneColor,
					angle * 0.2f, tmpVec, 1, SpriteEffects.None, 0);

			// moped
			spriteBatch.Draw(mopedAnim.getTexture(), anglePos, null,
					defaultSceneColor, angle, mopedOrigin, 1,
					SpriteEffects.None, 0);

		} else {
			if (gameOverAlpha >= 1.0f) {
				spriteBatch.Draw(crashTexture, crashPos, defaultSceneColor);
			}

		}
		// In game mode the first batch ends inside this block and an additive one begins, so the
		// End after it closes whichever batch is still open in either mode.
		if (mainGame.GameMode == EGMODE.GMODE_GAME) {
			spriteBatch.Draw(nextBlock.texture, nextBlock.pos, defaultSceneColor);

			spriteBatch.Draw(currentBlock.texture, currentBlock.pos,defaultSceneColor);

			if (currentBlock.score > 0) {
				tmpVec.X = currentBlock.pos.X + 17;
				tmpVec.Y = currentBlock.pos.Y + 30;
				spriteBatch.Draw(currentBlock.scoreTexture, tmpVec, defaultSceneColor);
			}

			spriteBatch.Draw(buttonPauseTexture, buttonPause, defaultSceneColor);
			spriteBatch.Draw(iconGameScoreTexture, iconGameScore,defaultSceneColor);

			// The pause layer puts an 80% alpha copy of the background over the board, then the
			// two buttons.
			if (showPause) {
				MiscHelper.getNewColorFromAlpha(defaultSceneColor, tempColor,0.8f);
				spriteBatch.Draw(mainGame.backGround, Vector2.Zero, tempColor);
				spriteBatch.Draw(buttonMainMenuTexture, buttonMainMenu,defaultSceneColor);
				spriteBatch.Draw(buttonResumeTexture, buttonResume,defaultSceneColor);
			}

			/**
			 * Gameover
			 */
			if (gameOver) {
				MiscHelper.getNewColorFromAlpha(defaultSceneColor, tempColor,gameOverAlpha);
				spriteBatch.Draw(gameOverTexture, gameOverPos, tempColor);

			}
			spriteBatch.End();

			/**
			 * positioner and particles are drawn with additive blending
			 */

			spriteBatch.Begin(SpriteSortMode.Immediate, BlendState.Additive);
			// The positioner marks the drop column while a touch is held; it uses the same pivot
			// trick as the blocks, so it tilts with the board.
			if (tapped) {
				// displaying a little icon to show where the block would drop.
				Vector2.Sub(anglePos, positionerPos, tmpVec2);
				Vector2.Add(tmpVec2, positionerOrigin, tmpVec2);
				Vector2.Add(positionerPos, tmpVec2, tmpVec);
				Vector2.Sub(tmpVec, positionerOrigin, tmpVec);
				spriteBatch.Draw(positionerTexture, tmpVec, null,
						defaultSceneColor, angle, tmpVec2, 1,
						SpriteEffects.None, 0);
			}
			// Particle Effects
			for (CParticleEmitter pe : particleEmitter) {
				// Particle emitters draw inside the additive batch.
				pe.draw(defaultSceneColor);
			}
		}
		spriteBatch.End();
	}

	/**
	 * Scenery and clouds advance first; game logic follows in game mode. Game over, pause and the
	 * pause button return early, so in those states no blocks move and the board does not turn.
	 */
	@Override
	public void update(float time) {

		// Reset at the start of every frame.
		allBloxDown = true;
		nextCloud -= time;
		
		// Clouds keep spawning in every mode and after game over, one every randomNext(1, 10)
		// seconds.
		if (nextCloud <= 0) {
			nextCloud = mainGame.randomNext(1, 10);
			CCloud newCloud = new CCloud(mainGame);
			clouds.add(newCloud);
		}

		for (CCloud cloud : clouds) {
			if (!cloud.update(time)) {
				removeClouds.add(cloud);
			}
		}

		for (CCloud cloud : removeClouds) {
			clouds.remove(cloud);
		}
		removeClouds.clear();

		// Scenery, moped, road and driver animations freeze once the game is over.
		if (!gameOver) {

			nextSideStuf -= time;
			if (nextSideStuf <= 0) {
				nextSideStuf = mainGame.randomNext(1, 3);
				CSideStuff newSide;
				// The roll divided by ten chooses one of six lanes; results of 5 or more go to the
				// default lane.
				int sidestuftype = mainGame.randomNext(60) / 10;
				switch (sidestuftype) {
				case 0:
					newSide = new CSideStuff(sideStuffTextures[mainGame
							.randomNext(0, 7)], start1, end1, 5, true);
					break;
				case 1:
					newSide = new CSideStuff(sideStuffTextures[mainGame
							.randomNext(0, 7)], start2, end2, 7, true);
					break;
				case 2:
					newSide = new CSideStuff(sideStuffTextures[mainGame
							.randomNext(0, 7)], start3, end3, 10, true);
					break;
				case 3:
					newSide = new CSideStuff(sideStuffTextures[mainGame
							.randomNext(0, 7)], start4, end4, 5, false);
					break;
				case 4:
					newSide = new CSideStuff(sideStuffTextures[mainGame
							.randomNext(0, 7)], start5, end5, 7, false);
					break;
				default:
					newSide = new CSideStuff(sideStuffTextures[mainGame
							.randomNext(0, 7)], start6, end6, 10, false);
					break;
				}
				sideStuff.add(newSide);
			}

			for (CSideStuff stuff : sideStuff) {
				if (!stuff.update(time)) {
					removeSideStuff.add(stuff);
				}
			}

			for (CSideStuff stuff : removeSideStuff) {
				sideStuff.remove(stuff);
			}
			removeSideStuff.clear();

			mopedAnim.update(time);

			// angle timer
			swipeTimer -= 25.0f * time;

			// The road scrolls up 100 px per second and jumps from below 512 back to 1536, a 1024
			// px cycle. swipeTimer falls 25 per second from 2 to below −2 and restarts, a bob of
			// about 0.16 seconds that draw adds to the driver's Y.
			road1Pos.Y -= 100f * time;
			if (road1Pos.Y < 512) {
				road1Pos.Y = 1536;
			}

			if (swipeTimer < -2) {
				swipeTimer = 2;
			}

			// Chinese wink
			if (chineseWink > 0) {
				chineseWink -= time;
			}

			// Chinese random wink

			if (nextChineseWink > 0) {
				// When the countdown expires, a 0.1 s wink starts and the next one is scheduled 1
				// to 10 seconds later.
				nextChineseWink -= time;
				if (nextChineseWink <= 0) {
					nextChineseWink = mainGame.randomNext(1, 10);
					chineseWink = 0.1f;
				}
			}

		}

		if (mainGame.GameMode == EGMODE.GMODE_GAME) {

			// Finished emitters are gathered and removed after the loop, so the list is not
			// changed while it is iterated.
			for (CParticleEmitter emitter : particleEmitter) {
				emitter.emitt();
				emitter.update(time);
				if (!emitter.isThere) {
					removeEmitterList.add(emitter);
				}
			}
			if (removeEmitterList.size() > 0) {
				// remove Emitter from List
				for (CParticleEmitter pe : removeEmitterList) {
					particleEmitter.remove(pe);
				}
				removeEmitterList.clear();
			}

			// smoke emitt
			Vector2 smokePos = new Vector2(1200, 900);
			// After setGameOver one smoke burst fires when nextSmokeTimer runs out: an emitter
			// spanning ±700 × ±500 px around (1200, 900), with a random rotation speed of
			// (randomNext(2000) − 1000) / 1000.
			if (smokeCounter > 0 && nextSmokeTimer > 0) {
				nextSmokeTimer -= time;
				if (nextSmokeTimer <= 0) {
					CParticleEmitter newp = getFreeParticleEmitter();
					if (newp != null) {
						tmpVec.X = smokePos.X - 700;
						tmpVec.Y = smokePos.Y - 500;
						tmpVec2.X = smokePos.X + 700;
						tmpVec2.Y = smokePos.Y + 500;
						newp.init(particleSmoke, tmpVec, tmpVec2, Vector2.Zero,
								Vector2.Zero, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f);
						newp.vrotation = mainGame.randomNext(2000) - 1000;
						newp.vrotation /= 1000.0f;
						newp.blend = BlendState.AlphaBlend;
						newp.emittAll();
						particleEmitter.add(newp);
					}
					nextSmokeTimer = 0.02f;
					smokeCounter--;
				}
			}

			if (gameOver) {

				// The fade takes a quarter second at 4 per second; only once it is complete does a
				// released touch save the high score, go to the menu and show an ad.
				if (gameOverAlpha < 1.0f) {
					gameOverAlpha += 4 * time;
					if (gameOverAlpha >= 1.0f) {
						gameOverAlpha = 1.0f;
					}
					return;
				} else {
					if (!mainGame.currentToucheState.AnyTouch()
							&& mainGame.previousToucheState.AnyTouch()) {
						mainGame.saveHighscore();
						mainGame.switchGameMode(EGMODE.GMODE_MENU);
						mainGame.showFullScreenAd();
						return;
					}
				}
				return;
			}

			// While paused, a released back button or the resume button closes the pause, and the
			// menu button leaves the game; every paused frame returns here, so the game stays
			// frozen.
			if (showPause) {
				if (!mainGame.currentBack && mainGame.previouseBack) {
					showPause = false;
				}
				if (!mainGame.currentToucheState.AnyTouch()
						&& mainGame.previousToucheState.AnyTouch()) {
					Vector2 tPos = mainGame.getCurrentTouchPos();
					if (buttonResume.Intersects(tPos)) {
						showPause = false;
						return;
					} else {
						if (buttonMainMenu.Intersects(tPos)) {
							mainGame.saveHighscore();
							mainGame.switchGameMode(EGMODE.GMODE_MENU);
							return;
						}
					}

				}
				return;
			}

			// A released back button opens the pause; handling starts on the next frame.
			if (!mainGame.currentBack && mainGame.previouseBack) {
				showPause = true;
			}

			if (mainGame.currentToucheState.AnyTouch()) {
				// The touch is moved half a block to the right so that it lines up with the column
				// quads, which start at the first block's centre. Example: a touch at x 900 is
				// tested at 949, inside column 0's quad from 859 to 957.
				tPos = mainGame.getCurrentTouchPos();
				tmpVec3.X = tPos.X + blockSize.X / 2;
				tmpVec3.Y = tPos.Y;

				dropColumnIndex = -1;
				for (int i = 0; i < columnCount; i++) {
					columnVertices[i].getRotatedVertices(angle, anglePos,
							tmpVert);
					if (tmpVert.Intersects(tmpVec3)) {
						dropColumnIndex = i;
						break;
					}
				}

				if (dropColumnIndex != -1) {
					// The X of the chosen column's block centre: with margin 0, column 3 gives
					// minBlockXPos + 294.
					dropXPos = (int) (minBlockXPos
							+ (dropColumnIndex * blockSize.X) + ((dropColumnIndex + 1) * blockMargin));
					positionerPos.X = dropXPos;
					tapped = true;
				} else {
					tapped = false;
				}
			}

			if (!mainGame.currentToucheState.AnyTouch()
					&& mainGame.previousToucheState.AnyTouch()) {
				// tPos still holds the position from the last frame a touch was held, so the
				// release is tested where the finger was lifted.
				if (buttonPause.Intersects(tPos)) {
					showPause = true;
					tapped = false;
					return;
				}
			}

			// A drop happens on release; a full column takes nothing, and tapped is cleared either
			// way.
			if (tapped && !mainGame.currentToucheState.AnyTouch()) {
				if (blockColumns.elementAt(dropColumnIndex).size() < rowCount) {
					Block newb = getFreeBlock();
					newb.isThere = true;
					newb.pos.X = dropXPos;
					newb.pos.Y = 0;

					newb.setType(currentBlock.type,currentBlock.score);
					newb.init();

					blockColumns.elementAt(dropColumnIndex).add(newb);

					// Scales the new block's force by distance from the centre and gives the left
					// half a negative sign. Index 0 gives −2×, index 4 gives −1.2×, index 5 gives
					// 1.2× and index 9 gives 2×, so outer columns tilt the board most.
					float forceAdd = (dropColumnIndex + 1);

					if (forceAdd > 5) {
						forceAdd = (forceAdd - 5) / 5 + 1;
						newb.force *= forceAdd;
					} else {
						forceAdd = ((6 - forceAdd) / 5 + 1);
						newb.force *= -forceAdd;

					}

					// get new blocks
					currentBlock.setType(nextBlock.type,nextBlock.score);
					nextBlock.setType(getRandomBlockType(), mainGame.randomNext(1, (level+1)));
				}
				tapped = false;
			}

			// Each present block is updated with its column and row index. A removeBlock list
			// holding one or two ordinary blocks is no match, so it is cleared here and the next
			// block starts from an empty list.
			scan: for (int i = 0; i < columnCount; i++) {
				Vector<Block> column = blockColumns.elementAt(i);
				int columnSize = column.size();

				for (int j = 0; j < columnSize; j++) {
					Block blk = column.elementAt(j);
					if (blk.isThere) {
						blk.update(i, j, time);
						if (removeBlock.size() > 0) {
							if (removeBlock.size() > 2 || removeBlock.firstElement().type == EBLOCKTYPE.JOKER || removeBlock
									.firstElement().type == EBLOCKTYPE.COLUMN
									|| removeBlock.firstElement().type == EBLOCKTYPE.ROW) {
								// Later columns are not updated on this frame; their blocks land
								// on the next one and are judged alone.
								break scan;
							} else {
								removeBlock.clear();
							}
						}
					}
				}
			}

			// Runs the same test once more, because a qualifying list leaves the scan early and a
			// list from the last block is never checked inside the loop.
			if (removeBlock.size() > 0) {

				if (removeBlock.size() > 2
						|| removeBlock.firstElement().type == EBLOCKTYPE.JOKER
						|| removeBlock.firstElement().type == EBLOCKTYPE.COLUMN
						|| removeBlock.firstElement().type == EBLOCKTYPE.ROW) {

					// play sound
					if (removeBlock.firstElement().type != EBLOCKTYPE.JOKER
							&& removeBlock.firstElement().type != EBLOCKTYPE.COLUMN
							&& removeBlock.firstElement().type != EBLOCKTYPE.ROW) {
						if (mainGame.randomNext(100) < 50) {
							tapSound1.play();
						} else {
							tapSound2.play();
						}
					} else {
						tapBigSound.play();
					}

					// The list can hold the same block twice; after its first removal no column
					// contains it, so it is destroyed and gets a 10-particle burst only once.
					for (Block block : removeBlock) {

						for (Vector<Block> column : blockColumns) {
							if (column.contains(block)) {
								block.destroy();
								column.remove(block);
								
								CParticleEmitter emitter = getFreeParticleEmitter();
								if (emitter != null) {
									tmpVec.X = block.pos.X;
									tmpVec.Y = block.pos.Y;
									tmpVec3.X = tmpVec.X - 20;
									tmpVec3.Y = tmpVec.Y - 20;
									tmpVec2.X = tmpVec.X + 20;
									tmpVec2.Y = tmpVec.Y + 20;
									emitter.init(particle, tmpVec3, tmpVec2,
											particleVelocityA,
											particleVelocityB, 1f, 1f, 0.8f, 0,
											0);
									emitter.emitt(10);
									particleEmitter.add(emitter);
								}
								break;
							}
						}
					}
				}

				removeBlock.clear();
			}

			// Only landed blocks add force; falling blocks count towards bloxCount but do not yet
			// turn the board.
			bloxCount = 0;
			force = 0;
			for (Vector<Block> column : blockColumns) {
				bloxCount += column.size();
				for (Block cBlock : column) {
					if (cBlock.firstCollision) {
						force += cBlock.force;
					}
				}
			}

			// Integrates the tilt: force 10 over a 0.016 s frame adds 0.0016 rad. Reaching ±0.4
			// rad (about 22.9°) clamps the angle and ends the game.
			angle += (force * time * 0.01f);
			if (angle >= 0.4 || angle <= -0.4) {
				if (angle < 0) {
					angle = -0.4f;
				}
				if (angle > 0) {
					angle = 0.4f;
				}
				setGameOver();
				return;
			}

			// More than 69 means all 70 slots, 7 rows × 10 columns, are taken.
			if (bloxCount > 69) {
				setGameOver();
			}

		}
	}

	/**
	 * Runs once per game: later calls do nothing, so the sound and the single smoke burst do not
	 * repeat.
	 */
	void setGameOver() {
		if (!gameOver) {

			gameOver = true;
			smokeCounter = 1;
			gameOverSnd.play();
		}
	}

	/**
	 * Returns the number of blocks that would be removed horizontally and
	 * vertically together with the block at the given position, using its
	 * current type.
	 */
	int getRemoveSizeForFirstRemoveBlockElement(int columnIndex, int posIndex) {
		// Counts only runs of three or more (the ones removed), in both directions, so a block in
		// both runs counts twice; the shared lists are cleared so the next colour starts empty.
		removeHBlocks(posIndex, columnIndex, removeHBlock);
		removeVBlocks(posIndex, columnIndex, removeVBlock);
		// Example: a vertical run of 3 and a horizontal run of 2 give 3 + 0 = 3.
		int size = removeVBlock.size() > 2 ? removeVBlock.size() : 0;
		size += removeHBlock.size() > 2 ? removeHBlock.size() : 0;

		removeVBlock.clear();
		removeHBlock.clear();

		return size;

	}

	/**
	 * Puts the block at (columnIndex, posIndex) first in removeBlock, then adds the blocks its
	 * type removes. A run of two adds nothing, so the list keeps only the start block, and update
	 * drops such a list.
	 */
	void checkRemove(int columnIndex, int posIndex) {

		removeBlock.add(blockColumns.elementAt(columnIndex).elementAt(posIndex));

		switch (removeBlock.firstElement().type) {
		case ROW:
			removeBlocksRow(posIndex, columnIndex, removeBlock);
			break;
		case JOKER:
			// try every color and keep the one removing the most blocks
			int size = 0;
			// Changes the type field directly, without setType, for each trial colour in the order
			// blue, green, pink, red, yellow; only a strictly larger count replaces the best, so
			// on a tie the earlier colour wins.
			int cursize = 0;

			EBLOCKTYPE newType = EBLOCKTYPE.BLUE;

			removeBlock.firstElement().type = EBLOCKTYPE.BLUE;
			cursize = getRemoveSizeForFirstRemoveBlockElement(columnIndex,
					posIndex);

			if (cursize > size) {
				size = cursize;
				newType = removeBlock.firstElement().type;
			}

			removeBlock.firstElement().type = EBLOCKTYPE.GREEN;
			cursize = getRemoveSizeForFirstRemoveBlockElement(columnIndex,
					posIndex);

			if (cursize > size) {
				size = cursize;
				newType = removeBlock.firstElement().type;
			}

			removeBlock.firstElement().type = EBLOCKTYPE.PINK;
			cursize = getRemoveSizeForFirstRemoveBlockElement(columnIndex,
					posIndex);

			if (cursize > size) {
				size = cursize;
				newType = removeBlock.firstElement().type;
			}

			removeBlock.firstElement().type = EBLOCKTYPE.RED;
			cursize = getRemoveSizeForFirstRemoveBlockElement(columnIndex,
					posIndex);

			if (cursize > size) {
				size = cursize;
				newType = removeBlock.firstElement().type;
			}

			removeBlock.firstElement().type = EBLOCKTYPE.YELLOW;
			cursize = getRemoveSizeForFirstRemoveBlockElement(columnIndex,
					posIndex);

			if (cursize > size) {
				size = cursize;
				newType = removeBlock.firstElement().type;
			}

			// With a run of three or more the joker keeps the winning colour and both runs are
			// added, which may repeat the joker itself.
			if (size > 2) {
				removeBlock.firstElement().type = newType;
				removeHBlocks(posIndex, columnIndex, removeHBlock);
				removeVBlocks(posIndex, columnIndex, removeVBlock);

				int rsize = removeVBlock.size();
				if (rsize > 2) {
					for (int i = 0; i < rsize; i++)
						removeBlock.add(removeVBlock.elementAt(i));
				}

				rsize = removeHBlock.size();
				if (rsize > 2) {
					for (int i = 0; i < rsize; i++)
						removeBlock.add(removeHBlock.elementAt(i));
				}

				removeHBlock.clear();
				removeVBlock.clear();

			} else {
				// Without a run the joker goes back to JOKER through setType with score 1, and the
				// list is emptied so nothing is removed.
				removeBlock.firstElement().setType(EBLOCKTYPE.JOKER, 1);
				removeBlock.clear();
				return;
			}

			break;
		case COLUMN:
			removeBlocksColumn(posIndex, columnIndex, removeBlock);
			break;
		default:
			// An ordinary colour adds its vertical and horizontal runs when each holds three or
			// more blocks.
			removeHBlocks(posIndex, columnIndex, removeHBlock);
			removeVBlocks(posIndex, columnIndex, removeVBlock);

			int rsize = removeVBlock.size();
			if (rsize > 2) {
				for (int i = 0; i < rsize; i++)
					removeBlock.add(removeVBlock.elementAt(i));
			}

			rsize = removeHBlock.size();
			if (rsize > 2) {
				for (int i = 0; i < rsize; i++)
					removeBlock.add(removeHBlock.elementAt(i));
			}

			removeHBlock.clear();
			removeVBlock.clear();
			break;

		}

	}

	// score
	String scoreString;

	/**
	 * swipeTimer bobs between −2 and 2 in update; tPos is the last touch position and keeps its
	 * value between frames.
	 */
	float swipeTimer;
	Vector2 tPos;

	/**
	 * Loads all textures and sounds, sets the layout from anglePos, builds the block and emitter
	 * pools and the preview blocks, then calls reset, so it must run before the first update or
	 * draw.
	 */
	@Override
	public void LoadContent(ContentManager Content) {
		// side stuff
		sideStuffTextures = new Texture2D[7];
		for (int i = 0; i < 7; i++) {
			sideStuffTextures[i] = Content.LoadTexture2D("gfx/sideStuff"
					+ Integer.toString(i + 1));
		}

		crashTexture = Content.LoadTexture2D("gfx/crash");
		crashPos = new Vector2(780, 700);

		// gameover
		gameOverTexture = Content.LoadTexture2D("gfx/gameOver");
		gameOverPos = new Vector2(1078.0f, 608.0f);

		// score and board
		iconGameScoreTexture = Content.LoadTexture2D("gfx/score");

		iconGameScore = new Vector2(7 + 160, 440 + 110);

		// buttons pause/resume/menu
		buttonPauseTexture = Content.LoadTexture2D("gfx/buttonPause");
		buttonPause = new Rectangle(157, 630, 64, 64);

		// pause buttons
		buttonResumeTexture = Content.LoadTexture2D("gfx/buttonResume");
		buttonResume = new Rectangle(1167, 517, 255, 63);

		buttonMainMenuTexture = Content.LoadTexture2D("gfx/buttonMainMenu");
		buttonMainMenu = new Rectangle(1093, 680, 404, 64);

		// Sound
		tapSound1 = new CSound(mainGame, "snd/tap1");
		tapSound2 = new CSound(mainGame, "snd/tap2");
		tapBigSound = new CSound(mainGame, "snd/tapBig");
		gameOverSnd = new CSound(mainGame, "snd/gameover");

		blockBlueTexture = new Texture2D[2];
		blockRedTexture = new Texture2D[2];
		blockYellowTexture = new Texture2D[2];
		blockGreenTexture = new Texture2D[2];
		blockPinkTexture = new Texture2D[2];

		blockBlueTexture[0] = Content.LoadTexture2D("gfx/pigBlue1");
		blockRedTexture[0] = Content.LoadTexture2D("gfx/pigRed1");
		blockYellowTexture[0] = Content.LoadTexture2D("gfx/pigYellow1");
		blockGreenTexture[0] = Content.LoadTexture2D("gfx/pigGreen1");
		blockPinkTexture[0] = Content.LoadTexture2D("gfx/pigPink1");

		blockBlueTexture[1] = Content.LoadTexture2D("gfx/pigBlue2");
		blockRedTexture[1] = Content.LoadTexture2D("gfx/pigRed2");
		blockYellowTexture[1] = Content.LoadTexture2D("gfx/pigYellow2");
		blockGreenTexture[1] = Content.LoadTexture2D("gfx/pigGreen2");
		blockPinkTexture[1] = Content.LoadTexture2D("gfx/pigPink2");

		// Uses half the width for both axes, so blocks are drawn about the centre of a square
		// texture.
		blockOrigin = new Vector2(blockBlueTexture[0].halfWidth,
				blockBlueTexture[0].halfWidth);

		positionerTexture = Content.LoadTexture2D("gfx/positioner");
		positionerOrigin = new Vector2(positionerTexture.halfWidth,positionerTexture.halfHeight);
		positionerPos = new Vector2();

		blockJokerTexture = Content.LoadTexture2D("gfx/specialJoker");
		blockRowTexture = Content.LoadTexture2D("gfx/specialRowCleaner");
		blockColTexture = Content.LoadTexture2D("gfx/specialColumnCleaner");

		particle = Content.LoadTexture2D("gfx/particle/blue");
		particleSmoke = Content.LoadTexture2D("gfx/particle/smoke");

		// cloud
		cloudTexture = Content.LoadTexture2D("gfx/cloud");

		chineseTexture1 = Content.LoadTexture2D("gfx/chinese/1");
		chineseTexture2 = Content.LoadTexture2D("gfx/chinese/2");
		chineseTexture3 = Content.LoadTexture2D("gfx/chinese/3");
		chineseTexture4 = Content.LoadTexture2D("gfx/chinese/4");

		mopedAnim = new CAnimObject(mainGame);
		mopedAnim.init("gfx/moped", 15, -1);
		// The moped is anchored at the bottom centre of its frame; the driver's origin lies 18 px
		// below its texture.
		mopedOrigin = new Vector2(mopedAnim.getTexture().halfWidth, mopedAnim
				.getTexture().Height);

		chineseOrigin = new Vector2(chineseTexture1.halfWidth,
				chineseTexture1.Height + 18);

		// road
		roadTexture = Content.LoadTexture2D("gfx/road");

		road1Pos = new Vector2(0, 1024);

		// board
		boardTexture = Content.LoadTexture2D("gfx/boxBack");
		boardTexture2 = Content.LoadTexture2D("gfx/boxFront");
		boardOrigin = new Vector2(boardTexture.halfWidth, boardTexture.Height + 60);

		anglePos = new Vector2(1300, 1280);
		maxBlockYPos = (int) anglePos.Y - 202;
		// With anglePos (1300, 1280): maxBlockYPos = 1078 and the first block centre is 1300 − 490
		// + blockOrigin.X, where 490 is five columns of 98.
		minBlockXPos = (int) (anglePos.X - 490 + blockOrigin.X);

		blocksCount = rowCount * columnCount;

		// 1078 − 98 × 5 + 80 = 668, the Y of the drop marker.
		positionerPos.Y = maxBlockYPos - blockSize.Y * (columnCount / 2) + 80;

		// Seventy emitters and seventy blocks: one for each slot on the board.
		particleEmitterArray = new CParticleEmitter[blocksCount];
		for (int i = 0; i < blocksCount; i++) {
			particleEmitterArray[i] = new CParticleEmitter(mainGame);
		}

		/*
		 * all possible "blocks"
		 */
		blockArray = new Block[blocksCount];
		for (int i = 0; i < blocksCount; i++) {
			blockArray[i] = new Block(mainGame);
		}

		nextBlock = new Block(mainGame);

		// Fixed HUD positions; nextBlock sits 10 px left of and below currentBlock.
		nextBlock.pos.X = 167;
		nextBlock.pos.Y = 1140;

		currentBlock = new Block(mainGame);

		currentBlock.pos.X = 177;
		currentBlock.pos.Y = 1130;

		// Vertices: one drop area per column, rotated with the board on touch

		columnVertices = new CVertices2D[columnCount];
		// Each quad spans one column width from y 0 to 1136 before rotation; column i runs from
		// minBlockXPos + 98i to minBlockXPos + 98(i+1).
		float blockXS  = blockSize.X + blockMargin;
		
		for (int i = 0; i < columnCount; i++) {
			columnVertices[i] = new CVertices2D(4);
			columnVertices[i].setPos(0, minBlockXPos + i * blockXS,0.0f);
			columnVertices[i].setPos(1, minBlockXPos + ((i + 1) * blockXS),0.0f);
			columnVertices[i].setPos(2, minBlockXPos + ((i + 1) * blockXS), 1136.0f);
			columnVertices[i].setPos(3, minBlockXPos + i * blockXS, 1136.0f);
		}

		// score
		scorePos = new Vector2(iconGameScore.X + 160, iconGameScore.Y + 15 - 23);

		// iconGameScore is (167, 550), so the score text starts at (327, 542).
		score1 = Content.LoadTexture2D("gfx/1");
		score2 = Content.LoadTexture2D("gfx/2");
		score3 = Content.LoadTexture2D("gfx/3");
		score4 = Content.LoadTexture2D("gfx/4");
		score5 = Content.LoadTexture2D("gfx/5");

		// Starts a fresh game now that the pools and preview blocks exist.
		reset();
	}

}
