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
     * valueLabel shows the field's label text and unitLabel shows its value, both read from the
     * given DisplayField.
     */
    public ValueRow(DisplayField label)
    {
        this.label = label;
        init();
    }

    private void init()
    {
        unitLabel = new Label( "" );
        unitLabel.setPosition( 0, 0 );
        unitLabel.setForeground( Colors.BLACK );
        unitLabel.setTransparent( true );
        unitLabel.setFontFace( Font.FACE_SYSTEM );
        unitLabel.setFontStyle( Font.STYLE_BOLD );
        unitLabel.setFontSize( Font.SIZE_MEDIUM );

        valueLabel = new Label( "" );
        valueLabel.setPosition( 0, 0 );
        valueLabel.setForeground( Colors.BLACK );
        valueLabel.setTransparent( true );
        valueLabel.setFontFace( Font.FACE_SYSTEM );
        valueLabel.setFontStyle( Font.STYLE_BOLD );
        valueLabel.setFontSize( Font.SIZE_MEDIUM );

        this.setBackground(com.telnovik.midlet.gui.Colors.WHITE);
        // unitLabel's X must be set before layout, because the row width is computed from it.
        layoutLabels( VALUE_WIDTH, LAYOUT_NORMAL );

        this.layout();
    }

    /**
     * NORMAL puts unitLabel at the given X offset. REVERSED starts it at 0 with the offset as its
     * width. Each uses its own alignment constant.
     */
    protected void layoutLabels(int offset, int type)
    {
        if (type == LAYOUT_NORMAL)
        {
            unitLabel.setX(offset);
            unitLabel.setHorizontalAlign(Label.SIZE_AUTO);
        }
        else
        {
            unitLabel.setX(0);
            unitLabel.setWidth(offset);
            unitLabel.setHorizontalAlign(Label.ALIGN_RIGHT);
        }
    }

    /**
     * Texts are re-read from the DisplayField on every paint. Field updates show on the next
     * repaint with no setter calls on this row.
     */
    public void paint(Graphics g)
    {
        valueLabel.setText(label.getLabel());
        String value = label.getValue();
        unitLabel.setText(value);
        invalidate();
        super.paint(g);
        valueLabel.paint(g);
        
        // An empty or null value paints no unit label. The translate shifts the origin to
        // unitLabel's X, and it is undone right after.
        if(value != null && value.length() > 0)
        {
            final int x = unitLabel.getX();
            g.translate(x, 0);
            unitLabel.paint(g);
            g.translate(-x, 0);
        }
    }

    public void layout()
    {
        unitLabel.layout();
        valueLabel.layout();

        // Row width ends at unitLabel's right edge, e.g. X 35 plus width 40 gives 75.
        final int w = unitLabel.getX() + unitLabel.getWidth();
        final int h = Math.max(valueLabel.getHeight(), valueLabel.getHeight());
        this.setSize(w, h);
        super.layout();
    }

    public Label getValueLabel()
    {
        return valueLabel;
    }

    public Label getUnitLabel()
    {
        return unitLabel;
    }
    
    protected DisplayField label;
    
    /** label to the left */
    protected Label valueLabel;
    /** label to the right */
    protected Label unitLabel;

    private static final int VALUE_WIDTH = 35;
    
    /** Layout with the value placed at the given offset */
    public static final int LAYOUT_NORMAL = 0;
    /** Layout with the value spanning the given width from the left edge */
    public static final int LAYOUT_REVERSED = 1;
}
