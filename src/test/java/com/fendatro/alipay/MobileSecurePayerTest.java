/*
 * Drives MobileSecurePayer.pay with answers preset on PayTask and collects the pay codes it posts
 * as PayResultEvent on the default EventBus. payWith clears the list before each pay and returns
 * the first code posted.
 */
package com.fendatro.alipay;

import com.alipay.sdk.app.PayTask;
import com.fendatro.demo.eventbus.PayResultEvent;
import com.fendatro.testing.TestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;

/**
 * How an Alipay answer becomes the pay result the dialog passes on: 10 paid, 11 failed, 33 cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileSecurePayerTest {
    /**
     * A copy-on-write list, since events may be added on another thread while the test thread
     * polls the list.
     */
    private final List<Integer> codes = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestEnv.start();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus of this package finds subscriber methods by the onEvent name, so this method must
     * keep it.
     */
    public void onEvent(PayResultEvent event) {
        codes.add(event.getPayCode());
    }

    /** The pay result for this answer of Alipay (null: the stand-in's own, unpaid answer). */
    private int payWith(String answer) {
        PayTask.setResult(answer);
        codes.clear();
        new MobileSecurePayer().pay("out_trade_no=G1&total_amount=6", null);
        TestEnv.await("pay result", () -> !codes.isEmpty());
        return codes.get(0);
    }

    @Test
    public void answersGivePaidOnlyWithASignedSuccess() {
        assertEquals(33, payWith(null));
        assertEquals(10, payWith("resultStatus={9000};memo={};result={out_trade_no=\"G1\"&success=\"true\"&sign_type=\"RSA\"&sign=\"c2ln\"}"));
        // Status 9000 alone is not enough: without a sign field, or with success false, the code
        // stays 11.
        assertEquals(11, payWith("resultStatus={9000};memo={};result={out_trade_no=\"G1\"&success=\"true\"&sign_type=\"RSA\"}"));
        assertEquals(11, payWith("resultStatus={9000};memo={};result={out_trade_no=\"G1\"&success=\"false\"&sign=\"c2ln\"}"));
        assertEquals(11, payWith("resultStatus={4000};memo={系统繁忙};result={}"));
        // An answer not in the key={value} form at all also gives 11, not 33.
        assertEquals(11, payWith("订单支付失败"));
    }
}
