package unnamed;

import javax.microedition.lcdui.Graphics;

// ===================== Sprite Set Loader & Renderer =====================
public final class SpriteSet implements Renderable {
	private static int indexOffset;
	
	private byte layerCount;
	
	private int itemCount;
	
	public ImageBuffer[] images;
	
	public TileRegion[][] tiles;
	public PartGroup[] parts;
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
	
	public final void releaseImages() {
		for (byte i = 0; i < images.length; i++) {
			if (images[i] != null) {
				images[i].release();
				images[i] = null;
			}
		}
		
		if (images != null) {
			images = null;
		}
	}
	
	public final void reset() {
		int i = itemCount;
		
		if (parts != null) {
			for (int j = 0; j < i; j++) {
				byte cellCount = parts[j].count;
				
				for (int k = 0; k < cellCount; k++) {
					if (parts[j].cells[k].children != null) {
						parts[j].cells[k].children = null;
					}
				}
				
				parts[j].count = 0;
				
				if (parts[j].cells != null) {
					parts[j].cells = null;
				}
			}
			
			parts = null;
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
	
	public final void setupSingle(int entry, int imageId) {
		this.images = new ImageBuffer[1];
		
		for (int i = 0; i < this.images.length; i++) {
			this.images[i] = new ImageBuffer();
		}
		
		this.images[0].load(imageId);
		this.loadLayout(entry, 1);
	}
	
	public final void loadLayout(int entry, int mode) {
		ResourcePack.selectEntry(entry);
		this.layerCount = BaseScreen.readByte();
		this.tiles = new TileRegion[this.layerCount][];
		
		for (int layer = 0; layer < this.layerCount; layer++) {
			int regionCount = ByteReader.readShort() >> 3;
			this.tiles[layer] = new TileRegion[regionCount];
			short[] values = new short[4];
			
			for (int region = 0; region < regionCount; region++) {
				for (int k = 0; k < 4; k++) {
					values[k] = ByteReader.readShort();
				}
				
				this.tiles[layer][region] = new TileRegion(values[0], values[1], values[2], values[3]);
			}
		}
		
		short groupCount = ByteReader.readShort();
		this.itemCount = groupCount;
		this.parts = new PartGroup[groupCount];
		
		for (int group = 0; group < groupCount; group++) {
			byte cellCount = (byte) ByteReader.readShort();
			ByteReader.readShort();
			ByteReader.readShort();
			this.parts[group] = new PartGroup();
			this.parts[group].count = cellCount;
			CellInfo[] cells = new CellInfo[cellCount];
			this.parts[group].cells = cells;
			
			for (int cell = 0; cell < cellCount; cell++) {
				byte childCount = (byte) ByteReader.readShort();
				byte kind = (byte) ByteReader.readShort();
				byte level = (byte) ByteReader.readShort();
				byte flags = (byte) ByteReader.readShort();
				byte extra = (byte) ByteReader.readShort();
				this.parts[group].cells[cell] = new CellInfo();
				
				this.parts[group].cells[cell].bounds = new Rect();
				this.parts[group].cells[cell].state = childCount;
				this.parts[group].cells[cell].kind = kind;
				this.parts[group].cells[cell].level = level;
				this.parts[group].cells[cell].flags = flags;
				this.parts[group].cells[cell].extra = extra;
				Child[] children = new Child[childCount];
				this.parts[group].cells[cell].children = children;
				
				for (int n = 0; n < childCount; n++) {
					this.parts[group].cells[cell].children[n] = new Child();
					this.parts[group].cells[cell].children[n].dx = (byte) ByteReader.readShort();
					this.parts[group].cells[cell].children[n].dy = (byte) ByteReader.readShort();
					this.parts[group].cells[cell].children[n].tileIndex = ByteReader.readShort();
					this.parts[group].cells[cell].children[n].flip = BaseScreen.readFlag();
					this.parts[group].cells[cell].children[n].tileRow = BaseScreen.readByte();
				}
				
				// bounds span from the second-to-last child to the last child
				if (mode == 1) {
					this.parts[group].cells[cell].bounds.x = this.parts[group].cells[cell].children[childCount - 2].dx;
					this.parts[group].cells[cell].bounds.y = this.parts[group].cells[cell].children[childCount - 2].dy;
					this.parts[group].cells[cell].bounds.width = this.parts[group].cells[cell].children[childCount - 1].dx - this.parts[group].cells[cell].bounds.x;
					this.parts[group].cells[cell].bounds.height = this.parts[group].cells[cell].children[childCount - 1].dy - this.parts[group].cells[cell].bounds.y;
				}
			}
		}
	}
	
	public final void paint(Graphics graphics, boolean mirrored, int group, int cell, int x, int y) {
		if (this.parts == null) {
			return;
		}
		
		if (group < 0 || cell >= this.parts[group].count) {
			return;
		}
		
		byte childCount = this.parts[group].cells[cell].state;
		
		for (int n = 0; n < childCount; n++) {
			byte dx = this.parts[group].cells[cell].children[n].dx;
			byte dy = this.parts[group].cells[cell].children[n].dy;
			short tileIndex = this.parts[group].cells[cell].children[n].tileIndex;
			byte tileRow = this.parts[group].cells[cell].children[n].tileRow;
			byte kind = this.parts[group].cells[cell].kind;
			short width = this.tiles[tileRow][tileIndex].width;
			short height = this.tiles[tileRow][tileIndex].height;
			short srcY = this.tiles[tileRow][tileIndex].srcY;
			int drawY = dy + y;
			boolean flip = mirrored;
			int drawX;
			short srcX;
			
			// when mirrored, the child is placed from the other edge of the cell
			if (mirrored) {
				drawX = x + (kind - dx - width);
				srcX = this.tiles[tileRow][tileIndex].srcX;
			} else {
				drawX = dx + x;
				srcX = this.tiles[tileRow][tileIndex].srcX;
			}
			
			if (this.parts[group].cells[cell].children[n].flip) {
				flip = !mirrored;
			}
			
			if (flip == false) {
				Drawer.draw(graphics, this.images[tileRow], drawX, drawY, srcX, srcY, width, height, 0);
			} else if (flip) {
				Drawer.draw(graphics, this.images[tileRow], drawX, drawY, srcX, srcY, width, height, 2);
			}
		}
	}
	
	public final Rect getBounds(int group, int cell) {
		if (group < this.itemCount && cell < this.parts[group].count && group >= 0 && cell >= 0) {
			this.box.x = this.parts[group].cells[cell].flags;
			this.box.y = this.parts[group].cells[cell].extra;
			this.box.width = this.parts[group].cells[cell].kind;
			this.box.height = this.parts[group].cells[cell].level;
		}
		
		return this.box;
	}
	
	public final Point measureDelta(int group, int cell, int otherGroup, boolean mirrored) {
		Point delta = new Point();
		int index = this.parts[group].cells[cell].state - indexOffset;
		int dx = this.parts[group].cells[cell].children[index].dx;
		byte dy = this.parts[group].cells[cell].children[index].dy;
		short tileIndex = this.parts[group].cells[cell].children[index].tileIndex;
		byte tileRow = this.parts[group].cells[cell].children[index].tileRow;
		short width = this.tiles[tileRow][tileIndex].width;
		byte kind = this.parts[group].cells[cell].kind;
		int otherIndex = this.parts[otherGroup].cells[0].state - indexOffset;
		int otherDx = this.parts[otherGroup].cells[0].children[otherIndex].dx;
		byte otherDy = this.parts[otherGroup].cells[0].children[otherIndex].dy;
		short otherTileIndex = this.parts[otherGroup].cells[0].children[otherIndex].tileIndex;
		byte otherTileRow = this.parts[otherGroup].cells[0].children[otherIndex].tileRow;
		short otherWidth = this.tiles[otherTileRow][otherTileIndex].width;
		byte otherKind = this.parts[otherGroup].cells[0].kind;
		if (mirrored) {
			dx = kind - dx - width;
			otherDx = otherKind - otherDx - otherWidth;
		}
		
		delta.posX = dx - otherDx;
		delta.posY = dy - otherDy;
		return delta;
	}
	
	public final Point getPosition(int group, int cell) {
		Point position = new Point();
		int index = this.parts[group].cells[cell].state - indexOffset;
		position.posX = this.parts[group].cells[cell].children[index].dx;
		position.posY = this.parts[group].cells[cell].children[index].dy;
		return position;
	}
}
