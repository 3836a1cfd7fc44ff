/*
 * Contract for an object that is given a Context and hands it back.
 */
package app.host;

import android.content.Context;

public interface ContextHost 
{
    void attach(Context context);
    Context getContext();
}
