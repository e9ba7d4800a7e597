/*
 * Owner callbacks: sections call onItemClick on taps, and toggles call onItemSelectionChange when
 * their checked state changes.
 */
package fr.cg64.nature64.ui.views;

public interface SelectionWheelButtonListener {
    void onItemClick(final SelectionWheelButton view);

    void shouldBeRemoved(final SelectionWheelButton select);

    void onItemSelectionChange(final SelectionWheelToggleButton select);
}
