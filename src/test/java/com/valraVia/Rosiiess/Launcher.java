package com.valraVia.Rosiiess;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.AppListServer;

/**
 * The start: runs the app in its host, Robolectric, against the app-list stand-in, prints what the
 * start screen shows and saves a screenshot. Run on its own: mvn -q test -Dtest=Launcher [-Dapps=FILE]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        // Made absolute so the server's sibling lookups for icon files resolve against the list's
        // own folder.
        AppListServer server = new AppListServer(
                Paths.get(System.getProperty("apps", "stubs/apps.json")).toAbsolutePath());
        Context host = RuntimeEnvironment.getApplication();
        // The package's launch intent names the first activity, so this code doesn't hard-code it.
        Intent launch = host.getPackageManager().getLaunchIntentForPackage(host.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        GridView grid = activity.findViewById(R.id.gv_apps);
        View notFound = activity.findViewById(R.id.not_found);
        // Since && binds tighter than ||, this waits for either the not-found view or at least one
        // cell with every laid-out icon loaded. waitFor gives up silently after its rounds, so the
        // output may show an unsettled screen.
        StartActivityTest.waitFor(() -> notFound.isShown() || grid.getChildCount() > 0 && iconsShown(grid));
        server.stop();

        if (notFound.isShown()) {
            System.out.println("The not-found view shows.");
        }
        // Asks the adapter for a fresh view per row instead of reading grid children, so rows that
        // are not laid out are listed too.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            System.out.println("App: " + ((TextView) cell.findViewById(R.id.tv_app_name)).getText());
        }
        View screen = activity.getWindow().getDecorView();
        // Native graphics mode makes draw produce real pixels in this bitmap.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    /**
     * With no children this returns true, which is why the caller also checks getChildCount.
     */
    private static boolean iconsShown(GridView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (!StartActivityTest.hasIcon(grid, i)) {
                return false;
            }
        }
        return true;
    }
}
