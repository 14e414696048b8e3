/*
 * A profile screen that shows mobile, nickname, sex, personal message and avatar from the local
 * user table. If the table has no row, it fetches the profile from the server, stores it and
 * reloads. initData runs in onResume, so values saved by MyInfoEditorActivity appear on return.
 * Sex is edited here in a single-choice dialog and posted with VTYPE_SEX. The avatar goes from
 * image picker to clip screen, is saved as a JPEG and uploaded. mHandler handles profile fetches
 * and updates; mIconHandler handles the upload. A successful upload sets updateIcon, which makes
 * leaving the screen return result 99.
 */
package com.branolor.woxiao.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branolor.woxiao.BaseActivity;
import com.branolor.woxiao.MyApp;
import com.branolor.woxiao.R;
import com.branolor.woxiao.db.WoXiaoDbHelper;
import com.branolor.woxiao.entity.UserEntity;
import com.branolor.woxiao.module.MyHttpHandler;
import com.branolor.woxiao.module.MyServerHandler;
import com.branolor.woxiao.util.DialogUitls;
import com.branolor.woxiao.util.LogUtil;
import com.branolor.woxiao.util.ToolUtils;
import com.branolor.woxiao.util.okhttp.OkHttpClientManager;
import com.branolor.woxiao.view.LoadingDialog;
import com.branolor.woxiao.view.RoundImageView;

import java.io.File;
import java.util.List;

