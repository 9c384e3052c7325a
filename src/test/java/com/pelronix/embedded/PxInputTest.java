/*
 * Tests text input for a PxView through the calls native makes to activate and deactivate input by
 * view id. By default, a hidden PxInputEditText in the view tree forwards each entry to native.
 * With the keyboard overlay enabled, activation starts PxFloatEditorActivity instead. An
 * IPxInputDelegate set on PxInputSystem takes over activation entirely. What reaches native is
 * read from ShadowPxEmbedNative.received.
 */
package com.pelronix.embedded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import com.evrivel.ue4.GameActivity;
import com.pelronix.embedded.Native.PxEmbedNative;
import com.pelronix.embedded.shadows.ShadowPxEmbedNative;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J9 text input: hidden field, overlay editor, delegate. */
@RunWith(RobolectricTestRunner.class)
public class PxInputTest {
  GameActivity activity;
  int viewId;

  @Before
  public void start() {
    ShadowPxEmbedNative.received.clear();
    activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    assertEquals(0, PxEmbedMgr.StartUp(activity, 0, "GAMELET"));
    PxView view = new PxView(activity);
    view.InitPxView(true, false);
    // The view becomes the content, so the hidden field shown on activation can be found under the
    // decor view.
    activity.setContentView(view);
    viewId = view.GetPxViewId();
  }

  @After
  public void stop() {
    // The overlay flag is turned off before shutdown so the next test starts without it.
    PxEmbedMgr.SetEnableKeyboardOverlay(false);
    PxEmbedMgr.Shutdown();
  }

  /**
   * Depth-first search of the view tree for the first PxInputEditText; returns null if there is
   * none.
   */
  static PxInputEditText find(View view) {
    if (view instanceof PxInputEditText) {
      return (PxInputEditText) view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        PxInputEditText found = find(((ViewGroup) view).getChildAt(i));
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  @Test
  public void hiddenFieldSendsEachKeystrokeToTheView() {
    assertTrue(PxEmbedNative.CallJavaViewOnActivateInput(viewId, 0, "", ""));
    PxInputEditText field = find(activity.getWindow().getDecorView());
    // Text set on the field is sent to native and the field is emptied at once, so each entry is
    // forwarded on its own.
    field.setText("ab");
    assertEquals("", field.getText().toString());
    // DEL through the input connection reaches native as a key event with code 8, the value of
    // KEYCODE_DEL.
    field.onCreateInputConnection(new EditorInfo()).sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
    PxEmbedNative.CallJavaViewOnDeactivateInput(viewId);
    // After deactivation the field forwards nothing, so received holds only the two earlier
    // entries.
    field.setText("c");
    assertEquals(List.of("keyboardInput " + viewId + " ab false false false", "keyEvent " + viewId + " 8"),
        ShadowPxEmbedNative.received);
  }

  @Test
  public void overlayEditorSetAfterStartUpReturnsItsText() {
    PxEmbedMgr.SetEnableKeyboardOverlay(true);
    // Type 2 with the initial text secret opens the overlay editor as a password field that
    // already holds that text.
    assertTrue(PxEmbedNative.CallJavaViewOnActivateInput(viewId, 2, "secret", ""));
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(PxSoftInputDef.PxFloatEditorActivity.class.getName(), intent.getComponent().getClassName());

    ActivityController<PxSoftInputDef.PxFloatEditorActivity> editor =
        Robolectric.buildActivity(PxSoftInputDef.PxFloatEditorActivity.class, intent).setup();
    EditText text = editor.get().findViewById(R.id.px_edit_text_delegate);
    assertEquals("secret", text.getText().toString());
    assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, text.getInputType());
    text.setText("secret2");
    // The Done action finishes the editor and sends its edited text to native with three true
    // flags.
    text.onEditorAction(EditorInfo.IME_ACTION_DONE);
    assertTrue(editor.get().isFinishing());
    editor.pause().stop().destroy();
    assertEquals(List.of("keyboardInput " + viewId + " secret2 true true true"), ShadowPxEmbedNative.received);

    // Deactivating closes an open editor.
    PxEmbedNative.CallJavaViewOnActivateInput(viewId, 1, "", "");
    editor = Robolectric.buildActivity(PxSoftInputDef.PxFloatEditorActivity.class,
        shadowOf(activity).getNextStartedActivity()).setup();
    // Deactivating finishes the open editor once the main looper runs.
    PxEmbedNative.CallJavaViewOnDeactivateInput(viewId);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(editor.get().isFinishing());
  }

  @Test
  public void delegateTakesTheInput() {
    PxInputSystem.SetInputDelegate(new IPxInputDelegate() {
      @Override
      public boolean OnActivateInput(EPxKeyBoardType type, String init, String hint, IPxInputTextListener l) {
        l.OnInputText(type + " " + init, true, false, false);
        return true;
      }

      @Override
      public boolean OnDeactivateInput() {
        return false;
      }
    });
    try {
      assertTrue(PxEmbedNative.CallJavaViewOnActivateInput(viewId, 1, "42", ""));
      // The delegate's false from OnDeactivateInput is what the native call returns.
      assertEquals(false, PxEmbedNative.CallJavaViewOnDeactivateInput(viewId));
      // An unbound view activates nothing.
      assertEquals(false, PxEmbedNative.CallJavaViewOnActivateInput(viewId + 1000, 0, "", ""));
    } finally {
      PxInputSystem.SetInputDelegate(null);
    }
    // Only the delegate's answer is recorded, and type 1 arrives as EPxKeyBoardTypeNumber.
    assertEquals(List.of("keyboardInput " + viewId + " EPxKeyBoardTypeNumber 42 true false false"),
        ShadowPxEmbedNative.received);
  }
}
