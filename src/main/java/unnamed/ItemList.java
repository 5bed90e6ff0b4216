/*
 * Runs a paged, scrolling text menu. allocate builds the shared row tables and one MenuPage per
 * page, setViewArea or setVisibleRows sizes and centres the visible box, setItem loads one page's
 * label ids into the ten shared cells, and setLabels lays those rows out on screen. nextItem and
 * previousItem move the page's selection and shift slotIndices, the window from visible rows to
 * item indices, and paint draws rows, title, hint and soft-key bar from that state. The style
 * codes are static and shared by every instance, and the methods that touch viewArea or the arrays
 * need allocate to have run first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemList {

	/**
	 * Ten label cells shared by all pages; setItem refills them for the page being shown, and a
	 * page's selection is used directly as a cell index.
	 */
	public Slot[] cells = null;
	/**
	 * One entry per page, holding its selection, item count and its title, hint, soft-key, icon
	 * and action ids.
	 */
	public MenuPage[] items = null;
	public int itemsPerPage;
	/**
	 * Maps each visible row to the item index it shows, or -1 for an empty row; shifting these
	 * values is how the list scrolls.
	 */
	public int[] slotIndices = null;
	/**
	 * Text position of each visible row, copied from the cells by setLabels and set to -1 by
	 * clearSlots.
	 */
	private Point[] cursors = null;
	private Rect viewArea;
	/**
	 * Full-width band ending at the bottom of viewArea and reaching twice the border code above
	 * it; rebuilt by updateSelection.
	 */
	private Rect selectionArea = null;
	private Point anchor;
	private Point cursor;
	public int selectedIndex;
	public int textColor;
	public int highlightColor;
	public int backColor;
	/**
	 * Lower bound on viewArea height, applied after the screen clamp so it wins when the two
	 * conflict.
	 */
	public int minTop;
	/**
	 * Number of cells: 0 until allocate, then 10.
	 */
	private int cellCapacity;
	public int itemCount;

	/**
	 * Rows laid out by the last setLabels; it limits the rows painted and marks the last visible
	 * row when scrolling.
	 */
	private int visibleCount;
	/**
	 * Style codes shared by all instances and passed to the font calls; the HandlerRegistry codes
	 * of borderSize and paddingSize also give the border and row heights used in layout. The
	 * constructor and allocate put them back to 0, 0 and 1.
	 */
	public static byte borderSize;
	public static byte paddingSize;
	public static byte frameStyle;
	/**
	 * Arrow drawn beside some rows; paint loads it from resource 2048 the first time a row beyond
	 * unlockedLevel needs it.
	 */
	public ImageBuffer arrowImage;

	public ItemList() {
		this.viewArea = null;
		this.anchor = null;
		this.cursor = null;
		borderSize = 0;
		paddingSize = 0;
		frameStyle = 1;
		this.selectedIndex = -1;
		this.textColor = 0xff000000;
		this.highlightColor = 0xffff0000;
		this.backColor = 0xffffffff;
		this.minTop = 0;
		this.itemsPerPage = 11;



		// The arrays are still null here, so reset only zeroes visibleCount.
		reset();
	}

	/**
	 * Takes effect for every instance at once; a later allocate puts the codes back to 0, 0 and 1,
	 * so call this after it.
	 */
	public static void setStyle(byte border, byte padding, byte frame)
   {
      borderSize = border;
      paddingSize = padding;
      frameStyle = frame;
   }

   /**
    * Selected row text uses pColor, while other rows and the hint use bColor; selectedIndex and
    * textColor also return to their defaults.
    */
   public final void setColors(int pColor,int bColor) {
		this.selectedIndex = -1;
		this.textColor = 0xff000000;
		this.highlightColor = pColor;
		this.backColor = bColor;
	}

	public final void allocate(int itemCount) {
		// Zero items returns at once and keeps whatever arrays already exist.
		if (itemCount == 0)
			return;
		// Old arrays are dropped first; fresh rects, 11 rows of slot indices and cursors, 10 cells
		// and itemCount pages are then built and cleared by reset.
		release();
		this.minTop = 0;
		borderSize = 0;
		paddingSize = 0;
		frameStyle = 1;
		this.selectedIndex = -1;
		this.textColor = 0xff000000;
		this.viewArea = new Rect();
		this.selectionArea = new Rect();
		this.anchor = new Point();
		this.cursor = new Point();
		this.itemsPerPage = 11;

		this.slotIndices = new int[this.itemsPerPage];
		this.cursors = new Point[this.itemsPerPage];
		for (int i = this.itemsPerPage - 1; i >= 0; --i) {
			this.cursors[i] = new Point();
		}
		// With 11 rows but only 10 cells, fillSlots stops at 10 and setLabels refuses more than 10
		// labels, so a laid-out row never names a missing cell.
		cellCapacity = 10;
		this.cells = new Slot[cellCapacity];
		for (int i = cellCapacity - 1; i >= 0; --i) {
			this.cells[i] = new Slot();
		}
		this.itemCount = itemCount;
		this.items = new MenuPage[itemCount];
		for (int i = itemCount - 1; i >= 0; --i) {
			this.items[i] = new MenuPage();
		}
		reset();
	}

	/**
	 * Returns a copy, so callers cannot move the list's own box.
	 */
	public final Rect getViewArea() {
		Rect v = new Rect();
		v.set(this.viewArea);
		return v;
	}

	/**
	 * Must run after viewArea is final. With border code 6 and viewArea y 100, height 112, the
	 * band starts at 88 with height 124, so it ends where viewArea ends.
	 */
	private void updateSelection() {
		this.selectionArea.setLocation(0, 0);
		int temp = 0;
		temp += HandlerRegistry.getHandlerCode(borderSize) << 1;
		this.selectionArea.x = 0;
		this.selectionArea.width = (short) Game.screenWidth;
		this.selectionArea.y = (short) (this.viewArea.y - temp);
		this.selectionArea.height = (short) (this.viewArea.height + temp);
	}

	/**
	 * Keeps the x and width of v but caps the height at screenHeight minus three times the border
	 * code, raises it to minTop, then centres it vertically. Example: screenHeight 320, border
	 * code 10 and v.height 300 give height 290 and y 15.
	 */
	public final void setViewArea(Rect v) {
		this.viewArea.setLocation(0, 0);
		this.viewArea.set(v);
		int border = HandlerRegistry.getHandlerCode(borderSize);
		int temp = 0;
		temp += border << 1;
		temp += border;
		if (this.viewArea.height > (Game.screenHeight - temp)) {
			this.viewArea.height = (short) (Game.screenHeight - temp);
		}
		if (this.viewArea.height < this.minTop) {
			this.viewArea.height = (short) (this.minTop);
		}
		this.viewArea.y = (short) ((Game.screenHeight - this.viewArea.height) >> 1);

		// The drawing surface gets the same box inset 5 pixels on the left, with its right edge
		// unchanged.
		Rect area = new Rect();
		area.set(this.viewArea);
		area.x = (short) (area.x + 5);
		area.width = (short) (area.width - 5);
		Game.setLayerArea(Game.uiBoard.surface, area);
		updateSelection();
	}

	/**
	 * Builds viewArea from a row count instead of a given box. Row height h is the padding code
	 * rounded up to even and spacing is h/4, so height is h + rows*h + (rows-1)*spacing; a code of
	 * 15 gives h 16, spacing 4 and, for 5 rows, 16+80+16 = 112.
	 */
	public final void setVisibleRows(int rows) {
		this.viewArea.setLocation(0, 0);
		if (rows > this.itemsPerPage)
			rows = this.itemsPerPage;

		int slotHeight = HandlerRegistry.getHandlerCode(paddingSize);
		if (slotHeight % 2 != 0) {
			slotHeight++;
		}
		int slotSpacing = slotHeight >> 2;
		// The screen margin is twice the border code plus the code rounded down to even, itself
		// made even: code 7 gives 14+6 = 20.
		int temp = HandlerRegistry.getHandlerCode(borderSize);
		if (temp % 2 != 0)
			--temp;
		int multi = 0;
		multi += HandlerRegistry.getHandlerCode(borderSize) << 1;
		multi += temp;

		if (multi % 2 != 0)
			--multi;
		this.viewArea.x = 0;
		this.viewArea.width = (short) Game.screenWidth;
		this.viewArea.height = (short) (slotHeight + (rows * slotHeight) + ((rows - 1) * slotSpacing));
		if (this.viewArea.height > (Game.screenHeight - multi)) {
			this.viewArea.height = (short) (Game.screenHeight - multi);
		}
		if (this.viewArea.height < this.minTop) {
			this.viewArea.height = (short) (this.minTop);
		}
		// An even height lets the halving below centre the box without losing a pixel when
		// screenHeight is even.
		if (this.viewArea.height % 2 != 0)
			(this.viewArea.height)--;
		this.viewArea.y = (short) ((Game.screenHeight - this.viewArea.height) >> 1);

		Rect clip = new Rect();
		clip.set(this.viewArea);
		clip.x = (short) (clip.x + 5);
		clip.width = (short) (clip.width - 5);
		Game.setLayerArea(Game.uiBoard.surface, clip);
		updateSelection();
	}

	/**
	 * Lays out the visible rows for page offset. It first resets slotIndices to 0..9 and stores
	 * labelCount as the page count, so offset must index items; the -1 entries among the first
	 * labelCount ids are then subtracted from that count and the rest become stacked rows.
	 */
	public final void setLabels(int offset, int[] labelIds, int labelCount) {


		fillSlots();
		this.items[offset].count = (short) labelCount;
		if (labelCount > this.itemsPerPage)
			labelCount = this.itemsPerPage;
		// A count of 11 passes the cap above but fails here, so only 1 to 10 labels get a layout;
		// the stored count stays either way.
		if (offset < 0 || offset >= this.itemCount || labelCount <= 0 || labelCount > cellCapacity) {
			return;
		}
		int slotHeight = HandlerRegistry.getHandlerCode(paddingSize);
		if (slotHeight % 2 != 0) {
			slotHeight++;
		}
		int slotSpacing = slotHeight >> 2;



		int filtered = 0;
		if (labelIds != null) {

			for (int j = 0; j < labelCount; j++) {
				if (labelIds[j] == -1)
					filtered++;

			}
		}
		int filteredCount = labelCount - filtered;
		this.items[offset].count = (short) (this.items[offset].count - filtered);
		this.visibleCount = filteredCount;



		int columnX = this.viewArea.x;
		int columnY = 0;
		// The block height is n*(h+s) - s and its top sits half of that above the middle of
		// viewArea. Example: n 3, h 16, s 4 give 56, so with viewArea y 100 and height 112 the
		// rows start at 100 - 28 + 56 = 128, then 148 and 168.
		columnY = -((filteredCount * (slotHeight + slotSpacing)) - slotSpacing);

		columnY = viewArea.y + (columnY >> 1) + (viewArea.height >> 1);
		for (int slot = 0; slot < filteredCount; slot++) {
			this.cells[slot].x = (short) columnX;
			this.cells[slot].y = (short) columnY;
			// Row j on screen takes cell j's position, so cursors are indexed by row while paint
			// reads cells by item index.
			this.cursors[slot].posX = this.cells[slot].x;
			this.cursors[slot].posY = this.cells[slot].y;
			columnY += slotHeight + slotSpacing;
		}
	}

	/**
	 * Loads page offset's ids and fills the shared cells from labelIds, skipping -1 entries.
	 * itemId is used as the number of labelIds entries to read and as the bound on the page's
	 * selection, which drops to 0 when outside 0..itemId-1. Title and hint ids -1 and -2 are
	 * markers and are not looked up in Game.texts.
	 */
	public final void setItem(int offset, int[] labelIds, int[] valueIds, int titleId, int hintId, int itemId, int iconId, int actionId, int tx, int ty) {
		if (offset < 0 || offset >= this.itemCount) {
			return;
		}
		// Clearing slots also zeroes visibleCount, so nothing is painted for this page until
		// setLabels runs again.
		clearSlots();
		for (int i = 0; i < cellCapacity; i++)
			this.cells[i].clear();
		this.items[offset].titleId = (short) titleId;
		if (titleId != -1 && titleId != -2) {
			byte[] title = Game.texts[titleId].getBytes();
			this.items[offset].titleWidth = (short) Game.font.measureText(title, borderSize);
		}
		this.items[offset].hintId = (short) hintId;
		if (hintId != -1 && hintId != -2) {
			Game.texts[hintId].getBytes();
		}
		this.items[offset].leftKeyId = (short) tx;
		this.items[offset].rightKeyId = (short) ty;
		if (this.items[offset].selection < 0 || this.items[offset].selection >= itemId) {
			this.items[offset].selection = 0;
		}
		if (titleId != -1 && titleId != -2) {
			this.anchor.reset();
			int w = Game.screenWidth;
			int titleWidth = this.items[offset].titleWidth;
			// The title is centred on the wider of screen and title, so a title wider than the
			// screen starts at x 0; screen 240 and title 100 give x 70. Its y is half the border
			// code, rounded up to even, below the top of selectionArea from the last setViewArea
			// or setVisibleRows.
			if ((titleWidth - w) > 0) {
				w += (titleWidth - w);
			}
			this.anchor.posX = (short) ((w - titleWidth) >> 1);
			int t = HandlerRegistry.getHandlerCode(borderSize);
			if (t % 2 != 0) {
				++t;
			}
			this.anchor.posY = (short) (this.selectionArea.y + (t >> 1));
		} else {
			this.anchor.reset();
		}
		int filterCount = 0;
		int j;
		if (labelIds != null) {
			int ci = 0;
			for (j = 0; j < itemId; j++) {
				if (labelIds[j] != -1) {
					// grow not possible. fixed array size needs to be big
					// enough
					this.cells[ci].itemId = (short) labelIds[j];
					byte[] text = Game.texts[labelIds[j]].getBytes();

					this.cells[ci].textWidth = (short) Game.font.measureText(text, paddingSize);
					// valueIds may be null or shorter than labelIds; cells with no matching value
					// keep whatever clear left.
					if (valueIds != null && j < valueIds.length) {
						this.cells[ci].valueId = (short) valueIds[j];
					}
					// Cells fill from 0 in order; past the tenth label the index stays at 9, so
					// later labels overwrite the last cell.
					ci++;
					if (ci >= cells.length) {
						ci = cells.length - 1;
					}
				} else {
					filterCount++;
				}
			}
		} else {
			// Null labelIds marks every cell -2, which paint treats as a page with no rows.
			j = cellCapacity - 1;
			while (j >= 0) {
				this.cells[j].itemId = -2;
				j--;
			}
		}
		if (labelIds != null) {
			// Count is the labels read minus the -1 entries, or 0 without labels.
			this.items[offset].count = (short) (itemId - filterCount);
		} else {
			this.items[offset].count = (short) 0;
		}
		this.items[offset].iconId = (short) iconId;
		this.items[offset].actionId = (short) actionId;
	}

	/**
	 * Moves page mIndex's selection down one and needs at least one laid-out row. Passing the last
	 * visible row shifts the window so the selection becomes that row: with visibleCount 5, count
	 * 8 and rows 0..4, going from 4 to 5 gives j 1 and rows 1..7 followed by -1. From the last
	 * item it wraps to 0 and refills rows from 0.
	 */
	public final void nextItem(int mIndex) {
		if (this.items[mIndex].selection < this.items[mIndex].count - 1) {
			this.items[mIndex].selection++;
			if (this.items[mIndex].selection > this.slotIndices[this.visibleCount - 1]) {
				int j = this.items[mIndex].selection - (this.visibleCount - 1);

				for (int i = 0; i < this.itemsPerPage; i++) {


					if ((j + i) < this.items[mIndex].count)
						this.slotIndices[i] = j + i;

					else
						this.slotIndices[i] = -1;

				}
			}
		} else {
			this.items[mIndex].selection = 0;
			if (this.items[mIndex].count > 0)
				fillSlots();
		}

		// uiBoard is told state 2 after a down move and state 1 after an up move.
		Game.uiBoard.setState(2);

	}

	/**
	 * Moves the selection up one, shifting the window so the new selection becomes the first row
	 * when it goes above it. At 0 with more than one item it wraps to the last; if that lies
	 * beyond the visible rows, the last visibleCount rows end on it, so count 8 and visibleCount 5
	 * give rows 3..7. A single-item page at 0 does not move.
	 */
	public final void previousItem(int mIndex) {
		if (this.items[mIndex].selection > 0) {
			this.items[mIndex].selection--;
			if (this.items[mIndex].selection < this.slotIndices[0]) {
				int j = this.items[mIndex].selection;

				for (int i = 0; i < this.itemsPerPage; i++) {


					if ((j + i) < this.items[mIndex].count)
						this.slotIndices[i] = j + i;

					else
						this.slotIndices[i] = -1;

				}
			}
		} else if (this.items[mIndex].count > 1) {
			this.items[mIndex].selection = (short) (this.items[mIndex].count - 1);
			if (this.items[mIndex].selection > this.visibleCount - 1) {

				int j = this.items[mIndex].selection;
				for (int i = (this.visibleCount - 1); i >= 0; i--) {
					this.slotIndices[i] = j--;
				}
			}
		}

		Game.uiBoard.setState(1);
	}

	/**
	 * True when the selected cell carries a value id or the page carries an icon id; getIconId
	 * uses the same order, cell value first.
	 */
	public final boolean hasIcon(int mIndex) {
		if ((this.cells[this.items[mIndex].selection].valueId != -1) || (this.items[mIndex].iconId != -1))
			return true;
		return false;
	}

	public final boolean hasAction(int mIndex) {
		if (this.items[mIndex].actionId != -1) {
			return true;
		}
		return false;
	}

	public final int getIconId(int mIndex) {
		if (this.cells[this.items[mIndex].selection].valueId != -1)
			return this.cells[this.items[mIndex].selection].valueId;

		else if (this.items[mIndex].iconId != -1)
			return this.items[mIndex].iconId;

		else
			return -1;
	}

	public final int getActionId(int mIndex) {
		if (this.items[mIndex].actionId != -1)
			return this.items[mIndex].actionId;

		return -1;
	}

	/**
	 * Null checks let this run from the constructor before allocate; after allocate it keeps the
	 * arrays, sets viewArea to the full screen and clears every row, cell and page.
	 */
	public final void reset() {
		if (this.anchor != null)
			this.anchor.reset();
		if (this.cursor != null)
			this.cursor.reset();
		if (this.viewArea != null)
			this.viewArea.set(Game.screenArea);
		if (this.slotIndices != null)
			clearSlots();
		this.visibleCount = 0;
		if (this.cells != null)
			for (int i = cellCapacity - 1; i >= 0; --i) {
				this.cells[i].clear();
			}
		if (this.items != null)
			for (int i = this.itemCount - 1; i >= 0; --i) {
				this.items[i].clear();
			}
	}

	/**
	 * -1 marks a row as empty for paint and for the scroll code.
	 */
	private void clearSlots() {
		for (int i = itemsPerPage - 1; i >= 0; --i) {
			this.slotIndices[i] = -1;
			this.cursors[i].posX = -1;
			this.cursors[i].posY = -1;
		}
		this.visibleCount = (short) 0;
	}

	/**
	 * Maps rows to items 0..9 for the unscrolled start; row 10 is left as it was.
	 */
	public final void fillSlots() {
		for (int i = 0; (i < itemsPerPage && i < cellCapacity); i++) {
			slotIndices[i] = i;
		}
	}

	/**
	 * itemLastIndex picks the page, and -1 skips all page drawing; itemLabelIndex only enters the
	 * arrow conditions. Rows are drawn for the first visibleCount slots, stopping at the first
	 * empty slot or a cell with itemId -1, and a first cell marked -2 draws none.
	 */
	public final void paint(Graphics g, int itemLastIndex, int itemLabelIndex) {
		if (itemLastIndex != -1) {
			Game.setFontStyle(Game.font, paddingSize);
			Game.setLayerArea(Game.font, Game.screenArea);
			Game.selectedLevel = (byte) this.items[itemLastIndex].selection;
			int count = this.visibleCount;
			if (this.cells[0].itemId == -2) {
				count = 0;
			}
			for (int j = 0; (j < count && slotIndices[j] != -1 && this.cells[slotIndices[j]].itemId != -1); j++) {
				int i = slotIndices[j];


				// The selected row gets a full-width band of one line height starting one pixel
				// above its text, plus the highlight color; other rows use backColor.
				if (this.items[itemLastIndex].selection == i) {
					Game.shapes.drawRect(g, 0, this.cursors[j].posY - 1, Game.screenWidth, Game.lineHeight, 0xFF687638, true);
					Game.setFont(Game.font, paddingSize, this.highlightColor);
				} else
					Game.setFont(Game.font, paddingSize, this.backColor);
				if (this.cells[i].itemId != -1 && this.cells[i].itemId != -2) {
					byte[] text = Game.texts[this.cells[i].itemId].getBytes();
					if (Game.unlockedLevel == 0) {
						if (itemLastIndex == 1) {
							byte[] s = Game.texts[20].getBytes();
							int w = Game.font.measureText(s, 0);
							// The arrow's x is the left edge of centred text 20 minus two arrow
							// widths, and its y centres it in the line: screen 240, text width 100
							// and arrow width 10 give 70 - 20 = 50.
							Drawer.draw(g, this.arrowImage,(Game.screenWidth - w >> 1) - 2 * this.arrowImage.width, this.cursors[1].posY
									+ (Game.lineHeight - this.arrowImage.height >> 1), 0, 0, this.arrowImage.width, this.arrowImage.height,0);
						}
					}
					Game.font.drawText(g, this.cursors[j].posX, this.cursors[j].posY, text, 32);
					// On page 5, or when itemLabelIndex is 4, each row whose position exceeds
					// unlockedLevel gets the arrow, which is loaded once on first use.
					if ((itemLastIndex == 5 ||  itemLabelIndex == 4) && j > Game.unlockedLevel) {
						if (this.arrowImage == null) {
							this.arrowImage = new ImageBuffer();
							this.arrowImage.load(2048);
							ResourcePack.reset();
						}
						byte[] s = Game.texts[20].getBytes();
						int w = Game.font.measureText(s, 0);
						Drawer.draw(g, this.arrowImage,(Game.screenWidth - w >> 1) - 2 * this.arrowImage.width, this.cursors[j].posY
								+ (Game.lineHeight - this.arrowImage.height >> 1), 0, 0, this.arrowImage.width, this.arrowImage.height,0);
					}
				}
			}
			// Title -1 draws nothing and -2 only sets the title font; any other id draws a band
			// two lines high, then the title text.
			if (this.items[itemLastIndex].titleId != -1) {
				Game.setFont(Game.font, borderSize, 0xFF000000);
				if (this.items[itemLastIndex].titleId != -2) {
					byte[] text = Game.texts[this.items[itemLastIndex].titleId].getBytes();


					Game.shapes.drawRect(g, 0, 0,Game.screenWidth, 2 * Game.lineHeight - 2,0xFF676729, true);
					Game.shapes.drawRect(g, 0, 0, Game.screenWidth - 1, 2 * Game.lineHeight - 2 ,0xFF96963D, false);
					Game.font.drawText(g,0, (Game.lineHeight >> 1),text, 32);
				}
			}
			// Hint -2 hands drawing to uiBoard; any other id except -1 is drawn as text in the
			// frameStyle font.
			if (this.items[itemLastIndex].hintId != -1) {
				if (this.items[itemLastIndex].hintId == -2) {


					Game.uiBoard.render(g);
				} else {
					Game.setFont(Game.font, frameStyle, this.backColor);
					byte[] text = Game.texts[this.items[itemLastIndex].hintId].getBytes();
					Game.font.drawText(g, 0, 0, text, 34);
				}
			}
			Game.drawBar(this.items[itemLastIndex].leftKeyId, items[itemLastIndex].rightKeyId, g);
		}
		// These up and down arrows near the bottom centre are drawn even when itemLastIndex is -1,
		// once more than four levels are unlocked.
		if ((itemLastIndex == 5 || itemLabelIndex == 4) && Game.unlockedLevel > 4) {
			byte[] s = new byte[]{Game.labels.upArrow};
			Game.font.drawText(g, (Game.screenWidth >> 1)-8, Game.screenHeight - 18, s, 8);
			s = new byte[]{Game.labels.downArrow};
			Game.font.drawText(g,Game.screenWidth >> 1, Game.screenHeight - 18,s, 8);

		}
	}

	/**
	 * Drops every reference so the objects can be collected; the static style codes and the counts
	 * are kept, and allocate must run before the list is used again.
	 */
	public final void release() {
		if (this.selectionArea != null) {
			this.selectionArea = null;
		}
		if (this.viewArea != null) {
			this.viewArea = null;
		}
		if (this.slotIndices != null) {
			this.slotIndices = null;
		}
		if (this.cursors != null) {
			for (int i = itemsPerPage - 1; i >= 0; --i) {
				this.cursors[i] = null;
			}
			this.cursors = null;
		}
		if (this.cells != null) {
			for (int i = cellCapacity - 1; i >= 0; --i) {
				if (this.cells[i] != null) {
					this.cells[i] = null;
				}
			}
			this.cells = null;
		}
		if (this.items != null) {
			for (int i = itemCount - 1; i >= 0; --i) {
				if (this.items[i] != null) {
					this.items[i] = null;
				}
			}
			this.items = null;
		}
		if (this.anchor != null) {
			this.anchor = null;
		}
		if (this.cursor != null) {
			this.cursor = null;
		}
	}

}
