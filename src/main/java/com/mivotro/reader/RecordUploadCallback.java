/*
 * Holds the start, end and cid of one uploaded record only so that the logged reply line can name
 * it.
 */
package com.mivotro.reader;

import android.util.Log;

import app.dallator.ResultCallback;

/**
 * Reply to uploading one countdown record (xz_cd_record.php add); nothing reads it back, so it is
 * only logged.
 */
public final class RecordUploadCallback implements ResultCallback {
    public final long start;
    public final long end;
    public final int cid;

    public RecordUploadCallback(long start, long end, int cid) {
        this.start = start;
        this.end = end;
        this.cid = cid;
    }

    @Override
    public void result(String result) {
        // For example, cid 7, start 100 and end 200 log "record 7 100-200: " followed by the
        // reply.
        Log.i("RecordUploadCallback", "record " + cid + " " + start + "-" + end + ": " + result);
    }
}
