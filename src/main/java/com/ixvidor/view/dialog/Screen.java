/*
 * Runs one UI screen: a Screen owns an ordered Vector of PopupItem children and routes drawing,
 * key input and touch input to them according to its integer state. draw paints every child in
 * three passes, then the progress panel, then the popup's confirm dialog. handleKeys is the
 * per-frame input step: state 218 runs a key-binding wizard; every other state goes to the visible
 * progress panel, or to a focused child whose menu is open, or else through back-key, confirm-key,
 * paging and tutorial handling before forwarding to the focused child. onPointerDown turns touches
 * into synthesized key codes through GameView.pressKey and moves focus between children. Static
 * helpers build ByteStream messages for SocketClient and push or pop screens on GuideManager's
 * stack.
 */
package com.ixvidor.view.dialog;

import com.ixvidor.cache.GameSettings;
import com.ixvidor.cache.SpriteCache;
import com.ixvidor.core.event.SocketClient;
import com.ixvidor.userinterface.ButtonItem;
import com.ixvidor.userinterface.EditItem;
import com.ixvidor.userinterface.FormData;
import com.ixvidor.userinterface.MessageDialog;
import com.ixvidor.userinterface.Singleton;
import com.ixvidor.util.BitmapImage;
import com.ixvidor.util.ByteStream;
import com.ixvidor.util.CanvasPainter;
import com.ixvidor.util.ResourceUtil;
import com.ixvidor.view.actor.BroadcastBanner;
import com.ixvidor.view.actor.ObjectManager;
import com.ixvidor.view.actor.SpriteTable;
import com.ixvidor.view.canvas.GameStateManager;
import com.ixvidor.view.canvas.GameView;

import java.util.Vector;

