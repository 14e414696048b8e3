/*
 * Shows one subscription's article packages as a list, with up to three bottom menu buttons that
 * can each open a pop-up of up to five sub-items. On creation it reads the subscription id from
 * the intent, loads the subscription and its cached packages from the local database, and marks
 * them as seen. If the stored subscription info is three or more hours old, it also asks the
 * server for a fresh copy. Network replies reach mHandler keyed by request code: 0 prepends older
 * history after a pull-to-refresh, 1 stores the refreshed subscription and rebuilds the menu, and
 * 2 appends a single fetched article and saves it. The three childLayoutNShown flags mirror pop-up
 * visibility, and every button click closes the other pop-ups so that at most one is open.
 */
package com.branolor.woxiao.ui.subscription;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.branolor.woxiao.BaseActivity;
import com.branolor.woxiao.MyApp;
import com.branolor.woxiao.R;
import com.branolor.woxiao.adapter.SubscriptionsMessageAdapter;
import com.branolor.woxiao.db.WoXiaoDbHelper;
import com.branolor.woxiao.entity.subscription.ArticlePackageEntity;
import com.branolor.woxiao.entity.subscription.FunctionMenuEntity;
import com.branolor.woxiao.entity.subscription.SubScriptionEntity;
import com.branolor.woxiao.entity.subscription.SubscriptionPackageEntity;
import com.branolor.woxiao.module.MyHttpHandler;
import com.branolor.woxiao.ui.WebAppActivity;
import com.branolor.woxiao.util.DateUtils;
import com.branolor.woxiao.util.DialogUitls;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

