/*
 * Feeds a ListView of article packages from one subscription, using two row layouts. A package
 * with one article becomes a large card with title, optional summary and wide image. A package
 * with several becomes a card headed by its first article, with a small row added for each later
 * article. getItemViewType picks the layout, and getView inflates or reuses a row of that type and
 * fills it. Every click target builds an article URL from the package key and an article key and
 * opens it in WebAppActivity through IntentWebView.
 */
package com.branolor.woxiao.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.joooonho.SelectableRoundedImageView;
import com.squareup.picasso.Picasso;
import com.branolor.woxiao.R;
import com.branolor.woxiao.entity.subscription.ArticleEntity;
import com.branolor.woxiao.entity.subscription.ArticlePackageEntity;
import com.branolor.woxiao.ui.WebAppActivity;
import com.branolor.woxiao.util.TimeUtils;
import com.branolor.woxiao.util.ToolUtils;

import java.util.List;

public class SubscriptionsMessageAdapter extends BaseAdapter {
    /**
     * Public and used by reference, so outside code can change the rows; callers must call
     * notifyDataSetChanged afterwards.
     */
    public List<ArticlePackageEntity> data;
    private Context mContext;
    private LayoutInflater layoutInflater;

    public SubscriptionsMessageAdapter(Context mContext, List<ArticlePackageEntity> data) {
        this.data = data;
        this.mContext = mContext;
        this.layoutInflater = LayoutInflater.from(this.mContext);
    }

    private static final int TYPE_BIGITEM = 0;

    private static final int TYPE_MULTITERM = 1;

    @Override
    public int getViewTypeCount() {
        // Must equal the number of values getItemViewType can return (two), so ListView keeps a
        // separate recycle pool per layout.
        return 2;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int pos) {
        return data.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public int getItemViewType(int position) {

        // Two or more articles selects the multi layout; one or zero selects the big card. Both
        // layouts read article 0, so every package needs at least one article.
        if (data.get(position).getArticles().size() > 1) {
            return TYPE_MULTITERM;
        } else {
            return TYPE_BIGITEM;
        }
    }

    @Override
    public View getView(final int pos, View convertview, ViewGroup parent) {
        // The type is read before binding. ListView only passes back a convertview of the same
        // type, so the casts below match the holder kept in the tag.
        int type = getItemViewType(pos);
        final ArticlePackageEntity item = data.get(pos);
        ViewHolder viewHolder = null;
        if (convertview == null) {
            switch (type) {
                case TYPE_BIGITEM:
                    convertview = layoutInflater.inflate(R.layout.message_subscriptions_itemview, null);
                    viewHolder = new BigViewHolder();
                    ((BigViewHolder) viewHolder).top_sdate = (TextView) convertview.findViewById(R.id.id_cardview_top_sdate);
                    // The card widgets sit inside an included layout, so they are found through
                    // that container rather than the row root.
                    View view1 = convertview.findViewById(R.id.id_include_cardview);
                    ((BigViewHolder) viewHolder).cardView = (CardView) view1.findViewById(R.id.id_card_view);
                    ((BigViewHolder) viewHolder).title = (TextView) view1.findViewById(R.id.id_cardview_tv_title);
                    ((BigViewHolder) viewHolder).sdate = (TextView) view1.findViewById(R.id.id_cardview_tv_date);
                    ((BigViewHolder) viewHolder).memo = (TextView) view1.findViewById(R.id.id_cardview_tv_memo);
                    ((BigViewHolder) viewHolder).img = (SelectableRoundedImageView) view1.findViewById(R.id.id_cardview_img);

                    break;
                case TYPE_MULTITERM:
                    convertview = layoutInflater.inflate(R.layout.message_subscriptions_itemview2, null);
                    viewHolder = new MultitermViewHolder();
                    ((MultitermViewHolder) viewHolder).top_sdate = (TextView) convertview.findViewById(R.id.id_cardview_top_sdate);
                    View view2 = convertview.findViewById(R.id.id_include_cardview);
                    ((MultitermViewHolder) viewHolder).title = (TextView) view2.findViewById(R.id.id_cardview_tv_title);
                    ((MultitermViewHolder) viewHolder).img = (SelectableRoundedImageView) view2.findViewById(R.id.id_cardview_img);
                    ((MultitermViewHolder) viewHolder).linearLayout = (LinearLayout) view2.findViewById(R.id.id_cardview_linearlayout);
                    break;

            }


            convertview.setTag(viewHolder);
        } else {
            // Stored as the base ViewHolder; the switch below casts it to the subtype that matches
            // the type.
            viewHolder = (ViewHolder) convertview.getTag();
        }
        switch (type) {
            case TYPE_BIGITEM:
                ((BigViewHolder) viewHolder).cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The big card opens the first article, whose URL is the package key
                        // followed by that article's key.
                        IntentWebView("https://mp.subscriptions.example/article/" + item.getKeyID() + "/" + item.getArticles().get(0).getKeyID());
                    }
                });
                ((BigViewHolder) viewHolder).top_sdate.setText(TimeUtils.getMessageTime(TimeUtils.getString2Date(item.getPublishTime())));
                ((BigViewHolder) viewHolder).title.setText(item.getArticles().get(0).getTitle());
                // The summary shows only when it is non-null and not blank after trimming.
                // Otherwise GONE hides a summary left over from a recycled row.
                if (item.getArticles().get(0).getSummary() != null && !StringUtil.isEmpty(item.getArticles().get(0).getSummary().trim())) {
                    ((BigViewHolder) viewHolder).memo.setVisibility(View.VISIBLE);
                    ((BigViewHolder) viewHolder).memo.setText(item.getArticles().get(0).getSummary().trim());
                } else {
                    ((BigViewHolder) viewHolder).memo.setVisibility(View.GONE);
                }


