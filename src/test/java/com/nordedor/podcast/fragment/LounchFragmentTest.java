package com.nordedor.podcast.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.nordedor.podcast.Host;
import com.nordedor.podcast.HostApplication;
import com.nordedor.podcast.MainActivity;
import com.nordedor.podcast.R;
import com.nordedor.podcast.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class LounchFragmentTest {

    @Test
    public void startUpChainReachesDiscoverWithTheBarShown() throws Exception {
        MainActivity activity = Host.launch();

        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("DiscoverFragment").isVisible());
        assertEquals(View.VISIBLE, activity.bottomAppBar.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_podcast).getVisibility());
        assertEquals("127.0.0.1", new Preferences(activity).getString(Preferences.DEVICE_IP));
        assertTrue(Host.backend.devices().get(Host.backend.devices().size() - 1).contains("\"appId\":\"52\""));
    }
}
