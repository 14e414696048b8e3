/*
 * Runs the subscription feature end to end under Robolectric against the test's school server.
 * Each test logs in parent 1001 and polls until the background fetch has stored both subscriptions
 * in WoXiaoDbHelper. It then drives the conversation list, the subscriptions list, the article
 * screen and the details screen through their views, checking what they draw and what the database
 * holds. Helpers from AppTestBase open the next started activity, record requested URLs and drain
 * the main looper. waitFor is used wherever work happens off the main thread, and idle() follows
 * when the result is posted back to the UI.
 */
package com.branolor.woxiao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.branolor.woxiao.AppTestBase;
import com.branolor.woxiao.R;
import com.branolor.woxiao.db.WoXiaoDbHelper;
import com.branolor.woxiao.entity.subscription.SubScriptionEntity;
import com.branolor.woxiao.ui.subscription.SubscriptionInfoDetail;
import com.branolor.woxiao.ui.subscription.SubscriptionsActivity;
import com.branolor.woxiao.ui.subscription.SubscriptionsMessagesActivity;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import schoolserver.School;

public class SubscriptionTest extends AppTestBase {
    /**
     * Subscription keys the school server answers for; the trailing comments give each one's name,
     * which the tests read back from the stored entities.
     */
    private static final String NEWS = "7d1f0c2a-5b3e-4c8d-9a61-000000000101";     // 阳光小学资讯
    private static final String PARENTS = "7d1f0c2a-5b3e-4c8d-9a61-000000000102";  // 家长课堂

    @Test
    public void fetchesAtStartAndOnCommand66() throws Exception {
        MainActivity main = logInAndFetch();
        WoXiaoDbHelper db = WoXiaoDbHelper.getInstance(app);
        // Every database lookup in these tests uses user 1001 and a second key of 0 alongside the
        // subscription key.
        assertEquals("家长课堂", db.getSubscription(1001, 0, PARENTS).getName());
        assertEquals("阳光实验小学", db.getSubscription(1001, 0, NEWS).getOwner());
        // The news subscription starts with three packages, none read, so the package list size
        // and the unread count both equal 3.
        assertEquals(3, db.getSubscriptionNewPackage(1001, 0, NEWS).getPackages().size());
        assertEquals(3, db.getSubscriptionNewPackage(1001, 0, NEWS).getNews());
        // t=5 went out with the session and the user: the school counts what was taken.
        waitFor("t=5", () -> Integer.valueOf(3).equals(school.packagesTaken(1001, NEWS)));
        // The parents subscription has a single package, so the server counts one taken.
        assertEquals(Integer.valueOf(1), school.packagesTaken(1001, PARENTS));
        // The conversation list's subscriptions row (t=3's answer came before the details).
        ListView conversations = (ListView) main.findViewById(R.id.id_message_listView);
        // row() builds each row afresh from the adapter and matches on the title view, so the 资讯号
        // row is found wherever the list places it.
        assertEquals("教师节献词", text(row(conversations, "资讯号"), R.id.id_item_messages_content));
        assertEquals("2024/09/10", text(row(conversations, "资讯号"), R.id.id_item_messages_sdate));

        // The school publishes: command 66 starts TaskService again; only the new package counts as news.
        school.publishArticle(NEWS, "运动会通知", "下周三举行。", null);
        // The row's content takes the form "subscription name:article title", so publishing 运动会通知
        // to 阳光小学资讯 yields the awaited text.
        waitFor("the new article in the conversation list", () -> "阳光小学资讯:运动会通知".equals(
                text(row(conversations, "资讯号"), R.id.id_item_messages_content)));
        // One new package raises the stored count from 3 to 4; nothing was read, so the unread
        // count also rises to 4.
        assertEquals(4, db.getSubscriptionNewPackage(1001, 0, NEWS).getPackages().size());
        assertEquals(4, db.getSubscriptionNewPackage(1001, 0, NEWS).getNews());
        waitFor("t=5 again", () -> Integer.valueOf(4).equals(school.packagesTaken(1001, NEWS)));
    }

