/*
 * Runs many small deferred UI and service actions through one Runnable. The int kind, fixed at
 * construction, picks which branch of run() executes, and target is cast to the type that branch
 * expects, so a wrong kind and target pairing fails with ClassCastException at run time. The sheet
 * settle branch and the auto-scroll branch post themselves again so that they run once per
 * animation frame until their stop condition holds. The task-runner branch drains ready tasks in a
 * loop on the calling thread. The camera, speech and screenshot branches act on fields of the
 * reader activity or the accessibility service.
 */
package app.anim;

import app.client.ClientHolder;
import app.client.SignInRequester;

import com.google.android.gms.common.ConnectionResult;

import app.connection.LogSink;

import app.session.SignOutCallback;

import app.rpc.CompletionSource;

import app.autoscroll.ScrollController;
import app.autoscroll.ScrollTracker;

import app.logging.TaskLogger;

import app.concurrent.Task;
import app.concurrent.TaskQueue;
import app.concurrent.TaskRunner;

import app.callback.MultiCallback;
import app.camera.CameraSwitchListener;
import app.camera.CameraViewClickListener;
import app.camera.ScreenshotTask;
import app.camera.ServiceActionTask;
import app.camera.UserResultHandler;
import app.camera.VoiceOcrCallback;
import app.camera2.CameraPreview;
import app.dallator.AccessibilityNodeUtils;
import app.dallator.AppHelper;
import app.dallator.SpeechListener;
import app.audio.TtsManager;
import app.scrollable.ScrollHost;
import app.menu.MenuState;

import app.screenshot.ScreenshotHolder;

import app.support.ServiceHolder;
import app.support.MenuHolder;

import androidx.activity.ComponentActivity;
import androidx.customview.widget.ViewDragHelper;
import androidx.fragment.app.AnimationEndRecord;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManagerImpl;
import androidx.lifecycle.LiveData;

import android.app.Activity;
import android.hardware.Camera;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.AnimationUtils;

