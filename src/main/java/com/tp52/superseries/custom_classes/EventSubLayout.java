/*
 * Compound view that inflates event_sub_view into itself and exposes its two text lines for
 * callers to read or set. Each constructor stores the inflater before calling init, which needs
 * it.
 */
package com.tp52.superseries.custom_classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tp52.superseries.R;

public class EventSubLayout extends RelativeLayout {
    
    TextView topText;
    TextView bottomText;
    /**
     * Set by every constructor before init runs; init would fail without it.
     */
    LayoutInflater mInflater;

    public EventSubLayout(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
        init();
    }

    public EventSubLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mInflater = LayoutInflater.from(context);
        init();
    }

    public EventSubLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
        init();
    }

    public void init(){
        // Attaching to this layout makes the inflated rows its children, so the returned view is
        // this layout and the lookups search its own subtree.
        View view=mInflater.inflate(R.layout.event_sub_view, this, true);
        topText = (TextView)view.findViewById(R.id.topText);
        bottomText = (TextView)view.findViewById(R.id.bottomText);
    }

    public TextView getTopText() {
        return topText;
    }

    /**
     * Usable as soon as construction finishes, since every constructor runs init.
     */
    public void setTopText(String text){
        this.topText.setText(text);
    }

    public TextView getBottomText() {
        return bottomText;
    }

    public void setBottomText(String text){
        this.bottomText.setText(text);
    }
}
