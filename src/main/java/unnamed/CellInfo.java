package unnamed;

public final class CellInfo
{

	Rect bounds;
	byte state;
	public byte kind;
	public byte level;
	byte flags;
	byte extra;
	public Child[] children;
}
