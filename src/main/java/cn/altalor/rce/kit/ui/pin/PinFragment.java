/*
 * Shows the pin tab's list and reports pin counts. Each load fetches all pins and rebuilds rows in
 * place. The counts always cover all pins, but only pins in the chosen box are listed, and the
 * adapter and observer are told afterwards. A new box or a confirm-all event posted on the
 * EventBus triggers a reload. Registration happens in onCreateView and ends in onDestroyView.
 */
package cn.altalor.rce.kit.ui.pin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.PinTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.model.PinMessageInfo;
import cn.altalor.rce.kit.R;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The pin tab: the signed-in user's pins of the chosen box (all, received, sent), received ones
 * still to confirm marked. Each load tells the observer how many received pins wait for
 * confirmation and how many sent pins are not yet confirmed by every receiver.
 */
public class PinFragment extends Fragment {

    public interface NewPinCountObserver {
        void onUpdateNewPinInfo(int count, int unconfirmedSent);
    }

    private NewPinCountObserver newPinCountObserver;
    /**
     * Starts on the all-pins box until refreshFragmentByPinType picks another.
     */
    private int pinType = PinTask.PinBoxType.ALL.getValue();
    /**
     * The adapter holds this same list, so showPins clears and refills it rather than replacing
     * it.
     */
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public void setNewPinCountObserver(NewPinCountObserver observer) {
        newPinCountObserver = observer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getContext());
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows);
        list.setAdapter(adapter);
        // Paired with unregister in onDestroyView, so events reach only a fragment with a view.
        EventBus.getDefault().register(this);
        loadPins();
        return list;
    }

    /**
     * Shows the box of this PinTask.PinBoxType value.
     */
    public void refreshFragmentByPinType(int type) {
        // May run before the view exists; showPins then skips the adapter.
        pinType = type;
        loadPins();
    }

    private void loadPins() {
        // Fetches every pin whatever the box; the box filter is applied in showPins.
        PinTask.getInstance().getPins(new SimpleResultCallback<PinMessageInfo[]>() {
            @Override
            public void onSuccessOnUiThread(PinMessageInfo[] pins) {
                showPins(pins);
            }
        });
    }

    private void showPins(PinMessageInfo[] pins) {
        String me = CacheTask.getInstance().getUserId();
        int toConfirm = 0;
        int unconfirmedSent = 0;
        rows.clear();
        for (PinMessageInfo pin : pins) {
            boolean sent = pin.getCreatorId().equals(me);
            boolean waiting = !sent && !pin.getConfirmedIds().contains(me);
            // Each pin adds to at most one count. For example, a received pin without my
            // confirmation adds 1 to toConfirm. A sent pin to {a, b} confirmed only by a adds 1 to
            // unconfirmedSent.
            if (waiting) {
                toConfirm++;
            } else if (sent && !pin.getConfirmedIds().containsAll(pin.getReceiverIds())) {
                unconfirmedSent++;
            }
            boolean outbox = pinType == PinTask.PinBoxType.OUTBOX.getValue();
            // ALL lists every pin and OUTBOX lists only sent ones. Any other value makes outbox
            // false, so only received pins match.
            if (pinType == PinTask.PinBoxType.ALL.getValue() || outbox == sent) {
                // Pins still to confirm get the to-confirm label around their content.
                rows.add(waiting ? getString(R.string.rce_pin_to_confirm, pin.getContent()) : pin.getContent());
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Reported on every load, even when no rows are listed.
        if (newPinCountObserver != null) {
            newPinCountObserver.onUpdateNewPinInfo(toConfirm, unconfirmedSent);
        }
    }

    /**
     * The event's ids are not kept, so a full reload brings confirmations up to date.
     */
    public void onEventMainThread(PinEvent.PinConfirmAllEvent event) {
        loadPins();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
