package com.fendatro.sdk.dialog;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.fendatro.sdk.net.status.BaseInfo;
import com.fendatro.sdk.utils.RUtils;

/**
 * The user agreement and privacy policy: the agreement page from the server (else a fixed text),
 * "退出游戏" on the left and "同意" on the right. Each button closes the dialog, then tells the
 * listener. The argument "PermissionDataManager" holds the privacy settings it was opened for.
 */
public class TemporaryAgreementDialog extends BaseDialogFragment {
    private OnButtonClickListener onButtonClickListener;
    /**
     * Must be set by hideLeft before the dialog is shown, because initView reads it.
     */
    private boolean isHideLeft;

    public interface OnButtonClickListener {
        void onLeftButtonClick();

        void onRightButtonClick();
    }

    public TemporaryAgreementDialog() {
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.onButtonClickListener = listener;
    }

    /**
     * Shows only "同意" (opened again from the user center, where there is nothing to decline).
     */
    public void hideLeft() {
        isHideLeft = true;
    }

    @Override
    public String getLayoutId() {
        return "fendatro_dialog_temporary_agreement";
    }

    @Override
    public void initView(View view) {
        View scroll = view.findViewById(RUtils.getResId("id", "fendatro_agreement_scroll"));
        WebView web = (WebView) view.findViewById(RUtils.getResId("id", "fendatro_agreement_web"));
        // Without a server URL, the scroll view with the fixed text stays as the layout has it.
        if (!TextUtils.isEmpty(BaseInfo.argeement_url)) {
            scroll.setVisibility(View.GONE);
            web.setVisibility(View.VISIBLE);
            // A plain WebViewClient keeps the page's links loading in this WebView instead of
            // handing them to a browser.
            web.setWebViewClient(new WebViewClient());
            web.loadUrl(BaseInfo.argeement_url);
        }

        Button left = (Button) view.findViewById(RUtils.getResId("id", "fendatro_agreement_left"));
        Button right = (Button) view.findViewById(RUtils.getResId("id", "fendatro_agreement_right"));
        // Only the view is hidden; the left listener is still attached below.
        if (isHideLeft) {
            left.setVisibility(View.GONE);
        }
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so the listener acts with this
                // dialog already closing.
                dismiss();
                if (onButtonClickListener != null) {
                    onButtonClickListener.onLeftButtonClick();
                }
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order as the left button: dismiss first, then tell the listener.
                dismiss();
                if (onButtonClickListener != null) {
                    onButtonClickListener.onRightButtonClick();
                }
            }
        });
    }
}
