/*
 * Hosts an HTML5 game in a full-screen WebView and connects it to a channel SDK for login, payment
 * and role reporting. onCreate reads the product code and key from manifest metadata. Once the
 * phone-state and storage permissions are granted, either at once or later in
 * onRequestPermissionsResult, it builds the WebView through initView and starts Sdk
 * initialization. The QuickSDK init notifier then creates the ChannelBusiness in initChannel,
 * whose callback drives login and, on success, reloads the WebView with the game URL carrying the
 * user id. The page calls native code through the JSBRIDGE_MI object, and lifecycle events are
 * forwarded to Sdk and, once it exists, to the ChannelBusiness.
 */
package h5game.chinatzw.net.h5platform;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.evtalix.channel.ChannelBusiness;
import com.evtalix.channel.ChannelCallback;
import com.evtalix.channel.Logger;
import com.evtalix.channel.PayParam;
import com.evtalix.channel.RoleInfo;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.notifier.InitNotifier;

import java.util.Locale;

public class WebBrowserActivity extends Activity {

    /**
     * Stays null until initView runs, and onDestroy sets it back to null after destroying the
     * view.
     */
    private WebView webView;
    private boolean mIsFinish;
    /**
     * Null until QuickSDK reports init success and initChannel runs. onResume and onPause check
     * for null, but loginSuccess, doVerifiedInfo and every JS bridge method use it directly, so
     * they depend on that initialization having finished.
     */
    private ChannelBusiness mBusiness = null;
    /**
     * productCode and productKey hold the ProductCode and ProductKey metadata values that are
     * passed to Sdk.init. They keep the empty default only if reading throws; a key absent from
     * the Bundle yields null instead.
     */
    String productCode = "";
    String productKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If this lookup fails, appInfo stays null, the metaData read below lands in its catch,
        // and both keys keep their defaults.
        ApplicationInfo appInfo = null;
        try {
            appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (Exception e) {
            Log.d("Web--->>>", "读取metadata信息失败");
        }
        // 游戏默认不是横屏， 需要横屏游戏， 设置true
        QuickSDK.getInstance().setIsLandScape(false);
        // Sdk receives onCreate on every launch, before the permission check decides whether
        // initialization happens now or after the permission result arrives.
        Sdk.getInstance().onCreate(this);

        try {
            productCode = appInfo.metaData.getString("ProductCode");
            productKey = appInfo.metaData.getString("ProductKey");
        }catch (Exception e){
            Log.d("Web--->>>","读取metadata信息失败");
        }
        try{
            // Both permissions must already be granted for initialization to run here; otherwise
            // both are requested with request code 1, and initialization moves to
            // onRequestPermissionsResult.
            if((ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)== PackageManager.PERMISSION_GRANTED)
                    && (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED)){
                // 如果已获得权限，则执行初始化SDK代码
                initView();
                // initView runs first so that the init notifier is registered before Sdk.init can
                // report success.
                Sdk.getInstance().init(this, productCode, productKey);
            }else{
                // 申请READ_PHONE_STATE、WRITE_EXTERNAL_STORAGE权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
            }
        }catch (Exception e){
            // Any exception from the check falls back to the same request, so initialization still
            // goes through onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
        }
        Log.d("web--->>>","productCode="+productCode);
        super.onCreate(savedInstanceState);
    }

    /**
     * Registers the QuickSDK init notifier, configures the window and the WebView, attaches the JS
     * bridge and clients, and finally loads the bundled start page. It is called from exactly one
     * of two places: onCreate or onRequestPermissionsResult.
     */
    private void initView() {
        Log.d("web--->>>", "准备设置QuickSDK初始化回调.");
        //设置初始化回调监听
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            @Override
            public void onSuccess() {
                // 初始化成功后，初始化渠道
                Log.d("QuickSDK --->>>", "初始化成功");
                // The channel is set up only on success. On failure only a log line is written,
                // and mBusiness stays null.
                initChannel();
            }

            @Override
            public void onFailed(String message, String trace) {
                Log.d("QuickSDK --->>>", "初始化失败：message=" + message + "  trace=" + trace);
            }
        });
        Log.d("web--->>>", "准备初始化WebView.");

        // requestWindowFeature must come before setContentView, because Android throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        this.setFinishOnTouchOutside(false);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 获取WebView
        webView = findViewById(R.id.web_browser);
        // 获取webView配置管理器
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);                                                                     //setUseWideViewPort方法设置webview推荐使用的窗口。设置为true。
        webSettings.setLoadWithOverviewMode(true);                                                                //setLoadWithOverviewMode方法是设置webview加载的页面的模式。也设置为true
        // This layout algorithm is overwritten by the NORMAL setting further down, so NORMAL is
        // the one in effect.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);               //支持内容重新布局
        webSettings.setJavaScriptEnabled(true);                                                                   //允许js交互
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);                               // 支持js调用window.open()
        webSettings.setDomStorageEnabled(true);
        // The app cache path points into the app's private cache directory; caching itself is
        // switched on by setAppCacheEnabled below.
        webSettings.setAppCachePath(this.getApplicationContext().getCacheDir().getAbsolutePath());
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportMultipleWindows(true);                                                                // 支持多窗口
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);                //支持内容重新布局
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(false);

        try {
            webSettings.setLoadsImagesAutomatically(true);
            // setMediaPlaybackRequiresUserGesture exists only from API 17 (JELLY_BEAN_MR1).
            // Setting it to false lets the game start audio and video without a tap.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                webSettings.setMediaPlaybackRequiresUserGesture(false);
            }
        } catch (Exception e) {
        }
        webSettings.setAppCacheEnabled(true);                                                //设置启动H5缓存
        String ua = webView.getSettings().getUserAgentString();                                                   //取得原生userAgent

        WebView.setWebContentsDebuggingEnabled(true);

        webView.bringToFront();
        //把本类的一个实例添加到js的全局对象JSBRIDGE_MI中,这样就可以使用 JSBRIDGE_MI 来调用 本类的方法了
        webView.addJavascriptInterface(new WebAppInterface(WebBrowserActivity.this), "JSBRIDGE_MI");

        // 必须让WebView在程序内部进行解析
        webView.setWebViewClient(new WebViewClient() {
            // Every navigation is loaded into this same WebView, and returning true stops the
            // system from handing the URL to an external browser.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    view.loadUrl(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel(); // 证书无效时中止加载
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Logs each resource URL and then defers to the default, which returns null so the
                // WebView fetches the resource itself.
                Log.d("Web--->>>",url);
                return super.shouldInterceptRequest(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.i("QuickSDK web-->>>", "progress:" + newProgress + " url:" + view.getUrl());
                // A progress of 100 means the page has finished loading; only logging happens
                // here.
                if (newProgress >= 100) {
                    Log.i("QuickSDK web-->>> ", "load finished.  url:" + view.getUrl());
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        try {
            // The bundled page is what shows until channel login succeeds, when loginSuccess
            // replaces it with the game URL.
            webView.loadUrl("file:///android_asset/web/index.html");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public Button loginbtn;
    /**
     * 初使化游戏渠道相关接口
     */
    private void initChannel() {
        // Creates the channel business object and routes its numeric result codes to login, the
        // post-login load, or the exit flow.
        mBusiness = new ChannelBusiness();
        mBusiness.doActivityInit(this, new ChannelCallback() {

            @Override
            public void onResult(int what, String arg) {
                // Code 0 starts channel login, 1 means login succeeded with arg as the user id,
                // and 7 sets mIsFinish and runs the exit flow. Every other code makes no change.
                switch (what) {
                    case 0:
                        mBusiness.doLogin();
                        break;
                    case 1:
                        loginSuccess(arg);
                        break;
                    case 7:
                        mIsFinish = true;
                        // onBackPressed either hands exit to the SDK's own dialog or shows the
                        // game's confirmation dialog.
                        onBackPressed();
                        break;
                    case 9:
                        switch (what) {
                            case 93:
                                mIsFinish = true;
                                onBackPressed();
                                return;
                            default:
                                return;
                        }
                    default:
                        break;
                }
            }

        });
    }

    /**
     * 登录成功后的操作
     *
     * @param userid
     */
    public void loginSuccess(String userid) {
        // The user id is appended as a single query parameter. For example, with mGameUrl ending
        // in "/play" and userid "42", the URL ends in "/play?userid=42".
        String url = mBusiness.mGameUrl+"?userid="+userid;
        Logger.d("渠道sdk登录成功后调用url:" + url);
        // WebView calls must run on the UI thread, so the load is posted there whichever thread
        // the channel callback used.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    webView.loadUrl(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Forwards directly to the channel business, so it must not be called before initChannel has
     * run.
     */
    public void doVerifiedInfo(){
        mBusiness.doVerifiedInfo();
    }


    @Override
    protected void onStart() {
        super.onStart();
        Sdk.getInstance().onStart(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        Sdk.getInstance().onResume(this);
        // onResume can run before QuickSDK init succeeds, so the channel is told only once it
        // exists.
        if (mBusiness != null) {
            mBusiness.doResume();
        }
    }


    @Override
    protected void onPause() {
        try {
            // SDK exceptions are swallowed so that super.onPause always runs; Android throws if an
            // activity skips it.
            Sdk.getInstance().onPause(this);
        } catch (Exception e) {
        }
        super.onPause();
        if (mBusiness != null) {
            mBusiness.doPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is stopped, emptied of child views and destroyed, and the field is cleared
        // so that nothing touches the destroyed view afterwards.
        if (webView != null) {
            webView.reload();

            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }

        try {
            Sdk.getInstance().onDestroy(this);
            // isChangingConfigurations is true when the activity is being recreated, for example
            // on rotation. Only a real destroy finishes and ends the process with System.exit(0).
            if (!isChangingConfigurations()) {
                finish();
                System.exit(0);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Failures in the SDK stop hook are ignored so they cannot break the lifecycle.
            Sdk.getInstance().onStop(this);

        } catch (Exception e) {
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();

        try {
            Sdk.getInstance().onRestart(this);

        } catch (Exception e) {
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // The SDK receives the new intent as well; exceptions from it are ignored.
            Sdk.getInstance().onNewIntent(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Activity的返回结果事件，转交给SDK处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Results from activities the SDK started are forwarded so the SDK can complete those
            // flows; exceptions are ignored.
            Sdk.getInstance()
                    .onActivityResult(this, requestCode, resultCode, data);
        } catch (Exception e) {
        }
    }

    /**
     * Activity的用户离开事件 —— onUserLeaveHint
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onBackPressed() {
        // 是否显示SDK退出对话框。some channels need to show thier exit dialog.

        if (Sdk.getInstance().isSDKShowExitDialog()) {
            Sdk.getInstance().exit(this);
        } else {
            // 显示游戏自己的退出游戏对话框。To show your game's exit dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogAppTheme);
            builder.setMessage("确定退出游戏?");
            builder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int id) {
                            // Confirming tells the SDK to exit, finishes the activity and ends the
                            // process. Cancelling only dismisses the dialog.
                            Sdk.getInstance().exit(WebBrowserActivity.this);
                            finish();
                            System.exit(0);
                        }
                    });
            builder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int id) { }
                    });
            builder.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only grantResults[0], the READ_PHONE_STATE entry given the request order, decides this;
        // requestCode is not examined. An empty result array, as when the request is interrupted,
        // goes to the retry dialog.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //如果允许，执行SDK初始化代码
            initView();
            Sdk.getInstance().init(this, productCode, productKey);
        } else {
            //如果不允许，弹窗提示是否重新申请权限
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogAppTheme);
            builder.setMessage("申请运行游戏必要的权限失败，【是】继续申请，【否】退出游戏?");
            builder.setPositiveButton("是",
                    new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int id) {
                            // The retry uses the same request code, so its answer arrives here
                            // again. This loops until the permission is granted or the user
                            // chooses to exit.
                            ActivityCompat.requestPermissions(WebBrowserActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                        }
                    });
            builder.setNegativeButton("否",
                    new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int id) {
                            // Declining ends the game: the SDK exits, the activity finishes and
                            // the process is terminated.
                            Sdk.getInstance().exit(WebBrowserActivity.this);
                            finish();
                            System.exit(0);
                        }
                    });
            builder.show();
        }
    }

    /**
     * 网页加载本地js文件  两者交互
     */
    public class WebAppInterface {
        Context context;

        /**
         * A single instance is created in initView and exposed to page scripts under the name
         * JSBRIDGE_MI.
         */
        WebAppInterface(Context context) {
            this.context = context;
        }

        //此类下的所有方法可以让页面js调用

        /**
         * 调用支付接口
         */
        @JavascriptInterface
        public void pay(String vipLevel,
                        String roleLevel,
                        String partyName,
                        String roleId,
                        String serverId,
                        String serverName,
                        String cporderId,
                        double sprice,
                        String extra) {
            // Page scripts call bridge methods on a WebView background thread, so the payment
            // itself is posted to the UI thread below.
            Log.d("QuickSDK web-->>>", "js调用支付接口");
            PayParam payParam = new PayParam();
            // The product id and description are fixed values, and partyName doubles as the
            // product name.
            payParam.setProductId("1");//接入QuickSdk必传
            payParam.setProductName(partyName);//接入QuickSdk必传
            payParam.setProductDesc("desc");//接入QuickSdk必传
            // Locale.US keeps a dot as the decimal separator with two digits: sprice 6 gives
            // "6.00", where a comma locale would produce "6,00".
            payParam.setMoney(String.format(Locale.US, "%.2f", sprice));//接入QuickSdk必传
            payParam.setOrderId(cporderId);//接入QuickSdk必传*
            payParam.setCustomInfo("");//接入QuickSdk必传*


            payParam.setRolelevel(roleLevel);
            payParam.setViplevel(vipLevel);
            payParam.setPartyname(partyName);
            payParam.setServername(serverName);

            // Payment notifications go to the notify URL held by the channel business.
            payParam.setPayCallback(mBusiness.mNotifyUrl);

            Log.d("QuickSDK web-->>>", "支付调用：" + payParam.toString());
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    mBusiness.doPay(payParam);
                }
            });

        }

        /**
         * js角色登录
         *
         * @param serverId
         * @param serverName
         * @param roleId
         * @param roleName
         * @param roleLevel
         */
        @JavascriptInterface
        public void roleLogin(String serverId, String serverName, String roleId, String roleName, String roleLevel) {
            // Unlike pay, this method calls the channel business directly on the bridge thread.
            Logger.d("QuickSDK js调用上报角色信息接口:serverId:" + serverId);
            Logger.d("QuickSDK js调用上报角色信息接口:servername:" + serverName);
            Logger.d("QuickSDK js调用上报角色信息接口:roleid:" + roleId);
            Logger.d("QuickSDK js调用上报角色信息接口:roleName:" + roleName);
            Logger.d("QuickSDK js调用上报角色信息接口:roleLevel:" + roleLevel);
            RoleInfo roleInfo = new RoleInfo();
            roleInfo.setServerId(serverId);
            roleInfo.setServerName(serverName);
            roleInfo.setRoleName(roleName);
            roleInfo.setRoleLevel(roleLevel);
            roleInfo.setRoleId(roleId);
            // The same RoleInfo is first uploaded and then reported as the login event.
            mBusiness.doUploadRoleInfo(roleInfo);
            mBusiness.reportLogin(roleInfo);
        }

        /**
         * js角色升级
         *
         * @param serverId
         * @param serverName
         * @param roleId
         * @param roleName
         * @param roleLevel
         */
        @JavascriptInterface
        public void roleLevelUp(String serverId, String serverName, String roleId, String roleName, String roleLevel) {
            // Builds the same RoleInfo shape as roleLogin but passes it only to the level-up
            // report.
            RoleInfo roleInfo = new RoleInfo();
            roleInfo.setServerId(serverId);
            roleInfo.setServerName(serverName);
            roleInfo.setRoleName(roleName);
            roleInfo.setRoleLevel(roleLevel);
            roleInfo.setRoleId(roleId);
            mBusiness.doLevelUp(roleInfo);
        }

        /**
         * js角色创建
         *
         * @param serverId
         * @param serverName
         * @param roleId
         * @param roleName
         * @param roleLevel
         */
        @JavascriptInterface
        public void doCreateRole(String serverId, String serverName, String roleId, String roleName, String roleLevel) {
            // Builds the same RoleInfo shape and passes it only to the role-creation report.
            RoleInfo roleInfo = new RoleInfo();
            roleInfo.setServerId(serverId);
            roleInfo.setServerName(serverName);
            roleInfo.setRoleName(roleName);
            roleInfo.setRoleLevel(roleLevel);
            roleInfo.setRoleId(roleId);
            mBusiness.doCreateRole(roleInfo);
        }
    }

}
