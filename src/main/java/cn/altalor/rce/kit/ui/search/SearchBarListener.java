package cn.altalor.rce.kit.ui.search;

/**
 * Hears a SearchBarView: a search asked for with the keyboard's search key (its text and the key
 * itself) and the clear button.
 */
public interface SearchBarListener {

    /** The search key was pressed with this non-empty text. */
    void onSearchStart(String keyword);

    /** The clear button emptied the text. */
    void onClearButtonClick();

    /** The keyboard's search key was pressed, whatever the text. */
    void onSoftSearchKeyClick();
}
