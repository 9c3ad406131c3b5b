package com.mimevo.tmp;
import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;
import android.widget.ListView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.mimevo.Activities.OtherActivities.MainActivity;
import com.mimevo.R;
import com.mimevo.TestSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import java.time.Duration;
@RunWith(RobolectricTestRunner.class)
public class DbgTest {
  @Test public void t() {
    TestSupport.backend();
    com.mimevo.Utils.SharedPreference.setUserId("362", org.robolectric.RuntimeEnvironment.getApplication());
    MainActivity main = TestSupport.launch(MainActivity.class);
    DrawerLayout d = main.findViewById(R.id.drawer_layout);
    d.openDrawer(GravityCompat.START, false);
    shadowOf(Looper.getMainLooper()).idle();
    System.out.println("DBG open=" + d.isDrawerOpen(GravityCompat.START));
    ListView rows = main.findViewById(R.id.drawerList);
    System.out.println("DBG rows=" + rows.getAdapter().getCount());
    rows.performItemClick(null, 2, 2); d.closeDrawer(GravityCompat.START, false);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    System.out.println("DBG open=" + d.isDrawerOpen(GravityCompat.START) + " frag=" + main.getSupportFragmentManager().findFragmentById(R.id.container_body));
  }
}
