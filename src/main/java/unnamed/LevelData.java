/*
 * Reads the current level's geometry from resource entry 10240 and tells the map layer which
 * sprite images belong to Game.levelIndex. The stream is read strictly in order: a layer count,
 * then for each layer a tile count and four shorts of source rectangle per tile, then a level
 * count, and for each level a header, its chunks and each chunk's frames.
 */
package unnamed;

public final class LevelData implements Renderable
{

	Tile[][] tiles;
	byte layers;
	private short count;
	Level[] levels;

	public final void load(MapLayer layer)
	{
		ResourcePack.selectEntry(10240);
		layers = BaseScreen.readByte();
		layer.initSprites(Game.mapLayerImageIds[Game.levelIndex]);
		tiles = new Tile[layers][];
		for (int layerIndex = 0; layerIndex < layers; ++layerIndex)
		{
			short tileCount = ByteReader.readShort();
			tiles[layerIndex] = new Tile[tileCount];
			for (int tileIndex = 0; tileIndex < tileCount; ++tileIndex)
			{
				tiles[layerIndex][tileIndex] = new Tile();
				tiles[layerIndex][tileIndex].srcX = ByteReader.readShort();
				tiles[layerIndex][tileIndex].srcY = ByteReader.readShort();
				tiles[layerIndex][tileIndex].width = ByteReader.readShort();
				tiles[layerIndex][tileIndex].height = ByteReader.readShort();
			}
		}
		count = ByteReader.readShort();
		levels = new Level[count];
		for (int levelIndex = 0; levelIndex < count; levelIndex++)
		{
			// Header values are read as shorts but narrowed to byte, so they must lie in
			// -128..127; the first one is the chunk count.
			byte cols = (byte) ByteReader.readShort();
			byte rows = (byte) ByteReader.readShort();
			byte tier = (byte) ByteReader.readShort();
			levels[levelIndex] = new Level();
			levels[levelIndex].frameCount = cols;
			levels[levelIndex].rows = rows;
			levels[levelIndex].tier = tier;
			Chunk[] chunks = new Chunk[cols];
			levels[levelIndex].frames = chunks;
			for (int chunkIndex = 0; chunkIndex < cols; chunkIndex++)
			{

				// Values are stored by read order, not by local name: the first becomes cellCount
				// and sizes the frame array, and the next four become width, height, dx and dy.
				byte originX = (byte) ByteReader.readShort();
				byte originY = (byte) ByteReader.readShort();
				byte extentX = (byte) ByteReader.readShort();
				byte extentY = (byte) ByteReader.readShort();
				byte variant = (byte) ByteReader.readShort();

				levels[levelIndex].frames[chunkIndex] = new Chunk();
				levels[levelIndex].frames[chunkIndex].width = originY;
				levels[levelIndex].frames[chunkIndex].height = extentX;
				levels[levelIndex].frames[chunkIndex].dx = extentY;
				levels[levelIndex].frames[chunkIndex].dy = variant;
				levels[levelIndex].frames[chunkIndex].cellCount = originX;
				Frame[] frames = new Frame[originX];
				levels[levelIndex].frames[chunkIndex].cells = frames;
				for (int cellIndex = 0; cellIndex < originX; ++cellIndex)
				{
					Chunk chunk = levels[levelIndex].frames[chunkIndex];
					Frame frame;
					(frame = new Frame()).dx = (byte) ByteReader.readShort();
					frame.dy = (byte) ByteReader.readShort();
					frame.tileIndex = ByteReader.readShort();
					frame.flip = BaseScreen.readBoolean();
					frame.tileRow = BaseScreen.readByte();
					chunk.cells[cellIndex] = frame;
				}
			}
		}

	}

}
