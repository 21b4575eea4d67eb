// Stand-in for the eMMa SDK's push notification callback interface.
package com.emma.android;

public interface eMMaNotificationInterface {

    void pushMessage(String message);

    void pushTag(String tag);
}