public class SubscriptionsMessagesActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Caps the list position chosen after prepending history: the position is min(returned count,
     * 10) - 1.
     */
    private final int HISTORY_LIMIT = 10;

    private View view;
    private ImageView img;

    private View view2;
    private ImageView img2;

    private View view3;
    private ImageView img3;

    private boolean open = true;

    /**
     * Each flag must change together with its childLayout's visibility, because the button toggles
     * and the list's touch listener decide what to do from the flags alone.
     */
    private boolean childLayoutShown = false;
    private boolean childLayout2Shown = false;
    private boolean childLayout3Shown = false;
    private boolean bind = false;

    /**
     * Rows of the most recently built pop-up; every pop-up inflates the same layout, so these are
     * overwritten by each subMenu call. Clicks rely on each row's tag, not on these fields.
     */
    private RelativeLayout l1, l2, l3, l4, l5;

    private RelativeLayout btn1;
    private RelativeLayout btn2;
    private RelativeLayout btn3;

    private TextView text1;
    private TextView text2;
    private TextView text3;

    /**
     * These stay null until initSubMenu inflates a pop-up for a menu that has sub-items. While
     * null, the matching button runs its own action through menuClick instead of toggling.
     */
    private LinearLayout childLayout;
    private LinearLayout childLayout2;
    private LinearLayout childLayout3;

    /**
     * Containers that receive the inflated child menu; initSubMenu empties them before each
     * rebuild so repeated menu builds do not stack copies.
     */
    private LinearLayout popLayout1;
    private LinearLayout popLayout2;
    private LinearLayout popLayout3;

    private LinearLayout bottomLayout;
    private LinearLayout bottomMenuLayout1;
    private LinearLayout bottomMenuLayout2;

    private LayoutInflater inflater;
    private SubscriptionsMessageAdapter adapter;

    private ListView lv;
    private SwipeRefreshLayout refreshLayout;

    private TextView title;
    private ImageButton btn_back;
    private ImageButton btn_info;

    MyHttpHandler httpHandler;
    Gson gson;

    /**
     * Loaded in initData and replaced by the server copy in mHandler case 1; onRefresh and the
     * article-save path read its id.
     */
    SubScriptionEntity subScription;
    /**
     * The same list instance is given to the adapter, so mutating it and calling
     * notifyDataSetChanged is enough to update the ListView.
     */
    private List<ArticlePackageEntity> listData;

    /**
     * Created during field initialisation on the UI thread without a looper argument, so it runs
     * on the main looper. It carries the subscription from getMenu's worker thread to initMenu,
     * which touches views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == GETMENU) {
                // This local shadows the field and holds the value captured when getMenu built the
                // message.
                SubScriptionEntity subScription = (SubScriptionEntity) msg.obj;
                initMenu(subScription);
            }
        }
    };

    private static final int GETMENU = 0;

    /**
     * Requests history older than the first (oldest) shown package, using its key id as the
     * cursor. The reply arrives as code 0. This relies on listData having a first element;
     * initData disables swiping when the list is empty.
     */
    @Override
    public void onRefresh() {
        String URI = "https://mp.campus.example/GetJSON" + "?t=" + 4 +
                "&sid=" + subScription.getSubscriptionID() + "&ckid=" + listData.get(0).getKeyID();
        System.out.println(URI);
        // The spinner is cleared in mHandler case 0, whichever branch the reply takes.
        refreshLayout.setRefreshing(true);
        httpHandler.getHttpJson(URI, mHandler, 0);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_subscriptions_messages;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        httpHandler = new MyHttpHandler(MyApp.getInstance());
        gson = new Gson();
        init();
    }

    /**
     * Views must be bound before initData writes to them. getMenu comes last because it reads
     * subScription. If initData finished early, subScription can still be null here, and initMenu
     * then hides the bottom bar.
     */
    private void init() {
        initView();
        initData();
        getMenu();
    }

    /**
     * Integer division truncates to whole hours. A gap of 10,800,000 ms gives 3 and triggers a
     * fetch (reply code 1), while 2 h 59 min gives 2 and does nothing.
     */
    private void checkLastUpdateData(long lastUpdateTime) {
        Date date = new Date();
        long interval = date.getTime() - lastUpdateTime;
        int hours = (int) (interval / 1000 / 60 / 60);
        if (hours >= 3) {
            String URI = "https://mp.campus.example/GetJSON" + "?t=" + 2
                    + "&sid=" + subScription.getSubscriptionID();
            httpHandler.getHttpJson(URI, mHandler, 1);
        }
    }

    /**
     * finish() does not stop this method, so each early exit also needs its return.
     */
    private void initData() {
        String subscriptionID = getIntent().getStringExtra("SubscriptionID");
        if (TextUtils.isEmpty(subscriptionID)) {
            finish();
            return;
        }

        // Target user 0 is used in every database call in this class, and in the record saved by
        // mHandler case 1.
        subScription = WoXiaoDbHelper.getInstance(SubscriptionsMessagesActivity.this)
                .getSubscription(MyApp.getInstance().getMySharedPreference().getUserID(),
                        0, subscriptionID);
        if (subScription == null) {
            finish();
            return;
        }
        // The staleness check must follow the null check, since it reads the loaded entity.
        checkLastUpdateData(subScription.getLastUpdateInfo());
        title.setText(subScription.getName());
        btn_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SubscriptionsMessagesActivity.this, SubscriptionInfoDetail.class);
                intent.putExtra("SubscriptionID", subScription.getSubscriptionID());
                startActivity(intent);
            }
        });
        listData = WoXiaoDbHelper.getInstance(SubscriptionsMessagesActivity.this)
                .getSubscriptionNewPackage(MyApp.getInstance().getMySharedPreference().getUserID(),
                        0,
                        subscriptionID).getPackages();
        // With no packages there is no cursor for onRefresh, so pull-to-refresh is turned off.
        if (listData.size() <= 0) {
            refreshLayout.setEnabled(false);
        }
        adapter = new SubscriptionsMessageAdapter(this, listData);
        lv.setAdapter(adapter);
        // Selecting position count scrolls to the end, where the newest packages sit.
        lv.setSelection(adapter.getCount());

        // Writes 0 to the stored package record after the packages have been loaded and shown.
        WoXiaoDbHelper.getInstance(SubscriptionsMessagesActivity.this)
                .updateSubscriptionNewPackage_news(
                        MyApp.getInstance().getMySharedPreference().getUserID(),
                        0,
                        subscriptionID, 0);
    }

    /**
     * The worker thread only posts a message, and initMenu then runs on the main thread. This is
     * called again from mHandler case 1 so the menu reflects the refreshed subscription.
     */
    private void getMenu() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                Message msg = handler.obtainMessage();
                msg.obj = subScription;
                msg.what = GETMENU;
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Binds views and listeners. Any touch on the list closes an open pop-up, and returning false
     * lets the list still scroll and handle its own clicks.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void initView() {
        inflater = getLayoutInflater();
        popLayout1 = (LinearLayout) findViewById(R.id.pop_layout1);
        popLayout2 = (LinearLayout) findViewById(R.id.pop_layout2);
        popLayout3 = (LinearLayout) findViewById(R.id.pop_layout3);

        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        bottomMenuLayout1 = (LinearLayout) findViewById(R.id.bottom_menu_layout1);

        btn1 = (RelativeLayout) findViewById(R.id.btn1);
        btn2 = (RelativeLayout) findViewById(R.id.btn2);
        btn3 = (RelativeLayout) findViewById(R.id.btn3);

        lv = (ListView) findViewById(R.id.message_lv);

        lv.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (childLayoutShown || childLayout2Shown || childLayout3Shown) {
                    closeAllMenu();
                }
                return false;
            }
        });

        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);

        text1 = (TextView) findViewById(R.id.maintext1);
        text2 = (TextView) findViewById(R.id.maintext2);
        text3 = (TextView) findViewById(R.id.maintext3);

        View include = findViewById(R.id.id_subscription_message_include);
        title = (TextView) include.findViewById(R.id.id_action_bar_title);
        btn_back = (ImageButton) include.findViewById(R.id.id_action_bar_left_imgbutton);
        btn_info = (ImageButton) include.findViewById(R.id.id_action_bar_right_imgbutton);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubscriptionsMessagesActivity.this.finish();
            }
        });

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.id_id_subscription_message_refresh);
        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * Tags are set by initMenu for the three buttons and by subMenu for the rows. Rows in
     * different pop-ups share ids l1 to l5, but each carries its own entity in its tag.
     */
    @Override
    public void onClick(View v) {
        FunctionMenuEntity entity = (FunctionMenuEntity) v.getTag();
        switch (v.getId()) {
            case R.id.btn1:
                btn1Click(entity);
                break;
            case R.id.btn2:
                btn2Click(entity);
                break;
            case R.id.btn3:
                btn3Click(entity);
                break;
            case R.id.l1:
            case R.id.l2:
            case R.id.l3:
            case R.id.l4:
            case R.id.l5:
                menuClick(entity.getType(), entity.getTargetValue());
                break;
            default:
                break;
        }
    }

    /**
     * Toggles this button's pop-up if one was built, otherwise runs the button's own action. It
     * then hides the other two pop-ups in either case; btn2Click and btn3Click follow the same
     * pattern.
     */
    public void btn1Click(FunctionMenuEntity entity) {
        if (childLayout != null) {
            if (!childLayoutShown) {
                childLayoutShown = true;
                childLayout.setVisibility(View.VISIBLE);
            } else {
                childLayoutShown = false;
                childLayout.setVisibility(View.GONE);
            }
        } else {
            menuClick(entity.getType(), entity.getTargetValue());
        }

        if (childLayout2 != null) {
            childLayout2Shown = false;
            childLayout2.setVisibility(View.GONE);
        }

        if (childLayout3 != null) {
            childLayout3Shown = false;
            childLayout3.setVisibility(View.GONE);
        }
    }

    /**
     * Same toggle-then-close-others logic as btn1Click, centred on the second pop-up.
     */
    public void btn2Click(FunctionMenuEntity entity) {
        if (childLayout2 != null) {
            if (!childLayout2Shown) {
                childLayout2Shown = true;
                childLayout2.setVisibility(View.VISIBLE);
            } else {
                childLayout2Shown = false;
                childLayout2.setVisibility(View.GONE);
            }
        } else {
            menuClick(entity.getType(), entity.getTargetValue());
        }

        if (childLayout != null) {
            childLayoutShown = false;
            childLayout.setVisibility(View.GONE);
        }
        if (childLayout3 != null) {
            childLayout3Shown = false;
            childLayout3.setVisibility(View.GONE);
        }
    }

    /**
     * Same toggle-then-close-others logic as btn1Click, centred on the third pop-up.
     */
    public void btn3Click(FunctionMenuEntity entity) {
        if (childLayout3 != null) {
            if (!childLayout3Shown) {
                childLayout3Shown = true;
                childLayout3.setVisibility(View.VISIBLE);
            } else {
                childLayout3Shown = false;
                childLayout3.setVisibility(View.GONE);
            }
        } else {
            menuClick(entity.getType(), entity.getTargetValue());
        }

        if (childLayout2 != null) {
            childLayout2Shown = false;
            childLayout2.setVisibility(View.GONE);
        }
        if (childLayout != null) {
            childLayoutShown = false;
            childLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Null checks skip pop-ups that were never built.
     */
    public void closeAllMenu() {
        if (childLayout != null) {
            childLayoutShown = false;
            childLayout.setVisibility(View.GONE);
        }
        if (childLayout2 != null) {
            childLayout2Shown = false;
            childLayout2.setVisibility(View.GONE);
        }
        if (childLayout3 != null) {
            childLayout3Shown = false;
            childLayout3.setVisibility(View.GONE);
        }
    }

    /**
     * Only the first three function menus get a button; any further entries fall to the default
     * case. For example, with two menus, btn1 and btn2 are labelled and tagged, and btn3 is not
     * touched.
     */
    private void initMenu(SubScriptionEntity subScription) {
        if (subScription == null) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            for (int i = 0; i < subScription.getFunctionMenu().size(); i++) {
                switch (i) {
                    case 0:
                        text1.setText(subScription.getFunctionMenu().get(i).getTitle());
                        btn1.setVisibility(View.VISIBLE);
                        btn1.setTag(subScription.getFunctionMenu().get(i));
                        initSubMenu(subScription, 0);
                        break;
                    case 1:
                        text2.setText(subScription.getFunctionMenu().get(i).getTitle());
                        btn2.setVisibility(View.VISIBLE);
                        btn2.setTag(subScription.getFunctionMenu().get(i));
                        initSubMenu(subScription, 1);
                        break;
                    case 2:
                        text3.setText(subScription.getFunctionMenu().get(i).getTitle());
                        btn3.setVisibility(View.VISIBLE);
                        btn3.setTag(subScription.getFunctionMenu().get(i));
                        initSubMenu(subScription, 2);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Builds a pop-up only when the menu has at least one sub-item; otherwise the button keeps
     * acting directly. With attachToRoot set to true, inflate returns the popLayout root, so the
     * lookup of child_layout searches that container. The arrow images are found through the
     * activity.
     */
    private void initSubMenu(SubScriptionEntity entity, int i) {
        if (entity.getFunctionMenu().get(i).getSubMenu().size() > 0) {
            switch (i) {
                case 0:
                    popLayout1.removeAllViews();
                    view = inflater.inflate(R.layout.subscriptions_message_child_menu, popLayout1, true);
                    childLayout = (LinearLayout) view.findViewById(R.id.child_layout);
                    childLayout.setVisibility(View.GONE);
                    subMenu(entity, view, i);
                    img = (ImageView) findViewById(R.id.img1);
                    img.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    popLayout2.removeAllViews();
                    view2 = inflater.inflate(R.layout.subscriptions_message_child_menu, popLayout2, true);
                    childLayout2 = (LinearLayout) view2.findViewById(R.id.child_layout);
                    childLayout2.setVisibility(View.GONE);
                    img2 = (ImageView) findViewById(R.id.img2);
                    img2.setVisibility(View.VISIBLE);
                    subMenu(entity, view2, i);
                    break;
                case 2:
                    popLayout3.removeAllViews();
                    view3 = inflater.inflate(R.layout.subscriptions_message_child_menu, popLayout3, true);

                    childLayout3 = (LinearLayout) view3.findViewById(R.id.child_layout);
                    childLayout3.setVisibility(View.GONE);
                    img3 = (ImageView) findViewById(R.id.img3);
                    img3.setVisibility(View.VISIBLE);

                    subMenu(entity, view3, i);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Fills up to five rows in order; sub-items beyond index 4 are ignored, and rows for missing
     * indices are left as the layout defines them. Lookups go through the given view, so the same
     * row ids in other pop-ups do not clash.
     */
    private void subMenu(SubScriptionEntity entity, View view, int i) {
        for (int j = 0; j < entity.getFunctionMenu().get(i).getSubMenu().size(); j++) {
            switch (j) {
                case 0:
                    l1 = (RelativeLayout) view.findViewById(R.id.l1);
                    TextView textview1 = (TextView) view.findViewById(R.id.test1);
                    textview1.setText(entity.getFunctionMenu().get(i).getSubMenu().get(0).getTitle());
                    l1.setTag(entity.getFunctionMenu().get(i).getSubMenu().get(0));
                    l1.setVisibility(View.VISIBLE);
                    l1.setOnClickListener(this);
                    break;
                case 1:
                    l2 = (RelativeLayout) view.findViewById(R.id.l2);
                    TextView textview2 = (TextView) view.findViewById(R.id.test2);
                    textview2.setText(entity.getFunctionMenu().get(i).getSubMenu().get(1).getTitle());
                    l2.setTag(entity.getFunctionMenu().get(i).getSubMenu().get(1));
                    l2.setVisibility(View.VISIBLE);
                    l2.setOnClickListener(this);
                    break;
                case 2:
                    l3 = (RelativeLayout) view.findViewById(R.id.l3);
                    TextView textview3 = (TextView) view.findViewById(R.id.test3);
                    textview3.setText(entity.getFunctionMenu().get(i).getSubMenu().get(2).getTitle());
                    l3.setTag(entity.getFunctionMenu().get(i).getSubMenu().get(2));
                    l3.setVisibility(View.VISIBLE);
                    l3.setOnClickListener(this);
                    break;
                case 3:
                    l4 = (RelativeLayout) view.findViewById(R.id.l4);
                    TextView textview4 = (TextView) view.findViewById(R.id.test4);
                    textview4.setText(entity.getFunctionMenu().get(i).getSubMenu().get(3).getTitle());
                    l4.setTag(entity.getFunctionMenu().get(i).getSubMenu().get(3));
                    l4.setVisibility(View.VISIBLE);
                    l4.setOnClickListener(this);
                    break;
                case 4:
                    l5 = (RelativeLayout) view.findViewById(R.id.l5);
                    TextView textview5 = (TextView) view.findViewById(R.id.test5);
                    textview5.setText(entity.getFunctionMenu().get(i).getSubMenu().get(4).getTitle());
                    l5.setTag(entity.getFunctionMenu().get(i).getSubMenu().get(4));
                    l5.setVisibility(View.VISIBLE);
                    l5.setOnClickListener(this);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 菜单点击：类型1获取单篇文章，类型2打开网页
     *
     * @param type
     * @param targetValue
     */
    private void menuClick(int type, String targetValue) {
        if (type == 1) {
            String URI = "https://mp.campus.example/GetJSON" + "?t=" + 6 + "&pid=" +
                    targetValue.trim();
            httpHandler.getHttpJson(URI, mHandler, 2);
            DialogUitls.showToast(SubscriptionsMessagesActivity.this, "正在获取中...");
        } else if (type == 2) {
            IntentWebView(targetValue);
        }
        closeAllMenu();
    }

    /**
     * WebAppActivity receives the address under OPEN_URL and a fixed title under TITLE.
     */
    private void IntentWebView(String url) {
        Intent intent = new Intent(this, WebAppActivity.class);
        intent.putExtra("OPEN_URL", url);
        intent.putExtra("TITLE", "知行");
        startActivity(intent);
    }

    /**
     * Each reply carries the response text under the bundle key "JSON". A body equal to "NULL" in
     * any letter case is treated as no data.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (!"NULL".equals((msg.getData().getString("JSON").toUpperCase()))) {
                        // A TypeToken is needed so Gson can build a generic List of entities
                        // rather than raw maps.
                        Type type = new TypeToken<List<ArticlePackageEntity>>() {
                        }.getType();
                        List<ArticlePackageEntity> tempList = gson
                                .fromJson(msg.getData().getString("JSON"), type);
                        // Saves the first visible row's pixel offset before prepending. For
                        // example, if 4 items arrive, position becomes 3, the last of the new
                        // batch, and it is placed at that offset just above the old first row.
                        // With 15 items the position is capped at 9.
                        View view = lv.getChildAt(0);
                        int top = view == null ? 0 : view.getTop();
                        listData.addAll(0, tempList);
                        adapter.notifyDataSetChanged();
                        int position = HISTORY_LIMIT > tempList.size() ? tempList.size() - 1 : HISTORY_LIMIT - 1;
                        lv.setSelectionFromTop(position, top);
                    } else {
                        // An empty reply means there is no older history, so pull-to-refresh is
                        // turned off.
                        DialogUitls.showToast(SubscriptionsMessagesActivity.this, "没有更多的内容了");
                        refreshLayout.setEnabled(false);
                    }
                    refreshLayout.setRefreshing(false);
                    break;
                case 1:
                    // Replaces the field with the server copy, stamps owner, target 0 and the
                    // current time so a reopen within three hours skips the fetch, saves it, and
                    // rebuilds the menu.
                    if (!"NULL".equals((msg.getData().getString("JSON").toUpperCase()))) {
                        subScription = gson.fromJson(msg.getData().
                                getString("JSON"), SubScriptionEntity.class);
                        subScription.setOwn_User_ID(MyApp.getInstance().getMySharedPreference().getUserID());
                        subScription.setTarget_User_ID(0);
                        subScription.setLastUpdateInfo(new Date().getTime());
                        WoXiaoDbHelper.getInstance(MyApp.getInstance()).setSubscription(subScription);
                        title.setText(subScription.getName().trim());
                        getMenu();
                    }
                    break;
                case 2:
                    // Stamps the article with the local current time, appends it at the end and
                    // scrolls to it. It also adds the article to the stored package record, read
                    // fresh from the database, so it is shown again on the next open.
                    if (!"NULL".equals((msg.getData().getString("JSON").toUpperCase()))) {
                        ArticlePackageEntity entity = gson
                                .fromJson(msg.getData().getString("JSON"), ArticlePackageEntity.class);
                        entity.setPublishTime(DateUtils.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"));
                        listData.add(entity);
                        adapter.notifyDataSetChanged();

                        lv.setSelection(lv.getCount() - 1);

                        SubscriptionPackageEntity res = WoXiaoDbHelper.getInstance(MyApp.getInstance())
                                .getSubscriptionNewPackage(MyApp.getInstance().getMySharedPreference().getUserID(), 0,
                                        subScription.getSubscriptionID());
                        res.getPackages().add(entity);
                        WoXiaoDbHelper.getInstance(MyApp.getInstance()).setSubscriptionNewPackage(res);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
