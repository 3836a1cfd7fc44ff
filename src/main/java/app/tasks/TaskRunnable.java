package app.tasks;

import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView.SearchAutoComplete;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ChangeInfo;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.FastScroller;
import androidx.recyclerview.widget.MoveInfo;
import androidx.recyclerview.widget.PendingAnimationsRunner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RemoveAnimationEndListener;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.OnCanceledCompletionListener;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.stats.WakeLock;
import com.mivotro.reader.R;
import com.mivotro.reader.settings.ChatActivity;
import com.mivotro.reader.settings.CoursesEdit2Activity;
import com.mivotro.reader.settings.CoursesEditActivity;
import com.mivotro.reader.settings.CoursesVoicerActivity;
import com.mivotro.reader.settings.UserLoginActivity;
import com.mivotro.reader.settings.UserMainActivity;

import java.util.ArrayList;

import app.listeners.CoursesHoverListener;
import app.dialogs.HoverAccessibilityListener;
import app.dialog.ChoiceClickListener;
import app.dialog.ClipboardDialogController;
import app.dialog.LinkMenu;
import app.dialog.MenuDialogController;
import s1.AppBackgroundedEvent;
import s1.EngagementBatchHandler;
import s1.EventBatch;
import s1.EventDatabase;
import s1.MeasurementServiceClient;
import s1.MeasurementServiceConnection;
import s1.MeasurementServicesHolder;
import s1.MeasurementSession;
import s1.ServiceBatchTask;
import s1.ServiceTask;
import s1.UploadController;
import s1.UploadControllerArgs;
import s1.UploadCounters;
import s1.UploadTimer;
import app.audio.AudioWriter;
import app.audio.IflytekTtsEngine;
import app.dallator.AppHelper;
import app.dallator.OcrTextBox;
import app.dallator.StatLogger;

/**
 * Runs one of many unrelated actions chosen by kind; target must have the type that kind's branch
 * casts it to, or run throws ClassCastException.
 */
public final class TaskRunnable implements Runnable {

	public final int kind;

	public final Object target;

