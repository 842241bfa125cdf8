package com.fendatro.sdk.utils;

import android.content.Context;

import com.fendatro.testing.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Before
    public void setUp() throws Exception {
        // Resets the SDK statics and the server first, so preferences and domains written by
        // earlier tests do not leak in.
        TestEnv.start();
    }

    /** DoMain rotates through the cached domains by index, so the stored order must survive. */
    @Test
    public void spListKeepsOrder() {
        Context c = RuntimeEnvironment.getApplication();
        SPUtils.putList(c, "L", Arrays.asList("http://b", "http://a", "http://c"));
        assertEquals(Arrays.asList("http://b", "http://a", "http://c"), SPUtils.getList(c, "L"));
        // Storing null must read back as an empty list, not null, so callers can iterate without a
        // check.
        SPUtils.putList(c, "L", null);
        assertTrue(SPUtils.getList(c, "L").isEmpty());
    }

    /** The dialogs find their views by name; an unknown name gives 0. */
    @Test
    public void resourceLookupByName() {
        assertEquals(com.fendatro.wanzih5.R.style.fendatro_sec_dialog_animations,
                RUtils.getResId("style", "fendatro_sec_dialog_animations"));
        // An unknown name gives 0 rather than an exception, so callers have to test for 0.
        assertEquals(0, RUtils.getResId("layout", "no_such_layout"));
    }
}
