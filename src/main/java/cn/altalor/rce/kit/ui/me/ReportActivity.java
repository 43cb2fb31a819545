/*
 * Collects report text and, on submit, shows a loading dialog; a Handler callback 2000 ms later
 * dismisses it, clears the input and shows a success toast. Empty text is rejected with a toast
 * and nothing is posted.
 */
package cn.altalor.rce.kit.ui.me;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.altalor.rce.kit.R;
import cn.altalor.rce.kit.ui.BaseActivity;
import cn.altalor.rce.kit.ui.widget.LoadingDialog;

/**
 * 用户举报
 */
public class ReportActivity extends BaseActivity {

    private EditText mContentEt;
    private LoadingDialog mLoadingDg;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo_report);
        mContentEt = findViewById(R.id.edit_report_content);
        mLoadingDg = LoadingDialog.create(this);
        findViewById(R.id.btn_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = mContentEt.getText().toString();
                // Only an empty string is rejected; whitespace-only text passes.
                if (content == null || content.isEmpty()) {
                    Toast.makeText(ReportActivity.this, "举报内容不能为空！", Toast.LENGTH_LONG).show();
                    return;
                }
                mLoadingDg.show();
                // The 2000 ms delay is the whole submit step in the shown code; repeated taps each
                // post their own callback.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The input is cleared only while the dialog is still showing, yet the
                        // success toast appears either way.
                        if (null != mLoadingDg && mLoadingDg.isShowing()) {
                            mLoadingDg.dismiss();
                            mContentEt.setText("");
                        }
                        Toast.makeText(ReportActivity.this, "举报成功！", Toast.LENGTH_LONG).show();
                    }
                }, 2000);
            }
        });
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        // Replaces the default bar with a custom layout whose back button just finishes the
        // activity.
        View view = actionBar.setActionBar(R.layout.rce_actionbar_report);
        TextView textView = view.findViewById(R.id.tv_actionbar_report_name);
        textView.setText("举报");
        View backBtn = view.findViewById(R.id.imgbtn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Field initializers run before onCreate, so the handler exists by the first click; created on
     * the main thread, it runs callbacks there.
     */
    private Handler handler = new Handler();
}
