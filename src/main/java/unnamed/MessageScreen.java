/*
 * Shows one paged message chosen by Game.levelIndex from string table 13312 and, on confirm,
 * leaves for the next game state. enter loads the strings, builds the board, its text layer and
 * font renderer into static fields and draws the message; onKeyPressed pages through it and
 * finally releases all of it through leave. The confirming flag adds a first step on level 0:
 * message 1 is shown, and the next confirm clears the flag and runs enter again for message 2.
 */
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
		messages = new String[Game.countStrings(13312)];
		Game.loadStrings(13312, messages);
		bounds = new Rect();
		bounds.x = 0;
		bounds.y = 0;
		bounds.width = (short) Game.screenWidth;
		bounds.height = (short) Game.screenHeight;
		renderer = new Board(bounds);
		menuStyle = new BoardLayer();
		fontHolder = new BoardRenderer();
		Game.setLayerArea(renderer.surface, bounds);
		bounds.x = 5;
		bounds.y = 5;
		bounds.width = (short) (Game.screenWidth - 10);
		// The text box is inset 5 pixels and stops one and a half footers above the bottom:
		// screenHeight 320 and footerHeight 20 give height 285.
		bounds.height = (short) (Game.screenHeight - bounds.y - Game.footerHeight - (Game.footerHeight >> 1));
		bounds = Game.makeRect(bounds.x, bounds.y, bounds.width, bounds.height);
		Game.setLayerArea(renderer.surface, bounds);
		Game.setSurfaceMode(renderer.surface, 1);
		// Levels 0, 3, 6, 8 and 9 map to messages 2 to 6; any other level draws nothing.
		switch (Game.levelIndex)
		{
			case 0:
			{
				messageIndex = 2;
				if (confirming)
				{
					bounds.x = 5;
					bounds.y = Game.lineHeight << 1;
					bounds.width = (short) (Game.screenWidth - 10);
					bounds.height = (short) (Game.screenHeight - bounds.y - Game.footerHeight - (Game.footerHeight >> 1));
					bounds = Game.makeRect(bounds.x, bounds.y, bounds.width, bounds.height);
					Game.setLayerArea(renderer.surface, bounds);
					Game.setSurfaceMode(renderer.surface, 1);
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
			renderer.release();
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
		renderer.surface.addRenderer(fontHolder);
		fontHolder.fontId = 1;
		fontHolder.textColor = -1;
		fontHolder.backColor = -16777216;
		renderer.surface.setRenderer(fontHolder);
		renderer.addLayer(menuStyle);
		menuStyle.align = 0xA0;
		menuStyle.scrollBarWidth = -1;
		menuStyle.trackColor = 0;
		menuStyle.thumbColor = 0;
		menuStyle.clip = false;
		menuStyle.flip = false;
		menuStyle.height = bounds.height;
		renderer.addLayer(menuStyle);
		renderer.setContent(pMsg);
		// If hasMorePages reports false once the content is set, the layer's align changes from
		// 0xA0 to 162.
		if (!renderer.hasMorePages())
			menuStyle.align = 162;
		menuStyle.height = bounds.height;
		renderer.addLayer(menuStyle);

	}

	public final void onKeyPressed(int pKeyCode)
	{
		switch (pKeyCode)
		{
			// Key 3 finishes only while hasMorePages reports true; keys 10 and 21 turn the page in
			// that case and finish otherwise.
			case 3:
				if (renderer.hasMorePages())
				{
					if (confirming)
					{
						confirming = false;
						renderer.setState(0);
						enter();
						return;
					}
					// Level 9 ends the game session instead: inGame is cleared and state 2 becomes
					// pending.
					if (Game.levelIndex == 9)
					{
						leave();
						GameScreen.inGame = false;
						GameObject.setPendingState(2);
						return;
					}
					// Finishing on other levels resets mode and stage, sets loading, releases the
					// screen and sets gameState to 0.
					Game.mode = 0;
					Game.stage = 0;
					game.loading = true;
					leave();
					Game.gameState = 0;
					return;
				}
				break;
			case 10:
			case 21:
				if (renderer.hasMorePages())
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
				if (Game.levelIndex == 9)
				{
					leave();
					GameScreen.inGame = false;
					GameObject.setPendingState(2);
					return;
				}
				Game.mode = 0;
				Game.stage = 0;
				game.loading = true;
				leave();
				Game.gameState = 0;
				break;
		}
	}

}
