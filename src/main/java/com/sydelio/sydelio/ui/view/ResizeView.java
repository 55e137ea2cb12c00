package com.sydelio.sydelio.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydelio.sydelio.R;

/**
 * The class that takes in a layout, and adds scroll and collapse behaviour
 * on the associated container.
 * Can be added to other layouts by including it in the xml layout file.
 */
public class ResizeView extends RelativeLayout {

    /** The screen height. */
    int screenHeight;

    /** The currently set height weight. */
    float currentWeight = 1.0f;

    /** The simple gesture listener. */
    private final GestureDetector.SimpleOnGestureListener gestureListener = new ResizeGestureListener(this);

    /** The gesture detector. */
    final GestureDetector gestureDetector;

    /** The touch listener. */
    private final OnTouchListener touchListener = new ResizeTouchListener(this);

    /** The fade in animation. */
    Animation fadeInAnimation;

    /** Indicates whether the view is animating or not. */
    boolean animating = false;

    /** Indicates whether or not the associated container contains data. */
    private boolean hasContent = false;

    /**
     * Instantiates a new resize view.
     *
     * @param context the context
     */
    public ResizeView (Context context) {
        super(context);
        // This must be set in every constructor because the field is final. The listener field
        // initializer has already run by this point, so gestureListener is non-null.
        gestureDetector = new GestureDetector(context, gestureListener);
        initView(context);
    }

    /**
     * Instantiates a new resize view.
     *
     * @param context the context
     * @param attrs the attributes
     */
    public ResizeView (Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, gestureListener);
        initView(context);
    }

    /**
     * Instantiates a new resize view.
     *
     * @param context the context
     * @param attrs the attributes
     * @param defStyle the def style
     */
    public ResizeView (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestureDetector = new GestureDetector(context, gestureListener);
        initView(context);
    }

    /**
     * Inflate the resize view xml layout.
     *
     * @param context Current context.
     */
    private void initView (Context context) {
        // onScroll divides drag pixels by this full screen height. Dragging one whole screen
        // height therefore changes the weight by 1.0.
        screenHeight = context.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
        int width = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        LayoutInflater.from(context).inflate(R.layout.resize_view, this, true);
        View imageView = findViewById(R.id.taken_picture_view);
        LayoutParams image_params = (LayoutParams) imageView.getLayoutParams();
        // Each side margin is a tenth of the screen width. For example, 1080 px gives 108 px left
        // and 108 px right.
        image_params.setMargins(width / 10, 0, width / 10, 0);
        imageView.setLayoutParams(image_params);
        fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in_text);
    }

    /**
     * Sets the layout weight of this view directly.
     *
     * @param layoutWeight             The new layout weight.
     */
    final void setWeight (float layoutWeight) {
        // The parent must be a LinearLayout, or this cast fails. currentWeight is updated too, so
        // the next drag starts from this weight.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
        params.weight = layoutWeight;
        setLayoutParams(params);
        currentWeight = layoutWeight;
    }

    /**
     * Hide state message.
     */
    public void hideStateMessage () {
        TextView messageView = (TextView) findViewById(R.id.stateMessageView);
        findViewById(R.id.infoBar).setVisibility(INVISIBLE);
        messageView.setVisibility(INVISIBLE);
    }

    /**
     * Animate the height weight of this view from the current one to the collapsed
     * state value.
     *
     * @param currentWeight the current height weight
     */
    public void animateToCollapsed (float currentWeight) {
        // The touch listener reads this flag to cancel a running animation and take over from the
        // weight reached so far.
        animating = true;
        // 0.425f is the collapsed weight. The same literal is used in collapse(), the scroll
        // clamp, the touch snap and CollapseAnimationListener, so keep them all in step.
        WeightAnimation weightAnimation = new WeightAnimation(this, currentWeight, 0.425f);
        weightAnimation.setInterpolator(new DecelerateInterpolator(1.6f));
        weightAnimation.setDuration(360);
        weightAnimation.setAnimationListener(new CollapseAnimationListener(this));
        startAnimation(weightAnimation);
    }

    /**
     * Collapse this view, with optional delay.
     *
     * @param delay the delay
     */
    public void collapse (long delay) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
        // This is an exact float comparison. Any other weight, even a near one, starts an
        // animation.
        if (params.weight != 0.425f) {
            if (delay == 0) {
                animateToCollapsed(params.weight);
            } else {
                // The check above is done now, but the runnable reads the weight when it runs. It
                // reads from this same params object, which this code mutates in place. new
                // Handler() needs a Looper on the calling thread.
                new Handler().postDelayed(new CollapseRunnable(this, params), delay);
            }
        } else {
            // Already collapsed, as a drag clamped there: the next drag starts from here.
            currentWeight = 0.425f;
        }
    }

    /**
     * Animate the height weight of this view from the current one to the expanded
     * state value.
     *
     * @param currentWeight the current height weight
     */
    public void animateToExpanded (float currentWeight) {
        animating = true;
        // 1.0f is the expanded weight. It matches expand(), the scroll clamp, the touch snap and
        // ExpandAnimationListener.
        WeightAnimation weightAnimation = new WeightAnimation(this, currentWeight, 1.0f);
        weightAnimation.setInterpolator(new DecelerateInterpolator(1.6f));
        weightAnimation.setDuration(360);
        weightAnimation.setAnimationListener(new ExpandAnimationListener(this));
        startAnimation(weightAnimation);
    }

    /**
     * Expand this view, with optional delay.
     *
     * @param delay the delay
     */
    public void expand (long delay) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
        if (params.weight != 1.0f) {
            if (delay == 0) {
                animateToExpanded(params.weight);
            } else {
                // Like collapse(), the start weight is read when the runnable fires, not when it
                // is posted.
                new Handler().postDelayed(new ExpandRunnable(this, params), delay);
            }
        } else {
            currentWeight = 1.0f;
        }
    }

    /**
     * Display appropriate layout state in the container. Not storing a text
     * field variable, only using this one method to change the text field.
     */
    public void setHasContent (boolean hasContent) {
        TextView messageView = (TextView) findViewById(R.id.stateMessageView);
        View infoBar = findViewById(R.id.infoBar);
        // With content, dragging is enabled. Without content, the touch listener is removed, so
        // the view no longer resizes.
        if (hasContent) {
            infoBar.setVisibility(VISIBLE);
            messageView.setVisibility(INVISIBLE);
            setOnTouchListener(touchListener);
        } else {
            infoBar.setVisibility(INVISIBLE);
            // This avoids restarting the fade-in when the message is already showing.
            if (messageView.getVisibility() != VISIBLE) {
                messageView.postDelayed(new ShowMessageRunnable(this, messageView), 200);
            }
            setOnTouchListener(null);
        }
        this.hasContent = hasContent;
    }

    /**
     * Only the drag base changes here; the layout params and on-screen size stay the same.
     */
    public void setStaticWeight (float weight) {
        currentWeight = weight;
    }

}
