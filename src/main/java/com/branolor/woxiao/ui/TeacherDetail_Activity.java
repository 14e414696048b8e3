/*
 * Shows one teacher contact's details and keeps them current from the server. onCreate expects a
 * Contacts_TeacherEntity in the Entity extra and fills the views from it. It then asks the server
 * for that teacher when a network is available. handler writes the first returned record to the
 * local database, copies its fields into the same entity and redraws the views. Leaving by the
 * back key or by the title-bar button returns that entity with result code 98 under TeacherEntity,
 * so the caller gets any refreshed values.
 */
package com.branolor.woxiao.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.branolor.woxiao.BaseActivity;
import com.branolor.woxiao.MyApp;
import com.branolor.woxiao.R;
import com.branolor.woxiao.db.WoXiaoDbHelper;
import com.branolor.woxiao.entity.Contacts_TeacherEntity;
import com.branolor.woxiao.module.MyHttpHandler;
import com.branolor.woxiao.util.DialogUitls;
import com.branolor.woxiao.util.LogUtil;
import com.branolor.woxiao.util.NetworkUtil;
import com.branolor.woxiao.util.ToolUtils;
import com.branolor.woxiao.view.RoundImageView;

import java.util.List;

public class TeacherDetail_Activity extends BaseActivity implements View.OnClickListener{

