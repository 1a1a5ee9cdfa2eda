/*
 * A paged emoji picker: it splits a fixed list of emoji code points into pages of 30, builds one
 * grid per page inside a flipper, and lets the user swipe between pages. A single gesture detector
 * is shared by all grids, so a horizontal drag flips the page and sets isScrolled. That flag makes
 * the grid's next item click be ignored. A tapped cell's tag decides the action: tag 8 sends a
 * delete key to the bound EditText, and any other nonzero tag inserts that code point at the
 * cursor or over the selection.
 */
package com.melnetor.swm.widget;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.melnetor.swm.R;
import com.melnetor.swm.XApp;

import java.util.ArrayList;
import java.util.Date;

public class EmojiListView extends ViewFlipper {

    /**
     * Shared by every instance and never changed after the static block. List order fixes the page
     * and cell of each emoji: index i sits on page i / perPage at cell i % perPage.
     */
    private static ArrayList<Integer> emojiIds = new ArrayList<>();
    /**
     * Each grid holds perPage emoji cells plus two more: a delete cell and a hidden cell.
     */
    private static int perPage = 30;
    /**
     * Number of pages, and so of child grids. It is set once in init.
     */
    private int nPage = 0;
    private GestureDetector gestureDetector;
    /**
     * Stays null until bindEdit is called, and clicks do nothing while it is null.
     */
    private EditText editText = null;
    /**
     * Set when a swipe flips the page, so the tap that ends the swipe is not taken as an emoji
     * click. It is cleared by the next click or single tap.
     */
    private boolean isScrolled = false;

