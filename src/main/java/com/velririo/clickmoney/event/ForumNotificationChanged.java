package com.velririo.clickmoney.event;

/**
 * Posted when the count of unread forum notifications may have changed.
 */
public class ForumNotificationChanged {
}
