/*
 * Loads a level's enemies from a resource pack entry and moves them each frame. Each enemy
 * animates, walks between its own x limits and hurts the player on contact. load fills list with
 * count enemies, their walk limits and their timers; update and render then go over only the first
 * count entries, so after reset they do nothing. spriteSets holds one sprite set per kind and
 * outlives load and reset; only release frees it. When a kind 1 enemy finishes falling, openExit
 * turns map cell [0][0] into the open exit.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The enemies of a level. They walk between two points and hurt the player
 * they touch, then back off. Kind 0 falls to one hit (action 2). Kind 1 is only hit while it
 * stands still (action 1): it staggers (3), is pushed back (7 or 13) and
 * loses health; at none its defeat is told, it falls and the exit opens.
 *
 * <p>Enemy entry: the count, then for each enemy its kind, x, y and the left
 * and right end of its walk, all 16-bit little-endian.</p>
 */
public final class Hud {
    private Game game;
    public Enemy[] list;
    public int count;
    public SpriteSet[] spriteSets;
    /**
     * Left and right walk limits of each enemy in map x: a walking enemy turns on reaching them,
     * and a pushed one is clamped inside them.
     */
    private short[] minX;
    private short[] maxX;
    /**
     * Frames counted per enemy for the walk and stand cycle of kind 1, cleared at each switch.
     */
    private int[] timers;
    private byte level;

    public Hud(Game game) { this.game = game; }

    /** Loads the enemies from the given entry. */
    public final void load(int id) {
        ResourcePack.selectEntry(id);
        count = ByteReader.readShort();
        // At least one slot, so list[0] exists even when count is 0; that placeholder is never
        // updated or drawn, because the loops stop at count.
        list = new Enemy[count > 0 ? count : 1];
        minX = new short[count];
        maxX = new short[count];
        timers = new int[count];
        list[0] = new Enemy();
        for(int i = 0; i < count; i++) {
            list[i] = new Enemy();
            // The kind indexes spriteSets, which has two slots, so it must be 0 or 1.
            list[i].kind = (byte) ByteReader.readShort();
            list[i].bounds.x = ByteReader.readShort();
            list[i].bounds.y = ByteReader.readShort();
            minX[i] = ByteReader.readShort();
            maxX[i] = ByteReader.readShort();
            list[i].visible = true;
            list[i].active = true;
        }
        // The array is created once and kept across levels, so a kind's sprites load only the
        // first time it appears after a release.
        if(spriteSets == null) spriteSets = new SpriteSet[2];
        for(int i = 0; i < count; i++) {
            Enemy e = list[i];
            if(spriteSets[e.kind] == null) {
                spriteSets[e.kind] = new SpriteSet();
                // Each kind uses a pair of entries: kind 0 uses 8192 and 8193, kind 1 uses 8194
                // and 8195.
                spriteSets[e.kind].load(8192 + 2 * e.kind, 8193 + 2 * e.kind);
            }
            CellInfo cell = spriteSets[e.kind].sequences[0].frames[0];
            e.bounds.width = cell.width;
            e.bounds.height = cell.height;
            // The y read from the entry is the bottom edge, and subtracting the first frame's
            // height makes bounds.y the top: y 200 with height 30 gives 170.
            e.bounds.y -= cell.height;
            // Health 25 on level index 2, 50 on 5, 75 on 7 and 100 elsewhere.
            e.health = (byte)(Game.levelIndex == 2 ? 25 : Game.levelIndex == 5 ? 50 : Game.levelIndex == 7 ? 75 : 100);
        }
        ResourcePack.reset();
    }

    public final void setLevel(byte level) { this.level = level; }

