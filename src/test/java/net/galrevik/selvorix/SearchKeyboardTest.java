/*
 * Opens the search dialog with "kbd 1", edits its field, and waits each time for the engine's edit
 * text to match. OnGetEditText gives a four-digit cursor position, a blank and the text, so "0003
 * abc" means the cursor stands after the third character. Moving the cursor, replacing a
 * character, cancelling, searching with preset text and closing with "kbd 0" are each checked
 * through the system messages the engine stub received.
 */
package net.galrevik.selvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Engine;
import stubs.Phone;

/** The search field: typed text reaches the engine key by key, each after the engine's answer. */
@RunWith(RobolectricTestRunner.class)
public class SearchKeyboardTest {
    /**
     * Sends a down and then an up one pixel inside the button's top-left corner. The events go
     * through the dialog, not the button, so the dialog's own touch handling decides which key was
     * hit.
     */
    static void touch(SearchDialog search, Button button) {
        int[] at = new int[2];
        button.getLocationOnScreen(at);
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
            search.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, at[0] + 1, at[1] + 1, 0));
    }

    /** Waits for the engine's edit text and cursor to become edit. */
    static void engineHas(String edit) {
        // The result of the wait is ignored; the assertion that follows reports the mismatch if it
        // timed out.
        Phone.until(() -> edit.equals(SelvoRix.OnGetEditText()), 3000);
        assertEquals(edit, SelvoRix.OnGetEditText());
    }

    @Test
    public void typedKeysReachTheEngineOneByOne() {
        var app = Phone.start(Phone.launcher());
        SelvoRix activity = app.get();
        Phone.command(app, "kbd 1");
        SearchDialog search = activity.searchDialog;
        assertTrue(search.isShowing() && search.keyboard.isShowing());

        search.searchEdit.append("ab");
        search.searchEdit.append("c");
        engineHas("0003 abc");
        // The left key moves the cursor back by one, from 0003 to 0002, and the field's selection
        // follows to 2.
        touch(search, search.keyboard.leftButton);
        engineHas("0002 abc");
        assertEquals(2, search.searchEdit.getSelectionStart());
        // "b" replaced by "x" at the cursor: a backspace, then "x"
        search.searchEdit.getText().replace(1, 2, "x");
        engineHas("0002 axc");
        // The replacement is sent to the engine as exactly one message 274 with 8.
        assertEquals(1, Engine.calls("OnNativeSystemMessage 274 8 ").size());
        touch(search, search.keyboard.rightButton);
        engineHas("0003 axc");
        touch(search, search.keyboard.cancelButton);
        // Cancel sends message 273 with 27.
        assertFalse(Engine.calls("OnNativeSystemMessage 273 27 ").isEmpty());

        // "kbd 8" followed by text opens the field holding that text, with the cursor at its end,
        // 11 for "Main street".
        Phone.command(app, "kbd 8 Main street");
        assertEquals("Main street", search.searchEdit.getText().toString());
        assertEquals(11, search.searchEdit.getSelectionStart());
        search.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search action takes effect later, so the loop runs for 100 ms before message 272
        // with 13, the closed dialog and keyboard, and the cleared field are checked.
        Phone.run(100);
        assertFalse(Engine.calls("OnNativeSystemMessage 272 13 ").isEmpty());
        assertFalse(search.isShowing() || search.keyboard.isShowing());
        assertNull(activity.searchDialog);
        // Closing after a search sends message 807 once.
        assertEquals(1, Engine.calls("OnNativeSystemMessage 807 ").size());

        Phone.command(app, "kbd 1");
        assertTrue(activity.searchDialog.isShowing());
        Phone.command(app, "kbd 0");
        assertNull(activity.searchDialog);
    }
}
