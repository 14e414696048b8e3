/*
 * Loads the emoji table from an asset file and turns bracketed emoji text into image spans.
 * getFileText must run first: it fills emojiMap, which getExpressionString uses to look up matched
 * text, and emojiLists, the padded pages a picker grid shows. Both span builders use the same
 * helper, so every emoji has the same square size. One shared instance is created lazily by
 * getInstace.
 */
package com.branolor.woxiao.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.branolor.woxiao.R;
import com.branolor.woxiao.util.ToolUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 类描述：表情转换，文字中的 [微笑] 等显示为表情图片
 */
public class FaceConversionUtil {

    /** 每一页表情的个数(另加一个删除键) **/
    private static final int PAGE_SIZE = 20;

    /**
     * Matches a bracketed run with no inner brackets: in "[[smile]" only "[smile]" matches, and
     * "[]" never matches because at least one character is required.
     */
    private static final Pattern EMOJI_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

    private static FaceConversionUtil mFaceConversionUtil;

    /** 表情文字与图片资源 id 的对应 **/
    private Map<String, Integer> emojiMap = new HashMap<String, Integer>();

    /** 分页后的表情 **/
    public List<List<ChatEmoji>> emojiLists = new ArrayList<List<ChatEmoji>>();

    private FaceConversionUtil() {
    }

    /**
     * Returns the single lazily created instance; its tables stay empty until getFileText has run.
     */
    public static FaceConversionUtil getInstace() {
        if (mFaceConversionUtil == null) {
            mFaceConversionUtil = new FaceConversionUtil();
        }
        return mFaceConversionUtil;
    }

    /**
     * 将文字中的表情文字替换为表情图片
     */
    public SpannableString getExpressionString(Context context, String str) {
        SpannableString spannableString = new SpannableString(str);
        Matcher matcher = EMOJI_PATTERN.matcher(str);
        // Bracketed text not found in emojiMap stays plain text; each known match gets its own
        // span covering exactly the matched characters.
        while (matcher.find()) {
            Integer resId = emojiMap.get(matcher.group());
            if (resId != null) {
                // Exclusive flags keep text typed right next to the emoji from joining its image
                // span.
                spannableString.setSpan(getImageSpan(context, resId), matcher.start(), matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    /**
     * 生成一个显示为表情图片的表情文字
     */
    public SpannableString addFace(Context context, int imgResId, String character) {
        SpannableString spannableString = new SpannableString(character);
        spannableString.setSpan(getImageSpan(context, imgResId), 0, character.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private ImageSpan getImageSpan(Context context, int resId) {
        Drawable drawable = context.getResources().getDrawable(resId);
        // Size comes from ToolUtils.dip2px for 20, so every image gets the same square bounds
        // whatever its own size; ALIGN_BOTTOM lines it up with the bottom of the line.
        int size = ToolUtils.dip2px(context, 20);
        drawable.setBounds(0, 0, size, size);
        return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
    }

    /**
     * 读取表情配置文件 assets/emoji，每行如 emoji_1.png,[微笑]
     */
    public void getFileText(Context context) {
        // Results go into fresh locals and replace the fields only at the end, so readers keep the
        // old tables while loading; after an IOException the entries read so far are still
        // installed.
        Map<String, Integer> map = new HashMap<String, Integer>();
        List<ChatEmoji> emojis = new ArrayList<ChatEmoji>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open("emoji"), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines that do not split into exactly two comma-separated parts are skipped, so
                // an emoji text containing a comma cannot be configured.
                String[] text = line.trim().split(",");
                if (text.length != 2) {
                    continue;
                }
                // Drops the extension to get the drawable name: "emoji_1.png" becomes "emoji_1"; a
                // name with no dot makes lastIndexOf return -1 and substring throw, which the
                // IOException catch does not handle.
                String fileName = text[0].substring(0, text[0].lastIndexOf("."));
                // getIdentifier returns 0 when no drawable has that name; such an entry is still
                // added to the page list, where FaceAdapter shows id 0 as a blank cell.
                int resId = context.getResources().getIdentifier(fileName, "drawable", context.getPackageName());
                ChatEmoji emoji = new ChatEmoji();
                emoji.setId(resId);
                emoji.setCharacter(text[1]);
                emojis.add(emoji);
                // A repeated emoji text keeps the last line's resource id in the map, while every
                // entry stays in the page list.
                map.put(text[1], resId);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        List<List<ChatEmoji>> lists = new ArrayList<List<ChatEmoji>>();
        // Splits into pages of PAGE_SIZE: 45 emoji give pages of 20, 20 and 5, the last padded to
        // 20 by getPage; zero emoji give no pages.
        for (int start = 0; start < emojis.size(); start += PAGE_SIZE) {
            lists.add(getPage(emojis.subList(start, Math.min(start + PAGE_SIZE, emojis.size()))));
        }
        emojiMap = map;
        emojiLists = lists;
    }

    /**
     * 一页表情：不足一页的用空格子补齐，最后是删除键
     */
    private List<ChatEmoji> getPage(List<ChatEmoji> emojis) {
        // Copies the subList view so the page does not share storage with the full list; for input
        // of at most PAGE_SIZE the result holds PAGE_SIZE + 1 items, the last being the delete
        // key.
        List<ChatEmoji> page = new ArrayList<ChatEmoji>(emojis);
        while (page.size() < PAGE_SIZE) {
            page.add(new ChatEmoji());
        }
        ChatEmoji del = new ChatEmoji();
        del.setId(R.drawable.face_del_icon);
        page.add(del);
        return page;
    }
}
