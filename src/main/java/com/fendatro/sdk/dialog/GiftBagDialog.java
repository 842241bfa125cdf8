/*
 * Shows a close button and two tabs. initView selects the gift tab and loads GiftBagFragment. Each
 * tab click builds a new fragment and replaces the container's content through the child fragment
 * manager, so nothing from a tab's earlier state is kept.
 */
package com.fendatro.sdk.dialog;

import android.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendatro.sdk.utils.RUtils;

/**
 * 礼包: two tabs, the gift list (GiftBagFragment, shown first) and the number case
 * (NumberCaseFrgment). Each tab change puts a new fragment in the container.
 */
public class GiftBagDialog extends BaseDialogFragment implements View.OnClickListener {
    private ImageView fendatro_iv_close_dia;
    private TextView fendatro_tv_tab_gift;
    private TextView fendatro_tv_tab_number_case;

    public GiftBagDialog() {
    }

    @Override
    public String getLayoutId() {
        return "fendatro_dialog_gift_bag";
    }

    @Override
    public void initView(View view) {
        fendatro_iv_close_dia = (ImageView) view.findViewById(RUtils.getResId("id", "fendatro_iv_close_dia"));
        fendatro_iv_close_dia.setOnClickListener(this);
        fendatro_tv_tab_gift = (TextView) view.findViewById(RUtils.getResId("id", "fendatro_tv_tab_gift"));
        fendatro_tv_tab_gift.setOnClickListener(this);
        fendatro_tv_tab_number_case = (TextView) view.findViewById(RUtils.getResId("id", "fendatro_tv_tab_number_case"));
        fendatro_tv_tab_number_case.setOnClickListener(this);
        // The gift tab is selected and filled as soon as the view is built.
        showTab(new GiftBagFragment(), fendatro_tv_tab_gift);
    }

    @Override
    public void onClick(View v) {
        if (v == fendatro_iv_close_dia) {
            dismiss();
        } else if (v == fendatro_tv_tab_gift) {
            // Pressing the tab that is already showing still replaces it with a new fragment, so
            // it loads again.
            showTab(new GiftBagFragment(), fendatro_tv_tab_gift);
        } else if (v == fendatro_tv_tab_number_case) {
            showTab(new NumberCaseFrgment(), fendatro_tv_tab_number_case);
        }
    }

    private void showTab(Fragment fragment, TextView tab) {
        // The current tab is marked as selected; its background selector shows it.
        fendatro_tv_tab_gift.setSelected(tab == fendatro_tv_tab_gift);
        fendatro_tv_tab_number_case.setSelected(tab == fendatro_tv_tab_number_case);
        // The child manager ties the fragments to this dialog, so they go away with it. commit
        // runs the replace later, not right away.
        getChildFragmentManager().beginTransaction()
                .replace(RUtils.getResId("id", "fendatro_fl_gift_container"), fragment)
                .commit();
    }
}
