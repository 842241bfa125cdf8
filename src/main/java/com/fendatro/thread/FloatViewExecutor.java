package com.fendatro.thread;

import android.app.Application;

import com.fendatro.SDK;
import com.fendatro.basecommonlibrary.model.MaxIdAccount;
import com.fendatro.basecommonlibrary.util.MaxIdFileUtil;

import java.util.List;

/**
 * Keeps the message read state of the current account in max_id.ini, which FloatView reads on
 * the next tap of the ball. The file is tiny, so the work runs inline.
 */
public class FloatViewExecutor {

    /**
     * Sets the unread flag of the current account's entry; does nothing if it has none.
     */
    public static void setMaxIdState(boolean unRead) {
        Application app = SDK.getInstance().getApplication();
        if (app == null || SDK.getInstance().getUser() == null) {
            return;
        }
        String account = SDK.getInstance().getUser().getUsername();
        List<MaxIdAccount> list = MaxIdFileUtil.getInfoFormCache(app);
        for (MaxIdAccount maxIdAccount : list) {
            if (maxIdAccount.getAccount().equals(account)) {
                if (maxIdAccount.getMaxIdWraper() == null) {
                    maxIdAccount.setMaxIdWraper(new MaxIdAccount.MaxIdWraper("0", unRead));
                } else {
                    maxIdAccount.getMaxIdWraper().setUnRead(unRead);
                }
                MaxIdFileUtil.putMax_id(app, list);
                return;
            }
        }
    }
}
