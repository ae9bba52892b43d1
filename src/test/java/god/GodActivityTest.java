package god;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.pricefull.www.omchantsmeditationhd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class GodActivityTest {

    @Test
    public void startsWithItsServiceBoundAndShowsItsScreen() throws Exception {
        MusicService service = AppHost.startMusicService();
        GodActivity activity = AppHost.<GodActivity>launch(null).get();

        assertSame(service, activity.getMusicService());
        assertEquals("0", ((TextView) activity.findViewById(R.id.main_counts)).getText().toString());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(11, toolbar.getMenu().size());
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.main_view_pager)).getAdapter().getCount());
    }
}
