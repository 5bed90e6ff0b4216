/*
 * Runs the front-end menu as a small state machine whose current state lives in the static
 * menuState: 0 is the main list, 1 a list with a sound toggle and an info entry, 2 and 3 scrolling
 * text pages, 4 a page whose activation saves and exits, and 5 level selection. setVisible(false)
 * prepares the list model and enters state 0. Key codes then move the selection or call
 * activateItem, which acts on the entry and, unless it quit or started a level, may pass the
 * list's next state to enterState. enterState rebuilds the shared Game board and ItemList for that
 * state, and render paints the list.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.TemplateMIDlet;

public final class GameplayScene extends GameObject
{
  private Game game = (Game)GameObject.context;

  /**
   * Current state, 0 to 5. Every key branch and enterState read it, and because it is static the
   * constructor does not reset it.
   */
  public static int menuState = 0;

  /**
   * The state that was active before the last enterState call. State 1 uses it to reset the sound
   * object only when it is entered from state 0.
   */
  private int previousState;

  private ItemList menuModel;

  /**
   * True while state 1 shows its info message instead of its list. Outside state 5 it blocks
   * selection moves and code 21, and the next activation in state 1 resets progress and clears it.
   */
  private boolean showingInfo;

  public GameplayScene()
  {
    this.settings.timeLimit = 70L;

    this.settings.muted = true;

    this.menuModel = new ItemList();

    Game.mainMenuIndex = 0;

    this.showingInfo = false;
  }

  /**
   * Builds the arrow image only on the first call but resets ResourcePack on every call. render
   * calls this on each frame outside state 5.
   */
  private void ensureResources()
  {
    if (this.menuModel.arrowImage == null)
    {
      this.menuModel.arrowImage = new ImageBuffer();

      this.menuModel.arrowImage.load(2048);
    }

    ResourcePack.reset();
  }

  public final void update()
  {
    this.menuModel.release();
  }

  /**
   * Makes paramInt the current state and rebuilds the board, styles and list for it. A value of -1
   * means a return to state 0 with its list cleared. paramBoolean clears the target's items before
   * they are refilled, and activateItem passes true only when the target differs from the current
   * state.
   */
  private void enterState(int paramInt, boolean paramBoolean)
  {
    if (paramInt == -1)
    {
      this.previousState = 0;

      paramInt = 0;
      menuState = 0;

      paramBoolean = true;
    }

    // Recorded before menuState changes, so case 1 can tell which state it came from.
    this.previousState = menuState;
    menuState = paramInt;

    int i;

    int[] arrayOfInt1;

    int[] arrayOfInt2;

    byte[] arrayOfByte1;

    Game.initSurface(Game.font);

    Game.initBoard(Game.uiBoard);

    // Every state starts with five rows per page, and the scrolling in case 5 depends on this
    // value.
    this.menuModel.itemsPerPage = 5;

    ItemList.setStyle((byte)0, (byte)0, (byte)1);

    this.menuModel.setColors(-65536, -1);

    Game.setFontStyle(Game.font, ItemList.paddingSize);

    if (paramBoolean)
      this.menuModel.items[paramInt].clear();

    this.menuModel.setVisibleRows(5);

    switch (paramInt)
    {
    case 0:
      arrayOfInt1 = new int[] { 14, 15, 16, 17, 18 };

      arrayOfInt2 = new int[] { 5, 1, 2, 3, 4 };

      i = arrayOfInt1.length;

      this.menuModel.setVisibleRows(i);

      this.menuModel.setItem(paramInt, arrayOfInt1, arrayOfInt2, 36, -1, i, -1, -1, 0, -1);

      this.menuModel.setLabels(paramInt, arrayOfInt1, i);

      this.menuModel.minTop = this.menuModel.getViewArea().height;

      GameScreen2.instance.playSound((byte)0);

      break;
    case 1:
      // True only when arriving from the main list, not when state 1 is re-entered after one of
      // its own activations.
      if (this.previousState == 0)
        GameScreen2.instance.sound.reset();

      // With the info flag set, text 12 is shown without a scroll bar and the list gets no labels;
      // the method returns before the normal label setup.
      if (this.showingInfo)
      {
        byte[] arrayOfByte2 = Game.texts[12].getBytes();
        showMessage(arrayOfByte2, false, 162);

        this.menuModel.setItem(paramInt, null, null, 20, -2, 0, 1, 1, 2, 3);

        return;
      }

      // The first entry is the current sound label, which activateItem swaps between 24 and 25.
      arrayOfInt1 = new int[] { this.game.soundLabel, 20 };

      arrayOfInt2 = new int[] { 1, 1 };

      i = arrayOfInt1.length;

      this.menuModel.setItem(paramInt, arrayOfInt1, arrayOfInt2, 15, -1, i, -1, 0, 0, 1);

      this.menuModel.setLabels(paramInt, arrayOfInt1, i);

      break;
    case 2:
      GameScreen2.instance.stopSounds();
      arrayOfByte1 = Game.texts[22].getBytes();
      ItemList.setStyle((byte)0, (byte)1, (byte)1);
      showMessage(arrayOfByte1, true, 136);
      Game.uiBoard.setContent(arrayOfByte1);

      // Page height is the screen minus two line heights at the top and the footer. For example,
      // 320 - 2*16 - 20 = 268, which is then trimmed by 2 to 266 below.
      int j = Game.screenHeight - (Game.lineHeight << 1) - Game.footerHeight;

      Rect localRect = Game.makeRect(5, Game.lineHeight << 1, Game.screenWidth - 10, j);

      localRect.height -= 2;
      Game.setLayerArea(Game.uiBoard.surface, localRect);

      this.menuModel.setItem(paramInt, null, null, 16, -2, 0, -1, 0, -1, 1);

      break;
    case 3:
      GameScreen2.instance.stopSounds();
      // The page text interleaves texts 38 to 41 with three literal strings and is shown with a
      // scroll bar; the layout below is the same as in case 2.
      arrayOfByte1 = new StringBuffer(String.valueOf(Game.texts[38])).append("Cirque du Freak: The Vampire's Assistant").append(Game.texts[39]).append("1.0.2").append(Game.texts[40]).append("Brightleaf Studio").append(Game.texts[41]).toString().getBytes();
      ItemList.setStyle((byte)0, (byte)0, (byte)1);
      showMessage(arrayOfByte1, true, 136);
      Game.uiBoard.setContent(arrayOfByte1);

      int k = Game.screenHeight - (Game.lineHeight << 1) - Game.footerHeight;

      localRect = Game.makeRect(5, Game.lineHeight << 1, Game.screenWidth - 10, k);

      localRect.height -= 2;
      Game.setLayerArea(Game.uiBoard.surface, localRect);

      this.menuModel.setItem(paramInt, null, null, 17, -2, 0, -1, 0, -1, 1);

      break;
    case 4:
      GameScreen2.instance.stopSounds();
      arrayOfByte1 = Game.texts[8].getBytes();
      ItemList.setStyle((byte)0, (byte)0, (byte)1);
      showMessage(arrayOfByte1, false, 162);

      this.menuModel.setItem(paramInt, null, null, 18, -2, 0, -1, 0, 2, 3);

      break;
    case 5:
      arrayOfInt1 = new int[] { 42, 43, 44, 45, 46, 47, 48, 49, 50, 51 };

      i = arrayOfInt1.length;

      this.menuModel.setItem(paramInt, arrayOfInt1, null, 31, -1, i, -1, 0, 0, 1);

      this.menuModel.setLabels(paramInt, arrayOfInt1, i);

      // The selection starts at the highest unlocked level. That is also the largest index the
      // move keys can reach in this state.
      this.menuModel.items[menuState].selection = Game.unlockedLevel;

      Game.selectedLevel = Game.unlockedLevel;

      // Scroll the visible slots so the selected level is on the last row.
      if ((i = this.menuModel.items[menuState].selection) >= this.menuModel.itemsPerPage)
      {
        // With five rows per page and unlockedLevel 7, n = 7 - 4 = 3, so the slots show items 3 to
        // 7 and the selection sits on the last row.
        int n = i - (this.menuModel.itemsPerPage - 1);

        for (int m = 0; m < this.menuModel.itemsPerPage; m++)
          this.menuModel.slotIndices[m] = (n++);
      }
    }
  }

  /**
   * Game.rendererState goes through the surface's addRenderer before its font and two colours are
   * overridden, and it is then installed with setRenderer. Game.layerState gets the alignment
   * value paramInt and either a scroll bar width of 6 with colours or no bar. Finally the layer is
   * attached and the text is set.
   */
  private void showMessage(byte[] paramArrayOfByte, boolean paramBoolean, int paramInt)
  {
    Game.uiBoard.surface.addRenderer(Game.rendererState);
    Game.rendererState.fontId = ItemList.frameStyle;

    Game.rendererState.textColor = this.menuModel.backColor;

    Game.rendererState.backColor = this.menuModel.textColor;

    Game.uiBoard.surface.setRenderer(Game.rendererState);

    Game.uiBoard.setLayer(Game.layerState);

    Game.layerState.align = paramInt;

    if (paramBoolean)
    {
      Game.layerState.scrollBarWidth = 6;

      Game.layerState.trackColor = this.menuModel.selectedIndex;

      Game.layerState.thumbColor = this.menuModel.textColor;
    }
    else
    {
      Game.layerState.trackColor = 0;

      Game.layerState.thumbColor = 0;

      Game.layerState.scrollBarWidth = 0;
    }

    Game.layerState.clip = false;
    Game.layerState.flip = false;

    Game.uiBoard.addLayer(Game.layerState);
    // States 2 and 3 set the content again after they resize the layer area.
    Game.uiBoard.setContent(paramArrayOfByte);
  }

  /**
   * Codes 1 and 18 move the selection back and codes 6 and 24 move it forward. Code 3 follows the
   * list's action, if any, to another state, and codes 10 and 21 activate the selection. In state
   * 1 with no level unlocked, the move keys do nothing.
   */
  protected final void onKeyPressed(int paramInt)
  {
    switch (paramInt)
    {
    case 1:
    case 18:
      if (menuState != 5)
      {
        if ((menuState == 1) && (Game.unlockedLevel == 0))
          return;

        if ((!this.showingInfo) && (menuState != 4))
          this.menuModel.previousItem(menuState);
      }

      if (menuState == 5)
      {
        if (this.menuModel.items[menuState].selection == 0)
        {
          // Wrap from the first level to the highest unlocked one.
          this.menuModel.items[menuState].selection = Game.unlockedLevel;

          int i;

          // Scrolls as enterState does, so the wrapped selection lands on the last visible row.
          // With fewer than five unlocked levels the slots stay as they are.
          if ((Game.unlockedLevel >= this.menuModel.itemsPerPage) && ((i = this.menuModel.items[menuState].selection) >= this.menuModel.itemsPerPage))
          {
            int k = i - (this.menuModel.itemsPerPage - 1);

            for (int j = 0; j < this.menuModel.itemsPerPage; j++)
              this.menuModel.slotIndices[j] = (k++);
          }
        }
        else
        {
          this.menuModel.previousItem(menuState);
        }
      }

      break;
    case 3:
      int m = 0;

      // Leaving state 1 from the entry with id -2 clears the info flag. If the current state is 1
      // after the switch, its selection is put on index 1.
      if ((menuState == 1) && (this.menuModel.cells[this.menuModel.items[menuState].selection].itemId == -2))
      {
        m = 1;

        this.showingInfo = false;
      }

      if (this.menuModel.hasAction(menuState))
        enterState(this.menuModel.getActionId(menuState), false);

      if ((m != 0) && (menuState == 1))
        this.menuModel.items[menuState].selection = 1;

      break;
    case 6:
    case 24:
      if (menuState != 5)
      {
        if ((menuState == 1) && (Game.unlockedLevel == 0))
          return;

        if ((!this.showingInfo) && (menuState != 4))
          this.menuModel.nextItem(menuState);
      }

      if (menuState == 5)
      {
        // Moving forward past the highest unlocked level wraps to level 0 and calls fillSlots to
        // rebuild the visible rows.
        if (this.menuModel.items[menuState].selection == Game.unlockedLevel)
        {
          this.menuModel.items[menuState].selection = 0;
          this.menuModel.fillSlots();
        }
        else
        {
          this.menuModel.nextItem(menuState);
        }
      }

      break;
    case 10:
      activateItem();

      break;
    // Code 21 activates only when no info message is shown and the state is not 4, while code 10
    // activates in every state.
    case 21:
      if ((!this.showingInfo) && (menuState != 4))
        activateItem();
    }
  }

  /**
   * i becomes 1 when the action leaves the menu, which is quitting in state 4 or starting a level
   * in state 5; that skips the state change at the end. Otherwise, if the list reports a target,
   * enterState runs and clears the list only when the target differs from the current state.
   */
  private void activateItem()
  {
    int i = 0;

    switch (menuState)
    {
    case 1:
      // Entries with id -1 or -2 skip the switch. If the info message is up, activating one of
      // them resets unlocked progress to 0 and saves it.
      if ((this.menuModel.cells[this.menuModel.items[menuState].selection].itemId != -1) && (this.menuModel.cells[this.menuModel.items[menuState].selection].itemId != -2))
      {
        switch (this.menuModel.cells[this.menuModel.items[menuState].selection].itemId)
        {
        case 24:
          // Label 24 becomes 25 with sound off, and 25 becomes 24 with sound on and sound 1
          // played. The new label appears the next time case 1 of enterState runs.
          this.game.soundLabel = 25;

          Game.soundOn = false;

          GameScreen2.instance.stopSounds();

          break;
        case 25:
          this.game.soundLabel = 24;

          Game.soundOn = true;

          GameScreen2.instance.stopSounds();

          GameScreen2.instance.playSound((byte)1);

          break;
        case 20:
          this.showingInfo = true;
        }

      }
      else if (this.showingInfo)
      {
        Game.unlockedLevel = 0;

        GameScreen2.saveProgress();

        this.showingInfo = false;
      }

      break;
    case 4:
      i = 1;

      GameScreen2.instance.levelReady = false;

      GameScreen2.saveProgress();

      TemplateMIDlet.getInstance().destroyApp(false);

      break;
    case 5:
      // The selected level's LevelTable attribute becomes Game.mode and the stage restarts at 0.
      // Level 0 also sets MessageScreen.confirming.
      Game.levelIndex = this.menuModel.items[menuState].selection;

      i = 1;

      GameScreen2.instance.stopSounds();

      GameObject.setPendingState(1);

      Game.mode = LevelTable.attributeFlags[Game.levelIndex];

      Game.stage = 0;

      this.game.loading = true;

      if (Game.levelIndex == 0)
        MessageScreen.confirming = true;

      ResourcePack.reset();

      break;
    case 0:
    case 2:
    case 3:
    }

    if ((i == 0) && (this.menuModel.hasIcon(menuState)))
    {
      int j;

      boolean bool;

      if ((j = this.menuModel.getIconId(menuState)) != menuState)
        bool = true;
      else
        bool = false;

      enterState(j, bool);
    }
  }

  /**
   * Only the false case does any work. It calls allocate(7) before enterState(0), which indexes
   * the list items by state number, and it restores the selection from Game.mainMenuIndex, which
   * was just set to 0.
   */
  protected final void setVisible(boolean paramBoolean)
  {
    if (!paramBoolean)
    {
      Game.mainMenuIndex = 0;

      ensureResources();

      this.menuModel.allocate(7);
      enterState(0, false);
      this.menuModel.items[0].selection = Game.mainMenuIndex;

      ResourcePack.reset();
    }
  }

  /**
   * Fills the background with shape 0, then paints the current state's list with the ticker count.
   */
  protected final void render(Graphics paramGraphics)
  {
    if (menuState != 5)
      ensureResources();

    Game.shapes.fill(paramGraphics, 0);
    this.menuModel.paint(paramGraphics, menuState, Game.ticker.count);
  }
}
