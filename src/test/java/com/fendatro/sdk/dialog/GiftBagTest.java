/*
 * Exercises the gift bag dialog opened from the user center: its gift list, claiming a gift to see
 * and copy its code, and the number case tab that lists claimed codes. Gift data and per-player
 * codes come from UserCenterRoutes.current(), which a test may edit before opening the bag so the
 * list loads differently. Helpers find views by resource id name and rows by the text of the gift
 * name view. They wait with TestEnv.await, because the list, the content dialog and the refetched
 * list arrive after the clicks.
 */
package com.fendatro.sdk.dialog;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.fendatro.sdk.floatView.BallSession;
import com.fendatro.sdk.utils.RUtils;
import com.fendatro.standin.UserCenterRoutes;
import com.fendatro.testing.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static com.fendatro.sdk.floatView.BallSession.find;
import static com.fendatro.sdk.floatView.BallSession.list;
import static com.fendatro.sdk.floatView.BallSession.row;
import static com.fendatro.sdk.floatView.BallSession.rows;
import static com.fendatro.sdk.floatView.BallSession.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** 礼包: the list from do=gamecode, a claim with its code and copy, the number case. */
@RunWith(RobolectricTestRunner.class)
public class GiftBagTest {
    /**
     * Rows are matched by the text of this view, so gift names must be unique within a list.
     */
    private static final String NAME = "fendatro_tv_gift_name";
    private UserCenterRoutes gifts;
    private BallSession s;
    private GiftBagDialog bag;

    @Before
    public void setUp() throws Exception {
        s = new BallSession(TestEnv.start(), true);
        // Edits to these gifts before openGiftBag change what the list shows, as the second test
        // does with a code that is already stored.
        gifts = UserCenterRoutes.current();
    }

    /** Logs in, picks 礼包 in the user center; returns the gift list once loaded. */
    private ListView openGiftBag() {
        s.login("player01");
        BallSession.pick(s.openUserCenter(), "礼包");
        bag = s.dialog("giftBagDialog");
        ListView list = list(bag, "fendatro_lv_gift_bag");
        // Waits for exactly three rows, which is the gift count the first test's name list
        // confirms.
        TestEnv.await("the gift list", () -> list.getAdapter().getCount() == 3);
        return list;
    }

    private static TextView button(ListView list, String gift) {
        return (TextView) find(row(list, NAME, gift), "fendatro_btn_getgift");
    }

    /** The gift tabs show it from their own (the gift dialog's child) fragment manager. */
    private GiftContentDialog content() {
        // Looked up in the gift dialog's child fragment manager, not the activity's; null means
        // the content dialog is not showing.
        return (GiftContentDialog) bag.getChildFragmentManager().findFragmentByTag("giftContentDialog");
    }

    private ListView numberCase() {
        find(bag, "fendatro_tv_tab_number_case").performClick();
        // The tab switch is settled before the number case list is looked up in the bag.
        TestEnv.settle(50);
        ListView list = list(bag, "fendatro_lv_number_case");
        TestEnv.await("the number case", () -> list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void claimShowsTheCodeCopyTakesItAndTheBagMovesToTheNumberCase() {
        ListView list = openGiftBag();
        assertEquals(Arrays.asList("新手礼包", "每日礼包", "限量礼包"), rows(list, NAME));
        assertEquals("领取", button(list, "新手礼包").getText().toString());
        assertTrue(button(list, "新手礼包").isEnabled());
        assertEquals("已领完", button(list, "限量礼包").getText().toString());
        assertFalse(button(list, "限量礼包").isEnabled());

        button(list, "新手礼包").performClick();
        TestEnv.await("the gift code", () -> content() != null);
        // The expected code is read from the routes' data for player01 on the first gift, so the
        // claim must hand out that stored code.
        String code = gifts.gifts.get(0).codes.get("player01");
        assertEquals(code, text(content().getView(), "fendatro_tv_giftcode"));
        assertEquals("新手礼包", text(content().getView(), "fendatro_tv_gift_name_detail"));
        find(content(), "fendatro_getgiftcode_copy").performClick();
        ClipboardManager clipboard = (ClipboardManager) s.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功！", ShadowToast.getTextOfLatestToast());
        TestEnv.settle(50);
        // The copy also closes the content dialog, once settle has run.
        assertNull(content());

        // The claim triggers a fresh list fetch, and the button turns to claimed only when it
        // arrives, so this waits rather than asserts.
        TestEnv.await("the list fetched again", () -> "已领取".equals(button(list, "新手礼包").getText().toString()));
        assertFalse(button(list, "新手礼包").isEnabled());
        assertEquals("剩余量:98", text(row(list, NAME, "新手礼包"), "fendatro_tv_gift_surplus"));
        ListView box = numberCase();
        assertEquals(Collections.singletonList("新手礼包"), rows(box, NAME));
        assertEquals(code, text(row(box, NAME, "新手礼包"), "fendatro_tv_gift_code"));
    }

    /** A row tap still claims a claimed bag: the server refuses and says why; the number case opens its code. */
    @Test
    public void claimedBagIsRefusedAndItsCodeOpensFromTheNumberCase() {
        // Gives player01 a code for the second gift before the list loads, so that gift comes back
        // already claimed.
        gifts.gifts.get(1).codes.put("player01", "GIFT-102-OLD");
        ListView list = openGiftBag();
        assertEquals("已领取", button(list, "每日礼包").getText().toString());
        assertFalse(button(list, "每日礼包").isEnabled());
        // The row is clicked, not the disabled button, so a claim still reaches the server, which
        // answers with a refusal toast and opens no content dialog.
        BallSession.clickRow(list, NAME, "每日礼包");
        TestEnv.await("the refusal", () -> "已领取".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(content());

        // In the number case a row tap opens the content dialog with the stored code instead of
        // claiming.
        BallSession.clickRow(numberCase(), NAME, "每日礼包");
        assertEquals("GIFT-102-OLD", text(content().getView(), "fendatro_tv_giftcode"));

        // The same number case fragment gets its view rebuilt (detach, attach).
        FragmentManager fm = bag.getChildFragmentManager();
        Fragment page = fm.findFragmentById(RUtils.getResId("id", "fendatro_fl_gift_container"));
        // commitNow runs each transaction at once, so the page's view is destroyed and recreated
        // before the new list is looked up; a list reference taken earlier would be stale.
        fm.beginTransaction().detach(page).commitNow();
        fm.beginTransaction().attach(page).commitNow();
        ListView box = list(bag, "fendatro_lv_number_case");
        TestEnv.await("the number case again", () -> box.getAdapter().getCount() > 0);
        // The rebuilt page fetches again and still lists only the one claimed gift.
        assertEquals(Collections.singletonList("每日礼包"), rows(box, NAME));
    }
}
