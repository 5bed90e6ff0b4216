/*
 * Runs the interactive spots of the current level and the keys the player has collected. start
 * builds a text board in a strip above the footer, chooses slot data from Game.levelIndex and
 * loads one image per slot; tryActivate then tests a probe beside the hero against each slot image
 * and, on a hit, sets Game.gameState to 6 and shows a message from Game.messages. storeKey,
 * releaseSlot and advanceSlot move slots between states 2, 1 and 0 as keys arrive. The board,
 * layer and brush are static, so every instance shares them, and stop releases images before the
 * board.
 */
package unnamed;

// ===================== Level / Event Manager =====================
public final class LevelController {
	Game game;
	
	FrameData[] slots;
	/**
	 * One image per slot, matched to slots by index and used as each slot's hit box.
	 */
	ImageBuffer[] frames;
	ImageBuffer frame;
	byte count;
	byte margin;
	
	private byte level;
	
	/**
	 * Index into Game.messages of the message tryActivate showed last.
	 */
	public short messageIndex;
	
	Rect box;
	public static byte activeSlot;
	
	public static Board renderer;
	private static BoardLayer textLabel;
	private static BoardRenderer brush;
	
	/**
	 * Holds count + 2 collected keys; -1 marks a free entry.
	 */
	private short[] slotKeys;
	
	int[][] timings;

	/**
	 * keys and values are parallel rows per level index: matchesKey finds a key's position in its
	 * row and publishes the value at the same position, so level 5 with key 9 gives 7.
	 */
	private int[][] keys;
	private int[][] values;
	
	public LevelController(Game game) {
		this.box = new Rect();
		this.margin = (byte)3;
		this.level = 3;
		
		this.timings = new int[][] {
				{ 5, 0, 3, 8 },
				{ 0, 0, 5, 8 }
			};
		this.keys = new int[][] {
			new int[] { 2 },
			new int[] { 6 },
			new int[] { 4 },
			new int[] { 5 },
			new int[] { 5, 6 },
			new int[] { 10, 9, 15 },
			new int[] { 10, 11 },
			new int[] { 6, 7, 11, 12 },
			new int[] { 3 },
			new int[] { 12, 18, 19 }
		};
		this.values = new int[][] {
			new int[] { 5 },
			new int[] { 3 },
			new int[] { 3 },
			new int[] { 3 },
			new int[] { 3, 7 },
			new int[] { 3, 7, 8 },
			new int[] { 3, 7 },
			new int[] { 3, 7, 8, 9 },
			new int[] { 3 },
			new int[] { 3, 4, 5 }
		};
		
		this.hitBox = new Rect();
		this.probeBox = new Rect();
		
		this.game = game;
	}
	
