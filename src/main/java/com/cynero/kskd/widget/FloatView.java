/*
 * A draggable floating button: a frame that holds one ImageView, which Glide fills from a bitmap
 * or file and which then bobs up and down without end. onLayout records the view's width and the
 * parent's size. onTouchEvent uses them to keep a drag inside the parent and, on release, to snap
 * to the nearer side edge, remembering that side in right. setPostion uses the same values and the
 * stored side to tuck the view half off the edge or bring it back as a scroll value changes. A
 * touch that never moves past 5dp is reported to the click listener instead. Touches and
 * setPostion read sizes that stay zero until the first layout.
 */
package com.cynero.kskd.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cynero.kskd.R;

import java.io.File;

public class FloatView extends FrameLayout {

    private ObjectAnimator animator;

    private ImageView imageView;

    /**
     * Parent size in pixels, taken in onLayout; the drag clamps and edge snapping are measured
     * against it.
     */
    int parentWidth, parentHeight;

    //动画Y轴距离参数
    private float defaultTop = 30f;
    //动画时长
    private long time = 1000;


    private float xDown;// 记录按下位置的X坐标
    private float yDown;// 记录按下位置的Y坐标

    /**
     * Translation at touch-down; each move event sets the translation to this plus the finger's
     * total offset from the down point.
     */
    private float tempTranslationX;
    private float tempTranslationY;

    /**
     * Set only once the finger travels beyond 5dp, and on release it decides between a snap and a
     * click.
     */
    private boolean isMove;//是否触发移动事件


    private FloatViewClickListener mFloatViewClickListener;

    public FloatView(@NonNull Context context){
        this(context,null);

    }

