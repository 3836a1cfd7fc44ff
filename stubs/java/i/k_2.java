package i;

import android.view.MenuItem;

/** Stand-in for a minified androidx appcompat internal (not served): the menu builder callback. */
public interface k_2 {
    boolean f(m_2 menu, MenuItem item);

    void i(m_2 menu);
}
