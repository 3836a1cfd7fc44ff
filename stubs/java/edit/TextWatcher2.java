// Stand-in for emoji2's EmojiTextWatcher (not served): watches an EditText and changes nothing.
package edit;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class TextWatcher2 implements TextWatcher {
    public final EditText editText;

    public TextWatcher2(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
