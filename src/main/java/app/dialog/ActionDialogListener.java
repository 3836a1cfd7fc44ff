/*
 * Handles button taps for the clipboard history dialogs, with kind picking the action. In
 * ClipboardDialogController, kind 0 backs the history dialog's neutral button and kind 1 its
 * positive button. Kind 2 is attached here to the neutral button of the dialog that kind 1 builds.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.mivotro.reader.R;
import com.mivotro.reader.TalkBackService;

import app.dallator.AppHelper;
import app.dallator.ClipboardUploadTask;
import app.dallator.TokenStore;
import app.camera.CallbackDispatcher;
import app.camera.CallbackHandler;
import app.camera.DialogClickListener;

import java.util.ArrayList;
import java.util.HashMap;

public final class ActionDialogListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final ClipboardDialogController owner;

    public ActionDialogListener(ClipboardDialogController owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                // Without a login token the upload is skipped and the service speaks the
                // not-logged-in message instead.
                if (TextUtils.isEmpty(TokenStore.getLoginToken())) {
                    TalkBackService service = owner.service;
                    service.speak(service.getString(R.string.not_login));
                    return;
                }
                {
                    // The upload's result comes back through a CallbackDispatcher wrapped in a
                    // CallbackHandler. THREAD_POOL_EXECUTOR lets the task run alongside other
                    // AsyncTasks instead of queuing behind them on the default serial executor.
                    CallbackDispatcher dispatcher = new CallbackDispatcher(7, this);
                    CallbackHandler callback = new CallbackHandler(18, dispatcher);
                    new ClipboardUploadTask(0, callback).executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                }
                return;
            case 1:
                ClipboardDialogController controller = owner;
                // The dialog is built with the service as context and shown as an accessibility
                // overlay; if it has no window, nothing appears.
                ClipboardDialogController.showOverlayDialog(new AlertDialog.Builder(controller.service)
                        .setTitle(R.string.audio_read)
                        .setPositiveButton(R.string.open_it, new DialogClickListener(1))
                        .setNegativeButton(R.string.cancel, null)
                        .setNeutralButton(R.string.empty, new ActionDialogListener(controller, 2))
                        .create());
                return;
            default:
                // The local history is emptied first, and the server delete request with cid 9999
                // is sent after it. The local clear neither waits for nor depends on that
                // request's result.
                AppHelper.saveClipboardHistory(new ArrayList<>());
                {
                    CallbackHandler callback = new CallbackHandler(6, this);
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("cid", 9999);
                    AppHelper.postAuthorized("xz_clipboard.php", "del", params, callback);
                }
                return;
        }
    }
}
