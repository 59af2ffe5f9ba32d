/*
 * draws either one line of text or an image (with an optional second image for when it is not
 * selectable) inside padding and an optional border. layout measures the content, sizes the label
 * when asked to, and stores where the content's top-left corner goes; paint then draws at that
 * point, so layout must run before the first paint. text and image exclude each other: each setter
 * clears the other, and both layout and paint check text first
 */
package com.telnovik.midlet.gui;

import com.telnovik.midlet.geom.LongPoint;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Label extends Widget {
	
	/**
	 * vertical alignments; any value other than MIDDLE or BOTTOM, TOP included, leaves the content
	 * at the top padding
	 */
	public static final int ALIGN_TOP = 0;
	public static final int ALIGN_MIDDLE = 1;
	public static final int ALIGN_BOTTOM = 3;

	/**
	 * used as a horizontal align meaning the width is recomputed from the content on every layout;
	 * for placement it acts as left alignment
	 */
	public static final int SIZE_AUTO = 4;
	
	public static final int ALIGN_CENTER = 5;
	public static final int ALIGN_RIGHT = 6;
	
	private String text;
    /**
     * top-left corner of the text or image relative to the label, set only by layout
     */
    private LongPoint contentPosition;
	private LongPoint padding;
	private Image image;
	
	private Image disabledImage;
	
	/**
	 * colour for text while the label is not selectable; taken once from the background at
	 * construction
	 */
	private int textColor;
	private int horizontalAlign;
	private int verticalAlign;
	protected Font font;

	public Label(String text) {
		this.text = text;
		this.image = null;
		// a text label starts auto-sized, and its size is left to layout since none is passed to
		// super
		horizontalAlign = SIZE_AUTO;
		setPadding(4, 2);
		init();
	}

	public Label(Image image) {
		// the widget starts 4 pixels larger than the image in each direction, with no padding
		super(0, 0, image.getWidth() + 4, image.getHeight() + 4);
		this.image = image;
		this.disabledImage = null;
		horizontalAlign = ALIGN_CENTER;
		setPadding(0, 0);
		init(); 
	}

	public Label(Image enabledImage, Image disabledImage) {
		// sized to fit the larger of the two images, so swapping between them keeps the label's
		// size
		super(0, 0, Math.max(enabledImage.getWidth(), disabledImage.getWidth()) + 4,
				    Math.max(enabledImage.getHeight(), disabledImage.getHeight()) + 4);
		this.image = enabledImage;
		this.disabledImage = disabledImage;
		horizontalAlign = ALIGN_CENTER;
		setPadding(0, 0);
		init();
	}
	
    private void init() {
        this.font = Font.getDefaultFont();
        verticalAlign = ALIGN_MIDDLE;
        textColor = Colors.brighten(background);
    }
    
    public void setText(String newText) {
        text = newText;
        image = null;
    }
    
    public String getText() {
        return text;
    }

    public void setImage(Image newImage) {
        image = newImage;
        disabledImage = null;
        text = null;
    }
    
    public Image getImage() {
        return image;
    }
    
    public void setFontFace(int face) {
        // a Font can't be changed once made, so a new one is fetched that keeps the other two
        // attributes
        font = Font.getFont(face, font.getStyle(), font.getSize());
        invalidate();
    }

    public void setFontStyle(int style) {
        font = Font.getFont(font.getFace(), style, font.getSize());
        invalidate();
    }
    
    public void setFontSize(int size) {
        font = Font.getFont(font.getFace(), font.getStyle(), size);
        invalidate();
    }
    
    public Font getFont() {
        return font;
    }

	public void setPadding(int x, int y) {
		padding = new LongPoint(x, y);
	}
	
	public void setHorizontalAlign(int newHorizontalAlign) {
        horizontalAlign = newHorizontalAlign;
	}
	
	public int getHorizontalAlign() {
        return horizontalAlign;
	}

    public void setVerticalAlign(int newVerticalAlign) {
        verticalAlign = newVerticalAlign;
    }
    
    public int getVerticalAlign() {
        return verticalAlign;
    }

    public void paint(Graphics g) {
        super.paint(g);
        
        if (text != null) {
            // selectable labels draw in the foreground colour, the rest in textColor
            g.setColor(selectable ? foreground : textColor);
            g.setFont(font);
            g.drawString(text, (int) contentPosition.getX(), (int) contentPosition.getY(),
                         Graphics.LEFT | Graphics.TOP);
        } else if (image != null) {
            // the disabled image is used only when the label is not selectable and one was given
            g.drawImage((selectable || disabledImage == null) ? image : disabledImage,
                        (int) contentPosition.getX(), (int) contentPosition.getY(), 
                        Graphics.LEFT | Graphics.TOP);
        }
    }
    
    public void layout() {
        int contentWidth = 0, contentHeight = 0;
    
        if (text != null) {
            // text height is the font's baseline position rather than its full height
            contentWidth = font.stringWidth(text);
            contentHeight = font.getBaselinePosition();
            
        } else if (image != null) {
            contentWidth = image.getWidth();
            contentHeight = image.getHeight();
            
            if (disabledImage != null) {
                contentWidth = Math.max(contentWidth, disabledImage.getWidth());
                contentHeight = Math.max(contentHeight, disabledImage.getHeight());
            }
        }
        
        // width is recomputed for auto-sized labels or when none is set; e.g. 50 px of text,
        // padding 4 and a border of 2 give 50 + 8 + 4 = 62
        if (horizontalAlign == SIZE_AUTO || width <= 0) {
            width = contentWidth + 2 * (int) padding.getX();
            width += border == null ? 0 : 2 * border.getThickness();
        }
        // height is only filled in when unset, so a height given by the caller is kept
        if (height <= 0) {
            height = contentHeight + 2 * (int) padding.getY();
            height += border == null ? 0 : 2 * border.getThickness();
        }
        
        contentPosition = computeContentPosition(contentWidth, contentHeight);

        super.layout();
    }
    
    private LongPoint computeContentPosition(int contentWidth, int contentHeight) {
        int contentPosX = (int) padding.getX();
        int contentPosY = (int) padding.getY();
        
        // room inside the padding on both sides; e.g. width 100, padding 4 and 40 px of centred
        // content give actualWidth 92 and x = 4 + (92 - 40) / 2 = 30
        int actualWidth = width   - 2 * contentPosX;
        int actualHeight = height - 2 * contentPosY;
        
        switch (horizontalAlign) {
        case ALIGN_CENTER:
            contentPosX += (actualWidth - contentWidth) / 2;
            break;
        case ALIGN_RIGHT:
            // puts the content's right edge at the inner padding edge
            contentPosX += actualWidth - contentWidth;
            break;
        // SIZE_AUTO and any other value stay at the left padding
        default:
            break;
        }

        switch (verticalAlign) {
        case ALIGN_MIDDLE:
            contentPosY += (actualHeight - contentHeight) / 2;
            break;
        case ALIGN_BOTTOM:
            contentPosY += actualHeight - contentHeight;
            break;
        default:
            break;
        }
        
        return new LongPoint(contentPosX, contentPosY);
    }
    
}
