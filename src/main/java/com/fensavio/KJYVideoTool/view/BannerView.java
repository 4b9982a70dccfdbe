/*
 * Shows a banner carousel that slides to the next image every few seconds and on fast flings, and
 * logs taps. createView must be called once with the models: it builds one ImageView and one
 * indicator dot per model. With two or more models, it also starts a countdown thread and a
 * handler and builds four slide animations after layout. The thread only lowers the shared time
 * field and posts numbered messages. The handler does all view work: it pre-adds the incoming
 * image hidden, slides both images, and then leaves only the current one in the container.
 */
package com.fensavio.KJYVideoTool.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.aliyun.svideo.common.utils.KpmUtil;
import com.aliyun.svideo.common.utils.ScreenAdapterUtils;
import com.aliyun.svideo.common.utils.image.ImageLoaderImpl;
import com.aliyun.svideo.common.utils.image.ImageLoaderOptions;
import com.fensavio.KJYVideoTool.R;
import com.fensavio.KJYVideoTool.model.BannerModel;
import com.fensavio.KJYVideoTool.ui.activity.VideoScriptDetailActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 广告栏自定义View
 */
public class BannerView extends RelativeLayout {

    /**
     * Index i of this list matches imageViewList index i and indicator dot i in llFloatPoint.
     */
    private List<BannerModel> bannerModelList;
    private GestureDetector gestureDetector;
    /**
     * Null when fewer than two models were given, because init returns before creating it.
     */
    private ScrollHandler handler;
    private CountDownThread thread;
    private ImageLoaderImpl imageLoader;
    /**
     * The four slides are built in init's posted runnable, so they stay null until it runs; the
     * handler drops every message while frontAnimation is null.
     */
    private TranslateAnimation frontAnimation;
    private TranslateAnimation lastAnimation;
    private TranslateAnimation reverseFrontAnimation;
    private TranslateAnimation reverseLastAnimation;
    private List<ImageView> imageViewList;
    /**
     * Written on the UI thread and read by the countdown thread; while true, ticks pass without
     * lowering time.
     */
    private volatile boolean stopFlag = false;
    /**
     * True from the start to the end of a forward or reverse slide; taps and flings are ignored
     * while it is set.
     */
    private volatile boolean animateFlag = false;

    private RelativeLayout rlContainer;
    private LinearLayout llFloatPoint;
    /**
     * Receives the current image's drawable after each slide, beneath the container.
     */
    private ImageView ivBottom;

    /**
     * Milliseconds left before the next automatic slide. Each tick subtracts 500 and each slide
     * resets it to 3000, so from 3000 the ticks give 2500, 2000, 1500, 1000 (pre-add the next
     * image), 500 and then 0 (slide).
     */
    private int time = 3000;
    /**
     * Index of the image on show; only the end callbacks of frontAnimation and
     * reverseFrontAnimation change it, wrapping at both ends.
     */
    private int currentPosition = 0;


    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Order matters: initView creates the containers, image views and dots that init and the
     * gesture callbacks use. The list must hold at least one model, since initView selects dot 0
     * and shows image 0.
     */
    public void createView(List<BannerModel> bannerModelList) {
        this.bannerModelList = bannerModelList;

        initView();
        init();
        initListener();
    }

    /**
     * Only pauses or resumes the countdown; a slide already under way still finishes.
     */
    public void setStopFlag(boolean stopFlag) {
        this.stopFlag = stopFlag;
    }

    /**
     * 停止全部动画
     */
    public void stopAll() {
        // handler is null when init returned early, so with fewer than two models this does
        // nothing.
        if (handler != null) {
            handler.sendEmptyMessage(6);
        }
    }