	private void setup() {
		activeSlot = 0;
		box.x = 0;
		box.width = Game.screenWidth - box.x;
		// With level 3 the strip is Game.measure(3) - 1 high, and its bottom sits margin (3)
		// pixels above the footer.
		box.height = Game.measure(level) - 1;
		box.y = Game.screenHeight - box.height - Game.footerHeight - margin;
		
		renderer = new Board(box);
		textLabel = new BoardLayer();
		brush = new BoardRenderer();
		Game.setLayerArea(renderer.surface, box);
		
		// Only level indices 0 to 9 set slots and count.
		switch (Game.levelIndex) {
			case 0:
				count = 1;
				slots = new FrameData[count];
				slots[0] = new FrameData();
				slots[0].set(0x27, 0xb1, 2, 4, 3, 2, (byte) 6, (byte) 1);
				break;
			case 1:
				count = 1;
				slots = new FrameData[count];
				slots[0] = new FrameData();
				slots[0].set(0x41, 0x8b, 0, 2, 1, 6, (byte) 4, (byte) 1);
				break;
			case 2:
				count = 1;
				slots = new FrameData[count];
				slots[0] = new FrameData();
				slots[0].set(0xb5, 0xd2, 0, 2, 1, 4, (byte) 8, (byte) 1);
				break;
			case 3:
				count = 1;
				slots = new FrameData[count];
				slots[0] = new FrameData();
				slots[0].set(0x31, 0xf7, 0, 2, 1, 5, (byte) 6, (byte) 1);
				break;
			case 4:
				count = 2;
				slots = new FrameData[count];
				slots[0] = new FrameData();
				slots[0].set(0x4b, 0x243, 0, 2, 1, 5, (byte) 4, (byte) 1);
				slots[1] = new FrameData();
				slots[1].set(0x22, 0x7f, 4, 6, 5, 6, (byte) 2, (byte) 2);
				break;
			case 5:
				count = 2;
				slots = new FrameData[count];
				slots[0] = new FrameData();
				slots[0].set(0x61, 0x218, 0, 2, 1, 0xa, (byte) 0, (byte) 1);
				slots[1] = new FrameData();
				slots[1].set(0x10f, 0x1eb, 4, 6, 5, 9, (byte) 8, (byte) 2);
				break;
			case 6:
				count = 2;
				slots = new FrameData[count];
				slots[0] = new FrameData();
				slots[0].set(0x4f, 0x13d, 0, 2, 1, 0xa, (byte) 6, (byte) 1);
				slots[1] = new FrameData();
				slots[1].set(0x205, 0x26, 4, 6, 5, 0xb, (byte) 7, (byte) 2);
				break;
			case 7:
				count = 2;
				slots = new FrameData[count];
				slots[0] = new FrameData();
				slots[0].set(0x17, 0x56, 0, 2, 1, 6, (byte) 3, (byte) 1);
				slots[1] = new FrameData();
				slots[1].set(0x4e4, 0x97, 4, 6, 5, 7, (byte) 1, (byte) 2);
				break;
			case 8:
				count = 1;
				slots = new FrameData[count];
				slots[0] = new FrameData();
				slots[0].set(0x317, 0xee, 0, 2, 1, 3, (byte) 7, (byte) 1);
				break;
			case 9:
				count = 1;
				slots = new FrameData[count];
				slots[0] = new FrameData();
				slots[0].set(0x33b, 0x92, 0, 2, 1, 0xc, (byte) 0, (byte) 1);
		}
		
		// Every entry starts as -1 so storeKey and the matching loops treat it as empty.
		slotKeys = new short[count + 2];
		
		for (byte i = 0; i < slotKeys.length; i++) {
			slotKeys[i] = -1;
		}
	}
	
	private void release() {
		if (slots != null) {
			for (int i = 0; i < count; i++) {
				slots[i] = null;
			}
			slots = null;
		}
		
		slotKeys = null;
		
		if (renderer != null) {
			renderer.release();
			renderer = null;
		}
		
		if (textLabel != null) {
			textLabel = null;
		}
		
		if (brush != null) {
			brush = null;
		}
	}
	
	public final void start() {
		setup();
		
		frame = new ImageBuffer();
		frame.load(5122);
		frames = new ImageBuffer[count];
		
		for (int i = 0; i < count; i++) {
			frames[i] = new ImageBuffer();
			// The slot's flagsA selects the image through LevelTable.characterImageIds.
			frames[i].load(LevelTable.characterImageIds[this.slots[i].flagsA]);
		}
		
		// After setup the board is narrowed to start at x = 2 and end 4 pixels short of the right
		// edge.
		box.x = 2;
		box.width = Game.screenWidth - box.x - 4;
		Game.setLayerArea(renderer.surface, box);
	}
	
	/**
	 * Rebuilds slots and board but keeps the loaded images, so the level and its slot count must
	 * match the earlier start.
	 */
	public final void reset() {
		release();
		setup();
		
		box.x = 2;
		box.width = Game.screenWidth - box.x - 4;
		Game.setLayerArea(renderer.surface, box);
	}
	
	public final void stop() {
		if (frames != null) {
			for (int i = 0; i < frames.length; i++) {
				frames[i].release();
			}
			frames = null;
		}
		
		if (frame != null) {
			frame.release();
			frame = null;
		}
		
		release();
	}
	
	/**
	 * Styles the brush and text layer, feeds the text, and switches the layer's align from 160 to
	 * 162 when the text fits on one page.
	 */
	private void displayMessage(byte[] text) {
		renderer.surface.addRenderer(brush);
		brush.fontId = 1;
		brush.textColor = -1;
		brush.backColor = -16777216;
		renderer.surface.setRenderer(brush);
		
		renderer.addLayer(textLabel);
		textLabel.align = 160;
		textLabel.scrollBarWidth = -1;
		textLabel.trackColor = textLabel.thumbColor = 0;
		textLabel.clip = false;
		textLabel.flip = false;
		textLabel.height = box.height;
		
		renderer.addLayer(textLabel);
		renderer.setContent(text);
		
		if (!renderer.hasMorePages())
			textLabel.align = 162;
		renderer.addLayer(textLabel);
	}
	
