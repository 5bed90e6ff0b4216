package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Text box: wraps its text to the width of its surface and shows it one page
 * at a time.
 */
public final class Board {
    public TextRenderer surface;
    private BoardLayer layer;
    byte[] text;
    int page;

    public Board(Rect area) {
        surface = new TextRenderer(area);
        layer = new BoardLayer();
        // The page height starts as the full area height.
        layer.height = area.height;
    }

    /** Copies the current layout into {@code l}. */
    public final void setLayer(BoardLayer l) { l.set(layer); }

    /** Takes {@code l} as the layout. */
    public final void addLayer(BoardLayer l) { layer.set(l); }

    /** Sets the text and shows its first page. */
    public final void setContent(byte[] b) { text = b; page = 0; }

    /** Whether pages follow the one shown. */
    public final boolean hasMorePages() { return page < paginate().length - 1; }

    /** 0 shows the first page, 1 the previous one and 2 the next one. */
    public final void setState(int state) {
        if(state == 0) page = 0;
        else if(state == 1 && page > 0) page--;
        else if(state == 2 && hasMorePages()) page++;
    }

    public final void render(Graphics g) {
        byte[][] p = paginate();
        if(p.length == 0) return;
        // Keeps the page in range when new text or a new width gives fewer pages.
        if(page >= p.length) page = p.length - 1;
        // Bit 0x80 only marks paged text and is cleared before drawing.
        surface.drawText(g, 0, 0, p[page], layer.align & 0x7f);
        if(layer.scrollBarWidth > 0) {
            Rect b = surface.style.bounds;
            int x = b.x + b.width - layer.scrollBarWidth;
            g.setColor(layer.trackColor & 0xffffff);
            g.fillRect(x, b.y, layer.scrollBarWidth, b.height);
            g.setColor(layer.thumbColor & 0xffffff);
            // Thumb position and size follow the page. For example, 3 pages on a 90 px bar give a
            // 30 px thumb at y + 30 on page 1.
            g.fillRect(x, b.y + page * b.height / p.length, layer.scrollBarWidth, b.height / p.length);
        }
    }

    public final void release() { text = null; }

    /** Splits the text into lines that fit the surface, and the lines into pages. */
    private byte[][] paginate() {
        if(text == null) return new byte[0][];
        BoardRenderer s = surface.style;
        // Leaves room for the scroll bar plus a 2 px gap.
        int width = s.bounds.width - (layer.scrollBarWidth > 0 ? layer.scrollBarWidth + 2 : 0);
        int lineHeight = HandlerRegistry.getHandler(s.fontId).lineHeight + s.lineSpacing;
        // lineSpacing is added once because the last line needs none. For example, 100 px with
        // spacing 2 and a 10 px font gives (100 + 2) / 12 = 8 lines.
        int perPage = ((layer.height > 0 && layer.height < s.bounds.height ? layer.height : s.bounds.height) + s.lineSpacing) / lineHeight;
        if(perPage < 1) perPage = 1;
        int end = TextRenderer.findEndOfText(text);
        // The text never makes more lines than bytes + 1.
        byte[][] lines = new byte[end + 1][];
        int count = 0;
        int start = 0;
        while(start < end) {
            int cut = start;
            int i = start;
            while(i < end && text[i] != 10) {
                int w = i + 1;
                while(w < end && text[w] != 32 && text[w] != 10) w++;
                // The check is skipped for a line's first word, so a word wider than the surface
                // still gets a line of its own.
                if(i > start && surface.measureText(slice(start, w), s.fontId) > width) break;
                cut = w;
                i = w;
                if(i < end && text[i] == 32) i++;
            }
            if(cut == start) cut = i;
            // A newline at the start of a line gives an empty line.
            lines[count++] = slice(start, cut);
            start = cut;
            while(start < end && text[start] == 32) start++;
            // Only one newline is consumed per line, so consecutive newlines each make an empty
            // line.
            if(start < end && text[start] == 10) start++;
        }
        // Rounds up, e.g. 9 lines at 4 per page make 3 pages.
        byte[][] pages = new byte[(count + perPage - 1) / perPage][];
        for(int n = 0; n < pages.length; n++) {
            StringBuffer b = new StringBuffer();
            for(int l = n * perPage; l < count && l < (n + 1) * perPage; l++) {
                if(b.length() > 0) b.append('\n');
                b.append(new String(lines[l]));
            }
            pages[n] = b.toString().getBytes();
        }
        return pages;
    }

    private byte[] slice(int from, int to) {
        byte[] b = new byte[to - from];
        System.arraycopy(text, from, b, 0, b.length);
        return b;
    }
}
