/*
 * Holds one frame's position, size, offset and two flag bytes.
 */
package unnamed;

public final class FrameData
{

	short x;
	short y;
	short width;
	short height;
	short offsetX;
	short offsetY;
	byte flagsA;
	byte state;
	boolean done;

	/**
	 * Each int is narrowed to short and wraps outside -32768..32767; flagsB is stored in state.
	 */
	public final void set(int x, int y, int width, int height, int offsetX, int offsetY, byte flagsA, byte flagsB)
	{
		this.x = (short) x;
		this.y = (short) y;
		this.width = (short) width;
		this.height = (short) height;
		this.offsetX = (short) offsetX;
		this.offsetY = (short) offsetY;
		this.flagsA = flagsA;
		this.state = flagsB;
	}
}
