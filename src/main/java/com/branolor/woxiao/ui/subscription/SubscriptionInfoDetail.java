/*
 * Shows the stored details of one subscription, identified by the "SubscriptionID" intent extra,
 * and links to that subscription's message list. onCreate binds the views first and then fills
 * them, so initData can rely on every view field being set. The loaded entity is kept only by the
 * button's click listener, which hands its ID to SubscriptionsMessagesActivity.
 */
package com.branolor.woxiao.ui.subscription;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.branolor.woxiao.BaseActivity;
import com.branolor.woxiao.MyApp;
import com.branolor.woxiao.R;
import com.branolor.woxiao.db.WoXiaoDbHelper;
import com.branolor.woxiao.entity.subscription.SubScriptionEntity;
import com.branolor.woxiao.util.ToolUtils;
import com.branolor.woxiao.view.RoundImageView;

public class SubscriptionInfoDetail extends BaseActivity {
    private TextView title;
    private ImageButton btn_back;
    private TextView tv_name;
    private TextView tv_memo;
    private TextView tv_owner;
    private RoundImageView icon;
    private Button btn_message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initData, which writes text and the image into the views found here.
        initView();
        initData();
    }

    private void initData() {
        String SubscriptionID= getIntent().getStringExtra("SubscriptionID");
        // A missing or empty ID closes the screen at once, as does an ID with no stored record
        // below, so nothing after these checks sees a null entity.
        if(TextUtils.isEmpty(SubscriptionID)){
            finish();
            return;
        }
        final SubScriptionEntity entity=WoXiaoDbHelper.getInstance(this).getSubscription(
                MyApp.getInstance().getMySharedPreference().getUserID(), 0, SubscriptionID);
        if(entity==null){
            finish();
            return;
        }
        title.setText(entity.getName().trim());
        tv_name.setText(entity.getName().trim());
        // Memo and owner may be null; either one then shows as empty text.
        tv_memo.setText(entity.getMemo()!=null?entity.getMemo().trim():"");

        tv_owner.setText(entity.getOwner()!=null?entity.getOwner().trim():"");

        // The requested image size is 60 dp converted to pixels for this screen, and the image key
        // is the trimmed subscription ID.
        String iconurl= "https://mp.images.example/getImage?t=0&s="+ ToolUtils.dip2px(this,60)+"&img="+entity.getSubscriptionID().trim();
        // Picasso shows the app logo while the image loads and again if the download fails.
        Picasso.with(this).load(iconurl).placeholder(R.mipmap.applogo).error(R.mipmap.applogo).into(icon);

        btn_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(SubscriptionInfoDetail.this,SubscriptionsMessagesActivity.class);
                // Passes the ID untrimmed, as stored, under the same extra name this screen reads.
                intent.putExtra("SubscriptionID",entity.getSubscriptionID());
                startActivity(intent);
            }
        });
    }



    private void initView() {
        View include=findViewById(R.id.id_subscription_info_include);
        // The title and back button sit inside the included action bar layout, so they are looked
        // up on that view rather than on the activity.
        title=(TextView) include.findViewById(R.id.id_action_bar_title);
        btn_back=(ImageButton) include.findViewById(R.id.id_action_bar_left_imgbutton);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_name=(TextView)findViewById(R.id.id_subscription_info_txt_name);
        tv_memo=(TextView)findViewById(R.id.id_subscription_info_txt_memo);
        tv_owner=(TextView)findViewById(R.id.id_subscription_info_txt_owner);
        icon=(RoundImageView) findViewById(R.id.id_subscription_info_icon);
        btn_message=(Button)findViewById(R.id.id_subscription_info_btn_message);
    }


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_subscription_info_detail;
    }
}