    static {
        emojiIds.add(0x1f604);
        emojiIds.add(0x1f603);
        emojiIds.add(0x1f600);
        emojiIds.add(0x1f60a);
        emojiIds.add(0x263a);
        emojiIds.add(0x1f609);
        emojiIds.add(0x1f60d);
        emojiIds.add(0x1f618);
        emojiIds.add(0x1f61a);
        emojiIds.add(0x1f617);
        emojiIds.add(0x1f619);
        emojiIds.add(0x1f61c);
        emojiIds.add(0x1f61d);
        emojiIds.add(0x1f61b);
        emojiIds.add(0x1f633);
        emojiIds.add(0x1f601);
        emojiIds.add(0x1f614);
        emojiIds.add(0x1f60c);
        emojiIds.add(0x1f612);
        emojiIds.add(0x1f61e);
        emojiIds.add(0x1f623);
        emojiIds.add(0x1f622);
        emojiIds.add(0x1f602);
        emojiIds.add(0x1f62d);
        emojiIds.add(0x1f62a);
        emojiIds.add(0x1f625);
        emojiIds.add(0x1f630);
        emojiIds.add(0x1f605);
        emojiIds.add(0x1f613);
        emojiIds.add(0x1f629);
        emojiIds.add(0x1f62b);
        emojiIds.add(0x1f628);
        emojiIds.add(0x1f631);
        emojiIds.add(0x1f620);
        emojiIds.add(0x1f621);
        emojiIds.add(0x1f624);
        emojiIds.add(0x1f616);
        emojiIds.add(0x1f606);
        emojiIds.add(0x1f60b);
        emojiIds.add(0x1f637);
        emojiIds.add(0x1f60e);
        emojiIds.add(0x1f634);
        emojiIds.add(0x1f635);
        emojiIds.add(0x1f632);
        emojiIds.add(0x1f61f);
        emojiIds.add(0x1f626);
        emojiIds.add(0x1f627);
        emojiIds.add(0x1f608);
        emojiIds.add(0x1f47f);
        emojiIds.add(0x1f62e);
        emojiIds.add(0x1f62c);
        emojiIds.add(0x1f610);
        emojiIds.add(0x1f615);
        emojiIds.add(0x1f62f);
        emojiIds.add(0x1f636);
        emojiIds.add(0x1f607);
        emojiIds.add(0x1f60f);
        emojiIds.add(0x1f611);
        emojiIds.add(0x1f472);
        emojiIds.add(0x1f473);
        emojiIds.add(0x1f46e);
        emojiIds.add(0x1f477);
        emojiIds.add(0x1f482);
        emojiIds.add(0x1f476);
        emojiIds.add(0x1f466);
        emojiIds.add(0x1f467);
        emojiIds.add(0x1f468);
        emojiIds.add(0x1f469);
        emojiIds.add(0x1f474);
        emojiIds.add(0x1f475);
        emojiIds.add(0x1f471);
        emojiIds.add(0x1f47c);
        emojiIds.add(0x1f478);
        emojiIds.add(0x1f63a);
        emojiIds.add(0x1f638);
        emojiIds.add(0x1f63b);
        emojiIds.add(0x1f63d);
        emojiIds.add(0x1f63c);
        emojiIds.add(0x1f640);
        emojiIds.add(0x1f63f);
        emojiIds.add(0x1f639);
        emojiIds.add(0x1f63e);
        emojiIds.add(0x1f479);
        emojiIds.add(0x1f47a);
        emojiIds.add(0x1f648);
        emojiIds.add(0x1f649);
        emojiIds.add(0x1f64a);
        emojiIds.add(0x1f480);
        emojiIds.add(0x1f47d);
        emojiIds.add(0x1f4a9);
        emojiIds.add(0x1f525);
        emojiIds.add(0x2728);
        emojiIds.add(0x1f31f);
        emojiIds.add(0x1f4ab);
        emojiIds.add(0x1f4a5);
        emojiIds.add(0x1f4a2);
        emojiIds.add(0x1f4a6);
        emojiIds.add(0x1f4a7);
        emojiIds.add(0x1f4a4);
        emojiIds.add(0x1f4a8);
        emojiIds.add(0x1f442);
        emojiIds.add(0x1f440);
        emojiIds.add(0x1f443);
        emojiIds.add(0x1f445);
        emojiIds.add(0x1f444);
        emojiIds.add(0x1f44d);
        emojiIds.add(0x1f44e);
        emojiIds.add(0x1f44c);
        emojiIds.add(0x1f44a);
        emojiIds.add(0x270a);
        emojiIds.add(0x270c);
        emojiIds.add(0x1f44b);
        emojiIds.add(0x270b);
        emojiIds.add(0x1f450);
        emojiIds.add(0x1f446);
        emojiIds.add(0x1f447);
        emojiIds.add(0x1f449);
        emojiIds.add(0x1f448);
        emojiIds.add(0x1f64c);
        emojiIds.add(0x1f64f);
        emojiIds.add(0x261d);
        emojiIds.add(0x1f44f);
        emojiIds.add(0x1f4aa);
        emojiIds.add(0x1f6b6);
        emojiIds.add(0x1f3c3);
        emojiIds.add(0x1f483);

        // 以下数字和符号在显示时追加0x20e3
        emojiIds.add(0x0023);
        emojiIds.add(0x0030);
        emojiIds.add(0x0031);
        emojiIds.add(0x0032);
        emojiIds.add(0x0033);
        emojiIds.add(0x0034);
        emojiIds.add(0x0035);
        emojiIds.add(0x0036);
        emojiIds.add(0x0037);
        emojiIds.add(0x0038);
        emojiIds.add(0x0039);

        emojiIds.add(0x1f489);
        emojiIds.add(0x1f490);
        emojiIds.add(0x1f491);
        emojiIds.add(0x1f492);
        emojiIds.add(0x1f493);
        emojiIds.add(0x1f494);
        emojiIds.add(0x1f495);
        emojiIds.add(0x1f496);
        emojiIds.add(0x1f497);
        emojiIds.add(0x1f498);
        emojiIds.add(0x1f499);
        // Both ids are above 127, so neither the adapter nor the click handler adds the suffix to
        // them.
        emojiIds.add(0x00a9);
        emojiIds.add(0x00ae);
    }

    public EmojiListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmojiListView(Context context) {
        super(context);
        init();
    }

    /**
     * May be called after construction. Clicks read the field each time, so the latest bound
     * EditText receives the input.
     */
    public void bindEdit(EditText edit) {
        this.editText = edit;
    }

