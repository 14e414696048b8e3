/*
 * Runs the four-tab home screen, where each bottom tab maps to an index from 0 to 3 and setTab
 * swaps the fragments shown in one container. On creation it registers on the UI event bus,
 * requests runtime permissions, starts CoreService and TaskService, and connects to the server
 * when launched with the welcome action. onStart restarts CoreService and reconnects the socket
 * when a session key exists. Server events from the bus either send the user back to login or are
 * routed to the messages and contacts listeners and to the unread badge. The selected tab index
 * lives in position and survives recreation through the saved state bundle.
 */
package com.branolor.woxiao.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.ToastUtils;
import com.hjq.toast.style.ToastWhiteStyle;
import com.branolor.woxiao.BaseActionBarActivity;
import com.branolor.woxiao.CoreService;
import com.branolor.woxiao.MyApp;
import com.branolor.woxiao.R;
import com.branolor.woxiao.TaskService;
import com.branolor.woxiao.db.WoXiaoDbHelper;
import com.branolor.woxiao.event.ContactsFragmentListener;
import com.branolor.woxiao.event.MessagesFragmentListener;
import com.branolor.woxiao.event.MyFragmentTouchListener;
import com.branolor.woxiao.event.MyServerEvent;
import com.branolor.woxiao.event.NetworkEvent;
import com.branolor.woxiao.event.ServerEvent;
import com.branolor.woxiao.module.MyServerHandler;
import com.branolor.woxiao.util.LogUtil;
import com.branolor.woxiao.util.ServiceStatesManager;
import com.branolor.woxiao.util.UpdateManager;
import com.branolor.woxiao.view.Notifier;

