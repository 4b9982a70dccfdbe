/*
 * Dialog chooser for two inscription settings, font size and region, sharing one seek bar whose
 * position snaps to steps of 20. Tapping the font or region icon switches the mode held in
 * inscriptionType and restyles the two labels. It also loads the saved value for that mode into
 * the seek bar and reports it to the InscriptionListener. Dragging shows the mapped value as the
 * bar moves; when the drag ends the value is saved to shared preferences, then read back and
 * reported. Complete and cancel both only call onHide.
 */
package com.aliyun.svideo.recorder.view.effects.chooser;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aliyun.svideo.base.utils.FastClickUtil;
import com.aliyun.svideo.record.R;
import com.aliyun.svideo.recorder.bean.InscriptionType;
import com.aliyun.svideo.recorder.util.InscriptionUtils;
import com.aliyun.svideo.recorder.util.SharedPreferenceUtils;
import com.aliyun.svideo.recorder.view.dialog.BaseChooser;

public class InscriptionChooserView extends BaseChooser implements
        View.OnClickListener {

    private InscriptionListener mListener;
    private SeekBar mSeekBar;
    private TextView mTvEffectTitle;
    private TextView mTvPercent;
    private ImageView mCancel;
    private View mView;
    private ImageView mComplete;
    private TextView mFontTextView;
    private ImageView mFontImageView;
    private TextView mRegionTextView;
    private ImageView mRegionImageView;

    /**
     * The mode decides which saved value the seek bar edits and which listener method is called.
     * It starts as FONT each time an instance is created.
     */
    private InscriptionType inscriptionType = InscriptionType.FONT;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mView = LayoutInflater.from(getContext()).inflate(R.layout.recorder_insrciption_chooser_view, null);

        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        init(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // requestFeature must run before super.onActivityCreated sets the dialog content; Android
        // throws if a window feature is requested afterwards.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.alivc_common_bg_black)));
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    protected void init(View view) {
        mView = LayoutInflater.from(getContext()).inflate(R.layout.recorder_insrciption_chooser_view, null);
        mCancel = (ImageView) view.findViewById(R.id.cancel);
        mTvEffectTitle = (TextView) view.findViewById(R.id.tv_effect_title);
        mTvPercent = (TextView) view.findViewById(R.id.tv_percent);
        mComplete = (ImageView) view.findViewById(R.id.complete);
        mTvEffectTitle.setText(R.string.kjj_start_record_inscription);
        mFontImageView = (ImageView) view.findViewById(R.id.recorder_im_chooser_font);
        mRegionImageView = (ImageView) view.findViewById(R.id.recorder_im_chooser_region);
        mFontTextView = (TextView) view.findViewById(R.id.recorder_tv_chooser_font);
        mRegionTextView = (TextView) view.findViewById(R.id.recorder_tv_chooser_region);
        // One listener serves both icons, and the view id picks the mode. A view with any other id
        // keeps the current mode but still restyles the labels and reloads the saved value.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == R.id.recorder_im_chooser_font) {
                    inscriptionType = InscriptionType.FONT;
                } else if (id == R.id.recorder_im_chooser_region) {
                    inscriptionType = InscriptionType.REGION;
                }
                changeFontAndRegionView();
                updateInscription();
            }
        };
        mFontImageView.setOnClickListener(listener);
        mRegionImageView.setOnClickListener(listener);

        mSeekBar = (SeekBar) view.findViewById(R.id.recorder_seek_bar);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Rounds to the nearest step of 20, e.g. progress 29 gives (29+10)/20 = 1 and
                // progress 30 gives 2, while progress 100 gives 5.
                int toIndex = (progress + 10) / 20;
                // Snapping calls setProgress from inside this callback. When the progress actually
                // changes, this runs once more with the snapped value. For example, 29 snaps to
                // 20, and 20 maps back to index 1 and setProgress(20) changes nothing, so the
                // chain stops.
                seekBar.setProgress(toIndex * 20);
                if (inscriptionType == InscriptionType.FONT) {
                    int font = InscriptionUtils.getFont(toIndex);
                    mTvPercent.setText(font + "");
                } else if (inscriptionType == InscriptionType.REGION) {
                    int region = InscriptionUtils.getRegion(toIndex);
                    mTvPercent.setText(region + "");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //保存字幕字体和滚动区域值
                int toIndex = (seekBar.getProgress() + 10) / 20;
                // The index is recomputed from the final progress, and only the current mode's
                // value is saved. For example, region progress 60 gives index 3 and saves 240.
                if (inscriptionType == InscriptionType.FONT) {
                    int font = InscriptionUtils.getFont(toIndex);
                    SharedPreferenceUtils.setInscriptionFontValue(getContext(), font);
                } else if (inscriptionType == InscriptionType.REGION) {
                    int region = InscriptionUtils.getRegion(toIndex);
                    SharedPreferenceUtils.setInscriptionRegionValue(getContext(), region);
                }
                // Reading the saved value back realigns the seek bar to the stored step and sends
                // that value to the listener.
                updateInscription();
            }
        });

        mComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onHide();
            }
        });

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onHide();
            }
        });

        initInscription();
    }

    @Override
    public void onClick(View v) {
        // Returns early on rapid repeated clicks detected by FastClickUtil; otherwise it marks the
        // clicked view selected.
        if (FastClickUtil.isFastClick()) {
            return;
        }
        v.setSelected(true);
    }

    //切换字体和滚动区域显示
    private void changeFontAndRegionView() {
        // The icon of the current mode is selected and its label turns white, while the other icon
        // is deselected and its label turns gray.
        if (inscriptionType == InscriptionType.FONT) {
            mFontImageView.setSelected(true);
            mFontTextView.setTextColor(getResources().getColor(R.color.alivc_common_bg_white));
            mRegionImageView.setSelected(false);
            mRegionTextView.setTextColor(getResources().getColor(R.color.alivc_common_gray_999));
        } else if (inscriptionType == InscriptionType.REGION) {
            mRegionImageView.setSelected(true);
            mRegionTextView.setTextColor(getResources().getColor(R.color.alivc_common_bg_white));
            mFontImageView.setSelected(false);
            mFontTextView.setTextColor(getResources().getColor(R.color.alivc_common_gray_999));
        }
    }

    /**
     * Loads the saved value for the current mode, moves the seek bar to its progress, shows the
     * value and returns it. setText runs after setProgress, so it overwrites the mapped text that
     * onProgressChanged wrote. A saved value missing from the table gives progress 20, but the raw
     * value is still shown and returned.
     */
    private int updateProgressView() {
        int result = 0;
        if (inscriptionType == InscriptionType.FONT) {
            result = SharedPreferenceUtils.getInscriptionFontValue(getContext());
            int progress = InscriptionUtils.getFontProgress(result);
            mSeekBar.setProgress(progress);
            mTvPercent.setText(result + "");
        } else if (inscriptionType == InscriptionType.REGION) {
            result = SharedPreferenceUtils.getInscriptionRegionValue(getContext());
            int progress = InscriptionUtils.getRegionProgress(result);
            mSeekBar.setProgress(progress);
            mTvPercent.setText(result + "");
        }
        return result;
    }

    /**
     * Runs at the end of init while the mode is FONT, so it loads the saved font value and styles
     * the font label as selected. Unlike updateInscription, it does not notify the listener.
     */
    private void initInscription() {
        //初始字幕值
        updateProgressView();
        changeFontAndRegionView();
    }

    /**
     * Reloads the current mode's saved value and sends it to onFontChange or onRegionChange. It is
     * called after an icon tap and after each drag ends.
     */
    private void updateInscription() {
        int value = updateProgressView();
        if (inscriptionType == InscriptionType.FONT) {
            mListener.onFontChange(value);
        } else if (inscriptionType == InscriptionType.REGION) {
            mListener.onRegionChange(value);
        }
    }

    /**
     * Must be set before any complete, cancel, icon tap or finished drag, since each of these
     * calls mListener without a null check.
     */
    public void setListener(InscriptionListener listener) {
        mListener = listener;
    }
}
