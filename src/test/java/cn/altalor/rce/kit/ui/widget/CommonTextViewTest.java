/*
 * Checks CommonTextView as the logout row of the settings screen, which is reached by tapping the
 * setting entry in MeFragment. The row's left text, colour, size and margin, its default right
 * text colour and its top and bottom dividers are read back from the laid-out and drawn view.
 * Tapping the row signs out and opens LoginActivity with the logout flag. Clearing the listener
 * then leaves taps without effect.
 */
package cn.altalor.rce.kit.ui.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.TestSupport;
import cn.altalor.rce.kit.ui.login.LoginActivity;
import cn.altalor.rce.kit.ui.me.MeFragment;
import cn.altalor.rce.kit.ui.utils.Const;
import cn.rongcloud.rce.lib.CacheTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonTextViewTest {

    /**
     * NATIVE graphics mode makes draw paint real pixels, which the divider check reads.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void settingRowReadsItsAttributesAndSignsOut() {
        TestSupport.server();
        TestSupport.login("bob");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MeFragment me = new MeFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, me).commitNow();
        me.requireView().findViewById(R.id.liv_me_setting).performClick();
        // The settings screen is built from the intent MeFragment started, and made visible so the
        // row is laid out with a real width and height.
        Activity settings = Robolectric.buildActivity(cn.altalor.rce.kit.ui.me.SettingActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().visible().get();
        CommonTextView row = settings.findViewById(R.id.rce_setting_logout);

        assertEquals(settings.getString(R.string.rce_setting_logout), row.getLeftView().getText().toString());
        assertEquals(settings.getColor(R.color.rce_color_orange), row.getLeftView().getCurrentTextColor());
        // A text size of 16 sp becomes pixels through scaledDensity; the 0.5 tolerance absorbs
        // rounding.
        assertEquals(16 * settings.getResources().getDisplayMetrics().scaledDensity, row.getLeftView().getTextSize(), 0.5f);
        // The left margin is compared as 16 raw pixels, unscaled.
        assertEquals(16, ((RelativeLayout.LayoutParams) row.getLeftView().getLayoutParams()).leftMargin);
        // No right text colour given: the default one.
        assertEquals(0xff333333, ((TextView) row.findViewById(R.id.rightViewId)).getCurrentTextColor());
        // Divider "both": a line on the top and bottom edges, none between.
        Bitmap picture = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(picture));
        // The middle column is sampled at the top edge, the bottom edge and halfway down.
        assertNotEquals(Color.WHITE, picture.getPixel(row.getWidth() / 2, 0));
        assertNotEquals(Color.WHITE, picture.getPixel(row.getWidth() / 2, row.getHeight() - 1));
        assertEquals(Color.WHITE, picture.getPixel(row.getWidth() / 2, row.getHeight() / 2));

        row.performClick();
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra(Const.LOGOUT, false));
        // Signing out cleared the cached user id and finished the settings screen.
        assertNull(CacheTask.getInstance().getUserId());
        assertTrue(settings.isFinishing());
        // A cleared listener: a tap does nothing.
        row.setOnViewClickListener(null);
        row.performClick();
        // No further screen was started after the tap.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }
}
