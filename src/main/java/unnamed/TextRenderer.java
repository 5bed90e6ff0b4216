/*
 * Draws and measures byte strings in fonts from HandlerRegistry, with inline codes: 0 ends text,
 * 10 and 11 break lines (11 with an explicit gap), 7 switches horizontal alignment, 12 switches
 * font, 9 is a tab, and 1 and 2 are skipped five-byte commands. A BoardRenderer style holds
 * spacing, font, colour and bounds. drawText finds the end and hands the range to drawTextRange,
 * which places each line with alignSegment and the two measuring methods. Flag 0x2 or 0x4 centres
 * or bottom-aligns vertically, 0x20 or 0x10 centres or right-aligns unless 0x8 is set, and 0x40
 * draws highlight boxes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextRenderer
{
  /**
   * Rectangle given to the constructor; setRenderer(null) resets the style bounds to it.
   */
  private Rect viewport;
  BoardRenderer style;
  /**
   * Set by every setRenderer call but cleared at the end of the constructor, so the default style
   * alone leaves it false.
   */
  boolean styleApplied;
  /**
   * Extra width added to every space in drawTextRange.
   */
  int letterSpacing;
  /**
   * Added on top of letterSpacing, but only to the first space of each line.
   */
  int indent;

  public TextRenderer(Rect paramRect)
  {
    this.viewport = new Rect();

    this.style = new BoardRenderer();

    this.viewport.set(paramRect);

    setRenderer(null);

    HandlerRegistry.getInstance();

    this.styleApplied = false;
  }

  /**
   * Copies this renderer's style into the argument, the opposite direction of setRenderer.
   */
  public final void addRenderer(BoardRenderer paramBoardRenderer)
  {
    paramBoardRenderer.set(this.style);
  }

  /**
   * With null, the style falls back to fixed defaults and the viewport bounds; otherwise it copies
   * the given style.
   */
  public final void setRenderer(BoardRenderer paramBoardRenderer)
  {
    if (paramBoardRenderer != null)
    {
      this.style.set(paramBoardRenderer);
    }
    else
    {
      this.style.charSpacing = 1;
      this.style.tabSize = 4;
      this.style.lineSpacing = 1;
      this.style.highlightPadding = 2;
      this.style.flags = 0;
      this.style.textColor = -1;
      this.style.fontId = 0;

      this.style.bounds.set(this.viewport);
    }
    this.styleApplied = true;
  }

  /**
   * Returns the index of the first 0 byte, or the array length if there is none. Commands are
   * stepped over whole, so their argument bytes are never taken for a terminator. A command whose
   * closing byte is not '=' stops the scan at its own index. Example: {'A', 12, 3, '=', 'B', 0}
   * steps 0→1, 1→4, 4→5 and returns 5.
   */
  public static int findEndOfText(byte[] paramArrayOfByte)
  {
    int i = 0;

    while (i < paramArrayOfByte.length)
    {
      if (paramArrayOfByte[i] == 0)
        break;

      // Codes 1 and 2 span five bytes, codes 7, 11 and 12 span three; each ends with '='.
      switch (paramArrayOfByte[i] & 0xFF)
      {
      case 1:
      case 2:
        if ((paramArrayOfByte[(i + 4)] & 0xFF) == 61)
        {
          i += 5;
          continue;
        }
        return i;
      case 7:
      case 11:
      case 12:
        if ((paramArrayOfByte[(i + 2)] & 0xFF) == 61)
        {
          i += 3;
          continue;
        }
        return i;
      default:
        i++;
      }

    }

    return i;
  }

  /**
   * Returns the width of one line from paramInt1, over at most paramInt2 bytes, stopping early at
   * code 10, 11 or 7. k counts glyphs other than spaces and tabs, which get k-1 spacing gaps.
   * Example: "ab c" with widths 5, 6, space 3 and 5 and spacing 1 gives 19 + 2 = 21. Returns 0
   * with no font or no length.
   */
  private int measureSegment(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
  {
    BitmapFont localBitmapFont = HandlerRegistry.getHandler(this.style.fontId);

    if ((localBitmapFont != null) && (paramInt2 > 0))
    {
      int i = paramInt1 + paramInt2;

      int j = 0;

      int k = 0;

      for (int m = paramInt1; (m < i) && ((paramArrayOfByte[m] & 0xFF) != 10) && ((paramArrayOfByte[m] & 0xFF) != 11) && ((paramArrayOfByte[m] & 0xFF) != 7); m++)
      {
        switch (paramArrayOfByte[m] & 0xFF)
        {
        case 1:
        case 2:
          m += 4;
          break;
        case 9:
          j += this.style.tabSize * localBitmapFont.charWidth((byte)32);

          break;
        case 12:
          localBitmapFont = HandlerRegistry.getHandler(paramArrayOfByte[(m + 1)] & 0xFF);

          m += 2;
          break;
        case 13:
          break;
        case 32:
          j += localBitmapFont.charWidth((byte)32);

          break;
        default:
          j += localBitmapFont.charWidth(paramArrayOfByte[m]);
          k++;
        }
      }

      j += (k > 0 ? (k - 1) * this.style.charSpacing : 0);

      return j;
    }

    return 0;
  }

  /**
   * Returns the height of all text from paramInt1 to the end of the range. Each code 10 adds line
   * spacing plus the tallest font seen on its line, each code 11 adds its argument byte, and the
   * last line's height is added at the end. Example: two lines in a 10-high font with spacing 1
   * give 11 + 10 = 21.
   */
  private int measureLineHeight(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
  {
    BitmapFont localBitmapFont = HandlerRegistry.getHandler(this.style.fontId);

    if ((localBitmapFont != null) && (paramInt2 > 0))
    {
      int i = 0;

      int j = 0;

      int k = localBitmapFont.lineHeight;

      int m = paramInt1 + paramInt2;

      for (int n = paramInt1; n < m; n++)
        switch (paramArrayOfByte[n] & 0xFF)
        {
        case 1:
        case 2:
          n += 4;
          break;
        case 7:
          n += 2;
          break;
        case 11:
          // Code 11 ends a line without adding its height; only the argument byte counts as the
          // gap.
          k = localBitmapFont.lineHeight;

          i += (paramArrayOfByte[(n + 1)] & 0xFF);

          n += 2;
          break;
        case 10:
          j += this.style.lineSpacing + k;

          k = localBitmapFont.lineHeight;

          break;
        case 12:
          localBitmapFont = HandlerRegistry.getHandler(paramArrayOfByte[(n + 1)] & 0xFF);

          k = k > localBitmapFont.lineHeight ? k : localBitmapFont.lineHeight;

          n += 2;
        }

      return i + j + k;
    }

    return 0;
  }

  /**
   * Writes into paramPoint the offset of a line inside style.bounds; with flags of 0 or less it
   * stays (0, 0). The shift binds after the subtraction, so centring halves the free space: width
   * 100 and text 40 give 30, and right alignment gives 60. Text wider than the bounds gives a
   * negative offset. Vertical placement uses the height of all text up to the end of the range.
   */
  private void alignSegment(Point paramPoint, byte[] paramArrayOfByte, int paramInt1, int paramInt2, int paramInt3)
  {
    paramPoint.posX = 0;

    paramPoint.posY = 0;

    if (paramInt3 > 0)
    {
      if ((paramInt3 & 0x2) > 0)
        paramPoint.posY = this.style.bounds.height - measureLineHeight(paramArrayOfByte, paramInt1, paramInt2) >> 1;

      else if ((paramInt3 & 0x4) > 0)
        paramPoint.posY = (this.style.bounds.height - measureLineHeight(paramArrayOfByte, paramInt1, paramInt2));

      if ((paramInt3 & 0x8) == 0)
        if ((paramInt3 & 0x20) != 0)
          paramPoint.posX = this.style.bounds.width - measureSegment(paramArrayOfByte, paramInt1, paramInt2) >> 1;
        else if ((paramInt3 & 0x10) != 0)
          paramPoint.posX = (this.style.bounds.width - measureSegment(paramArrayOfByte, paramInt1, paramInt2));
    }
  }

  /**
   * Draws bytes paramInt3 to paramInt3+paramInt4-1 at offset (paramInt1, paramInt2) inside
   * style.bounds, moving a pen point per byte. i counts highlighted glyphs and j spaces on the
   * current line, and s is the tallest line height seen on it. Line breaks and alignment codes
   * reset these and run alignSegment on the rest of the range to place the next line.
   */
  final void drawTextRange(Graphics paramGraphics, int paramInt1, int paramInt2, byte[] paramArrayOfByte, int paramInt3, int paramInt4, int paramInt5)
  {
    BitmapFont localBitmapFont = HandlerRegistry.getHandler(this.style.fontId);

    if (localBitmapFont == null)
      return;
    Point localPoint = new Point();

    int i = 0;

    int j = 0;

    Rect localRect = new Rect();

    // The highlight flag is captured before the flags are edited below.
    int k = (paramInt5 & 0x40) != 0 ? 1 : 0;

    int m = paramInt1 + this.style.bounds.x;

    int n = paramInt2 + this.style.bounds.y;

    short s = localBitmapFont.lineHeight;

    alignSegment(localPoint, paramArrayOfByte, paramInt3, paramInt4, paramInt5);

    // Clears the low three bits after the first alignment, so later per-line calls skip vertical
    // measuring; their y result is discarded anyway.
    paramInt5 &= -8;

    localPoint.posX += m;

    localPoint.posY += n;

    int i1 = paramInt3 + paramInt4;

    for (int i2 = paramInt3; i2 < i1; i2++)
    {
      // The clip is reset to the style bounds for every byte because glyph drawing narrows it and
      // then widens it to the whole screen.
      paramGraphics.setClip(this.style.bounds.x, this.style.bounds.y, this.style.bounds.width, this.style.bounds.height);

      switch (paramArrayOfByte[i2] & 0xFF)
      {
      case 1:
        i2 += 4;
        break;
      case 2:
        i2 += 4;
        break;
      case 12:
        // The font change stays in the style after drawing; drawText restores the previous id.
        this.style.fontId = paramArrayOfByte[(i2 + 1)];

        localBitmapFont = HandlerRegistry.getHandler(this.style.fontId);

        s = s > localBitmapFont.lineHeight ? s : localBitmapFont.lineHeight;

        i2 += 2;
        break;
      case 11:
      {
        int i5 = localPoint.posY;

        // Places the next line from the bytes after this three-byte code and keeps y, then moves
        // down by the argument byte rather than by a line height.
        alignSegment(localPoint, paramArrayOfByte, i2 + 3, i1 - i2 - 3, paramInt5);

        localPoint.posY = i5;

        localPoint.posX += m;

        localPoint.posY += (paramArrayOfByte[(i2 + 1)] & 0xFF);

        i = 0;

        j = 0;

        s = localBitmapFont.lineHeight;

        i2 += 2;
        break;
      }
      case 10:
      {
        int i5 = localPoint.posY;

        alignSegment(localPoint, paramArrayOfByte, i2 + 1, i1 - i2 - 1, paramInt5);

        localPoint.posY = i5;

        localPoint.posX += m;

        // Moves down by line spacing plus the tallest height on the finished line.
        localPoint.posY += this.style.lineSpacing + s;

        i = 0;

        j = 0;

        s = localBitmapFont.lineHeight;

        break;
      }
      case 7:
        int i5 = 0;

        // Alignment switch: L = left, C = centre, R = right.
        switch (paramArrayOfByte[(i2 + 1)] & 0xFF)
        {
        case 76:
        case 108:
          i5 = 8;

          break;
        case 67:
        case 99:
          i5 = 32;

          break;
        case 82:
        case 114:
          i5 = 16;
        }

        // An unknown letter still skips the three-byte code but leaves the flags unchanged.
        i2 += 2;

        if (i5 != 0)
        {
          // The mask clears bits 0x8, 0x10 and 0x20 before setting the chosen one, and the rest of
          // the text then restarts from the new x on the same y.
          paramInt5 = paramInt5 & 0xFFFFFFC7 | i5;

          int i6 = localPoint.posY;

          alignSegment(localPoint, paramArrayOfByte, i2 + 1, i1 - i2 - 1, paramInt5);

          localPoint.posY = i6;

          localPoint.posX += m;

          i = 0;

          j = 0;
        }

        break;
      case 32:
        int i3 = localBitmapFont.charWidth((byte)32);

        i3 += this.letterSpacing + (j > 0 ? 0 : this.indent);

        if (k != 0)
        {
          // The first highlight box on a line extends highlightPadding on each side. Later boxes
          // start charSpacing back so neighbours join, and each box is s + 2 high, starting one
          // pixel above the pen.
          localRect.x = (localPoint.posX - (i > 0 ? this.style.charSpacing : this.style.highlightPadding));

          localRect.y = (localPoint.posY - 1);

          localRect.width = (i3 + (i > 0 ? this.style.highlightPadding + this.style.charSpacing : this.style.highlightPadding << 1));

          localRect.height = (s + 2);

          paramGraphics.fillRect(localRect.x, localRect.y, localRect.width, localRect.height);
        }

        localPoint.posX += i3;

        j++;

        break;
      case 9:
        int i4 = this.style.tabSize * localBitmapFont.charWidth((byte)32);

        if (k != 0)
        {
          localRect.x = (localPoint.posX - (i > 0 ? this.style.charSpacing : this.style.highlightPadding));

          localRect.y = (localPoint.posY - 1);

          localRect.width = (i4 + (i > 0 ? this.style.highlightPadding + this.style.charSpacing : this.style.highlightPadding << 1));

          localRect.height = (s + 2);

          paramGraphics.fillRect(localRect.x, localRect.y, localRect.width, localRect.height);
        }

        localPoint.posX += i4;

        break;
      case 13:
        break;
      default:
        if (k != 0)
        {
          localRect.x = (localPoint.posX - (i > 0 ? this.style.charSpacing : this.style.highlightPadding));

          localRect.y = (localPoint.posY - 1);

          localRect.width = (localBitmapFont.charWidth(paramArrayOfByte[i2]) + (i > 0 ? this.style.highlightPadding + this.style.charSpacing : this.style.highlightPadding << 1));

          localRect.height = (s + 2);

          paramGraphics.fillRect(localRect.x, localRect.y, localRect.width, localRect.height);

          i++;
        }

        // Draw the glyph's cell from the font image, clipped to the glyph size.
        GlyphInfo localGlyph = localBitmapFont.glyphs[localBitmapFont.charToIndex[paramArrayOfByte[i2] & 0xFF]];

        paramGraphics.clipRect(localPoint.posX, localPoint.posY, localGlyph.advance, localBitmapFont.lineHeight);

        // Anchor 20 is Graphics.TOP | Graphics.LEFT. The whole font image is offset by the glyph's
        // source position, so only its cell falls inside the clip.
        paramGraphics.drawImage(localBitmapFont.image, localPoint.posX - localGlyph.srcX, localPoint.posY - localGlyph.srcY, 20);

        paramGraphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);

        localPoint.posX += localBitmapFont.charWidth(paramArrayOfByte[i2]) + this.style.charSpacing;
      }
    }
  }

  /**
   * Draws from index 0 up to the end reported by findEndOfText, then restores the font id, because
   * code 12 changes style.fontId during drawing.
   */
  public final void drawText(Graphics paramGraphics, int paramInt1, int paramInt2, byte[] paramArrayOfByte, int paramInt3)
  {
    int i = this.style.fontId;

    drawTextRange(paramGraphics, paramInt1, paramInt2, paramArrayOfByte, 0, findEndOfText(paramArrayOfByte), paramInt3);

    this.style.fontId = i;
  }

  /**
   * Works like measureSegment, but starts at index 0 in the given font and runs over the whole
   * array rather than stopping at a 0 byte. It returns the width of the first line only.
   */
  public final int measureText(byte[] paramArrayOfByte, int paramInt)
  {
    BitmapFont localBitmapFont = HandlerRegistry.getHandler(paramInt);

    int i = paramArrayOfByte.length;

    if ((localBitmapFont != null) && (i > 0))
    {
      int j = 0;

      int k = 0;

      for (int m = 0; (m < i) && ((paramArrayOfByte[m] & 0xFF) != 10) && ((paramArrayOfByte[m] & 0xFF) != 11) && ((paramArrayOfByte[m] & 0xFF) != 7); m++)
      {
        switch (paramArrayOfByte[m] & 0xFF)
        {
        case 1:
        case 2:
          m += 4;
          break;
        case 9:
          j += this.style.tabSize * localBitmapFont.charWidth((byte)32);

          break;
        case 12:
          localBitmapFont = HandlerRegistry.getHandler(paramArrayOfByte[(m + 1)] & 0xFF);

          m += 2;
          break;
        case 13:
          break;
        case 32:
          j += localBitmapFont.charWidth((byte)32);

          break;
        default:
          j += localBitmapFont.charWidth(paramArrayOfByte[m]);
          k++;
        }
      }

      j += (k > 0 ? (k - 1) * this.style.charSpacing : 0);

      return j;
    }

    return 0;
  }
}
