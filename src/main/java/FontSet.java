import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A bitmap font: sets of glyphs cut from sheet images. Each set's metrics hold 4 bytes a glyph:
 * the x, y, width and height of its box in the sheet (images[set]). glyphData[set] is kept as
 * loaded.
 */
public final class FontSet {

    public Image[] images;
    public byte[][] glyphData;
    private final byte[] metrics;
    private final int[][] widths;
    private final int[][] heights;
    public int glyphIndex;
    public int dataOffset;
    public int baseOffset;
    public int frameStride = 1;

    public FontSet(int sets, byte[] metrics, Object unused) {
        images = new Image[sets];
        glyphData = new byte[sets][];
        widths = new int[sets][];
        heights = new int[sets][];
        this.metrics = metrics;
    }

    /**
     * This must run for a set before glyphWidth or glyphHeight is asked about it; until then its
     * arrays are null.
     */
    public void prepare(int set) {
        // Every set takes its sizes from the one shared metrics table, one glyph per 4 bytes.
        int count = metrics.length / 4;
        widths[set] = new int[count];
        heights[set] = new int[count];
        for (int i = 0; i < count; i++) {
            // Java bytes are signed, so & 0xff reads 0..255: a stored -56 is a width of 200.
            widths[set][i] = metrics[4 * i + 2] & 0xff;
            heights[set][i] = metrics[4 * i + 3] & 0xff;
        }
    }

    public int glyphWidth(int set, int glyph) {
        return widths[set][glyph];
    }

    public int glyphHeight(int set, int glyph) {
        return heights[set][glyph];
    }

    /** Draws the glyph whose metrics start at dataOffset, top-left at (x, y). */
    public void drawGlyph(int x, int y, int set, boolean flip) {
        // dataOffset must point at the first of a glyph's 4 bytes. The region is cut from that
        // set's sheet at the stored x and y.
        int w = metrics[dataOffset + 2] & 0xff;
        int h = metrics[dataOffset + 3] & 0xff;
        GameCanvas.g.drawRegion(images[set], metrics[dataOffset] & 0xff, metrics[dataOffset + 1] & 0xff, w, h, 0, x, y,
                Graphics.TOP | Graphics.LEFT);
    }
}
