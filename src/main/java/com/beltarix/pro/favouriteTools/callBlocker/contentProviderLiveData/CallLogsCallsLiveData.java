/*
 * Loads the whole device call log, in the provider's default sort order, as a list of CallLogsData
 * and publishes it through LiveData. getContentProviderValue, called by the base class whenever
 * the call log changes, starts an AsyncQueryHandler query. The handler's onQueryComplete turns the
 * cursor into a list and sets it on the LiveData passed as the query cookie. A single token is
 * used, so a query still pending when a new one starts is cancelled first, and onInactive cancels
 * it too.
 */
package com.beltarix.pro.favouriteTools.callBlocker.contentProviderLiveData;

import android.Manifest;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public final class CallLogsCallsLiveData extends ContentProviderLiveData<List<CallLogsData>> {
    private static final int TOKEN_QUERY = 0;
    private static final Uri uri = CallLog.Calls.CONTENT_URI;


    private CallLogsQueryHandler mQueryHandler;

    public CallLogsCallsLiveData(Context context) {
        super(context, uri);
        // The handler delivers onQueryComplete on the looper of the thread that builds it, and
        // setValue there requires the main thread, so this LiveData has to be created on the main
        // thread.
        mQueryHandler = new CallLogsQueryHandler(context.getContentResolver());
    }

    @Override
    public void getContentProviderValue() {
        // Without READ_CALL_LOG nothing is queried and the current value stays as it is.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        mQueryHandler.cancelOperation(TOKEN_QUERY);
        mQueryHandler.startQuery(TOKEN_QUERY, this, uri, null, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);//запрос выполняется асинхронно и по завершении вызывает onQueryComplete()
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        // Cancels any query still pending, after super.onInactive has stopped listening for
        // changes.
        mQueryHandler.cancelOperation(TOKEN_QUERY);
    }

    /**
     * Static, so the handler holds no reference to the LiveData; the target arrives as the cookie
     * of each query.
     */
    private static class CallLogsQueryHandler extends AsyncQueryHandler {
        CallLogsQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            CallLogsCallsLiveData liveData = (CallLogsCallsLiveData) cookie;

            List<CallLogsData> mCallLogsDataList = new ArrayList<>();

            try {
                switch (token) {
                    case TOKEN_QUERY:
                        if (cursor != null) {
                            // A null cursor publishes nothing, so observers keep the previous
                            // list; an empty one publishes an empty list.
                            if (cursor.moveToFirst()) {
                                int number = cursor.getColumnIndex(CallLog.Calls.NUMBER);
                                int type = cursor.getColumnIndex(CallLog.Calls.TYPE);
                                int date = cursor.getColumnIndex(CallLog.Calls.DATE);
                                int duration = cursor.getColumnIndex(CallLog.Calls.DURATION);
                                int name = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);

                                do {
                                    CallLogsData callLogsData = new CallLogsData();
                                    callLogsData.setNumber(cursor.getString(number));
                                    callLogsData.setType(cursor.getInt(type));
                                    callLogsData.setDuration(cursor.getInt(duration));
                                    callLogsData.setDate(cursor.getLong(date));
                                    // A missing or empty cached name is stored as an empty string,
                                    // so readers never see null in this field.
                                    callLogsData.setName(!TextUtils.isEmpty(cursor.getString(name)) ? cursor.getString(name) : "");

                                    mCallLogsDataList.add(callLogsData);
                                } while (cursor.moveToNext());
                            }

                            liveData.setValue(mCallLogsDataList);
                        }
                        break;
                }
            } finally {
                // The cursor is closed even if reading a row throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }
}
