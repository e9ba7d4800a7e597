/*
 * Declares callbacks taking either a clicked section button or a list of changed wheel items.
 */
package fr.cg64.nature64.ui.views;

import java.util.ArrayList;

public interface SelectionWheelListener {
    void onItemClick(final SelectionWheelButton view);

    void onSelectionChange(final ArrayList<WheelItem> changedItems);
}
