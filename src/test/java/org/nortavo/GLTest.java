package org.nortavo;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.nortavo.stubs.ShadowGLES20;
import org.robolectric.RobolectricTestRunner;

/** Runs under Robolectric, each test starting with a fresh GL stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class GLTest {
    @Before
    public void resetGL() {
        ShadowGLES20.reset();
    }
}
