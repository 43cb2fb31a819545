package cn.altalor.rce.kit.ui.widget.searchx;

/**
 * A fragment that shows the results of a search a screen's search bar asks for.
 */
public interface SearchSupportFragment {

    /** Shows the results for this keyword in place of the earlier ones. */
    void search(String keyword);
}
