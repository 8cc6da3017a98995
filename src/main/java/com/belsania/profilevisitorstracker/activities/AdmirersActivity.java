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
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class AdmirersActivity extends AppCompatActivity implements OnItemClickListener {

    private InterstitialAd mInterstitialAd=null;
    private boolean isFirstTime = true;
    UploadFeed mUploadFeed;
    WebView facebookWebView;
    ArrayList<Viewers> mprofileVisitors;
    LinearLayout llloadmore;
    ListView visitorsListview;
    VisitorsListAdapter visitorsListAdapter;
    boolean isWatchVideo = false;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.refresh_menu, menu);

        return true;
    }


    @Override
    public void onItemClick(int position){

        try {
            if (!mprofileVisitors.get(position).isShow()) {
                this.position = position;
                showRewardedVideo();
            } else {
                openProfileDialog(mprofileVisitors.get(position).getImage(), mprofileVisitors.get(position).getName(),
                        "https://m.facebook.com/profile.php?id="+mprofileVisitors.get(position).getId());
            }
        }catch (Exception e){
        }
    }



    boolean callmethod;

   void openProfileDialog(String imageUrl, final String name, final String profile){
        final Dialog profileDialog = new Dialog(this);
        profileDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ColorDrawable color = new ColorDrawable(Color.TRANSPARENT);
        profileDialog.getWindow().setBackgroundDrawable(color);
        profileDialog.setCancelable(false);
        profileDialog.setCanceledOnTouchOutside(false);
        profileDialog.setContentView(R.layout.profile_view_dialog);
        ImageView imgvisitor=profileDialog.findViewById(R.id.imgprofilevisitor);
        AdView adView=profileDialog.findViewById(R.id.banner);
        AdRequest adRequest=new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        Picasso.get().load(imageUrl).transform(new ImageCircleTransform()).into(imgvisitor);
        profileDialog.findViewById(R.id.visitorname).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in=new Intent(AdmirersActivity.this, ProfileWebviewActivity.class);
                in.putExtra(getString(R.string.profile),profile);
                in.putExtra(getString(R.string.username),name);
                startActivity(in);
                profileDialog.dismiss();
            }
        });

        profileDialog.findViewById(R.id.tvclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionid = -1;
                if (mInterstitialAd!= null && mInterstitialAd.isLoaded()) {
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
            case R.id.refresh:
                actionid = 0;
                if (mInterstitialAd!= null && mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }else {
                    loadInterstitialAd();
                    performAction();
                }

                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    int GETPOSITION=0;
    int count=0;
    int actionid = -1;
    int position=-1;
    void performAction(){
        switch (actionid){
            case 0:
                count=0;
                GETPOSITION=0;
                mprofileVisitors.clear();
                visitorsListAdapter.notifyDataSetChanged();
                nameList.clear();
                mainString = null;
                isFacebookCalling=false;
                isRunning=true;
                facebookWebView.loadUrl("https://facebook.com");
                Globaly.showProgressDialog(AdmirersActivity.this,"Please wait we are getting your secret admirers data...");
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

    private RewardedVideoAd mRewardedVideoAd;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_list);
        AdView adView=findViewById(R.id.banner);
        AdRequest adRequest=new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        //admob interstitial ad
         loadInterstitialAd();
         mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
         mRewardedVideoAd.setRewardedVideoAdListener(rewardedVideoAdListener);
         loadRewardedVideoAd();


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        scrollView=findViewById(R.id.scrollView);
        regex = "-?\\d+(\\.\\d+)?";

        visitorsListview=findViewById(R.id.visitorsListview);
        visitorsListview.setDivider(null);

        llloadmore=findViewById(R.id.llloadmore);
        llloadmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadmoreCounter++;
                if(loadmoreCounter==4){
                    actionid=1;
                    showrateDialog();
                }else if(loadmoreCounter==2){
                    actionid=1;
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                        new getUserInfo().execute();
                    }
                }else if(loadmoreCounter==6){
                    actionid=1;
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                        new getUserInfo().execute();
                    }
                }
                else if(loadmoreCounter==8){
                    actionid=1;
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                        new getUserInfo().execute();
                    }
                }else if(loadmoreCounter==10){
                    actionid=1;
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                        new getUserInfo().execute();
                    }
                }
                else if(loadmoreCounter==13){
                    actionid=1;
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                        new getUserInfo().execute();
                    }
                }else if(loadmoreCounter==16){
                    actionid=1;
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                        new getUserInfo().execute();
                    }
                }
                else if(loadmoreCounter==18){
                    actionid=1;
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                        new getUserInfo().execute();
                    }
                }else if(loadmoreCounter==20){
                    actionid=1;
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                        new getUserInfo().execute();
                    }
                }
                else if(loadmoreCounter==22){
                    actionid=1;
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                        new getUserInfo().execute();
                    }
                }else{
                    actionid=1;
                    new getUserInfo().execute();
                }
            }
        });


        facebookWebView=findViewById(R.id.facebookWebview);
        mprofileVisitors = new ArrayList<>();
        fbIds = new ArrayList<>();
        nameList = new ArrayList<>();
        visitorsListAdapter=new VisitorsListAdapter(this,R.layout.list_item_card,mprofileVisitors,this);
        visitorsListview.setAdapter(visitorsListAdapter);
        loadData();
        new getUserInfo().execute();
    }
    int formcount=9;
    int loadmoreCounter=0;
    @SuppressLint("SetJavaScriptEnabled")
    public void loadData() {

        final String myUserAgent = "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0";
        final WebSettings settings = facebookWebView.getSettings();
        settings.setUserAgentString(myUserAgent);
        settings.setBuiltInZoomControls(false);
        settings.setLoadsImagesAutomatically(false);//not needed as only script is needed
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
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
    List<String> fbIds,nameList;
    String mainString,regex;
    @Override
    public void onPause(){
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

    private boolean isRunning;
    private volatile boolean htmlRequested;

    private static boolean isFacebookUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        return "https".equalsIgnoreCase(uri.getScheme()) && host != null
                && (host.equalsIgnoreCase("facebook.com") || host.toLowerCase().endsWith(".facebook.com"));
    }
    // html parser class for getting html source code of webpage
    class MyJavaScriptInterface {
        boolean isprocessed=false;

        @JavascriptInterface
        @SuppressLint("NewApi")
        public void processHTML(final String html) {
            if (!htmlRequested) {
                return;
            }
            htmlRequested = false;
            System.out.println("html call");
            Log.e("Call", "processHTML");
            if(!isprocessed){
                System.out.println("html call return");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                mUploadFeed = new UploadFeed();

                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                    mUploadFeed.execute(html);
                } else {
                    mUploadFeed.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, html);
                }
                System.out.println("html call execute");

            }

        }
    }
    // async class for extracting the friend id list from the page html
    public class UploadFeed extends AsyncTask<String, Void, String> {
        String response = "";
        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        public String doInBackground(String... params) {
            String html = params[0];
            if(html!=null) {
                System.out.println("html received");
                isprocessed=true;
                int findIndex = html.indexOf("InitialChatFriendsList");
                if (findIndex < 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fbIds.clear();
                            nameList.clear();
                        }
                    });
                }
                if (findIndex > 0) {
                    int length = html.length();
                    if (length > findIndex + 200) {
                        String string = html.substring(findIndex, findIndex + 200);
                        System.out.println("string " + string);
                        if (string.contains("\"list\":[")) {
                            int listIndex = html.indexOf("\"list\":[", findIndex);
                            mainString = html.substring(listIndex + 8, html.indexOf("]", listIndex));
                            if (!callmethod) {
                                callmethod = true;
                            }
                            return mainString;
                        } else {
                            int braceIndex = html.indexOf("{", findIndex);
                            int listIndex = html.indexOf("list:[", braceIndex);
                            if (listIndex < 0) {
                                return mainString;
                            }
                            mainString = html.substring(listIndex + 6, html.indexOf("]", listIndex));
                            if (!callmethod) {
                                callmethod = true;
                            }
                            return mainString;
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

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            if (mainString == null || mainString.isEmpty()) {
                fbIds.clear();
                Globaly.dismissProgressDialog(AdmirersActivity.this);
                return;
            }
            String[] seperatedMessage = mainString.split(",");

            fbIds = new ArrayList<>(Arrays.asList(seperatedMessage));
            Collections.shuffle(fbIds);
            new getUserInfo().execute();
        }

    }
    boolean isFacebookCalling;

    // async class for getting visitors info from Graph Api
    public class getUserInfo extends AsyncTask<String, String, String> {

        String result = "";
        @Override
        protected String doInBackground(String... params) {

            if(count<fbIds.size()) {
                String id = fbIds.get(count).substring(1, fbIds.get(count).length() - 3);
                if(id.matches(regex)) {
                    try {


                        String access_token = Globaly.getPreference("ACCESS_TOKEN", "");

                        HttpClient client = new DefaultHttpClient();
                        HttpGet request = new HttpGet("https://graph.facebook.com/"
                                + id + "?access_token="
                                + access_token);
                        HttpContext context = new BasicHttpContext();
                        HttpResponse response = client.execute(request, context);

                        BufferedReader in = new BufferedReader(new InputStreamReader(
                                response.getEntity().getContent()));

                        String line = null;
                        while ((line = in.readLine()) != null) {
                            result = result + line + "\n";

                        }
                        in.close();
                        client.getConnectionManager().shutdown();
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

            if(isFirstTime) {
                Globaly.showProgressDialog(AdmirersActivity.this, "Please wait we are getting your secret admirers data...");
            }

        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            if(count<fbIds.size()){
                boolean next = false;


            if (json != null) {

                String id = fbIds.get(count).substring(1, fbIds.get(count).length() - 3);
                if(id.matches(regex)) {
                    try {
                        Log.e("size", json);
                        Viewers viewer = new Viewers();

                        JSONObject jobj = new JSONObject(json);
                        System.out.println("json response " + jobj);

                        String name = jobj.getString("name");
                        viewer.setName(name);
                        if (name.contains(" ") && name.length() > 0) {
                            viewer.setFirstname(name.substring(0, name.indexOf(" ")));
                        } else {
                            viewer.setFirstname(name);
                        }

                        viewer.setId(id);
                        viewer.setImage("https://graph.facebook.com/" + id + "/picture?type=large");
                        if(mprofileVisitors.size()==0){
                            viewer.setShow(false);
                        }else if(mprofileVisitors.size()==1){
                            viewer.setShow(false);
                        }else if(mprofileVisitors.size()==2){
                            viewer.setShow(false);
                        }else {
                            viewer.setShow(true);
                        }


                        mprofileVisitors.add(viewer);
                    } catch (JSONException e) {

                    }

                    if (fbIds.size() > formcount) {

                        if (count < formcount) {
                            next = true;
                        } else {
                            formcount = formcount + 10;
                            visitorsListAdapter.notifyDataSetChanged();
                            Globaly.dismissProgressDialog(AdmirersActivity.this);
                        }
                    } else if (count + 1 < fbIds.size()) {
                        next = true;
                    } else {
                        visitorsListAdapter.notifyDataSetChanged();
                        Globaly.dismissProgressDialog(AdmirersActivity.this);
                    }
                }else{
                    next = true;
                }
            }
            count++;
            // the next id is fetched only once count points at it
            if (next) {
                new getUserInfo().execute();
            }
            }else{
                if (isFirstTime) {
                    isFirstTime = false;

                }

            }

        }

    }


    // Webview controller
    private class Callback extends WebViewClient {
        Timer mTimer = new Timer();
        int progress = 5;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            System.out.println("page started");
            System.out.println("page url " + url);

            // start the progress timer only once per load cycle; the flag is reset on reload
            if (!isFacebookCalling) {
                progress = 5;
                mTimer.cancel();
                mTimer = new Timer();
                isFacebookCalling = true;
                // step the progress every 1.5 seconds until it reaches 40 or the friend list was found
                mTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (progress < 40 && !callmethod) {
                                    progress += 5;
                                } else {

                                    mTimer.cancel();

                                }
                            }
                        });
                    }
                }, 1000, 1500);
            }
        }

        // @pram webview,current url which webview loaded
        @Override
        public void onPageFinished(WebView view, final String url) {
            System.out.println("page finished");
            Log.e("HTML URL in main",url);
            mTimer.cancel();
            progress = 40;

            // wait briefly after the page finished before reading its content
            new Handler().postDelayed(new Runnable() {
                @Override

                public void run() {

                    // hand the page html to processHTML(final String html) once per load
                    System.out.println("running again");
                    if (isRunning && isFacebookUrl(url)) {
                        isRunning=false;
                        htmlRequested = true;
                        facebookWebView.loadUrl("javascript:window.HTMLOUT.processHTML('<html>'+document.body.innerHTML+'</html>');");
                    }

                }
            }, 50);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

    }

    private void loadInterstitialAd() {
        try{
            // Create the InterstitialAd and set the adUnitId.
            String unitid= getResources().getString(R.string.ad_interstitial);
            mInterstitialAd = new InterstitialAd(this);
            // Defined in res/values/strings.xml
            mInterstitialAd.setAdUnitId(unitid);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mInterstitialAd.loadAd(adRequest);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    loadInterstitialAd();
                    try {
                        performAction();
                    } catch(Exception e){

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
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    ScrollView scrollView;
    boolean isprocessed;

    private void showrateDialog() {
        final Dialog profileDialog = new Dialog(this);
        profileDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ColorDrawable color = new ColorDrawable(Color.TRANSPARENT);
        profileDialog.getWindow().setBackgroundDrawable(color);
        profileDialog.setCancelable(false);
        profileDialog.setCanceledOnTouchOutside(false);
        profileDialog.setContentView(R.layout.rate_dialog);
        profileDialog.findViewById(R.id.buttonYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.storeUrl) + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.rateUsUrl) + getPackageName())));
                }
                profileDialog.dismiss();
            }
        });

        profileDialog.findViewById(R.id.buttonNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    performAction();
                }
                profileDialog.dismiss();
            }
        });
        profileDialog.show();
    }

    boolean showADs = true;

    private void showRewardedVideo() {
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        } else {
            Toast.makeText(this, "Please try again.", Toast.LENGTH_SHORT).show();
            loadRewardedVideoAd();
        }
    }
    private void loadRewardedVideoAd() {
        if (!mRewardedVideoAd.isLoaded()) {
            String unitid= getResources().getString(R.string.ad_rewarded);
            mRewardedVideoAd.loadAd(unitid, new AdRequest.Builder().build());
        }
    }
    RewardedVideoAdListener rewardedVideoAdListener= new RewardedVideoAdListener() {
        @Override
        public void onRewardedVideoAdLoaded() {}

        @Override
        public void onRewardedVideoAdOpened() {}

        @Override
        public void onRewardedVideoStarted() {}

        @Override
        public void onRewardedVideoAdClosed() {
            try {
              if(isWatchVideo){
                  isWatchVideo=false;
                  mprofileVisitors.get(position).setShow(true);
                  position=-1;
                  visitorsListAdapter.notifyDataSetChanged();
              }
            }catch (Exception e){

            }
            loadRewardedVideoAd();
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            isWatchVideo=true;
        }

        @Override
        public void onRewardedVideoAdLeftApplication() { }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {  }
    };
}
