/*
 * Handles a button in a dialog shown by CoursesActivity. Kind 0 logs one event and closes the
 * activity. Any other kind logs a different event and opens CoursesVoicerActivity on top of it,
 * leaving CoursesActivity running underneath.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import app.dallator.StatLogger;
import com.mivotro.reader.settings.CoursesActivity;
import com.mivotro.reader.settings.CoursesVoicerActivity;

public final class CoursesDialogClickListener
implements DialogInterface.OnClickListener
{
	public final CoursesActivity activity;
	public final int kind;
	
	public CoursesDialogClickListener(CoursesActivity parent,int flag)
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
			StatLogger.logEvent(1,1,1,2,-1,null,null,null);
			activity.finish();
			break;
		default:
			StatLogger.logEvent(1,1,1,0,-1,null,null,null);
			activity.startActivity(new Intent(activity,CoursesVoicerActivity.class));
			break;
		}
	}
}
