/*
 * Clears the settler's scheduled flag first so the settler can schedule again. While the drag
 * helper is still settling, it schedules another step. Once the helper stops, it applies the
 * target state, but only if the sheet is still in state 2. kind is stored but not read here.
 */
package app.sheet;

import app.anim.SheetSettler;

import com.google.android.material.sidesheet.SideSheetBehavior;

/**
 * Stand-in for Material's side-sheet settle runnable (not served). It sits here rather than in
 * stubs/ because it works on the app's SheetSettler. Kind 6, the only one used, is one settle
 * step: repost while the drag helper is still settling, else apply the target state.
 */
public final class SideSettleAction implements Runnable {

	public final int kind;
	public final SheetSettler settler;

	public SideSettleAction(int kind, SheetSettler settler) {
		this.kind = kind;
		this.settler = settler;
	}

	@Override
	public void run() {
		settler.scheduled = false;
		SideSheetBehavior behavior = (SideSheetBehavior) settler.owner;
		if (behavior.dragHelper != null && behavior.dragHelper.continueSettling()) {
			settler.scheduleSettle(settler.targetState);
		} else if (behavior.state == 2) {
			// A sheet that has left state 2 in the meantime is not moved.
			behavior.setState(settler.targetState);
		}
	}
}
