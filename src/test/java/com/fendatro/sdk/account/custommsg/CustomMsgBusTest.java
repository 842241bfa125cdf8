/*
 * Tests the reporter's poll of /api/index.php and the red dots it leads to. The Dots subscriber on
 * the default EventBus turns each red-dot event into a string, so a check can compare everything
 * posted since the last take() as one list. ReportingRoutes sets what the server answers, and
 * Session.reporterIdle and reporterTime move the reporter's thread forward so polls happen in step
 * with the asserts. Dots is registered before each test and unregistered after it, so one test's
 * events do not reach the next.
 */
package com.fendatro.sdk.account.custommsg;

import android.widget.ListView;
import android.widget.TextView;

import com.fendatro.demo.eventbus.CustomRedDotEvent;
import com.fendatro.demo.eventbus.MsgRedDotEvent;
import com.fendatro.demo.eventbus.RedDotInFloatViewEvent;
import com.fendatro.logreport.Session;
import com.fendatro.reporter.ReportAssemble;
import com.fendatro.reporter.TaskMaker;
import com.fendatro.sdk.dialog.MsgDialog;
import com.fendatro.sdk.utils.RUtils;
import com.fendatro.standin.GameServer;
import com.fendatro.standin.ReportingRoutes;
import com.fendatro.testing.TestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reporter's custom-message poll: its answer reaches CustomMsgBus, which posts the red dots,
 * keeps the message list for MsgDialog and hands the poll switches back to the reporter.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomMsgBusTest {
    private GameServer server;
    private ReportingRoutes routes;
    private final Dots dots = new Dots();

    /** What the user center and the float ball would get, as "custom", "msg", "float:<custom>,<msg>". */
    public static class Dots {
        /**
         * Synchronized because events may be posted from a thread other than the test's.
         */
        final List<String> seen = Collections.synchronizedList(new ArrayList<String>());

        public void onEvent(CustomRedDotEvent e) {
            seen.add("custom");
        }

        public void onEvent(MsgRedDotEvent e) {
            seen.add("msg");
        }

        public void onEvent(RedDotInFloatViewEvent e) {
            seen.add("float:" + e.getCustomRedDotEvent().isRedDot() + "," + e.getMsgRedDotEvent().isRedDot());
        }

        /**
         * Copies and clears under the list's lock, so an event posted between the copy and the
         * clear cannot be lost.
         */
        List<String> take() {
            synchronized (seen) {
                List<String> copy = new ArrayList<>(seen);
                seen.clear();
                return copy;
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        server = TestEnv.start();
        routes = ReportingRoutes.current();
        EventBus.getDefault().register(dots);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(dots);
    }

    /**
     * Each poll is one request to /api/index.php, so this count is the number of polls so far.
     */
    private int polls() {
        return server.requests("/api/index.php").size();
    }

    /** The message dialog as the user center opens it. */
    private static ListView openMessages(Session s) {
        MsgDialog dialog = new MsgDialog();
        dialog.show(s.activity.getFragmentManager(), "msgdialog");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The main looper is idled so the dialog's views exist before the list is looked up.
        return (ListView) dialog.getDialog().findViewById(RUtils.getResId("id", "fendatro_user_center_lv"));
    }

    @Test
    public void pollPostsRedDotsOnceAMessageIsNewAndFillsTheMessageList() {
        Session s = Session.start(server);
        routes.addMessage("msguser", "维护公告", "今晚维护", "");
        routes.setCustomReply("msguser", true);
        s.login("msguser");
        Session.reporterIdle();
        assertEquals(1, polls());
        // The first poll of a login asks from max_id 0, so the one queued message is new. All
        // three dots are posted, and the float event carries both flags true.
        assertEquals("0", server.requests("/api/index.php").get(0).get("max_id"));
        assertEquals("[custom, msg, float:true,true]", dots.take().toString());

        ListView list = openMessages(s);
        assertEquals(1, list.getAdapter().getCount());
        TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(RUtils.getResId("id", "fendatro_msg_title"));
        assertEquals("维护公告", title.getText().toString());

        // With the custom reply off, two minutes later a second poll asks from max_id 1, the
        // message already seen, and posts nothing.
        routes.setCustomReply("msguser", false);
        Session.reporterTime(120);
        assertEquals(2, polls());
        assertEquals("1", server.requests("/api/index.php").get(1).get("max_id"));
        assertEquals("max_id already seen: no dot", "[]", dots.take().toString());
        // A second message posts only the msg dot, and the float event carries custom false and
        // msg true.
        routes.addMessage("msguser", "新活动", "周末双倍", "");
        Session.reporterTime(120);
        assertEquals("[msg, float:false,true]", dots.take().toString());

        // A new login life asks from max_id 0; the ids kept on the device still say it is seen.
        s.logout();
        s.login("msguser");
        Session.reporterIdle();
        assertEquals(4, polls());
        assertEquals("0", server.requests("/api/index.php").get(3).get("max_id"));
        assertEquals("[]", dots.take().toString());
    }

    /**
     * The answer sets the poll's interval and switches (off: the timer runs on without polling);
     * with the dots turned off in do=update nothing is posted, but the list is still kept.
     */
    @Test
    public void answerSetsThePollAndDotsFollowTheServerSwitches() {
        // do=update turns both dots off with sCus and mCus at 0. The poll answer sets a 30-second
        // interval with message polling off.
        server.updateInfo.put("config", GameServer.json("sCus", 0, "mCus", 0));
        routes.customHeartTime = 30;
        routes.heartMessageStatus = 0;
        Session s = Session.start(server);
        routes.addMessage("quiet", "公告", "内容", "");
        routes.setCustomReply("quiet", true);
        s.login("quiet");
        Session.reporterIdle();
        assertEquals("[]", dots.take().toString());
        ReportAssemble settings = TaskMaker.getInstance().getReportAssemble();
        // The reporter's settings follow that answer: custom polling on, message polling off.
        assertTrue(settings.isUseCustom());
        assertFalse(settings.isUseMsg());
        Session.reporterTime(30);
        assertEquals(2, polls());

        // The third poll's answer turns both switches off. The following ninety seconds therefore
        // bring no poll, although the timer keeps running.
        routes.heartCustomStatus = 0;
        routes.heartMessageStatus = 0;
        Session.reporterTime(30);
        assertEquals(3, polls());
        Session.reporterTime(90);
        assertEquals(3, polls());
        assertEquals("[]", dots.take().toString());

        // Even with the dots off, the message from the first answer is still in the dialog's list.
        assertEquals(1, openMessages(s).getAdapter().getCount());
    }
}
