/*
 * Shows the user's QR card: it fetches the own staff info from the server, fills avatar, name,
 * duty and department, then loads the portrait bitmap on a worker thread and builds a QR image
 * holding "anXunApp:" followed by the user id. The bitmap goes to QRCodeManager with the QR view's
 * layout size, and the result is set back on the UI thread.
 */
package cn.altalor.rce.kit.ui.me;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.qrcode.qrcodemanager.QRCodeManager;
import cn.altalor.rce.kit.ui.BaseActivity;
import cn.altalor.rce.kit.ui.utils.Utils;

import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imkit.widget.AsyncImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 我的二维码
 */
public class MyQrCodeActivity extends BaseActivity {

    private AsyncImageView     avatarImageView;
    private AppCompatTextView  nameTextView;
    private AppCompatTextView  dutyTextView;
    private AppCompatTextView  departTextView;
    private AppCompatImageView qrCodeImageView;
    private Bitmap             logo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The divider is looked up before setContentView, so it must come from the layout
        // BaseActivity already set up.
        findViewById(R.id.action_bar_divider).setVisibility(View.VISIBLE);
        Utils.changeStatusBar(true,this);
        Utils.setLightStatusBar(this);
        // initViews and setUpView rely on this layout being set first.
        setContentView(R.layout.acticity_myqrcode);
        initViews();
        setUpView();
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setTitle(R.string.rce_my_qrcode);
        actionBar.setOptionVisible(View.GONE);
    }

    private void initViews() {
        avatarImageView   = findViewById(R.id.iv_avatar);
        qrCodeImageView   = findViewById(R.id.iv_qrcode);
        nameTextView      = findViewById(R.id.tv_name);
        dutyTextView      = findViewById(R.id.tv_duty_name);
        departTextView    = findViewById(R.id.depart_name);
    }

    private void setUpView() {
        UserTask.getInstance().getStaffInfoFromServer(CacheTask.getInstance().getUserId(), new SimpleResultCallback<StaffInfo>() {
            @Override
            public void onSuccessOnUiThread(StaffInfo staffInfo) {
                if (staffInfo != null) {
                    String portrait;
                    if (!TextUtils.isEmpty(staffInfo.getPortraitUrl())) {
                        portrait = staffInfo.getPortraitUrl();
                        avatarImageView.setAvatar(staffInfo.getPortraitUrl(),R.drawable.rc_default_portrait);
                    } else {
                        try {
                            portrait = "avatar://" +
                                    staffInfo.getUserId() + URLEncoder.encode(staffInfo.getName(), "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            // UTF-8 is a charset every Java platform must support, so this branch
                            // only turns a checked exception into an unchecked one.
                            throw new RuntimeException(e);
                        }
                        avatarImageView.setAvatar(staffInfo.getUserId(),staffInfo.getName(),R.drawable.rc_default_portrait);
                    }

                    // RGB_565 drops alpha and halves memory against ARGB_8888; caching lets a
                    // reopened screen reuse the loaded portrait.
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .resetViewBeforeLoading(false)
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .bitmapConfig(Bitmap.Config.RGB_565).build();
                    // The load is synchronous (a portrait URL goes over the network), so it runs off
                    // the UI thread. Its result can be null when the image cannot be loaded. It is
                    // passed on as the QR logo either way.
                    new Thread(() -> {
                        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(portrait,options);
                        runOnUiThread(() -> showQrCodeView(staffInfo.getUserId(),bitmap));
                    }).start();
                    nameTextView.setText(staffInfo.getName());
                    dutyTextView.setText(staffInfo.getDuty());
                    departTextView.setText(staffInfo.getDepartmentName());
                }
            }
        });
    }


    /**
     * The layout params width and height are used as the bitmap size in pixels, so the QR view
     * needs fixed sizes; MATCH_PARENT or WRAP_CONTENT would pass -1 or -2.
     */
    private void showQrCodeView(String id,Bitmap bitmap){
        Bitmap code = QRCodeManager.generateImage(String.format("anXunApp:%s",id), qrCodeImageView.getLayoutParams().width,qrCodeImageView.getLayoutParams().height,bitmap);
        qrCodeImageView.setImageBitmap(code);
    }

}
