package com.zennolix.networkOperations;

import com.zennolix.models.Almanac;

import user.UserInfo;

/**
 * Re-posts an existing diary entry (extra "almanac", its id in schoolId) with its attachments, the
 * local ones uploaded first. Broadcasts as PostingService does; a failed result also carries the
 * entry's media list as "images", so AddMoreImage shows what is now uploaded.
 */
public class EditDiaryService extends PostingService {

    @Override
    protected void post(Almanac almanac, boolean edit, int startId) {
        ApiRequest.editDiary(almanac, UserInfo.getInstance(this), (success, object) -> finish(almanac, success, startId));
    }

    @Override
    protected void finish(Almanac almanac, boolean success, int startId) {
        send(creation(almanac).putExtra("result", success ? 1 : 0).putExtra("images", almanac.getMediaList()));
        stopSelf(startId);
    }
}
