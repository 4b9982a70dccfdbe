/*
 * A caption styling panel with three font buttons whose typefaces come from the "font" asset
 * folder, and one row of colour swatches built from CaptionColor.colors that two tabs (effect and
 * MiaoBian) share. currentType, 1 or 2, decides whether a swatch click goes to onChangeColor or
 * onChangeOutlineColor. Each mode remembers its own selected swatch, which is shown at 1.2x scale,
 * and switching tabs swaps which one is enlarged. Choices are forwarded to
 * OnCaptionFontClickListener and also written to static fields on CaptionConstant, so they outlive
 * this view. The click handlers call the listener without a null check, so it must be set before
 * the panel takes input.
 */
package com.aliyun.svideo.editor.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.svideo.common.utils.DensityUtils;
import com.aliyun.svideo.common.utils.KpmUtil;
import com.aliyun.svideo.editor.R;
import com.aliyun.svideo.editor.constant.CaptionColor;
import com.aliyun.svideo.editor.constant.CaptionConstant;

import java.io.File;
import java.io.IOException;

public class CaptionFontView extends LinearLayout implements View.OnClickListener {

    private TextView mSongTi;
    private TextView mKaiTi;
    private TextView mHeiTi;
    private TextView mCurrentFont;
    private LinearLayout mColorLinear;
    private OnCaptionFontClickListener mFontListener;
    private ImageView mComplete;

    /**
     * Swatch selected while currentType is 1. initView sets it to the first swatch, so the effect
     * tab always has one selection.
     */
    private View mCurrentFontColorView = null;

    /**
     * Swatch selected while currentType is 2. It stays null until a swatch is clicked in that
     * mode, and scaleView ignores null for this reason.
     */
    private View mCurrentMiaoBianColorView = null;

    /**
     * 1 means the effect tab is showing and 2 means the MiaoBian tab is showing. The swatch click
     * handlers read it to choose which callback and which remembered swatch to use.
     */
    private volatile int currentType = 1;

    private LinearLayout llEffectContainer;  // 效果容器

    private LinearLayout llMiaoBianContainer;  // 描边容器

    private TextView tvEffectTitle;  // 效果标题

    private TextView tvMiaoBianTitle;  // 描边标题

    private View viewLeft;  // 描边和效果下方的滑动条

    private View viewRight;

    private TextView tvNonMiaoBian;  // 无描边

    private TextView tvMiaoBian;  // 有轮廓描边

    /**
     * Decides whether the shared swatch row is visible when the MiaoBian tab is opened. Only the
     * two MiaoBian option buttons change it.
     */
    private boolean hasMiaoBian = false; // 轮廓选择状态

    public int getCurrentType() {
        return currentType;
    }

    public CaptionFontView(Context context) {
        this(context, null);
    }

