/*
 * Tests where the splash screen leads. It first starts a permission request, opens nothing before
 * 1500 ms of looper time, and by 2100 ms has opened sign-in for a signed-out user or home for a
 * signed-in one. Leaving the splash holds the next screen back until the user returns.
 */
package com.company.coder.townbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.company.coder.townbus.activity.AuthActivity;
import com.company.coder.townbus.activity.HomeActivity;
import com.company.coder.townbus.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LaunchTest extends AppTest {

    private String screenAfterSplash() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The permission request is itself a started intent; popping it here leaves the queue
        // holding only the next screen.
        assertEquals("the splash asks for the permissions", "android.content.pm.action.REQUEST_PERMISSIONS",
                nextStarted().getAction());
        idleFor(1500);
        assertNull("nothing opens before the splash delay", nextStarted());
        // 1500 plus 600 gives 2100 ms in all, so the delay falls after 1500 ms and no later than
        // 2100 ms.
        idleFor(600);
        return nextStarted().getComponent().getClassName();
    }

    @Test
    public void signedOutUserGetsSignIn() {
        assertEquals(AuthActivity.class.getName(), screenAfterSplash());
    }

    @Test
    public void leavingTheSplashEarlyOpensNothingUntilTheUserIsBack() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Discards the permission request.
        nextStarted();
        idleFor(1000);
        splash.pause().stop();
        // 3000 ms in the background is well past the normal delay, yet nothing may open.
        idleFor(3000);
        assertNull(nextStarted());
        splash.restart().resume();
        // After returning, 2100 ms is enough for sign-in to open.
        idleFor(2100);
        assertEquals(AuthActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void signedInUserGetsHome() {
        signedIn("Ali");
        assertEquals(HomeActivity.class.getName(), screenAfterSplash());
    }
}
