/*
 * Checks FxManager's filter table and effect factory. The filter list has 32 entries, and the lock
 * flag of each entry follows the subscription preference in UserPrefs each time the list is built.
 * Effect ids map to specific filter classes, and an id always returns the same cached instance.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.camera.media.UserPrefs;
import app.filter.AmaroFilter;
import app.filter.LookupFilter;
import app.filter.RiseFilter;
import app.filter.SierraFilter;
import app.filter.SketchFilter;

import com.obsavel.videoeditor.activity.MusicActivityNewTest;

import java.util.List;

import model.FilterItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FxManagerTest {

    @Test
    public void filterTableNamesAndLocksFollowTheVipState() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // Called before the table is read, through a helper from the activity tests.
        MusicActivityNewTest.startRequestsEnded();
        List<FilterItem> items = FxManager.getFilterItems(context);
        assertEquals(32, items.size());
        // index 3 is Sierra (effect 40), the one locked filter
        assertEquals("Sierra", items.get(3).name);
        // isLocked is an int flag: 1 for locked, 0 for open.
        assertEquals(1, items.get(3).isLocked);
        assertEquals("Sketch", items.get(23).name);
        assertEquals(0, items.get(23).isLocked);

        // Turning the subscription on clears Sierra's lock on the very next call, and turning it
        // off sets the lock again. So the flag is recomputed from the preference on every
        // getFilterItems call, not stored once.
        UserPrefs.setGooglePlaySub(context, true);
        assertEquals(0, FxManager.getFilterItems(context).get(3).isLocked);
        // Reset to false so the preference does not stay set for anything that runs later in this
        // application.
        UserPrefs.setGooglePlaySub(context, false);
        assertEquals(1, FxManager.getFilterItems(context).get(3).isLocked);
    }

    @Test
    public void effectIdsCreateTheirFilters() {
        Context context = RuntimeEnvironment.getApplication();
        // Each id creates one concrete filter class; id 40 is the same Sierra filter that the
        // table above shows locked.
        assertTrue(FxManager.getEffect(context, 7) instanceof SketchFilter);
        assertTrue(FxManager.getEffect(context, 15) instanceof LookupFilter);
        assertTrue(FxManager.getEffect(context, 37) instanceof AmaroFilter);
        assertTrue(FxManager.getEffect(context, 39) instanceof RiseFilter);
        assertTrue(FxManager.getEffect(context, 40) instanceof SierraFilter);
        // the same id gives the same instance
        assertTrue(FxManager.getEffect(context, 40) == FxManager.getEffect(context, 40));
    }
}
