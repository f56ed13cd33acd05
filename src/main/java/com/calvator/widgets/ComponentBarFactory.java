/*
 * Builds single-row panels with the JGoodies ButtonBarBuilder: left-aligned bars place components
 * at fixed size with related gaps between them and glue after, and the right-aligned bar puts glue
 * before a single component.
 */
package com.calvator.widgets;

import com.jgoodies.forms.builder.ButtonBarBuilder;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Panel builder for producing a panel with many components in a row.
 * 
 */
public class ComponentBarFactory {

    /**
     * Private constructor, so only the static builders are used.
     */
    private ComponentBarFactory() {
    }

    public static JPanel buildLeftAlignedBar(final List components) {
        final JComponent[] array = new JComponent[components.size()];
        // The list must hold only JComponents, otherwise toArray throws ArrayStoreException.
        return buildLeftAlignedBar((JComponent[])components.toArray(array));
    }

    public static JPanel buildLeftAlignedBar(
        final JComponent c1, final JComponent c2) {
        return buildLeftAlignedBar(new JComponent[] { c1, c2 });
    }

    public static JPanel buildLeftAlignedBar(
            final JComponent c1, final JComponent c2, final JComponent c3) {
            return buildLeftAlignedBar(new JComponent[] { c1, c2, c3 });
        }

    public static JPanel buildLeftAlignedBar(final JComponent[] components) {
        final ButtonBarBuilder builder = new ButtonBarBuilder();
        for(int i = 0; i < components.length; i++) {
            builder.addFixed(components[i]);
            // Gaps go only between neighbours, so three components get two gaps; an empty array
            // yields a panel holding only glue.
            if(i < components.length - 1) {
                builder.addRelatedGap();
            }
        }
        builder.addGlue();
        return builder.getPanel();
    }
    
    public static JPanel buildRightAlignedBar(final JComponent c1) {
        final ButtonBarBuilder builder = new ButtonBarBuilder();
        builder.addGlue();
        builder.addFixed(c1);
        return builder.getPanel();
    }
}