                if (item.getArticles().get(0).getTitleImage() != null && !StringUtil.isEmpty(item.getArticles().get(0).getTitleImage())) {
                    // The width asked for is twice the dip value from px2dip for the screen width,
                    // and the height is fixed at 320. For example, if px2dip returns 360, the
                    // query carries w=720&h=320.
                    String urlValue = "https://mp.subscriptions.example" + "/getImage?t=1&w=" + ToolUtils.px2dip(mContext, ToolUtils.getScreenWidth(mContext)) * 2 + "&h=320&img=" + item.getArticles().get(0).getTitleImage();
                    System.out.println(urlValue);
                    Picasso.with(mContext).load(urlValue).placeholder(R.mipmap.no_image).error(R.mipmap.no_image).into(((BigViewHolder) viewHolder).img);
                } else {
                    // Cancelling first stops a still-pending load for this row's previous item
                    // from replacing the fallback image when it finishes.
                    Picasso.with(mContext).cancelRequest(((BigViewHolder) viewHolder).img);
                    ((BigViewHolder) viewHolder).img.setImageResource(R.mipmap.no_image);
                }
                break;
            case TYPE_MULTITERM:
                ((MultitermViewHolder) viewHolder).img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // In the multi layout only the header image opens the first article; the
                        // later articles get their own click targets in initLinerLayout.
                        IntentWebView("https://mp.subscriptions.example/article/" + item.getKeyID() + "/" + item.getArticles().get(0).getKeyID());
                    }
                });
                ((MultitermViewHolder) viewHolder).title.setText(item.getArticles().get(0).getTitle());
                ((MultitermViewHolder) viewHolder).top_sdate.setText(TimeUtils.getMessageTime(TimeUtils.getString2Date(item.getPublishTime())));

                if (item.getArticles().get(0).getTitleImage() != null && !StringUtil.isEmpty(item.getArticles().get(0).getTitleImage())) {
                    String urlValue = "https://mp.subscriptions.example" + "/getImage?t=1&w=" + ToolUtils.px2dip(mContext, ToolUtils.getScreenWidth(mContext)) * 2 + "&h=320&img=" + item.getArticles().get(0).getTitleImage();
                    System.out.println(urlValue);
                    Picasso.with(mContext).load(urlValue).placeholder(R.mipmap.no_image).error(R.mipmap.no_image).into(((MultitermViewHolder) viewHolder).img);
                } else {
                    Picasso.with(mContext).cancelRequest(((MultitermViewHolder) viewHolder).img);
                    ((MultitermViewHolder) viewHolder).img.setImageResource(R.mipmap.no_image);
                }
                // Articles after the first are only added when there are two or more, which the
                // multi type already guarantees.
                if (item.getArticles().size() - 1 > 0) {
                    // one row per article after the first
                    ((MultitermViewHolder) viewHolder).linearLayout.removeAllViews();
                    for (int i = 1; i < item.getArticles().size(); i++) {
                        // Sub-rows are inflated fresh on each bind and are never reused, so their
                        // cost grows with the article count.
                        View view = LayoutInflater.from(mContext).inflate(R.layout.message_subscriptions_item4_listitem, null);
                            initLinerLayout(view, item.getArticles().get(i), item.getKeyID(), i);
                        ((MultitermViewHolder) viewHolder).linearLayout.addView(view);

                    }

                }
                break;

        }
        return convertview;
    }

    /**
     * Binds one freshly inflated sub-row for a later article. The index i is its position in the
     * package's article list, and packageKeyID is kept for the click URL.
     */
    public void initLinerLayout(View view, final ArticleEntity item, final String packageKeyID, int i) {
        LinerListViewHolder linerListViewHolder = new LinerListViewHolder();
        linerListViewHolder.rl = (RelativeLayout) view.findViewById(R.id.id_subcription_item4_listitem_rl);
        linerListViewHolder.title = (TextView) view.findViewById(R.id.id_subcription_item4_listitem_title);
        linerListViewHolder.img = (ImageView) view.findViewById(R.id.id_subcription_item4_listitem_img);
        linerListViewHolder.line = view.findViewById(R.id.id_subcription_item4_listitem_line);
        // The first sub-row (index 1) hides its divider line, so a line appears only between
        // sub-rows. Views are new each time, so later rows need no reset.
        if (i == 1) {
            linerListViewHolder.line.setVisibility(View.GONE);
        }
        // The handler captures this article and the package key, so each sub-row opens its own
        // article.
        linerListViewHolder.rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentWebView("https://mp.subscriptions.example/article/" + packageKeyID + "/" + item.getKeyID());
            }
        });
        linerListViewHolder.title.setText(item.getTitle());

        if (item.getTitleImage() != null && !StringUtil.isEmpty(item.getTitleImage())) {
            // Sub-row thumbnails ask for a fixed 50 by 50 image instead of a width based on the
            // screen.
            String urlValue = "https://mp.subscriptions.example" + "/getImage?t=1&w=50&h=50"  + "&img=" + item.getTitleImage();
            System.out.println(urlValue);
            Picasso.with(mContext).load(urlValue).placeholder(R.mipmap.no_image).error(R.mipmap.no_image).into(linerListViewHolder.img);
            // The thumbnail is shown only when a title image is present; otherwise it is hidden so
            // the title takes the row.
            linerListViewHolder.img.setVisibility(View.VISIBLE);
        } else {
            linerListViewHolder.img.setVisibility(View.GONE);
        }
    }

    /**
     * Every article click goes through here; the URL is passed as OPEN_URL, with the same fixed
     * title text each time.
     */
    public void IntentWebView(String urlVaule) {
        Intent intent = new Intent(mContext, WebAppActivity.class);
        intent.putExtra("OPEN_URL", urlVaule);
        intent.putExtra("TITLE", "校讯");
        mContext.startActivity(intent);
    }

    /**
     * Never stored in a tag; it only groups the lookups for one bind inside initLinerLayout.
     */
    public class LinerListViewHolder {
        RelativeLayout rl;
        View line;
        TextView title;
        ImageView img;
    }

    /**
     * Holds the widgets both layouts share. cardView is only looked up for the big layout, so the
     * multi holder leaves it null.
     */
    public class ViewHolder {
        TextView top_sdate;
        CardView cardView;
    }

    private final class BigViewHolder extends ViewHolder {
        public TextView title;
        public TextView sdate;
        public TextView memo;
        public SelectableRoundedImageView img;
    }

    private final class MultitermViewHolder extends ViewHolder {
        public TextView title;
        public SelectableRoundedImageView img;
        public LinearLayout linearLayout;
    }


}