import me.nereo.multi_image_selector.ClipImageActivity;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfos extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for the image picker and the crop screen, matched in onActivityResult.
     */
    public static final int REQUST_PHOTO = 200;
    public static final int REQUST_CROP_PHOTO = 201;

    private ImageButton btn_Back;
    private TextView tv_Actionbar_Title;

    private RelativeLayout btn_icon;
    private RoundImageView iv_icon;

    private RelativeLayout btn_nickname;
    private RelativeLayout btn_sex;
    private RelativeLayout btn_changespwd;
    private RelativeLayout btn_mobile;

    private TextView tv_mobile;
    private TextView tv_nickname;
    private TextView tv_sex;

    private RelativeLayout btn_personal_msg;
    private TextView tv_personal_msg;

    private Button btn_loginout;

    private MyApp myApp;

    private MyHttpHandler httpHandler;

    /**
     * Set only after the server accepts a new avatar; both back paths then return result code 99
     * to the caller.
     */
    private boolean updateIcon = false;

    /**
     * Index into the {"男", "女"} choice list: 0 is male, 1 is female. The sex dialog sets it, and
     * mHandler reads it after a successful save to update the table and the label.
     */
    private int sexSelectIndex = 0;

    /**
     * Used both as the request id passed to getJSONUrl and as the message what that mHandler
     * checks for the profile fetch.
     */
    private final int UPDATE_USERINFO = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myApp = MyApp.getInstance();

        httpHandler = new MyHttpHandler(myApp);

        initView();

        // Records the app folder on external storage in preferences only if it exists or can be
        // created; without a card it only shows a toast.
        if (ToolUtils.existSDcard()) {
            String path = ToolUtils.getSDCardPath() + "/.appvendor/xueyou";
            if (ToolUtils.createFolder(path)) {
                myApp.getMySharedPreference().setAppSDCardPath(path);
            }
        } else {
            DialogUitls.showToast(MyInfos.this, "没有发现SD卡");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so changes written to the table by other screens show up when
        // returning here.
        initData();
    }

    private void initView() {
        btn_loginout = (Button) findViewById(R.id.btn_loginout);
        btn_loginout.setOnClickListener(this);

        btn_Back = (ImageButton) findViewById(R.id.id_action_bar_left_imgbutton);
        btn_Back.setOnClickListener(this);

        tv_Actionbar_Title = (TextView) findViewById(R.id.id_action_bar_title);
        tv_Actionbar_Title.setText("我的信息");

        btn_icon = (RelativeLayout) findViewById(R.id.id_myinfos_btn_icon);
        btn_icon.setOnClickListener(this);
        iv_icon = (RoundImageView) findViewById(R.id.id_myinfos_iv_icon);
        iv_icon.setOnClickListener(this);

        btn_nickname = (RelativeLayout) findViewById(R.id.id_myinfos_btn_nickname);
        btn_nickname.setOnClickListener(this);
        btn_sex = (RelativeLayout) findViewById(R.id.id_myinfos_btn_sex);
        btn_sex.setOnClickListener(this);
        btn_personal_msg = (RelativeLayout) findViewById(R.id.id_myinfos_btn_personal_msg);
        btn_personal_msg.setOnClickListener(this);
        btn_changespwd = (RelativeLayout) findViewById(R.id.id_myinfos_btn_changepwd);
        btn_changespwd.setOnClickListener(this);

        tv_mobile = (TextView) findViewById(R.id.id_myinfos_tv_mobile);
        tv_nickname = (TextView) findViewById(R.id.id_myinfos_tv_nickname);
        tv_sex = (TextView) findViewById(R.id.id_myinfos_tv_sex);
        tv_personal_msg = (TextView) findViewById(R.id.id_myinfos_tv_personal_msg);

        btn_mobile = (RelativeLayout) findViewById(R.id.id_myinfos_btn_mobile);
        btn_mobile.setOnClickListener(this);
    }

    private void initData() {

        WoXiaoDbHelper dbhelper = WoXiaoDbHelper.getInstance(myApp.getApplicationContext());

        UserEntity entity = dbhelper.getUsers(myApp.getMySharedPreference().getUserID());

        // No local row yet: fetch from the server. mHandler stores the result and calls initData
        // again, which then shows the stored row.
        if (entity == null) {
            LoadingDialog.showLoadingDialog(MyInfos.this, "加载数据中...");

            String url = MyHttpHandler.getJSONUrl(UPDATE_USERINFO, myApp.getMySharedPreference().getSessionKey().trim());
            httpHandler.getHttpJson(url, mHandler, UPDATE_USERINFO);
        } else {
            tv_mobile.setText(entity.getMobile().trim());
            tv_nickname.setText(entity.getNickName().trim());
            tv_sex.setText(entity.getSex().trim());
            tv_personal_msg.setText(entity.getPersonal_MSG().trim());
            // The avatar is looked up with target type 0 and the user's id. This is the same 0
            // used in the "icon_0_<id>.jpg" file name written after cropping.
            iv_icon.setImageURI(ToolUtils.getIconToUri(MyInfos.this, myApp.getMySharedPreference().getAppIconPath(), 0, entity.getUserID()));
        }
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = null;

        switch (v.getId()) {
            case R.id.btn_loginout:
                builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.logout_tips);
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Logout order: unbind the push account, end the session on the server,
                        // then start login with NEW_TASK | CLEAR_TASK so the back stack is cleared
                        // and back cannot return here.
                        myApp.unbindAliyunPushAccount();
                        MyServerHandler.getInstance(myApp.getApplicationContext()).login_Exit(myApp.getMySharedPreference().getSessionKey());
                        Intent intent = new Intent(MyInfos.this, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
                break;
            case R.id.id_action_bar_left_imgbutton:
                LogUtil.e("MyInfos", "updateIcon:" + updateIcon);
                // 99 tells the caller the avatar changed; onBackPressed repeats this check so both
                // ways out report it.
                if (updateIcon) {
                    setResult(99);
                }
                finish();
                break;
            case R.id.id_myinfos_btn_icon:
                // Starts the avatar change flow; the picked path comes back under REQUST_PHOTO.
                Intent intent1 = new Intent(MyInfos.this, MultiImageSelectorActivity.class);
                // 是否显示调用相机拍照
                intent1.putExtra("show_camera", true);
                // 单选模式
                intent1.putExtra("select_count_mode", 0);
                startActivityForResult(intent1, REQUST_PHOTO);
                break;
            case R.id.id_myinfos_iv_icon:

                // Tapping the image itself opens a zoomed view of the current user's avatar
                // instead of changing it.
                Intent intent2 = new Intent(MyInfos.this, ZoomImageActivity.class);
                intent2.setAction("HEAD");
                intent2.putExtra("targetType", 0);
                intent2.putExtra("targetID", myApp.getMySharedPreference().getUserID());
                startActivity(intent2);
                overridePendingTransition(R.anim.head_in, android.R.anim.fade_out);
                break;
            case R.id.id_myinfos_btn_changepwd:
                startActivity(new Intent(MyInfos.this, ChangePasswordActivity.class));
                break;
            case R.id.id_myinfos_btn_nickname:

                // Nickname editing happens in MyInfoEditorActivity, seeded with the current label
                // text. The new value appears here through onResume after the editor saves it.
                Intent intent = new Intent(MyInfos.this, MyInfoEditorActivity.class);
                intent.putExtra("VTYPE", MyInfoEditorActivity.VTYPE_NAME);
                intent.putExtra("Title", "更改昵称");
                intent.putExtra("Remark", "");
                intent.putExtra("EditContent", tv_nickname.getText().toString().trim());
                startActivity(intent);
                break;
            case R.id.id_myinfos_btn_sex:

                builder = new AlertDialog.Builder(this);
                builder.setTitle("更改性别");
                builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Index 1 gives female; any other index gives male.
                        String sexStr = (sexSelectIndex == 1 ? "女" : "男");

                        LoadingDialog.showLoadingDialog(MyInfos.this, "保存数据中...");

                        String url = MyHttpHandler.getJSONUrl(MyHttpHandler.HTTP_UPDATEINFO, myApp.getMySharedPreference().getSessionKey());

                        OkHttpClientManager.Param Type = new OkHttpClientManager.Param("VType", String.valueOf(MyInfoEditorActivity.VTYPE_SEX));
                        OkHttpClientManager.Param Value = new OkHttpClientManager.Param("DValue", sexStr);

                        OkHttpClientManager.Param[] params = new OkHttpClientManager.Param[]{Type, Value};

                        // The reply goes to mHandler as HTTP_UPDATEINFO. There sexSelectIndex is
                        // read again, so the stored value is whatever index is current when the
                        // reply arrives.
                        httpHandler.postHttp(url, params, mHandler, MyHttpHandler.HTTP_UPDATEINFO);

                    }
                });

                // Preselects from the current label; anything other than "女", including an empty
                // label, starts at male. It must be set before setSingleChoiceItems, which takes
                // it as the initially checked item.
                sexSelectIndex = "女".equals(tv_sex.getText().toString()) ? 1 : 0;
                builder.setSingleChoiceItems(new String[]{"男", "女"}, sexSelectIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only records the choice; nothing is sent until Save is pressed.
                        sexSelectIndex = which;
                    }
                });

                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
                break;
            case R.id.id_myinfos_btn_personal_msg:
                Intent intent6 = new Intent(MyInfos.this, MyInfoEditorActivity.class);
                intent6.putExtra("VTYPE", MyInfoEditorActivity.VTYPE_PERSONAL_MSG);
                intent6.putExtra("Title", "更改个性签名");
                intent6.putExtra("Remark", "");
                intent6.putExtra("EditContent", tv_personal_msg.getText().toString().trim());
                startActivity(intent6);
                break;
            case R.id.id_myinfos_btn_mobile:
                // Changing the mobile number goes through the account validation screen, reached
                // only after confirming this dialog.
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setTitle("更改手机号");
                builder1.setPositiveButton("更换", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(MyInfos.this, ValidateAccountActivity.class);
                        startActivity(intent);
                    }
                });

                builder1.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder1.show();
                break;
        }
    }

    /**
     * 处理回调的handler
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissed for every message, whichever request it answers.
            LoadingDialog.dismissLoadingDialog();
            if (msg.what == MyHttpHandler.HTTP_UPDATEINFO) {
                String JSON = msg.getData().getString("Result");
                LogUtil.e("MyInfos", "JSON:" + JSON);
                // Sex is the only field this activity posts under HTTP_UPDATEINFO, so a "0" reply
                // is treated as a sex update.
                if ("0".equals(JSON.toString().trim())) {
                    WoXiaoDbHelper dbhelper = WoXiaoDbHelper.getInstance(myApp.getApplicationContext());
                    dbhelper.setUsers(myApp.getMySharedPreference().getUserID(), "sex", sexSelectIndex == 0 ? "男" : "女");
                    tv_sex.setText(sexSelectIndex == 0 ? "男" : "女");
                } else {
                    DialogUitls.showToast(MyInfos.this, "保存失败");
                }
            } else if (msg.what == UPDATE_USERINFO) {
                // Profile data comes under the key "JSON", unlike update results under "Result".
                // An empty body does nothing, not even a toast. A literal "null" in any letter
                // case counts as a failed load.
                String json = msg.getData().getString("JSON");

                if (json.trim().length() > 0) {

                    if (!"null".equals(json.trim().toLowerCase())) {
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(json.trim());
                            WoXiaoDbHelper dbhelper = WoXiaoDbHelper.getInstance(myApp.getApplicationContext());
                            // optInt and optString give 0 and "" for missing keys, so a partial
                            // response still stores a row.
                            dbhelper.setUserInfo(obj.optInt("userID"), obj.optString("userName"), obj.optString("sex"), obj.optString("personal_msg"));

                            // The server's user id is adopted only when preferences hold none (0).
                            if (myApp.getMySharedPreference().getUserID() == 0) {
                                myApp.getMySharedPreference().setUserID(obj.optInt("userID"));
                            }

                            // Requests this user's avatar (type 0), then re-runs initData to fill
                            // the labels from the row just stored.
                            httpHandler.getIcon(myApp.getMySharedPreference().getSessionKey().trim(), 0, myApp.getMySharedPreference().getUserID());

                            initData();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            DialogUitls.showToast(MyInfos.this, "加载失败，请检查网络是否正常!");
                        }
                    } else {
                        DialogUitls.showToast(MyInfos.this, "加载失败，请检查网络是否正常!");
                    }
                }
            }
        }
    };

    Handler mIconHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoadingDialog.dismissLoadingDialog();
            if (msg.what == MyHttpHandler.HTTP_PUT_ICON) {
                String JSON = msg.getData().getString("Result");
                LogUtil.e("MyInfos", "JSON:" + JSON);
                // Any upload result other than "0" only shows a toast; the avatar already set on
                // the image view stays as it is.
                if (!("0".equals(JSON.toString().trim()))) {
                    DialogUitls.showToast(MyInfos.this, "上传头像失败，请重试...");
                } else {
                    LogUtil.e("MyInfos", "updateIcon:" + updateIcon);
                    updateIcon = true;
                    LogUtil.e("MyInfos", "updateIcon:" + updateIcon);
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //选择图片
        if (requestCode == REQUST_PHOTO) {
            if (resultCode == RESULT_OK) {
                // The picker runs in single-select mode, so the first path is the chosen image. It
                // goes to the clip screen, whose result returns as REQUST_CROP_PHOTO.
                List<String> path = data.getStringArrayListExtra("select_result");

                Intent intent = new Intent(MyInfos.this, ClipImageActivity.class);
                intent.putExtra("path", path.get(0));
                startActivityForResult(intent, REQUST_CROP_PHOTO);
            }
        }
        //裁剪
        else if (requestCode == REQUST_CROP_PHOTO) {
            if (resultCode == RESULT_OK) {
                String path = data.getStringExtra("crop_image");

                // The cropped image is shown right away, then saved as a JPEG at quality 100 in
                // the icon folder. For user 42 the file is "icon_0_42.jpg", and the same name
                // builds the File uploaded as form field "icon".
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                iv_icon.setImageBitmap(bitmap);
                ToolUtils.SaveImageToJPEG(bitmap, myApp.getMySharedPreference().getAppIconPath(), "icon_0_" + myApp.getMySharedPreference().getUserID() + ".jpg", 100);

                String url = MyHttpHandler.getPutImageUrl(MyHttpHandler.HTTP_PUT_ICON, myApp.getMySharedPreference().getSessionKey());
                File file = new File(myApp.getMySharedPreference().getAppIconPath(), "icon_0_" + myApp.getMySharedPreference().getUserID() + ".jpg");

                httpHandler.postFile(url, file, "icon", mIconHandler, MyHttpHandler.HTTP_PUT_ICON);
            }
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_myinfos;
    }

    @Override
    public void onBackPressed() {
        // Same result rule as the action bar back button: 99 only after a confirmed avatar upload.
        LogUtil.e("MyInfos", "updateIcon:" + this.updateIcon);
        if (this.updateIcon) {
            setResult(99);
        }
        finish();
    }
}
