/*
 * Compound view showing a race day and its points, inflated from result_sub_item into this layout.
 * Each constructor sets the inflater and then calls init, which fills the two text fields that the
 * getters and setters use.
 */
package com.tp52.superseries.custom_classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tp52.superseries.R;

public class ResultSubItemLayout extends RelativeLayout {

    TextView raceDay;
    TextView racePoints;
    /**
     * Assigned in every constructor before init, which depends on it.
     */
    LayoutInflater mInflater;

    public ResultSubItemLayout(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
        init();
    }

    public ResultSubItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mInflater = LayoutInflater.from(context);
        init();
    }

    public ResultSubItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
        init();
    }

    public void init(){
        // With attachToRoot true the inflated rows become children of this layout, and the
        // returned view is the layout itself.
        View view=mInflater.inflate(R.layout.result_sub_item, this, true);
        raceDay = (TextView)view.findViewById(R.id.race_day);
        racePoints = (TextView)view.findViewById(R.id.race_points);
    }

    public TextView getRaceText() {
        return raceDay;
    }

    /**
     * Needs init to have run, which every constructor ensures.
     */
    public void setRaceText(String text){
        this.raceDay.setText(text);
    }

    public TextView getPointsText() {
        return racePoints;
    }

    public void setPointsText(String text){
        this.racePoints.setText(text);
    }

}
