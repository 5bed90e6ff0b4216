/*
 * Runs the player character once per frame. Input flags set elsewhere are turned into action
 * changes by sendStateEvents. update then advances the current action's animation and chains each
 * finished action into the next one, builds this frame's velocity, lets enemies and blocks move,
 * resolves tile collisions, checks attack hits and finally moves the position. Every action change
 * goes through animator.transition, whose point is kept in game.scratch and handed to
 * game.setPlayerAction. The timers and the life count are static, so they are shared by every
 * instance and are not restored by dispose. init must run before reset, update or render, because
 * resetState reads the loaded animation sequences.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PlayerController
{

    /**
     * Held-direction flags, read on every update. attackPressed and actionPressed are cleared by
     * sendStateEvents once handled, so a press counts only once. jumpPressed is read only when
     * choosing the landing action.
     */
    public boolean movingLeft;
    public boolean movingRight;
    public boolean attackPressed;
    public boolean jumpPressed;
    public boolean actionPressed;
    /**
     * sendStateEvents clears this before each game.blocks.findTouched call and tests it right
     * after. targetIndex picks the entry of game.blocks.sprites whose frame is then checked.
     */
    public boolean targetHit;
    byte targetIndex;
    private Game game;
    public SpriteSet animator;
    public ActorState state;
    /**
     * Counts down by Game.timer.elapsed() and may go below zero. Starting action 12 sets it to
     * 700, and action 12 can only start again once it is at or below zero.
     */
    private static long attackCooldown = 0L;
    /**
     * Health drain countdown. Each time it reaches zero, 2 health is lost and it restarts at 3000.
     * It is held at 3000 while the player is invulnerable or draining energy.
     */
    private static long drainTimer = 3000L;
    /**
     * resetState sets this to 2, and the end of the dying animation subtracts one. The third death
     * takes it to -1, which selects game state 3 instead of 2.
     */
    public static byte remainingLives;
    /**
     * Set to 2000 when action 19 or 22 ends, and counted down by elapsed time while invulnerable
     * is true.
     */
    private static long invulnerableTimer = 2000L;
    /**
     * While true, health does not drain, walking skips the check for a nearby enemy, and render
     * draws the overlay.
     */
    public static boolean invulnerable = false;
    /**
     * Cycles 0, 1, 2 and selects which overlay piece render draws.
     */
    private static byte frameIndex = 0;
    /**
     * Spawn point that action 20 moves to next. It wraps to 0 when it reaches game.spawns.count.
     */
    private static byte entryIndex = 0;
    /**
     * While true, updateEnergyDrain runs on each update. changeEnergy clears it when energy would
     * fall below zero.
     */
    public static boolean drainingEnergy = false;
    /**
     * Time until the first energy drop. After each drop it is set to 650.
     */
    private static long energyDrainTimer = 2000L;
    /**
     * Overlay image. init loads it only while it is null, so calling init again reuses it. dispose
     * releases it.
     */
    private ImageBuffer sheet;
    /**
     * Set by resolveCollisions when a rising action meets a ceiling. While it is set in actions 2
     * or 4, vertical velocity is forced to zero. Starting an attack clears it, and so does
     * dropping into action 3.
     */
    public static boolean hanging = false;
    
    
    /**
     * Only keeps the game reference. The sprites, the overlay and the state are created by init.
     */
    public PlayerController(Game sG)
    {
		new Rect();
		game = sG;
    }

	/**
	 * The sheet survives repeated calls, but animator and state are created anew each time. The
	 * animator must be loaded before resetState, which reads the frame sizes of sequence 22.
	 */
	public final void init()
    {	
		if (sheet == null)
		{	
			sheet = new ImageBuffer();
			sheet.load(7170); 
		}
		
		animator = new SpriteSet();
		state = new ActorState();
		animator.load(7168, 7169);
		
		resetState();
    }
    
	/**
	 * Restores flags, health and start position without reloading any resources. init must have
	 * run first.
	 */
	public final void reset()
	{
		resetState();
	}
	
	/**
	 * Frees the animator and the sheet and drops the state. update and render need init again
	 * after this.
	 */
	public final void dispose()
    {
    	if (animator != null)
    	{
    		animator.unload();
    		animator.reset();
    	}
    	
		if (state != null)
		{
			state.position = null;
			state.velocity = null;
			state = null;
		}
		
		if (sheet != null)
		{
			sheet.release();
			sheet = null;
		}
    }


    /**
     * Starts the player in action 22 at frame 0; update keeps health at 100 during that action and
     * ends it in standing with invulnerability. Every start point is given as a tile column and
     * row. x is column times tileWidth, and y puts the frame's bottom edge on the top of that row.
     * For example, with tileHeight 16, row 44 and a frame height of 30, y is 704 - 30 = 674. A
     * levelIndex outside 0 to 9 leaves the position unchanged.
     */
    private void resetState()
    {
		movingLeft = false;
		movingRight = false;
		attackPressed = false;
		jumpPressed = false;
		actionPressed = false;
		targetHit = false;
		state.action = 22;
		state.direction = 0;
		state.frame = 0;
		state.health = 100;
		state.energy = 0;
		remainingLives = 2;
		state.flipped = false;
	
		// start position depends on the level
		switch (Game.levelIndex)
		{
			case 0:
				state.position.width = animator.sequences[state.action].frames[0].width;
				state.position.height = animator.sequences[state.action].frames[0].height;
				state.position.x = 2 * Tiles.tileWidth;
				state.position.y = 44 * Tiles.tileHeight - state.position.height;
				state.velocity = state.position;
				return;
	
			case 1:
				state.position.width = animator.sequences[state.action].frames[0].width;
				state.position.height = animator.sequences[state.action].frames[0].height;
				state.position.x = 2 * Tiles.tileWidth;
				state.position.y = 34 * Tiles.tileHeight - state.position.height;
				state.velocity = state.position;
				return;
	
			case 2:
				state.position.width = animator.sequences[state.action].frames[0].width;
				state.position.height = animator.sequences[state.action].frames[0].height;
				state.position.x = 15 * Tiles.tileWidth;
				state.position.y = 31 * Tiles.tileHeight - state.position.height;
				state.velocity = state.position;
				return;
	
			case 3:
				state.position.width = animator.sequences[state.action].frames[0].width;
				state.position.height = animator.sequences[state.action].frames[0].height;
				state.position.x = 2 * Tiles.tileWidth;
				state.position.y = 28 * Tiles.tileHeight - state.position.height;
				state.velocity = state.position;
				return;
	
			case 4:
				state.position.width = animator.sequences[state.action].frames[0].width;
				state.position.height = animator.sequences[state.action].frames[0].height;
				state.position.x = 3 * Tiles.tileWidth;
				state.position.y = 61 * Tiles.tileHeight - state.position.height;
				state.velocity = state.position;
				return;
	
			case 5:
				state.position.width = animator.sequences[state.action].frames[0].width;
				state.position.height = animator.sequences[state.action].frames[0].height;
				state.position.x = 1 * Tiles.tileWidth;
				state.position.y = 57 * Tiles.tileHeight - state.position.height;
				state.velocity = state.position;
				return;
	
			case 6:
				state.position.width = animator.sequences[state.action].frames[0].width;
				state.position.height = animator.sequences[state.action].frames[0].height;
				state.position.x = 2 * Tiles.tileWidth;
				state.position.y = 35 * Tiles.tileHeight - state.position.height;
				state.velocity = state.position;
				return;
	
			case 7:
				state.position.width = animator.sequences[state.action].frames[0].width;
				state.position.height = animator.sequences[state.action].frames[0].height;
				state.position.x = 2 * Tiles.tileWidth;
				state.position.y = 26 * Tiles.tileHeight - state.position.height;
				state.velocity = state.position;
				return;
	
			case 8:
				// Level 8 starts with the player facing left, at the right side of the map.
				state.direction = 1;
				state.flipped = true;
				state.position.width = animator.sequences[state.action].frames[0].width;
				state.position.height = animator.sequences[state.action].frames[0].height;	
				state.position.x = 81 * Tiles.tileWidth;
				state.position.y = 27 * Tiles.tileHeight - state.position.height;
				state.velocity = state.position;
				return;
	
			case 9:
				state.position.width = animator.sequences[state.action].frames[0].width;
				state.position.height = animator.sequences[state.action].frames[0].height;
				state.position.x = 76 * Tiles.tileWidth;
				state.position.y = 18 * Tiles.tileHeight - state.position.height;
				state.velocity = state.position;
				return;
		}
    }

    /**
     * Direction 0 pairs with flipped false and direction 1 with flipped true. Pushing the facing
     * way while standing starts walking. Pushing the other way turns the player around, and if
     * standing or walking it passes through standing, so the walk restarts from its first frame on
     * a later call.
     */
    public final void sendStateEvents()
    {
		if (movingRight)
		{
			if (state.direction == 0)
			{
				if (state.action == 0)
				{
					game.scratch = animator.transition(0, state.frame, 1, state.flipped);
					game.setPlayerAction(1, game.scratch);
				}
			}
			else
			{
				// The player can only turn in these ground and airborne actions. Attacks and block
				// actions keep their facing.
				if (state.action == 0 || state.action == 1 || state.action == 2 || state.action == 3 || state.action == 4 || state.action == 5 || state.action == 7)
				{
					state.direction = 0;
					state.flipped = false;
				}	
	
				if (state.action == 0 || state.action == 1)
				{
					game.scratch = animator.transition(state.action, state.frame, 0, state.flipped);
					game.setPlayerAction(0, game.scratch);
				}	
			}	
		}
		else if (movingLeft)
		{
			if (state.direction == 1)
			{
				if (state.action == 0)
				{
					game.scratch = animator.transition(0, state.frame, 1, state.flipped);
					game.setPlayerAction(1, game.scratch);
				}
			}
			else
			{ 
				if (state.action == 0 || state.action == 1 || state.action == 2 || state.action == 3 || state.action == 4 || state.action == 5 || state.action == 7)
				{
					state.direction = 1;
					state.flipped = true;
				}	

				if (state.action == 0 || state.action == 1)
				{
					game.scratch = animator.transition(state.action, state.frame, 0, state.flipped);
					game.setPlayerAction(0, game.scratch);
				}		
			}	
		}
	
	
		// Letting go of both directions while walking returns the player to standing.
		if (!movingLeft && !movingRight && state.action == 1)
		{
			game.scratch = animator.transition(state.action, state.frame, 0, state.flipped);
			game.setPlayerAction(0, game.scratch);
		}
	
	
		// Only standing or walking can start action 2. The flag is cleared in every case, so a
		// press made during another action is dropped.
		if (attackPressed)
		{
			if (state.action == 1 || state.action == 0)
			{
				hanging = false;
				game.scratch = animator.transition(state.action, state.frame, 2, state.flipped);
				game.setPlayerAction(2, game.scratch);
			}
	
			attackPressed = false;
		}
	
	
		// Priority goes to a touched block, which is only looked for while standing. Next comes
		// action 8 from standing or walking, then action 12 from the airborne actions once the
		// cooldown has run out.
		if (actionPressed)
		{
			targetHit = false;	
		 
			if (state.action == 0)
				game.blocks.findTouched();
		 
	
			if (targetHit)
			{
				int y = game.blocks.sprites[targetIndex].frame.y;
				int height = game.blocks.sprites[targetIndex].frame.height;
			
		
				// The block only counts when the player's feet lie within its vertical span. For
				// example, a block at y 100 with height 32 accepts feet from 100 to 132, so feet
				// at 140 are rejected.
				if ((state.position.y + state.position.height) < y || (state.position.y + state.position.height) > y + height)
					targetHit = false;
	
			}
	
	
			if (state.action == 0 && targetHit)
			{		
				game.scratch = animator.transition(state.action, state.frame, 13, state.flipped);
				game.setPlayerAction(13, game.scratch);
	
		        // On level 0, the first block grab sets map trigger 4.
		        if (Game.levelIndex == 0 && !MapLayer.triggered[4])
					MapLayer.triggered[4] = true;

			}
			else if (state.action == 1 || state.action == 0)		 
			{
				game.scratch = animator.transition(state.action, state.frame, 8, state.flipped);
				game.setPlayerAction(8, game.scratch);
			}
			else if ((state.action == 2 || state.action == 3 || state.action == 7 || state.action == 4 || state.action == 5) && attackCooldown <= 0L)
			{
				game.scratch = animator.transition(state.action, state.frame, 12, state.flipped);
				game.setPlayerAction(12, game.scratch);		
				attackCooldown = 700L;
			}	
			
			actionPressed = false;
		}

	
		// In the block actions 13, 14, 15, 17 and 18, the player must keep touching a block. If
		// findTouched no longer sets targetHit, action 16 plays and then returns to standing.
		targetHit = false;
	
		if (state.action == 14 || state.action == 15 || state.action == 13 || state.action == 18 || state.action == 17)
		{
			game.blocks.findTouched();
		
			if (!targetHit)
			{
				game.scratch = animator.transition(state.action, state.frame, 16, state.flipped);
				game.setPlayerAction(16, game.scratch);
			}
		}
    }

    
    /**
     * Adds velocity.x without flipping. A flipped sprite is kept aligned by its right edge, so x
     * also moves back by the growth in frame width. For example, an old width of 20, a new width
     * of 24 and a velocity.x of -3 give x -= (4 - (-3)), a move of 7 pixels left. The size is then
     * updated to the new frame.
     */
    private void applyVelocity()
    {
		if (state.flipped)
		{
			int value = animator.sequences[state.action].frames[state.frame].width - state.position.width;
			state.position.x -= (value - state.velocity.x);
		}
		else
			state.position.x = (state.position.x + state.velocity.x);

		state.position.y = (state.position.y + state.velocity.y);
		state.position.width = animator.sequences[state.action].frames[state.frame].width;
		state.position.height = animator.sequences[state.action].frames[state.frame].height;

    }

    
    /**
     * Order matters. Timers come first, then the animation step and chaining, the death check,
     * velocity, enemies and blocks, collisions and hits. The position is changed only in
     * applyVelocity, after collisions have adjusted the velocity.
     */
    public final void update()
    {
		if (attackCooldown > 0L)
			attackCooldown = attackCooldown - (long)Game.timer.elapsed();
	
	
		updateHealthDrain();
	
	
		if (invulnerable)
		{
			invulnerableTimer = invulnerableTimer - (long)Game.timer.elapsed();
		
			if (invulnerableTimer <= 0L)
				invulnerable = false;
		
			// Health does not drain during the invulnerable period.
			drainTimer = 3000L;
		}	
	
		if (drainingEnergy)
		{
			updateEnergyDrain();
			drainTimer = 3000L;
		}
	
	
		// advance the current animation and chain into the next action when it ends
		switch (state.action)
		{
			case 0:
				state.frame = ++state.frame;
		
				if (state.frame >= animator.sequences[state.action].length)
				{
					state.action = 0;
					state.frame = 0;
				}
		
				break;
	
			// Walking loops back to frame 1, so frame 0 is only shown when the walk starts.
			case 1:
				state.frame = ++state.frame;
		
				if (state.frame >= animator.sequences[state.action].length)
				{
					state.action = 1;
					state.frame = 1;
				}
		
				break;
	
			case 2:
				state.frame = ++state.frame;
		
				if (state.frame >= animator.sequences[state.action].length)
				{
					game.scratch = animator.transition(state.action, state.frame - 1, 3, state.flipped);
					game.setPlayerAction(3, game.scratch);
				}
			
				break;
	
			case 3:
				state.frame = ++state.frame;
			
				if (state.frame >= animator.sequences[state.action].length)
				{
					game.scratch = animator.transition(state.action, state.frame - 1, 7, state.flipped);
					game.setPlayerAction(7, game.scratch);
				}
			
				break;
	
			case 4:
				state.frame = ++state.frame;

		
				if (state.frame >= animator.sequences[state.action].length)
				{
					game.scratch = animator.transition(state.action, state.frame - 1, 5, state.flipped);
					game.setPlayerAction(5, game.scratch);
				}
			
				break; 

			case 5:
				state.frame = ++state.frame;
			
				if (state.frame >= animator.sequences[state.action].length)
				{
					game.scratch = animator.transition(state.action, state.frame - 1, 7, state.flipped);
					game.setPlayerAction(7, game.scratch);
				}
		
				break;

			case 6:
				state.frame = ++state.frame;
			
				if (state.frame >= animator.sequences[state.action].length)
				{
					game.scratch = animator.transition(state.action, state.frame - 1, 0, state.flipped);
					game.setPlayerAction(0, game.scratch);
				}
			
				break;
	
			case 7:
				// Falling holds frame 0. It ends only when resolveCollisions finds a floor.
				state.frame = 0;
			
				break;
	
			case 8:
				state.frame = ++state.frame;
		
				// Sound 2 plays on frame 2 of action 8. Action 12 uses sound 3 on the same frame.
				if (state.frame == 2)
					SoundPlayer.getInstance().play((byte)2);
			
				if (state.frame >= animator.sequences[state.action].length)
				{
					game.scratch = animator.transition(state.action, state.frame - 1, 0, state.flipped);
					game.setPlayerAction(0, game.scratch);
				}
			
				break;
	
			case 9:
				state.frame = ++state.frame;
				
				if (state.frame >= animator.sequences[state.action].length)
				{
					game.scratch = animator.transition(state.action, state.frame - 1, 0, state.flipped);
					game.setPlayerAction(0, game.scratch);
				}
			
				break;
	
			case 10:
				state.frame = ++state.frame;
			
				if (state.frame >= animator.sequences[state.action].length)
				{
					game.scratch = animator.transition(state.action, state.frame - 1, 0, state.flipped);
					game.setPlayerAction(0, game.scratch);
					// Action 10 costs 20 health, taken when its animation ends.
					changeHealth(-20);
				}
			
				break;

			case 11: // dying: a life is lost when the animation ends
				state.frame = ++state.frame;
			
				if (state.frame >= animator.sequences[state.action].length)
				{
					// The last frame is kept so the final pose stays on screen while the game
					// state changes.
					state.frame = (byte)(state.frame - 1);
					remainingLives = (byte)(remainingLives - 1);
				
					if (remainingLives >= 0)
					{
						Game.gameState = 2;
					}
					else
					{
						Game.gameState = 3;
					}
				}
			
				break;
	
			case 12:
				state.frame = ++state.frame;
			
				if (state.frame == 2)
					SoundPlayer.getInstance().play((byte)3);
		
				if (state.frame >= animator.sequences[state.action].length)
				{
					game.scratch = animator.transition(state.action, state.frame - 1, 3, state.flipped);
					game.setPlayerAction(3, game.scratch);
				}
			
				break;
	
			// Action 13 holds its last frame until the player pushes in the facing direction, then
			// moves to 14. Actions 14 and 15 alternate while pushing. Without a push they settle
			// in 17 or 18, which hold frame 0 until the push resumes.
			case 13:
				state.frame = ++state.frame;
			
				if (state.frame >= animator.sequences[state.action].length)
				{
					if (state.flipped && movingLeft)
					{
						game.scratch = animator.transition(state.action, state.frame - 1, 14, state.flipped);				
						game.setPlayerAction(14, game.scratch);	
					}
					else if (!state.flipped && movingRight)
					{
						game.scratch = animator.transition(state.action, state.frame - 1, 14, state.flipped);				
						game.setPlayerAction(14, game.scratch);	
					}
					else
						state.frame = (byte)(animator.sequences[state.action].length - 1);		
				}
			
				break;
		
			case 14:
		      // On level 0, pushing a block sets map trigger 6.
		      if (Game.levelIndex == 0 && !MapLayer.triggered[6])
					MapLayer.triggered[6] = true;
			
				state.frame = ++state.frame;
			
				if (state.frame >= animator.sequences[state.action].length)
				{
					if (state.flipped && movingLeft)
					{
						game.scratch = animator.transition(state.action, state.frame - 1, 15, state.flipped);				
						game.setPlayerAction(15, game.scratch);	
					}
					else if (!state.flipped && movingRight)
					{
						game.scratch = animator.transition(state.action, state.frame - 1, 15, state.flipped);				
						game.setPlayerAction(15, game.scratch);	
					}
					else
					{
						game.scratch = animator.transition(state.action, state.frame - 1, 17, state.flipped);				
						game.setPlayerAction(17, game.scratch);	
					}			
				}
			
				break;

			case 15:
				state.frame = ++state.frame;
			
				if (state.frame >= animator.sequences[state.action].length)
				{
					if (state.flipped && movingLeft)
					{
						game.scratch = animator.transition(state.action, state.frame - 1, 14, state.flipped);				
						game.setPlayerAction(14, game.scratch);	
					}
					else if (!state.flipped && movingRight)
					{
						game.scratch = animator.transition(state.action, state.frame - 1, 14, state.flipped);				
						game.setPlayerAction(14, game.scratch);	
					}
					else
					{
						game.scratch = animator.transition(state.action, state.frame - 1, 18, state.flipped);				
						game.setPlayerAction(18, game.scratch);	
					}			
				}
			
				break;
	
			case 16:
				state.frame = ++state.frame;
			
				if (state.frame >= animator.sequences[state.action].length)
				{
					game.scratch = animator.transition(state.action, state.frame - 1, 0, state.flipped);				
					game.setPlayerAction(0, game.scratch);	
				}
			
				break;
	
			case 17:
				state.frame = 0;

				if (state.flipped && movingLeft || !state.flipped && movingRight)
				{
					game.scratch = animator.transition(state.action, 0, 15, state.flipped);				
					game.setPlayerAction(15, game.scratch);	
				}
			
				break;
	
			case 18:
				state.frame = 0;
			
				if (state.flipped && movingLeft || !state.flipped && movingRight)
				{
					game.scratch = animator.transition(state.action, 0, 14, state.flipped);				
					game.setPlayerAction(14, game.scratch);	
				}
			
				break;
	
			// Health stays full until the animation ends in standing with 2000 of invulnerability.
			case 19:
			    state.health = 100;
		  
				state.frame = ++state.frame;   
			
				if (state.frame >= animator.sequences[state.action].length)
				{
					game.scratch = animator.transition(state.action, state.frame - 1, 0, state.flipped);
					game.setPlayerAction(0, game.scratch);
					invulnerable = true;
					invulnerableTimer = 2000L;
				}
		
				break;
	
			// Places the player 48 pixels left of the spawn point and passes the column and the
			// row under the feet to Game.setStart. For example, with tileWidth 16, a point at x
			// 200 gives x 152 and column 9. The player then faces right and plays action 19.
			case 20: // move to the next spawn point
				state.frame = ++state.frame;
			
				if (state.frame >= animator.sequences[state.action].length)
				{
					state.velocity.x = 0;
					state.position.x = game.spawns.points[entryIndex].posX - 48;
					state.position.y = game.spawns.points[entryIndex].posY;
					Game.setStart((short)(state.position.x / Tiles.tileWidth), (short)((state.position.y + state.position.height) / Tiles.tileHeight));
					state.flipped = false;
					state.direction = 0;
					entryIndex = (byte)(entryIndex + 1);
			
					if (entryIndex >= game.spawns.count)
						entryIndex = 0;
			
					state.action = 19;
					state.frame = 0;
				}
		
				break;
	
			// Holds the last frame and sets game state 5.
			case 21:
		        state.frame = ++state.frame;
			
				if (state.frame >= animator.sequences[state.action].length)
				{
					state.frame--;
					Game.gameState = 5;
				}
			
				break;
	
			// Works like action 19. On levels 0 and 1 it also shows message 6 or 4 and switches to
			// game state 9 and screen phase 6.
			case 22:
				state.health = 100;
			
				state.frame = ++state.frame;
			
				if (state.frame >= animator.sequences[state.action].length)
				{
					game.scratch = animator.transition(state.action, state.frame - 1, 0, state.flipped);
					game.setPlayerAction(0, game.scratch);
					invulnerable = true;
					invulnerableTimer = 2000L;
			  
		            if (Game.levelIndex == 0 || Game.levelIndex == 1)
		            {        
						if (Game.levelIndex == 0)
							MapLayer.messageIndex = 6;
						else
							MapLayer.messageIndex = 4;
					
						Game.gameState = 9;
						GameScreen.setPhase((byte)6);
						Game.setSurfaceMode(GameScreen.board.surface, 1);
						GameScreen.sendMessage(Game.messages[MapLayer.messageIndex].getBytes());
		            }
				}
			
				break;
		}
	
	
		// At zero health, the listed ground and block actions go straight to dying (11). Rising
		// actions 2 and 4 drop into falling instead. Any other action waits until a later update
		// reaches a listed action, for example after landing.
		if (state.health <= 0)
		{
			if (state.action == 0 || state.action == 1 || state.action == 8 || state.action == 14 || state.action == 13 || state.action == 15 || state.action == 17 || state.action == 18 || state.action == 16)
			{
				game.scratch = animator.transition(state.action, state.frame, 11, state.flipped);
				game.setPlayerAction(11, game.scratch);
			}
			else if (state.action == 2 || state.action == 4)
			{
				game.scratch = animator.transition(state.action, state.frame, 7, state.flipped);
				game.setPlayerAction(7, game.scratch);
			}
		}

	
		// Builds the velocity in two steps: the animation's per-frame value, then the input part.
		loadFrameVelocity();
		adjustVelocity();
		
		// game.enemies may be null; enemy movement and player checks are then skipped.
		if (game.enemies != null)
		{
			game.enemies.move();
			game.enemies.checkPlayer();
		}	
		
		game.blocks.update();
		game.blocks.applyGravity();
		game.blocks.resolve();
		resolveCollisions();
		checkAttackHits();
		applyVelocity();
		advanceFrameIndex();
    }

  
    /**
     * Adds the input and action part to the per-frame velocity that loadFrameVelocity has just
     * loaded.
     */
    private void adjustVelocity()
    {
		switch (state.action)
		{
			case 1:	
				boolean hitWall = false;
			
				if (!invulnerable && !drainingEnergy)
				{
					// Walking stops when a live, visible enemy not in action 4 overlaps vertically
					// and is less than two tiles ahead. The 1-wide rectangles at x 0 compare only
					// vertical spans. For example, with tileWidth 16, a player center of 100 and
					// an enemy center of 120, h is -20, which is above -32, so a player facing
					// right stops.
					for (int i = game.hud.count - 1; i >= 0; i--)
					{
						if (game.hud.list[i].dead || game.hud.list[i].action == 4 || !game.hud.list[i].visible)
							continue;
	
						Rect a1 = new Rect();
						Rect b1 = new Rect();
						a1.x = 0;
						a1.y = (short)state.position.y;
						a1.width = 1;
						a1.height = (short)state.position.height;
						b1.x = 0;
						b1.y = (short)game.hud.list[i].bounds.y;
						b1.width = 1;
						b1.height = (short)game.hud.list[i].bounds.height;
					
						if (Game.intersects(a1, b1))
						{
							short x = (short)(state.position.x + (state.position.width >> 1));
							short bx = (short)(game.hud.list[i].bounds.x + (game.hud.list[i].bounds.width >> 1));
							int h = x - bx;
	
							if (h < 0 && h > (-(Tiles.tileWidth << 1)) && !state.flipped)
								hitWall = true;
							else if (h > 0 && h < (Tiles.tileWidth << 1) && state.flipped)
								hitWall = true;	
						}
					}	
				}
			
				if (!hitWall)
				{	
					if (state.direction == 0)
						state.velocity.x += 5;
					else if (state.direction == 1)
						state.velocity.x -= 5;
				}
			   
			    break;
	
			// During a jump the player can steer 8 pixels either way with input.
			case 2:
			case 3:
				if (movingLeft)
					state.velocity.x -= 8;
				else if (movingRight)
					state.velocity.x += 8;	
	
				break;
	
			// Actions 4 and 5 always move 8 in the facing direction, with or without input.
			case 4:
			case 5:
				if (state.direction == 0)
					state.velocity.x += 8;
				else if (state.direction == 1)
					state.velocity.x -= 8;
	
				break;
	
			case 7:
				if (movingLeft)
					state.velocity.x -= 8;
				else if (movingRight)
					state.velocity.x += 8;
		
				// Falling steers like a jump and adds 5 downward on each frame.
				state.velocity.y += 5;
	
				break;
	
			// After its first frame, action 10 moves 2 pixels against the facing direction.
			case 10:
				if (state.frame > 0)
				{
					if (state.flipped)
						state.velocity.x = 2;
					else if (!state.flipped)
						state.velocity.x = -2; 	
				}
	
				break;

			// Pushing a block moves 2 pixels in the facing direction.
			case 14:
			case 15:
				if (state.flipped)
					state.velocity.x = -2;
				else if (!state.flipped)
					state.velocity.x = 2;	

				break;
		}
    }

    /**
     * Rectangle a is the frame's hit box in world space. When facing left it is mirrored, so its x
     * offset is width - box.x - box.width: a width of 30 with box x 5 and box width 12 gives 13.
     * Rectangle b is the velocity. The code then reads Tiles.wallTile and Tiles.surfaceTile as the
     * tiles hit. It uses wallTile.x and surfaceTile.y as pixel positions, but multiplies
     * wallTile.y by tileHeight.
     */
    private void resolveCollisions()
    {
		Rect a = new Rect();
		Rect b = new Rect();
	
	
		if (state.direction == 1)
		{
			a.x = state.position.x + (state.position.width - animator.sequences[state.action].frames[state.frame].box.x - animator.sequences[state.action].frames[state.frame].box.width);
		}
		else
			a.x = state.position.x + animator.sequences[state.action].frames[state.frame].box.x;
	
	
		a.y = state.position.y + animator.sequences[state.action].frames[state.frame].box.y;
		a.width = animator.sequences[state.action].frames[state.frame].box.width;
		a.height = animator.sequences[state.action].frames[state.frame].box.height;
		b.x = state.velocity.x;
		b.width = state.velocity.width;
		b.y = state.velocity.y;
		b.height = state.velocity.height;
	
	
		// During action 8, the box shrinks to a 2-pixel probe at the frame's anchor. It is
		// mirrored when facing left, and b becomes a horizontal span with no vertical part.
		if (game.player.state.action == 8)
		{
			game.scratch = game.player.animator.anchor(8, game.player.state.frame);
		
			if (game.player.state.direction == 0)
			{
				a.x = game.player.state.position.x + game.scratch.posX;
				a.width = 2;
				b.x = 0;
				b.width = (animator.sequences[0].frames[0].box.width >> 1);
			}
			else
			{
				a.x = state.position.x + state.position.width - game.scratch.posX;
				a.width = 2;
				b.x = 0;
				b.width = animator.sequences[0].frames[0].box.width;
			}	
		}
	
	
		byte status;
	
	
		// A left wall stops the movement and snaps the player to the wall tile's right side. This
		// only happens while the player's top is above the bottom of the wall's row, and each
		// action has its own conditions.
		if (((status = Tiles.collide(a, b, 1)) & Tiles.WALL_LEFT) == Tiles.WALL_LEFT)
		{
			if (state.action == 8 && game.enemies != null && game.enemies.carrying)
				state.velocity.x = 0;
			
	    
	
			if (state.action == 7)
				state.velocity.x = 0;
		
	       
			
			if ((state.action == 0 || state.action == 1))
			{
				if (state.position.y < (Tiles.wallTile.y * Tiles.tileHeight) + Tiles.tileHeight)
				{
					state.velocity.x = 0;
					// For standing and walking, the frame width difference is added, so the snap
					// stays consistent with the right-edge alignment that applyVelocity uses for
					// flipped sprites.
					state.position.x = Tiles.wallTile.x + Tiles.tileWidth + animator.sequences[0].frames[0].width - animator.sequences[state.action].frames[state.frame].width;
					state.position.width = animator.sequences[state.action].frames[state.frame].width;
				}	
			}
	    
			
			else if (state.action == 4)
			{
				if (state.flipped && state.position.x >= Tiles.wallTile.x)
				{
					state.velocity.x = 0;
					state.position.x = Tiles.wallTile.x + Tiles.tileWidth;
					state.position.width = animator.sequences[state.action].frames[state.frame].width;
				}		
			}
			else if (state.action == 7 || state.action == 5)
			{
				if ((state.flipped && state.position.x >= Tiles.wallTile.x) && state.position.y < (Tiles.wallTile.y * Tiles.tileHeight) + Tiles.tileHeight)
				{
					state.velocity.x = 0;
					state.position.x = Tiles.wallTile.x + Tiles.tileWidth;
					state.position.width = animator.sequences[state.action].frames[state.frame].width;
				}		
			}
	    
	
			
			if (state.action == 3 || state.action == 2)
			{
				if (state.velocity.x < 0 && state.position.x >= Tiles.wallTile.x && state.position.y < (Tiles.wallTile.y * Tiles.tileHeight) + Tiles.tileHeight)
				{
					boolean hit = true;
					int x = state.position.x;
					int y = state.position.y;
				
					// When a floor is also hit, the player is above the wall tile and left of its
					// right edge, the wall push is skipped for this rising attack.
					if ((status & Tiles.FLOOR) == Tiles.FLOOR && y < Tiles.wallTile.y && x < Tiles.wallTile.x + Tiles.tileWidth)
						hit = false;
		    	
					if (hit)
					{
						state.velocity.x = 0;
						state.position.x = Tiles.wallTile.x + Tiles.tileWidth;
						state.position.width = animator.sequences[state.action].frames[state.frame].width;
					}
				}
			}
			else if (state.action == 10)
			{
				state.velocity.x = 0;
				state.position.x = Tiles.wallTile.x + Tiles.tileWidth;
				state.position.width = animator.sequences[state.action].frames[state.frame].width;
			}	
		}
	
	
		// A right wall snaps the player so the current frame's right edge meets wallTile.x.
		if ((status & Tiles.WALL_RIGHT) == Tiles.WALL_RIGHT)
		{
			if (state.action == 8 && game.enemies != null && game.enemies.carrying)
				state.velocity.x = 0;
			
	    
	
			if ((state.action == 0 || state.action == 1))
			{
				if (state.position.y < (Tiles.wallTile.y * Tiles.tileHeight) + Tiles.tileHeight)
				{
					state.velocity.x = 0;
					state.position.x = Tiles.wallTile.x - animator.sequences[0].frames[0].width;
					state.position.width = animator.sequences[state.action].frames[state.frame].width;
				}	
			}
	    
			
			if (state.action == 4)
			{
				if (!state.flipped && state.position.x <= Tiles.wallTile.x)
				{
					state.velocity.x = 0;
					state.position.x = Tiles.wallTile.x - animator.sequences[state.action].frames[state.frame].width;
					state.position.width = animator.sequences[state.action].frames[state.frame].width;
				}
			}
			else if (state.action == 2 || state.action == 7 || state.action == 5)
			{
				if (!state.flipped && state.position.x <= Tiles.wallTile.x)
				{
					if (state.position.y < (Tiles.wallTile.y * Tiles.tileHeight) + Tiles.tileHeight)
					{
						state.velocity.x = 0;
						state.position.x = Tiles.wallTile.x - animator.sequences[state.action].frames[state.frame].width;
						state.position.width = animator.sequences[state.action].frames[state.frame].width;
					}
				}	
			}
			else if (state.action == 3)
			{
				if (!state.flipped && state.position.x <= Tiles.wallTile.x && state.position.y < (Tiles.wallTile.y * Tiles.tileHeight) + Tiles.tileHeight)
				{
					boolean hit = true;
					int x = state.position.x;
					int y = state.position.y;
					int width = state.position.width;
				
					// Here the wall push is skipped when a floor is also hit and the player's
					// center has already reached the wall tile.
					if ((status & Tiles.FLOOR) == Tiles.FLOOR && y < Tiles.wallTile.y && (x + (width >> 1)) >= Tiles.wallTile.x)
						hit = false;	  	
		    	
					if (hit)
					{
						state.velocity.x = 0;
						state.position.x = Tiles.wallTile.x - animator.sequences[state.action].frames[state.frame].width;
						state.position.width = animator.sequences[state.action].frames[state.frame].width;
					}
				}
			}
			else if (state.action == 10)
			{
				state.velocity.x = 0;
				state.position.x = Tiles.wallTile.x - animator.sequences[state.action].frames[state.frame].width;
				state.position.width = animator.sequences[state.action].frames[state.frame].width;
			}
		}
	
	
		if ((status & Tiles.CEILING) == Tiles.CEILING)
		{
			boolean hit = true;
		
			// A ceiling hit is ignored when a wall hit in the same frame lies on the far side of
			// the ceiling tile.
			if ((status & Tiles.WALL_RIGHT) == Tiles.WALL_RIGHT)
			{
			   if (Tiles.wallTile.x < Tiles.surfaceTile.x) hit = false; 
			}
			else if ((status & Tiles.WALL_LEFT) == Tiles.WALL_LEFT)
			{
				if (Tiles.wallTile.x > Tiles.surfaceTile.x) hit = false;
			}
		
	
			if (hit)
			{
				boolean isTileUnderHead = true;		
				// The ceiling is tested again at the frame's horizontal center, with the rectangle
				// moved just under the ceiling tile. This makes sure the tile is over the head and
				// not only over an edge.
				game.scratch.posX = state.position.width >> 1;
				game.scratch.posY = 0;
		
				Rect k = new Rect();
				k.x = state.position.x;
				k.y = state.position.y;
				k.width = state.position.width;
				k.height = state.position.height;
				k.y = Tiles.surfaceTile.y + Tiles.tileHeight - 2;
		
		
				if ((Tiles.test(k, game.scratch) & Tiles.CEILING) != Tiles.CEILING)
					isTileUnderHead =  false;
			
				// A rising attack stops under the ceiling. With no direction held it drops into
				// action 3; otherwise it hangs.
				if (state.action == 2 && isTileUnderHead)
				{
					state.velocity.y = 0;
					state.position.y = Tiles.surfaceTile.y + Tiles.tileHeight;
			    	
					if (!movingLeft && !movingRight)
					{
						state.action = 3;
						state.frame = 0;
						state.position.width = animator.sequences[3].frames[0].width;
						hanging = false;
					}
					else
					{
						hanging = true;
					}	
				}
				else if (state.action == 4 && isTileUnderHead)
				{
					// Action 4 hangs only when the ceiling tile is a different tile from the wall
					// tile.
					if (Tiles.surfaceTile.x != Tiles.wallTile.x || Tiles.surfaceTile.y != Tiles.wallTile.y)
					{
						state.velocity.y = 0;
						state.position.y = Tiles.surfaceTile.y + Tiles.tileHeight;
						hanging = true;
					}
		    	
				}
			}	
		}
	
	
		// When enemies are carrying or blocks are blocked, all floor handling is skipped: neither
		// landing nor walking off an edge happens.
		boolean isInGas = false;
	
	
		if (game.enemies != null && game.enemies.carrying)
			isInGas = true;
	
		if (game.blocks != null && game.blocks.blocked)
			isInGas = true;
	
		if ((status & Tiles.FLOOR) == Tiles.FLOOR && !isInGas)
		{
			boolean checkTile = true;
	
			// Rising, attacking, dying and spawn actions skip the ground probe.
			if (state.action == 2 || state.action == 8 || state.action == 4 || state.action == 11 || state.action == 22 || state.action == 21  || state.action == 19)
				checkTile = false;	
		  
	    
	
			if (checkTile)
			{	
				// The ground probe uses the anchor's y at the frame's horizontal center. Walk
				// frame 1 facing left uses half the standing width instead, and action 3 moves the
				// probe one pixel toward the facing side.
				game.scratch = animator.anchor(state.action, state.frame);
				game.scratch.posX = state.position.width >> 1;
			
				if (state.action == 1 && state.frame == 1)
				{
					if (state.flipped)
					{
						game.scratch.posX = animator.sequences[0].frames[0].width >> 1;
					}
					else
						game.scratch.posX = game.scratch.posX + 1;			
				}
				else if (state.action == 3)
				{
					if (state.flipped)
						game.scratch.posX = game.scratch.posX - 1;
					else
						game.scratch.posX = game.scratch.posX + 1;
				}
			
	
				Rect k = new Rect();
				k.x = state.position.x;
				k.y = state.position.y;
				k.width = state.position.width;
				k.height = state.position.height;
				// The probe rectangle is placed so the frame's bottom rests on the top of the
				// surface tile.
				k.y = Tiles.surfaceTile.y - animator.sequences[state.action].frames[state.frame].height;
		    
			
				if ((Tiles.test(k, game.scratch) & Tiles.FLOOR) == Tiles.FLOOR)
					checkTile = true;
				else
				{
					// no ground under the anchor: move next to the closest free column and fall
					int positionTileX = Tiles.surfaceTile.x / Tiles.tileWidth;
					// For example, with tileWidth 16 and a surface x of 160, this is column 10.
					// Column 11 is checked before column 9.
					int positionTileY = Tiles.surfaceTile.y / Tiles.tileHeight;
		    
					for (int i = positionTileX + 1; i >= positionTileX - 1; i--)
					{
						if (i != positionTileX)
						{
							if (i >= 0 && i < Tiles.columns)
							{	
								if ((Tiles.tileFlags(Tiles.tileBits[positionTileY][i]) & Tiles.FLOOR) != Tiles.FLOOR)
								{
									if (i < positionTileX)
									{
										// The right edge of the falling frame ends up 2 pixels
										// inside the free column's right edge. When moving right
										// instead, the left edge aligns with the free column. If
										// neither neighbour is free, x is unchanged.
										state.position.x = i * Tiles.tileWidth - animator.sequences[7].frames[0].width + Tiles.tileWidth - 2;
										break;
									}
									else if (i > positionTileX)
									{
										state.position.x = i * Tiles.tileWidth;
										break;
									}	
								}
							}
						}
					}
		    
						state.position.width = animator.sequences[7].frames[0].width;	
						state.velocity.x = 0;
					
					if (state.action != 3)
					{
						state.action = 7;
						state.frame = 0;
					}		
		    
					checkTile = false;
				}  
			}
	    
	
			// Landing snaps the feet to the surface top. With no input at all the player plays the
			// landing action 6; otherwise it goes straight to standing.
			if ((state.action == 7 || state.action == 3 || state.action == 5) && checkTile)
			{
				state.velocity.y = 0;
				state.position.y = Tiles.surfaceTile.y - animator.sequences[state.action].frames[state.frame].height;
		    
				if (!jumpPressed && !actionPressed && !movingLeft && !movingRight && !attackPressed)
				{
					game.scratch = animator.transition(state.action, state.frame, 6, state.flipped);
					game.setPlayerAction(6, game.scratch);
				}
				else
				{
					game.scratch = animator.transition(state.action, state.frame, 0, state.flipped);
					game.setPlayerAction(0, game.scratch);
				}	
			}	
		}
		else if ((status & Tiles.FLOOR) != Tiles.FLOOR && !isInGas && (state.action == 0 || state.action == 1))
		{
			state.action = 7;
			state.frame = 0;
		}
	
		
		if (hanging && (state.action == 4 || state.action == 2))
		{
			state.velocity.y = 0;
		}	
    }

    /**
     * The stored per-frame velocities move the player right. They are negated when the player
     * faces left.
     */
    private void loadFrameVelocity()
    {
		state.velocity = animator.velocity(state.action, (short)state.frame);
	
		if (state.flipped)
			state.velocity.x = -state.velocity.x;
    }

    /**
     * Finds at most one enemy, the first from the end of game.hud.list, that overlaps the player,
     * can be hit and is in front of the player.
     */
    private void checkAttackHits()
    {
		byte index = -1;
	
	
		// only the striking frames of the two attacks can hit an enemy
		if ((state.action == 8 && (state.frame == 3 || state.frame == 4 || state.frame == 8)) || (state.action == 12 && state.frame == 1))
		{
			for (int i = game.hud.count - 1; i >= 0; i--)
			{
				if (Game.intersects(state.position, game.hud.list[i].bounds))
				{
					boolean collision = true;
			    
			    
					// For action 8, the enemy must also overlap vertically with the player's
					// height less one tile, measured from the top.
					if (state.action == 8)	
					{
						Rect ins = new Rect();
						Rect ennsh = new Rect();
						ins.x = 0;
						ins.y = (short)state.position.y;
						ins.width = 1;
						ins.height = (short)(state.position.height - Tiles.tileHeight);
						ennsh.x = 0;
						ennsh.y = (short)game.hud.list[i].bounds.y;
						ennsh.width = 1;
						ennsh.height = (short)game.hud.list[i].bounds.height;
						collision = Game.intersects(ins, ennsh);
					}
				
				
					if (!game.hud.list[i].dead && collision)
					{
						// Kind 0 enemies are hit unless they are in action 2 or 4. Kind 1 enemies
						// are hit only in action 1. Any other kind is never hit.
						if ((game.hud.list[i].action == 2 || game.hud.list[i].action == 4 || game.hud.list[i].kind != 0) && (game.hud.list[i].action != 1 || game.hud.list[i].kind != 1))
							continue;
				    
						short px = (short)(state.position.x + (state.position.width >> 1));
						short ex = (short)(game.hud.list[i].bounds.x + (game.hud.list[i].bounds.width >> 1));
				    
						// In front means the enemy's center is at or past the player's center on
						// the facing side.
						if (px <= ex && !state.flipped)	
						{
							index = (byte)i;
							break;
						}
						else if (px >= ex && state.flipped)	
						{
							index = (byte)i;
							break;
						}	
					}	
				}
			}
		}

	
		if (index != -1)
		{	
			byte type = game.hud.list[index].kind;
			byte level = game.hud.list[index].action;
			byte force = game.hud.list[index].frame;
			boolean direction = game.hud.list[index].flipped;	
		
			// A kind 0 enemy goes to its action 2. A kind 1 enemy goes to action 3, with
			// Enemy.nextAction set to 13 when it faces the same way as the player and 7 when it
			// faces the player.
			if (type == 0)	
			{
				game.scratch = game.hud.spriteSets[type].transition(level, force, 2, direction);
				game.setEnemyAction(2, game.scratch, 0, index);
				return;
			}
	
			if (type == 1)
			{
				game.scratch = game.hud.spriteSets[type].transition(level, force, 3, direction);
				game.setEnemyAction(3, game.scratch, 0, index);
			
				if (!state.flipped)
				{
					if (!direction)
						Enemy.nextAction = 13;
					else
						Enemy.nextAction = 7;
				}
				else if (state.flipped)
				{
					if (direction)
						Enemy.nextAction = 13;
					else
						Enemy.nextAction = 7;
				}	
			}
		}
    }

	
    /**
     * Clamps health to 0..100. For example, 10 plus -20 gives 0.
     */
    public final void changeHealth(int value)
    {
		state.health += value;
		
		if (state.health < 0)
			state.health = 0;
	
		if (state.health > 100)
			state.health = 100;
    }
    
	
    /**
     * Counts Game.timer.delta, not elapsed(). It pauses during spawn actions 19 and 20 and while
     * the game is paused. Each full 3000 costs 2 health.
     */
    private void updateHealthDrain()
    {
		 if (drainTimer > 0L && state.action != 19 && state.action != 20 && !Game.paused)
			drainTimer = drainTimer - (long)Game.timer.delta;
	
		 if (drainTimer <= 0L)
		 {
			 changeHealth(-2);
			 drainTimer = 3000L;
		 }
    }

    
    /**
     * After the first 2000, energy drops by 2 every 650 and the health drain is pushed back each
     * time. Nothing in this class sets energyDrainTimer back to 2000, so later drains start with a
     * 650 wait.
     */
    private void updateEnergyDrain()
    {
		 if (energyDrainTimer > 0L && state.action != 19 && state.action != 20 && !Game.paused)
			energyDrainTimer = energyDrainTimer - (long)Game.timer.delta;
	
		 if (energyDrainTimer <= 0L)
		 {
			 changeEnergy(-2);
			 drainTimer = 3000L;
			 energyDrainTimer = 650L;
		 }	
    }

    
    /**
     * Clamps energy to 0..100. Only a drop below zero ends draining. For example, energy 2 drains
     * to 0 and stays in drain mode, and the next step to -2 clamps to 0 and stops.
     */
    public final void changeEnergy(int value)
    {
		state.energy += value;
		
		if (state.energy < 0)
		{
			state.energy = 0;
			drainingEnergy = false;
		}
		
		if (state.energy > 100)
			state.energy = 100;
    }

    
    /**
     * Converts a pixel point into a row one above y and a column, then checks tile flags. Each
     * branch runs when dir equals that flag constant.
     */
    public final boolean testTile(int dir, int x, int y, int right, int index)
    {
		short i = (short)(y / Tiles.tileHeight - 1);
		short j = (short)(x / Tiles.tileWidth);
	
	
		 if (dir == Tiles.CEILING)
		 {
			 // The ceiling check covers as many rows as frame 0 of sequence index is tall, rounded
			 // up. It starts one more row up when y is not on a row boundary. For example, with
			 // tileHeight 16, y 160 and height 40, it checks rows 9, 8 and 7.
			 byte height = animator.sequences[index].frames[0].height;
			 short block = (short)(height / Tiles.tileHeight);
			
			 if (y % Tiles.tileHeight != 0)
				 i = (short)(i - 1);
			
			 if (height % Tiles.tileHeight != 0)
				 block = (short)(block + 1);
	    
			 for (int k = 0; k < block; k++)
			 {

				 if ((Tiles.tileFlags(Tiles.tileBits[i - k][j]) & Tiles.CEILING) == Tiles.CEILING && y - height <= ((i - k) * Tiles.tileHeight) + Tiles.tileHeight)
					 return true;
			 }		 
		 }

	
	
		 if (dir == Tiles.WALL_LEFT)
		 {
			 // The wall checks scan row i from column j toward column right/tileWidth, left or
			 // right, and return true at the first wall flag on that side.
			 short max = (short)(right / Tiles.tileWidth);	
		    
			 for (int f = j; f >= max; f--)
			 {
				 if ((Tiles.tileFlags(Tiles.tileBits[i][f]) & Tiles.WALL_LEFT) == Tiles.WALL_LEFT)
					 return true;
			 }
		 }	
	    
	
		 if (dir == Tiles.WALL_RIGHT)
		 {
			 short max = (short)(right / Tiles.tileWidth);
			    
			 for (int f = j; f <= max; f++)
			 {
				 if ((Tiles.tileFlags(Tiles.tileBits[i][f]) & Tiles.WALL_RIGHT) == Tiles.WALL_RIGHT)
					return true;
			 }
	    
		 }	
		return false;
    }

    
    /**
     * Advances only while the game is in state 0 and not paused, so the overlay stops animating
     * otherwise.
     */
    private static void advanceFrameIndex()
    {
		if (Game.gameState == 0 && !Game.paused)
		{
			frameIndex = (byte)(frameIndex + 1);
	
			if (frameIndex >= 3)
				frameIndex = 0;
		}	
    }

    /**
     * Draws the current frame at its world position less the camera.
     */
    public final void render(Graphics g)
    {
		animator.paint(g, state.flipped, state.action, state.frame, state.position.x - Game.cameraX, state.position.y - Game.cameraY);
		
		if (invulnerable || drainingEnergy)
		{
			int[] pl = new int[3];
			pl[1] = 20;
			pl[2] = 41;
		
			// pt shares pl's array. Only the first three entries of each array are used, because
			// the index is taken modulo pl.length, which is 3. For example, frameIndex 1 gives pt
			// 20, pw 21, ph 22 and offsets -10, -22.
			int[] pt = pl;
			int[] pw = new int[4];
			pw[0] = 20;
			pw[1] = 21;
			pw[2] = 23;
			int[] ph = new int[4];
			ph[0] = 19;
			ph[1] = 22;
			ph[2] = 25;		
			int[] pdx = new int[4];
			pdx[0] = -10;
			pdx[1] = -10;
			pdx[2] = -10;
			int[] pdy = new int[4];
			pdy[0] = -23;
			pdy[1] = -22;
			pdy[2] = -25;
			int x, y;

			game.scratch = animator.anchor(state.action, state.frame);
			x = state.position.x + game.scratch.posX + pdx[frameIndex % pl.length] - Game.cameraX;

			// When facing left, the anchor is mirrored from the right edge, the same way
			// resolveCollisions mirrors the hit box.
			if (state.flipped)
				x = state.position.x + state.position.width - game.scratch.posX + pdx[frameIndex % pl.length] - Game.cameraX;
		
			y = state.position.y + game.scratch.posY + pdy[frameIndex % pl.length] - Game.cameraY;

			Drawer.draw(g, sheet, x, y, pt[frameIndex % pl.length], 0, pw[frameIndex % pl.length], ph[frameIndex % pl.length], 0);
		}
    }
}
