/*
 * Callbacks keyed by a string: a toggle with its new state, and a selection.
 */
package app.completion;

public interface ItemListener {
    void onItemToggled(String key, boolean state);
    void onItemSelected(String key);

}
