/*
 * Hosts a web page in a ProgressBarWebView and bridges it to native features. onCreate reads the
 * URL and title from the launching intent, configures the WebView, registers a script object named
 * "jYunsiku" and loads the page, adding session headers when a session key is stored. Page script
 * calls that object to fetch contact icons as base64 data URIs, show dialogs, set share data,
 * start QR scans, pay or preview images; native code answers by running "javascript:" URLs on the
 * UI thread through onJavaScript. Results from the QR scanner and the file chooser return through
 * onActivityResult, which reads fields set before the child activity was started:
 * qrCode_needResult, jsCallBack, mCameraFilePath and the two upload callbacks.
 */
package com.branolor.woxiao.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hmy.popwindow.PopWindow;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.branolor.woxiao.BaseActivity;
import com.branolor.woxiao.MyApp;
import com.branolor.woxiao.R;
import com.branolor.woxiao.db.WoXiaoDbHelper;
import com.branolor.woxiao.util.DesUtils;
import com.branolor.woxiao.util.DialogUitls;
import com.branolor.woxiao.util.LogUtil;
import com.branolor.woxiao.util.ToolUtils;
import com.branolor.woxiao.view.MyImageTextButton;
import com.branolor.woxiao.view.WebView.FullscreenHolder;
import com.branolor.woxiao.view.WebView.ProgressBarWebView;
import com.branolor.woxiao.ypay.YPay;
import com.branolor.woxiao.ypay.base.WXPayInfo;
import com.branolor.woxiao.ypay.base.WXShare;
import com.branolor.woxiao.ypay.callback.IPayCallback;
import com.branolor.woxiao.ypay.wxpay.WXPay;
import com.branolor.woxiao.ypay.wxpay.WXPayInfoImpli;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The WebView reports title changes, fullscreen video, cache clearing and file chooser requests
 * through the listener; the click listener serves only the "more" button.
 */
