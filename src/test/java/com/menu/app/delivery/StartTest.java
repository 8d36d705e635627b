package com.menu.app.delivery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;

import com.menu.app.delivery.View.Login;
import com.menu.app.delivery.View.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {
    @Test
    public void withoutSessionOpensLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(Login.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withSessionListsOrders() throws Exception {
        signIn();
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final RecyclerView orders = (RecyclerView) splash.findViewById(R.id.orders);
        waitFor(() -> orders.getAdapter() != null);
        assertEquals(7, orders.getAdapter().getItemCount());
        System.out.println("children " + orders.getChildCount());
    }
}