    @Test
    public void listShowsEachSubscriptionAndOpensOne() throws Exception {
        MainActivity main = logInAndFetch();
        // Clicking the subscriptions row only starts SubscriptionsActivity; openNext builds the
        // started activity so its views can be inspected.
        row((ListView) main.findViewById(R.id.id_message_listView), "资讯号").performClick();
        SubscriptionsActivity subs = (SubscriptionsActivity) openNext();
        ListView list = (ListView) subs.findViewById(R.id.id_subscriptions_listView);
        assertEquals(2, list.getAdapter().getCount());
        View news = row(list, "阳光小学资讯");
        assertEquals("教师节献词", text(news, R.id.id_item_messages_content));
        assertEquals("2024/09/10", text(news, R.id.id_item_messages_sdate));
        // The badge shows each subscription's unread count as text: 3 for news and 1 for parents,
        // matching the stored counts.
        assertEquals("3", text(news, R.id.id_item_messages_notifly));
        View parents = row(list, "家长课堂");
        assertEquals("如何陪孩子写作业", text(parents, R.id.id_item_messages_content));
        assertEquals("2024/09/05", text(parents, R.id.id_item_messages_sdate));
        assertEquals("1", text(parents, R.id.id_item_messages_notifly));

        // A long press offers to delete a subscription and opens nothing.
        touch(list.getChildAt(0), false);
        // Lets the long press post its confirmation dialog before the dialog is read.
        idle();
        assertEquals("是否要删除此信息", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A null nextStarted means the long press started no activity.
        assertNull(nextStarted());

        parents.performClick();
        Intent next = nextStarted();
        assertEquals(SubscriptionsMessagesActivity.class.getName(), next.getComponent().getClassName());
        // The chosen subscription reaches the article screen only through the SubscriptionID
        // extra.
        assertEquals(PARENTS, next.getStringExtra("SubscriptionID"));
        SubscriptionsMessagesActivity articles = open(SubscriptionsMessagesActivity.class, next);
        assertEquals("家长课堂", text(articles.findViewById(R.id.id_subscription_message_include),
                R.id.id_action_bar_title));
        // Reading the subscription clears its news.
        assertEquals(0, WoXiaoDbHelper.getInstance(app).getSubscriptionNewPackage(1001, 0, PARENTS).getNews());
    }

    @Test
    public void aSubscriptionAnsweredWithAnErrorPageIsLeftOut() throws Exception {
        // Added at index 0, so it runs ahead of any other application interceptor. It swaps in an
        // HTML error body for the news detail request (URL ending in t=2&sid=NEWS) and passes
        // every other response through unchanged.
        http.interceptors().add(0, chain -> {
            Response response = chain.proceed(chain.request());
            return !chain.request().urlString().endsWith("t=2&sid=" + NEWS) ? response : response.newBuilder()
                    .body(ResponseBody.create(MediaType.parse("text/html"), "<html>502 Bad Gateway</html>")).build();
        });
        logIn("13800000001", "abc12345");
        final WoXiaoDbHelper db = WoXiaoDbHelper.getInstance(app);
        // The wait ends only when parents is stored, the news detail URL has been requested, and
        // no call is still running, so the fetch has finished handling the bad answer.
        waitFor("the other subscription", () -> db.getSubscription(1001, 0, PARENTS) != null
                && requested.stream().anyMatch(u -> u.endsWith("t=2&sid=" + NEWS)) && http.getDispatcher().getRunningCallCount() == 0);
        idle();
        // The news subscription, whose details came back as an error page, is never stored.
        assertNull(db.getSubscription(1001, 0, NEWS));
    }

    @Test
    public void articlesRefreshMenusAndDetails() throws Exception {
        for (int i = 1; i <= 8; i++) {
            school.publishArticle(NEWS, "校园快讯" + i, "", null); // 11 packages: t=3 gives the newest 10
        }
        MainActivity main = logInAndFetch();
        SubScriptionEntity stored = WoXiaoDbHelper.getInstance(app).getSubscription(1001, 0, NEWS);
        stored.setLastUpdateInfo(0); // stored long ago: the screen fetches it again (t=2) and rebuilds the menu
        WoXiaoDbHelper.getInstance(app).setSubscription(stored);
        row((ListView) main.findViewById(R.id.id_message_listView), "资讯号").performClick();
        SubscriptionsActivity subs = (SubscriptionsActivity) openNext();
        row((ListView) subs.findViewById(R.id.id_subscriptions_listView), "阳光小学资讯").performClick();
        final SubscriptionsMessagesActivity screen = (SubscriptionsMessagesActivity) openNext();
        final ListView cards = (ListView) screen.findViewById(R.id.message_lv);
        // Eleven packages exist and t=3 returns the newest 10, shown oldest first: the seeded
        // 开学典礼顺利举行 at 0 and 校园快讯8 at 9.
        assertEquals(10, cards.getAdapter().getCount());
        assertEquals("开学典礼顺利举行", cardTitle(cards, 0));
        assertEquals("校园快讯8", cardTitle(cards, 9));

        // Pull to refresh: the older package comes first; then there is no more.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) screen.findViewById(R.id.id_id_subscription_message_refresh);
        // Calls the refresh listener directly rather than performing a swipe gesture.
        screen.onRefresh();
        waitFor("the older package", () -> cards.getAdapter().getCount() == 11);
        // The single older package is inserted at the top, taking the count from 10 to 11.
        assertEquals("学校简介", cardTitle(cards, 0));
        screen.onRefresh();
        waitFor("no more", () -> "没有更多的内容了".equals(ShadowToast.getTextOfLatestToast()));
        // Once the screen reports there is no more content, it disables pull to refresh.
        assertEquals(false, refresh.isEnabled());

        // The bottom menus from the FunctionMenu.
        waitFor("the menu", () -> screen.findViewById(R.id.btn1).getVisibility() == View.VISIBLE);
        final ViewGroup pop2 = (ViewGroup) screen.findViewById(R.id.pop_layout2);
        // A lastUpdateInfo above zero again shows that the t=2 refetch, triggered by the reset at
        // the start of this test, has been stored.
        waitFor("the menu again", () -> WoXiaoDbHelper.getInstance(app).getSubscription(1001, 0, NEWS).getLastUpdateInfo() > 0);
        Thread.sleep(100); // getMenu's thread posts the rebuild
        idle();
        // After the rebuild, the second menu slot holds exactly one child layout.
        assertEquals(1, pop2.getChildCount());
        assertEquals("学校简介", ((TextView) screen.findViewById(R.id.maintext1)).getText().toString());
        assertEquals("更多", ((TextView) screen.findViewById(R.id.maintext2)).getText().toString());
        screen.findViewById(R.id.btn1).performClick(); // type 1: t=6
        assertEquals("正在获取中...", ShadowToast.getTextOfLatestToast());
        // The menu's package is appended at the bottom, so the count rises from 11 to 12 and it
        // sits at index 11.
        waitFor("the menu's package", () -> cards.getAdapter().getCount() == 12);
        assertEquals("学校简介", cardTitle(cards, 11));
        assertEquals(11, WoXiaoDbHelper.getInstance(app).getSubscriptionNewPackage(1001, 0, NEWS).getPackages().size());
        screen.findViewById(R.id.btn2).performClick(); // its sub menu opens
        // The sub menu lives inside pop_layout2; it is shown by the btn2 click and hidden again
        // once an entry is chosen.
        View sub = screen.findViewById(R.id.pop_layout2);
        assertEquals(View.VISIBLE, sub.findViewById(R.id.child_layout).getVisibility());
        assertEquals("校历", text(sub, R.id.test1));
        assertEquals("开学通知", text(sub, R.id.test2));
        sub.findViewById(R.id.l1).performClick(); // type 2: the page
        assertWebPage("https://school-portal.example/calendar");
        assertEquals(View.GONE, sub.findViewById(R.id.child_layout).getVisibility());

        // An article: the first and the second of a two-article package.
        View card = card(cards, 1);
        // The cover image opens the package's first article and the list row below it opens the
        // second; each page address carries the package key and then the article key.
        card.findViewById(R.id.id_cardview_img).performClick();
        assertWebPage("https://mp.subscriptions.example/article/pkg-101-2/art-101-2");
        card.findViewById(R.id.id_subcription_item4_listitem_rl).performClick();
        assertWebPage("https://mp.subscriptions.example/article/pkg-101-2/art-101-3");

        // The title bar: the subscription's details.
        screen.findViewById(R.id.id_subscription_message_include).findViewById(R.id.id_action_bar_right_imgbutton)
                .performClick();
        // The title bar's right button opens SubscriptionInfoDetail, which shows the stored name,
        // memo and owner.
        SubscriptionInfoDetail detail = (SubscriptionInfoDetail) openNext();
        assertEquals("阳光小学资讯", text(detail, R.id.id_subscription_info_txt_name));
        assertEquals("学校新闻与活动", text(detail, R.id.id_subscription_info_txt_memo));
        assertEquals("阳光实验小学", text(detail, R.id.id_subscription_info_txt_owner));
    }

    @Test
    public void recycledCardShowsNoOtherArticlesCover() throws Exception {
        // Both new articles carry a cover from png(), so the news subscription now has five
        // packages, indexed 0 to 4.
        school.publishArticle(NEWS, "运动会通知", "下周三举行。", png());
        school.publishArticle(NEWS, "秋游通知", "", png());
        School.Subscription news = school.school().subscription(NEWS);
        news.packages.get(4).articles.add(news.packages.get(2).articles.get(0)); // a two-article package with a cover
        MainActivity main = logInAndFetch();
        row((ListView) main.findViewById(R.id.id_message_listView), "资讯号").performClick();
        SubscriptionsActivity subs = (SubscriptionsActivity) openNext();
        row((ListView) subs.findViewById(R.id.id_subscriptions_listView), "阳光小学资讯").performClick();
        ListView cards = (ListView) openNext().findViewById(R.id.message_lv);
        // A card that shows a cover, recycled by the list for a card of its kind whose first article has none.
        for (int i = 3; i <= 4; i++) {
            View card = card(cards, i);
            ImageView cover = (ImageView) card.findViewById(R.id.id_cardview_img);
            // Each poll advances the clock by 200 ms, so Picasso's batched results can arrive
            // between checks.
            waitFor("the cover", () -> {
                idleFor(200); // Picasso hands its results over in batches, 200 ms apart
                // The loaded cover is recognised by its drawable's intrinsic width of 40.
                return cover.getDrawable().getIntrinsicWidth() == 40;
            });
            // Hands the card back as convertView for another position of the same view type: a
            // type 0 card is rebound as position 2, any other as position 1. This is what ListView
            // does when it recycles a scrolled-off row.
            cards.getAdapter().getView(cards.getAdapter().getItemViewType(i) == 0 ? 2 : 1, card, cards);
            // The rebound card must not keep the previous article's 40-wide cover.
            assertNotEquals(40, cover.getDrawable().getIntrinsicWidth());
        }
    }

    /** Logs in as parent 1001 and waits until TaskService has stored both subscriptions and the row. */
    private MainActivity logInAndFetch() throws Exception {
        // The row check uses CheckChat_List(1001, 1001, 5) returning above zero, as the
        // conversation list's subscriptions row needs it.
        MainActivity main = logIn("13800000001", "abc12345");
        final WoXiaoDbHelper db = WoXiaoDbHelper.getInstance(app);
        waitFor("the subscriptions", () -> db.getSubscription(1001, 0, NEWS) != null
                && db.getSubscription(1001, 0, PARENTS) != null && db.CheckChat_List(1001, 1001, 5) > 0);
        return main;
    }

    private void assertWebPage(String url) {
        // Reads the last started intent, which must target WebAppActivity. It then opens that
        // activity and compares the WebView's last loaded URL with url.
        Intent next = nextStarted();
        assertEquals(WebAppActivity.class.getName(), next.getComponent().getClassName());
        WebAppActivity page = open(WebAppActivity.class, next);
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.id_webapp_webview)).getLastLoadedUrl());
    }

    /** The row of a list whose title reads so, as its adapter draws it. */
    private static View row(ListView list, String title) {
        // Each view is built with a null convertView, so no earlier row is reused. Only the
        // id_item_messages_title text is compared.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(text(row, R.id.id_item_messages_title))) {
                return row;
            }
        }
        // fail() throws, so the null return is never reached.
        fail("no row " + title);
        return null;
    }

    private static View card(ListView cards, int position) {
        // A fresh card view, not the one the list may hold on screen.
        return cards.getAdapter().getView(position, null, cards);
    }

    private static String cardTitle(ListView cards, int position) {
        return text(card(cards, position), R.id.id_cardview_tv_title);
    }

}
