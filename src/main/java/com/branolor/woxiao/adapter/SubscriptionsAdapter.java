/*
 * Binds a list of subscription packages to rows that each show the subscription's icon, an
 * unread-count badge, its stored name, and the title and time of the latest article package.
 * Tapping a row opens SubscriptionsMessagesActivity for that subscription. Long-pressing asks for
 * confirmation, then deletes the package through WoXiaoDbHelper and removes it from the list the
 * adapter was given. Name lookups and deletes go to the database on the UI thread during binding
 * and clicks.
 */
package com.branolor.woxiao.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.branolor.woxiao.MyApp;
import com.branolor.woxiao.R;
import com.branolor.woxiao.db.WoXiaoDbHelper;
import com.branolor.woxiao.entity.subscription.ArticleEntity;
import com.branolor.woxiao.entity.subscription.ArticlePackageEntity;
import com.branolor.woxiao.entity.subscription.SubScriptionEntity;
import com.branolor.woxiao.entity.subscription.SubscriptionPackageEntity;
import com.branolor.woxiao.ui.subscription.SubscriptionsMessagesActivity;
import com.branolor.woxiao.util.TimeUtils;
import com.branolor.woxiao.view.RoundImageView;

import java.util.List;

public class SubscriptionsAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater layoutInflater;
    /**
     * Held by reference, not copied, so a confirmed delete also removes the entry from the
     * caller's list.
     */
    private List<SubscriptionPackageEntity> data = null;

    public SubscriptionsAdapter(Context mContext, List<SubscriptionPackageEntity> list) {
        super();
        this.mContext = mContext;
        this.data = list;
        this.layoutInflater = LayoutInflater.from(mContext);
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
        // The id is just the position, so it shifts after a delete.
        return pos;
    }

    @Override
    public View getView(final int pos, View convertview, ViewGroup parent) {
        final SubscriptionPackageEntity item = data.get(pos);
        ViewHolder holder = null;
        // Inflates and caches child views only for a new row; recycled rows reuse the ViewHolder
        // stored in the tag.
        if (convertview == null) {
            convertview = layoutInflater.inflate(R.layout.item_messages2, null);
            holder = new ViewHolder();
            holder.img_icon = (RoundImageView) convertview.findViewById(R.id.id_chat_item_msg_left_icon);
            holder.noticeNum = (TextView) convertview.findViewById(R.id.id_item_messages_notifly);
            holder.title = (TextView) convertview.findViewById(R.id.id_item_messages_title);
            holder.content = (TextView) convertview.findViewById(R.id.id_item_messages_content);
            holder.sdate = (TextView) convertview.findViewById(R.id.id_item_messages_sdate);
            convertview.setTag(holder);
        } else {
            holder = (ViewHolder) convertview.getTag();
        }
        // Listeners are set again on every bind, so a recycled row acts on its current item rather
        // than the one it first showed.
        convertview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mContext, SubscriptionsMessagesActivity.class);
                i.putExtra("SubscriptionID", item.getSubscriptionID());
                mContext.startActivity(i);
            }
        });
        convertview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("是否要删除此信息");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The database row is removed first, keyed by owner user, target user and
                        // subscription ID. The item is then removed from the list and
                        // notifyDataSetChanged redraws it, so the screen and the store stay in
                        // step.
                        WoXiaoDbHelper.getInstance(mContext).delSubscriptionNewPackage(item.getOwn_User_ID(), item.getTarget_User_ID(), item.getSubscriptionID());
                        data.remove(item);
                        notifyDataSetChanged();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });
                builder.show();
                // Returning true consumes the long press, so the tap listener does not also start
                // the messages screen.
                return true;
            }
        });
        // The subscription ID is trimmed before it goes into the icon URL, so surrounding
        // whitespace never reaches the query.
        String urlValue = "https://mp.subscriptions.example" + "/getImage?t=0&s=44&img=" + item.getSubscriptionID().trim();
        Picasso.with(mContext).load(urlValue).placeholder(R.mipmap.no_body_icon).error(R.mipmap.no_body_icon).into(holder.img_icon);
        // A count of zero or less hides the badge. Setting GONE here also clears a badge left on a
        // recycled row.
        if (item.getNews() > 0) {
            holder.noticeNum.setVisibility(View.VISIBLE);
            holder.noticeNum.setText(String.valueOf(item.getNews()));
        } else {
            holder.noticeNum.setVisibility(View.GONE);
        }
       // Looks up the subscription by the logged-in user's ID from shared preferences; when
       // nothing is found the title is set to an empty string rather than kept from the recycled
       // row.
       SubScriptionEntity subScriptionEntity = WoXiaoDbHelper.getInstance(mContext).getSubscription(MyApp.getInstance().getMySharedPreference().getUserID(), 0, item.getSubscriptionID());
        holder.title.setText(subScriptionEntity!=null?subScriptionEntity.getName().trim():"");

        // Uses the last entry of getPackages() and its first article, so each item needs at least
        // one package holding at least one article.
        holder.content.setText(item.getPackages().get(item.getPackages().size() - 1).getArticles().get(0).getTitle());
       // The stored publish time string is parsed to a date and then formatted for display.
       holder.sdate.setText(TimeUtils.getTimestamp(TimeUtils.getString2Date(item.getPackages().get(item.getPackages().size() - 1).getPublishTime())));

        return convertview;
    }

    static class ViewHolder {
        RoundImageView img_icon;
        TextView noticeNum;
        TextView title;
        TextView content;
        TextView sdate;
    }
}
