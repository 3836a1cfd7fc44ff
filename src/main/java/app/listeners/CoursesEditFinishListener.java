/*
 * Handles a dialog button in CoursesEditActivity. Kind 0 and every other kind take the same path:
 * log one event, then finish the activity, whichever button it is attached to.
 */
package app.listeners;

import android.content.DialogInterface;

import app.dallator.StatLogger;
import com.mivotro.reader.settings.CoursesEditActivity;

public final class CoursesEditFinishListener
implements DialogInterface.OnClickListener
{
	public final CoursesEditActivity activity;
	public final int kind;
	
	public CoursesEditFinishListener(CoursesEditActivity parent,int flag)
	{
		kind=flag;
		activity=parent;
	}
	
	@Override
	public final void onClick(DialogInterface dialog,int which)
	{
		switch(kind)
		{
		case 0:
			StatLogger.logEvent(1,1,2,7,-1,null,null,null);
			activity.finish();
			break;
		default:
			StatLogger.logEvent(1,1,2,7,-1,null,null,null);
			activity.finish();
			break;
		}
	}
}