import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MainActivity extends BaseActionBarActivity implements
        View.OnClickListener , MyFragmentTouchListener {
    /**
     * Set by the contacts fragment through its setter, and checked for null before SERVER_CONTACTS
     * events call onRefresh on it.
     */
    public ContactsFragmentListener contactsFragmentListener;
    /**
     * Called on every message-type server event in onEventMainThread to reload the message list.
     */
    public MessagesFragmentListener messagesFragmentListener;
    public void setMessagesFragmentListener(MessagesFragmentListener messagesFragmentListener) {
        this.messagesFragmentListener = messagesFragmentListener;
    }
    public void setContactsFragmentListener(ContactsFragmentListener contactsFragmentListener) {
        this.contactsFragmentListener = contactsFragmentListener;
    }

    /**
     * Supplies the UI event bus, the stored preferences (user id, session key) and the
     * current-chat target fields reset in onResume.
     */
    public MyApp myApp;
    /**
     * Index of the visible tab: 0 messages, 1 contacts, 2 found, 3 settings; setTab keeps it
     * updated and it is saved under "position".
     */
    private int position = 0;

    private LinearLayout mTabMessages;
    private LinearLayout mTabFound;
    private LinearLayout mTabContacts;
    private LinearLayout mTabSettings;

    private ImageButton mImgMessages;
    private ImageButton mImgFound;
    private ImageButton mImgContacts;
    private ImageButton mImgSettings;

    private TextView mTvMessages;
    private TextView mTvFound;
    private TextView mTvContacts;
    private TextView mTvSettings;

    /**
     * Unread-count bubble on the messages tab, visible only while the count is above zero.
     */
    private TextView mTvMessages_Notify;
    //module
    //listtalk messages
    MessagesFragment messagesFragment;
    //mine setting
    SettingsFragment settingsFragment;
    //find teach send message
    FoundFragment foundFragment;
    //all teacher contacts
    ContactsFragment contactsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = MyApp.getInstance();
        // Registration lets onEventMainThread receive server and network events; onDestroy undoes
        // it.
        myApp.getUiEventBus().register(this);
        // Initialised before the permission request because its callbacks show toasts.
        ToastUtils.init(getApplication(), new ToastWhiteStyle(getApplicationContext()));
        // Asks for the storage group plus camera, phone, SMS and microphone permissions; the
        // outcome arrives in the OnPermission callbacks below.
        XXPermissions.with(this)
                .constantRequest()
                .permission(Permission.Group.STORAGE, new String[]{Manifest.permission.CAMERA,Manifest.permission.CALL_PHONE , Manifest.permission.READ_SMS ,Manifest.permission.RECORD_AUDIO})
                .request(new OnPermission() {

                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        // isAll is false when only some permissions were granted, so the user is
                        // warned that parts of the app may not work.
                        if (!isAll) {
                            ToastUtils.show("你未允许学优的手机权限申请，会导致部分功能不能正常使用！");

                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean never) {
                        // When the denial is permanent the app can no longer ask, so the system
                        // permission settings page is opened instead.
                        if (never) {
                            ToastUtils.show("被永久拒绝授权，请手动授予权限");
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.startPermissionActivity(MainActivity.this);
                        } else {
                            ToastUtils.show("获取权限失败");

                        }
                    }
                });

        startService(new Intent(this, CoreService.class));

        initView();
        // On a fresh start position is still 0, so the messages tab is shown first.
        selectTab(position);

        Intent intent=getIntent();
        // The launch action decides whether to connect: from login nothing more happens here, from
        // the welcome screen a connection is opened unless the handler reports onUse.
        if("LOGIN_ACTIVITY".equals(intent.getAction().toString())){
        } else if("WELCOME_ACTIVITY".equals(intent.getAction().toString())){
            if(!MyServerHandler.getInstance(this).onUse) {
                // Holding MyServerHandler.threadLock makes this connect take turns with any other
                // code that locks the same object, such as onStart.
                synchronized (MyServerHandler.threadLock) {
                    MyServerHandler.getInstance(this).connectToServer();
                }
            }
        }

        Intent startService = new Intent(this, TaskService.class);
        // TaskService receives the logged-in user's id in the "userId" extra.
        startService.putExtra("userId", MyApp.getInstance().getMySharedPreference().getUserID());
        startService(startService);

        UpdateManager updateManager = new UpdateManager(this);
        updateManager.checkUpdateInfo();
        // The update callback has an empty body, so the result of checkUpdateInfo is not acted on
        // here.
        updateManager.setUpEventHandler(new UpdateManager.UpdateEventHandler() {
            @Override
            public void onUpdateHandler(int isUpdate) {

            }
        });
    }

    /**
     * Counts unread chat entries for the current user in the database, writes the count into the
     * bubble, and mirrors it on the launcher icon; for example 3 unread shows "3" and icon badge
     * 3, while 0 hides the bubble and sets the icon count to 0.
     */
    private void refresh_ChatNotily() {
        int ViewNum = WoXiaoDbHelper.getInstance(this)
                .getChat_ListNotifyNum(myApp.getMySharedPreference().getUserID());
        // Concatenating with "" turns the int into text; passing the int directly would make
        // TextView treat it as a string resource id.
        mTvMessages_Notify.setText("" + ViewNum);
        if (ViewNum > 0) {
            mTvMessages_Notify.setVisibility(View.VISIBLE);
        } else {
            mTvMessages_Notify.setVisibility(View.GONE);
        }

        ShortcutBadger.applyCount(this, ViewNum);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts CoreService whenever ServiceStatesManager reports it is not running.
        if (!ServiceStatesManager.isServiceRunning(this)) {
            ServiceStatesManager.startService(this, CoreService.class);
        }
        // Reconnects only when a non-empty session key is stored and the socket client is not
        // online.
        if(!"".equals(myApp.getMySharedPreference().getSessionKey().trim()) &&
                !MyServerHandler.getInstance(this).socketClient.isOnLine){
            LogUtil.e("MainActivity","connect socket");
            synchronized (MyServerHandler.threadLock) {
                MyServerHandler.getInstance(this).connectToServer();
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Setting target id and type to 0 records that no chat screen is open while the home
        // screen is in front.
        myApp.setCurrent_Chat_TargetID(0);
        myApp.setCurrent_Chat_TargetType(0);
        Notifier.clear();
        // The badge is recounted on every resume so that reads done on other screens are
        // reflected.
        refresh_ChatNotily();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Shows the tab stored by onSaveInstanceState before the default restore runs.
        position = savedInstanceState.getInt("position");
        selectTab(position);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("position", position);
    }

    protected void onDestroy() {
        super.onDestroy();
        myApp.getUiEventBus().unregister(this);
    }

    /**
     * Only the four tab containers take clicks; their image and text views are only restyled by
     * setTab and resetTabs.
     */
    private void initView() {
        mTabMessages = (LinearLayout) findViewById(R.id.id_tab_messages);
        mTabMessages.setOnClickListener(this);

        mTabSettings = (LinearLayout) findViewById(R.id.id_tab_settings);
        mTabSettings.setOnClickListener(this);

        mTabFound = (LinearLayout) findViewById(R.id.id_tab_found);
        mTabFound.setOnClickListener(this);

        mTabContacts = (LinearLayout) findViewById(R.id.id_tab_contacts);
        mTabContacts.setOnClickListener(this);

        mImgMessages = (ImageButton) findViewById(R.id.id_tab_messages_img);

        mImgSettings = (ImageButton) findViewById(R.id.id_tab_settings_img);

        mImgFound = (ImageButton) findViewById(R.id.id_tab_found_img);

        mImgContacts = (ImageButton) findViewById(R.id.id_tab_contacts_img);

        mTvMessages = (TextView) findViewById(R.id.id_tab_messages_tv);

        mTvSettings = (TextView) findViewById(R.id.id_tab_settings_tv);

        mTvFound = (TextView) findViewById(R.id.id_tab_found_tv);

        mTvContacts = (TextView) findViewById(R.id.id_tab_contacts_tv);

        mTvMessages_Notify = (TextView) findViewById(R.id.id_tab_messages_notify);
    }

    /**
     * 按钮点击
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Maps each tab container to its index; indices follow position, not the order of the
        // cases.
        switch (v.getId()) {

            case R.id.id_tab_contacts:
                selectTab(1);
                break;

            case R.id.id_tab_found:

                selectTab(2);
                break;
            case R.id.id_tab_messages:

                selectTab(0);
                break;
            case R.id.id_tab_settings:
                selectTab(3);
                break;

        }
    }
    /*
     * 点击相应的tab
     * 在对应的图标加上颜色
     * 再加上该tab对应的fragment
     */

    private void selectTab(int i) {
        setTab(i);
    }

    /**
     * 隐藏fragment
     *
     * @param fragmentTransaction
     */
    private void hideFragment(FragmentTransaction fragmentTransaction) {
        // Fragments still null were never added, so only already-created ones are hidden.
        if (messagesFragment != null)
            fragmentTransaction.hide(messagesFragment);
        if (contactsFragment != null)
            fragmentTransaction.hide(contactsFragment);
        if (foundFragment != null)
            fragmentTransaction.hide(foundFragment);
        if (settingsFragment != null)
            fragmentTransaction.hide(settingsFragment);

    }

    /**
     * Builds one transaction per call: hide every created fragment, reset all tab styles, then add
     * the chosen fragment on its first visit or show the existing instance, and highlight its tab.
     * Reusing instances keeps fragment state between switches. An index outside 0 to 3 reaches
     * default, which leaves everything hidden and unhighlighted with position unchanged.
     */
    private void setTab(int i) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        hideFragment(fragmentTransaction);
        resetTabs();
        int color = getResources().getColor(R.color.color_bottom_text_press);
        switch (i) {


            case 0:
                if (messagesFragment == null) {
                    messagesFragment = new MessagesFragment();
                    fragmentTransaction.add(R.id.id_main_framelayout, messagesFragment);
                } else {
                    fragmentTransaction.show(messagesFragment);
                }

                mImgMessages.setImageResource(R.mipmap.icon_message_press);
                mTvMessages.setTextColor(color);
                position = 0;
                break;
            case 1:
                if (contactsFragment == null) {
                    contactsFragment = new ContactsFragment();
                    // Only the contacts fragment reports touches back, so touches there reach
                    // onFragmentTouchEvent and can close the keyboard.
                    contactsFragment.setMyFragmentTouchListener(this);
                    fragmentTransaction.add(R.id.id_main_framelayout, contactsFragment);
                } else {
                    fragmentTransaction.show(contactsFragment);
                }

                mImgContacts.setImageResource(R.mipmap.icon_contact_press);
                mTvContacts.setTextColor(color);
                position = 1;
                break;
            case 2:
                if (foundFragment == null) {
                    foundFragment = new FoundFragment();
                    fragmentTransaction.add(R.id.id_main_framelayout, foundFragment);
                } else {
                    fragmentTransaction.show(foundFragment);
                }
                position = 2;
                mImgFound.setImageResource(R.mipmap.icon_favorite_press);
                mTvFound.setTextColor(color);
                break;
            case 3:
                if (settingsFragment == null) {
                    settingsFragment = new SettingsFragment();
                    fragmentTransaction.add(R.id.id_main_framelayout, settingsFragment);
                } else {
                    fragmentTransaction.show(settingsFragment);
                }
                mImgSettings.setImageResource(R.mipmap.icon_set_press);
                mTvSettings.setTextColor(color);
                position = 3;
                break;
            default:
                break;
        }
        // The hides and the add or show are applied together in this single commit.
        fragmentTransaction.commit();
    }

    /**
     * Sets all four tabs to the normal icon and text colour so that setTab can then highlight just
     * one.
     */
    private void resetTabs() {

        int color = getResources().getColor(R.color.color_bottom_text_normal);

        mImgMessages.setImageResource(R.mipmap.icon_message_normal);

        mImgFound.setImageResource(R.mipmap.icon_favorite_normal);

        mImgSettings.setImageResource(R.mipmap.icon_set_normal);

        mImgContacts.setImageResource(R.mipmap.icon_contact_normal);

        mTvMessages.setTextColor(color);
        mTvFound.setTextColor(color);
        mTvSettings.setTextColor(color);
        mTvContacts.setTextColor(color);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_main2;
    }

    /**
     * Receives events posted on the UI event bus; ServerEvent codes are dispatched by getWhat, and
     * NetworkEvent codes are passed on as network status.
     */
    public void onEventMainThread(MyServerEvent myServerEvent) {
        if(myServerEvent instanceof  ServerEvent) {
            ServerEvent event=(ServerEvent) myServerEvent;
            LogUtil.d("MainAcitivity", "onEventMainThread:" + event.getWhat());
            switch (event.getWhat()) {
                case ServerEvent.SERVER_EXIT:
                    Intent intent = new Intent(this, LoginActivity.class);
                    // NEW_TASK together with CLEAR_TASK removes the existing back stack, leaving
                    // the login screen as the only activity, and this screen also finishes.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    this.finish();
                    break;
                // All message kinds fall through to the same handling: reload the message list and
                // recount the badge.
                case ServerEvent.SERVER_HOMEWORK:
                case ServerEvent.SERVER_NOTICE:
                case ServerEvent.SERVER_CHAT:
                case ServerEvent.SERVER_SUBSCRIPTION:
                case ServerEvent.SERVER_CUSTOM_NOTICE:
                    //更新
                    messagesFragmentListener.onRefresh();
                    refresh_ChatNotily();
                    break;
                case ServerEvent.SERVER_CONTACTS:
                if(contactsFragmentListener!=null) {
                    contactsFragmentListener.onRefresh();
                }
                    break;

            }
        }else if(myServerEvent instanceof NetworkEvent){
            // The network status code is handed straight to the messages fragment.
            messagesFragment.onNetWorkStatus(myServerEvent.getWhat());
        }

    }

    @Override
    public boolean onFragmentTouchEvent(MotionEvent event) {

        // The keyboard is closed only when some view holds focus, since CloseInput takes the
        // window token from the focused view; the event then goes to the activity's own touch
        // handling.
        View view = getCurrentFocus();
        if (view != null) {
            CloseInput();
        }
        return super.onTouchEvent(event);
    }

    public void CloseInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
