/*
 * Runs the movable items of the current level: it builds one Viewport per item from per-level
 * tables, lets the player stand on, move or break them, moves them against the tile map and draws
 * them. initialize loads the images and builds the first item set. Each update tests the player's
 * next position against every live item, and updateBlocked feeds its result into the next update.
 * applyGravity and update write each item's window offset, and resolve adds that offset to the
 * item's frame and steps the break animations. Items share state through their Viewport fields,
 * the static collided flag and the static probe points filled by probeSurroundings.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LevelObjects {
	
	// items collision flags
    private static int FLAG_PLATFORM = 1;
    private static int FLAG_WALL = 2;
    private static int FLAG_HAZARD = 4;
    private static int FLAG_SOLID = 8;
    // items collision points
    private static Point leftPoint = new Point();
    private static Point rightPoint = new Point();
    private static Point topPoint = new Point();
    private static Point bottomPoint = new Point();
    // controller
    private Game game;
    // assets
    private SpriteSet spriteSet;
    /**
     * Set by updateBlocked when any live item is locked; while it is set, update does not extend
     * the player's reach by 5 pixels.
     */
    boolean blocked;
    /**
     * Becomes true when update breaks an item, and false once that item's break sequence ends in
     * resolve, or on initialize and reset.
     */
    public static boolean collided;
    /**
     * Items of the current level, rebuilt by createSprites; needsRedraw marks an intact item,
     * moving marks a broken item whose break sequence has ended, and offsetX is read as the item
     * kind 0 to 3.
     */
    Viewport[] sprites;
    /**
     * Number of entries in sprites; every loop runs over count, so it must match the array built
     * by createSprites, and clearSprites must run before it changes.
     */
    private int count = 4;
    /**
     * Gaps used by resolve to hold a snapped item in front of the player during action 13 frame 1:
     * offsetX when facing right, offsetY when flipped.
     */
    private int offsetX = 17;
    private int offsetY = 17;
    /**
     * In the level tables, kinds 0 and 1 always use the short height and kinds 2 and 3 the tall
     * one.
     */
    private int spriteWidth = 20;
    private int shortHeight = 24;
    private int tallHeight = 44;
    /**
     * Source rectangles {srcX, srcY, width, height}; row 0 draws kinds 0 and 2, row 1 draws kinds
     * 1 and 3.
     */
    private int[][] frameRects = new int[2][4];
    // linked tiles
    private int[][] linkedIndices;
    private int[][] linkedTargets;

    /**
     * Each table has one row per level 0 to 9, the same range createSprites handles; level 8 has
     * no linked items or cells.
     */
    public LevelObjects(Game game) {
        linkedIndices = new int[10][];
        linkedIndices[0] = new int[]{0};
        linkedIndices[1] = new int[]{0, 1};
        linkedIndices[2] = new int[]{0, 1};
        linkedIndices[3] = new int[]{0};
        linkedIndices[4] = new int[]{0, 1};
        linkedIndices[5] = new int[]{0, 1, 2, 3};
        linkedIndices[6] = new int[]{1, 2, 3, 4};
        linkedIndices[7] = new int[]{1, 2};
        linkedIndices[8] = new int[]{};
        linkedIndices[9] = new int[]{2};
        // targets
        linkedTargets = new int[][]{ { 1 }, { 2, 1 }, { 2, 3 }, { 4 }, { 3, 4 }, { 3, 4, 5, 6 }, { 7, 8, 9 }, { 4, 5 }, {}, { 10, 11 } };
        this.game = game;
    }

    /**
     * Builds the items for Game.levelIndex in two passes: the first switch sets count so the array
     * can be sized, and the second places each item with position, size and kind. The indices used
     * in each case must stay below that case's count.
     */
    private void createSprites() {
        // number of elements in the matrix
        switch (Game.levelIndex) {
            case 0: {
                                
            count = 3;
                                
            break;
                
            }
            case 1: {
                               
            count = 7;
                               
            break;
                
            }case 2: {
                                
            count = 6;
                                
            break;
                
            }case 3: {
                                
            count = 9;
                                
            break;
                
            }case 4: {
                                
            count = 13;
                                
            break;
                
            }case 5: {
                                
            count = 8;
                                
            break;
                
            }case 6: {
                                
            count = 7;
                                
            break;
                
            }case 7: {
                               
            count = 7;
                               
            break;
                
            }case 8: {
                                
            count = 2;
                                
            break;
                
            }case 9: {
                                
            count = 10;
                                
            break;
                
            }
            default: {
                // unknown level: keep the current sprites
                blocked = false;
                return;
            }
            }
        // loading values from matrix
        sprites = new Viewport[count];
        // Each entry is a new Viewport reset before it is placed, so no state carries over from
        // the previous level.
        for (int i = 0; i < count; i++) {
            sprites[i] = new Viewport();
            sprites[i].reset();
        }
        switch (Game.levelIndex) {
            case 0: {
                sprites[0].setBounds(60, 106, spriteWidth, shortHeight, 0);
                sprites[1].setBounds(150, 286, spriteWidth, tallHeight, 3);
                sprites[2].setBounds(90, 286, spriteWidth, tallHeight, 3);
                break;
            }
            case 1: {
                sprites[0].setBounds(120, 56, spriteWidth, shortHeight, 0);
                sprites[1].setBounds(230, 206, spriteWidth, shortHeight, 0);
                sprites[2].setBounds(50, 226, spriteWidth, tallHeight, 3);
                sprites[3].setBounds(290, 226, spriteWidth, tallHeight, 3);
                sprites[4].setBounds(300, 366, spriteWidth, tallHeight, 3);
                sprites[5].setBounds(300, 446, spriteWidth, tallHeight, 3);
                sprites[6].setBounds(320, 446, spriteWidth, tallHeight, 3);
                break;
            }
            case 2: {
                sprites[0].setBounds(480, 96, spriteWidth, shortHeight, 0);
                sprites[1].setBounds(180, 156, spriteWidth, shortHeight, 0);
                sprites[2].setBounds(180, 286, spriteWidth, shortHeight, 0);
                sprites[3].setBounds(270, 286, spriteWidth, shortHeight, 0);
                sprites[4].setBounds(380, 296, spriteWidth, tallHeight, 3);
                sprites[5].setBounds(460, 296, spriteWidth, tallHeight, 3);
                break;
            }
            case 3: {
                sprites[0].setBounds(140, 46, spriteWidth, shortHeight, 0);
                sprites[1].setBounds(450, 226, spriteWidth, tallHeight, 2);
                sprites[2].setBounds(530, 96, spriteWidth, shortHeight, 1);
                sprites[3].setBounds(580, 96, spriteWidth, shortHeight, 1);
                sprites[4].setBounds(530, 186, spriteWidth, shortHeight, 1);
                sprites[5].setBounds(580, 186, spriteWidth, shortHeight, 1);
                sprites[6].setBounds(60, 166, spriteWidth, tallHeight, 3);
                sprites[7].setBounds(210, 236, spriteWidth, tallHeight, 3);
                sprites[8].setBounds(300, 226, spriteWidth, tallHeight, 3);
                break;
            }
            case 4: {
                sprites[0].setBounds(40, 226, spriteWidth, shortHeight, 0);
                sprites[1].setBounds(150, 306, spriteWidth, shortHeight, 0);
                sprites[2].setBounds(420, 87, spriteWidth, shortHeight, 1);
                sprites[3].setBounds(120, 476, spriteWidth, shortHeight, 1);
                sprites[4].setBounds(350, 396, spriteWidth, shortHeight, 1);
                sprites[5].setBounds(320, 56, spriteWidth, tallHeight, 3);
                sprites[6].setBounds(120, 216, spriteWidth, tallHeight, 3);
                sprites[7].setBounds(370, 226, spriteWidth, tallHeight, 3);
                sprites[8].setBounds(80, 456, spriteWidth, tallHeight, 3);
                sprites[9].setBounds(100, 456, spriteWidth, tallHeight, 3);
                sprites[10].setBounds(140, 456, spriteWidth, tallHeight, 3);
                sprites[11].setBounds(160, 456, spriteWidth, tallHeight, 3);
                sprites[12].setBounds(40, 286, spriteWidth, tallHeight, 3);
                break;
            }
            case 5: {
                sprites[0].setBounds(50, 86, spriteWidth, shortHeight, 0);
                sprites[1].setBounds(50, 456, spriteWidth, shortHeight, 0);
                sprites[2].setBounds(100, 66, spriteWidth, shortHeight, 0);
                sprites[3].setBounds(210, 206, spriteWidth, shortHeight, 0);
                sprites[4].setBounds(40, 606, spriteWidth, shortHeight, 1);
                sprites[5].setBounds(240, 416, spriteWidth, tallHeight, 3);
                sprites[6].setBounds(360, 166, spriteWidth, tallHeight, 3);
                sprites[7].setBounds(410, 296, spriteWidth, tallHeight, 3);
                break;
            }
            case 6: {
                sprites[0].setBounds(80, 256, spriteWidth, shortHeight, 0);
                sprites[1].setBounds(160, 106, spriteWidth, shortHeight, 0);
                sprites[2].setBounds(680, 106, spriteWidth, shortHeight, 0);
                sprites[3].setBounds(150, 186, spriteWidth, shortHeight, 0);
                sprites[4].setBounds(611, 86, spriteWidth, tallHeight, 2);
                sprites[5].setBounds(150, 246, spriteWidth, tallHeight, 3);
                sprites[6].setBounds(340, 36, spriteWidth, tallHeight, 3);
                break;
            }
            case 7: {
                sprites[0].setBounds(1600, 236, spriteWidth, shortHeight, 0);
                sprites[1].setBounds(1150, 56, spriteWidth, shortHeight, 0);
                sprites[2].setBounds(1610, 36, spriteWidth, shortHeight, 0);
                sprites[3].setBounds(800, 216, spriteWidth, tallHeight, 3);
                sprites[4].setBounds(850, 216, spriteWidth, tallHeight, 3);
                sprites[5].setBounds(870, 216, spriteWidth, tallHeight, 3);
                sprites[6].setBounds(960, 56, spriteWidth, tallHeight, 3);
                break;
            }
            case 8: {
                sprites[0].setBounds(10, 226, spriteWidth, tallHeight, 3);
                sprites[1].setBounds(510, 226, spriteWidth, tallHeight, 3);
                break;
            }
            case 9: {
                sprites[0].setBounds(210, 106, spriteWidth, tallHeight, 2);
                sprites[1].setBounds(550, 176, spriteWidth, tallHeight, 2);
                sprites[2].setBounds(580, 26, spriteWidth, tallHeight, 2);
                sprites[3].setBounds(980, 116, spriteWidth, tallHeight, 2);
                sprites[4].setBounds(1521, 86, spriteWidth, tallHeight, 2);
                sprites[5].setBounds(320, 26, spriteWidth, tallHeight, 3);
                sprites[6].setBounds(650, 116, spriteWidth, tallHeight, 3);
                sprites[7].setBounds(1000, 66, spriteWidth, tallHeight, 3);
                sprites[8].setBounds(1400, 26, spriteWidth, tallHeight, 3);
                sprites[9].setBounds(1450, 86, spriteWidth, tallHeight, 3);
                break;
            }
        }
        // A fresh item set has nothing locked under the player.
        blocked = false;
    }

    /**
     * Must run before the other methods, since it creates spriteSet and the first sprites array.
     */
    public final void initialize() {
        // load the spriteSet
        spriteSet = new SpriteSet();
        spriteSet.loadLayout(9216, 0);
        spriteSet.loadImages(Game.crateImageIds);
        // extract the tiles clipping rectangles
        for (int i = 0; i < frameRects.length; i++) {
	        frameRects[i][0] = spriteSet.tiles[0][i + 1].srcX;
	        frameRects[i][1] = spriteSet.tiles[0][i + 1].srcY;
	        frameRects[i][2] = spriteSet.tiles[0][i + 1].width;
	        frameRects[i][3] = spriteSet.tiles[0][i + 1].height;
		}
        // create the sprites
        createSprites();
        collided = false;
    }

    /**
     * Clears before rebuilding, because clearSprites walks the old count, which createSprites then
     * overwrites.
     */
    public final void reset() {
        // clear the sprites
        clearSprites();
        // create new sprites
        createSprites();
        collided = false;
    }

    /**
     * Leaves sprites null, so initialize must run again before any other method.
     */
    public final void release() {
        // release the spriteSet
        spriteSet.reset();
        // clear the sprites
        clearSprites();
    }

    /**
     * Drops the references each item holds and then the array itself; it walks count entries, so
     * count must still describe the current array.
     */
    private void clearSprites() {
        // clear the array
        for (int i = 0; i < count; i++) {
            sprites[i].frame = null;
            sprites[i].window = null;
            sprites[i].clip = null;
            sprites[i] = null;
        }
        sprites = null;
    }
    
    /**
     * Tests a probe rectangle at the player's next position against each live item and adjusts the
     * player and the item from the intersection bits: bit 1 facing direction 0 or bit 8 facing
     * direction 1 for side contact, bit 32 for the standing checks and bit 2 for landing. It ends
     * with updateBlocked, whose result changes the probe on the next call.
     */
    public final void update() {
        Rect r = new Rect();
        // The probe normally leads by the player's x velocity; when nothing is locked and the
        // player is in one of the listed actions, it reaches 5 pixels ahead in the facing
        // direction instead, so a player standing still can touch an item beside it.
        int collision = game.player.state.velocity.x;
        if (!blocked && (game.player.state.action == 0 || game.player.state.action == 14 || game.player.state.action == 15 || game.player.state.action == 13 || game.player.state.action == 17 || game.player.state.action == 18)) {
            if (!game.player.state.flipped) {
	            collision = 5;
			} else {
	            collision = -5;
			}
		}
        r.x = game.player.state.position.x + collision;
        r.y = game.player.state.position.y + game.player.state.velocity.y;
        // The probe's size comes from velocity.width and velocity.height, which are also used
        // below as the player's size when it is placed beside or on top of an item.
        r.width = game.player.state.velocity.width;
        r.height = game.player.state.velocity.height;
        // When flipped in action 12, the frame is wider than the player's box and extends to the
        // left, so the probe moves left by the difference; a 40-pixel frame on a 24-pixel box
        // shifts it 16 pixels.
        if (game.player.state.action == 12 && game.player.state.flipped) {
            int d_x = game.player.animator.sequences[game.player.state.action].frames[game.player.state.frame].width - game.player.state.position.width;
            r.x -= d_x;
		}
        // Goes from the last item to the first; broken items (needsRedraw false) are skipped.
        for (int i = count - 1; i >= 0; i--) {
            Viewport sprite = sprites[i];
            if (sprite.needsRedraw) {
                int kind = sprite.offsetX;
                int hit = Game.intersectFlags(r, sprite.clip);
                if (game.player.state.direction == 0 && (hit & 1) == 1) {
                    // fix the actor position
                    if ((hit & 2) != 2 && (game.player.state.action == 3 || game.player.state.action == 5 || game.player.state.action == 7)) {
	                    // Only in actions 3, 5 and 7, and without bit 2, is the player's right
	                    // edge moved to the item's left edge.
	                    game.player.state.position.x = sprite.clip.x - game.player.state.velocity.width;
					}
                    // Horizontal motion stops on contact, except in actions 8 and 6.
                    if (!(game.player.state.action == 8) && !(game.player.state.action == 6)) {
	                    game.player.state.velocity.x = 0;
					}
                    // Kinds 0 and 2 become snapped and animating, which lets the player move them;
                    // in action 0 the player is also set 2 pixels clear of the item.
                    if (kind == 0 || kind == 2) {
                        if (game.player.state.action == 0) {
                            sprite.animating = true;
                            game.player.state.position.x = sprite.clip.x - game.player.state.velocity.width - 2;
                            sprite.snapped = true;
						}
                        if (game.player.state.action == 14 || game.player.state.action == 15 || game.player.state.action == 13 || game.player.state.action == 17 || game.player.state.action == 18) {
                            sprite.animating = true;
                            sprite.snapped = true;
						}
					} else if (game.player.state.action == 8 && (game.player.state.frame == 3 || game.player.state.frame == 4 || game.player.state.frame == 8) || (game.player.state.action == 12 && game.player.state.frame == 1)) {
                        // Kinds 1 and 3 break instead, but only on frames 3, 4 or 8 of action 8 or
                        // on frame 1 of action 12. The strike point is the anchor's x offset from
                        // the probe's left edge, at half the probe's height. The item breaks only
                        // when testTile reports no right-wall hit there, which clears needsRedraw,
                        // animating and snapped and sets collided.
                        game.scratch = game.player.animator.anchor(game.player.state.action, game.player.state.frame);
                        int x = r.x + game.scratch.posX;
                        int y = r.y + (r.height >> 1);
                        boolean collides = game.player.testTile(Config.WALL_RIGHT, x, y, sprite.clip.x, game.player.state.action);
                        if (!(collides)) {
                            sprite.needsRedraw = false;
                            sprite.animating = false;
                            sprite.snapped = false;
                            collided = true;
						}
					}
				}
                // Mirror of the case above for direction 1 and bit 8: the player's left edge goes
                // to the item's right edge, and the strike point is measured back from the probe's
                // right edge and tested with WALL_LEFT.
                if (game.player.state.direction == 1 && (hit & 8) == 8) {
                    // fix the actor position
                    if ((hit & 2) != 2 && (game.player.state.action == 3 || game.player.state.action == 5 || game.player.state.action == 7)) {
	                    game.player.state.position.x = sprite.frame.x + sprite.frame.width;
					}
                    if (!(game.player.state.action == 8) && !(game.player.state.action == 6)) {
	                    game.player.state.velocity.x = 0;
					}
                    if (kind == 0 || kind == 2) {
                        if (game.player.state.action == 0) {
                            sprite.animating = true;
                            game.player.state.position.x = sprite.clip.x + sprite.clip.width + 2;
                            sprite.snapped = true;
						}
                        if (game.player.state.action == 14 || game.player.state.action == 15 || game.player.state.action == 13 || game.player.state.action == 17 || game.player.state.action == 18) {
	                        sprite.animating = true;
	                        sprite.snapped = true;
						}
					}
					else if (game.player.state.action == 8 && (game.player.state.frame == 3 || game.player.state.frame == 4 || game.player.state.frame == 8) || (game.player.state.action == 12 && game.player.state.frame == 1)) {
                        game.scratch = game.player.animator.anchor(game.player.state.action, game.player.state.frame);
                        int x = r.x + r.width - game.scratch.posX;
                        int y = r.y + (r.height >> 1);
                        boolean collides = game.player.testTile(Config.WALL_LEFT, x, y, sprite.clip.x, game.player.state.action);
                        if (!(collides)) {
	                        sprite.needsRedraw = false;
	                        sprite.animating = false;
	                        sprite.snapped = false;
	                        collided = true;
						}
					}
				}
                // Without bit 2, bit 32 decides from the tiles around the item whether the player
                // is held on it.
                if ((hit & 2) != 2) {                    
                    boolean collides = false;
                    boolean hasSolidL = false;
                    boolean hasHazardL = false;
                    if ((hit & 32) == 32) {
	                    short flags;
                        // Locks when a right-wall tile lies near the upper right and the player's
                        // right edge has reached it, or else when a left-wall tile lies near the
                        // upper left and the player's left edge is within one tile of it; with
                        // rightPoint.posX 320, a player at x 300 with width 24 reaches 324 and
                        // locks.
                        if (((flags = LevelObjects.probeSurroundings(sprite.clip)) & LevelObjects.FLAG_SOLID) == LevelObjects.FLAG_SOLID && game.player.state.position.x + game.player.state.position.width >= LevelObjects.rightPoint.posX) {
	                        collides = true;
	                        hasSolidL = true;
						} else if ((flags & LevelObjects.FLAG_HAZARD) == LevelObjects.FLAG_HAZARD && game.player.state.position.x <= LevelObjects.leftPoint.posX + Config.tileWidth) {
	                        collides = true;
	                        sprite.locked = true;
	                        hasHazardL = true;
						}
                        // A floor tile to the lower right locks only from the item's right half,
                        // and one to the lower left only from its left half; with clip.x 100 and
                        // width 20, the split is at 110.
                        if ((flags & LevelObjects.FLAG_WALL) == LevelObjects.FLAG_WALL && game.player.state.position.x >= sprite.clip.x + (sprite.clip.width >> 1)) {
                            collides = true;
						}
                        if ((flags & LevelObjects.FLAG_PLATFORM) == LevelObjects.FLAG_PLATFORM && game.player.state.position.x <= sprite.clip.x + (sprite.clip.width >> 1)) {
                            collides = true;
						}
                        if (collides) {
	                        sprite.locked = true;
						} else {
	                        sprite.locked = false;
						}
					} else {
	                    sprite.locked = false;
					}
                    // topY is the player y that would stand it on the item; in action 7 with
                    // horizontal input, a player already lower than that is not held on top.
                    int topY = sprite.clip.y - game.player.state.velocity.height;
                    if (game.player.state.action == 7 && (game.player.movingLeft || game.player.movingRight) && topY < game.player.state.position.y) {
                        sprite.locked = false;
					}
                    // When locked in action 1, the player only loses its horizontal speed next to
                    // a wall point. In actions 3, 5 and 7, it is placed on the item's top, against
                    // the wall point when there is one, and switched to action 0 through the
                    // animator transition.
                    if (sprite.locked && (game.player.state.action == 3 || game.player.state.action == 5 || game.player.state.action == 7 || game.player.state.action == 1)) {                        
                        if (hasSolidL) {
	                        // fix the actor position
	                        game.player.state.velocity.x = 0;
	                        if (game.player.state.action != 1) {
	                            game.player.state.velocity.y = 0;
	                            game.player.state.position.x = LevelObjects.rightPoint.posX - game.player.state.position.width;
	                            game.player.state.position.y = sprite.clip.y - game.player.state.velocity.height;
	                            game.scratch = game.player.animator.transition(game.player.state.action, game.player.state.frame, 0, game.player.state.flipped);
	                            game.setPlayerAction(0, game.scratch);
							}
						} else if (hasHazardL) {
	                        // fix the actor position
	                        game.player.state.velocity.x = 0;
	                        if (game.player.state.action != 1) {
	                            game.player.state.velocity.y = 0;
	                            game.player.state.position.x = LevelObjects.leftPoint.posX + Config.tileWidth;
	                            game.player.state.position.y = sprite.clip.y - game.player.state.velocity.height;
	                            game.scratch = game.player.animator.transition(game.player.state.action, game.player.state.frame, 0, game.player.state.flipped);
	                            game.setPlayerAction(0, game.scratch);
							}
						} else if (game.player.state.action != 1) {
	                        game.player.state.position.y = sprite.clip.y - game.player.state.velocity.height;
	                        game.player.state.velocity.y = 0;
	                        game.scratch = game.player.animator.transition(game.player.state.action, game.player.state.frame, 0, game.player.state.flipped);
	                        game.setPlayerAction(0, game.scratch);
						}
					}
				}
                // Bit 2 locks the item at once; for actions other than 3, 5 and 7 the lock stays
                // and counts toward blocked.
                if ((hit & 2) == 2) {
                    boolean hasSolid = false;
                    boolean hasHazard = false;
                    sprite.locked = true;
                    if (game.player.state.action == 3 || game.player.state.action == 5 || game.player.state.action == 7) {
                        // A CEILING hit from testTile at the player's x and the item's top cancels
                        // the landing and drops the lock; the player is set to the item's left
                        // when not flipped and to its right when flipped.
                        if (game.player.testTile(Config.CEILING, game.player.state.position.x, sprite.clip.y, 0, 0)) {
	                        // fix the actor position
	                        game.player.state.velocity.x = 0;
	                        sprite.locked = false;
	                        if (!game.player.state.flipped) {
		                        game.player.state.position.x = sprite.clip.x - game.player.state.position.width;
							} else {
		                        game.player.state.position.x = sprite.clip.x + sprite.clip.width;
							}
						} else {
	                        // The lock from bit 2 stays unless the action-7 rule clears it;
	                        // probing then only adds the wall cases, which decide where the player
	                        // lands.
	                        int topY = sprite.clip.y - game.player.state.velocity.height;
	                        if (game.player.state.action == 7 && (game.player.movingLeft || game.player.movingRight) && topY < game.player.state.position.y) {
	                            sprite.locked = false;
							}
	                        short flags;
	                        if (((flags = LevelObjects.probeSurroundings(sprite.clip)) & LevelObjects.FLAG_SOLID) == LevelObjects.FLAG_SOLID && game.player.state.position.x + game.player.state.position.width >= LevelObjects.rightPoint.posX) {
	                            sprite.locked = true;
	                            hasSolid = true;
							} else if ((flags & LevelObjects.FLAG_HAZARD) == LevelObjects.FLAG_HAZARD && game.player.state.position.x <= LevelObjects.leftPoint.posX + Config.tileWidth) {
	                            sprite.locked = true;
	                            hasHazard = true;
							}
	                        if (sprite.locked) {
                                if (hasSolid) {
		                            // fix the actor position
		                            game.player.state.velocity.x = 0;
		                            if (game.player.state.action == 1) {
                                        continue;
									}
		                            game.player.state.velocity.y = 0;
		                            game.player.state.position.x = LevelObjects.rightPoint.posX - game.player.state.position.width;
		                            game.player.state.position.y = sprite.clip.y - game.player.state.velocity.height;
		                            game.scratch = game.player.animator.transition(game.player.state.action, game.player.state.frame, 0, game.player.state.flipped);
		                            game.setPlayerAction(0, game.scratch);
								} else if (hasHazard) {
		                            // fix the actor position
		                            game.player.state.velocity.x = 0;
		                            if (game.player.state.action == 1) {
                                        continue;
									}
		                            game.player.state.velocity.y = 0;
		                            game.player.state.position.x = LevelObjects.leftPoint.posX + Config.tileWidth;
		                            game.player.state.position.y = sprite.clip.y - game.player.state.velocity.height;
		                            game.scratch = game.player.animator.transition(game.player.state.action, game.player.state.frame, 0, game.player.state.flipped);
		                            game.setPlayerAction(0, game.scratch);
								} else {
		                            // fix the actor position
		                            game.player.state.position.y = sprite.clip.y - game.player.state.velocity.height;
		                            game.player.state.velocity.y = 0;
		                            game.scratch = game.player.animator.transition(game.player.state.action, game.player.state.frame, 0, game.player.state.flipped);
		                            game.setPlayerAction(0, game.scratch);
								}
							}
						}
					}
				}
                // Hit values 0, 16 and 32 release the item, which stops following the player and
                // loses its push offset.
                if (hit == 0 || hit == 16 || hit == 32) {
                    sprite.snapped = false;
                    sprite.window.x = 0;
                    sprite.animating = false;
				}
                // window.x becomes 2 when direction is 0 and -2 otherwise, only during actions 14
                // and 15; resolve adds this offset to the item's frame.
                if (sprite.snapped) {
                    if (game.player.state.direction == 0) {
                        if (game.player.state.action == 14 || game.player.state.action == 15) {
	                        sprite.window.x = 2;
						} else {
	                        sprite.window.x = 0;
						}
					} else {
                        if (game.player.state.action == 14 || game.player.state.action == 15) {
	                        sprite.window.x = -2;
						} else {
	                        sprite.window.x = 0;
						}
					}
				}
			}
		}
        // Recomputed after all items, so the next update sees whether any live item is locked.
        updateBlocked();
    }

    /**
     * Adds each live item's window offset to its frame and keeps clip 4 pixels below the frame's
     * top. A broken item advances one break frame per call, shifting its frame by that frame's
     * flags and extra values, until moving is set. A snapped item is then held in front of the
     * player in action 13 frame 1, and in actions 14 and 15 the player takes the item's push as
     * its x velocity, so both move together.
     */
    public final void resolve() {
        for (int i = count - 1; i >= 0; i--) {
            Viewport sprite = sprites[i];
            if (sprite.needsRedraw) {
	            sprite.frame.x += sprite.window.x;
	            sprite.frame.y += sprite.window.y;
	            sprite.clip.x = sprite.frame.x;
	            sprite.clip.y = sprite.frame.y + 4;
			} else if (!sprite.moving) {
                // offsetY is the break frame within sequence offsetX; reaching the sequence length
                // ends the animation and clears collided.
                sprite.offsetY += 1;
                if (sprite.offsetY >= spriteSet.sequences[sprite.offsetX].length) {
                    sprite.moving = true;
                    collided = false;
				} else {
                    int kind = sprite.offsetX;
                    int baseIndex = sprite.offsetY;
                    sprite.frame.x += spriteSet.sequences[kind].frames[baseIndex].flags;
                    sprite.frame.y += spriteSet.sequences[kind].frames[baseIndex].extra;
				}
			}
            // fix the position of the frame
            if (sprite.snapped) {
                if (game.player.state.action == 13 && game.player.state.frame == 1) {
                    if (!game.player.state.flipped) {
	                    sprite.frame.x = game.player.state.position.x + offsetX;
					} else {
                        // When flipped, the player's frame extends left past its box, so the item
                        // goes that much further left plus the 17-pixel gap; a 40-pixel frame on a
                        // 24-pixel box at x 200 puts the item at 200 - 16 - 17 = 167.
                        int d_y = game.player.animator.sequences[game.player.state.action].frames[game.player.state.frame].width - game.player.state.position.width;
                        sprite.frame.x = game.player.state.position.x - d_y - offsetY;
					}
				}
                if (game.player.state.action == 14 || game.player.state.action == 15) {
	                game.player.state.velocity.x = sprite.window.x;
				}
			}
            sprites[i] = sprite;
		}
    }

    /**
     * Starts false, so an item set with no live, locked item leaves blocked false.
     */
    private void updateBlocked() {
        blocked = false;
        for (int i = count - 1; i >= 0; i--) {
            if (sprites[i].needsRedraw && sprites[i].locked) {
	            blocked = true;
			}
		}
    }

    /**
     * Reports the highest-index live item that update marked animating, or leaves targetHit false
     * when there is none; the byte cast holds every index, since a level has at most 13 items.
     */
    public final void findTouched() {
        game.player.targetHit = false;
        for (int i = count - 1; i >= 0; i--) {
            if (sprites[i].needsRedraw && sprites[i].animating) {
                game.player.targetHit = true;
                game.player.targetIndex = (byte) i;
                break;
			}
		}
	}
    
    /**
     * Moves only live items with a nonzero window offset, correcting that offset against the tile
     * map: a side wall stops the push, a missing floor starts a fall of half a tile per call, and
     * a floor ends the fall on the surface. An item listed for the level may also open a linked
     * map cell it overlaps.
     */
    public final void applyGravity() {
        for (int i = count - 1; i >= 0; i--) {
            Viewport sprite = sprites[i];
            boolean deHero = false;
            if (sprite.needsRedraw) {
	            if (sprite.window.x != 0 || sprite.window.y != 0) {
	                // The branches below place the item against Config.wallTile and
	                // Config.surfaceTile right after this call.
	                byte hit = Config.collide(sprite.clip, sprite.window, 2);
	                if ((hit & Config.WALL_LEFT) == Config.WALL_LEFT) {
		                // fix the position of the item
	                    sprite.window.x = 0;
	                    // A left wall puts the item's left edge on the wall tile's right edge, and
	                    // a right wall puts its right edge on the wall tile's left edge.
	                    sprite.frame.x = Config.wallTile.x + Config.tileWidth;
					}
	                if ((hit & Config.WALL_RIGHT) == Config.WALL_RIGHT) {
	                    sprite.window.x = 0;
	                    sprite.frame.x = Config.wallTile.x - sprite.frame.width;
					}
	                // Linked cells are checked only when Config.onPlate is 1 and item i appears in
	                // this level's linkedIndices.
	                if (Config.onPlate == 1) {
		                for (int block = 0; block < linkedIndices[Game.levelIndex].length; block++) {
		                    if (i == linkedIndices[Game.levelIndex][block]) {
		                        for (int t = 0; t < linkedTargets[Game.levelIndex].length; t++) {
		                            // A cell with quantity 0xF is tested using the size stored for
		                            // entry 0xF of levelData. On overlap, the cell is set to 0xE
		                            // and collected and its tile bits are cleared, while the item
		                            // stops being live, gets a half-tile fall and has its x
		                            // aligned to Config.blockTile.
		                            if (game.mapLayer.cells[0][linkedTargets[Game.levelIndex][t]].quantity == 0xF) {
		                                Rect r = new Rect();
		                                r.x = game.mapLayer.cells[0][linkedTargets[Game.levelIndex][t]].posX;
		                                r.y = game.mapLayer.cells[0][linkedTargets[Game.levelIndex][t]].posY;
		                                r.width = MapLayer.levelData.levels[0xF].rows;
		                                r.height = MapLayer.levelData.levels[0xF].tier;
		                                if (Game.intersects(sprite.clip, r)) {
		                                    game.mapLayer.cells[0][linkedTargets[Game.levelIndex][t]].quantity = 0xE;
		                                    game.mapLayer.cells[0][linkedTargets[Game.levelIndex][t]].itemId = -1;
		                                    game.mapLayer.cells[0][linkedTargets[Game.levelIndex][t]].ttl = 0;
		                                    game.mapLayer.cells[0][linkedTargets[Game.levelIndex][t]].collected = true;
		                                    MapLayer.clearTileBits(game.mapLayer.cells[0][linkedTargets[Game.levelIndex][t]].posX / Config.tileWidth, game.mapLayer.cells[0][linkedTargets[Game.levelIndex][t]].posY / Config.tileHeight, 1);
		                                    // fix the position of the item
		                                    sprite.window.x = 0;
		    	                            sprite.window.y = Config.tileHeight >> 1;
		                                    // deHero keeps the floor check below from settling
		                                    // this item in the same call.
		                                    deHero = true;
		                                    sprite.needsRedraw = false;
		                                    sprite.snapped = false;
		                                    // An item whose right edge passes blockTile.x starts
		                                    // at blockTile.x; otherwise it sits 2 pixels inside
		                                    // the tile's right edge, so blockTile.x 160, tileWidth
		                                    // 16 and width 20 give 154.
		                                    if (sprite.frame.x + sprite.frame.width > Config.blockTile.x) {
	                                            sprite.frame.x = Config.blockTile.x;
		                                    } else {
	                                            sprite.frame.x = Config.blockTile.x + Config.tileWidth - sprite.frame.width - 2;
		                                    }
										}
									}
								}
							}
						}
					}
	                // On a floor hit the item is tried at rest on Config.surfaceTile, with
	                // game.scratch set to its bottom centre as the test point.
	                if ((hit & Config.FLOOR) == Config.FLOOR && !deHero) {
	                    game.scratch.posY = sprite.frame.height;
	                    game.scratch.posX = sprite.frame.width >> 1;
	                    Rect r = new Rect();
	                    r.x = sprite.frame.x;
	                    r.width = sprite.frame.width;
	                    r.height = sprite.frame.height;
	                    r.y = Config.surfaceTile.y - sprite.frame.height;
	                    boolean grounded = false;
	                    // check ground collision (bottom)
	                    if ((Config.test(r, game.scratch) & Config.FLOOR) != Config.FLOOR) {
	                        int tX = Config.surfaceTile.x / Config.tileWidth;
	                        int tY = Config.surfaceTile.y / Config.tileHeight;
	                        for (int x2 = tX + 1; x2 >= tX - 1; x2--) {
                                if (x2 == tX || x2 < 0 || x2 >= Config.columns) {
                                    continue;
								}
                                if ((Config.tileFlags(Config.tileBits[tY][x2]) & Config.FLOOR) != Config.FLOOR) {
                                    if (x2 < tX) {
	                                    // For tileWidth 16, width 20 and column 5, x = 80 - 20 +
	                                    // 16 - 2 = 74, so the item's right edge reaches 94, inside
	                                    // the column.
	                                    sprite.frame.x = x2 * Config.tileWidth - sprite.frame.width + Config.tileWidth - 2;
	                                    break;
									} else if (x2 > tX) {
	                                    sprite.frame.x = x2 * Config.tileWidth + 2;
	                                    break;
									}
								}
							}
	                        sprite.window.x = 0;
	                        sprite.window.y = Config.tileHeight >> 1;
	                        continue;
						}
	                    grounded = true;
	                    // The fall ends, and the item's bottom is aligned with the surface.
	                    if (grounded) {
                            sprite.window.y = 0;
                            sprite.frame.y = Config.surfaceTile.y - sprite.frame.height;
						}
					} else if ((hit & Config.FLOOR) != Config.FLOOR) {
	                    // With no floor hit, the item loses any push and falls half a tile per
	                    // call.
	                    sprite.window.x = 0;
	                    sprite.window.y = Config.tileHeight >> 1;
					}
				}
			}
	        sprites[i] = sprite;
		}	
	}
    
    /**
     * Scans four tile windows around a clip and returns one flag per side found, storing the
     * matching tile's origin in the static points. The right scans start at the column of the
     * right edge and include the next column, and the left scans start 2 pixels left of the left
     * edge and include one column further left. Upper scans walk up from the row 2 pixels above
     * the top through 3 more rows, while lower scans walk down from the row 2 pixels below the top
     * through 1 more, or 2 for tall clips.
     */
    private static short probeSurroundings(Rect r) {
        byte collision = 0;
        rightPoint.posX = 0;
        rightPoint.posY = 0;
        leftPoint.posX = 0;
        leftPoint.posY = 0;
        bottomPoint.posX = 0;
        bottomPoint.posY = 0;
        topPoint.posX = 0;
        topPoint.posY = 0;
        // With 16-pixel tiles and a clip at x 100, y 50, width 20, e_i is 3 and e_t is 7, so rows
        // 3 down to 0 and columns 7 and 8 are scanned.
        int e_i = (r.y - 2) / Config.tileHeight;
        int e_t = (r.x + r.width) / Config.tileWidth;
        int sY = e_i - 3;
        int eX = e_t + 1;
        // break leaves only the column loop, so a match in a higher row overwrites the point,
        // which ends at the topmost matching row's first matching column.
        for (int i = e_i; i >= sY; i--) {
            for (int t = e_t; t <= eX; t++) {
                // Cells outside the map are skipped, which also covers negative indices from items
                // near the top or left edge.
                if (t < Config.mapWidth / Config.tileWidth && i < Config.mapHeight / Config.tileHeight && t >= 0 && i >= 0) {
                    if ((Config.tileFlags(Config.tileBits[i][t]) & Config.WALL_RIGHT) == Config.WALL_RIGHT) {
                        // set right collision point
                        int x = t * Config.tileWidth;
                        int y = i * Config.tileHeight;
                        collision |= FLAG_SOLID;
                        rightPoint.posX = x;
                        rightPoint.posY = y;
                        break;
					}
				}
			}
		}
        e_i = (r.y + 2) / Config.tileHeight;
        int eY = e_i + 1;
        // A clip taller than two tile widths scans one more row down.
        if (r.height > (Config.tileWidth << 1)) {
	        eY = e_i + 2;
		}
        // Rows go down here, so the lowest matching row wins.
        for (int i = e_i; i <= eY; i++) {
            for (int t = e_t; t <= eX; t++) {
                if (t < Config.mapWidth / Config.tileWidth && i < Config.mapHeight / Config.tileHeight && t >= 0 && i >= 0) {
                    if ((Config.tileFlags(Config.tileBits[i][t]) & Config.FLOOR) == Config.FLOOR) {
	                    // set bottom collision point
	                    int x = t * Config.tileWidth;
	                    int y = i * Config.tileHeight;
	                    collision |= FLAG_WALL;
	                    bottomPoint.posX = x;
	                    bottomPoint.posY = y;
	                    break;
					}
				}
			}
		}
        e_i = (r.y - 2) / Config.tileHeight;
        // The left side starts 2 pixels left of the clip and scans that column and the one before
        // it.
        e_t = (r.x - 2) / Config.tileWidth;
        sY = e_i - 3;
        eX = e_t - 1;
        for (int i = e_i; i >= sY; i--) {
            for (int t = e_t; t >= eX; t--) {
                if (t < Config.mapWidth / Config.tileWidth && i < Config.mapHeight / Config.tileHeight && t >= 0 && i >= 0) {
                    if ((Config.tileFlags(Config.tileBits[i][t]) & Config.WALL_LEFT) == Config.WALL_LEFT) {
	                    // set left collision point
	                    int x = t * Config.tileWidth;
	                    int y = i * Config.tileHeight;
	                    collision |= FLAG_HAZARD;
	                    leftPoint.posX = x;
	                    leftPoint.posY = y;
	                    break;
					}
				}
			}
		}
        e_i = (r.y + 2) / Config.tileHeight;
        eY = e_i + 1;
        if (r.height > (Config.tileWidth << 1)) {
	        eY = e_i + 2;
		}
        for (int i = e_i; i <= eY; i++) {
            for (int t = e_t; t >= eX; t--) {
                if (t < Config.mapWidth / Config.tileWidth && i < Config.mapHeight / Config.tileHeight && t >= 0 && i >= 0) {
                    if ((Config.tileFlags(Config.tileBits[i][t]) & Config.FLOOR) == Config.FLOOR) {
	                    // set top collision point
	                    int x = t * Config.tileWidth;
	                    int y = i * Config.tileHeight;
	                    collision |= FLAG_PLATFORM;
	                    topPoint.posX = x;
	                    topPoint.posY = y;
	                    break;
					}
				}
			}
		}
        // Several bits can be set at once, and update tests SOLID before HAZARD.
        return collision;
    }
    
    /**
     * Live items are drawn from frameRects and broken items by their current break frame, and
     * items whose break sequence has ended are not drawn; every position is shifted by the camera.
     */
    public final void render(Graphics g) {
        // draw the items
        for (int i = count - 1; i >= 0; i--) {
	        Viewport sprite = sprites[i];
            int kind = sprite.offsetX;
            if (sprite.needsRedraw) {
                switch (kind) {
                    case 2:
                    case 3: {
                        // Tall kinds draw the same tile twice, one copy aligned to the frame's
                        // bottom and one to its top; with a frame height of 44 and a 24-pixel
                        // tile, the lower copy starts 20 pixels down, so the two copies overlap by
                        // 4.
                        Drawer.draw(g, spriteSet.images[0], sprite.frame.x - Game.cameraX, sprite.frame.height + sprite.frame.y - frameRects[kind - 2][3] - Game.cameraY, frameRects[kind - 2][0], frameRects[kind - 2][1], frameRects[kind - 2][2], frameRects[kind - 2][3], 0);
                        Drawer.draw(g, spriteSet.images[0], sprite.frame.x - Game.cameraX, sprite.frame.y - Game.cameraY, frameRects[kind - 2][0], frameRects[kind - 2][1], frameRects[kind - 2][2], frameRects[kind - 2][3], 0);
                        break;
					}
                    case 0:
                    case 1: {
                        Drawer.draw(g, spriteSet.images[0], sprite.frame.x - Game.cameraX, sprite.frame.y - Game.cameraY, frameRects[kind][0], frameRects[kind][1], frameRects[kind][2], frameRects[kind][3], 0);
                        break;
					}
				}
			} else if (!sprite.moving) {
		        spriteSet.paint(g, false, sprite.offsetX, sprite.offsetY, sprite.frame.x - Game.cameraX, sprite.frame.y - Game.cameraY);
			}
		}
	}

}