public class WebAppActivity extends BaseActivity implements ProgressBarWebView.ProgressBarWebViewListener,
        View.OnClickListener {
    private ProgressBarWebView webView;
    private MyImageTextButton btn_back;
    private Button btn_close;
    private ImageButton btn_more;
    private TextView tv_title;
    private FrameLayout videoFullView;
    private String url = "";
    private String title = "";
    private PopWindow popWindow;
    private MyApp myApp;
    /**
     * Request code that lets onActivityResult tell chooser results apart from
     * SacnQRCodeActivity.SACNQRCODE scan results.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 10000;
    /**
     * Passed to every WXPay.getInstance call, written into each payment request and used as the
     * key argument of ToolUtils.getSign when checking payment signatures.
     */
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Pending single-URI upload callback; onActivityResult hands it exactly one value, possibly
     * null, and then clears it.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending multi-URI upload callback; when both callbacks are set, onActivityResult serves this
     * one.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    // 分享参数
    private WXShare wxShare = null;
    // 二维码扫描是否需要在js 回调值
    private boolean qrCode_needResult = false;
    // js回调方法名
    private String jsCallBack = "";
    // 相机拍照返回的路径
    private String mCameraFilePath = "";
    /**
     * Used only by onWxPay to parse the page's payment JSON.
     */
    private Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = ((MyApp) getApplication());
        gson = new Gson();

        // Missing extras leave url and title null; the boolean extra defaults to false, so zoom
        // stays off unless requested.
        Intent intent = this.getIntent();
        // 打开的链接
        url = intent.getStringExtra("OPEN_URL");
        // 网页标题
        title = intent.getStringExtra("TITLE");
        // 是否初始化缩放控件
        boolean iszome = intent.getBooleanExtra("ISZOME", false);

        // 右上角分享菜单初始化
        initPopWindowView();

        // 初始化控件
        btn_more = (ImageButton) this
                .findViewById(R.id.id_action_bar_right_imgbtn_more);
        // Routed to this activity's onClick, which builds default share data before showing the
        // popup.
        btn_more.setOnClickListener(this);

        btn_back = (MyImageTextButton) this
                .findViewById(R.id.id_action_bar_imagetextbutton_back);
        // Steps back through page history when possible and reveals the close button, since at
        // least one page now lies behind; with no history it finishes with RESULT_OK.
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (webView != null) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                        btn_close.setVisibility(View.VISIBLE);
                    } else {
                        setResult(RESULT_OK);
                        WebAppActivity.this.finish();
                    }
                } else {
                    setResult(RESULT_OK);
                    WebAppActivity.this.finish();
                }
            }
        });
        btn_close = (Button) this.findViewById(R.id.id_action_bar_btn_close);
        // Hidden until the user first goes back, after which it leaves the activity in one tap
        // whatever the history depth.
        btn_close.setVisibility(View.GONE);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                WebAppActivity.this.finish();
            }
        });
        tv_title = (TextView) this.findViewById(R.id.id_action_bar_title);
        tv_title.setText(title);

        // Initially the frame from the layout; fullViewAddView later replaces this reference with
        // a FullscreenHolder attached to the decor view.
        videoFullView = (FrameLayout) this.findViewById(R.id.video_fullView);

        // 初始化WebView
        webView = (ProgressBarWebView) this.findViewById(R.id.id_webapp_webview);

        // 激活JS支持
        webView.getSettings().setJavaScriptEnabled(true);
        // 是否有必要开启缩放
        if (iszome) {
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
        }

        // 播放内嵌视频
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // setMediaPlaybackRequiresUserGesture exists from API 17, so the version check keeps
            // older devices from calling a missing method.
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        // Downloads are not saved by the WebView; the URL goes to whatever app handles ACTION_VIEW
        // for it.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        // https 加载不出http 请求问题
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setMixedContentMode exists from API 21; this mode lets http resources load inside
            // https pages.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // 启用 DOM 存储
        webView.getSettings().setDomStorageEnabled(true);
        // 设置缓存模式
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        // The application cache is capped at 8 MB (1024 × 1024 × 8 = 8,388,608 bytes) and kept
        // under the app's private cache directory.
        String appCachePath = this.getApplicationContext().getCacheDir()
                .getAbsolutePath();
        webView.getSettings().setAppCachePath(appCachePath);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);


        // Page script reaches the bridge as window.jYunsiku; from API 17 only methods marked
        // @JavascriptInterface are callable.
        webView.addJavascriptInterface(new Yunsiku_Webapp(this),
                "jYunsiku");
        // 添加进度监听器
        webView.setProgressBarWebViewListener(this);

        // WebView添加UA标识
        webView.addUserAgentString(" yunsiku/"+ToolUtils.getAPPVersionName(this));

        // With a stored session key, the trimmed key is encrypted by DesUtils.encryptDES and sent
        // as "sessionkey" with "usertype" 0; if encryption throws, neither header is added and the
        // page loads with an empty map.
        if (!TextUtils.isEmpty(MyApp.getInstance().getMySharedPreference().getSessionKey())) {
            Map<String, String> extraHeaders = new HashMap<String, String>();
            try {
                extraHeaders.put("sessionkey", DesUtils.encryptDES(MyApp.getInstance().getMySharedPreference().getSessionKey().trim()));
                extraHeaders.put("usertype", "0");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The same header map is given to the view and to this first load.
            webView.setHttpHeaders(extraHeaders);
            webView.loadUrl(url, extraHeaders);
        } else {
            webView.loadUrl(url);
        }
    }

    // 右上角分享菜单初始化
    @SuppressWarnings("deprecation")
    public void initPopWindowView() {
        // Built once from onCreate; each of the four buttons dismisses the popup before acting.
        final View view = View.inflate(this, R.layout.view_webview_popwindow, null);
        popWindow = new PopWindow(this);
        popWindow.setStyle(PopWindow.PopWindowStyle.PopUp);
        popWindow.setView(view);

        ImageView btnWX = (ImageView) view.findViewById(R.id.id_popview_btn_wx);
        btnWX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                // 微信分享
                WXPay pay = WXPay.getInstance(WebAppActivity.this, WX_APP_ID);
                pay.shareUrl(SendMessageToWX.Req.WXSceneSession, wxShare);
            }
        });

        ImageView btnPYQ = (ImageView) view.findViewById(R.id.id_popview_btn_pyq);
        btnPYQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                // 微信分享
                WXPay pay = WXPay.getInstance(WebAppActivity.this, WX_APP_ID);
                // Same share data, sent to the WeChat timeline scene instead of a chat.
                pay.shareUrl(SendMessageToWX.Req.WXSceneTimeline, wxShare);
            }
        });

        ImageView btnRF = (ImageView) view.findViewById(R.id.id_popview_btn_rf);
        btnRF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                webView.reload();
            }
        });

        ImageView btnLLQ = (ImageView) view.findViewById(R.id.id_popview_btn_llq);
        btnLLQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // Opens the page currently shown, not the starting URL, in an external app through
                // ACTION_VIEW.
                Uri uri = Uri.parse(webView.getUrl());
                intent.setData(uri);
                startActivity(intent);
            }
        });
    }


    /**
     * 图片转为 base64 data URI，并回收图片
     * @param bit
     * @return
     */
    public String bitmap2Base64String(Bitmap bit) {
        // Compresses to PNG (the quality value does not affect PNG) and base64-encodes the bytes
        // with Android's DEFAULT flags.
        String result = "";
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bit.compress(Bitmap.CompressFormat.PNG, 100, baos);
        try {

            baos.flush();
            baos.close();

            byte[] bitmapBytes = baos.toByteArray();
            result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);

        } catch (IOException e) {
            // If the stream throws, result stays empty and only the prefix
            // "data:image/PNG;base64," is returned.
            e.printStackTrace();
        }
        // The bitmap is recycled here, so callers must not use it afterwards; both bridge callers
        // pass a freshly scaled copy.
        bit.recycle();
        return "data:image/PNG;base64," + result;
    }

    /**
     * 获取头像
     * @param user_id
     * @param user_type
     * @return
     */
    public Bitmap getUserIcon(int user_id, int user_type) {
        // 是否已经下载头像图片
        File file = new File(myApp.getMySharedPreference().getAppIconPath()
                + "/icon_"+user_type+"_" + user_id + ".jpg");
        Bitmap image ;
        // Looks for a cached icon named from type and id, e.g. type 1 and id 42 give icon_1_42.jpg
        // under the stored icon path; if absent, the bundled no_body_icon is used.
        if (file.exists()) {
            LogUtil.e("FILEPATH", file.getAbsolutePath());
            // BitmapFactory returns null for a file it cannot decode, and that null is passed on
            // to the caller.
            image = BitmapFactory.decodeFile(file.getAbsolutePath());
        } else {
            image = BitmapFactory.decodeResource(this.getResources(),
                    R.mipmap.no_body_icon);
        }
        return image;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first leaves fullscreen video, then walks page history; each of those cases
        // consumes the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (webView.canGoBack() || webView.getMyWebChromeClient().inCustomView())) {
            if (webView.getMyWebChromeClient().inCustomView()) {
                hideCustomView();
                return true;
            } else if (webView.canGoBack()) {
                webView.goBack();
                btn_close.setVisibility(View.VISIBLE);
                return true;
            } else {
                webView.loadUrl("about:blank");
                WebAppActivity.this.finish();
            }
        }

        // Reached by any key not consumed above, including back with no history and no fullscreen
        // view; RESULT_OK is set before the superclass handles the key.
        setResult(RESULT_OK);

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paused with the activity; onResume resumes it and also restarts timers.
        webView.onPause();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // videoFullView may be the FullscreenHolder created in fullViewAddView rather than the
        // layout frame.
        videoFullView.removeAllViews();

        if (webView != null) {
            // Detaching from the parent before destroy() keeps the hierarchy from holding a
            // destroyed view.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }

            webView.removeAllViews();    // Should be called before destroy() !
            webView.loadUrl("about:blank");
            webView.stopLoading();
            // With both clients cleared, late events from the blank page and the stopped load
            // reach no callbacks of this activity before destroy().
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        webView.resumeTimers();
        // 设置为竖屏
        if(getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected int getLayoutResource() {
        // Layout id supplied to BaseActivity; it must contain every view id looked up in onCreate.
        return R.layout.activity_web_app;
    }

    @Override
    public void onRequestWebTitle(String titlestr) {
        // The page's own title replaces the title passed in the intent.
        tv_title.setText(titlestr);
    }

    @Override
    public void clearCustomCache() {
        // With wxShare cleared, the next tap on the more button rebuilds share data from the
        // current title and URL.
        wxShare = null;
    }

    @Override
    public void fullViewAddView(View view) {
        // The decor view is cast to FrameLayout; a new FullscreenHolder wraps the video view each
        // time and becomes the frame that the show, hide and onDestroy methods act on.
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        videoFullView = new FullscreenHolder(WebAppActivity.this);
        videoFullView.addView(view);
        decor.addView(videoFullView);
    }

    @Override
    public void showVideoFullView() {
        videoFullView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideVideoFullView() {
        videoFullView.setVisibility(View.GONE);
    }

    @Override
    public void showWebView() {
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hindWebView() {
        // INVISIBLE keeps the WebView's layout space, unlike GONE.
        webView.setVisibility(View.INVISIBLE);
    }

    /*************
     上传文件适配
     *************/
    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        // The callback is stored first, because the selection arrives later in onActivityResult.
        this.uploadMessage = uploadMsg;
        openFileChooserIntent();
    }

    @Override
    public void openFilesChooser(ValueCallback<Uri[]> uploadMsg) {
        this.uploadMessageAboveL = uploadMsg;
        openFileChooserIntent();
    }


    private void openFileChooserIntent() {

        // The gallery intent for images becomes the chooser's main choice; the camera intent is
        // offered as an extra initial choice.
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        galleryIntent.setType("image/*");

        // createCameraIntent also sets mCameraFilePath, so every chooser opening points the camera
        // at a fresh file.
        Intent chooserIntent = createChooserIntent(createCameraIntent());
        chooserIntent.putExtra(Intent.EXTRA_INTENT, galleryIntent);
        startActivityForResult(chooserIntent, FILE_CHOOSER_RESULT_CODE);
    }


    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        // The varargs array becomes EXTRA_INITIAL_INTENTS; the caller adds EXTRA_INTENT.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        return chooser;
    }

    private Intent createCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Photos go to a browser-photos folder under public DCIM, named by the current time in
        // milliseconds; the mkdirs result is ignored, so an existing folder is fine.
        File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "browser-photos");
        cameraDataDir.mkdirs();
        mCameraFilePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
        return cameraIntent;
    }

    public FrameLayout getVideoFullView() {
        // Returns whichever frame is current, which changes once fullViewAddView has run.
        return videoFullView;
    }


    public void hideCustomView() {
        // Ends fullscreen video through the chrome client and returns the screen to portrait.
        webView.getMyWebChromeClient().onHideCustomView();
        WebAppActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * 执行JS脚本方法 无参，无返回
     */
    public void onJavaScript(final String js) {
        // Bridge methods are called on a WebView-owned thread, while WebView methods must run on
        // the UI thread, so the script is posted; js must carry its own "javascript:" prefix.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(js);
            }
        });
    }

    // 右上角按钮
    @Override
    public void onClick(View v) {
        // Only the more button reaches here. On first open the share data takes the current title
        // and URL, an empty description and no thumbnail; later opens reuse wxShare until
        // setupShareLink or clearCustomCache replaces it.
        switch (v.getId()) {
            case R.id.id_action_bar_right_imgbtn_more:
                // 第一次弹出菜单初始化
                if (wxShare == null) {
                    wxShare = new WXShare();
                    wxShare.setTitle(tv_title.getText().toString().trim());
                    wxShare.setPageUrl(webView.getUrl());
                    wxShare.setDesc("");
                    wxShare.setThumb(null);
                }
                popWindow.show();
                break;

            default:
                break;
        }
    }

    /**
     * Bridge object exposed to page script; its methods run on a WebView-owned thread, which is
     * why results go back to the page through onJavaScript.
     */
    private final class Yunsiku_Webapp {
        /**
         * The activity given in onCreate; closeWindow casts it back to Activity.
         */
        private Context mContext;
        public Yunsiku_Webapp(Context context) {
            mContext = context;
        }

        // 关闭窗口
        @JavascriptInterface
        public void closeWindow() {
            ((Activity) mContext).finish();
        }

        // 获取头像Icon
        @JavascriptInterface
        public String getContactIconDataAndUserTypeSize(int contact_id,int user_type, float size) {
            // Synchronous variant: scales the icon to dip2px(size) pixels on both sides and
            // returns the data URI straight to the calling script.
            Bitmap bitmap = ToolUtils.zoomBitmap(getUserIcon(contact_id,user_type), ToolUtils.dip2px(mContext, size), ToolUtils.dip2px(mContext, size));
            String baseStr = bitmap2Base64String(bitmap);
            return baseStr;
        }

        // 获取头像Icon 异步
        @JavascriptInterface
        public void getContactIconDataAndUserTypeSize(int contact_id,int user_type, float size,String requestId,final String callback) {
            Bitmap bitmap = ToolUtils.zoomBitmap(getUserIcon(contact_id,user_type), ToolUtils.dip2px(mContext, size), ToolUtils.dip2px(mContext, size));
            // Asynchronous variant: still encodes on the bridge thread, then calls the page
            // function as callback({contextid:'<requestId>',data:'data:image/PNG;base64,...'}),
            // echoing requestId so the page can match replies to requests.
            final String baseStrCall = "javascript:"+callback+"({contextid:'"+requestId+"',data:'"+bitmap2Base64String(bitmap)+"'});";
            onJavaScript(baseStrCall);
        }

        // 打开联系人信息
        @JavascriptInterface
        public void showContactDetailAndUserType(int user_id,int user_type) {
            Intent intent = null;
            // Type 0 builds no intent, so nothing opens; any other type loads the teacher contact
            // for the current user and user_id from the database and passes it as "Entity".
            if (user_type==0) {
                // navgation 打开的 用别人ID  不支持

            } else {
                intent = new Intent(WebAppActivity.this, TeacherDetail_Activity.class);
                intent.putExtra("Entity", WoXiaoDbHelper.getInstance(mContext)
                        .getContacts_Teacher(myApp.getMySharedPreference()
                                .getUserID(), user_id));
            }
            if (intent != null) {
                mContext.startActivity(intent);
            }
        }

        // 确认框
        @JavascriptInterface
        public void AppComfirm(String sTitle, String sContent,final String sBtnOkString,
                               final String sBtnNoString,final String callback_ok) {
            // Cancel runs the page's no() function; OK runs callback_ok with a fixed string
            // argument.
            new AlertDialog.Builder(WebAppActivity.this).setTitle(sTitle)
                    .setMessage(sContent)
                    .setNegativeButton(sBtnNoString, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            onJavaScript("javascript:no();");
                        }
                    })
                    .setPositiveButton(sBtnOkString, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            onJavaScript("javascript:" + callback_ok + "('hello world!!lena!');");
                        }
                    }).show();
        }

        // 设置分享参数
        @JavascriptInterface
        public void setupShareLink(String title,String desc,String pageUrl,String thumbUrl) {
            // Replaces any share data set earlier. A non-empty thumbUrl is downloaded
            // synchronously by Picasso on the bridge thread and stored as PNG bytes; on
            // IOException the share keeps no thumbnail.
            LogUtil.e("setupShareLink", title + " " + desc);
            wxShare = new WXShare();
            wxShare.setTitle(title);
            wxShare.setDesc(desc);
            wxShare.setPageUrl(pageUrl);
            if (!"".equals(thumbUrl)) {
                try {
                    Bitmap downPic = Picasso.with(WebAppActivity.this).load(thumbUrl).get();
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    downPic.compress(Bitmap.CompressFormat.PNG, 100, output);
                    wxShare.setThumb(output.toByteArray());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // 二维码扫描
        @JavascriptInterface
        public void scanQRCode(String action, String[] options, boolean needResult, String callback) {
            // The latest scan request overwrites these fields, so only its callback and flag apply
            // when the scan returns.
            qrCode_needResult = needResult;
            jsCallBack = callback;
            Intent intent = new Intent(WebAppActivity.this, SacnQRCodeActivity.class);
            startActivityForResult(intent, SacnQRCodeActivity.SACNQRCODE);
        }

        // 支付
        @JavascriptInterface
        public void yPayJsApi(String payTyle,String payInfo,String succCallBack,String sign) {
            // 验证
            if ("".equals(payTyle) ||"".equals(payInfo) ||"".equals(succCallBack) || "".equals(sign)) {
                // Any empty argument shows a toast and closes the activity; the same happens when
                // ToolUtils.getSign(payInfo, WX_APP_ID) does not equal sign.
                DialogUitls.showToast(WebAppActivity.this,"非法请求");
                WebAppActivity.this.finish();
                return;
            }
            // 验证签名
            if (!ToolUtils.getSign(payInfo,WX_APP_ID).equals(sign)) {
                DialogUitls.showToast(WebAppActivity.this,"非法请求");
                WebAppActivity.this.finish();
                return;
            }
            // A payment starts only for the type "WXPay".
            if ("WXPay".equals(payTyle)) {
                onWxPay(payInfo,succCallBack);
            } else if ("AliPay".equals(payTyle)) {

            }
        }
        // 大图片预览
        @JavascriptInterface
        public void imagePreview(String current, String [] urls) {
            // 启动大图片预览
            List<String> images = new ArrayList<>();
            // Position is the first index of current in urls, e.g. urls [a, b, c] with current b
            // give 1; a missing current gives -1.
            Collections.addAll(images, urls);
            int position = images.indexOf(current);

            Intent intent = new Intent(mContext, ViewPegerZomeImageActivity.class);
            // ArrayList is Serializable, so the list can travel as an intent extra.
            intent.putExtra("IMAGES_URI", (Serializable) images);
            intent.putExtra("IMAGE_INDEX",position);
            mContext.startActivity(intent);
        }
    }

    /**
     * 微信支付
     */
    public void onWxPay(String payInfo,final String succCallBack) {
        // Fields from the page's JSON are copied into the request, but appid always comes from
        // WX_APP_ID, not from the JSON.
        WXPayInfo wxPayInfo = gson.fromJson(payInfo,WXPayInfo.class);
        WXPay wxPay = WXPay.getInstance(this, WX_APP_ID);// 注册APPID
        WXPayInfoImpli info = new WXPayInfoImpli();
        info.setTimestamp(wxPayInfo.getTimestamp());
        info.setSign(wxPayInfo.getSign());
        info.setPrepayId(wxPayInfo.getPrepayid());
        info.setPartnerid(wxPayInfo.getPartnerid());
        info.setAppid(WX_APP_ID);
        info.setNonceStr(wxPayInfo.getNoncestr());
        info.setPackageValue(wxPayInfo.getPackageValue());
        // On success, succCallBack is loaded as a URL on the UI thread, so the page must pass a
        // full "javascript:" URL or address; failure only shows a toast and cancel does nothing.
        YPay.pay(wxPay, this, info, new IPayCallback() {
            @Override
            public void success() {
                DialogUitls.showToast(WebAppActivity.this,"支付成功");
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(succCallBack);
                    }
                });
            }

            @Override
            public void failed() {
                DialogUitls.showToast(WebAppActivity.this,"支付失败");
            }

            @Override
            public void cancel() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Scan results count only with RESULT_OK; the chooser branch below runs for any result
        // code, so a cancelled chooser still delivers null.
        if (resultCode == RESULT_OK && requestCode == SacnQRCodeActivity.SACNQRCODE) {
            String result = data.getStringExtra("CODE_RESULT");
            // For example, a scan of ab"c%2 becomes "ab\"c%2" after quoting and "ab\"c%252" after
            // replace, which URL decoding turns back into %2.
            if (qrCode_needResult) {
                // 扫描结果作为 JS 字符串传入；javascript: 地址会先做 URL 解码，故 % 写作 %25
                onJavaScript("javascript:" + jsCallBack + "(" + JSONObject.quote(result).replace("%", "%25") + ");");
            } else {
                if (ToolUtils.isUrlString(result)) {
                    // 与本页同站的网址在本页打开，站外网址交给浏览器（不带 jYunsiku 和会话请求头）
                    if (TextUtils.equals(Uri.parse(result).getHost(), Uri.parse(url).getHost())) {
                        webView.loadUrl(result);
                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result)));
                    }
                } else {
                    // 不是 url 弹出对话框 可扩展
                    Intent intent = new Intent(this,ActivityQRCodeValue.class);
                    intent.putExtra("RESULT",result);
                    startActivity(intent);
                }
            }
        } else if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // With no pending callback there is nothing to deliver.
            if (null == uploadMessage && null == uploadMessageAboveL) return;
            // Null for a cancelled chooser or a missing intent; otherwise the single picked URI.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {

                // In the single-URI path an existing camera file wins over the gallery result, and
                // the media scan broadcast makes the photo visible to other apps.
                File cameraFile = new File(mCameraFilePath);

                if (cameraFile.exists()) {
                    result = Uri.fromFile(cameraFile);
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                }

                uploadMessage.onReceiveValue(result);
                // Cleared so the next chooser result is not sent to a consumed callback.
                uploadMessage = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        // Guards direct calls; from onActivityResult both conditions already hold.
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;

        Uri[] results = null;

        // For any other result code, results stays null, which reports a cancelled choice.
        if (resultCode == Activity.RESULT_OK) {
            // Later checks override earlier ones: a camera file is replaced by clip data, and both
            // are replaced by a single data URI; picking two images with clip data and no data
            // string yields two URIs.
            File cameraFile = new File(mCameraFilePath);
            if (cameraFile.exists()) {
                results = new Uri[]{Uri.fromFile(cameraFile)};
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(cameraFile)));
            }

            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // The callback is always answered once and cleared, so the page can start another upload.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }
}
