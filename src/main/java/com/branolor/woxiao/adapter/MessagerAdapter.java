/*
 * Binds a list of MessagesEntity conversation entries to list rows. It picks one of three row
 * layouts from each entry's message type, then fills in an icon, an unread badge, the title,
 * content run through FaceConversionUtil and a formatted time. A tap opens a screen chosen by the
 * same type code and passes the entry's icon ID, type, title or getCnType() as extras. A long
 * press, for any type except 5, asks for confirmation and then deletes the entry's stored data,
 * and for types 0 and 1 also its cached chat images. After that it removes the entry from the list
 * and refreshes. The list is the caller's own reference, so those removals change the caller's
 * list too.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.branolor.woxiao.MyApp;
import com.branolor.woxiao.R;
import com.branolor.woxiao.db.WoXiaoDbHelper;
import com.branolor.woxiao.emoji.FaceConversionUtil;
import com.branolor.woxiao.entity.MessagesEntity;
import com.branolor.woxiao.ui.ChatActivity;
import com.branolor.woxiao.ui.CustomNoticeActivity;
import com.branolor.woxiao.ui.HomeworkDetailForList;
import com.branolor.woxiao.ui.MessageDetailForList;
import com.branolor.woxiao.ui.subscription.SubscriptionsActivity;
import com.branolor.woxiao.util.LogUtil;
import com.branolor.woxiao.util.TimeUtils;
import com.branolor.woxiao.util.ToolUtils;
import com.branolor.woxiao.view.RoundImageView;

import java.io.File;
import java.util.List;

public class MessagerAdapter extends BaseAdapter {
    /**
     * Message-type codes compared with getMsg_Type(). getItemViewType also returns these same
     * values as view-type indexes, so they must stay in 0..2 to match getViewTypeCount.
     */
    private static final int MSGTYPE_CHAT = 0;
    private static final int MSGTYPE_NOTITY = 1;
    private static final int MSGTYPE_APPLICATION = 2;
    /**
     * Shared with the caller, and the long-press delete removes entries from it directly.
     */
    private List<MessagesEntity> data;
    private Context context;
    private LayoutInflater inflater;
    private MyApp myApp;

    public MessagerAdapter(Context mContext, List<MessagesEntity> mData) {
        this.context = mContext;
        // Used only to read shared-preference values: the app icon path, the SD card path and the
        // user ID.
        this.myApp = MyApp.getInstance();
        this.data = mData;
        this.inflater = LayoutInflater.from(mContext);
    }
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * 三种布局类型
     */
    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType can return, which is 0, 1 and 2.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Types 0 and 1 use view type 0 (item_messages_chat). Types 2, 3 and 6 use view type 1
        // (item_messages2). Every other type, such as 5, uses view type 2 (item_messages). For
        // example, a type-6 entry returns 1 and gets item_messages2.
        if(data.get(position).getMsg_Type()==MSGTYPE_CHAT || data.get(position).getMsg_Type()==MSGTYPE_NOTITY){
            return MSGTYPE_CHAT;
        }else if(data.get(position).getMsg_Type()==MSGTYPE_APPLICATION ||data.get(position).getMsg_Type()==3 ||data.get(position).getMsg_Type()==6){
            return MSGTYPE_NOTITY;
        }else{
            return MSGTYPE_APPLICATION;
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        final MessagesEntity message = data.get(position);
        ViewHolder holder=null;
        // The list hands back a recycled view only for the same view type, so a non-null
        // convertView already has the right layout and its tag holds a ViewHolder.
        if(convertView==null){
            switch (type) {
                case MSGTYPE_CHAT:
                    convertView = inflater.inflate(R.layout.item_messages_chat, null);
                    break;
                case MSGTYPE_NOTITY:
                    convertView = inflater.inflate(R.layout.item_messages2, null);
                    break;
                default:
                    convertView = inflater.inflate(R.layout.item_messages, null);
                    break;
            }
            // The same five IDs are looked up in whichever layout was inflated, once per new view,
            // and the holder is cached in the view's tag.
            holder = new ViewHolder();
            holder.img_icon = (RoundImageView) convertView.findViewById(R.id.id_chat_item_msg_left_icon);
            holder.noticeNum = (TextView) convertView.findViewById(R.id.id_item_messages_notifly);
            holder.title = (TextView) convertView.findViewById(R.id.id_item_messages_title);
            holder.content = (TextView) convertView.findViewById(R.id.id_item_messages_content);
            holder.sdate = (TextView) convertView.findViewById(R.id.id_item_messages_sdate);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The icon source depends on the exact type. Types 0 and 1 load a local file that
        // ToolUtils.getIconToFile resolves from the icon path, type and icon ID; 2 and 5 use fixed
        // drawables; 3 uses a named mipmap; 6 loads getIconUrl(). In every branch the badge shows
        // the count and is visible only when it is above 0, so 3 shows "3" and 0 hides it.
        if(message.getMsg_Type()==MSGTYPE_CHAT || message.getMsg_Type()==MSGTYPE_NOTITY){
            setPicassoICONView(context,ToolUtils.getIconToFile(context,myApp.getMySharedPreference().getAppIconPath(),message.getMsg_Type(),message.getMsg_Icon_ID()),holder.img_icon);
            holder.noticeNum.setText(String.valueOf(message.getNoticeNum()));
            if (message.getNoticeNum()>0){
                holder.noticeNum.setVisibility(View.VISIBLE);
            }else{
                holder.noticeNum.setVisibility(View.GONE);
            }
        }else if(message.getMsg_Type()==MSGTYPE_APPLICATION) {
            holder.img_icon.setImageResource(R.mipmap.notice);
            holder.noticeNum.setText(String.valueOf(message.getNoticeNum()));
            if (message.getNoticeNum()>0){
                holder.noticeNum.setVisibility(View.VISIBLE);
            }else{
                holder.noticeNum.setVisibility(View.GONE);
            }
        }else if(message.getMsg_Type()== 3) {
            // The resource name is "c" followed by the icon ID, so icon ID 12 looks up "c12".
            holder.img_icon.setImageResource(ToolUtils.getMipMap_RID("c" + message.getMsg_Icon_ID()));
            holder.noticeNum.setText(String.valueOf(message.getNoticeNum()));
            if (message.getNoticeNum()>0){
                holder.noticeNum.setVisibility(View.VISIBLE);
            }else{
                holder.noticeNum.setVisibility(View.GONE);
            }
        }else if(message.getMsg_Type()== 5) {
            holder.img_icon.setImageResource(R.mipmap.subscription);
            holder.noticeNum.setText(String.valueOf(message.getNoticeNum()));
            if (message.getNoticeNum()>0){
                holder.noticeNum.setVisibility(View.VISIBLE);
            }else{
                holder.noticeNum.setVisibility(View.GONE);
            }
        }else if(message.getMsg_Type()== 6) {
            setPicassoICONViewByURL(context,message.getIconUrl(),holder.img_icon);
            holder.noticeNum.setText(String.valueOf(message.getNoticeNum()));
            if (message.getNoticeNum()>0){
                holder.noticeNum.setVisibility(View.VISIBLE);
            }else{
                holder.noticeNum.setVisibility(View.GONE);
            }
        }
        // A fresh listener is set on every bind so that it captures this position's message and
        // not the one a recycled row showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=null;
                if(message.getMsg_Type()==MSGTYPE_CHAT || message.getMsg_Type()==MSGTYPE_NOTITY){
                    intent = new Intent(context, ChatActivity.class);
                    intent.putExtra("TargetID", message.getMsg_Icon_ID());
                    intent.putExtra("TargetType",  message.getMsg_Type());
                    intent.putExtra("Title",  message.getTitle());
                }else if(message.getMsg_Type()==MSGTYPE_APPLICATION) {
                    intent = new Intent(context, MessageDetailForList.class);
                }else if(message.getMsg_Type()==3) {
                    intent = new Intent(context, HomeworkDetailForList.class);
                    intent.putExtra("Title",  message.getTitle());
                    intent.putExtra("CourseID",  message.getMsg_Icon_ID());
                }else if(message.getMsg_Type()== 5) {
                    intent = new Intent(context, SubscriptionsActivity.class);
                }else if(message.getMsg_Type()== 6) {
                    intent = new Intent(context, CustomNoticeActivity.class);
                    intent.putExtra("CUSTOM_TYPE",message.getCnType());
                    intent.putExtra("CUSTOM_TYPENAME",message.getTitle());
                }
                context.startActivity(intent);
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed, so type-5 entries never get
                // the delete dialog.
                if(message.getMsg_Type()==5) return false;
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setMessage("是否要删除此信息");
                dialog.setPositiveButton("确定",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WoXiaoDbHelper dbHelper=WoXiaoDbHelper.getInstance(context);
                        // Type-6 entries are keyed by owner user ID and getCnType(). Every other
                        // type first drops its chat-list row keyed by owner, icon ID and type, and
                        // then removes data specific to that type.
                        if(message.getMsg_Type()== 6) {
                            dbHelper.deleteCustomNoticeList(message.getOwn_User_ID(),message.getCnType());
                            dbHelper.deleteCustomNotice(message.getOwn_User_ID(),message.getCnType());
                        }else{
                            dbHelper.deleteChat_List(message.getOwn_User_ID(),message.getMsg_Icon_ID(),message.getMsg_Type());
                            if(message.getMsg_Type()==MSGTYPE_CHAT || message.getMsg_Type()==MSGTYPE_NOTITY) {
                                dbHelper.deleteChat_History(message.getOwn_User_ID(),message.getMsg_Icon_ID(),message.getMsg_Type());
                                // Chat images sit under <SD card path>/<user
                                // ID>/ChatImg/<type><icon ID>. For type 1 and icon ID 42 the
                                // folder name is "142". The SD path is trimmed before joining.
                                ToolUtils.deleteAllPhoto(myApp.getMySharedPreference().getAppSDCardPath().trim()+ "/"
                                        +myApp.getMySharedPreference().getUserID()+"/ChatImg/" +message.getMsg_Type()+message.getMsg_Icon_ID());
                            }else if(message.getMsg_Type()==MSGTYPE_APPLICATION) {
                                // Notices are deleted by owner ID alone, with no icon ID in the
                                // key.
                                dbHelper.deleteAllNotice(message.getOwn_User_ID());
                            }else if(message.getMsg_Type()==3) {
                                dbHelper.deleteHomeWork(message.getOwn_User_ID(), message.getMsg_Icon_ID());
                            }
                        }
                        // Removing the entry from the shared list and then calling
                        // notifyDataSetChanged keeps getCount and the visible rows in step with
                        // the database deletion.
                        data.remove(message);
                        notifyDataSetChanged();
                    }
                });
                dialog.setNegativeButton("取消",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { dialog.cancel(); }
                });
                dialog.show();
                return true;
            }
        });
        // Title and date are used without null checks, so every entry needs a non-null title and
        // date string.
        holder.title.setText(message.getTitle().trim());
        holder.content.setText(FaceConversionUtil.getInstace().getExpressionString(context,message.getContent()));
        LogUtil.e("test",message.getsDate());
        // The stored date string is parsed by getString2Date and then reformatted by getTimestamp
        // for display.
        holder.sdate.setText(TimeUtils.getTimestamp(TimeUtils.getString2Date(message.getsDate())));
        return convertView;
    }

    /**
     * Caches the row's view lookups in its tag. img_icon and noticeNum are used for every type, so
     * all three layouts must provide them.
     */
    static class ViewHolder {
        RoundImageView img_icon;
        TextView title;
        TextView content;
        TextView sdate;
        TextView noticeNum;
    }

    /**
     * no_body_icon is both the placeholder and the error image, so a missing or unreadable icon
     * file shows the default avatar.
     */
    private void setPicassoICONView(Context context,File iconFile, ImageView picimageView) {
        Picasso.with(context)
                .load(iconFile)
                .placeholder(R.mipmap.no_body_icon)
                .error(R.mipmap.no_body_icon)
                .into(picimageView);
    }
    /**
     * Remote icons show applogo while loading and when the URL fails to load.
     */
    private void setPicassoICONViewByURL(Context context,String iconUrl, ImageView picimageView) {
        Picasso.with(context)
                .load(iconUrl)
                .placeholder(R.mipmap.applogo)
                .error(R.mipmap.applogo)
                .into(picimageView);
    }
}