    public FloatView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);

    }

    public FloatView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();

    }


    private void initView() {
        LayoutParams params=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        params.gravity= Gravity.CENTER;

        imageView=new ImageView(getContext());
        imageView.setLayoutParams(params);

        addView(imageView);
    }

    public void setBitmap(Bitmap bitmap){

        // Glide shows ic_float while loading and if the load fails, and the bobbing animation is
        // restarted for the new image.
        Glide.with(getContext()).load(bitmap).apply(new RequestOptions().placeholder(R.drawable.ic_float).error(R.drawable.ic_float)).into(imageView);

        setImageAnimator();

    }


    public void setFile(File file){

        Glide.with(getContext()).load(file).apply(new RequestOptions().placeholder(R.drawable.ic_float).error(R.drawable.ic_float)).into(imageView);

        setImageAnimator();

    }

    public void setFloatViewClickListener(FloatViewClickListener floatViewClickListener){
        this.mFloatViewClickListener=floatViewClickListener;
    }


    /**
     * cancel() runs first so that repeated setBitmap or setFile calls never leave two endless
     * animators running. The bob moves the inner imageView between 0 and -30px, reversing every
     * second, so it never disturbs the frame's own translation used for dragging.
     */
    private void setImageAnimator(){

        cancel();
        animator = ObjectAnimator.ofFloat(imageView, "translationY", 0,-defaultTop);
        animator.setDuration(time);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.start();
    }

    /**
     * Runs on detach and before a new animation, so the endless animation stops.
     */
    private void cancel(){
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    float width;

    /**
     * Last value passed to setPostion; diffScrollY (10) is how far a new value must differ before
     * anything moves.
     */
    private int mScrollY;


    private int diffScrollY=10;
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        width = r - l;
        // The parent is cast to ViewGroup, so this view must sit inside a ViewGroup.
        ViewGroup vg= (ViewGroup) getParent();
        parentWidth=vg.getWidth();
        parentHeight= vg.getHeight();



    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                xDown = event.getRawX();
                yDown = event.getRawY();

                tempTranslationX = getTranslationX();
                tempTranslationY = getTranslationY();
                isMove = false;

                return true;
            case MotionEvent.ACTION_MOVE:
                float xMove = event.getRawX();
                float yMove = event.getRawY();

                // Each test checks where the drag would put an edge. If any edge would leave the
                // parent, the view is pinned to that edge and the rest of this event is dropped,
                // including the other axis. Example: getLeft 100, tempTranslationX 0, finger moved
                // -150 gives -50, so translationX becomes -100 and the left edge sits at 0.
                if (getLeft() + tempTranslationX + xMove - xDown < 0) {
                    setTranslationX(-getLeft());
                    return true;
                } else if (getRight() + tempTranslationX + xMove - xDown > parentWidth) {

                    setTranslationX(parentWidth - getRight());
                    return true;
                }else if (getTop() + tempTranslationY + yMove - yDown < 0) {
                    setTranslationY(-getTop());
                    return true;
                } else if (getBottom() + tempTranslationY + yMove - yDown > parentHeight) {
                    setTranslationY(parentHeight - getBottom());
                    return true;

                }

                // Movement within 5dp of the down point is ignored, so small jitter still counts
                // as a tap.
                if (Math.sqrt((xMove - xDown) * (xMove - xDown) + (yMove - yDown) * (yMove - yDown)) > dp2px(5)) {

                    if (!isMove) {
                        isMove = true;

                    }
                    setTranslationX(tempTranslationX + xMove - xDown) ;
                    setTranslationY(tempTranslationY + yMove - yDown);


                }

                return true;

            case MotionEvent.ACTION_UP:
                if (isMove) {
                    isMove=false;

                    // Snaps to the right edge by default (translation parentWidth - getRight), or
                    // to the left (-getLeft) when released left of half the parent width. The
                    // chosen side is kept in right for setPostion, and Y is left where the drag
                    // put it.
                    ObjectAnimator oa = ObjectAnimator.ofFloat(this, "translationX",  parentWidth - getRight()).setDuration(200);
                    right=true;
                    if (event.getRawX() < parentWidth/2) {
                        oa = ObjectAnimator.ofFloat(this, "translationX",  -getLeft()).setDuration(200);
                        right=false;
                    }
                    oa.start();


                    return true;
                }else{
                    // No move beyond the threshold, so the release counts as a click.
                    if(mFloatViewClickListener!=null){
                        mFloatViewClickListener.floatViewClick(this);
                    }
                    return true;

                }

        }

        // Reached only for actions other than down, move and up.
        return super.onTouchEvent(event);

    }

    private boolean right=true;

    /**
     * Returns the frame to its laid-out position; the image's bob keeps running.
     */
    public void reverse(){
        setTranslationX(0);
        setTranslationY(0);
    }




    /**
     * A rise over 10 slides the view half past its edge, and a fall over 10 slides it fully back.
     * Smaller changes animate nothing, but the value is still stored. The targets match the snap
     * positions only when the view is laid out flush with the parent's right edge. Example: width
     * 120, parentWidth 1080, left side: a rise gives -1020 and a fall gives -960.
     */
    public void setPostion(int y){

        ObjectAnimator oa=null;
        if(y-mScrollY>diffScrollY){

            if(right){
                oa=ObjectAnimator.ofFloat(this, "translationX",   width/2);
            }else{
                oa=ObjectAnimator.ofFloat(this, "translationX",   width/2-parentWidth);
            }


        }else if(y-mScrollY<-diffScrollY){
            if(right){
                oa=ObjectAnimator.ofFloat(this, "translationX",   0);
            }else{
                oa=ObjectAnimator.ofFloat(this, "translationX",   width-parentWidth);
            }

        }

        if(oa!=null){
            oa.setDuration(200);
            oa.start();
        }

        mScrollY=y;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the endless bob, which would otherwise keep running after the view leaves the
        // window.
        cancel();
        super.onDetachedFromWindow();
    }

    private int dp2px(int dpValue) {
        // The result is cast to int, which truncates any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
    }


    public interface FloatViewClickListener{
       void floatViewClick(View view);
    }
}
