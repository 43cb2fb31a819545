package cn.altalor.rce.kit.ui.picker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import cn.altalor.rce.kit.ui.BaseActivity;

import java.util.ArrayList;

/**
 * Base of the contact pickers. startPickActivity opens the pick session in PickManager and then
 * the picker; the session ends when the picker closes.
 */
public abstract class BasePickActivity extends BaseActivity {

    public static void startPickActivity(Activity activity, Class<? extends BasePickActivity> pickerClass,
                                         ArrayList<String> checkedIds, ArrayList<String> uncheckableIds,
                                         int maxCount, int minCount) {
        PickManager.getInstance().startPick(checkedIds, uncheckableIds, maxCount, minCount);
        activity.startActivity(new Intent(activity, pickerClass));
    }

    /**
     * Sets the bar: the option button (shown with its drawable when one is given), the subtitle
     * (hidden when empty) and the title.
     */
    protected void updateActionBar(boolean optionVisible, Drawable optionDrawable, String subTitle, String title) {
        if (optionDrawable != null) {
            actionBar.setOptionDrawable(optionDrawable);
        }
        actionBar.setOptionVisible(optionVisible ? View.VISIBLE : View.GONE);
        actionBar.setSubTitle(subTitle);
        actionBar.setTitle(title);
    }

    @Override
    protected void onDestroy() {
        PickManager.getInstance().shutdownPick();
        super.onDestroy();
    }
}
