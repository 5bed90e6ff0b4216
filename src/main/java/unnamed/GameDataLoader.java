package unnamed;

public final class GameDataLoader implements Renderable
{

	Tile[][] tiles;
	byte layers;
	private short count;
	Level[] levels;

	public final void load(MapLayer layer)
	{
		ResourcePack.selectEntry(10240);
		layers = BaseScreen.readByte();
		layer.loadLevel(Game.levelIds[Game.stage]);
		tiles = new Tile[layers][];
		for (int layerIndex = 0; layerIndex < layers; ++layerIndex)
		{
			short tileCount = ByteReader.readShort();
			tiles[layerIndex] = new Tile[tileCount];
			for (int tileIndex = 0; tileIndex < tileCount; ++tileIndex)
			{
				tiles[layerIndex][tileIndex] = new Tile();
				tiles[layerIndex][tileIndex].sheetX = ByteReader.readShort();
				tiles[layerIndex][tileIndex].sheetY = ByteReader.readShort();
				tiles[layerIndex][tileIndex].width = ByteReader.readShort();
				tiles[layerIndex][tileIndex].height = ByteReader.readShort();
			}
		}
		count = ByteReader.readShort();
		levels = new Level[count];
		for (int levelIndex = 0; levelIndex < count; levelIndex++)
		{
			byte cols = (byte) ByteReader.readShort();
			byte rows = (byte) ByteReader.readShort();
			byte tier = (byte) ByteReader.readShort();
			levels[levelIndex] = new Level();
			levels[levelIndex].cols = cols;
			levels[levelIndex].rows = rows;
			levels[levelIndex].tier = tier;
			Chunk[] chunks = new Chunk[cols];
			levels[levelIndex].chunks = chunks;
			for (int chunkIndex = 0; chunkIndex < cols; chunkIndex++)
			{

				byte originX = (byte) ByteReader.readShort();
				byte originY = (byte) ByteReader.readShort();
				byte extentX = (byte) ByteReader.readShort();
				byte extentY = (byte) ByteReader.readShort();
				byte variant = (byte) ByteReader.readShort();

				levels[levelIndex].chunks[chunkIndex] = new Chunk();
				levels[levelIndex].chunks[chunkIndex].originY = originY;
				levels[levelIndex].chunks[chunkIndex].extentX = extentX;
				levels[levelIndex].chunks[chunkIndex].extentY = extentY;
				levels[levelIndex].chunks[chunkIndex].variant = variant;
				levels[levelIndex].chunks[chunkIndex].originX = originX;
				Frame[] frames = new Frame[originX];
				levels[levelIndex].chunks[chunkIndex].cells = frames;
				for (int cellIndex = 0; cellIndex < originX; ++cellIndex)
				{
					Chunk chunk = levels[levelIndex].chunks[chunkIndex];
					Frame frame;
					(frame = new Frame()).kind = (byte) ByteReader.readShort();
					frame.layer = (byte) ByteReader.readShort();
					frame.offset = ByteReader.readShort();
					frame.visible = BaseScreen.readBoolean();
					frame.alpha = BaseScreen.readByte();
					chunk.cells[cellIndex] = frame;
				}
			}
		}

	}

}
