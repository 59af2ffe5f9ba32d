/*
 * Row of tab labels, each opening a Menu page below it. At most one page, activePage, is open, and
 * an open page is what hasFocus means. Tabs are kept in insertion order in a Vector, and pages are
 * found by tab text, which is the page title. showTabsFor hides the tabs whose page lacks the
 * given panel; layout, pointer and key handling skip hidden tabs. Pages switch only through
 * setActive, which recolors headers and remembers the page last closed so GAME_A can reopen it.
 */
package com.telnovik.midlet.gui;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.telnovik.midlet.geom.IntRect;

public class TabPanel extends Widget implements InputHandler, Bounded {

	/**
	 * Keyed by title, so a duplicate title replaces the earlier page while both tabs remain, and
	 * both tabs then open the later page.
	 */
	private Hashtable pagesByKey;
	private Vector tabs;
	private Menu activePage;
	/**
	 * The page that was open when the panel last closed; GAME_A reopens it.
	 */
	private Menu previousPage;
	/**
	 * The page under the pointer at the last press or drag, so dragging within one tab does not
	 * reopen it again and again.
	 */
	private Menu lastSelected;

	public TabPanel() {
		setBorder(2, Border.RAISED);
		tabs = new Vector();
		pagesByKey = new Hashtable();
		activePage = null;
		lastSelected = null;
	}

	public void addPage(Menu page) {
		String key = page.getTitle();
		Label tab = new Label(key);
		tab.setPadding(6, 4);
		tab.setFontStyle(Font.STYLE_BOLD);
		tabs.addElement(tab);
		page.setHeader(tab);
		page.setParent(this);
		pagesByKey.put(key, page);
	}
	
	public void showTabsFor(Panel panel) {
		for (int i = 0; i < tabs.size(); i++) {
			Label tab = (Label) tabs.elementAt(i);
			Menu page = (Menu) pagesByKey.get(tab.getText());
			boolean visible = page.containsPanel(panel);
			tab.setVisible(visible);
			if (visible)
				page.updateItems(panel);
		}
		// Clears laidOut so the next paint reruns layout over the new set of visible tabs.
		invalidate();
	}

	/**
	 * Visible tabs are placed left to right after the border and all stretched to the tallest one,
	 * and each page sits directly under its tab. With thickness 2 and tabs 18 and 20 high, pages
	 * go at y 20 and the panel height is 24. Width is not set here.
	 */
	public void layout() {
		int thickness = border.getThickness();
		int left = thickness;
		// layout tabs
		height = 0;
		for (int i = 0; i < tabs.size(); i++) {
			Label tab = (Label) tabs.elementAt(i);
			if (tab.isVisible()) {
				tab.layout();
				tab.setPosition(left, thickness);
				left += tab.getWidth();
				height = Math.max(tab.getHeight(), height);
			}
		}
		// size tabs and position pages
		for (int i = 0; i < tabs.size(); i++) {
			Label tab = (Label) tabs.elementAt(i);
			if (tab.isVisible()) {
				tab.setSize(tab.getWidth(), height);
				Menu page = (Menu) pagesByKey.get(tab.getText());
				page.setPosition(tab.getX(), height);
			}
		}
		// Added after pages are positioned, so page y excludes the border.
		height += thickness * 2;
		super.layout();
	}
	
	public void paint(Graphics g) {
		super.paint(g);
		paintTabs(g);
		if (hasFocus()) {
			g.translate(activePage.getX(), activePage.getY());
			activePage.paint(g);
			g.translate(- activePage.getX(), - activePage.getY());
		}
	}
	
	private void paintTabs(Graphics g) {
		for (int i = 0; i < tabs.size(); i++) {
			Label tab = (Label) tabs.elementAt(i);
			if (tab.isVisible()) {
				int x = tab.getX();
				int y = tab.getY();
				g.translate(x, y);
				tab.paint(g);
				g.translate(- x, - y);
			}
		}
		IntRect bounds = getBounds();
		// Painting a tab changes the clip, so it is reset to the panel's inner bounds before the
		// open page is drawn.
		g.setClip(bounds.getMinX(), bounds.getMinY(), bounds.width(), bounds.height());
	}

	/**
	 * Restores the old header to black and clears the old page's focus unless the same page is
	 * reopened. Passing null closes the panel and stores the page that was open in previousPage.
	 */
	private void setActive(Menu page) {
		if (hasFocus()) {
			activePage.getHeader().setForeground(Colors.BLACK);
			if (activePage != page)
				activePage.clearFocus();
		}
		if (page != null) {
			page.getHeader().setForeground(Colors.WHITE);
		} else {
			previousPage = activePage;
		}
		activePage = page;
	}
	
