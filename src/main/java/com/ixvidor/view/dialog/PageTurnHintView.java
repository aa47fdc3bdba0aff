/*
 * Draws the bottom hint area of a paged popup. draw first draws a header bar chosen by sortOrder,
 * then checks the runtime type of stage.focused and stage.state to pick one result: a centred
 * hint, a "page/maxPage" indicator with previous/next buttons, or nothing. For list panels, draw
 * looks up the panel with stage.findChild and stores it in pageList just before drawPageIndicator
 * reads it. Key handling only consumes key actions, and the other callbacks do nothing.
 */
package com.ixvidor.view.dialog;

import com.ixvidor.util.CanvasPainter;
import com.ixvidor.util.ResourceUtil;
import com.ixvidor.view.canvas.GameView;

/**
 * 在page中提供的专用提示框
 *
 */
public final class PageTurnHintView extends PopupItem {

	/**
	 * 为间距对其提供的变量
	 */
	private short textWidthOffset;
	/**
	 * 为间距对其提供的变量
	 */
	private short subtitleWidthOffset;
	/**
	 * 多页标识的长度
	 */
	public int pageIndicatorWidth = 0;

	public PageTurnHintView(byte kind, String title, String info, short x, short y, short width, Screen screen) {
		// The popup height is fixed at 20.
		super(kind, x, y, width, (short) 20, screen);
		
		// title and subtitle are set directly rather than through setTitle/setSubtitle, so their
		// width offsets stay 0.
		layoutScreen();
		this.title = title;
		this.subtitle = info;
	}
		
	// 画绘制分页符
	private void drawPageIndicator(CanvasPainter painter){
			
			int maxPage = pageList.maxPage;
			int page = pageList.curPage;
			// Nothing is drawn when the list has no rows, and pageIndicatorWidth keeps its previous
			// value.
			if (pageList.rows.size() != 0) {
				String text = page + "/" + maxPage;
				//画底纹
				int buttonW = UiImages.smallButton.getWidth();
				int buttonH = UiImages.smallButton.getHeight();
				int drawY = 435;
				// Centres the text line in the button height, e.g. buttonH 40 and lineHeight 24
				// give 435 + 8 = 443.
				drawY += (buttonH - GameView.lineHeight) >> 1;
				
				// The text width, 10 pixels of padding on each side, and two buttons. For example,
				// text 30 and buttonW 60 give 170.
				pageIndicatorWidth = GameView.textMeter.measure(text) + 20 + (buttonW * 2);
				
				// Centres the whole indicator horizontally, e.g. (480 - 170) >> 1 = 155.
				int drawX_prePage = (GameView.layoutWidth - pageIndicatorWidth) >> 1;
				int drawY_prePage = 435;
				//图标2
				int drawX_nextPage = drawX_prePage + pageIndicatorWidth - buttonW;
				int drawY_nextPage = drawY_prePage;
				
				//字2
				int lenTemp = GameView.textMeter.measure("上一页");
				
				// Both labels are centred on their buttons using the measured width of the
				// previous-page label.
				int perpage_X = drawX_prePage + ((buttonW - lenTemp) >> 1);
				int nextpage_X = drawX_nextPage + ((buttonW - lenTemp) >> 1);
				//图标
				ResourceUtil.drawImageMode(painter, UiImages.smallButton, drawX_prePage, drawY_prePage, 0, 0);
				ResourceUtil.drawImageMode(painter, UiImages.smallButton, drawX_nextPage, drawY_nextPage, 0, 0);
				
				//绘制字体(第几页 / 总页)
				painter.setColor(15381114);
				painter.drawText(text, drawX_prePage + buttonW + 10, drawY, 0);
				//上一页
				painter.drawText("上一页", perpage_X, drawY, 0);
				//下一页
				painter.drawText("下一页", nextpage_X, drawY, 0);
			}
	}

	/**
	 * Draw this popup.
	 */
	@Override
	public final void draw(CanvasPainter painter) {
		//画出对应的数据
		// Order 0 pins the header at y 430 and order 1 uses screenY. Any other order draws no
		// header.
		switch (sortOrder) {
		case 0:
			drawPageHeader(painter, title, subtitle, 430);
			break;
		case 1:
			drawPageHeader(painter, title, subtitle, screenY);
			break;
		default:
		}
		
		//网格类焦点下绘制快速翻页/快速查看提示
		if( stage.focused instanceof GridView || stage.focused instanceof ActionSprite || stage.focused instanceof ItemGrid){
			
			painter.setColor(0xc8e19d);
			String str ;
			// The listed states choose the text. States that return here draw no hint at all.
			switch (this.stage.state) {
				case 3:
				case 34:
				case 205:
				case 225:
				case 227:
					str = "点击快速翻页";
					break;
				case 5:
				case 9:
				case 85:
				case 207:
				case 231:
					return;
				default:
					str = "点快速查看";
					break;
			}
			drawCenteredHint(painter, str);
			
		}else if(stage.focused instanceof InputDialog){
			// 输入对话框下不绘制提示
		}else if(stage.focused instanceof ItemListPanel ) {
		//列表页下的上一页/下一页字样
			switch (this.stage.state) {
			case 12:
			case 35:
			case 78:
			case 40:
			case 60:
			case 47:
			case 50:
			case 211:
				// pageList must be assigned before drawPageIndicator, which reads it. States not
				// listed draw nothing.
				pageList = (ItemListPanel)stage.findChild(7);
				drawPageIndicator(painter);
				break;
			case 44:
			case 203:
			case 204:
				pageList = (ItemListPanel)stage.findChild(194);
				drawPageIndicator(painter);
				break;
			case 62:
				pageList = (ItemListPanel)stage.findChild(159);
				drawPageIndicator(painter);
				break;
			}
		}else if(stage.focused instanceof ListPanel) {
			//paint \"点击快速翻页\"
			switch (this.stage.state) {
				case 3:
					drawCenteredHint(painter, "点击快速翻页");
					break;
				default:
				}
		}
	}
	
