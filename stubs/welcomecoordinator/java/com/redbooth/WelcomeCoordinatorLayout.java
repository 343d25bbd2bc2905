// Replacement for WelcomeCoordinator (com.redbooth), which no registry serves: only the members
// this app calls. A horizontal pager: addPage inflates each page side by side (page i has
// leftMargin i * width), a drag or fling settles on a page, and every scroll drives the
// WelcomePageBehaviors declared in the pages with app:view_behavior="<full class name>".
package com.redbooth;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class WelcomeCoordinatorLayout extends HorizontalScrollView {

    private static final long SETTLE_DURATION = 250;

    public interface OnPageScrollListener {
        /**
         * progress is the horizontal scroll in pixels, maximum the largest possible scroll.
         */
        void onScrollPage(View page, float progress, float maximum);

        void onPageSelected(View page, int index);
    }

    private final FrameLayout pagesContainer;
    private final List<WelcomePageBehavior> behaviors = new ArrayList<>();
    private final List<WelcomePageBehavior> pendingBehaviors = new ArrayList<>();
    private OnPageScrollListener onPageScrollListener;
    private int selectedPage = 0;
    private boolean flung;
    private ValueAnimator settleAnimator;

    public WelcomeCoordinatorLayout(Context context) {
        this(context, null);
    }

    public WelcomeCoordinatorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WelcomeCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        pagesContainer = new FrameLayout(context);
        addView(pagesContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnPageScrollListener(OnPageScrollListener onPageScrollListener) {
        this.onPageScrollListener = onPageScrollListener;
    }

    /**
     * Inflates each layout as a new page after the existing ones.
     */
    public void addPage(int... layoutResIds) {
        LayoutInflater baseInflater = LayoutInflater.from(getContext());
        for (int layoutResId : layoutResIds) {
            BehaviorFactory factory = new BehaviorFactory(baseInflater.getFactory2());
            LayoutInflater inflater = baseInflater.cloneInContext(getContext());
            factory.inflater = inflater;
            inflater.setFactory2(factory);
            View page = inflater.inflate(layoutResId, pagesContainer, false);
            pagesContainer.addView(page);
            for (int i = 0; i < factory.targets.size(); i++) {
                WelcomePageBehavior behavior = newBehavior(factory.classNames.get(i));
                behavior.attach(this, factory.targets.get(i), page);
                pendingBehaviors.add(behavior);
            }
        }
        requestLayout();
    }

    private WelcomePageBehavior newBehavior(String className) {
        try {
            return (WelcomePageBehavior) Class.forName(className, true, getContext().getClassLoader())
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create behavior " + className, e);
        }
    }

    private int getPageCount() {
        return pagesContainer.getChildCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every page is as wide as this layout and sits right of the previous one.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        for (int i = 0; i < getPageCount(); i++) {
            FrameLayout.LayoutParams params =
                    (FrameLayout.LayoutParams) pagesContainer.getChildAt(i).getLayoutParams();
            params.width = width;
            params.height = LayoutParams.MATCH_PARENT;
            params.leftMargin = i * width;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getWidth() > 0 && !pendingBehaviors.isEmpty()) {
            List<WelcomePageBehavior> created = new ArrayList<>(pendingBehaviors);
            pendingBehaviors.clear();
            for (WelcomePageBehavior behavior : created) {
                behavior.onCreate(this);
                behaviors.add(behavior);
            }
            notifyBehaviors(getScrollX());
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int width = getWidth();
        if (width == 0 || getPageCount() == 0) {
            return;
        }
        notifyBehaviors(l);
        int index = Math.max(0, Math.min(l / width, getPageCount() - 1));
        View page = pagesContainer.getChildAt(index);
        if (onPageScrollListener != null) {
            onPageScrollListener.onScrollPage(page, l, (getPageCount() - 1) * width);
        }
        // A page is selected when the scroll comes to rest exactly on it.
        if (l == index * width && index != selectedPage) {
            selectedPage = index;
            if (onPageScrollListener != null) {
                onPageScrollListener.onPageSelected(page, index);
            }
        }
    }

    private void notifyBehaviors(int scrollX) {
        float progress = (float) scrollX / getWidth();
        for (WelcomePageBehavior behavior : behaviors) {
            behavior.onPlaytimeChange(this, progress, scrollX);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A new touch stops a page that is still settling.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && settleAnimator != null) {
            settleAnimator.cancel();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        boolean release = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        if (release) {
            flung = false;
        }
        boolean handled = super.onTouchEvent(ev);
        // A slow release settles on the nearest page; a fling is handled in fling().
        if (release && !flung && getWidth() > 0) {
            smoothScrollToPage(Math.round((float) getScrollX() / getWidth()));
        }
        return handled;
    }

    @Override
    public void fling(int velocityX) {
        flung = true;
        if (getWidth() == 0) {
            return;
        }
        int page = getScrollX() / getWidth();
        if (velocityX > 0) {
            page++;
        }
        smoothScrollToPage(page);
    }

    /**
     * Animates the scroll to the page (an animator rather than the scroller, so it needs no
     * drawing to advance).
     */
    private void smoothScrollToPage(int page) {
        page = Math.max(0, Math.min(page, getPageCount() - 1));
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        settleAnimator = ValueAnimator.ofInt(getScrollX(), page * getWidth());
        settleAnimator.setDuration(SETTLE_DURATION);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        settleAnimator.start();
    }

    /**
     * Records the views that carry app:view_behavior while a page is inflated. Such a view is
     * created here (through the activity's factory first, so AppCompat widgets stay the same);
     * every other view is left to the normal inflation.
     */
    private static class BehaviorFactory implements LayoutInflater.Factory2 {

        private static final String[] PREFIXES = {"android.widget.", "android.view.", "android.webkit."};

        private final LayoutInflater.Factory2 appFactory;
        private final List<View> targets = new ArrayList<>();
        private final List<String> classNames = new ArrayList<>();
        private LayoutInflater inflater;

        BehaviorFactory(LayoutInflater.Factory2 appFactory) {
            this.appFactory = appFactory;
        }

        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WelcomePage);
            String className = a.getString(R.styleable.WelcomePage_view_behavior);
            a.recycle();
            if (className == null) {
                return null;
            }
            View view = appFactory != null ? appFactory.onCreateView(parent, name, context, attrs) : null;
            if (view == null) {
                view = createView(name, attrs);
            }
            targets.add(view);
            classNames.add(className);
            return view;
        }

        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            return onCreateView(null, name, context, attrs);
        }

        private View createView(String name, AttributeSet attrs) {
            try {
                if (name.indexOf('.') != -1) {
                    return inflater.createView(name, null, attrs);
                }
                for (String prefix : PREFIXES) {
                    try {
                        return inflater.createView(name, prefix, attrs);
                    } catch (ClassNotFoundException ignored) {
                        // try the next package
                    }
                }
                throw new ClassNotFoundException(name);
            } catch (ClassNotFoundException e) {
                throw new InflateException("Cannot create view " + name, e);
            }
        }
    }
}
