/*
 * TextView for chat messages that sends every touch through a GestureDetector instead of normal
 * click handling. Single taps are hit-tested against URLSpans and reported to an
 * OnLinkClickListener as a web link, a phone link or a plain tap. Double taps and long presses
 * report the position set by setItemPos. With no listener, a tapped link falls back to the span's
 * own onClick. setTextViewHTML builds the spans that the tap test looks for, and the nested
 * movement method handles no touches at all.
 */
package com.branolor.woxiao.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 聊天内容链接
 */
@SuppressLint("AppCompatCustomView")
public class LinkTextView extends TextView {
    private boolean linkHit;
    public  static   final   int  LINKTYPE_URL =0;
    public  static   final   int  LINKTYPE_TEL =1;
    public  static   final   int  LINKTYPE_DEFAULT =2;
    public  OnLinkClickListener  linkClickListener;
    /**
     * Row position passed to the double-tap and long-press callbacks; it stays 0 until setItemPos
     * is called.
     */
    private  int itemPos=  0;

    private LinkTextView  self;
    public LinkTextView(Context context) {
        super(context);
        initGestureDetoctor(context);

    }

    public LinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetoctor(context);
    }

    public LinkTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGestureDetoctor(context);
    }

    private  GestureDetector mGestureDetector;

    private void  initGestureDetoctor(Context context){
        self=this;
        self.setClickable(false);
        // Being long-clickable makes TextView's own touch handling accept the down event, so the
        // view keeps receiving the rest of the gesture, which the touch listener then feeds to the
        // detector.
        self.setLongClickable(true);
        mGestureDetector =new GestureDetector(context,new GestureDetector.SimpleOnGestureListener(){

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {

                return false;
            }

            @Override
            public boolean onDown(MotionEvent e) {

                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if(null!=linkClickListener){//长按
                    linkClickListener.onLongClick(itemPos);
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if(null!=linkClickListener){//双击
                    linkClickListener.onDoubleClick(itemPos);
                }
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Touch coordinates are converted into layout space by removing total padding and
                // adding scroll. Example: a tap at x=50 with totalPaddingLeft 12 and scrollX 0
                // gives x=38.
                int x = (int) e.getX();
                int y = (int) e.getY();
                x -= self.getTotalPaddingLeft();
                y -= self.getTotalPaddingTop();
                x += self.getScrollX();
                y += self.getScrollY();

                Layout layout = self.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // Copying the text into a SpannableString lets spans be queried whatever
                // CharSequence type getText returns; only the first span found at the offset is
                // used.
                Spannable buffer = new SpannableString(self.getText());
                URLSpan[] span = buffer.getSpans(off, off, URLSpan.class);
                if (span.length > 0) {

                    String url=span[0].getURL();
                    // A URL containing "http" anywhere (which also covers "https") goes to
                    // LINKTYPE_URL. Otherwise "tel:123" goes to LINKTYPE_TEL, and something like
                    // "mailto:x" always goes to the span's own onClick, even when a listener is
                    // set.
                    if((!url.contains("https")&&!url.contains("http"))){
                        if (url.contains("tel:")) {

                            if(null!=linkClickListener){//电话
                                linkClickListener.onClick(LINKTYPE_TEL,url);
                            }else{
                                // URLSpan.onClick opens the URL with an ACTION_VIEW intent.
                                span[0].onClick(self);
                            }

                        } else {
                            span[0].onClick(self);
                        }
                    }else{
                        if(null!=linkClickListener){//普通链接
                            linkClickListener.onClick(LINKTYPE_URL,url);
                        }else{
                            span[0].onClick(self);
                        }
                    }
                }else{
                    // A tap that hits no link still notifies the listener, using LINKTYPE_DEFAULT
                    // and an empty URL.
                    if(null!=linkClickListener){//普通
                        linkClickListener.onClick(LINKTYPE_DEFAULT,"");
                    }
                }


                return false;
            }
        });

        self.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The detector's result is returned, and most callbacks return false, so
                // TextView's own onTouchEvent usually still runs after the listener.
                return mGestureDetector.onTouchEvent(motionEvent);
            }
        });
    }


    /**
     * Reporting no focusable content keeps parents that check hasFocusable, such as list rows,
     * from treating this view as focusable.
     */
    @Override
    public boolean hasFocusable() {
        return false;
    }


    public  void  setItemPos(int pos){
        itemPos=pos;
    }

    public  void setTextViewHTML(String text)
    {
        // Html.fromHtml turns anchor tags into URLSpans, which are what onSingleTapConfirmed
        // detects.
        Spanned spanned = Html.fromHtml(text);
        setText(new SpannableStringBuilder(spanned));
    }

    public  interface  OnLinkClickListener{
        /**
         * linktype is one of LINKTYPE_URL, LINKTYPE_TEL or LINKTYPE_DEFAULT.
         */
        void onClick(int linktype, String url);
        void onDoubleClick(int itemPos);
        void onLongClick(int itemPos);
    }


    public  OnLinkClickListener getLinkClickListener() {
        return linkClickListener;
    }

    public  void setLinkClickListener(OnLinkClickListener listener  ) {
        linkClickListener = listener;
    }
    // 替换默认的拦截事件，减少判断
    public static class LinkTextViewMovementMethod extends LinkMovementMethod {

        private static LinkTextViewMovementMethod sInstance;
        private long lastClickTime;

        /**
         * Shared instance, created on the first call and reused afterwards.
         */
        public static LinkTextViewMovementMethod getInstance() {
            if (sInstance == null) {
                sInstance = new LinkTextViewMovementMethod();
            }
            return sInstance;
        }
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer,
                                    MotionEvent event) {
            // Returning false for every event means this movement method never activates links
            // itself; link taps are left to the gesture detector.
            return false;
        }
    }

}