    private int targetID;
    private RoundImageView icon;
    private ImageButton btn_back;
    private Button btn_chat;
    private TextView title,tv_teachername,tv_mobile,tv_sex,tv_pmsg;
    private RelativeLayout rl_mobile;
    /**
     * Type 1 is used throughout this screen: for the icon URI, the icon download, the zoom screen
     * and the chat screen.
     */
    private final int userType=1;
    private Gson gson;
    private MyHttpHandler httpHandler;
    private MyApp myApp;
    private  Contacts_TeacherEntity teacher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp=MyApp.getInstance();
        httpHandler=new MyHttpHandler(myApp);
        gson=new Gson();
        initView();
        // With no entity the screen shows a toast and closes, and the return keeps update() from
        // running with a null teacher.
        teacher = (Contacts_TeacherEntity) getIntent().getSerializableExtra("Entity");
        if(teacher==null){
            DialogUitls.showToast(this,"该老师已不是您的好友");
            finish();
            return;
        }else{
            initData();
        }
        update();
    }

    void update(){
        //只要是网络在线就更新信息
        if(NetworkUtil.getNetWorkType(this)!= 0){
            String url=httpHandler.getJSONUrl(MyHttpHandler.HTTP_JSON_CONTACTS_SINGLE_TEACHER,myApp.getMySharedPreference().getSessionKey().trim());
            // The teacher ID is appended as a query parameter to the session URL that getJSONUrl
            // builds.
            url=url+"&TeacherID=" + teacher.getTeacherID();
            LogUtil.e("URL",url);
            httpHandler.getHttpJson(url,handler,MyHttpHandler.HTTP_JSON_CONTACTS_SINGLE_TEACHER);

            // The avatar is downloaded again only when the network type is exactly 1.
            if(NetworkUtil.getNetWorkType(this)==1){
                httpHandler.getIcon(myApp.getMySharedPreference().getSessionKey(),1,teacher.getTeacherID());
            }
        }
    }

    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==MyHttpHandler.HTTP_JSON_CONTACTS_SINGLE_TEACHER){
                String resultjson=msg.getData().getString("JSON");
                // A "null" reply leaves both the screen and the database unchanged.
                if("null".equals(resultjson.toLowerCase())){
                    //服务器提示已经非好友了

                }else{
                    // The reply is parsed as a JSON array of teachers. Only the first element is
                    // used, and an empty array changes nothing.
                    List<Contacts_TeacherEntity> myTeachers=gson.fromJson(resultjson,new TypeToken<List<Contacts_TeacherEntity>>(){}.getType());
                    if(myTeachers.size()>0){
                        //更新本地DB
                        WoXiaoDbHelper dbHelper=WoXiaoDbHelper.getInstance(TeacherDetail_Activity.this);
                        dbHelper.updateConteacts_Teacher(myApp.getMySharedPreference().getUserID(), myTeachers.get(0));
                        //更新资料
                        teacher.setTeacherName(myTeachers.get(0).getTeacherName().trim());
                        teacher.setTeacherMobile(myTeachers.get(0).getTeacherMobile().trim());
                        teacher.setSex(myTeachers.get(0).getSex().trim());
                        teacher.setPersonal_MSG(myTeachers.get(0).getPersonal_MSG());
                        //更新View
                        initData();
                    }
                }
            }
        }
    };

    /**
     * Called from onCreate and after each server refresh. It also sets targetID, which the avatar
     * and chat taps read, so those taps use the current entity's teacher ID.
     */
    private void initData() {
        icon.setImageURI(ToolUtils.getIconToUri(this,myApp.getMySharedPreference().getAppIconPath(),1,teacher.getTeacherID()));

        tv_teachername.setText(teacher.getTeacherName().trim());
        tv_mobile.setText(teacher.getTeacherMobile().trim());
        tv_sex.setText(teacher.getSex().trim());
        tv_pmsg.setText(teacher.getPersonal_MSG());
        targetID=teacher.getTeacherID();
    }

    private void initView() {
        icon= (RoundImageView) findViewById(R.id.id_contacts_detail_icon);

        btn_back= (ImageButton) findViewById(R.id.id_action_bar_left_imgbutton);
        btn_chat= (Button) findViewById(R.id.id_contacts_detail_btn_chat);

        title= (TextView) findViewById(R.id.id_action_bar_title);
        title.setText("详细资料");

        tv_teachername=(TextView)findViewById(R.id.id_contacts_detail_teachername);
        tv_mobile= (TextView) findViewById(R.id.id_contacts_detail_mobile);
        tv_sex= (TextView) findViewById(R.id.id_contacts_detail_sex);
        tv_pmsg= (TextView) findViewById(R.id.id_contacts_detail_personal_msg);
        rl_mobile=(RelativeLayout)findViewById(R.id.id_contacts_detail_rl_mobile);

        icon.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_chat.setOnClickListener(this);
        rl_mobile.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Gives the same result as the title-bar back button, so both exits hand the possibly
        // refreshed entity to the caller.
        Intent intent = new Intent();
        intent.putExtra("TeacherEntity",teacher);
        setResult(98, intent);
        finish();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_teacherdetail;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_contacts_detail_icon:
                Intent zoomIntent=new Intent(this,ZoomImageActivity.class);
                zoomIntent.setAction("HEAD");
                zoomIntent.putExtra("targetType",1);
                zoomIntent.putExtra("targetID",targetID);
                startActivity(zoomIntent);
                // The zoom screen uses a custom enter animation, while this screen fades out with
                // the platform animation.
                overridePendingTransition(R.anim.head_in,android.R.anim.fade_out);
                break;
            case R.id.id_action_bar_left_imgbutton:
                Intent intent = new Intent();
                intent.putExtra("TeacherEntity",teacher);
                setResult(98, intent);
                finish();
                break;
            case R.id.id_contacts_detail_btn_chat:
                Intent chat=new Intent(this,ChatActivity.class);
                // The chat title comes from the displayed name, which reflects any refresh. This
                // screen then finishes, so backing out of the chat does not return here.
                chat.putExtra("TargetID",targetID);
                chat.putExtra("TargetType",userType);
                chat.putExtra("Title",tv_teachername.getText().toString().trim());
                startActivity(chat);
                finish();
                break;
            case R.id.id_contacts_detail_rl_mobile:
                // The dial prompt opens only when a mobile number is shown.
                if(!TextUtils.isEmpty(tv_mobile.getText())){
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton("拨打",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // ACTION_DIAL only opens the dialer with the number filled in; no call
                            // is placed until the user confirms there.
                            Intent tel = new Intent("android.intent.action.DIAL",Uri.parse("tel:"+tv_mobile.getText().toString().trim()));
                            tel.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(tel);
                        }
                    });
                    builder.setTitle("拨打电话" +tv_mobile.getText().toString().trim());
                    builder.show();
                }

                break;
        }
    }
}
