/*
 * Schedules a sheet's settle step onto the next animation frame of the sheet's view. It holds the
 * behavior as owner and the runnable that performs the step as settleAction. scheduleSettle
 * records the wanted state and posts settleAction at most once until the runnable clears
 * scheduled, which ActionRunnable kind 0 does for bottom sheets before posting again while
 * settling continues. The constructor sets mode: 0 for a bottom sheet, 1 for a side sheet, 2 for
 * the no-argument form and 3 for the copy form.
 */
package app.anim;

import com.google.android.gms.common.internal.Preconditions;

import app.common.Step;

import app.sheet.SideSettleAction;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.sidesheet.SideSheetBehavior;

public final class SheetSettler {

	public final int mode;
	public Object owner;
	public Object settleAction;
	/**
	 * True while a settle run is posted and has not yet started, which blocks duplicate posts.
	 */
	public boolean scheduled;
	public int targetState;

	public SheetSettler() {
		this.mode = 2;
	}

	public static SheetSettler create() {
		SheetSettler settler = new SheetSettler();
		settler.scheduled = true;
		settler.targetState = 0;
		return settler;
	}

	public SheetSettler build() {
		// build throws unless settleAction has been set.
		Preconditions.checkArgument("execute parameter required", settleAction != null);
		return new SheetSettler(this, (Step[])owner, scheduled, targetState);
	}

	public void scheduleSettle(int state) {
			switch (mode) {
				case 0:
					BottomSheetBehavior bottomBehavior = (BottomSheetBehavior)owner;
					if(bottomBehavior.W_2 != null && bottomBehavior.W_2.get() != null) {
						// targetState is updated even when a run is already pending, so that run
						// settles to the latest state. Nothing happens while the sheet's view
						// reference is missing.
						targetState = state;
						if(scheduled) {
							return;
						}

						View bottomView = (View)bottomBehavior.W_2.get();
						ActionRunnable action = (ActionRunnable)settleAction;
						bottomView.postOnAnimation(action);
						scheduled = true;
					}

					break;
				default:
					SideSheetBehavior sideSheetBehavior = (SideSheetBehavior)owner;
					if(sideSheetBehavior.p != null && sideSheetBehavior.p.get() != null) {
						targetState = state;
						if(scheduled) {
							return;
						}

						View view = (View)sideSheetBehavior.p.get();
						SideSettleAction settleAction = (SideSettleAction)this.settleAction;
						view.postOnAnimation(settleAction);
						scheduled = true;
					}
					break;
			}
	}

  public SheetSettler(SheetSettler owner, Step[] settleAction, boolean scheduled, int targetState) {
    this.mode = 3;
    this.owner = owner;
    this.settleAction = settleAction;
    // scheduled stays true only when a settleAction array is supplied.
    this.scheduled = settleAction != null && scheduled;
    this.targetState = targetState;
  }

	public SheetSettler(SideSheetBehavior owner) {
		this.mode = 1;
		this.owner = owner;
		this.settleAction = new SideSettleAction(6, this);
	}

	public SheetSettler(BottomSheetBehavior owner) {
		this.mode = 0;
		this.owner = owner;
		this.settleAction = new ActionRunnable(0, this);
	}
}