public final class Screen
  extends PopupItem
{
  /**
   * Screen type id that every state switch here branches on; draw also passes it to
   * isSpecialCommand to decide whether PageTurnHintView children are hidden.
   */
  public int state;
  /**
   * Children in insertion order: draw paints them first to last, and the focus scan in
   * onPointerDown tests them last to first, so a later child wins an overlapping touch.
   */
  private Vector children;
  private int mode;
  private int offset;
  public int focusIndex;
  public boolean visible;
  private byte phase;
  /**
   * Child that receives forwarded keys, pointer events, deselect and layout; may be null, and
   * onPointerDown replaces it when a touch lands on another eligible child.
   */
  public PopupItem focused;
  private static int lastAction = -1;
  /**
   * May be null; when non-null, draw shows its title and subtitle in a confirm dialog while it is
   * page-turnable, and handleStateTouch derives page-arrow positions from its pageIndicatorWidth.
   */
  public PageTurnHintView popup;
  /**
   * Created with this screen as owner; while it is visible, handleKeys gives it every key and
   * skips all other handling.
   */
  private ProgressPanel progressPanel;
  private static BitmapImage cursorHelper = null;
  /**
   * Static, so shared by every Screen: the index (0 to 2) of the option button last sent in states
   * 6 to 8. A touch on that same option sends nothing; back resets it to 0.
   */
  private static int lastSelected = 0;
  
  /**
   * Id -1 at origin 0,0 with the given size. The screen starts invisible, so draw paints nothing
   * until visible is set to true.
   */
  public Screen(short width, short height)
  {
    super((byte)-1, (short)0, (short)0, width, height, null);
    this.children = new Vector();
    this.offset = 0;
    this.focusIndex = -1;
    this.visible = false;
    this.phase = 0;
    this.focused = null;
    this.popup = null;
    this.progressPanel = new ProgressPanel(this);
  }
  
  /**
   * Per-state touch zones checked after the focus and corner logic in onPointerDown. Returns true
   * only in states 9, 85 and 207 while a grid is paging, which tells the caller to stop processing
   * the touch; every other path returns false.
   */
  private boolean handleStateTouch() {
    switch (state) {
    case 6: 
    case 7: 
    case 8: {
      // The buttons come from GuideManager's current screen, not necessarily this one, and are
      // looked up by ids 94, 95 and 96.
      Screen current = GuideManager.getInstance().getCurrent();
      Button[] buttons = { (Button)current.findChild(94), (Button)current.findChild(95),
        (Button)current.findChild(96) };
      for (int i = 0; i < 3; i++) {
        Button bt = buttons[i];
        // Example: with lastSelected 0, touching button 95 (i = 1) writes int 95 and byte 1, sends
        // message 327689, shows the overlay and sets lastSelected to 1; touching 95 again then
        // does nothing.
        if (GameView.consumeTouchIn(bt.screenX, bt.screenY, bt.screenWidth, bt.screenHeight) && lastSelected != i) {
          switch (i) {
          case 0: {
            ByteStream stream = new ByteStream((byte)0);
            stream.writeInt(94);
            stream.writeByte(1);
            SocketClient.getInstance().sendMessage(327689, stream);
            GameView.showOverlay();
            break;
          }
          case 1: {
            ByteStream stream = new ByteStream((byte)0);
            stream.writeInt(95);
            stream.writeByte(1);
            SocketClient.getInstance().sendMessage(327689, stream);
            GameView.showOverlay();
            break;
          }
          case 2: {
            ByteStream stream = new ByteStream((byte)0);
            stream.writeInt(96);
            stream.writeByte(1);
            SocketClient.getInstance().sendMessage(327689, stream);
            GameView.showOverlay();
            break;
          }
          default: 
            break;
          }
          lastSelected = i;
        }
      }
      break;
    }
    
    case 9: {
      boolean flag;
      GridView g = (GridView)GuideManager.getInstance().getCurrent().findChild(17);
      // The paging arrows form a cross inside a box half the layout wide and a sixth high. Shift
      // binds looser than minus, so px is (layoutWidth - x) / 2. Example at 800x480: x 400, y 80,
      // px 200, py 200, pw 185, ph 40, rightX 585, centerY 240, giving left (200,220), right
      // (555,220), up (390,180) and down (390,260).
      if (g.paging) {
        int x = GameView.layoutWidth >> 1;
        int y = GameView.layoutHeight / 6;
        int px = GameView.layoutWidth - x >> 1;
        int py = GameView.layoutHeight - y >> 1;
        int pw = x - 30 >> 1;
        int ph = y >> 1;
        int rightX = pw + ((x >> 1) + px);
        int centerY = ph + py;
        if (GameView.consumeTouchIn(px, centerY - 20, 30, 50)) {
          GameView.pressKey(10);
        } else if (GameView.consumeTouchIn(rightX - 30, centerY - 20, 40, 50))
        {
          GameView.pressKey(12);
        } else if (GameView.consumeTouchIn(x - 10, centerY - 20 - 40, 50, 70)) {
          GameView.pressKey(11);
        } else {
          centerY += 20;
          if (GameView.consumeTouchIn(x - 10, centerY, 50, 70)) {
            GameView.pressKey(13);
          }
        }
        // Set whenever the grid is paging, even if no arrow was hit, so the touch never reaches
        // later handling.
        flag = true;
      } else {
        flag = false;
      }
      if (flag) {
        return true;
      }
      break;
    }
    
    case 12: 
    case 35: 
    case 40: 
    case 44: 
    case 47: 
    case 50: 
    case 60: 
    case 62: 
    case 78: 
    case 203: 
    case 204: 
    case 211: 
      // Page arrows sit at y 435 under the popup's page indicator. Example with layout 800,
      // indicator 300 and button 60: leftX 250 and rightX 490; both hit boxes are 100x40 whatever
      // the button width.
      if (popup != null) {
        int indicatorWidth = popup.pageIndicatorWidth;
        int buttonWidth = UiImages.smallButton.getWidth();
        int leftX = GameView.layoutWidth - indicatorWidth >> 1;
        int rightX = indicatorWidth + (GameView.layoutWidth - popup.pageIndicatorWidth >> 1) - buttonWidth;
        if (GameView.consumeTouchIn(leftX, 435, 100, 40)) {
          GameView.pressKey(10);
          break;
        }
        if (GameView.consumeTouchIn(rightX, 435, 100, 40))
        {
          GameView.pressKey(12);
        }
      }
      break;
    
    case 22: 
    case 54: 
    case 79: 
    case 81: 
      // focused is non-null here because onPointerDown returns before calling this method when it
      // is null.
      this.focused.onPointerDown();
      break;
    
    case 37: {
      Button bt = (Button)findChild(208);
      // Hit box is as wide as the label text and one line tall, anchored at the button's screen
      // position.
      if (GameView.consumeTouchIn(bt.screenX, bt.screenY, GameView.textMeter.measure(bt.getLabel()), GameView.lineHeight))
      {
        GameView.pressKey(16);
      }
      break;
    }
    
    case 48: {
      // A five-cell direction pad anchored at x 610, y 290, cells spaced by their width plus 20
      // px. Example with 40x40 cells: left at 610, centre at 670, right at 730, up at (670,230),
      // down at (670,350). The first cell hit wins, in the order up, left, right, down, centre.
      int width = UiImages.dir.getWidth();
      int height = UiImages.dir.getHeight();
      if (GameView.consumeTouchIn(610 + width + 10 + 10, 290 - height - 10 - 
        10, width, height)) {
        GameView.pressKey(11);
      } else if (GameView.consumeTouchIn(610, 290, width, height))
      {
        GameView.pressKey(10);
      } else if (GameView.consumeTouchIn(610 + width * 2 + 40, 290, width, 
        height)) {
        GameView.pressKey(12);
      } else if (GameView.consumeTouchIn(610 + width + 10 + 10, 290 + height + 
        10 + 10, width, height)) {
        GameView.pressKey(13);
      } else if (GameView.consumeTouchIn(610 + width + 10 + 10, 290, width, 
        height))
        GameView.pressKey(14);
      break;
    }
    
    case 58: 
    case 63: 
    case 71: 
    case 72: 
      // Ten digit cells 45 px apart from x 105 at y 215. Cell i presses key i+1 and the last cell
      // presses 0; example: a touch at x 150 falls in cell 1 and presses key 2.
      for (int i = 0; i < 10; i++) {
        if (GameView.consumeTouchIn(105 + i * 45, 215, SpriteCache.whiteNumberWidth2, 
          SpriteCache.whiteNumberHeight2))
        {
          switch (i) {
          case 0: 
            GameView.pressKey(1);
            break;
          
          case 1: 
            GameView.pressKey(2);
            break;
          
          case 2: 
            GameView.pressKey(3);
            break;
          
          case 3: 
            GameView.pressKey(4);
            break;
          
          case 4: 
            GameView.pressKey(5);
            break;
          
          case 5: 
            GameView.pressKey(6);
            break;
          
          case 6: 
            GameView.pressKey(7);
            break;
          
          case 7: 
            GameView.pressKey(8);
            break;
          
          case 8: 
            GameView.pressKey(9);
            break;
          
          case 9: 
            GameView.pressKey(0);
            break;
          }
        }
      }
      break;
    
    case 85: 
    case 207: {
      // A 40 px strip at y 38 split into halves: the left half presses key 10, the right half key
      // 12. The paging check below runs afterwards whether or not the strip was hit.
      if (GameView.consumeTouchIn(0, 38, GameView.layoutWidth >> 1, 40)) {
        GameView.pressKey(10);
      } else if (GameView.consumeTouchIn(GameView.layoutWidth >> 1, 38, GameView.layoutWidth >> 1, 40))
      {
        GameView.pressKey(12);
      }
      GridView m_grid = (GridView)GuideManager.getInstance().getCurrent().findChild(174);
      GridView v_grid = (GridView)GuideManager.getInstance().getCurrent().findChild(175);
      
      boolean flag;
      // Same arrow-cross layout as state 9, active when either grid 174 or 175 is paging;
      // otherwise the touch is forwarded to the focused child.
      if ((!m_grid.paging) && (!v_grid.paging)) {
        flag = false;
      } else {
        int x = GameView.layoutWidth >> 1;
        int y = GameView.layoutHeight / 6;
        int px = GameView.layoutWidth - x >> 1;
        int py = GameView.layoutHeight - y >> 1;
        int pw = x - 30 >> 1;
        int ph = y >> 1;
        int rightX = pw + ((x >> 1) + px);
        int centerY = ph + py;
        if (GameView.consumeTouchIn(px, centerY - 20, 30, 50)) {
          GameView.pressKey(10);
        } else if (GameView.consumeTouchIn(rightX - 30, centerY - 20, 40, 50))
        {
          GameView.pressKey(12);
        } else if (GameView.consumeTouchIn(x - 10, centerY - 20 - 40, 50, 70)) {
          GameView.pressKey(11);
        } else {
          centerY += 20;
          if (GameView.consumeTouchIn(x - 10, centerY, 50, 70)) {
            GameView.pressKey(13);
          }
        }
        flag = true;
      }
      if (flag) {
        return true;
      }
      this.focused.onPointerDown();
      break;
    }
    
    case 86: 
      handleTouchZones();
      break;
    
    default: 
      break;
    }
    return false;
  }
  
  /**
   * Advances child 176's page and wraps to 0 past the last. Example with pageCount 3: index 2
   * becomes 0. With pageCount 0 the index also resets to 0.
   */
  private void nextListPage()
  {
    ListPanel p = (ListPanel)findChild(176);
    p.pageIndex += 1;
    if (p.pageIndex > p.pageCount - 1) {
      p.pageIndex = 0;
    }
    p.marker.startFlash();
  }
  
  /**
   * Four 90x90 pads whose positions are scaled from ScreenInfo's reference size to the layout,
   * multiplying before dividing so integer truncation happens once. When the layout equals the
   * reference size they sit at (100,80) for key 11, (100,173) for key 13, (51,125) for key 10 and
   * (149,125) for key 12; the first one hit wins.
   */
  private static void handleTouchZones() {
    if (GameView.consumeTouchIn(GameView.layoutWidth * 100 / ScreenInfo.width, 
      GameView.layoutHeight * 80 / ScreenInfo.height, 90, 90))
    {
      GameView.pressKey(11);
    } else if (GameView.consumeTouchIn(GameView.layoutWidth * 100 / ScreenInfo.width, 
      GameView.layoutHeight * 173 / ScreenInfo.height, 90, 90))
    {
      GameView.pressKey(13);
    } else if (GameView.consumeTouchIn(GameView.layoutWidth * 51 / ScreenInfo.width, 
      GameView.layoutHeight * 125 / ScreenInfo.height, 90, 90))
    {
      GameView.pressKey(10);
    } else if (GameView.consumeTouchIn(GameView.layoutWidth * 149 / ScreenInfo.width, 
      GameView.layoutHeight * 125 / ScreenInfo.height, 90, 90))
    {
      GameView.pressKey(12);
    }
  }
  
  /**
   * Merges fields 155 and 156 of screen `from` into child `childId` of screen `to`. The two raw
   * parts are also kept in labelText/valueText because state 46 later parses them as numbers.
   */
  private static void refreshLabel(int from, int to, int childId) {
    InputDialog leftField = (InputDialog)GuideManager.getInstance().findByType(from).findChild(155);
    
    InputDialog rightField = (InputDialog)GuideManager.getInstance().findByType(from).findChild(156);
    
    String leftText = leftField.getText();
    String rightText = rightField.getText();
    // The displayed text is left part, a markup token, right part and a second token; only the raw
    // parts are stored separately below.
    String txt = new StringBuilder(String.valueOf(leftText)).append("</&<16><16>103></#ffff00>").append(rightText).append(
      "</&<16><16>102></#ffff00>")
      .toString();
    
    InputDialog item = (InputDialog)GuideManager.getInstance().findByType(to).findChild(childId);
    
    item.setText(txt);
    item.labelText = leftText;
    item.valueText = rightText;
    // Pops the top screen after the target child has been updated, so the target's merged text is
    // in place when the stack returns to it.
    GuideManager.getInstance().pop();
  }
  
  /**
   * Reads the character panels on the current screen: 60 supplies race (kind) and sex (value), 61
   * hair, 59 face and 62 hrColor.
   */
  public static void sendNewCharacter(String name) {
    Screen current = GuideManager.getInstance().getCurrent();
    CharacterCreatePanel itemSP = (CharacterCreatePanel)current.findChild(60);
    CharacterCreatePanel itemHair = (CharacterCreatePanel)current.findChild(61);
    CharacterCreatePanel itemFace = (CharacterCreatePanel)current.findChild(59);
    CharacterCreatePanel itemHrColor = (CharacterCreatePanel)current.findChild(62);
    
    byte race = itemSP.kind;
    int sex = itemSP.getValue();
    int hair = itemHair.getValue();
    int face = itemFace.getValue();
    int hrColor = itemHrColor.getValue();
    
    // Each SpriteTable.getFrameId result is sent below as the int of one slot pair.
    int faceCode = SpriteTable.getFrameId(1, hair, sex, face);
    int noseCode = SpriteTable.getFrameId(3, 0, sex, face);
    int mouthCode = SpriteTable.getFrameId(0, hrColor, sex, face);
    int hairCode = SpriteTable.getFrameId(2, face, sex, 0);
    
    // Layout: race byte, name, sex byte, face byte, then four (slot byte, frame int) pairs in slot
    // order 2, 0, 1, 3.
    ByteStream stream = new ByteStream((byte)0);
    stream.writeByte(race);
    stream.writeUTF(name);
    stream.writeByte(sex);
    stream.writeByte(face);
    stream.writeByte((byte)2);
    stream.writeInt(faceCode);
    stream.writeByte((byte)0);
    stream.writeInt(noseCode);
    stream.writeByte((byte)1);
    stream.writeInt(mouthCode);
    stream.writeByte((byte)3);
    stream.writeInt(hairCode);
    SocketClient.getInstance().sendMessage(131075, stream);
    GameView.showOverlay();
    
    // The guide stack is cleared and screen and state 14 are set at once, without waiting for a
    // reply to message 131075.
    GuideManager.getInstance().clear();
    GameView.setScreen(14);
    GameStateManager.setState(14);
  }
  
  /**
   * Maps chat-setting index 0 to 4 onto bits 2 to 6; any other index gives 0. Example: index 3
   * gives 5, mask 1 << 5 = 32.
   */
  public static int chatSettingBit(int index) {
    int value = 0;
    switch (index) {
    case 0: 
      value = 2;
      break;
    
    case 1: 
      value = 3;
      break;
    
    case 2: 
      value = 4;
      break;
    
    case 3: 
      value = 5;
      break;
    
    case 4: 
      value = 6;
    }
    
    return value;
  }
  
  /**
   * Vertically centres the block made of children 5 and 7 by shifting every child by the same
   * amount; does nothing unless both exist. Example: layoutHeight 480 and heights 100 and 60 give
   * target top 160; with child 5 at y 200, h is 40 and every child moves up 40 px.
   */
  public final void scrollChildren()
  {
    PopupItem item = findChild(5);
    PopupItem itemb = findChild(7);
    
    if ((item != null) && (itemb != null))
    {
      int h = item.screenY 
        - (GameView.layoutHeight - (item.screenHeight + itemb.screenHeight) >> 1);
      
      int size = this.children.size();
      for (int i = 0; i < size; i++) {
        PopupItem p = (PopupItem)this.children.elementAt(i);
        p.screenY = ((short)(p.screenY - h));
      }
    }
  }
  
  /**
   * Sends the item id and the cell index under the cursor of grid 229 on screen type 231, as
   * message 1179655, and shows the overlay until a reply arrives.
   */
  public static void sendEquipSelected()
  {
    GridView g = (GridView)GuideManager.getInstance().findByType(231).findChild(229);
    int index = g.findCellIndex(g.cursorRow, g.cursorCol);
    ByteStream s = new ByteStream((byte)0);
    s.writeInt(g.itemIds[index]);
    s.writeInt(index);
    SocketClient.getInstance().sendMessage(1179655, s);
    GameView.showOverlay();
  }
  
  /**
   * Builds the name form with a text field and two buttons; SingleFieldListener receives both
   * buttons, the field and the empty-name alert, so button handling lives there.
   */
  public static void showNameDialog()
  {
    FormData form = new FormData("角色名");
    EditItem nameField = 
      new EditItem("请输入角色名：", "", 6, 0);
    MessageDialog emptyAlert = new MessageDialog("警告",
      "角色名不能为空", Singleton.EMPTY);
    ButtonItem okButton = new ButtonItem("确认", 0, 0);
    ButtonItem backButton = new ButtonItem("返回", 1, 
      1);
    form.addItem(nameField);
    form.appendItem(okButton);
    form.appendItem(backButton);
    form.setButtonAction(new SingleFieldListener(okButton, nameField, emptyAlert, backButton));
    FormData.launch();
  }
  
  public final Vector getChildren() {
    return this.children;
  }
  
  /**
   * Three full passes, so every child's overlay lies over every child's body and every focus mark
   * over every overlay. The progress panel is painted after the children and the confirm dialog
   * last, on top. The child count is re-read before each pass.
   */
  @Override
  public final void draw(CanvasPainter g) {
    if (this.visible) {
      int size = this.children.size();
      for (int i = 0; i < size; i++) {
        PopupItem p = (PopupItem)this.children.elementAt(i);
        
        if (!((p instanceof PageTurnHintView) && 
          (UiDataLoader.getInstance().isSpecialCommand(this.state)))) {
          p.draw(g);
        }
      }
      size = this.children.size();
      for (int i = 0; i < size; i++) {
        PopupItem p = (PopupItem)this.children.elementAt(i);
        p.drawOverlay(g);
      }
      size = this.children.size();
      for (int i = 0; i < size; i++) {
        PopupItem p = (PopupItem)this.children.elementAt(i);
        p.drawFocus(g);
      }
      
      this.progressPanel.draw(g);
      
      if ((this.popup != null) && (this.popup.isPageTurnable())) {
        FrameDrawer.drawConfirmDialog(g, this.popup.title, this.popup.subtitle);
      }
    }
  }
  
  @Override
  protected final boolean isMenuOpen()
  {
    return false;
  }
  
  @Override
  public final void onNeighborChanged(PopupItem in) {}
  
  /**
   * Per-frame update. State 218 runs a key-binding wizard and nothing else. Every other state
   * gives priority, in order, to the progress panel, then to a focused child whose menu is open,
   * and only then to key handling.
   */
  @Override
  public final void handleKeys()
  {
    boolean processed;
    // Only state 218 sets processed; in every other state the normal path below runs.
    if (this.state != 218) {
      processed = false;
    } else {
      // Looks up the screen of type 218 through GuideManager rather than using this object.
      Screen screen = GuideManager.getInstance().findByType(218);
      Npc npc = (Npc)screen.findChild(213);
      // The npc holds the wizard step (getStep). Steps 0 to 6 each record the next key pressed
      // into binding slot 0 to 6 and advance one step. Step 7 saves the bindings and pops. At most
      // one step advances per frame.
      switch (npc.getStep()) {
      case 0: 
        if (GameView.consumeAnyKey()) {
          GameView.leftSoftKeyCode = GameView.getLastKeyCode();
          GameView.setKeyInfo(0, GameView.getLastKeyCode());
          npc.setText("</&<16><19>107>正在进行手机键值设定，请按下：</#0xffff00>右软键。");
          npc.setStep(1);
        }
        break;
      
      case 1: 
        if (GameView.consumeAnyKey()) {
          GameView.rightSoftKeyCode = GameView.getLastKeyCode();
          GameView.setKeyInfo(1, GameView.getLastKeyCode());
          npc.setText("</&<16><19>107>正在进行手机键值设定，请按下：</#0xffff00>导航键上。");
          npc.setStep(2);
        }
        break;
      
      case 2: 
        if (GameView.consumeAnyKey()) {
          GameView.upKeyCode = GameView.getLastKeyCode();
          GameView.setKeyInfo(2, GameView.getLastKeyCode());
          npc.setText("</&<16><19>107>正在进行手机键值设定，请按下：</#0xffff00>导航键下。");
          npc.setStep(3);
        }
        break;
      
      case 3: 
        if (GameView.consumeAnyKey()) {
          GameView.downKeyCode = GameView.getLastKeyCode();
          GameView.setKeyInfo(3, GameView.getLastKeyCode());
          npc.setText("</&<16><19>107>正在进行手机键值设定，请按下：</#0xffff00>导航键左。");
          npc.setStep(4);
        }
        break;
      
      case 4: 
        if (GameView.consumeAnyKey()) {
          GameView.leftKeyCode = GameView.getLastKeyCode();
          GameView.setKeyInfo(4, GameView.getLastKeyCode());
          npc.setText("</&<16><19>107>正在进行手机键值设定，请按下：</#0xffff00>导航键右。");
          npc.setStep(5);
        }
        break;
      
      case 5: 
        if (GameView.consumeAnyKey()) {
          GameView.rightKeyCode = GameView.getLastKeyCode();
          GameView.setKeyInfo(5, GameView.getLastKeyCode());
          npc.setText("</&<16><19>107>正在进行手机键值设定，请按下：</#0xffff00>导航键的中" +
            "间确认键。");
          npc.setStep(6);
        }
        break;
      
      case 6: 
        if (GameView.consumeAnyKey()) {
          GameView.selectKeyCode = GameView.getLastKeyCode();
          GameView.setKeyInfo(6, GameView.getLastKeyCode());
          npc.setText("</#0xffff00>键值设置完成，请按下任意键继续游戏！");
          npc.setStep(7);
        }
        break;
      
      case 7: 
        if (GameView.consumeAnyKey()) {
          GameView.saveKeyInfo();
          GuideManager.getInstance().pop();
        }
        break;
      
      default: 
        break;
      }
      processed = true;
    }
    if (!processed) {
      // onShow is called every frame while the panel is visible, before its key handling.
      if (this.progressPanel.isVisible()) {
        this.progressPanel.onShow();
        this.progressPanel.handleKeys();
      }
      else if ((this.focused != null) && (this.focused.isMenuOpen()))
      {
        this.focused.handleMenuKeys();
      }
      else
      {
        // Key 18, which a bottom-right touch also presses, runs the per-state back action;
        // unlisted states just pop.
        if (acceptKey(18)) {
          switch (this.state) {
          case 0: {
            GridView page = ((ItemGrid)GuideManager.getInstance().getCurrent().findChild(10)).activeGrid;
            // Two-stage back: while the active grid has a pending selection, back clears it; the
            // next back pops.
            if (page.selecting) {
              page.clearPending();
            } else {
              GuideManager.getInstance().pop();
            }
            break;
          }
          case 1: 
            SocketClient.getInstance().send(655370);
            break;
          case 5: 
            GuideManager.getInstance().pop();
            break;
          case 6: 
          case 7: 
          case 8: 
            // Resets the option memory so the next option screen starts with index 0 counted as
            // selected.
            lastSelected = 0;
            GuideManager.getInstance().pop();
            break;
          case 9: {
            GridView g = (GridView)GuideManager.getInstance().getCurrent().findChild(17);
            if (g.paging) {
              g.stopPaging();
            } else {
              GuideManager.getInstance().pop();
            }
            break;
          }
          case 16: 
            if (GameHud.getInstance().isMessageVisible())
              GameHud.getInstance().cancelMessage();
            GuideManager.getInstance().pop();
            break;
          case 20: 
            GameView.setScreen(4);
            GuideManager.getInstance().pop();
            break;
          // Disconnects and empties the whole guide stack instead of popping one screen.
          case 21: 
            SocketClient.getInstance().disconnect();
            GuideManager.getInstance().clear();
            break;
          case 24: 
            SocketClient.getInstance().send(1048587);
            GuideManager.getInstance().pop();
            break;
          case 26: 
            // The boolean result is discarded.
            UiDataLoader.getInstance().isSpecialCommand(GameHud.dialog);
            GuideManager.getInstance().pop();
            break;
          case 31: 
            GameView.showOverlay();
            SocketClient.getInstance().send(589847);
            GuideManager.getInstance().pop();
            break;
          case 33: 
          case 73: 
            if (!GameHud.chatReady) {
              ChatPanel.showHornDialog(BroadcastBanner.chatTab, null, ChatPanel.defaultText);
            }
            GuideManager.getInstance().pop();
            break;
          case 34: 
            SocketClient.getInstance().send(1376267);
            GuideManager.getInstance().pop();
            break;
          case 37: {
            Screen screen = GuideManager.getInstance().findByType(37);
            ItemGrid grid = (ItemGrid)screen.findChild(121);
            ActionSprite monAct = (ActionSprite)screen.findChild(105);
            // Two-level back: while grid 121 is engaged, back moves engagement to action sprite
            // 105 and hides the slot cursor; otherwise it sends and pops. The subtitle is set to
            // 返回 either way.
            if (grid.engaged) {
              monAct.setEngaged(true, screen);
              grid.setEngaged(false, screen);
              int index = grid.getSelectedIndex();
              grid.slots[index].setCursorShown(false);
            } else {
              SocketClient.getInstance().send(1376267);
              GuideManager.getInstance().pop();
            }
            screen.popup.setSubtitle("返回");
            break;
          }
          case 46: 
            // Resets the settings state 46 reads on confirm: auctionSellBag and auctionSellSlot
            // are the bag and slot written into the sell message.
            GameSettings.settingByteC = 0;
            GameSettings.auctionSellBag = 0;
            GameSettings.auctionSellSlot = 0;
            GuideManager.getInstance().pop();
            break;
          case 48: 
            GuideManager.getInstance().pop();
            break;
          case 51: 
            GameSettings.auctionSearchQuality = 0;
            GameSettings.auctionSearchType = 0;
            GuideManager.getInstance().pop();
            break;
          case 65: {
            // findChild(163) still searches this object's children after the pop. subAction 1
            // loads the noviceMM ui as type 102, 2 sends 131242, anything else does nothing more.
            GuideManager.getInstance().pop();
            ListPanel lp = (ListPanel)findChild(163);
            switch (lp.subAction)
            {
            case 1: 
              UiDataLoader.getInstance().loadResource("ui/dat/" + 
                "noviceMM" + ".ui", 102, 
                true, "ui/dat/" + "noviceMM" + ".dat");
              break;
            case 2: 
              SocketClient.getInstance().send(131242);
              break;
            default: 
              break;
            }
            break;
          }
          case 75: 
          case 79: 
          case 86: 
          case 87: 
          case 88: 
          case 89: 
          case 90: 
          case 92: 
          case 94: 
          case 97: 
          case 102: 
          case 217: 
            // Back is ignored on these screens; they stay open.
            break;
          case 76: {
            ByteStream menuStream = new ByteStream((byte)0);
            int[] states = UiDataLoader.getInstance().chatStates;
            // flags starts with every bit set, and each entry whose state is 0 flips its bit off.
            // Example: {1,0,1,1,1} clears bit 3, giving -9. Entries past index 4 all map to bit 0,
            // and XOR toggles it, so bit 0 is cleared only for an odd count of such entries.
            int flags = -1;
            for (int i = 0; i < states.length; i++) {
              if (states[i] == 0)
                flags ^= 1 << chatSettingBit(i);
            }
            // The same flags int is sent as message 524291 and saved under chatSetName.
            menuStream.writeInt(flags);
            SocketClient.getInstance().sendMessage(524291, menuStream);
            ResourceUtil.saveInts(new int[] { flags }, 
              GameSettings.chatSetName);
            GuideManager.getInstance().pop();
            break;
          }
          case 80: 
            SocketClient.getInstance().send(131243);
            GuideManager.getInstance().pop();
            break;
          case 85: 
          case 207: {
            GridView m_grid = (GridView)GuideManager.getInstance().getCurrent().findChild(174);
            GridView v_grid = (GridView)GuideManager.getInstance().getCurrent().findChild(175);
            
            // While either grid is paging, back stops the paging instead of sending and popping.
            if ((m_grid.paging) || (v_grid.paging)) {
              // Only m_grid.stopPaging is called, even when v_grid is the one paging.
              m_grid.stopPaging();
            } else {
              SocketClient.getInstance().send(1900560);
              GuideManager.getInstance().pop();
            }
            break;
          }
          case 93: 
            GuideManager.getInstance().pop();
            GameHud.openDefaultMenu();
            UiDataLoader.getInstance().loadResource("ui/dat/" + 
              "noviceMenuSelect" + ".ui", 94, 
              true, "ui/dat/" + "noviceMenuSelect" + ".dat");
            break;
          case 95: 
            // In states 95 and 98, back sends only when npc 198 is ready and never pops the
            // screen.
            if (((Npc)GuideManager.getInstance().getCurrent().findChild(198)).ready) {
              SocketClient.getInstance().send(1966087);
              GameView.showOverlay();
            }
            break;
          case 96: 
            GuideManager.getInstance().pop();
            GameHud.openDefaultMenu();
            UiDataLoader.getInstance().loadResource("ui/dat/" + 
              "noviceMenuSelect" + ".ui", 97, 
              true, "ui/dat/" + "noviceMenuSelect" + ".dat");
            break;
          case 98: 
            if (((Npc)GuideManager.getInstance().getCurrent().findChild(198)).ready) {
              SocketClient.getInstance().send(1966090);
              GameView.showOverlay();
            }
            break;
          case 215: 
            GuideManager.getInstance().pop();
            break;
          case 216: 
            GameView.context.finishApp();
            break;
          case 228: {
            ByteStream byteStream = new ByteStream((byte)0);
            
            byte[] byteArr = UiDataLoader.getInstance().switchStates;
            // One byte a switch, as entering the game sends them; the same bytes are saved locally.
            for (int i = 0; i < byteArr.length; i++) {
              byteStream.writeByte(byteArr[i]);
            }
            SocketClient.getInstance().sendMessage(327704, byteStream);
            ResourceUtil.saveBytes(byteArr, GameSettings.otherSetName);
            GuideManager.getInstance().pop();
            break;
          }
          default: 
            GuideManager.getInstance().pop();
            break;
          }
        }
        // This switch runs in the same frame as the back switch, even if back has already popped
        // the screen. Key 17 is the confirm key, which a bottom-left touch also presses.
        switch (this.state) {
        case 1: 
          if (acceptKey(17)) {
            MessageBox.show("是否确认交易!", "确定", "取消", 655373, 0);
          }
          break;
        
        case 10: 
          if (acceptKey(17)) {
            ByteStream stream = new ByteStream((byte)0);
            InputDialog guildName = (InputDialog)GuideManager.getInstance().findByType(10).findChild(36);
            
            ListPanel guildGender = (ListPanel)GuideManager.getInstance().findByType(10).findChild(37);
            // Both name and second field must be non-empty; the break inside the if skips the
            // incomplete-input message.
            if ((guildName.getText().length() != 0) && (guildGender.getText().length() != 0)) {
              stream.writeUTF(guildName.getText());
              stream.writeUTF(guildGender.getText());
              SocketClient.getInstance().sendMessage(917506, stream);
              break;
            }
            MessageBox.show("创建帮会信息不完整，请继续输入。", "确定", "返回", 0, 0);
          }
          break;
        
        case 22: 
          if (acceptKey(17)) {
            showNameDialog();
          }
          break;
        
        case 23: 
          if (acceptKey(17)) {
            // The lookup result is discarded and message 131075 is sent with an empty stream.
            GuideManager.getInstance().getCurrent().findChild(58);
            
            ByteStream byteStream = new ByteStream((byte)0);
            SocketClient.getInstance().sendMessage(131075, byteStream);
          }
          break;
        
        case 46: 
          if (acceptKey(17)) {
            GridView g_item = (GridView)GuideManager.getInstance().findByType(46).findChild(128);
            InputDialog value1 = (InputDialog)GuideManager.getInstance().findByType(46).findChild(131);
            InputDialog value2 = (InputDialog)GuideManager.getInstance().findByType(46).findChild(132);
            CharacterCreatePanel time = (CharacterCreatePanel)GuideManager.getInstance().findByType(46).findChild(130);
            // An itemIds[0] of -1 means no item has been placed.
            if (g_item.itemIds[0] == -1) {
              MessageBox.show("请放上物品!", "确定", "", 0, 0);
              break;
            }
            ByteStream stream = new ByteStream((byte)0);
            stream.writeByte(GameSettings.auctionSellBag);
            stream.writeShort((short)GameSettings.auctionSellSlot);
            // A price is labelText thousands plus valueText. Example: "2" and "500" give 2500.
            // Integer.parseInt throws NumberFormatException for an empty or non-numeric part. The
            // start price must be above 0.
            int v1 = 1000 * Integer.parseInt(value1.labelText) + Integer.parseInt(value1.valueText);
            if (v1 <= 0) {
              MessageBox.show("起拍价必须大于0", "确定", "", 0, 0);
              break;
            }
            int v2 = 1000 * Integer.parseInt(value2.labelText) + Integer.parseInt(value2.valueText);
            // A buyout of 0 means none; otherwise it must exceed the start price. Example: start
            // 2500 with buyout 2000 is rejected, with buyout 0 accepted.
            if ((v2 > 0) && (v2 <= v1)) {
              MessageBox.show("一口价必须大于起拍价!", "确定", "", 0, 0);
              break;
            }
            // The stream already holds bag and slot; the duration index is sent 1-based, followed
            // by the four raw price parts.
            stream.writeByte(time.getIndex() + 1);
            stream.writeUTF(value1.labelText);
            stream.writeUTF(value1.valueText);
            stream.writeUTF(value2.labelText);
            stream.writeUTF(value2.valueText);
            // Nothing is sent yet: the stream travels with the confirm button under id 1441795,
            // and cancel (-1) sends nothing.
            MessageBox msg = new MessageBox("拍卖物品会相应的收取手续费，是否进行拍卖？");
            msg.setConfirm("确定", 1441795, stream);
            msg.setCancel("返回", -1, null);
            MessageBox.enqueue(msg);
          }
          break;
        
        case 58: 
          if (acceptKey(17)) {
            InputDialog leftName = (InputDialog)GuideManager.getInstance().findByType(58).findChild(155);
            InputDialog rightName = (InputDialog)GuideManager.getInstance().findByType(58).findChild(156);
            ByteStream stream = new ByteStream((byte)0);
            stream.writeUTF(leftName.getText());
            stream.writeUTF(rightName.getText());
            SocketClient.getInstance().sendMessage(655395, stream);
            GuideManager.getInstance().pop();
            GameView.showOverlay();
          }
          break;
        
        case 61: 
          if (acceptKey(17)) {
            SocketClient.getInstance().send(1769481);
            GameView.showOverlay();
          }
          break;
        
        // State 63 writes into field 91 of screen 26; 71 writes the buyout field 132 and 72 the
        // start-price field 131 of screen 46, the fields state 46 parses.
        case 63: 
          if (acceptKey(17)) {
            refreshLabel(63, 26, 91);
          }
          break;
        
        case 71: 
          if (acceptKey(17)) {
            refreshLabel(71, 46, 132);
          }
          break;
        
        case 72: 
          if (acceptKey(17)) {
            refreshLabel(72, 46, 131);
          }
          break;
        
        case 87: 
          // Either key 14 or 17 continues; if acceptKey(14) is true, acceptKey(17) is not
          // evaluated.
          if ((!acceptKey(14)) && (!acceptKey(17))) break;
          GuideManager.getInstance().pop();
          SocketClient.getInstance().send(1966083);
          // Input is locked and the overlay shown until a reply to 1966083 arrives.
          GameView.setInputLocked(true);
          GameView.showOverlay();
          break;
        
        case 94: 
        case 97: 
          // 点击确认键进入背包: the menu's bag cell, as the menu tutorial's step 1 does.
          if ((!acceptKey(14)) && (!acceptKey(17))) break;
          GuideManager.getInstance().pop();
          GameView.showOverlay();
          GameHud.closeMenu();
          SocketClient.getInstance().send(0x60001);
          break;
        
        case 215: 
          if ((!acceptKey(14)) && (!acceptKey(17))) break;
          GameView.context.finishApp();
          break;
        
        case 216: 
          if ((!acceptKey(14)) && (!acceptKey(17))) break;
          // finish is followed by System.exit(0), ending the process.
          GameView.context.finish();
          System.exit(0);
          break;
        
        case 231: 
          if (acceptKey(17)) {
            MessageBox.show("你确定要升级吗?", "确定", "取消", 167837768, 0);
          }
          break;
        
        default: 
          break;
        }
        
        // Separate switches, so in state 85 both key 15 (previous page) and key 16 (next page) are
        // checked each frame.
        switch (this.state) {
        case 85: 
          if (acceptKey(15)) {
            ListPanel lp = (ListPanel)GuideManager.getInstance().findByType(85).findChild(176);
            lp.previousPage();
          }
          break;
        }
        switch (this.state) {
        case 85: 
          if (acceptKey(16)) {
            ListPanel lp = (ListPanel)GuideManager.getInstance().findByType(85).findChild(176);
            lp.nextPage();
          }
          break;
        }
        switch (this.state) {
        case 86: 
          // Movement tutorial: npcs 178 to 181 each allow five steps in one direction. Example:
          // five presses of key 11 take moveNpc.index to 5 and clear its ready flag. When all four
          // are cleared, the screen is replaced by tutorial type 87 and the player idles.
          Screen currentScreen = GuideManager.getInstance().getCurrent();
          if (currentScreen != null) {
            Npc moveNpc = (Npc)currentScreen.findChild(178);
            Npc attackNpc = (Npc)currentScreen.findChild(179);
            Npc talkNpc = (Npc)currentScreen.findChild(180);
            Npc caiJiNpc = (Npc)currentScreen.findChild(181);
            if ((!moveNpc.ready) && (!attackNpc.ready) && (!talkNpc.ready) && 
              (!caiJiNpc.ready))
            {
              GuideManager.getInstance().pop();
              UiDataLoader.getInstance().loadResource(
                "ui/dat/" + "noviceTipsNPC" + ".ui", 
                87, true, 
                "ui/dat/" + "noviceTipsNPC" + ".dat");
              ObjectManager.getPlayer().setAction((byte)0);
            }
            else if ((acceptAltKey(11)) && (moveNpc.ready)) {
              if (ObjectManager.getPlayer().facing != 0) {
                ObjectManager.getPlayer().facing = 0;
              }
              if (ObjectManager.getPlayer().getActionCode() != 2) {
                ObjectManager.getPlayer().setAction((byte)2);
              }
              ObjectManager.getPlayer().step(0);
              moveNpc.index += 1;
              if (moveNpc.index >= 5) {
                moveNpc.ready = false;
              }
            }
            else if ((acceptAltKey(13)) && (attackNpc.ready)) {
              if (ObjectManager.getPlayer().facing != 1) {
                ObjectManager.getPlayer().facing = 1;
                ObjectManager.getPlayer().setAction((byte)2);
              }
              if (ObjectManager.getPlayer().getActionCode() != 2) {
                ObjectManager.getPlayer().setAction((byte)2);
              }
              ObjectManager.getPlayer().step(1);
              attackNpc.index += 1;
              if (attackNpc.index >= 5) {
                attackNpc.ready = false;
              }
            }
            else if ((acceptAltKey(10)) && (talkNpc.ready)) {
              if (ObjectManager.getPlayer().facing != 2) {
                ObjectManager.getPlayer().facing = 2;
                ObjectManager.getPlayer().setAction((byte)2);
              }
              if (ObjectManager.getPlayer().getActionCode() != 2) {
                ObjectManager.getPlayer().setAction((byte)2);
              }
              ObjectManager.getPlayer().step(2);
              talkNpc.index += 1;
              if (talkNpc.index >= 5) {
                talkNpc.ready = false;
              }
            }
            else if ((acceptAltKey(12)) && (caiJiNpc.ready)) {
              if (ObjectManager.getPlayer().facing != 3) {
                ObjectManager.getPlayer().facing = 3;
                ObjectManager.getPlayer().setAction((byte)2);
              }
              if (ObjectManager.getPlayer().getActionCode() != 2) {
                ObjectManager.getPlayer().setAction((byte)2);
              }
              ObjectManager.getPlayer().step(3);
              caiJiNpc.index += 1;
              if (caiJiNpc.index >= 5) {
                caiJiNpc.ready = false;
              }
            }
            else if (ObjectManager.getPlayer().getActionCode() != 0) {
              ObjectManager.getPlayer().setAction((byte)0);
            }
          }
          break;
        
        case 87: 
        case 88: 
        case 89: 
        case 90: 
        case 92: 
        case 93: 
        case 94: 
        case 95: 
        case 96: 
        case 97: 
        case 98: 
        case 102: 
          // In these tutorial states keys 10 to 13 are read and their results ignored, so they
          // trigger nothing in this method.
          acceptKey(11);
          acceptKey(13);
          acceptKey(10);
          acceptKey(12);
          break;
        }
        
        // The focused child handles keys last on this path, even after a back action has popped
        // this screen.
        if (this.focused != null) {
          this.focused.handleKeys();
        }
      }
    }
  }
  
  @Override
  public final void drawFocus(CanvasPainter g) {}
  
  /**
   * Appended last, so the child is painted on top and tested first by the focus scan in
   * onPointerDown.
   */
  public final void addChild(PopupItem p)
  {
    this.children.addElement(p);
  }
  
  public final void setMode(int mode)
  {
    this.mode = mode;
  }
  
  @Override
  public final void drawOverlay(CanvasPainter g) {}
  
  /**
   * Matches on getWidgetId() and returns the first child with that id, or null if none matches.
   */
  public final PopupItem findChild(int id)
  {
    for (int i = 0; i < this.children.size(); i++) {
      PopupItem p = (PopupItem)this.children.elementAt(i);
      if (p.getWidgetId() == id) {
        return p;
      }
    }
    
    return null;
  }
  
  @Override
  public final void handleMenuKeys() {}
  
  /**
   * Forwards onShow to every child in insertion order.
   */
  @Override
  public final void onShow()
  {
    int size = this.children.size();
    for (int i = 0; i < size; i++) {
      PopupItem p = (PopupItem)this.children.elementAt(i);
      p.onShow();
    }
  }
  
  @Override
  protected final void onPointerDown()
  {
    // States 86 and 87 are handled before the corners (87's continue button lies in the
    // bottom-right one) and the focus check, so they work even with no focused child.
    switch (this.state) {
    case 86: 
      handleTouchZones();
      break;
    
    case 87: 
      // A 71x44 continue button at (713,421) presses key 14, which state 87's key handling accepts
      // along with 17.
      if (GameView.consumeTouchIn(713, 421, 71, 44)) {
        GameView.pressKey(14);
      }
      break;
    
    case 41: 
      // The chat screen's 点此处频道发言 hint: key 0 opens the channel's chat form.
      int hintWidth = GameView.textMeter.measure("点此处频道发言");
      if (GameView.consumeTouchIn(GameView.layoutWidth - hintWidth >> 1, GameView.layoutHeight - GameView.lineHeight + 3, hintWidth, GameView.lineHeight)) {
        GameView.pressKey(0);
      }
      break;
    }
    // Both corner checks run in every state: bottom-left presses 17 (confirm), bottom-right
    // presses 18 (back).
    if (GameView.isBottomLeftHit()) {
      GameView.pressKey(17);
    }
    if (GameView.isBottomRightHit()) {
      GameView.pressKey(18);
    }
    
    if (this.focused == null) {
      return;
    }
    // A focused child whose menu is open takes the whole touch as a release.
    if (this.focused.isMenuOpen())
    {
      this.focused.onPointerUp();
      return;
    }
    switch (this.state) {
    // The hit box is centred on the width of 点快速查看 but is a fixed 200x22; a hit cycles the focused
    // ListPanel's pages, wrapping to 0.
    case 3: 
      if (GameView.consumeTouchIn(GameView.layoutWidth - GameView.textMeter.measure("点快速查看") >> 1, 
        GameView.layoutHeight - GameView.lineHeight + 3, 200, 22) && (
        (this.focused instanceof ListPanel))) {
        ListPanel lp = (ListPanel)this.focused;
        lp.pageIndex += 1;
        if (lp.pageIndex > lp.pageCount - 1) {
          lp.pageIndex = 0;
        }
        lp.marker.startFlash();
      }
      break;
    
    case 29: 
      // The bottom button band: centred on largeButton1's width, 226x50, in the last 50 px of the
      // layout. States 29 and 85 test this band again after handleStateTouch.
      if (GameView.consumeTouchIn(
        GameView.layoutWidth - UiImages.largeButton1.getWidth() >> 1, 
        GameView.layoutHeight - 50, 226, 50))
      {
        GameView.pressKey(0);
      }
      break;
    
    case 85: 
      if (GameView.consumeTouchIn(
        GameView.layoutWidth - UiImages.largeButton1.getWidth() >> 1, 
        GameView.layoutHeight - 50, 226, 50))
      {
        nextListPage();
      }
      break;
    
    case 225: 
    case 227: 
      if (GameView.consumeTouchIn(
        GameView.layoutWidth - UiImages.largeButton1.getWidth() >> 1, 
        GameView.layoutHeight - 50, 226, 50)) {
        ListPanel lp = (ListPanel)findChild(224);
        lp.pageIndex += 1;
        if (lp.pageIndex > lp.pageCount - 1) {
          lp.pageIndex = 0;
        }
        lp.marker.startFlash();
      }
      break;
    }
    
    // For grid, sprite and item-grid focus, the bottom band presses key 0.
    if ((((this.focused instanceof GridView)) || ((this.focused instanceof ActionSprite)) || 
      ((this.focused instanceof ItemGrid))) && 
      (GameView.consumeTouchIn(
      GameView.layoutWidth - UiImages.largeButton1.getWidth() >> 1, 
      GameView.layoutHeight - 50, 226, 50))) {
      GameView.pressKey(0);
    }
    
    // Stops here when a paging grid took the touch.
    if (handleStateTouch()) {
      return;
    }
    switch (this.state) {
    case 29: 
      if (GameView.consumeTouchIn(
        GameView.layoutWidth - UiImages.largeButton1.getWidth() >> 1, 
        GameView.layoutHeight - 50, 226, 50))
      {
        GameView.pressKey(0);
      }
      break;
    case 58: 
    case 63: 
    case 71: 
    case 72: 
      if (GameView.consumeTouchIn(
        GameView.layoutWidth - UiImages.largeButton1.getWidth() >> 1, 
        GameView.layoutHeight - 50, 226, 50))
      {
        // The digit-pad screens map the bottom band to key 16.
        GameView.pressKey(16);
      }
      break;
    case 85: 
      if (GameView.consumeTouchIn(
        GameView.layoutWidth - UiImages.largeButton1.getWidth() >> 1, 
        GameView.layoutHeight - 50, 226, 50))
      {
        nextListPage();
      }
      break;
    }
    
    // A touch inside the focused child's bounds or on either top corner goes to the focused child;
    // otherwise focus may move.
    if ((GameView.isTouchInRect(this.focused.screenX, this.focused.screenY, 
      this.focused.getScreenWidth(), 
      this.focused.getScreenHeight())) || (GameView.isTopLeftHit()) || 
      (GameView.isTopRightHit())) {
      this.focused.onPointerDown();
    }
    else
    {
      // Scans from the last-added child back to the first; the first child hit that reports
      // hasNeighbor(this) and is ready takes focus. The old child is disengaged and told via
      // onNeighborChanged, then the new one is engaged, selected and given the touch.
      for (int i = this.children.size() - 1; i >= 0; i--) {
        PopupItem p = (PopupItem)this.children.elementAt(i);
        
        int x = p.screenX;
        int y = p.screenY;
        int w = p.getScreenWidth();
        short h = p.getScreenHeight();
        
        switch (this.state) {
        case 22: 
        case 79: 
          // Character panels get a wider hit box: 110 px extra on each side, 44 px tall, starting
          // lineHeight+2 above the panel.
          if ((p instanceof CharacterCreatePanel)) {
            x -= 110;
            y = y - GameView.lineHeight - 2;
            w += 220;
            h = 44;
          }
          break;
        }
        
        if ((GameView.isTouchInRect(x, y, w, h)) && 
          (p.hasNeighbor(this)) && (p.ready)) {
          this.focused.engaged = false;
          this.focused.onNeighborChanged(p);
          this.focused = p;
          p.engaged = true;
          p.onSelect();
          p.onPointerDown();
          
          return;
        }
      }
    }
  }
  
  @Override
  protected final void onPointerUp() {}
  
  @Override
  public final void onSelect() {}
  
  /**
   * Forwards to the focused child, if any.
   */
  @Override
  protected final void onDeselect()
  {
    if (this.focused != null) {
      this.focused.onDeselect();
    }
  }
  
  /**
   * Forwards layout to the focused child only; other children are not laid out here.
   */
  @Override
  protected final void onLayout() {
    if (this.focused != null) {
      this.focused.onLayout();
    }
  }
  
  public final PopupItem getFocused() {
    return this.focused;
  }
  
  /**
   * Re-runs onSelect on the focused child, if any, without changing focus.
   */
  public final void resumeFocused()
  {
    if (this.focused != null) {
      this.focused.onSelect();
    }
  }
  
  public final int getState() {
    return this.state;
  }
  
  public final PageTurnHintView getPopup() {
    return this.popup;
  }

  public final ProgressPanel getPrompt() {
    return this.progressPanel;
  }
}
