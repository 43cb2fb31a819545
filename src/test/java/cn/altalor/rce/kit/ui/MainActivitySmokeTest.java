package cn.altalor.rce.kit.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class MainActivitySmokeTest {
    @Test
    public void smoke() {
        TestSupport.server();
        TestSupport.login("alice");
        long t = System.currentTimeMillis();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> true);
        System.out.println("START took " + (System.currentTimeMillis() - t));
        ViewGroup ind = a.findViewById(R.id.ll_tab_indicator);
        for (int i = 0; i < ind.getChildCount(); i++) {
            View c = ind.getChildAt(i);
            System.out.println("CHILD " + i + " " + c.getClass().getSimpleName() + " tag=" + c.getTag() + " sel=" + c.isSelected());
        }
        System.out.println("TITLE " + ((TextView) a.findViewById(R.id.tv_actionbar_name)).getText());
    }
}
