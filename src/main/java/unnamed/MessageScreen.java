package unnamed;

public final class MessageScreen extends GameObject
{

	private Game game;

	public static Board renderer;
	private static BoardLayer menuStyle;
	private static BoardRenderer fontHolder;
	private Rect bounds;
	public static boolean confirming;
	private byte messageIndex = 0;
	String[] messages;


	public MessageScreen(Game game)
	{
		this.game = game;
	}

	public final void enter()
	{
		messages = new String[Game.getTextCount(13312)];
		Game.loadTexts(13312, messages);
		bounds = new Rect();
		bounds.x = 0;
		bounds.y = 0;
		bounds.width = (short) Game.screenWidth;
		bounds.height = (short) Game.screenHeight;
		renderer = new Board(bounds);
		menuStyle = new BoardLayer();
		fontHolder = new BoardRenderer();
		Game.setLayerArea((Renderer) renderer.view, bounds);
		bounds.x = 5;
		bounds.y = 5;
		bounds.width = (short) (Game.screenWidth - 10);
		bounds.height = (short) (Game.screenHeight - bounds.y - Game.rowHeight - (Game.rowHeight >> 1));
		bounds = Game.makeRect(bounds.x, bounds.y, bounds.width, bounds.height);
		Game.setLayerArea((Renderer) renderer.view, bounds);
		Game.setLayerMode((Layer) renderer.view, 1);
		switch (Game.stage)
		{
			case 0:
			{
				messageIndex = 2;
				if (confirming)
				{
					bounds.x = 5;
					bounds.y = Game.lineHeight << 1;
					bounds.width = (short) (Game.screenWidth - 10);
					bounds.height = (short) (Game.screenHeight - bounds.y - Game.rowHeight - (Game.rowHeight >> 1));
					bounds = Game.makeRect(bounds.x, bounds.y, bounds.width, bounds.height);
					Game.setLayerArea((Renderer) renderer.view, bounds);
					Game.setLayerMode((Layer) renderer.view, 1);
					messageIndex = 1;
				}
				drawMessage(messages[messageIndex].getBytes());
				break;
			}
			case 3:
			{
				messageIndex = 3;
				drawMessage(messages[messageIndex].getBytes());
				break;
			}
			case 6:
			{
				messageIndex = 4;
				drawMessage(messages[messageIndex].getBytes());
				break;
			}
			case 8:
			{
				messageIndex = 5;
				drawMessage(messages[messageIndex].getBytes());
				break;
			}
			case 9:
			{
				messageIndex = 6;
				drawMessage(messages[messageIndex].getBytes());
				break;
			}
			default:
				break;
		}
		ResourcePack.reset();
	}

	private void leave()
	{
		messages = null;
		bounds = ((null ));
		if (renderer != null)
		{
			renderer.dispose();
			renderer = ((null ));
		}
		if (menuStyle != null)
		{
			menuStyle = ((null ));
		}
		if (fontHolder != null)
		{
			fontHolder = ((null ));
		}
	}

	private void drawMessage(byte[] pMsg)
	{
		renderer.view.addRenderer((Renderer) fontHolder);
		fontHolder.mode = 1;
		fontHolder.backgroundId = -1;
		fontHolder.backgroundColor = -16777216;
		renderer.view.removeRenderer((Renderer) fontHolder);
		renderer.addLayer((Layer) menuStyle);
		menuStyle.mode = 0xA0;
		menuStyle.index = -1;
		menuStyle.column = 0;
		menuStyle.row = 0;
		menuStyle.highlight = false;
		menuStyle.enabled = false;
		menuStyle.extent = bounds.height;
		renderer.updateLayer((Layer) menuStyle);
		renderer.showText(pMsg);
		if (!renderer.isDone())
			menuStyle.mode = 162;
		menuStyle.extent = bounds.height;
		renderer.updateLayer((Layer) menuStyle);

	}

	public final void onKeyPressed(int pKeyCode)
	{
		switch (pKeyCode)
		{
			case 3:
				if (renderer.isDone())
				{
					if (confirming)
					{
						confirming = false;
						renderer.setState(0);
						enter();
						return;
					}
					if (Game.stage == 9)
					{
						leave();
						GameScreen.inGame = false;
						GameObject.setPendingState(2);
						return;
					}
					Game.lastResult = 0;
					Game.lastAction = 0;
					game.needsRedraw = true;
					leave();
					Game.resultCode = 0;
					return;
				}
				break;
			case 10:
			case 21:
				if (renderer.isDone())
				{
					renderer.setState(2);
					return;
				}
				if (confirming)
				{
					confirming = false;
					renderer.setState(0);
					enter();
					return;
				}
				if (Game.stage == 9)
				{
					leave();
					GameScreen.inGame = false;
					GameObject.setPendingState(2);
					return;
				}
				Game.lastResult = 0;
				Game.lastAction = 0;
				game.needsRedraw = true;
				leave();
				Game.resultCode = 0;
				break;
		}
	}

}