	public TaskRunnable(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	/**
	 * args is not stored; only the controller is kept, and this always selects the kind 20 branch.
	 */
	public TaskRunnable(UploadController controller, UploadControllerArgs args) {
		this.kind = 20;
		this.target = controller;
	}

	/**
	 * enabled is not stored; this always selects the kind 16 branch.
	 */
	public TaskRunnable(s1.UploadCoordinator coordinator, boolean enabled) {
		this.kind = 16;
		this.target = coordinator;
	}

	@Override
	public final void run() {
		// Any kind outside 0 to 23 reaches default, which requires an OnCanceledCompletionListener target.
		switch (kind) {
			case 0: {
				SearchAutoComplete autoComplete = (SearchAutoComplete) target;
				// g is cleared after showing the keyboard, so each request shows it at most once.
				if (autoComplete.g) {

					InputMethodManager imm =
						(InputMethodManager) autoComplete.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(autoComplete, 0);
					autoComplete.g = false;
				}
				break;
			}
			case 1: {
				((Toolbar) target).u();
				break;
			}
			case 2: {
				final ClipboardDialogController controller = (ClipboardDialogController) ((ChoiceClickListener) target).target;

				AccessibilityNodeInfo focusNode = controller.service.findFocus(AccessibilityNodeInfo.FOCUS_INPUT);
				if (focusNode != null) {
					controller.service.focusManager.setCurrentNode(focusNode);
				}

				controller.service.executeAction("paste");
				break;
			}
			case 3: {
				final MenuDialogController controller = (MenuDialogController) target;
				controller.dialog = null;

				controller.service.refocusNode(controller.nodeInfo);
				// selectedIndex -1 means no choice. It is reset after acting, so a repeated run
				// does not replay the action.
				if (controller.selectedIndex >= 0) {

					String key = (String) controller.keys.get(controller.selectedIndex);
					controller.service.executeAction(key);

					controller.selectedIndex = -1;
					controller.dialog = null;
				}
				break;
			}
			case 4: {
				final OcrTextBox bounds = (OcrTextBox) target;
				// Taps the centre using integer division: left 10, width 5 gives x 12.
				AppHelper.tapWithDelay(
					bounds.left + bounds.width / 2, bounds.top + bounds.height / 2
				);
				break;
			}
			case 5: {
				final LinkMenu menu = (LinkMenu) target;
				// A selection outside the list does nothing.
				if (menu.selected >= menu.spanList.size()) {
					break;
				}

				try {
					ClickableSpan span = (ClickableSpan) menu.spanList.get(menu.selected);
					if (span instanceof android.text.style.URLSpan && !(span instanceof app.dialog.PhoneNumberSpan)) {
						// URLSpan.onClick starts the browser without FLAG_ACTIVITY_NEW_TASK, which a
						// service context refuses; bare "www." matches get a scheme. A phone number
						// (PhoneNumberSpan) dials through its own onClick.
						String url = ((android.text.style.URLSpan) span).getURL();
						menu.service.startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url.contains("://") ? url : "http://" + url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					} else {
						span.onClick(new TextView(menu.service));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case 6: {
				ChatActivity chatActivity = (ChatActivity) target;
				// Once destroyed is set, the repost chain ends here.
				if (chatActivity.destroyed) {
					break;
				}

				// Re-post this runnable after 5000 ms since destroyed is false
				chatActivity.handler.postDelayed(this, 5000L);
				break;
			}
			case 7: {
				CoursesHoverListener listener = (CoursesHoverListener) target;
				if (!listener.activity.etText.isAccessibilityFocused()) {
					CoursesEdit2Activity activity = listener.activity;
					activity.speak(activity.getString(R.string.course_select_exit_hint));
				}
				break;
			}
			case 8: {
				HoverAccessibilityListener callback = (HoverAccessibilityListener) target;
				if (!((CoursesEditActivity) callback.activity).input.isAccessibilityFocused()) {
					((CoursesEditActivity) callback.activity).speak(
						((CoursesEditActivity) callback.activity).getString(R.string.course_edit_exit_hint)
					);
				}
				break;
			}
			case 9: {
				CoursesVoicerActivity activity =
					(CoursesVoicerActivity) ((HoverAccessibilityListener) target).activity;
				AppHelper.announceText(activity.getString(R.string.course_speed_hint));
				StatLogger.logEvent(1, 1, 1, 3, -1, null, null, null);
				break;
			}
			case 10: {
				UserLoginActivity activity = (UserLoginActivity) target;
				Intent intent = new Intent(activity, UserMainActivity.class);
				activity.startActivity(intent);
				// Finishing removes login from the back stack.
				activity.finish();
				break;
			}
			case 11: {
				Rect r = (Rect) target;
				// Centre of the rect: left 100, right 301 gives x 200.
				AppHelper.tapAt(
					(r.right + r.left) / 2, (r.bottom + r.top) / 2
				);
				break;
			}
			case 12: {
				IflytekTtsEngine engine = ((AudioWriter) target).owner;
				engine.trackResetPending = true;
				IflytekTtsEngine owner = ((AudioWriter) target).owner;
				// Completion is reported only when startTime is 0. Otherwise only trackResetPending is set.
				if (owner.startTime == 0L) {
					if (owner.progressListener != null) {
						owner.progressListener.onDone(((AudioWriter) target).owner.utteranceId);
					}
					owner.speaking = false;
				}
				break;
			}
			case 13: {
				FastScroller holder = (FastScroller) target;
				ValueAnimator animator = holder.mShowHideAnimator;
				int state = holder.mAnimationState;
				// State 1 or 2 starts a fade. State 1 cancels the running animation first. The
				// fade starts from the current animated value, so there is no jump, and state 3
				// marks it.
				if (state == 1 || state == 2) {
					if (state == 1) {
						animator.cancel();
					}
					holder.mAnimationState = 3;
					animator.setFloatValues((Float) animator.getAnimatedValue(), 0.0F);
					animator.setDuration(500);
					animator.start();
				}
				break;
			}
			case 14: {
				RecyclerView recyclerView = (RecyclerView) target;
				RecyclerView.ItemAnimator base = recyclerView.J_3;
				if (base != null) {
					DefaultItemAnimator animator = (DefaultItemAnimator) base;
					long removeDuration = animator.mRemoveDuration;
					boolean pendingRemovals = !animator.mPendingRemovals.isEmpty();
					boolean pendingAnimations = !animator.mPendingMoves.isEmpty();
					boolean pendingChanges = !animator.mPendingChanges.isEmpty();
					boolean pendingAdditions = !animator.mPendingAdditions.isEmpty();
					// Removals start at once. Moves and changes wait removeDuration when removals
					// exist. Additions wait removals plus the longer of move and change. For
					// example, remove 120, move 250 and change 200 start additions at 370 ms.
					if (pendingRemovals || pendingAnimations || pendingAdditions || pendingChanges) {
						ArrayList removals = animator.mPendingRemovals;
						int size = removals.size();
						int i = 0;
						while (i < size) {
							RecyclerView.ViewHolder holderInfo = (RecyclerView.ViewHolder) removals.get(i);
							i++;
							View item = holderInfo.itemView;
							ViewPropertyAnimator propertyAnim = item.animate();
							animator.mRemoveAnimations.add(holderInfo);
							propertyAnim
								.setDuration(removeDuration)
								.alpha(0.0F)
								.setListener(new RemoveAnimationEndListener(animator, holderInfo, propertyAnim, item))
								.start();
						}
						removals.clear();
						if (pendingAnimations) {
							ArrayList movingItems = new ArrayList();
							movingItems.addAll(animator.mPendingMoves);
							animator.mMovesList.add(movingItems);
							animator.mPendingMoves.clear();
							PendingAnimationsRunner runner = new PendingAnimationsRunner(animator, movingItems, 0);
							if (pendingRemovals) {
								// The first item's view only anchors the post. The list is
								// non-empty because the pending flag came from a non-empty list.
								View v = ((MoveInfo) movingItems.get(0)).holder.itemView;
								v.postOnAnimationDelayed(runner, removeDuration);
							} else {
								runner.run();
							}
						}
						if (pendingChanges) {
							ArrayList changingItems = new ArrayList();
							changingItems.addAll(animator.mPendingChanges);
							animator.mChangesList.add(changingItems);
							animator.mPendingChanges.clear();
							PendingAnimationsRunner runner = new PendingAnimationsRunner(animator, changingItems, 1);
							if (pendingRemovals) {
								View v = ((ChangeInfo) changingItems.get(0)).oldHolder.itemView;
								v.postOnAnimationDelayed(runner, removeDuration);
							} else {
								runner.run();
							}
						}
						if (pendingAdditions) {
							ArrayList addingItems = new ArrayList();
							addingItems.addAll(animator.mPendingAdditions);
							animator.mAdditionsList.add(addingItems);
							animator.mPendingAdditions.clear();
							PendingAnimationsRunner runner = new PendingAnimationsRunner(animator, addingItems, 2);
							if (pendingRemovals || pendingAnimations || pendingChanges) {
								long initDelay = 0L;
								if (pendingRemovals) {
									initDelay = removeDuration;
								}
								long moveDelay = 0L;
								if (pendingAnimations) {
									moveDelay = animator.mMoveDuration;
								}
								long changeDelay = 0L;
								if (pendingChanges) {
									changeDelay = animator.mChangeDuration;
								}
								long totalDelay = initDelay + Math.max(moveDelay, changeDelay);
								View v = ((RecyclerView.ViewHolder) addingItems.get(0)).itemView;
								v.postOnAnimationDelayed(runner, totalDelay);
							} else {
								runner.run();
							}
						}
					}
				}
				// A0 is cleared whether or not anything was animated.
				recyclerView.A0 = false;
				break;
			}
			case 15: {
				((StaggeredGridLayoutManager) target).B0();
				break;
			}
			case 16: {
				((s1.UploadCoordinator) target).a.N();
				break;
			}
			case 17: {
				MeasurementServiceClient store = ((MeasurementServiceConnection) target).c;
				Context context = ((s1.MeasurementServices) store.b).b;
				// Passes the measurement service component by class name.
				store.t(new ComponentName(context, "com.google.android.gms.measurement.AppMeasurementService"));
				break;
			}
			case 18: {
				MeasurementServiceClient store = ((MeasurementServiceConnection) ((s1.ServiceConnectionHolder) target).d).c;
				s1.WorkerScheduler scheduler = ((s1.MeasurementServices) store.b).h;
				s1.MeasurementServices.l(scheduler);
				scheduler.r(new ServiceTask(store, 0));
				break;
			}
			case 19: {
				AppBackgroundedEvent holder = (AppBackgroundedEvent) target;
				MeasurementSession session = (MeasurementSession) holder.d.d;
				session.i();
				s1.MeasurementServices services = (s1.MeasurementServices) session.b;
				s1.MeasurementLogger logger = services.g;
				Context context = services.b;
				s1.MeasurementServices.l(logger);
				logger.n.a("Application going to the background");
				s1.PersistedState sessionManager = services.f_2;
				s1.MeasurementServices.j(sessionManager);
				sessionManager.t.b(true);
				session.i();
				session.e = true;
				s1.MeasurementConfig config = services.e;
				if (!config.w()) {
					long upTime = holder.c;
					EngagementBatchHandler batchHandler = session.g;
					batchHandler.a(false, false, upTime);
					batchHandler.c.c();
				}
				long bgTime = holder.b;
				s1.MeasurementServices.l(logger);
				logger.m.b(bgTime, "Application backgrounded at: timestamp_millis");
				s1.TriggerUriEventSink eventSink = services.n;
				s1.MeasurementServices.k(eventSink);
				eventSink.i();
				s1.MeasurementServices sinkServices = (s1.MeasurementServices) eventSink.b;
				eventSink.j();
				final MeasurementServiceClient store = sinkServices.o();
				store.i();
				store.j();
				boolean canUpload = true;
				if (store.p()) {
					EventDatabase eventDb = ((s1.MeasurementServices) store.b).j;
					s1.MeasurementServices.j(eventDb);
					// Upload is allowed when p() is false, or when O() is at least 242600.
					canUpload = eventDb.O() >= 242600;
				}
				if (canUpload) {
					MeasurementServiceClient measStore = sinkServices.o();
					measStore.i();
					measStore.j();
					final EventBatch batch = measStore.y(true);
					measStore.w(new ServiceBatchTask(measStore, batch, 2));
				}
				if (config.s(null, s1.MeasurementFlags.N0)) {
					EventDatabase eventDb = services.j;
					s1.MeasurementServices.j(eventDb);
					long latency;
					// When I() holds, latency is a fixed 1000 ms; otherwise it comes from config.
					if (eventDb.I(context.getPackageName(), config.d)) {
						latency = 1000L;
					} else {
						latency = config.p(context.getPackageName(), s1.MeasurementFlags.E_2);
					}
					s1.MeasurementServices.l(logger);
					logger.o.b(latency, "[sgtm] Scheduling batch upload with minimum latency in millis");
					s1.MeasurementServices.i(services.v);
					services.v.m(latency);
				}
				break;
			}
			case 20: {
				final UploadController controller = (UploadController) target;
				controller.c().i();

				controller.l = new s1.UploadComponent(controller);

				s1.MeasurementStore storage = new s1.MeasurementStore(controller);
				storage.k();
				controller.d = storage;

				s1.MeasurementOwner owner = controller.b;
				s1.MeasurementConfig config = controller.d0();
				Preconditions.checkNotNull(owner);
				config.e = owner;

				final UploadCounters counter = new UploadCounters(controller);
				counter.k();
				controller.j = counter;

				final s1.RetryScheduler retryScheduler = new s1.RetryScheduler(controller);
				retryScheduler.k();
				controller.g = retryScheduler;

				final s1.AlarmScheduler alarmScheduler = new s1.AlarmScheduler(controller, 1);
				alarmScheduler.k();
				controller.i = alarmScheduler;

				final UploadTimer uploadTimer = new UploadTimer(controller);
				uploadTimer.k();
				controller.f = uploadTimer;

				controller.e = new s1.UploadCoordinator(controller);

				// Mismatched s and t counts are only logged; initialization continues.
				if (controller.s != controller.t) {
					controller.a().g.c(controller.s, controller.t, "Not all upload components initialized");
				}
				// n becomes true only after every component above has been created.
				controller.n.set(true);
				controller.a().o.a("UploadController is now fully initialized");
				controller.c().i();

				s1.MeasurementStore triggerStorage = controller.d;
				UploadController.T(triggerStorage);
				triggerStorage.s();

				s1.MeasurementStore sqlHelper = controller.d;
				UploadController.T(sqlHelper);
				sqlHelper.i();
				sqlHelper.j();

				if (sqlHelper.P()) {
					s1.MeasurementFlag staleTtl = s1.MeasurementFlags.v0;
					long threshold = (Long) staleTtl.a(null);
					// A threshold of 0 turns off pruning.
					if (threshold != 0L) {
						SQLiteDatabase db = sqlHelper.X();
						s1.MeasurementServices services = (s1.MeasurementServices) sqlHelper.b;
						services.l.getClass();
						// abs() removes rows older or newer than now by more than the threshold.
						// With a one-day threshold, a row two days old is deleted.
						int deleted = db.delete(
							"trigger_uris",
							"abs(timestamp_millis - ?) > cast(? as integer)",
							new String[]{
								String.valueOf(System.currentTimeMillis()),
								String.valueOf(staleTtl.a(null))
							}
						);
						if (deleted > 0) {
							s1.MeasurementLogger debugLogger = services.g;
							s1.MeasurementServices.l(debugLogger);
							debugLogger.o.b(deleted, "Deleted stale trigger uris. rowsDeleted");
						}
					}
				}
				// 0 means never stamped, so the first initialization records the current time.
				if (controller.j.i.a() == 0L) {
					s1.StoredTimestamp ts = controller.j.i;
					controller.e().getClass();
					ts.b(System.currentTimeMillis());
				}
				controller.N();
				break;
			}
			case 21: {
				s1.MeasurementServices services = (s1.MeasurementServices) ((MeasurementServicesHolder) target).b;
				s1.MeasurementServices.i(services.v);
				services.v.m((Long) s1.MeasurementFlags.D.a(null));
				break;
			}
			case 22: {
				s1.MeasurementServices services = (s1.MeasurementServices) target;
				EventDatabase eventDb = services.j;
				s1.TriggerUriEventSink eventSink = services.n;
				s1.MeasurementServices.j(eventDb);
				eventDb.i();
				// Only D() equal to 1 lets a trigger register.
				if (eventDb.D() != 1L) {
					s1.MeasurementLogger logger = services.g;
					s1.MeasurementServices.l(logger);
					logger.j.a("registerTrigger called but app not eligible");
				} else {
					s1.MeasurementServices.k(eventSink);
					eventSink.i();
					s1.PendingJob uploadJob = eventSink.m;
					if (uploadJob != null) {
						uploadJob.c();
					}
					s1.MeasurementServices.k(eventSink);
					// The sink work runs on a new thread, off the caller's thread.
					new Thread(new s1.EventSinkTask(eventSink, 3)).start();
				}
				break;
			}
			case 23: {
				final WakeLock holder = (WakeLock) target;
				Object lock = holder.syncLock;
				// isHeld() is checked under the lock, and the early return skips all further work.
				synchronized (lock) {
					if (!holder.isHeld()) {
						return;
					}
					Log.e(
						"WakeLock", holder.tag + " ** IS FORCE-RELEASED ON TIMEOUT **"
					);
					holder.release();
					// isHeld() can still be true after release(). In that case c is set to 1 before e().
					if (holder.isHeld()) {
						holder.c = 1;
						holder.e();
					}
				}
				break;
			}
			default: {
				final OnCanceledCompletionListener cancelHolder = (OnCanceledCompletionListener) target;
				// onCanceled runs while holding the lock, serialized with other holders of that lock.
				synchronized (cancelHolder.lock) {
					((OnCanceledListener) cancelHolder.listener).onCanceled();
				}
				break;
			}
		}
	}
}
