/*
 * Handles opening a notification. It first cancels every notification. If the selected customer
 * matches the notification's customer, it opens the main activity with the notification attached.
 * Otherwise it logs in again with the saved credentials and passes the notification along. It does
 * nothing when there is no saved, logged-in login info.
 */
package com.calvolia.foundation.services;

import android.content.Intent;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.bean.BNELoginInfo;
import com.android.foundation.factory.FNLoginServiceFactory;
import com.android.foundation.factory.FNMainActivityFactory;
import com.android.foundation.factory.FNMenuFactory;
import com.android.foundation.services.FNNotifServices;
import com.calvolia.foundation.HWApplication;
import com.calvolia.foundation.bean.BNELoginCredentials;
import com.calvolia.foundation.entity.EOSelectedObject;

public class HWNotifServices extends FNNotifServices {

    @Override
    protected void navigateToPage() {
        HWApplication application = FNApplicationHelper.application(HWApplication.class);
        EOSelectedObject so = application.selectedObject();
        application.cancelAllNotifications();

        // Same customer already selected: open the main page directly, otherwise log in again with the saved credentials
        if (so != null && so.scPK != null && so.scPK.longValue() == eoNotification.customerPK) {
            Intent intent = new Intent(context, FNMainActivityFactory.factory().activityClass());
            intent.putExtra("eoNotification", eoNotification);
            FNApplicationHelper.application().startActivity(intent,false);
        } else {
            BNELoginInfo loginInfo = application.savedLoginInfo();
            if(loginInfo!=null&&loginInfo.isLoggedIn()){
                BNELoginCredentials credentials = new BNELoginCredentials(loginInfo.readableEmailId(), loginInfo.readablePassword());
                // When the saved login belongs to a different customer, the customer key is set to
                // 0 in both the notification and the stored scPk. Authentication therefore does
                // not target the notification's customer.
                if(loginInfo.scPK==null || loginInfo.scPK.longValue() != eoNotification.customerPK){
                    eoNotification.customerPK = 0L;
                    application.putScPk(0L);
                }
                credentials.eoNotification = eoNotification;
                FNMenuFactory.factory().reset();

                // The menu and the current user are cleared before authenticateUser starts the new
                // login.
                application.setLoggedInUser(null);
                FNLoginServiceFactory.factory().authenticateUser(false,credentials);

            }

        }
    }
}