    private void init() {
        // Rounds up, so a partial last page still gets a grid: 31 ids give 31 / 30 = 1 plus a
        // remainder, which makes 2 pages. The current 150 ids give exactly 5 pages.
        nPage = emojiIds.size() / perPage;
        if (emojiIds.size() % perPage != 0) {
            ++nPage;
        }

        // Inflation and the detector use the activity returned here, so one must be available when
        // the view is constructed, or the calls below throw.
        Activity activity = XApp.getInstance().topActivity();
        EmojiOnGestureListener emojiOnGestureListener = new EmojiOnGestureListener(this);
        gestureDetector = new GestureDetector(activity.getBaseContext(), emojiOnGestureListener);

        for (int i = 0; i < nPage; ++i) {
            LayoutInflater factory = activity.getLayoutInflater();
            View view = factory.inflate(R.layout.item_emoji_grid, null);
            GridView grid = (GridView) view.findViewById(R.id.emojiGridView);
            // Every grid feeds touches into the same detector, so swipe timing and direction are
            // judged across all pages together.
            grid.setOnTouchListener(new EmojiTouchListener(gestureDetector));
            EmojiAdapter adapter = new EmojiAdapter();
            // The adapter reads this page index from its parent grid to turn a cell position into
            // a list index. It must be an Integer before any cell is built.
            grid.setTag(new Integer(i));
            grid.setAdapter(adapter);
            grid.setSelector(R.color.transparent);
            addView(view);

            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    if (EmojiListView.this.editText == null) {
                        return;
                    }
                    if (EmojiListView.this.isScrolled) {
                        //防止滑动时误判
                        EmojiListView.this.isScrolled = false;
                        return;
                    }
                    // Tags are set only by the adapter: 8 on the delete cell and the code point on
                    // emoji cells. Blank and hidden cells have no tag, and so do emoji cells with
                    // no image, so clicks on them stop here.
                    Object tag = v.getTag();
                    if (tag == null) {
                        return;
                    }
                    if (!(tag instanceof Integer)) {
                        return;
                    }
                    int emojiId = (Integer)tag;
                    if (emojiId == 0) {
                        return;
                    }
                    if (emojiId == 8) {
                        EmojiListView.this.editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                        return;
                    }

                    int start = EmojiListView.this.editText.getSelectionStart();
                    int end = EmojiListView.this.editText.getSelectionEnd();
                    Editable editable = EmojiListView.this.editText.getEditableText();
                    // toChars yields two chars for code points above the basic plane, so the
                    // insert covers both halves.
                    String code = new String(Character.toChars(emojiId));
                    // 数字和符号id小于127(7f)，需追加0x20e3
                    if (emojiId < 127 && emojiId != 0xa9 
                            && emojiId != 0xae) {
                        code += new String(Character.toChars(0x20e3));
                    }
                    // An empty selection inserts at the cursor. Otherwise the selected text is
                    // replaced; for example, a selection from 3 to 5 loses those two chars and the
                    // emoji starts at 3.
                    if (start == end) {
                        editable.insert(start, code);
                    } else {
                        editable.replace(start, end, code);
                    }
                }
            });
        }
    }

    /**
     * ViewFlipper wraps around, so calling this on the last page shows the first page.
     */
    public void next() {
        setInAnimation(getContext(), R.anim.in_slide_right);
        setOutAnimation(getContext(), R.anim.out_slide_left);
        showNext();
    }

    /**
     * Uses mirrored animations; from the first page it wraps to the last.
     */
    public void prev() {
        setInAnimation(getContext(), R.anim.in_slide_left);
        setOutAnimation(getContext(), R.anim.out_slide_right);
        showPrevious();
    }


    /**
     * Only onScroll and onSingleTapUp act. The other callbacks return false or do nothing.
     */
    class EmojiOnGestureListener implements GestureDetector.OnGestureListener {
        private EmojiListView emojiListView;
        private Date lastTime = null;

        EmojiOnGestureListener(EmojiListView emojiListView) {
            this.emojiListView = emojiListView;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning false here does not stop onScroll from firing, because the detector still
            // tracks the whole gesture.
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A plain tap clears any leftover swipe flag, so the click it produces is handled.
            EmojiListView.this.isScrolled = false;
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }


        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Date nowTime = new Date(System.currentTimeMillis());
            // Time since the previous onScroll call. The first call defaults to 1000 ms, so it
            // always passes the gate below.
            float f = lastTime != null ? nowTime.getTime() - lastTime.getTime() : 1000;
            lastTime = nowTime;
            // onScroll fires many times during one drag. The 350 ms gate lets only one flip
            // through: calls 100 ms apart after a flip are dropped, because lastTime is updated on
            // every call.
            if (f > 350) {
                // distanceX is the previous x minus the current x, so it is positive when the
                // finger moves left, which shows the next page. Moves of 10 px or less in either
                // direction are ignored.
                if (distanceX > 10) {
                    EmojiListView.this.isScrolled = true;
                    this.emojiListView.next();
                    return true;
                } else if (distanceX < -10) {
                    EmojiListView.this.isScrolled = true;
                    this.emojiListView.prev();
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

    }

    /**
     * 滑动手势监听
     */
    class EmojiTouchListener implements View.OnTouchListener {
        private GestureDetector desDet;

        public EmojiTouchListener(GestureDetector desDet) {
            this.desDet = desDet;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returns true only when onScroll flips the page. That event then skips the grid's own
            // handling, and every other event still reaches the grid for item clicks.
            return desDet.onTouchEvent(event);
        }
    }
    /**
     * Builds the same 32-cell layout for every page: cells 0 to 29 hold emojis or blanks, cell 30
     * is delete and cell 31 is hidden.
     */
    private class EmojiAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // add delete and empty
            return perPage + 2;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is returned unchanged, so a cell is built only the first time its
            // position needs a view.
            if (convertView != null) {
                return convertView;
            }

            int pageIndex = (Integer)(parent.getTag());
            // For example, page 2 at position 5 maps to list index 65.
            int emojiIndex = perPage * pageIndex + position;
            if (position == perPage) {
                convertView = new ImageView(EmojiListView.this.getContext());
                ((ImageView)convertView).setImageResource(R.drawable.face_back_normal);
                ((ImageView)convertView).setTag(new Integer(8));
                // 需要判断getChildAt(0)返回为null的情况
                int width = 0, height = 0;
                View it = parent.getChildAt(0);
                if (it != null) {
                    // The delete cell is made twice as wide as the first cell, using that cell's
                    // measured size.
                    width = it.getWidth() * 2;
                    height = it.getHeight();
                }
                // Used when no first cell exists yet, or it has not been measured, so both sizes
                // are still zero.
                if (width == 0 || height == 0) {
                    width = 254;
                    height = 96;
                }
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, height);
                convertView.setLayoutParams(params);
                ((ImageView)convertView).setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else if (position == perPage + 1) {
                convertView = new View(EmojiListView.this.getContext());
                convertView.setVisibility(View.GONE);
            } else if (emojiIndex >= emojiIds.size()) {
                convertView = new View(EmojiListView.this.getContext());
                AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
                int width = 0, height = 0;
                View it = parent.getChildAt(0);
                if (it != null) {
                    width = it.getWidth();
                    height = it.getHeight();
                }
                if (width == 0 || height == 0) {
                    width = 127;
                    height = 96;
                }
                if (params == null) {
                    params = new AbsListView.LayoutParams(width, height);
                } else {
                    params.width = 127;
                    params.height = 96;
                }
                convertView.setLayoutParams(params);
            } else {
                convertView = new ImageView(EmojiListView.this.getContext());
                int codeId = EmojiListView.emojiIds.get(emojiIndex);
                // 数字和符号id小于127(7f)，后缀为0x20e3
                int postfix = codeId < 127 ? 0x20e3 : 0;
                // The lookup takes the code point together with its suffix, so a digit or symbol
                // is matched with the suffix attached.
                int rid = EmojiHandler.getEmoji(codeId, postfix);
                // If no image is found, the cell is a blank ImageView with no tag, and clicks on
                // it are ignored.
                if (rid > 0) {
                    ((ImageView)convertView).setImageResource(rid);
                    ((ImageView)convertView).setClickable(false);
                    ((ImageView)convertView).setFocusable(false);
                    ((ImageView)convertView).setTag(new Integer(codeId));
                }
            }
            return convertView;
        }
    }
}
