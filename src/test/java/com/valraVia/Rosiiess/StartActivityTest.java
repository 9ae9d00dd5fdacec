/*
 * Tests the start screen's app list and the frames screen under Robolectric. Each test either
 * writes a list through launch, so an AppListServer serves it, or seeds shared preferences through
 * launchCached, so the screen builds from the cache without a server. Until a server starts, the
 * @Before proxy setting sends requests to a closed port, so they fail. waitFor drives the main
 * looper while loading finishes, and the @After hook stops any server a test left running.
 */
package com.valraVia.Rosiiess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.AppListServer;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set only by launch with a list. It stays null for cached or list-less launches.
     */
    private AppListServer server;

    /** Until a test starts the stand-in, requests go to a closed port on this machine. */
    @Before
    public void pointProxyAtClosedPort() throws Exception {
        // Port 0 gets a free port, and the socket closes when the try ends. The proxy therefore
        // points at a port nothing listens on, so connections are refused rather than reaching the
        // network.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        }
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Alternates running queued main-looper tasks with 50 ms sleeps so background work can post
     * its results. It stops when done holds or after 200 rounds (10 seconds of sleep plus idle
     * time) and never fails itself, so callers assert afterwards.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * Day, short month name and four-digit year in the default locale. launchCached stores this
     * value as todaydate to make the cache count as today's.
     */
    private static String today() {
        return new SimpleDateFormat("dd-MMM-yyyy").format(new Date());
    }

    /**
     * The package-named preferences file that the tests read and seed under the keys todaydate and
     * applist.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.valraVia.Rosiiess", Context.MODE_PRIVATE);
    }

    private static String name(GridView grid, int i) {
        return ((TextView) grid.getChildAt(i).findViewById(R.id.tv_app_name)).getText().toString();
    }

    /**
     * Package-visible for Launcher. It is true once the i-th laid-out cell's logo holds a
     * drawable.
     */
    static boolean hasIcon(GridView grid, int i) {
        return ((ImageView) grid.getChildAt(i).findViewById(R.id.iv_app_logo)).getDrawable() != null;
    }

    /**
     * With a list, writes it as apps.json in a fresh temporary folder and copies red.png beside
     * it, so the server answers any path ending in red.png with that image. With null, no server
     * starts. setup() runs create, start and resume.
     */
    private StartActivity launch(String appList) throws Exception {
        if (appList != null) {
            File file = folder.newFile("apps.json");
            Files.writeString(file.toPath(), appList);
            Files.copy(Paths.get("stubs/red.png"), file.toPath().resolveSibling("red.png"));
            server = new AppListServer(file.toPath());
        }
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    private StartActivity launchCached(String appList) throws Exception {
        // commit writes synchronously, so both values are present before onCreate reads them.
        prefs().edit().putString("todaydate", today()).putString("applist", appList).commit();
        return launch(null);
    }

    /**
     * Three entries: Red has an icon link ending in red.png, Own carries this app's own package,
     * and Empty has an empty package. Fetching drops Own, leaving Red and Empty, while the cache
     * path shows all three.
     */
    private static final String APPS = "[{\"name\":\"Red\",\"icon_link\":\"http://icons.test/red.png\","
            + "\"package\":\"com.example.red\"},{\"name\":\"Own\",\"icon_link\":\"\","
            + "\"package\":\"com.valraVia.Rosiiess\"},{\"name\":\"Empty\",\"icon_link\":\"\",\"package\":\"\"}]";

    @Test
    public void firstLaunchOfTheDayFetchesOtherAppsAndCachesThem() throws Exception {
        StartActivity activity = launch(APPS);
        GridView grid = activity.findViewById(R.id.gv_apps);
        // Two cells, because Own is dropped from a fetched list.
        waitFor(() -> grid.getChildCount() == 2 && hasIcon(grid, 0));

        assertEquals(2, grid.getChildCount());
        assertEquals("Red", name(grid, 0));
        assertEquals("Empty", name(grid, 1));
        assertTrue(hasIcon(grid, 0));
        assertEquals(View.GONE, activity.findViewById(R.id.progress_view).getVisibility());
        // The cached copy is the filtered list: two entries, not three.
        assertEquals(today(), prefs().getString("todaydate", null));
        assertEquals(2, new JSONArray(prefs().getString("applist", null)).length());
    }

    @Test
    public void emptyListOrUnreachableServerShowsNotFoundAndCachesNothing() throws Exception {
        // "[]" makes the server answer status 0, while null starts no server, so the request
        // fails. Both must show not-found and leave todaydate unset. stopServer runs between
        // rounds, so the second launch has no server.
        for (String appList : new String[] {"[]", null}) {
            StartActivity activity = launch(appList);
            View notFound = activity.findViewById(R.id.not_found);
            waitFor(() -> notFound.getVisibility() == View.VISIBLE);

            assertEquals(View.VISIBLE, notFound.getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.progress_view).getVisibility());
            assertNull(prefs().getString("todaydate", null));
            stopServer();
        }
    }

    @Test
    public void tappingAFetchedAppOpensItsStorePage() throws Exception {
        StartActivity activity = launch(APPS);
        GridView grid = activity.findViewById(R.id.gv_apps);
        waitFor(() -> grid.getAdapter() != null);

        // Position 0 is Red. With no resolution checks yet, the market: intent is recorded as
        // started.
        grid.performItemClick(null, 0, 0);
        assertEquals("market://details?id=com.example.red",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void sameDayBuildsTheGridFromTheCacheWithoutRequest() throws Exception {
        StartActivity activity = launchCached(APPS);
        GridView grid = activity.findViewById(R.id.gv_apps);

        // All three entries show, including Own, so nothing filters on read. No waitFor is needed
        // because the grid is already filled after setup.
        assertEquals(3, grid.getChildCount());
        assertEquals("Own", name(grid, 1));
        assertEquals(View.GONE, activity.findViewById(R.id.progress_view).getVisibility());
    }

    @Test
    public void noNetworkAndNoCacheMakesNoRequest() {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class);
        // Removed before setup, so onCreate already sees no active network.
        shadowOf((ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        StartActivity activity = controller.setup().get();

        assertNull(((GridView) activity.findViewById(R.id.gv_apps)).getAdapter());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.not_found).getVisibility());
    }

    @Test
    public void tappingACachedAppOpensItsStorePageUnlessItHasNoPackage() throws Exception {
        // Replacing the closing characters of Empty appends a fourth entry whose package is JSON
        // null. Positions 2 and 3 then cover an empty package and a null one.
        StartActivity activity = launchCached(APPS.replace("\"\"}]", "\"\"},{\"package\":null}]"));
        GridView grid = activity.findViewById(R.id.gv_apps);

        grid.performItemClick(null, 2, 2);
        grid.performItemClick(null, 3, 3);
        // Neither tap started an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        grid.performItemClick(null, 0, 0);
        assertEquals("market://details?id=com.example.red",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // nothing handles market: here, only the web store page
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=com.example.red"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        grid.performItemClick(null, 0, 0);
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void tappingTheStartScreenOpensTheFrames() throws Exception {
        // An empty cached list is enough, because the tap target is the start layout, not a grid
        // cell.
        StartActivity activity = launchCached("[]");

        activity.findViewById(R.id.rl_start).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The start screen finishes itself after opening MainActivity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void framesScreenShowsTheFramesThroughGlide() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gv_frames);
        // The first cell's image can arrive in later looper rounds, so this waits for it.
        waitFor(() -> grid.getChildCount() > 0 && frame(grid).getDrawable() != null);

        assertEquals(58, grid.getAdapter().getCount());
        assertNotNull(frame(grid).getDrawable());
    }

    private static ImageView frame(GridView grid) {
        return (ImageView) grid.getChildAt(0).findViewById(R.id.iv_frames);
    }
}
