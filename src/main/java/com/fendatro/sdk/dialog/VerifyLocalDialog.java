/*
 * Runs a local tap-the-characters check. A random four-character window of baseText is shown as
 * the prompt and also handed to TapVerificationView, which reports pass or fail through
 * OnVerifyListener. On a pass the optional listener is told and the dialog closes; on a fail the
 * listener is told and a new window is picked. The refresh button also picks a new window and
 * redraws the view. The dialog is not cancellable, so back or outside taps do not close it.
 */
package com.fendatro.sdk.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fendatro.logreport.LogReportUtils;
import com.fendatro.sdk.login.TapVerificationView;
import com.fendatro.sdk.utils.RUtils;
import com.fendatro.sdk.verify.OnVerifyListener;
import com.fendatro.sdk.verify.VerifyAfterListern;

import java.util.Random;

public class VerifyLocalDialog extends BaseDialogFragment {

    private TapVerificationView tapVerificationView;
    private TextView tvVerifyText;
    private Button btnRefreshVerify;

    private VerifyAfterListern verifyAfterListern;

    public void setVerifyAfterListern(VerifyAfterListern verifyAfterListern) {
        this.verifyAfterListern = verifyAfterListern;
    }

    public void setBaseText(String baseText) {
        // Replaces the character pool, which is read again on every setVerifyText call, so a new
        // pool takes effect at the next refresh or failure. The pool must hold at least six
        // characters.
        this.baseText = baseText;
    }

    @Override
    public String getLayoutId() {
        return "fendatro_dialog_verification";
    }

    @Override
    public void initView(View view) {
        tapVerificationView = view.findViewById(RUtils.getResId("id", "tapVerificationView"));
        tapVerificationView.setVerifyListener(new OnVerifyListener() {
            @Override
            public void onResult(boolean isResult) {
                if (isResult) {
                    if (VerifyLocalDialog.this.verifyAfterListern != null) {
                        VerifyLocalDialog.this.verifyAfterListern.verifySuccessfully();
                        // The report codes (690 pass, 700 fail) are only sent when a listener is
                        // set.
                        LogReportUtils.getDefault().onReportInterval("690");
                    }
                    dismiss();
                } else {
                    if (VerifyLocalDialog.this.verifyAfterListern != null) {
                        VerifyLocalDialog.this.verifyAfterListern.verificationFailed();
                        LogReportUtils.getDefault().onReportInterval("700");
                    }
                    // On failure only the prompt text is renewed; reDrew is called only from the
                    // refresh button.
                    setVerifyText();
                }
            }
        });

        tvVerifyText = view.findViewById(RUtils.getResId("id", "tvVerifyText"));
        btnRefreshVerify = view.findViewById(RUtils.getResId("id", "btnRefreshVerify"));
        btnRefreshVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setVerifyText();
                tapVerificationView.reDrew();
            }
        });
        setCancelable(false);
        setVerifyText();
        // Reports code 680 once the first prompt is in place.
        LogReportUtils.getDefault().onReportInterval("680");
    }


    private String baseText = "\u609b\u918d\u8e9e\u7a02\u6019\u6076\u74dc\u6cb1\u72d6\u72ec\u6cd7\u8581\u81e7\u9f89\u9f83\u814c\u5484\u5704\u782d\u9741\u9488\u5949\u9955\u7023\u572d\u5176\u7f5a\u7acb\u8f6d\u7284\u65f6\u5b53\u6c14\u89ce\u9f2f\u7ef5\u9876\u5a1c\u65ee\u9190\u800b\u5b51\u8621\u5a09\u704c\u74de\u81e2\u81ec\u5f0a\u8885\u9f99\u4e3a\u5476\u8004\u8315\u884c\u8e3d\u89ca\u89d2\u65ef\u867a\u8e40\u992e\u6c86\u6d95\u4f11\u965f\u83a0\u8f69\u6ec2\u56f9\u4e0d\u5a77\u5426\u9f98\u55df";

    private void setVerifyText() {
        Random random = new Random();
        // The start index runs from 0 to length minus 6, so the window's last character is at most
        // at index length minus 3. For example, a 10-character pool gives starts 0 to 4, and the
        // last window covers indexes 4 to 7. A pool shorter than six characters makes nextInt
        // throw.
        int i = random.nextInt(baseText.length() - 4 - 1);
        String substring = baseText.substring(i, i + 4);

        // The same substring goes to the checking view and to the label, so the shown prompt
        // always matches what the view checks.
        tapVerificationView.setVerifyText(substring);
        tvVerifyText.setText(substring);
    }

}
