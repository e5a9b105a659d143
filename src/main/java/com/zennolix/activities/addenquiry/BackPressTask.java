/*
 * Runnable that calls onBackPressed on the held enquiry screen, used after successful submission.
 */
package com.zennolix.activities.addenquiry;

class BackPressTask implements Runnable
{
    final AddEnquiry activity;

    BackPressTask(AddEnquiry activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.onBackPressed();
    }
}