    /** Moves the enemies one frame. */
    public final void update() {
        ActorState p = game.player.state;
        for(int i = 0; i < count; i++) {
            Enemy e = list[i];
            if(e.dead) continue;
            SpriteSet set = spriteSets[e.kind];
            // This holds only on the first update of a stagger, while frame is still 0 before the
            // increment; kind 1 loses 10, so 25 on level 2 becomes 15.
            if(e.action == 3 && e.frame == 0 && e.kind == 1) e.health -= 10;
            e.frame++;
            if(e.frame >= set.sequences[e.action].length) {
                e.frame = 0;
                if(e.action == 2) {
                    e.dead = true;
                    e.visible = false;
                    e.active = false;
                    if(e.kind == 1) openExit();
                    continue;
                }
                if(e.action == 3 && e.health <= 0) {
                    // A staggered kind 1 at 0 health or less holds its last frame: each later
                    // update wraps back to this branch, which again sets the defeat state, phase,
                    // surface mode and message 12.
                    e.frame = (byte)(set.sequences[3].length - 1);
                    Game.gameState = 9;
                    GameScreen.setPhase((byte)3);
                    Game.setSurfaceMode(GameScreen.board.surface, 1);
                    GameScreen.sendMessage(Game.messages[12].getBytes());
                    continue;
                }
                // After a stagger, the next action comes from the shared Enemy.nextAction, and 13
                // turns the enemy round when it ends. Kind 1 standing (action 1) loops until its
                // timer ends it; every other action returns to walking.
                if(e.action == 3) e.action = Enemy.nextAction;
                else if(e.action == 13) { e.action = 0; e.flipped = !e.flipped; }
                else if(e.action != 1 || e.kind != 1) e.action = 0;
            }
            if(e.action == 0) {
                // Walking moves 2 px a frame, leftward when flipped, and the limits flip the
                // direction. Kind 1 stands after 30 walking frames and walks again after 20
                // standing frames.
                e.bounds.x += e.flipped ? -2 : 2;
                if(e.bounds.x <= minX[i]) e.flipped = false;
                if(e.bounds.x + e.bounds.width >= maxX[i]) e.flipped = true;
                if(e.kind == 1 && ++timers[i] >= 30) {
                    timers[i] = 0;
                    e.action = 1;
                    e.frame = 0;
                }
            } else if(e.action == 1 && e.kind == 1 && ++timers[i] >= 20) {
                timers[i] = 0;
                e.action = 0;
                e.frame = 0;
            } else if(e.action == 7 || e.action == 13) {
                // Pushed 3 px a frame away from the player's x, then clamped so the box stays
                // between minX and maxX.
                e.bounds.x += p.position.x < e.bounds.x ? 3 : -3;
                if(e.bounds.x < minX[i]) e.bounds.x = minX[i];
                if(e.bounds.x + e.bounds.width > maxX[i]) e.bounds.x = maxX[i] - e.bounds.width;
            }
            // A touch counts only while the enemy walks or stands and the player is alive, not
            // invulnerable, not draining energy, and not in action 8, 10, 11, 12 or any action
            // from 19 up. It puts the player into action 10 and the enemy into the push-back
            // action 7.
            if((e.action == 0 || e.action == 1) && p.health > 0 && !PlayerController.invulnerable && !PlayerController.drainingEnergy
                    && p.action != 8 && p.action != 10 && p.action != 11 && p.action != 12 && p.action < 19 && Game.intersects(p.position, e.bounds)) {
                game.scratch = game.player.animator.transition(p.action, p.frame, 10, p.flipped);
                game.setPlayerAction(10, game.scratch);
                e.action = 7;
                e.frame = 0;
                // Set true when the player's x is right of the enemy's.
                e.flipped = p.position.x > e.bounds.x;
            }
        }
    }

    /** Opens the level exit once the enemy with the health bar is down. */
    private void openExit() {
        // Cell [0][0] of the map layer serves as the exit. Its position becomes the 12 by 31 exit
        // rectangle, and its item id and quantity are rewritten.
        Item exit = game.mapLayer.cells[0][0];
        Game.exitOpen = true;
        game.exitRect.x = exit.posX;
        game.exitRect.y = exit.posY;
        game.exitRect.width = 12;
        game.exitRect.height = 31;
        exit.itemId = -1;
        exit.quantity = 18;
    }

    public final void render(Graphics g) {
        // Drawn from last to first, so list[0] is painted over the others; the camera offset turns
        // map positions into screen positions.
        for(int i = count - 1; i >= 0; i--) {
            Enemy e = list[i];
            if(e.visible) spriteSets[e.kind].paint(g, e.flipped, e.action, e.frame, e.bounds.x - Game.cameraX, e.bounds.y - Game.cameraY);
        }
    }

    /** Frees the enemies' images. */
    public final void release() {
        if(spriteSets == null) return;
        for(int i = 0; i < spriteSets.length; i++) {
            if(spriteSets[i] != null) {
                // Each set is unloaded, reset and dropped, so the next load builds it again.
                spriteSets[i].unload();
                spriteSets[i].reset();
                spriteSets[i] = null;
            }
        }
    }

    public final void reset() {
        // spriteSets is kept, and with count 0 the update and render loops do nothing.
        list = null;
        count = 0;
    }
}
