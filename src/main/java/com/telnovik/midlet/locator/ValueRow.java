package com.telnovik.midlet.locator;

import com.telnovik.midlet.gui.Colors;
import com.telnovik.midlet.gui.Label;
import com.telnovik.midlet.gui.Widget;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A row displaying a value and the related field label.
 */
public class ValueRow
    extends Widget
{
    /**
     * nameLabel shows the field's label text and valueLabel shows its value, both read from the
     * given DisplayField.
     */
    public ValueRow(DisplayField field)
    {
        this.field = field;
        init();
    }

    private void init()
    {
        valueLabel = new Label( "" );
        valueLabel.setPosition( 0, 0 );
        valueLabel.setForeground( Colors.BLACK );
        valueLabel.setTransparent( true );
        valueLabel.setFontFace( Font.FACE_SYSTEM );
        valueLabel.setFontStyle( Font.STYLE_BOLD );
        valueLabel.setFontSize( Font.SIZE_MEDIUM );

        nameLabel = new Label( "" );
        nameLabel.setPosition( 0, 0 );
        nameLabel.setForeground( Colors.BLACK );
        nameLabel.setTransparent( true );
        nameLabel.setFontFace( Font.FACE_SYSTEM );
        nameLabel.setFontStyle( Font.STYLE_BOLD );
        nameLabel.setFontSize( Font.SIZE_MEDIUM );

        this.setBackground(Colors.WHITE);
        // valueLabel's X must be set before layout, because the row width is computed from it.
        layoutLabels( VALUE_WIDTH, LAYOUT_NORMAL );

        this.layout();
    }

    /**
     * NORMAL puts valueLabel at the given X offset. REVERSED starts it at 0 with the offset as its
     * width. Each uses its own alignment constant.
     */
    protected void layoutLabels(int offset, int type)
    {
        if (type == LAYOUT_NORMAL)
        {
            valueLabel.setX(offset);
            valueLabel.setHorizontalAlign(Label.SIZE_AUTO);
        }
        else
        {
            valueLabel.setX(0);
            valueLabel.setWidth(offset);
            valueLabel.setHorizontalAlign(Label.ALIGN_RIGHT);
        }
    }

    /**
     * Texts are re-read from the DisplayField on every paint. Field updates show on the next
     * repaint with no setter calls on this row.
     */
    public void paint(Graphics g)
    {
        nameLabel.setText(field.getLabel());
        String value = field.getValue();
        valueLabel.setText(value);
        invalidate();
        super.paint(g);
        nameLabel.paint(g);
        
        // An empty or null value paints no value label. The translate shifts the origin to
        // valueLabel's X, and it is undone right after.
        if(value != null && value.length() > 0)
        {
            final int x = valueLabel.getX();
            g.translate(x, 0);
            valueLabel.paint(g);
            g.translate(-x, 0);
        }
    }

    public void layout()
    {
        valueLabel.layout();
        nameLabel.layout();

        // Row width ends at valueLabel's right edge, e.g. X 35 plus width 40 gives 75.
        final int w = valueLabel.getX() + valueLabel.getWidth();
        final int h = Math.max(nameLabel.getHeight(), valueLabel.getHeight());
        this.setSize(w, h);
        super.layout();
    }

    public Label getNameLabel()
    {
        return nameLabel;
    }

    public Label getValueLabel()
    {
        return valueLabel;
    }
    
    protected DisplayField field;
    
    /** label to the left */
    protected Label nameLabel;
    /** label to the right */
    protected Label valueLabel;

    private static final int VALUE_WIDTH = 35;
    
    /** Layout with the value placed at the given offset */
    public static final int LAYOUT_NORMAL = 0;
    /** Layout with the value spanning the given width from the left edge */
    public static final int LAYOUT_REVERSED = 1;
}
