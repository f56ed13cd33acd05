package com.calvator.widgets;

import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

/** Nodes added to an NBTree, as the device and rack trees add them. */
class NBTreeTest {

    @Test
    void addingANodeKeepsTheSelection() {
        NBTree tree = new NBTree();
        NBTreeNode bot = new NBTreeNode("bot", true);
        tree.addNode(bot);
        tree.select(bot);

        tree.addNode(new NBTreeNode("other bot", true));
        tree.addNode(bot, new NBTreeNode("pod", false));

        assertSame(bot, tree.getSelectedNode());
    }
}
