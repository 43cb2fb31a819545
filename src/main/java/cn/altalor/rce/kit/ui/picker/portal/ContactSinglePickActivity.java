/*
 * Picks one user and returns their id. The search bar reports to this activity: the first search
 * adds a tagged search fragment over the "my friends" entry, later searches reuse it, and the
 * clear button removes it. Tapping "my friends" stacks a friend list fragment on the back stack.
 * Both fragments report a pick to onStaffItemClick, which sets RESULT_OK with the id under
 * Const.TARGET_ID and finishes.
 */
package cn.altalor.rce.kit.ui.picker.portal;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.ui.picker.BasePickActivity;
import cn.altalor.rce.kit.ui.picker.PickManager;
import cn.altalor.rce.kit.ui.picker.SearchAndSinglePickFragment;
import cn.altalor.rce.kit.ui.search.SearchBarListener;
import cn.altalor.rce.kit.ui.search.SearchBarView;
import cn.altalor.rce.kit.ui.utils.Const;
import cn.altalor.rce.kit.ui.utils.Utils;
import cn.altalor.rce.kit.ui.widget.searchx.SearchSupportFragment;

/**
 * Picks one user: a search bar above the "my friends" entry. A search shows its results over the
 * entry and clearing the search removes them. By default the picked id is returned as the result
 * (Const.TARGET_ID).
 */
public class ContactSinglePickActivity extends BasePickActivity
        implements PickManager.OnStaffItemClickListener, SearchBarListener {

    /**
     * The tag lets onSearchStart find a search fragment already added, so repeated searches reuse
     * one fragment instead of stacking new ones.
     */
    private static final String FRAGMENT_TAG_SEARCH = "search";

    /** Where the pick lists are shown. */
    protected int containerViewId = R.id.rce_pick_container;
    /**
     * Kept so the keyboard can be closed against its window after a search key press.
     */
    private SearchBarView searchBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_contact_single_pick);
        searchBar = findViewById(R.id.rce_pick_search_bar);
        searchBar.setSearchBarListener(this);
        // The listener takes no arguments, so subclasses can override onMyFriendItemClick to show
        // a different list.
        findViewById(R.id.rce_pick_my_friends).setOnClickListener(v -> onMyFriendItemClick());
    }

    /**
     * Shows the friend list to pick from; Back returns here.
     */
    public void onMyFriendItemClick() {
        // A new fragment on each tap; it gets this activity as listener so a pick ends the
        // activity.
        FriendListSinglePickFragment fragment = new FriendListSinglePickFragment();
        fragment.setOnStaffItemClickListener(this);
        // Uses add rather than replace, so the list is drawn over the entry, and Back pops it.
        // commitAllowingStateLoss still runs after the state was saved, but the change may be lost
        // if the activity is recreated.
        getSupportFragmentManager().beginTransaction().add(containerViewId, fragment)
                .addToBackStack("friendPickFragment").commitAllowingStateLoss();
    }

    /**
     * The fragment that shows search results.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment & SearchSupportFragment> T onResolveSearchFragment() {
        // Protected and generic so a subclass can return another fragment, as long as it is also a
        // SearchSupportFragment, which onSearchStart casts to.
        SearchAndSinglePickFragment fragment = new SearchAndSinglePickFragment();
        fragment.setOnStaffItemClickListener(this);
        return (T) fragment;
    }

    @Override
    public void onStaffItemClick(String staffId) {
        // Every pick from either fragment ends here, so the caller always receives one id.
        setResult(RESULT_OK, new Intent().putExtra(Const.TARGET_ID, staffId));
        finish();
    }

    @Override
    public void onSearchStart(String keyword) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_SEARCH);
        if (fragment == null) {
            fragment = onResolveSearchFragment();
            // commitNow runs the add at once, so the fragment is in place before search(keyword)
            // is called and the next search finds it by tag.
            getSupportFragmentManager().beginTransaction().add(containerViewId, fragment, FRAGMENT_TAG_SEARCH).commitNow();
        }
        ((SearchSupportFragment) fragment).search(keyword);
    }

    @Override
    public void onClearButtonClick() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_SEARCH);
        if (fragment != null) {
            // Not on the back stack, so Back does not bring the results back. A friend list added
            // earlier stays.
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    @Override
    public void onSoftSearchKeyClick() {
        // Runs after every search key press, even when the text was blank and no search started.
        Utils.closeKeyBoard(this, searchBar);
    }
}
