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
    boolean blocked;
    public static boolean collided;
    Viewport[] sprites;
    private int count = 4;
    private int offsetX = 17;
    private int offsetY = 17;
    private int spriteWidth = 20;
    private int shortHeight = 24;
    private int tallHeight = 44;
    private int[][] frameRects = new int[2][4];
    // linked tiles
    private int[][] linkedIndices;
    private int[][] linkedTargets;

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
        blocked = false;
    }

    public final void initialize() {
        // load the spriteSet
        spriteSet = new SpriteSet();
        spriteSet.loadLayout(9216, 0);
        spriteSet.loadImages(Game.resources);
        // extract the tiles clipping rectangles
        for (int i = 0; i < frameRects.length; i++) {
	        frameRects[i][0] = spriteSet.tiles[0][i + 1].x;
	        frameRects[i][1] = spriteSet.tiles[0][i + 1].y;
	        frameRects[i][2] = spriteSet.tiles[0][i + 1].width;
	        frameRects[i][3] = spriteSet.tiles[0][i + 1].height;
		}
        // create the sprites
        createSprites();
        collided = false;
    }

    public final void reset() {
        // clear the sprites
        clearSprites();
        // create new sprites
        createSprites();
        collided = false;
    }

    public final void release() {
        // release the spriteSet
        spriteSet.reset();
        // clear the sprites
        clearSprites();
    }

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
    
    public final void updateCollisions() {
        Rect r = new Rect();
        int collision = game.player.actor.motion.x;
        if (!blocked && (game.player.actor.state == 0 || game.player.actor.state == 14 || game.player.actor.state == 15 || game.player.actor.state == 13 || game.player.actor.state == 17 || game.player.actor.state == 18)) {
            if (!game.player.actor.flipped) {
	            collision = 5;
			} else {
	            collision = -5;
			}
		}
        r.x = game.player.actor.bounds.x + collision;
        r.y = game.player.actor.bounds.y + game.player.actor.motion.y;
        r.width = game.player.actor.motion.width;
        r.height = game.player.actor.motion.height;
        if (game.player.actor.state == 12 && game.player.actor.flipped) {
            int d_x = game.player.animations.parts[game.player.actor.state].frames[game.player.actor.frame].width - game.player.actor.bounds.width;
            r.x -= d_x;
		}
        for (int i = count - 1; i >= 0; i--) {
            Viewport sprite = sprites[i];
            if (sprite.needsRedraw) {
                int kind = sprite.offsetX;
                int hit = Game.intersectFlags(r, sprite.clip);
                if (game.player.actor.direction == 0 && (hit & 1) == 1) {
                    // fix the actor position
                    if ((hit & 2) != 2 && (game.player.actor.state == 3 || game.player.actor.state == 5 || game.player.actor.state == 7)) {
	                    game.player.actor.bounds.x = sprite.clip.x - game.player.actor.motion.width;
					}
                    if (!(game.player.actor.state == 8) && !(game.player.actor.state == 6)) {
	                    game.player.actor.motion.x = 0;
					}
                    if (kind == 0 || kind == 2) {
                        if (game.player.actor.state == 0) {
                            sprite.animating = true;
                            game.player.actor.bounds.x = sprite.clip.x - game.player.actor.motion.width - 2;
                            sprite.snapped = true;
						}
                        if (game.player.actor.state == 14 || game.player.actor.state == 15 || game.player.actor.state == 13 || game.player.actor.state == 17 || game.player.actor.state == 18) {
                            sprite.animating = true;
                            sprite.snapped = true;
						}
					} else if (game.player.actor.state == 8 && (game.player.actor.frame == 3 || game.player.actor.frame == 4 || game.player.actor.frame == 8) || (game.player.actor.state == 12 && game.player.actor.frame == 1)) {
                        game.offset = game.player.animations.hotspot(game.player.actor.state, game.player.actor.frame);
                        int x = r.x + game.offset.x;
                        int y = r.y + (r.height >> 1);
                        boolean collides = game.player.testTile(Config.HIT_RIGHT, x, y, sprite.clip.x, game.player.actor.state);
                        if (!(collides)) {
                            sprite.needsRedraw = false;
                            sprite.animating = false;
                            sprite.snapped = false;
                            collided = true;
						}
					}
				}
                if (game.player.actor.direction == 1 && (hit & 8) == 8) {
                    // fix the actor position
                    if ((hit & 2) != 2 && (game.player.actor.state == 3 || game.player.actor.state == 5 || game.player.actor.state == 7)) {
	                    game.player.actor.bounds.x = sprite.frame.x + sprite.frame.width;
					}
                    if (!(game.player.actor.state == 8) && !(game.player.actor.state == 6)) {
	                    game.player.actor.motion.x = 0;
					}
                    if (kind == 0 || kind == 2) {
                        if (game.player.actor.state == 0) {
                            sprite.animating = true;
                            game.player.actor.bounds.x = sprite.clip.x + sprite.clip.width + 2;
                            sprite.snapped = true;
						}
                        if (game.player.actor.state == 14 || game.player.actor.state == 15 || game.player.actor.state == 13 || game.player.actor.state == 17 || game.player.actor.state == 18) {
	                        sprite.animating = true;
	                        sprite.snapped = true;
						}
					}
					else if (game.player.actor.state == 8 && (game.player.actor.frame == 3 || game.player.actor.frame == 4 || game.player.actor.frame == 8) || (game.player.actor.state == 12 && game.player.actor.frame == 1)) {
                        game.offset = game.player.animations.hotspot(game.player.actor.state, game.player.actor.frame);
                        int x = r.x + r.width - game.offset.x;
                        int y = r.y + (r.height >> 1);
                        boolean collides = game.player.testTile(Config.HIT_LEFT, x, y, sprite.clip.x, game.player.actor.state);
                        if (!(collides)) {
	                        sprite.needsRedraw = false;
	                        sprite.animating = false;
	                        sprite.snapped = false;
	                        collided = true;
						}
					}
				}
                if ((hit & 2) != 2) {                    
                    boolean collides = false;
                    boolean hasSolidL = false;
                    boolean hasHazardL = false;
                    if ((hit & 32) == 32) {
	                    short flags;
                        if (((flags = LevelObjects.probeSurroundings(sprite.clip)) & LevelObjects.FLAG_SOLID) == LevelObjects.FLAG_SOLID && game.player.actor.bounds.x + game.player.actor.bounds.width >= LevelObjects.rightPoint.x) {
	                        collides = true;
	                        hasSolidL = true;
						} else if ((flags & LevelObjects.FLAG_HAZARD) == LevelObjects.FLAG_HAZARD && game.player.actor.bounds.x <= LevelObjects.leftPoint.x + Config.tileWidth) {
	                        collides = true;
	                        sprite.locked = true;
	                        hasHazardL = true;
						}
                        if ((flags & LevelObjects.FLAG_WALL) == LevelObjects.FLAG_WALL && game.player.actor.bounds.x >= sprite.clip.x + (sprite.clip.width >> 1)) {
                            collides = true;
						}
                        if ((flags & LevelObjects.FLAG_PLATFORM) == LevelObjects.FLAG_PLATFORM && game.player.actor.bounds.x <= sprite.clip.x + (sprite.clip.width >> 1)) {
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
                    int topY = sprite.clip.y - game.player.actor.motion.height;
                    if (game.player.actor.state == 7 && (game.player.leftPressed || game.player.rightPressed) && topY < game.player.actor.bounds.y) {
                        sprite.locked = false;
					}
                    if (sprite.locked && (game.player.actor.state == 3 || game.player.actor.state == 5 || game.player.actor.state == 7 || game.player.actor.state == 1)) {                        
                        if (hasSolidL) {
	                        // fix the actor position
	                        game.player.actor.motion.x = 0;
	                        if (game.player.actor.state != 1) {
	                            game.player.actor.motion.y = 0;
	                            game.player.actor.bounds.x = LevelObjects.rightPoint.x - game.player.actor.bounds.width;
	                            game.player.actor.bounds.y = sprite.clip.y - game.player.actor.motion.height;
	                            game.offset = game.player.animations.anchor(game.player.actor.state, game.player.actor.frame, 0, game.player.actor.flipped);
	                            game.applyOffset(0, game.offset);
							}
						} else if (hasHazardL) {
	                        // fix the actor position
	                        game.player.actor.motion.x = 0;
	                        if (game.player.actor.state != 1) {
	                            game.player.actor.motion.y = 0;
	                            game.player.actor.bounds.x = LevelObjects.leftPoint.x + Config.tileWidth;
	                            game.player.actor.bounds.y = sprite.clip.y - game.player.actor.motion.height;
	                            game.offset = game.player.animations.anchor(game.player.actor.state, game.player.actor.frame, 0, game.player.actor.flipped);
	                            game.applyOffset(0, game.offset);
							}
						} else if (game.player.actor.state != 1) {
	                        game.player.actor.bounds.y = sprite.clip.y - game.player.actor.motion.height;
	                        game.player.actor.motion.y = 0;
	                        game.offset = game.player.animations.anchor(game.player.actor.state, game.player.actor.frame, 0, game.player.actor.flipped);
	                        game.applyOffset(0, game.offset);
						}
					}
				}
                if ((hit & 2) == 2) {
                    boolean hasSolid = false;
                    boolean hasHazard = false;
                    sprite.locked = true;
                    if (game.player.actor.state == 3 || game.player.actor.state == 5 || game.player.actor.state == 7) {
                        if (game.player.testTile(Config.HIT_TOP, game.player.actor.bounds.x, sprite.clip.y, 0, 0)) {
	                        // fix the actor position
	                        game.player.actor.motion.x = 0;
	                        sprite.locked = false;
	                        if (!game.player.actor.flipped) {
		                        game.player.actor.bounds.x = sprite.clip.x - game.player.actor.bounds.width;
							} else {
		                        game.player.actor.bounds.x = sprite.clip.x + sprite.clip.width;
							}
						} else {
	                        int topY = sprite.clip.y - game.player.actor.motion.height;
	                        if (game.player.actor.state == 7 && (game.player.leftPressed || game.player.rightPressed) && topY < game.player.actor.bounds.y) {
	                            sprite.locked = false;
							}
	                        short flags;
	                        if (((flags = LevelObjects.probeSurroundings(sprite.clip)) & LevelObjects.FLAG_SOLID) == LevelObjects.FLAG_SOLID && game.player.actor.bounds.x + game.player.actor.bounds.width >= LevelObjects.rightPoint.x) {
	                            sprite.locked = true;
	                            hasSolid = true;
							} else if ((flags & LevelObjects.FLAG_HAZARD) == LevelObjects.FLAG_HAZARD && game.player.actor.bounds.x <= LevelObjects.leftPoint.x + Config.tileWidth) {
	                            sprite.locked = true;
	                            hasHazard = true;
							}
	                        if (sprite.locked) {
                                if (hasSolid) {
		                            // fix the actor position
		                            game.player.actor.motion.x = 0;
		                            if (game.player.actor.state == 1) {
                                        continue;
									}
		                            game.player.actor.motion.y = 0;
		                            game.player.actor.bounds.x = LevelObjects.rightPoint.x - game.player.actor.bounds.width;
		                            game.player.actor.bounds.y = sprite.clip.y - game.player.actor.motion.height;
		                            game.offset = game.player.animations.anchor(game.player.actor.state, game.player.actor.frame, 0, game.player.actor.flipped);
		                            game.applyOffset(0, game.offset);
								} else if (hasHazard) {
		                            // fix the actor position
		                            game.player.actor.motion.x = 0;
		                            if (game.player.actor.state == 1) {
                                        continue;
									}
		                            game.player.actor.motion.y = 0;
		                            game.player.actor.bounds.x = LevelObjects.leftPoint.x + Config.tileWidth;
		                            game.player.actor.bounds.y = sprite.clip.y - game.player.actor.motion.height;
		                            game.offset = game.player.animations.anchor(game.player.actor.state, game.player.actor.frame, 0, game.player.actor.flipped);
		                            game.applyOffset(0, game.offset);
								} else {
		                            // fix the actor position
		                            game.player.actor.bounds.y = sprite.clip.y - game.player.actor.motion.height;
		                            game.player.actor.motion.y = 0;
		                            game.offset = game.player.animations.anchor(game.player.actor.state, game.player.actor.frame, 0, game.player.actor.flipped);
		                            game.applyOffset(0, game.offset);
								}
							}
						}
					}
				}
                if (hit == 0 || hit == 16 || hit == 32) {
                    sprite.snapped = false;
                    sprite.window.x = 0;
                    sprite.animating = false;
				}
                if (sprite.snapped) {
                    if (game.player.actor.direction == 0) {
                        if (game.player.actor.state == 14 || game.player.actor.state == 15) {
	                        sprite.window.x = 2;
						} else {
	                        sprite.window.x = 0;
						}
					} else {
                        if (game.player.actor.state == 14 || game.player.actor.state == 15) {
	                        sprite.window.x = -2;
						} else {
	                        sprite.window.x = 0;
						}
					}
				}
			}
		}
        updateBlocked();
    }

    public final void advanceFrame() {
        for (int i = count - 1; i >= 0; i--) {
            Viewport sprite = sprites[i];
            if (sprite.needsRedraw) {
	            sprite.frame.x += sprite.window.x;
	            sprite.frame.y += sprite.window.y;
	            sprite.clip.x = sprite.frame.x;
	            sprite.clip.y = sprite.frame.y + 4;
			} else if (!sprite.moving) {
                sprite.offsetY += 1;
                if (sprite.offsetY >= spriteSet.parts[sprite.offsetX].frameCount) {
                    sprite.moving = true;
                    collided = false;
				} else {
                    int kind = sprite.offsetX;
                    int baseIndex = sprite.offsetY;
                    sprite.frame.x += spriteSet.parts[kind].frames[baseIndex].offsetX;
                    sprite.frame.y += spriteSet.parts[kind].frames[baseIndex].offsetY;
				}
			}
            // fix the position of the frame
            if (sprite.snapped) {
                if (game.player.actor.state == 13 && game.player.actor.frame == 1) {
                    if (!game.player.actor.flipped) {
	                    sprite.frame.x = game.player.actor.bounds.x + offsetX;
					} else {
                        int d_y = game.player.animations.parts[game.player.actor.state].frames[game.player.actor.frame].width - game.player.actor.bounds.width;
                        sprite.frame.x = game.player.actor.bounds.x - d_y - offsetY;
					}
				}
                if (game.player.actor.state == 14 || game.player.actor.state == 15) {
	                game.player.actor.motion.x = sprite.window.x;
				}
			}
            sprites[i] = sprite;
		}
    }

    private void updateBlocked() {
        blocked = false;
        for (int i = count - 1; i >= 0; i--) {
            if (sprites[i].needsRedraw && sprites[i].locked) {
	            blocked = true;
			}
		}
    }

    public final void findGroundIndex() {
        game.player.onObject = false;
        for (int i = count - 1; i >= 0; i--) {
            if (sprites[i].needsRedraw && sprites[i].animating) {
                game.player.onObject = true;
                game.player.objectIndex = (byte) i;
                break;
			}
		}
	}
    
    public final void handleMovement() {
        boolean deHero = false;
        for (int i = count - 1; i >= 0; i--) {
            Viewport sprite = sprites[i];
            if (sprite.needsRedraw) {
	            if (sprite.window.x != 0 || sprite.window.y != 0) {
	                byte hit = Config.moveAndCollide(sprite.clip, sprite.window, 2);
	                if ((hit & Config.HIT_LEFT) == Config.HIT_LEFT) {
		                // fix the position of the item
	                    sprite.window.x = 0;
	                    sprite.frame.x = Config.sideTile.x + Config.tileWidth;
					}
	                if ((hit & Config.HIT_RIGHT) == Config.HIT_RIGHT) {
	                    sprite.window.x = 0;
	                    sprite.frame.x = Config.sideTile.x - sprite.frame.width;
					}
	                if (Config.gameMode == 1) {
		                for (int block = 0; block < linkedIndices[Game.levelIndex].length; block++) {
		                    if (i == linkedIndices[Game.levelIndex][block]) {
		                        for (int t = 0; t < linkedTargets[Game.levelIndex].length; t++) {
		                            if (game.objectLayer.cells[0][linkedTargets[Game.levelIndex][t]].type == 0xF) {
		                                Rect r = new Rect();
		                                r.x = game.objectLayer.cells[0][linkedTargets[Game.levelIndex][t]].x;
		                                r.y = game.objectLayer.cells[0][linkedTargets[Game.levelIndex][t]].y;
		                                r.width = MapLayer.levelData.objectTypes[0xF].width;
		                                r.height = MapLayer.levelData.objectTypes[0xF].height;
		                                if (Game.intersects(sprite.clip, r)) {
		                                    game.objectLayer.cells[0][linkedTargets[Game.levelIndex][t]].type = 0xE;
		                                    game.objectLayer.cells[0][linkedTargets[Game.levelIndex][t]].frame = -1;
		                                    game.objectLayer.cells[0][linkedTargets[Game.levelIndex][t]].counter = 0;
		                                    game.objectLayer.cells[0][linkedTargets[Game.levelIndex][t]].changed = true;
		                                    MapLayer.clearTileBits(game.objectLayer.cells[0][linkedTargets[Game.levelIndex][t]].x / Config.tileWidth, game.objectLayer.cells[0][linkedTargets[Game.levelIndex][t]].y / Config.tileHeight, 1);
		                                    // fix the position of the item
		                                    sprite.window.x = 0;
		    	                            sprite.window.y = Config.tileHeight >> 1;
		                                    deHero = true;
		                                    sprite.needsRedraw = false;
		                                    sprite.snapped = false;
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
	                if ((hit & Config.HIT_BOTTOM) == Config.HIT_BOTTOM && !deHero) {
	                    game.offset.y = sprite.frame.height;
	                    game.offset.x = sprite.frame.width >> 1;
	                    Rect r = new Rect();
	                    r.x = sprite.frame.x;
	                    r.width = sprite.frame.width;
	                    r.height = sprite.frame.height;
	                    r.y = Config.groundTile.y - sprite.frame.height;
	                    boolean grounded = false;
	                    // check ground collision (bottom)
	                    if ((Config.testPoint(r, game.offset) & Config.HIT_BOTTOM) != Config.HIT_BOTTOM) {
	                        int tX = Config.groundTile.x / Config.tileWidth;
	                        int tY = Config.groundTile.y / Config.tileHeight;
	                        for (int x2 = tX + 1; x2 >= tX - 1; x2--) {
                                if (x2 == tX || x2 < 0 || i > Config.mapWidth * Config.tileWidth) {
                                    continue;
								}
                                if ((Config.tileFlags(Config.tileMap[tY][x2]) & Config.HIT_BOTTOM) != Config.HIT_BOTTOM) {
                                    if (x2 < tX) {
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
	                    if (grounded) {
                            sprite.window.y = 0;
                            sprite.frame.y = Config.groundTile.y - sprite.frame.height;
						}
					} else if ((hit & Config.HIT_BOTTOM) != Config.HIT_BOTTOM) {
	                    sprite.window.x = 0;
	                    sprite.window.y = Config.tileHeight >> 1;
					}
				}
			}
	        sprites[i] = sprite;
		}	
	}
    
    private static short probeSurroundings(Rect r) {
        byte collision = 0;
        rightPoint.x = 0;
        rightPoint.y = 0;
        leftPoint.x = 0;
        leftPoint.y = 0;
        bottomPoint.x = 0;
        bottomPoint.y = 0;
        topPoint.x = 0;
        topPoint.y = 0;
        int e_i = (r.y - 2) / Config.tileHeight;
        int e_t = (r.x + r.width) / Config.tileWidth;
        int sY = e_i - 3;
        int eX = e_t + 1;
        for (int i = e_i; i >= sY; i--) {
            for (int t = e_t; t <= eX; t++) {
                if (t < Config.mapWidth / Config.tileWidth && i < Config.mapHeight / Config.tileHeight && t >= 0 && i >= 0) {
                    if ((Config.tileFlags(Config.tileMap[i][t]) & Config.HIT_RIGHT) == Config.HIT_RIGHT) {
                        // set right collision point
                        int x = t * Config.tileWidth;
                        int y = i * Config.tileHeight;
                        collision |= FLAG_SOLID;
                        rightPoint.x = x;
                        rightPoint.y = y;
                        break;
					}
				}
			}
		}
        e_i = (r.y + 2) / Config.tileHeight;
        int eY = e_i + 1;
        if (r.height > (Config.tileWidth << 1)) {
	        eY = e_i + 2;
		}
        for (int i = e_i; i <= eY; i++) {
            for (int t = e_t; t <= eX; t++) {
                if (t < Config.mapWidth / Config.tileWidth && i < Config.mapHeight / Config.tileHeight && t >= 0 && i >= 0) {
                    if ((Config.tileFlags(Config.tileMap[i][t]) & Config.HIT_BOTTOM) == Config.HIT_BOTTOM) {
	                    // set bottom collision point
	                    int x = t * Config.tileWidth;
	                    int y = i * Config.tileHeight;
	                    collision |= FLAG_WALL;
	                    bottomPoint.x = x;
	                    bottomPoint.y = y;
	                    break;
					}
				}
			}
		}
        e_i = (r.y - 2) / Config.tileHeight;
        e_t = (r.x - 2) / Config.tileWidth;
        sY = e_i - 3;
        eX = e_t - 1;
        for (int i = e_i; i >= sY; i--) {
            for (int t = e_t; t >= eX; t--) {
                if (t < Config.mapWidth / Config.tileWidth && i < Config.mapHeight / Config.tileHeight && t >= 0 && i >= 0) {
                    if ((Config.tileFlags(Config.tileMap[i][t]) & Config.HIT_LEFT) == Config.HIT_LEFT) {
	                    // set left collision point
	                    int x = t * Config.tileWidth;
	                    int y = i * Config.tileHeight;
	                    collision |= FLAG_HAZARD;
	                    leftPoint.x = x;
	                    leftPoint.y = y;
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
                    if ((Config.tileFlags(Config.tileMap[i][t]) & Config.HIT_BOTTOM) == Config.HIT_BOTTOM) {
	                    // set top collision point
	                    int x = t * Config.tileWidth;
	                    int y = i * Config.tileHeight;
	                    collision |= FLAG_PLATFORM;
	                    topPoint.x = x;
	                    topPoint.y = y;
	                    break;
					}
				}
			}
		}
        return collision;
    }
    
    public final void render(Graphics g) {
        // draw the items
        for (int i = count - 1; i >= 0; i--) {
	        Viewport sprite = sprites[i];
            int kind = sprite.offsetX;
            if (sprite.needsRedraw) {
                switch (kind) {
                    case 2:
                    case 3: {
                        Drawer.drawRegion(g, spriteSet.images[0], sprite.frame.x - Game.x, sprite.frame.height + sprite.frame.y - frameRects[kind - 2][3] - Game.y, frameRects[kind - 2][0], frameRects[kind - 2][1], frameRects[kind - 2][2], frameRects[kind - 2][3], 0);
                        Drawer.drawRegion(g, spriteSet.images[0], sprite.frame.x - Game.x, sprite.frame.y - Game.y, frameRects[kind - 2][0], frameRects[kind - 2][1], frameRects[kind - 2][2], frameRects[kind - 2][3], 0);
                        break;
					}
                    case 0:
                    case 1: {
                        Drawer.drawRegion(g, spriteSet.images[0], sprite.frame.x - Game.x, sprite.frame.y - Game.y, frameRects[kind][0], frameRects[kind][1], frameRects[kind][2], frameRects[kind][3], 0);
                        break;
					}
				}
			} else if (!sprite.moving) {
		        spriteSet.paint(g, false, sprite.offsetX, sprite.offsetY, sprite.frame.x - Game.x, sprite.frame.y - Game.y);
			}
		}
	}

}
