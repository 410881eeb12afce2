/*
 * Builds a keyboard view entirely in code. The top bar holds a one-line English preview and a
 * "Translate copied" button, a scrollable Arabic line sits below it, and buildKeys fills the key
 * rows. buildKeys rebuilds the rows from scratch whenever symbolMode changes, while setShift only
 * relabels existing letter keys. Key presses go through typeChar, which either commits text
 * straight to the editor or appends it to the service's typedText for translation. One mode key
 * and one drawable per colour are shared across rebuilds.
 */
package app.keyboard;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ibrahim.arabickb.TranslateKeyboardService;

import functions.Action;
import internal.ListUtils;
import values.Tuple;
import viewcompat.InsetsCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class KeyboardView extends LinearLayout {
    public final TextView arabicLine;
    public final int accentColor;
    /**
     * Pairs of a letter key view and its lower-case character, so setShift can relabel letters
     * without rebuilding. Only letters are added, and buildKeys clears the list before refilling
     * it.
     */
    public final ArrayList<Tuple> letterViews;
    /**
     * Created once in the constructor and moved into each newly built bottom row.
     */
    public final TextView modeKey;
    public final int keyColor;
    public final TextView englishLine;
    /**
     * Keyed by colour, so every key of one colour shares a single background drawable.
     */
    public final HashMap<Integer, GradientDrawable> drawableCache;
    public final LinearLayout rowsContainer;
    /**
     * Selects the digit and symbol rows instead of letters; shift is ignored while it is set.
     */
    public boolean symbolMode;
    public TextView shiftKey;
    public boolean shifted;
    public final int specialKeyColor;
    public final TranslateKeyboardService service;
    public final int textColor;
    public static final int DEFAULT_STATE;

    static {
        DEFAULT_STATE = 0;
    }

    public KeyboardView(TranslateKeyboardService keyboardService, TranslateKeyboardService service) {
        super(keyboardService);
        this.service = service;
        int backgroundColor = Color.parseColor("#1B1D21");
        this.keyColor = Color.parseColor("#3A3D44");
        this.specialKeyColor = Color.parseColor("#2A2C31");
        this.accentColor = Color.parseColor("#1F7A5C");
        this.textColor = Color.parseColor("#F2F2F2");
        int hintColor = Color.parseColor("#9AA0A6");
        LinearLayout rows = new LinearLayout(keyboardService);
        // Orientation 1 is vertical and 0 is horizontal; gravity 16 centres vertically.
        rows.setOrientation(1);
        this.rowsContainer = rows;
        this.letterViews = new ArrayList<>();
        this.drawableCache = new HashMap<>();
        setOrientation(1);
        setBackgroundColor(backgroundColor);
        setPadding(dp(4), dp(4), dp(4), dp(6));
        LinearLayout topBar = new LinearLayout(keyboardService);
        topBar.setOrientation(0);
        topBar.setGravity(16);
        TextView englishView = new TextView(keyboardService);
        englishView.setTextColor(hintColor);
        // Unit 2 is scaled pixels (sp), so text follows the user's font-size setting.
        englishView.setTextSize(2, 14.0f);
        englishView.setMaxLines(1);
        // Ellipsizing at the start keeps the end of long text, the most recently typed part,
        // visible.
        englishView.setEllipsize(TextUtils.TruncateAt.START);
        englishView.setGravity(16);
        englishView.setPadding(dp(8), 0, dp(8), 0);
        this.englishLine = englishView;
        // Zero width with weight 1 lets the English line take all space the button leaves.
        topBar.addView(englishView, new LinearLayout.LayoutParams(0, -1, 1.0f));
        TextView translateButton = new TextView(keyboardService);
        translateButton.setText("Translate copied");
        // -1 is opaque white as an ARGB int, and typeface style 1 is bold.
        translateButton.setTextColor(-1);
        translateButton.setTextSize(2, 13.0f);
        translateButton.setTypeface(translateButton.getTypeface(), 1);
        translateButton.setBackground(roundedBackground(this.accentColor));
        translateButton.setPadding(dp(12), dp(6), dp(12), dp(6));
        translateButton.setOnClickListener(new TranslateClickListener(2, this));
        topBar.addView(translateButton);
        addView(topBar, new LinearLayout.LayoutParams(-1, dp(36)));
        TextView arabicView = new TextView(keyboardService);
        arabicView.setTextColor(this.textColor);
        arabicView.setTextSize(2, 17.0f);
        arabicView.setPadding(dp(8), dp(2), dp(8), dp(2));
        // A scrolling movement method lets long text scroll inside the fixed 56 dp height.
        arabicView.setMovementMethod(new ScrollingMovementMethod());
        arabicView.setVerticalScrollBarEnabled(true);
        arabicView.addTextChangedListener(new ScrollResetWatcher(arabicView, 0));
        this.arabicLine = arabicView;
        addView(arabicView, new LinearLayout.LayoutParams(-1, dp(56)));
        addView(this.rowsContainer, new LinearLayout.LayoutParams(-1, -2));
        // The mode key must exist before buildKeys, which reads its parent and moves it into the
        // bottom row.
        TextView modeKeyView = createButton("AR", 1.3f, this.specialKeyColor, new KeyboardActionTask(this, 0));
        this.modeKey = modeKeyView;
        buildKeys();
        KeyboardActionTask keyboardActionTask = new KeyboardActionTask(this, 1);
        InsetsCompat.setListener(this, keyboardActionTask);
    }

    /**
     * Letters are upper-cased while shifted. Without an active translation the character is
     * committed directly, and nothing happens if no editor is connected. Otherwise it is appended
     * to typedText and the service is told the text changed.
     */
    public static void typeChar(KeyboardView keyboardView, char key) {
        TranslateKeyboardService translateKeyboardService = keyboardView.service;
        char typed;
        if (keyboardView.shifted && Character.isLetter(key)) {
            typed = Character.toUpperCase(key);
        } else {
            typed = key;
        }
        if (!translateKeyboardService.isTranslationActive()) {
            InputConnection currentInputConnection = translateKeyboardService.getCurrentInputConnection();
            if (currentInputConnection != null) {
                currentInputConnection.commitText(String.valueOf(typed), 1);
            }
        } else {
            translateKeyboardService.typedText.append(typed);
            translateKeyboardService.onTypedTextChanged();
        }
        // Shift is one-shot for letters: shifted 'a' types "A" and clears shift, while shifted '1'
        // types "1" and leaves shift on.
        if (keyboardView.shifted && Character.isLetter(key)) {
            keyboardView.setShift(false);
        }
    }

    public static void toggleShift(KeyboardView keyboardView) {
        // The shift key has an empty label in symbol mode and does nothing there.
        if (keyboardView.symbolMode) {
            return;
        }
        keyboardView.setShift(!keyboardView.shifted);
    }

    private final void setShift(boolean isShifted) {
        this.shifted = isShifted;
        TextView textView = this.shiftKey;
        if (textView != null) {
            textView.setText(isShifted ? "\u2b06" : "\u21e7");
        }
        // Labels are recomputed from the stored lower-case character, so toggling shift off
        // restores them.
        Iterator<Tuple> it = this.letterViews.iterator();
        while (it.hasNext()) {
            Tuple next = it.next();
            ((TextView) next.first).setText(String.valueOf(this.shifted ? Character.toUpperCase(((Character) next.second).charValue()) : ((Character) next.second).charValue()));
        }
    }

    public final void buildKeys() {
        // Old rows and letter entries are dropped first, so letterViews only refers to keys
        // currently on screen.
        this.rowsContainer.removeAllViews();
        this.letterViews.clear();
        List rows = ListUtils.listOf(this.symbolMode ? new String[]{"1234567890", "@#$%&-+()/", "*\"':;!?"} : new String[]{"qwertyuiop", "asdfghjkl", "zxcvbnm"});
        this.rowsContainer.addView(createRow((String) rows.get(0), 0.0f));
        // In letter mode the nine-key middle row gets half-weight spacers on both sides. The row
        // then totals 10 weights, so its keys match the width of the ten-key top row and sit
        // centred.
        this.rowsContainer.addView(createRow((String) rows.get(1), this.symbolMode ? 0.0f : 0.5f));
        LinearLayout rowLayout = createRowLayout();
        String str = this.symbolMode ? "" : this.shifted ? "\u2b06" : "\u21e7";
        KeyboardActionTask shiftKeyListener = new KeyboardActionTask(this, 2);
        TextView shiftKeyView = createButton(str, 1.5f, this.specialKeyColor, shiftKeyListener);
        this.shiftKey = shiftKeyView;
        rowLayout.addView(shiftKeyView);
        String row = (String) rows.get(2);
        for (int i = 0; i < row.length(); i++) {
            rowLayout.addView(createKeyView(row.charAt(i)));
        }
        KeyboardActionTask deleteAction = new KeyboardActionTask(this, 3);
        Handler handler = new Handler(Looper.getMainLooper());
        // Repeats deleteAction every 60 ms on the main thread while it stays posted.
        DispatchTask repeatRunnable = new DispatchTask(deleteAction, handler, 0);
        TextView deleteKeyView = createButton("\u232b", 1.5f, this.specialKeyColor, new TranslateTask(0));
        // The click listener set by createButton is removed, so this key is handled only by the
        // touch listener, which is given the action, the handler and the repeating runnable.
        deleteKeyView.setOnClickListener(null);
        deleteKeyView.setOnTouchListener(new LongPressTouchListener(this, deleteAction, handler, repeatRunnable));
        rowLayout.addView(deleteKeyView);
        this.rowsContainer.addView(rowLayout);
        LinearLayout bottomRow = createRowLayout();
        bottomRow.addView(createButton(this.symbolMode ? "ABC" : "?123", 1.3f, this.specialKeyColor, new KeyboardActionTask(this, 4)));
        TextView modeKeyView = this.modeKey;
        // A view may have only one parent, so the mode key is detached from the previous bottom
        // row before being added to the new one.
        ViewParent parent = modeKeyView.getParent();
        LinearLayout parentLayout = null;
        if (parent instanceof LinearLayout) {
            parentLayout = (LinearLayout) parent;
        }
        if (parentLayout != null) {
            parentLayout.removeView(modeKeyView);
        }
        bottomRow.addView(modeKeyView);
        bottomRow.addView(createButton("\ud83c\udf10", 1.0f, this.specialKeyColor, new KeyboardActionTask(this, 5)));
        bottomRow.addView(createKeyView(','));
        KeyboardActionTask spaceKeyListener = new KeyboardActionTask(this, 6);
        TextView spaceKeyView = createButton("space", 4.0f, this.keyColor, spaceKeyListener);
        spaceKeyView.setOnTouchListener(new PressAlphaTouchListener(this, spaceKeyListener));
        bottomRow.addView(spaceKeyView);
        bottomRow.addView(createKeyView('.'));
        KeyboardActionTask enterKeyListener = new KeyboardActionTask(this, 7);
        bottomRow.addView(createButton("\u21b5", 1.6f, this.accentColor, enterKeyListener));
        this.rowsContainer.addView(bottomRow);
    }

    public final TextView createKeyView(char key) {
        String str;
        if (this.shifted && Character.isLetter(key)) {
            str = String.valueOf(Character.toUpperCase(key));
        } else {
            str = String.valueOf(key);
        }
        KeyPressAction keyAction = new KeyPressAction(this, key);
        TextView keyView = createButton(str, 1.0f, this.keyColor, keyAction);
        keyView.setOnTouchListener(new PressAlphaTouchListener(this, keyAction));
        if (Character.isLetter(key)) {
            this.letterViews.add(new Tuple(keyView, Character.valueOf(key)));
        }
        return keyView;
    }

    /**
     * Spacers of weight sideSpace are added on both sides only when it is positive. A zero value
     * gives a row of keys alone.
     */
    public final LinearLayout createRow(String keys, float sideSpace) {
        LinearLayout row = createRowLayout();
        if (sideSpace > 0.0f) {
            row.addView(new View(getContext()), new LinearLayout.LayoutParams(0, 1, sideSpace));
        }
        for (int i = 0; i < keys.length(); i++) {
            row.addView(createKeyView(keys.charAt(i)));
        }
        if (sideSpace > 0.0f) {
            row.addView(new View(getContext()), new LinearLayout.LayoutParams(0, 1, sideSpace));
        }
        return row;
    }

    /**
     * Multiplies by screen density and truncates. For example, dp(7) at density 2.75 is 19.25,
     * stored as 19.
     */
    public final int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * Labels longer than two characters use 14 sp, and shorter ones 20 sp. "space" and "?123" get
     * 14, while "AR" and single keys get 20. Width 0 with the given weight divides the row by
     * weight, and gravity 17 centres the label. The click listener wraps the given action.
     */
    public final TextView createButton(String label, float weight, int background, Action action) {
        TextView textView = new TextView(getContext());
        textView.setText(label);
        textView.setGravity(17);
        textView.setTextColor(this.textColor);
        textView.setTextSize(2, label.length() > 2 ? 14.0f : 20.0f);
        textView.setBackground(roundedBackground(background));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, -1, weight);
        lp.setMargins(dp(3), dp(4), dp(3), dp(4));
        textView.setLayoutParams(lp);
        textView.setOnClickListener(new TranslateClickListener(this, action));
        return textView;
    }

    public final TextView getArabicLine() {
        return this.arabicLine;
    }

    public final TextView getEnglishLine() {
        return this.englishLine;
    }

    /**
     * Returns the cached drawable for a colour, creating it with a 7 dp corner radius on first
     * use.
     */
    public final GradientDrawable roundedBackground(int color) {
        GradientDrawable gradientDrawable = this.drawableCache.get(color);
        if (gradientDrawable == null) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(color);
            drawable.setCornerRadius(dp(7));
            this.drawableCache.put(color, drawable);
            return drawable;
        }
        return gradientDrawable;
    }

    public final LinearLayout createRowLayout() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(0);
        // Every row built with this layout is 50 dp high and fills the width.
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, dp(50)));
        return linearLayout;
    }

    /**
     * Enabled shows "AR" on the accent colour. Disabled shows "EN" on the special-key colour.
     */
    public final void setArabicMode(boolean enabled) {
        this.modeKey.setText(enabled ? "AR" : "EN");
        this.modeKey.setBackground(roundedBackground(enabled ? this.accentColor : this.specialKeyColor));
    }
}
