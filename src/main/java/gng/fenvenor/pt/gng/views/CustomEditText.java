/*
 * Edit text that drops its focus when the back key reaches it before the input method handles that
 * key.
 */
package gng.fenvenor.pt.gng.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class CustomEditText extends AppCompatEditText {

  public CustomEditText(Context context) {
    super(context);
  }

  public CustomEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Still calls super after clearing focus, so the back press keeps its normal effect, such as
   * closing the keyboard.
   */
  @Override
  public boolean onKeyPreIme(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      this.clearFocus();
    }
    return super.onKeyPreIme(keyCode, event);
  }
}
