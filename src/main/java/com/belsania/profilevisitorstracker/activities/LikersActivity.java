/*
 * Loads the Facebook home page in a WebView under a desktop user agent. A JavaScript bridge hands
 * the page HTML back, and the comma-separated id list after the InitialChatFriendsList marker is
 * cut out of it and shuffled. Each id's name is then fetched from the Graph API one request at a
 * time, to fill a list of Viewers. Control runs from Callback.onPageFinished to the injected
 * script, then MyJavaScriptInterface.processHTML, then UploadFeed, then a chain of getUserInfo
 * tasks where each may start the next; the shared fields fbIds, count, formcount and mainString
 * carry state between these steps. Results arrive in batches of about ten, and the load-more
 * button, refresh menu and dialogs route further work through actionid and performAction, often
 * only after an interstitial ad closes. The first three rows start locked and unlock one at a time
 * after a rewarded video pays out.
 */
package com.belsania.profilevisitorstracker.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.belsania.profilevisitorstracker.R;
import com.belsania.profilevisitorstracker.adapter.Viewers;
import com.belsania.profilevisitorstracker.adapter.VisitorsListAdapter;
import com.belsania.profilevisitorstracker.interfaces.OnItemClickListener;
import com.belsania.profilevisitorstracker.util.Globaly;
import com.belsania.profilevisitorstracker.util.ImageCircleTransform;
import com.belsania.profilevisitorstracker.webview.ProfileWebviewActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passed as the click listener to VisitorsListAdapter in onCreate, so row taps arrive in
 * onItemClick with the row's index in mprofileVisitors.
 */
public class LikersActivity extends AppCompatActivity implements OnItemClickListener {

    WebView facebookWebView;
    ListView visitorsListview;
    VisitorsListAdapter visitorsListAdapter;
    /**
     * The adapter is built over this same list, so every clear or add here must be followed by
     * notifyDataSetChanged for the ListView to match.
     */
    ArrayList<Viewers> mprofileVisitors;
    private InterstitialAd mInterstitialAd = null;
    private RewardedVideoAd mRewardedVideoAd;