	/**
	 * While a page is open every point is accepted, so a press outside can close it.
	 */
	public boolean accepts(int x, int y, int event) {
		return getRect().contains(x, y) || hasFocus();
	}
	
	/**
	 * Tabs are scanned from last to first and the first visible hit wins. A press on the open tab
	 * closes it, a press on any other tab opens that tab's page, and a drag onto a new tab opens
	 * it. The event then goes to the page that was open before it arrived. A handled release
	 * there, or a press outside both the page and the tabs, closes the panel.
	 */
	public boolean onPointer(int x, int y, int event) {
		boolean result = false;
		boolean tabHit = false;
		// Captured before the tab loop, so the page opened by this press does not also receive the
		// press.
		Menu active = activePage;
		for (int i = tabs.size() - 1; i >= 0 && !tabHit; i--) {
			Label tab = (Label) tabs.elementAt(i);
			if (tab.getRect().contains(x, y) && tab.isVisible()) {
				tabHit = true;
				Menu page = (Menu) pagesByKey.get(tab.getText());
				switch (event) {
					case EVENT_PRESS: // give focus and open page
						setActive(page == activePage ? null : page);
						lastSelected = page;
						result = true;
						break;
					case EVENT_DRAG: 
						if (page != lastSelected) { // give focus and open page
							setActive(page);
							lastSelected = page;
							result = true;
						}
				}
			}
		}
		if (active != null) {
			if (active.accepts(x, y, event)) {
				result = active.onPointer(x, y, event);
				if (event == EVENT_RELEASE && result) {
					setActive(null);
				}
			} else if (! tabHit && event == EVENT_PRESS) {
				// click outside of widget, close panel
				setActive(null);
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * GAME_A is always taken; other keys only while a page is open.
	 */
	public boolean acceptsKey(int code, int type) {
		return code == Canvas.GAME_A || hasFocus();
	}

	/**
	 * GAME_A toggles the panel. When closed, it opens the previous page or else the first visible
	 * tab. When open, target stays null and the panel closes. With no visible tab it stays closed.
	 */
	public boolean onKey(int code, int type) {
		Menu target = null;
		boolean handled = false;
		if (code == Canvas.GAME_A && type == KEY_PRESS) {
			if (! hasFocus()) {
				if (previousPage != null) {
					target = previousPage;
				} else {
					for (int i = 0; i < tabs.size() && target == null; i++) {
						Label tab = (Label) tabs.elementAt(i);
						if (tab.isVisible())
							target = (Menu) pagesByKey.get(tab.getText());
					}
				}
			}
			setActive(target);
			handled = true;
		} else if (hasFocus() && (type == KEY_PRESS || type == KEY_REPEAT)) {
			if (code == Canvas.LEFT || code == Canvas.RIGHT) {
				// advance treats anything other than NEXT (1) as backward, so -1 moves left and 1
				// moves right.
				advance(code == Canvas.LEFT ? -1 : 1);
				handled = true;
			} else if (code == Canvas.UP || code == Canvas.DOWN) {
				int dir = code == Canvas.UP ? -1 : 1;
				activePage.advance(dir);
				handled = true;
			} else {
				handled = activePage.onKey(code, type);
				if (code == Canvas.FIRE && handled) { // close panel
					setActive(null);
				}
			}
		}
		return handled;
	}
	
	/**
	 * Steps through tabs with wraparound, skipping hidden ones. With three tabs and the active one
	 * at index 2, NEXT gives index 3, which wraps to 0.
	 */
	public boolean advance(int direction) {
		boolean handled = false;
		if (hasFocus()) {
			int i = tabs.indexOf(activePage.getHeader());
			direction = direction == NEXT ? 1 : -1;
			Label tab;
			do {
				i += direction;
				if (i < 0) {
					i = tabs.size() - 1;
				} else if (i == tabs.size()) {
					i = 0;
				}
				tab = (Label) tabs.elementAt(i);
			} while (! tab.isVisible());
			setActive((Menu) pagesByKey.get(tab.getText()));
			handled = true;
		}
		return handled;
	}
	
	public boolean hasFocus() {
		return activePage != null;
	}
	
	/**
	 * Closing through setActive also records previousPage for the next GAME_A.
	 */
	public void clearFocus() {
		if (hasFocus()) {
			activePage.clearFocus();
			setActive(null);
		}
	}

}
