/*
 * Each Block is one cell of a falling-block board, owned by a column and slot that the caller
 * passes into update. setType picks the colour or special kind (ROW, JOKER, COLUMN), its texture
 * and its score. Coloured blocks blink: update shows frame 1 of their texture array for a short
 * time at random intervals, then returns to frame 0. Each update also drops the block toward its
 * resting Y and tells gameLoopScreen when it lands. destroy clears the cell and pays out its
 * score.
 */
package com.prilanor.chinesepigload;

import com.prilanor.engine.MathHelper;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

public class Block
{
	Vector2 pos;
	Texture2D texture;
	Texture2D scoreTexture;
	float force;
	int score;
	int column;
	int row;
	/**
	 * Cleared only by destroy in this class, which marks the cell as empty.
	 */
	boolean isThere;
	/**
	 * Set when the block first reaches its resting Y, and cleared by destroy; while it is false,
	 * update marks the board as not settled.
	 */
	boolean firstCollision;
	MainActivity mainGame;
	EBLOCKTYPE type;
	EBLOCKTYPE jokerType;
	
	public Block(MainActivity mGame)
	{
		texture = null;
		mainGame = mGame;
		pos = new Vector2();
		force = 1.0f;
		type = EBLOCKTYPE.BLUE;
		firstCollision = false;
		animTimer = 0.0f;
		animDurration = 0.0f;
	}
	
	/**
	 * Time left until the next blink; starts at 0, so the first update of a coloured block blinks
	 * at once.
	 */
	float animTimer;
	/**
	 * Time left on the blink frame; once it runs out, update restores frame 0.
	 */
	float animDurration;
	
	/**
	 * Switches a coloured block to frame 1 for 0.1 time units; update switches it back. Special
	 * types keep their texture because no case matches.
	 */
	void newRandom()
	{
		animDurration = 0.1f;
		switch(type)
		{
		case BLUE:
			texture = mainGame.gameLoopScreen.blockBlueTexture[1];
			break;
		case PINK:
			texture = mainGame.gameLoopScreen.blockPinkTexture[1];
			break;
		case GREEN:
			texture = mainGame.gameLoopScreen.blockGreenTexture[1];
			break;
		case YELLOW:
			texture = mainGame.gameLoopScreen.blockYellowTexture[1];
			break;		
		case RED:
			texture = mainGame.gameLoopScreen.blockRedTexture[1];
			break;
		default:
			break;
		}
	}
	
	void update(int columnIndex, int posIndex, float time)
	{
		if((type == EBLOCKTYPE.RED) || (type == EBLOCKTYPE.GREEN) || (type == EBLOCKTYPE.BLUE) || (type == EBLOCKTYPE.PINK) || (type == EBLOCKTYPE.YELLOW))
		{
			if(animTimer <= 0)
			{
				newRandom();
				// The wait is a random draw divided by 100, so a draw of 1500 gives 15.0 before
				// the next blink.
				animTimer = (float)mainGame.randomNext(1000, 3000);
				animTimer /= 100.0f;
			}
			
			animTimer -= time;
			
			if(animDurration > 0)
			{
				animDurration -= time;
				
				if(animDurration <= 0)
				{
					switch(type)
					{
					case BLUE:
						texture = mainGame.gameLoopScreen.blockBlueTexture[0];
						break;
					case PINK:
						texture = mainGame.gameLoopScreen.blockPinkTexture[0];
						break;
					case GREEN:
						texture = mainGame.gameLoopScreen.blockGreenTexture[0];
						break;
					case YELLOW:
						texture = mainGame.gameLoopScreen.blockYellowTexture[0];
						break;	
					case RED:
						texture = mainGame.gameLoopScreen.blockRedTexture[0];
						break;
					default:
						break;
					}
				}
			}
		}
		
		// Resting Y for slot posIndex is the board bottom less (posIndex+1) block heights plus
		// half a block. For example, with maxBlockYPos 1400 and a block height of 100, slot 0
		// rests at 1350 and slot 2 at 1150.
		int maxY = (int)(mainGame.gameLoopScreen.maxBlockYPos - (posIndex+1)*mainGame.gameLoopScreen.blockSize.Y);
		maxY += mainGame.gameLoopScreen.blockSize.Y/2;
		if(pos.Y < maxY)
		{		
			// The block falls at 1000 units per time unit. It is clamped to maxY so it cannot
			// overshoot, and checkRemove then runs once for the landing cell.
			pos.Y += 1000.0f * time;
			if(pos.Y >= maxY)
			{
				pos.Y = maxY;
				firstCollision = true;
				mainGame.gameLoopScreen.checkRemove(columnIndex, posIndex);
			}
		}
		
		if(firstCollision == false)
		{
			mainGame.gameLoopScreen.allBloxDown = false;//defines if all blocks are at the bottom
		}						
	}

	public void init()
	{
		if((type == EBLOCKTYPE.RED) || (type == EBLOCKTYPE.GREEN) || (type == EBLOCKTYPE.BLUE) || (type == EBLOCKTYPE.PINK) || (type == EBLOCKTYPE.YELLOW))
		{
			newRandom();
		}
	}
	
	/**
	 * The stored score is clamped to 1..5, and the ROW, JOKER and COLUMN cases then force it to 0.
	 * The digit texture below is chosen from the raw argument; a value outside 1..5 leaves
	 * scoreTexture unchanged.
	 */
	void setType(EBLOCKTYPE newType, int score)
	{
		type = newType;
		texture = null;
		this.score = (int)MathHelper.Clamp(score, 1.0f, 5.0f);

		switch(type)
		{
		case ROW:
			texture = mainGame.gameLoopScreen.blockRowTexture;
			this.score = 0;
			scoreTexture = null;
			break;
		case JOKER:
			texture = mainGame.gameLoopScreen.blockJokerTexture;
			this.score = 0;
			scoreTexture = null;
			break;
		case COLUMN:
			texture = mainGame.gameLoopScreen.blockColTexture;
			scoreTexture = null;
			this.score = 0;
			break;
		default:
			break;
		}
		
		// Only the coloured types reach here with a null texture; they start on frame 0.
		if(texture == null)
		{
			switch(type)
			{
			case BLUE:
				texture = mainGame.gameLoopScreen.blockBlueTexture[0];
				break;
			case PINK:
				texture = mainGame.gameLoopScreen.blockPinkTexture[0];
				break;
			case GREEN:
				texture = mainGame.gameLoopScreen.blockGreenTexture[0];
				break;
			case YELLOW:
				texture = mainGame.gameLoopScreen.blockYellowTexture[0];
				break;		
			case RED:
				texture = mainGame.gameLoopScreen.blockRedTexture[0];
				break;
			default:
				break;
			}
		}
		
		switch(score)
		{
		case 1:
			scoreTexture = mainGame.gameLoopScreen.score1;
			break;
		case 2:
			scoreTexture = mainGame.gameLoopScreen.score2;
			break;
		case 3:
			scoreTexture = mainGame.gameLoopScreen.score3;
			break;
		case 4:
			scoreTexture = mainGame.gameLoopScreen.score4;
			break;
		case 5:
			scoreTexture = mainGame.gameLoopScreen.score5;
			break;
		default:
			break;
		}
		
		// force follows the stored score, so special blocks get 0.
		force = (float)this.score;
	}
	
	void destroy()
	{
		isThere = false;
		force = 1.0f;
		// The payout is score × level × 15; for example, score 3 at level 2 adds 90.
		mainGame.gameLoopScreen.addScore(score * mainGame.gameLoopScreen.level * 15);
		firstCollision = false;
		texture = null;
	}
	
}