    /**
     * Raw pieces of mainString split on commas; each entry is trimmed by one leading and three
     * trailing characters before use, and the whole list is replaced, not refilled, after each
     * extraction.
     */
    List<String> fbIds;
    /**
     * Written on UploadFeed's background thread and read in its onPostExecute; it keeps its
     * previous value when the marker is not found, and only a refresh resets it to null.
     */
    String mainString;
    ScrollView scrollView;
    /**
     * callmethod becomes true once a list has been extracted, which stops the progress timer;
     * isFacebookCalling lets only the first page start after each load request restart that timer.
     */
    boolean callmethod, isFacebookCalling;
    UploadFeed mUploadFeed;
    List<String> nameList;
    /**
     * Set before each page load and cleared when the HTML is injected, so redirects that finish
     * later do not run the extraction again.
     */
    boolean isRunning;
    boolean isprocessed;
    /**
     * Accepts an optional minus sign, digits and an optional decimal part: "1234" and "-12.5"
     * match, "12a" and "" do not; ids that fail it are skipped without a request.
     */
    String regex;
    int GETPOSITION = 0;
    /**
     * Index of the next fbIds entry to fetch; only getUserInfo.onPostExecute advances it and only
     * a refresh resets it to 0.
     */
    int count = 0;
    /**
     * Selects what performAction does once an interstitial closes: 0 reloads everything, 1 fetches
     * the next batch, and -1 (or any other value) does nothing.
     */
    int actionid = -1;
    /**
     * Row waiting for a rewarded video to unlock it; -1 when none.
     */
    int position = -1;
    LinearLayout llloadmore;
    /**
     * Grows by one per load-more tap and is not reset by a refresh, so the ad and share prompts
     * follow the total tap count.
     */
    int loadmoreCounter = 0;
    /**
     * Index at which the current batch stops: with 9, ids 0 to 9 load first (ten rows); each
     * completed batch adds 10.
     */
    int formcount = 9;
    /**
     * Set by onRewarded and consumed in onRewardedVideoAdClosed, so a video closed before paying
     * out leaves the row locked.
     */
    boolean isWatchVideo = false;
    boolean showADs = true;
    /**
     * Lets getUserInfo show the progress dialog until some task's onPostExecute finds count at or
     * beyond fbIds.size().
     */
    private boolean isFirstTime = true;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh_menu, menu);

        return true;
    }

    /**
     * A locked row records its index and asks for a rewarded video; an unlocked row opens the
     * profile dialog with the row's mobile profile URL. Any exception, such as a stale index, is
     * swallowed.
     */
    @Override
    public void onItemClick(int position) {
        try {
            if (!mprofileVisitors.get(position).isShow()) {
                this.position = position;
                showRewardedVideo();
            } else {
                openProfileDialog(mprofileVisitors.get(position).getImage(), mprofileVisitors.get(position).getName(), "https://m.facebook.com/profile.php?id=" + mprofileVisitors.get(position).getId());
            }
        } catch (Exception e) {

        }

    }

    /**
     * Builds a non-cancelable, untitled dialog on a transparent window with a banner ad and the
     * picture loaded through Picasso with a circular transform. Tapping the name opens
     * ProfileWebviewActivity with the profile URL and name as extras.
     */
    void openProfileDialog(String imgurl, final String name, final String profile) {

        final Dialog profileDialog = new Dialog(LikersActivity.this);
        profileDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        profileDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        profileDialog.setCancelable(false);
        profileDialog.setCanceledOnTouchOutside(false);
        profileDialog.setContentView(R.layout.profile_view_dialog);

        ImageView imgprofilevisitor = profileDialog.findViewById(R.id.imgprofilevisitor);
        AdView adView = profileDialog.findViewById(R.id.banner);
        adView.loadAd(new AdRequest.Builder()
                .build());
        Picasso.get().load(imgurl).transform(new ImageCircleTransform()).into(imgprofilevisitor);

        profileDialog.findViewById(R.id.visitorname).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LikersActivity.this, ProfileWebviewActivity.class);
                intent.putExtra(getString(R.string.profile), profile);
                intent.putExtra(getString(R.string.username), name);
                startActivity(intent);
                profileDialog.dismiss();

            }
        });
        profileDialog.findViewById(R.id.tvclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clearing actionid first means the performAction call made when this interstitial
                // closes does nothing.
                actionid = -1;
                if (mInterstitialAd != null) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                }

                profileDialog.dismiss();
            }
        });
        profileDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Refresh sets actionid to 0 and, if an interstitial is ready, defers the reload to that
        // ad's onAdClosed; otherwise it starts a new ad load and reloads at once.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.refresh:
                actionid = 0;
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    loadInterstitialAd();
                    performAction();
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }


    /**
     * Dispatches the deferred action; it is called directly or from the interstitial's onAdClosed,
     * so actionid must be set before the ad is shown.
     */
    void performAction() {
        switch (actionid) {
            case 0:
                // A refresh resets all paging state and empties the visible list before reloading
                // the page. isRunning is set so onPageFinished injects the HTML again, and
                // isFacebookCalling is cleared so the timer restarts. The next batch end is 10, so
                // the first reloaded batch covers ids 0 to 10, eleven rows.
                count = 0;
                GETPOSITION = 0;
                mprofileVisitors.clear();
                visitorsListAdapter.notifyDataSetChanged();
                nameList.clear();
                mainString = null;
                isFacebookCalling = false;
                isRunning = true;
                facebookWebView.loadUrl("https://facebook.com");
                Globaly.showProgressDialog(LikersActivity.this, "Please wait we are getting your top likers...");
                formcount = 10;
                break;
            case 1:
                // Fetches the next id; the chain then continues until the current batch end.
                new getUserInfo().execute();

                break;
            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // finish after super is a no-op once the default handling has already finished the
        // activity.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_list);
        // Ads are set up first: a banner, an interstitial, and a rewarded video whose listener
        // must be attached before the first load so its callbacks are received.
        AdView mAdView = findViewById(R.id.banner);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        loadInterstitialAd();
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(rewardedVideoAdListener);
        loadRewardedVideoAd();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        scrollView = findViewById(R.id.scrollView);
        // regex is set before the first getUserInfo runs, since both of its methods match ids
        // against it.
        regex = "-?\\d+(\\.\\d+)?";
        visitorsListview = findViewById(R.id.visitorsListview);
        visitorsListview.setDivider(null);
        llloadmore = findViewById(R.id.llloadmore);
        // Each tap bumps the counter. On tap 4 the share dialog decides what happens next. On taps
        // 2, 6, 8, 10, 13, 16, 18, 20 and 22 a loaded interstitial is shown and the next batch
        // loads when it closes, or loads at once when no ad is ready. Any other tap loads the next
        // batch directly. All branches set actionid to 1 first.
        llloadmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadmoreCounter++;
                if (loadmoreCounter == 4) {
                    actionid = 1;
                    showsharingDialog();
                } else if (loadmoreCounter == 2) {
                    actionid = 1;
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                        new getUserInfo().execute();
                    }
                } else if (loadmoreCounter == 6) {
                    actionid = 1;
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                        new getUserInfo().execute();
                    }
                } else if (loadmoreCounter == 8) {
                    actionid = 1;
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                        new getUserInfo().execute();
                    }
                } else if (loadmoreCounter == 10) {
                    actionid = 1;
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                        new getUserInfo().execute();
                    }
                } else if (loadmoreCounter == 13) {
                    actionid = 1;
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                        new getUserInfo().execute();
                    }
                } else if (loadmoreCounter == 16) {
                    actionid = 1;
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                        new getUserInfo().execute();
                    }
                } else if (loadmoreCounter == 18) {
                    actionid = 1;
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                        new getUserInfo().execute();
                    }
                } else if (loadmoreCounter == 20) {
                    actionid = 1;
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                        new getUserInfo().execute();
                    }
                } else if (loadmoreCounter == 22) {
                    actionid = 1;
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                        new getUserInfo().execute();
                    }
                } else {
                    actionid = 1;
                    new getUserInfo().execute();

                }


            }
        });

        facebookWebView = findViewById(R.id.facebookWebview);
        mprofileVisitors = new ArrayList<>();
        fbIds = new ArrayList<>();
        nameList = new ArrayList<>();
        // The adapter receives the activity as its OnItemClickListener along with the shared list.
        visitorsListAdapter = new VisitorsListAdapter(this, R.layout.list_item_card, mprofileVisitors, this);
        visitorsListview.setAdapter(visitorsListAdapter);
        // loadData starts the page load. The getUserInfo started right after finds fbIds empty, so
        // it only shows the progress dialog and then clears isFirstTime.
        loadData();
        new getUserInfo().execute();
    }

    /**
     * Configures the WebView to request desktop markup (custom user agent, no images, JavaScript
     * on), installs Callback and exposes MyJavaScriptInterface to page script as HTMLOUT, the name
     * the injected script calls.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void loadData() {
        WebSettings webSettings = facebookWebView.getSettings();
        String ua = "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0";
        webSettings.setUserAgentString(ua);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLoadsImagesAutomatically(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        facebookWebView.setWebViewClient(new Callback());
        facebookWebView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
        // The lists are cleared and the page loaded only above API 10; on older devices the page
        // is never loaded and no ids are extracted.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            fbIds.clear();
            mprofileVisitors.clear();
            nameList.clear();
            isFacebookCalling = false;
            isRunning = true;
            facebookWebView.loadUrl("https://facebook.com");
        }

    }


    @Override
    public void onPause() {
        // showADs is only written here and in onResume; the rewarded video ad is paused and
        // resumed with the activity as its API expects.
        showADs = false;
        super.onPause();
        mRewardedVideoAd.pause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showADs = true;
        mRewardedVideoAd.resume(this);
    }

    @Override
    protected void onDestroy() {
        // The rewarded ad is released before the activity is torn down.
        mRewardedVideoAd.destroy(this);
        super.onDestroy();
    }

    /**
     * Receives the page HTML from the injected script. WebView calls interface methods on a
     * background thread, not the UI thread.
     */
    class MyJavaScriptInterface {
        /**
         * Separate from the activity's isprocessed, which UploadFeed sets; only this class reads
         * this one.
         */
        boolean isprocessed;

        @SuppressLint("NewApi")
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void processHTML(final String html) {
            System.out.println("html call");
            Log.e("Call", "processHTML" + html);
            if (!isprocessed) {
                System.out.println("html call return");
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    }
                });
                // A new UploadFeed is needed per call because an AsyncTask instance can execute
                // only once.
                mUploadFeed = new UploadFeed();

                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                    mUploadFeed.execute(html);
                } else {
                    // Above API 10 the thread-pool executor lets the extraction run alongside
                    // getUserInfo tasks, which use the default serial executor.
                    mUploadFeed
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                    html);
                }
                System.out.println("html call execute");
            }

        }


    }

    /**
     * Cuts the id list out of the HTML in the background, stores it in mainString, then on the UI
     * thread turns it into fbIds and starts fetching names.
     */
    public class UploadFeed extends AsyncTask<String, Void, String> {

        String response = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... params) {
            String string = null;
            final String html = params[0];
            if (html != null) {
                System.out.println("html " + html);
                isprocessed = true;
                int lastIndex = 0;
                int currentIndex = 0;


                // A marker at index 0 or missing clears the lists; a marker followed by 200
                // characters or fewer does the same, since the 200-character window must fit
                // inside the HTML.
                currentIndex = html.indexOf("InitialChatFriendsList");
                if (currentIndex < 0) {
                    // The lists are shared with the UI thread, so clearing is posted there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fbIds.clear();
                            nameList.clear();
                        }
                    });
                }
                if (currentIndex > 0) {
                    int findlength = html.length();
                    if (findlength > currentIndex + 200) {
                        string = html.substring(currentIndex, currentIndex + 200);
                        System.out.println("string " + string);
                        // If a quoted "list":[ appears within the window, the ids run from just
                        // after it (8 characters on) up to the next ']'. For example, with the key
                        // at index 500, mainString is the text from 508 up to the first ']' after
                        // 500.
                        if (string.contains("\"list\":[")) {
                            lastIndex = html.indexOf("\"list\":[", currentIndex);
                            mainString = html.substring(lastIndex + 8, html.indexOf("]", lastIndex));
                        } else {
                            // Otherwise the unquoted list:[ form (6 characters long) is searched
                            // after the next '{'; if absent, the method returns whatever
                            // mainString already held.
                            lastIndex = html.indexOf("{", currentIndex);
                            currentIndex = html.indexOf("list:[", lastIndex);
                            if (currentIndex < 0) {
                                return mainString;
                            }
                            mainString = html.substring(currentIndex + 6, html.indexOf("]", currentIndex));
                        }
                        // Setting callmethod makes the progress timer cancel itself on its next
                        // tick.
                        if (callmethod == false) {
                            callmethod = true;
                        }

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                fbIds.clear();
                                nameList.clear();
                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            fbIds.clear();
                            nameList.clear();
                        }
                    });
                }
            }

            return mainString;
        }

        /**
         * The shared mainString is checked rather than the passed result; both are the same object
         * except when nothing was extracted on this run.
         */
        @Override
        protected void onPostExecute(String string) {
            super.onPostExecute(string);
            // With nothing extracted the dialog is dismissed and no fetch starts.
            if (mainString == null || mainString.isEmpty()) {
                fbIds.clear();
                Globaly.dismissProgressDialog(LikersActivity.this);
                return;
            }
            String[] outputSingle = mainString.split(",");
            // Mutable copy, since the list is cleared again on later page loads
            fbIds = new ArrayList<>(Arrays.asList(outputSingle));
            // Shuffling gives a different order, and so different first batches, on each
            // extraction. count is not reset here, so fetching resumes at its current value.
            Collections.shuffle(fbIds);
            new getUserInfo().execute();
        }

    }


    /**
     * WebViewClient subclass loads all hyperlinks in the existing WebView.
     * shouldOverrideUrlLoading() gets called when an unknown uri is loading to
     * load that URL in the WebView itself.
     */
    private class Callback extends WebViewClient {

        Timer mTimer = new Timer();
        int progress = 5;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            System.out.println("page started");
            System.out.println("page url " + url);
            if (isFacebookCalling == false) {
                progress = 5;
                mTimer.cancel();
                mTimer = new Timer();
                isFacebookCalling = true;
                // After a 1 second delay the task ticks every 1.5 seconds on the UI thread,
                // raising progress by 5 from 5 to 40 over seven ticks and cancelling on the
                // eighth, or earlier once callmethod is true.
                mTimer.scheduleAtFixedRate(new TimerTask() {

                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (progress < 40 && callmethod == false) {

                                    progress = progress + 5;

                                } else {
                                    mTimer.cancel();
                                }
                            }
                        });

                    }
                }, 1000, 1500);
            }

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            System.out.println("page finished");
            Log.e("HTML URL in main", url);
            // Reaching onPageFinished stops the timer and pins progress at its end value.
            mTimer.cancel();
            progress = 40;

            // The short delay lets the page settle before the body HTML is read; isRunning makes
            // the injection happen once per load request.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    System.out.println("running again");
                    if (isRunning) {
                        isRunning = false;
                        facebookWebView.loadUrl("javascript:window.HTMLOUT.processHTML('<html>'+document.body.innerHTML+'</html>');");
                    }
                }
            }, 50);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false keeps every navigation inside this WebView instead of handing it to
            // another app.
            return false;
        }
    }

    /**
     * Fetches and appends one profile per task, then decides in onPostExecute whether to start the
     * next one, so requests run strictly one after another.
     */
    public class getUserInfo extends AsyncTask<String, String, String> {

        String result = "";

        @Override
        protected String doInBackground(String... params) {

            if (count < fbIds.size()) {

                // Drops the first character and the last three of the raw entry: an entry of
                // length 10 yields its characters 1 through 6. Entries shorter than 4 characters
                // throw here.
                String id = fbIds.get(count).substring(1, fbIds.get(count).length() - 3);
                if (id.matches(regex)) {
                    try {
                        // The token is read from stored preferences and the whole response body is
                        // collected line by line; an IOException leaves result empty or partial,
                        // which later fails JSON parsing.
                        String accessToken = Globaly.getPreference("ACCESS_TOKEN", "");
                        String url = "https://graph.facebook.com/" + id + "?access_token=" + accessToken;
                        DefaultHttpClient httpClient = new DefaultHttpClient();
                        HttpContext localContext = new BasicHttpContext();
                        HttpGet httpGet = new HttpGet(url);
                        HttpResponse response = httpClient.execute(httpGet, localContext);
                        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            result += line + "\n";

                        }
                        reader.close();
                        httpClient.getConnectionManager().shutdown();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only tasks started while isFirstTime is set show the dialog; later batches reuse
            // whatever dialog is already up.
            if (isFirstTime) {
                Globaly.showProgressDialog(LikersActivity.this, "Please wait we are getting your top likers...");

            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (count < fbIds.size()) {
                boolean next = false;
                // result starts as "" and is never set to null, so this check always passes.
                if (result != null) {
                    String id = fbIds.get(count).substring(1, fbIds.get(count).length() - 3);
                    if (id.matches(regex)) {

                        try {
                            Log.e("size", result);

                            Viewers data = new Viewers();
                            JSONObject jsonObjects = new JSONObject(result);
                            System.out.println("json response " + jsonObjects);
                            String friend_name = jsonObjects.getString("name");
                            data.setName(friend_name);
                            // The first name is the text before the first space, or the whole name
                            // when it has none.
                            if (friend_name.contains(" ") && friend_name.length() > 0) {
                                String firstname = friend_name.substring(0, friend_name.indexOf(" "));
                                data.setFirstname(firstname);
                            } else {
                                data.setFirstname(friend_name);
                            }
                            data.setId(id);
                            data.setImage("https://graph.facebook.com/" + id + "/picture?type=large");

                            // The first three profiles appended to an empty list start locked;
                            // everything after starts visible.
                            if (mprofileVisitors.size() == 0) {
                                data.setShow(false);
                            } else if (mprofileVisitors.size() == 1) {
                                data.setShow(false);
                            } else if (mprofileVisitors.size() == 2) {
                                data.setShow(false);
                            } else {
                                data.setShow(true);
                            }
                            mprofileVisitors.add(data);

                        } catch (JSONException e) {

                        }
                        // With more ids than the batch end, fetching continues until count reaches
                        // formcount, then the batch end moves up by 10 and the list is shown. With
                        // 25 ids and formcount 9, ids 0 to 9 load, formcount becomes 19, and the
                        // next load-more fetches ids 10 to 19. After that, 25 is not above 29, so
                        // the last batch runs to id 24.
                        if (fbIds.size() > formcount) {
                            if (count < formcount) {
                                next = true;
                            } else {
                                formcount = formcount + 10;
                                visitorsListAdapter.notifyDataSetChanged();
                                Globaly.dismissProgressDialog(LikersActivity.this);
                            }
                        } else {
                            if (count + 1 < fbIds.size()) {
                                next = true;
                            } else {
                                visitorsListAdapter.notifyDataSetChanged();
                                Globaly.dismissProgressDialog(LikersActivity.this);
                            }
                        }


                    } else {
                        // Non-numeric ids are skipped and the chain moves on without a batch-end
                        // check.
                        next = true;

                    }

                }
                count++;
                // the next id is fetched only once count points at it
                if (next) {
                    new getUserInfo().execute();
                }
            } else {
                // Once count is past the end, a task only clears isFirstTime.
                if (isFirstTime) {
                    isFirstTime = false;
                }
            }

        }
    }

    /**
     * Creates a fresh InterstitialAd each time, since a shown interstitial cannot be reused.
     * Closing it reloads the next ad and runs the pending performAction. A failed load retries
     * immediately.
     */
    private void loadInterstitialAd() {
        try {
            String adUnitId = getResources().getString(R.string.ad_interstitial);
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(adUnitId);
            // Create ad request.
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    loadInterstitialAd();
                    try {
                        performAction();
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    loadInterstitialAd();
                }

                // Called when an ad is loaded.
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the user to share. Yes opens a share chooser with the store URL plus the package name
     * and starts no fetch, although actionid stays 1. No and Later show a loaded interstitial or
     * else fetch the next batch at once.
     */
    private void showsharingDialog() {

        final Dialog profileDialog = new Dialog(LikersActivity.this);
        profileDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        profileDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        profileDialog.setCancelable(false);
        profileDialog.setCanceledOnTouchOutside(false);
        profileDialog.setContentView(R.layout.share_dialog);
        profileDialog.findViewById(R.id.buttonYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareMessage = getString(R.string.rateUsUrl) + getPackageName();
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.shareVia)));
                profileDialog.dismiss();
            }
        });
        profileDialog.findViewById(R.id.buttonNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When mInterstitialAd is null, neither the ad nor the fetch runs.
                if (mInterstitialAd != null) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        performAction();
                    }
                }
                profileDialog.dismiss();
            }
        });

        profileDialog.findViewById(R.id.buttonLater).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mInterstitialAd != null) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        performAction();
                    }
                }
                profileDialog.dismiss();
            }
        });
        profileDialog.show();

    }


    /**
     * If no video is ready the user is asked to retry while a new load starts; position stays
     * recorded in the meantime.
     */
    private void showRewardedVideo() {
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        } else {
            Toast.makeText(this, "Please try again.", Toast.LENGTH_SHORT).show();
            loadRewardedVideoAd();
        }
    }

    RewardedVideoAdListener rewardedVideoAdListener = new RewardedVideoAdListener() {

        @Override
        public void onRewardedVideoAdLoaded() {

        }


        @Override
        public void onRewardedVideoAdOpened() {

        }

        @Override
        public void onRewardedVideoStarted() {
        }

        // onRewarded fires before the close, so a paid-out video unlocks the stored row here.
        // Another video is always loaded for the next tap.
        @Override
        public void onRewardedVideoAdClosed() {
            try {
                if (isWatchVideo) {
                    isWatchVideo = false;
                    mprofileVisitors.get(position).setShow(true);
                    position = -1;
                    visitorsListAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {

            }

            loadRewardedVideoAd();
        }

        @Override
        public void onRewarded(RewardItem reward) {
            isWatchVideo = true;
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
        }
    };

    /**
     * Skips the request when a video is already loaded, so repeated calls after failures do not
     * replace a ready ad.
     */
    private void loadRewardedVideoAd() {
        if (!mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.loadAd(getResources().getString(R.string.ad_rewarded)
                    , new AdRequest.Builder().build());
        }
    }
}