	/**
	 * Fills the first free entry; when none is free the key is silently dropped, and a repeated
	 * key takes another entry.
	 */
	public final void storeKey(short key) {
		for (byte i = 0; i < slotKeys.length; i++) {
			if (slotKeys[i] == -1) {
				slotKeys[i] = key;
				break;
			}
		}
	}
	
	/**
	 * Also writes the matching value to MapLayer.messageIndex as a side effect before returning
	 * true.
	 */
	public final boolean matchesKey(int key) {
		for (int i = 0; i < this.keys[Game.levelIndex].length; i++) {
			if (key == keys[Game.levelIndex][i]) {
				MapLayer.messageIndex = values[Game.levelIndex][i];
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A slot in state 1 drops to state 0 once its offsetY is among the stored keys.
	 */
	public final void releaseSlot(int index) {
		if (slots[index].state == 1) {
			for (byte i = 0; i < slotKeys.length; i++) {
				if (slotKeys[i] != -1) {
					if (slotKeys[i] == slots[index].offsetY) {
						slots[index].state = 0;
					}
				}
			}
		}
	}
	
	// -1 checks the first slot; any other index updates the slot after it
	public final void advanceSlot(int index) {
		boolean isNew = false;
		
		if (index == -1) {
			if (slots[0].state == 1) {
				for (byte i = 0; i < this.slotKeys.length; i++) {
					if (this.slotKeys[i] != -1) {
						if (this.slotKeys[i] == this.slots[0].offsetY) {
							this.slots[0].state = 0;
						}
					}
				}
			}
		} else if (index + 1 < count && slots[index + 1].state == 2) {
			for (byte i = 0; i < slotKeys.length; i++) {
				if (slotKeys[i] != -1) {
					if (slotKeys[i] == slots[index + 1].offsetY) {
						slots[index + 1].state = 0;
						isNew = true;
					}
				}
			}
			
			if (!isNew)
				slots[index + 1].state = 1;
		}
	}
	
	private Rect hitBox;
	private Rect probeBox;
	
	/**
	 * Walks slots from last to first, skipping any in state 2 and any check once gameState is
	 * already 6; only the state-0 branch returns true, while the state-1 branch shows its message
	 * and the loop carries on.
	 */
	public final boolean tryActivate() {
		for (byte i = (byte) (count - 1); i >= 0; i--) {
			if (slots[i].state != 2) {
				// the probe reaches one tile further on the side the hero faces
				if (game.player.state.direction == 0) {
					probeBox.x = game.player.state.position.x;
					// With tileWidth 16, x 100 and width 20, facing 0 gives x 100 and width 36;
					// otherwise x 84 and width 36.
					probeBox.width = game.player.state.position.width + Config.tileWidth;
				} else {
					probeBox.x = game.player.state.position.x - Config.tileWidth;
					probeBox.width = game.player.state.position.width + Config.tileWidth;
				}
				
				probeBox.y = game.player.state.position.y;
				probeBox.height = game.player.state.position.height;
				hitBox.x = slots[i].x;
				hitBox.y = slots[i].y;
				
				// Depends on start having loaded frames for every slot.
				hitBox.width = frames[i].width;
				hitBox.height = frames[i].height;
				
				if (!Game.intersects(probeBox, hitBox) || Game.gameState == 6) {
					continue;
				}
				
				if (slots[i].state == 1) {
					Game.gameState = 6;
					messageIndex = slots[i].width;
					Game.setSurfaceMode(renderer.surface, 1);
					displayMessage(Game.messages[messageIndex].getBytes());
					activeSlot = i;
				}
				
				if (slots[i].state == 0) {
					// A state-0 slot whose key is held shows its height message.
					for (byte k = 0; k < slotKeys.length; k++) {
						if (slotKeys[k] != -1) {
							if (slotKeys[k] == slots[i].offsetY) {
								Game.gameState = 6;
								messageIndex = slots[i].height;
								Game.setSurfaceMode(renderer.surface, 1);
								displayMessage(Game.messages[messageIndex].getBytes());
								activeSlot = i;
								return true;
							}
						}
					}
					
					// The first loop found no stored key equal to offsetY, so the very first entry
					// differs and this shows the offsetX message.
					for (byte k = 0; k < slotKeys.length; k++) {
						if (slotKeys[k] != slots[i].offsetY) {
							Game.gameState = 6;
							messageIndex = slots[i].offsetX;
							Game.setSurfaceMode(renderer.surface, 1);
							displayMessage(Game.messages[messageIndex].getBytes());
							activeSlot = i;
							return true;
						}
					}
				}
			}
		}
		
		return false;
	}
}
