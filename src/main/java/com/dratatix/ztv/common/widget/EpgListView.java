/*
 * A panel of four action buttons built on OptListView, whose layout resource comes from
 * getViewRes. initAttrs looks up the buttons and sets the labels of three of them. Callers then
 * attach a click handler to each button and set the favourite label with setFavText.
 * focusSelectedItem puts focus on the favourite button.
 */
package com.dratatix.ztv.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dratatix.ztv.R;

public class EpgListView extends OptListView{

    private TextView favButton;
    private TextView playButton;
    private TextView recordButton;
    private TextView playRecordButton;

    public EpgListView(Context context) {
        super(context);
    }

    public EpgListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EpgListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EpgListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void initAttrs(Context context, AttributeSet attrs, int defStyleAttr) {
        // findViewById searches only this view and its current children, so the buttons must
        // already exist when super.initAttrs returns. If one is missing, the setText calls below
        // fail.
        super.initAttrs(context, attrs, defStyleAttr);
        favButton = (TextView) findViewById(R.id.add_or_remove_fav);
        playRecordButton = (TextView) findViewById(R.id.add_or_remove_reservation_play_record);
        playButton = (TextView) findViewById(R.id.add_or_remove_reservation_play);
        recordButton = (TextView) findViewById(R.id.add_or_remove_reservation_recording);

        // The favourite button's label is not set here; setFavText sets it.
        playButton.setText(R.string.reservation_play);
        recordButton.setText(R.string.reservation_recording);
        playRecordButton.setText(R.string.reservation_play_record);
    }

    @Override
    public void focusSelectedItem() {
       favButton.requestFocus();
    }

    /**
     * Like the other setters, this relies on initAttrs having found its button.
     */
    public void setFavButtonCallback(OnClickListener handler){
        favButton.setOnClickListener(handler);
    }

    public void setFavText(int res){
        favButton.setText(res);
    }

    public void setPlayButtonCallback(OnClickListener handler){
        playButton.setOnClickListener(handler);
    }

    public void setRecordButtonCallback(OnClickListener handler){
        recordButton.setOnClickListener(handler);
    }

    public void setPlayRecordButtonCallback(OnClickListener handler){
        playRecordButton.setOnClickListener(handler);
    }

    @Override
    protected int getViewRes() {
        return R.layout.epg_list_layout;
    }
}
