/*
 * Shows a start screen with a grid of other apps and moves on to MainActivity when the background
 * layout is tapped. onCreate initialises the image loader, today's date string and the
 * preferences, then either rebuilds the grid from a list cached earlier the same day or, if the
 * date differs and a network is up, calls fetchApps. fetchApps builds its URL partly from
 * preference values that onCreate writes first, so those writes must come before the fetch. On
 * success it drops this app's own package, fills the grid and caches the list under today's date.
 * Grid taps open the store page of the tapped entry's package, and AppListAdapter draws each
 * entry's name and icon.
 */
package com.valraVia.Rosiiess;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends AppCompatActivity {

    GridView gridView;
    ProgressBar progressBar;
    Boolean isFirst = true;
    TextView notFoundView;
    RelativeLayout startLayout;
    /**
     * Preference keys: dateKey holds the day of the last successful fetch, and appListKey holds
     * the filtered list as a JSON string.
     */
    String dateKey = "todaydate";
    String appListKey = "applist";
    /**
     * todayDate and savedDate are set once in onCreate, while savedAppList is set only when the
     * cached branch runs.
     */
    String todayDate, savedDate, savedAppList;
    SharedPreferences prefs;

    JSONObject response;
    /**
     * dataArray is the full server list and otherApps is that list minus this app; both stay null
     * until a fetch succeeds.
     */
    JSONArray dataArray, otherApps;
    String selectedPackage;

    /**
     * Shows the spinner and sends a GET through a new Volley queue. The reply must be a JSON
     * object whose "status" is "1" and whose "data" array holds objects that each have a "package"
     * field.
     */
    private void fetchApps() {

        progressBar.setVisibility(View.VISIBLE);

        // the URL is assembled from pieces, two of them stored in the preferences
        String url = getString(R.string.hpod)+"www"+getIdf()+"ample/app"+getSuffix()+"nate14"+getItr();

        StringRequest strReq = new StringRequest(Request.Method.GET,url, new Response.Listener<String>() {

            @SuppressLint("LongLogTag")
            @Override
            public void onResponse(String responseText) {
                Log.d("StartActivity","responce....." + responseText);
                progressBar.setVisibility(View.GONE);
                try {

                    response = new JSONObject(responseText);

                    // Any other status shows the not-found view and caches nothing, so the next
                    // launch tries the network again.
                    if (response.getString("status").equals("1")){
                        dataArray = response.getJSONArray("data");

                        Log.d("ARY DATA:::", "ary is:" + dataArray);
                        otherApps = new JSONArray();
                        // For example, if the data holds three apps and one has this app's package
                        // name, otherApps gets two and the grid shows two. An entry without
                        // "package" throws here, which jumps to the catch and shows not-found for
                        // the whole list.
                        for (int i = 0; i < dataArray.length(); i++) {
                            if (!dataArray.getJSONObject(i).getString("package")
                                    .equals(getPackageName())) {
                                otherApps.put(dataArray.getJSONObject(i));
                            }
                        }
                        AppListAdapter adapter = new AppListAdapter(StartActivity.this, otherApps);
                        gridView.setAdapter(adapter);

                        // Saving todayDate marks today's fetch as done, so a later launch on the
                        // same day takes the cached branch in onCreate. This happens only on
                        // success, so any failure is retried on the next launch.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString(dateKey, todayDate);
                        editor.putString(appListKey, otherApps.toString());
                        editor.apply();
                    } else {
                        notFoundView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    notFoundView.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures hide the spinner and show the not-found view, and
                // nothing is cached.
                progressBar.setVisibility(View.GONE);
                notFoundView.setVisibility(View.VISIBLE);
                error.printStackTrace();
            }
        });
        Volley.newRequestQueue(StartActivity.this).add(strReq);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // The preferences file is named after the package and is private to the app. The same file
        // holds the cache and the URL pieces.
        prefs = getSharedPreferences(this.getPackageName(),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Memory and disk caching become the loader's defaults, which AppListAdapter's
        // displayImage calls rely on. init must run before any adapter is created.
        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        DisplayImageOptions options = optionsBuilder.build();

        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(
                getApplicationContext());
        configBuilder.defaultDisplayImageOptions(options);
        // WeakMemoryCache lets the garbage collector reclaim cached bitmaps. The disk cache is
        // capped at 100*1024*1024 = 104,857,600 bytes.
        configBuilder.memoryCache(new WeakMemoryCache());
        configBuilder.diskCacheSize(100 * 1024 * 1024); // 100 Mb

        ImageLoaderConfiguration config = configBuilder.build();
        ImageLoader.getInstance().init(config);

        // This is written before the fetch decision below, so getItr has a value when fetchApps
        // builds the URL.
        editor.putString("itr", "8275android.php");
        editor.apply();

        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        // The date is compared as a plain string, so any change of day, or a different month name
        // from a changed locale, forces a refetch.
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        todayDate = df.format(c.getTime());

        Log.d("StartActivity","date is = " + todayDate);

        gridView = findViewById(R.id.gv_apps);
        progressBar = findViewById(R.id.progress_view);
        notFoundView = findViewById(R.id.not_found);
        startLayout = findViewById(R.id.rl_start);

        // finish() removes this screen, so Back from MainActivity does not return here.
        startLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // The default "" never equals a formatted date, so the first launch always takes the
        // network branch.
        savedDate = prefs.getString(dateKey, "");
        isFirst = prefs.getBoolean("first", true);
        editor.putString("idf", ".apps.ex");
        editor.apply();

        // the app list is fetched at most once a day, otherwise the cached copy is shown
        if (savedDate.equals(todayDate)){
            Log.d("StartActivity","Today matches 2,3,.... times" );
            // If this string fails to parse, the exception is only logged and the grid stays
            // empty, with no not-found view. With a stale date and no network, neither branch runs
            // and the grid also stays empty.
            savedAppList = prefs.getString(appListKey, "");
            try {
                JSONArray appArray = new JSONArray(savedAppList);
                AppListAdapter adapter = new AppListAdapter(this, appArray);
                gridView.setAdapter(adapter);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (isNetworkAvailable()){
            Log.d("StartActivity","1st time call...");
            fetchApps();
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {

                // savedDate is read only in onCreate, so after a fetch in this session it still
                // differs from todayDate and the else branch reads otherApps. In both branches
                // index i comes from the same array the adapter was built on.
                if ((savedDate.equals(todayDate))){
                    try {
                        JSONObject pack = new JSONArray(savedAppList).getJSONObject(i);
                        selectedPackage = pack.getString("package");

                        // org.json's getString turns a JSON null into the text "null", so that
                        // text and empty strings are treated as having no package, and the tap
                        // does nothing.
                        if (selectedPackage.equals("") || selectedPackage.equals("null")) {
                            return;
                        } else {
                            Uri uri = Uri.parse("market://details?id=" + selectedPackage);
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            // The store opens in its own task and is not kept in this app's
                            // history.
                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=" + selectedPackage)));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    try {
                        JSONObject pack = otherApps.getJSONObject(i);
                        selectedPackage = pack.getString("package");

                        if (selectedPackage.equals("") || selectedPackage.equals("null")) {
                            return;
                        } else {
                            Uri uri = Uri.parse("market://details?id=" + selectedPackage);
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=" + selectedPackage)));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    /**
     * Both preference-backed getters return "" if onCreate has not yet stored their values.
     */
    private String getIdf() {
        return prefs.getString("idf", "");
    }
    private String getSuffix() {
        return "s/alter";
    }
    private String getItr() {
        return prefs.getString("itr", "");
    }

    /**
     * Returns true when an active network is connected or connecting, and false when there is
     * none. It does not check that the server can be reached.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
    /**
     * Adapter positions index straight into the JSON array; getItem and getItemId return the
     * position itself rather than the entry.
     */
    public class AppListAdapter extends BaseAdapter {

        JSONArray apps;
        Context context;
        String appName, iconUrl;
        ImageLoader imageLoader;

        public AppListAdapter(Context context, JSONArray apps) {
            this.context = context;
            this.apps = apps;
            imageLoader = ImageLoader.getInstance();
            DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
            optionsBuilder.cacheOnDisk(true);
            optionsBuilder.cacheInMemory(true);
            optionsBuilder.build();
        }

        @Override
        public int getCount() {
            return apps.length();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        class AppViewHolder{
            ImageView icon;
            TextView name;
        }

        /**
         * A new row is inflated on every call and the passed-in view is not reused, so the holder
         * only groups the two lookups.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View row = ((Activity) context).getLayoutInflater().inflate(
                    R.layout.list_apps, viewGroup, false);
            AppViewHolder holder = new AppViewHolder();
            holder.icon = row.findViewById(R.id.iv_app_logo);
            holder.name = row.findViewById(R.id.tv_app_name);
            try {
                // A missing "name" or "icon_link" throws, and the row is returned with the
                // layout's default text and image. appName and iconUrl are overwritten on every
                // call.
                JSONObject appData = apps.getJSONObject(i);
                appName = appData.getString("name");
                iconUrl = appData.getString("icon_link");

                if (!appName.equals("") && !appName.equals("null")) {
                    holder.name.setText(appName);
                }
                if (!iconUrl.equals("") && !iconUrl.equals("null")) {
                    // The icon loads asynchronously using the cache defaults set in onCreate.
                    imageLoader.displayImage(iconUrl, holder.icon);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return row;
        }
    }
}