    public CaptionFontView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CaptionFontView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        initListener();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.caption_font_view, this);
        mColorLinear = (LinearLayout) findViewById(R.id.color_linear);
        mSongTi = (TextView) findViewById(R.id.song_ti);
        mKaiTi = (TextView) findViewById(R.id.kai_ti);
        mHeiTi = (TextView) findViewById(R.id.hei_ti);
        mComplete = (ImageView) findViewById(R.id.complete);

        llEffectContainer = (LinearLayout) findViewById(R.id.ll_effect_container);
        llMiaoBianContainer = (LinearLayout) findViewById(R.id.ll_miao_bian_container);
        tvEffectTitle = (TextView) findViewById(R.id.tv_effect_title);
        tvMiaoBianTitle = (TextView) findViewById(R.id.tv_miao_bian_title);
        tvNonMiaoBian = (TextView) findViewById(R.id.tv_non_miao_bian);
        tvMiaoBian = (TextView) findViewById(R.id.tv_miao_bian);
        viewLeft = findViewById(R.id.view_title_left);
        viewRight = findViewById(R.id.view_title_right);

        // Order matters here. initFamily needs the font TextViews already found, and
        // updateFontColorView must fill mColorLinear before getChildAt(0) can return the first
        // swatch. The HeiTi preselection runs before any listener can be set, so it only marks the
        // button as selected and fires no callback.
        initFamily();
        updateFontColorView();
        updateFontBtn(mHeiTi, 0);
        mCurrentFontColorView = mColorLinear.getChildAt(0);
        scaleView(mCurrentFontColorView, 1.2f);
    }

    private void initFamily() {
        try {
            AssetManager am = getContext().getAssets();
            String[] names = am.list("font");
            // Asset file names are matched to buttons by position in the array that
            // AssetManager.list returns: index 0 to HeiTi, 1 to KaiTi and 2 to SongTi. If listing
            // throws IOException, the stack trace is printed and no typeface is set.
            Typeface heiTi = Typeface.createFromAsset(am, "font" + File.separator + names[0]);
            mHeiTi.setTypeface(heiTi);
            Typeface kaiTi = Typeface.createFromAsset(am, "font" + File.separator + names[1]);
            mKaiTi.setTypeface(kaiTi);
            Typeface songTi = Typeface.createFromAsset(am, "font" + File.separator + names[2]);
            mSongTi.setTypeface(songTi);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void updateFontBtn(TextView tv, int position) {
        // Clicking the already selected button returns early, so the listener never gets the same
        // position twice in a row. Positions are 0 for HeiTi, 1 for KaiTi and 2 for SongTi.
        if (mCurrentFont != null && mCurrentFont == tv) {
            return;
        }
        if (mCurrentFont != null) {
            mCurrentFont.setSelected(false);
        }
        tv.setSelected(true);
        mCurrentFont = tv;
        if (mFontListener != null) {
            mFontListener.onChangeFont(position);
        }
    }

    private void initListener() {
        mSongTi.setOnClickListener(this);
        mHeiTi.setOnClickListener(this);
        mKaiTi.setOnClickListener(this);
        mColorLinear.setOnClickListener(this);
        mComplete.setOnClickListener(this);

        tvEffectTitle.setOnClickListener(this);
        tvMiaoBianTitle.setOnClickListener(this);
        tvNonMiaoBian.setOnClickListener(this);
        tvMiaoBian.setOnClickListener(this);
    }

    public void setOnCaptionFontClickListener(OnCaptionFontClickListener listener) {
        this.mFontListener = listener;
    }

    private void updateFontColorView() {
        final int length = CaptionColor.colors.length;

        for (int i = 0; i < length; i++) {
            final TextView view = new TextView(getContext());
            // Drawables of one resource share their state; mutate gives each swatch its own colour.
            GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.caption_circle_btn).mutate();
            drawable.setColor(getResources().getColor(CaptionColor.colors[i]));
            // Only the first swatch gets an explicit size of 24dp with a 12dp radius, half its
            // side, which makes it a circle. The others keep the size defined in the drawable
            // resource.
            if (i == 0) {
                drawable.setSize(DensityUtils.dip2px(getContext(), 24),DensityUtils.dip2px(getContext(), 24));
                drawable.setCornerRadius(DensityUtils.dip2px(getContext(),12));
            }
            view.setBackground(drawable);
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = DensityUtils.dip2px(getContext(), 16);
            view.setLayoutParams(params);
            // The index is copied to a final local so the anonymous listener can capture it and
            // look up the swatch's colour on click.
            final int finalI = i;
              view.setOnClickListener(new OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      // Example: on the MiaoBian tab, clicking swatch 3 shrinks the previous
                      // MiaoBian swatch, sends colors[3] to onChangeOutlineColor and stores swatch
                      // 3. The effect-mode selection is left unchanged.
                      if (currentType == 1) {
                          scaleView(mCurrentFontColorView, 1f);
                          mFontListener.onChangeColor(CaptionColor.colors[finalI]);
                          mCurrentFontColorView = view;
                      } else if (currentType == 2) {
                          scaleView(mCurrentMiaoBianColorView, 1f);
                          mFontListener.onChangeOutlineColor(CaptionColor.colors[finalI]);
                          mCurrentMiaoBianColorView = view;
                      }
                      scaleView(view, 1.2f);
                  }
              });
            mColorLinear.addView(view);
        }
    }

    private void scaleView(View view, float scale) {
        if (view == null) {
            return;
        }
        // Two separate animate() calls each set one axis over 20 ms, which makes the selection
        // change look nearly instant. A null view is skipped.
        view.animate().scaleX(scale).setDuration(20);
        view.animate().scaleY(scale).setDuration(20);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.hei_ti) {
            updateFontBtn((TextView)v, 0);
            // The stored type is the position plus one (1 to 3). Because it is static, it keeps
            // the choice beyond this view instance.
            CaptionConstant.currentFontType = 1;
            // Each branch passes a fixed code to KpmUtil.clickDpm after handling the click.
            KpmUtil.clickDpm("218.4.5.1");
        } else if (id == R.id.kai_ti) {
            updateFontBtn((TextView)v, 1);
            CaptionConstant.currentFontType = 2;
            KpmUtil.clickDpm("218.4.5.2");
        } else if (id == R.id.song_ti) {
            updateFontBtn((TextView)v, 2);
            CaptionConstant.currentFontType = 3;
            KpmUtil.clickDpm("218.4.5.3");
        } else if (id == R.id.complete) {
            mFontListener.onHide();
        } else if (id == R.id.tv_effect_title) {
            // The effect tab always shows the swatch row, because the font colour can always be
            // picked. Its remembered swatch is enlarged again and the MiaoBian one is shrunk.
            llEffectContainer.setVisibility(VISIBLE);
            llMiaoBianContainer.setVisibility(GONE);
            viewLeft.setVisibility(VISIBLE);
            viewRight.setVisibility(INVISIBLE);
            tvEffectTitle.setTextColor(getContext().getResources().getColor(R.color.alivc_common_bg_white));
            tvMiaoBianTitle.setTextColor(getContext().getResources().getColor(R.color.color_FFFFFF_30));
            currentType = 1;
            scaleView(mCurrentMiaoBianColorView, 1f);
            scaleView(mCurrentFontColorView, 1.2f);
            mColorLinear.setVisibility(VISIBLE);
        } else if (id == R.id.tv_miao_bian_title) {
            llEffectContainer.setVisibility(GONE);
            llMiaoBianContainer.setVisibility(VISIBLE);
            viewLeft.setVisibility(INVISIBLE);
            viewRight.setVisibility(VISIBLE);
            tvEffectTitle.setTextColor(getContext().getResources().getColor(R.color.color_FFFFFF_30));
            tvMiaoBianTitle.setTextColor(getContext().getResources().getColor(R.color.alivc_common_bg_white));
            currentType = 2;
            scaleView(mCurrentFontColorView, 1f);
            scaleView(mCurrentMiaoBianColorView, 1.2f);

            // The row is hidden with INVISIBLE rather than GONE, so the layout keeps its space
            // while outlining is off.
            if (hasMiaoBian) {
                mColorLinear.setVisibility(VISIBLE);
            } else {
                mColorLinear.setVisibility(INVISIBLE);
            }
        } else if (id == R.id.tv_non_miao_bian) {
            // The highlighted background marks the active option. Turning the outline off tells
            // the listener, stores status 0 and hides the swatch row.
            tvNonMiaoBian.setBackgroundResource(R.drawable.item_346aff_cor_4);
            tvMiaoBian.setBackgroundResource(R.drawable.item_trans_cor_4_stroke_1);
            mFontListener.onChangeOutlineVisible(false);
            hasMiaoBian = false;
            CaptionConstant.currentMiaoBianStatus = 0;
            mColorLinear.setVisibility(INVISIBLE);
            KpmUtil.clickDpm("218.4.6.1");
        } else if (id == R.id.tv_miao_bian) {
            // Mirrors the branch above. It turns the outline on, stores status 1 and shows the row
            // so an outline colour can be picked.
            tvNonMiaoBian.setBackgroundResource(R.drawable.item_trans_cor_4_stroke_1);
            tvMiaoBian.setBackgroundResource(R.drawable.item_346aff_cor_4);
            mFontListener.onChangeOutlineVisible(true);
            hasMiaoBian = true;
            CaptionConstant.currentMiaoBianStatus = 1;
            mColorLinear.setVisibility(VISIBLE);
            KpmUtil.clickDpm("218.4.6.2");
        }
    }
}
