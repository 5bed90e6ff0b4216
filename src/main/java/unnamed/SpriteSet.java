/*
 * Reads a sprite layout from a ResourcePack entry and draws its cells. loadLayout reads rows of
 * tile source rectangles, then groups of cells whose children each place one tile at an offset;
 * the tile row chosen by a child indexes both the tile rows and images, so images must be loaded
 * in the same order before paint. paint mirrors children horizontally across the cell width, and
 * velocity, transition and anchor read a cell's metrics and its anchor child.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// ===================== Sprite Set Loader & Renderer =====================
public final class SpriteSet implements Renderable {
	/**
	 * The anchor child is the third from last among a cell's children.
	 */
	private static int indexOffset;
	
	private byte layerCount;
	
	/**
	 * Number of groups read, used by reset and as velocity's upper bound on group.
	 */
	private int itemCount;
	
	public ImageBuffer[] images;
	
	public Tile[][] tiles;
	public PartGroup[] sequences;
	private Rect box;
	
	static {
		indexOffset = 3;
	}
	
	public SpriteSet() {
		this.box = new Rect();
		new Rect();
	}
	
	public final void loadImages(int[] imageIds) {
		this.images = new ImageBuffer[imageIds.length];
		
		for (int i = 0; i < imageIds.length; i++) {
			this.images[i] = new ImageBuffer();
			this.images[i].load(imageIds[i]);
		}
	}
	
	public final void unload() {
		// Checks images for null on every pass, so unloading twice or before loading does nothing.
		for (byte i = 0; images != null && i < images.length; i++) {
			if (images[i] != null) {
				images[i].release();
				images[i] = null;
			}
		}
		
		if (images != null) {
			images = null;
		}
	}
	
	/**
	 * Drops groups and tile rows but leaves images loaded; with itemCount back at 0, velocity
	 * returns its box unchanged.
	 */
	public final void reset() {
		int i = itemCount;
		
		if (sequences != null) {
			for (int j = 0; j < i; j++) {
				byte cellCount = sequences[j].length;
				
				for (int k = 0; k < cellCount; k++) {
					if (sequences[j].frames[k].children != null) {
						sequences[j].frames[k].children = null;
					}
				}
				
				sequences[j].length = 0;
				
				if (sequences[j].frames != null) {
					sequences[j].frames = null;
				}
			}
			
			sequences = null;
		}
		
		if (tiles != null) {
			for (int l = 0; l < tiles.length; l++) {
				if (tiles[l] != null) {
					tiles[l] = null;
				}
			}
			
			tiles = null;
		}
		
		this.itemCount = 0;
	}
	
	/**
	 * Loads a single image as row 0 and reads the layout with bounds enabled.
	 */
	public final void load(int entry, int imageId) {
		this.images = new ImageBuffer[1];
		
		for (int i = 0; i < this.images.length; i++) {
			this.images[i] = new ImageBuffer();
		}
		
		this.images[0].load(imageId);
		this.loadLayout(entry, 1);
	}
	
	public final void loadLayout(int entry, int mode) {
		// Selects the entry so the following reads consume its bytes in order.
		ResourcePack.selectEntry(entry);
		this.layerCount = BaseScreen.readByte();
		this.tiles = new Tile[this.layerCount][];
		
		for (int layer = 0; layer < this.layerCount; layer++) {
			// The row length is divided by 8, so 40 gives 5 regions, each read as four shorts.
			int regionCount = ByteReader.readShort() >> 3;
			this.tiles[layer] = new Tile[regionCount];
			short[] values = new short[4];
			
			for (int region = 0; region < regionCount; region++) {
				for (int k = 0; k < 4; k++) {
					values[k] = ByteReader.readShort();
				}
				
				this.tiles[layer][region] = new Tile(values[0], values[1], values[2], values[3]);
			}
		}
		
		short groupCount = ByteReader.readShort();
		this.itemCount = groupCount;
		this.sequences = new PartGroup[groupCount];
		
		for (int group = 0; group < groupCount; group++) {
			// Counts are narrowed to byte, so the data must keep them at most 127.
			byte cellCount = (byte) ByteReader.readShort();
			// Two values are read and discarded to keep the reader aligned with the next field.
			ByteReader.readShort();
			ByteReader.readShort();
			this.sequences[group] = new PartGroup();
			this.sequences[group].length = cellCount;
			CellInfo[] cells = new CellInfo[cellCount];
			this.sequences[group].frames = cells;
			
			for (int cell = 0; cell < cellCount; cell++) {
				byte childCount = (byte) ByteReader.readShort();
				byte kind = (byte) ByteReader.readShort();
				byte level = (byte) ByteReader.readShort();
				byte flags = (byte) ByteReader.readShort();
				byte extra = (byte) ByteReader.readShort();
				this.sequences[group].frames[cell] = new CellInfo();
				
				this.sequences[group].frames[cell].box = new Rect();
				// The child count is stored in state; paint uses it as its loop bound.
				this.sequences[group].frames[cell].state = childCount;
				this.sequences[group].frames[cell].width = kind;
				this.sequences[group].frames[cell].height = level;
				this.sequences[group].frames[cell].flags = flags;
				this.sequences[group].frames[cell].extra = extra;
				Frame[] children = new Frame[childCount];
				this.sequences[group].frames[cell].children = children;
				
				for (int n = 0; n < childCount; n++) {
					this.sequences[group].frames[cell].children[n] = new Frame();
					this.sequences[group].frames[cell].children[n].dx = (byte) ByteReader.readShort();
					this.sequences[group].frames[cell].children[n].dy = (byte) ByteReader.readShort();
					this.sequences[group].frames[cell].children[n].tileIndex = ByteReader.readShort();
					this.sequences[group].frames[cell].children[n].flip = BaseScreen.readFlag();
					this.sequences[group].frames[cell].children[n].tileRow = BaseScreen.readByte();
				}
				
				// bounds span from the second-to-last child to the last child
				if (mode == 1) {
					// Needs at least two children; second-to-last at (-4, -10) and last at (6, 0)
					// give a box at (-4, -10) sized 10 by 10.
					this.sequences[group].frames[cell].box.x = this.sequences[group].frames[cell].children[childCount - 2].dx;
					this.sequences[group].frames[cell].box.y = this.sequences[group].frames[cell].children[childCount - 2].dy;
					this.sequences[group].frames[cell].box.width = this.sequences[group].frames[cell].children[childCount - 1].dx - this.sequences[group].frames[cell].box.x;
					this.sequences[group].frames[cell].box.height = this.sequences[group].frames[cell].children[childCount - 1].dy - this.sequences[group].frames[cell].box.y;
				}
			}
		}
	}
	
	public final void paint(Graphics graphics, boolean mirrored, int group, int cell, int x, int y) {
		if (this.sequences == null) {
			return;
		}
		
		// Only negative groups and too-large cells are rejected; nothing is drawn while no layout
		// is loaded.
		if (group < 0 || cell >= this.sequences[group].length) {
			return;
		}
		
		byte childCount = this.sequences[group].frames[cell].state;
		
		for (int n = 0; n < childCount; n++) {
			byte dx = this.sequences[group].frames[cell].children[n].dx;
			byte dy = this.sequences[group].frames[cell].children[n].dy;
			short tileIndex = this.sequences[group].frames[cell].children[n].tileIndex;
			byte tileRow = this.sequences[group].frames[cell].children[n].tileRow;
			byte kind = this.sequences[group].frames[cell].width;
			// tileRow picks both the tile row and the image the tile is cut from.
			short width = this.tiles[tileRow][tileIndex].width;
			short height = this.tiles[tileRow][tileIndex].height;
			short srcY = this.tiles[tileRow][tileIndex].srcY;
			int drawY = dy + y;
			boolean flip = mirrored;
			int drawX;
			short srcX;
			
			// when mirrored, the child is placed from the other edge of the cell
			if (mirrored) {
				// With cell width 32, dx 4, tile width 10 and x 100, this gives 118 instead of the
				// unmirrored 104.
				drawX = x + (kind - dx - width);
				srcX = this.tiles[tileRow][tileIndex].srcX;
			} else {
				drawX = dx + x;
				srcX = this.tiles[tileRow][tileIndex].srcX;
			}
			
			// A child's own flip flag inverts the mirroring for that child alone.
			if (this.sequences[group].frames[cell].children[n].flip) {
				flip = !mirrored;
			}
			
			if (flip == false) {
				// Unflipped children use transform 0, flipped ones transform 2.
				Drawer.draw(graphics, this.images[tileRow], drawX, drawY, srcX, srcY, width, height, 0);
			} else if (flip) {
				Drawer.draw(graphics, this.images[tileRow], drawX, drawY, srcX, srcY, width, height, 2);
			}
		}
	}
	
	/**
	 * Returns the same shared Rect every call, filled from the cell's flags, extra, width and
	 * height; out-of-range arguments leave its previous contents.
	 */
	public final Rect velocity(int group, int cell) {
		if (group < this.itemCount && cell < this.sequences[group].length && group >= 0 && cell >= 0) {
			this.box.x = this.sequences[group].frames[cell].flags;
			this.box.y = this.sequences[group].frames[cell].extra;
			this.box.width = this.sequences[group].frames[cell].width;
			this.box.height = this.sequences[group].frames[cell].height;
		}
		
		return this.box;
	}
	
	/**
	 * Gives the offset from the anchor child of otherGroup's first cell to the anchor child of
	 * this cell, both mirrored first when asked: anchors at dx 10 and 6 give posX 4.
	 */
	public final Point transition(int group, int cell, int otherGroup, boolean mirrored) {
		Point delta = new Point();
		int index = this.sequences[group].frames[cell].state - indexOffset;
		int dx = this.sequences[group].frames[cell].children[index].dx;
		byte dy = this.sequences[group].frames[cell].children[index].dy;
		short tileIndex = this.sequences[group].frames[cell].children[index].tileIndex;
		byte tileRow = this.sequences[group].frames[cell].children[index].tileRow;
		short width = this.tiles[tileRow][tileIndex].width;
		byte kind = this.sequences[group].frames[cell].width;
		int otherIndex = this.sequences[otherGroup].frames[0].state - indexOffset;
		int otherDx = this.sequences[otherGroup].frames[0].children[otherIndex].dx;
		byte otherDy = this.sequences[otherGroup].frames[0].children[otherIndex].dy;
		short otherTileIndex = this.sequences[otherGroup].frames[0].children[otherIndex].tileIndex;
		byte otherTileRow = this.sequences[otherGroup].frames[0].children[otherIndex].tileRow;
		short otherWidth = this.tiles[otherTileRow][otherTileIndex].width;
		byte otherKind = this.sequences[otherGroup].frames[0].width;
		if (mirrored) {
			dx = kind - dx - width;
			otherDx = otherKind - otherDx - otherWidth;
		}
		
		delta.posX = dx - otherDx;
		delta.posY = dy - otherDy;
		return delta;
	}
	
	/**
	 * Returns the unmirrored anchor offset; cells need at least three children so the index is not
	 * negative.
	 */
	public final Point anchor(int group, int cell) {
		Point position = new Point();
		int index = this.sequences[group].frames[cell].state - indexOffset;
		position.posX = this.sequences[group].frames[cell].children[index].dx;
		position.posY = this.sequences[group].frames[cell].children[index].dy;
		return position;
	}
}
