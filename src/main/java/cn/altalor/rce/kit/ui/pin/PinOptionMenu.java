package cn.altalor.rce.kit.ui.pin;

import android.content.Context;

import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.ui.widget.OptionMenu;

/**
 * Drop-down of the pin tab's title: all pins, received pins, sent pins.
 */
public class PinOptionMenu extends OptionMenu {

    public PinOptionMenu(Context context) {
        super(context, R.layout.rce_pin_option_menu);
    }
}