    private void init() {
        // With zero or one model, no thread, handler or animations are created, so the banner
        // stays still.
        if (bannerModelList.size() <= 1) {
            return;
        }

        thread = new CountDownThread(this);
        handler = new ScrollHandler(this);

        // Posted so the animations are built after the container is attached. Each slide moves by
        // the container's layout-params width and lasts 500 ms, and fillAfter keeps the final
        // position.
        rlContainer.post(new Runnable() {
            @Override
            public void run() {
                frontAnimation = new TranslateAnimation(0, -rlContainer.getLayoutParams().width, 0, 0);
                frontAnimation.setFillAfter(true);
                frontAnimation.setDuration(500);
                frontAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        animateFlag = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Forward slide finished: advance with wrap (with 3 banners, position 2
                        // becomes 0). Message 3 then swaps the container to the new image before
                        // animateFlag is cleared.
                        if (currentPosition == bannerModelList.size() - 1) {
                            currentPosition = 0;
                        } else {
                            ++currentPosition;
                        }
                        handler.sendEmptyMessage(3);
                        animateFlag = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                // The incoming image's slide has no listener, so the position changes once per
                // slide, from frontAnimation's end; both animations run together with the same 500
                // ms duration.
                lastAnimation = new TranslateAnimation(rlContainer.getLayoutParams().width, 0, 0, 0);
                lastAnimation.setFillAfter(true);
                lastAnimation.setDuration(500);


                // Reverse of the pair above: the current image leaves to the right and the
                // previous one enters from the left.
                reverseFrontAnimation = new TranslateAnimation(0, rlContainer.getLayoutParams().width, 0, 0);
                reverseFrontAnimation.setFillAfter(true);
                reverseFrontAnimation.setDuration(500);
                reverseFrontAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        animateFlag = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Backward wrap: with 3 banners, position 0 becomes 2.
                        if (currentPosition == 0) {
                            currentPosition = bannerModelList.size() - 1;
                        } else {
                            --currentPosition;
                        }
                        handler.sendEmptyMessage(3);
                        animateFlag = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                reverseLastAnimation = new TranslateAnimation(-rlContainer.getLayoutParams().width, 0, 0, 0);
                reverseLastAnimation.setFillAfter(true);
                reverseLastAnimation.setDuration(500);
            }
        });

        // The first tick comes after 500 ms; any message reaching the handler before the posted
        // runnable has run is dropped by its null check.
        thread.start();
    }

    /**
     * Does every view change of the carousel on the looper it was created on, chosen by msg.what;
     * the view is held weakly.
     */
    private static class ScrollHandler extends Handler {
        private WeakReference<BannerView> weakReference;

        public ScrollHandler(BannerView view) {
            weakReference = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            // Every message, 6 included, is ignored until the slides exist.
            if (weakReference.get().frontAnimation == null) {
                return;
            }
            // Both flags come from the position before this message, which lets each case pick the
            // wrapped neighbour.
            boolean last = weakReference.get().currentPosition == weakReference.get().bannerModelList.size() - 1;
            boolean first = weakReference.get().currentPosition == 0;
            // An exception in any step is caught and ignored, leaving the views as that step left
            // them.
            try {
                switch (msg.what) {
                    case 1:
                        //显示动画：即下一张图片进入，当前图片离开
                        if (last) {
                            weakReference.get().imageViewList.get(0)
                                    .startAnimation(weakReference.get().lastAnimation);
                            weakReference.get().imageViewList.get(0).setVisibility(View.VISIBLE);
                            ((ImageView) weakReference.get().llFloatPoint.getChildAt(0))
                                    .setImageDrawable(weakReference.get().getResources().getDrawable(R.drawable.item_white_cor_2));
                        } else {
                            weakReference.get().imageViewList.get(weakReference.get().currentPosition + 1)
                                    .startAnimation(weakReference.get().lastAnimation);
                            weakReference.get().imageViewList.get(weakReference.get().currentPosition + 1)
                                    .setVisibility(View.VISIBLE);
                            ((ImageView) weakReference.get().llFloatPoint.getChildAt(weakReference.get().currentPosition + 1))
                                    .setImageDrawable(weakReference.get().getResources().getDrawable(R.drawable.item_white_cor_2));
                        }
                        // The outgoing image slides out and its dot takes the unselected drawable;
                        // the incoming dot took the selected drawable, the same one initView gives
                        // the first banner.
                        weakReference.get().imageViewList.get(weakReference.get().currentPosition)
                                .startAnimation(weakReference.get().frontAnimation);
                        ((ImageView) weakReference.get().llFloatPoint.getChildAt(weakReference.get().currentPosition))
                                .setImageDrawable(weakReference.get().getResources().getDrawable(R.drawable.item_40_white_cor_2));
                        // Restarts the countdown from the moment this slide begins.
                        weakReference.get().time = 3000;
                        break;
                    case 2:
                        //提前以隐藏状态加入下一张图片，防止加载卡顿
                        ImageView ivShowNext;
                        if (last) {
                            ivShowNext = weakReference.get().imageViewList.get(0);
                        } else {
                            ivShowNext = weakReference.get().imageViewList.get(weakReference.get().currentPosition + 1);
                        }
                        ivShowNext.setVisibility(View.INVISIBLE);
                        // This is the only place the incoming image joins the container, so
                        // message 2 must come before message 1; the thread sends it at time 1000,
                        // and onFling sends it first.
                        weakReference.get().rlContainer.addView(ivShowNext);
                        break;
                    case 3:
                        //图片完全自然消失，给出下一张图片
                        weakReference.get().ivBottom.setImageDrawable(weakReference.get().imageViewList.get(weakReference.get().currentPosition).getDrawable());
                        // Drops both images of the finished slide and re-adds only the current
                        // one, after its drawable has been copied into ivBottom.
                        weakReference.get().rlContainer.removeAllViews();
                        weakReference.get().rlContainer.addView(weakReference.get().imageViewList.get(weakReference.get().currentPosition));
                        break;
                    case 4:
                        //显示动画：即上一张图片进入，当前图片离开
                        if (first) {
                            weakReference.get().imageViewList.get(weakReference.get().bannerModelList.size() - 1)
                                    .startAnimation(weakReference.get().reverseLastAnimation);
                            weakReference.get().imageViewList.get(weakReference.get().bannerModelList.size() - 1)
                                    .setVisibility(View.VISIBLE);
                            ((ImageView) weakReference.get().llFloatPoint.getChildAt(weakReference.get().bannerModelList.size() - 1))
                                    .setImageDrawable(weakReference.get().getResources().getDrawable(R.drawable.item_white_cor_2));
                        } else {
                            weakReference.get().imageViewList.get(weakReference.get().currentPosition - 1)
                                    .startAnimation(weakReference.get().reverseLastAnimation);
                            weakReference.get().imageViewList.get(weakReference.get().currentPosition - 1)
                                    .setVisibility(View.VISIBLE);
                            ((ImageView) weakReference.get().llFloatPoint.getChildAt(weakReference.get().currentPosition - 1))
                                    .setImageDrawable(weakReference.get().getResources().getDrawable(R.drawable.item_white_cor_2));
                        }
                        weakReference.get().imageViewList.get(weakReference.get().currentPosition)
                                .startAnimation(weakReference.get().reverseFrontAnimation);
                        ((ImageView) weakReference.get().llFloatPoint.getChildAt(weakReference.get().currentPosition))
                                .setImageDrawable(weakReference.get().getResources().getDrawable(R.drawable.item_40_white_cor_2));
                        weakReference.get().time = 3000;
                        break;
                    case 5:
                        // Backward twin of message 2; only onFling sends it, right before message
                        // 4.
                        ImageView ivShowPrevious;
                        if (first) {
                            ivShowPrevious = weakReference.get().imageViewList.get(weakReference.get().bannerModelList.size() - 1);
                        } else {
                            ivShowPrevious = weakReference.get().imageViewList.get(weakReference.get().currentPosition - 1);
                        }
                        ivShowPrevious.setVisibility(View.INVISIBLE);
                        weakReference.get().rlContainer.addView(ivShowPrevious);
                        break;
                    case 6:
                        // Sent by stopAll; the countdown thread itself keeps running.
                        weakReference.get().frontAnimation.cancel();
                        weakReference.get().lastAnimation.cancel();
                        weakReference.get().reverseFrontAnimation.cancel();
                        weakReference.get().reverseLastAnimation.cancel();
                        break;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Background ticker that holds the view weakly; it only changes time and posts messages,
     * leaving view work to the handler.
     */
    private static class CountDownThread extends Thread {

        private WeakReference<BannerView> weakReference;

        public CountDownThread(BannerView view) {
            weakReference = new WeakReference<>(view);
        }

        @Override
        public void run() {
            // Ends once the view is gone. Each other exception is printed and the loop keeps
            // running.
            while (true) {
                try {
                    //此处sleep时间并不精确，取决于具体机型运行速度，故time变量设置为可随意修改
                    sleep(500);
                    if (weakReference.get() == null) {
                        return;
                    }
                    // While paused the countdown is frozen, so resuming continues where it
                    // stopped.
                    if (weakReference.get().stopFlag) {
                        continue;
                    }
                    weakReference.get().time -= 500;
                    // While time stays at or below zero, message 1 is posted on every tick until a
                    // handled slide resets it to 3000.
                    if (weakReference.get().time <= 0) {
                        weakReference.get().handler.sendEmptyMessage(1);
                    } else if (weakReference.get().time == 1000) {
                        weakReference.get().handler.sendEmptyMessage(2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * One GestureDetector handles every touch on the banner; its tap and fling callbacks read
     * currentPosition and animateFlag.
     */
    private void initListener() {
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down claims the gesture, so the detector goes on to report the
                // tap or fling.
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap during a slide is ignored, because currentPosition still names the
                // outgoing image.
                if (animateFlag) {
                    return false;
                }

                // The log key is the fixed prefix plus the 1-based position, so the first banner
                // logs with suffix 1, together with the banner's id.
                HashMap<String,String> requestMap = KpmUtil.getRequestMap("218.13.0." + (currentPosition+1));
                requestMap.put("id",String.valueOf(bannerModelList.get(currentPosition).getId()));
                KpmUtil.clickLog(requestMap);

                // Only jumpLocation 1 opens the detail screen for the banner's linked id; other
                // values just log the click.
                if(bannerModelList.get(currentPosition).getJumpLocation()==1){
                    VideoScriptDetailActivity.startVideoDetailActivity(getContext(),
                            bannerModelList.get(currentPosition).getLinkedId());
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A single image means there is no handler, so flings stop here.
                if (imageViewList.size() == 1) {
                    return false;
                }
                // Only fast flings count: below -5000 px/s (leftward) shows the next image, and
                // above 5000 shows the previous one. Each sends the pre-add message before the
                // slide message.
                if (velocityX < -5000 && !animateFlag) {
                    handler.sendEmptyMessage(2);
                    handler.sendEmptyMessage(1);
                } else if (velocityX > 5000 && !animateFlag) {
                    handler.sendEmptyMessage(5);
                    handler.sendEmptyMessage(4);
                }
                return false;
            }
        });
        BannerView.this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector's answer is the listener's answer, so onDown's true makes this view
                // consume the gesture.
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    private void initView() {
        // The layout is inflated straight into this view.
        View parent = LayoutInflater.from(getContext()).inflate(R.layout.view_banner, this);
        rlContainer = parent.findViewById(R.id.banner_rl_container);
        llFloatPoint = parent.findViewById(R.id.banner_ll_float_point);
        ivBottom = parent.findViewById(R.id.banner_iv_bottom);
        imageLoader = new ImageLoaderImpl();

        imageViewList = new ArrayList<>();
        // For each model: a full-size image loading coverUrl with rounded corners and a
        // placeholder, and an 8 dp wide dot with 2 dp side margins that starts unselected.
        for (BannerModel bannerModel : bannerModelList) {
            ImageView iv = new ImageView(getContext());
            iv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            imageLoader.loadImage(getContext(), bannerModel.getCoverUrl(),new ImageLoaderOptions
                    .Builder().customRoundCorner(9,9,9,9).placeholder(R.mipmap.banner).build()).into(iv);
            imageViewList.add(iv);

            ImageView point = new ImageView(getContext());
            RelativeLayout.LayoutParams pointParam = new RelativeLayout.LayoutParams((int) ScreenAdapterUtils.dp2px(getContext(), 8),
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            pointParam.leftMargin = (int) ScreenAdapterUtils.dp2px(getContext(), 2);
            pointParam.rightMargin = (int) ScreenAdapterUtils.dp2px(getContext(), 2);
            point.setLayoutParams(pointParam);
            point.setImageDrawable(getResources().getDrawable(R.drawable.item_40_white_cor_2));
            llFloatPoint.addView(point);
        }

        //默认选择第一张
        ((ImageView)llFloatPoint.getChildAt(currentPosition)).setImageDrawable(getResources().getDrawable(R.drawable.item_white_cor_2));
        // Only the current image starts in the container; messages 2 and 5 add a neighbour when
        // needed.
        rlContainer.addView(imageViewList.get(currentPosition));
    }
}
