package com.belsania.profilevisitorstracker.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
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

public class WhoStalkActivity extends AppCompatActivity implements OnItemClickListener{
    WebView facebookWebView;
    List<String> fbIds;
    List<String> nameList;
    String mainString, regex;
    UploadFeed mUploadFeed;
    boolean callmethod;
    LinearLayout llloadmore;
    ScrollView scrollView;
    private InterstitialAd mInterstitialAd = null;
    private boolean isFirstTime = true;
    int GETPOSITION = 0;
    boolean isFacebookCalling, isRunning;
    int count = 0;
    int actionid = -1;
    int position = -1;
    int loadmoreCounter = 0;
    int formcount=9;
    private RewardedVideoAd mRewardedVideoAd;

    ListView visitorsListview;
    VisitorsListAdapter visitorsListAdapter;
    ArrayList<Viewers> mprofileVisitors;
    boolean isWatchVideo=false;

    boolean showADs=true;


    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.refresh_menu, menu);
        return true;
    }

    @Override
    public void onItemClick(int position) {
        try {
            if (!mprofileVisitors.get(position).isShow()) {
                this.position=position;
                showRewardedVideo();
            } else {
                openProfileDialog(mprofileVisitors.get(position).getImage(), mprofileVisitors.get(position).getName(),"https://m.facebook.com/profile.php?id="+mprofileVisitors.get(position).getId());
            }
        }catch (Exception e){}
    }

    void openProfileDialog(String profileImage, String name,String profile) {
        Dialog profileDialog = new Dialog(this);
        profileDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        profileDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        profileDialog.setCancelable(false);
        profileDialog.setCanceledOnTouchOutside(false);
        profileDialog.setContentView(R.layout.profile_view_dialog);
        final ImageView imageview = profileDialog.findViewById(R.id.imgprofilevisitor);
        AdView adView = profileDialog.findViewById(R.id.banner);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        Picasso.get()
                .load(profileImage)
                .transform(new ImageCircleTransform())
                .into(imageview);
        profileDialog.findViewById(R.id.visitorname).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WhoStalkActivity.this, ProfileWebviewActivity.class);
                intent.putExtra(getString(R.string.profile), profile);
                intent.putExtra(getString(R.string.username), name);
                startActivity(intent);
                profileDialog.dismiss();
            }
        });
        profileDialog.findViewById(R.id.tvclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionid = -1;
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                profileDialog.dismiss();
            }
        });
        profileDialog.show();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.refresh:
                actionid = 0;
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    loadInterstitialAd();
                    performAction();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    void performAction() {
        switch (actionid) {
            case -1:
                break;
            case 0:
                count = 0;
                GETPOSITION = 0;
                mprofileVisitors.clear();
                visitorsListAdapter.notifyDataSetChanged();
                nameList.clear();
                mainString = null;
                isFacebookCalling = false;
                isRunning = true;
                facebookWebView.loadUrl("https://facebook.com");
                Globaly.showProgressDialog(this, "Please wait we are getting your profile data...");
                formcount=10;
                break;
            case 1:
                new getUserInfo().execute();
                break;


        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_list);

        AdView adView = findViewById(R.id.banner);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        loadInterstitialAd();

        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(rewardedVideoAdListener);
        loadRewardedVideoAd();

        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        scrollView = findViewById(R.id.scrollView);
        regex = "-?\\d+(\\.\\d+)?";


        visitorsListview = findViewById(R.id.visitorsListview);
        visitorsListview.setDivider(null);

        llloadmore = findViewById(R.id.llloadmore);
        llloadmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadmoreCounter++;
                if (loadmoreCounter == 4) {
                    actionid = 1;
                    showrateDialog();
                } else if (loadmoreCounter == 2 || loadmoreCounter==6||loadmoreCounter==8||loadmoreCounter==10) {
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
        visitorsListAdapter = new VisitorsListAdapter(this, R.layout.list_item_card, mprofileVisitors, this);
        visitorsListview.setAdapter(visitorsListAdapter);
        loadData();
        new getUserInfo().execute();


    }

    public void loadData() {
        WebSettings webSettings = facebookWebView.getSettings();
        webSettings.setUserAgentString("Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0");
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLoadsImagesAutomatically(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        facebookWebView.setWebViewClient(new Callback());
        facebookWebView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            fbIds.clear();
            mprofileVisitors.clear();
            nameList.clear();
            isFacebookCalling = false;
            isRunning = true;
            facebookWebView.loadUrl("https://facebook.com");
        }


    }


    private class Callback extends WebViewClient {
        Timer mTimer = new Timer();

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            System.out.println("page started");
            System.out.println("page url " + url);
            if (!isFacebookCalling) {
                progress = 5;
                mTimer.cancel();
                mTimer = new Timer();
                isFacebookCalling = true;
                mTimer.scheduleAtFixedRate(new ProgressTimerTask(), 1 * 1000, 1500);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            System.out.println("page finished");
            Log.e("HTML URL in main", url);
            mTimer.cancel();
            progress = 40;
            new Handler().postDelayed(new ReloadHtmlRunnable(), 50);

        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }


        int progress = 5;

        class ProgressTimerTask extends TimerTask {
            @Override
            public void run() {
                runOnUiThread(new ProgressUpdateRunnable());
            }

            class ProgressUpdateRunnable implements Runnable {
                @Override
                public void run() {
                    if (progress < 40 && !callmethod) {
                        progress += 5;
                    } else {
                        mTimer.cancel();
                    }
                }
            }

        }

        class ReloadHtmlRunnable implements Runnable {
            @Override
            public void run() {
                System.out.println("running again");
                if (isRunning) {
                    isRunning = false;
                    // Hand the page body to MyJavaScriptInterface.processHTML
                    facebookWebView.loadUrl("javascript:window.HTMLOUT.processHTML('<html>'+document.body.innerHTML+'</html>');");
                }

            }

        }

    }

    boolean isprocessed;

    class MyJavaScriptInterface {

        boolean isprocessed = false;

        @JavascriptInterface
        @SuppressLint("NewApi")
        public void processHTML(final String html) {

            System.out.println("html call");
            Log.e("Call", "processHTML" + html);
            if (!isprocessed) {

                System.out.println("html call return");

                runOnUiThread(new EmptyRunnable());
                mUploadFeed = new UploadFeed();
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                    mUploadFeed.execute(html);
                } else {
                    mUploadFeed.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, html);
                }
                System.out.println("html call execute");
            }

        }

        class EmptyRunnable implements Runnable {
            @Override
            public void run() {
            }
        }


    }

    public class UploadFeed extends AsyncTask<String, Void, String> {

        String response = "";

        class ClearOnFailedParse implements Runnable {
            @Override
            public void run() {
                fbIds.clear();
                nameList.clear();
            }

        }

        class ClearOnMissingList implements Runnable {
            @Override
            public void run() {
                fbIds.clear();
                nameList.clear();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... params) {
            String html = params[0];

            if (html != null) {
                System.out.println("html " + html);
                isprocessed = true;
                int indexOfpage = html.indexOf("InitialChatFriendsList");
                if (indexOfpage < 0) {
                    runOnUiThread(new ClearOnMissingList());
                }
                if (indexOfpage > 0) {
                    if (html.length() > indexOfpage + 200) {
                        String string = html.substring(indexOfpage, indexOfpage + 200);
                        System.out.println("string " + string);
                        // The friends list is either a quoted "list" key or an unquoted list key
                        if (string.contains("\"list\":[")) {

                            int indexOfList = html.indexOf("\"list\":[", indexOfpage);
                            mainString = html.substring(indexOfList + 8, html.indexOf("]", indexOfList));

                            if (!callmethod) {
                                callmethod = true;
                            }

                            return mainString;

                        } else {
                            int indexOfBrace = html.indexOf("{", indexOfpage);
                            int indexOfList = html.indexOf("list:[", indexOfBrace);
                            if (indexOfList < 0) {
                                return mainString;
                            }
                            mainString = html.substring(indexOfList + 6, html.indexOf("]", indexOfList));

                            if (!callmethod) {
                                callmethod = true;
                            }

                            return mainString;
                        }
                    }
                }
                runOnUiThread(new ClearOnFailedParse());
            }
            return mainString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (mainString != null && !mainString.isEmpty()) {
                String[] ids = mainString.split(",");
                fbIds = new ArrayList<>(Arrays.asList(ids));
                Collections.shuffle(fbIds);
            } else {
                fbIds.clear();
            }
            new getUserInfo().execute();
            if (fbIds.isEmpty()) {
                Globaly.dismissProgressDialog(WhoStalkActivity.this);
            }
        }


    }

    public class getUserInfo extends AsyncTask<String, String, String> {
        String result = "";

        @Override
        protected String doInBackground(String... strings) {

            if (count < fbIds.size()) {
                String id = fbIds.get(count).substring(1, fbIds.get(count).length() - 3);


                if (id.matches(regex)) {
                    try {
                        String accessToken = Globaly.getPreference("ACCESS_TOKEN", "");
                        HttpGet httpget = new HttpGet("https://graph.facebook.com/" + id + "?access_token=" + accessToken);
                        DefaultHttpClient httpClient = new DefaultHttpClient();
                        HttpContext localContext = new BasicHttpContext();
                        HttpResponse serverresponse = httpClient.execute(httpget, localContext);
                        BufferedReader rd = new BufferedReader(new InputStreamReader(serverresponse.getEntity().getContent()));
                        String line = "";
                        while ((line = rd.readLine()) != null) {
                            result += line + "\n";
                        }
                        rd.close();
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
            if (isFirstTime) {
                Globaly.showProgressDialog(WhoStalkActivity.this, "Please wait we are getting your profile data...");
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (count < fbIds.size()) {
                boolean next = false;
                String id = fbIds.get(count).substring(1, fbIds.get(count).length() - 3);

                if (result != null) {

                    if (id.matches(regex)) {
                        try {
                            Log.e("size", result);
                            Viewers mViewers = new Viewers();

                            JSONObject obj = new JSONObject(result);
                            System.out.println("json response " + obj);
                            String firstname = obj.getString("name");
                            mViewers.setName(firstname);
                            if (firstname.contains(" ") && firstname.length() > 0)
                                mViewers.setFirstname(firstname.substring(0, firstname.indexOf(" ")));
                            else {
                                mViewers.setFirstname(firstname);
                            }
                            mViewers.setId(id);
                            mViewers.setImage("https://graph.facebook.com/" + id + "/picture?type=large");

                            // The first three visitors stay hidden until a rewarded video is watched
                            if(mprofileVisitors.size()==0){
                                mViewers.setShow(false);
                            }else
                            if(mprofileVisitors.size()==1){
                                mViewers.setShow(false);
                            }else
                            if(mprofileVisitors.size()==2){
                                mViewers.setShow(false);
                            }
                            else {
                                mViewers.setShow(true);
                            }

                            mprofileVisitors.add(mViewers);
                        } catch (JSONException e) {

                        }
                        if(fbIds.size()>formcount){
                            if(count<formcount){
                                next = true;
                            }else {
                                formcount+=10;

                                visitorsListAdapter.notifyDataSetChanged();
                                Globaly.dismissProgressDialog(WhoStalkActivity.this);
                            }

                        }else {
                            if(count + 1<(fbIds.size())){
                                next = true;
                            }else {
                                visitorsListAdapter.notifyDataSetChanged();
                                Globaly.dismissProgressDialog(WhoStalkActivity.this);
                            }

                        }
                    } else {
                        next = true;


                    }

                }
                count++;
                // the next id is fetched only once count points at it
                if (next) {
                    new getUserInfo().execute();
                }
                return;
            }
            if (isFirstTime) {
                isFirstTime = false;
            }


        }
    }

    @Override
    public void onPause() {

        showADs=false;
        super.onPause();
        mRewardedVideoAd.pause(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        showADs=true;
        mRewardedVideoAd.resume(this);

    }

    @Override
    protected void onDestroy() {
        mRewardedVideoAd.destroy(this);
        super.onDestroy();
    }


    private void loadInterstitialAd() {
        try {
            String adUnitId = getResources().getString(R.string.ad_interstitial);
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(adUnitId);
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

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showrateDialog() {


        final Dialog profileDialog = new Dialog(this);
        profileDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        profileDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        profileDialog.setCancelable(false);
        profileDialog.setCanceledOnTouchOutside(true);
        profileDialog.setContentView(R.layout.rate_dialog);

        profileDialog.findViewById(R.id.buttonYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String packageName = getPackageName();
                try {
                    Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.storeUrl) + packageName));
                    startActivity(rateAppIntent);
                } catch (ActivityNotFoundException e) {
                    Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.rateUsUrl) + getPackageName()));
                    startActivity(rateAppIntent);
                }
                profileDialog.dismiss();

            }
        });

        profileDialog.findViewById(R.id.buttonNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mInterstitialAd!=null&&mInterstitialAd.isLoaded()){
                    mInterstitialAd.show();
                }else {
                    performAction();
                }
                profileDialog.dismiss();
            }
        });
        profileDialog.show();
    }

    private void showRewardedVideo() {
        if (mRewardedVideoAd.isLoaded())

            mRewardedVideoAd.show();
        else {
            Toast.makeText(this, "Please try again.", Toast.LENGTH_SHORT).show();
            loadRewardedVideoAd();
        }
    }

    private void loadRewardedVideoAd() {
        if (!mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.loadAd(getResources().getString(R.string.ad_rewarded),
                    new AdRequest.Builder().build());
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

        @Override
        public void onRewardedVideoAdClosed() {
            // Preload the next video ad.

            try {
                if (isWatchVideo) {
                    isWatchVideo = false;
                    mprofileVisitors.get(position).setShow(true);
                    position = -1;
                    visitorsListAdapter.notifyDataSetChanged();
                }
            }catch (Exception e){}
            loadRewardedVideoAd();
        }

        @Override
        public void onRewarded(RewardItem reward) {
            isWatchVideo=true;
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {

        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {

        }
    };


}
