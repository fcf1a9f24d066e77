/*
 * Uploads one video file as a multipart "file" part, together with the level id, success flag, ink
 * and star counts and the user id. The listener hears of the start, then of success or failure.
 * runInBackground runs the request synchronously with execute, and onResult maps its Boolean to
 * the matching listener call.
 */
package com.dravorio.tsum.toy.upload;

import android.content.Context;

import com.fw.basemodules.utils.SafeAsyncTask;
import com.dravorio.tsum.toy.api.RetrofitClient;
import com.dravorio.tsum.toy.util.Utility;

import java.io.File;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Uploads a level's answer video with its result through AnswerService.saveAnswers.
 */
public class UploadVideoTask extends SafeAsyncTask<Void, Void, Boolean> {

    public interface UploadListener {
        void onUploadStart(int level, List<String> videoPath);

        void onUploadSuccess(int level);

        void onUploadFailed(int level);
    }

    private Context mContext;
    private String mVideoPath;
    private String mLevelId;
    private int mLevel;
    private int mIsSuccessLevel;
    private int mInkNum;
    private int mStarNum;
    private UploadListener mListener;

    public UploadVideoTask(Context context, String videoPath, String levelId, int isSuccessLevel,
                           int inkNum, int starNum, UploadListener listener) {
        mContext = context;
        mVideoPath = videoPath;
        mLevelId = levelId;
        try {
            // A non-numeric levelId leaves mLevel at 0 for listener calls, while the raw string is
            // still sent to the server.
            mLevel = Integer.parseInt(levelId);
        } catch (NumberFormatException e) {
        }
        mIsSuccessLevel = isSuccessLevel;
        mInkNum = inkNum;
        mStarNum = starNum;
        mListener = listener;
    }

    @Override
    protected Boolean runInBackground(Void... params) {
        // The start is reported before the file part is built, with the single path wrapped in a
        // list.
        mListener.onUploadStart(mLevel, Collections.singletonList(mVideoPath));
        File file = new File(mVideoPath);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(),
                RequestBody.create(MediaType.parse("video/mp4"), file));
        try {
            // Only an HTTP success status counts, and the response body is not read. Any exception
            // thrown by the call becomes false.
            return RetrofitClient.getUploadService().saveAnswers(part, 1, Utility.getUseId(mContext),
                    RequestBody.create(MediaType.parse("text/plain"), mLevelId),
                    mIsSuccessLevel, mInkNum, mStarNum).execute().isSuccessful();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onResult(Boolean success) {
        // A null result, as well as false, goes to onUploadFailed.
        if (Boolean.TRUE.equals(success)) {
            mListener.onUploadSuccess(mLevel);
        } else {
            mListener.onUploadFailed(mLevel);
        }
    }
}
