/*
 * Plain data holder for one cell's box, size, flags and child frames.
 */
package unnamed;

public final class CellInfo
{

	Rect box;
	byte state;
	public byte width;
	public byte height;
	byte flags;
	byte extra;
	public Frame[] children;
}