	private static void drawCenteredHint(CanvasPainter painter, String str) {
		int w = UiImages.largeButton1.getWidth();
		int h = UiImages.largeButton1.getHeight();
		// Shift binds looser than subtraction, so this is (layoutWidth - w) >> 1, i.e.
		// horizontally centred.
		painter.drawBitmapAligned(UiImages.largeButton1, GameView.layoutWidth - w >> 1, GameView.layoutHeight - 2, 36);
		int strLen =  GameView.textMeter.measure(str);
		painter.setColor(0xeab27a);
		int strDrawX = GameView.layoutWidth - strLen >> 1;
		int strDrawY = GameView.layoutHeight - h;
		// Centres the text in the button height, then raises it by 4 pixels.
		painter.drawText(str, strDrawX, strDrawY + ((h - GameView.lineHeight) >> 1) - 4, 0);
	}

	@Override
	public final void drawFocus(CanvasPainter painter) {
		// Empty stub
	}

	@Override
	public final void drawOverlay(CanvasPainter painter) {
		// Empty stub
	}

	@Override
	public final void handleMenuKeys() {
		
	}

	@Override
	protected final void onPointerDown() {
		// Empty stub
	}

	@Override
	protected final void onPointerUp() {
		// Empty stub
	}

	@Override
	public final void onShow() {
		// Empty stub
	}

	@Override
	public final void onSelect() {
		// Empty stub
	}

	@Override
	public final void onNeighborChanged(final PopupItem neighbor) {
		// Empty stub
	}

	@Override
	protected final void onDeselect() {
		// Empty stub
	}

	@Override
	protected final void handleKeys() {
		// Action 14 is consumed only when 17 was not. Action 18 is always consumed.
		if(!GameView.consumeKeyAction(17))
		{
			GameView.consumeKeyAction(14);
		}
		GameView.consumeKeyAction(18);
	}

	@Override
	protected final boolean isMenuOpen() {
		return false;
	}

	@Override
	protected final void onLayout() {
	}

	/**
	 * 设置对话框的标题
	 * 
	 * @param text
	 *            标题文本
	 */
	public final void setTitle(String text) {
		title = text;
		// Measured width minus 1 plus 24, narrowed to byte, e.g. a width of 50 gives 73.
		textWidthOffset = (byte) ((GameView.textMeter.measure(this.title) - 1) + 24);
	}

	/**
	 * 是否可以使用“上一页”、“下一页”
	 * 
	 * @return <code>true</code> 可以翻页， <code>false</code>不可以翻页
	 */
	public final boolean isPageTurnable() {
		boolean flag = false;
		// Only the listed states allow page turning. Every other state returns false.
		switch (this.stage.state) {
		case 4:
		case 102:
		case 82:
		case 96:
		case 84:
		case 86:
		case 87:
		case 88:
		case 89:
		case 90:
		case 91:
		case 92:
		case 93:
		case 94:
		case 80:
		case 97:
		case 65:
		case 13:
		case 14:
			flag = true;
			break;
		default:
		}
		return flag;
	}

	/**
	 * 设置说明项的文本
	 * 
	 * @param text
	 *            说明文本
	 */
	public final void setSubtitle(String text) {
		subtitle = text;
		subtitleWidthOffset = (byte) ((GameView.textMeter.measure(this.subtitle) - 1) + 24);// 1 :边界
	}
	/**
	 * Assigned by draw from stage.findChild on each draw that shows a page indicator.
	 */
	private ItemListPanel pageList;
	public String title, subtitle;

	private static void drawPageHeader(CanvasPainter painter, String title, String info, int drawY) {
		int rearInterval = 5;
		int fontOffsetY = (UiImages.smallButton.getHeight() - GameView.lineHeight) >> 1;
		// Offset that centres the text inside a small button, e.g. button 80 and text 40 give 20,
		// so the title is drawn at x 60.
		int tempX_l = (UiImages.smallButton.getWidth() - GameView.textMeter.measure(title)) >> 1;
		int tempX_r = (UiImages.smallButton.getWidth() - GameView.textMeter.measure(info)) >> 1;

		int drawX_l = 40 + tempX_l;
		
		int drawY_l = drawY + fontOffsetY + rearInterval;

		// Mirrors the left layout from the right edge: the right button ends 40 pixels before
		// layoutWidth.
		int drawX_r = GameView.layoutWidth - 40 - tempX_r;
		int drawY_r = drawY_l;
		//默认的page导航条
		painter.drawBitmapAligned(UiImages.bar, 0, GameView.layoutHeight, 36);
		// Null or whitespace-only texts skip both their button and their text.
		if(title != null && !"".equals(title.trim())){
			painter.drawBitmapAligned(UiImages.smallButton, 40, drawY + rearInterval, 0);
			painter.setColor(0xeab27a);
			painter.drawText(title, drawX_l, drawY_l, 0);
		}
		
		int drawX_r_button = GameView.layoutWidth - 40
				- UiImages.smallButton.getWidth() ;
		if(info != null && !"".equals(info.trim())){
			painter.drawBitmapAligned(UiImages.smallButton,drawX_r_button
					, drawY + rearInterval, 0);
			painter.setColor(0xeab27a);
			painter.drawText(info, drawX_r, drawY_r, 24);
		}
	}

}