import com.baidu.mobstat.StatService;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.mivotro.reader.CameraActivity;
import com.mivotro.reader.R;
import com.mivotro.reader.TalkBackPreferencesActivity;
import com.mivotro.reader.TalkBackService;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ActionRunnable implements Runnable {

	/**
	 * Selects the branch of run(). Values 0 to 28 each have their own case, and any other value
	 * falls to the default branch, which treats target as a ScrollHost.
	 */
	public final int kind;
	/**
	 * The object the chosen branch acts on. Its required type depends on kind, for example
	 * SheetSettler for 0 and TaskRunner for 15.
	 */
	public final Object target;

	public ActionRunnable(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void run() {
		switch (this.kind) {
			case 0:
				SheetSettler settleTask = (SheetSettler)target;
				// scheduled is cleared first so that scheduleSettle below can post this runnable
				// again instead of returning early.
				settleTask.scheduled = false;
				BottomSheetBehavior behavior = (BottomSheetBehavior)settleTask.owner;
				ViewDragHelper viewDragHelper = behavior.viewDragHelper;
				// While the drag helper is still settling, the same target state is scheduled
				// again for the next animation frame.
				if(viewDragHelper != null && viewDragHelper.continueSettling()) {
					settleTask.scheduleSettle(settleTask.targetState);
						}
						else if (behavior.N == 2) {
					behavior.C(settleTask.targetState);

						}
					return;
			case 1:
				ScrollController scrollControl = (ScrollController)target;
				ScrollHost view = scrollControl.host;
				ScrollTracker scroller = scrollControl.tracker;
				// Once running is false nothing happens and the runnable is not posted again,
				// which ends the scroll loop.
				if (scrollControl.running) {
					// The first frame after a start resets the tracker. An endTime of -1 keeps the
					// time test below passing, and setting lastTime to startTime makes the first
					// delta the gap to the next frame.
					if (scrollControl.needsStart) {
						scrollControl.needsStart = false;
						scroller.startTime = AnimationUtils.currentAnimationTimeMillis();
						scroller.endTime = -1;
						scroller.lastTime = scroller.startTime;
						scroller.ratio = 0.5f;
					}
					// Scrolling continues while no positive end time is set, or the current time
					// is within duration after it, and canScroll() agrees. Otherwise running is
					// cleared and the loop stops.
					if ((scroller.endTime <= 0 || (AnimationUtils.currentAnimationTimeMillis() <= (scroller.endTime + scroller.duration))) && scrollControl.canScroll()) {
						if(scrollControl.needsCancel) {
							scrollControl.needsCancel = false;
							long t2 = SystemClock.uptimeMillis();
							// ACTION_CANCEL is sent once so the host drops any touch
							// gesture in progress before it is scrolled by code.
							MotionEvent cancelEvent = MotionEvent.obtain(t2, t2, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
							view.onTouchEvent(cancelEvent);
							cancelEvent.recycle();
						}
						// A lastTime of zero means the start block never ran, since that block
						// sets lastTime to the current time.
						if (scroller.lastTime == 0) {
							throw new RuntimeException("Cannot compute scroll delta before calling start()");
						} else {
							long t3 = AnimationUtils.currentAnimationTimeMillis();
							float scrollProgress = scroller.interpolate(t3);
							long delta = t3 - scroller.lastTime;
							scroller.lastTime = t3;
							// ratio = 4p - 4p² over the interpolated progress p. It is 0 at p 0
							// and at p 1 and peaks at 1 when p is 0.5. For example, a 16 ms frame
							// at p 0.5 with scale 2 scrolls 16 × 1 × 2 = 32 pixels.
							float ratio = (-4.0f * scrollProgress * scrollProgress) + (4.0f * scrollProgress);
							float totalPixelOffset = delta * ratio * scroller.scale;
							// The cast truncates toward zero, so a frame worth 0.9 pixels scrolls
							// nothing.
							int pixelOffset = (int) totalPixelOffset;
							scrollControl.listView.scrollListBy(pixelOffset);
							// This is the only place the branch posts itself again, and doing so
							// keeps the scroll running frame by frame.
							view.postOnAnimation(this);
						}
					} else {
						scrollControl.running = false;
					}
				}


				return;
			case 2:
				IOException ioException = new IOException("TIMEOUT");
				// The warning is logged only when trySetException returns true.
				if (((CompletionSource)target).trySetException(ioException)) {
					Log.w("Rpc", "No response");
				}
					return;
			case 3:
				((ViewDragHelper)target).setDragState(0);
				return;
			case 4:
				((ClientHolder)target).disconnect();
				return;
			case 5:
				LogSink signOutSink = ((ClientHolder)((SignOutCallback)target).holder).sink;
				// Logs the sink's own class name followed by the signed-out message. No disconnect
				// call is made in this branch.
				signOutSink.log(signOutSink.getClass().getName().concat(" disconnecting because it was signed out."));
				return;
			case 6:
				((SignInRequester)target).listener.onResult(new ConnectionResult(4));
				return;
			case 7:
				View endIconView = ((TextInputLayout)target).d.h;
				// jumpDrawablesToCurrentState after the click makes the view's drawables show
				// their final state without animating.
				endIconView.performClick();
				endIconView.jumpDrawablesToCurrentState();
				return;
			case 8:
				// Only the two exceptions with exactly these messages are swallowed. Any other
				// IllegalStateException or NullPointerException, or one with a different message,
				// is rethrown.
				try {
					ComponentActivity.access$001((ComponentActivity)target);
				} catch (IllegalStateException illegalState) {
					if (!TextUtils.equals(illegalState.getMessage(), "Can not perform this action after onSaveInstanceState")) {
						throw illegalState;
					}
				} catch (NullPointerException nullPointer) {
					if (!TextUtils.equals(nullPointer.getMessage(), "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference")) {
						throw nullPointer;
					}
				}
				return;
			case 9:
				AnimationEndRecord transitionEnd = (AnimationEndRecord)target;
				transitionEnd.container.endViewTransition(transitionEnd.view);
				transitionEnd.effect.complete();
				return;
			case 10:
				DialogFragment dialogFragment = (DialogFragment)target;
				dialogFragment.mOnDismissListener.onDismiss(dialogFragment.mDialog);
				return;
			case 11:
				Fragment fragment = (Fragment)target;
				if (fragment.mAnimationInfo != null) {
					fragment.ensureAnimationInfo().getClass();
				}

				return;
			case 12:
				((FragmentManagerImpl)target).execPendingActions(true);
				return;
			case 13:
				Object taskResult;
				// mPendingData is read and replaced under the lock, and setValue then runs outside the lock.
				synchronized (((LiveData)target).mDataLock) {
					taskResult = ((LiveData)target).mPendingData;
					((LiveData)target).mPendingData = LiveData.NOT_SET;
				}
				((LiveData)target).setValue(taskResult);
				return;
			case 14:
				MenuHolder menuHolder = (MenuHolder)target;
				Window.Callback callback = menuHolder.windowCallback;
				Menu menu = menuHolder.getMenu();
				// Updates are suspended only when the menu is a MenuState, and the finally block
				// resumes them even if a callback throws.
				MenuState menu2 = menu instanceof MenuState ? (MenuState)menu : null;
				if (menu2 != null) {
					menu2.suspendUpdates();
				}

				try {
					// The menu is cleared and rebuilt through the window callback. If either
					// onCreatePanelMenu or onPreparePanel returns false, the menu is cleared again
					// and left empty rather than half filled.
					menu.clear();
					if (!callback.onCreatePanelMenu(0, menu) || !callback.onPreparePanel(0, (View) null, menu)) {
						menu.clear();
					}

					return;
				} finally {
					if (menu2 != null) {
						menu2.resumeUpdates();
					}

				}
			case 15:
				// Runs ready tasks on this thread until the runner has none left
				TaskRunner taskRunner = (TaskRunner)target;
				Task task;
				// activeCount and the first poll change together under the runner's lock.
				synchronized (taskRunner) {
					// activeCount is raised on every entry, including when no task is ready and
					// the branch returns at once.
					taskRunner.activeCount++;
					task = taskRunner.poll();
				}

				if (task == null) {
					return;
				}

				Thread workerThread = Thread.currentThread();
				String originalThreadName = workerThread.getName();

				try {
					while(true) {
						// The worker thread takes the task's name while the task runs, and the
						// outer finally restores the original name on every exit.
						workerThread.setName(task.taskName);
						Logger logger = taskRunner.logger;
						TaskQueue queue = task.queue;
						boolean loggingEnabled = logger.isLoggable(Level.FINE);
						// Timing is measured only when FINE logging is enabled; otherwise
						// startNanos stays -1 and is not used.
						long startNanos = -1L;
						if (loggingEnabled) {
							startNanos = System.nanoTime();
							TaskLogger.log(logger, task, queue, "starting");
						}

						long delay;
						try {
							// The value returned by execute is passed to finish as the delay for
							// this task.
							delay = task.execute();
						} catch (Throwable throwable) {
							if (loggingEnabled) {
								long elapsedNanos = System.nanoTime() - startNanos;
								TaskLogger.log(logger, task, queue, "failed a run in " + TaskLogger.formatDuration(elapsedNanos));
							}

							// Rethrowing here hands the throwable to the outer catch, which
							// finishes the task as failed.
							throw throwable;
						}

						if (loggingEnabled) {
							long elapsedNanos = System.nanoTime() - startNanos;
							TaskLogger.log(logger, task, queue, "finished run in " + TaskLogger.formatDuration(elapsedNanos));
						}

						synchronized (taskRunner) {
							// finish and the next poll share one lock block, so the runner cannot
							// change between them.
							TaskRunner.finish(taskRunner, task, delay, true);
							task = taskRunner.poll();
						}

						// The loop ends only when poll returns null after a finish.
						if (task == null) {
							return;
						}
					}
				} catch (Throwable thrown) {
					// On any throwable, finish is called for the current task with delay -1 and
					// false under the runner's lock, and the throwable then propagates to the
					// caller.
					synchronized (taskRunner) {
						TaskRunner.finish(taskRunner, task, -1L, false);
					}

					throw thrown;
				} finally {
					workerThread.setName(originalThreadName);
				}

			case 16:
				VoiceOcrCallback voiceCallback = (VoiceOcrCallback)target;
				CameraActivity.startVoiceInput(voiceCallback.activity);
				return;
			case 17:

				CameraActivity activity = (CameraActivity)target;
				final SpeechListener speechRec = activity.speechHelper;
				if(speechRec != null) {
					// State 1 starts listening. States 2 to 5 stop recognition and the service's
					// voice interaction, then switch the buttons back to describe. State 6 does
					// the same without stopping recognition. Any other state does nothing.
					switch(activity.speechState) {
						case 1:
							speechRec.startListening();
							break;
						case 2:
						case 3:
						case 4:
						case 5:
							speechRec.stopRecognition();
							// The service is read from a static field and may be null, in which
							// case only the recognizer and the buttons are reset.
							TalkBackService recognitionService = AppHelper.accessService;
							if (recognitionService != null) {
								recognitionService.stopVoiceInteraction();
							}
							activity.questionRadioButton.setChecked(false);
							activity.describeRadioButton.setChecked(true);
							break;
						case 6:
							TalkBackService interactionService = AppHelper.accessService;
							if (interactionService != null) {
								interactionService.stopVoiceInteraction();
							}
							activity.questionRadioButton.setChecked(false);
							activity.describeRadioButton.setChecked(true);
					}
				}
				break;
			case 18:
				CameraSwitchListener modeSwitch = (CameraSwitchListener)target;
				// When the question button is checked, mode becomes 3, any pending question is
				// cleared, describe is unchecked, voice input starts and the statistics page is
				// started. When it is unchecked, only the statistics page is ended.
				if (modeSwitch.activity.questionRadioButton.isChecked()) {
					modeSwitch.activity.mode = 3;
					modeSwitch.activity.pendingQuestion = null;
					modeSwitch.activity.describeRadioButton.setChecked(false);
					modeSwitch.activity.preview.setContentDescription(modeSwitch.activity.getString(R.string.voice_ocr_tip));
					CameraActivity.startVoiceInput(modeSwitch.activity);
					StatService.onPageStart(modeSwitch.activity, "语音问答");
				}
				else
					StatService.onPageEnd(modeSwitch.activity, "语音问答");
				return;
			case 19:
				CameraViewClickListener zoomOutClick = (CameraViewClickListener)target;
				CameraPreview outPreview = zoomOutClick.activity.preview;
				Camera outCamera = outPreview.camera;
				// Zoom steps down by 5 and is clamped at 0, so 12 becomes 7 and 3 becomes 0. It
				// stays 0 when there is no camera. The spoken value is zoom × 0.1, so 7 is spoken
				// as about 0.7 followed by the times string.
				int outZoom = 0;
				if (outCamera != null) {
					Camera.Parameters outParams = outCamera.getParameters();
					outZoom = Math.max(outParams.getZoom() - 5, 0);
					outParams.setZoom(outZoom);
					outPreview.camera.setParameters(outParams);
				}
				CameraActivity.speak(zoomOutClick.activity, new StringBuilder().append(outZoom * 0.1f).append(zoomOutClick.activity.getString(R.string.times)).toString());
				return;
			case 20:
				CameraViewClickListener zoomInClick = (CameraViewClickListener)target;
				CameraPreview inPreview = zoomInClick.activity.preview;
				Camera inCamera = inPreview.camera;
				int inZoom = 0;
				if (inCamera != null) {
					Camera.Parameters inParams = inCamera.getParameters();
					// Zoom steps up by 5 and is clamped to getMaxZoom(). For example, 28 with a
					// maximum of 30 becomes 30 and is spoken as about 3.0.
					inZoom = Math.min(inParams.getZoom() + 5, inParams.getMaxZoom());
					inParams.setZoom(inZoom);
					inPreview.camera.setParameters(inParams);
				}
				CameraActivity.speak(zoomInClick.activity, new StringBuilder().append(inZoom * 0.1f).append(zoomInClick.activity.getString(R.string.times)).toString());
				return;
			case 21:
				// The preferences activity is recreated only when its static instance is set, but
				// the handler's activity is recreated in every case.
				Activity prefsActivity = TalkBackPreferencesActivity.instance;
				if(prefsActivity != null)
					prefsActivity.recreate();
				UserResultHandler userHandler = (UserResultHandler)this.target;
				userHandler.activity.recreate();
				return;
			case 22:
				try {
					((TtsManager)target).shutdown();
				} catch (Exception e) {
					// Any exception from shutdown is printed and swallowed, so it does not reach
					// the thread running this action.
					e.printStackTrace();
				}
				return;
			case 23:
				ServiceActionTask actionTask = (ServiceActionTask)target;
				TalkBackService.copyLongText(actionTask.service);
				return;
			case 24:
				// Cases 24 to 27 all speak the same screenshot error string. Case 24 reaches the
				// service through a ScreenshotHolder and the others through a ScreenshotTask.
				MultiCallback outerContext = (MultiCallback)target;
				ScreenshotHolder holder = (ScreenshotHolder)outerContext.owner;
				TalkBackService holderService = (TalkBackService)holder.service;
				holderService.speak(holderService.getString(R.string.screenshot_error));
				return;
			case 25:
				MultiCallback outerContext2 = (MultiCallback)target;
				ScreenshotTask task1 = (ScreenshotTask)outerContext2.owner;
				task1.service.speak(task1.service.getString(R.string.screenshot_error));
				return;
			case 26:
				MultiCallback outerContext3 = (MultiCallback)target;
				ScreenshotTask task2 = (ScreenshotTask)outerContext3.owner;
				task2.service.speak(task2.service.getString(R.string.screenshot_error));
				return;
			case 27:
				MultiCallback outerContext4 = (MultiCallback)target;
				ScreenshotTask task3 = (ScreenshotTask)outerContext4.owner;
				task3.service.speak(task3.service.getString(R.string.screenshot_error));
				return;
			case 28:
				// Remember the WeChat window while a call invitation is on screen
				ServiceHolder holder2 = (ServiceHolder)target;
				TalkBackService talkBackService = (TalkBackService)holder2.service;
				// Checked only while weChatCallNode is unset, so the first matching window is kept.
				if (talkBackService.weChatCallNode == null) {
					AccessibilityNodeInfo mNode = talkBackService.getRootInActiveWindow();
					if (TalkBackService.isNodeFromPackage(mNode, "com.tencent.mm")) {
						List<AccessibilityNodeInfo> nodes = AccessibilityNodeUtils.findNodesByText(mNode, "*邀请你加入多人通话*|*邀请你加入多人通话*|*邀请你进行语音通话*|*邀请你语音通话*|*邀请你进行视频通话*|*邀请你视频通话*");
						// The root is stored only when at least one node matches one of the listed
						// text patterns.
						if(!nodes.isEmpty()) {
							talkBackService.weChatCallNode = mNode;
							Log.w("TalkBackService", "checkWx:mWxNode " + talkBackService.weChatCallNode);
						}
					}
				}
				return;
			default:
				// cachedState is cleared before drawableStateChanged is called.
				ScrollHost scrollHost = (ScrollHost)target;
				scrollHost.cachedState = null;
				scrollHost.drawableStateChanged();
		}
	}
}
